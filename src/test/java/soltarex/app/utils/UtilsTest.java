/*
 * Checks that HandleMoney rounds to one decimal and returns 0.0 for empty or non-numeric text.
 */
package soltarex.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void handleMoneyShowsOneDecimalAndZeroForBadInput() {
		assertEquals("12.5", Utils.HandleMoney("12.46"));
		assertEquals("8.0", Utils.HandleMoney("8"));
		assertEquals("0.0", Utils.HandleMoney(""));
		assertEquals("0.0", Utils.HandleMoney("abc"));
	}
}
