package in.raldetro.smartalarm;

import java.util.Date;

/**
 * Turns a 24-hour time into the 12-hour form shown by the list and the time button: time holds
 * "h:mm" (hour 0 and 12 show as 12) and ampm holds "AM" or "PM".
 */
public class SmartTime {
	String time;
	String ampm;

	public void formatTime(Date date) {
		formatTime(date.getHours(), date.getMinutes());
	}

	public void formatTime(int hour, int minute) {
		ampm = hour < 12 ? "AM" : "PM";
		int h = hour % 12;
		time = (h == 0 ? 12 : h) + ":" + (minute < 10 ? "0" : "") + minute;
	}
}
