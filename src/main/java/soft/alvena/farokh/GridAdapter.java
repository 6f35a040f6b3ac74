/*
 * Builds grid cells that pair a title with an image resource, both taken from two parallel arrays
 * at the same index. The grid asks getCount for the number of cells, then calls getView to build
 * or reuse each cell and fill it.
 */
package soft.alvena.farokh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GridAdapter extends BaseAdapter {
	private final Context context;
	private final int[] images;
	private final String[] titles;

	public GridAdapter(Context n_context, String[] n_titles, int[] n_images) {
		context = n_context;
		images = n_images;
		titles = n_titles;
	}

	@Override
	public int getCount() {
		// The count comes from titles alone, so images must be at least as long as titles or
		// getView throws for the extra positions.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View gridView;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled cell already holds the inflated layout, so only a new one is inflated; both
		// cases then get fresh text and image.
		if (convertView == null) {
			gridView = inflater.inflate(R.layout.grid, null);
		} else {
			gridView = convertView;
		}
		TextView textView = (TextView) gridView.findViewById(R.id.txtNet);
		ImageView imageView = (ImageView) gridView.findViewById(R.id.imgNet);
		imageView.setImageResource(images[position]);
		textView.setText(titles[position]);
		return gridView;
	}
}
