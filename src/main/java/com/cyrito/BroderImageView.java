/*
 * Draws the image normally, then strokes a rectangle over it with the paint's colour and width;
 * each setter invalidates the view so onDraw repaints with the new values.
 */
package com.cyrito;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的图片：在图片上画一圈 setColour 给的颜色、setBorderWidth 给的宽度（像素）的边框。
 */
public class BroderImageView extends ImageView {
	private final Paint paint = new Paint();

	public BroderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setColour(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the rectangle's edge, so insetting by half keeps it inside the
		// view: width 4 paints pixels 0 to 4.
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
