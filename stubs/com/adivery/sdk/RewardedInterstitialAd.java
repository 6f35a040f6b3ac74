/* Stand-in for the Adivery SDK's RewardedInterstitialAd type, which AdapterBase only names. */
package com.adivery.sdk;

public class RewardedInterstitialAd {
}
