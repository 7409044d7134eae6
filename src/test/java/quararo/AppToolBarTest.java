package quararo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import melrarix.table.DataSetAccess;

/**
 * The dataset buttons of the tool bar pass each click to the attached table.
 */
class AppToolBarTest {

	@Test
	void dittoButtonCopiesThePreviousRow() {
		AppToolBar bar = new AppToolBar(false, false);
		bar.addToolBarIConButtons(0, new String[] { "res/icon16_copydata.gif" }, new String[] { "ditto" },
				new String[] { "同上" }, null);
		bar.addDatasetButtons();
		List<String> calls = new ArrayList<>();
		// a table that records the row commands it is asked to carry out
		DataSetAccess table = (DataSetAccess) Proxy.newProxyInstance(DataSetAccess.class.getClassLoader(),
				new Class[] { DataSetAccess.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		bar.setDataSetAccess(table);
		JButton ditto = bar.findButtonByActionCommand("ditto");
		calls.clear();
		ditto.doClick();
		assertEquals(List.of("dittoRow"), calls);
	}
}
