/*
 * Clickable text span base that keeps the link color but turns off the underline that super sets.
 */
package soltarex.app.widget.textview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击文字，不带下划线；点击事件由子类实现
 */
public abstract class MyClickableSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
