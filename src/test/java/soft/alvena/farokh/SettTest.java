/*
 * Checks the settings screen under Robolectric: the preview text follows the size, spacing, font,
 * colour, light and auto-play controls, and the values are in the "Settin" preferences once the
 * screen has paused. savedSettingsApplyInTextAndLists then opens Text and the entry list to see
 * those values take effect. Colour changes go through the ambilwarna picker dialog, and the
 * defaults button is checked to reset every control and the stored values.
 */
package soft.alvena.farokh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Read only after controller.pause(), when the screen's values are expected to be stored.
   */
  private final SharedPreferences settin = app.getSharedPreferences("Settin", Context.MODE_PRIVATE);

  @Before
  public void setUp() {
    AppRun.host();
  }

  private static float sp(TextView view) {
    // Text size in sp: pixels divided by scaledDensity, so a 17 sp preview reads 17 at any
    // density.
    return view.getTextSize() / view.getResources().getDisplayMetrics().scaledDensity;
  }

  private static int background(View view) {
    // Works only while the view's background is a ColorDrawable, as Sett sets it.
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  @Test
  public void savedSettingsApplyInTextAndLists() {
    // Builds Sett from the intent that menu item 3 started, the way a user reaches it.
    ActivityController<Sett> controller =
        Robolectric.buildActivity(Sett.class, shadowOf(AppRun.tapMenu(3)).getNextStartedActivity()).setup();
    Sett sett = controller.get();
    TextView preview = sett.findViewById(R.id.testTxt);
    // The default preview size is 17 sp.
    assertEquals(17f, sp(preview), 0.01);
    Spinner fonts = sett.findViewById(R.id.spinnerSett);
    assertEquals(4, fonts.getCount());
    // Position 2 of the four fonts is "nazFont"; idling lets the spinner deliver its selection
    // callback.
    fonts.setSelection(2);
    ShadowLooper.idleMainLooper();
    assertEquals("nazFont", sett.fontName);
    ((SeekBar) sett.findViewById(R.id.seekSize)).setProgress(22);
    ((SeekBar) sett.findViewById(R.id.seekSpace)).setProgress(5);
    // Progress maps straight through: 22 gives 22 sp and 5 gives 5 px of extra line spacing.
    assertEquals(22f, sp(preview), 0.01);
    assertEquals(5f, preview.getLineSpacingExtra(), 0.01);
    // The light toggle switches its icon to screen_off and toasts; this is why the list opened at
    // the end lacks FLAG_KEEP_SCREEN_ON.
    sett.findViewById(R.id.imgLight).performClick();
    assertEquals(R.drawable.screen_off, TextTest.image(sett.findViewById(R.id.imgLight)));
    assertEquals("نور صفحه پس از مدتی خاموش میگردد", ShadowToast.getTextOfLatestToast());
    // checkAuto and autoPlay both flip the same auto-play setting: off, on, then off again, so
    // Text opens paused below.
    sett.findViewById(R.id.checkAuto).performClick();
    assertFalse(Sett.isAutoEnabled(app));
    sett.findViewById(R.id.autoPlay).performClick();
    assertTrue(Sett.isAutoEnabled(app));
    sett.findViewById(R.id.checkAuto).performClick();
    sett.findViewById(R.id.backSett).performClick();
    assertTrue(sett.isFinishing());
    // Pausing is what stores the values read below.
    controller.pause();

    assertEquals("nazFont", settin.getString("typeFont?", null));
    AppRun.openText("1");
    // Text applies the saved size and spacing to its main text.
    assertEquals(22f, sp(Text.mainText), 0.01);
    assertEquals(5f, Text.mainText.getLineSpacingExtra(), 0.01);
    assertFalse(Notify.mediaPlayer.isPlaying());
    tblItem list = BrowseTest.fromMenu(0, tblItem.class);
    assertEquals(0, list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Test
  public void colourPickerOkSetsPreviewAndCancelKeepsIt() {
    ActivityController<Sett> controller = Robolectric.buildActivity(Sett.class).setup();
    Sett sett = controller.get();
    TextView preview = sett.findViewById(R.id.testTxt);
    int saved = background(preview);
    sett.findViewById(R.id.textBg).performClick();
    AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
    View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
    long now = SystemClock.uptimeMillis();
    // A touch a quarter of the way down the hue bar picks a colour that differs from the saved
    // background.
    hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 4f, 0));
    // OK toasts, applies Sett.bgColor to the preview, and after pause stores it as "colBg".
    picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("پس زمینه تغییر کرد", ShadowToast.getTextOfLatestToast());
    assertNotEquals(saved, background(preview));
    assertEquals(Sett.bgColor, background(preview));
    controller.pause();
    assertEquals(Sett.bgColor, settin.getInt("colBg", 0));

    sett.findViewById(R.id.colorText).performClick();
    // Cancel toasts and leaves the text colour black.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("لغو", ShadowToast.getTextOfLatestToast());
    assertEquals(Color.BLACK, preview.getCurrentTextColor());
  }

  @Test
  public void defaultsButtonRestoresDefaults() {
    // Seeds non-default values and turns auto-play off so that the reset has something to undo;
    // the preview opens at 30 sp on red.
    settin.edit().putInt("textSize", 30).putInt("textSpace", 6).putString("typeFont?", "kidFont")
        .putInt("colBg", Color.RED).putInt("colorText", Color.BLUE).commit();
    Sett.setAutoEnabled(app, false);
    ActivityController<Sett> controller = Robolectric.buildActivity(Sett.class).setup();
    Sett sett = controller.get();
    TextView preview = sett.findViewById(R.id.testTxt);
    assertEquals(30f, sp(preview), 0.01);
    assertEquals(Color.RED, background(preview));
    // Defaults restore 17 sp, spacing 1, background rgb(238, 247, 254), black text, font position
    // 0 and auto-play on.
    sett.findViewById(R.id.defaultBtn).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("به تنظیمات پیشفرض بازگردانده شد", ShadowToast.getTextOfLatestToast());
    assertEquals(17f, sp(preview), 0.01);
    assertEquals(1f, preview.getLineSpacingExtra(), 0.01);
    assertEquals(Color.rgb(238, 247, 254), background(preview));
    assertEquals(Color.BLACK, preview.getCurrentTextColor());
    assertEquals(0, ((Spinner) sett.findViewById(R.id.spinnerSett)).getSelectedItemPosition());
    assertTrue(((CheckBox) sett.findViewById(R.id.checkAuto)).isChecked());
    assertTrue(Sett.isAutoEnabled(app));
    // After pause, the defaults are stored too: "farsi" as the font and 17 as the size.
    controller.pause();
    assertEquals("farsi", settin.getString("typeFont?", null));
    assertEquals(17, settin.getInt("textSize", 0));
  }
}
