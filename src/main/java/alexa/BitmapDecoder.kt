package alexa

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapDecoder {
    /** The object itself, for callers that write BitmapDecoder.instance. */
    val instance: BitmapDecoder
        get() = this

    /**
     * Calculates a downscale sample size from [options] to fit [reqWidth] x [reqHeight].
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        val pair = options.outWidth to options.outHeight
        val rawWidth = pair.first
        val rawHeight = pair.second
        var sampleSize = 1
        // If the image already fits, or its bounds could not be read, the result is 1 (no
        // downscaling).
        if (rawWidth > reqWidth || rawHeight > reqHeight) {
            val halfWidth = rawWidth / 2
            val halfHeight = rawHeight / 2
            while (true) {
                // The loop keeps both halved dimensions at or above the request, so the result is
                // always a power of two. For example, 4000x3000 with a 1000x1000 request gives 2,
                // which decodes to 2000x1500.
                val w = halfWidth / sampleSize
                val h = halfHeight / sampleSize
                if (w <= reqWidth || h <= reqHeight) break
                sampleSize = sampleSize * 2
            }
        }

        return sampleSize
    }

    /**
     * Decodes a byte array into a [Bitmap], scaled down if necessary.
     *
     * @param data Raw byte array of the encoded image.
     * @param reqWidth Maximum desired width.
     * @param reqHeight Maximum desired height.
     * @return Decoded bitmap or null on failure.
     */
    fun decodeSampled(data: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            val opts = BitmapFactory.Options()
            // Bounds-only pass: this fills outWidth and outHeight without allocating pixels. The
            // size calculation depends on it.
            opts.inJustDecodeBounds = true
            // Read bitmap size only — no pixel data allocated yet
            BitmapFactory.decodeByteArray(data, 0, data.size, opts)
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight)
            // Decode bitmap with inSampleSize set
            opts.inJustDecodeBounds = false
            BitmapFactory.decodeByteArray(data, 0, data.size, opts)
        } catch (e: Exception) {
            null
        }

    }
}
