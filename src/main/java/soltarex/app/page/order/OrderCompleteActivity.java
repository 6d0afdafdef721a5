/*
 * Shows the details of one finished order. onCreate reads the operation type and order number from
 * the launch bundle, binds the layout's row containers and text fields, sets up the full-screen
 * bars, and then asks the server for "order.info" with that order number. The success callback
 * fills the text fields. It also shows or hides rows according to the operation type and the
 * iswash, ispark and coupon values in the response. The full-screen setup and the callback both
 * use the operation field, so the bundle must be read before either runs.
 */
package soltarex.app.page.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;
import soltarex.app.utils.UType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.utilCommon;

/**
 * Describe：完成订单视图
 */
public class OrderCompleteActivity extends AppActivity {

    View systemBar;
    View headbar;
    /**
     * Operation type from the bundle, which stays 0 when no bundle was passed. It chooses which
     * sections the callback shows and is also passed to the full-screen setup.
     */
    int operation = 0;
    String orderno  = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initBundle supplies operation and orderno, initView assigns systemBar
        // and headbar, and initFullScreenBar needs all of these. initData runs last because its
        // callback writes into the bound views.
        initBundle();
        initView();
        initFullScreenBar();
        initData();
    }

    @Override
    public int getLayoutID(){
        return R.layout.order_ordercomplete;
    }


    private void initBundle() {
        if (this.ctl.bundle!=null) {
            // Bundle.getInt returns 0 for a missing key and getString returns null, so an absent
            // order number replaces the empty default with null.
            this.operation = this.ctl.bundle.getInt("operation");
            this.orderno = this.ctl.bundle.getString("orderno");
        }
    }


    /**
     * 全屏处理
     */
    private void initFullScreenBar(){
        ArrayList<View> list = new ArrayList<View>();
        list.add(systemBar);
        list.add(headbar);
        // systemBar is passed both on its own and inside the list, together with operation, to the
        // shared full-screen helper.
        UFullScreen.initFullScreenBar(getActivity(),systemBar,list,operation);
    }

    /**
     * Row containers whose visibility the response callback toggles; the _txt fields below hold
     * the values shown inside them.
     */
    View park_la;
    View agent_la;
    View orderno_la;
    View plate_la;
    View transmit_address_give_la;
    View transmit_time_give_la;
    View  transmit_address_get_la;
    View transmit_time_get_la;
    View  transmit_driver_la;
    View  transmit_driver2_la;
    View  park_time_la;
    View  park_fee_la;
    View  wash_fee_la;
    View  driver_fee_la;
    View  total_fee_la;
    View  coupon_la;
    View  pay_fee_la;
    View park_address_la;

    TextView orderno_txt;
    TextView account_txt;
    TextView plate_txt;
    TextView transmit_address_give_txt;
    TextView transmit_time_give_txt;
    TextView transmit_address_get_txt;
    TextView transmit_time_get_txt;
    TextView transmit_driver_txt;
    TextView transmit_driver2_txt;
    TextView park_time_txt;
    TextView park_fee_txt;
    TextView wash_type_txt;
    TextView wash_fee_txt;
    TextView driver_fee_txt;
    TextView total_fee_txt;
    TextView coupon_txt;
    TextView pay_fee_txt;
    TextView park_address_txt;
    TextView transmit_address_key_txt;

    /**
     * 视图初始化
     */
    private void initView(){
        ctl.headbar.setTitle("订单详情");
        systemBar = $(R.id.order_ordercomplete_sysyem_bg);
        headbar = $(R.id.headbar);
        park_la = $(R.id.order_ordercomplete_park_la);
        agent_la = $(R.id.order_ordercomplete_agent_la);
        orderno_la = $(R.id.order_ordercomplete_no_la);
        plate_la = $(R.id.order_ordercomplete_plate_la);
        transmit_address_give_la = $(R.id.order_ordercomplete_give_address_la);
        transmit_time_give_la = $(R.id.order_ordercomplete_give_time_la);
        transmit_address_get_la  = $(R.id.order_ordercomplete_get_address_la);
        transmit_time_get_la  = $(R.id.order_ordercomplete_get_time_la);
        transmit_driver_la  = $(R.id.order_ordercomplete_driver_la);
        transmit_driver2_la  = $(R.id.order_ordercomplete_driver2_la);
        park_time_la  = $(R.id.order_ordercomplete_time_la);
        park_fee_la  = $(R.id.order_ordercomplete_park_fee_la);
        wash_fee_la  = $(R.id.order_ordercomplete_wash_fee_la);
        driver_fee_la  = $(R.id.order_ordercomplete_driver_fee_la);
        total_fee_la  = $(R.id.order_ordercomplete_total_fee_la);
        coupon_la  = $(R.id.order_ordercomplete_coupon_la);
        pay_fee_la  = $(R.id.order_ordercomplete_pay_fee_la);
        park_address_la  = $(R.id.order_ordercomplete_park_address_la);

        orderno_txt = (TextView) $(R.id.order_ordercomplete_no_txt);
        account_txt = (TextView) $(R.id.order_ordercomplete_account_txt);
        plate_txt = (TextView) $(R.id.order_ordercomplete_plate_txt);
        transmit_address_give_txt = (TextView) $(R.id.order_ordercomplete_give_address_txt);
        transmit_time_give_txt = (TextView) $(R.id.order_ordercomplete_give_time_txt);
        transmit_address_get_txt = (TextView) $(R.id.order_ordercomplete_get_address_txt);
        transmit_time_get_txt = (TextView) $(R.id.order_ordercomplete_get_time_txt);
        transmit_driver_txt = (TextView) $(R.id.order_ordercomplete_driver_txt);
        transmit_driver2_txt = (TextView) $(R.id.order_ordercomplete_driver2_txt);
        park_time_txt = (TextView) $(R.id.order_ordercomplete_time_txt);
        park_fee_txt = (TextView) $(R.id.order_ordercomplete_park_fee_txt);
        wash_fee_txt = (TextView) $(R.id.order_ordercomplete_wash_fee_txt);
        wash_type_txt = (TextView) $(R.id.order_ordercomplete_wash_type_txt);
        driver_fee_txt = (TextView) $(R.id.order_ordercomplete_driver_fee_txt);
        total_fee_txt = (TextView) $(R.id.order_ordercomplete_total_fee_txt);
        coupon_txt = (TextView) $(R.id.order_ordercomplete_coupon_txt);
        pay_fee_txt = (TextView) $(R.id.order_ordercomplete_pay_fee_txt);

        park_address_txt = (TextView) $(R.id.order_ordercomplete_park_address_txt);

    }


    /**
     *  数据读取与显示
     */
    private void initData(){
        // Only a success listener is registered, so a failed request leaves every view as the
        // layout defined it.
        AppRequest areq = requestAPI("order.info");
        areq.pushVar("orderno",orderno);
        areq.request(new AppResponse.ListenerSucceed() {
            @Override
            public void onSucceed(AppDataI dataObj) {

                // The flags arrive as strings and are converted to int; below, only zero versus
                // nonzero matters.
                int iswash = utilCommon.toInt(dataObj.getString("iswash"));
                int ispark = utilCommon.toInt(dataObj.getString("ispark"));

                // Concatenating with an empty string turns any value into text, including null,
                // which becomes the word null.
                orderno_txt.setText(""+orderno);
                account_txt.setText(""+ua.get("account"));
                plate_txt.setText(""+dataObj.getString("car.lp"));
                // Wash-only operations hide the whole parking section; every other operation shows
                // the parking time and fee.
                if (operation==UType.REVIEWWASH || operation==UType.NOWWASH){
                    park_la.setVisibility(View.GONE);
                }
                else{
                    park_la.setVisibility(View.VISIBLE);
                    park_time_txt.setText(""+dataObj.getString("park.times"));
                    park_fee_txt.setText(""+dataObj.getString("park.fee"));
                }

                // HOMEPARK shows the parking address in place of the agent section with its
                // handover times, addresses and driver fee.
                if (operation==UType.HOMEPARK){
                    agent_la.setVisibility(View.GONE);
                    park_address_la.setVisibility(View.VISIBLE);
                    park_address_txt.setText(""+dataObj.getString("park_address"));
                }
                else{
                    agent_la.setVisibility(View.VISIBLE);
                    park_address_la.setVisibility(View.GONE);
                    // A new formatter is made for each response, printing minute precision on a
                    // 24-hour clock in the default locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    // draw_tim and return_tim are whole seconds since the epoch, scaled to
                    // milliseconds: 60 becomes 60000, one minute past the epoch, then printed in
                    // the device's default time zone. Long.parseLong throws NumberFormatException
                    // when the text is not a number, which includes the word null produced by the
                    // concatenation.
                    Date dt_give = new Date(Long.parseLong(""+dataObj.getString("draw_tim"))*1000L);
                    Date dt_get = new Date(Long.parseLong(""+dataObj.getString("return_tim"))*1000L);

                    transmit_time_give_txt.setText(format.format(dt_give));
                    transmit_address_give_txt.setText(""+dataObj.getString("draw_address"));
                    transmit_time_get_txt.setText(format.format(dt_get));
                    transmit_address_get_txt.setText(""+dataObj.getString("return_address"));

                    driver_fee_txt.setText(""+dataObj.getString("driver.fees"));
                }

                // These two fields are set without the empty-string prefix, so each shows the
                // response string exactly as returned.
                total_fee_txt.setText(dataObj.getString("amounts"));
                pay_fee_txt.setText(dataObj.getString("amount"));
                // The row depends on the coupon field being present and non-empty, but it displays
                // coupon.money with a minus sign, so a value of 5 reads -5.
                if (dataObj.getString("coupon")==null || "".equals(dataObj.getString("coupon"))){
                    coupon_la.setVisibility(View.GONE);
                }
                else{
                    coupon_la.setVisibility(View.VISIBLE);
                    coupon_txt.setText("-"+dataObj.getString("coupon.money"));
                }

                // Any nonzero iswash shows the wash type and fee; zero hides the whole row.
                if (iswash==0){
                    wash_fee_la.setVisibility(View.GONE);
                }
                else{
                    wash_type_txt.setText(""+dataObj.getString("wash.type"));
                    wash_fee_txt.setText(""+dataObj.getString("wash.fee"));
                    wash_fee_la.setVisibility(View.VISIBLE);
                }
                // The parking-fee row follows ispark alone, separately from the parking-section
                // visibility chosen by operation above.
                if (ispark==0)  park_fee_la.setVisibility(View.GONE);
                else park_fee_la.setVisibility(View.VISIBLE);
            }
        });
    }

}
