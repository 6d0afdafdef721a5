/*
 * Shows three guide pages in a ViewPager, with one dot per page in viewGroup marking the current
 * page. onCreate sets the layout, and initview then builds the fragments, the dots, the adapter
 * and a page listener. On each page change the listener resets every dot and then highlights the
 * dot at the selected position. The dot count comes from images, while the page count comes from
 * mFragments. The listener indexes viewGroup's children by page position, so both counts must stay
 * equal and viewGroup must hold only the dots.
 */
package soltarex.app.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import soltarex.app.R;
import soltarex.app.page.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

import vdcs.app.AppPageFragmentActivityi;

public class GuideActivity extends AppPageFragmentActivityi {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.guide);
        initview();
    }

    private ViewPager vp_guide;
    private List<ImageView> guideList;
    /**
     * Here the array only sets how many dots are created.
     */
    private int[] images = new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    private List<Fragment> mFragments;
    private LinearLayout viewGroup;
    FragmentPagerAdapter mAdapter;

    private void initview() {
        vp_guide = (ViewPager) $(R.id.vp_guide);
        viewGroup = (LinearLayout) $(R.id.viewGroup);
        guideList = new ArrayList<ImageView>();
        mFragments = new ArrayList<Fragment>();

        // One fragment per page, in display order; the adapter returns these same instances.
        mFragments.add(new GuideFragment(1));
        mFragments.add(new GuideFragment(2));
        mFragments.add(new GuideFragment(3));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Layout margins are in pixels, so the dots sit 8 px apart.
        params.leftMargin = 4;
        params.rightMargin = 4;

        for (int i = 0; i < images.length; i++) {

            ImageView view = new ImageView(getApplicationContext());
            // The first dot starts highlighted because the pager opens on page 0.
            if (i == 0) {
                view.setImageResource(R.drawable.ui_slider_dot_pop);
            } else {
                view.setImageResource(R.drawable.ui_slider_dot);
            }
            viewGroup.addView(view, params);
            guideList.add(view);
        }
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        vp_guide.setAdapter(mAdapter);
        vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Clearing all dots first leaves exactly one highlighted dot after any jump
                // between pages.
                reset();
                ((ImageView) viewGroup.getChildAt(pos)).setImageResource(R.drawable.ui_slider_dot_pop);
            }
        });

    }

    private void reset() {
        for (int i = 0; i < guideList.size(); i++) {
            guideList.get(i).setImageResource(R.drawable.ui_slider_dot);
        }
    }

    /**
     * Returns the same layout that onCreate passes to setContentView.
     */
    @Override
    public int getLayoutID() {
        return R.layout.guide;
    }
}
