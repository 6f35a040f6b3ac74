/* Stand-in for the Adivery SDK's StaticInterstitialAd type, which AdapterBase only names. */
package com.adivery.sdk;

public class StaticInterstitialAd {
}
