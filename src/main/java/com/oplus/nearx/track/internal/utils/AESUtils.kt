/*
 * Encrypts and decrypts strings with AES in CTR mode without padding, using the first 16 bytes of
 * a key string as a 128-bit AES key. encrypt draws a random 16-byte IV, puts it in front of the
 * ciphertext and Base64-encodes the result. decrypt first tries the Base64 path and, if that gives
 * null or empty, tries again by reading the input as ISO-8859-1 bytes. Each helper catches its own
 * exceptions, logs them and returns null, and returns the input unchanged when the source or key
 * is empty.
 */
package com.oplus.nearx.track.internal.utils

import android.util.Base64
import androidx.annotation.VisibleForTesting
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 *@Description AESUtils
 */
object AESUtils {
    /**
     *@method_desc AES加解密
     */

    fun decrypt(
            source: String,
            key: String,
            encryptType: Int
    ): String? {
        // An empty or failed Base64 result falls back to the ISO-8859-1 path, so null comes back
        // only when both paths fail.
        val ivRet = decryptWithBase64(source, key, encryptType)
        return if (ivRet.isNullOrEmpty()) {
            decryptWithISO8859(source, key)
        } else {
            ivRet
        }
    }

    fun encrypt(
            source: String,
            key: String
    ): String? {
        // A fresh IV on each call makes the same plaintext encrypt differently each time;
        // decryptWithBase64 reads that IV back only when encryptType is 1.
        return encryptWithBase64(source, key, generateRandomIV())
    }


    @VisibleForTesting
    fun decryptWithBase64(
            source: String?,
            key: String,
            encryptType: Int
    ): String? {
        // Empty source or key is passed through as is, with no decryption.
        if (source.isNullOrEmpty() || key.isEmpty()) {
            return source
        }
        return runCatching {
            // First holds the key bytes; when encryptType is not 1, the same 16 bytes also serve
            // as the counter IV.
            var iv = ByteArray(16)
            // Copies at most the first 16 bytes of the key's default-charset encoding: a 20-byte
            // key is cut to 16, and a 5-byte key leaves 11 zero bytes after it.
            val keyBytes = key.toByteArray().apply {
                for (i in indices) {
                    if (i < 16) {
                        iv[i] = this[i]
                    } else {
                        break
                    }
                }
            }
            var base64src = Base64.decode(source, Base64.NO_WRAP)
            // The key spec is built before iv may be reassigned below, so it keeps the key bytes.
            val skey = SecretKeySpec(iv, "AES")
            // Mode 1: the first 16 bytes of the decoded input are the IV
            if (encryptType == 1) {
                // If the decoded input is shorter than 16 bytes, copyOfRange throws, and
                // runCatching turns that into null.
                iv = base64src.copyOfRange(0, 16)
                base64src = base64src.copyOfRange(16, base64src.count())
            }
            val spec = IvParameterSpec(iv)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, skey, spec)
            // CTR needs no padding, so the plaintext has the same byte count as the ciphertext.
            String(cipher.doFinal(base64src),CHARSET_UTF_8)
        }.onFailure {
            getLogger().log("AESUtils", "decryptWithBase64: error=${it.throwableToString()}")
        }.getOrNull()
    }

    @VisibleForTesting
    fun decryptWithISO8859(source: String, key: String): String? {
        if (source.isEmpty() || key.isEmpty()) {
            return source
        }
        return runCatching {
            // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so a string made from
            // raw cipher bytes by encryptWithISO8859 turns back into the same bytes.
            var sourceBytes = source.toByteArray(charset = CHARSET_ISO_8859_1)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            val iv = ByteArray(16)
            val keyBytes = key.toByteArray(charset = CHARSET_UTF_8).apply {
                for (i in indices) {
                    if (i < 16) {
                        iv[i] = this[i]
                    } else {
                        break
                    }
                }
            }
            // The same 16 bytes are both key and IV, so this format carries no IV in the data.
            val key2 = SecretKeySpec(iv, "AES")
            val ivps = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, key2, ivps)
            String(cipher.doFinal(sourceBytes), CHARSET_ISO_8859_1)
        }.onFailure {
            getLogger().log("AESUtils", "decryptWithISO8859: error=${it.throwableToString()}")
        }.getOrNull()
    }

    @VisibleForTesting
    fun encryptWithBase64(
            source: String,
            key: String,
            iv: ByteArray
    ): String? {
        if (source.isEmpty() || key.isEmpty()) {
            return source
        }
        return runCatching {
            // 生成key
            val iv2 = ByteArray(16)
            val keyBytes = key.toByteArray().apply {
                for (i in indices) {
                    if (i < 16) {
                        iv2[i] = this[i]
                    } else {
                        break
                    }
                }
            }
            val skey = SecretKeySpec(iv2, "AES")
            // The IV comes from the caller and must be 16 bytes; any other length makes init
            // throw, and the method returns null.
            val spec = IvParameterSpec(iv)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, skey, spec)
            val sourceBytes = source.toByteArray(CHARSET_UTF_8)
            val cipherBytes = cipher.doFinal(sourceBytes)
            // Output layout is 16 IV bytes followed by the ciphertext: a 5-byte plaintext gives 21
            // bytes, which Base64 encodes to 28 chars.
            val byteBuffer = ByteBuffer.allocate(iv.size + cipherBytes.size)
            byteBuffer.put(iv)
            byteBuffer.put(cipherBytes)
            Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP)
        }.onFailure {
            getLogger().log("AESUtils", "encryptWithBase64: error=${it.throwableToString()}")
        }.getOrNull()
    }

    @VisibleForTesting
    fun encryptWithISO8859(source: String, key: String): String? {
        if (source.isEmpty() || key.isEmpty()) {
            return source
        }
        return runCatching {
            val byteContent = source.toByteArray(charset = CHARSET_ISO_8859_1)
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            val iv = ByteArray(16)
            val keyBytes = key.toByteArray(charset = CHARSET_UTF_8).apply {
                for (i in indices) {
                    if (i < 16) {
                        iv[i] = this[i]
                    } else {
                        break
                    }
                }
            }
            val key2 = SecretKeySpec(iv, "AES")
            val ivps = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, key2, ivps)
            // Returns the raw cipher bytes as an ISO-8859-1 string, the form decryptWithISO8859
            // reads back.
            String(cipher.doFinal(byteContent), CHARSET_ISO_8859_1)
        }.onFailure {
            getLogger().log("AESUtils", "encryptWithISO8859: error=${it.throwableToString()}")
        }.getOrNull()
    }


    @VisibleForTesting
    fun generateRandomIV(): ByteArray {
        val iv = ByteArray(16)
        val sr = SecureRandom()
        // SecureRandom fills the 16 bytes that encrypt puts in front of its output.
        sr.nextBytes(iv)
        return iv
    }

    /**
     * UTF-8 is used for text payloads; ISO-8859-1 maps cipher bytes one-to-one to chars for the
     * string form.
     */
    val CHARSET_UTF_8 = Charsets.UTF_8
    val CHARSET_ISO_8859_1 = Charsets.ISO_8859_1

}
