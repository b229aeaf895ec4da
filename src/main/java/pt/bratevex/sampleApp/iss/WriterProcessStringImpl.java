/*
 * Collects each line in a list created anew when writing starts, so nothing needs closing at the
 * end.
 */
package pt.bratevex.sampleApp.iss;

import java.util.ArrayList;

public class WriterProcessStringImpl extends BaseWriterProcess {

	ArrayList<String>	container;
	
	@Override
	protected void EndWritingProcess() {
		
	}

	@Override
	protected boolean StartWritingProcess() {
		this.container = new ArrayList<String>();
		return true;
	}

	@Override
	protected void Write(String s) {
		container.add(s);
	}

}
