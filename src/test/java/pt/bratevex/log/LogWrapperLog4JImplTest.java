/*
 * Captures System.out while a LogWrapperLog4JImpl logs at levels that keep changing. It then
 * checks that only the messages marked "shown" reached the console, and that an exception passed
 * as the message is printed by its toString.
 */
package pt.bratevex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogWrapperLog4JImplTest {

	@Test
	public void writesToTheConsoleFilteredByItsLevel() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		ILogWrapper logger = new LogWrapperLog4JImpl("LogTest");
		try {
			logger.setLevel(LogLevel.INFO);
			assertFalse(logger.isDebugEnabled());
			logger.debug("hidden debug");
			logger.info("shown info");
			logger.warn(new IllegalStateException("shown warn"));
			logger.setLevel(LogLevel.ERROR);
			logger.warn("hidden warn");
			logger.error("shown error");
			logger.setLevel(LogLevel.DEBUG);
			assertTrue(logger.isDebugEnabled());
			logger.debug("shown debug");
		} finally {
			// Restores the console even when a call inside the try throws.
			System.setOut(console);
		}
		String text = out.toString();
		assertFalse(text, text.contains("hidden"));
		// Splitting with limit -1 keeps a trailing empty piece, so the number of pieces minus one
		// is the number of "shown" messages: exactly four.
		assertEquals(text, 4, text.split("shown", -1).length - 1);
		// The expected line shape depends on the console pattern of the Log4j configuration.
		assertTrue(text, text.contains("WARN  [LogTest] java.lang.IllegalStateException: shown warn"));
	}

}
