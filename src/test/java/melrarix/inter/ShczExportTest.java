package melrarix.inter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Format file export (menu 格式文件导出): the [报表] section of a format file writes the report's
 * data as XML into the format file's folder; 定义格式文件 lists the fields of the tables its
 * sections name (年初余额 25, 销售 250, 成本 880) and the export writes the opening balances and
 * the vouchers' debits and credits.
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
			// The format file is written in the platform charset. [报表] is followed by a further
			// section header, so the [报表] section read as SHCZ0 is closed by the next header.
			Files.write(format, "[报表]\n名称=报表\n表1=资产表.xml\n[统计码]\n".getBytes(Charset.defaultCharset()));
			ShczExport shcz = new ShczExport();
			Hashtable sections = new Hashtable();
			shcz.readShcz(format.toString(), sections);
			// There is no [帐套] section in this file, so the connection and the year it would set
			// are given directly.
			shcz.conF = conn;
			shcz.strYear = "2026";
			// The folder of the format file is where the report's XML goes. SHCZ0 is the first
			// section read, here [报表].
			shcz.organizeShcz(new File(format.toString()).getParent(), (String) sections.get("SHCZ0"));

			Path xml = dir.resolve("资产表.xml");
			assertTrue(Files.exists(xml));
			// The XML is decoded as GB2312. With another charset the Chinese corp name would not
			// match.
			String text = new String(Files.readAllBytes(xml), "GB2312");
			assertTrue(text.contains("<!-- corpname 01=总部 -->"), text);
			// 100.5 in rptdata is written with four decimals.
			assertTrue(text.contains("<values>100.5000</values>"), text);
		}
	}

	@Test
	void lastSectionOfTheFormatFileIsRead(@TempDir Path dir) throws Exception {
		Path format = dir.resolve("geshi.txt");
		Files.write(format, "[帐套]\n帐套=1,01\n[报表]\n名称=报表\n表1=资产表.xml\n".getBytes(Charset.defaultCharset()));
		Hashtable sections = new Hashtable();
		new ShczExport().readShcz(format.toString(), sections);
		// Both sections are kept, including the last one with no header after it. They are keyed
		// SHCZ0, SHCZ1 in file order.
		assertEquals(2, sections.size());
		// A section's value is its header and the values of its lines joined by '@'. The keys
		// (名称=, 表1=) are dropped.
		assertEquals("[报表]@报表@资产表.xml", sections.get("SHCZ1"));
	}

	@Test
	void openingBalancesDefinedAndExported(@TempDir Path dir) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("shczbalance").login(dir.toFile())) {
			JDBC.executeSqlUpdate(set.conn, "insert into acode(acode,aname,type,dc,levl) values('1001','现金',1,1,1)");
			JDBC.executeSqlUpdate(set.conn, "insert into balance(year,month,acode,rmbbalance) values(2026,0,'1001',500)");
			JDBC.executeSqlUpdate(set.conn, "insert into ivoucher(year,month,vtype,vno,ino,acode,vdc,rmb) values(2026,1,1,1,1,'1001',1,100)");
			JDBC.executeSqlUpdate(set.conn, "insert into rptname(rptid,rptname) values('1','资产表')");
			List<String> shown = new ArrayList<>();
			// Every dialog shown from here on is recorded in shown, which must stay empty.
			Timer t = ScriptAccountSet.closeDialogs(shown, false);
			ShczDialogPanel p = new ShczDialogPanel();
			// 定义格式文件: the file names, the year, and 科目 ticked besides 人民币余额 for [年初余额]
			p.jtfaFile.setText(dir.resolve("geshi.txt").toString());
			p.jtfdZt[2].setText("2026");
			p.jtfdFn[0].setText("km");
			p.jtfdFn[1].setText("nc");
			p.jtfdFn[2].setText("pz");
			// Lists 1 and 2 are sized so getCellBounds gives real rows. A double click (count 2)
			// two pixels inside the "科目," row ticks it.
			for (int k = 1; k <= 2; k++) { // and for [凭证]
				p.jdclSort[k].setSize(300, 400);
				for (int i = 0; i < p.jdclSort[k].getItemCount(); i++)
					if (p.jdclSort[k].getItemText(i).startsWith("科目,"))
						p.jdclSort[k].dispatchEvent(new MouseEvent(p.jdclSort[k], MouseEvent.MOUSE_PRESSED, 0, 0, 2,
								p.jdclSort[k].getCellBounds(i, i).y + 2, 1, false));
			}
			// Writes geshi.txt from the fields and ticks set above.
			p.shczpross();

			ShczExport shcz = new ShczExport();
			Hashtable sections = new Hashtable();
			shcz.readShcz(dir.resolve("geshi.txt").toString(), sections);
			// The five sections are run in file order, each in the same folder.
			for (int i = 0; i < 5; i++) // [帐套] [帐务] [科目] [年初余额] [凭证]
				shcz.organizeShcz(dir.toString(), (String) sections.get("SHCZ" + i));
			t.stop();
			assertEquals("[]", shown.toString());
			// The code is in “ ” quotes, the balance 500 has two decimals, and fields are
			// separated by four spaces.
			assertEquals("“1001”    500.00\n", new String(Files.readAllBytes(dir.resolve("nc.txt")), Charset.defaultCharset()));
			// 凭证号, 科目, 借方人民币, 贷方人民币: the debit under 借方
			assertEquals("“1”    “1001”    100.00    0.00\n", new String(Files.readAllBytes(dir.resolve("pz.txt")), Charset.defaultCharset()));
		}
	}
}
