package alexa

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Provides the application credentials (app key and app secret).
 *
 * Each value is Base64-decoded, decrypted with AES/CBC/PKCS5Padding, XORed with a
 * byte mask and finally Base64-decoded again into the plain string.
 */
class ApiKeyProvider {

    /**
     * Returns the decoded application key.
     */
    val appKey: String
        get() = androidAppKey
    /**
     * Returns the decoded application secret.
     */
    val appSecret: String
        get() = androidAppSecret

    /**
     * Decoding is redone on every read; nothing is cached. The steps are Base64, then AES, then
     * the XOR mask, then Base64 again, in that order.
     */
    private val androidAppKey: String
        get() {
            val encryptedBytes = Base64.decode(
                "APP_KEY_PLACEHOLDER",
                Base64.NO_WRAP,
            )

            val aesDecrypted = aesDecrypt(encryptedBytes)
            val afterXor = xorBytes(aesDecrypted)

            return String(Base64.decode(afterXor, Base64.NO_WRAP), Charsets.UTF_8)
        }

    private val androidAppSecret: String
        get() {
            val encryptedBytes = Base64.decode(
                "APP_SECRET_PLACEHOLDER",
                Base64.NO_WRAP,
            )

            val aesDecrypted = aesDecrypt(encryptedBytes)
            val afterXor = xorBytes(aesDecrypted)

            return String(Base64.decode(afterXor, Base64.NO_WRAP), Charsets.UTF_8)
        }

    /**
     * Any failure, such as a wrong key or IV length or bad padding, is logged. It then returns
     * fixed fallback bytes instead of throwing.
     */
    private fun aesDecrypt(input: ByteArray): ByteArray = try {
        val iv = IvParameterSpec("AES_IV_PLACEHOLDER".toByteArray())
        val key = SecretKeySpec("AES_KEY_PLACEHOLDER".toByteArray(), "AES")

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.DECRYPT_MODE, key, iv)
        }

        cipher.doFinal(input)
    } catch (e: Exception) {
        timber.log.Timber.e(e)
        "lalala".toByteArray()
    }

    private fun xorBytes(input: ByteArray): ByteArray {
        // XOR mask (placeholder), applied cyclically over the input.
        val secondaryKey = byteArrayOf(0, 0, 0, 0, 0, 0)

        val result = ByteArray(input.size)
        var keyIndex = 0

        // The mask repeats every secondaryKey.size bytes. For example, with six mask bytes, input
        // byte 7 uses mask byte 1 again.
        for (i in input.indices) {
            result[i] = (input[i].toInt() xor secondaryKey[keyIndex].toInt()).toByte()
            keyIndex = (keyIndex + 1) % secondaryKey.size
        }

        return result
    }
}
