/* Stand-in for the Adivery SDK's NativeAd type, which AdapterBase only names. */
package com.adivery.sdk;

public class NativeAd {
}
