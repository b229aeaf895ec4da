/*
 * Builds ISS settings as Properties, with each value stored under "<name>.<setting>" in SETTINGS
 * order. It polls a ServiceRequest until it reaches a state. It makes two kinds of process: one
 * sleeps and tracks concurrency through counters shared by the caller, and one blocks on a latch.
 * RecordingLogger keeps the ISS log lines, so tests can read back the threshold of each statistics
 * dump.
 */
package pt.bratevex.iss;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import pt.bratevex.log.ILogWrapper;
import pt.bratevex.log.LogLevel;

/**
 * Settings, processes and a logger for driving an ISS in tests.
 */
public class ISSTestSupport {

	static final String[] SETTINGS = {"iss.maximumActiveWorkers", "iss.asynchronicityThreshold",
		"iss.minimumThreshold", "iss.maximumThreshold", "iss.minimumExecutionTime",
		"iss.maximumExecutionTime", "stats.numberOfGroups", "stats.elementsPerGroup"};

	/** Values in the order of SETTINGS. */
	public static Properties config(String name, int... values) {
		Properties config = new Properties();
		// Fewer values than SETTINGS leave the later keys unset, and the constructor would then
		// fail to read them.
		for (int i = 0; i < values.length; i++)
			config.setProperty(name + "." + SETTINGS[i], String.valueOf(values[i]));
		return config;
	}

	public static void waitFor(ServiceRequest request, ProcessState state) throws InterruptedException {
		// Polls every 10 ms for at most 500 rounds, about 5 s. The assertion then reports the
		// expected state next to the one reached.
		for (int i = 0; i < 500 && request.getState() != state; i++)
			Thread.sleep(10);
		assertEquals(state, request.getState());
	}

	/** Runs for the given time, counting how many of its kind run at once. */
	static IProcess sleeping(final long millis, final AtomicInteger running, final AtomicInteger mostRunning) {
		return new IProcess() {
			public ProcessResults execute() {
				// Raises mostRunning to the count just reached. For example, two overlapping
				// processes push running to 2, and mostRunning becomes 2 as well.
				mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
				try {
					// An interrupted sleep is ignored, so the process still decrements and returns
					// its results.
					Thread.sleep(millis);
				} catch (InterruptedException e) {
				}
				running.decrementAndGet();
				ProcessResults results = new ProcessResults();
				// The worker's thread name lets tests see which ISS ran the process.
				results.setResult("thread", Thread.currentThread().getName());
				return results;
			}
		};
	}

	static IProcess blocked(final CountDownLatch release) {
		return new IProcess() {
			public ProcessResults execute() {
				try {
					// Holds its worker until the test counts the latch down.
					release.await();
				} catch (InterruptedException e) {
				}
				return new ProcessResults();
			}
		};
	}

	static class RecordingLogger implements ILogWrapper {
		/**
		 * Workers log from their own threads, so the writers and thresholds() synchronize on the
		 * recorder.
		 */
		final List<String> lines = new ArrayList<String>();

		public synchronized void debug(Object message) {
		}

		public synchronized void info(Object message) {
			lines.add("INFO " + message);
		}

		public synchronized void warn(Object message) {
			lines.add("WARN " + message);
		}

		public synchronized void error(Object message) {
			lines.add("ERROR " + message);
		}

		public boolean isDebugEnabled() {
			return false;
		}

		public void setLevel(LogLevel level) {
		}

		/** The threshold of each statistics dump, in order. */
		synchronized List<Integer> thresholds() {
			List<Integer> thresholds = new ArrayList<Integer>();
			for (String line : lines)
				if (line.startsWith("INFO ") && line.contains(" threshold "))
					thresholds.add(Integer.valueOf(line.substring(line.lastIndexOf(' ') + 1)));
			return thresholds;
		}
	}

}
