/*
 * Runs both writer processes directly. init takes the number of interactions and a process id, and
 * execute reports the lines written as a Long "lines" result. The file writer names its file after
 * the process id and reports 0 lines when it cannot open that file.
 */
package pt.bratevex.sampleApp.iss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class WriterProcessTest {

	@Test
	public void stringWriterKeepsOneLinePerInteraction() {
		WriterProcessStringImpl process = new WriterProcessStringImpl();
		process.init(5, 7);
		// The expected value is 5L because the result is stored as a Long, and an Integer 5 would
		// not be equal to it.
		assertEquals(5L, process.execute().getResult("lines"));
		assertEquals(5, process.container.size());
		assertTrue(process.getEndTime() > 0);
	}

	@Test
	public void fileWriterWritesOneLinePerInteractionToItsFile() throws Exception {
		// The file name comes from the process id 4242 passed to init.
		File file = new File("ProcessOutputFile_4242.out");
		WriterProcessFileImpl process = new WriterProcessFileImpl();
		process.init(3, 4242);
		try {
			assertEquals(3L, process.execute().getResult("lines"));
			List<String> lines = Files.readAllLines(file.toPath());
			assertEquals(3, lines.size());
			// Interactions are numbered from 0, so the third line ends in #2.
			assertEquals("[Process ID:4242] Outputing some unimportant testing string to the container: Interaction #2", lines.get(2));
		} finally {
			file.delete();
		}
	}

	@Test
	public void fileWriterThatCannotOpenItsFileReportsNoLines() {
		File blocker = new File("ProcessOutputFile_4243.out");
		// A directory under the file's name makes the file unopenable. The process then reports 0
		// lines but still records its end time.
		blocker.mkdir();
		WriterProcessFileImpl process = new WriterProcessFileImpl();
		process.init(3, 4243);
		try {
			assertEquals(0L, process.execute().getResult("lines"));
			assertTrue(process.getEndTime() > 0);
		} finally {
			blocker.delete();
		}
	}

}
