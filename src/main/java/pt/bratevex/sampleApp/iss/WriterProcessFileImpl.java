/*
 * Writes each line to a text file in the working directory named after the process number;
 * ISSPerformanceTester deletes these files after file-based runs.
 */
package pt.bratevex.sampleApp.iss;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class WriterProcessFileImpl extends BaseWriterProcess {

	PrintWriter	container;
	
	@Override
	protected void EndWritingProcess() {
		container.close();
	}

	@Override
	protected boolean StartWritingProcess() {
		try {
			container = new PrintWriter(new FileWriter("ProcessOutputFile_" + processID + ".out"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void Write(String s) {
		container.println(s);
	}

}
