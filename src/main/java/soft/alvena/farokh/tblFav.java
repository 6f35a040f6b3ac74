/*
 * Lists the entries marked as favourite by name, in rows with alternating backgrounds, and opens
 * the text screen for the tapped entry. Favourites are read once in onCreate and the database is
 * closed right after, so the list does not refresh while the screen stays open. Before opening an
 * entry, it stops the Notify service if its media player is set.
 */
package soft.alvena.farokh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adivery.sdk.AdiveryBannerAdView;

import java.util.HashMap;
import java.util.List;

public class tblFav extends Activity {
	/**
	 * Kept as a field so the click listener can map a position back to the row's id.
	 */
	private List<HashMap<String, Object>> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbl_fav);
		// status bar color ----------------------------------------------------
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			Drawable background = getResources().getDrawable(
					R.drawable.toolbar_bg);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(
					android.R.color.transparent));
			window.setNavigationBarColor(getResources().getColor(
					android.R.color.transparent));
			window.setBackgroundDrawable(background);
		}
		ListView tblList = (ListView) findViewById(R.id.lstFave);
		ItemDatabase app_db = new ItemDatabase(getBaseContext());
		app_db.openDatabase();
		// The list is read before the close call below, and the maps do not need the connection
		// afterwards.
		items = app_db.getFavorites();
		String[] from = { "name" };
		int[] to = { R.id.lstTxt };
		tblList.setAdapter(new SimpleAdapter(this.getBaseContext(), items,
				R.layout.item, from, to) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The keep-screen-on choice ("silent?", default true) from the settings screen is
				// read again for each row drawn; this code never clears the flag once it has been
				// added.
				View view = super.getView(position, convertView, parent);
				SharedPreferences preferences = getApplicationContext()
						.getSharedPreferences("Settin", Context.MODE_PRIVATE);
				boolean lightOn = preferences.getBoolean("silent?", true);
				if (lightOn)
					getWindow()
							.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Even positions get the white background and odd positions the gray one, so rows
				// 0 and 2 are white and row 1 is gray. The background is set on every call because
				// views are recycled.
				if (position % 2 == 0)
					view.setBackgroundResource(R.drawable.tbl_white);
				else
					view.setBackgroundResource(R.drawable.tbl_gray);
				return view;
			}
		});
		app_db.close();
		final AdiveryBannerAdView bannerView =
				(AdiveryBannerAdView) findViewById(R.id.banner_ad);
		bannerView.loadAd();
		tblList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A non-null static mediaPlayer on Notify is taken to mean the service is running,
				// so the service is stopped before the text screen opens.
				if (Notify.mediaPlayer != null) {
					Intent intent = new Intent(getApplicationContext(),
							Notify.class);
					stopService(intent);
				}
				Intent intentText = new Intent(getBaseContext(), Text.class);
				// The id travels as a string extra under "id", taken from the map at the tapped
				// position.
				intentText.putExtra("id", items.get(position).get("id")
						.toString());
				startActivity(intentText);
			}
		});

		ImageView backMenu = (ImageView) findViewById(R.id.btnBack);
		backMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
