/* Stand-in for the Adivery SDK's core instance that network adapters are initialized with. */
package com.adivery.sdk;

import android.app.Application;

public class Adivery2 {
  private final Application application;

  public Adivery2(Application application) {
    this.application = application;
  }

  public Application getApplication() {
    return application;
  }
}
