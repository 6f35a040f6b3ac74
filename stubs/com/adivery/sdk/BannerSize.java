/* Stand-in for the Adivery SDK's BannerSize type, which AdapterBase only names. */
package com.adivery.sdk;

public class BannerSize {
}
