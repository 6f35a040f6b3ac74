/*
 * Configures the Adivery SDK when the application starts, passing the application context.
 */
package soft.alvena.farokh;

import android.app.Application;

import com.adivery.sdk.Adivery;

public class Ad extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Adivery.configure((Application) getApplicationContext(), "YOUR_ADIVERY_APP_ID");
  }
}
