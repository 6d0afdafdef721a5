/*
 * Shows one paged list of the user's orders of a given type, fetched from the order.manage API,
 * and opens a page matching a tapped order's state. loadOrders is the list fetch path. Visibility
 * changes, onResume, pull-to-refresh, load-more and a successful cancel or remove each set page
 * and loadMore first and then call it. A response either replaces the adapter data or, when
 * loadMore is set, appends to it. It then stores paging counters that decide whether load-more
 * stays enabled. Views and the progress dialog are created in onActivityCreated, and loading
 * relies on both existing.
 */
package soltarex.app.page.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import soltarex.app.R;
import soltarex.app.page.driver.FitDriverActivity;
import soltarex.app.page.driver.ReviewDriverActivity;
import soltarex.app.page.shuttle.ShuttleCarActivity;
import soltarex.app.utils.UType;

import vdcs.app.AppDataI;
import vdcs.app.AppPageFragment;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UIProgress;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

public class MyOrderFragment extends AppPageFragment implements XListView.IXListViewListener, MyOrderAdapter.MyOrderControl {

	private XListView myorderlist;
	private int page;
	private int rows;
	private int total;
	private int pagetotal;
	/**
	 * Page size sent to the server as listnum.
	 */
	private int listnum = 10;
	/**
	 * When true, the next successful response is appended instead of replacing the list; only
	 * onLoadMore sets it, and every other reload clears it.
	 */
	private boolean loadMore = false;

	MyOrderAdapter adapter;
	private boolean isInitView = false;
	/**
	 * isLoad makes the visibility-triggered load happen once; isFirstLoad limits the progress
	 * dialog to the first request.
	 */
	private boolean isLoad = true;
	private boolean isFirstLoad = true;
	private utilJSONArray array;
	String type;
	View no_message;

	public MyOrderFragment() {
		this.page = 1;
	}

	/**
	 * The type also goes into the arguments bundle because onActivityCreated reads it back from
	 * there, which keeps it when the system recreates the fragment through the no-argument
	 * constructor.
	 */
	public MyOrderFragment(String type) { //构造函数
		this.page = 1;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	protected int status = 0; // 当前状态
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) { //加载监听
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when the fragment becomes visible after initViews has run and isLoad is still
		// set; becoming hidden closes any open progress dialog instead.
		if (this.getUserVisibleHint()) {
			if (isInitView) {
				if (isLoad) {
                    page = 1;
                    loadMore = false;
                    isLoad = false;
					loadOrders();
				}
			}
		} else {
			closeProgress();
		}
	}

	UIProgress oProgress;

	public void closeProgress() {
		// Closes only a dialog that is both showing and shown, so a call while nothing is
		// displayed does nothing.
		if (oProgress != null && oProgress.isShowing() && oProgress.isShown()) {
			oProgress.closeDialog();
		}
	}

	public int getLayoutID() { //绑定布局文件
		return R.layout.order_myorder_fragment;
	}

