/*
 * Extends the library help page and, after it is created, finds the web systembar and headbar and
 * passes both to UFullScreen.initFullScreenBar with 0 as the last argument.
 */
package soltarex.app.page.common;

import android.os.Bundle;
import android.view.View;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;

public class HelpActivity extends vdcs.app.page.common.HelpActivity {

    View systemBar;
    View headbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isUseTopProgress = true;
        super.onCreate(savedInstanceState);
        // The views must be looked up before initFullScreenBar puts them in its list.
        addView();
        initFullScreenBar();
    }

    private void addView() {
        systemBar = $(R.id.web_systembar);
        headbar = $(R.id.headbar);
    }

    private void initFullScreenBar() {
        //必须设置需要隐藏的Headbar
        ArrayList<View> list = new ArrayList<View>();
        list.add(systemBar);
        list.add(headbar);
        UFullScreen.initFullScreenBar(getActivity(),systemBar,list,0);
    }
}
