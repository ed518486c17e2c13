package com.normevan.mibcompiler;

import java.util.Enumeration;
import java.util.Vector;

/**
 * SyntaxError is thrown by the MIBCompiler when it encounters a
 * problem the syntax of an MIB file.
 */

public class SyntaxError extends Exception {

    protected SyntaxError() {
    }

    /**
     * The log may be null; display() checks for that but getLog() does not.
     */
    SyntaxError(int line, Vector errorLog, String message, int errorCode) {
        super("Syntax error, " + message);
        lineNumber = line;
        log = errorLog;
        this.errorCode = errorCode;
    }

    SyntaxError(String message) {
        // Line zero marks the line as unknown, and the null log means display() prints only the
        // message.
        this(0, null, message, NONSPECIFIC);
    }

    /**
     * Write a message indicating the reason for the exception to
     * the console, followed by any entries in the error log.
     */

    public void display() {
        System.out.println(getMessage());

        if (log != null) {
            Enumeration elements = getLog();
            while (elements.hasMoreElements()) {
                System.out.println(elements.nextElement());
            }
        }

    } // display

    /**
     * Return the error code for the exception.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Return the line number where the error occurred, if known, or zero
     * if the line number is not known.
     */

    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * A stack of strings reporting where in the mib the error occured.
     * The contents of the stack are always a single string unless there
     * are dependency problems.
     */
    public Enumeration getLog() {
        // Throws NullPointerException when the error was built without a log, as the
        // single-message constructor does.
        return log.elements();
    }

    /**
     * The line number where the error occured. Returns zero if the line
     * number is unknown.
     */

    private int lineNumber;

    /**
     * A stack of strings reporting where in the mib the error occured.
     * The contents of the stack are always a single string unless there
     * are dependency problems.
     */

    private Vector log;

    /**
     * An error code.
     */

    private int errorCode;

    /**
     * Indicates that the import of a mib has failed, most likely
     * because the mib has a name which is already in use in another
     * MIB file.
     */

    public static final int DUPLICATE_MIB = 2;

    /**
     * Indicates that the import of a mib has failed.
     */

    public static final int IMPORT_FAILURE = 3;

    /**
     * A catch-all for otherwise unspecified errors.
     */

    public static final int NONSPECIFIC = 1;
    static final long serialVersionUID = -5795786091028940582L;

}
