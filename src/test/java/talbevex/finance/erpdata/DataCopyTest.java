/*
 * Exports the bcode rows of one script-built account set into a byte array with DataCopyX. That
 * array is then imported into a second account set, and both rows must arrive. The main window's
 * desktop is installed first and closed only after copy returns.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * 数据导出到文件 / 从文件导入数据: rows of bcode exported from one account set by DataCopy's own
 * stream format arrive in another account set on import.
 */
class DataCopyTest {

	@Test
	void rowsExportedFromOneAccountSetAreImportedIntoAnother() throws Exception {
		// the progress bar opens on the main window's desktop
		try (ScriptAccountSet.Installed desk = ScriptAccountSet.desktop()) {
			copy();
		}
	}

	private static void copy() throws Exception {
		Connection from = ScriptAccountSet.create("datacopyfrom");
		Connection to = ScriptAccountSet.create("datacopyto");
		Statement st = from.createStatement();
		st.executeUpdate("insert into bcode(bcode,bname,bcodelevl,levl) values('02','销售部',1,1)");
		st.executeUpdate("insert into bcode(bcode,bname,bcodelevl,levl) values('0201','销售一组',2,2)");

		DataCopy.DataCopyX export = new DataCopy.DataCopyX();
		export.tableId = new int[] {9};
		export.fromConnection = from;
		export.fromDatabaseType = 0;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		export.outputStream = file;
		export.exportToFileDesc = "部门";
		// The export object is given only source fields and an output stream; the import object
		// below gets only an input stream and target fields. The same dataCopy call serves both
		// directions.
		export.dataCopy();

		DataCopy.DataCopyX imp = new DataCopy.DataCopyX();
		imp.inputStream = new ByteArrayInputStream(file.toByteArray());
		imp.toConnection = to;
		imp.toDatabaseType = 0;
		imp.dataCopy();

		ResultSet rs = to.createStatement().executeQuery("select bcode,bname from bcode where bcode like '02%' order by bcode");
		StringBuilder rows = new StringBuilder();
		// Each code and name is trimmed so any padding from the columns doesn't affect the
		// compared string.
		while (rs.next())
			rows.append(rs.getString(1).trim()).append('=').append(rs.getString(2).trim()).append(';');
		assertEquals("02=销售部;0201=销售一组;", rows.toString());
		from.close();
		to.close();
	}
}
