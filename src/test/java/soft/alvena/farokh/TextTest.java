/*
 * Tests the reader Text together with the Notify player service under Robolectric. AppRun opens an
 * entry by id, runs the service start the screen asks for, and gives every clip a 60-second
 * duration. The tests read and set static fields of Text and Notify, such as the current id, the
 * repeat counters, the shared MediaPlayer and the icons and views. They drive playback both from
 * the screen's buttons and from service intents with the actions "play", "prev", "next" and
 * "stop", so these statics are the state the two sides share. Entry ids run from 1 to 5.
 */
package soft.alvena.farokh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // These statics outlive a test, so each one starts with no player and zero repeat counters.
    AppRun.host();
  }

  static int image(View view) {
    // Resource id the image drawable was created from, used to tell icons apart.
    return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
  }

  private int toggleImage() {
    // Inflates the notification's RemoteViews into a throwaway frame to read the toggle icon it
    // now shows.
    View views = Notify.notificationView.apply(app, new FrameLayout(app));
    return image(views.findViewById(R.id.togglePlay));
  }

  private int raw(String save) {
    // Raw resource id by name, used to check which clip the player loaded.
    return app.getResources().getIdentifier(save, "raw", app.getPackageName());
  }

  private static Dialog dialogOf(Text text, int button) {
    text.findViewById(button).performClick();
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void opensEntryWithPlayerAndForegroundNotification() {
    // Saved settings must be applied on opening: 25 sp and red text.
    app.getSharedPreferences("Settin", Context.MODE_PRIVATE).edit().putInt("textSize", 25)
        .putInt("colorText", Color.RED).putInt("colBg", Color.BLUE).commit();
    Text text = AppRun.openText("2");
    assertEquals("زیارت عاشورا", Text.headerText.getText().toString());
    assertEquals("السلام علیک یا اباعبدالله", Text.mainText.getText().toString());
    assertEquals(25f, Text.mainText.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);
    assertEquals(Color.RED, Text.mainText.getCurrentTextColor());
    // Entry 2 loads the "ashura" clip and, with auto-play on by default, starts playing.
    assertEquals(raw("ashura"), shadowOf(Notify.mediaPlayer).getSourceResId());
    assertTrue(Notify.mediaPlayer.isPlaying());
    assertEquals("playing...", Text.statusText.getText().toString());
    // The service runs in the foreground under notification id 1.
    Notification n = shadowOf(AppRun.service.get()).getLastForegroundNotification();
    assertEquals(1, shadowOf(AppRun.service.get()).getLastForegroundNotificationId());
    View buttons = n.contentView.apply(app, new FrameLayout(app));
    String[] actions = {"play", "prev", "next", "stop"};
    int[] ids = {R.id.togglePlay, R.id.prevPlay, R.id.nextPlay, R.id.exitPlay};
    // Each notification button starts Notify with its own action, matched pairwise with ids.
    for (int i = 0; i < ids.length; i++) {
      buttons.findViewById(ids[i]).performClick();
      assertEquals(actions[i], shadowOf(text.getApplication()).getNextStartedService().getAction());
    }

    // With auto-play off, reopening the entry leaves the player paused, shown by the b_pause icon.
    Sett.setAutoEnabled(app, false);
    AppRun.openText("2");
    assertFalse(Notify.mediaPlayer.isPlaying());
    assertEquals(R.drawable.b_pause, image(Text.playIcon));
  }

  @Test
  public void playButtonTogglesPlayerIconsAndStatus() {
    Text text = AppRun.openText("1");
    text.findViewById(R.id.imgPlay).performClick();
    // The icons show the state, not the next action: b_pause and n_pause while paused, b_play and
    // n_play while playing.
    assertFalse(Notify.mediaPlayer.isPlaying());
    assertEquals(R.drawable.b_pause, image(Text.playIcon));
    assertEquals(R.drawable.n_pause, toggleImage());
    assertEquals("pause", Text.statusText.getText().toString());
    text.findViewById(R.id.imgPlay).performClick();
    assertTrue(Notify.mediaPlayer.isPlaying());
    assertEquals(R.drawable.b_play, image(Text.playIcon));
    assertEquals(R.drawable.n_play, toggleImage());
    assertEquals("playing...", Text.statusText.getText().toString());
  }

  @Test
  public void seekBarFollowsAndSeeks() {
    Text text = AppRun.openText("1");
    // Pausing keeps the position fixed; idling 100 ms lets the periodic update copy 10800 into the
    // seek bar.
    Notify.mediaPlayer.pause();
    Notify.mediaPlayer.seekTo(10800);
    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    assertEquals(10800, Text.seekBar.getProgress());
    // Times show minutes and whole seconds without zero padding, with a trailing space: 10800 ms
    // gives "0 : 10 " and 60000 gives "1 : 0 ".
    assertEquals("0 : 10 ", ((android.widget.TextView) text.findViewById(R.id.txtStart)).getText().toString());
    assertEquals("1 : 0 ", ((android.widget.TextView) text.findViewById(R.id.txtEnd)).getText().toString());
    // A change made by the user (fromUser true) seeks the player to 20000.
    shadowOf(Text.seekBar).getOnSeekBarChangeListener().onProgressChanged(Text.seekBar, 20000, true);
    ShadowLooper.idleMainLooper();
    assertEquals(20000, Notify.mediaPlayer.getCurrentPosition());
    // Backward moves 5 s, 20000 to 15000, and forward moves 5 s back to 20000.
    text.findViewById(R.id.imgBackward).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(15000, Notify.mediaPlayer.getCurrentPosition());
    text.findViewById(R.id.imgForward).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(20000, Notify.mediaPlayer.getCurrentPosition());
  }

  @Test
  public void nextAndPrevMoveByIdAndReplaceThePlayer() {
    Text text = AppRun.openText("1");
    MediaPlayer old = Notify.mediaPlayer;
    // Next releases the old player (state END), loads entry 2 with its favourite icon set, and
    // plays.
    text.findViewById(R.id.imgNext).performClick();
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    assertEquals("زیارت عاشورا", Text.headerText.getText().toString());
    assertEquals("السلام علیک یا اباعبدالله", Text.mainText.getText().toString());
    assertEquals(R.drawable.d_favone, image(Text.favIcon));
    assertEquals(raw("ashura"), shadowOf(Notify.mediaPlayer).getSourceResId());
    assertTrue(Notify.mediaPlayer.isPlaying());
    // Prev returns to entry 1 with the "kumayl" clip and an unset favourite icon.
    text.findViewById(R.id.imgPrev).performClick();
    assertEquals("دعای کمیل", Text.headerText.getText().toString());
    assertEquals(R.drawable.d_favnot, image(Text.favIcon));
    assertEquals(raw("kumayl"), shadowOf(Notify.mediaPlayer).getSourceResId());
  }

  @Test
  public void repeatDialogSetsCountAndLoopIcon() {
    Text text = AppRun.openText("1");
    int[] ids = {R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5, R.id.rb6, R.id.rb7, R.id.rb8, R.id.rb9,
        R.id.rb10, R.id.rb15, R.id.rb20, R.id.rb1};
    // Each choice sets repeatCount to its label minus one (rb15 gives 14) and closes the dialog;
    // the loop icon is on for any count above zero and off for rb1, which gives 0.
    int[] counts = {1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 19, 0};
    for (int i = 0; i < ids.length; i++) {
      Dialog dialog = dialogOf(text, R.id.imgLoop);
      ((RadioGroup) dialog.findViewById(R.id.rdRepeat)).check(ids[i]);
      assertEquals(counts[i], Text.repeatCount);
      assertFalse(dialog.isShowing());
      // Only the last pair, rb1, expects loop_off.
      assertEquals(i < 11 ? R.drawable.loop_on : R.drawable.loop_off, image(text.findViewById(R.id.imgLoop)));
    }
  }

  @Test
  @Config(shadows = SpeedShadow.class)
  public void speedDialogSetsPlayerSpeed() {
    Text text = AppRun.openText("1");
    int[] ids = {R.id.rd1, R.id.rd2, R.id.rd3, R.id.rd4, R.id.rd5, R.id.rd6, R.id.rd7};
    // SpeedShadow keeps the speed, so each of the seven buttons can be read back, from 0.49 to
    // 1.55.
    float[] speeds = {0.49f, 0.69f, 0.85f, 1.00f, 1.15f, 1.32f, 1.55f};
    for (int i = 0; i < ids.length; i++) {
      ((RadioGroup) dialogOf(text, R.id.imgSpeed).findViewById(R.id.rdSpeed)).check(ids[i]);
      assertEquals(speeds[i], Notify.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
    }
    // The chosen speed carries over to the next entry, whether from the screen button or from a
    // service "next".
    text.findViewById(R.id.imgNext).performClick();
    assertEquals(1.55f, Notify.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("next")).startCommand(0, 2);
    assertEquals(1.55f, Notify.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
  }

  @Test
  public void volumeDialogSetsMusicVolume() {
    Text text = AppRun.openText("1");
    SeekBar voice = dialogOf(text, R.id.imgSound).findViewById(R.id.voiceSeek);
    // Progress maps straight to the STREAM_MUSIC volume: 3 gives 3.
    voice.setProgress(3);
    assertEquals(3, Text.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void heartTogglesFavourite() {
    Text text = AppRun.openText("4");
    // The heart toggles entry 4 in and out of the favourites, changing its icon and toast; each
    // time the stored flag reads 1 and then 0.
    text.findViewById(R.id.imgHeart).performClick();
    assertEquals(R.drawable.d_favone, image(Text.favIcon));
    assertEquals("به لیست علاقه ها اضافه شد", ShadowToast.getTextOfLatestToast());
    Text.database.openDatabase();
    assertEquals(1, Text.database.getFavorite(4));
    text.findViewById(R.id.imgHeart).performClick();
    assertEquals(R.drawable.d_favnot, image(Text.favIcon));
    assertEquals("از لیست علاقه ها حذف شد", ShadowToast.getTextOfLatestToast());
    Text.database.openDatabase();
    assertEquals(0, Text.database.getFavorite(4));
  }

  @Test
  public void shareSendsCopiedClipThroughFileProvider() throws Exception {
    Text text = AppRun.openText("2");
    // Share copies the clip to the external files dir as ashura.mp3 at full length, then offers an
    // ACTION_SEND inside a chooser.
    text.findViewById(R.id.imgShare).performClick();
    File copy = new File(text.getExternalFilesDir(null), "ashura.mp3");
    assertEquals(app.getResources().openRawResource(raw("ashura")).available(), copy.length());
    Intent chooser = shadowOf(text).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // The stream is served through the app's FileProvider authority and has the copy's size.
    assertEquals("soft.alvena.farokh.fileprovider", uri.getAuthority());
    assertEquals(copy.length(), app.getContentResolver().openInputStream(uri).available());
  }

  @Test
  public void bellSetsClipAsDefaultSounds() throws Exception {
    Text text = AppRun.openText("2");
    ContentResolver resolver = app.getContentResolver();
    ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
    // With write-settings denied, the bell dialog asks for ACTION_MANAGE_WRITE_SETTINGS, and
    // choosing a ringtone sets nothing and shows no toast.
    ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
    int clip = app.getResources().openRawResource(raw("ashura")).available();
    Dialog dialog = dialogOf(text, R.id.imgBell);
    assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(text).getNextStartedActivity().getAction());
    dialog.findViewById(R.id.txtRing).performClick();
    assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    assertNull(ShadowToast.getTextOfLatestToast());
    // Once allowed, each choice sets its default sound to a MediaStore uri whose content is the
    // clip's length.
    ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    int[] choices = {R.id.txtRing, R.id.txtAlarm, R.id.txtNotify};
    int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
    for (int i = 0; i < choices.length; i++) {
      dialog.findViewById(choices[i]).performClick();
      Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
      assertEquals(MediaStore.AUTHORITY, uri.getAuthority());
      assertEquals(clip, resolver.openInputStream(uri).available());
    }
  }

  @Test
  public void fullscreenHidesAndShowsBars() {
    Text text = AppRun.openText("1");
    View sizefull = text.findViewById(R.id.sizefull);
    // Fullscreen hides both bars and switches the icon; a second click restores both.
    sizefull.performClick();
    assertEquals(View.GONE, text.findViewById(R.id.rtlTool).getVisibility());
    assertEquals(View.GONE, text.findViewById(R.id.rtlPlay).getVisibility());
    assertEquals(R.drawable.fullscreen_exit, image(sizefull));
    sizefull.performClick();
    assertEquals(View.VISIBLE, text.findViewById(R.id.rtlTool).getVisibility());
    assertEquals(View.VISIBLE, text.findViewById(R.id.rtlPlay).getVisibility());
    assertEquals(R.drawable.fullscreen, image(sizefull));
  }

  @Test
  public void backRecordsEntryForTheMenu() {
    Text text = AppRun.openText("3");
    // Back finishes the screen and stores "3" as "lasthezb" for the menu.
    text.findViewById(R.id.back).performClick();
    assertTrue(text.isFinishing());
    // After the screen is destroyed, the seek bar no longer follows the player: a seek to 30000
    // and 200 ms of idling leave it unchanged.
    AppRun.screen.pause().stop().destroy();
    int progress = Text.seekBar.getProgress();
    Notify.mediaPlayer.pause();
    Notify.mediaPlayer.seekTo(30000);
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    assertEquals(progress, Text.seekBar.getProgress());
    assertEquals("3", app.getSharedPreferences("lastpos", Context.MODE_PRIVATE).getString("lasthezb", null));
    text = AppRun.openText("4");
    // The system back key records the entry the same way.
    text.onBackPressed();
    assertTrue(text.isFinishing());
    assertEquals("4", app.getSharedPreferences("lastpos", Context.MODE_PRIVATE).getString("lasthezb", null));
  }

  @Test
  public void notificationButtonsDriveThePlayer() {
    Text text = AppRun.openText("4");
    // A service "play" toggles like the screen button and updates both the screen and notification
    // icons.
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("play")).startCommand(0, 2);
    assertFalse(Notify.mediaPlayer.isPlaying());
    assertEquals(R.drawable.b_pause, image(Text.playIcon));
    assertEquals(R.drawable.n_pause, toggleImage());
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("play")).startCommand(0, 3);
    assertTrue(Notify.mediaPlayer.isPlaying());
    assertEquals(R.drawable.b_play, image(Text.playIcon));
    assertEquals(R.drawable.n_play, toggleImage());
    MediaPlayer old = Notify.mediaPlayer;
    // A service "next" releases the old player and moves from 4 to 5; "prev" returns to 4 and
    // keeps playing.
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("next")).startCommand(0, 4);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    assertEquals("دعای ندبه", Text.headerText.getText().toString());
    assertEquals(raw("nudbah"), shadowOf(Notify.mediaPlayer).getSourceResId());
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("prev")).startCommand(0, 5);
    assertEquals("مناجات شعبانیه", Text.headerText.getText().toString());
    assertTrue(Notify.mediaPlayer.isPlaying());
  }

  @Test
  public void audioFocusPausesAndServiceTearsDown() {
    AppRun.openText("1");
    AudioManager audio = Text.audioManager;
    AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
    // Losing audio focus pauses the player and shows "pause".
    listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertFalse(Notify.mediaPlayer.isPlaying());
    assertEquals("pause", Text.statusText.getText().toString());
    android.media.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest;
    // A start with a null intent returns START_NOT_STICKY.
    assertEquals(Service.START_NOT_STICKY, AppRun.service.get().onStartCommand(null, 0, 2));
    // Destroying the service abandons the same focus request it made, removes notification 1 and
    // stops the player, which is left STOPPED rather than released.
    AppRun.service.destroy();
    assertEquals(request, shadowOf(audio).getLastAbandonedAudioFocusRequest());
    assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(Notify.mediaPlayer).getState());
  }

  @Test
  public void idBoundsShowEndToasts() {
    Text text = AppRun.openText("5");
    // At id 5, next keeps the id and shows the last-entry toast, from the screen and from the
    // service alike.
    text.findViewById(R.id.imgNext).performClick();
    assertEquals("آهنگ آخر", ShadowToast.getTextOfLatestToast());
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("next")).startCommand(0, 2);
    assertEquals("آهنگ آخر", ShadowToast.getTextOfLatestToast());
    assertEquals(5, Text.currentId);
    text = AppRun.openText("1");
    text.findViewById(R.id.imgPrev).performClick();
    assertEquals("آهنگ اول", ShadowToast.getTextOfLatestToast());
    // Reset so that the toast read next can only come from the service, not from the identical one
    // the button just showed.
    ShadowToast.reset();
    AppRun.service.withIntent(new Intent(app, Notify.class).setAction("prev")).startCommand(0, 2);
    assertEquals("آهنگ اول", ShadowToast.getTextOfLatestToast());
    assertEquals(1, Text.currentId);
  }

  @Test
  public void completionRepeatsThenAdvancesAndStopsAtLast() {
    AppRun.openText("4");
    // With repeatCount 1, the first completion replays entry 4 (repeatIndex 1) and the second
    // moves to 5 and resets repeatIndex to 0.
    Text.repeatCount = 1;
    shadowOf(Notify.mediaPlayer).invokeCompletionListener();
    assertEquals(4, Text.currentId);
    assertEquals(1, Text.repeatIndex);
    assertTrue(Notify.mediaPlayer.isPlaying());
    shadowOf(Notify.mediaPlayer).invokeCompletionListener();
    assertEquals(5, Text.currentId);
    assertEquals(0, Text.repeatIndex);
    assertEquals("دعای ندبه", Text.headerText.getText().toString());
    assertEquals(raw("nudbah"), shadowOf(Notify.mediaPlayer).getSourceResId());
    // Entry 5 repeats once too; the next completion at the last id keeps the same player.
    shadowOf(Notify.mediaPlayer).invokeCompletionListener();
    assertEquals(5, Text.currentId);
    assertEquals(1, Text.repeatIndex);
    MediaPlayer last = Notify.mediaPlayer;
    shadowOf(last).invokeCompletionListener();
    assertSame(last, Notify.mediaPlayer);
  }

  @Test
  public void seekButtonsClampAtBothEnds() {
    Text text = AppRun.openText("1");
    // Backward from 3000 stops at 0, and forward from 58000 stops at the 60000 duration.
    Notify.mediaPlayer.pause();
    Notify.mediaPlayer.seekTo(3000);
    ShadowLooper.idleMainLooper();
    text.findViewById(R.id.imgBackward).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, Notify.mediaPlayer.getCurrentPosition());
    Notify.mediaPlayer.seekTo(58000);
    ShadowLooper.idleMainLooper();
    text.findViewById(R.id.imgForward).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(AppRun.DURATION, Notify.mediaPlayer.getCurrentPosition());
  }
}
