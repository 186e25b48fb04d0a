// Stand-in for com.sina.weibo.sdk.api.TextObject (Weibo SDK, not on Maven Central): the text part
// of a share. Only the members the app calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
