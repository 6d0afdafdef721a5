/*
 * Address picker with a map, two tab pages (history and collection) in a NoScrollViewPager, and a
 * keyword search panel that slides in and out. Typing or the search button calls searchPosion,
 * which stores the keyword and runs doSearchQuery. setSearchList fills and shows the result list.
 * Tapping a result puts its title, longitude and latitude into the result intent, records the
 * title in history, sets RESULT_OK and finishes. LocationFragment reaches this activity through a
 * static SearchInter that is registered in onCreate and cleared in onDestroy. Search history is
 * kept in ua under a per-user key as one ";"-joined string.
 */
package soltarex.app.page.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.AppAMapFragmentActivity;
import soltarex.app.utils.UFullScreen;
import soltarex.app.widget.scrollview.NoScrollViewPager;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

import vdcs.util.code.utilJSONArray;

public class LocationActivity extends AppAMapFragmentActivity implements View.OnClickListener, LocationFragment.SearchInter {
	
	View headbar;
	
	
	LinearLayout position_search_la;
	NoScrollViewPager viewPager;
	
			
	
	View his_la;
	View collection_la;
	TextView his_txt;
	TextView collection_txt;
	View his_view;
	View collection_view;
	
	ImageView address_delect_img;
	EditText search_edt;
	
	ListView position_search_list;
	Animation address_search_la_in;
	Animation address_search_la_out;
	Button   address_search;
	
	boolean isShowSearch=false;
	myAdapter adapter;
	
