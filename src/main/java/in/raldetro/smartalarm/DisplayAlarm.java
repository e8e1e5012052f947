/*
 * Rings the alarm whose _reqno arrives in the launching intent; 0 means a nap that uses the
 * default tone and volume preferences instead of a database row. onCreate wakes the screen, posts
 * an insistent notification that plays the tone, optionally vibrates and ramps up the notification
 * volume, and shows the ringing layout. The user snoozes with the button or by flipping the phone,
 * and dismisses by sliding the bar to 100 or by shaking. The sensor routes are registered in
 * onResume only when their preferences are on. Dismissing may open a Facebook status prompt, which
 * finishes the activity once the user cancels or the post completes or fails.
 */
package in.raldetro.smartalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class DisplayAlarm extends Activity{
	Context context = this;
	NotificationManager nm;
	Notification notification;
	
	SensorManager sm;
	Vibrator vibrator;
	SharedPreferences prefs;
	boolean flag=true;
	/**
	 * This is the target volume for the notification stream; onCreate replaces it with the stored
	 * _volume or the DEFAULT_VOLUME preference.
	 */
	int volMax = 7;
	
	Facebook fb;
	ProgressDialog pd;
	private final String app_id = "YOUR_FACEBOOK_APP_ID";
	int demoCount = 1;
	EditText status;
	
	//shake detector
	double shakeSamples = 0.0;
	
	//snooze detector
	int sensorEvents=0;
	/**
	 * Holds the pitch from the first orientation reading, and the flip test compares later
	 * readings against it.
	 */
	double startPitch;
	float value;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		//Check for preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		boolean vibration_enable;
		String tone = null;
		String desc;
		
		Intent i = getIntent();
		// The value is 0 when the extra is absent, which takes the nap branch below.
		int reqno = i.getIntExtra("_reqno", 0);
		
		if (reqno == 0) {
			vibration_enable = false;
			desc = "Nap time over";
			// A blank or missing DEFAULT_TONE leaves tone null, which later selects the system
			// default ringtone.
			tone = prefs.getString("DEFAULT_TONE", "");
			if (tone.equals("")) tone = null;
			volMax = prefs.getInt("DEFAULT_VOLUME", 7);
		} else {
		
			DBHelper db = new DBHelper(context);
			db.open();
			Cursor cursor = db.queryByReqno(reqno);
			cursor.moveToFirst();
			
			// In the queryByReqno column order, 2 is _desc, 3 is _repeat, 5 is _vibrate, 6 is
			// _tone and 7 is _volume.
			vibration_enable = cursor.getInt(5)==1;
			desc = cursor.getString(2);
			tone = cursor.getString(6);
			volMax = cursor.getInt(7);
			
			// A one-shot alarm is marked disabled as soon as it rings. BootReceiver skips disabled
			// rows, so it does not schedule this alarm again.
			if (cursor.getString(3).equals("0000000")) {
				ContentValues cv = new ContentValues();
				cv.put("_enabled", 0);
				db.update(cv, "_reqno="+reqno);	
			}
			cursor.close();
			db.close();
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "helo");
		// The timeout releases the lock by itself after ten seconds.
		wl.acquire(10000);
		
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		
		notification = new Notification(R.drawable.app_icon, "You have an alarm", System.currentTimeMillis());
		CharSequence contentTitle = "You have an alarm";
		CharSequence contentText = desc;
		// Tapping the notification opens StartAlarm, and AUTO_CANCEL then removes it.
		Intent notificationIntent = new Intent(this, StartAlarm.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		if (tone != null) {
			notification.sound = Uri.parse(tone);
		} else {
			notification.sound = Settings.System.DEFAULT_RINGTONE_URI; 
		}
		// FLAG_INSISTENT repeats the sound until the notification is cancelled, which dismiss,
		// snooze and onDestroy all do with cancelAll.
		notification.flags |= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_INSISTENT;
		
		if (vibration_enable) {
			// The pattern waits 1 s, vibrates 2 s, waits 3 s and vibrates 4 s; the repeat index -1
			// plays it once.
			long[] pattern = {1000, 2000, 3000, 4000};
	        vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
	        vibrator.vibrate(pattern, -1);
		}
		final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The volume is set before notify, so the sound starts at volMax unless the ramp below
		// lowers it.
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volMax, 0);
		notification.ledARGB = 0xf0f00ff0;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		nm.notify(29, notification);
		
		
		if (prefs.getBoolean("RAISE_VOLUME", false)) {
			// The ramp starts silent and adds one step per 800 ms tick until volMax is reached,
			// then cancels itself; with volMax 7 that takes seven ticks.
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
			new CountDownTimer(30000, 800) {

				public void onTick(long millisUntilFinished) {
					int volume = 0;
					// The current volume is read on each tick, so a change made elsewhere during
					// the ramp becomes the new starting point.
					if ((volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION))<volMax) {
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume+1, 0);
					} else {
						cancel();
					}
				}
				public void onFinish() {						
				}				
			}.start();
		}
		
		Animation anim = AnimationUtils.loadAnimation(context, R.drawable.animwakeup);
		anim.setRepeatMode(Animation.REVERSE);
		setContentView(R.layout.alarmringing);
		TextView tv = (TextView)findViewById(R.id.txtViewDesc);
		tv.setText(desc);
		tv.setAnimation(anim);
		Button btn = (Button)findViewById(R.id.btnSnooze);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				snooze();
			}
		});

		SeekBar seekbar = (SeekBar)findViewById(R.id.seekDismiss);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Dismisses only when the bar reaches 100.
				if (progress == 100) {
					dismiss();
				}
			}
		});
		setTitle("Alarm Ringing!!");
	}
	
	private void dismiss() {
		// vibrator stays null when vibration is off, and the catch absorbs the resulting
		// exception.
		nm.cancelAll();
		try {vibrator.cancel();}catch(Exception e){}
		// The prompt's own buttons finish the screen; fb is set once it has been shown.
		if (!prefs.getBoolean("FACEBOOK", true))
			finish();
		else if (fb == null)
			showFB();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the authorization activity's result to the Facebook SDK. fb is set in showFB
		// before authorize can start that activity.
		fb.authorizeCallback(requestCode, resultCode, data);
	}
	
	private void showFB() {

		fb = new Facebook(app_id);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		status = new EditText(context);
		status.setHint("What's on your mind?");
		status.setLines(2);
		status.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ad.setPositiveButton("Post Status", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				uploadToFacebook();
			}			
			
		});
		ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		ad.setNeutralButton("Don't Show Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saving FACEBOOK as false makes later dismissals finish at once without the
				// prompt.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("FACEBOOK", false);
				editor.commit();
				finish();
			}
		});
		ad.setTitle("Facebook status update!");
		ad.setIcon(R.drawable.facebook_icon);
		ad.setView(status);
		ad.show();

	}
	private void uploadToFacebook() {
		// The dialog is created once; a second pass after authorization reuses the one already
		// shown.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setCancelable(false);
			pd.setTitle("Processing");
			pd.setMessage("Uploading status to facebook...");
			pd.show();
		}
		Bundle params = new Bundle();
		
		
		String token = prefs.getString("access_token", "");
		// With no stored token, the user authorizes first; AuthorizeListener saves the token and
		// calls back in here.
		if (token.equals("")) {
			fb.authorize(this, new String[] {"publish_stream"}, new AuthorizeListener());
		} else {
		fb.setAccessToken(token);
		// The status text is read each time the request is built, so a retry after reauthorization
		// posts the same text.
		params.putString("message",status.getText().toString());
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(fb);
		mAsyncRunner.request("me/feed", params, new StatusUploadListener());
		}
	}
	
	private class StatusUploadListener implements AsyncFacebookRunner.RequestListener {

		public void onComplete(String response, Object state) {
			// A response that mentions OAuth is treated as a rejected token. The user authorizes
			// again, and AuthorizeListener stores the new token and retries the post.
			if (response.contains("OAuth")) {
				fb.authorize(DisplayAlarm.this, new String[] {"publish_stream"}, new AuthorizeListener());
			} else {
				finish();
			}
		}

		public void onIOException(IOException e, Object state) {
			// All four failure callbacks show the same toast and then finish.
			Toast.makeText(context, "Check internet connection", Toast.LENGTH_SHORT).show();
			finish();
		}

		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
			Toast.makeText(context, "Check internet connection", Toast.LENGTH_SHORT).show();
			finish();
		}

		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			Toast.makeText(context, "Check internet connection", Toast.LENGTH_SHORT).show();
			finish();
		}

		public void onFacebookError(FacebookError e, Object state) {
			Toast.makeText(context, "Check internet connection", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	private class AuthorizeListener implements Facebook.DialogListener {

		public void onCancel() {
			finish();
		}
	
		public void onComplete(Bundle values) {
			SharedPreferences.Editor editor = prefs.edit();
			// The saved token lets the following uploadToFacebook call skip authorization and post
			// directly.
			editor.putString("access_token", values.getString("access_token"));
			editor.commit();
			uploadToFacebook();
		}
	
		public void onError(DialogError e) {
			finish();
		}
	
		public void onFacebookError(FacebookError e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			finish();
		}
	
	}
		
	@Override
	protected void onDestroy() {
		if (nm != null) {
			// Cancelling here stops the insistent sound however the activity ends.
			nm.cancelAll();
		}
		super.onDestroy();
	}
	
	public void snooze() {
		nm.cancelAll();
		try {vibrator.cancel();}catch(Exception e){}
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
    	// The snooze length in minutes is SNOOZE_TIME plus one, so the default 4 gives 5 minutes,
    	// or 300000 ms.
    	int min = prefs.getInt("SNOOZE_TIME", 4)+1;
    	// The request code and the _reqno extra are the ringing alarm's reqno.
    	int reqno = getIntent().getIntExtra("_reqno", 0);
    	// This uses the same target and request code as the one-shot alarm BootReceiver sets for
    	// this reqno, so setting it replaces such an alarm if one is pending.
    	PendingIntent pi = PendingIntent.getBroadcast(context, reqno, new Intent(context, TimeReceiver.class).putExtra("_reqno", reqno), 0);
    	am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+60000*min, pi);
    	finish();
	}

	
	final SensorEventListener sensorListener = new SensorEventListener() {
		
		public void onSensorChanged(SensorEvent event) {
			// One listener serves both sensors and branches on each event's sensor type.
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// first reading is the starting pitch; a flip from there snoozes
				if (sensorEvents++<1) {
					// values[1] is the pitch in degrees, from -180 to 180.
					startPitch = event.values[1];
				} else if (((event.values[1]>176)||(event.values[1]<-176)) && (startPitch>-20 && startPitch<20)) {
					// Example: with a starting pitch of 5, a later reading of 178 means the phone
					// was turned face down, so the alarm snoozes. Starting beyond ±160 and coming
					// back within ±4 works the other way round.
					snooze();	
				} else if (event.values[1]>-4 && event.values[1]<4 && (startPitch>160|| startPitch<-160)) {
					snooze();
				}
				
			} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// This is how far the acceleration magnitude lies from gravity. For (0, 9.8, 30)
				// the magnitude is 31.56, which rounds to 32 and gives about 22.19.
				double movement = Math.abs(Math.round(Math.sqrt(Math.pow(event.values[0],2)+Math.pow(event.values[1],2)+Math.pow(event.values[2],2)))-SensorManager.GRAVITY_EARTH);
				if (shakeSamples<10) {
					shakeSamples++;
				}
				// The threshold is SHAKE_SPEED + 15, which is 20 with the default 5, so the
				// example above dismisses.
				if (movement>prefs.getInt("SHAKE_SPEED", 5)+15) {
					dismiss();
				}
			}
		}
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	
	@Override
	public void onPause() {
		if (sm != null) {
			// Unregistering the shared listener stops both sensors at once.
			sm.unregisterListener(sensorListener);
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (sm != null) {
			// Each sensor is registered only when its preference is on, and both preferences
			// default to off.
			if (prefs.getBoolean("FLIP_TO_SNOOZE", false))
				sm.registerListener(sensorListener,
						sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
						SensorManager.SENSOR_DELAY_NORMAL);
			if (prefs.getBoolean("SHAKE_TO_DISMISS", false))
				sm.registerListener(sensorListener,
					sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		super.onResume();
	}
	
}
