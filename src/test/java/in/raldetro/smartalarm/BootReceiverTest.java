/*
 * Checks that a boot-completed broadcast starts the BootUp service and schedules each enabled
 * stored row again. One-shot rows must ring within a day, and weekly rows once per chosen weekday
 * with a seven-day interval.
 */
package in.raldetro.smartalarm;

import static in.raldetro.smartalarm.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	static void boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
	}

	@Test
	public void bootStartsTheServiceAndSchedulesEveryEnabledAlarmAgain() throws Exception {
		row(7, 30, "0000000", 1, 10, "Once");
		row(8, 0, "0000000", 0, 20, "Rang");
		row(9, 15, "1000001", 1, 30, "Weekend");
		boot();
		assertEquals(BootUp.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// There are three alarms: one for the one-shot row and two for the weekend row, while the
		// disabled row adds none.
		assertEquals(3, alarms().size());
		assertNull("a disabled alarm stays off", alarm(20));
		assertNext(alarm(10), 7, 30, -1, 1);
		assertNext(alarm(30), 9, 15, 0, 7);
		// Weekly request codes are reqno plus the weekday index, with Sunday as 0, so "1000001"
		// with reqno 30 gives codes 30 and 36.
		assertNext(alarm(36), 9, 15, 6, 7);
		assertEquals("Once", text(ring(alarm(10)), R.id.txtViewDesc));
	}

	@Test
	public void eachAlarmRingsAtItsNextOccurrenceEarlierOrLaterThanNow() {
		Date now = new Date();
		int today = now.getDay(), h = now.getHours(), m = now.getMinutes();
		char[] todayOnly = "0000000".toCharArray(), tomorrowOnly = "0000000".toCharArray();
		todayOnly[today] = '1';
		tomorrowOnly[(today + 1) % 7] = '1';
		// Rows are dated nine days back, and (h + 23) % 24 is an hour before now, so this one-shot
		// alarm must roll to the next day within 24 hours.
		row((h + 23) % 24, m, "0000000", 1, 10, "earlier");
		row((h + 1) % 24, m, "0000000", 1, 20, "later");
		// (m + 59) % 60 is one minute before m, wrapping 0 to 59.
		row(h, (m + 59) % 60, new String(todayOnly), 1, 30, "today, earlier");
		row((h + 1) % 24, m, new String(todayOnly), 1, 40, "today, later");
		row(h, m, new String(tomorrowOnly), 1, 50, "tomorrow");
		boot();
		assertNext(alarm(10), (h + 23) % 24, m, -1, 1);
		assertNext(alarm(20), (h + 1) % 24, m, -1, 1);
		assertNext(alarm(30 + today), h, (m + 59) % 60, today, 7);
		assertNext(alarm(40 + today), (h + 1) % 24, m, today, 7);
		assertNext(alarm(50 + (today + 1) % 7), h, m, (today + 1) % 7, 7);
	}
}