	View systemBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置搜索监听
		this.initSearchInter();
		// Uses systemBar and headbar, so initView must already have assigned them.
		this.initFullScreenBar();
		this.initControl();
		this.initData();
		this.initAnimation();
	}
	private void initFullScreenBar(){
		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(this.getActivity(), systemBar,list,0);
	}
	
	public void initSearchInter(){
		// The reference is static, so whichever activity registered last receives the fragment
		// callbacks.
		LocationFragment.setSearchInter(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer points at the destroyed activity.
		LocationFragment.setSearchInter(null);
	}
	@Override
	public int initMapViewId() {
		return R.id.location_map;
	}
	@Override
	public int initSearchTextViewId() {
		return 0;
	}
	@Override
	public boolean setMarkercenter() {
		return false;
	}
	@Override
	public boolean setDriverRoute() {
		return false;
	}
	@Override
	public int getLayoutID() {
		return R.layout.location;
	}
	
	@Override
	public void initView() {
		super.initView();
		
		ctl.headbar.setTitle("我的地址");
		
		his_la				=(View)			$(R.id.location_history_la);
		collection_la	=(View)			$(R.id.location_collection_la);
		his_txt				=(TextView)$(R.id.location_history_txt);
		collection_txt=(TextView)	$(R.id.location_collection_txt);
		his_view			=(View)			$(R.id.location_history_view);
		collection_view=(View)			$(R.id.location_collection_view);
		
		
		address_search		=(Button)$(R.id.location_search_btn);
		position_search_la=(LinearLayout)$(R.id.location_search_la);
		position_search_list=(ListView)$(R.id.location_search_list);
		address_delect_img=(ImageView)$(R.id.location_delect_img);
		search_edt				=(EditText)$(R.id.location_search_key);
		
		systemBar =$(R.id.location_sysyem_bg);
		headbar=$(R.id.headbar);
	}

	public void initControl(){
		his_la.setOnClickListener(this);
		collection_la.setOnClickListener(this);
		address_search.setOnClickListener(this);
		address_delect_img.setOnClickListener(this);
		
		//监听输入框
		search_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit that leaves text starts a new search. Clearing the field hides the
				// panel.
				if (s != null && s.length() > 0) {
					searchPosion();
				} else {
					hideSearch();
				}
			}
		});
	}

	public void initData(){
		viewPager=(NoScrollViewPager) findViewById(R.id.location_viewpage);
		// Keeps neighbouring pages alive, so switching tabs does not rebuild their fragments.
		viewPager.setOffscreenPageLimit(2);
		LocationFragmentAdapter adapter = new LocationFragmentAdapter(getSupportFragmentManager());
		
		viewPager.setAdapter(adapter);
	}
	

	/**
	 * Resets both tabs to the unselected colors before the clicked tab is highlighted.
	 */
	private void setTableNormal(){
		his_txt.setTextColor(this.getResources().getColor(R.color.txtcolor2));
		collection_txt.setTextColor(this.getResources().getColor(R.color.txtcolor2));
		his_view.setBackgroundResource(R.color.w);
		collection_view.setBackgroundResource(R.color.w);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.location_search_btn:
			// Records the trimmed keyword in history before searching. A blank keyword is ignored
			// by setSearchHistory.
			this.setSearchHistory(search_edt.getText().toString().trim());
			this.searchPosion();
			break;
		//删除关键字
		case R.id.location_delect_img:
				String address = search_edt.getText().toString();
				if (!"".equals(address)) {
					// Clearing the text also fires afterTextChanged, which calls hideSearch. The
					// isShowSearch guard makes the second hideSearch call do nothing.
					search_edt.setText("");
					hideSearch();
				}
			
			break;
		
		case R.id.location_history_la:
			this.setTableNormal();
			his_txt.setTextColor(this.getResources().getColor(R.color.m));
			his_view.setBackgroundResource(R.color.m);
			// Page 0 is history and page 1 is collection.
			viewPager.setCurrentItem(0);		
			break;
		case R.id.location_collection_la:
			this.setTableNormal();
			collection_txt.setTextColor(this.getResources().getColor(R.color.m));
			collection_view.setBackgroundResource(R.color.m);
			viewPager.setCurrentItem(1);	
			break;
		}
	}

	private void initAnimation() {
		address_search_la_in = AnimationUtils.loadAnimation(this.getActivity(), R.anim.park_position_search_in);
		address_search_la_out = AnimationUtils.loadAnimation(this.getActivity(), R.anim.park_position_search_out);
	}

	@Override
	public void searchPosion() {
		// Blank or whitespace-only text returns without a search or a tip.
		if (search_edt != null
				&& (search_edt.getText() != null)
				&& !(search_edt.getText().toString().trim().equals(""))) {
			keyWord = search_edt.getText().toString().trim();
			if ("".equals(keyWord)) {
				this.tips("请输入搜索关键字");
				return;
			} else {
				doSearchQuery();
			}
		}
	}

	public void hideSearch() {
		if (isShowSearch) {
			isShowSearch = false;
			position_search_la.setAnimation(address_search_la_out);
			position_search_la.startAnimation(address_search_la_out);
			// The panel is set to GONE only after 500 ms, so the out animation can play, and only
			// if no new results showed it again meanwhile.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isShowSearch)
						position_search_la.setVisibility(View.GONE);
				}
			}, 500);
		}
	}
		

	public void showSearch() {
		// The panel becomes visible at once while the in animation plays.
		if (!isShowSearch) {
			isShowSearch = true;
			position_search_la.setAnimation(address_search_la_in);
			position_search_la.startAnimation(address_search_la_in);
			position_search_la.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setSearchList(utilJSONArray arr) {
		// A null or empty result leaves the previous list and panel state unchanged.
		if (arr != null && arr.size() >= 1) {
			adapter = new myAdapter(arr,this.getActivity(), R.layout.location_search_item);
			position_search_list.setAdapter(adapter);
			position_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each item is cast to PoiItem, so the array must hold PoiItem entries.
						PoiItem pointItem = (PoiItem)adapter.getItem(position);
						LatLonPoint point = pointItem.getLatLonPoint();
						// The launching intent is reused as the result intent, with the chosen
						// place added to its extras.
						Intent intent = getActivity().getIntent();
						Bundle bundle = new Bundle();
						bundle.putString("address", pointItem.getTitle());
						// The coordinates are stored as strings by concatenation, e.g. 116.4
						// becomes "116.4".
						bundle.putString("lng", point.getLongitude()+"");
						bundle.putString("lat", point.getLatitude()+"");
						intent.putExtras(bundle);
						//获得的信息存入到列表中
						setSearchHistory(pointItem.getTitle());
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				});
			this.showSearch();
		}
	}

	/**
	 * History is stored as ";"-prefixed entries with the newest last. For example, ";a;b" plus "a"
	 * becomes ";b;a", because a duplicate is removed before the new entry is appended. The list
	 * has no length limit.
	 */
	public void setSearchHistory(String str){
		if(str==null || "".equals(str)){return;}
		ArrayList<String> list = new ArrayList<String>();
		String history_txt = ua.get("search_location"+ua.getUID());
		if(history_txt==null){
			history_txt="";
		}
		String[] history_txts = history_txt.split(";");
		// Stored text always begins with ";", so index 0 after split is empty and is skipped.
		// Empty history splits to a single "" and adds nothing.
		if(history_txts.length>1){
			for(int i=1;i<history_txts.length;i++){
				if(str.equals(history_txts[i])){
					
				}else{
					list.add(history_txts[i]);
				}
			}
		}
		list.add(str);
		
		history_txt="";
		for(String key : list){
			history_txt = history_txt+";"+key;
		}
		
		ua.set("search_location"+ua.getUID(), history_txt);
		
	}
	
	
	class ViewHolder {
		TextView address_item_txt;
	}

	class myAdapter extends BaseAdapter {
		utilJSONArray arr;
		Context context;
		int layout;

		public myAdapter(utilJSONArray arr, Context context, int layout) {
			this.arr = arr;
			this.context = context;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item has id 0, so clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, but a new holder is made and the text view is looked up on every
			// call.
			if (convertView == null) {
				convertView =  LayoutInflater.from(context).inflate(layout, null);
			}
			PoiItem poiItem =(PoiItem)arr.get(position);

			ViewHolder holder = new ViewHolder();
			holder.address_item_txt = (TextView) convertView	.findViewById(R.id.location_search_item_txt);
			// Each row shows the place title on the first line and its area name on the second.
			holder.address_item_txt.setText(poiItem.getTitle()+"\n"+poiItem.getAdName());
		
			
			return convertView;
		}

	}

	@Override
	public void setSearchTxt(String str) {
		// Setting the text fires afterTextChanged, which runs a search. The value is then recorded
		// in history.
		search_edt.setText(""+str);
		this.setSearchHistory(str);
	}


}
