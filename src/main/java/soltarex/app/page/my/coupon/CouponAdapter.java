/*
 * Renders one coupon row from a JSON object. It looks up the row's six text views, then fills in
 * the topic, the module.name field, the start and expiry times, the money and the minimum-price
 * line.
 */
package soltarex.app.page.my.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import soltarex.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vdcs.app.AppAdapterJ;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class CouponAdapter extends AppAdapterJ {
	
	public CouponAdapter(utilJSONArray objs, Context context, int layout) { super(objs, context, layout); }

	@Override
	public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
		// A new holder is made on every call and not stored on the view, so the lookups repeat for
		// each row. convertView is used directly, so it must be an inflated row.
		ViewHolder holder = new ViewHolder();
		
		holder.topic = (TextView)convertView.findViewById(R.id.coupon_item_topic);
		holder.limit = (TextView)convertView.findViewById(R.id.coupon_item_limit);
		holder.timeStart = (TextView)convertView.findViewById(R.id.coupon_item_timeStart);
		holder.timeExpire = (TextView)convertView.findViewById(R.id.coupon_item_timeExpire);
		holder.coupon_price = (TextView)convertView.findViewById(R.id.coupon_item_coupon_price);
		holder.limit_price = (TextView)convertView.findViewById(R.id.coupon_item_limit_price);
		
		
		holder.topic.setText(obj.getString("topic"));
		holder.limit.setText(obj.getString("module.name"));

		// Times are formatted in the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm" , Locale.getDefault());
		  // tim_start and tim_expire hold seconds and are multiplied by 1000 for Date's
		  // milliseconds, so 60 becomes 60000. A non-numeric value throws NumberFormatException.
		  Date dt_s = new Date(Long.parseLong(obj.getString("tim_start"))*1000);
		  Date dt_e = new Date(Long.parseLong(obj.getString("tim_expire"))*1000);
		holder.timeStart.setText("开始时间: " + sdf.format(dt_s) );
		holder.timeExpire.setText("结束时间: " + sdf.format(dt_e));

		holder.coupon_price.setText(obj.getString("money"));
		// Wraps price_lowest in fixed text; a value of 100 gives 满100可使用.
		holder.limit_price.setText("满"+obj.getString("price_lowest")+"可使用");

		return convertView;
	}
}
