/*
 * Runs the data-entry window for trade documents such as expenses, budgets, contracts and
 * sales/purchase forms, and drives their approval requests. showErpWindow builds the window
 * through an ErpDesgn and stores it in the static fields desgn and framex, which almost every
 * other method reads, so it must run first. TradeRecordTable and TradeGridTable route the toolbar
 * commands check, uncheck and copydata to onCheck, onUNCheck and CopyDlg. onCheck validates the
 * row, assigns a document code, picks a request name and submits it through ErpRatify, then writes
 * the returned status into s_tatus. setBtnStatus enables the shared toolbar buttons from that
 * status and the macro table of ErpManangeWindowX.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Hashtable;

import melrarix.table.DataWindow;
import melrarix.util.Message;

import quararo.MainFrame;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpWindow extends melrarix.table.DataWindow {

	/**
	 * Offers three mutually exclusive request kinds; the macro dictionary maps the chosen button
	 * to the name stored under RMNAME, RANAME or RENAME.
	 */
	public static class RatifyDialog extends melrarix.awt.DialogPanel {
		javax.swing.JRadioButton modify = new javax.swing.JRadioButton("申请修改");
		javax.swing.JRadioButton abolish = new javax.swing.JRadioButton("申请作废");
		javax.swing.JRadioButton end = new javax.swing.JRadioButton("申请终结");
		javax.swing.ButtonGroup buttonGroup1 = new javax.swing.ButtonGroup();
		java.util.Dictionary dictionary;
		public RatifyDialog(java.util.Dictionary macro) {
			javax.swing.JComponent components[] = { modify, abolish, end };
			buttonGroup1.add(modify);
			buttonGroup1.add(abolish);
			buttonGroup1.add(end);
			this.setLayout(new java.awt.GridBagLayout());
			gbc.fill = java.awt.GridBagConstraints.BOTH;
			initGBC();
			gbc.insets = new java.awt.Insets(0, 20, 10, 20);
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.fill = java.awt.GridBagConstraints.BOTH;
			createPanel(this, new String[] { "", "", "" }, components, 15, 20, 8, 30, 3,
					5);
			// Kept so onOkExit can turn the selected button into a request name after the dialog
			// closes.
			dictionary = macro;
		}
		/**
		 * Stores the chosen ratify name in the shared static SELECT_RNAME, which getRname reads
		 * after the dialog closes. If no button is selected, it is set to null.
		 */
		protected boolean onOkExit() {
			if (modify.isSelected())
				SELECT_RNAME = (String) dictionary.get("RMNAME");
			else if (abolish.isSelected())
				SELECT_RNAME = (String) dictionary.get("RANAME");
			else if (end.isSelected())
				SELECT_RNAME = (String) dictionary.get("RENAME");
			else
				SELECT_RNAME = null;
			return true;
		}
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal.
	private static String sqlText(String value) {
		// Returns null for null input, and concatenating that null into a query gives the text
		// null; for example O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Does nothing for a null frame or when no desktop pane is available; otherwise the desktop
	 * pane closes the frame.
	 */
	public static void closeInternalFrame(
			javax.swing.JInternalFrame internalFrame) {
		if (internalFrame != null) {
			quararo.mdi.JMDIDesktopPane desktopPane = MainFrame
					.getDesktopPane();
			MainFrame.getFrames();
			if (desktopPane != null)
				desktopPane.closeInternalFrame(internalFrame);
		}
	}

	/**
	 * Record view whose check and uncheck commands act on this table itself.
	 */
	public static class TradeRecordTable extends melrarix.table.RecordTable {
		public void print() {
			desgn.print();
		}
		/**
		 * Changes are saved even when nothing was deleted, but the shared window framex closes
		 * only after an actual deletion.
		 */
		public boolean doDeleteRow() throws com.borland.dx.dataset.DataSetException {
			boolean deleted=super.doDeleteRow();
			getDataSet().saveChanges();
			if (deleted==true) closeInternalFrame(framex);
			return deleted;
		}
		/**
		 * The copydata test is a separate if, not part of the chain, so it runs after the
		 * check/uncheck dispatch; refresh then recomputes the toolbar buttons for the copied data.
		 */
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			String cmd = e.getActionCommand();
			if ("check".equals(cmd))
				onCheck(this, (java.util.Hashtable) desgn.macro);
			else if ("uncheck".equals(e.getActionCommand()))
				onUNCheck(this);
			if ("copydata".equals(e.getActionCommand()))
				try {
					CopyDlg.showDialog(getDataSet().getTableName());
					refresh();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		/**
		 * The toolbar is shared, so each gained focus recomputes button state from the master
		 * dataset desgn.desgntable[0].
		 */
		public void focusGained(java.awt.event.FocusEvent ep) {
			super.focusGained(ep);
			setBtnStatus(desgn.desgntable[0].getDataSet());
		}
		/**
		 * Lists the three commands that actionPerformed below handles.
		 */
		public TradeRecordTable() {
			setAcceptActionCommands(new String[] { "check", "uncheck",
					"copydata" });
		}
		/**
		 * Reloading can change s_tatus, so the button state is recomputed afterwards.
		 */
		public void refresh() throws com.borland.dx.dataset.DataSetException {
			super.refresh();
			setBtnStatus(desgn.desgntable[0].getDataSet());
		}
	}

	/**
	 * Grid view whose commands act on the master table desgn.desgntable[0] rather than on the grid
	 * itself.
	 */
	public static class TradeGridTable extends melrarix.table.GridTable {
		protected synchronized void onRowNavigated(boolean cascade) {
			super.onRowNavigated(cascade);
			try {
			// Only budgetitem grids with built designer tables go further; every other grid keeps
			// just the default navigation.
			if (!getDataSet().getTableName().equals("budgetitem") || desgn.desgntable==null) return;
			DataSet ti=desgn.desgntable[0].getDataSet();
			DataSet bi=getDataSet();
			// ystype selects which master column holds the type: 1 gives ttype, 2 htype, 3 vtype;
			// any other value leaves itemFld null and changes nothing.
			short ystype=bi.getShort("ystype");
			String item=bi.getString("item");
			String itemFld=null;
			if (ystype==1) {
				itemFld="ttype";
			} else if (ystype==2) {
				itemFld="htype";
			} else if (ystype==3) {
				itemFld="vtype";
			}
			if (itemFld!=null) {
				String type=ti.getString(itemFld);
				// For example, with ystype 2, master htype A and item X, the query reads
				// profititem where code is A and pfticode is X; flags equal to 1 sets rw flag 34,
				// any other value clears it.
				int flags=melrarix.util.JDBC
						.loadCacheableInt("select flags from profititem where code='"
								+ sqlText(type)
								+ "' and pfticode ='"
								+ sqlText(item)
								+ "'");
				setRwFlags(34,(flags==1));				
			}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		public TradeGridTable(){
			setAcceptActionCommands(new String[] { "check", "uncheck", "copydata" });
		}
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			String cmd = e.getActionCommand();
			if ("check".equals(cmd))
				onCheck(desgn.desgntable[0], (java.util.Hashtable) desgn.macro);
			else if ("uncheck".equals(e.getActionCommand()))
				onUNCheck(desgn.desgntable[0]);
			if ("copydata".equals(e.getActionCommand()))
				try {
					CopyDlg.showDialog(desgn.desgntable[0].getDataSet().getTableName());
					refresh();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		public void focusGained(FocusEvent ep) {
			super.focusGained(ep);
			setBtnStatus(desgn.desgntable[0].getDataSet());
		}
		public void refresh() throws com.borland.dx.dataset.DataSetException {
			super.refresh();
			setBtnStatus(desgn.desgntable[0].getDataSet());
		}
	}

	/**
	 * Case-insensitive match on tableName; returns the first match, or null when nothing matches
	 * or an argument is null.
	 */
	public static melrarix.table.Table getTable(
			CreateDataTable.CreateInfo[] cf, String tagname) {
		if (tagname == null || cf == null)
			return null;
		for (int i = 0; i < cf.length; i++)
			if (tagname.equalsIgnoreCase(cf[i].tableName))
				return cf[i].table;
		return null;
	}

	/**
	 * Only these four tables get a caption; any other returns null, which getRatifyExpl then
	 * prints as the text null.
	 */
	public static String getRatifyTitle(String table) {
		if ("expense".equals(table))
			return "报销单";
		else if ("t_budget".equals(table))
			return "项目";
		else if ("t_contract".equals(table))
			return "合同";
		else if ("t_salestock".equals(table))
			return "销购单";
		return null;
	}

	/**
	 * Looks up bname for the bcode, then joins it with the request name, the table caption and the
	 * document code; a failed query yields null.
	 */
	static public String getRatifyExpl(String tblName, String code,
			String ratifyName, String bcode) {
		String bname;
		try {
			bname = melrarix.util.JDBC
					.sqlSelectString("select bname from bcode where bcode='"
							+ sqlText(bcode) + "'");
			String title = getRatifyTitle(tblName);
			return bname + " 的" + ratifyName + "，" + title + "号为： " + code
					+ " ";
		} catch (Exception e) {
			e.printStackTrace(melrarix.util.Message.out);
		}
		return null;
	}

	/**
	 * Does nothing without a dataset or when bit 1 of rwLimit is clear. Membership is a substring
	 * test, so with RWSTATUS 10,20 a status of 10 leaves the tables alone, while 92 sets flag 65
	 * on every table.
	 */
	public static void setTableRW(CreateDataTable.CreateInfo cf[]) {
		melrarix.table.Table tt = cf[0].table;
		DataSet ds = tt.getDataSet();
		try {
			if (ds == null
					|| (ErpManangeWindowX.rwLimit & 1) == 0)
				return;
			String s_tatus = ds.getString("s_tatus");
			String rwstatus = (String) ErpManangeWindowX.macro.get("RWSTATUS");
			if (rwstatus != null && rwstatus.indexOf(s_tatus) < 0)
				for (int i = 0; i < cf.length; i++)
					cf[i].table.setRwFlags(65, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the dataset under dataSet for the generator and the server's current year under the 本年
	 * key of t, creating t when null; a caller's dictionary is changed in place, which is the
	 * macro table in onCheck. Any failure returns null.
	 */
	public static String genAllocCode(melrarix.table.Table tt, String m,
			String codeField, java.util.Dictionary t) {
		if (tt == null || m == null || codeField == null)
			return null;
		DataSet ds = tt.getDataSet();
		String tblName = ds.getTableName();
		if (tblName == null || ds == null)
			return null;
		try {
			java.util.Hashtable bt = new java.util.Hashtable();
			bt.put("dataSet", ds);
			String orderBy = "";
			if (t == null)
				t = new java.util.Hashtable();
			int curyear = talbevex.trade.bas.FtPubl
					.getCurrentServerDateYMD()[0];
			t.put("本年", new Integer(curyear));
			String code = (String) talbevex.trade.cfg.MakeCode
					.generateCode(tblName, codeField + orderBy, t, bt);
			if (code == null)
				return null;
			return code;
		} catch (Exception e) {
			e.printStackTrace(melrarix.util.Message.out);
		}
		return null;
	}

	/**
	 * Maps expense to 3, t_budget to 1 and t_contract to 2; every other name, t_salestock
	 * included, gives 4.
	 */
	public static String getHosttype(String dataSetName) {
		return dataSetName.equals("expense") ? "3" : dataSetName
				.equals("t_budget") ? "1" : dataSetName
				.equals("t_contract") ? "2" : "4";
	}

	/**
	 * Shared by all dialogs: written by RatifyDialog.onOkExit and read by getRname right after the
	 * dialog closes.
	 */
	public static String SELECT_RNAME = "";

	/**
	 * Status 20 asks for the request kind, 10 uses RNAME directly, and 92 asks for confirmation
	 * and returns RMNAME only when the answer is 0; any other status gives null, which makes
	 * onCheck stop before submitting.
	 */
	public static String getRname(String s_tatus, java.util.Dictionary dic) {
		if (s_tatus.equals("20")) {
			RatifyDialog rd = new RatifyDialog(dic);
			// A dialog result of 1 is treated as cancel and yields null; any other result returns
			// the name chosen in onOkExit, which is null if nothing was picked.
			if (rd.showDialog("") == 1)
				return null;
			else
				return SELECT_RNAME;
		} else if (s_tatus.equals("10"))
			return (String) dic.get("RNAME");
		else if (s_tatus.equals("92")) {
			if (melrarix.util.Message.showQuestionDialog("注意", "确实要修改销购单？") == 0)
				return (String) dic.get("RMNAME");
			else
				return null;
		}
		return null;
	}

	/**
	 * Applies only to t_salestock, where the skfs and payment codes are first replaced by their
	 * paymentename values. With vtype 4, ",2,4,9,".indexOf gives 3, so an L/C name requires a
	 * non-empty lccode; with vtype 5 it gives -1 and the check is skipped.
	 */
	public static boolean checklccode(DataSet ds) throws Exception {
		if (ds.getTableName().equals("t_salestock")) {
			String skfs=ds.getString("skfs");
			String payment=ds.getString("payment");
			if (skfs!=null) skfs=(String)melrarix.util.JDBC.sqlSelect1("select paymentename from payment where paymentcode='"+sqlText(skfs)+"'");
			if (payment!=null) payment=(String)melrarix.util.JDBC.sqlSelect1("select paymentename from payment where paymentcode='"+sqlText(payment)+"'");
			String lccode = ds.getString("lccode");
			String vtype = ds.getString("vtype");
			if (",2,4,9,".indexOf(vtype) > 0) {
				if (skfs!=null && skfs.indexOf("L/C") >= 0) {
					boolean k = lccode == null ? false : !lccode.equals("");
					if (!k) {
						melrarix.util.Message.showErrorDialog("未领信用证");
						return false;
					}
				}
				if (payment!=null && payment.indexOf("L/C") >= 0) {
					boolean k = lccode == null ? false : !lccode.equals("");
					if (!k) {
						melrarix.util.Message.showErrorDialog("未开信用证");
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * A column counts as required when bit 0x8000 of its options is set; the first null value,
	 * read with row -1, shows an error naming its caption and stops the scan.
	 */
	public static boolean checkfld(melrarix.table.Table cf[]) {
		melrarix.table.TableColumn tc[];
		for (int j = 0; j < cf.length; j++) {
			tc = cf[j].getTableColumns();
			for (int i = 0; i < tc.length; i++)
				if ((tc[i].options & 0x8000) == 32768) {
					Object val = cf[j].getCellValue(-1, i);
					if (val == null) {
						melrarix.util.Message.showErrorDialog("请填写"
								+ tc[i].displayCaption + "的信息！");
						return false;
					}
				}
		}
		return true;
	}

	/**
	 * Four simple tables get a fixed status and are saved without validation. The rest are
	 * validated, given a document code and a request name, passed through the interpose hooks and
	 * submitted, and the returned status is stored.
	 */
	public static void onCheck(melrarix.table.Table tt, Hashtable macro) {
		try {
			DataSet ds = tt.getDataSet();
			String tblName = ds.getTableName();
			if (tblName.equals("t_form")) {
				ds.setString("s_tatus", "92");
				ds.saveChanges();
				return;
			} else if (tblName.equals("t_gociq")) {
				ds.setString("s_tatus", "61");
				ds.saveChanges();
				return;
			}else if (tblName.equals("t_balance")) {
				ds.setString("s_tatus", "70");
				ds.saveChanges();
				return;
			}else if (tblName.equals("t_quotation")) {
				ds.setString("s_tatus", "06");
				ds.saveChanges();
				return;
			}
			// Validates every table of the shared window, not just tt.
			if (!checkfld(desgn.desgntable)) return;
			if (!checklccode(ds)) return;
			String s_tatus = ds.getString("s_tatus");
			String tag = ds.getString("tag");
			String bcode = ds.getString("bcode");
			String dataSetName = tblName;
			String hostType = getHosttype(dataSetName);
			// Expense rows never read rgsum; for the others a null rgsum leaves the amount at 0.
			Variant ran = new Variant();
			double ranx=0d;
			if (!tblName.equals("expense")) {
				ds.getVariant("rgsum", ran);
			}
			if (!ran.isNull())
				ranx=ran.getAsDouble();
			String code = null;
			String codeField = null;
			if (tblName.equals("t_contract")) {
				code = ds.getString("hcode");
				codeField = "hcode";
			} else if (tblName.equals("t_salestock")) {
				// A sales form whose vid is above zero is rejected outright.
				int vid = ds.getInt("vid");
				if (vid > 0) {
					Message.showErrorDialog("注意", "凭证已生成，不能修改");
					return;
				}
				code = ds.getString("vno");
				codeField = "vno";
			} else if (tblName.equals("t_budget")) {
				code = ds.getString("tcode");
				codeField = "tcode";
			} else if (tblName.equals("expense")){
				code = ds.getString("bxcode");
				codeField = "bxcode";
			}			
			
			// indexOf > 0 means the marker must follow at least one character: A建 is regenerated
			// through genAllocCode, while 建001 is kept as it is.
			if (code != null && code.indexOf("建") > 0) {
				code = genAllocCode(tt, "tag", codeField, macro);
			}
			// Tables outside the four coded ones reach here with a null code and stop; only
			// contracts show a prompt.
			if (code == null ||
					(code != null && code.equals(""))) {
				if (tblName.equals("t_contract"))
					Message.showInformationDialog("注意", "请先生成主合同！");
				return;
			}

			// The code is written to the row and to the database by tag before the request name is
			// asked for, so it stays stored even if the user then cancels.
			ds.setString(codeField, code);
			melrarix.util.JDBC.executeSqlUpdate("update " + tblName + " set "
					+ codeField + " = '" + sqlText(code) + "'" + " where tag='" + sqlText(tag)
					+ "'");
			String ratifyn = getRname(s_tatus, macro);
			if (ratifyn == null)
				return;
			// A request name containing the end-request text also stamps enddate with the current
			// date.
			if (ratifyn.indexOf("申请终结") >= 0){
				melrarix.util.JDBC.executeSqlUpdate("update " + tblName + " set enddate = '" + melrarix.util.Utilities.getCurDate() + "' where tag='" + sqlText(tag) + "'");
			}
			// The onCheckSum hook vetoes only by returning Boolean false; any other result lets
			// the submission go on.
			if (tt.getInterposeTac() != null) {
				Object returnVal = tt.getInterposeTac().callProc(
						"onCheckSum", null);
				if (returnVal instanceof Boolean
						&& !((Boolean) returnVal).booleanValue())
					return;
			}
			String ratifyex = getRatifyExpl(tblName, code, ratifyn, bcode);
			// Expression that names ratifyUpdate with a TOSTATUS placeholder, the table and the
			// tag, handed to the submission.
			String slx = "talbevex.ERPTrade.ErpWindow.ratifyUpdate(TOSTATUS,\""+ tblName + "\",\"" + tag + "\")";			
			String ratifyt = getRatifyTitle(tblName);
			// A non-null result is the new status: the onCheck hook may still veto it, which skips
			// the status change, the save and the refresh; otherwise the status is stored and the
			// check button disabled.
			ratifyn = ErpRatify.ratifyRequestSubmit(tag, hostType, code,
					ratifyn, bcode, ranx, ratifyt, ratifyex, slx, -1, null);
			if (ratifyn != null) {
				if (tt.getInterposeTac() != null) {
					Object returnVal = tt.getInterposeTac().callProc(
							"onCheck", null);
					if (returnVal instanceof Boolean
							&& !((Boolean) returnVal).booleanValue())
						return;
				}
				ds.setString("s_tatus", ratifyn);
				MainFrame.getAppToolBar().findButtonByActionCommand("check")
						.setEnabled(false);
			}
			// Also runs when the submission returned null, which saves the code assigned above.
			tt.trySaveChanges();
			tt.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Four simple tables are reset to 10 directly. For the others, a positive result from removing
	 * the request resets the status, saves, refreshes and runs the onUNCheck hook; a negative one
	 * shows a message; zero changes nothing. Unless the hook vetoes, the table is saved and
	 * refreshed once more at the end.
	 */
	public static void onUNCheck(melrarix.table.Table tt) {
		try {
			DataSet ds = tt.getDataSet();
			String tblName = ds.getTableName();
			if (tblName.equals("t_form")) {
				ds.setString("s_tatus", "10");
				ds.saveChanges();
				return;
			} else if (tblName.equals("t_gociq")) {
				ds.setString("s_tatus", "10");
				ds.saveChanges();
				return;
			}else if (tblName.equals("t_balance")) {
				ds.setString("s_tatus", "10");
				ds.saveChanges();
				return;
			}else if (tblName.equals("t_quotation")) {
				ds.setString("s_tatus", "10");
				ds.saveChanges();
				return;
			}			
			String tag = ds.getString("tag");
			int x = ErpRatify.removeRatifyRequestSubmit(tag);
			if (x > 0) {
				ds.setString("s_tatus", "10");
				tt.save();
				tt.refresh();
				if (tt.getInterposeTac() != null) {
					Object returnVal = tt.getInterposeTac().callProc(
							"onUNCheck", null);
					if (returnVal instanceof Boolean
							&& !((Boolean) returnVal).booleanValue())
						return;
				}
			} else if (x < 0)
				Message.showInformationDialog("已有被审批信息,无法取消申请");
			tt.save();
			tt.refresh();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Sets s_tatus to nameCode for the row with the given tag; any failure is printed and reported
	 * as false instead of being thrown.
	 */
	static public boolean ratifyUpdate(String nameCode, int cond, String table, String tag) throws java.sql.SQLException, CreateDataTable.CreateTableException, com.borland.dx.dataset.DataSetException {
		boolean success=false;
		String sql="update " + table + " set s_tatus='" + sqlText(nameCode) + "' where tag='" + sqlText(tag) + "'";
		try {
			melrarix.util.JDBC.executeSqlUpdate(sql);			
			success=true;
		} catch (Exception e) {
			e.printStackTrace(Message.out);
			success=false;
		}
		return success;
	}

	/**
	 * Shows again the iconify and resize buttons that showErpWindow hid, on whichever frame framex
	 * holds.
	 */
	public void internalFrameClosed(javax.swing.event.InternalFrameEvent e) {
		((quararo.mdi.JMDIFrame) framex).menu.iconifyButton
				.setVisible(true);
		((quararo.mdi.JMDIFrame) framex).menu.resizeButton
				.setVisible(true);
	}

	/**
	 * True when the status is listed in RWSTATUS and either bit 1 of rwLimit is set or the row's
	 * bcode equals the current user's code; a null bcode is compared as the text bcode. An
	 * unlisted status gives false, and any exception gives true.
	 */
	public static boolean getTableProperty() {
		try {
			String s_tatus = desgn.desgntable[0].getDataSet().getString(
					"s_tatus");
			String rwstatus = (String) ErpManangeWindowX.macro.get("RWSTATUS");
			if (rwstatus != null && rwstatus.indexOf(s_tatus) >= 0) {
				if ((ErpManangeWindowX.rwLimit & 1) != 0)
					return true;
				String bcode = desgn.desgntable[0].getDataSet().getString(
						"bcode");
				String curbcode = ErpdataConfig.currentConfig.curUserCode;
				if (bcode == null)
					bcode = "bcode";
				if (!bcode.equals(curbcode))
					return false;
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * When getTableProperty is false, flag 1 is set on every table; otherwise nothing changes.
	 */
	public static void setTableProperty() {
		boolean rw = getTableProperty();
		if (!rw) {
			for (int i = 0; i < desgn.desgntable.length; i++)
				desgn.desgntable[i].setRwFlags(1, true);
			return;
		}
	}

	/**
	 * Changes buttons only for the user whose code matches the row's bcode. copydata is enabled
	 * only at status 10; check and uncheck follow substring matches in CHECKSTATUS and
	 * UNCHECKSTATUS, and a missing key leaves that button as it is.
	 */
	public static void setBtnStatus(DataSet curDS) {
		if (curDS == null)
			return;
		if (desgn == null)
			return;
		try {
			Hashtable table = ErpManangeWindowX.macro;
			String s_tatus = curDS.getString("s_tatus");
			String checkstatus = (String) table.get("CHECKSTATUS");
			String uncheckstatus = (String) table.get("UNCHECKSTATUS");
			if (desgn.desgntable[0].getDataSet() == null)
				return;
			String bcode = desgn.desgntable[0].getDataSet().getString("bcode");

			String curbcode = ErpdataConfig.currentConfig.curUserCode;
			if(bcode.equals(curbcode)) {
			if (s_tatus.equals("10"))
				MainFrame.getAppToolBar().findButtonByActionCommand("copydata")
						.setEnabled(true);
			else
				MainFrame.getAppToolBar().findButtonByActionCommand("copydata")
						.setEnabled(false);
			if (checkstatus != null) {
				if (checkstatus.indexOf(s_tatus) >= 0)
					MainFrame.getAppToolBar().findButtonByActionCommand("check")
							.setEnabled(true);
				else
					MainFrame.getAppToolBar().findButtonByActionCommand("check")
							.setEnabled(false);
			}
			if (uncheckstatus != null) {
				if (uncheckstatus.indexOf(s_tatus) >= 0)
					MainFrame.getAppToolBar().findButtonByActionCommand(
							"uncheck").setEnabled(true);
				else
					MainFrame.getAppToolBar().findButtonByActionCommand(
							"uncheck").setEnabled(false);
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static CreateDataTable.CreateInfo[] acreateinfotemp;
	
	/**
	 * One window at a time: each showErpWindow call replaces framex and desgn for all static
	 * methods.
	 */
	public static javax.swing.JInternalFrame framex;
	public static ErpDesgn desgn;

	/**
	 * Builds the designer from the DWDESC description with a new ErpWindow, applies the read-only
	 * rule, then hides the iconify and resize buttons; errors are printed and the result is always
	 * null.
	 */
	public static DataSet showErpWindow(Hashtable info, Hashtable macro, DataWindow prePanel) {
		try {
			desgn=new ErpDesgn();
			desgn.macro=macro;
			framex=desgn.analyzeDesgn((String)info.get("DWDESC"),-1,new ErpWindow());
			setTableProperty();
			((quararo.mdi.JMDIFrame) framex).menu.iconifyButton.setVisible(false);
			((quararo.mdi.JMDIFrame) framex).menu.resizeButton.setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}

}
