package quararo.theme;

import java.io.File;

/**
 * File and string helpers for the theme settings in Consts.
 */
public class Utils {
    /** Creates the directory with any missing parents. */
    public static void mkdirs(File file) {
        // Does nothing if the directory exists; the result is not returned.
        file.mkdirs();
    }

    /** Replaces every occurrence of oldString in text by newString, taken literally. */
    public static String replaceAllString(String text, String oldString, String newString) {
        // Literal replacement, not a regular expression.
        return text.replace(oldString, newString);
    }
}
