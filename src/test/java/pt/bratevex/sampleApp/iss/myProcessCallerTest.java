/*
 * Runs myProcessCaller as a thread. With a null ISS it executes the process itself and keeps no
 * request. With an ISS it delegates under the given id, polls until the request ends, and takes
 * the results from it. A failed request leaves an ERROR state and no "lines" result.
 */
package pt.bratevex.sampleApp.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import pt.bratevex.iss.ISS;
import pt.bratevex.iss.ISSManager;
import pt.bratevex.iss.ISSTestSupport;
import pt.bratevex.iss.ProcessResults;
import pt.bratevex.iss.ProcessState;

public class myProcessCallerTest {

	private static WriterProcessStringImpl writer(int interactions) {
		WriterProcessStringImpl process = new WriterProcessStringImpl();
		process.init(interactions, 1);
		return process;
	}

	@Test
	public void withoutAnISSRunsTheProcessItself() throws Exception {
		// The id "1" goes unused, because no ISS is given.
		myProcessCaller caller = new myProcessCaller(writer(4), null, "1");
		caller.start();
		caller.join();
		assertEquals(4L, caller.getResults().getResult("lines"));
		assertNull(caller.getRequest());
	}

	@Test
	public void withAnISSPollsUntilTheRequestEnds() throws Exception {
		// Two workers with threshold 2, so the caller's process is picked up at once.
		ISS iss = ISSManager.getISS("Caller", ISSTestSupport.config("Caller", 2, 2, 1, 2, 0, 1000, 1, 10));
		myProcessCaller caller = new myProcessCaller(writer(6), iss, "done");
		caller.start();
		// The timed join bounds the test in case the polling never ends.
		caller.join(10000);
		assertEquals(6L, caller.getResults().getResult("lines"));
		assertSame(iss.fetchResults("done"), caller.getRequest());
		assertEquals(ProcessState.FINISHED, caller.getRequest().getState());

		// A lambda serves as the IProcess, since its only method is execute.
		myProcessCaller failing = new myProcessCaller(() -> { throw new IllegalStateException("broken"); }, iss, "failed");
		failing.start();
		failing.join(10000);
		assertEquals(ProcessState.ERROR, failing.getRequest().getState());
		// An ERROR request keeps its empty results, so "lines" is absent.
		assertNull(failing.getResults().getResult("lines"));
	}

}
