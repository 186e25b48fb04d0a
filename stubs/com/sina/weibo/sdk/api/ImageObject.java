// Stand-in for com.sina.weibo.sdk.api.ImageObject (Weibo SDK, not on Maven Central): the image
// part of a share, held as JPEG bytes. Only the members the app calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    public void setImageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
