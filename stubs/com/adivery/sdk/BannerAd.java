/* Stand-in for the Adivery SDK's BannerAd type, which AdapterBase only names. */
package com.adivery.sdk;

public class BannerAd {
}
