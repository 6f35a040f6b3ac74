/* Stand-in for the Adivery SDK's ad task: start() prepares, then fetches, and the task keeps
 * the loaded ad and whether loading failed. */
package com.adivery.sdk;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public abstract class AdTask {
  private volatile Object ad;
  private volatile boolean failed;
  private volatile boolean destroyed;
  private volatile Task<?> current;

  /** Reloading after a show is the SDK core's part, so the flag is not kept here. */
  public AdTask(boolean reload) {
  }

  public abstract void show(Context context, Function0 action);

  public abstract void onShowFailed(String reason);

  public abstract Task prepare();

  public abstract Task fetch();

  public abstract boolean isConsumable();

  /**
   * Runs prepare(), then fetch() once the prepared task completes, unless destroyed first; a
   * destroy that lands while fetch() runs stops the task that it returns.
   */
  public final void start() {
    Task<?> prepared = prepare();
    current = prepared;
    prepared.thenAcceptAsync(result -> {
      if (!destroyed) {
        current = fetch();
        if (destroyed) {
          current.destroy();
        }
      }
    });
  }

  /** Stops the task now running; a fetch that has not begun never starts. */
  public void destroy() {
    destroyed = true;
    Task<?> task = current;
    if (task != null) {
      task.destroy();
    }
  }

  public Object getAd() {
    return ad;
  }

  public void setAd(Object ad) {
    this.ad = ad;
  }

  public void markFailed() {
    failed = true;
  }

  public boolean isFailed() {
    return failed;
  }
}
