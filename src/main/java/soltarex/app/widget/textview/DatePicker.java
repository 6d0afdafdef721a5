/*
 * Keeps the selected date in one Calendar and shows its year, month and day on three
 * NumberPickers; each picker click is applied to the Calendar by onChanged, then show rewrites all
 * three pickers from it.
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
 * 日期选择（年、月、日），初始为今天；日、月加减时进位（12 月加一月是次年 1 月），选中的日期由 getCalendar 读取
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnChangedListener {
	private Calendar calendar = Calendar.getInstance();
	private NumberPicker years, months, days;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.date_picker, this, true);
		years = (NumberPicker) findViewById(R.id.time_years);
		months = (NumberPicker) findViewById(R.id.time_mouths);
		days = (NumberPicker) findViewById(R.id.time_days);
		years.setOnChangedListener(this);
		months.setOnChangedListener(this);
		days.setOnChangedListener(this);
		show();
	}

	public Calendar getCalendar() {
		return calendar;
	}

	@Override
	public void onChanged(NumberPicker picker, int step) {
		// Calendar.add carries over: one day after the last day of a month gives day 1 of the
		// next.
		calendar.add(picker == years ? Calendar.YEAR : picker == months ? Calendar.MONTH : Calendar.DAY_OF_MONTH, step);
		show();
	}

	private void show() {
		years.setValue(calendar.get(Calendar.YEAR));
		// Calendar months run 0 to 11, so one is added for display.
		months.setValue(calendar.get(Calendar.MONTH) + 1);
		days.setValue(calendar.get(Calendar.DAY_OF_MONTH));
	}
}
