package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.treetable.RecordModel;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The workbench tree (1000) lists an invoice of a contract under the contract's document it
 * belongs to (deftree 1004, t_invoice.vno), and clicking it gives the invoice's window (F01).
 */
class ErpManangeWindowTreeTest {

	@Test
	void invoiceOfAContractIsListedUnderItsDocumentAndOpensItsWindow() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.userPcode = "";
		java.util.Hashtable oldMacro = (java.util.Hashtable) ErpManangeWindow.macro.clone();
		java.util.Hashtable oldValues = (java.util.Hashtable) ErpManangeWindow.defaultValues.clone();
		String oldArg = ErpManangeWindow.arg;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdtree").config(cfg).desk().onClose(() -> {
			ErpManangeWindow.macro.clear();
			ErpManangeWindow.macro.putAll(oldMacro);
			ErpManangeWindow.defaultValues.clear();
			ErpManangeWindow.defaultValues.putAll(oldValues);
			ErpManangeWindow.arg = oldArg;
		})) {
			Connection conn = set.conn;
			update(conn, "insert into t_budget(tag,tcode,ttype,dwid,pcode,s_tatus) values(?,?,?,?,?,?)",
					"1", "XM1", "出口项目", "P01", "", "20");
			update(conn, "insert into t_contract(tag,hcode,tcode,htype,pcode,s_tatus) values(?,?,?,?,?,?)",
					"1", "HT1", "XM1", "出口", "", "20");
			update(conn, "insert into t_salestock(tag,vno,hcode,vtype,pcode,s_tatus) values(?,?,?,?,?,?)",
					"1", "XS1", "HT1", "1", "", "10");
			update(conn, "insert into t_invoice(tag,icode,vno,hcode,itype,dwid,pcode,s_tatus) values(?,?,?,?,?,?,?,?)",
					"1", "FP1", "XS1", "HT1", "1", "F01", "", "10");

			assertEquals("项目", RecordModel.initCaption(1000));
			RecordModel model = new RecordModel(1000, ErpManangeWindow.macro);
			Object contract = model.getChild(model.getChild(model.getRoot(), 0), 0);
			assertEquals("HT1", model.getValueAt(contract, 1));
			Object document = model.getChild(contract, 0);
			assertEquals(1, model.getChildCount(document));
			Object invoice = model.getChild(document, 0);
			assertEquals("发票", model.getValueAt(invoice, 0));
			assertEquals("FP1", model.getValueAt(invoice, 1));
			assertEquals("F01", model.getValueAt(invoice, 2));

			// as its click does: the invoice's fields as macros and its window description
			ErpManangeWindow window = new ErpManangeWindow();
			ErpManangeWindow.arg = "1000";
			assertTrue(window.parseTreeMacro("t_invoice", "发票", "icode ='FP1'"));
			assertEquals("1", ErpManangeWindow.macro.get("主表ID"));
			assertTrue(((String) ErpManangeWindow.defaultValues.get("DWDESC")).startsWith("<TITLE> 发票 <DESC> 6031"));
		}
	}
}
