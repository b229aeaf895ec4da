/*
 * Template for a benchmark process that writes a set number of generated lines into a container
 * chosen by subclasses. Call init first to set the line count and process number; execute then
 * opens the container, writes the lines, closes it, and reports the count under "lines" with a
 * finish time from getEndTime.
 */
package pt.bratevex.sampleApp.iss;

import pt.bratevex.iss.IProcess;
import pt.bratevex.iss.ProcessResults;

public abstract class BaseWriterProcess implements IProcess {

	private int		  totalInteractions;
	protected int		  processID;
	private long 		endTime;
	
	public void init(int totalInteractions, int processID) {
		this.totalInteractions 		= totalInteractions;
		this.processID 			= processID;
	}
	
	public ProcessResults execute() {
		
		int i = 0;
		
		if (StartWritingProcess()) {
			try {
				for(i = 0; i < totalInteractions; i++) {
					Write("[Process ID:" + String.format("%04d",processID) + "] Outputing some unimportant testing string to" +
							" the container: Interaction #" + i);
				}
			} finally {
				// Ends the container even when a write fails, so an opened file is closed.
				EndWritingProcess();
			}
		}
		
		ProcessResults result = new ProcessResults();
		// If the container fails to open, i stays 0, so the result reports zero lines.
		result.setResult("lines",new Long(i));
		
		endTime = System.currentTimeMillis();
		
		return result;
	}
	
	protected abstract boolean StartWritingProcess();
	
	protected abstract void Write(String s);
	
	protected abstract void EndWritingProcess();

	public long getEndTime() {
		return endTime;
	}
	
}
