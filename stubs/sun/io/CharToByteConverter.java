// Stand-in for the old JDK converter sun.io.CharToByteConverter (gone since Java 8); only the
// members the project calls, handing on to java.nio.charset.
package sun.io;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Converts characters to the bytes of a character encoding.
 */
public class CharToByteConverter {
    private final CharsetEncoder encoder;

    private CharToByteConverter(Charset charset) {
        this.encoder = charset.newEncoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * The converter for the platform's default encoding.
     */
    public static CharToByteConverter getDefault() {
        return new CharToByteConverter(Charset.defaultCharset());
    }

    /**
     * The most bytes one character can take in this encoding.
     */
    public int getMaxBytesPerChar() {
        return (int)Math.ceil(encoder.maxBytesPerChar());
    }

    /**
     * Converts chars[charStart..charEnd-1] into bytes[byteStart..byteEnd-1]; returns the number
     * of bytes written. Characters the encoding lacks become its replacement byte(s).
     * Throws IllegalArgumentException when the bytes do not fit.
     */
    public int convert(char[] chars, int charStart, int charEnd, byte[] bytes, int byteStart, int byteEnd) {
        CharBuffer in = CharBuffer.wrap(chars, charStart, charEnd - charStart);
        ByteBuffer out = ByteBuffer.wrap(bytes, byteStart, byteEnd - byteStart);
        encoder.reset();
        CoderResult r = encoder.encode(in, out, true);
        if (!r.isOverflow())
            r = encoder.flush(out);
        // The real converter throws the checked ConversionBufferFullException here, and leaves
        // flushing to its separate flush call.
        if (r.isOverflow())
            throw new IllegalArgumentException("conversion buffer full");
        return out.position() - byteStart;
    }
}
