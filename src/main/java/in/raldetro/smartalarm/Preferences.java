/*
 * Builds an alarm settings screen in code and stores each choice in the default SharedPreferences.
 * The screen holds check boxes for flip to snooze, shake to dismiss and rising volume, plus three
 * dialog preferences for shake power, default tone and volume, and snooze minutes. Each dialog
 * preference has a click listener that fills in its dialog's views and keeps the user's current
 * choice in an activity field (shake, uri and volume, minutes). Its onDialogClosed writes that
 * field only when the dialog is confirmed. The tone dialog also shares the MediaPlayer field with
 * the spinner listener that plays a preview of each picked tone.
 */
package in.raldetro.smartalarm;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

public class Preferences extends PreferenceActivity{
	
	/**
	 * The tone preference, created in createPreference.
	 */
	TonePref dp;
	
	// tone preview media player
	MediaPlayer mp;
	/**
	 * Tone last picked in the spinner; TonePref saves it as DEFAULT_TONE on confirm.
	 */
	Uri uri;
	/**
	 * Activity context used for preference views, the media player and toasts.
	 */
	Context context = this;
	SharedPreferences prefs;
	
	// tone dialog (pref tone)
	Dialog dialog;
	// snooze dialog (pref snooze)
	Dialog dialogSnooze;
	/**
	 * Open shake power dialog; its seek bar listener retitles it as the value changes.
	 */
	Dialog dialogShake;
	//list of alarm tones
	Spinner alarmTone;
	/**
	 * Tone volume from the seek bar (progress value), saved as DEFAULT_VOLUME.
	 */
	int volume;
	String toneUri;
	/**
	 * Zero-based snooze bar progress; titles show it plus one and SNOOZE_TIME stores it unchanged.
	 */
	int minutes;
	// internal rows 
	int internalRows;
	// to store the final shake power
	int shake;
	
	/**
	 * Shake power preference, enabled only while shake to dismiss is checked.
	 */
	ShakePref shakeP;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// This must come before createPreference, which reads saved values to build dialog titles.
		prefs= PreferenceManager.getDefaultSharedPreferences(context);
		setPreferenceScreen(createPreference());
	
