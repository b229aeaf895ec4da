/*
 * Drives ISS instances through their settings and reads each threshold back from the statistics
 * lines that a RecordingLogger captures. Each test asks ISSManager for its own ISS name, because
 * ISSManager keeps one instance per name and ignores any later config. Most tests use runInTurn,
 * so every execution time reaches the statistics in a known order. runningAtOnce then checks how
 * many processes the resulting threshold lets run together.
 */
package pt.bratevex.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pt.bratevex.iss.ISSTestSupport.config;
import static pt.bratevex.iss.ISSTestSupport.waitFor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class ISSSettingsTest {

	private ISSTestSupport.RecordingLogger logger = new ISSTestSupport.RecordingLogger();

	@Before
	public void logThroughTheRecorder() {
		ISSManager.setLogger(logger);
	}

	/** Runs one process of the given time after the other. */
	private void runInTurn(ISS iss, long... millis) throws InterruptedException {
		// Each process must finish before the next one is delegated, so reusing the id "p"
		// replaces only a request that has already ended.
		for (long time : millis)
			waitFor(iss.delegate(ISSTestSupport.sleeping(time, new AtomicInteger(), new AtomicInteger()), "p"), ProcessState.FINISHED);
	}

	/** Delegates blocked processes; returns how many of them run at once. */
	private int runningAtOnce(ISS iss, int processes) throws InterruptedException {
		CountDownLatch release = new CountDownLatch(1);
		List<ServiceRequest> requests = new ArrayList<ServiceRequest>();
		for (int i = 0; i < processes; i++)
			requests.add(iss.delegate(ISSTestSupport.blocked(release), "blocked" + i));
		// The pause gives the workers time to take whatever the threshold allows. The count that
		// follows is a snapshot of the RUNNING states.
		Thread.sleep(200);
		int running = 0;
		for (ServiceRequest request : requests)
			if (request.getState() == ProcessState.RUNNING)
				running++;
		// Letting every blocked process finish frees the workers and keeps the running count from
		// staying raised.
		release.countDown();
		for (ServiceRequest request : requests)
			waitFor(request, ProcessState.FINISHED);
		return running;
	}

	@Test
	public void keepsToTheThresholdAndDumpsStatisticsUntilTurnedOff() throws Exception {
		// Settings: 3 workers, threshold 1 within 1..3, times 0..10000, 2 groups of 2. No mean can
		// leave 0..10000, so six processes fill three groups and give three dumps, all at
		// threshold 1.
		ISS iss = ISSManager.getISS("threshold", config("threshold", 3, 1, 1, 3, 0, 10000, 2, 2));
		AtomicInteger running = new AtomicInteger();
		AtomicInteger mostRunning = new AtomicInteger();
		List<ServiceRequest> requests = new ArrayList<ServiceRequest>();
		for (int i = 0; i < 6; i++)
			requests.add(iss.delegate(ISSTestSupport.sleeping(30, running, mostRunning), "p" + i));
		for (ServiceRequest request : requests)
			waitFor(request, ProcessState.FINISHED);

		assertEquals(1, mostRunning.get());
		assertEquals(Arrays.asList(1, 1, 1), logger.thresholds());
		assertTrue(logger.lines.get(0), logger.lines.get(0).startsWith("INFO threshold statistics: group means ["));

		iss.setStatisticsDumpEnabled(false);
		// While dumps are off, these two runs fill a fourth group without logging it. The two runs
		// after re-enabling fill a fifth group, which adds the fourth dump.
		runInTurn(iss, 0, 0);
		assertEquals(3, logger.thresholds().size());
		iss.setStatisticsDumpEnabled(true);
		runInTurn(iss, 0, 0);
		assertEquals(4, logger.thresholds().size());
	}

	@Test
	public void thresholdRisesWithFastProcessesUpToTheMaximumAndTheWorkers() throws Exception {
		// With one execution per group and a minimum time of 1000, each 0 ms run lowers the mean
		// below the minimum. The threshold climbs 2, 3, 4, 5 and then stays at the maximum of 5.
		// Only three worker threads exist, so just 3 run at once.
		ISS iss = ISSManager.getISS("rise", config("rise", 3, 1, 1, 5, 1000, 2000, 2, 1));
		runInTurn(iss, 0, 0, 0, 0, 0);
		assertEquals(Arrays.asList(2, 3, 4, 5, 5), logger.thresholds());
		assertEquals(3, runningAtOnce(iss, 4));
	}

	@Test
	public void thresholdFallsWithSlowProcessesDownToTheMinimum() throws Exception {
		// Four 20 ms runs fill two groups of two, and each mean of about 20 is above the maximum
		// time of 5. The threshold drops from 3 to 2 and then stays at the minimum of 2.
		ISS iss = ISSManager.getISS("fall", config("fall", 3, 3, 2, 3, 0, 5, 1, 2));
		runInTurn(iss, 20, 20, 20, 20);
		assertEquals(Arrays.asList(2, 2), logger.thresholds());
		assertEquals(2, runningAtOnce(iss, 3));
	}

	@Test
	public void thresholdIsWeighedOnTheLatestGroupMeansOnly() throws Exception {
		ISS iss = ISSManager.getISS("groups", config("groups", 1, 5, 1, 5, 0, 50, 2, 1));
		// Group means [200], [200, 0], then [0, 0] once the 200 is dropped: down, down, stay.
		runInTurn(iss, 200, 0, 0);
		// The last mean of 0 raises nothing, because the minimum execution time is 0 and 0 < 0 is
		// false.
		assertEquals(Arrays.asList(4, 3, 3), logger.thresholds());
	}

}
