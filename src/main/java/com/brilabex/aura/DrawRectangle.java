/*
 * Draws a black three-pixel outline of the largest square that fits centred in the activity's
 * preview layout, measuring that layout again on every draw.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

class DrawRectangle extends View
{
	private Activity		m_activity;
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public DrawRectangle(Context context) {
		super(context);
		m_activity = (Activity)context;
	}

	protected void onDraw(Canvas canvas) {
		Paint rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.STROKE);
		rectPaint.setColor(Color.BLACK);
		rectPaint.setStrokeWidth(3);
		int x1, y1, x2, y2;
		int width = ((LinearLayout)m_activity.findViewById(R.id.preview)).getWidth();
		int height = ((LinearLayout)m_activity.findViewById(R.id.preview)).getHeight();
		// The shorter side sets the square's size. For example, 400x600 gives x from 3 to 394 and
		// y from 103 to 497, centred by half of the 200-pixel excess.
		if(width < height) {
			x1 = 3;
			x2 = width - 6;
			y1 = 3 + (height - width) / 2;
			y2 = y1 + width - 6;
		}
		else{
			x1 = 3 + (width - height) / 2;
			x2 = x1 + height - 6;
			y1 = 3;
			y2 = height - 6;
		}
		canvas.drawRect(x1, y1, x2, y2,rectPaint);
		super.onDraw(canvas);
	}
}
