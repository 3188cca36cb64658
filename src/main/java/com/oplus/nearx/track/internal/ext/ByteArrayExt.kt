/*
 * Joins byte arrays and AES-encrypts a byte array with a 16-byte key and a fresh random IV,
 * returning the ciphertext with the IV passed through encodeToBase64. The CBC/PKCS5Padding variant
 * fixes the transformation, and failures are logged and give null.
 */
package com.oplus.nearx.track.internal.ext

import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.nearx.track.internal.utils.getErrorMessage
import com.oplus.nearx.track.internal.utils.logger
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

/**
 * The result holds this array's bytes followed by those of byte, so sizes 3 and 2 give 5, and it
 * is never null.
 */
fun ByteArray.byteMerger(byte: ByteArray): ByteArray? {
    val byteArray = ByteArray(this.size + byte.size)
    System.arraycopy(this, 0, byteArray, 0, this.size)
    System.arraycopy(byte, 0, byteArray, this.size, byte.size)
    return byteArray
}


internal fun ByteArray.getAES(
    key: String,
    transformation: String
): Pair<ByteArray, String>? {
    try {
        if (key.isNotEmpty() && isNotEmpty()) {
            val cipher = Cipher.getInstance(transformation)

            // The key is truncated or zero-padded to 16 bytes
            val keyByteArray = ByteArray(16)
            key.toByteArray(Charsets.UTF_8).forEachIndexed { index, b ->
                if (index < keyByteArray.size) {
                    keyByteArray[index] = b
                } else {
                    return@forEachIndexed
                }
            }

            val secretKeySpec = SecretKeySpec(keyByteArray, "AES")
            val iv = ByteArray(16)
            // A new random IV on each call means the same input and key give different ciphertext,
            // so the IV must travel with it.
            SecureRandom().nextBytes(iv)

            val ivParameterSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec)
            val cipherBytes = cipher.doFinal(this)

            val base64IV = encodeToBase64(iv)

            return Pair(cipherBytes, base64IV)
        } else {
            // An empty key or input skips encryption and returns an empty array with an empty IV
            // string, not null.
            return Pair(byteArrayOf(), "")
        }
    } catch (e: Exception) {
        Logger.d(logger, "TrackExt", "getAES， ${e.getErrorMessage()}")
    }

    return null
}


internal fun ByteArray.getAESWithCBCPKCS5Padding(key: String) =
    getAES(key, "AES/CBC/PKCS5Padding")
