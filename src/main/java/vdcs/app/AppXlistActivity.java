package vdcs.app;

import android.os.Bundle;

import vdcs.app.ui.XListView;

/**
 * A page with a paged XListView of getApiname(): page 1 on load and pull to refresh, the next page
 * on "load more" (loadMore is then true while parse_succeed appends it).
 */
public abstract class AppXlistActivity extends AppActivity implements XListView.IXListViewListener {

	public XListView mXListView;
	public boolean loadMore = false;
	public int page = 1;
	public int listnum = 10;
	/** Load the list in onCreate; a page that does not, loads it on every resume. */
	public boolean loadListOnCreat = true;
	/** Load the list again on every resume. */
	public boolean loadListResume = false;
	int pagetotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setmXlistView();
		mXListView.setXListViewListener(this);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(false);
		if (loadListOnCreat) {
			initXlistDatas();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (loadListResume || !loadListOnCreat) {
			initXlistDatas();
		}
	}

	/** (Re)loads the list from page 1. */
	public void initXlistDatas() {
		page = 1;
		loadMore = false;
		loadList();
	}

	void loadList() {
		if (getApiname() == null) {
			return;
		}
		AppRequest areq = requestAPI(getApiname());
		areq.pushVar("page", page);
		areq.pushVar("listnum", listnum);
		requestFilter(areq);
		areq.request(new AppResponse.ListenerSucceed() {

			@Override
			public void onSucceed(AppDataI dataObj) {
				pagetotal = dataObj.getInt("pagetotal");
				parse_succeed(dataObj);
				loaded();
			}

			@Override
			public void onFailed(AppDataI dataObj) {
				super.onFailed(dataObj);
				loaded();
			}

			@Override
			public void onError() {
				super.onError();
				loaded();
			}
		});
	}

	void loaded() {
		mXListView.setPullLoadEnable(page < pagetotal);
		mXListView.setRefreshComplete(this);
	}

	@Override
	public void onRefresh() {
		initXlistDatas();
	}

	@Override
	public void onLoadMore() {
		if (page < pagetotal) {
			page++;
			loadMore = true;
			loadList();
		} else {
			loaded();
		}
	}

	public abstract String getApiname();

	public abstract String getTemplateKey();

	/** Adds the page's own vars (page and listnum are pushed already). */
	public abstract void requestFilter(AppRequest areq);

	/** Sets mXListView. */
	public abstract void setmXlistView();

	public abstract void parse_succeed(AppDataI dataObj);
}
