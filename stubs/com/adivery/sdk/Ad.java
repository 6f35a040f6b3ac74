/* Stand-in for the Adivery SDK's loaded ad, as a network adapter reports it. */
package com.adivery.sdk;

public interface Ad {
  boolean isValid();

  String getNetworkKey();
}
