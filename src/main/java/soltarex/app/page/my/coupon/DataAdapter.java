/*
 * Builds the two coupon pages, handing each CouponFragment its page index as text.
 */
package soltarex.app.page.my.coupon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 我的代金券两页：0 未使用（isuse 0），1 已使用（isuse 1）
 */
public class DataAdapter extends FragmentPagerAdapter {

	public DataAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Position 0 gives "0" and position 1 gives "1".
		return new CouponFragment(String.valueOf(position));
	}

	@Override
	public int getCount() {
		return 2;
	}
}
