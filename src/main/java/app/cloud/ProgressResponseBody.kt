/*
 * Wraps an OkHttp response body so that reading it reports the percentage read so far to a weakly
 * held listener. source() wraps the inner body's source in a ProgressSource on first use and
 * caches the buffered result, so all reads share one running byte count. Content type and length
 * pass straight through.
 */
package app.cloud

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import okio.Source
import java.io.IOException
import java.lang.ref.WeakReference

internal class ProgressResponseBody(val body: ResponseBody, listener: WeakReference<ProgressListener>?) : ResponseBody() {
    val listener: WeakReference<ProgressListener>?
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return body.contentType()
    }

    override fun contentLength(): Long {
        return body.contentLength()
    }

    override fun source(): BufferedSource {
        // Caching stops repeated source() calls from restarting the running byte count.
        if (bufferedSource == null) {
            bufferedSource = ProgressSource(body.source()).buffer()
        }
        return bufferedSource!!
    }

    inner class ProgressSource(source: Source) : ForwardingSource(source) {
        private var totalBytesRead = 0L

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // A return of -1 marks end of stream and adds nothing.
            totalBytesRead += if (bytesRead != -1L) bytesRead else 0
            // If the listener has been garbage collected, get() returns null and no progress is
            // sent.
            val listenerItem = listener?.get()
            val length = body.contentLength()
            // percentage of the body read so far
            if (length > 0) {
                listenerItem?.onProgress((totalBytesRead.toDouble() / length.toDouble() * 100).toInt())
            }
            return bytesRead
        }

    }

    init {
        this.listener = listener
    }
}
