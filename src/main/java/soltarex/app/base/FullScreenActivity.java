/*
 * Base screen that makes the system bar transparent on create, pushes the subclass's bar view down
 * by the status bar height, and applies a theme colour chosen from the "operation" bundle value.
 * Subclasses supply the bar view id and the views to recolour through two abstract methods.
 */
package soltarex.app.base;

import android.os.Bundle;
import android.view.View;

import soltarex.app.style.MainColorSettings;

import java.util.ArrayList;

import vdcs.app.AppActivityi;
import vdcs.app.ui.UISystemBar;

public abstract class FullScreenActivity extends AppActivityi {
    
    public int operation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreenBar();
    }

    public void initFullScreenBar() {
    	if (UISystemBar.setSystemBarTransparent(getActivity())) {
        	int systembar = setSystemBar();
		 	// A subclass returning 0 exits here, which also skips setMainStyle, so no theme colour
		 	// is applied.
		 	if (systembar == 0) {
		 		return;
		 	}
        	
        	View barview = findViewById(systembar);
        	
        	setSystemBarBg(barview);
		}
        setMainStyle();
    }

    public void setSystemBarBg(View barview) {
    	int statusbarheight = UISystemBar.getSystembarHeight(getActivity());
    	
    	// The height is added to the existing top padding, so each further call pushes the view
    	// down again.
    	barview.setPadding(barview.getPaddingLeft(), barview.getPaddingTop() + statusbarheight,
                barview.getPaddingRight(), barview.getPaddingBottom());
        }

    public void setMainStyle() { // 切换主题色
        operation = ctl.bundle.getInt("operation");
        // Integer division groups operations in threes: 0 to 2 give style 0, 3 to 5 give style 1,
        // and 7 gives style 2.
        setMainStyle(operation / 3);
    }

    public void setMainStyle(int operation_type) {
    	MainColorSettings.initMainColor(operation_type, setChangeColorViewList());
    }

    
    //======================抽象方法=========================//
    public abstract int setSystemBar();//顶部状态栏视图ID
    public abstract ArrayList<View> setChangeColorViewList();//需要切换主题色的视图
}
