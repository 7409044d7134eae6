package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.treetable.RecordModel;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The workbench tree (1000) lists an invoice of a contract under the contract's document it
 * belongs to (deftree 1004, t_invoice.vno), and clicking it gives the invoice's window (F01).
 * 新建发票 (newInvoice#F01#1) on a document gives the invoice that document's number; on a contract
 * clicked after it, none.
 */
class ErpManangeWindowTreeTest {

	@Test
	void invoiceOfAContractIsListedUnderItsDocumentAndOpensItsWindow() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.userPcode = "";
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdtree").config(cfg).desk()
				.onClose(TradeTestSupport.keepWorkbench())) {
			Connection conn = set.conn;
			// Every row carries the empty pcode also set as userPcode.
			update(conn, "insert into t_budget(tag,tcode,ttype,dwid,pcode,s_tatus) values(?,?,?,?,?,?)",
					"1", "XM1", "出口项目", "P01", "", "20");
			update(conn, "insert into t_contract(tag,hcode,tcode,htype,dwid,pcode,s_tatus) values(?,?,?,?,?,?,?)",
					"1", "HT1", "XM1", "出口", "602", "", "20");
			update(conn, "insert into t_salestock(tag,vno,hcode,vtype,dwid,pcode,s_tatus) values(?,?,?,?,?,?,?)",
					"1", "XS1", "HT1", "1", "S01", "", "10");
			update(conn, "insert into t_invoice(tag,icode,vno,hcode,itype,dwid,pcode,s_tatus) values(?,?,?,?,?,?,?,?)",
					"1", "FP1", "XS1", "HT1", "1", "F01", "", "10");

			assertEquals("项目", RecordModel.initCaption(1000));
			RecordModel model = new RecordModel(1000, ErpManangeWindow.macro);
			// First children: root, then project XM1, then contract HT1.
			Object contract = model.getChild(model.getChild(model.getRoot(), 0), 0);
			assertEquals("HT1", model.getValueAt(contract, 1));
			Object document = model.getChild(contract, 0);
			// The invoice is the document's only child, matched through its vno XS1 rather than
			// hung on the contract.
			assertEquals(1, model.getChildCount(document));
			Object invoice = model.getChild(document, 0);
			assertEquals("发票", model.getValueAt(invoice, 0));
			assertEquals("FP1", model.getValueAt(invoice, 1));
			// Column 2 holds the node's window id, F01.
			assertEquals("F01", model.getValueAt(invoice, 2));

			// as its click does: the invoice's fields as macros and its window description
			ErpManangeWindow window = new ErpManangeWindow();
			ErpManangeWindow.arg = "1000";
			assertTrue(window.parseTreeMacro("t_invoice", "发票", "icode ='FP1'"));
			// The clicked invoice's tag "1" becomes the 主表ID macro.
			assertEquals("1", ErpManangeWindow.macro.get("主表ID"));
			assertTrue(((String) ErpManangeWindow.defaultValues.get("DWDESC")).startsWith("<TITLE> 发票 <DESC> 6031"));

			// 新建发票 of the tool bar after a click on the document, then on the contract (no workbench frame to close)
			ErpManangeWindow.frame = null;
			assertTrue(window.parseTreeMacro("t_salestock", "单据", "vno ='XS1'"));
			// TYPE is set by hand to match the clicked node.
			ErpManangeWindow.macro.put("TYPE", "单据");
			window.Method("newInvoice#F01#1");
			// 2 counts the seeded FP1 and the new invoice, both with vno XS1.
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from t_invoice where vno='XS1' and hcode='HT1'"));
			assertTrue(window.parseTreeMacro("t_contract", "合同", "hcode ='HT1'"));
			ErpManangeWindow.macro.put("TYPE", "合同");
			window.Method("newInvoice#F01#1");
			// Made from a contract, the invoice has no vno; only the new one matches.
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from t_invoice where vno is null and hcode='HT1'"));
		}
	}
}
