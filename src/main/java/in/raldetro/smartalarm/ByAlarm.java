/*
 * Shows the stored alarms either as a scrolling list with one row per alarm or as a grid of
 * three-hour slots by weekday, and keeps the system AlarmManager in step with the database. Each
 * row's delete, edit and enable controls carry the alarm's _id as their tag. Their listeners read
 * that tag back, query the row, and then cancel or re-register the broadcasts to TimeReceiver.
 * Delete, disable and Set share one request-code scheme: a one-shot alarm uses the stored request
 * number, and a repeating alarm uses that number plus the weekday index 0 to 6. The gridShown flag
 * ties the back key and the menu toggle to whichever view is on screen.
 */
package in.raldetro.smartalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByAlarm extends Activity
{
	/**
	 * Opened and closed around each batch of queries rather than held open. fillLayout replaces it
	 * with a fresh helper.
	 */
	DBHelper db;
	Context context=this;

	/**
	 * Starts true, but onResume builds the list first, which sets it false before anything reads
	 * it.
	 */
	boolean gridShown=true;
	Dialog dialog;
	/**
	 * Holds the slot dialog opened from a grid cell. Its dismiss listener sets it back to null,
	 * and the delete handler tests it that way.
	 */
	Dialog dialogSelected;
	TextView tv;
	TableRow tRow;
	/**
	 * Kept as a field because the confirmation callback runs later and reads this icon's tag to
	 * find the row.
	 */
	ImageView img;
	ImageView currImg;
	ImageView imgEditAlarm;
	DialViewMinute dvm;
	/**
	 * Index 0 is the edit icon and index 1 is the delete icon. dockEffect picks one by its id
	 * argument.
	 */
	int[] res={R.drawable.edit1,R.drawable.stop_1};
	/**
	 * Shared with the timer callback in dockEffect, which restores the image after the delay.
	 */
	int idDock;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No content view is set here; onResume builds it.
		db = new DBHelper(context);
	}

	/**
	 * Runs for a grid cell. The tag holds either one row id or several ids separated by spaces
	 * (the "Multiple" case). Each id becomes a singlealarm row in a table shown in a dialog.
	 */
	final OnClickListener clk=new OnClickListener()
	{
		public void onClick(View v)
		{
			Button btn =(Button)v;
			TableLayout tl=new TableLayout(context);
			Date time=null;

			db.open();
			if(btn.getText()!="Multiple")
			{
				// The tag of a single cell is one id, set in fillLayout from column 0.
				Cursor cursor=db.queryRow(Integer.parseInt((String) btn.getTag()));
				cursor.moveToFirst();
				TableRow tr=new TableRow(context);
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try
				{
					// On a parse failure the stack trace is printed and time keeps its earlier
					// value.
					time=df.parse(cursor.getString(1));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				TableRow.inflate(context, R.layout.singlealarm, tr);
				TextView txtDesc=(TextView)tr.findViewById(R.id.txtDesc);
				txtDesc.setText(cursor.getString(2));
				txtDesc.setTypeface(Typeface.DEFAULT_BOLD);
				txtDesc.setShadowLayer(4,0,0,Color.BLACK);
				TextView txtDesc1=(TextView)tr.findViewById(R.id.txtTime);
				SmartTime st=new SmartTime();
				st.formatTime(time);
				txtDesc1.setText(st.time+""+st.ampm);
				txtDesc1.setTypeface(Typeface.DEFAULT_BOLD);
				txtDesc1.setShadowLayer(4,0,0,Color.BLACK);
				ImageView img=(ImageView)tr.findViewById(R.id.imgDel);
				img.setTag(cursor.getString(0));
				img.setOnClickListener(delete);
				ImageView img1=(ImageView)tr.findViewById(R.id.imgEditAlarm);
				img1.setTag(cursor.getString(0));
				img1.setOnClickListener(editAlarm);
				CheckBox cb=(CheckBox)tr.findViewById(R.id.cbEnable);
				// The checkbox is set before its listener is attached, so filling the row writes
				// nothing and schedules nothing.
				cb.setChecked(cursor.getShort(4)==1);
				cb.setOnCheckedChangeListener(enableChanged);
				cb.setTag(cursor.getString(0));
				String repeat=cursor.getString(3);

				txtDesc1.setTypeface(Typeface.DEFAULT_BOLD);
				txtDesc1.setShadowLayer(2,0,0,Color.BLACK);
				// The repeat string holds seven flags, index 0 Sunday through 6 Saturday. For
				// example, "0100010" makes Mo and Fr bold.
				for(int i=0;i<7;i++)
				{
					if(repeat.charAt(i)=='1')
					{
						switch(i)
						{
						case 0: txtDesc1=(TextView)tr.findViewById(R.id.txtSu);
						break;
						case 1: txtDesc1=(TextView)tr.findViewById(R.id.txtMo);
						break;
						case 2: txtDesc1=(TextView)tr.findViewById(R.id.txtTu);
						break;
						case 3: txtDesc1=(TextView)tr.findViewById(R.id.txtWe);
						break;
						case 4: txtDesc1=(TextView)tr.findViewById(R.id.txtTh);
						break;
						case 5: txtDesc1=(TextView)tr.findViewById(R.id.txtFr);
						break;
						case 6: txtDesc1=(TextView)tr.findViewById(R.id.txtSa);
						}
						txtDesc1.setTypeface(Typeface.DEFAULT_BOLD);
						txtDesc1.setShadowLayer(2,0,0,Color.BLACK);
					}
				}
				cursor.close();
				tl.addView(tr);
			}
			else
			{
				// fillLayout builds this tag by appending ids, for example "3 7" for two alarms in
				// one cell.
				String[] rowIDs=String.valueOf(btn.getTag()).split(" ");

				for(int i=0;i<rowIDs.length;i++)
				{

					Cursor cursor=db.queryRow(Integer.parseInt(rowIDs[i]));
					cursor.moveToFirst();
					TableRow tr=new TableRow(context);

					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try
					{
						time=df.parse(cursor.getString(1));
					}
					catch (ParseException e)
					{
						e.printStackTrace();
					}
					TableRow.inflate(context, R.layout.singlealarm, tr);
					TextView txtDesc=(TextView)tr.findViewById(R.id.txtDesc);
					txtDesc.setText(cursor.getString(2));
					txtDesc.setTypeface(Typeface.DEFAULT_BOLD);
					txtDesc.setShadowLayer(4,0,0,Color.BLACK);
					TextView txtDesc1=(TextView)tr.findViewById(R.id.txtTime);
					txtDesc1.setShadowLayer(4,0,0,Color.GREEN);
					SmartTime st=new SmartTime();
					st.formatTime(time);
					txtDesc1.setText(st.time+""+st.ampm);
					String repeat=cursor.getString(3);
					for(int j=0;j<7;j++)
					{
						if(repeat.charAt(j)=='1')
						{
							switch(j)
							{
							case 0: txtDesc1=(TextView)tr.findViewById(R.id.txtSu);
							break;
							case 1: txtDesc1=(TextView)tr.findViewById(R.id.txtMo);
							break;
							case 2: txtDesc1=(TextView)tr.findViewById(R.id.txtTu);
							break;
							case 3: txtDesc1=(TextView)tr.findViewById(R.id.txtWe);
							break;
							case 4: txtDesc1=(TextView)tr.findViewById(R.id.txtTh);
							break;
							case 5: txtDesc1=(TextView)tr.findViewById(R.id.txtFr);
							break;
							case 6: txtDesc1=(TextView)tr.findViewById(R.id.txtSa);
							}
							txtDesc1.setTypeface(Typeface.DEFAULT_BOLD);
							txtDesc1.setShadowLayer(2,0,0,Color.BLACK);
						}
					}
					ImageView img=(ImageView)tr.findViewById(R.id.imgDel);
					// The delete icon and the checkbox take the id from the tag, and the edit icon
					// takes it from column 0. Both point to the same row.
					img.setTag(rowIDs[i]);
					img.setOnClickListener(delete);
					ImageView img1=(ImageView)tr.findViewById(R.id.imgEditAlarm);
					img1.setTag(cursor.getString(0));
					img1.setOnClickListener(editAlarm);
					CheckBox cb=(CheckBox)tr.findViewById(R.id.cbEnable);
					cb.setChecked(cursor.getShort(4)==1);
					cb.setOnCheckedChangeListener(enableChanged);
					cb.setTag(rowIDs[i]);
					cursor.close();
					tl.addView(tr);
				}
			}
			// Kept in a field so that a confirmed delete can dismiss it and redraw the grid.
			dialogSelected=new Dialog(context);
			dialogSelected.setContentView(tl);
			dialogSelected.setTitle("Selected Time Slot");
			dialogSelected.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface d)
				{
					dialogSelected=null;
				}
			});
			dialogSelected.show();
			// Every cursor opened above is already closed at this point.
			db.close();
		}
	};

	/**
	 * Opens SmartAlarm with the row id as the "rowId" extra so the alarm can be edited there.
	 */
	private OnClickListener editAlarm =new OnClickListener()
	{
		public void onClick(View v)
		{
			imgEditAlarm=(ImageView)v;

			// Index 0 selects the edit icon for the brief enlarge effect.
			dockEffect(v, 0);
			Intent intent=new Intent(context,SmartAlarm.class);
			intent.putExtra("rowId", Integer.parseInt(imgEditAlarm.getTag().toString()));
			startActivity(intent);
		}
	};

	/**
	 * Asks for confirmation first. On "Yes" it cancels the row's scheduled broadcasts and only
	 * then removes the row, because the request number is read from the row.
	 */
	private OnClickListener delete =new OnClickListener()
	{
		public void onClick(View v)
		{
			img=(ImageView)v;

			dockEffect(v, 1);
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setMessage("Do you want to delete this alarm?");
			builder.setTitle("Confirm");
			builder.setIcon(R.drawable.stop_1);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					db.open();
					Cursor cursor=db.queryRow(Integer.parseInt(img.getTag().toString()));
					cursor.moveToFirst();
					AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
					String repeat=cursor.getString(3);
					// This intent has no extras. PendingIntent matching ignores extras, so it
					// still matches the ones registered in Set.
					Intent in1=new Intent(getApplicationContext(),TimeReceiver.class);
					int reqno=cursor.getInt(5);
					cursor.close();
					if(repeat.equals("0000000"))
					{
						PendingIntent pi=PendingIntent.getBroadcast(getApplicationContext(),reqno,in1, PendingIntent.FLAG_CANCEL_CURRENT);
						am.cancel(pi);
					}
					else
					{
						// Every request code from reqno to reqno+6 is cancelled whichever days are
						// set. For example, reqno 20 cancels 20 through 26.
						for(int i=0;i<7;i++)
						{
							PendingIntent pi=PendingIntent.getBroadcast(getApplicationContext(),i+reqno,in1, PendingIntent.FLAG_CANCEL_CURRENT);
							am.cancel(pi);
						}
					}
					db.remove((String) img.getTag());
					db.close();
					Toast.makeText(context, "Alarm deleted!",Toast.LENGTH_SHORT).show();
					// dialogSelected is set only while a grid button's slot dialog is open. After a
					// delete from the plain list it is null, so dismiss throws and the plain list is
					// rebuilt instead of the grid.
					try
					{
					dialogSelected.dismiss();
					fillLayout();
					}
					catch (Exception e)
					{
						fillLayoutLinear();
					}
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.show();
		}
	};

	/**
	 * Writes the new enabled state to the row, reads the row back, and then either cancels its
	 * broadcasts or re-registers them through Set.
	 */
	private OnCheckedChangeListener enableChanged=new OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			CheckBox cb=(CheckBox)buttonView;
			ContentValues cv=new ContentValues();
			cv.put("_enabled", isChecked?1:0);
			db.open();
			// The where clause is built from the checkbox tag, which holds the row id.
			db.update(cv, "_id="+cb.getTag());
			Cursor cursor=db.queryRow(Integer.parseInt(cb.getTag().toString()));
			cursor.moveToFirst();
			db.close();
			if(isChecked)
				Toast.makeText(context, "Alarm Enabled", Toast.LENGTH_SHORT).show();
			else 
				Toast.makeText(context, "Alarm Disabled", Toast.LENGTH_SHORT).show();

			AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
			String repeat=cursor.getString(3);

			Intent in1=new Intent(getApplicationContext(),TimeReceiver.class);
			int reqno=cursor.getInt(5);
			cursor.close();
			// Disabling uses the same request codes as delete: reqno alone for a one-shot alarm,
			// reqno+0 to reqno+6 otherwise.
			if(!isChecked)
			{
				if(repeat.equals("0000000"))
				{
					PendingIntent pi=PendingIntent.getBroadcast(getApplicationContext(),reqno,in1, PendingIntent.FLAG_CANCEL_CURRENT);
					am.cancel(pi);
				}
				else
				{
					for(int i=0;i<7;i++)
					{
						PendingIntent pi=PendingIntent.getBroadcast(getApplicationContext(),i+reqno,in1, PendingIntent.FLAG_CANCEL_CURRENT);
						am.cancel(pi);
					}
				}
			}
			else
			{
				// Set reads the row again itself, so the tone, description and vibrate extras come
				// from the stored values.
				Set(reqno,Integer.parseInt(cb.getTag().toString()));
			}
		}
	};
	@Override
	public void onResume()
	{
		// The list is rebuilt on every resume, so changes saved in SmartAlarm appear on return.
		fillLayoutLinear();
		super.onResume();
	}

	/**
	 * Builds one singlealarm row per stored alarm inside a ScrollView and makes it the content
	 * view. One-shot alarms show "No Repeat" in place of the weekday labels.
	 */
	public void fillLayoutLinear()
	{
		ScrollView sv=new ScrollView(context);
		TableLayout tl=new TableLayout(context);
		tl.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		boolean empty=true;
		Date time=null;
		db.open();
		Cursor cursor=db.queryDatabase();
		if(cursor.moveToFirst())
		{
			do
			{
				empty=false;
				TableRow tr=new TableRow(context);
				tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try
				{
					time=df.parse(cursor.getString(1));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				TableRow.inflate(context, R.layout.singlealarm, tr);
				TextView txtDesc=(TextView)tr.findViewById(R.id.txtDesc);
				txtDesc.setText(cursor.getString(2));
				txtDesc.setTypeface(Typeface.DEFAULT_BOLD);
				txtDesc.setShadowLayer(4,0,0,Color.BLACK);
				TextView txtDesc1=(TextView)tr.findViewById(R.id.txtTime);
				SmartTime tm=new SmartTime();
				tm.formatTime(time);
				txtDesc1.setText(tm.time+""+tm.ampm);
				txtDesc1.setTypeface(Typeface.DEFAULT_BOLD);
				txtDesc1.setShadowLayer(4,0,0,Color.BLACK);
				String repeat=cursor.getString(3);

				// "0000000" marks an alarm with no repeat. Su to Fr are hidden, and the Sa cell is
				// reused for the label.
				if(!repeat.equals("0000000"))
				{
					for(int i=0;i<7;i++)
					{
						if(repeat.charAt(i)=='1')
						{
							switch(i)
							{
							case 0: txtDesc1=(TextView)tr.findViewById(R.id.txtSu);
							break;
							case 1: txtDesc1=(TextView)tr.findViewById(R.id.txtMo);
							break;
							case 2: txtDesc1=(TextView)tr.findViewById(R.id.txtTu);
							break;
							case 3: txtDesc1=(TextView)tr.findViewById(R.id.txtWe);
							break;
							case 4: txtDesc1=(TextView)tr.findViewById(R.id.txtTh);
							break;
							case 5: txtDesc1=(TextView)tr.findViewById(R.id.txtFr);
							break;
							case 6: txtDesc1=(TextView)tr.findViewById(R.id.txtSa);
							}
							txtDesc1.setTypeface(Typeface.DEFAULT_BOLD);
							txtDesc1.setShadowLayer(2,0,0,Color.BLACK);
						}
					}
				}
				else
				{
					tr.findViewById(R.id.txtSu).setVisibility(View.GONE);
					tr.findViewById(R.id.txtMo).setVisibility(View.GONE);
					tr.findViewById(R.id.txtTu).setVisibility(View.GONE);
					tr.findViewById(R.id.txtWe).setVisibility(View.GONE);
					tr.findViewById(R.id.txtTh).setVisibility(View.GONE);
					tr.findViewById(R.id.txtFr).setVisibility(View.GONE);
					TextView txtDesc2=(TextView)tr.findViewById(R.id.txtSa);
					txtDesc2.setText("No Repeat");
					txtDesc2.setTypeface(Typeface.DEFAULT_BOLD);
					txtDesc2.setShadowLayer(2,0,0,Color.BLACK);
				}

				ImageView img=(ImageView)tr.findViewById(R.id.imgDel);
				img.setTag(cursor.getString(0));
				img.setOnClickListener(delete);

				ImageView img1=(ImageView)tr.findViewById(R.id.imgEditAlarm);
				img1.setTag(cursor.getString(0));
				img1.setOnClickListener(editAlarm);

				CheckBox cb=(CheckBox)tr.findViewById(R.id.cbEnable);
				cb.setChecked(cursor.getShort(4)==1);
				cb.setOnCheckedChangeListener(enableChanged);
				cb.setTag(cursor.getString(0));
				tl.addView(tr);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		// With no rows in the cursor, a hint text takes the place of the table.
		if(empty)
		{
			TextView tv=new TextView(context);
			tv.setTextColor(Color.WHITE);
			tv.setText("No Alarms Set. Create New Alarm from menu.");
			tl.addView(tv);
		}
		sv.addView(tl);
		sv.setBackgroundResource(R.drawable.metalback);
		setContentView(sv);
		// gridShown false marks the plain list. The back key then leaves normally, and the menu
		// offers "Advanced View".
		gridShown=false;
	}

	/**
	 * Fills the alarmslist grid with repeating alarms only. Each one becomes a button in its
	 * time-slot row at each set weekday, and child 0 of each row is skipped.
	 */
	public void fillLayout()
	{
		setContentView(R.layout.alarmslist);
		db=new DBHelper(context);
		db.open();
		Cursor cursor=db.queryDatabase();
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date t=null;

		if(cursor.moveToFirst())
		{
			do
			{
				String repeat=cursor.getString(3);
				// One-shot alarms have no weekday column, so they are left out of the grid.
				if(!repeat.equals("0000000"))
				{
					String d=cursor.getString(1);
					try
					{
						t=df.parse(d);
					}
					catch (ParseException e)
					{
						Toast.makeText(context, "Error",Toast.LENGTH_SHORT).show();
					}
					// each table row covers a three-hour slot of the day
					switch(t.getHours())
					{
					case 0:
					case 1:
					case 2:	tRow=(TableRow)findViewById(R.id.tr1);
							break;
					case 3:
					case 4:
					case 5:	tRow=(TableRow)findViewById(R.id.tr2);
							break;
					case 6:
					case 7:
					case 8:	tRow=(TableRow)findViewById(R.id.tr3);
							break;
					case 9:
					case 10:
					case 11: tRow=(TableRow)findViewById(R.id.tr4);
							break;
					case 12:
					case 13:
					case 14:	tRow=(TableRow)findViewById(R.id.tr5);
							break;
					case 15:
					case 16:
					case 17:	tRow=(TableRow)findViewById(R.id.tr6);
							break;
					case 18:
					case 19:
					case 20:	tRow=(TableRow)findViewById(R.id.tr7);
							break;
					case 21:
					case 22:
					case 23:	tRow=(TableRow)findViewById(R.id.tr8);
					}
					// Weekday i1 maps to child i1+1 of the row. For example, a 14:30 alarm on
					// Tuesday lands in tr5, child 3.
					for(int i1=0;i1<7;i1++)
					{
						if(repeat.charAt(i1)=='1')
						{
							try
							{
								// When the cell already holds a Button, the new id is appended to
								// its tag and the text becomes "Multiple". For example, "3"
								// becomes "3 7".
								Button comp=(Button)tRow.getChildAt(i1+1);
								if(comp!=null)
								{
									comp.setText("Multiple");
									String ids=(String) comp.getTag();
									ids=ids+" "+String.valueOf(cursor.getInt(0));
									comp.setTag(ids);
								}
							}
							catch(Exception e)
							{
								// the cell is still a placeholder view, replace it with a button
								Button btn=new Button(context);
								btn.setBackgroundResource(R.drawable.rectgrad);
								SmartTime tm=new SmartTime();
								tm.formatTime(t);
								// The column index makes the button replace the placeholder at the
								// same position.
								btn.setLayoutParams(new TableRow.LayoutParams(i1+1));
								btn.setText(tm.time+""+tm.ampm);
								btn.setTypeface(Typeface.DEFAULT_BOLD);
								btn.setTextColor(Color.WHITE);
								btn.setTag(String.valueOf(cursor.getInt(0)));
								btn.setOnClickListener(clk);
								tRow.removeViewAt(i1+1);
								tRow.addView(btn,i1+1);
							}
						}
					}
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		gridShown=true;
	}

	/**
	 * In the grid, back returns to the list instead of leaving the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK&&gridShown==true)
		{
			fillLayoutLinear();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registers the row's alarm with AlarmManager. For a repeating alarm it makes one weekly alarm
	 * per set weekday with request code reqno+i. Otherwise it makes a single alarm with request
	 * code reqno.
	 */
	public void Set(int reqno,int rowid)
	{

		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		// This local helper shadows the field, so the field's open state is not touched.
		DBHelper db;
		db=new DBHelper(getApplicationContext());
		db.open();
		Cursor cursor=db.queryRow(rowid);
		cursor.moveToFirst();
		Intent in1=new Intent(getApplicationContext(),TimeReceiver.class);
		in1.putExtra("toneUri", cursor.getString(7));
		in1.putExtra("desc", cursor.getString(2));
		in1.putExtra("vibrate", cursor.getShort(6)==1);
		in1.putExtra("_reqno", reqno);
		// one flag per weekday, Sunday first
		String repeat=cursor.getString(3);
		// Today's date with the stored hour and minute, as SmartAlarm schedules it; the code below
		// moves it forward as needed.
		Date date=new Date();
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date stored=dateFormat.parse(cursor.getString(1));
			date.setHours(stored.getHours());
			date.setMinutes(stored.getMinutes());
			date.setSeconds(0);
		}
		catch (ParseException e)
		{
			// When the stored time cannot be parsed, the raw string is shown and nothing is
			// scheduled.
			Toast.makeText(context, cursor.getString(1), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!repeat.equals("0000000"))
		{
			for(int i=0;i<7;i++)
			{
				if (repeat.charAt(i)=='1')
				{
					// Work on a copy so every weekday starts from today, not from the date
					// moved on the pass before.
					Date d = (Date) date.clone();
					// Move forward to the next matching weekday. Example: today is a
					// Wednesday (getDay 3) and i is 1 (Monday): 3 + 7 - 3 + 1 gives +5 days. For i
					// = 5 (Friday) the gap is +2. Date normalises a day past the month end into
					// the next month.
					if(i<d.getDay())
					{
						d.setDate(d.getDate()+7+(-d.getDay()+i));

					}
					else if(i>d.getDay())
					{
						d.setDate(d.getDate()+(i-d.getDay()));
					}
					else
					{
						// Same weekday as today: compare only hour and minute with now.
						// If that time has passed, the first firing goes a week ahead. Equal hour
						// and minute stays on this day.
						Date now=new Date();

						if(d.getHours()==now.getHours())
						{
							if(d.getMinutes()<now.getMinutes())
							{
								d.setDate(d.getDate()+7);
							}
						}
						else
						{
							if(d.getHours()<now.getHours())
								d.setDate(d.getDate()+7);
						}
					}

					// The Intent carries the _reqno, tone, description and vibrate extras.
					// Cancelling matches on request code and Intent filter, not on extras, so
					// FLAG_CANCEL_CURRENT drops an earlier PendingIntent without them.
					PendingIntent pi=PendingIntent.getBroadcast(context,i+reqno,in1, PendingIntent.FLAG_CANCEL_CURRENT);
					// Repeats every seven days from the first firing computed above.
					am.setRepeating(AlarmManager.RTC_WAKEUP,d.getTime(),AlarmManager.INTERVAL_DAY*7,pi);
				}
			}
		}
		else
		{
			Date d=(Date)date.clone();
			d.setSeconds(0);
			Date now=new Date();
			// Only hour and minute are compared with now. If the time has already passed, the
			// alarm moves to tomorrow.
			if(d.getHours()==now.getHours())
			{
				if(d.getMinutes()<now.getMinutes())
				{
					d.setDate(d.getDate()+1);
				}
			}
			else
			{
				if(d.getHours()<now.getHours())
					d.setDate(d.getDate()+1);
			}
			PendingIntent pi=PendingIntent.getBroadcast(context,reqno,in1, PendingIntent.FLAG_CANCEL_CURRENT);
			// For example, at 22:10 with a stored 07:00, the hour 7 is less than 22, so the alarm
			// fires at 07:00 tomorrow.
			am.set(AlarmManager.RTC_WAKEUP,d.getTime(),pi);
		}
		cursor.close();
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi=getMenuInflater();
		// The menu is defined in a resource under the layout folder.
		mi.inflate(R.layout.menu, menu);
		return true;
	}

	/**
	 * Opens a dialog with a DialViewMinute picker. Its button calls nap, which reads the picked
	 * minutes, and then closes the dialog.
	 */
	public void displayNap()
	{
		dialog=new Dialog(context);
		dvm=new DialViewMinute(context);

		Button btnDone=new Button(context);
		btnDone.setText("Take a Nap");
		btnDone.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				nap();
				dialog.dismiss();
			}

		});
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(dvm);
		ll.addView(btnDone);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setContentView(ll);
		dialog.setTitle("Set nap Minutes");
		dialog.show();
	}

	public void nap()
	{
		String s;
		// One minute gets the singular word, and any other count gets the plural.
		s=dvm.minute==1?" minute":" minutes";
		AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
		// Request code 100 is fixed. FLAG_CANCEL_CURRENT cancels any existing PendingIntent with
		// that code before a new one is made.
		PendingIntent pi=PendingIntent.getBroadcast(context,100,new Intent(context,TimeReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT);
		// For example, 15 minutes gives now + 900000 ms.
		am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+(dvm.minute)*60000,pi);
		Toast.makeText(context, "Take a nap for " + dvm.minute + s,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Runs before each display of the menu, so the view-toggle title follows the current gridShown
	 * and the listeners are attached again each time.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item=menu.findItem(R.id.menuSetNap);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				displayNap();
				return false;
			}

		});

		item=menu.findItem(R.id.menuSetAlarm);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				Intent i=new Intent(getApplicationContext(),SmartAlarm.class);
				startActivity(i);
				return false;
			}

		});
		item= menu.findItem(R.id.menuEditAlarm);
		if(gridShown==false)
			item.setTitle("Advanced View");
		else
			item.setTitle("Basic View");

		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// The title set above decides which view to build.
				if(item.getTitle()=="Advanced View")
				{
					fillLayout();
				}
				else
				{
					fillLayoutLinear();
				}
				return false;
			}
		});

		item=menu.findItem(R.id.menuSettings);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				Intent i=new Intent(getApplicationContext(),Preferences.class);
				startActivity(i);
				return false;
			}
		});
		return true;
	}

	/**
	 * Enlarges the tapped icon by 30 pixels in each dimension and restores the normal drawable
	 * after 50 ms. For example, a 48 by 48 icon is shown at 78 by 78.
	 */
	public void dockEffect(View v, int id)
	{
		currImg = (ImageView) v;
		idDock = id;
		Bitmap tmp = BitmapFactory.decodeResource(getResources(), res[idDock]);
		tmp = Bitmap.createScaledBitmap(tmp, tmp.getWidth() + 30, tmp.getHeight() + 30, false);
		currImg.setImageBitmap(tmp);
		// Both arguments are 50, so onFinish does the restore, and onTick is left empty.
		new CountDownTimer(50, 50)
		{
			public void onTick(long millisUntilFinished)
			{
			}

			public void onFinish()
			{
				currImg.setImageResource(res[idDock]);
			}
		}.start();

	}
}
