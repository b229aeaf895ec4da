package pt.bratevex.sampleApp.util;

public class Utilities {
	
	/**
	 * Returns the a string with a value of memory and its associated
	 * unit (currently only kB and Mb are supported)
	 * @param memory memory in kB
	 * @return A string representation of the value and unit, as explained above
	 */
	private static String memoryToString(long memory)
	{
		// Anything up to 2048 kB stays in kb. Above that it shows whole megabytes by truncating
		// division, so 3000 gives "2Mb".
		if (memory > 2 * 1024)
			return (memory / 1024) + "Mb";
		else
			return memory + "kb";
	}
	
	
	/**
	 * Returns a String containing a nicely-formatted message about the current 
	 * memory evolution, relating free memory with the whole memory of the 
	 * Virtual Machine
	 * @return The memory message
	 */
	public static String logMemoryMessage()
	{
		// Both figures are converted to kB because memoryToString expects kB.
		long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
		long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
		
		// The percentage is an integer and is truncated: 51200 kB free of 204800 kB gives 25.
		return "Memory: " + (100L * freeMemory / totalMemory) + "% free [" + 
			memoryToString(freeMemory) + " of " + memoryToString(totalMemory) +
			"]";
	}
	
	
	/**
	 * Takes the supplied string and adds enough white space to its 
	 * right, then cuts it so that it has exactly size characters.
	 * 
	 * Example: fillRight("abc", 5) returns "abc  "
	 * "fillRight("abc", 2)" returns "ab"
	 * @param str The string to be "filled"
	 * @param size The size of the new string
	 * @return The "filled" string
	 */
	public static String fillRight(String str, int size)
	{
		return fillRight(str, size, " ");
	}

	
	/**
	 * Takes the supplied string and adds enough repetitions of the supplied fill  
	 * pattern to the end of the string, then cuts it so that it has exactly 
	 * size characters. 
	 * 
	 * Example: fillRight("abc", 10, "=-") returns "abc=-=-=-="
	 * "fillRight("abc", 2)" returns "ab"
	 * @param str
	 * @param size
	 * @param fillPattern 
	 * @return The provided string + fillPattern repeated, cut to 
	 * 			exactly size characters
	 */
	public static String fillRight(String str, int size, String fillPattern)
	{
		// Because the test is <=, at least one pattern is always appended and the substring then
		// trims it. "abc", 10, "=-" grows to 11 chars and is cut to "abc=-=-=-=". A str longer
		// than size is simply cut.
		while (str.length() <= size)
			str += fillPattern;
		return str.substring(0, size);
	}
	
	
	/**
	 * Adds enough white space to the left of the supplied 
	 * string, keeping its last size characters.
	 * @param str
	 * @param size The size of the new string
	 * @return The "filled" string
	 */
	public static String fillLeft(String str, int size)
	{
		return fillLeft(str, size, " ");
	}
	

	/**
	 * Adds enough repetitions of the supplied fill pattern to the left of the 
	 * supplied string, keeping its last size characters.
	 * @param str
	 * @param size The size of the new string
	 * @param fillPattern The pattern used to fill the left of the entered <code>str</code>
	 * @return The "filled" string
	 */
	public static String fillLeft(String str, int size, String fillPattern)
	{
		// Pads on the left and keeps the rightmost size characters. "7", 3, "0" becomes "0007" and
		// then "007". "123456", 5 gives "23456".
		while (str.length() <= size)
			str = fillPattern + str;
		return str.substring(str.length() - size);
	}

}
