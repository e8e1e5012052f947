package in.raldetro.smartalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		// Extra _reqno defaults to 0 when absent; the nap alarm from StartAlarm sends none.
		Intent i = new Intent(context, DisplayAlarm.class);

		// needed when starting an activity from a non-activity context
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// to tell the display activity to show relevant alarm
		i.putExtra("_reqno", intent.getIntExtra("_reqno", 0));
		context.startActivity(i);
	}
}
