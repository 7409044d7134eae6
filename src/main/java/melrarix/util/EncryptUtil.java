package melrarix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encryption of user passwords for storing and comparing (bcode.password).
 */
public class EncryptUtil {
    /**
     * The MD5 digest of the UTF-8 text as 32 upper-case hexadecimal digits; null stays null.
     */
    public static String encrypt(String s) throws NoSuchAlgorithmException {
        if (s == null)
            return null;
        byte digest[] = MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            String h = Integer.toHexString(digest[i] & 0xff).toUpperCase();
            if (h.length() < 2)
                sb.append('0');
            sb.append(h);
        }
        return sb.toString();
    }
}
