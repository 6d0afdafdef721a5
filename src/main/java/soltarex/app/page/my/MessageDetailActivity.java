/*
 * Displays one announcement. initBundle takes topic and message from the ctl.bundle that
 * MessageActivity fills, initView finds the text view, and initData puts the topic in the header
 * and the message in the body, in that order.
 */
package soltarex.app.page.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import soltarex.app.R;

import vdcs.app.AppActivity;

public class MessageDetailActivity extends AppActivity {
    View systemBar;
    String topic;
    String message;
    TextView message_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBundle();
        initView();
        initData();
    }

    public void initBundle() {
        if (ctl.bundle != null) {
            topic=ctl.bundle.getString("topic");
            message=ctl.bundle.getString("message");
        }
    }

    public void initView() {
        systemBar = $(R.id.my_message_detail_systembar);
        message_txt= (TextView) $(R.id.my_message_detail_txt);
    }
    public void initData(){
        // With no bundle both strings stay null, and concatenating with "" shows the word null.
        ctl.headbar.setTitle(""+topic);
        message_txt.setText(""+message);
    }
    @Override
    public int getLayoutID() {
        return R.layout.my_message_detail;
    }

}
