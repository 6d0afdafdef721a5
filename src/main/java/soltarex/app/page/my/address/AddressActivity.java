/*
 * Shows the user's saved home, work and favourite addresses and opens SetAddressActivity to create
 * or change one of them. Each resume sends two "account.address" requests. The first fills the
 * home and work labels and caches their id, address and coordinates. The second, with action "fav"
 * and no progress display, rebuilds the favourites list. Every tap builds a new ctl.bundle with
 * operation, types and action, plus the stored fields when modifying, before calling go.
 */
package soltarex.app.page.my.address;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.AppActivity;
import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

/**
 * 常用地址
 * */
public class AddressActivity extends AppActivity implements View.OnClickListener {


		/**
		 * Stays 0 unless the incoming bundle supplies it. It is forwarded to SetAddressActivity
		 * and also picks the header colour through setMainStyle.
		 */
		int operation = 0;
		
		MyAdressAdapter adapter;
		//公司和家的地址名称 id 经纬度
		String my_work_address = "";
		/**
		 * Filled only from a successful load, so they keep values from an earlier load if a later
		 * response no longer reports the address.
		 */
		String my_work_id = "";
		String my_work_lng = "";
		String my_work_lat = "";
		String my_home_address = "";
		String my_home_id = "";
		String my_home_lng = "";
		String my_home_lat = "";
		
		ListView mlistView;
		
		TextView home_txt;
		TextView company_txt;
		TextView fav_add;
		
		View headbar;
		View system_bar;
		View home_la;
		View company_la;
	
