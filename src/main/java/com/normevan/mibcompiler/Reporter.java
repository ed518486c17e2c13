package com.normevan.mibcompiler;

import java.io.Serializable;

/**
 * Prints compiler messages, filtered by a debug level.
 */
class
Reporter implements Serializable {
    /**
     * Lower numbers are more important. A message is shown when its level does not exceed
     * debugLevel.
     */
    public static final int ALWAYS = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOSE = 5;

    static final long serialVersionUID = 8831284494525328581L;

// By default only errors and always-messages are printed.
    protected int debugLevel = ERROR;

    /**
     * Create a reporter with the default level.
     */
    public
    Reporter() {
    }

    /**
     * Give an important message. This should be limited to top level
     * situations. Generally, these represent messages you want the end
     * user to see.
     */
    public void
    always(String msg) {
        report(ALWAYS, msg);
    }

    /**
     * Write a debug message. These messages are generally written only while
     * tracking down problems.
     */
    public void
    debug(String msg) {
        report(DEBUG, msg);
    }

    /**
     * Write an error message. These are generally problems that prevent the
     * compiler from continuing.
     */
    public void
    error(String msg) {
        report(ERROR, msg);
    }

    /**
     * Write an informational message. These notify the user of some positive
     * event during the compiler run, i.e., a MIB was successfully read from
     * a file, etc.
     */
    public void
    info(String msg) {
        report(INFO, msg);
    }

    /**
     * Take the message and make the report.
     */
    public void
    report(int level, String msg) {
        // A message is printed when its level is at or below the current level. Level 0 (ALWAYS)
        // is always printed unless the level is set below 0.
        if (level <= debugLevel) {
            System.out.println(msg);
        }
    }

    /**
     * Set the level of debugging/reporting output.
     */
    public void
    setDebugLevel(int level) {
        // The level is not range checked. For example, 5 prints everything, and -1 prints nothing.
        debugLevel = level;
    }

    /**
     * Give a verbose message. These messages are more specific than
     * .debug() and warning(), so they generally only occur during very
     * advanced debugging.
     */
    public void
    verbose(String msg) {
        report(VERBOSE, msg);
    }

    /**
     * Give a warning about a situation. Warnings are usually
     * for nonedeterminant occurrences, like repeat definitions
     * of MIB definitions.
     */
    public void
    warning(String msg) {
        report(WARNING, msg);
    }
}
