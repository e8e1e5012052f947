/*
 * Robolectric tests that start StartAlarm the way a launcher would, answer its license dialog, and
 * then check which screen each control opens. launch builds the activity from the package's
 * launcher intent, and accepted also presses the dialog's positive button. next reads which
 * activity a click started. The tests check that an accepted agreement is not asked again, that a
 * refused one closes the app and is asked again, and that a second nap replaces the first.
 */
package in.raldetro.smartalarm;

import static in.raldetro.smartalarm.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAlarmTest {

	/** Starts the app as a launcher does, with the manifest's MAIN/LAUNCHER activity. */
	static StartAlarm launch() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends android.app.Activity> cls = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(android.app.Activity.class);
		// The cast throws ClassCastException if the manifest's launcher activity is not
		// StartAlarm.
		return (StartAlarm) Robolectric.buildActivity(cls, launcher).setup().get();
	}

	static StartAlarm accepted() throws Exception {
		StartAlarm home = launch();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License Agreement", shadowOf(eula).getTitle());
		// Asserts the dialog cannot be cancelled, so the agreement cannot be dismissed without
		// pressing one of its buttons.
		assertFalse(shadowOf(eula).isCancelable());
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return home;
	}

	static String next(StartAlarm home) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next start.
		// It returns null if nothing was started, which makes this line throw.
		return shadowOf(home).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void launcherShowsAgreementThenHomeScreen() throws Exception {
		StartAlarm home = accepted();
		assertFalse(home.isFinishing());
		home.findViewById(R.id.imgCreateAlarm).performClick();
		assertEquals(".SmartAlarm", next(home));
		home.findViewById(R.id.imgEditAlarm).performClick();
		assertEquals(".ByAlarm", next(home));
		home.findViewById(R.id.imgSettings).performClick();
		assertEquals(".Preferences", next(home));
		home.findViewById(R.id.imgCreateNap).performClick();
		assertEquals("Set nap Minutes", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		menu(home, R.id.menuSetAlarm);
		assertEquals(".SmartAlarm", next(home));
		menu(home, R.id.menuEditAlarm);
		assertEquals(".ByAlarm", next(home));
		menu(home, R.id.menuSettings);
		assertEquals(".Preferences", next(home));

		// Clears the dialog left by the first launch, so that a null result below can only mean
		// the second launch showed no dialog.
		ShadowDialog.reset();
		launch();
		assertNull("accepted once, not shown again", ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusingTheAgreementClosesTheApp() throws Exception {
		StartAlarm home = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
		ShadowDialog.reset();
		launch();
		assertNotNull("refused, asked again", ShadowDialog.getLatestDialog());
	}

	@Test
	public void napRingsAfterTheDialledMinutesAndReplacesTheLastNap() throws Exception {
		StartAlarm home = accepted();
		// Runs twice so that the size check on the second pass proves the new nap replaced the
		// earlier alarm instead of adding one.
		for (int i = 0; i < 2; i++) {
			menu(home, R.id.menuSetNap);
			Dialog nap = ShadowDialog.getLatestDialog();
			LinearLayout ll = (LinearLayout) home.dvm.getParent();
			idle();
			// The toast and trigger-time checks below expect this touch position to select 15
			// minutes.
			touch(home.dvm, 0.25);
			long before = System.currentTimeMillis();
			((Button) ll.getChildAt(1)).performClick();
			assertFalse(nap.isShowing());
			assertEquals("Take a nap for 15 minutes", ShadowToast.getTextOfLatestToast());
			assertEquals(1, alarms().size());
			// Time from just before the click to the trigger. It must fall in [900000, 905000) ms:
			// 15 minutes, with 5 s allowed for the click itself.
			long in = alarm(100).triggerAtTime - before;
			assertTrue(in >= 15 * 60000 && in < 15 * 60000 + 5000);
		}
		assertEquals("Nap time over", text(ring(alarm(100)), R.id.txtViewDesc));
	}
}
