/*
 * Exports one grid over an in-memory H2 table three ways and compares the files line by line. The
 * first is separated text, the second is fixed-width text and the third is HTML. Each call to
 * export names the format, the columns in output order, the path and the separator.
 */
package melrarix.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A table exported (the popup's 导出... with the dialog's choices) to text, separated and fixed
 * width, and to HTML: the chosen columns in the chosen order, the captions first.
 */
class TableExportTest {

	/**
	 * A grid on table goods, with the query and the captions 编号 and 名称 for its two columns.
	 */
	static class GoodsTable extends GridTable {
		GoodsTable() {
			setDatasetTablename("goods");
			setDatasetQuery("select code, name from goods order by code");
			addColumns(new String[] {"code", "name"}, new String[] {"编号", "名称"});
		}
	}

	@Test
	void exportsTextAndHtml(@TempDir File dir) throws Exception {
		// The in-memory database lives only while this connection is open, so the table is created
		// again on each run.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:tableexport;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table goods(code varchar(10) primary key, name varchar(20))");
				st.execute("insert into goods values('A01','apple'),('B02','a<b')");
			}
			GoodsTable table = new GoodsTable();
			table.openQueryDataSet(new DataWindow(con), false);
			// Display widths are set in multiples of the width of '0', so the fixed-width export
			// gets 5 and 8 places.
			int charWidth = table.getFontMetrics(table.getFont()).charWidth('0');
			table.getColumn("code").setDisplayWidth(5 * charWidth);
			table.getColumn("name").setDisplayWidth(8 * charWidth);

			File txt = new File(dir, "goods.txt");
			// Format 0 is text, and the order {1, 0} puts name first, with ';' between the fields.
			table.export(0, new int[] {1, 0}, txt.getPath(), null, false, ';');
			assertEquals(Arrays.asList("名称;编号", "apple;A01", "a<b;B02"), Files.readAllLines(txt.toPath()));

			// fixed width: 5 and 8 places, a Chinese character takes two
			table.export(0, new int[] {0, 1}, txt.getPath(), null, true, ',');
			// 编号 takes 4 places plus 1 space, which makes 5. 名称 takes 4 places plus 4 spaces,
			// which makes 8. A01 is padded by 2 to 5 and apple by 3 to 8, and no ',' appears in
			// the output.
			assertEquals(Arrays.asList("编号 名称    ", "A01  apple   ", "B02  a<b     "), Files.readAllLines(txt.toPath()));

			File html = new File(dir, "goods.html");
			table.export(1, new int[] {0, 1}, html.getPath(), null, false, ',');
			List<String> lines = Files.readAllLines(html.toPath());
			assertTrue(lines.get(0).startsWith("<html>"));
			// In HTML the '<' of "a<b" is written as &lt;, but the text export above keeps it as
			// it is.
			assertEquals(Arrays.asList("<tr><th>编号</th><th>名称</th></tr>", "<tr><td>A01</td><td>apple</td></tr>",
					"<tr><td>B02</td><td>a&lt;b</td></tr>", "</table></body></html>"), lines.subList(1, 5));
		}
	}
}
