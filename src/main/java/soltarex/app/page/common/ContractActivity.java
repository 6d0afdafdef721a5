/*
 * Shows a web page, reading its operation value from the ctl.bundle prepared by the caller. It
 * then passes the systembar and headbar views, with that value, to UFullScreen.initFullScreenBar.
 */
package soltarex.app.page.common;

import android.os.Bundle;
import android.view.View;

import soltarex.app.R;
import soltarex.app.utils.UFullScreen;

import java.util.ArrayList;

import vdcs.app.AppActivityWeb;

public class ContractActivity extends AppActivityWeb {

    View systemBar;
    View headbar;
    int operation = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isUseTopProgress = true;
        super.onCreate(savedInstanceState);
        addView();
        // Runs before initFullScreenBar because that call uses operation.
        initBundle();
        initFullScreenBar();
    }

    private void initBundle() {
        // Without a bundle, operation stays 0, and Bundle.getInt also yields 0 when the key is
        // absent.
        if (ctl.bundle != null) {
            operation = ctl.bundle.getInt("operation");
        }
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
        UFullScreen.initFullScreenBar(getActivity(),systemBar,list,operation);
    }
}
