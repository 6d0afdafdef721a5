/*
 * Shows one number with increment and decrement buttons; onClick moves the value one step,
 * wrapping between min and max, and tells the listener the step rather than the new value.
 */
package soltarex.app.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import soltarex.app.R;

import java.util.Locale;

/**
 * 数字选择：加减按钮在 min..max 间循环选择，DatePicker / TimePicker 的组成部分；
 * 监听收到每次加减的步长（+1 / -1）
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int step);
	}

	private TextView input;
	/**
	 * min and max are 0 until setRange is called.
	 */
	private int min, max, value;
	private OnChangedListener listener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		input = (TextView) findViewById(R.id.numberpicker_input);
		findViewById(R.id.increment).setOnClickListener(this);
		findViewById(R.id.decrement).setOnClickListener(this);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public void setValue(int value) {
		this.value = value;
		// At least two digits: 5 shows as 05, larger numbers in full.
		input.setText(String.format(Locale.getDefault(), "%02d", value));
	}

	public int getValue() {
		return value;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int step = v.getId() == R.id.increment ? 1 : -1;
		int next = value + step;
		// With range 0..59, 59 plus one gives 0 and 0 minus one gives 59; the listener still gets
		// +1 or -1.
		setValue(next > max ? min : next < min ? max : next);
		if (listener != null) {
			listener.onChanged(this, step);
		}
	}
}
