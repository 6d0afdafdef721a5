package soltarex.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do, with Robolectric as the host and the stub server running, and
 * prints the page it lands on with its visible texts: mvn -B test -Dtest=Start (a first launch), or
 * with -Daccount=13800000000 -Dpassword=123456 (a later launch with that account saved).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Backend.start();
		if (System.getProperty("account") != null) {
			Backend.launchedBefore();
			Backend.signIn(System.getProperty("account"), System.getProperty("password"));
		}
		Activity page = Robolectric.buildActivity(soltarex.app.page.LauncherActivity.class).setup().get();
		Backend.settle();
		for (Intent next; (next = Backend.next()) != null; ) page = Backend.open(next);
		StringBuilder texts = new StringBuilder();
		collect(page.getWindow().getDecorView(), texts);
		System.out.println("The app is on " + page.getClass().getName() + texts);
	}

	static void collect(View v, StringBuilder out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}
}
