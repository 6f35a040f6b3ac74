/* Stand-in for the Adivery SDK's error for an ad format that a network adapter lacks. */
package com.adivery.sdk;

public class AdapterNotSupportedException extends RuntimeException {
  public AdapterNotSupportedException(String message) {
    super(message);
  }
}
