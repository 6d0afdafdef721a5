/*
 * Lets the user pick a point on a map and save it as a home, work or favourite address through
 * "account.address". onCreate runs initBundle first, because initMyView chooses its title from
 * action and initMainStyle reads operation. initData comes last, because it needs topic_edt from
 * initMyView. In modify mode the map moves to the stored coordinates. Picking a search result or
 * locating the user moves the map again. Save sends center_lat, center_lng and center_address,
 * which it inherits from AppAMapFragmentActivity, together with the topic text. On success it
 * shows the server message and finishes.
 */
package soltarex.app.page.my.address;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.style.MainColorSettings;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;
import vdcs.util.code.utilJSONArray;
import vdcs.util.utilCommon;

/**
 * 添加地址
 * */
public class SetAddressActivity extends AppAMapFragmentActivity implements View.OnClickListener {
	
	View headbar;
	View home_position_search_la;
	ListView mlistView;
	Animation park_search_la_in; //搜索列表出现
	Animation park_search_la_out; //搜索列表消失
	Button myposition; //我的位置
	Button searButton; //搜索按钮
	
		//操作，根据操作调节主色，type取值，id地址ID
		int operation = 0;
		/**
		 * Values checked here are "home", "work" and "fav"; any other non-empty value leaves the
		 * topic field disabled and empty.
		 */
		String types = ""; //家 公司 常用地址
		String action = "create"; //create modify
		
		String address = "";//地址
		String lng = "";
		String lat = "";
		String id = "";//ID
		/**
		 * Set only when modifying a favourite; it prefills the editable topic field.
		 */
		String summary = "";//常用地址参常用地址里的topic
		
		MyAdapter adapter = null;
		
		EditText topic_edt;
		TextView place_txt;
		View system_bar;
	
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			this.initBundle();
			this.initAnimation();
			this.initMyView();
			this.initControl();
			this.initMainStyle();
			this.initData();
		}
		
		private void initBundle(){
			if(ctl.bundle != null){
				this.operation	= ctl.bundle.getInt("operation");
				this.types = ctl.bundle.getString("types");
				this.action = ctl.bundle.getString("action");
				// In modify mode the stored id and location are copied so createAddress can send
				// the id and the map opens at the saved spot.
				if(action.equals("modify")){
					id = ctl.bundle.getString("id");
					address = ctl.bundle.getString("address");
					lng = ctl.bundle.getString("lng");
					lat = ctl.bundle.getString("lat");
					if(types != null && "fav".equals(types)){
						summary = ctl.bundle.getString("summary");
					}
					// The stored strings pass through utilCommon.toNum before they become the
					// LatLng the map moves to.
					this.moveToPosition(aMap, new LatLng(utilCommon.toNum(lat), utilCommon.toNum(lng)));
				}
			};
		}
		private void initData(){
			if(types != null && !"".equals(types)){
				// Home and work get a fixed, locked label that is sent as their summary;
				// favourites and an unknown or empty type stay editable.
				topic_edt.setEnabled(false);
				if("home".equals(types)){
					topic_edt.setText("家");
				}else if("work".equals(types)){
					topic_edt.setText("公司");
				}else if("fav".equals(types)){
					topic_edt.setEnabled(true);
				}
			}else{
				topic_edt.setEnabled(true);
			}
			if(summary != null && !"".equals(summary)){
				topic_edt.setText(""+summary); //用常用地址的topic替换注释
				// Puts the cursor after the prefilled text so the user can keep typing from the
				// end.
				topic_edt.setSelection(summary.length());
				
			}
		}
		
		public void initMyView(){
			//替换头部文字标题
			if("modify".equals(action)){
				ctl.headbar.setTitle("修改地址");
			}else{
				ctl.headbar.setTitle("添加地址");
			}
			ctl.headbar.setInfo("保存");
			ctl.headbar.infoClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Save does nothing until the map centre has resolved to a non-empty address.
					if(center_address != null && !"".equals(center_address)){
						SetAddressActivity.this.createAddress();
					}
					
				}
			});
			
			system_bar = $(R.id.my_setaddress_systembar);
			headbar = $(R.id.headbar);
			
			topic_edt = (EditText)$(R.id.my_setaddress_topic_edt);
			place_txt = (TextView)$(R.id.my_setaddress_place_txt);
			myposition = (Button)$(R.id.my_setaddress_myposition);
			searButton = (Button)$(R.id.my_setaddress_search_btn);
			home_position_search_la = $(R.id.home_position_search_la);
			
			mlistView = (ListView)$(R.id.home_position_search_list);
			
		}
		/**
		 * Sends action and id as variables and the rest as post fields. The coordinates and
		 * address are the current map centre, not the values received in the bundle, so an unmoved
		 * map resaves the loaded position only if the centre still matches it.
		 */
		private void createAddress(){
			AppRequest areq = requestAPI("account.address");
			areq.pushVar("action", action);
			if("modify".equals(action)){
				areq.pushVar("id", id);
			}
			areq.pushPost("types", types);
			areq.pushPost("lng", center_lng);
			areq.pushPost("lat", center_lat);
			areq.pushPost("address", center_address);
			areq.pushPost("summary", ""+topic_edt.getText().toString());
			areq.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					tips(dataObj.getHead("message"));
					// Finishing returns to AddressActivity, whose onResume reloads the lists with
					// the saved change.
					SetAddressActivity.this.getActivity().finish();
					
				}
			});
			
	
		}
