/*
 * Edits the nickname. initDatas prefills the box from the "name" entry that InfoActivity puts in
 * ctl.bundle, and the header's save button calls saveNickname. When the account.modify.info
 * request succeeds, the new name is written to ua under "names" and the page finishes, so
 * InfoActivity shows it on resume.
 */
package soltarex.app.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;

import vdcs.app.AppActivity;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;

public class NameActivity extends AppActivity {

	EditText nickname;

	View systemBar;
	View headbar;

	@Override
	public int getLayoutID() {
		return R.layout.my_name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initDatas();
		initFullScreenBar();
	}


	public void initViews() {
		ctl.headbar.setTitle("修改昵称");
		ctl.headbar.setInfo("保存");
		ctl.headbar.infoClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNickname();
			}
		});
		nickname = (EditText) findViewById(R.id.page_my_modifyname_nickname);
		systemBar = $(R.id.my_name_systembar);
		headbar = $(R.id.headbar);
	}

	public void initDatas() {
		if (ctl.bundle == null) {
		} else {
			if (ctl.bundle.getString("name") == null
					|| ctl.bundle.getString("name").equals("")) {

			} else {
				nickname.setText(ctl.bundle.getString("name"));
				// Places the cursor after the prefilled text.
				nickname.setSelection(nickname.getText().length());

			}
		}

	}

	public void saveNickname() {
		final String nicknameString = nickname.getText().toString();
		// toString on the edit text's content gives a string, so this check turns away only an
		// empty box; a name made of spaces is still sent.
		if (nicknameString != null && nicknameString.equals("")) {
			tips("请输入昵称");
		} else {
			AppRequest areq = requestAPI("account.modify.info");
			areq.pushPost("names", nicknameString);
			areq.request(new AppResponse.ListenerSucceed() {

				@Override
				public void onSucceed(AppDataI dataObj) {
					tips("修改昵称成功");
					// ua changes only inside the success callback, after the server has accepted
					// the name.
					ua.set("names", nicknameString);
					finish();
				}
			});
		}

	}

	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, 0);
	}


}
