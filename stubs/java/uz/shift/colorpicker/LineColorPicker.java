/*
 * Stand-in for the colour picker library's LineColorPicker, which no registry serves: a line of
 * colour cells with only the members the settings screen calls. A touch selects the touched cell
 * and tells the listener its colour.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {

	private final Paint paint = new Paint();
	private int[] colors = new int[0];
	private int selected;
	private OnColorChangedListener listener;

	public LineColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		selected = 0;
		invalidate();
	}

	public void setSelectedColor(int color) {
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == color) {
				selected = i;
				invalidate();
				return;
			}
		}
	}

	public int getColor() {
		return colors[selected];
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (colors.length == 0) {
			return;
		}
		float cell = (float) getWidth() / colors.length;
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			// The selected cell keeps its full height; the others leave a strip at the bottom.
			float bottom = i == selected ? getHeight() : getHeight() * 0.8f;
			canvas.drawRect(i * cell, 0, (i + 1) * cell, bottom, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (colors.length == 0 || getWidth() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int index = (int) (event.getX() * colors.length / getWidth());
			selected = Math.max(0, Math.min(colors.length - 1, index));
			invalidate();
			if (listener != null) {
				listener.onColorChanged(colors[selected]);
			}
		}
		return true;
	}
}
