/*
 * Shows the current hour and minute on two wrapping NumberPickers and reads back their values; no
 * listener is set, so each picker wraps on its own.
 */
package soltarex.app.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import soltarex.app.R;

import java.util.Calendar;

/**
 * 时间选择（时、分，24 小时制），初始为当前时间
 */
public class TimePicker extends LinearLayout {
	private NumberPicker hours, minutes;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.time_picker, this, true);
		hours = (NumberPicker) findViewById(R.id.time_hours);
		minutes = (NumberPicker) findViewById(R.id.time_minutes);
		Calendar now = Calendar.getInstance();
		hours.setRange(0, 23);
		minutes.setRange(0, 59);
		// Ranges are set before values; minute 59 plus one wraps to 0 without changing the hour.
		hours.setValue(now.get(Calendar.HOUR_OF_DAY));
		minutes.setValue(now.get(Calendar.MINUTE));
	}

	public int getHour() {
		return hours.getValue();
	}

	public int getMinute() {
		return minutes.getValue();
	}
}
