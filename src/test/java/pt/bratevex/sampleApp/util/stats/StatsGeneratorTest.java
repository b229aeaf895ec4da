/*
 * Feeds StatsGenerator series of finishing times and checks the step counts from buildChartData
 * through its Excel export. It also checks the PNG size, the category dataset JFreeChart is given,
 * and the ASCII chart with its time unit scaling. With four steps over values up to 40, the steps
 * fall at 0, 10, 20 and 30.
 */
package pt.bratevex.sampleApp.util.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.data.category.CategoryDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.bratevex.log.LogWrapperLog4JImpl;

public class StatsGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static StatsGenerator generator(long[]... values) {
		// Series are named "serie" plus their index, which the assertions then match.
		StatsGenerator stats = new StatsGenerator(new LogWrapperLog4JImpl("StatsTest"));
		for (int i = 0; i < values.length; i++)
			stats.addSerie("serie" + i, values[i]);
		return stats;
	}

	private static String asciiChart(StatsGenerator stats) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			stats.printAsciiChart();
		} finally {
			System.setOut(console);
		}
		return out.toString();
	}

	/**
	 * Step values start in column 2, after the series name in column 1. A null name skips the name
	 * check for the row of step times.
	 */
	private static void assertRow(HSSFRow row, String name, long... values) {
		if (name != null)
			assertEquals(name, row.getCell(1).getStringCellValue());
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], (long) row.getCell(i + 2).getNumericCellValue());
	}

	@Test
	public void countsFinishedValuesPerStepIntoExcelAndPng() throws Exception {
		// Steps of 10 from 0 to 30; each count is of the values below the next step, -1 left out.
		StatsGenerator stats = generator(new long[] {0, 10, 25, 39, -1}, new long[] {40});
		stats.buildChartData(4);

		File xls = folder.newFile("stats.xls");
		stats.exportToExcel(xls.getPath());
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
			HSSFSheet sheet = workbook.getSheetAt(0);
			assertRow(sheet.getRow(2), "serie0", 1, 2, 3, 4);
			// The 40 shows only in the last step, which counts every non-negative value of its
			// series; serie0 likewise ends at 4.
			assertRow(sheet.getRow(3), "serie1", 0, 0, 0, 1);
			// Row 4 holds the step times themselves rather than counts.
			assertRow(sheet.getRow(4), null, 0, 10, 20, 30);
		}

		File png = folder.newFile("stats.png");
		stats.createChartAsPNG(png.getPath());
		BufferedImage image = ImageIO.read(png);
		assertEquals(550, image.getWidth());
		assertEquals(400, image.getHeight());
	}

	@Test
	public void pngChartKeepsEveryStepWhenScaledLabelsRepeat() throws Exception {
		final JFreeChart[] created = new JFreeChart[1];
		// The theme hook captures the chart ChartFactory builds, so the dataset can be inspected.
		// The finally block restores a plain theme for later tests.
		ChartFactory.setChartTheme(new StandardChartTheme("JFree") {
			@Override
			public void apply(JFreeChart chart) {
				created[0] = chart;
				super.apply(chart);
			}
		});
		try {
			// Steps of 125 ms shown in whole seconds: eight steps share each label.
			generator(new long[] {2500}).createChartAsPNG(folder.newFile("scaled.png").getPath());
		} finally {
			ChartFactory.setChartTheme(new StandardChartTheme("JFree"));
		}
		CategoryDataset dataset = created[0].getCategoryPlot().getDataset();
		// Without buildChartData the PNG uses 20 steps: 2500 / 20 = 125 ms each. Step 7 (875 ms)
		// is labelled "0" and step 8 (1000 ms) is labelled "1".
		assertEquals(20, dataset.getColumnCount());
		assertEquals("0", dataset.getColumnKey(7).toString());
		assertEquals("1", dataset.getColumnKey(8).toString());
		// The last step counts the single value.
		assertEquals(1, dataset.getValue(0, 19).intValue());
	}

	@Test
	public void asciiChartHasARowPerSerieAndScalesTheTimes() {
		StatsGenerator stats = generator(new long[] {0, 10, 25, 39}, new long[] {40});
		stats.buildChartData(4);
		String[] lines = asciiChart(stats).split("\n");
		// The series name is padded with dots, and then " |" is followed by each count
		// right-aligned in five places.
		assertEquals(" " + "serie0" + "..................................".substring(0, 34) + " |     1    2    3    4", lines[2]);
		assertEquals(" serie1", lines[3].substring(0, 7));
		assertTrue(lines[5], lines[5].endsWith("    0   10   20   30 (ms)"));

		stats = generator(new long[] {5000});
		stats.buildChartData(4);
		// A maximum of 5000 gives 1250 ms steps: 0, 1.25, 2.5 and 3.75 s, shown truncated as 0, 1,
		// 2 and 3.
		assertTrue(asciiChart(stats).contains("    0    1    2    3 (s)"));

		stats = generator(new long[] {2500000});
		stats.buildChartData(4);
		// 2500000 ms gives 625000 ms steps, about 0, 10.4, 20.8 and 31.25 minutes, shown truncated
		// as 0, 10, 20 and 31.
		assertTrue(asciiChart(stats).contains("    0   10   20   31 (m)"));
	}

}
