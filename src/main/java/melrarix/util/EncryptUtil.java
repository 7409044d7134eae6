package melrarix.util;

import java.io.IOException;

/**
 * Encoding of user passwords for storing and comparing (users.password), in the form the login
 * decodes.
 */
public class EncryptUtil {
    /**
     * The text as Utilities.convertPasswordString stores it; null stays null.
     */
    public static String encrypt(String s) throws IOException {
        return Utilities.convertPasswordString(s, true);
    }
}
