/* Stand-in for the Adivery SDK's ad callback, which the app hands in with a placement. */
package com.adivery.sdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class AdiveryCallback {
  public abstract void addOnAdLoadListener(Function1<? super Ad, Unit> listener);

  public abstract void onAdLoadFailed(String reason);

  public abstract void onAdShowFailed(String reason);
}
