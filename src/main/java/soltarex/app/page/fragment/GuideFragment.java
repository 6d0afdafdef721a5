/*
 * Shows one numbered page of an introductory guide. The page number travels in the fragment's
 * arguments. onCreateView inflates the layout and finds the image and button, and
 * onActivityCreated, which runs after it, reads the number back and fills those views. Pages 1 and
 * 2 only set an image; page 3 also reveals the button that opens the home screen.
 */
package soltarex.app.page.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import soltarex.app.R;
import soltarex.app.page.HomeActivity;

import vdcs.app.AppPageFragmenti;

public class GuideFragment extends AppPageFragmenti {

	private Button btn_guide_in;

	private ImageView iv_guide_fragment;

	View rootView;
	int page;

	public GuideFragment() {
	}

	/**
	 * Storing the page in the arguments as well as in the field lets the value be read again when
	 * the framework recreates the fragment through the no-argument constructor.
	 */
	public GuideFragment(int page) {
		this.page = page;
		Bundle args = new Bundle();
		args.putInt("page", page);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.guide_fragment,container,false);
		iv_guide_fragment = (ImageView) rootView.findViewById(R.id.iv_guide_fragment);
		btn_guide_in = (Button) rootView.findViewById(R.id.btn_guide_in);

		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs the arguments set by the page constructor; with none, getArguments() returns null
		// and this line throws. Numbers other than 1 to 3 match no case and leave the layout's
		// defaults.
		page = getArguments().getInt("page");

		switch (page) {
		case 1:
			iv_guide_fragment.setImageResource(R.drawable.guide1);
			break;

		case 2:
			iv_guide_fragment.setImageResource(R.drawable.guide2);
			break;

		case 3:
			iv_guide_fragment.setImageResource(R.drawable.guide3);

			btn_guide_in.setVisibility(View.VISIBLE);
			btn_guide_in.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					go(HomeActivity.class,true);
				}
			});

			break;
		}

	}

	@Override
	public int getLayoutID() {
		return R.layout.guide_fragment;
	}

}
