/*
 * Encodes a bitmap into an in-memory JPEG byte array.
 */
package com.dorrinia.android.robohome.views.device

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

internal object BitmapToJpeg : Function1<Bitmap, ByteArray> {
    override fun invoke(it: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // Quality 100 is the top of the 0–100 range.
        it.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }
}
