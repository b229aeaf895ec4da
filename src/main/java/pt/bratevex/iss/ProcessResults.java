package pt.bratevex.iss;

import java.util.HashMap;
import java.util.Map;

/**
 * The results of a process, by name.
 */
public class ProcessResults {

	private Map<String, Object> results = new HashMap<String, Object>();

	public void setResult(String name, Object value) {
		results.put(name, value);
	}

	public Object getResult(String name) {
		return results.get(name);
	}

	/**
	 * Copies every result of the given set into this one.
	 */
	public void setResults(ProcessResults other) {
		results.putAll(other.results);
	}

}
