package soft.alvena.farokh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test helper: runs the app's screens and its player service the way Android joins them. */
final class AppRun {
  /**
   * Every clip reports 60 s, so seek and clamp tests can rely on this length.
   */
  static final int DURATION = 60000;
  /** The player service that the last {@link #openText} ran. */
  static ServiceController<Notify> service;
  /** The reader that the last {@link #openText} opened. */
  static ActivityController<Text> screen;

  private AppRun() {
  }

  /** The host's part: a decoder's media info for every clip, and no player left from before. */
  static void host() {
    // The player and repeat state are static and would otherwise carry over from an earlier test.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    Notify.mediaPlayer = null;
    Text.repeatCount = 0;
    Text.repeatIndex = 0;
  }

  /** Starts the launcher and taps its menu item {@code item}; returns the launcher. */
  static Main tapMenu(int item) {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    GridView grid = main.findViewById(R.id.gridMenu);
    // Passes the position as both position and id, as a real tap would.
    grid.performItemClick(grid.getChildAt(item), item, item);
    return main;
  }

  /** Launches the activity that {@code from} asked for, checking that it is {@code screen}. */
  static <T extends Activity> T follow(Activity from, Class<T> screen) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** Runs the service start that {@code from} asked for, as Android would. */
  static ServiceController<Notify> runService(Activity from) {
    Intent intent = shadowOf(from).getNextStartedService();
    assertEquals(Notify.class.getName(), intent.getComponent().getClassName());
    // Flags 0, start id 1, as for the first start of the service.
    return Robolectric.buildService(Notify.class, intent).create().startCommand(0, 1);
  }

  /** Opens the reader on an entry, as the lists do, and runs the player service it starts. */
  static Text openText(String id) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Text.class).putExtra("id", id);
    screen = Robolectric.buildActivity(Text.class, intent).setup();
    Text text = screen.get();
    // The reader asks for the player service while being set up; runService fails unless that
    // request is the next one started.
    service = runService(text);
    return text;
  }
}
