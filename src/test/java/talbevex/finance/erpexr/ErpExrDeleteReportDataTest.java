/*
 * Checks that deleting auxiliary table data removes only the chosen month. Two rows of one month
 * and one row of the next are seeded. The dialog is answered with that month and the first table,
 * and a second handler answers the confirmation with 是.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Auxiliary tables (ErpExrApp.deleteReportData, menu 删除数据): the rows of the chosen table and
 * month go, other months stay.
 */
class ErpExrDeleteReportDataTest {

	/**
	 * Searches the component tree depth-first and returns the first match of the type. A non-null
	 * text also requires the button text to match, and then the type must be an AbstractButton,
	 * because the match is cast to one.
	 */
	static <T extends Component> T find(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type, text);
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	void deletesTheChosenMonth() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrdel").config(new ErpdataConfig()).desk()) {
			Connection conn = set.conn;
			// a table with a user column (the dialog lists only those) and rows of two months
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");
			JDBC.executeSqlUpdate(conn, "alter table sncons_01 add amount decimal(19,4)");
			JDBC.executeSqlUpdate(conn, "insert into sncons_01(year,month,bcode,corpid,code1,code2,code3,code4) values"
					+ "(2026,1,'01','','','','',''),(2026,1,'admin','','','','',''),(2026,2,'01','','','','','')");

			Thread job = ScriptAccountSet.start(ErpExrApp::deleteReportData);
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = find(dlg.getContentPane(), ErpExrDialogPanel.class, null);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				panel.lbReport.setSelectedIndex(0);
				find(dlg.getContentPane(), AbstractButton.class, "确认").doClick();
			}, dlg -> find(dlg.getContentPane(), AbstractButton.class, "是").doClick());
			job.join(20000);

			Object[][] rows = JDBC.sqlSelect3(conn, "select year,month from sncons_01");
			// Of the three rows only the month-2 row should remain.
			assertEquals(1, rows.length);
			assertEquals(2, ((Number) rows[0][1]).intValue());
		}
	}
}
