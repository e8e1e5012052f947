package in.raldetro.smartalarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The device's media library for tests: two internal tones and one external one, with gaps in
 * their ids as after deletions (internal 1 and 3, external 2).
 */
public class Media extends ContentProvider {
	static final String[] INTERNAL = { "Chime", "Bell" }, EXTERNAL = { "Song" };

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "title" });
		boolean internal = uri.getPath().startsWith("/internal");
		String[] titles = internal ? INTERNAL : EXTERNAL;
		for (int i = 0; i < titles.length; i++)
			c.addRow(new Object[] { 2 * i + (internal ? 1 : 2), titles[i] });
		return c;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
