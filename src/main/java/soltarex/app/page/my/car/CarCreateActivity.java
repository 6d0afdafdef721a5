/*
 * Lets the user enter or edit a car's model, licence plate and colour, then saves them through the
 * "car.manage" API. onCreate reads the launch extras, binds views and listeners, and for a
 * "modify" action loads the stored car, splitting its plate into a province prefix and the rest.
 * The model comes back from CarCreateSelectModelActivity through onActivityResult. Colour and
 * province are picked from dialogs backed by lazily built adapters over resource arrays. car_type,
 * province and the colour text are the shared state that saveCar validates and posts.
 */
package soltarex.app.page.my.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.style.MainColorSettings;
import soltarex.app.widget.imageView.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import vdcs.app.AppActivity;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class CarCreateActivity extends AppActivity implements View.OnClickListener {
	/**
	 * Extras handed to the model picker; onActivityResult replaces this object with the picker's
	 * returned extras, so later picker launches reuse that object.
	 */
	Bundle bundle = new Bundle();
	/**
	 * Set from the caller's extras; divided by 3 it selects the header colour style, so values 0–2
	 * give style 0, 3–5 give style 1, and so on.
	 */
	int operation = 0; 
	TextView selcar, save_txt, color_txt, province_txt;
	EditText carpl;
	View province_la, carcolor_view, car_create_model_select, car_create_color_select;
	
	String[] color_array;
	/**
	 * province holds only the plate's first character and stays 沪 until a car is loaded or a
	 * province is picked; car_type is the chosen model name and must be non-empty to save.
	 */
	String car_color = "", province = "沪", car_type = "", encode_color = "";
	ColorAdapter adapter_color;
	ProvinceAdapter adapter_province;
	
	String carno,action;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initBundle();
		initViews();
		initControl();
		
		// Runs after initViews because the response handler writes into the bound views.
		if (action != null && "modify".equals(action)) {
			initCar();
		}
        if (UISystemBar.setSystemBarTransparent(getActivity())) {
            if (setSystemBar() == 0) return;
            // 为透明状态栏留出顶部空间
            setSystemBarBg(findViewById(setSystemBar()));
        }
        setMainStyle(operation/3);
	}

    public void setSystemBarBg (View systemBar){
        // Adds the status bar height to the current top padding, so each call grows the padding
        // again.
        int top = UISystemBar.getSystembarHeight(this.getActivity());
        systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top,
                systemBar.getPaddingRight(), systemBar.getPaddingBottom());
    }

    public void setMainStyle (int operation_type){
        MainColorSettings.initMainColor(operation_type,setChangeColorViewList());
    }

    /**
     * Views that MainColorSettings recolours: the status bar background and the header bar.
     */
    public ArrayList<View> setChangeColorViewList(){
        ArrayList<View> list = new ArrayList<View>();
        list.add(findViewById(R.id.my_car_create_sysyem_bg));
        list.add(findViewById(R.id.headbar));
        return list;
    }

    public int setSystemBar(){
        return R.id.my_car_create_sysyem_bg;
    }
	@Override
	public int getLayoutID(){
		return R.layout.my_car_create;
	}
	
	public void initBundle(){
    	if (ctl.bundle != null) {
    		// A missing action stays null and saves a new car; only an exact "modify" loads an
    		// existing car.
    		action = ctl.bundle.getString("action");
    		carno = "" + ctl.bundle.getString("carno");
    		operation = ctl.bundle.getInt("operation");
    	}
    }

	private void initViews() {
		// Any action other than modify or create leaves the title unchanged.
		if (action != null) {
			if ("modify".equals(action)) {
				ctl.headbar.setTitle("修改爱车信息");
			} else if ("create".equals(action)) {
				ctl.headbar.setTitle("添加爱车");
			}
		}
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();
		ctl.headbar.backData("close", "true");

		save_txt = (TextView) $(R.id.my_car_create_save_txt);
		selcar = (TextView) findViewById(R.id.car_create_model);
		color_txt = (TextView) findViewById(R.id.car_create_color);
		carpl = (EditText) findViewById(R.id.car_create_lp);
		car_create_model_select = $(R.id.car_create_model_select);
		car_create_color_select = $(R.id.car_create_color_select);
		province_la = $(R.id.car_create_plate_province_la);
		province_txt = (TextView) $(R.id.car_create_plate_province_txt);
		carcolor_view = $(R.id.car_create_color_view);
	}

	private void initControl() {
		save_txt.setOnClickListener(this);
		car_create_model_select.setOnClickListener(this);
		car_create_color_select.setOnClickListener(this);
		province_la.setOnClickListener(this);

		carpl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The watcher detaches itself before setText, because setText would otherwise call
				// onTextChanged again and recurse. The cursor is then moved to the end, since
				// setText resets it.
				carpl.removeTextChangedListener(this);
				carpl.setText(s.toString().toUpperCase());
				carpl.setSelection(s.toString().length());
				carpl.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
	}
	
	public void initCar() {
		// Fetches one car by carno; on success the plate lp is split at its first character, e.g.
		// 沪A12345 gives province 沪 and field text A12345.
		AppRequest areq = requestAPI("car.manage");
		areq.pushVar("action", "info");
		areq.pushVar("carno", carno);
		areq.request(new AppResponse.ListenerSucceed() {
			
			@Override
			public void onSucceed(AppDataI dataObj) {
				String plate = dataObj.getString("lp");
				selcar.setText(dataObj.getString("model"));
				car_type = dataObj.getString("model");
				carpl.setText(""+plate.substring(1, plate.length()));
				province = plate.substring(0, 1);
				province_txt.setText(""+plate.substring(0, 1));
				String color_str = dataObj.getString("color");
				color_txt.setText(""+color_str);
				// Sets the swatch from the colour name; a name not found in the resource array
				// leaves the swatch unchanged.
				setColor(color_str);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_create_plate_province_la:
			selectProvince();
			break;
		case R.id.car_create_model_select:
			Intent intent = new Intent(CarCreateActivity.this,CarCreateSelectModelActivity.class);
			bundle.putInt("operation", operation);
			intent.putExtras(bundle);
			// Request code 0; onActivityResult does not check it and acts on RESULT_OK alone.
			startActivityForResult(intent, 0);
			break;
		case R.id.car_create_color_select:
			selectColor();
			break;
		case R.id.my_car_create_save_txt:
			try {
				saveCar();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode) {
			case Activity.RESULT_OK:
				// The picker returns model_name as brand-series, which becomes car_type and later
				// the posted model value.
				bundle = data.getExtras();
				car_type = bundle.getString("model_name");
				selcar.setText(car_type);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Validates model, then plate, then colour, and stops with a tip at the first failure, so no
	 * request is sent until all three pass.
	 */
	private void saveCar() throws UnsupportedEncodingException {
		String carlp_str = carpl.getText().toString();
		if (car_type == null || "".equals(car_type)) {
			tips("请选择车辆型号");
			return;
		}
		
		// The field holds the plate without its province character, so exactly 6 characters are
		// required and the posted lp has 7, e.g. 沪 plus A12345.
		if (carlp_str == null || carlp_str.length() != 6) {
			tips("请输入正确车牌信息");
			return;
		}
		String color_str = color_txt.getText().toString();
		if ("".equals(color_str)) {
			tips("请选择车辆颜色");
			return;
		}
		AppRequest areq = requestAPI("car.manage");
		// A null or empty action creates; modify also sends carno; create creates; any other value
		// sends no action variable.
		if (action == null || "".equals(action)) {
			areq.pushVar("action", "create");
		} else {
			if ("modify".equals(action)) {
				areq.pushVar("action", action);
				areq.pushVar("carno", carno);
			} else if ("create".equals(action)) {
				areq.pushVar("action", "create");
			}
		}
		areq.pushPost("model", car_type);
		areq.pushPost("lp", province+""+carlp_str);
		areq.pushPost("color", color_str);
		areq.request(new AppResponse.Listeneri() {
			
			@Override
			public void onSucceed(AppDataI dataObj) {
				tips("保存成功");
				// finish runs only in the success handler, so the entered values stay on screen
				// otherwise.
				finish();
			}

		});
	}


	/**
	 * 根据输入的颜色名 取出对应的颜色值
	 * @param color_t 颜色名
	 */
	private void setColor(String color_t) {
		// Index i of the name array pairs with index i of the value array; the bounds check skips
		// a matching name that has no value.
		String[] color_txt = getResources().getStringArray(R.array.color_car_txt);
		int[] color_int = getResources().getIntArray(R.array.color_car);
		for (int i = 0; i < color_txt.length; i++) {
			if (color_txt[i].equals(color_t)) {
				if (i < color_int.length) {
					carcolor_view.setBackgroundColor(color_int[i]);
				}
				break;
			} 
		} 
		
	}

	private void initColorData() {
		String[] color_txt = getResources().getStringArray(R.array.color_car_txt);
		int[] color_int = getResources().getIntArray(R.array.color_car);
		String color_name;
		int color_value;
		utilJSONArray arr = new utilJSONArray();
		for (int i = 0; i < color_txt.length; i++) {
			color_name = color_txt[i];
			// A name past the end of the value array falls back to the first colour value, so
			// every name still gets an entry.
			color_value = color_int[0];
			if (i < color_int.length) {
				color_value = color_int[i];
			} 
			utilJSONObject obj = new utilJSONObject();
			obj.put("color_name", color_name);
			obj.put("color_value", color_value);
			arr.put(obj);
		}
		adapter_color = new ColorAdapter(arr, getActivity(),R.layout.color_list_item);
	}
	
	/**
	 * 初始化省份列表
	 */
	private void initProvinceData() {
		String[] province_txt = getResources().getStringArray(R.array.province_txt);
		String province;
		utilJSONArray arr = new utilJSONArray();
		for (int i = 0; i < province_txt.length; i++) {
			province = province_txt[i];
			utilJSONObject obj = new utilJSONObject();
			obj.put("province", province);
			arr.put(obj);
		}
		adapter_province = new ProvinceAdapter(arr, getActivity(),R.layout.car_plate_province_item);
	}
	
	private void selectColor() {
		ListView listview = new ListView(this);
		listview.setDivider(getResources().getDrawable(R.color.bg_gray));  
		listview.setDividerHeight(3);
		listview.setVerticalScrollBarEnabled(false);
		// The adapter is built once and reused by later dialogs; it is rebuilt only if it is
		// missing or empty.
		if (adapter_color == null || adapter_color.isEmpty())
			initColorData();
		listview.setAdapter(adapter_color);
		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setContentView(listview);
		mMaterialDialog.setCanceledOnTouchOutside(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// car_color is stored, but saveCar reads the colour from color_txt.
				car_color = adapter_color.getItem(position).getString("color_name");
				color_txt.setText(""+car_color);
				carcolor_view.setBackgroundColor(adapter_color.getItem(position).getIntValue("color_value"));
				mMaterialDialog.dismiss();
			}
		});
		mMaterialDialog.show();
	}
	
	private void selectProvince() {
		ListView listview = new ListView(this);
		listview.setDivider(getResources().getDrawable(R.color.bg_gray));  
		listview.setDividerHeight(3);
		listview.setVerticalScrollBarEnabled(false);
		if (adapter_province == null || adapter_province.isEmpty())
			initProvinceData();
		listview.setAdapter(adapter_province);
		final MaterialDialog mMaterialDialog = new MaterialDialog(this);
		mMaterialDialog.setContentView(listview);
		mMaterialDialog.setCanceledOnTouchOutside(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the province changes; the typed plate field keeps its text.
				province = adapter_province.getItem(position).getString("province");
				province_txt.setText(""+province);
				mMaterialDialog.dismiss();
			}
		});
		mMaterialDialog.show();
	}
	
	/**
	 * Each row shows the swatch and name of one entry built in initColorData.
	 */
	class ColorAdapter extends AppAdapterJ {

		public ColorAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			ViewHolder holder = new ViewHolder();
			holder.color_view = convertView.findViewById(R.id.color_list_item_view);
			holder.txt = (TextView) convertView.findViewById(R.id.color_list_item_txt);
			holder.color_view.setBackgroundColor(obj.getIntValue("color_value"));
			holder.txt.setText(""+obj.getString("color_name"));
			return convertView;
		}
		
	}
	
	class ProvinceAdapter extends AppAdapterJ {

		public ProvinceAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			// Fills the row with the string stored under the key province.
			TextView txt = (TextView) convertView.findViewById(R.id.car_plate_province_item_txt);
			txt.setText(""+obj.getString("province"));
			return convertView;
		}
		
	}
	
	class ViewHolder {
		View color_view;
		TextView txt;
	}

}
