/*
 * Shows a licence dialog taken from the EULA asset unless the app's private "eula" preferences
 * already record acceptance. Accepting writes that flag, so later calls return at once; refusing
 * finishes the calling activity.
 */
package in.raldetro.smartalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The licence agreement, shown on every start until it is accepted. Accepting stores that in the
 * app's preferences; refusing closes the activity that showed it.
 */
public class Eula {
	private static final String ASSET_EULA = "EULA";
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	public static void show(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_EULA,
				Context.MODE_PRIVATE);
		// A missing flag reads as false, so a fresh install always sees the dialog.
		if (prefs.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		// Back cannot dismiss the dialog, so the user must pick one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so the flag is stored before any later call to show
				// reads it.
				prefs.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setMessage(readEula(activity));
		builder.show();
	}

	private static String readEula(Activity activity) {
		try (InputStream in = activity.getAssets().open(ASSET_EULA);
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// An empty asset gives an empty message, and a failed open gives one too, rather than
			// an exception.
			return scanner.hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			return "";
		}
	}
}
