/* Stand-in for the Adivery SDK's ad instance, which tells its listener of fill or no fill. */
package com.adivery.sdk;

public interface AdInstance {
  void setListener(AdInstanceListener listener);

  interface AdInstanceListener {
    void onFill();

    void onNoFill(String reason);
  }
}
