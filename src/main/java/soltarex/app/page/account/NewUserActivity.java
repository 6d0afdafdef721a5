/*
 * Collects a new user's display name, gender and first car (plate prefix, plate number, model,
 * colour) and submits them in two chained requests. onCreate looks up the views, attaches
 * listeners and sets up the full-screen bar. Province and colour are picked from list dialogs
 * whose adapters are built on first use from resource arrays; the model comes back from a separate
 * activity through onActivityResult. commit validates the fields, sends the profile, and sends the
 * car only inside the profile's success callback; the car's success passes name and gender to
 * ua.set and closes the page.
 */
package soltarex.app.page.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.page.my.car.CarCreateSelectModelActivity;
import soltarex.app.utils.UFullScreen;
import soltarex.app.widget.imageView.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vdcs.app.AppActivity;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UITableBanner;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class NewUserActivity extends AppActivity implements View.OnClickListener{
	View systemBar,headbar;
	EditText name_edt;
	Button commit_btn;
	
	UITableBanner male,female;
	
	View province_la,cartype_la,carcolor_la,carcolor_view;
	TextView province_txt,cartype_txt,carcolor_txt;
	
	/**
	 * Stays 0 in this class; it is passed both to UFullScreen.initFullScreenBar and, as an extra,
	 * to the model-selection activity.
	 */
	int operation = 0;
	
	/**
	 * 1 for the male banner, 2 for the female one; the default of 1 matches male.setPressStatus()
	 * in initBanner.
	 */
	int gender=1;
	/**
	 * car_color holds the chosen colour name, and an empty value means no choice yet, which commit
	 * rejects; encode_color is its UTF-8 URL-encoded form, filled only in commit.
	 */
	String car_color="",encode_color="";
	/**
	 * Prefix that commit prepends to the typed plate; it keeps this default until the user picks
	 * from the province dialog.
	 */
	String province="沪";
	/**
	 * Set only in onActivityResult, so commit refuses to submit until a model has come back from
	 * the selection activity.
	 */
	String car_type="";
	EditText plate_edt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first because initControl and initFullScreenBar use the views it looks
		// up.
		initView();
		initControl();
		initFullScreenBar();
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.account_newuser;
	}
	private void initView(){
		systemBar = $(R.id.account_newuser_systembar);
		headbar = ($(R.id.headbar));
		ctl.headbar.setTitle("我的信息");

		province_la = $(R.id.account_newuser_plate_province_la);
		cartype_la = $(R.id.account_newuser_cartype_la);
		carcolor_la = $(R.id.account_newuser_carcolor_la);
		carcolor_view = $(R.id.account_newuser_color_view);
		
		male = $(R.id.account_newuser_male_table);
		female = $(R.id.account_newuser_female_table);
		
		name_edt = $(R.id.account_newuser_name_edt);
		plate_edt = $(R.id.account_newuser_plate_edt);
		province_txt = $(R.id.account_newuser_plate_province_txt);
		cartype_txt = $(R.id.account_newuser_cartype_txt);
		carcolor_txt = $(R.id.account_newuser_carcolor_txt);

		commit_btn = $(R.id.account_newuser_commit_btn);
		
		// Runs last because it needs the male and female banners fetched just above.
		initBanner();
	}
	
	private void initBanner(){
		List<UITableBanner> list = new ArrayList<UITableBanner>();
		list.add(male);
		list.add(female);
		 
		// Both banners are given the same two-item list, and male is marked pressed so the UI
		// agrees with the default gender of 1.
		male.setTableBanner(list);
		female.setTableBanner(list);
		male.setPressStatus();
		
		male.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gender = 1;
				male.setPressStatus();
			}
		});
		female.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gender = 2;
				female.setPressStatus();
			}
		});
	}
	
	private void initControl(){
		province_la.setOnClickListener(this);
		cartype_la.setOnClickListener(this);
		carcolor_la.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		
		plate_edt.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher removes itself before setText and re-adds itself afterwards;
				// otherwise setText would fire onTextChanged again and recurse without end.
				plate_edt.removeTextChangedListener(this);
				plate_edt.setText(s.toString().toUpperCase());
				// setText moves the caret, so it is put back at the end of the text.
				plate_edt.setSelection(s.toString().length());
				plate_edt.addTextChangedListener(this);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void initFullScreenBar(){
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, operation);
	}
	
	private void initColorData(){
		String[] color_txt = getResources().getStringArray(R.array.color_car_txt);
		int[] color_int = getResources().getIntArray(R.array.color_car);
		utilJSONArray arr = new utilJSONArray();
		for(int i=0;i<color_txt.length;i++){
			String color_name = color_txt[i];
			// Names and colour values are paired by index; when the int array is shorter, leftover
			// names fall back to the first colour, e.g. 5 names and 3 ints give entries 3 and 4
			// color_int[0].
			int color_value = color_int[0];
			if(i<color_int.length){
				color_value = color_int[i];
			}
			utilJSONObject obj = new utilJSONObject();
			obj.put("color_name", color_name);
			obj.put("color_value", color_value);
			arr.put(obj);
		}
		adapter_color = new ColorAdapter(arr,getActivity(),R.layout.color_list_item);
	}
	private void initProvinceData(){
		String[] province_txt = getResources().getStringArray(R.array.province_txt);
		utilJSONArray arr = new utilJSONArray();
		for(int i=0;i<province_txt.length;i++){
			String province = province_txt[i];
			utilJSONObject obj = new utilJSONObject();
			obj.put("province", province);
			arr.put(obj);
		}
		adapter_province = new ProvinceAdapter(arr,getActivity(),R.layout.car_plate_province_item);
	}
	
	ColorAdapter adapter_color;
	/**
	 * A new ListView and dialog are made on each call, but the adapter is reused once built.
	 */
	private void selectColor(){
		ListView listview = new ListView(this);
		listview.setDivider(getResources().getDrawable(R.color.bg_gray));
		listview.setDividerHeight(3);
		listview.setVerticalScrollBarEnabled(false);

		// The adapter is built on first open and rebuilt only if it ended up empty.
		if(adapter_color==null || adapter_color.isEmpty()){
			initColorData();
		}
		listview.setAdapter(adapter_color);

		// Final so the item listener below can dismiss this dialog.
		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setContentView(listview);
		mMaterialDialog.setCanceledOnTouchOutside(true);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both the label and the swatch are updated from the tapped entry, so each keeps
				// showing the most recent choice.
				car_color = adapter_color.getItem(position).getString("color_name");
				carcolor_txt.setText("" + car_color);
				carcolor_view.setBackgroundColor(adapter_color.getItem(position).getIntValue("color_value"));
				
				mMaterialDialog.dismiss();
			}
		});

		mMaterialDialog.show();
		
	}
	ProvinceAdapter adapter_province;
	private void selectProvince(){
		ListView listview = new ListView(this);
		listview.setDivider(getResources().getDrawable(R.color.bg_gray));
		listview.setDividerHeight(3);
		listview.setVerticalScrollBarEnabled(false);

		// Built on first open, then reused, as for colours.
		if(adapter_province==null || adapter_province.isEmpty()){
			initProvinceData();
		}
		listview.setAdapter(adapter_province);

		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setContentView(listview);
		mMaterialDialog.setCanceledOnTouchOutside(true);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				province = adapter_province.getItem(position).getString("province");
				province_txt.setText("" + province);
				mMaterialDialog.dismiss();
			}
		});

		mMaterialDialog.show();
		
	}
	
	class ColorAdapter extends AppAdapterJ{
		public ColorAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent,
				utilJSONObject obj) {
			// A fresh holder is made on every call; nothing is cached on convertView.
			ViewHolder holder = new ViewHolder();
			holder.color_view = convertView.findViewById(R.id.color_list_item_view);
			holder.txt = (TextView)convertView.findViewById(R.id.color_list_item_txt);
			
			// Each row's swatch and label come from the color_value and color_name keys written by
			// initColorData.
			holder.color_view.setBackgroundColor(obj.getIntValue("color_value"));
			holder.txt.setText("" + obj.getString("color_name"));
			return convertView;
		}
	}
	class ViewHolder{
		View color_view;
		TextView txt;
	}
	class ProvinceAdapter extends AppAdapterJ{
		public ProvinceAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView, ViewGroup parent,
				utilJSONObject obj) {
			// Reads the province key written by initProvinceData.
			TextView txt = (TextView)convertView.findViewById(R.id.car_plate_province_item_txt);
			txt.setText("" + obj.getString("province"));
			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_newuser_plate_province_la:
			selectProvince();
			break;
		case R.id.account_newuser_cartype_la:
			Intent intent = new Intent(this, CarCreateSelectModelActivity.class);
			Bundle bundle = new Bundle();
			// operation is forwarded to the model picker; request code 0 is not checked on return,
			// since onActivityResult switches only on resultCode.
			bundle.putInt("operation", operation);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.account_newuser_carcolor_la:
			selectColor();
			break;
		case R.id.account_newuser_commit_btn:
			commit();
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order name, model, colour, plate, and the first failure shows a tip and
	 * returns. The plate must be exactly 6 characters after trimming, because the province prefix
	 * is supplied separately.
	 */
	private void commit(){
		final String name = name_edt.getText().toString().trim();
		final String car_plate = plate_edt.getText().toString().trim();
		if(name==null || "".equals(name)){
			tips("请输入称呼");
			return;
		}
		if(car_type==null || "".equals(car_type)){
			tips("请选择车辆型号");
			return;
		}
		if(car_color==null || "".equals(car_color)){
			tips("请选择车辆颜色");
			return;
		}
		if(car_plate == null || car_plate.length()!=6){
			tips("请输入正确车辆信息");
			return;
		}
		try {
			// If encoding throws, the stack trace is printed and encode_color keeps its previous
			// value, which is empty on first use.
			encode_color = URLEncoder.encode(car_color, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The car request is built and sent only inside this request's success callback, so finish
		// is reached only when both succeed.
		AppRequest areq = requestAPI("account.modify.info");
		areq.pushPost("names", name);
		areq.pushPost("gender", gender);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				AppRequest areq_car = requestAPI("car.manage");
				areq_car.pushVar("action", "create");
				areq_car.pushPost("model", car_type);
				// The plate is the prefix joined to the 6 typed characters, e.g. prefix + "A12345"
				// gives 7 characters.
				areq_car.pushPost("lp", province+car_plate);
				areq_car.pushPost("color",encode_color);
				
				areq_car.request(new AppResponse.ListenerSucceed() {
					@Override
					public void onSucceed(AppDataI dataObj) {
						ua.set("names", name);
						// Gender is passed to ua.set as a string, e.g. "2" for female.
						ua.set("gender", ""+gender);
						tips("信息录入成功");
						finish();
					}
				});
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// On RESULT_OK the chosen model's name is read from the returned extras under
			// model_name and shown; other result codes leave car_type unchanged.
			car_type = data.getExtras().getString("model_name");
			cartype_txt.setText(car_type);
			
			break;

		default:
			break;
		}
	}
}
