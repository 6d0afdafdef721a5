/*
 * Holds the text views of one coupon list row so they can be reused.
 */
package soltarex.app.page.my.coupon;

import android.widget.TextView;

class ViewHolder {
    TextView timeStart;
    TextView timeExpire;
    TextView coupon_price;
    TextView limit_price;
    TextView topic;
    TextView limit;


}
