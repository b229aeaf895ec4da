package pt.bratevex.iss;

/**
 * The states of a delegated process: queued, being executed, done, or failed with an exception.
 */
public enum ProcessState {WAITING, RUNNING, FINISHED, ERROR};
