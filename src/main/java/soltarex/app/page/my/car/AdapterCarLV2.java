/*
 * Shows a list of Car entries as item_car_lv2 rows with only the name filled in; the list is held
 * by reference, so changes to it show after notifyDataSetChanged.
 */
package soltarex.app.page.my.car;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.model.Car;

import java.util.List;

/**
 * 品牌下的车系列表
 */
public class AdapterCarLV2 extends BaseAdapter {
	private Activity activity;
	private List<Car> list;

	public AdapterCarLV2(Activity activity, List<Car> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is reset; inflating with the parent and
		// false takes the row's layout parameters without attaching it.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_car_lv2, parent, false);
		}
		((TextView) convertView.findViewById(R.id.car_lv2_name)).setText(list.get(position).getName());
		return convertView;
	}
}
