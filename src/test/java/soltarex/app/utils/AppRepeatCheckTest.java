/*
 * Tests AppRepeatCheck.repeatCheck, which keeps calling the callback's repeatDo and reports the
 * outcome through repeatResult. Checker counts its tries and succeeds from a set try on. runFor
 * drives the main looper until a result arrives or time runs out.
 */
package soltarex.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRepeatCheckTest {

	/** A context that is the check's callback: its check holds from the given try on. */
	static class Checker extends ContextWrapper implements AppRepeatCheck.AppCheckRepeatDo {
		int tries, holdsAt;
		/**
		 * Null until repeatResult is called, so runFor can tell "no result yet" apart from false.
		 */
		Boolean result;
		Checker(int holdsAt) { super(RuntimeEnvironment.getApplication()); this.holdsAt = holdsAt; }
		/**
		 * With holdsAt 3, the tries return false, false, true.
		 */
		public boolean repeatDo() { return ++tries >= holdsAt; }
		public void repeatResult(boolean r) { result = r; }
	}

	static void runFor(Checker c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (c.result == null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			// Runs the tasks queued on the main looper so far, so posted checks can proceed while
			// the test thread waits.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void repeatsUntilTheCheckHolds() throws Exception {
		Checker c = new Checker(3);
		AppRepeatCheck.repeatCheck(5, 10, c);
		runFor(c, 3000);
		assertEquals(Boolean.TRUE, c.result);
		assertEquals(3, c.tries);
	}

	@Test
	public void stopsAtItsLimit() throws Exception {
		Checker c = new Checker(100);
		AppRepeatCheck.repeatCheck(4, 10, c);
		runFor(c, 3000);
		assertEquals(Boolean.FALSE, c.result);
		assertEquals(4, c.tries);
	}

	@Test
	public void cancelRepeatStopsTheChecks() throws Exception {
		Checker c = new Checker(100);
		AppRepeatCheck.repeatCheck(-1, 50, c);
		AppRepeatCheck.cancel_repeat();
		runFor(c, 300);
		assertNull(c.result);
		// Exactly one try is expected, even though cancel_repeat is called right after the start.
		assertEquals(1, c.tries);
	}
}
