/*
 * A TextView that switches its background, left icon and text colour between a normal and a
 * pressed look read from XML attributes; every state change redraws through render. Banners that
 * share one list act as a single-choice group: setPressStatus resets every member and then presses
 * itself, so the list should contain the caller.
 */
package vdcs.app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import vdcs.app.R;

/**
 * 选项卡/标签按钮：normal 与 press 两种状态（背景、图标、文字颜色），可结成一组单选
 */
public class UITableBanner extends TextView {
	Drawable normal_bg, press_bg, normal_icon, press_icon;
	int normal_txt_color, press_txt_color, icon_size;
	boolean press = false;
	List<UITableBanner> list;

	public UITableBanner(Context context) {
		this(context, null);
	}

	public UITableBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tablebanner);
		normal_bg = a.getDrawable(R.styleable.tablebanner_normal_bg);
		press_bg = a.getDrawable(R.styleable.tablebanner_press_bg);
		normal_icon = a.getDrawable(R.styleable.tablebanner_normal_icon);
		press_icon = a.getDrawable(R.styleable.tablebanner_press_icon);
		normal_txt_color = a.getColor(R.styleable.tablebanner_normal_txt_color, getCurrentTextColor());
		// Unset colours fall back in a chain: normal to the current text colour, and pressed to
		// the normal colour.
		press_txt_color = a.getColor(R.styleable.tablebanner_press_txt_color, normal_txt_color);
		icon_size = a.getDimensionPixelSize(R.styleable.tablebanner_icon_size, 0);
		a.recycle();
		render();
	}

	/** 同组的选项卡（含自身） */
	public void setTableBanner(List<UITableBanner> list) {
		this.list = list;
	}

	/** 选中自身，同组其余恢复常态 */
	public void setPressStatus() {
		setAllNormal();
		setPress();
	}

	public void setAllNormal() {
		// Without a group, only this banner is reset.
		if (list == null) {
			setNomal();
			return;
		}
		for (UITableBanner banner : list) {
			banner.setNomal();
		}
	}

	public void setPress() {
		press = true;
		render();
	}

	public void setNomal() {
		press = false;
		render();
	}

	public boolean isPress() {
		return press;
	}

	void render() {
		Drawable bg = press ? press_bg : normal_bg;
		// A missing drawable leaves the current background in place instead of clearing it.
		if (bg != null) setBackgroundDrawable(bg);
		setTextColor(press ? press_txt_color : normal_txt_color);
		Drawable icon = press ? press_icon : normal_icon;
		if (icon != null) {
			// An icon_size of 0 (unset) uses the drawable's intrinsic size; an icon_size of 48
			// gives 48x48 bounds whatever the image size.
			int w = icon_size > 0 ? icon_size : icon.getIntrinsicWidth();
			int h = icon_size > 0 ? icon_size : icon.getIntrinsicHeight();
			icon.setBounds(0, 0, w, h);
		}
		// setCompoundDrawables draws with the bounds set above. A null icon clears the left
		// drawable.
		setCompoundDrawables(icon, null, null, null);
	}
}
