/*
 * Writes two C01 voucher items, one in 2026 and one in 2025. The register screen runs
 * setupUpdateCodeDef on its own thread, and its dialog is confirmed. On the event thread, a header
 * row with id 1 and a detail row (ccode C01→C02) are typed in, and the header's "check" action is
 * fired. The year filter is then checked on ivoucher, and the stamps on hupdatecode are checked by
 * that id.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 编码变更登记 on an account set built from the scripts: a change of client C01 to C02 registered
 * for 2026 (who and when registered) and checked (审核) rewrites the year's voucher items of C01;
 * the other year's items keep their code, and the register row keeps who and when checked it.
 */
public class ErpUpdateCodeTest {

	@Test
	void registeredChangeApplied() throws Exception {
		// The tool bar variant of the desk is installed here.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpupdatecode").accounting(1, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			update(conn, "insert into ccode(ccode,cname) values('C01','大华')");
			update(conn, "insert into ccode(ccode,cname) values('C02','大华集团')");
			// The 2026 item should be rewritten and the 2025 item left as it was.
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,ccode,vdc,rmb) values(2026,1,1,1,1,?,'x','1122','C01',1,100)",
					Timestamp.valueOf("2026-01-10 00:00:00"));
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,ccode,vdc,rmb) values(2025,12,1,1,1,?,'x','1122','C01',1,50)",
					Timestamp.valueOf("2025-12-10 00:00:00"));
			ErpPubl.ymd[0] = 2026;
			Thread job = ScriptAccountSet.start(ErpUpdateCode::setupUpdateCodeDef);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);
			Exception[] err = new Exception[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpUpdateCode.HGridTable h = ScriptAccountSet.findOnDesk(ErpUpdateCode.HGridTable.class);
					DataSet hds = h.getDataSet();
					h.lastaddRow();
					// The id is set by hand so the queries below can find the header and its
					// detail rows by id=1.
					melrarix.util.Utilities.setObjectToDataSetColumn(hds, "id", 1);
					hds.setString("expl", "客户合并");
					hds.setString("filter", " ");
					hds.post();
					// The detail grid belongs to this header; its row names the field and the old
					// and new codes.
					GridTable i = (GridTable) h.iTable;
					DataSet ids = i.getDataSet();
					i.lastaddRow();
					ids.setString("fldname", "ccode");
					ids.setString("oldcode", "C01");
					ids.setString("newcode", "C02");
					ids.post();
					// Fired as the 审核 tool bar button would fire it; any exception is kept and
					// thrown again on the test thread.
					h.actionPerformed(new ActionEvent(h, 0, "check"));
				} catch (Exception e) {
					err[0] = e;
				}
			});
			if (err[0] != null)
				throw err[0];
			assertEquals("C02", JDBC.sqlSelectString("select ccode from ivoucher where year=2026"));
			assertEquals("C01", JDBC.sqlSelectString("select ccode from ivoucher where year=2025"));
			// "admin" is the operator the account set was opened with.
			assertEquals("admin", JDBC.sqlSelectString("select prepareby from hupdatecode where id=1"));
			assertNotNull(JDBC.sqlSelect1("select preparedate from hupdatecode where id=1"));
			assertEquals(1, JDBC.sqlSelectInt("select count(*) from iupdatecode where id=1 and newcode='C02'"));
			// 审核 stamps who and when it applied the change
			assertEquals("admin", JDBC.sqlSelectString("select updateby from hupdatecode where id=1"));
			assertNotNull(JDBC.sqlSelect1("select updatedate from hupdatecode where id=1"));
		}
	}
}
