/*
 * Collects named series of timing values, read as milliseconds by the charts, and turns them into
 * cumulative counts over evenly spaced steps. It then presents those counts as a spreadsheet, a
 * PNG line chart or a console table. Callers add series first; buildChartData then fills the
 * shared maxTime, XAxisValues and YAxisValues. Each output method calls buildChartData with
 * DEFAULT_XCOUNT steps only while those arrays are still null, so series added after a build show
 * up only once buildChartData is called again. The PNG and console outputs pick their time unit
 * from maxTime in the same way.
 */
package pt.bratevex.sampleApp.util.stats;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

import pt.bratevex.log.ILogWrapper;
import pt.bratevex.sampleApp.util.Utilities;

public class StatsGenerator {

	/**
	 * Number of steps used when an output method finds the chart data not yet built.
	 */
	private final int DEFAULT_XCOUNT = 20;
	
	/**
	 * Series in the order added; this order is also the first index of YAxisValues and the row
	 * order of every output.
	 */
	private List<Series> series;

	/**
	 * Largest value across all series after buildChartData; it sets the step width and the time
	 * unit of the charts.
	 */
	private long maxTime;
	/**
	 * Lower edge of each step, null until buildChartData runs.
	 */
	private long[] XAxisValues;
	/**
	 * Counts shaped [series][step], null until buildChartData runs.
	 */
	private long[][] YAxisValues;
	
	private ILogWrapper logger;
	
