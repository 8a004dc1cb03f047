/*
 * Draws a short horizontal bar under one of mCount equal slots and slides it between them.
 * setCurrentItem sets a target x and computes a per-frame step of one tenth of the distance. It
 * then starts a Runnable on a Handler that moves offsetX every 15 ms and redraws until the target
 * is reached. The width comes from onSizeChanged, so the positions depend on the view having been
 * laid out.
 */
package com.dorlatix.renwoxue.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dorlatix.renwoxue.R;

public class Indicator extends View {

	private int width;
	private int offsetX = 0;
	private int mCurrentLocation = 0;
	private Paint paint;
	private int mCount;

	public Indicator(Context context) {
		this(context, null);
	}

	public Indicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.MyIndicator, defStyleAttr, 0);

		int defaultColor = Color.BLUE;

		// The line colour and slot count come from the MyIndicator XML attributes, defaulting to
		// blue and 1.
		int mColor = a.getColor(R.styleable.MyIndicator_myIndicatorLineColor, defaultColor);
		
		mCount = a.getInteger(R.styleable.MyIndicator_myIndicatorCount, 1);

		a.recycle();

		paint = new Paint();

		paint.setColor(mColor);

		paint.setStrokeWidth(20);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The bar spans one sixth to five sixths of a slot. For example, width 600 with 3 slots
		// gives x 33 to 166, shifted by offsetX.
		canvas.drawLine(offsetX + width / 6 / mCount, 0, offsetX + width / mCount * 5 / 6, 0, paint);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setCurrentItem(int position) {

		// Cancels any slide in progress so two runs never move offsetX at once.
		handler.removeCallbacks(UIThread);
		mCurrentLocation = width / mCount * position;

		// This is integer division, so a distance under 10 pixels gives a step of 0, which the
		// Runnable treats as an immediate jump. For example, width 600, 3 slots and position 2
		// starting from 0 give a target of 400 and a step of 40, reached after 10 frames.
		increase = (mCurrentLocation - offsetX) / 10;

		handler.post(UIThread);
	}

	// 每帧移动的偏移
	int increase = 8;

	private Handler handler = new Handler();
	Runnable UIThread = new Runnable() {
		@Override
		public void run() {
			offsetX += increase;
			// Snaps to the target once the remaining distance is less than one step, so the bar
			// never overshoots.
			if (increase == 0 || Math.abs(offsetX - mCurrentLocation) < Math.abs(increase)) {
				offsetX = mCurrentLocation;
			} else {
				handler.postDelayed(UIThread, 15);
			}
			invalidate();

		}
	};
}
