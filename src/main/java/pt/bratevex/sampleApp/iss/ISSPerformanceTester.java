/*
 * Benchmarks writer processes run in three ways: one after another in the calling thread, one
 * thread each running directly, and one thread each delegating to an ISS instance.
 * ExecuteProcesses drives each run. init logs a banner, pauses, configures the ISS and times two
 * warm-up processes. The run records each process's finish time relative to the run start. end
 * then frees the arrays and, for the file writer, deletes output files. main runs the three ways
 * with equal load and then with rising load, and turns the timing series into charts, a
 * spreadsheet and images.
 */
package pt.bratevex.sampleApp.iss;

import java.io.File;
import java.util.Properties;

import pt.bratevex.iss.ISS;
import pt.bratevex.iss.ISSManager;
import pt.bratevex.iss.ProcessResults;
import pt.bratevex.log.ILogWrapper;
import pt.bratevex.log.LogLevel;
import pt.bratevex.log.LogWrapperLog4JImpl;
import pt.bratevex.sampleApp.util.Utilities;
import pt.bratevex.sampleApp.util.stats.Series;
import pt.bratevex.sampleApp.util.stats.StatsGenerator;

public class ISSPerformanceTester {

	/**
	 * Picks how ExecuteProcesses runs each process; SEQUENTIAL fills the processes array, the
	 * other two fill the caller threads.
	 */
	private static enum TestType {ISS_MANAGED, SEQUENTIAL, THREADED};
	/**
	 * Load settings, which main's quick mode replaces. With these defaults and rising load,
	 * process i writes 1000 + 100*(i+1) lines up to 10000: process 0 writes 1100, process 89
	 * writes 10000, and later ones stay at 10000.
	 */
	private static int max_iteractions			= 10000;
	private static int iteractions_increment		= 100;
	private static int iteractions_start			= 1000;
	private static int total_processes			= 600;
	/**
	 * Seconds that init sleeps before each run; zero skips the pause.
	 */
	private static int cooldown_factor			= 3;
	private static ILogWrapper logger		= new LogWrapperLog4JImpl("Performance tester");
	
	/**
	 * Shared by ExecuteProcesses and end. Only one of the two arrays is allocated per run, and end
	 * nulls both so finished processes can be collected.
	 */
	private static BaseWriterProcess[] processes;
	private static myProcessCaller[] myProcessCallers;
	
	static final LogLevel TEST_LOG_LEVEL = LogLevel.INFO;
	
	/**
	 * Runs after every ExecuteProcesses call, even after an out-of-memory error, to free process
	 * objects and remove the file writer's output.
	 */
	private static void end(Class processClazz) {
		
		//Clean up the created output files
		
		logger.info("");
		logger.debug(Utilities.logMemoryMessage() + " - Cleaning up....");

		//delete all generated object from RAM
		processes = null;
		myProcessCallers = null;
		
		Runtime.getRuntime().gc();		
		logger.debug(Utilities.logMemoryMessage() + " - After Garbage Collector....");
		
		if (processClazz == WriterProcessFileImpl.class) {
			logger.debug("Deleting the created output files from disk...");
			
			// Lists the working directory, where WriterProcessFileImpl creates its relatively
			// named files; any file whose name contains the pattern is deleted, not only this
			// run's.
			final File dir = new File(".");
			final String patt = "ProcessOutputFile";
			for	(String fileName : dir.list())
			{
				File n = new File(fileName);
			
				if	(n.isFile() && fileName.indexOf(patt) != -1)
				{
					if (n.delete()) {
						logger.debug(n.getPath() + " deleted...");
					} else {
						logger.error("Couldn't delete " + n.getPath() + "!");
					}
				}
			}
		}

		logger.debug("Test ended.");
	}

