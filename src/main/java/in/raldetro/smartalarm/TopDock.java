/*
 * A custom view that fills a semi-transparent white trapezoid spanning its full width at the top
 * and inset by 20 pixels at each bottom corner. onMeasure records the measured size in width and
 * height, and onDraw builds the shape from those fields, so drawing depends on a prior measure
 * pass.
 */
package in.raldetro.smartalarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TopDock extends View {
	Context context;
	Paint linePaint;
	int width, height;
	Path path;

	public TopDock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TopDock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopDock(Context context) {
		super(context);
		init(context);
	}

	private void init(Context contxt) {
		context = contxt;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.WHITE);
		// Alpha 100 of 255 keeps the white fill partly see-through.
		linePaint.setAlpha(100);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measure(widthMeasureSpec);

		int measuredHeight = measure(heightMeasureSpec);
		height = measuredHeight;
		width = measuredWidth;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measure(int measureSpec) {
		int result = 0;

		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Only UNSPECIFIED falls back to 120; both AT_MOST and EXACTLY take the offered size, so
		// the view fills whatever space it is given.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// Return a default size of 120 if no bounds are specified.
			result = 120;
		} else {
			// As you want to fill the available space
			// always return the full available bounds.
			result = specSize;
		}
		return result;
	}

	protected void onDraw(Canvas canvas) {
		// A new Path starts at the origin, giving the corners (0,0), (20,height),
		// (width-20,height) and (width,0). For a 300x120 view, these are (0,0), (20,120),
		// (280,120) and (300,0).
		path = new Path();
		path.lineTo(20, height);
		path.lineTo(width - 20, height);
		path.lineTo(width, 0);
		// The default paint style fills the path, closing it back to the origin.
		canvas.drawPath(path, linePaint);
		super.onDraw(canvas);
	}
}
