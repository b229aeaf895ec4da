package pt.bratevex.sampleApp.util.stats;

/**
 * A series of values. It is simply a name and an array of values. 
 * 
 * It is used by StatsGenerator to build charts and logs.
 * 
 *
 * @see StatsGenerator
 */
public class Series {

	private String name;
	/**
	 * This is the caller's array itself, so later changes to it are seen by StatsGenerator.
	 */
	private long[] values;

	public Series(String name, long[] values) {
		this.name = name;
		this.values = values;
	}
	
	public String getName() {
		return name;
	}
	
	public long[] getValues() {
		return values;
	}
	
}