//***************************************************************************
		//地图相关
		@Override
		public int initMapViewId() {
			return R.id.my_setaddress_map;
		}
		
		@Override
		public int initSearchTextViewId() {
			return R.id.my_setaddress_search_key;
		}
		
		@Override
		public void initMyLocation() {
		}
		
		private void initControl(){
			myposition.setOnClickListener(this);
			searButton.setOnClickListener(this);

		}
		/**获取地址*/
		@Override
		public void getCenterAddress(){
			// Keeps the place label in step with center_address.
			place_txt.setText(""+center_address);
		}
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.my_setaddress_myposition:
				// The page locates only on this tap (initMyLocation is left empty so opening keeps
				// the address's own position); the first fix then moves the map there.
				if(!isGetMyPosition)
					super.initMyLocation();
				// Runs on every tap, including the first one that only starts locating.
				this.setMyPosition(aMap);
				break;
			case R.id.my_setaddress_search_btn:
				this.searchPosion();
				break;
			}
		}
		
		/**搜索位置*/
		@Override
		public void searchPosion() {
			// Only non-blank, trimmed text starts a search; the results panel slides in before
			// doSearchQuery runs.
			if(searchText != null &&  searchText.getText() != null && 
					!searchText.getText().toString().trim().equals("")){
					
				keyWord = searchText.getText().toString().trim();
				if ("".equals(keyWord)) {
					this.tips("请输入搜索关键字");
				} else {
					
					home_position_search_la.setAnimation(park_search_la_in);
					home_position_search_la.setVisibility(View.VISIBLE);
					doSearchQuery();
				}
			}
		}
		
		private void initAnimation(){
			park_search_la_in = AnimationUtils.loadAnimation(getActivity(), R.anim.park_position_search_in);
			park_search_la_out = AnimationUtils.loadAnimation(getActivity(), R.anim.park_position_search_out);
		}

		private void initMainStyle(){
			if(UISystemBar.setSystemBarTransparent(getActivity())){
				this.setSystemBarBg(system_bar);
			}
			this.setMainStyle();
		}
		/**
		 * 系统bar的padding处理
		 * */
		public void setSystemBarBg(View systemBar){
			int top = UISystemBar.getSystembarHeight(getActivity());
			
			systemBar.setPadding(
					systemBar.getPaddingLeft(), 
					systemBar.getPaddingTop()+top, 
					systemBar.getPaddingRight(), 
					systemBar.getPaddingBottom());
		}
		/**
		 * 获取渐变色调，判断主色调
		 * */
		public void setMainStyle(){
			this.setMainStyle(operation / 3);
		}
		public void setMainStyle(int operation_type){
			MainColorSettings.initMainColor(operation_type, this.setChangeColorViewList());
		}
		private ArrayList<View> setChangeColorViewList(){
			ArrayList<View> list = new ArrayList<View>();
			list.add(this.headbar);
			list.add(this.system_bar);
			return list;
		}
	
		/**设置能搜索到的位置列表*/
		@Override
		public void setSearchList(utilJSONArray arr){
			
			// A new adapter and click listener replace the previous ones for each result set.
			adapter = new MyAdapter(arr,this.getActivity(), R.layout.park_search_item);
			mlistView.setAdapter(adapter);
			
			//点击条目
			mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	  
					// Rows are PoiItem objects. The centre fields are set directly from the chosen
					// point before the map moves, so Save uses it right away.
					PoiItem pointItem = (PoiItem) adapter.getItem(position);
					LatLonPoint point = pointItem.getLatLonPoint();
					LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
					
					center_lat = point.getLatitude();
					center_lng = point.getLongitude();
					moveToPosition(aMap,latLng);
					
					home_position_search_la.setAnimation(park_search_la_out);
					// Waits 500 ms before setting the panel GONE, which gives the exit animation
					// set just above time to play.
					new Handler().postDelayed(new Runnable() {
		 				@Override
		 				public void run() {
		 					home_position_search_la.setVisibility(View.GONE);
		 				}
		 			}, 500);
			
				}
			});
			adapter.notifyDataSetInvalidated();
			
			mlistView.invalidate();
			mlistView.requestLayout();
		}
		
		
		
		class MyAdapter extends BaseAdapter{
			utilJSONArray arr;
			Context context;
			int layout;
			public MyAdapter(utilJSONArray arr,Context context, int layout){
				this.arr=arr;
				this.context=context;
				this.layout=layout;
			}
			
			@Override
			public int getCount() {
				// One row per search result.
				return arr.size();
			}

			@Override
			public Object getItem(int position) {
				return arr.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so the list cannot tell rows apart by id.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A layout is inflated only when no recycled view is given; recycled views have
				// their text overwritten below.
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(layout, null);
				}
			
				
				PoiItem poiItem = (PoiItem) arr.get(position);//poiitem坐标
				
				ViewHolder holder = new ViewHolder();
				holder.item_txt = (TextView)convertView.findViewById(R.id.park_search_item_txt);
				
				// Shows the POI title on the first line and its area name on the second.
				holder.item_txt.setText(poiItem.getTitle()+"\n"+poiItem.getAdName());
	
				return convertView;
			}
		}
	
		
		/**
		 * ViewHolder 
		 * */
		class ViewHolder{
			TextView item_txt;
		}

//***************************************************************************
				
		@Override
		public int getLayoutID(){
			return R.layout.my_setaddress;
		}


		@Override
		public boolean setMarkercenter() {
			return true;
		}


		@Override
		public boolean setDriverRoute() {
			return false;
		}

}
