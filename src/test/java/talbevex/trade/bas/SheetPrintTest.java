package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Contract print (业务设置/合同打印, SheetPrint.printSheet#1862#合同单据): the format 合同单据 shows the
 * current contract's number and its terms 01 and 02 (SheetPrint.getTerm), not another contract's.
 */
class SheetPrintTest {

	@Test
	void currentContractWithItsTerms(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("sheetprinttest").libraryPath(lib.toString()).database().accountant(7, "admin").hiddenDesk()) {
			set.freshDataWindow();
			// Both contracts carry terms, so a mix-up would show HT-002 or 预付三成.
			ScriptAccountSet.update(set.conn, "insert into contracttbl(ihcode,hcode) values('H1','HT-001'),('H2','HT-002')");
			ScriptAccountSet.update(set.conn, "insert into contractterm(ihcode,termid,termtext) values('H1','01','货到付款'),('H1','02','质保一年'),('H2','01','预付三成')");
			String command = JDBC.sqlSelectString("select method from menudef where cmdid=1263");
			// The command runs on its own thread and the wait is bounded, so a dialog it shows
			// cannot hang the test.
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(command, null));
			// the one shipped format is taken without a choice
			job.join(10000);
			// Each shown text is followed by "|", and terms 01 and 02 are numbered 一 and 二.
			assertEquals("合同|合同号: HT-001|一、货到付款|二、质保一年|", ScriptAccountSet.previewTexts());
		}
	}
}
