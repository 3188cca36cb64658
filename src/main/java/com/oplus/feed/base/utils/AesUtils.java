package com.oplus.feed.base.utils;

import com.nearme.common.util.HashUtil;
import com.oplus.feed.base.log.LogUtils;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES utility implementation.
 *
 * <p>Data produced by the random IV methods starts with the 16 byte IV, followed by the encrypted bytes.</p>
 */
public class AesUtils {

    /**
     * Encrypt with AES algorithm using a random IV.
     *
     * @param sourceContent source content
     * @param key           key
     * @return hex string of the encrypted data with the IV prepended
     */
    public static String encryptAesCfb(String sourceContent, String key) {
        if (sourceContent == null || key == null) {
            return null;
        }
        byte[] bytes = encryptWithRandomIv(sourceContent.getBytes(), key.getBytes());
        String result = (null == bytes) ? null : HashUtil.bytesToHexString(bytes);
        LogUtils.logVerbose("AesUtils", "encryptAESWithCFB result:" + result);
        return result;
    }

    /**
     * Encrypt with AES algorithm using provided key with embedded random IV.
     *
     * @param content content
     * @param key     key
     * @return encrypted data with IV prepended (前16字节为IV，后续为加密数据)
     */
    public static byte[] encryptWithRandomIv(byte[] content, byte[] key) {
        byte[] ivBits = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(ivBits);
        byte[] bytes = encryptAes(content, key, "AES/CFB/NoPadding", ivBits);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        byte[] result = new byte[bytes.length + ivBits.length];
        System.arraycopy(ivBits, 0, result, 0, ivBits.length);
        System.arraycopy(bytes, 0, result, ivBits.length, bytes.length);
        return result;
    }

    /**
     * Encrypt with AES algorithm.
     *
     * @param content        content
     * @param key            key
     * @param transformation The name of the transformation
     * @param iv             encryption initial vector
     * @return encrypted data
     */
    public static byte[] encryptAes(byte[] content, byte[] key, String transformation, byte[] iv) {
        return runCipher(content, key, "AES", transformation, iv, true);
    }

    /**
     * Decrypt a hex string whose data starts with the IV.
     *
     * @param sourceContent source content with IV prepended (前16字节为IV，后续为加密数据)
     * @param key           key
     * @return decrypted data
     */
    public static String decryptAesCfb(String sourceContent, String key) {
        String result = null;
        if (sourceContent != null && key != null) {
            byte[] bytes = decryptWithEmbeddedIv(HashUtil.hexStringToBytes(sourceContent), key.getBytes());
            if (null != bytes) {
                result = new String(bytes);
            }
            LogUtils.logVerbose("AesUtils", "decryptAESWithCFB data:" + sourceContent);
        }
        return result;
    }

    /**
     * Decrypt with AES algorithm using embedded IV.
     *
     * @param content encrypted content with IV prepended (前16字节为IV，后续为加密数据)
     * @param key     key, 16 to 39 bytes long
     * @return decrypted data
     */
    public static byte[] decryptWithEmbeddedIv(byte[] content, byte[] key) {
        if (content == null || content.length <= 16 || key == null || key.length / 8 < 2 || key.length / 8 > 4) {
            return null;
        }
        byte[] iv = Arrays.copyOfRange(content, 0, 16);
        content = Arrays.copyOfRange(content, 16, content.length);
        return decryptAes(content, key, "AES/CFB/NoPadding", iv);
    }

    /**
     * Decrypt with AES algorithm.
     *
     * @param content        encrypted content
     * @param key            key
     * @param transformation The name of the transformation
     * @param iv             Initialization vector
     * @return decrypted data
     */
    public static byte[] decryptAes(byte[] content, byte[] key, String transformation, byte[] iv) {
        return runCipher(content, key, "AES", transformation, iv, false);
    }

    public static byte[] runCipher(byte[] content, byte[] key, String cipherName, String transformation,
                                   byte[] iv, boolean encrypt) {
        if (content == null || content.length == 0 || key == null || key.length == 0) {
            return null;
        }

        byte[] bytes = null;
        try {
            SecretKey secretKey;
            if (!"AES".equals(cipherName)) {
                DESKeySpec keySpec = new DESKeySpec(key);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(cipherName);
                secretKey = keyFactory.generateSecret(keySpec);
            } else {
                secretKey = new SecretKeySpec(key, cipherName);
            }

            Cipher cipher = Cipher.getInstance(transformation);
            if (iv == null || iv.length == 0) {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
            } else {
                cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                        secretKey, new IvParameterSpec(iv));
            }

            bytes = cipher.doFinal(content);
        } catch (Throwable e) {
            LogUtils.logWarn("CipherUtil", "SymmetricTemplate error:" + e.getMessage());
        }

        return bytes;
    }
}
