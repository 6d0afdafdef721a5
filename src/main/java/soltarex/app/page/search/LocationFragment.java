/*
 * Lists places the user can pick, in one of two modes chosen by the "type" argument. In
 * "collection" mode it fetches the saved home and work addresses and the favourite addresses from
 * the "account.address" API. In any other mode it shows past search keywords read from local
 * storage. Choosing a home, work or favourite entry puts address, lng and lat extras on the host
 * activity's own intent, sets RESULT_OK and finishes the activity. Choosing a keyword hands it to
 * the static SearchInter listener and reloads. initView must bind the views before loadData runs,
 * and isInitView enforces this for visibility changes.
 */
package soltarex.app.page.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import soltarex.app.R;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppPageFragment;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UIProgress;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class LocationFragment extends AppPageFragment implements
		XListView.IXListViewListener {

	/**
	 * Set only by initView, so setUserVisibleHint, which can be called before onActivityCreated,
	 * does not load into unbound views.
	 */
	private boolean isInitView = false;
	/**
	 * Cleared after the first visible load and never set back, so later visibility changes do not
	 * reload; onResume still reloads on its own.
	 */
	private boolean isLoad = true;
	private boolean loadMore = false;
	private boolean isRefresh = false;
	/**
	 * 1-based page index, reset to 1 by every full reload and advanced by onLoadMore; loadData
	 * itself does not read it.
	 */
	private int page = 1;

	private XListView myLocationList;
	UIProgress oProgress;
	LinearLayout home_work_la;
	LocationAdapter adapter;
	HistoryAdapter his_adapter;
	String type;

	TextView home_txt, company_txt;
	View home_la, company_la;
	View no_message;
	String my_work_address = "";
	String my_work_id = "";
	String my_work_lng = "";
	String my_work_lat = "";
	String my_home_address = "";
	String my_home_id = "";
	String my_home_lng = "";
	String my_home_lat = "";

	public LocationFragment() {
	}

	/**
	 * Type is also put in the arguments so a fragment recreated through the no-argument
	 * constructor gets it back in onActivityCreated.
	 */
	public LocationFragment(String type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			if (isInitView) {
				if (isLoad) {
					page = 1;
					loadMore = false;
					isLoad = false;
					loadData();
				}
			}
		} else {
			// Leaving the page closes any progress dialog it had open.
			closeProgress();
		}
	}

	public void closeProgress() {
		if (oProgress != null) {
			// The dialog is closed only when it is both showing and shown; otherwise it is left
			// alone.
			if (oProgress.isShowing() && oProgress.isShown()) {
				oProgress.closeDialog();
			}
		}
	}

	public interface SearchInter {
		public void setSearchTxt(String searchTxt);
	}

	/**
	 * Static, so one listener is shared by every instance; the history click uses it only when it
	 * is non-null.
	 */
	static SearchInter searchInter;

	public static void setSearchInter(SearchInter searchInters) {
		searchInter = searchInters;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		type = getArguments().getString("type");
		initView();
		oProgress = new UIProgress(getActivity());
	}

	private void initView() {
		no_message = oview.findViewById(R.id.location_frag_no_message_la);
		myLocationList = (XListView) oview
				.findViewById(R.id.location_fragment_xlistview);
		myLocationList.setXListViewListener(this);
		// Pull gestures start disabled, so onRefresh and onLoadMore fire only if another caller
		// turns them on.
		myLocationList.setPullRefreshEnable(false);
		myLocationList.setPullLoadEnable(false);
		isInitView = true;
		home_work_la = (LinearLayout) oview
				.findViewById(R.id.location_fragment_la);
		home_la = oview.findViewById(R.id.location_frag_home_la);
		home_txt = (TextView) oview.findViewById(R.id.location_frag_home_txt);
		company_la = oview.findViewById(R.id.location_frag_work_la);
		company_txt = (TextView) oview
				.findViewById(R.id.location_frag_work_txt);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume only while this page is the visible one, starting from page 1.
		if (this.getUserVisibleHint()) {
			page = 1;
			loadMore = false;
			loadData();
		}
	}

	@Override
	public void onPause() {
		if (oProgress != null) {
			oProgress.closeDialog();
		}
		super.onPause();
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadMore = false;
		isRefresh = true;
		loadData();
	}

	@Override
	public void onLoadMore() {
		page++;
		// With pagetotal 3, the fourth call raises page to 4, finds 3 < 4, shows the no-more tip
		// and turns off pull-load, leaving page at 4.
		if (pagetotal < page) {
			loadMore = false;
			myLocationList.setPullLoadEnable(false);
			tips(getActivity().getResources().getString(R.string.list_nomore));// 提示
																				// 没有更多
																				// 数据
		} else {
			loadData();
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.location_fragment;
	}

	class ViewHolder {
		TextView key;
		TextView address;
	}

	/**
	 * Last page number, compared by onLoadMore against the advanced page.
	 */
	private int pagetotal;

	/**
	 * Rebuilds the list for the current type; in collection mode it sends two requests to the same
	 * API, one for home/work and one with action=fav for favourites.
	 */
	public void loadData() {
		if ("collection".equals(type)) {
			home_work_la.setVisibility(View.VISIBLE);

			AppRequest areq = requestAPI("account.address");
			areq.request(new AppResponse.ListenerSucceed() {

				@Override
				public void onSucceed(AppDataI dataObj) {

					// The home row is filled only when hasHomeAddress is "1" and the "home" table
					// has at least one row; only row 0 is used, and otherwise the row keeps its
					// previous text and listener.
					if (dataObj.getString("hasHomeAddress") != null
							&& "1".equals(dataObj.getString("hasHomeAddress"))) {
						utilJSONArray array_home = (utilJSONArray) dataObj
								.queryTable("home");
						if (array_home != null && array_home.size() > 0) {
							utilJSONObject object_home = (utilJSONObject) array_home
									.get(0);
							my_home_address = object_home.getString("address");
							my_home_id = object_home.getString("id");
							my_home_lng = object_home.getString("lng");
							my_home_lat = object_home.getString("lat");

							// Concatenation turns a null address into the text "null" instead of
							// passing null to setText.
							home_txt.setText("" + my_home_address);
							// The listener reads the fields at click time, so it returns whatever
							// the latest response stored.
							home_la.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = getActivity().getIntent();
									Bundle bundle = new Bundle();
									bundle.putString("address", my_home_address);
									bundle.putString("lng", my_home_lng);
									bundle.putString("lat", my_home_lat);
									intent.putExtras(bundle);
									// The caller's own intent is returned with the address, lng and lat extras.
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
								}
							});
						}

					}
					if (dataObj.getString("hasWorkAddress") != null
							&& "1".equals(dataObj
									.getString("hasWorkAddress"))) {
						utilJSONArray array_work = (utilJSONArray) dataObj
								.queryTable("work");
						if (array_work != null && array_work.size() > 0) {
							utilJSONObject object_work = (utilJSONObject) array_work
									.get(0);
							my_work_address = object_work.getString("address");
							my_work_id = object_work.getString("id");
							my_work_lng = object_work.getString("lng");
							my_work_lat = object_work.getString("lat");

							company_txt.setText("" + my_work_address);
							company_la.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = getActivity().getIntent();
									Bundle bundle = new Bundle();
									bundle.putString("address", my_work_address);
									bundle.putString("lng", my_work_lng);
									bundle.putString("lat", my_work_lat);
									intent.putExtras(bundle);
									getActivity().setResult(Activity.RESULT_OK, intent);
									getActivity().finish();
								}
							});
						}

					}
				}
			});

			AppRequest areq_fav = requestAPI("account.address");
			areq_fav.pushVar("action", "fav");
			// Only the first request shows a progress dialog.
			areq_fav.progress_display = false;
			areq_fav.request(new AppResponse.ListenerSucceed() {
				@Override
				public void onSucceed(AppDataI dataObj) {
					utilJSONArray arr = (utilJSONArray) dataObj
							.queryTableList();
					// A null or empty favourites list shows the no-message view and leaves the
					// previous adapter in place.
					if (arr != null && arr.size() != 0) {
						no_message.setVisibility(View.GONE);
						adapter = new LocationAdapter(arr, getActivity(),
								R.layout.location_item, type);
						myLocationList.setAdapter(adapter);
						myLocationList.invalidate();
						myLocationList.requestLayout();
						myLocationList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Positions are shifted by one: position 0 is ignored and
										// position 3 reads adapter item 2.
										if (position >= 1) {
											utilJSONObject obj = adapter
													.getItem(position - 1);

											Intent intent = getActivity()
													.getIntent();
											Bundle bundle = new Bundle();
											bundle.putString("address",
													obj.getString("address"));
											bundle.putString("lng",
													obj.getString("lng"));
											bundle.putString("lat",
													obj.getString("lat"));
											intent.putExtras(bundle);
											getActivity().setResult(Activity.RESULT_OK, intent);
											getActivity().finish();

										}
									}
								});
					} else {
						no_message.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			// Non-collection mode hides the home/work block and works offline from stored history.
			home_work_la.setVisibility(View.GONE);
			utilJSONArray arr = getHistoryArr();
			// 历史纪录
			if (arr != null && arr.size() != 0) {
				no_message.setVisibility(View.GONE);
				his_adapter = new HistoryAdapter(arr, getActivity(),
						R.layout.location_history_item);
				myLocationList.setAdapter(his_adapter);
				myLocationList.invalidate();
				myLocationList.requestLayout();
				myLocationList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (position >= 1) {
									utilJSONObject obj = his_adapter
											.getItem(position - 1);
									String key = obj.getString("key");
									// The keyword is passed on only when a listener is registered;
									// then loadData re-reads history and rebuilds the adapter.
									if (searchInter != null) {
										searchInter.setSearchTxt(key);
										loadData();//显示数据
									}
								}
							}
						});
			} else {
				no_message.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows each history entry's "key" value in the history item layout.
	 */
	class HistoryAdapter extends AppAdapterJ {
		utilJSONArray arr;
		Context context;
		int layout;

		public HistoryAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);

			this.arr = objs;
			this.context = context;
			this.layout = layout;

		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			// Reuses the recycled row when given one, and inflates without a parent otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layout,
						null);
			}
			TextView address_txt = (TextView) convertView
					.findViewById(R.id.location_history_item_txt);
			address_txt.setText(obj.getString("key"));
			return convertView;
		}

	}

	/**
	 * Shows each favourite's "summary" and "address" in the location item layout; the stored type
	 * does not affect rendering.
	 */
	class LocationAdapter extends AppAdapterJ {
		utilJSONArray arr;
		Context context;
		int layout;
		private String type;

		public LocationAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
			this.arr = objs;
			this.context = context;
			this.layout = layout;

		}

		public LocationAdapter(utilJSONArray arr, Context context, int layout,
				String type) {
			this(arr, context, layout);
			this.type = type;
		}

		@Override
		public View renderView(int position, View convertView,
				ViewGroup parent, utilJSONObject obj) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layout,
						null);
			}
			// A fresh holder is built on every call and not attached to the row, so both lookups
			// repeat for each render.
			ViewHolder holder = new ViewHolder();
			holder.key = (TextView) convertView
					.findViewById(R.id.location_item_key_txt);
			holder.address = (TextView) convertView
					.findViewById(R.id.location_item_address_txt);
			holder.key.setText("" + obj.getString("summary"));
			holder.address.setText("" + obj.getString("address"));
			return convertView;
		}

	}

	/**
	 * Reads the semicolon-separated history stored under "search_location" plus the user id and
	 * returns it newest-first, skipping element 0. For "a;b;c" the loop runs i = 2 then 1, giving
	 * keys c and b. An empty or missing value, or one with fewer than two parts such as "x;"
	 * (trailing empty parts are dropped by split), returns null.
	 */
	public utilJSONArray getHistoryArr() {
		utilJSONArray arr = new utilJSONArray();
		String history_txt = ua.get("search_location" + ua.getUID());

		if (history_txt != null && !"".equals(history_txt)) {
			String[] history_txts = history_txt.split(";");
			if (history_txts.length < 2) {
				arr = null;
			} else {
				for (int i = history_txts.length - 1; i > 0; i--) {
					utilJSONObject obj = new utilJSONObject();
					obj.put("key", history_txts[i]);
					arr.add(obj);
				}
			}
		} else {
			arr = null;
		}
		return arr;
	}
}
