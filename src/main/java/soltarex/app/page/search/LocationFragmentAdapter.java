/*
 * Gives a view pager two LocationFragment pages: getCount keeps positions to 0 and 1, and getItem
 * creates each page from a string chosen by its position.
 */
package soltarex.app.page.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 地点搜索两页：0 历史记录，1 收藏（collection）
 */
public class LocationFragmentAdapter extends FragmentPagerAdapter {

	public LocationFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 gets "collection".
		return new LocationFragment(position == 0 ? "history" : "collection");
	}

	@Override
	public int getCount() {
		return 2;
	}
}
