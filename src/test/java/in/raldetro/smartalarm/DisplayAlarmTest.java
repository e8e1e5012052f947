/*
 * Tests the ringing screen that an alarm's PendingIntent opens. It covers tone, vibration and
 * volume from the row, or from defaults for a nap, dismissal by slider or shake, snooze by button
 * or by flipping, and the status-update prompt after dismissal. setUp registers both sensor types
 * the screen listens to, and each test writes its preferences before ringing.
 */
package in.raldetro.smartalarm;

import static in.raldetro.smartalarm.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DisplayAlarmTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// Both types are added so that sense() can find each one through getDefaultSensor.
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION })
			shadowOf(app().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(type));
	}

	/** A stored one-shot alarm, scheduled as the list schedules it, rings. */
	DisplayAlarm ringing() throws Exception {
		return ringing("0000000", 70);
	}

	DisplayAlarm ringing(String repeat, int requestCode) throws Exception {
		// The row always has reqno 70, and requestCode chooses which scheduled alarm rings: 70 for
		// a one-shot, or 70 plus the weekday, such as 71 for Monday in "0100000".
		int id = row(7, 0, repeat, 1, 70, "Gym");
		Robolectric.buildActivity(ByAlarm.class).setup().get().Set(70, id);
		return ring(alarm(requestCode));
	}

	static int volume() {
		// The screen sets its volume on the notification stream, so the volume is read from that
		// stream.
		return app().getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}

	static Vibrator vibrator() {
		return app().getSystemService(Vibrator.class);
	}

	static void sense(int type, float... values) {
		SensorManager sm = app().getSystemService(SensorManager.class);
		// The values are the sensor axes in order, sent with a fixed timestamp.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
	}

	static AlertDialog prompt() {
		AlertDialog fb = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Facebook status update!", shadowOf(fb).getTitle());
		return fb;
	}

	static void press(int button) {
		prompt().getButton(button).performClick();
		idle();
	}

	@Test
	public void ringingShowsTheAlarmWithItsToneVibrationAndVolume() throws Exception {
		DisplayAlarm screen = ringing();
		assertEquals("Gym", text(screen, R.id.txtViewDesc));
		// Notification 29 carries the tone, and FLAG_INSISTENT keeps the sound repeating until the
		// notification is cancelled.
		Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(29);
		assertEquals(Uri.parse("content://media/external/audio/media/2"), n.sound);
		assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertEquals(3, volume());
		// Row 1 is the only row, and ringing it as a one-shot stores _enabled as "0".
		assertEquals("one-shot alarm is marked disabled", "0", stored(1).get(4));
	}

	@Test
	public void napUsesTheDefaultToneAndVolumeAndIncreaseVolumeRaisesIt() {
		prefs.edit().putString("DEFAULT_TONE", "content://media/internal/audio/media/3")
				.putInt("DEFAULT_VOLUME", 4).putBoolean("RAISE_VOLUME", true).commit();
		// An empty intent with no reqno gives the nap screen, using DEFAULT_TONE and
		// DEFAULT_VOLUME and no vibration.
		DisplayAlarm screen = Robolectric.buildActivity(DisplayAlarm.class, new Intent()).setup().get();
		assertEquals("Nap time over", text(screen, R.id.txtViewDesc));
		assertEquals(Uri.parse("content://media/internal/audio/media/3"), shadowOf(
				app().getSystemService(NotificationManager.class)).getNotification(29).sound);
		assertFalse(shadowOf(vibrator()).isVibrating());
		// With RAISE_VOLUME on, the volume starts below the default and reaches 4 after ten
		// seconds of main-looper time.
		assertTrue(volume() < 4);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(4, volume());

		// An empty default tone, as read back from storage, rings the device's default ringtone.
		prefs.edit().putString("DEFAULT_TONE", new String()).commit();
		Robolectric.buildActivity(DisplayAlarm.class, new Intent()).setup();
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, shadowOf(
				app().getSystemService(NotificationManager.class)).getNotification(29).sound);
	}

	@Test
	public void slidingToTheEndDismissesThenThePromptCloses() throws Exception {
		DisplayAlarm screen = ringing();
		SeekBar bar = screen.findViewById(R.id.seekDismiss);
		// 99 out of 100 does not dismiss; only reaching the end does.
		bar.setProgress(99);
		assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
		bar.setProgress(100);
		// Dismissing cancels the notification and the vibration, then shows the prompt.
		assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		assertTrue(shadowOf(vibrator()).isCancelled());
		AlertDialog fb = prompt();
		bar.setProgress(50);
		bar.setProgress(100);
		// Sliding back and then to the end again shows no second dialog.
		assertSame("no second prompt", fb, prompt());
		assertFalse(screen.isFinishing());
		// The prompt's negative button finishes the screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shakeAboveThePowerDismissesWhileShakeToDismissIsOn() throws Exception {
		prefs.edit().putBoolean("SHAKE_TO_DISMISS", true).commit();
		ringing();
		// At the default shake power, 29 on one axis stays below the threshold and 30 reaches it.
		// A further shake then adds no prompt.
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 29);
		assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 30);
		prompt();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 30);
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		// Even at power 0, shaking does nothing once SHAKE_TO_DISMISS is off, so the dialog count
		// stays at the earlier prompt.
		prefs.edit().putInt("SHAKE_SPEED", 0).putBoolean("SHAKE_TO_DISMISS", false).commit();
		ringing();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 30);
		assertEquals("shake is off", 1, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void snoozeRingsTheSameAlarmAfterTheSnoozeTimePlusOne() throws Exception {
		prefs.edit().putInt("SNOOZE_TIME", 9).commit();
		DisplayAlarm screen = ringing("0100000", 71);
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.btnSnooze).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		long in = alarm(70).triggerAtTime - before;
		// SNOOZE_TIME 9 reschedules ten minutes ahead, with five seconds allowed for the test's
		// own run. It uses the base reqno 70, not the weekday code 71.
		assertTrue(in >= 10 * 60000 && in < 10 * 60000 + 5000);
		assertEquals("Gym", text(ring(alarm(70)), R.id.txtViewDesc));
	}

	@Test
	public void flipSnoozesWhileFlipToSnoozeIsOn() throws Exception {
		prefs.edit().putBoolean("FLIP_TO_SNOOZE", true).commit();
		DisplayAlarm screen = ringing();
		// The second value is pitch. 5 and 90 do not snooze, but reaching 178, face down, does.
		sense(Sensor.TYPE_ORIENTATION, 0, 5, 0);
		sense(Sensor.TYPE_ORIENTATION, 0, 90, 0);
		assertFalse(screen.isFinishing());
		sense(Sensor.TYPE_ORIENTATION, 0, 178, 0);
		assertTrue(screen.isFinishing());

		screen = ringing();
		// Going from face down at -170 to face up at 2 snoozes as well.
		sense(Sensor.TYPE_ORIENTATION, 0, -170, 0);
		sense(Sensor.TYPE_ORIENTATION, 0, 2, 0);
		assertTrue("face down to face up", screen.isFinishing());
	}

	@Test
	public void promptPostsThroughTheStandInOrStopsShowing() throws Exception {
		DisplayAlarm screen = ringing();
		((SeekBar) screen.findViewById(R.id.seekDismiss)).setProgress(100);
		// With no access_token stored, posting toasts a sign-in notice and still finishes the
		// screen.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Facebook sign-in is not available"));
		assertTrue(screen.isFinishing());

		prefs.edit().putString("access_token", "token").commit();
		screen = ringing();
		((SeekBar) screen.findViewById(R.id.seekDismiss)).setProgress(100);
		// With a token stored, posting ends in the connection toast and the screen finishes.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Check internet connection", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		screen = ringing();
		((SeekBar) screen.findViewById(R.id.seekDismiss)).setProgress(100);
		// The neutral button stores false for the prompt's preference. After that, a full slide
		// finishes the screen at once and shows no prompt.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("FACEBOOK", true));
		assertTrue(screen.isFinishing());
		// Clearing the earlier dialogs lets the null check see only this ring.
		ShadowAlertDialog.reset();
		screen = ringing();
		((SeekBar) screen.findViewById(R.id.seekDismiss)).setProgress(100);
		assertTrue(screen.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
