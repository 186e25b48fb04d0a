// Stand-in for com.sina.weibo.sdk.api.WeiboMultiMessage (Weibo SDK, not on Maven Central): a share
// made of an image and a text. Only the members the app calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
