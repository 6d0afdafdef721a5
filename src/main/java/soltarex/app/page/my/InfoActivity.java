/*
 * Shows the signed-in user's nickname, phone account and registration time, read from ua on every
 * onResume, and opens NameActivity when the name row is tapped. Because the values are reloaded on
 * resume, a nickname that NameActivity saves into ua appears once that page finishes and this one
 * returns. initViews must run before initFullScreenBar, since it assigns the two bars handed to
 * UFullScreen.
 */
package soltarex.app.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vdcs.app.AppActivity;

public class InfoActivity extends AppActivity implements View.OnClickListener {
	TextView phone_txt, name_txt,registertime_txt;
	View phone_la, name_la;

	View systemBar;
	View headbar;
	int operation = 0;

	@Override
	public int getLayoutID() {
		return R.layout.my_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initFullScreenBar();
	}

	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, operation);
	}

	private void initViews() {
		ctl.headbar.setTitle("我的资料");
		ctl.headbar.backBind();
		phone_la = findViewById(R.id.my_info_phone_la);
		name_la = findViewById(R.id.my_info_name_la);

		phone_txt = (TextView) findViewById(R.id.my_info_phone_txt);
		name_txt = (TextView) findViewById(R.id.my_info_name_txt);
		registertime_txt = (TextView) findViewById(R.id.my_info_registertime);

		phone_la.setOnClickListener(this);
		name_la.setOnClickListener(this);
		systemBar = $(R.id.my_info_systembar);
		headbar = $(R.id.headbar);
	}

	@Override
	protected void onResume() {
		super.onResume();
		name_txt.setText(ua.get("names"));
		phone_txt.setText(ua.get("account"));

		String timString = ua.get("registertim");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The stored time is in seconds and Date takes milliseconds, so "90" becomes 90000;
		// Long.parseLong throws if the value is missing or not numeric.
		Date dt = new Date(Long.parseLong(timString) * 1000);
		registertime_txt.setText(sdf.format(dt));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.my_info_name_la:
				// NameActivity reads "name" from ctl.bundle to prefill its edit box.
				ctl.bundle = new Bundle();
				ctl.bundle.putString("name", ua.get("names"));
				go(NameActivity.class);
				break;
		}

	}
}
