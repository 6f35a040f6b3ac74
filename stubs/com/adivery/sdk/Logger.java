/* Stand-in for the Adivery SDK's logger: writes to Android's log under the tag "Adivery". */
package com.adivery.sdk;

import android.util.Log;

public final class Logger {
  public static final Logger INSTANCE = new Logger();

  public void debug(String message) {
    Log.d("Adivery", message);
  }

  public void info(String message) {
    Log.i("Adivery", message);
  }
}
