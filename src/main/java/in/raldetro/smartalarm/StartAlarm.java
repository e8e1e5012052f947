/*
 * Home screen with four tappable images that open the alarm creator, the alarm editor, the
 * preferences screen or a nap dialog, with the same choices in the options menu. Each image tap
 * first runs dockEffect, which briefly swaps in an enlarged copy of that image. The nap path goes
 * from displayNap to nap: the dialog stores its dial in the dvm field, and nap reads the chosen
 * minutes from it to set a one-shot alarm that TimeReceiver handles.
 */
package in.raldetro.smartalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class StartAlarm extends Activity {

	Context context = this;
	ImageView currImg;
	/**
	 * Indexed by each image's tag, so every tappable image's tag must parse to a valid index into
	 * this array.
	 */
	int[] res = { R.drawable.icon, R.drawable.edit1, R.drawable.settings1, R.drawable.nap };
	SensorManager sm;
	MediaPlayer player;
	Vibrator vibrator;
	Dialog dialog;
	/**
	 * Set by displayNap and read by nap, so nap only works after a dialog has been built.
	 */
	DialViewMinute dvm;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Eula.show(this);
		setContentView(R.layout.startalarm);

		ImageView btn = (ImageView) findViewById(R.id.imgCreateAlarm);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dockEffect(v);
				Intent i = new Intent(context, SmartAlarm.class);
				startActivity(i);

			}
		});
		ImageView btn1 = (ImageView) findViewById(R.id.imgEditAlarm);
		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dockEffect(v);
				Intent i = new Intent(context, ByAlarm.class);
				startActivity(i);

			}
		});
		ImageView btn2 = (ImageView) findViewById(R.id.imgSettings);
		btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dockEffect(v);
				Intent i = new Intent(context, Preferences.class);
				startActivity(i);

			}
		});
		ImageView btn3 = (ImageView) findViewById(R.id.imgCreateNap);
		btn3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dockEffect(v);
				displayNap();

			}
		});
	}

	/**
	 * The tag is parsed again in onFinish, so the original drawable comes back from the same array
	 * entry.
	 */
	public void dockEffect(View v) {
		currImg = (ImageView) v;
		Bitmap tmp = BitmapFactory.decodeResource(getResources(),
				res[Integer.parseInt(currImg.getTag().toString())]);
		// Adds 30 pixels to each side length, so a 48x48 icon becomes 78x78 for the duration of
		// the timer.
		tmp = Bitmap.createScaledBitmap(tmp, tmp.getWidth() + 30,
				tmp.getHeight() + 30, false);
		currImg.setImageBitmap(tmp);
		// A 50 ms countdown with a single 50 ms interval acts as a one-shot delay; only onFinish
		// does any work.
		new CountDownTimer(50, 50) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				// Reads currImg when the timer ends, not when it was started.
				currImg.setImageResource(res[Integer
						.parseInt(currImg.getTag().toString())]);
			}
		}.start();
	}

	public void displayNap() {
		dialog = new Dialog(context);
		dvm = new DialViewMinute(context);
		Button btnDone = new Button(context);
		btnDone.setText("Take a Nap");
		btnDone.setOnClickListener(new OnClickListener() {

			// nap reads dvm.minute from this dialog's dial before the dialog closes.
			public void onClick(View v) {
				nap();
				dialog.dismiss();
			}
		});
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(dvm);
		ll.addView(btnDone);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setContentView(ll);
		dialog.setTitle("Set nap Minutes");
		dialog.show();
	}

	public void nap() {

		String s;
		// Picks singular or plural wording for the toast.
		if (dvm.minute == 1)
			s = " minute";
		else
			s = " minutes";

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The fixed request code 100 with FLAG_CANCEL_CURRENT means a new nap replaces any pending
		// nap broadcast. The intent has no "_reqno" extra, so TimeReceiver forwards 0.
		PendingIntent pi = PendingIntent.getBroadcast(context, 100, new Intent(
				context, TimeReceiver.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Minutes become milliseconds in int arithmetic; for example, 15 minutes gives 900000 ms
		// from now, and RTC_WAKEUP fires even if the device sleeps.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + dvm.minute
				* 60000, pi);
		Toast.makeText(context, "Take a nap for " + dvm.minute + s,
				Toast.LENGTH_SHORT).show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.layout.menu, menu);
		MenuItem item = menu.findItem(R.id.menuSetAlarm);
		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(getApplicationContext(), SmartAlarm.class);
				startActivity(i);
				// Returning false lets the menu event continue through the normal item-selection
				// handling.
				return false;
			}
		});
		item = menu.findItem(R.id.menuSetNap);
		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				displayNap();
				return false;
			}
		});
		item = menu.findItem(R.id.menuEditAlarm);
		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(getApplicationContext(), ByAlarm.class);
				startActivity(i);
				return false;
			}
		});

		item = menu.findItem(R.id.menuSettings);
		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				Intent i = new Intent(getApplicationContext(),
						Preferences.class);
				startActivity(i);
				return false;
			}
		});
		// True makes the inflated menu appear.
		return true;
	}
}
