/*
 * Copies letter-of-credit data from a source table into a destination table, using a copy
 * definition stored in the database, and supplies the tables that edit, submit and approve those
 * rows. getDestCopyfield must run first. It fills the static srctable, desttable, filter and
 * samefield, and returns the [name, type] list that callers keep in field. getSrcCopyValues or
 * SrcCopyValues then read source rows in that same column order, so values[0][j] belongs to
 * field[j]. CopyValues and setFieldValues write that first row out, and the inner tables read the
 * statics (macrox, desgn, frame) that the show methods set.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JInternalFrame;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.trade.bas.FtPubl;

public class ErpLocredit {

	/**
	 * Fields that exist by name in both the source and destination tables, minus the no-copy list
	 * and the mapped fields, as [fldname, fldtype] rows.
	 */
	public static Object[][] samefield = null;
	/**
	 * Macro table from the last show call; the inner tables read the 合同号, RLNAME, RLMNAME and
	 * UNCHECKSTATUS entries from it.
	 */
	public static Hashtable macrox = null;
	/**
	 * Row filter for getSrcCopyValues; it begins with "WHERE " only when a macro table was given.
	 */
	public static String filter = null;
	public static String srctable = null;
	public static String desttable = null;
	/**
	 * Destination copy fields as [fldname, fldtype] rows: mapped fields first, in definition
	 * order, then samefield.
	 */
	public static Object[][] field = null;
	/**
	 * Source rows selected in the same column order as field; only the first row is ever written
	 * out.
	 */
	public static Object[][] values = null;
	public static CreateDataTable.CreateInfo[] acreateinfox = null;
	/**
	 * Designer that built the open window; its desgntable[1] is refreshed after inserts and status
	 * changes.
	 */
	public static ErpDesgn desgn = null;
	/**
	 * Frame built by showErpLocreditWindow; the record tables close it once their last row is
	 * deleted.
	 */
	public static JInternalFrame frame = null;

	public static String getTableid(String stableName) throws Exception {
		return JDBC.loadCacheableString("select tblid from tbldef where tblname='" + quoteLiteral(stableName) + "'");
	}

	/**
	 * Doubles each apostrophe for a SQL literal, so O'Neil becomes O''Neil; null is returned as
	 * is, and string concatenation then writes the text null between the quotes.
	 */
	private static String quoteLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Builds the destination field list for copy definition id, and sets srctable, desttable,
	 * filter and samefield as a side effect; if any query fails, it prints the trace and returns
	 * null.
	 */
	public static Object[][] getDestCopyfield(int id, Hashtable macro) {
		try {
			// Definition row: [0] destination table, [1] source table, [3] filter, [4] a comma
			// list of fields never copied.
			Object[] table = JDBC.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id="
					+ id);
			// Mapping rows: destination fldname, source column srcfld, and an optional replaceby
			// text that overrides the source value.
			Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=" + id);
			srctable = (String) table[1];
			desttable = (String) table[0];
			filter = Utilities.getAsString(table[3]).trim();
			if (macro != null) filter = "WHERE " + Utilities.macroReplace(filter, macro, '%', (char) 0, true);
			Object[] temp = Utilities.splitString((String) table[4], ',');
			String notin = "";
			String in = "";
			// notin gets the no-copy fields and then every mapped field, so samefield never
			// repeats a field that already has a mapping; in holds the mapped fields alone.
			for (int i = 0; i < temp.length; i++) {
				notin += (i == 0 ? "'" + temp[0] + "'" : ",'" + temp[i] + "'");
			}
			for (int j = 0; j < field.length; j++) {
				notin += ",'" + field[j][0] + "'";
				in += (j == 0 ? "'" + field[j][0] + "'" : ",'" + field[j][0] + "'");
			}
			// The self-join on fldname keeps only those source-table fields that the destination
			// table also defines.
			String sql = "SELECT flddef.fldname, flddef.fldtype "
					+ " FROM flddef INNER JOIN  flddef a ON flddef.fldname = a.fldname"
					+ " AND a.tblid = "
					+ getTableid((String) table[0])
					+ " WHERE (flddef.tblid = "
					+ getTableid((String) table[1])
					+ ") and flddef.fldname not in(" + notin + ") ";
			samefield = JDBC.loadCacheableValues(sql);
			sql = "SELECT flddef.fldname, flddef.fldtype from flddef where tblid = " + getTableid((String) table[0])
					+ " and flddef.fldname in(" + in + ")";
			Object[][] loaded = JDBC.loadCacheableValues(sql);
			Object[][] placefield = new Object[loaded.length][];
			int n = 0;
			// Puts the loaded type rows into tblfldcpdef order, matching names without regard to
			// case, so placefield[j] lines up with field[j] and with the later select list.
			for (int j = 0; j < field.length; j++) {
				for (int k = 0; k < loaded.length; k++) {
					if (n < loaded.length && String.valueOf(field[j][0]).equalsIgnoreCase(String.valueOf(loaded[k][0]))) {
						placefield[n++] = loaded[k];
						break;
					}
				}
			}
			// Mapped fields come first, shared ones after; for example, 3 mapped and 5 shared
			// fields give 8 rows, with the shared ones at indexes 3 to 7.
			Object[][] copyfield = new Object[samefield.length + placefield.length][2];
			System.arraycopy(placefield, 0, copyfield, 0, placefield.length);
			System.arraycopy(samefield, 0, copyfield, placefield.length, samefield.length);
			return copyfield;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads source rows for definition id, using the srctable and filter set by getDestCopyfield;
	 * on failure it prints the trace and returns null.
	 */
	public static Object[][] getSrcCopyValues(int id, Hashtable macro) {
		Object[][] field = null;
		try {
			field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=" + id);
			String selectList = "";
			// The select list is each mapping's srcfld and then every shared field; srcfld a and b
			// with shared x and y give "a,b,x,y".
			for (int i = 0; i < field.length; i++) {
				selectList += (i == 0 ? field[i][1] : ("," + field[i][1]));
			}
			for (int i = 0; i < samefield.length; i++) {
				selectList += ((selectList.equals("") ? samefield[i][0] : ("," + samefield[i][0])));
			}
			Object[][] values = JDBC.loadCacheableValues("select " + selectList + " from " + srctable + " "
					+ filter);
			// Where a mapping has replaceby text and a macro table is given, the macro-replaced
			// text overwrites the selected value in column j.
			for (int i = 0; i < values.length; i++) {
				for (int j = 0; j < field.length && i < field.length; j++) {
					Object place = field[j][2] == null ? null : field[j][2];
					if (macro != null && place != null) {
						place = Utilities.macroReplace((String) place, macro, '%', (char) 0, true);
						values[i][j] = place;
					}
				}
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Inserts one destination row for contract hcode unless t_locredit already holds that hcode.
	 * The row gets a new tag, lctype 2, an lcincode prefixed with hcode and a dash, and the first
	 * source row's non-null values. It needs field and values loaded and at least one source row.
	 */
	public static void CopyValues(String hcode) throws Exception {
		String str = JDBC.loadCacheableString("select hcode from t_locredit where hcode ='" + quoteLiteral(hcode) + "'");
		if (str != null) return;
		Hashtable fieldHashtable = new Hashtable();
		String tag = CreateTAG(desttable, "tag");
		String lcincode = ErpManangeWindow.makeNewCode("t_locredit", "lcincode", hcode + "-");
		// Integer.valueOf throws if CreateTAG returns text that is not a whole number.
		fieldHashtable.put("tag", Integer.valueOf(tag));
		fieldHashtable.put("lctype", "2");
		fieldHashtable.put("lcincode", lcincode);
		// Nulls are skipped because Hashtable rejects null values; a copied field named tag,
		// lctype or lcincode replaces the value put above.
		for (int i = 0; i < field.length; i++) {
			if (values[0][i] != null) fieldHashtable.put(field[i][0], values[0][i]);
		}
		JdbcUpdateRecord jdbcupdaterecord = new JdbcUpdateRecord(desttable);
		try {
			// Insert errors are only printed, and close runs either way.
			jdbcupdaterecord.initJdbcStatement(2);
			jdbcupdaterecord.updateRecordcopy(fieldHashtable, null, true, 1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			jdbcupdaterecord.close();
		}

	}

	public static void setDataSetValue(String field, int sqlType, Object obj, DataSet dataset) throws Exception {
		// All decimal-like types become DECIMAL, and DATE is widened to TIMESTAMP before the
		// variant type is chosen.
		if ((sqlType == -10) || (sqlType == Types.NUMERIC) || (sqlType == Types.DECIMAL)) sqlType = Types.DECIMAL;
		else if (sqlType == Types.DATE) sqlType = Types.TIMESTAMP;

		Class javaClass = Utilities.getJavaClassFromSqlType(sqlType);
		int dataType = RuntimeMetaData.sqlTypeToVariantType(sqlType);
		Variant variant = new Variant();

		if (obj != null) {
			if (obj instanceof String) {
				// An empty string counts as null; other strings are parsed for the variant type,
				// and trimmed if they stay strings.
				obj = (((String) obj).length() == 0) ? null : Utilities.parseStringFromVariantType((String) obj, dataType);
				if (obj instanceof String) obj = ((String) obj).trim();
			} else {
				// A number or date of the wrong class is converted to the column's Java class;
				// other objects pass unchanged.
				if ((obj.getClass() != javaClass) && (javaClass != null)) {
					if (obj instanceof Number) {
						obj = Type.toNumber((Number) obj, javaClass);
					}
					else if (obj instanceof Date) {
						obj = Type.toDate((Date) obj, javaClass);
					}
				}
			}
		}
		if (obj == null) {
			variant.setAssignedNull();
			// variant type 16: a blank is stored instead of null
			if (dataType == 16) {
				variant.setAsObject(" ", dataType);
			}
		}
		else {
			// variant type 12: value is passed as a stream
			if (dataType == 12) {
				// Strings and byte arrays become byte streams; any other object goes in as it is.
				if (obj instanceof String) {
					obj = new ByteArrayInputStream(((String) obj).getBytes());
				}
				else if (obj instanceof byte[]) {
					obj = new ByteArrayInputStream((byte[]) obj);
				}
			}
			else if (obj instanceof Number) {
				// new BigDecimal(double) keeps the exact binary expansion, so 0.1 arrives with
				// scale 55 and is rounded half up to 0.10000000.
				BigDecimal bigdecimal = new BigDecimal(((Number) obj).doubleValue());
				if (bigdecimal.scale() > 8) bigdecimal = bigdecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
				obj = bigdecimal;
			}
			variant.setAsObject(obj, dataType);
		}
		dataset.setVariant(field, variant);

	}

	/**
	 * Writes the first source row into the current row, using each field's stored type and leaving
	 * null values untouched; one failing field stops the rest, and the error is only printed.
	 */
	public static void setFieldValues(DataSet dataset) {
		try {
			for (int j = 0; j < field.length; j++) {
				int type = Integer.valueOf(String.valueOf(field[j][1])).intValue();
				if (values[0][j] != null) {
					setDataSetValue((String) field[j][0], type, values[0][j], dataset);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Loads definition 2025, inserts the row for the 合同号 contract, then builds the window from the
	 * datawin description. getDestCopyfield must come first because it sets the statics
	 * getSrcCopyValues reads. A null macro throws at the contract lookup, and the catch prints it.
	 */
	public static void showErpLocreditWindow(String desc, Hashtable macro) {

		try {
			field = ErpLocredit.getDestCopyfield(2025, macro);
			values = ErpLocredit.getSrcCopyValues(2025, macro);
			ErpLocredit.CopyValues((String) macro.get("合同号"));
			macrox = macro;
			desgn = new ErpDesgn();
			desgn.macro = macro;
			String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='" + quoteLiteral(desc) + "'");
			frame = desgn.analyzeDesgn(descx, -1, new DataWindow());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers parse the returned tag with Integer.valueOf.
	 */
	public static String CreateTAG(String tablename, String fieldname) {
		// tag 是数字串: 按数值取最大(文本 max 停在 9999)
		return ErpInvoice.CreateTAG(tablename, fieldname);
	}

	/**
	 * Drives ls_tatus: check moves it from 10 to 50 once s_tatus is 12 and an lccode is entered,
	 * and from 50 to 90; uncheck sets it back to 10.
	 */
	public static class LocreditRecordTable2 extends RecordTable {
		public LocreditRecordTable2() {
			setAcceptActionCommands(new String[] { "check", "uncheck" });
		}

		@Override
		public void deleteRow() throws DataSetException {
			// The delete is saved at once, and when no row remains the shared frame is closed.
			super.deleteRow();
			DataSet dataset = getDataSet();
			dataset.saveChanges();
			if (dataset.getRowCount() == 0) {
				ErpWindow.closeInternalFrame(ErpLocredit.frame);
			}
		}

		public void actionPerformed(ActionEvent actionevent) {
			super.actionPerformed(actionevent);
			DataSet dataset = getDataSet();
			// Both codes are read before the check branch saves pending edits.
			String s_tatus = dataset.getString("s_tatus");
			String ls_tatus = dataset.getString("ls_tatus");
			if ("check".equals(actionevent.getActionCommand())) {
				if (!trySaveChanges()) return;
				try {

					if (s_tatus.equals("12") && ls_tatus.equals("10")) {
						String lccode = dataset.getString("lccode");
						// Moving to 50 needs an lccode; an empty one shows an error and leaves
						// ls_tatus as it was.
						if (lccode == null || lccode.equals("")) {
							Message.showErrorDialog("注意", "请输入信用证号");
							return;
						} else {
							dataset.setString("ls_tatus", "50");
						}
					} else if (ls_tatus.equals("50")) {
						dataset.setString("ls_tatus", "90");
					}
					this.trySaveChanges();
				} catch (Exception e) {
					e.printStackTrace(Message.out);
				}
			}

			else if ("uncheck".equals(actionevent.getActionCommand())) {

				try {
					// Uncheck resets ls_tatus to 10 from any value, and finally unlocks the
					// toolbar even if the save fails.
					dataset.setString("ls_tatus", "10");
					dataset.saveChanges();
				} catch (Exception e) {
					e.printStackTrace(Message.out);
				} finally {
					lockReplaceToolbarDataSetAccess(false);
				}
			}

		}
	}

	/**
	 * Drives the s_tatus approval flow: check submits an approval request, uncheck withdraws it,
	 * and lastaddRow adds a prefilled row, all relying on statics set by showErpLocreditWindow.
	 */
	public static class LocreditRecordTable extends RecordTable {
		public boolean deleteB = true;

		public LocreditRecordTable() {
			this.setAcceptActionCommands(new String[] { "check", "uncheck" });
		}

		@Override
		public void deleteRow() throws DataSetException {
			super.deleteRow();
			DataSet dataset = getDataSet();
			dataset.saveChanges();
			if (dataset.getRowCount() == 0) {
				ErpWindow.closeInternalFrame(ErpLocredit.frame);
			}
		}

		/**
		 * Saves pending edits, appends a row, and fills it with a new tag, an lcincode from the
		 * 合同号 macro and the first source row; a filling error is printed, but the row is still
		 * saved.
		 */
		public void lastaddRow() throws DataSetException {

			save();
			super.lastaddRow();
			try {
				String dtag = ErpLocredit.CreateTAG(ErpLocredit.desttable, "tag");
				String lcincode = ErpManangeWindow.makeNewCode("t_locredit", "lcincode",
						(String) ErpLocredit.macrox.get("合同号") + "-");
				this.getDataSet().setInt("tag", Integer.valueOf(dtag).intValue());
				this.getDataSet().setString("lcincode", lcincode);
				ErpLocredit.setFieldValues(this.getDataSet());
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.getDataSet().saveChanges();
			desgn.desgntable[1].refresh();
		}

		public void focusGained(FocusEvent focusevent) {

			super.focusGained(focusevent);
			// Insert is disabled each time this table gains focus; nothing in this class enables
			// it again.
			MainFrame.getAppToolBar().findButtonByActionCommand("insert").setEnabled(false);
		}

		public void setStatus(String status) {
			// Check is disabled for status 11 and enabled for every other status.
			if (status.equals("11")) MainFrame.getAppToolBar().findButtonByActionCommand("check").setEnabled(false);
			else MainFrame.getAppToolBar().findButtonByActionCommand("check").setEnabled(true);

			MainFrame.getAppToolBar().repaint();
		}

		public void actionPerformed(ActionEvent actionevent) {
			super.actionPerformed(actionevent);
			DataSet dataset = getDataSet();
			if ("check".equals(actionevent.getActionCommand())) {
				if (!trySaveChanges()) return;
				try {
					// The request needs the tag, bcode, rate (0 when lcrate is null) and lcincode,
					// which must not be null.
					String TAG = String.valueOf(dataset.getInt("tag"));
					String tablename = "t_locredit";
					String BCODE = dataset.getString("bcode");
					String hosttype = "7";
					Variant variant = new Variant();
					dataset.getVariant("lcrate", variant);
					double rate = 0.00;
					String s_tatus = dataset.getString("s_tatus");
					if (variant.isNull()) {
						try {
							dataset.getVariant("lcrate", variant);
						} catch (Exception ex) {

						}
					}
					if (!variant.isNull()) rate = variant.getAsDouble();
					String TCODE = dataset.getString("lcincode");
					if (TCODE == null) {
						Message.showErrorDialog("错误", "编码为空，不能申请！");
						return;
					}
					if (!trySaveChanges()) return;
					String ratifyexpl = ErpLocredit.getRatifyExpl(TCODE, "申批", BCODE);
					// The callback is passed as text; tag 57 gives
					// ratifyUpdate(TOSTATUS,"t_locredit","57").
					String method = "talbevex.ERPTrade.ErpLocredit" + ".ratifyUpdate(TOSTATUS,\""
							+ tablename + "\",\"" + TAG + "\")";
					String ratifytitle = "开证";
					// Status 10 or 13 uses RLNAME. Status 12 or 11 asks whether to amend the
					// credit, returns if declined and uses RLMNAME. Any other status keeps RLNAME.
					String ratifyname = (String) ErpLocredit.macrox.get("RLNAME");
					if (s_tatus.equals("10") || s_tatus.equals("13")) ratifyname = (String) ErpLocredit.macrox.get("RLNAME");
					else if (s_tatus.equals("12") || s_tatus.equals("11")) {
						if (Message.showQuestionDialog("注意", "要修改信用证吗？") != 0) return;
						ratifyname = (String) ErpLocredit.macrox.get("RLMNAME");
					}
					String result = ErpRatify.ratifyRequestSubmit(TAG, hosttype, TCODE, ratifyname, BCODE, rate,
							ratifytitle, ratifyexpl, method, -1, null);
					// A null result leaves s_tatus unchanged.
					if (result != null) dataset.setString("s_tatus", result);
					this.trySaveChanges();
					desgn.desgntable[1].refresh();
					desgn.desgntable[1].saveChanges();
				} catch (Exception e) {
					e.printStackTrace(Message.out);
				}
			}

			else if ("uncheck".equals(actionevent.getActionCommand())) {

				try {
					String TAG = String.valueOf(dataset.getInt("tag"));
					String status = dataset.getString("s_tatus");
					// Only check modes 1 and 2 withdraw the request; other modes do nothing.
					int mode = FtPubl.findCheckMode(status, (String) ErpLocredit.macrox.get("UNCHECKSTATUS"));
					if (mode == 1 || mode == 2) {
						int flag = ErpRatify.removeRatifyRequestSubmit(TAG);
						// A positive flag resets the row to status 10. A negative one reports
						// existing approvals. Zero changes nothing, but the row is still saved.
						if (flag > 0) {
							dataset.setString("s_tatus", "10");
							setStatus("10");
						} else if (flag < 0) Message.showInformationDialog(mode != 2 ? "申请审批" : "申请终结",
								"已有被审批信息,无法取消申请");
						dataset.saveChanges();
						desgn.desgntable[1].refresh();
						desgn.desgntable[1].saveChanges();
					}
				} catch (Exception e) {
					e.printStackTrace(Message.out);
				} finally {
					lockReplaceToolbarDataSetAccess(false);
				}
			}

		}

		public void print() {
			desgn.print();
		}
	}

	/**
	 * Joins title, the bname found for bcode and code into the approval text; if the lookup
	 * throws, it returns null.
	 */
	public static String getRatifyExpl(String code, String title, String bcode) {
		String strexl = null;
		try {
			String bname = JDBC.sqlSelectString("select bname from bcode where bcode='" + quoteLiteral(bcode) + "'");
			strexl = title + "：" + bname + " 的信用证申请" + title + "，号码为： " + code + " ";

		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		return strexl;
	}

	/**
	 * Sets s_tatus on the row whose tag matches and returns false if the update fails; status and
	 * tag are quoted, but the table name is inserted as given.
	 */
	public static boolean ratifyUpdate(String status, int type, String table, String tag) throws Exception,
			CreateDataTable.CreateTableException, DataSetException {
		String sql = "update " + table + " set s_tatus='" + quoteLiteral(status) + "'" + " where tag ='" + quoteLiteral(tag) + "'";
		try {
			JDBC.executeSqlUpdate(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace(Message.out);
			return false;

		}
	}

	/**
	 * Sets the copy-definition statics and opens the grid window; source values are read later,
	 * per contract, once an hcode is chosen, and errors here are ignored.
	 */
	public static void showRgLocredit(Hashtable macro, String desc) {

		try {
			field = ErpLocredit.getDestCopyfield(2025, macro);
			macrox = macro;
			String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='" + quoteLiteral(desc) + "'");
			ErpShowWindow.showErpWindow(macro, descx);
		} catch (Exception e) {
		}
	}

	public static class rgLocreditTable extends GridTable {
		public rgLocreditTable() {
			this.setAcceptActionCommands(new String[] { "check" });
		}

		/**
		 * Works like getSrcCopyValues, but picks source rows by hcode instead of the stored
		 * filter.
		 */
		public Object[][] SrcCopyValues(int id, Hashtable macro, String hcode) {
			Object[][] field = null;
			try {
				field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=" + id);
				String selectList = "";
				for (int i = 0; i < field.length; i++) {
					selectList += (i == 0 ? field[i][1] : ("," + field[i][1]));
				}
				for (int i = 0; i < ErpLocredit.samefield.length; i++) {
					selectList += ((selectList.equals("") ? ErpLocredit.samefield[i][0] : ("," + ErpLocredit.samefield[i][0])));
				}

				Object[][] values = JDBC.loadCacheableValues("select " + selectList + " from " + ErpLocredit.srctable + " where hcode='" + quoteLiteral(hcode) + "'");
				for (int i = 0; i < values.length; i++) {
					for (int j = 0; j < field.length && i < field.length; j++) {
						Object place = field[j][2] == null ? null : field[j][2];
						if (macro != null && place != null) {
							place = Utilities.macroReplace((String) place, macro, '%', (char) 0, true);
							values[i][j] = place;
						}
					}
				}
				return values;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		protected void onPostEditingValue(DataSet dataset, TableColumn col) {
			super.onPostEditingValue(dataset, col);
			// After a bcode edit, the hcode column's choices become that bcode's contracts, each
			// hcode serving as both key and shown text.
			if (col != null && col.cellId.equals("bcode")) {
				String s = (String) col.getDataSetValueAt(dataset, -1);
				if (s != null) {
					try {
						Object[] hcodeRows = JDBC.sqlSelect2("select hcode from t_contract where bcode ='" + quoteLiteral(s) + "'");
						if (hcodeRows != null) {
							String[] hcodes = new String[hcodeRows.length];
							System.arraycopy(hcodeRows, 0, hcodes, 0, hcodeRows.length);
							this.getColumn("hcode").createShortStringMapx(hcodes, hcodes);
							// flag the column as having a short string map
							this.getColumn("hcode").options |= 0x2000000;
						}
					} catch (Exception e) {

					}
				}
			}
			// After an hcode edit, that contract's source values replace ErpLocredit.values and
			// fill the current row, which gets status 10; errors are ignored.
			if (col != null && col.cellId.equals("hcode")) {
				try {
					String s = (String) col.getDataSetValueAt(dataset, -1);
					ErpLocredit.values = SrcCopyValues(2025, ErpLocredit.macrox, s);
					ErpLocredit.setFieldValues(this.getDataSet());
					this.getDataSet().setString("s_tatus", "10");
				} catch (Exception e) {

				}
			}
		}

		public void actionPerformed(ActionEvent actionevent) {
			super.actionPerformed(actionevent);
			if ("check".equals(actionevent.getActionCommand())) {
				try {
					// Check is handed to the interposed script's onCheck procedure with this
					// table; errors are ignored.
					setTacDefaultGlobal(interposeTac, null);
					interposeTac.callProc("onCheck", null, new Object[] { this });
				} catch (Exception e) {
				}
			}

		}

	}

	public static class rgLocreditTable0 extends GridTable {
		public rgLocreditTable0() {
			this.setAcceptActionCommands(new String[] { "uncheck" });
		}

		public void actionPerformed(ActionEvent actionevent) {
			super.actionPerformed(actionevent);
			if ("uncheck".equals(actionevent.getActionCommand())) {
				try {
					setTacDefaultGlobal(interposeTac, null);
					// Uncheck is handed to the script's onUnCheck procedure with this table;
					// errors are ignored.
					interposeTac.callProc("onUnCheck", null, new Object[] { this });
				} catch (Exception e) {
				}
			}

		}
	}

	public static class CHKLcreditTable extends RecordTable {
		public CHKLcreditTable() {
			this.setAcceptActionCommands(new String[] { "check", "uncheck" });
		}

		public void actionPerformed(ActionEvent actionevent) {
			super.actionPerformed(actionevent);
			getDataSet();
			if ("check".equals(actionevent.getActionCommand())) {
				try {
					setTacDefaultGlobal(interposeTac, null);
					// Both commands go to the script procedures, passing this table; errors are
					// ignored.
					interposeTac.callProc("onCheck", null, new Object[] { this });
				} catch (Exception e) {
				}

			}

			else if ("uncheck".equals(actionevent.getActionCommand())) {

				try {
					setTacDefaultGlobal(interposeTac, null);
					interposeTac.callProc("onUnCheck", null, new Object[] { this });
				} catch (Exception e) {
				}
			}

		}

		public void print() {
			desgn.print();
		}
	}
}
