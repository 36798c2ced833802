/*
 * Copies a bundled asset to a file in a given directory, skipping the copy when a file already
 * exists there whose stream digest matches the asset's. The target path is built from the
 * directory, a separator chosen by two decoded strings, and the asset name. On success the target
 * path is returned; a null or empty argument, any exception, or a failed close gives an empty
 * string.
 */
package com.telriren.liveness.cw.st.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class AssetFileUtil {

  public static String copyAssetIfChanged(Context context, String assetFileName,
      String outputDirectory) {
    if (context == null || TextUtils.isEmpty(assetFileName) || TextUtils
        .isEmpty(outputDirectory)) {
      return "";
    }
    // The middle part is empty when the directory already ends with the first decoded string;
    // otherwise the second decoded string is inserted.
    String outputFileName = outputDirectory +
        (outputDirectory.endsWith(decodeBase64("")) ? "" : decodeXor("", 87)) + assetFileName;
    AssetManager assetManager = context.getAssets();
    InputStream inputStream = null;
    OutputStream outputStream = null;
    // Set when closing or flushing a stream fails, so a copy that wrote every byte still reports
    // failure.
    boolean closeFailed = false;
    try {
      File outputFile = new File(outputFileName);
      if (outputFile.exists()) {
        InputStream assetInputStream = assetManager.open(assetFileName);
        InputStream fileInputStream = new FileInputStream(outputFile);
        try {
          // Both streams are hashed in full before comparing, so an existing file that has the
          // same size but different content is still copied over.
          if (TextUtils.equals(digestHex(assetInputStream), digestHex(fileInputStream))) {
            return outputFileName;
          }
        } finally {
          assetInputStream.close();
          fileInputStream.close();
        }
      }

      // 递归创建文件夹
      File parentFile = outputFile.getParentFile();
      if (parentFile != null && !parentFile.exists()) {
        parentFile.mkdirs();
      }
      // 复制 assets 文件到目标路径
      outputFile.createNewFile();
      outputStream = new FileOutputStream(outputFile);
      byte[] buffer = new byte[1024];
      int byteCount = 0;
      // The asset is reopened here because any stream used for the digest comparison was consumed
      // and closed.
      inputStream = assetManager.open(assetFileName);
      while ((byteCount = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, byteCount);
      }
    } catch (Exception e) {
      // Any failure, including a missing asset or an unwritable directory, ends in an empty
      // result.
      e.printStackTrace();
      return "";
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
          closeFailed = true;
        }
      }
      if (outputStream != null) {
        try {
          outputStream.flush();
          outputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
          closeFailed = true;
        }
      }
    }

    return closeFailed ? "" : outputFileName;
  }

  /**
   * Reads the stream to its end in 1024-byte chunks and returns the digest as lowercase hex, or
   * null on any exception. Because BigInteger is built with signum 1, leading zero bytes are
   * dropped, so the text can be shorter than twice the digest length.
   */
  public static String digestHex(InputStream inputStream) {
    MessageDigest digest = null;
    byte buffer[] = new byte[1024];
    int len;
    try {
      digest = MessageDigest.getInstance(decodeXor("", 47));
      while ((len = inputStream.read(buffer, 0, 1024)) != -1) {
        digest.update(buffer, 0, len);
      }
      BigInteger bigInt = new BigInteger(1, digest.digest());
      return bigInt.toString(16);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Each pair of characters is mapped through a lookup string to a high and low nibble to form one
   * byte. The first byte is XORed with 0x73, and each later byte with the previous encoded byte
   * and a key. For k = 87 (0x57) the key is 0x57 ^ 0x14 = 0x43. Any exception yields null.
   */
  private static String decodeXor(String in, int k) {
    try {
      int len = in.length() / 2;
      byte[] xor_b = new byte[len];
      char[] chars = in.toCharArray();
      for (int i = 0; i < len; i++) {
        xor_b[i] = (byte) (("".indexOf(chars[i << 1]) << 4) | ""
            .indexOf(chars[(i << 1) + 1]));
      }
      byte key = (byte) (k ^ 0x14);
      int l = xor_b.length;
      xor_b[0] ^= 0x73;
      byte pre = xor_b[0];
      for (int i = 1; i < l; i++) {
        byte tmp = xor_b[i];
        xor_b[i] = (byte) (xor_b[i] ^ pre ^ key);
        // The original encoded byte is kept, not the decoded one, so each step chains on the
        // input.
        pre = tmp;
      }
      return new String(xor_b, "");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Base64-decodes the input, then XORs each byte with a patch byte chosen by i modulo the patch
   * length, repeating the patch as needed. Unlike decodeXor it returns null without logging.
   */
  private static String decodeBase64(String encoded) {
    try {
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      for (int i = 0, origLength = bytes.length, patchLength = "".getBytes().length;
          i < origLength; i++) {
        bytes[i] ^= ""
            .getBytes()[i % patchLength];
      }
      return new String(bytes, "");
    } catch (Exception e) {
      return null;
    }
  }

}
