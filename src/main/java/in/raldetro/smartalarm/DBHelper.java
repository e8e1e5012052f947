/*
 * Wraps a single SQLite table of alarms in the file alarm.db. open must run before any query,
 * insert, update, remove or close, because each of them uses the database handle that open sets.
 * The query methods return cursors over fixed column lists, and callers read these by index.
 * Reordering a list therefore shifts every getInt or getString index that reads it.
 */
package in.raldetro.smartalarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
	private static final String KEY_ID = "_id";
    private static final String DATABASE_NAME = "alarm.db";
	
	private SQLiteDatabase db;
	private final Context context;
	private AlarmDBOpenHelper dbHelper;
	
	private static final String TABLE_NAME = "mainTable";
	
	/**
	 * Creates the table on first use; the DBHelper constructor fixes the version at 1.
	 */
	private static class AlarmDBOpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_CREATE = 
			"create table if not exists mainTable (_id integer primary key autoincrement, " +
			"_datetime date not null, _repeat text, _vibrate tinyint, " +
			"_desc text, _tone longvarchar,_enabled tinyint,_reqno integer,_volume integer);";
		
		public AlarmDBOpenHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
			// Any version change drops the table, with all stored alarms, and recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
		
	}
	
	public DBHelper(Context _context) {
		context = _context;
		dbHelper = new AlarmDBOpenHelper(context, DATABASE_NAME, 
				null, 1);
	}
	
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			// If no writable handle can be opened, this falls back to a read-only one.
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public void dropDatabase() {
		// Deletes the whole database file, not only the table.
		context.deleteDatabase(DATABASE_NAME);
	}
	
	public Cursor queryDatabase() {
		String KEY_COL1 = "_datetime";
		// The column order is _id, _datetime, _desc, _repeat, _enabled, _tone, _vibrate, _reqno.
		// BootReceiver reads indexes 1, 3, 4 and 7.
		String[] result_columns = new String[] {
				KEY_ID, KEY_COL1, "_desc", "_repeat", "_enabled", "_tone", "_vibrate", "_reqno"};
		
		Cursor allRows = db.query(true, DBHelper.TABLE_NAME, result_columns,
				null, null, null, null, null, null);
		
		return allRows;
	}
	
	public Cursor queryRow(int rowID) {
		String KEY_COL1 = "_datetime";
		String where = KEY_ID + "=" + rowID;
		String[] result_columns = new String[] {
				KEY_ID, KEY_COL1, "_desc", "_repeat", "_enabled", "_reqno", "_vibrate", "_tone", "_volume"};
		
		Cursor allRows = db.query(true, DBHelper.TABLE_NAME, result_columns,
				where, null, null, null, null, null);
		
		return allRows;
	}
	
	public Cursor queryByReqno(int reqno) {
		String KEY_COL1 = "_datetime";
		String where = "_reqno" + "=" + reqno;
		String[] result_columns = new String[] {
				KEY_ID, KEY_COL1, "_desc", "_repeat", "_enabled", "_vibrate", "_tone", "_volume"};
		
		Cursor allRows = db.query(true, DBHelper.TABLE_NAME, result_columns,
				where, null, null, null, null, null);
		
		return allRows;
	}
	public long insert(ContentValues contentValues) {
		return db.insert(TABLE_NAME, null, contentValues);
	}
	
	public boolean update(ContentValues contentValues, String where) {
		// Returns true when the update touched at least one row.
		return db.update(TABLE_NAME, contentValues,
				where, null) > 0;
	}
	
	/**
	 * rowId is concatenated straight into the where clause.
	 */
	public boolean remove(String rowId) {
		String s = KEY_ID +"="+rowId;
		return db.delete(TABLE_NAME, s, null) > 0;
	}
	
	public void close() {
		db.close();
	}
	
}
