/*
 * Drives the launcher, entry list, favourites and search screens through real taps under
 * Robolectric, reading each started intent to check which screen opened and which entry id it
 * carries. AppRun.host resets the shared player and repeat state before each test, and
 * AppRun.openText stands in for a reader already playing when a list is tapped. The expected
 * titles, counts and favourite marks come from the app's own entry data. The last test checks that
 * a failed asset copy leaves no database file behind.
 */
package soft.alvena.farokh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    AppRun.host();
  }

  /** Starts the launcher and taps its menu item {@code item}, which must open {@code screen}. */
  static <T extends Activity> T fromMenu(int item, Class<T> screen) {
    return AppRun.follow(AppRun.tapMenu(item), screen);
  }

  private static String row(ListView list, int position) {
    // Reads the lstTxt label inside the child at this position, so only rows that are laid out as
    // children can be read.
    return ((TextView) list.getChildAt(position).findViewById(R.id.lstTxt)).getText().toString();
  }

  private static int background(ListView list, int position) {
    // Resource id the row background was made from, used to check that rows alternate colours.
    return shadowOf(list.getChildAt(position).getBackground()).getCreatedFromResId();
  }

  private static String tap(Activity screen, ListView list, int position) {
    // The tapped row must start Text; the entry id comes back as the string extra "id".
    list.performItemClick(list.getChildAt(position), position, position);
    Intent intent = shadowOf(screen).getNextStartedActivity();
    assertEquals(Text.class.getName(), intent.getComponent().getClassName());
    return intent.getStringExtra("id");
  }

  private static String search(Search screen, String words) {
    ((EditText) screen.findViewById(R.id.txtSearchKey)).setText(words);
    screen.findViewById(R.id.btnFind).performClick();
    // Runs what the find button posted before reading the result count.
    ShadowLooper.idleMainLooper();
    return ((TextView) screen.findViewById(R.id.tart)).getText().toString();
  }

  @Test
  public void menuOpensEachScreenAndTheLastEntry() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    GridView grid = main.findViewById(R.id.gridMenu);
    // One grid cell per entry in Main.titles, in the same order as Main.screens.
    assertEquals(Main.titles.length, grid.getChildCount());
    assertEquals("جستجو", ((TextView) grid.getChildAt(2).findViewById(R.id.txtNet)).getText().toString());
    fromMenu(0, tblItem.class);
    fromMenu(1, tblFav.class);
    fromMenu(2, Search.class);
    fromMenu(3, Sett.class);
    fromMenu(4, Text.class);
    // With no stored "lasthezb", Main falls back to "1", so Text opens entry 1.
    assertEquals(1, Text.currentId);
    // Once "4" is stored, the menu opens entry 4; the stop check shows that the earlier opening
    // left a player, which Main stops first.
    app.getSharedPreferences("lastpos", Context.MODE_PRIVATE).edit().putString("lasthezb", "4").commit();
    Text text = fromMenu(4, Text.class);
    assertEquals(Notify.class.getName(), shadowOf(text.getApplication()).getNextStoppedService().getComponent().getClassName());
    assertEquals("مناجات شعبانیه", Text.headerText.getText().toString());
  }

  @Test
  public void entryListShowsDistinctNamesAndOpensText() {
    tblItem screen = fromMenu(0, tblItem.class);
    ListView list = screen.findViewById(R.id.lstItem);
    // Four rows, and row 2 opens id "4", so a row's position plus one is not always its id.
    assertEquals(4, list.getCount());
    assertEquals("زیارت عاشورا", row(list, 1));
    assertEquals("دعای ندبه", row(list, 3));
    // Rows alternate, white first, then gray.
    assertEquals(R.drawable.tbl_white, background(list, 0));
    assertEquals(R.drawable.tbl_gray, background(list, 1));
    // The list keeps the screen on by default; SettTest shows that the light setting clears this
    // flag.
    assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    // Opening entry 1 leaves a player running, so tapping a row must stop Notify before Text
    // opens.
    AppRun.openText("1");
    assertEquals("4", tap(screen, list, 2));
    assertEquals(Notify.class.getName(), shadowOf(screen.getApplication()).getNextStoppedService().getComponent().getClassName());
    screen.findViewById(R.id.btnMenu).performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void favouritesListMarkedEntries() {
    tblFav screen = fromMenu(1, tblFav.class);
    ListView list = screen.findViewById(R.id.lstFave);
    // One entry is marked at start, and its row opens id "2".
    assertEquals(1, list.getCount());
    assertEquals("زیارت عاشورا", row(list, 0));
    assertEquals("2", tap(screen, list, 0));
    screen.findViewById(R.id.btnBack).performClick();
    assertTrue(screen.isFinishing());

    // Marking entry 5 with the heart makes it the second row of a newly opened favourites list.
    Text text = AppRun.openText("5");
    text.findViewById(R.id.imgHeart).performClick();
    list = fromMenu(1, tblFav.class).findViewById(R.id.lstFave);
    assertEquals(2, list.getCount());
    assertEquals("دعای ندبه", row(list, 1));
  }

  @Test
  public void searchShowsMatchesAndOpensText() {
    Search screen = fromMenu(2, Search.class);
    assertEquals("تعداد 1 نتیجه یافت شد", search(screen, "عاشورا"));
    ListView list = screen.findViewById(R.id.resultListView);
    assertEquals("زیارت عاشورا", row(list, 0));
    assertEquals("2", tap(screen, list, 0));
  }

  @Test
  public void searchRulesAndErrors() {
    Search screen = fromMenu(2, Search.class);
    ListView list = screen.findViewById(R.id.resultListView);
    // Empty input shows the enter-text toast and sets no adapter.
    search(screen, "");
    assertEquals(app.getString(R.string.search_error_enter_text), ShadowToast.getTextOfLatestToast());
    assertNull(list.getAdapter());
    // A term with no match, apostrophe included, shows a count of 0 and the not-found toast, and
    // still sets no adapter.
    assertEquals("تعداد 0 نتیجه یافت شد", search(screen, "نیست's"));
    assertEquals(app.getString(R.string.search_error_not_found), ShadowToast.getTextOfLatestToast());
    assertNull(list.getAdapter());
    // Leading, trailing and repeated spaces are accepted; these two words together give three
    // results.
    assertEquals("تعداد 3 نتیجه یافت شد", search(screen, "  ندبه   کمیل "));
    assertEquals(3, list.getAdapter().getCount());
  }

  @Test
  public void failedCopyLeavesNoDatabaseFile() {
    // A context whose AssetManager holds no assets makes the copy fail; since it wraps app, the
    // same files dir is checked for a leftover "farizad".
    Context noAssets = new ContextWrapper(app) {
      @Override
      public AssetManager getAssets() {
        return ReflectionHelpers.callConstructor(AssetManager.class);
      }
    };
    new ItemDatabase(noAssets).openDatabase();
    assertFalse(new File(app.getFilesDir(), "farizad").exists());
  }
}
