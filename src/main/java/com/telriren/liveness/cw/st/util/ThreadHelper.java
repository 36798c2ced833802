package com.telriren.liveness.cw.st.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 执行线程间切换的工具类
 *
 **/
public class ThreadHelper {

  /**
   * The worker thread's name comes from the local decoder when the class loads.
   */
  private static final String workerThreadName = decodeXor("", 51);

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());
  private static final HandlerThread workerThread = new HandlerThread(workerThreadName);
  private static final Handler workerHandler;

  static {
    // The thread must be started before getLooper, which returns null for a thread that is not
    // alive.
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
  }

  /**
   * 运行在主线程
   */
  public static void runOnMainThread(Runnable runnable) {
    mainHandler.post(runnable);
  }

  /**
   * 运行在工作线程
   */
  public static void runOnWorkerThread(Runnable runnable) {
    // All tasks share one background thread and run one at a time in posting order, so a long task
    // delays those after it.
    workerHandler.post(runnable);
  }

  /**
   * Uses the same nibble-pair and chained-XOR scheme as the asset decoder, with a first-byte mask
   * of 0x6b and a key of k ^ 0x26. For k = 51 (0x33) the key is 0x15. Any exception yields null.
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
      byte key = (byte) (k ^ 0x26);
      int l = xor_b.length;
      xor_b[0] ^= 0x6b;
      byte pre = xor_b[0];
      for (int i = 1; i < l; i++) {
        byte tmp = xor_b[i];
        xor_b[i] = (byte) (xor_b[i] ^ pre ^ key);
        pre = tmp;
      }
      return new String(xor_b, "");
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
