/*
 * Writes messages prefixed "Error:" or "Warning:" to standard error and "Information:" to standard
 * output. The Throwable overloads print the stack trace to standard error for errors and warnings
 * and to standard output for information, or to a given stream.
 */
package quararo.theme;

import java.io.PrintStream;

public class Log {
    public static void printError(String errorMessage) {
        System.err.println("Error: " + errorMessage);
    }

    public static void printWarning(String warninggMessage) {
        System.err.println("Warning: " + warninggMessage);
    }

    public static void printInformation(String warninggMessage) {
        System.out.println("Information: " + warninggMessage);
    }

    public static void printError(Throwable e) {
        printError(System.err, e);
    }

    public static void printWarning(Throwable e) {
        printWarning(System.err, e);
    }

    public static void printInformation(Throwable e) {
        printInformation(System.out, e);
    }

    /**
     * The three stream overloads behave the same: each prints the full trace with no level prefix,
     * so only the chosen stream tells levels apart.
     */
    public static void printError(PrintStream os, Throwable e) {
        e.printStackTrace(os);
    }

    public static void printWarning(PrintStream os, Throwable e) {
        e.printStackTrace(os);
    }

    public static void printInformation(PrintStream os, Throwable e) {
        e.printStackTrace(os);
    }

}
