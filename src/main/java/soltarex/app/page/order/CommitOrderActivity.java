/*
 * Builds the order form shared by parking and car-wash services, choosing its layout from the
 * inherited operation code and the values passed in ctl.bundle. onCreate binds views, starts two
 * server requests (order terms and the default car), reads the bundle, wires listeners and then
 * lays out the operation-specific rows, in that order. A single onClick handler serves the form
 * rows, the wash-type banners and the buttons of the time-picker dialog, and it writes the shared
 * fields appt_time, return_time, wash_choice and select_carno. commit checks those fields, posts
 * an order.create request and, on success, opens the next page chosen by operation.
 */
package soltarex.app.page.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.page.my.car.CarActivity;
import soltarex.app.utils.UType;
import soltarex.app.widget.textview.DatePicker;
import soltarex.app.widget.textview.TimePicker;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UITableBanner;

// 下单页面（停车、洗车下单通用界面）
public class CommitOrderActivity extends FullScreenActivity implements
		OnClickListener {
	/**
	 * Location, address, price and region come from ctl.bundle in initBundle and are posted
	 * unchanged by commit.
	 */
	String lat = "";
	String lng = "";
	String address = "";
	String price = "";
	/**
	 * Key of the chosen wash type, "0", "1" or "2", used both to look up wash_map and as the
	 * posted wash_type; it keeps its last value even when washing is switched off.
	 */
	String wash_choice="0";
	String regionno = "";
	/**
	 * Car number posted with the order; it stays empty until the default-car response or the car
	 * picker fills it, and commit refuses to submit while it is empty.
	 */
	String select_carno = "";
	/**
	 * park_iswash records the wash toggle on the parking layout, and wash_ispark records the park
	 * toggle on the washing layout; commit reads only the one that matches the current layout.
	 */
	boolean park_iswash = false;
	boolean wash_ispark = false;
	String homepark_storeid = "";
	String homepark_price = "";
	String homepark_time = "";
	/**
	 * Tells the dialog's confirm button which night-wash field to fill: "give" fills the hand-over
	 * time and appt_time, anything else fills the pick-up time and return_time.
	 */
	String night_time_select="give";
	View account_la;
	View address_la;
	TextView account_txt;
	TextView plate_txt;
	TextView address_txt;
	TextView driver_fees_txt;
	TextView prompt_txt;
	EditText phone_edt;
	EditText linkman_edt;
	View plate_la;
	View phone_la;
	View wash_choice_la;
	// 选择性别
	UITableBanner male;
	UITableBanner female;
	
	// 洗车模块
	View wash_la;
	View wash_review_time_la;
	View wash_give_time_la;
	View wash_get_time_la;
	View wash_park_price_la;
	TextView wash_review_time_txt;
	TextView wash_give_time_txt;
	TextView wash_get_time_txt;
	TextView wash_park_price_txt;
	
	//停车模块
	View park_la;
	View park_review_time_la;
	View park_time_la;
	View park_price_la;
	TextView park_review_time_txt;
	TextView park_time_txt;
	TextView park_price_txt;
	
	View park_select_iswash;
	View wash_select_ispark;
	
	View iswash_true;
	View iswash_false;
	ImageView iswash_true_img;
	ImageView iswash_false_img;
	View ispark_true;
	View ispark_false;
	ImageView ispark_true_img;
	ImageView ispark_false_img;
	// 洗车类型
	UITableBanner wash_qucik;
	UITableBanner wash_common;
	UITableBanner wash_fine;
	Button commit;
	Dialog dialog;
	DatePicker datepick;
	TimePicker timepick;
	/**
	 * Both times are kept as "yyyy-MM-dd HH:mm"-style strings, because TimeControl parses them
	 * back with that pattern.
	 */
	String appt_time="";
	String return_time="";
	int mYear;
	int mMonth;
	int mDay;
	int mHour;
	int mMinute;
	
	View systemBar;
	View headBar;
	/**
	 * Filled from the order-terms response; each value is a comma list whose first field is a
	 * name, second a price and optional third a minimum number of hours.
	 */
	HashMap<String,String> wash_map;
	/**
	 * initView must run before initData, because initData writes into the views it binds.
	 * initBundle must run before setOperationView, which reads price and the own-spot fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initBundle();
		initControl();
		setOperationView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 选车回调持有本页，页面销毁时放开
		CarActivity.setCarSelector(null);
	}

	public void initView() {
		ctl.headbar.setTitle("下单");
		plate_la = $(R.id.order_commitorder_plate_la);
		phone_la = $(R.id.order_commitorder_phone_la);
		wash_choice_la = $(R.id.order_commitorder_wash_choice_la);
		prompt_txt= (TextView)$(R.id.order_commitorder_prompt_txt);
		account_txt = (TextView) $(R.id.order_commitorder_account_txt);
		address_txt = (TextView) $(R.id.order_commitorder_address_txt);
		plate_txt = (TextView) $(R.id.order_commitorder_plate_txt);
		phone_edt = (EditText) $(R.id.order_commitorder_phone_edt);
		linkman_edt = (EditText) $(R.id.order_commitorder_linkman_txt);
		driver_fees_txt = (TextView) $(R.id.order_commitorder_driver_fees_txt);
		male = (UITableBanner) $(R.id.order_commit_male_table);
		female = (UITableBanner) $(R.id.order_commit_female_table);
		
		//是否洗车、是否停车选择
		park_select_iswash = $(R.id.park_select_iswash);
		wash_select_ispark = $(R.id.wash_select_ispark);
		
		wash_la = $(R.id.order_commitorder_wash);
		wash_review_time_la = $(R.id.order_commitorder_wash_review_la);
		wash_give_time_la = $(R.id.order_commitorder_wash_time_give_la);
		wash_get_time_la = $(R.id.order_commitorder_wash_time_get_la);
		wash_park_price_la = $(R.id.order_commitorder_wash_park_price_la);
		wash_review_time_txt = (TextView) $(R.id.order_commitorder_wash_review_txt);
		wash_give_time_txt = (TextView) $(R.id.order_commitorder_wash_time_give_txt);
		wash_get_time_txt = (TextView) $(R.id.order_commitorder_wash_time_get_txt);
		wash_park_price_txt = (TextView) $(R.id.order_commitorder_wash_park_price_txt);
		
		park_la = $(R.id.order_commitorder_park);
		park_review_time_la = $(R.id.order_commitorder_park_review_la);
		park_time_la = $(R.id.order_commitorder_park_time_la);
		park_price_la = $(R.id.order_commitorder_park_price_la);
		park_review_time_txt = (TextView) $(R.id.order_commitorder_park_review_txt);
		park_time_txt = (TextView) $(R.id.order_commitorder_park_time_txt);
		park_price_txt = (TextView) $(R.id.order_commitorder_park_price_txt);
		
		
		
		iswash_true = $(R.id.order_commitorder_iswash_true);
		iswash_false = $(R.id.order_commitorder_iswash_false);
		iswash_true_img = (ImageView) $(R.id.order_commitorder_iswash_true_img);
		iswash_false_img = (ImageView) $(R.id.order_commitorder_iswash_false_img);
		ispark_true = $(R.id.order_commitorder_ispark_true);
		ispark_false = $(R.id.order_commitorder_ispark_false);
		ispark_true_img = (ImageView) $(R.id.order_commitorder_ispark_true_img);
		ispark_false_img = (ImageView) $(R.id.order_commitorder_ispark_false_img);
		wash_qucik = (UITableBanner) $(R.id.order_commitorder_wash_quick);
		wash_common = (UITableBanner) $(R.id.order_commitorder_wash_common);
		wash_fine = (UITableBanner) $(R.id.order_commitorder_wash_fine);
		commit = (Button) $(R.id.order_commitorder_commit);
	}

	/**
	 * Fills the contact fields from the user account, then sends two requests whose success
	 * callbacks update the wash-type banners and the plate row.
	 */
	public void initData() {
		phone_edt.setText(""+ua.get("account"));
		linkman_edt.setText(""+ua.get("names"));
		ctl.headbar.setTitle(UType.getOperationTableName(operation));
		//获取下单配置
		AppRequest areq = requestAPI("order.term");
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				// The terms response must provide exactly three wash types; any other count shows
				// a tip and closes the page, so the banners are never left unlabelled.
				driver_fees_txt.setText(dataObj.getString("driver.fees") + "元");
				getWashChoice(dataObj.getString("wash_type"));
				if(wash_map.size()==3)
				{
					wash_qucik.setText(getWashBanner(wash_map.get("0")));
					wash_common.setText(getWashBanner(wash_map.get("1")));
					wash_fine.setText(getWashBanner(wash_map.get("2")));
				}
				else
				{
					tips("洗车配置获取错误");
					getActivity().finish();
				}
			}
		});

		
		//获取车牌
		AppRequest areq_car = requestAPI("car.manage");
		// Asks for the user's default car; the plate and car number are taken only when the
		// returned plate is non-empty, otherwise the user must pick a car.
		areq_car.pushVar("action", "default");
		areq_car.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				if (dataObj.getString("lp") != null
						&& !"".equals(dataObj.getString("lp"))) {
					plate_txt.setText("" + dataObj.getString("lp"));
					select_carno = dataObj.getString("carno");
				}
			}
		});

	}
	
	
	/**
	 * Splits "key=value" pairs separated by ';' into wash_map. For example
	 * "0=A,20;1=B,30,2;2=C,50,3" yields three entries keyed "0", "1" and "2". Every segment must
	 * contain '=', and a repeated key keeps its last value.
	 */
	public void getWashChoice(String wash)
	{
		wash_map = new HashMap<String,String>();
		String[] wash_types = wash.split("[;]");
		for(int i=0;i<wash_types.length;i++)
		{
			String[] wash_items = wash_types[i].split("[=]");
			String key = wash_items[0];
			String value = wash_items[1];
			wash_map.put(key, value);	
		}
	}
	
	/**
	 * Builds a two-line banner label of name and price; "A,20" becomes "A", a line break, then
	 * "20元".
	 */
	public String getWashBanner(String txt)
	{
		String[] item= txt.split("[,]");
		return item[0]+"\n"+item[1]+"元";
	}
	
	/**
	 * Same first two fields as getWashBanner, but joined on one line by three spaces.
	 */
	public String getWashFee(String txt)
	{
		String[] item= txt.split("[,]");
		return item[0]+"   "+item[1]+"元";
	}
	
	/**
	 * Returns the third comma field as the minimum hours, or "1" when there is none: "C,50,3"
	 * gives "3", and "A,20" gives "1".
	 */
	public String getWashTime(String txt)
	{
		String[] item= txt.split("[,]");
		if(item.length>=3)
			return item[2];
		else
			return "1";
	}
	/**
	 * The store id, price and time of a user's own spot are read only for HOMEPARK orders; for
	 * other operations they stay empty.
	 */
	public void initBundle() {
		lat = ctl.bundle.getString("lat");
		lng = ctl.bundle.getString("lng");
		address = ctl.bundle.getString("address");
		price = ctl.bundle.getString("price");
		regionno = ctl.bundle.getString("regionno");
		if (operation == UType.HOMEPARK) {
			homepark_storeid = ctl.bundle.getString("storeid");
			homepark_price = ctl.bundle.getString("park_price");
			homepark_time = ctl.bundle.getString("park_time");
		}
	}

	private void setCommmonView() {
		account_txt.setText(ua.get("account"));
		address_txt.setText(address);
		plate_txt.setText("请选择爱车");
	}

	/**
	 * Computes "now" and "now plus one hour" in the same pattern TimeControl parses; for example,
	 * at 09:30 reviewdate is 10:30. Both times default to now, and the reservation cases below
	 * move them to the later value.
	 */
	private void setOperationView() {
		setCommmonView();
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		Date nowDate=new Date(System.currentTimeMillis());
		String nowdate=df.format(nowDate);
		Date reviewDate=new Date(System.currentTimeMillis()+1*3600*1000);
		String reviewdate=df.format(reviewDate);
		return_time=nowdate;
		appt_time=nowdate;
		// Integer division by 3 splits the operation codes: a quotient of 0 selects the parking
		// layout, and any other quotient selects the washing layout.
		if(operation/3==0)//停车
		{
			wash_la.setVisibility(View.GONE);
			park_la.setVisibility(View.VISIBLE);
			park_price_la.setVisibility(View.VISIBLE);
			wash_select_ispark.setVisibility(View.GONE);
			// An own spot shows its fixed time and price from the bundle, and its time row is made
			// non-clickable so it cannot be changed.
			if (operation == UType.HOMEPARK) {
				//如果是自有车位
				park_price_txt.setText("" + homepark_price);
				park_time_txt.setText(homepark_time);
				park_time_la.setClickable(false);
			} else {
				park_price_txt.setText("" + price);
				wash_park_price_txt.setText("" + price);
			}
			park_review_time_la.setVisibility(View.GONE);//预约交车时间
			park_time_la.setVisibility(View.GONE);//预计取车时间
			park_select_iswash.setVisibility(View.VISIBLE);//选择是否洗车
			setIsWash(false);
		}
		else//洗车
		{
			wash_la.setVisibility(View.VISIBLE);
			park_la.setVisibility(View.GONE);
			wash_select_ispark.setVisibility(View.VISIBLE);
			wash_get_time_la.setVisibility(View.GONE);//还车时间
			wash_give_time_la.setVisibility(View.GONE);//交车时间
			wash_review_time_la.setVisibility(View.GONE);//预交车时间
			park_select_iswash.setVisibility(View.GONE);
			wash_park_price_txt.setText("" + price);
			setIsPark(false);
			wash_qucik.setPress();
		}

		// After the shared layout is set, each reservation or night-wash operation reveals its own
		// time rows and makes them open the time dialog.
		switch (operation) {
		case UType.REVIEWPARK:
			park_review_time_la.setVisibility(View.VISIBLE);
			park_review_time_la.setOnClickListener(this);
			return_time=reviewdate;
			appt_time=reviewdate;
			break;
		case UType.HOMEPARK://自有车位
			park_time_la.setVisibility(View.VISIBLE);
			break;
		case UType.REVIEWWASH:
			return_time=reviewdate;
			appt_time=reviewdate;
			wash_review_time_la.setVisibility(View.VISIBLE);
			wash_review_time_la.setOnClickListener(this);
			break;
		case UType.NIGHTWASH://小夜洗
			wash_get_time_la.setVisibility(View.VISIBLE);
			wash_give_time_la.setVisibility(View.VISIBLE);
			wash_get_time_la.setOnClickListener(this);
			wash_give_time_la.setOnClickListener(this);
			break;
		default:
			break;
		}
		park_review_time_txt.setText(""+appt_time);
		wash_review_time_txt.setText(""+appt_time);
	}

	/**
	 * Returns the resource id of this page's system bar; setChangeColorViewList returns the system
	 * bar and then the head bar.
	 */
	public int setSystemBar() {
		return R.id.order_commitorder_systembar;
	}

	public ArrayList<View> setChangeColorViewList() {
		systemBar = $(R.id.order_commitorder_systembar);
		headBar = $(R.id.headbar);
		ArrayList<View> list_color = new ArrayList<View>();
		list_color.add(systemBar);
		list_color.add(headBar);
		return list_color;
	}	
	

	/**
	 * The review-time rows get listeners here for every operation, but they are only reachable
	 * when setOperationView makes them visible.
	 */
	public void initControl() {
		plate_la.setOnClickListener(this);
		park_review_time_la.setOnClickListener(this);
		wash_review_time_la.setOnClickListener(this);
		commit.setOnClickListener(this);
		// The cursor is shown only while the field has focus.
		phone_edt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				phone_edt.setCursorVisible(hasFocus);
			}
		});
		linkman_edt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				linkman_edt.setCursorVisible(hasFocus);
			}
		});
		initIsWash();
		initIsPark();
		initWashChoice();
		initGenderTableBanner();
	}

	/**
	 * Both banners receive the same list, which forms a single two-item gender group.
	 */
	private void initGenderTableBanner() {
		ArrayList<UITableBanner> list = new ArrayList<UITableBanner>();
		list.add(male);
		list.add(female);
		male.setTableBanner(list);
		female.setTableBanner(list);
		// Account gender "1" presses male and "2" presses female; any other value falls back to
		// male.
		if(ua.get("gender").equals("1"))
		{
			male.setPress();
		}
		else if(ua.get("gender").equals("2"))
		{
			female.setPress();
		}
		else
		{
			male.setPress();
		}
		male.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				male.setPressStatus();
			}
		});
		female.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				female.setPressStatus();
			}
		});
	}

	public void initIsWash() {
		iswash_true.setOnClickListener(this);
		iswash_false.setOnClickListener(this);
	}

	public void initIsPark() {
		ispark_true.setOnClickListener(this);
		ispark_false.setOnClickListener(this);

	}

	public void initWashChoice() {
		List<UITableBanner> list = new ArrayList<UITableBanner>();
		list.add(wash_qucik);
		list.add(wash_common);
		list.add(wash_fine);
		wash_qucik.setTableBanner(list);
		wash_common.setTableBanner(list);
		wash_fine.setTableBanner(list);
		wash_qucik.setOnClickListener(this);
		wash_common.setOnClickListener(this);
		wash_fine.setOnClickListener(this);
	}

	public int getLayoutID() {
		return R.layout.order_commitorder;
	}

	/**
	 * Resets both indicators and then highlights the chosen one. Turning washing on enables the
	 * three type banners, shows the prompt and presses the quick type with key "0"; turning it off
	 * disables and unpresses them.
	 */
	public void setIsWash(boolean iswash) {
		park_iswash = iswash;
		setIsWashNormal();
		setWashChoice(iswash);
		if (iswash) {
			prompt_txt.setVisibility(View.VISIBLE);
			iswash_true_img.setBackgroundResource(R.drawable.point_select);
			wash_qucik.setPressStatus();
			wash_choice="0";
		} else {
			prompt_txt.setVisibility(View.GONE);
			iswash_false_img.setBackgroundResource(R.drawable.point_select);
			setAllChoiceNormal();
		}
	}

	/**
	 * On the washing layout, the parking price row appears only when parking is added.
	 */
	public void setIsPark(boolean ispark) {
		wash_ispark = ispark;
		setIsParkNormal();
		if (ispark) {
			wash_park_price_la.setVisibility(View.VISIBLE);
			ispark_true_img.setBackgroundResource(R.drawable.point_select);
		} else {
			wash_park_price_la.setVisibility(View.GONE);
			ispark_false_img.setBackgroundResource(R.drawable.point_select);
		}

	}

	/**
	 * The banners accept clicks only while washing is selected.
	 */
	public void setWashChoice(boolean iswash) {
		wash_qucik.setClickable(iswash);
		wash_common.setClickable(iswash);
		wash_fine.setClickable(iswash);
	}

	public void setIsWashNormal() {
		iswash_true_img.setBackgroundResource(R.drawable.point_normal);
		iswash_false_img.setBackgroundResource(R.drawable.point_normal);
	}

	public void setIsParkNormal() {
		ispark_true_img.setBackgroundResource(R.drawable.point_normal);
		ispark_false_img.setBackgroundResource(R.drawable.point_normal);
	}

	/**
	 * Called on the quick banner, which shares its group list with the other two.
	 */
	public void setAllChoiceNormal() {
		wash_qucik.setAllNormal();
	}

	/**
	 * One handler serves the form rows, the wash banners and the two buttons of the time dialog
	 * (bt_cancel and bt_conftime) that showtimeselect wires to this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bt_cancel:
			dialog.dismiss();
			break;	
		case R.id.order_commitorder_plate_la:
			// The callback is stored statically on CarActivity before it is launched, so the
			// chosen car number and plate come back here; onDestroy clears it.
			CarActivity.setCarSelector(new CarActivity.CarSelector() {
				@Override
				public void getCarSelect(String carno, String plate) {
					select_carno = carno;
					plate_txt.setText(plate);
				}
			});
			// This replaces the bundle read by initBundle, which is safe only because initBundle
			// has already copied its values into fields.
			ctl.bundle = new Bundle();
			ctl.bundle.putString("action", "select");
			ctl.bundle.putInt("operation", operation);
			go(CarActivity.class);
			break;
		case R.id.order_commitorder_park_review_la:
			// Opens a new dialog only if none is showing, so repeated taps cannot stack dialogs.
			if(dialog==null||!dialog.isShowing())
			{
				showtimeselect();
			}
			break;
		case R.id.order_commitorder_wash_review_la:
			if(dialog==null||!dialog.isShowing())
			{
				showtimeselect();
			}
			break;
		case R.id.order_commitorder_wash_time_give_la:
			if(dialog==null||!dialog.isShowing())
			{
				// The target field is recorded before the dialog opens, because the confirm branch
				// reads night_time_select to decide which time to set.
				night_time_select="give";
				showtimeselect();
			}
			break;	
		case R.id.order_commitorder_wash_time_get_la:
			if(dialog==null||!dialog.isShowing())
			{
				night_time_select="get";
				showtimeselect();
			}
			break;
		case R.id.order_commitorder_iswash_true:
			setIsWash(true);
			break;
		case R.id.order_commitorder_iswash_false:
			setIsWash(false);
			break;
		case R.id.order_commitorder_wash_quick:
			wash_qucik.setPressStatus();
			wash_choice="0";
			// The prompt shows the third field of the chosen wash entry; with "0=A,20,2" it says 2
			// hours.
			prompt_txt.setText("友情提示：最短可取回车的时间为"+getWashTime(wash_map.get("0"))+"小时");
			break;
		case R.id.order_commitorder_wash_common:
			wash_common.setPressStatus();
			wash_choice="1";
			prompt_txt.setText("友情提示：最短可取回车的时间为"+getWashTime(wash_map.get("1"))+"小时");
			break;
		case R.id.order_commitorder_wash_fine:
			wash_fine.setPressStatus();
			wash_choice="2";
			prompt_txt.setText("友情提示：最短可取回车的时间为"+getWashTime(wash_map.get("2"))+"小时");
			break;
		case R.id.order_commitorder_ispark_true:
			setIsPark(true);
			break;
		case R.id.order_commitorder_ispark_false:
			setIsPark(false);
			break;
		case R.id.order_commitorder_commit:// 下单
			commit();
			break;
		case R.id.bt_conftime:
			// Calendar.MONTH counts from zero, so 1 is added to get the calendar month.
			mYear = datepick.getCalendar().get(Calendar.YEAR);
			mMonth = datepick.getCalendar().get(Calendar.MONTH)+1;
			mDay = datepick.getCalendar().get(Calendar.DAY_OF_MONTH);
			mHour = timepick.getHour();
			mMinute = timepick.getMinute();
			// The parts are not zero-padded, so hour 9 and minute 5 give "9:5"; SimpleDateFormat
			// in TimeControl still parses such values.
			String choose_time=mYear+"-"+mMonth+"-"+mDay+" "+mHour+":"+mMinute;
			switch (operation) {
			case UType.REVIEWPARK:
				park_review_time_txt.setText(choose_time);
				appt_time=choose_time;
				break;
			case UType.HOMEPARK://自有车位
				park_review_time_txt.setText(choose_time);
				appt_time=choose_time;
				break;
			case UType.REVIEWWASH:
				wash_review_time_txt.setText(choose_time);
				appt_time=choose_time;
				break;
			case UType.NIGHTWASH://小夜洗
				// For night wash, "give" sets the hand-over time and appt_time, while "get" sets
				// the pick-up time and return_time.
				if(night_time_select.equals("give"))
				{
					wash_give_time_txt.setText(choose_time);
					appt_time=choose_time;
				}
				else
				{
					wash_get_time_txt.setText(choose_time);
					return_time=choose_time;
				}
				break;
			default:
				break;
			}
			// The dialog is closed before TimeControl runs, so a time that is too early is
			// corrected after the pickers are gone; if parsing fails, the chosen time is kept.
			dialog.dismiss();
			try {
				TimeControl(choose_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Checks run in order: car, then reservation time, then phone. The first one that fails shows
	 * a tip and stops the submission.
	 */
	private void commit() {
		if (select_carno == null || "".equals(select_carno)) {
			tips("请选择需要服务的车辆");
			return;
		}
		
		// The hand-over time is required only when operation%3 is 0.
		if(operation%3==0&&(appt_time==null||"".equals(appt_time)))
		{
			tips("请选择预交车时间");
			return;
		}
		
		String linkinfo = linkman_edt.getText().toString();
		// The contact string is the typed name followed by an honorific chosen from the gender
		// banner; anything other than a pressed male banner counts as female.
		if(male.isPress())
		{
			linkinfo+="先生";
		}
		else
		{
			linkinfo+="女士";
		}
		String phone = phone_edt.getText().toString().trim();
		if (phone == null || "".equals(phone)) {
			tips("联系方式不能为空");
			return;
		}

		int ispark;
		int iswash;
		// The parking layout always posts ispark=1 and takes iswash from its toggle; the washing
		// layout always posts iswash=1 and takes ispark from its toggle.
		if(operation/3==0)
		{
			ispark=1;
			if(park_iswash)
			{
				iswash=1;
			}
			else
			{
				iswash=0;
			}
		}
		else
		{
			if(wash_ispark)
			{
				ispark=1;
			}
			else
			{
				ispark=0;
			}
			iswash=1;
		}
		
		AppRequest areq = requestAPI("order.create");
		areq.pushPost("carno", select_carno);
		areq.pushPost("lng", lng);
		areq.pushPost("lat", lat);// 地址经纬度
		areq.pushPost("phone", phone);
		areq.pushPost("address", address);
		
		areq.pushPost("appt_time", appt_time);//预交车时间
		areq.pushPost("return_time", return_time);//预计还车时间
		areq.pushPost("linkinfo", linkinfo);
		
		areq.pushPost("ispark", ispark);
		areq.pushPost("iswash", iswash);
		areq.pushPost("wash_type", wash_choice);
		
		areq.pushPost("types", operation);
		areq.pushPost("regionno", regionno);
		// The store id is posted only for own-spot orders, matching the fields read in initBundle.
		if (operation == UType.HOMEPARK)
			areq.pushPost("storeid", homepark_storeid);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				String orderno = dataObj.getString("orderno");
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("orderno", orderno);
				ctl.bundle.putString("action", "give");
				// The next page depends on operation: HOMEPARK goes to payment, operation%3 equal
				// to 1 goes to driver matching, and every other value goes to the response page.
				// Each receives the new order number with action "give".
				if(operation==UType.HOMEPARK)
					go(OrderPayActivity.class, true);
				else if(operation%3==1)
					go(FitDriverActivity.class, true);	
				else
					go(SystemResponseActivity.class,true);
			}
		});
	}

	/**
	 * Builds a new dialog on every call, using the parking or washing picker layout. It replaces
	 * datepick and timepick, which the confirm branch of onClick then reads.
	 */
	private void showtimeselect() {
		dialog = new Dialog(this, R.style.add_dialog);
		dialog.setTitle("请选择预约时间");
		View view;
		if(operation/3==0)
		{
			view = LayoutInflater.from(this).inflate(R.layout.timeselect, null);
		}
		else
		{
			view = LayoutInflater.from(this).inflate(R.layout.timeselect_b, null);
		}
		dialog.setContentView(view);
		dialog.show();
		view.findViewById(R.id.bt_conftime).setOnClickListener(this);
		view.findViewById(R.id.bt_cancel).setOnClickListener(this);
		datepick = (DatePicker) view.findViewById(R.id.date_picker);
		timepick = (TimePicker) view.findViewById(R.id.time_picker);
	}
	
	/**
	 * Parses the chosen time and, if it is earlier than one hour from now, sets both appt_time and
	 * return_time to that limit, whichever field was picked. For example, choosing 10:00 at 09:30
	 * resets both to 10:30 and shows the one-hour tip.
	 */
	public void TimeControl(String SelectTime) throws ParseException
	{
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		java.util.Date selectedTime=df.parse(SelectTime);
		Date earliestTime=new Date(System.currentTimeMillis()+1*3600*1000);
		if(selectedTime.before(earliestTime))//如果选择时间早于当前时间一小时后
		{
			String date=df.format(earliestTime);
			appt_time=date;
			return_time=date;
			park_review_time_txt.setText(date);
			wash_review_time_txt.setText(date);
			tips("预约交车需提前一个小时");
		}
	}
}
