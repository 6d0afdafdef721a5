/*
 * Binds each order JSON object to one row of the order item layout, filling order number, place
 * title and icon, address, status, amount, times and wash information. The AppAdapterJ base calls
 * renderView per row with the row view already supplied, and every value is read by string key
 * from that row's object. The fragment passed in is kept both as the owning page and as the
 * MyOrderControl target for pay, cancel and remove actions.
 */
package soltarex.app.page.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.utils.UType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppPageFragment;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

public class MyOrderAdapter extends AppAdapterJ {
    AppPageFragment fragment;
    private String type;
    MyOrderControl myOrderControl;

    /**
     * Holds one row's view references; a new holder is built on every renderView call rather than
     * kept on the row.
     */
    class ViewHolder {
        ImageView img;
        TextView orderno; //订单号
        TextView topic; //订单地点标题
        TextView address; //订单地点
        TextView status; //订单状态
        TextView total_fee; //订单金额
        TextView detail; //订单详情
        TextView wash_txt; // 清洗
        View wash_la;
        TextView ordertime_txt; //下单时间
        TextView drawtime_txt; //预约交车时间
        TextView returntime_txt; //取车时间
    }

    /**
     * The fragment parameter is typed MyOrderFragment so the same object can be stored both as an
     * AppPageFragment and as the MyOrderControl implementation.
     */
    public MyOrderAdapter(utilJSONArray objs, MyOrderFragment fragment, Context context, int layout, String type) {
        super(objs, context, layout);
        this.layout = layout;
        this.type = type;
        this.fragment = fragment;
        this.myOrderControl = fragment;
    }

    @Override
    public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
        ViewHolder holder = new ViewHolder();

        holder.img = (ImageView) convertView.findViewById(R.id.order_myorder_item_img);
        holder.orderno = (TextView) convertView.findViewById(R.id.order_myorder_item_orderno);
        holder.topic = (TextView) convertView.findViewById(R.id.order_myorder_item_topic);
        holder.address = (TextView) convertView.findViewById(R.id.order_myorder_item_address);
        holder.status = (TextView) convertView.findViewById(R.id.order_myorder_item_status);
        holder.total_fee = (TextView) convertView.findViewById(R.id.order_myorder_item_fee);
        holder.detail = (TextView) convertView.findViewById(R.id.order_myorder_item_detail);
        holder.wash_txt = (TextView) convertView.findViewById(R.id.order_myorder_item_wash_txt);
        holder.wash_la = convertView.findViewById(R.id.order_myorder_item_wash_la);
        holder.ordertime_txt = (TextView) convertView.findViewById(R.id.order_myorder_item_ordertime);
        holder.drawtime_txt = (TextView) convertView.findViewById(R.id.order_myorder_item_drawtime);
        holder.returntime_txt = (TextView) convertView.findViewById(R.id.order_myorder_item_returntime);

        // tim is a Unix time in seconds, so it is multiplied by 1000 for Date; e.g. 1 becomes 1000
        // ms, one second past the epoch, shown in the device's zone. Long.parseLong throws if tim
        // is missing or not numeric.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dt = new Date(Long.parseLong(obj.getString("tim")) * 1000L);
        holder.ordertime_txt.setText("下单时间: " + format.format(dt));
        holder.drawtime_txt.setText("交车时间: " + obj.getString("draw_time"));
        // The pickup time row is shown only when return_tim is present and non-empty, and is
        // hidden with GONE so it takes no space.
        if(obj.getString("return_tim") != null && !"".equals(obj.getString("return_tim"))){
            holder.returntime_txt.setVisibility(View.VISIBLE);
            holder.returntime_txt.setText("取车时间: " + obj.getString("return_time"));
        } else {
            holder.returntime_txt.setVisibility(View.GONE);
        }

        if (obj.getString("types") != null) {
            // The icon follows integer division by 3: types 0 to 2 give quotient 0 and the parking
            // logo, 3 to 5 give 1 and the wash logo, and any other quotient falls back to the
            // parking logo.
            int types = utilCommon.toInt(obj.getString("types"));
            holder.topic.setText(UType.getOperationTableName(types));
            if (types / 3 == 0) {
                holder.img.setBackgroundResource(R.drawable.logo_park);
            } else if (types / 3 == 1) {
                holder.img.setBackgroundResource(R.drawable.logo_wash);
            } else {
                holder.img.setBackgroundResource(R.drawable.logo_park);
            }
        }

        // An order counts as having wash service only when iswash is exactly the string 1; then
        // the wash name is shown, otherwise a fixed no-wash label.
        if (obj.getString("iswash") != null && "1".equals(obj.getString("iswash"))) {
            holder.wash_la.setVisibility(View.VISIBLE);
            holder.wash_txt.setText(obj.getString("wash.name"));
        } else {
            holder.wash_la.setVisibility(View.VISIBLE);
            holder.wash_txt.setText("无洗车服务");
        }
        holder.orderno.setText("订单号: " + obj.getString("orderno"));
        // Concatenating with an empty string turns a null field into the text null rather than
        // passing null to setText.
        holder.address.setText("" + obj.getString("now_address"));
        holder.total_fee.setText("" + obj.getString("amount"));
        holder.status.setText(obj.getString("status.name"));

        return convertView;
    }

    /**
     * Actions a row can ask for on an order, implemented by MyOrderFragment: pay with order number
     * and amount, cancel, or remove.
     */
    public interface MyOrderControl {
        public void payOrder(String order, String amount);

        public void cancelOrder(String order);

        public void delectOrder(String order);
    }

}
