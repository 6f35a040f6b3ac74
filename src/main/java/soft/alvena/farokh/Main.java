package soft.alvena.farokh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Launcher menu: opens the list, the favourites, search, the settings, or the entry last read in
 * Text, which Text records under "lastpos"/"lasthezb".
 */
public class Main extends Activity {
	/**
	 * The three arrays are parallel: the tapped grid position indexes all of them, so a menu item
	 * must sit at the same index in each.
	 */
	static final String[] titles = { "فهرست", "علاقه مندی ها", "جستجو", "تنظیمات",
			"ادامه مطالعه" };
	static final int[] images = { R.drawable.menu_list, R.drawable.menu_fav,
			R.drawable.menu_search, R.drawable.menu_sett, R.drawable.menu_last };
	static final Class<?>[] screens = { tblItem.class, tblFav.class, Search.class,
			Sett.class, Text.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setBackgroundDrawableResource(R.drawable.toolbar_bg);
		GridView grid = (GridView) findViewById(R.id.gridMenu);
		grid.setAdapter(new GridAdapter(this, titles, images));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getBaseContext(), screens[position]);
				if (screens[position] == Text.class) {
					// As in the lists, the player is stopped before another entry opens.
					if (Notify.mediaPlayer != null) {
						stopService(new Intent(getApplicationContext(), Notify.class));
					}
					// With nothing recorded yet, entry "1" opens.
					intent.putExtra("id", getSharedPreferences("lastpos",
							MODE_PRIVATE).getString("lasthezb", "1"));
				}
				startActivity(intent);
			}
		});
	}
}
