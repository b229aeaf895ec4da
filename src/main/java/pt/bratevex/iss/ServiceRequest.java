package pt.bratevex.iss;

/**
 * One process delegated to an ISS under its id. The state is written last, so a caller that sees
 * FINISHED also sees the results.
 */
public class ServiceRequest {

	private IProcess process;
	private volatile ProcessState state = ProcessState.WAITING;
	private ProcessResults results = new ProcessResults();

	ServiceRequest(IProcess process) {
		this.process = process;
	}

	IProcess getProcess() {
		return process;
	}

	public ProcessState getState() {
		return state;
	}

	void setState(ProcessState state) {
		this.state = state;
	}

	/**
	 * Empty until the process has finished, and for a process that ended in ERROR.
	 */
	public ProcessResults getResults() {
		return results;
	}

	void setResults(ProcessResults results) {
		this.results = results;
	}

}
