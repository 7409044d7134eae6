// Stand-in for the old JDK converter sun.io.ByteToCharConverter (gone since Java 8); only the
// members the project calls, handing on to java.nio.charset.
package sun.io;

import java.nio.charset.Charset;

/**
 * Converts bytes of a character encoding to characters.
 */
public class ByteToCharConverter {
    private final Charset charset;

    private ByteToCharConverter(Charset charset) {
        this.charset = charset;
    }

    /**
     * The converter for the platform's default encoding.
     */
    public static ByteToCharConverter getDefault() {
        return new ByteToCharConverter(Charset.defaultCharset());
    }

    /**
     * The name of the converter's encoding, usable with new String(bytes, name).
     */
    public String getCharacterEncoding() {
        return charset.name();
    }
}