	public StatsGenerator(ILogWrapper logger) {
		series = new ArrayList<Series>();
		this.logger = logger;
	}
	
	
	public void addSerie(Series serie)
	{
		series.add(serie);
	}
	
	
	public void addSerie(String name, long[] values)
	{
		addSerie(new Series(name, values));
	}
	
	
	/**
	 * Each value v other than -1 adds one to every step k where v < XAxisValues[k+1], and always
	 * to the last step, so counts never fall from left to right. Example: xCount 4 and maxTime 100
	 * give X = 0, 25, 50, 75; v = 30 first lies below 50 at j = 2, adding to steps 1, 2 and 3,
	 * while v = 100 reaches the last step and adds to step 3 only. xCount must be positive, since
	 * it divides maxTime and sizes the arrays.
	 */
	public void buildChartData(int xCount)
	{
		XAxisValues = new long[xCount];
		YAxisValues = new long[series.size()][xCount];
		
		maxTime = 0;
		for (Series s : series)
		{
			long[] values = s.getValues();
			
			for (int i = 0; i < values.length; i++)
			{
				if (values[i] > maxTime)
					maxTime = values[i];
			}
		}
		
	    // The X values are evenly spaced steps of maxTime / xCount
		// Ex: for 3 as xCount: x[0] = 0. x[1] = maxTime / 3. x[2] = maxTime / 3 * 2
		long xStep = maxTime / xCount;
		// Integer division drops the remainder, so the last X value can sit well below maxTime,
		// e.g. maxTime 99 with xCount 20 gives a step of 4 and a last X of 76; a maxTime smaller
		// than xCount gives a step of 0 and every X value 0.
		long xValue = 0;
		
		// Fill the X values and initialize YAxisValues to zero
		for (int i = 0; i < xCount; i++)
		{
			XAxisValues[i] = xValue;
			xValue += xStep;
			
			for (int j = 0; j < series.size(); j++)
			{
				YAxisValues[j][i] = 0;
			}
		}

		
		// Advances in the same order as the series list, so each row of YAxisValues matches its
		// series.
		int serieIndex = 0;
		for (Series s : series)
		{
			long[] values = s.getValues();
			
			for (int i = 0; i < values.length; i++)
			{
				boolean found = false;
				
				// A value of -1 is counted in no step.
				if (values[i] != -1)
				{
					// The first j where the value lies below XAxisValues[j], or the last j, marks
					// the match; a negative value other than -1 matches at j = 0 and adds to every
					// step.
					for (int j = 0; j< XAxisValues.length; j++)
					{
						// We want to find the interval where we should put this value
						if (!found && (j == XAxisValues.length - 1 || values[i] < XAxisValues[j]))
						{
							found = true;
							
							// A value past the last X value belongs to the last step alone.
							if (j > 0 && values[i] < XAxisValues[j])
								YAxisValues[serieIndex][j-1]++;
						}
						
						// Once found is set it stays true, so step j and every later step gain
						// one, which is what makes the counts cumulative.
						if (found)
							YAxisValues[serieIndex][j]++;
					}
				}
			}
			serieIndex++;
		}
		
	}
	
	
	/**
	 * Writes one row per series from row 2, with the name in column 1 and counts from column 2,
	 * then a final row holding the X values under the counts. Failures to open or write the file
	 * are logged and printed, not thrown.
	 */
	public void exportToExcel(String fileName)
	{
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("ISS Performance Execution data");
		HSSFRow row;
		
		logger.debug("Creating Workbook...");

		// Builds with the default step count only on first use; data already built keeps its own
		// step count.
		if (XAxisValues == null || YAxisValues == null)
			buildChartData(DEFAULT_XCOUNT);
		
		int xCount = XAxisValues.length;
		int seriesIndex = 0;
		
		for (Series s : series)
		{
			row = sheet.createRow(seriesIndex + 2);
			row.createCell(1).setCellValue(new HSSFRichTextString(s.getName()));
			for (int i = 0; i < xCount; i++)
			{
				row.createCell(i+2).setCellValue(YAxisValues[seriesIndex][i]);
			}
			
			seriesIndex++;
		}
		
		// Print out the X Axis values
		row = sheet.createRow(seriesIndex + 2);
		for (int i = 0; i < xCount; i++)
		{
			row.createCell(i + 2).setCellValue(XAxisValues[i]);
		}
		

		logger.debug("Workbook created...");
		// Write the output to a file
	    
		try (FileOutputStream fileOut = new FileOutputStream(fileName)) {
	        wb.write(fileOut);
	        logger.info("Created an export of the Performance data in \"" + fileName + "\"...");
		} catch (FileNotFoundException e) {
			logger.error("Excel export aborted: The file \"" + fileName + "\" could not be created.");
			e.printStackTrace();
		} catch (IOException e) {
			logger.error("Excel export aborted: There was an error writing to \"" + fileName + "\".");
			e.printStackTrace();
		} 			
	}

	
	/**
	 * Above 999 the unit is seconds (factor 1000), and once maxTime / 1000 exceeds 999, i.e. from
	 * 1,000,000 up, minutes (factor 60000), so a value of 1,500,000 shows as 25. Only the X labels
	 * are scaled.
	 */
	public void createChartAsPNG(String fileName)
	{
		String scale = "(ms)";
		int scaleFactor = 1;
		
		if (XAxisValues == null || YAxisValues == null)
			buildChartData(DEFAULT_XCOUNT);
		
		// If we have values > 1000, let's use seconds
		if (maxTime > 999)
		{
			// If we have values > 1000000, let's use minutes
			if (maxTime / 1000 > 999)
			{
				scale = "(m)";
				scaleFactor = 1000 * 60;
			}
			else
			{
				scale = "(s)";
				scaleFactor = 1000;
			}
		}
		
		logger.debug("Creating Chart...");
		
		int xCount = XAxisValues.length;
		int seriesIndex = 0;

	    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		for (Series s : series)
		{
			for (int i = 0; i < xCount; i++)
			{
				// The category labels are the X values divided by scaleFactor, while the counts
				// stay unscaled. Scaled labels can repeat, so each column is keyed by its step.
				dataset.addValue(YAxisValues[seriesIndex][i], s.getName(), new XAxisKey(i, Long.toString(XAxisValues[i]/scaleFactor)));
			}
			seriesIndex++;
		}
		
		// create a chart...
		JFreeChart chart = ChartFactory.createLineChart(
				"ISS Performance Chart",
	            "Time " + scale,
	            "Processes",
	            dataset,
	            PlotOrientation.VERTICAL,
	            true,
	            true,
	            false
	        );
		
		logger.debug("Chart initialized...");
		logger.debug("Customizing chart...");
		
        chart.setBackgroundPaint(Color.white);
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.decode("0xffffe0"));
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setAutoRangeIncludesZero( true);
        