		@Override
		protected void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			this.initBundle();
			this.initView();
			this.initControl();
			this.initMainStyle();

		}
		//每次弹出的时候初始化数据
		protected void onResume() {
			super.onResume();
			this.initData();
		}
		private void initData() {

			
			AppRequest areq = requestAPI("account.address");
			areq.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					// Only the flag value "1" counts; any other value or a missing flag leaves the
					// home label and fields untouched.
					if(dataObj.getString("hasHomeAddress") != null && "1".equals(dataObj.getString("hasHomeAddress"))){
						utilJSONArray array_home = dataObj.queryTable("home");
						if(array_home != null && array_home.size() > 0 ){
							// Only the first row of the "home" table is used, even if there are
							// more.
							utilJSONObject object_home = (utilJSONObject)array_home.get(0);
							my_home_address = object_home.getString("address");
							my_home_id = object_home.getString("id");
							my_home_lng = object_home.getString("lng");
							my_home_lat = object_home.getString("lat");
							// Concatenating with "" turns a null address into the text "null",
							// which onClick then treats as an existing address.
							home_txt.setText(""+my_home_address);
						}
					}
					if(dataObj.getString("hasWorkAddress") != null && "1".equals(dataObj.getString("hasWorkAddress"))){
						utilJSONArray array_work = dataObj.queryTable("work");
						if(array_work != null && array_work.size() > 0 ){
							utilJSONObject object_work = (utilJSONObject)array_work.get(0);
							my_work_address = object_work.getString("address");
							my_work_id = object_work.getString("id");
							my_work_lng = object_work.getString("lng");
							my_work_lat = object_work.getString("lat");
							company_txt.setText(""+my_work_address);
						}
					}
					
				}
			});
			// Uses the same endpoint with action "fav" and hides its progress display, so the two
			// parallel loads show one indicator.
			AppRequest areq_fav = requestAPI("account.address");
			areq_fav.pushVar("action", "fav");
			areq_fav.progress_display = false;
			areq_fav.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					
					// Each row becomes one list item, with its "summary" as the title and its
					// "address" as the detail.
					utilJSONArray arr = dataObj.queryTableList();
					adapter = new MyAdressAdapter(arr,getActivity(), R.layout.my_address_item);
					mlistView.setAdapter(adapter);
					mlistView.invalidate();
					mlistView.requestLayout();
					
					//点击条目
					mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Reads the adapter field when the click happens, so it always uses
							// the list built by the latest load.
							utilJSONObject obj = adapter.getItem(position);
							// These keys are the ones SetAddressActivity.initBundle reads; it
							// reads "summary" only when types is "fav".
							ctl.bundle = new Bundle();
							ctl.bundle.putInt("operation", operation);
							ctl.bundle.putString("types", "fav");
							ctl.bundle.putString("action", "modify");
							ctl.bundle.putString("id", obj.getString("id"));
							ctl.bundle.putString("address", obj.getString("address"));
							ctl.bundle.putString("lng", obj.getString("lng"));
							ctl.bundle.putString("lat", obj.getString("lat"));
							ctl.bundle.putString("summary", obj.getString("summary"));
							
							go(SetAddressActivity.class);
						}
					});
				}
			});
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
			// Adds the system bar height to the existing top padding, e.g. 10 + 24 = 34. Each
			// extra call would add the height again, so it is called once from onCreate.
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
			// Integer division groups operations in threes: 0–2 give 0, 3–5 give 1, 7 gives 2.
			this.setMainStyle(operation / 3);
		}
		public void setMainStyle(int operation_type){
			MainColorSettings.initMainColor(operation_type, this.setChangeColorViewList());
		}
		/**
		 * Only the header bar and the system bar strip are recoloured.
		 */
		private ArrayList<View> setChangeColorViewList(){
			ArrayList<View> list = new ArrayList<View>();
			list.add(this.headbar);
			list.add(this.system_bar);
			return list;
		}
		private void initView(){
			ctl.headbar.setTitle("常用地址");
			
			home_la = $(R.id.my_address_home_la);
			company_la = $(R.id.my_address_company_la);
			system_bar = $(R.id.my_address_systembar);
			headbar = $(R.id.headbar);
			
			home_txt = (TextView)$(R.id.my_address_home_txt);
			company_txt = (TextView)$(R.id.my_address_company_txt);
			fav_add = (TextView)$(R.id.my_address_fav_add_txt);
			
			mlistView = (ListView)$(R.id.my_address_fav_list);
			
		}
		private void initControl(){
			home_la.setOnClickListener(this);
			company_la.setOnClickListener(this);
			fav_add.setOnClickListener(this);
		}
		private void initBundle(){
			if(ctl.bundle != null){
				// Without a bundle, operation keeps its default of 0.
				this.operation	= ctl.bundle.getInt("operation");
			};
		}
		
		public int getLayoutID(){
			return R.layout.my_address;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.my_address_home_la:
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("types", "home");
				// The choice follows the label, not the cached fields: before the first load fills
				// home_txt, a tap opens SetAddressActivity in create mode.
				if(home_txt.getText().toString() != null 
						&& !"".equals(home_txt.getText().toString())){
					ctl.bundle.putString("action", "modify");
					ctl.bundle.putString("id", my_home_id);
					ctl.bundle.putString("address", my_home_address);
					ctl.bundle.putString("lng", my_home_lng);
					ctl.bundle.putString("lat", my_home_lat);
				}else{
					ctl.bundle.putString("action", "create");
				}
				
				go(SetAddressActivity.class);
				
				break;
			case R.id.my_address_company_la:
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("types", "work");
				// Same rule as home: a non-empty company label means modify with the cached work
				// fields, otherwise create.
				if(company_txt.getText().toString() != null 
						&& !"".equals(company_txt.getText().toString())){
					ctl.bundle.putString("action", "modify");
					ctl.bundle.putString("id", my_work_id);
					ctl.bundle.putString("address", my_work_address);
					ctl.bundle.putString("lng", my_work_lng);
					ctl.bundle.putString("lat", my_work_lat);
				}else{
					ctl.bundle.putString("action", "create");
				}
				go(SetAddressActivity.class);
				break;
			case R.id.my_address_fav_add_txt:
				ctl.bundle = new Bundle();
				ctl.bundle.putInt("operation", operation);
				ctl.bundle.putString("types", "fav");
				// New favourites are always created; existing ones are changed through the list
				// item click.
				ctl.bundle.putString("action", "create");
				go(SetAddressActivity.class);
				break;
			}
			
		}
		
		/**
		 * 适配器
		 * */
		class MyAdressAdapter extends AppAdapterJ{

			public MyAdressAdapter(utilJSONArray objs, Context context, int layout) {
				super(objs, context, layout);
			}
			@Override
			public View renderView(int position, View convertView, ViewGroup parent,
					utilJSONObject obj) {
				// Fills whatever convertView it receives with the row's summary and address each
				// time; the holder is not stored on the view.
				ViewHolder holder = new ViewHolder();
				holder.topic = (TextView)convertView.findViewById(R.id.my_address_item_topic_txt);
				holder.detail = (TextView)convertView.findViewById(R.id.my_address_item_detail_txt);
				holder.topic.setText(""+obj.getString("summary"));
				holder.detail.setText(""+obj.getString("address"));
				return convertView;
			}
		}
		
		/**
		 * ViewHolder 
		 * */
		class ViewHolder{
			TextView topic;
			TextView detail;
		}
		
}
