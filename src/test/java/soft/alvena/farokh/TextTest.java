package soft.alvena.farokh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    AppRun.host();
  }

  private static int image(View view) {
    return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void opensEntryWithPlayerAndForegroundNotification() {
    app.getSharedPreferences("Settin", Context.MODE_PRIVATE).edit().putInt("textSize", 25).commit();
    Text text = AppRun.openText("2");
    assertEquals("زیارت عاشورا", Text.headerText.getText().toString());
    assertEquals("السلام علیک یا اباعبدالله", Text.mainText.getText().toString());
    assertEquals(25f, Text.mainText.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
    assertEquals(app.getResources().getIdentifier("ashura", "raw", app.getPackageName()),
        shadowOf(Notify.mediaPlayer).getSourceResId());
    assertTrue(Notify.mediaPlayer.isPlaying());
    assertEquals("playing...", Text.statusText.getText().toString());
    Notification n = shadowOf(AppRun.service.get()).getLastForegroundNotification();
    assertEquals(1, shadowOf(AppRun.service.get()).getLastForegroundNotificationId());
    View buttons = n.contentView.apply(app, new FrameLayout(app));
    String[] actions = {"play", "prev", "next", "stop"};
    int[] ids = {R.id.togglePlay, R.id.prevPlay, R.id.nextPlay, R.id.exitPlay};
    for (int i = 0; i < ids.length; i++) {
      buttons.findViewById(ids[i]).performClick();
      assertEquals(actions[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
  }
}