        // Labels turn vertical once the largest scaled value reaches 10, i.e. has two or more
        // digits.
        if (maxTime / scaleFactor > 9)
        {
	        CategoryAxis xAxis = plot.getDomainAxis();
	        xAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
        }
        
        
        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        // Only the first three series get custom strokes, two dash patterns and one solid line;
        // any further series keep the renderer's own stroke.
        renderer.setSeriesStroke(0,  new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {10.0f, 6.0f}, 0.0f) );
        renderer.setSeriesStroke(1,  new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] {2.0f, 6.0f}, 0.0f) );
        renderer.setSeriesStroke(2,  new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND) );

		logger.debug("Chart configured...");
        
		logger.debug("Creating chart image...");
		
		// Image size is 550 by 400 pixels.
		BufferedImage bi = chart.createBufferedImage(550, 400);
		try (FileOutputStream fileOut = new FileOutputStream(fileName)) {
			ChartUtilities.writeBufferedImageAsPNG(fileOut, bi);
			logger.info("Created a chart of the Performance data in \"" + fileName + "\"...");
		} catch (FileNotFoundException e) {
			logger.error("Image export aborted: The file \"" + fileName + "\" could not be created.");
			e.printStackTrace();
		} catch (IOException e) {
			logger.error("Image Chart export aborted: There was an error writing to \"" + fileName + "\".");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Prints to standard output, after logging each X value in milliseconds and in the scaled unit
	 * when debug is on. Each row is a series name padded to 40 characters with "..." and followed
	 * by " | ", then its counts right-aligned in 5-character cells. fillLeft keeps only the last 5
	 * characters, so longer numbers lose their leading digits.
	 */
	public void printAsciiChart()
	{
		String scale = "(ms)";
		int scaleFactor = 1;
		
		if (XAxisValues == null || YAxisValues == null)
			buildChartData(DEFAULT_XCOUNT);
		
		// If we have values > 1000, let's use seconds
		if (maxTime > 999)
		{
			// If we have values > 1000000, let's use minutes
			if (maxTime / 1000 > 999)
			{
				scale = "(m)";
				scaleFactor = 1000 * 60;
			}
			else
			{
				scale = "(s)";
				scaleFactor = 1000;
			}
		}
		
		int xCount = XAxisValues.length;
		int seriesIndex = 0;
		
		if (logger.isDebugEnabled())
		{
			logger.debug("MaxTime: " + maxTime);
			logger.debug("Scale: " + scale);
			logger.debug("Scale factor: " + scaleFactor);
			
			logger.debug("XAxisDump: ");
			for (int i = 0; i < xCount; i++)
				logger.debug("   | Value #" + Utilities.fillLeft(Long.toString(i), 3, "0") + ": " + Utilities.fillLeft(Long.toString(XAxisValues[i]), 10) + "ms [" + Utilities.fillLeft(Long.toString(XAxisValues[i] / scaleFactor), 5) + scale + "]");
		}

		
		System.out.println("");
		System.out.println("");
		
		for (Series s : series)
		{
			System.out.print(" " + Utilities.fillRight(s.getName(), 40, "...") + " | ");
			for (int i = 0; i < xCount; i++)
			{
				System.out.print(Utilities.fillLeft(Long.toString(YAxisValues[seriesIndex][i]), 5));
			}
			System.out.println("");
			seriesIndex++;
		}
			
		// Print out the X Axis values
		System.out.println(Utilities.fillRight("", 41) + Utilities.fillRight(" -", 9 + xCount*5, "---"));
		
		
		// 44 spaces match the width of " " + 40-character name + " | ", so the X labels sit under
		// their count columns.
		System.out.print(Utilities.fillRight("", 44));
		for (int i = 0; i < xCount; i++)
			System.out.print(Utilities.fillLeft(Long.toString(XAxisValues[i] / scaleFactor), 5));
		System.out.println(" " + scale);
		System.out.println("");
	}
	
	
	/**
	 * A chart column: shown as its label, but told apart by its step, so steps that share a
	 * scaled label stay separate columns.
	 */
	private static class XAxisKey implements Comparable<XAxisKey>
	{
		private final int step;
		private final String label;
		
		XAxisKey(int step, String label)
		{
			this.step = step;
			this.label = label;
		}
		
		public int compareTo(XAxisKey other)
		{
			return step - other.step;
		}
		
		@Override
		public boolean equals(Object other)
		{
			// Equality and hashCode both rest on step alone, so they stay consistent with each
			// other and the label plays no part.
			return other instanceof XAxisKey && ((XAxisKey) other).step == step;
		}
		
		@Override
		public int hashCode()
		{
			return step;
		}
		
		@Override
		public String toString()
		{
			// The label is the text the chart shows for the column.
			return label;
		}
	}

	
}
