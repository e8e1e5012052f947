/*
 * Edits one alarm and schedules it. The tone spinner lists a "Default" entry, then internal and
 * then external audio titles, and the time and repeat dialogs write into the shared fields hour,
 * minute and repeat when they close. The spinner listener sets uri and manages the preview player
 * mp. SaveAlarm reads these fields, writes a row through DBHelper and registers broadcasts to
 * TimeReceiver with AlarmManager. When started with a "rowId" extra, onCreate first loads that row
 * into the controls.
 */
package in.raldetro.smartalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class SmartAlarm extends Activity {
	/**
	 * d is the repeat-days dialog, built once in onCreate so its checkboxes keep their state
	 * between shows; dialog is the time dialog, built again on each click.
	 */
	Dialog d,dialog;
	Context context = this;
	AlarmManager am;
	Intent intent;
	TextView tv;
	EditText desc;
	Uri uri;
	PendingIntent pi;
	SeekBar sb;
	CheckBox vibrate;
	Spinner alarmTone;
	CheckBox mon,tue,wed,thu,fri,sat,sun,days;
	Button setTime,setBtn;
	RadioButton rbRepeat;
	// One character per weekday, Sunday first; '1' means the alarm repeats on that day
	String repeat = "0000000";
	MediaPlayer mp;
	DBHelper dbHelper;
	int rowId;
	/**
	 * hour is held in 24-hour form (0 to 23). refNo is the request number of a loaded row, reused
	 * on save so that the old broadcasts can be found and cancelled.
	 */
	int hour,minute,refNo;
	String rep;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// -1 means a new alarm; any other value is the database row to edit.
		rowId=getIntent().getIntExtra("rowId", -1);
		setTime = (Button)findViewById(R.id.btnSetTime);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// On first run the default tone is stored as the internal media URI with id 1 appended, so
		// the spinner gets a "Default" entry.
		if(prefs.contains("DEFAULT_TONE") == false){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DEFAULT_TONE", MediaStore.Audio.Media.INTERNAL_CONTENT_URI+"/1");
			editor.commit();
		}
		ArrayList<String> list=new ArrayList<String>();
		
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
		startManagingCursor(c);
		// The plus one counts the "Default" entry at position 0, so position internalRows is the
		// first external tone. With 30 internal tones, positions 1 to 30 are internal and position
		// 31 is the first external tone.
		internalRows = c.getCount()+1;
		
		int titleColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
		String defaultTone = prefs.getString("DEFAULT_TONE", "nodefaults");
		if(!defaultTone.equals("nodefaults")){
			list.add("Default");			
		}
		if(c.moveToFirst()){
			do{
				list.add(c.getString(titleColumn));
			}while(c.moveToNext());
		}
		stopManagingCursor(c);
		c.close();
		c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		startManagingCursor(c);
		// The external query can return null, for example when no external storage is present, so
		// it is checked before use.
		if(c!=null){
			titleColumn = c.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE);
			if(c.moveToFirst()){
				do{
					list.add(c.getString(titleColumn));
				}while(c.moveToNext());
			}			
			c.close();
		}
		stopManagingCursor(c);
		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_item, list);
		
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alarmTone=(Spinner) findViewById(R.id.ddlAlarm);
		
		alarmTone.setAdapter(aa);
		// Setting the adapter makes the spinner report its initial selection, which fills uri and
		// creates mp before any save.
		alarmTone.setOnItemSelectedListener(PreviewAlarmTone);
		
		
		Button btn = (Button)findViewById(R.id.btnSetTime);
		btn.setTextSize(25);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog = new Dialog(context);
				dialog.setContentView(R.layout.timeset);
				dialog.setTitle("Select Hours and Minutes");
				DialViewHour dvh = (DialViewHour)dialog.findViewById(R.id.dialHour);
				DialViewMinute dm = (DialViewMinute)dialog.findViewById(R.id.dialMinute);
				// The dial shows a 12-hour value, so hour is folded into 0 to 11 here. A label
				// without "AM", including the initial one, checks PM. For example, 15 becomes 3
				// with PM checked.
				if(hour>=12)
					hour-=12;
				dvh.hour = hour;
				if(setTime.getText().toString().contains("AM")){
					RadioButton rb = (RadioButton)dialog.findViewById(R.id.cbAM);
					rb.setChecked(true);
				}else{
					RadioButton rb = (RadioButton)dialog.findViewById(R.id.cbPM);
					rb.setChecked(true);
				}	
				dm.minute = minute;
				Button btn = (Button)dialog.findViewById(R.id.btnDone);
				btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Runs on Done or on back. PM adds 12 when the dial shows under 12, so dial 3 with
				// PM gives 15 and dial 3 with AM gives 3.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface d) {
						DialViewHour dh = (DialViewHour)dialog.findViewById(R.id.dialHour);
						hour = dh.hour;
						RadioButton rb = (RadioButton)dialog.findViewById(R.id.cbAM);
						if(rb.isChecked() == false && hour < 12)
							hour+=12;
						DialViewMinute dm = (DialViewMinute)dialog.findViewById(R.id.dialMinute);						
						minute = dm.minute;
						
						SmartTime st = new SmartTime();
						st.formatTime(hour,minute);
						// SaveAlarm treats the exact label "Set Time" as no time chosen, so any
						// formatted text here lets a save go through.
						setTime.setText(st.time+" "+st.ampm);
					}
				});
				dialog.show();
			}
		});
		sb = (SeekBar)findViewById(R.id.SeekBar01);
		// Volume falls back to 7 when no DEFAULT_VOLUME preference exists.
		sb.setProgress(prefs.getInt("DEFAULT_VOLUME", 7));
		vibrate = (CheckBox)findViewById(R.id.cbVibrate);
		
		desc = (EditText) findViewById(R.id.txtDesc);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);			
		// The database stays open for the activity's life and is closed in onDestroy.
		dbHelper = new DBHelper(context);
		dbHelper.open();
		
		setTitle("Set Alarm Details");
		
		d=new Dialog(context);
		d.setContentView(R.layout.alarmrepeat);
		Button saveRepeat = (Button)d.findViewById(R.id.btnSaveRepeatChoices);
		saveRepeat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		mon = (CheckBox)d.findViewById(R.id.cbMon);
		tue = (CheckBox)d.findViewById(R.id.cbTue);
		wed = (CheckBox)d.findViewById(R.id.cbWed);
		thu = (CheckBox)d.findViewById(R.id.cbThu);
		fri = (CheckBox)d.findViewById(R.id.cbFri);
		sat = (CheckBox)d.findViewById(R.id.cbSat);
		sun = (CheckBox)d.findViewById(R.id.cbSun);
		
		// The weekdays box sets only Monday to Friday. The field days is then reused for the
		// weekends box, which sets only Saturday and Sunday.
		days = (CheckBox)d.findViewById(R.id.cbWeekdays);
		days.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				boolean b = cb.isChecked();
				mon.setChecked(b);
				tue.setChecked(b);
				wed.setChecked(b);
				thu.setChecked(b);
				fri.setChecked(b);
			}
		});
		
		days = (CheckBox)d.findViewById(R.id.cbWeekends);
		days.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				boolean b = cb.isChecked();
				sun.setChecked(b);
				sat.setChecked(b);
			}
		});
		
		setBtn = (Button)findViewById(R.id.btnSet);
		setBtn.setOnClickListener(SaveAlarm);
		
		// setBtn now refers to the cancel button, which releases the preview player and leaves
		// without saving.
		setBtn = (Button) findViewById(R.id.btnCancel);
		setBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mp!=null){
					mp.stop();
					mp.release();
				}
				finish();
			}
		});
		
		// Only stops the preview; mp stays allocated and is released later.
		ImageButton stopBtn = (ImageButton)findViewById(R.id.btnPlay);
		stopBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mp!=null){
					mp.stop();
				}					
			}
		});
		
		rbRepeat=(RadioButton) findViewById(R.id.rbRepeat);
		rbRepeat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				d.setTitle("Please select a repeat pattern");
				// The boxes are loaded from repeat each time the dialog opens. On dismiss the
				// string is rebuilt Sunday first, so checking only Monday and Friday gives
				// "0100010".
				if(repeat.length()==7)
				{
					sun.setChecked(repeat.charAt(0)!='0');
					mon.setChecked(repeat.charAt(1)!='0');
					tue.setChecked(repeat.charAt(2)!='0');
					wed.setChecked(repeat.charAt(3)!='0');
					thu.setChecked(repeat.charAt(4)!='0');
					fri.setChecked(repeat.charAt(5)!='0');
					sat.setChecked(repeat.charAt(6)!='0');
				}
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						public void onDismiss(DialogInterface dialog) {
							repeat = "";
							repeat+=sun.isChecked()?"1":"0" ;
							repeat+=mon.isChecked()?"1":"0" ;
							repeat+=tue.isChecked()?"1":"0" ;
							repeat+=wed.isChecked()?"1":"0" ;
							repeat+=thu.isChecked()?"1":"0" ;
							repeat+=fri.isChecked()?"1":"0" ;
							repeat+=sat.isChecked()?"1":"0" ;
							
						}
					});
					d.show();
			}
		});	
		
		if(rowId!=-1)
		{
			// Columns are read by index: 1 date-time text, 2 description, 3 repeat pattern, 5
			// request number, 6 vibrate flag, 7 tone URI, 8 volume.
			Cursor cursor = dbHelper.queryRow(rowId);
			cursor.moveToFirst();
			
			sb.setProgress(cursor.getInt(8));
			desc.setText(cursor.getString(2));
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d = sdf.parse(cursor.getString(1));
				SmartTime tm = new SmartTime();
				tm.formatTime(d);
				setTime.setText(tm.time + " " + tm.ampm);
				// If the stored date fails to parse, hour, minute and the time label stay
				// unchanged.
				hour = d.getHours();
				minute = d.getMinutes();
			} catch (ParseException e1) {
				
			}
				
				// The stored tone URI ends with the tone's media id
				String tone = cursor.getString(7);
				// From here on rowId holds the tone's place (from 1) in the media query that lists
				// it, not the alarm's database row. SaveAlarm therefore reads the row id from the
				// intent again.
				rowId=Integer.parseInt(tone.split("/")[tone.split("/").length-1]);
				Cursor media = getContentResolver().query(tone.contains("internal") ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				while(media.moveToNext() && media.getInt(media.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)) != rowId);
				rowId = media.getPosition()+1;
				media.close();
				if(tone.contains("internal")){
					// An internal place n is spinner position n, because "Default" is at 0. An
					// external place n is position internalRows+n-1, so with internalRows 31 the
					// first external tone is position 31.
					alarmTone.setSelection(rowId);
				}else{
					alarmTone.setSelection(rowId+internalRows-1);
				}
				
				repeat = cursor.getString(3);
				// Any pattern other than all zeros selects the repeat radio button.
				if(repeat.equals("0000000"))
				{
					rbRepeat = (RadioButton)findViewById(R.id.rbNoRepeat);
					rbRepeat.setChecked(true);
				}else{
					rbRepeat = (RadioButton)findViewById(R.id.rbRepeat);
					rbRepeat.setChecked(true);
				}
				if(cursor.getInt(6) == 1)
					vibrate.setChecked(true);
				refNo = cursor.getInt(5);
				cursor.close();
			}
		
		
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		dbHelper.close();
		super.onDestroy();
	}
	
	/**
	 * Stops the preview and refuses to save until a time is chosen. It then writes the row, insert
	 * for a new alarm or update by id, and registers either weekly repeating broadcasts or one
	 * single broadcast.
	 */
	private final View.OnClickListener SaveAlarm = new View.OnClickListener() {
		
		public void onClick(View v) {
				if(mp!=null){
					mp.stop();
				}
				if(setTime.getText().equals("Set Time")){
					Toast.makeText(context, "Please set Alarm Time", Toast.LENGTH_SHORT).show();
				}else{
				ContentValues cv=new ContentValues();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");				
				// Today's date with the chosen hour and minute and zero seconds; it is the base
				// for every schedule below.
				Date d = new Date();
				d.setHours(hour);
				d.setMinutes(minute);
				d.setSeconds(0);
				cv.put("_datetime", sdf.format(d));
				cv.put("_vibrate", vibrate.isChecked()?1:0);
				cv.put("_desc", desc.getText().toString());
				cv.put("_tone", uri.toString());
				// rbRepeat is looked up again because onCreate may have left the field pointing at
				// the no-repeat button.
				rbRepeat = (RadioButton)findViewById(R.id.rbRepeat);
				if(rbRepeat.isChecked()==false)
					repeat = "0000000";
				cv.put("_repeat", repeat);
				cv.put("_enabled", 1);
				cv.put("_volume", sb.getProgress());
				
				int no;
				Random r = new Random(); 				
			    r.setSeed(SystemClock.elapsedRealtime());
				// Read again from the intent, because onCreate reuses the rowId field for the tone
				// position.
				int rowid = getIntent().getIntExtra("rowId", -1);
				if(rowid==-1)
					no = r.nextInt(20000); //Random ref no for each alarm
				else
					no = refNo;
				cv.put("_reqno", no);
				

				if(rowid==-1)
					dbHelper.insert(cv);
				else
					dbHelper.update(cv, "_id="+rowid);
				
				am=(AlarmManager) getSystemService(ALARM_SERVICE);
				// The broadcast carries the alarm's request number so the receiver gets the same
				// value stored in _reqno.
				intent = new Intent(getApplicationContext(),TimeReceiver.class);
				intent.putExtra("_reqno", no);
				// An edited alarm first drops what it had scheduled: code no, or no+0 to no+6 per day.
				if(rowid!=-1)
					for(int i=0;i<7;i++)
						am.cancel(PendingIntent.getBroadcast(context, i+no, intent, PendingIntent.FLAG_CANCEL_CURRENT));
				
				boolean toastShown=false;
				if(rbRepeat.isChecked() && !repeat.equals("0000000"))
				{
					// One weekly repeating alarm per selected weekday, request code offset by the day index
					for(int i=0;i<7;i++){
						 
						 if(repeat.charAt(i)=='1')
						 {
							 Date d2 = (Date) d.clone();
							 // Moves the date to the next occurrence of weekday i, Sunday being 0.
							 // With today Wednesday (3), Monday (1) adds 7+1-3=5 days and Friday
							 // (5) adds 2. Date rolls the month over when the day passes its end.
							 if(i<d2.getDay()){
								 d2.setDate(d2.getDate()+7+(-d2.getDay()+i));
							 }else if(i>d2.getDay()){							 
								 d2.setDate(d2.getDate()+i-d2.getDay());
							 }else{
								 Date now = new Date();	
								 // For today's weekday a time already past moves a week ahead. A
								 // time in the current minute counts as not yet past.
								 if(d2.getHours() == now.getHours()){
									 if(d2.getMinutes()<now.getMinutes()){
										 d2.setDate(d2.getDate()+7);
									 }
								 }else{
									 if(d2.getHours()<now.getHours()){
										 d2.setDate(d2.getDate()+7);
									 }
								 }
							 }

							// Each weekday gets its own code, i+no, so the seven broadcasts do not
							// replace one another.
							pi = PendingIntent.getBroadcast(context, i+no, intent, PendingIntent.FLAG_CANCEL_CURRENT);

							// However many days are selected, the toast appears once.
							if(toastShown==false){
								Toast.makeText(context, "Alarm Set", Toast.LENGTH_LONG).show();
								toastShown=true;
							}
							// Repeats every seven days from the first occurrence.
							am.setRepeating(AlarmManager.RTC_WAKEUP, d2.getTime(), AlarmManager.INTERVAL_DAY*7, pi);
							
						 }
						 
					 }
				}else{
					Date d2 = (Date) d.clone();
					d2.setSeconds(0);					
					Date now = new Date();	
					// A one-shot time earlier than now moves to tomorrow. With now 14:30, 14:10
					// goes to tomorrow, while 14:30 and 15:05 stay today.
					if(d2.getHours() == now.getHours()){
						 if(d2.getMinutes()<now.getMinutes()){							 
							 d2.setDate(d2.getDate()+1);
						 }
					 }else{
						 if(d2.getHours()<now.getHours()){
							 d2.setDate(d2.getDate()+1);
						 }
					 }
					Toast.makeText(context, "Alarm Set", Toast.LENGTH_LONG).show();
					// Uses code no, one of the codes that the cancel loop above clears.
					pi = PendingIntent.getBroadcast(context, no, intent, PendingIntent.FLAG_CANCEL_CURRENT);

					am.set(AlarmManager.RTC_WAKEUP,d2.getTime(), pi);
				}
				// The preview player is released before the screen closes.
				if(mp!=null)
					mp.release();
				SmartAlarm.this.finish();
				
			}
		}	
		};
		
	/**
	 * Set in onCreate before the spinner's adapter is attached, so the listener always sees the
	 * counted value.
	 */
	private int internalRows = 0;
		private final AdapterView.OnItemSelectedListener PreviewAlarmTone = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int selectedRow, long id) {
				// Offset from spinner position to the tone's place (from 1) in its media query; 0 when a
				// "Default" entry leads the list
				int offset=1;
				if(parent.getItemAtPosition(0).toString().equals("Default"))
					offset=0;
					
				// Position 0 is "Default" when it leads the list, otherwise the first internal
				// tone.
				if (selectedRow == 0) {
					if(parent.getSelectedItem().toString().equals("Default")){						
						// The stored default URI is used as it is, with no media lookup.
						uri = Uri.parse(prefs.getString("DEFAULT_TONE", "nodefault"));
					}
					else {
						// Example: with internalRows 31, position 31 becomes the first external
						// tone and position 32 the second.
						if(selectedRow >= internalRows){
							selectedRow = selectedRow - internalRows;
							uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							offset=1;
						}else{
							uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
						}
					}
					
				} else {
					// With "Default" leading and internalRows 31, position 5 stays internal and
					// reads cursor position 4, the fifth tone. Position 33 becomes 2, reads cursor
					// position 2 and gives the third external tone.
					if(selectedRow >= internalRows){
						selectedRow = selectedRow - internalRows;
						uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						offset=1;
					}else{
						uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
					}					
				}
				if(parent.getSelectedItem().toString().equals("Default") == false){
					// The media id of the row at that place, in the same query that listed it
					Cursor c = getContentResolver().query(uri, null, null, null, null);
					c.moveToPosition(selectedRow+offset-1);
					uri = Uri.withAppendedPath(uri, c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
					c.close();
				}
				
				// The first selection only creates the player, so opening the screen stays silent.
				// Later selections stop and release the current preview and play the new tone.
				if(mp!=null){
					if(mp.isPlaying())
						mp.stop();
					mp.release();
					// MediaPlayer.create returns null when the tone cannot be loaded. start then
					// throws NullPointerException, which shows the toast instead.
					mp = MediaPlayer.create(context, uri);
					try{
						mp.start();
					}catch(NullPointerException e){
						Toast.makeText(context, "Unable to play this file " + uri.toString(), Toast.LENGTH_SHORT).show();
					}
				}else{
					try{
						mp = MediaPlayer.create(context, uri);
					}catch(Exception e){
						Toast.makeText(context,"Some Error occured. Please report the developer!",Toast.LENGTH_LONG).show();
					}
				}
			}

			// Nothing to do; uri and mp keep their last values.
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		};
	
}
