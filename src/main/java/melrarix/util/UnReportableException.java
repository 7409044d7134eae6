package melrarix.util;

/**
 * Marks exceptions that Message.printException does not report, such as a cancel by the user.
 */
public interface UnReportableException {
}
