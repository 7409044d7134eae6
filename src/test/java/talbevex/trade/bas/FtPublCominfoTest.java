/*
 * Opens the company info window twice, as two persons, and checks that ublconfig rights decide
 * whether its table saves. open makes the person the current user through a new ErpdataConfig,
 * clears the desk, runs setupCominfo and returns the Table of the frame titled 公司基础信息, or null.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.Table;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Company info (业务设置/公司基础信息, FtPubl.setupCominfo#C01): sheet C01 of ftdatatbl opens the
 * window of datawin 公司信息; a person with edit rights on C01 (ublconfig flags 2) saves the company
 * entered to cominfo, one without sees it read-only.
 */
class FtPublCominfoTest {

	private static Table open(ScriptAccountSet.Installed set, String wcode) throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = cfg.curWCode = wcode;
		set.config(cfg);
		// Disposing earlier frames keeps the title lookup from returning the window opened for the
		// other person.
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			f.dispose();
		FtPubl.setupCominfo("C01");
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if ("公司基础信息".equals(f.getTitle()))
				return ScriptAccountSet.find(f.getContentPane(), Table.class);
		return null;
	}

	@Test
	void companyEnteredIsSaved(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("cominfotest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			set.freshDataWindow();
			// Person 01 gets flags 2 on C01 with a blank department, which is what lets the save
			// below go through.
			ScriptAccountSet.update(conn, "insert into ublconfig(wcode,bcode,busicode,flags) values(?,?,?,?)", "01", "", "C01", 2);
			Table table = open(set, "01");
			table.getDataSet().setString("cname", "华贸进出口公司");
			table.getDataSet().setString("isnprefix", "3");
			table.saveChanges();
			assertEquals("华贸进出口公司", JDBC.sqlSelectString(conn, "select cname from cominfo where comid='01'"));

			// Person 02 has no rights row, so both low rw bits are set and the table is read-only.
			assertTrue((open(set, "02").getRwFlags() & 3) == 3);
		}
	}
}
