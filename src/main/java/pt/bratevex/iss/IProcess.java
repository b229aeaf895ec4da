package pt.bratevex.iss;

/**
 * A unit of work that can be run directly or delegated to an ISS.
 */
public interface IProcess {

	public ProcessResults execute();

}
