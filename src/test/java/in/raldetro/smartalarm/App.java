package in.raldetro.smartalarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the tests share: the media library, stored rows, the scheduled alarms and user input. */
final class App {
	static final long DAY = AlarmManager.INTERVAL_DAY;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers the media library and lets MediaPlayer play each of its tones. */
	static void tones() {
		Robolectric.setupContentProvider(Media.class, "media");
		for (String tone : new String[] { "content://media/internal/audio/media/1",
				"content://media/internal/audio/media/3", "content://media/external/audio/media/2" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** Stores an alarm as SmartAlarm did nine days ago: that day's date at the given time. */
	static int row(int hour, int minute, String repeat, int enabled, int reqno, String desc) {
		Date d = new Date();
		d.setDate(d.getDate() - 9);
		d.setHours(hour);
		d.setMinutes(minute);
		d.setSeconds(0);
		ContentValues cv = new ContentValues();
		cv.put("_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d));
		cv.put("_repeat", repeat);
		cv.put("_enabled", enabled);
		cv.put("_reqno", reqno);
		cv.put("_desc", desc);
		cv.put("_tone", "content://media/external/audio/media/2");
		cv.put("_vibrate", 1);
		cv.put("_volume", 3);
		DBHelper db = new DBHelper(app());
		db.open();
		int id = (int) db.insert(cv);
		db.close();
		return id;
	}

	/** The stored alarm's columns in queryRow's order: 2 _desc, 3 _repeat, 4 _enabled, 5 _reqno. */
	static List<String> stored(int rowId) {
		DBHelper db = new DBHelper(app());
		db.open();
		Cursor c = db.queryRow(rowId);
		List<String> row = new ArrayList<String>();
		if (c.moveToFirst())
			for (int i = 0; i < c.getColumnCount(); i++)
				row.add(c.getString(i));
		db.close();
		return row;
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	static ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm a : alarms())
			if (shadowOf(a.operation).getRequestCode() == requestCode)
				return a;
		return null;
	}

	/** The alarm rings at hour:minute within the given days from now, on that weekday if one is given. */
	static void assertNext(ScheduledAlarm a, int hour, int minute, int weekday, long days) {
		Date t = new Date(a.triggerAtTime);
		long now = System.currentTimeMillis();
		assertEquals(hour + ":" + minute, t.getHours() + ":" + t.getMinutes());
		assertTrue(t + " is past", a.triggerAtTime > now - 60000);
		assertTrue(t + " is too far", a.triggerAtTime <= now + days * DAY);
		if (weekday >= 0) {
			assertEquals(weekday, t.getDay());
			assertEquals(7 * DAY, a.interval);
		}
	}

	/** Lets the alarm's PendingIntent go off and opens the screen that its receiver starts. */
	static DisplayAlarm ring(ScheduledAlarm a) throws Exception {
		a.operation.send();
		idle();
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(DisplayAlarm.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DisplayAlarm.class, started).setup().get();
	}

	/** Touches a dial at the given part of a turn, clockwise from 12 o'clock. */
	static void touch(View dial, double turn) {
		float x = dial.getWidth() / 2f + (float) (Math.sin(2 * Math.PI * turn) * 40);
		float y = dial.getHeight() / 2f - (float) (Math.cos(2 * Math.PI * turn) * 40);
		long t = SystemClock.uptimeMillis();
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Picks an item of the activity's options menu, as the menu key and a tap do. */
	static void menu(Activity activity, int itemId) {
		activity.invalidateOptionsMenu();
		idle();
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
		idle();
	}
}
