/*
 * Lists the user's cars, fetched page by page from the "car.manage" API with action "list".
 * Tapping a car either hands its number and plate to the registered CarSelector when the screen
 * was opened with action "select", or opens its details. A long press confirms and removes the
 * car, and the header button opens the create screen. onCreate reads "action" and "operation" from
 * the bundle, and operation later picks the theme colors. Every successful list response
 * (parse_succeed) fills or refreshes the adapter and rebinds the item listeners.
 */
package soltarex.app.page.my.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.style.MainColorSettings;
import soltarex.app.widget.imageView.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.UIAlertDialog;
import vdcs.app.ui.UISystemBar;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class CarActivity extends AppXlistActivity implements UIAlertDialog.AlerDialogButtonClick {

	AdapterCar adapter;

	XListView listView;

	View no_message;
	ImageButton back;
	TextView title;
	ImageButton ib;
	TextView textView;
	utilJSONArray arr;

	int selectPos;

	String action = "";

	int operation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is assigned before super.onCreate so the value is already in place while the base
		// class creates itself.
		loadListOnCreat = false;
		super.onCreate(savedInstanceState);

		initViews();

		initBundle();

		if (UISystemBar.setSystemBarTransparent(getActivity())) {
			if (setSystemBar() == 0) {
				return;
			}
			setSystemBarBg(findViewById(setSystemBar()));
		}
		// Integer division groups operation values: 0–2 give style 0, and 3–5 give style 1.
		setMainStyle(operation / 3);
	}

	public void initBundle() {
		if (ctl.bundle != null) {
			// Appending "" turns a missing value into the string "null", so action is never null
			// afterwards.
			action = ctl.bundle.getString("action") + "";
			operation = ctl.bundle.getInt("operation");
		}
	}

	/**
	 * The caller registers this before opening the screen in "select" mode, and onItemClick
	 * reports the picked car to it.
	 */
	public static CarSelector carSelector_this;

	public static void setCarSelector(CarSelector carSelector) {
		carSelector_this = carSelector;
	}

	public void setSystemBarBg(View systemBar) {
		int top = UISystemBar.getSystembarHeight(getActivity());
		// Adding the status-bar height to the top padding keeps content below a transparent system
		// bar.
		systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top, systemBar.getPaddingRight(), systemBar
				.getPaddingBottom());
	}

	// 设置主题颜色
	public void setMainStyle(int operation_type) {
		MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
	}

	public ArrayList<View> setChangeColorViewList() {
		ArrayList<View> list = new ArrayList<View>();
		list.add(findViewById(R.id.my_car_sysyem_bg));
		list.add(findViewById(R.id.headbar));
		return list;
	}

	public int setSystemBar() {
		return R.id.my_car_sysyem_bg;
	}

	private void initViews() {

		ctl.headbar.setTitle("我的爱车");
		ctl.headbar.backDisplay(true);
		ctl.headbar.backBind();

		ctl.headbar.setInfo("添加爱车");
		ctl.headbar.infoClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The create screen receives a fresh bundle with action "create" and this screen's
				// operation value.
				ctl.bundle = new Bundle();
				ctl.bundle.putString("action", "create");
				ctl.bundle.putInt("operation", operation);
				go(CarCreateActivity.class);
			}
		});
		ctl.headbar.infoData("close", "true");

		no_message = $(R.id.my_car_no_message);
	}

	@Override
	public String getApiname() {
		return "car.manage";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {
		areq.pushVar("action", "list");
		areq.pushVar("page", page);
		areq.pushVar("listnum", listnum);
	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView) findViewById(R.id.lv_mycar);
	}

	@Override
	public void parse_succeed(final AppDataI dataObj) {
		arr = dataObj.queryTableList();

		// Only an empty result shows the placeholder. A null result falls to the else branch and
		// hides it.
		if (arr != null && arr.size() == 0) {
			no_message.setVisibility(View.VISIBLE);
		} else {
			no_message.setVisibility(View.GONE);
		}

		// A load-more response appends rows, a refresh replaces them, and the first response
		// creates the adapter.
		if (loadMore && adapter != null) {
			adapter.additems(arr);
		} else if (adapter != null) {
			adapter.setData(arr);
		} else {
			adapter = new AdapterCar(arr, getActivity(), R.layout.my_car_item);
			mXListView.setAdapter(adapter);
		}

		adapter.notifyDataSetChanged();

		mXListView.invalidate();
		mXListView.requestLayout();

		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one from adapter items: position 1 is item 0.
				String carno =  adapter.getItem(position - 1).getString("carno");
				String plate =  adapter.getItem(position - 1).getString("lp");
				if(action != null && "select".equals(action)){
					carSelector_this.getCarSelect(carno, plate);
					getActivity().finish();
				}else{
					ctl.bundle = new Bundle();
					ctl.bundle.putString("carno",carno);
					ctl.bundle.putString("action","modify");
					go(CarDetailActivity.class);
				}
			}
		});

		mXListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored. selectPos is kept so the dialog callback knows which car
				// to delete.
				if (position >= 1) {
					selectPos = position;
					UIAlertDialog uiAlertDialog = new UIAlertDialog(getActivity(), "删除该爱车信息吗？");
					uiAlertDialog.isNeedInterface = true;
					uiAlertDialog.showAlertDialog();
				}
				return true;
			}
		});
	}

	@Override
	public void alerDialogButtonClickEvent(int buttonIndex) {
		// Only button index 1 confirms the deletion, and any other button does nothing.
		switch (buttonIndex) {
		// 确认删除
		case 1:
			if (selectPos >= 1) {
				AppRequest areq = requestAPI("car.manage");
				areq.pushVar("carno", adapter.getItem(selectPos - 1).getString("carno"));
				areq.pushVar("action", "remove");
				areq.request(new AppResponse.ListenerSucceed() {

					@Override
					public void onSucceed(AppDataI dataObj) {
						tips("删除成功！");
						// After the server confirms, the row is dropped locally instead of
						// reloading the list.
						arr.remove(selectPos - 1);
						adapter.notifyDataSetChanged();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.my_car;
	}

	/**
	 * Binds each car JSON object (logo, model, plate and default flag) to a row of my_car_item.
	 */
	public class AdapterCar extends AppAdapterJ {

		public AdapterCar(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		@Override
		public View renderView(final int position, View convertView, ViewGroup parent, final utilJSONObject obj) {
			final ViewHolder holder = new ViewHolder();

			holder.cartype = (TextView) convertView.findViewById(R.id.tv_breakcarstyle);
			holder.carnum = (TextView) convertView.findViewById(R.id.tv_breakcarnum);
			holder.avatar = (RoundedImageView) convertView.findViewById(R.id.iv_break);
			holder.default_img_g = (ImageView) convertView.findViewById(R.id.item_car_default_img_g);
			holder.default_img = (ImageView) convertView.findViewById(R.id.item_car_default_img);

			String avatar_url = obj.getString("logo");
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(true).bitmapConfig(
					Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
			imageLoader.displayImage(AppCommon.url(null, avatar_url), holder.avatar, options);
			holder.cartype.setText(obj.getString("model"));
			holder.carnum.setText(obj.getString("lp"));
			String isdefault = obj.getString("isdefault");
			// When isdefault is "1", the default marker shows. Otherwise the other image shows,
			// and tapping it makes this car the default.
			if ("1".equals(isdefault)) {
				holder.default_img.setVisibility(View.VISIBLE);
				holder.default_img_g.setVisibility(View.GONE);
			} else {
				holder.default_img_g.setVisibility(View.VISIBLE);
				holder.default_img.setVisibility(View.GONE);
			}
            holder.default_img_g.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String carno = obj.getString("carno");
					AppRequest areq = requestAPI("car.manage");
					areq.pushVar("action", "setDefault");
					areq.pushVar("carno", carno);
					areq.request(new AppResponse.ListenerSucceed() {

						@Override
						public void onSucceed(AppDataI dataObj) {
							// The full list is reloaded so the default marker moves to the newly
							// chosen car.
							initXlistDatas();
						}
					});
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView cartype;
			TextView carnum;
			RoundedImageView avatar;
			ImageView default_img;
			ImageView default_img_g;
		}

	}


	/**
	 * Receives the chosen car's number and plate when the list is used as a picker.
	 */
	public interface CarSelector{
		void getCarSelect(String carno,String plate);
	}
}
