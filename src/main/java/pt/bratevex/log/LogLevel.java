package pt.bratevex.log;

/**
 * The levels an ILogWrapper can be set to, from the most to the least verbose.
 */
public enum LogLevel {DEBUG, INFO, WARN, ERROR};
