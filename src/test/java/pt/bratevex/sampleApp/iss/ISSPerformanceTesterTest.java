/*
 * Runs the performance tester's "quick" mode with stdout captured. It then checks that all five
 * spreadsheet and chart files exist and are non-empty, and that no ProcessOutputFile is left in
 * the working directory. Finally it counts the ASCII chart rows printed for each runner and load.
 */
package pt.bratevex.sampleApp.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class ISSPerformanceTesterTest {

	private static final String[] OUTPUTS = {"iss_equalLoad.xls", "iss_equalLoad.png", "iss_incrementalLoad.xls",
		"iss_incrementalLoadWithoutISS.png", "iss_incrementalLoadWithISS.png"};

	@Test
	public void quickRunChartsAndExportsBothComparisonsAndCleansUp() throws Exception {
		// Removing old outputs first stops the size check from passing on files left by an earlier
		// run.
		for (String name : OUTPUTS)
			new File(name).delete();
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			ISSPerformanceTester.main(new String[] {"quick"});
		} finally {
			System.setOut(console);
		}

		for (String name : OUTPUTS)
			assertTrue(name, new File(name).length() > 0);
		assertEquals(0, new File(".").list((dir, name) -> name.startsWith("ProcessOutputFile")).length);
		int chartRows = 0;
		for (String line : out.toString().split("\n"))
			if (line.matches(" (Sequential|ISS Managed|Threaded): (EqualLoad|IncrementingLoad) .*\\| .*\\d+"))
				chartRows++;
		// Three runners by two loads make six rows.
		assertEquals(6, chartRows);
	}

}