	public void initViews() {
		no_message = oview.findViewById(R.id.myorder_no_message);
		myorderlist = (XListView) oview.findViewById(R.id.myorder_xlistview); //加载订单页面的布局
		myorderlist.setXListViewListener(this);

		// Both pull directions start disabled; a successful load turns refresh on, and load-more
		// only while pages remain.
		myorderlist.setPullRefreshEnable(false);// 不可以下拉加载
		myorderlist.setPullLoadEnable(false);// 不可以上拉加载

		isInitView = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// type must come from the arguments; getArguments() returns null for a fragment built with
		// the no-argument constructor and never given arguments, and this line then throws.
		type = getArguments().getString("type");
		initViews();
        // onResume runs after onActivityCreated in the fragment lifecycle, so oProgress already
        // exists when it calls loadOrders.
        oProgress = new UIProgress(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume while visible reloads page 1 as a replacement, so order states are fresh
		// after coming back from an order page.
		if (this.getUserVisibleHint()) { //监听是否可以加载
            page = 1;
            loadMore = false;
			loadOrders();
		}
	}

	private void loadOrders() {
		AppRequest areq = requestAPI("order.manage");
		// The request's own progress display is turned off; the fragment's dialog is shown for the
		// first load only.
		areq.progress_display = false;
		if (isFirstLoad) {
			oProgress.showDialog(); //加载订单页面的进度弹窗
			isFirstLoad = false;
		}
		areq.pushVar("type", type); //订单类型
		areq.pushVar("action", "list");
		areq.pushVar("page", page);
		areq.pushVar("listnum", listnum);

		areq.request(new AppResponse.ListenerJ() {
			@Override
			public void onError() {
				oProgress.closeDialog();
				myorderlist.setRefreshComplete(getActivity());
				tips("请检查网络");
			}

			@Override
			public void onSucceed(AppDataI dataObj) {

				oProgress.closeDialog();
				array = dataObj.queryTableList();
				// The empty message appears only for a non-null empty array; a null array hides
				// it.
				if (array != null && array.size() == 0) { //列表查询不到信息
					no_message.setVisibility(View.VISIBLE);
				} else {
					no_message.setVisibility(View.GONE);
				}
				// The server's page number overwrites the local counter; these four fields must be
				// numeric strings, since Integer.valueOf throws otherwise.
				page = Integer.valueOf(dataObj.getString("page"));
				rows = Integer.valueOf(dataObj.getString("rows"));
				total = Integer.valueOf(dataObj.getString("total"));
				pagetotal = Integer.valueOf(dataObj.getString("pagetotal"));

				// The adapter is created on the first success and reused afterwards; an append
				// with no adapter yet falls through to creating it.
				if (loadMore && adapter != null) {//当为上拉加载时,追加数据
					adapter.additems(array);
				} else{
					if (adapter != null) {
						adapter.setData(array);
					}else{
						adapter = new MyOrderAdapter(array, MyOrderFragment.this, getActivity(), R.layout.order_myorder_item, type);
						myorderlist.setAdapter(adapter);
					}
				}
				adapter.notifyDataSetChanged();
				myorderlist.invalidate(); // refresh
				myorderlist.requestLayout(); // refresh

				// The click listener is set again after every load; it reads from the adapter, so
				// it sees the current rows.
				myorderlist.setOnItemClickListener( new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 条目点击事件
						// Position 0 is skipped and the others shift down by one, so list position
						// 1 reads adapter item 0.
						if (position >= 1) {
							utilJSONObject obj = adapter.getItem(position - 1);
							if (obj != null) {
								int operation = obj.getIntValue("types");
								int actionNum = UType.ActionNum(obj);
								String actionType = UType.ActionType(obj);
								String orderno = obj.getString("orderno");

								int ispay = utilCommon.toInt(obj.getString("ispay")); // 0:未付款 1:已付款
								int isreview = utilCommon.toInt(obj.getString("isreview")); // 0:未点评 1:已点评
								int wash = utilCommon.toInt(obj.getString("wash")); // 1: 未开始 2: 进行中 3: 已完成
								int iswash = utilCommon.toInt(obj.getString("iswash")); // 0: 无服务 1:有服务
								int ispark = utilCommon.toInt(obj.getString("ispark")); // 0: 进行中 1:已寄存到停车场
								int return_num = utilCommon.toInt(obj.getString("return")); // 0: 未取车 1:已取车

								// Every branch below calls go() after this bundle holds the order
								// number and operation.
								ctl.bundle = new Bundle();
								ctl.bundle.putString("orderno", orderno); //订单号
								ctl.bundle.putInt("operation", operation); //操作

								// The checks run in order and the first match wins. HOMEPARK
								// orders go to payment or shuttle by ispay. Next, an order with
								// wash service, not yet parked, with washing not started or
								// finished and the car not returned, goes to FitDriverActivity.
								// Next, an operation divisible by 3 in the draw action with action
								// number 2 goes to SystemResponseActivity. The rest are routed by
								// actionType.
								if (operation == UType.HOMEPARK) { // 假期泊车服务
									if (ispay == 0) { // 未付款
										go(OrderPayActivity.class);
									} else {
										go(ShuttleCarActivity.class);
									}
								} else if (iswash == 1 && ispark == 0 && (wash == 1 || wash == 3) && return_num != 1) { // 有洗车服务 且未开始/已完成
									go(FitDriverActivity.class);
								} else if (operation % 3 == 0 && "draw".equals(actionType) && actionNum == 2) {
									go(SystemResponseActivity.class);
								} else {
									// Example: a complete order with ispay 1 and isreview 0 opens
									// ReviewDriverActivity, and with isreview 1
									// OrderCompleteActivity. For return, action number 0 opens the
									// detail page, 2 the system response page and any other value
									// the driver page. Other action types open nothing.
									switch (actionType) {
										case "draw":
											go(FitDriverActivity.class);
											break;
										case "complete":
											if (ispay == 0) { // 未付款
												go(OrderPayActivity.class);
											} else {
												if (isreview == 0) { // 未点评
													go(ReviewDriverActivity.class);
												} else {
													go(OrderCompleteActivity.class);
												}
											}
											break;
										case "return":
											if(actionNum ==0){
												go(OrderDetailActivity.class);
											} else if(actionNum == 2){
												go(SystemResponseActivity.class);
											}else{
												go(FitDriverActivity.class);
											}
											break;
										default:
											break;
									}
								}
							}
						}
					}
				});

				myorderlist.setPullRefreshEnable(true);// 可以下拉加载订单列表

				// Enables load more only while pages remain, e.g. page 1 of 3; onLoadMore then asks
				// for the next page, whose response is appended.
				if (pagetotal > page) {// 判断是否有可能加载
					myorderlist.setPullLoadEnable(true);
				}
				myorderlist.setRefreshComplete(getActivity()); // finish
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				oProgress.closeDialog();
				myorderlist.setRefreshComplete(getActivity());
				tips(dataObj.get("message"));
			}
		});
	}

	/*
	 * 必要:当界面pause时，请关闭进度条对话框
	 */
	@Override
	public void onPause() {
		if (oProgress != null)
			oProgress.closeDialog();
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1 and replaces the list.
		page = 1;
		loadMore = false;
		loadOrders();
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the check; e.g. with pagetotal 3 and page 3, page becomes 4, 3 <
		// 4 disables load-more and shows the no-more tip, and page stays 4 until the next load
		// resets it.
		page++;
		if (pagetotal < page) {
			loadMore = false;
			myorderlist.setPullLoadEnable(false);
			tips(getActivity().getResources().getString(R.string.list_nomore)); // 提示没有更多了
		} else {
			loadMore = true;
			loadOrders();
		}
	}

	/**
	 * Only stores the order number and amount in ctl.bundle; it sends no request and opens no
	 * page.
	 */
	@Override
	public void payOrder(String order, String amount) {
		ctl.bundle = new Bundle();
		ctl.bundle.putString("orderno", order);
		ctl.bundle.putString("amount", amount);
		if (amount != null) utilCommon.toNum(amount);
	}

	/**
	 * Sends action cancel with the order number; only a success callback is given here, and only
	 * success reloads the list.
	 */
	@Override
	public void cancelOrder(String order) {
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "cancel");
		areq.pushVar("orderno", order);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));

                // The list is reloaded from page 1 as a replacement, not appended.
                page = 1;
                loadMore = false;
				loadOrders();
			}
		});
	}

	@Override
	public void delectOrder(String order) {
		AppRequest areq = requestAPI("order.manage");
		areq.pushVar("action", "remove");
		areq.pushVar("orderno", order);
		areq.request(new AppResponse.ListenerSucceed() {
			@Override
			public void onSucceed(AppDataI dataObj) {
				tips(dataObj.getHead("message"));

				// As after a cancel, the list is reloaded from page 1 so the removed order drops
				// out.
				page = 1;
				loadMore = false;
				loadOrders();
			}
		});
	}

}
