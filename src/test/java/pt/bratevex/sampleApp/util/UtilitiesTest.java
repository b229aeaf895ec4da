/*
 * Pins how fillRight and fillLeft pad and then cut to a fixed size, including a custom pad string.
 * Also pins the format of the free-memory message.
 */
package pt.bratevex.sampleApp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void fillRightPadsThenCutsToSize() {
		assertEquals("abc  ", Utilities.fillRight("abc", 5));
		// A longer input is cut from the right down to the size.
		assertEquals("ab", Utilities.fillRight("abc", 2));
		assertEquals("abc", Utilities.fillRight("abc", 3));
		// The pad string is repeated and then cut, so "=-" fills the seven remaining places as
		// "=-=-=-=".
		assertEquals("abc=-=-=-=", Utilities.fillRight("abc", 10, "=-"));
	}

	@Test
	public void fillLeftPadsThenKeepsTheLastCharacters() {
		assertEquals("   ab", Utilities.fillLeft("ab", 5));
		assertEquals("007", Utilities.fillLeft("7", 3, "0"));
		// fillLeft keeps the last characters, so cutting "123456" to 5 drops the leading "1".
		assertEquals("23456", Utilities.fillLeft("123456", 5));
	}

	@Test
	public void memoryMessageGivesThePercentFreeAndBothAmounts() {
		String message = Utilities.logMemoryMessage();
		assertTrue(message, message.matches("Memory: \\d{1,3}% free \\[\\d+(kb|Mb) of \\d+(kb|Mb)\\]"));
	}

}
