package melrarix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

	@Test
	void splitKeepsEmptyPartsAndFilterJoinsRuns() {
		// QueryDlg appends a ',' to reach six parts: the empty last part must stay
		assertArrayEquals(new String[] { "a", "", "b", "" }, Utilities.splitString("a,,b,", ','));
		// A null string gives null, not an empty array.
		assertNull(Utilities.splitString(null, ','));
		// The index is zero-based, so 2 is the third part, and an index past the last part gives
		// null.
		assertEquals("c", Utilities.subSplitString("a,b,c", ',', 2));
		assertNull(Utilities.subSplitString("a,b", ',', 2));
		// tbldef/sysoptions2 filters: runs of ids become one range
		assertEquals("tblid between 1 and 3 or tblid=7",
				Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", new int[] { 1, 2, 3, 7 }));
	}
}
