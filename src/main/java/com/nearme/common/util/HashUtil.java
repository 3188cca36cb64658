/*
 * Converts between byte arrays and lowercase hexadecimal text and computes MD5 digests of files,
 * strings and byte arrays. The digest methods hand their bytes to toHex, and both hex encoders
 * read the shared hexDigits table, high nibble before low nibble.
 */
package com.nearme.common.util;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
   /**
    * Indexed by a nibble value from 0 to 15.
    */
   private static final char[] hexDigits = "0123456789abcdef".toCharArray();

   public static String bytesToHexString(byte[] bytes)
   {
      if (bytes == null) {
         return null;
      }
      // j walks the input bytes while i, declared in the loop header, advances two places in the
      // output per byte; {0x0F, 0xA0} becomes "0fa0".
      int j = 0;
      char[] hexChars = new char[bytes.length << 1];
      for (int i = 0; j < bytes.length; j++) {
         hexChars[(i++)] = hexDigits[((bytes[j] & 0xF0) >>> 4)];
         hexChars[(i++)] = hexDigits[(bytes[j] & 0xF)];
      }
      return new String(hexChars);
   }

   public static String generateMD5(String fileName)
   {
      try (InputStream inputStream = Files.newInputStream(Paths.get(fileName))) {
         byte[] buffer = new byte[1024];
         MessageDigest digest = MessageDigest.getInstance("MD5");
         // Reads the file in 1024-byte chunks until read returns -1, skipping zero-length reads
         // before updating the digest.
         for (int numRead = 0; numRead != -1; ) {
            numRead = inputStream.read(buffer);
            if (numRead > 0) {
               digest.update(buffer, 0, numRead);
            }
         }
         byte[] md5Bytes = digest.digest();
         return toHex(md5Bytes);
      } catch (Exception e) {
      }
      // Reached when opening, reading or digesting fails, for example on a missing file.
      return "";
   }

   public static byte[] hexStringToBytes(String hexString)
   {
      if ((hexString == null) || (hexString.equals(""))) {
         return null;
      }

      char[] hexChars = hexString.toCharArray();
      int length = hexChars.length;
      // an odd trailing digit is dropped
      if ((length & 0x1) != 0) {
         length--;
         // A single character leaves no full pair, so "a" returns null while "abc" decodes only
         // "ab" into one byte.
         if (length <= 0) {
            return null;
         }
      }
      byte[] bytes = new byte[length >> 1];
      // i steps through the characters two at a time and j through the output bytes; "1f" gives (1
      // << 4) | 15 = 31.
      int i = 0; for (int j = 0; i < length; j++) {
         int pos = i++;
         int value = toDigit(hexChars[pos], pos) << 4;
         pos = i++; value |= toDigit(hexChars[pos], pos);
         bytes[j] = (byte)(value & 0xFF);
      }
      return bytes;
   }

   public static byte[] md5(String text) {
      try {
         // getBytes() uses the platform default charset, so the digest of non-ASCII text depends
         // on that setting.
         return MessageDigest.getInstance("md5").digest(text.getBytes());
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }
      return null;
   }

   public static String md5Hex(String text) {
      byte[] md5Bytes = md5(text);
      // Returns an empty string instead of null when the digest algorithm is unavailable.
      return md5Bytes == null ? "" : toHex(md5Bytes);
   }

   /**
    * index is not used; Character.digit gives the 0 to 15 value of a hex character.
    */
   private static int toDigit(char ch, int index)
   {
      return Character.digit(ch, 16);
   }

   public static final String toHex(byte[] buffer) {
      StringBuilder sb = new StringBuilder(buffer.length * 2);
      for (byte aByte : buffer) {
         // >> binds tighter than &, so the byte is shifted and then masked, which cancels sign
         // extension: byte 0xF3 (-13) shifts to -1 and masks to 15, giving "f3".
         sb.append(hexDigits[(aByte >> 4 & 0xF)]);
         sb.append(hexDigits[(aByte & 0xF)]);
      }
      return sb.toString();
   }

   public static byte[] md5(byte[] data) { try {
         return MessageDigest.getInstance("MD5").digest(data);
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }
      return null;
   }
}
