package com.solrino.syun.custom;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动选择器：上下拖动选择，选中项居中显示
 */
public class PickerView extends View {

	private List<String> data = new ArrayList<String>();
	private int selected;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		this.data = data;
		selected = data.size() / 2;
		invalidate();
	}

	public void setSelected(String value) {
		int i = data.indexOf(value);
		if (i >= 0) {
			selected = i;
			invalidate();
		}
	}

	public String getCurrentValue() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data.isEmpty())
			return;
		float row = getHeight() / 5f;
		paint.setTextSize(row * 0.6f);
		for (int i = -2; i <= 2; i++) {
			int n = data.size();
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(data.get(((selected + i) % n + n) % n), getWidth() / 2f,
					row * (i + 2) + row * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty())
			return false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float row = Math.max(getHeight() / 5f, 1);
			int steps = (int) ((lastY - event.getY()) / row);
			if (steps != 0) {
				int n = data.size();
				selected = ((selected + steps) % n + n) % n;
				lastY -= steps * row;
				invalidate();
			}
		}
		return true;
	}
}
