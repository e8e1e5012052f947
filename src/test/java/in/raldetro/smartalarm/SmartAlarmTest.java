/*
 * Drives the alarm editor: dialling a time, choosing tone, vibration, volume and repeat days, then
 * saving. It checks the stored row and the alarms scheduled for it, with stored() columns 2
 * description, 3 repeat, 4 enabled, 5 reqno, 6 vibrate, 7 tone and 8 volume. setUp registers the
 * media provider and tones so the tone spinner has entries and previews play.
 */
package in.raldetro.smartalarm;

import static in.raldetro.smartalarm.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartAlarmTest {

	@Before
	public void setUp() {
		tones();
	}

	static SmartAlarm open(Intent intent) {
		SmartAlarm screen = Robolectric.buildActivity(SmartAlarm.class, intent).setup().get();
		// Lets queued work, such as the tone spinner's first selection, run before the test acts.
		idle();
		return screen;
	}

	/** Dials the time in the time dialog and closes it with Done. */
	static void dial(SmartAlarm screen, int hour, int minute, boolean pm) {
		screen.findViewById(R.id.btnSetTime).performClick();
		Dialog time = screen.dialog;
		idle();
		// hour / 12 of a turn selects that hour on the 12-step dial, and minute / 60 does the same
		// on the 60-step dial. AM or PM is picked separately.
		touch(time.findViewById(R.id.dialHour), hour / 12.0);
		touch(time.findViewById(R.id.dialMinute), minute / 60.0);
		((RadioButton) time.findViewById(pm ? R.id.cbPM : R.id.cbAM)).setChecked(true);
		time.findViewById(R.id.btnDone).performClick();
		idle();
	}

	@Test
	public void createsAOneShotAlarmAtItsNextOccurrence() {
		SmartAlarm screen = open(new Intent());
		MediaPlayer opened = screen.mp;
		// 7:05 with PM must be stored and scheduled as 19:05.
		dial(screen, 7, 5, true);
		assertEquals("7:05 PM", text(screen, R.id.btnSetTime));
		((EditText) screen.findViewById(R.id.txtDesc)).setText("Gym");
		((Spinner) screen.findViewById(R.id.ddlAlarm)).setSelection(2);
		idle();
		assertTrue("a pick is previewed", screen.mp.isPlaying());
		assertEquals("the player it replaces is released", State.END, shadowOf(opened).getState());
		// btnPlay stops the playing preview.
		screen.findViewById(R.id.btnPlay).performClick();
		assertFalse(screen.mp.isPlaying());
		((CheckBox) screen.findViewById(R.id.cbVibrate)).setChecked(true);
		((SeekBar) screen.findViewById(R.id.SeekBar01)).setProgress(5);
		screen.findViewById(R.id.btnSet).performClick();

		assertTrue(screen.isFinishing());
		// Saving finishes the editor and releases its player.
		assertEquals(State.END, shadowOf(screen.mp).getState());
		List<String> row = stored(1);
		assertEquals("Gym", row.get(2));
		assertEquals("0000000", row.get(3));
		assertEquals("1", row.get(4));
		assertEquals("1", row.get(6));
		assertEquals("content://media/internal/audio/media/3", row.get(7));
		assertEquals("5", row.get(8));
		// The editor chooses the reqno. The one-shot alarm uses it as request code with interval 0
		// and carries it as the _reqno extra.
		int reqno = Integer.parseInt(row.get(5));
		ScheduledAlarm a = alarm(reqno);
		assertEquals(1, alarms().size());
		assertNext(a, 19, 5, -1, 1);
		assertEquals(0, a.interval);
		assertEquals(reqno, shadowOf(a.operation).getSavedIntent().getIntExtra("_reqno", -1));
	}

	@Test
	public void repeatSchedulesEachChosenDayWeekly() {
		SmartAlarm screen = open(new Intent());
		// Hour 0 with AM is 00:30.
		dial(screen, 0, 30, false);
		screen.findViewById(R.id.rbRepeat).performClick();
		// Weekdays ticks Monday to Friday, Weekends ticked twice ends up off, and unticking
		// Wednesday leaves "0110110".
		screen.d.findViewById(R.id.cbWeekdays).performClick();
		screen.d.findViewById(R.id.cbWeekends).performClick();
		screen.d.findViewById(R.id.cbWeekends).performClick();
		screen.d.findViewById(R.id.cbWed).performClick();
		screen.d.findViewById(R.id.btnSaveRepeatChoices).performClick();
		idle();
		screen.findViewById(R.id.btnSet).performClick();

		List<String> row = stored(1);
		assertEquals("0110110", row.get(3));
		int reqno = Integer.parseInt(row.get(5));
		assertEquals(4, alarms().size());
		// Four weekly alarms, with request codes reqno plus 1, 2, 4 and 5.
		for (int day : new int[] { 1, 2, 4, 5 })
			assertNext(alarm(reqno + day), 0, 30, day, 7);
	}

	@Test
	public void noRepeatDropsAChosenPattern() {
		SmartAlarm screen = open(new Intent());
		dial(screen, 11, 0, false);
		screen.findViewById(R.id.rbRepeat).performClick();
		screen.d.findViewById(R.id.cbSun).performClick();
		screen.d.findViewById(R.id.btnSaveRepeatChoices).performClick();
		idle();
		// Choosing No Repeat after Sunday stores all zeros and schedules a one-shot alarm.
		screen.findViewById(R.id.rbNoRepeat).performClick();
		screen.findViewById(R.id.btnSet).performClick();
		assertEquals("0000000", stored(1).get(3));
		assertNext(alarm(Integer.parseInt(stored(1).get(5))), 11, 0, -1, 1);
	}

	@Test
	public void setWithoutATimeAsksForOneAndCancelCloses() {
		SmartAlarm screen = open(new Intent());
		// With no time dialled, Set only toasts; nothing is stored or scheduled.
		screen.findViewById(R.id.btnSet).performClick();
		assertEquals("Please set Alarm Time", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(alarms().isEmpty());
		assertTrue(stored(1).isEmpty());
		screen.findViewById(R.id.btnCancel).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void editingShowsTheStoredAlarmAndKeepsItsToneAndReqno() {
		int id = row(6, 45, "0100000", 1, 500, "Run");
		ByAlarm list = Robolectric.buildActivity(ByAlarm.class).setup().get();
		// The edit icon starts the editor with an intent built by the list.
		list.findViewById(R.id.imgEditAlarm).performClick();
		SmartAlarm screen = open(shadowOf(list).getNextStartedActivity());

		assertEquals("6:45 AM", text(screen, R.id.btnSetTime));
		assertEquals("Run", text(screen, R.id.txtDesc));
		// The stored external tone appears as Song, and the row's volume 3 sets the seekbar.
		assertEquals("Song", ((Spinner) screen.findViewById(R.id.ddlAlarm)).getSelectedItem());
		assertTrue(((RadioButton) screen.findViewById(R.id.rbRepeat)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.cbVibrate)).isChecked());
		assertEquals(3, ((SeekBar) screen.findViewById(R.id.SeekBar01)).getProgress());

		((EditText) screen.findViewById(R.id.txtDesc)).setText("Run far");
		screen.findViewById(R.id.btnSet).performClick();
		List<String> row = stored(id);
		assertEquals("Run far", row.get(2));
		// Saving updates the same row, keeping reqno 500 and its tone, and adds no second row.
		assertEquals("500", row.get(5));
		assertEquals("content://media/external/audio/media/2", row.get(7));
		assertTrue(stored(id + 1).isEmpty());
		// Monday in "0100000" is scheduled as code 501.
		assertNext(alarm(501), 6, 45, 1, 7);

		list.findViewById(R.id.imgEditAlarm).performClick();
		screen = open(shadowOf(list).getNextStartedActivity());
		screen.findViewById(R.id.rbNoRepeat).performClick();
		screen.findViewById(R.id.btnSet).performClick();
		// Dropping the repeat cancels code 501 and schedules 500 as a one-shot.
		assertNull("the dropped Monday is cancelled", alarm(501));
		assertNext(alarm(500), 6, 45, -1, 1);
	}

	@Test
	public void dialsWrapToTwelveOClockShownAsTwelve() {
		SmartAlarm screen = open(new Intent());
		for (boolean pm : new boolean[] { true, false }) {
			screen.findViewById(R.id.btnSetTime).performClick();
			idle();
			// 0.98 of a turn is 11.76 steps, which rounds to 12 and wraps by % 12 to 0. 0.995 of
			// 60 is 59.7, which rounds to 60 and wraps to 0.
			touch(screen.dialog.findViewById(R.id.dialHour), 0.98);
			touch(screen.dialog.findViewById(R.id.dialMinute), 0.995);
			((RadioButton) screen.dialog.findViewById(pm ? R.id.cbPM : R.id.cbAM)).setChecked(true);
			screen.dialog.findViewById(R.id.btnDone).performClick();
			idle();
			// Hour 0 shows as 12 both as noon with PM and as midnight with AM.
			assertEquals(pm ? "12:00 PM" : "12:00 AM",
					text(screen, R.id.btnSetTime));
		}
	}
}
