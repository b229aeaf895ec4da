/*
 * Checks that an ISS from ISSManager queues delegated processes behind its threshold and finishes
 * them in order. Results are readable through fetchResults by id. A throwing process ends as ERROR
 * with a logged line, and the worker that ran it keeps serving.
 */
package pt.bratevex.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pt.bratevex.iss.ISSTestSupport.config;
import static pt.bratevex.iss.ISSTestSupport.waitFor;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ISSTest {

	@Test
	public void runsDelegatedProcessesOnItsWorkersInTurn() throws Exception {
		// Two workers but a threshold of 1: the idle second worker must not take "second" while
		// "first" is blocked.
		ISS iss = ISSManager.getISS("queue", config("queue", 2, 1, 1, 1, 0, 1000, 1, 10));
		// Empty Properties would make the constructor's setting parsing throw, so getting the same
		// instance back shows the config is ignored.
		assertSame(iss, ISSManager.getISS("queue", new Properties()));

		CountDownLatch release = new CountDownLatch(1);
		ServiceRequest first = iss.delegate(ISSTestSupport.blocked(release), "first");
		ServiceRequest second = iss.delegate(ISSTestSupport.sleeping(0, new AtomicInteger(), new AtomicInteger()), "second");
		waitFor(first, ProcessState.RUNNING);
		// Gives the second worker time to take "second", which it would do only if the threshold
		// were not kept.
		Thread.sleep(100);
		assertEquals(ProcessState.WAITING, second.getState());

		release.countDown();
		waitFor(second, ProcessState.FINISHED);
		assertSame(second, iss.fetchResults("second"));
		assertEquals(ProcessState.FINISHED, iss.fetchResults("first").getState());
		assertTrue(((String) second.getResults().getResult("thread")).startsWith("queue-worker-"));
	}

	@Test
	public void aProcessThatThrowsEndsAsErrorAndIsLogged() throws Exception {
		ISSTestSupport.RecordingLogger logger = new ISSTestSupport.RecordingLogger();
		// The logger is static and read at each log call, so installing it before the failure is
		// enough.
		ISSManager.setLogger(logger);
		ISS iss = ISSManager.getISS("failing", config("failing", 1, 1, 1, 1, 0, 1000, 1, 10));
		ServiceRequest failed = iss.delegate(new IProcess() {
			public ProcessResults execute() {
				throw new IllegalStateException("broken process");
			}
		}, "failed");
		waitFor(failed, ProcessState.ERROR);
		// setResults never ran, so the request still holds the empty ProcessResults it was created
		// with.
		assertNull(failed.getResults().getResult("thread"));
		assertTrue(logger.lines.toString(), logger.lines.get(0).startsWith("ERROR failing") && logger.lines.get(0).contains("broken process"));

		// The worker survives the failure.
		waitFor(iss.delegate(ISSTestSupport.sleeping(0, new AtomicInteger(), new AtomicInteger()), "next"), ProcessState.FINISHED);
	}

}
