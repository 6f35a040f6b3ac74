/* Stand-in for the Adivery SDK's OpenAppAd type, which AdapterBase only names. */
package com.adivery.sdk;

public class OpenAppAd {
}
