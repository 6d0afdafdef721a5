/*
 * Shows a paged list of coupons from the "coupon.query" API, filtered by the type passed at
 * construction and sent as "isuse". A load starts when the fragment becomes visible after its
 * views exist, on resume while visible, on pull-to-refresh (page 1) and on load-more (next page).
 * Each non-empty response overwrites the page counters and either replaces or appends the adapter
 * rows depending on loadMore. Responses are applied only while the fragment's activity is still
 * the one recorded in onAttach.
 */
package soltarex.app.page.my.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import soltarex.app.R;

import vdcs.app.AppDataI;
import vdcs.app.AppPageFragment;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UIProgress;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;

public class CouponFragment extends AppPageFragment implements XListView.IXListViewListener {

	Context context;
	private XListView couponList;
	private CouponAdapter adapter;
	private int page;
	private int rows;
	private int total;
	private int pagetotal;
	/**
	 * Page size sent as "listnum" with every request.
	 */
	private int listnum = 10;
	private utilJSONArray array;
	View no_message;
	UIProgress oProgress;
	protected int status = 0;
	private boolean loadMore = false;
	private boolean isRefresh = false;
	String type = "";
	private boolean isInitView = false;
	/**
	 * Lets setUserVisibleHint start a load only once; later loads come from onResume, refresh or
	 * load-more.
	 */
	private boolean isLoad = true;
	/**
	 * The progress dialog is shown only for the first request; later requests load silently.
	 */
	private boolean isFirstLoad = true;
	String module = "sport";

	public CouponFragment() {
		page = 1;
	}

	@SuppressLint("Instantiatable")
	public CouponFragment(String type) {
		page = 1;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isInitView is needed because the hint can arrive before onActivityCreated, when
		// couponList and oProgress are still null.
		if (this.getUserVisibleHint() && isInitView && isLoad) {
			page = 1;
			loadMore = false;
			isLoad = false;
			this.loadCoupons();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public int getLayoutID() {
		return R.layout.coupon_fragment;
	}

	public void initViews() {
		no_message = oview.findViewById(R.id.coupon_no_message);
		couponList = (XListView) oview.findViewById(R.id.coupon_xlistview);
		couponList.setXListViewListener(this);
		couponList.setPullRefreshEnable(false);
		couponList.setPullLoadEnable(false);
		isInitView = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments, which only the type constructor sets.
		type = getArguments().getString("type");
		this.initViews();

		oProgress = new UIProgress(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			page = 1;
			loadMore = false;
			loadCoupons();
		}
	}

	private void loadCoupons() {
		AppRequest areq = requestAPI("coupon.query");
		areq.progress_display = false;	
		if (isFirstLoad) {
			oProgress.showDialog();
			isFirstLoad=false;
		}
		areq.pushVar("isuse",type);
		areq.pushVar("page",page);
		areq.pushVar("listnum",listnum);
		areq.pushVar("listround","off");
		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {
				oProgress.closeDialog();
				tips("请检查网络");
			}

			@Override
			public void onSucceed(AppDataI dataObj) {
				oProgress.closeDialog();
				// ignore responses arriving after the fragment was re-attached elsewhere
				if (getActivity() == context) {
					array = dataObj.queryTableList();
					// An empty result only shows the placeholder; adapter rows and page counters
					// keep their previous values.
					if (array.isEmpty()) {
						no_message.setVisibility(View.VISIBLE);
					}else{
						 no_message.setVisibility(View.GONE);
	                        // The server's page number replaces the local one, so the next
	                        // onLoadMore increments from what was actually returned.
	                        page = Integer.valueOf(dataObj.getString("page"));
	                        rows = Integer.valueOf(dataObj.getString("rows"));
	                        total = Integer.valueOf(dataObj.getString("total"));
	                        pagetotal = Integer.valueOf(dataObj.getString("pagetotal"));
	                        // Appends for load-more, replaces for refresh or reload, and builds
	                        // the adapter on the first non-empty response.
	                        if (loadMore && adapter != null) {
	                            adapter.additems(array);
	                        }else if(adapter != null){
	                        	adapter.setData(array);
	                        }else{
	                        	adapter = new CouponAdapter(array,getActivity(),R.layout.coupon_item);
	                            couponList.setAdapter(adapter);
	                        }
	                        adapter.notifyDataSetChanged();
	                        couponList.invalidate();
	                        couponList.requestLayout();
	                        couponList.setPullRefreshEnable(true);
	                        // With pagetotal 3 and page 1, load-more is enabled; this method never
	                        // disables it, only onLoadMore does.
	                        if (pagetotal>page) {
	                        	loadMore = true;
	                        	couponList.setPullLoadEnable(true);
							}
	                        couponList.setRefreshComplete(getActivity());
					}
				}
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				oProgress.closeDialog();
				tips(dataObj.get("message"));
			}
		});
	}

	/**
	 * Closes the dialog so it does not stay on screen after the fragment leaves the foreground.
	 */
	public void onPause() {
		if (oProgress != null) {
			oProgress.closeDialog();
		}
		super.onPause();
	};

	@Override
	public void onRefresh() {
		page = 1;
		loadMore = false;
		isRefresh = true;
		 loadCoupons();
	}

	@Override
	public void onLoadMore() {
		page++;
		 // With pagetotal 3 and page 3, page becomes 4, so no request is sent and the "no more"
		 // tip is shown.
		 if (pagetotal<page) {
			loadMore=false;
			couponList.setPullLoadEnable(false);
			this.tips(getActivity().getResources().getString(R.string.list_nomore));
			
		}else {
			loadCoupons();
		}
	}
}
