package pt.bratevex.sampleApp.iss;

import pt.bratevex.iss.IProcess;
import pt.bratevex.iss.ISS;
import pt.bratevex.iss.ProcessResults;
import pt.bratevex.iss.ProcessState;
import pt.bratevex.iss.ServiceRequest;

/**
 * Auxiliary class to assist on the ISS Workers test
 *
 */
public class myProcessCaller extends Thread {

	String id = "";
	private ISS theISS = null;

	ServiceRequest req;

	ProcessResults results;

	IProcess theProcess;

	/**
	 * Creates a new caller for the ISS. Runs the process directly when no ISS is given.
	 * 
	 * @param theProcess
	 * @param myISS
	 * @param id
	 */
	public myProcessCaller(IProcess theProcess, ISS myISS, String id) {
		// The ID names the thread and keys the ISS request, so each caller needs its own.
		super("myProcessCaller-" + id);
		this.theProcess = theProcess;
		this.theISS = myISS;
		this.id = id;
	}

	public ServiceRequest getRequest() {
		return req;
	}

	public ProcessResults getResults() {
		return results;
	}

	public IProcess getTheProcess() {
		return theProcess;
	}

	@Override
	public void run() {

		try {
			if (theISS == null) {
				results = theProcess.execute();
			} else {
				req = theISS.delegate(theProcess, id);
				// Polls until the ISS reports a final state, waiting up to 500 ms on this object
				// between fetches.
				while ((req.getState() != ProcessState.FINISHED) && (req.getState() != ProcessState.ERROR)) {
					try {
						synchronized (this) {
							this.wait(500L);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					req = theISS.fetchResults(id);
				}

				// Results are copied even for ERROR, so a non-null value does not prove success.
				results = new ProcessResults();
				results.setResults(req.getResults());
			}
		} catch (OutOfMemoryError e) {

			System.out.println("Process #" + this.id + ": Out of memory! Releasing failed process objects from RAM...");
			// Null results tell the tester this process failed.
			req = null;
			results = null;

		}
	}
}
