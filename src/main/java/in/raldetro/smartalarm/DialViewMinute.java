package in.raldetro.smartalarm;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The time dialog's minute dial, also built in code for a nap; minute runs 0 to 59.
 */
public class DialViewMinute extends DialView {
	int minute;

	public DialViewMinute(Context context, AttributeSet attrs) {
		super(context, attrs, 60);
	}

	public DialViewMinute(Context context) {
		this(context, null);
	}

	int value() {
		return minute;
	}

	void setValue(int value) {
		minute = value;
	}
}