		// Both lookups depend on the keys set in createPreference.
		CheckBoxPreference cb = (CheckBoxPreference ) findPreference("SHAKE_TO_DISMISS");
		 shakeP = (ShakePref) findPreference("SHAKE");
		
		
		// Toggling the check box enables or disables the shake power row to match.
		cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean enabled = (Boolean) newValue;
			shakeP.setEnabled(enabled);
				return true;
			}
		});
		// The change listener fires only on later changes, so the saved state is applied once
		// here.
		if( !cb.isChecked()){
			 shakeP.setEnabled(false);
		}
	
	};
	/**
	 * Dialog preference for the default tone and volume; onToneClick fills its dialog, the spinner
	 * listener sets uri and plays previews, and closing stops the preview before any save.
	 */
	private class TonePref extends DialogPreference{
		
		public TonePref(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public TonePref(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
protected void onDialogClosed(boolean positiveResult){
			
			// The preview stops and its player is released however the dialog closes; the tone and
			// volume are written only on a positive result.
			if (mp!=null) {
				mp.stop();
				mp.release();
				mp = null;
			}
			
			if (positiveResult)
			{
			
				//save DEFAULT_TONE
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("DEFAULT_TONE", uri.toString());
				editor.putInt("DEFAULT_VOLUME", volume);
				editor.commit();
				
			}
			super.onDialogClosed(positiveResult);
			
		}
	}

	/**
	 * Dialog preference that saves the shake field as SHAKE_SPEED when confirmed.
	 */
	private class ShakePref extends DialogPreference{


		public ShakePref(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public ShakePref(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	
		@Override
protected void onDialogClosed(boolean positiveResult){
			if (positiveResult)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SHAKE_SPEED", shake);
				editor.commit();
			}
			
			super.onDialogClosed(positiveResult);

		}
	}

	
	/**
	 * Dialog preference that saves the minutes field as SNOOZE_TIME when confirmed.
	 */
	private class SnoozePref extends DialogPreference{


		public SnoozePref(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public SnoozePref(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	
		@Override
		protected void onDialogClosed(boolean positiveResult){
			if (positiveResult)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("SNOOZE_TIME", minutes);
				editor.commit();
			}
			super.onDialogClosed(positiveResult);
		}
	}
	
	/**
	 * Fills the tone dialog with a spinner of titles in this order: an optional "Default" entry,
	 * then internal media titles, then external ones.
	 */
	Preference.OnPreferenceClickListener onToneClick = new Preference.OnPreferenceClickListener() {
		
		public boolean onPreferenceClick(Preference preference) {
			
				TonePref dpf = (TonePref) preference;
				dialog = dpf.getDialog();
				Cursor mcursor;
				ArrayAdapter<String> aa;
				
				ArrayList<String> list = new ArrayList<String>();
				mcursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
				startManagingCursor(mcursor);
				
				// With the "Default" entry counted below when it heads the list, positions at or
				// past this value map to external rows.
				internalRows = mcursor.getCount();
		// Throws IllegalArgumentException if the cursor has no title column.
		int index = mcursor.getColumnIndexOrThrow("title");

		String description=null;
		// "Default" appears only after a tone has been saved once, and it counts toward
		// internalRows so external rows start after it.
		if (!prefs.getString("DEFAULT_TONE", "nodefaults").equals("nodefaults")){
		list.add("Default");
		internalRows++;
		}
		
		//Fill the list.
		if (mcursor.moveToFirst()) {
		do {
		description = mcursor.getString(index);
		list.add(description);
		} while (mcursor.moveToNext());
		}
		stopManagingCursor(mcursor);
		mcursor.close();
			// The external query may return null, for example when there is no external storage,
			// so it is checked before use.
			mcursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			startManagingCursor(mcursor);
			if (mcursor!= null){
			index = mcursor.getColumnIndexOrThrow("title");
			if (mcursor.moveToFirst()) {
				do {
				description = mcursor.getString(index);
				list.add(description);
				} while (mcursor.moveToNext());
				}
			mcursor.close();
			}
		stopManagingCursor(mcursor);
		
		aa = new ArrayAdapter<String>(getApplicationContext(),
								android.R.layout.simple_spinner_item,
								list);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmTone = (Spinner) dialog.findViewById(R.id.tonePrefList);
		alarmTone.setAdapter(aa);
		// Each selection sets uri and plays a preview through PreviewAlarmTone.
		alarmTone.setOnItemSelectedListener(PreviewAlarmTone);
		
		ImageButton stopBtn = (ImageButton) dialog.findViewById(R.id.btnToneStop); 
		stopBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (mp!=null)
					mp.stop();
			}
		});
		
		// Starts from the saved volume, 7 if none, so confirming without moving the bar keeps the
		// saved value.
		volume = prefs.getInt("DEFAULT_VOLUME", 7);
		SeekBar sb = (SeekBar) dialog.findViewById(R.id.tonePrefSeekBar);
		sb.setProgress(volume);
		sb.setOnSeekBarChangeListener(VolumeChange);
		
			return false;
		}
	};
	
	/**
	 * Only keeps the latest progress; TonePref writes it when the dialog is confirmed.
	 */
	private final SeekBar.OnSeekBarChangeListener VolumeChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			volume= progress;
			
		}
	};
	
	/**
	 * Turns a spinner position into a playable tone URI in uri and handles the preview player.
	 */
	private final AdapterView.OnItemSelectedListener PreviewAlarmTone = new AdapterView.OnItemSelectedListener() {

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// offset from list position to the tone's place (from 1) in its media query; shifted when a
		// "Default" entry heads the list
		int offset=1;
		if (parent.getItemAtPosition(0).toString().equals("Default"))
			offset = 0;
		
		// The place is the list position plus offset. With "Default" first and 10 internal titles
		// (internalRows 11), position 3 gives the third internal row and position 11 gives external
		// row 0+1 = 1.
		if (position==0){
			// Position 0 holds "Default" when a tone is saved; otherwise it is the first internal
			// title.
			if(parent.getSelectedItem().toString().equals("Default")){ 
				// get the saved default tone
				uri = Uri.parse(prefs.getString("DEFAULT_TONE", "nodefault"));
			} else if(position >= internalRows) {
				position = position - internalRows;
				uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					offset =1;
			} else {
				uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
					
			}
		
		}	else {
			
			if(position >= internalRows) {
				position = position - internalRows;
				uri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				offset =1;
			} else {
				uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			}
			
		}
		// A saved default is played as stored; other picks get the media id of the row at that
		// place, in the same query that listed it, appended to the content URI.
		if(!parent.getSelectedItem().toString().equals("Default")){ 
		// The media table is queried again without sorting, so rows are taken in the order the
		// list was filled.
		Cursor c = getContentResolver().query(uri, null, null, null, null);
		c.moveToPosition(offset+position-1);
		uri = Uri.withAppendedPath(uri, c.getString(c.getColumnIndexOrThrow("_id")));
		c.close();
		}
		
		// The first pick after the dialog opens only creates a player and plays nothing; later
		// picks stop and release any preview and play the new one.
		if (mp != null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			
			// MediaPlayer.create returns null when the tone can't be opened, so start throws
			// NullPointerException and a toast is shown instead.
			mp =MediaPlayer.create(context, uri);
			try {
				mp.start();
			} catch (NullPointerException e) {
				Toast.makeText(context, "Unable to play this file " + uri.toString(), Toast.LENGTH_SHORT).show();
			}
		}
		else{
			try {
				// The player is only prepared here; a preview plays from the next pick onward.
				mp = MediaPlayer.create(context, uri);
			} catch (Exception e) {
				Toast.makeText(context, "Some Error occured. Please report the developer!", Toast.LENGTH_LONG).show();
			}
			}
	}

	
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}
	
	};
	
	/**
	 * Sets the snooze dialog's seek bar and title from SNOOZE_TIME, default 4, which shows as
	 * "(5)".
	 */
	Preference.OnPreferenceClickListener onSnoozeClick = new Preference.OnPreferenceClickListener() {
	
		public boolean onPreferenceClick(Preference preference) {
			SnoozePref sp = (SnoozePref) preference;
			dialogSnooze = sp.getDialog();
			
			SeekBar seek = (SeekBar) dialogSnooze.findViewById(R.id.sbSnooze);
			seek.setProgress(prefs.getInt("SNOOZE_TIME", 4));
			// Reads the value back from the bar so it reflects any clamping to the bar's maximum,
			// and confirming without moving saves that value.
			minutes = seek.getProgress();
			
			dialogSnooze.setTitle("Select Snooze Minutes (" + (seek.getProgress() + 1) + ")");
			
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
	
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
	
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					dialogSnooze.setTitle("Select Snooze Minutes (" + (progress+1) + ")");
					minutes= progress;
				}
			});
			return false;
		}
	};
	
	/**
	 * Reuses the snooze layout and its sbSnooze bar for shake power, which is shown unchanged
	 * rather than plus one.
	 */
	Preference.OnPreferenceClickListener onShakeClick = new Preference.OnPreferenceClickListener() {
	
		public boolean onPreferenceClick(Preference preference) {
			ShakePref sp = (ShakePref) preference;
			dialogShake = sp.getDialog();
			
			SeekBar seek = (SeekBar) dialogShake.findViewById(R.id.sbSnooze);
			// Setting the maximum before the progress lets saved values up to 15 pass without
			// being clamped to the layout's own maximum.
			seek.setMax(15);
			seek.setProgress(prefs.getInt("SHAKE_SPEED", 5));
			// Taken from the bar as set, so a saved value above 15 becomes 15 and is saved as 15
			// if confirmed.
			shake = seek.getProgress();
			
			dialogShake.setTitle("Shake Power (" + seek.getProgress() + ")");
			
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
	
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
	
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					
					dialogShake.setTitle("Shake Power (" + (progress) + ")");
					shake= progress;
				}
			});
			return false;
		}
	};
	/**
	 * Builds the screen as two categories, sensor settings and tone settings, each with its
	 * preferences added in display order.
	 */
	private PreferenceScreen createPreference() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
					
				
				//sensor header
				PreferenceCategory sensorPrefs = new PreferenceCategory(this);
				sensorPrefs.setTitle("Sensor Settings");
				root.addPreference(sensorPrefs);
				
				CheckBoxPreference cbFlip = new CheckBoxPreference(context);
				cbFlip.setKey("FLIP_TO_SNOOZE");
				cbFlip.setTitle("Flip to snooze");
				sensorPrefs.addPreference(cbFlip);
				
				CheckBoxPreference cbShake = new CheckBoxPreference(context);
				cbShake.setKey("SHAKE_TO_DISMISS");
				cbShake.setTitle("Shake to dismiss");
				sensorPrefs.addPreference(cbShake);
				
				// Created with null attributes, so layout, key and titles are all set by the calls
				// below.
				ShakePref shakePref = new ShakePref(context, null);
				shakePref.setDialogLayoutResource(R.layout.snooze);
				shakePref.setKey("SHAKE");
				shakePref.setTitle("Shake Power");
				shakePref.setSummary("How much hard to shake to dismiss the alarm");
				// The dialog title is set from the saved value when the screen is built;
				// onShakeClick then updates it as the bar moves.
				shakePref.setDialogTitle("Shake Power("+ prefs.getInt("SHAKE_SPEED", 5) + ")");
				shakePref.setOnPreferenceClickListener(onShakeClick);
				sensorPrefs.addPreference(shakePref);
				
				
				//tone header
				PreferenceCategory tonePrefs = new PreferenceCategory(this);
				tonePrefs.setTitle("Tone Settings");
				root.addPreference(tonePrefs);
				
				CheckBoxPreference cbRaiseVolume = new CheckBoxPreference(context);
				cbRaiseVolume.setKey("RAISE_VOLUME");
				cbRaiseVolume.setTitle("Increase volume");
				cbRaiseVolume.setSummary("Slowly increase alarm volume");
				tonePrefs.addPreference(cbRaiseVolume);
				
				
				dp = new TonePref(context, null);
				dp.setDialogLayoutResource(R.layout.tonepref);
				dp.setOnPreferenceClickListener(onToneClick);
				dp.setTitle("Default Tone and Volume");
				tonePrefs.addPreference(dp);
				
				SnoozePref sp = new SnoozePref(context, null);
				sp.setDialogLayoutResource(R.layout.snooze);
				sp.setTitle("Snooze Time");
				// Adds one to the saved zero-based progress, matching the title set in
				// onSnoozeClick.
				sp.setDialogTitle("Select Snooze Minutes("+ (prefs.getInt("SNOOZE_TIME", 4) + 1)+ ")");
				sp.setOnPreferenceClickListener(onSnoozeClick);
				tonePrefs.addPreference(sp);
				
			return root;
	};
}
