/*
 * Opens a prebuilt SQLite file shipped as an app asset, copying it into the app's files directory
 * on first use, and reads and updates rows of one table in it. Callers must call openDatabase
 * before any query, since every query method uses the db field it sets, and call close afterwards.
 * Rows are read by column position 0 to 4, with column 4 holding a favourite flag stored as "1"
 * when set. Results come back as lists of string-keyed maps that list adapters can bind directly.
 */
package soft.alvena.farokh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemDatabase extends SQLiteOpenHelper {
	/**
	 * Static, so each new instance rewrites it in its constructor; it holds the full path of the
	 * copied file under the files directory.
	 */
	private static String dbPath;
	public final String assetName = "farizad";
	private final Context context;
	public SQLiteDatabase db;
	private static String tableName = "nes";

	public ItemDatabase(Context context) {
		// The helper is given the table name as its name; the connection that the query methods
		// use comes from openDatabase instead.
		super(context, tableName, null, 1);
		this.context = context;
		dbPath = context.getFilesDir().getPath() + '/' + assetName;
	}

	/**
	 * Empty because the schema and the data come from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	/**
	 * Copies the asset in 1 KB chunks; any exception deletes the partial file and returns false,
	 * which leaves db null.
	 */
	private boolean copyDatabaseFromAssets() {
		boolean success = false;
		try {
			FileOutputStream output = new FileOutputStream(dbPath);
			InputStream input = context.getAssets().open(assetName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
			output.close();
			input.close();
			success = true;
		} catch (Exception e) {
			new File(dbPath).delete();
		}
		return success;
	}

	private boolean databaseExists() {
		File file = new File(dbPath);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts rows by loading them into a cursor and reading its size; where is inserted as raw SQL
	 * after WHERE, so it must be a complete condition.
	 */
	public Integer countWhere(String where) {
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + where, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * When the file is missing, it copies the asset and on success calls itself once more, which
	 * now takes the exists branch and opens the file with flags 0 (read-write). If opening throws
	 * or the copy fails, db keeps its old value, which is null on a fresh instance.
	 */
	public void openDatabase() {
		if (this.databaseExists()) {
			try {
				db = SQLiteDatabase.openDatabase(new File(dbPath)
						.getAbsolutePath(), null, 0);
			} catch (Exception e) {
			}
		} else {
			boolean isCopied = this.copyDatabaseFromAssets();
			if (isCopied) {
				this.openDatabase();
			}
		}
	}

	/**
	 * Closes only the connection held in db, and does nothing when opening never succeeded.
	 */
	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Precondition: a row with this id exists; column 4 of the first row is parsed as an int, so
	 * for example "1" gives 1.
	 */
	public int getFavorite(int ID) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName
				+ " WHERE id = '" + ID + "'", null);

		cursor.moveToFirst();

		int favorite = Integer.parseInt(cursor.getString(4));
		cursor.close();
		return favorite;
	}

	/**
	 * Returns true when at least one row with that id was updated; the id is bound as a parameter.
	 */
	public boolean setFavorite(int ID, int newValue) {
		ContentValues args = new ContentValues();
		args.put("fav", newValue);
		return db.update(tableName, args, "id = ?",
				new String[] { String.valueOf(ID) }) >= 1;
	}

	/**
	 * Precondition: the row exists. The fav entry holds a drawable id, not the stored value:
	 * column 4 equal to "1" maps to d_favone and anything else maps to d_favnot.
	 */
	public HashMap<String, Object> getEntry(String ID) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName
				+ " WHERE id = ? ", new String[] { String.valueOf(ID) });
		cursor.moveToFirst();
		HashMap<String, Object> item = new HashMap<>();
		item.put("id", cursor.getString(0));
		item.put("name", cursor.getString(1));
		item.put("matn", cursor.getString(2));
		item.put("save", cursor.getString(3));
		item.put(
				"fav",
				cursor.getString(4).equals("1") ? R.drawable.d_favone
						: R.drawable.d_favnot);
		cursor.close();
		return item;
	}

	/**
	 * Selects the rows whose fav is '1' and maps each one the way getEntry does, but without the
	 * save column.
	 */
	public List<HashMap<String, Object>> getFavorites() {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName
				+ " WHERE fav='1' ", null);
		List<HashMap<String, Object>> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> item = new HashMap<>();
			item.put("id", cursor.getString(0));
			item.put("name", cursor.getString(1));
			item.put("matn", cursor.getString(2));
			item.put("fav", R.drawable.d_favone);
			item.put(
					"fav",
					cursor.getString(4).equals("1") ? R.drawable.d_favone
							: R.drawable.d_favnot);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * Grouping by name yields one row per distinct name, ordered by id, so a name that appears in
	 * several rows is listed once.
	 */
	public List<HashMap<String, Object>> getNameList() {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName
				+ " group by name order by id", null);
		List<HashMap<String, Object>> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> item = new HashMap<>();
			item.put("id", cursor.getString(0));
			item.put("name", cursor.getString(1));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * Counts through DatabaseUtils without loading any rows.
	 */
	public long getRowCount() {
		return DatabaseUtils.queryNumEntries(db, tableName);
	}

	/**
	 * selection is appended after WHERE as raw SQL; only id and name are copied into each map.
	 */
	public List<HashMap<String, Object>> queryItems(String selection) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE "
				+ selection, null);
		List<HashMap<String, Object>> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> item = new HashMap<>();
			item.put("id", cursor.getString(0));
			item.put("name", cursor.getString(1));
			list.add(item);
		}
		cursor.close();
		return list;
	}
}
