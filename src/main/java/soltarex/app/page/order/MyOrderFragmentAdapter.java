/*
 * Builds the two order pages as MyOrderFragment instances.
 */
package soltarex.app.page.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 我的订单两页：0 当前订单（type now），1 历史订单（type history）
 */
public class MyOrderFragmentAdapter extends FragmentPagerAdapter {

	public MyOrderFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 gives "history"; with getCount 2 that is only position 1.
		return new MyOrderFragment(position == 0 ? "now" : "history");
	}

	@Override
	public int getCount() {
		return 2;
	}
}
