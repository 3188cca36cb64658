/*
 * Holds AES transformation strings and an AES-GCM decryptor for data laid out as a 12-byte nonce
 * followed by the ciphertext with its 16-byte tag.
 */
package com.heytap.common.util

import com.heytap.annotation.RequiresApi
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AES {

    object CBC {
        const val transformation = "AES/CBC/PKCS5Padding"
    }

    object GCM {
        const val transformation = "AES/GCM/NoPadding"

        @RequiresApi
        fun decrypt(encryptedData: ByteArray, key: ByteArray): ByteArray {
            // 28 bytes is the smallest input that holds the nonce and a full tag, so shorter input
            // fails with IllegalArgumentException before any cipher work.
            if (encryptedData.size < 12 + 16) {
                throw IllegalArgumentException()
            } else {
                try {
                    val aesKey = SecretKeySpec(key, "AES")
                    val gcmSpec = createGcmSpec(encryptedData, 0, 12)
                    val cipher = Cipher.getInstance(transformation)
                    cipher.init(Cipher.DECRYPT_MODE, aesKey, gcmSpec)
                    return cipher.doFinal(encryptedData, 12, encryptedData.size - 12)
                } catch (exception: Exception) {
                    // A bad key length, a tag mismatch and other crypto failures all surface as a
                    // RuntimeException wrapping the cause.
                    throw RuntimeException(exception)
                }
            }
        }

        private fun createGcmSpec(data: ByteArray, start: Int, nonceLength: Int): AlgorithmParameterSpec {
            // The 128-bit tag length matches the 16 bytes reserved by the size check.
            return GCMParameterSpec(128, data, start, nonceLength)
        }
    }

}
