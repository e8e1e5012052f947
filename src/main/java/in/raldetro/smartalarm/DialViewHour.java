package in.raldetro.smartalarm;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The time dialog's hour dial; hour runs 0 to 11 and the AM/PM choice is kept beside it.
 */
public class DialViewHour extends DialView {
	int hour;

	public DialViewHour(Context context, AttributeSet attrs) {
		super(context, attrs, 12);
	}

	public DialViewHour(Context context) {
		this(context, null);
	}

	int value() {
		return hour;
	}

	void setValue(int value) {
		hour = value;
	}
}
