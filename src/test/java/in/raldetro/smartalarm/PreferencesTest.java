/*
 * Taps the settings list by position and checks what each choice writes to the default shared
 * preferences. It covers the flip, raise and shake switches, shake power, default tone and volume,
 * and snooze time. The constants follow the screen's item order.
 */
package in.raldetro.smartalarm;

import static in.raldetro.smartalarm.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * These are list positions of the settings items; positions 0 and 4 are not tapped.
	 */
	static final int FLIP = 1, SHAKE = 2, SHAKE_POWER = 3, RAISE = 5, TONE = 6, SNOOZE = 7;

	Preferences screen;

	/** Taps the settings list's item at that position and returns the dialog it opens, if any. */
	AlertDialog tap(int position) {
		ListView list = screen.getListView();
		// The click is sent with no view, and the position doubles as the id.
		list.performItemClick(null, position, position);
		idle();
		// A switch tap opens no dialog, so its result is ignored.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void close(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void settingsAreStoredAsTheScreenSavesThem() {
		tones();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		screen = Robolectric.buildActivity(Preferences.class).setup().get();
		Preference power = screen.findPreference("SHAKE");
		// Shake power stays disabled until shake-to-dismiss is on, and turns off again with it.
		assertFalse(power.isEnabled());
		tap(FLIP);
		tap(RAISE);
		tap(SHAKE);
		assertTrue(prefs.getBoolean("FLIP_TO_SNOOZE", false) && prefs.getBoolean("RAISE_VOLUME", false)
				&& prefs.getBoolean("SHAKE_TO_DISMISS", false));
		assertTrue(power.isEnabled());

		AlertDialog dialog = tap(SHAKE_POWER);
		SeekBar seek = dialog.findViewById(R.id.sbSnooze);
		assertEquals(15, seek.getMax());
		seek.setProgress(12);
		close(dialog, AlertDialog.BUTTON_NEGATIVE);
		// Cancel discards the moved seekbar, so nothing is stored.
		assertFalse(prefs.contains("SHAKE_SPEED"));
		dialog = tap(SHAKE_POWER);
		((SeekBar) dialog.findViewById(R.id.sbSnooze)).setProgress(12);
		close(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(12, prefs.getInt("SHAKE_SPEED", 5));

		dialog = tap(TONE);
		Spinner tones = dialog.findViewById(R.id.tonePrefList);
		// With no DEFAULT_TONE stored, the spinner holds only the three media tones. Position 2 is
		// Song, external id 2.
		assertEquals("no Default before a tone is saved", 3, tones.getCount());
		// Lets the spinner's first selection run, which opens a preview player, before the test
		// picks.
		idle();
		tones.setSelection(2);
		idle();
		// The player is kept because closing the dialog releases it.
		MediaPlayer picked = screen.mp;
		close(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("closing releases the preview", State.END, shadowOf(picked).getState());
		assertEquals("content://media/external/audio/media/2", prefs.getString("DEFAULT_TONE", ""));

		dialog = tap(TONE);
		tones = dialog.findViewById(R.id.tonePrefList);
		// Once a tone is saved, a Default entry leads the list, so position 2 is now Bell,
		// internal id 3.
		assertEquals(4, tones.getCount());
		idle();
		MediaPlayer shown = screen.mp;
		tones.setSelection(2);
		idle();
		assertTrue("a pick is previewed", screen.mp.isPlaying());
		assertEquals("the player it replaces is released", State.END, shadowOf(shown).getState());
		dialog.findViewById(R.id.btnToneStop).performClick();
		assertFalse(screen.mp.isPlaying());
		((SeekBar) dialog.findViewById(R.id.tonePrefSeekBar)).setProgress(6);
		close(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("content://media/internal/audio/media/3", prefs.getString("DEFAULT_TONE", ""));
		assertEquals(6, prefs.getInt("DEFAULT_VOLUME", 7));

		dialog = tap(SNOOZE);
		((SeekBar) dialog.findViewById(R.id.sbSnooze)).setProgress(9);
		close(dialog, AlertDialog.BUTTON_POSITIVE);
		// The snooze seekbar's progress is stored unchanged as SNOOZE_TIME.
		assertEquals(9, prefs.getInt("SNOOZE_TIME", 4));

		tap(SHAKE);
		assertFalse(power.isEnabled());
	}
}
