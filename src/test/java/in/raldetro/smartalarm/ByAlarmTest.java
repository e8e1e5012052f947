/*
 * Drives the alarm list activity through Robolectric: rows as shown, the weekly grid toggled from
 * the menu, delete with confirmation, the enable checkbox and the nap dialog. Rows are written
 * straight into the database with App.row, and a fresh activity is then built to show them.
 */
package in.raldetro.smartalarm;

import static in.raldetro.smartalarm.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ByAlarmTest {

	static ByAlarm open() {
		return Robolectric.buildActivity(ByAlarm.class).setup().get();
	}

	/** The list's row for the n-th alarm. */
	static View item(ByAlarm list, int n) {
		// Two levels below the content frame is the group whose children are the list rows, or a
		// single message when there are no rows.
		ViewGroup table = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) table.getChildAt(0)).getChildAt(n);
	}

	static boolean bold(View v, int id) {
		return ((TextView) v.findViewById(id)).getTypeface() == Typeface.DEFAULT_BOLD;
	}

	@Test
	public void listShowsEachAlarmOrSaysThereAreNone() {
		ByAlarm list = open();
		// With no rows stored, the group's first child is the empty-list text.
		assertEquals("No Alarms Set. Create New Alarm from menu.",
				((TextView) ((ViewGroup) item(list, 0).getParent()).getChildAt(0)).getText().toString());

		row(7, 5, "0101000", 1, 10, "Gym");
		row(18, 30, "0000000", 0, 20, "Call");
		list = open();
		View gym = item(list, 0), call = item(list, 1);
		// The minute is zero-padded, and AM or PM follows with no space.
		assertEquals("7:05AM", text(gym, R.id.txtTime));
		assertEquals("Gym", text(gym, R.id.txtDesc));
		// Repeat strings start at Sunday, so in "0101000" positions 1 and 3 are Monday and
		// Wednesday, and those labels are bold.
		assertTrue(bold(gym, R.id.txtMo) && bold(gym, R.id.txtWe));
		assertFalse(bold(gym, R.id.txtSu) || bold(gym, R.id.txtTu));
		assertTrue(((CheckBox) gym.findViewById(R.id.cbEnable)).isChecked());
		assertEquals("6:30PM", text(call, R.id.txtTime));
		// An all-zero pattern puts "No Repeat" in the Saturday cell, and the Monday label is gone.
		assertEquals("No Repeat", text(call, R.id.txtSa));
		assertEquals(View.GONE, call.findViewById(R.id.txtMo).getVisibility());
		assertFalse(((CheckBox) call.findViewById(R.id.cbEnable)).isChecked());
	}

	@Test
	public void advancedViewGridsWeeklyAlarmsBySlotAndDay() {
		row(7, 5, "0001000", 1, 10, "Gym");
		row(8, 0, "0101000", 1, 20, "Walk");
		row(23, 0, "1000000", 1, 30, "Read");
		row(7, 0, "0000000", 1, 40, "Once");
		ByAlarm list = open();
		menu(list, R.id.menuEditAlarm);
		// tr3 and tr8 are slot rows of the grid, and child n is weekday n - 1 from Sunday, after
		// the label at 0.
		TableRow morning = list.findViewById(R.id.tr3), night = list.findViewById(R.id.tr8);
		// Wednesday, child 4, holds Gym at 7:05 and Walk at 8:00, so it reads Multiple. Monday,
		// child 2, holds only Walk, and the one-shot row appears nowhere.
		assertEquals("Multiple", ((Button) morning.getChildAt(4)).getText().toString());
		assertEquals("8:00AM", ((Button) morning.getChildAt(2)).getText().toString());
		assertEquals("11:00PM", ((Button) night.getChildAt(1)).getText().toString());
		// A cell with no alarm is not a Button.
		assertFalse(morning.getChildAt(1) instanceof Button);

		// Back while the grid is shown returns to the list instead of finishing the activity.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(list.isFinishing());
		assertEquals("Once", text(item(list, 3), R.id.txtDesc));
		menu(list, R.id.menuEditAlarm);
		// Choosing the item twice shows the grid and then hides it, ending on the list.
		menu(list, R.id.menuEditAlarm);
		assertEquals("Once", text(item(list, 3), R.id.txtDesc));

		menu(list, R.id.menuEditAlarm);
		((TableRow) list.findViewById(R.id.tr3)).getChildAt(4).performClick();
		// Tapping a Multiple cell opens a dialog that lists that cell's alarms, here 7:05 and then
		// 8:00.
		Dialog slot = ShadowDialog.getLatestDialog();
		assertEquals("Selected Time Slot", shadowOf(slot).getTitle());
		// Each listed alarm's mainLayout sits two levels below the container whose children are
		// counted.
		ViewGroup rows = (ViewGroup) slot.findViewById(R.id.mainLayout).getParent().getParent();
		assertEquals(2, rows.getChildCount());
		assertEquals("7:05AM", text(rows.getChildAt(0), R.id.txtTime));
		assertEquals("8:00AM", text(rows.getChildAt(1), R.id.txtTime));
		slot.dismiss();
		// After the slot dialog closes, back still leaves the grid rather than the activity.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(list.isFinishing());
		assertEquals("Once", text(item(list, 3), R.id.txtDesc));
	}

	@Test
	public void deleteAsksThenCancelsTheAlarmAndRemovesTheRow() {
		int weekly = row(9, 0, "1000001", 1, 50, "Weekend");
		ByAlarm list = open();
		// "1000001" schedules Sunday and Saturday under codes 50 and 56.
		list.Set(50, weekly);
		assertEquals(2, alarms().size());
		assertNext(alarm(56), 9, 0, 6, 7);

		item(list, 0).findViewById(R.id.imgDel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete this alarm?", shadowOf(ask).getMessage());
		// The negative button leaves both alarms and the row in place.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, alarms().size());
		assertFalse(stored(weekly).isEmpty());

		item(list, 0).findViewById(R.id.imgDel).performClick();
		// Confirming cancels every weekday alarm of the row, deletes the row and toasts, and the
		// list falls back to its empty text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(alarms().isEmpty());
		assertTrue(stored(weekly).isEmpty());
		assertEquals("Alarm deleted!", ShadowToast.getTextOfLatestToast());
		assertTrue(item(list, 0) instanceof TextView);
	}

	@Test
	public void enableBoxCancelsOrReschedulesTheAlarm() throws Exception {
		int once = row(6, 0, "0000000", 1, 60, "Once");
		ByAlarm list = open();
		CheckBox box = item(list, 0).findViewById(R.id.cbEnable);
		box.performClick();
		// Column 4 is _enabled, read back as text. Unchecking stores "0" and cancels the one-shot
		// alarm.
		assertEquals("0", stored(once).get(4));
		assertTrue(alarms().isEmpty());

		box.performClick();
		assertEquals("1", stored(once).get(4));
		// Checking again stores "1" and schedules code 60 within a day, ringing the same row.
		assertNext(alarm(60), 6, 0, -1, 1);
		assertEquals("Once", text(ring(alarm(60)), R.id.txtViewDesc));
	}

	@Test
	public void menuNapSchedulesTheNap() {
		ByAlarm list = open();
		menu(list, R.id.menuSetNap);
		idle();
		// Half a turn on the 60-step minute dial rounds to 30. The second child of the dial's
		// parent is the button that confirms the nap.
		touch(list.dvm, 0.5);
		((ViewGroup) list.dvm.getParent()).getChildAt(1).performClick();
		assertEquals("Take a nap for 30 minutes", ShadowToast.getTextOfLatestToast());
		// The nap is scheduled under request code 100.
		assertNotNull(alarm(100));
	}
}
