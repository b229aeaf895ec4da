package pt.bratevex.log;

/**
 * A logger the project's code writes through, whatever logging library is behind it. Messages
 * are Objects, so strings and exceptions can be passed alike.
 */
public interface ILogWrapper {

	public void debug(Object message);

	public void info(Object message);

	public void warn(Object message);

	public void error(Object message);

	public boolean isDebugEnabled();

	/**
	 * Messages below this level are dropped.
	 */
	public void setLevel(LogLevel level);

}
