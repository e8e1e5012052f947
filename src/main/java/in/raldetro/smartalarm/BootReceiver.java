/*
 * Whatever broadcast it receives, this starts the BootUp service and then registers with
 * AlarmManager every enabled alarm stored in the database. Each row's stored hour and minute are
 * laid onto today's date and then pushed forward to the next matching day. Repeating rows get one
 * weekly alarm per selected weekday; a one-shot time that has already passed moves to tomorrow.
 * Each PendingIntent targets TimeReceiver and carries the row's _reqno.
 */
package in.raldetro.smartalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BootReceiver extends BroadcastReceiver {
	Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// setAll reads this field, so it must be set before that call.
		this.context = context;
		Intent i = new Intent(context, BootUp.class);
		context.startService(i);
		setAll();
	}
	
	public void setAll() {
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date date = new Date();
    	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    	DBHelper db = new DBHelper(context);
    	db.open();
    	Cursor cursor = db.queryDatabase();
    	
    	if (cursor.moveToFirst()) {
    		do {
				// Column 4 is _enabled in the queryDatabase column order, and disabled rows get no
				// alarm.
				if (cursor.getInt(4) == 1) {
    				Intent intent = new Intent(context, TimeReceiver.class);
		    		int no = cursor.getInt(7);
					intent.putExtra("_reqno", no);
					
		    		try {
						// Today's date with the stored hour and minute, as SmartAlarm schedules
						// it. If parsing fails, date keeps its previous value: the current time
						// for the first row, or the previous row's time after that.
						Date stored = dateFormat.parse(cursor.getString(1));
						date.setHours(stored.getHours());
						date.setMinutes(stored.getMinutes());
					} catch (ParseException e) {
						
					}
					
		    		// The string is seven characters of '0' or '1'. Index i is compared with
		    		// Date.getDay(), so index 0 is Sunday.
		    		String repeat = cursor.getString(3);
		    		date.setSeconds(0);
		    		
		    		if (!repeat.equals("0000000")) {
		    			// one weekly alarm per selected weekday
		    			for(int i = 0; i < 7; i++) {
							if (repeat.charAt(i) == '1') {
								Date d = (Date) date.clone();
								// Example: today is Wednesday (3). For i=1 (Monday) the
								// date moves 7-3+1 = 5 days ahead. For i=5 (Friday) it moves 5-3 =
								// 2 days ahead.
								if (i < d.getDay()) {
									d.setDate((d.getDate()+(7-d.getDay()+i)));
								} else if (i>d.getDay()) {
									d.setDate((d.getDate()+(i-d.getDay())));
								} else {
									// On the same weekday the alarm stays today only if its time
									// has not passed; an equal hour and minute still counts as
									// today.
									Date now = new Date();
									if (d.getHours() == now.getHours()) {
										if (d.getMinutes()<now.getMinutes()) {
											d.setDate(d.getDate()+7);
										}
									} else if (d.getHours()<now.getHours()) {
										d.setDate(d.getDate()+7);
	       							}
	   							}
								// The request code is reqno plus the weekday index, which gives
								// each selected day of a row its own PendingIntent.
								PendingIntent pi = PendingIntent.getBroadcast(context, i+no, intent, 0);
								am.setRepeating(AlarmManager.RTC_WAKEUP, d.getTime(), AlarmManager.INTERVAL_DAY*7, pi);
    						}
    					}
    				} else {
		    			Date d = (Date)date.clone();
			    		d.setSeconds(0);
	    	    		Date now = new Date();
						// Example: now is 14:30 and the stored time is 14:10. The hours match and
						// 10 < 30, so the alarm moves to tomorrow, while a stored 15:00 stays
						// today.
						if (d.getHours() == now.getHours()) {
							if (d.getMinutes()<now.getMinutes()) {
								d.setDate(d.getDate()+1);
							}														
						} else if (d.getHours()<now.getHours()) {
							d.setDate(d.getDate()+1);
						}
						PendingIntent pi = PendingIntent.getBroadcast(context, no, intent, 0);
						am.set(AlarmManager.RTC_WAKEUP, d.getTime(), pi);				
		    		}
    			}
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	db.close();  	
	}
}
