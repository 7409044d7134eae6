package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.sql.Connection;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * City ports and document types (menu 业务设置/城市港口定义, 单证类型): the city ports list
 * (data window 120404) shows the ports stored, and a document type entered is saved.
 */
class DictionaryDefTest {

	/**
	 * Returns the first grid of the first frame with this title, or null.
	 */
	static GridTable grid(String title) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (title.equals(f.getTitle()))
				return find(f.getContentPane());
		return null;
	}

	/**
	 * A depth-first search that returns the first GridTable in component order, or null.
	 */
	static GridTable find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof GridTable)
				return (GridTable) child;
			if (child instanceof Container) {
				GridTable g = find((Container) child);
				if (g != null)
					return g;
			}
		}
		return null;
	}

	@Test
	void portsAreListedAndDocumentTypeIsSaved(@TempDir Path lib) throws Exception {
		// CreateDataTable's window copies its jacob.dll into the first library path
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("dictionarydeftest").libraryPath(lib.toString()).hiddenDesk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into cityport(ncode,cpcode,cpcname) values('CN','SHA','上海')");
			JDBC.executeSqlUpdate(conn, "insert into cityport(ncode,cpcode,cpcname) values('US','NYC','纽约')");
			DictionaryDef.defineCityPort();
			// The two ports inserted, one each for CN and US.
			assertEquals(2, grid("城市港口定义").getDataSet().getRowCount());

			DictionaryDef.defineGtdoc();
			GridTable docs = grid("单证类型定义");
			DataSet ds = docs.getDataSet();
			// The new document type is left unposted on purpose.
			ds.insertRow(false);
			ds.setString("doccode", "INV");
			ds.setString("docname", "发票");
			// saveChanges posts the row being edited
			docs.saveChanges();
			assertEquals("发票", JDBC.sqlSelectString(conn, "select docname from gtdocdef where doccode='INV'"));
		}
	}
}
