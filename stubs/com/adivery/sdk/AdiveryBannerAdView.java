/* Stand-in for the Adivery SDK's banner view: an empty frame, since no ad server fills it. */
package com.adivery.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdiveryBannerAdView extends FrameLayout {
  public AdiveryBannerAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd() {
    Logger.INSTANCE.info("banner requested");
  }
}