	/**
	 * Runs total_processes writers of the given class and returns their finish times in
	 * milliseconds since the run start as a named series. A -1 entry marks a process that was
	 * reached but gave no result, and entries not reached before memory ran out stay 0.
	 */
	public static Series ExecuteProcesses(boolean incrementLoad, TestType testType, Class processClazz) throws InstantiationException, IllegalAccessException {

		long executionTimes[]	= new long[total_processes];
		
		processes = null;
		myProcessCallers = null;

		String testTitle = testType == TestType.ISS_MANAGED ? "ISS Managed: " :
			(testType == TestType.THREADED ? "Threaded: " : "Sequential: ");
		testTitle += (incrementLoad ? "IncrementingLoad" : "EqualLoad") + " test - " + processClazz.getSimpleName();
		// The ISS and the warm-up timings are built for every test type, so all runs start from
		// the same conditions.
		ISS theISS	= init(testTitle,processClazz);
		
		if (testType == TestType.SEQUENTIAL)
			processes = new BaseWriterProcess[total_processes];
		else
		    myProcessCallers = new myProcessCaller[total_processes];
		
		// Only the ISS_MANAGED run keeps the ISS; with a null ISS each caller thread executes its
		// process directly.
		if (testType != TestType.ISS_MANAGED)
			theISS = null;
		
		logger.info("Starting executing processes...");
		
	    int currentInteractions = iteractions_start;
	    long totalLines = 0L;
	    int totalErrors = 0;
		long start = System.currentTimeMillis();
		
		try {
			for (int i=0;i<total_processes;i++) {
				executionTimes[i] = -1;
				if (incrementLoad && currentInteractions < max_iteractions)
					currentInteractions+=iteractions_increment;
				// newInstance needs a public no-argument constructor, which both writer classes
				// get by default.
				BaseWriterProcess process = (BaseWriterProcess) processClazz.newInstance();
				process.init(currentInteractions, i);
				
				if (testType == TestType.SEQUENTIAL) {
					processes[i] = process;
					ProcessResults results = processes[i].execute();
					// Sequential finish times add up, since each process starts only after the
					// previous one returns.
					executionTimes[i] = process.getEndTime() - start;
					totalLines += ((Long)results.getResult("lines")).longValue();
					if(i > 0 && i % 50 == 0) logger.info(Utilities.logMemoryMessage() + " - " + i + " processes in " + ((System.currentTimeMillis()-start)/1000) + "s");
					// Released at once so completed sequential processes don't pile up in memory.
					processes[i] = null;
				} else {
					myProcessCallers[i] = new myProcessCaller(process,theISS,String.valueOf(i));
					myProcessCallers[i].start();
				}
			}
			
			if (testType != TestType.SEQUENTIAL) {
				// Measured once all threads are started, before any is joined.
				double elapsedTime = ((double)(System.currentTimeMillis()-start));
				logger.info(Utilities.logMemoryMessage() + " - Processes launched in... " + elapsedTime/1000 + "s");
				for (int i=0;i<total_processes;i++) {
					try {
						// Threads are joined in launch order, which delays only the progress log;
						// each finish time comes from the process itself.
						myProcessCallers[i].join();
						// A null result means the caller thread caught an out-of-memory error, so
						// the process counts as failed and keeps -1.
						if (myProcessCallers[i].getResults() != null) {
							BaseWriterProcess process = (BaseWriterProcess)myProcessCallers[i].getTheProcess();
							executionTimes[i] = process.getEndTime() - start;
							process = null;
							totalLines += ((Long)myProcessCallers[i].getResults().getResult("lines")).longValue();
						} else
							totalErrors++;
					}
					catch (InterruptedException e) {
						logger.error(e);
					}
					if(i > 0 && i % 50 == 0) logger.info(Utilities.logMemoryMessage() + " - " + i + " processes in " + ((System.currentTimeMillis()-start)/1000) + "s");
					myProcessCallers[i] = null;
				}
			}
			
			logger.info(Utilities.logMemoryMessage() + " - Executed " + total_processes + " processes in " + ((System.currentTimeMillis()-start)/1000) + " seconds");
			double elapsedTime = (double)(System.currentTimeMillis()-start);
			logger.debug("Wrote " + totalLines + " lines in " + elapsedTime/1000 + "s");
			if (totalErrors > 0)
				logger.debug("(with " + totalErrors + " failed process executions!)");
			
		} catch (OutOfMemoryError e){
			logger.error("Current test case has failed with out of memory. Cleaning up and exiting.");
		} finally {
			end(processClazz);
		}
	
		return new Series(testTitle,executionTimes);
	}
	
