/*
 * Checks Base64Encode against java.util.Base64 on empty, ASCII and multi-byte UTF-8 input.
 */
package melrarix.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class Base64EncodeTest {

	private static String encode(byte[] data) throws Exception {
		Base64Encode out = new Base64Encode();
		out.write(data);
		out.close();
		return out.getAsString();
	}

	@Test
	void encodesWithPaddingLikeTheStandard() throws Exception {
		// Lengths 0, 1, 2 and 3 cover no padding, two '=', one '=' and a full group.
		for (String s : new String[] { "", "a", "ab", "abc", "附件名称.doc" }) {
			byte[] data = s.getBytes(StandardCharsets.UTF_8);
			assertEquals(Base64.getEncoder().encodeToString(data), encode(data), s);
		}
	}
}
