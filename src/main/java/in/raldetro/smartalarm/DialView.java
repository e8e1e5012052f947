package in.raldetro.smartalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial of a number of steps, with 0 at 12 o'clock and values rising clockwise. A touch or
 * drag sets the value from its angle around the centre; the hand and the value are drawn.
 */
abstract class DialView extends View {
	final int steps;
	Paint paint;

	DialView(Context context, AttributeSet attrs, int steps) {
		super(context, attrs);
		this.steps = steps;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(28 * getResources().getDisplayMetrics().density);
	}

	abstract int value();

	abstract void setValue(int value);

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measure(widthMeasureSpec), measure(heightMeasureSpec));
	}

	private int measure(int measureSpec) {
		int specSize = MeasureSpec.getSize(measureSpec);
		// Fill an exact size; otherwise take a 160dp dial, as large as the bounds allow.
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY)
			return specSize;
		int result = (int) (160 * getResources().getDisplayMetrics().density);
		if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST)
			result = Math.min(result, specSize);
		return result;
	}

	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - 4;
		double angle = 2 * Math.PI * value() / steps;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, r, paint);
		canvas.drawLine(cx, cy, cx + (float) (Math.sin(angle) * r * 0.9),
				cy - (float) (Math.cos(angle) * r * 0.9), paint);
		paint.setStyle(Paint.Style.FILL);
		int shown = (steps == 12 && value() == 0) ? 12 : value();
		canvas.drawText(String.format("%02d", shown), cx, cy - paint.ascent() / 2, paint);
		super.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {
		double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
		if (angle < 0)
			angle += 2 * Math.PI;
		setValue((int) Math.round(angle * steps / (2 * Math.PI)) % steps);
		invalidate();
		return true;
	}
}
