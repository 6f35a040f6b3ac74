/* Stand-in for the Adivery SDK's thread helper: runs work on the main looper. */
package com.adivery.sdk;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
  private ThreadUtils() {
  }

  public static void runOnMain(Runnable work) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      work.run();
    } else {
      new Handler(Looper.getMainLooper()).post(work);
    }
  }
}
