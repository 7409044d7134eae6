/*
 * Supports a screen that issues numbered manual records, moves them through a status cycle and
 * copies field values between tables. CiqmanualTable stamps the current user's codes on save and
 * then inserts one v_ciqmanual row for each number in the range hgid1..hgid2 inclusive. Each row
 * gets a nine-digit zero-padded cmcode and a tag one above the current maximum, and all rows go in
 * one transaction on the shared updaterecord's connection. Ciqmtable steps s_tatus between 04, 06
 * and 08, offers hcode choices from t_contract, and fills tcode after hcode is edited. Its copy
 * helpers keep srctable, desttable, filter and samefield on the instance, so getDestCopyfield must
 * run before getSrcCopyValues.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpCiqmanual {

	// 出质入库单出质编码不足部分补齐0的函数
	public static String IntToString(int hxdh) {
		String str = String.valueOf(hxdh);
		int len = str.length();
		if (str.length() < 9) {
			// The bound uses len captured before the loop, because str grows on each pass.
			for (int i = 0; i < 9 - len; i++)
				str = new StringBuffer("0").append(str).toString();
			return str;
		}
		return str;
	}

	// 引用宏变量,如果某单据包含某属性可以引用
	public static Hashtable macro = new Hashtable();

	/**
	 * Writes one record to v_ciqmanual using the shared updaterecord. On an error it is shown
	 * and false is returned, so the loop that calls this can stop.
	 */
	public static boolean insert(Hashtable macro) {
		try {
			// The statement is initialised again on every call, before the record is written.
			updaterecord.initJdbcStatement(2);
			updaterecord.updateRecord(macro, true);

		} catch (Exception e) {
			e.printStackTrace();
			Message.showErrorDialog(String.valueOf(e.getMessage()));
			return false;
		}
		return true;
	}

	/**
	 * Shared writer for v_ciqmanual; CiqmanualTable also borrows its connection to run the row
	 * inserts as one transaction.
	 */
	public static JdbcUpdateRecord updaterecord = new JdbcUpdateRecord(
			"v_ciqmanual");

	// 创建TAG列相应单据
	public static Integer CreateTAG(String tablename, String fieldname) {
		try {
			String sql = new StringBuffer("select max(").append(fieldname)
					.append(") from ").append(tablename).toString();
			Object tag = JDBC.sqlSelect1(sql);
			if (tag == null) {
				tag = "1000";
			}
			int i = Integer.valueOf(String.valueOf(tag));
			tag = String.valueOf(i + 1);
			return Integer.valueOf((String) tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static class CiqmanualTable extends GridTable {

		public boolean beforeSaveChanges() {

			DataSet dataset = getDataSet();
			try {
				// These are set first, so the bcode read below is always the current user code.
				dataset.setString("bcode", ErpdataConfig.currentConfig.curUserCode);
				dataset.setString("dcode", ErpdataConfig.currentConfig.curUserCode);
				dataset.setString("wcode", ErpdataConfig.currentConfig.curWCode);
				dataset.setString("pcode", ErpdataConfig.currentConfig.userPcode);
				// The range is inclusive: hgid1 100 and hgid2 104 give qty 5. If hgid2 is below
				// hgid1, qty is zero or negative and the loop inserts nothing.
				int qty = dataset.getInt("hgid2") - dataset.getInt("hgid1") + 1;
				Date date = dataset.getTimestamp("ddate");
				String bcode = dataset.getString("bcode");
				int hxdidl = dataset.getInt("hgid1");
				dataset.setInt("qty", qty);
				String hgtype=dataset.getString("hgtype");
				if (macro != null) {
					// The numbers go in as one transaction: a failed insert takes back those
					// before it and refuses the save.
					Connection con = updaterecord.connection;
					// The old mode is kept so the finally block can restore it whatever happens.
					boolean oldAutoCommitMode = con.getAutoCommit();
					con.setAutoCommit(false);
					boolean done = false;
					try {
					for (int i = 0; i < qty; i++) {
							macro.clear();
							String hxdcode=IntToString(hxdidl+i);
							macro.put("cmcode", hxdcode);
							macro.put("hgtype", hgtype);
							// Each row reads max(tag) again. This relies on the previous insert
							// being seen on the same connection, so consecutive rows get consecutive tags.
							macro.put("tag", CreateTAG("v_ciqmanual","tag"));
							macro.put("s_tatus", "04");
							// A blank date is left out (Hashtable takes no null), so the row has none.
							if (date != null)
								macro.put("ddate", date);
							macro.put("dcode", bcode);
							if (!insert(macro))
								return false;
					}
					done = true;
					} finally {
						if (!done) con.rollback();
						// Under JDBC, changing auto-commit back to true during a transaction
						// commits it, so a successful run is committed here.
						con.setAutoCommit(oldAutoCommitMode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return super.beforeSaveChanges();
		}
	}

    public static class Ciqmtable extends GridTable {
		/**
		 * field and values are read by setFieldValues and must be assigned before it runs.
		 */
		public Object[][] field, values, samefield;

		public Hashtable macro;

		public String filter, srctable, desttable;

        /**
         * Static, so every Ciqmtable instance shares the last hcode list and table.
         */
        public static String[] hcode;
        public static Table table;
		public boolean beforeSaveChanges() {
			return super.beforeSaveChanges();
		}

		public Ciqmtable() {
			setAcceptActionCommands(new String[] { "check", "uncheck" });
		}

		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			// check moves 04 to 06 and 06 to 08; any other status, including 08, is left as is.
			if (evt.getActionCommand().equals("check")) {
				try {
					String s_tatus = getDataSet().getString("s_tatus");
					if (s_tatus.equals("04")) {
						getDataSet().setString("s_tatus", "06");
					} else if (s_tatus.equals("06"))
						getDataSet().setString("s_tatus", "08");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// uncheck is the mirror: 08 to 06 and 06 to 04.
			if (evt.getActionCommand().equals("uncheck")) {
				try {
					String s_tatus = getDataSet().getString("s_tatus");
					if (s_tatus.equals("08")) {
						getDataSet().setString("s_tatus", "06");
					} else if (s_tatus.equals("06"))
						getDataSet().setString("s_tatus", "04");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Looks up a table's tblid in tbldef by name, using the cacheable loader.
		 */
		public String getTableid(String tablename) throws Exception {
			return JDBC
					.loadCacheableString(new StringBuffer(
							"select tblid from tbldef where tblname='").append(
							tablename).append("'").toString());
		}

		/**
		 * Returns {fldname, fldtype} rows: the mapped fields from tblfldcpdef first, in their
		 * order, with destination types, then the fields both tables share. Also stores srctable,
		 * desttable, filter and samefield. Returns null on any error.
		 */
		public Object[][] getDestCopyfield(int id, Hashtable macro) {
			try {
				Object[] table = JDBC
						.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id="+id);
				Object[][] field=JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id="+id);
				srctable = (String) table[1];
				desttable = (String) table[0];
				filter = Utilities.getAsString(table[3]).trim();
				// The WHERE prefix and macro substitution are applied only when a macro table is
				// given; otherwise filter stays the bare stored text.
				if (macro != null) {
					filter = new StringBuffer("WHERE ").append(
							Utilities.macroReplace(filter, macro, '%',
									(char) 0, true)).toString();
				}
				Object[] temp=Utilities.splitString((String) table[4], ',');
				String notin="";
				String in="";
				// Builds a quoted list, e.g. nocopyflds "a,b" gives 'a','b'; the next loop then
				// appends the mapped names so they are also kept out of samefield.
				for(int i=0;i<temp.length;i++){
					notin+=i==0?new StringBuffer().append("'").append(temp[0]).append("'").toString():new StringBuffer().append(",'").append(temp[i]).append("'").toString();
				}
				for(int j=0;j<field.length;j++){
					notin+=new StringBuffer().append(",'").append(field[j][0]).append("'");
					in+=j==0?new StringBuffer().append("'").append(field[j][0]).append("'").toString():new StringBuffer().append(",'").append(field[j][0]).append("'");
				}
				// The self-join keeps source-table fields whose name also exists in the
				// destination table, minus the excluded names.
				String s1 = new StringBuffer("SELECT flddef.fldname, flddef.fldtype  FROM flddef INNER JOIN  flddef a ON flddef.fldname = a.fldname AND a.tblid = ").append(getTableid((String) table[0])).append(" WHERE (flddef.tblid = ").append(getTableid((String) table[1])).append(") and flddef.fldname not in(").append(notin).append(") ").toString();
				samefield=JDBC.loadCacheableValues(s1);
				String s2 = new StringBuffer("SELECT flddef.fldname, flddef.fldtype from flddef where tblid = ").append(getTableid((String) table[0])).append(" and flddef.fldname in(").append(in).append(")").toString();
				Object[][] loaded=JDBC.loadCacheableValues(s2);
				Object[][] placefield=new Object[field.length][];
				// placefield follows the order of field; an entry stays null if a mapped name has
				// no flddef row in the destination.
				for(int j=0;j<field.length;j++){
					for(int k=0;k<loaded.length;k++){
						if(String.valueOf(field[j][0]).equalsIgnoreCase(String.valueOf(loaded[k][0]))){
							placefield[j]=loaded[k];
							break;
						}
					}
				}
				Object[][] copyfield= new Object[samefield.length+placefield.length][2];
				System.arraycopy(placefield,0,copyfield, 0, placefield.length);
				System.arraycopy(samefield,0,copyfield,placefield.length,samefield.length);
				return copyfield;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public Object[][] getSrcCopyValues(int id, Hashtable macro,
				String filte) {
			try {
				// The select list is each mapping's srcfld followed by the samefield names, so
				// column j lines up with row j of getDestCopyfield's result.
				Object[][] field=JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id="+id);
				String str = "";
				for (int i = 0; i < field.length; i++)
					str += i == 0 ? field[i][1] : new StringBuffer().append(",")
							.append(field[i][1]).toString();
				for(int j=0;j<samefield.length;j++)
					str += str.equals("")?samefield[j][0]:new StringBuffer().append(",")
					.append(samefield[j][0]).toString();
				Object[][] values = JDBC.loadCacheableValues(new StringBuffer(
						"select ").append(str).append(" from ").append(srctable)
						.append(" ").append(filte).toString());
				for (int i = 0; i < values.length; i++) {
					// When a macro table is given, a mapping's replaceby text, after substitution,
					// overrides that column in every row.
					for (int j = 0; j < field.length; j++) {
						Object place = field[j][2] == null ? null : field[j][2];
						if (macro != null && place != null) {
							place = Utilities.macroReplace((String) place,
									macro, '%', (char) 0, true);
							values[i][j] = place;
						}
					}
				}
				return values;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public static void setDataSetValue(String field, int i, Object obj,
				DataSet dataset) throws Exception {
			// Type -10, DECIMAL and NUMERIC are all handled as DECIMAL, and DATE is widened to
			// TIMESTAMP, before the Java class and variant type are chosen.
			if (i == -10 || i == Types.DECIMAL || i == Types.NUMERIC)
				i = Types.DECIMAL;
			else if (i == Types.DATE)
				i = Types.TIMESTAMP;
			Class javaClass = Utilities.getJavaClassFromSqlType(i);
			int dataType = RuntimeMetaData.sqlTypeToVariantType(i);
			Variant variant = new Variant();
			if (obj != null) {
				if (obj instanceof String) {
					// An empty string becomes null; otherwise it is parsed for the variant type,
					// and a result that is still a String is trimmed.
					obj = (((String) obj).length() == 0) ? null : Utilities
							.parseStringFromVariantType((String) obj, dataType);
					if (obj instanceof String)
						obj = ((String) obj).trim();
				} else if (obj.getClass() != javaClass && javaClass != null) {
					if (obj instanceof Number) { // handle conversions of
						// numbers
						obj = Type.toNumber((Number) obj, javaClass);
					} else if (obj instanceof Date) { // handle conversions of
						// dates
						obj = Type.toDate((Date) obj, javaClass);
					}
				}
			}
			if (obj == null) {
				variant.setAssignedNull();
				if (dataType == 16)
					variant.setAsObject(" ", dataType);
			} else {
				// For this variant type, strings and byte arrays are wrapped in streams.
				if (dataType == 12) // wrap byte[]
				{
					if (obj instanceof String)
						obj = new ByteArrayInputStream(((String) obj)
								.getBytes());
					else if (obj instanceof byte[])
						obj = new ByteArrayInputStream((byte[]) obj);
				} else {
					if (obj instanceof Number) {
						// Numbers pass through double; a scale above 8 is rounded half-up to 8,
						// e.g. 0.1 becomes 0.10000000.
						BigDecimal bigdecimal = new BigDecimal(
								((Number) obj).doubleValue());
						if (bigdecimal.scale() > 8) {
							bigdecimal = bigdecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
						}
						obj = bigdecimal;
					}
				}
				variant.setAsObject(obj, dataType);
			}
			dataset.setVariant(field, variant);
		}

		/**
		 * Only the first row of values is used, and null entries are skipped, so those dataset
		 * fields keep their current values.
		 */
		public void setFieldValues(DataSet dataset) {
			try {
				for (int j = 0; j < field.length; j++) {
					int type = Integer.valueOf(String.valueOf(field[j][1]));
					if (values[0][j] != null) {
						setDataSetValue((String) field[j][0], type,
								values[0][j], dataset);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		/**
		 * On each press, rebuilds the shared hcode list: contracts for the row's bcode with status
		 * 20 and htype 0003 or 0005 whose hcode is not yet used in v_ciqmanual. Query errors are
		 * swallowed and leave hcode null.
		 */
		public void mousePressed(MouseEvent evt) {
			super.mousePressed(evt);
			table=this;
			if (table == null)
				return;
			TableColumn column = table.getColumn("bcode");
			if(column!=null && column.cellId.equals("bcode")){
				String bcode=(String)column.getDataSetValueAt(table.getDataSet(), -1);
				if(bcode != null){
					try {
						hcode=null;
						// Quotes in bcode are doubled before it goes into the SQL literal.
						Object[] aa = JDBC.sqlSelect2(new StringBuffer("select hcode from t_contract where bcode='")
										.append(bcode.replace("'", "''"))
										.append("' and s_tatus in( '20') AND htype in('0003','0005') and (hcode NOT IN (SELECT hcode FROM v_ciqmanual WHERE hcode IS NOT NULL))").toString());
						if(aa!=null){
							hcode=new String[aa.length];
							System.arraycopy(aa, 0, hcode, 0,hcode.length);
						}
					} catch (Exception e) {
					}
					
				}else{
					hcode=null;
				}
			}
			
			
			// If there is no bcode column, the previous static list is reused here unchanged.
			getColumn("hcode").createShortStringMapx(hcode, hcode);
			getColumn("hcode").options |= 0x2000000;
			//最后一个方法是让你输入hcode列自己显示选项
		}
		protected void onPostEditingValue(DataSet dataset, TableColumn column) {
			try {
				super.onPostEditingValue(dataset, column);
				// After an hcode is picked, the contract's tcode is copied into the row; it may be
				// null if no contract matches.
				if (column != null && column.cellId.equals("hcode")) {
					String hcode = (String) column.getDataSetValueAt(dataset, -1);
					if (hcode != null) {
						String tcode = JDBC.sqlSelectString(new StringBuffer("select tcode from t_contract where hcode='")
						.append(hcode.replace("'", "''"))
						.append("'").toString());
						dataset.setString("tcode", tcode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
    }
}
