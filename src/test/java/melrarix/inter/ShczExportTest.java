package melrarix.inter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Format file export (menu 格式文件导出): the [报表] section of a format file writes the report's
 * data as XML into the format file's folder.
 */
class ShczExportTest {

	@Test
	void reportSectionWritesIntoTheFolder(@TempDir Path dir) throws Exception {
		try (Connection conn = ScriptAccountSet.create("shczexport")) {
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name,levl) values('01','总部',1)");
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('1','资产表')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('1',1,'现金')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('1',1,'本月')");
			JDBC.executeSqlUpdate(conn, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data)"
					+ " values(2026,1,0,'01','1',1,1,100.5)");
			// what readShcz and the [帐套] section leave for the sections after it
			Path format = dir.resolve("geshi.txt");
			Files.write(format, "[报表]\n名称=报表\n表1=资产表.xml\n[统计码]\n".getBytes(Charset.defaultCharset()));
			ShczExport shcz = new ShczExport();
			Hashtable sections = new Hashtable();
			shcz.readShcz(format.toString(), sections);
			shcz.conF = conn;
			shcz.strYear = "2026";
			shcz.organizeShcz(new File(format.toString()).getParent(), (String) sections.get("SHCZ0"));

			Path xml = dir.resolve("资产表.xml");
			assertTrue(Files.exists(xml));
			String text = new String(Files.readAllBytes(xml), Charset.defaultCharset());
			assertTrue(text.contains("<!-- corpname 01=总部 -->"), text);
			assertTrue(text.contains("<values>100.5000</values>"), text);
		}
	}
}
