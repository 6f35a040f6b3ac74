/* Stand-in for the Adivery ad SDK's entry point (the SDK is not served here). With no ad server,
 * configuring and preparing only log, and no ad ever loads. */
package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

public final class Adivery {
  private Adivery() {
  }

  public static void configure(Application application, String appId) {
    Logger.INSTANCE.info("configured " + appId);
  }

  public static void prepareInterstitialAd(Context context, String placementId) {
    Logger.INSTANCE.info("interstitial requested: " + placementId);
  }

  public static boolean isLoaded(String placementId) {
    return false;
  }

  public static void showAd(String placementId) {
    Logger.INSTANCE.info("nothing to show: " + placementId);
  }
}
