/*
 * Shows one row per distinct entry name, with alternating backgrounds and a slide animation on
 * each row as it is drawn, and opens the text screen for the tapped entry. Names are loaded once
 * from ItemDatabase in onCreate and the database is closed right after, while the list keeps the
 * loaded maps. The keep-screen-on setting from the settings screen is applied while rows are
 * drawn, as on the favourites list.
 */
package soft.alvena.farokh;

import android.annotation.SuppressLint;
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adivery.sdk.AdiveryBannerAdView;

import java.util.HashMap;
import java.util.List;

public class tblItem extends Activity {
	private List<HashMap<String, Object>> items;
	/**
	 * Position of the last row passed to getView; it starts at -1 so the first row counts as
	 * moving forward.
	 */
	private int lastPosition = -1;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tbl_item);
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
		ListView tblList = (ListView) findViewById(R.id.lstItem);
		ItemDatabase app_db = new ItemDatabase(getBaseContext());
		app_db.openDatabase();
		items = app_db.getNameList();
		String[] from = { "name" };
		int[] to = { R.id.lstTxt };
		tblList.setAdapter(new SimpleAdapter(this.getBaseContext(), items,
				R.layout.item, from, to) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Comparing with the last position gives the scroll direction: rising positions
				// use up_bottom and falling ones use down_top. For example, after row 5, row 6
				// uses up_bottom and row 4 uses down_top.
				Animation top = AnimationUtils.loadAnimation(
						getApplicationContext(),
						(position > lastPosition) ? R.anim.up_bottom
								: R.anim.down_top);
				view.startAnimation(top);
				lastPosition = position;
				
				SharedPreferences preferences = getApplicationContext()
						.getSharedPreferences("Settin", Context.MODE_PRIVATE);
				boolean lightOn = preferences.getBoolean("silent?", true);
				if (lightOn)
					getWindow()
							.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Even rows are white and odd rows gray; the background is set on every call
				// because recycled views keep their old background.
				if (position % 2 == 0)
					view.setBackgroundResource(R.drawable.tbl_white);
				else
					view.setBackgroundResource(R.drawable.tbl_gray);
				return view;
			}
		});
		app_db.close();

		// Builds the list's first-layout animation: each child fades in from transparent to opaque
		// over 100 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// A delay of 0.5 starts each child half an animation duration after the one before, which
		// is 50 ms apart here.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		tblList.setLayoutAnimation(controller);
		final AdiveryBannerAdView bannerView =
				(AdiveryBannerAdView) findViewById(R.id.banner_ad);
		bannerView.loadAd();
		// The position indexes items directly because the adapter was built on the same list.
		tblList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Notify.mediaPlayer != null) {
					Intent intent = new Intent(getApplicationContext(),
							Notify.class);
					stopService(intent);
				}
				// Opens the text screen with the tapped row's id as a string extra under "id".
				Intent intentText = new Intent(getBaseContext(), Text.class);
				intentText.putExtra("id", items.get(position).get("id")
						.toString());
				startActivity(intentText);
			}
		});

		ImageView backMenu = (ImageView) findViewById(R.id.btnMenu);
		backMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
