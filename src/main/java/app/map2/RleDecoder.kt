package app.map2

import java.io.ByteArrayOutputStream

class RleDecoder {
	companion object {
		// Header: "RLE", escape byte, swap byte, then the decoded length as a big-endian 32-bit value.
		fun decode(compressed: ByteArray): ByteArray? {
			val outStream = ByteArrayOutputStream()
			// Nine bytes is the minimum header: three tag bytes, escape, swap and four length
			// bytes.
			if (compressed.size < 9) return null
			if (compressed[0].toChar() == 'R' && compressed[1].toChar() == 'L' && compressed[2].toChar() == 'E') {
				var e = compressed[3]
				var ptr = 5
				var p = compressed[4]
				@Suppress("LocalVariableName") var r = 0L
				var i = 0
				while (i < 4) {
					r = (r shl 8) or (compressed[ptr].toLong() and 0xff)
					i++
					ptr++
				}

				var written = 0
				while (ptr < compressed.size) {
					var next = ptr + 1
					var currentp = compressed[ptr]
					var len = 1L
					if (currentp == e) {
						// A truncated escape sequence ends decoding and returns the bytes written
						// so far.
						if (next >= compressed.size) break
						val c = compressed[next]
						if (c == 0.toByte()) {
							next++
							if (next >= compressed.size) break
							val marker = compressed[next]
							// escape, 0, swap byte exchanges the escape and swap bytes
							if (p == marker) {
								ptr = next + 1
								p = e
								e = marker
								continue
							}
						} else {
							// escape, count, value is a run of value
							next++
							len = c.toLong() and 0xff
							if (next >= compressed.size) break
							currentp = compressed[next]
							next++
						}
					}
					// Output stops at the header length, so runs past it are dropped. A short
					// stream yields fewer bytes instead of failing.
					while (len > 0L && written < r) {
						outStream.write(currentp.toInt())
						written++
						len--
					}
					ptr = next
				}
				return outStream.toByteArray()
			}
			return null
		}
	}
}
