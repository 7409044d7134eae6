/*
 * Opens three definition windows in turn and saves one entered row in each. The rows checked are a
 * sheet in ftdatatbl, a data window in datawin and a document use in dzusedef. For the document
 * use, the 业务制单 check box is ticked and must come back as ywzd 1.
 */
package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Definition grids (业务设置/业务单据定义, 数据窗口描述, 单证使用定义; SingleGridTable.setupFtDataTbl,
 * setupDataWin, setupDZWin): a sheet, a data window and a document use entered are saved to
 * ftdatatbl, datawin and dzusedef, the flag columns as bits of their integer.
 */
class SingleGridTableDefinitionsTest {

	@Test
	void definitionsEnteredAreSaved(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("definitiongridstest").libraryPath(lib.toString()).hiddenDesk()) {
			Connection conn = set.conn;
			SingleGridTable.setupFtDataTbl();
			// DictionaryDefTest.grid returns the first GridTable inside the first frame with this
			// title.
			GridTable sheets = DictionaryDefTest.grid("业务单据定义");
			DataSet ds = sheets.getDataSet();
			ds.insertRow(false);
			ds.setString("sheetcode", "H01");
			ds.setString("sheetname", "出口合同");
			ds.setString("busicodes", "H01,H02");
			sheets.saveChanges();
			assertEquals("H01,H02", JDBC.sqlSelectString(conn, "select busicodes from ftdatatbl where sheetcode='H01'"));

			SingleGridTable.setupDataWin();
			GridTable windows = DictionaryDefTest.grid("数据窗口描述");
			ds = windows.getDataSet();
			ds.insertRow(false);
			ds.setString("dwid", "9901");
			ds.setString("dwname", "测试窗口");
			ds.setString("dwdesc", "1650");
			windows.saveChanges();
			assertEquals("测试窗口", JDBC.sqlSelectString(conn, "select dwname from datawin where dwid='9901'"));

			// The document-use frame is also titled 数据窗口描述, so the loop takes the frame whose grid
			// has a docname column and skips the setupDataWin frame still open.
			SingleGridTable.setupDZWin();
			GridTable docs = null;
			for (javax.swing.JInternalFrame f : quararo.MainFrame.deskPanel.getAllFrames())
				if ("数据窗口描述".equals(f.getTitle()) && DictionaryDefTest.find(f.getContentPane()).getColumn("docname") != null)
					docs = DictionaryDefTest.find(f.getContentPane());
			ds = docs.getDataSet();
			ds.insertRow(false);
			ds.setString("tag", "01");
			ds.setString("docname", "商业发票");
			// Finds the column captioned 业务制单 and selects it, so the next setEditingValue ticks
			// it.
			melrarix.table.TableColumn[] cols = docs.getTableColumns();
			for (int i = 0; i < cols.length; i++)
				if ("业务制单".equals(cols[i].displayCaption))
					docs.colSelected = i;
			docs.setEditingValue(Boolean.TRUE, false);
			docs.saveChanges();
			// The tick is stored as the value 1 of the integer ywzd.
			assertEquals(1, JDBC.sqlSelectInt(conn, "select ywzd from dzusedef where tag='01'"));
		}
	}
}
