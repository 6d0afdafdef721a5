/*
 * Lists announcements that the list base class fetches from the API named in getApiname, into the
 * XListView chosen in setmXlistView. Each response reaches parse_succeed, which toggles the
 * empty-state text and then appends rows on load-more, replaces them, or builds the adapter on the
 * first response. Tapping a row copies its topic and remark into ctl.bundle and opens
 * MessageDetailActivity, which reads them back.
 */
package soltarex.app.page.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;

import vdcs.app.AppAdapterJ;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppXlistActivity;
import vdcs.app.ui.XListView;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class MessageActivity extends AppXlistActivity {
	MyAdapter adapter;
	View headbar;
	View systemBar;
	TextView no_message;
	int operation = 0;

	utilJSONArray arr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initFullScreenBar();
	}
	private void initView() {
		systemBar = $(R.id.my_message_systembar);
		headbar = $(R.id.headbar);
		no_message = (TextView) $(R.id.my_message_no_message_txt);
		ctl.headbar.setTitle("消息中心");
	}

	private void initFullScreenBar() {
		ArrayList<View> list = new ArrayList<>();
		list.add(systemBar);
		list.add(headbar);
		UFullScreen.initFullScreenBar(getActivity(), systemBar, list, operation);
	}
	@Override
	public int getLayoutID() {
		return R.layout.my_message;
	}

	@Override
	public String getApiname() {

		return "common.announc";
	}

	@Override
	public String getTemplateKey() {
		return null;
	}

	@Override
	public void requestFilter(AppRequest areq) {
	}

	@Override
	public void setmXlistView() {
		mXListView = (XListView) $(R.id.my_message_list);
	}

	public void parse_succeed(AppDataI dataObj) {
			arr = dataObj.queryTableList();

			// The empty text shows only for a returned table with no rows; a null table hides it.
			if (arr != null && arr.size() == 0) {
				no_message.setVisibility(View.VISIBLE);
			} else {
				no_message.setVisibility(View.GONE);
			}

			// The first response has no adapter and always takes the last branch; later ones
			// append when loadMore is set and otherwise replace the rows.
			if (loadMore && adapter != null) {
				adapter.additems(arr);
			} else if (adapter != null) {
				adapter.setData(arr);
			} else {
				adapter = new MyAdapter(arr, getActivity(),R.layout.my_message_item);
				mXListView.setAdapter(adapter);
			}

		// The listener is set again on each response, replacing the previous one.
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 is ignored and position p reads adapter item p-1, so a tap at
				// position 3 opens item 2.
				if (position >= 1){
					utilJSONObject obj = adapter.getItem(position-1);
					ctl.bundle = new Bundle();
					ctl.bundle.putString("topic", obj.getString("topic"));
					// The remark is passed under the key "message", the key MessageDetailActivity
					// reads.
					ctl.bundle.putString("message", obj.getString("remark"));
					go(MessageDetailActivity.class);
				}

			}
		});

		adapter.notifyDataSetChanged();
		mXListView.invalidate();
		mXListView.requestLayout();
	}

	public class MyAdapter extends AppAdapterJ {

		public MyAdapter(utilJSONArray objs, Context context, int layout) {
			super(objs, context, layout);
		}

		public View renderView(int position, View convertView, ViewGroup parent, utilJSONObject obj) {
			TextView topic = (TextView) convertView.findViewById(R.id.my_message_item_topic_txt);
			TextView remark = (TextView) convertView.findViewById(R.id.my_message_item_remark_txt);
			// Concatenating with an empty string turns each value into text before display.
			topic.setText("" + obj.getString("topic"));
			remark.setText("" + obj.getString("remark"));
			return convertView;
		}
	}
}
