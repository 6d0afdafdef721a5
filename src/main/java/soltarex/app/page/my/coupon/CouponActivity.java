/*
 * Runs the coupon screen: a two-page NoScrollViewPager switched by two tab areas, plus a header
 * action that opens CouponScanActivity. onCreate reads operation from ctl.bundle, builds the
 * views, wires the tab clicks and pads the system bar when it can be transparent. It then applies
 * a main colour chosen by operation / 3 to the system bar and header through MainColorSettings.
 * The same operation / 3 picks R.color.m or R.color.m_b for the selected tab.
 */
package soltarex.app.page.my.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.style.MainColorSettings;
import soltarex.app.widget.scrollview.NoScrollViewPager;

import java.util.ArrayList;

import vdcs.app.AppPageFragmentActivityi;
import vdcs.app.ui.UISystemBar;

public class CouponActivity extends AppPageFragmentActivityi implements View.OnClickListener {
    View system_bar ;
    View heardbar;
    NoScrollViewPager viewPager;
    String isuse = "";
    int operation =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the header click reads operation, and setMainStyle
        // must run after initView, because it needs system_bar and heardbar.
        initBundle();
        initView();
        initControl();

        if(UISystemBar.setSystemBarTransparent(getActivity())){
            setSystemBarBg(system_bar);
        };

        setMainStyle();
    }


    public void initBundle(){
        if(ctl.bundle!=null){
            // A missing key gives 0 from getInt, and with no bundle operation stays 0, so
            // operation / 3 is 0 in both cases.
            operation = ctl.bundle.getInt("operation");
        }
    }


    @Override
    public int getLayoutID() { return R.layout.coupon_my;  }

    View unuse_la;
    View used_la ;
    View unuse_select;
    View used_select;
    TextView unuse_txt;
    TextView used_txt;


    private void initView() {
        system_bar = $(R.id.my_coupon_sysyem_bg);
        heardbar = $(R.id.headbar);
        ctl.headbar.setTitle("我的代金券");
        ctl.headbar.setInfo("二维码");
        ctl.headbar.infoClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new bundle passes only operation on to the scan screen.
                ctl.bundle = new Bundle();
                ctl.bundle.putInt("operation",operation);
                go(CouponScanActivity.class);
            }
        });



        unuse_la = $(R.id.coupon_my_unuse_la);
        used_la = $(R.id.coupon_my_used_la);
        unuse_select = $(R.id.coupon_my_unuse_select);
        used_select = $(R.id.coupon_my_used_select);

        unuse_txt = (TextView)$(R.id.coupon_my_unuse_t);
        used_txt  = (TextView)$(R.id.coupon_my_used_t);


        viewPager = (NoScrollViewPager) findViewById(R.id.page_viewPager);
        // With two pages, a limit of 2 keeps both pages alive while switching.
        viewPager.setOffscreenPageLimit(2);
        DataAdapter adapter = new DataAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);



    }

    private void initControl(){

        unuse_la.setOnClickListener(this);
        used_la.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId() ) {
            case R.id.coupon_my_unuse_la:
                // "0" selects pager page 0 and "1" selects page 1; isuse records the choice.
                changeTable("0");
                break;
            case R.id.coupon_my_used_la:
                changeTable("1");
                break;

        }
    }


    private void changeTable(String isuse){
        this.isuse = isuse;
        // Both tabs are reset first, so only the chosen one shows the pressed colour. Any other
        // string leaves both tabs unpressed and the page unchanged.
        setAllNormal();
        if(isuse.equals("0")){
            setPress(unuse_select, unuse_txt);
            viewPager.setCurrentItem(0);
        }else if(isuse.equals("1")){
            setPress(used_select, used_txt);
            viewPager.setCurrentItem(1);

        }
    }



    public void setAllNormal(){
        unuse_select.setBackgroundResource(R.color.w);
        used_select.setBackgroundResource(R.color.w);

        unuse_txt.setTextColor(getResources().getColor(R.color.txtcolor2));
        used_txt.setTextColor(getResources().getColor(R.color.txtcolor2));

    }

    public void setPress(View view, TextView txt){

        // Integer division: operations 0 to 2 use R.color.m and 3 or more use R.color.m_b. For
        // example, 4 / 3 = 1.
        if(operation/3==0){
            setPress(view, txt, R.color.m);
        }else {
            setPress(view, txt, R.color.m_b);
        }


    }

    public void setPress(View view,TextView txt,int color_id){

        view.setBackgroundResource(color_id);
        // One colour resource serves as both the indicator background and the text colour.
        txt.setTextColor(getResources().getColor(color_id));
    }


    public void setSystemBarBg(View system_bar) {
        int top = UISystemBar.getSystembarHeight(getActivity());
        // Adds the system bar height to the existing top padding, so the bar's content starts
        // below the status bar.
        system_bar.setPadding(system_bar.getPaddingLeft(), system_bar.getPaddingTop()+top, system_bar.getPaddingRight(), system_bar.getPaddingBottom());

    }

    public void setMainStyle(){
        // Uses the same operation / 3 type as setPress, so operation 5 gives type 1.
        setMainStyle(operation/3);
    }

    /**
     * 根据订单类型重新设置主色和静色
     * @param operation_type  修改订单的类型，一个类型对应一个主色
     */
    public void setMainStyle(int operation_type){
        //执行方法，设置主色和静色,同时对需要添加皮肤效果的界面传参
        MainColorSettings.initMainColor(operation_type,setChangeColorViewList());
    }

    /**
     * Only these two views are recoloured, and both must already be looked up, which is why this
     * runs after initView.
     */
    public ArrayList<View> setChangeColorViewList(){
        ArrayList<View> list = new ArrayList<View>();
        list.add(system_bar);
        list.add(heardbar);
        return list;
    }

}
