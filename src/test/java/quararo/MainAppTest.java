/*
 * Loads the application properties and checks the name, menu resource and name lists for product
 * 70, which come from test resources.
 */
package quararo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MainAppTest {

	@Test
	void appPropertiesGiveTheProductNamesAndMenus() {
		MainApp.loadAppProperties();
		// h9soft70.properties (test resources) is read after h9soft.properties
		assertEquals("测试功能", MainApp.getAppPropertie(70, 0));
		assertEquals("test/pkg/Menu.txt", MainApp.getAppMenuResourceName(70));
		String[] names = MainApp.getAppName(0, null, true);
		assertEquals("测试功能", names[names.length - 1]);
		// The pattern "%0:%1" gives "70:test.pkg" for product 70 and "71:only.english" for 71, the
		// last two entries.
		String[] english = MainApp.getAppName(1, "%0:%1", true);
		assertArrayEquals(new String[] { "70:test.pkg", "71:only.english" },
				Arrays.copyOfRange(english, english.length - 2, english.length));
	}
}