	/**
	 * Prints the banner, waits out the cooldown and builds the ISS from a fixed configuration
	 * whose keys start with the same name passed to getISS. It then times one process at the start
	 * load and one at the maximum load. Both use process number 9999, so the file writer
	 * overwrites one output file.
	 */
	private static ISS init(String description, Class processClazz) throws InstantiationException, IllegalAccessException {
		logger.info("");
		logger.info("Starting " + description + "...");
		logger.info("----------------------------------------------------------------------------");
		logger.info("");
		logger.debug(Utilities.logMemoryMessage());
		
		if (cooldown_factor > 0) {
			try {
				logger.info("Waiting " + cooldown_factor + " seconds to cool down running processes...");
				Thread.sleep(cooldown_factor * 1000);
			} catch (InterruptedException e) {
				logger.warn(e);
			}
		}
		ISSManager.setLogger(logger);
		Properties tunnedConfig = new Properties();
		tunnedConfig.setProperty("PerformanceTester.stats.numberOfGroups","4");
		tunnedConfig.setProperty("PerformanceTester.stats.elementsPerGroup","10");
		tunnedConfig.setProperty("PerformanceTester.iss.asynchronicityThreshold","5");
		tunnedConfig.setProperty("PerformanceTester.iss.minimumThreshold","1");
		tunnedConfig.setProperty("PerformanceTester.iss.maximumThreshold","5");
		tunnedConfig.setProperty("PerformanceTester.iss.maximumActiveWorkers","5");
		tunnedConfig.setProperty("PerformanceTester.iss.minimumExecutionTime","85");
		tunnedConfig.setProperty("PerformanceTester.iss.maximumExecutionTime","200");
		
		ISS testISS = ISSManager.getISS("PerformanceTester",tunnedConfig);
		testISS.setStatisticsDumpEnabled(false);
		logger.debug("Got the ISS instance");

		//Run performance sanity checks
		
		//Minimal Interactions process
		
		BaseWriterProcess process = (BaseWriterProcess) processClazz.newInstance();
		process.init(iteractions_start, 9999);
		
		long start = System.currentTimeMillis();
		ProcessResults results = process.execute();
		long elapsedTime = System.currentTimeMillis()-start;
		
		logger.debug("Minimal interactions process [" + results.getResult("lines") + "]: " + elapsedTime +"ms");
		
		//Max Interactions process
		
		process = (BaseWriterProcess) processClazz.newInstance();
		process.init(max_iteractions, 9999);
		
		start = System.currentTimeMillis();
		results = process.execute();
		elapsedTime = System.currentTimeMillis()-start;
		
		logger.debug("Maximal interactions process [" + results.getResult("lines") + "]: " + elapsedTime +"ms");
		
		return testISS;
	}
	
	public static void main(String[] args) throws InstantiationException, IllegalAccessException {
		// The quick argument shrinks the test: no cooldown, 100 processes, and rising loads from
		// 20 up to 1000 lines.
		if (args != null && args.length > 0 && "quick".equals(args[0])) {
			cooldown_factor = 0;
			total_processes = 100;
			max_iteractions = 1000;
			iteractions_start = 10;
			iteractions_increment = 10;
		}
		// Single-zero series that stands in for the ISS run in the rising-load chart drawn without
		// ISS data.
		long[] nullArray = new long[]{0};
		Class processClazz = WriterProcessFileImpl.class;
		
		logger.setLevel(TEST_LOG_LEVEL);
		StatsGenerator stats = new StatsGenerator(logger);
		stats.addSerie(ExecuteProcesses(false,TestType.SEQUENTIAL,processClazz));
		stats.addSerie(ExecuteProcesses(false,TestType.ISS_MANAGED,processClazz));
		stats.addSerie(ExecuteProcesses(false,TestType.THREADED,processClazz));
		stats.printAsciiChart();
		stats.buildChartData(100);
		stats.exportToExcel("iss_equalLoad.xls");
		stats.createChartAsPNG("iss_equalLoad.png");
		
		StatsGenerator statsWithISS = new StatsGenerator(logger);
		// Rising-load results go to two collections: stats shows sequential and threaded with the
		// ISS run blanked by nullArray, while statsWithISS holds all three series.
		stats = new StatsGenerator(logger);
		Series serie =ExecuteProcesses(true,TestType.SEQUENTIAL,processClazz);
		stats.addSerie(serie);
		statsWithISS.addSerie(serie);
		serie = ExecuteProcesses(true,TestType.ISS_MANAGED,processClazz);
		stats.addSerie(serie.getName(),nullArray);
		statsWithISS.addSerie(serie);
		serie = ExecuteProcesses(true,TestType.THREADED,processClazz);
		stats.addSerie(serie);
		statsWithISS.addSerie(serie);
		statsWithISS.printAsciiChart();
		stats.buildChartData(100);
		stats.exportToExcel("iss_incrementalLoad.xls");
		stats.createChartAsPNG("iss_incrementalLoadWithoutISS.png");
		statsWithISS.buildChartData(100);
		statsWithISS.createChartAsPNG("iss_incrementalLoadWithISS.png");
	}

}
