package soft.alvena.farokh;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start: does what Android does on launch (creates the Application, starts the
 * manifest's launcher activity) and prints what the screen shows. Run only on request:
 * mvn -B -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
  @Test
  public void launch() throws Exception {
    // The host's part: media info for the raw clips, as a device's decoder would give it.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    android.content.Context app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    // The launcher is found through the manifest's MAIN/LAUNCHER filter rather than by name; the
    // first match is taken, and none throws.
    ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
    Class<?> activity = Class.forName(launcher.activityInfo.name);
    System.out.println("Application: " + app.getClass().getName());
    System.out.println("Launcher: " + activity.getName());
    View root = Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), main)
        .setup().get().getWindow().getDecorView();
    print(root);
  }

  private static void print(View view) {
    // Only text views that are shown are printed; other views are walked into if they are groups.
    if (view instanceof TextView && view.isShown()) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
