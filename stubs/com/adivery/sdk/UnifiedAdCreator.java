/* Stand-in for the Adivery SDK's factory of a network's ad instance. */
package com.adivery.sdk;

import android.content.Context;

import org.json.JSONObject;

public interface UnifiedAdCreator<T extends AdiveryCallback> {
  AdInstance create(Context context, JSONObject params, T callback, Long requestTime);
}
