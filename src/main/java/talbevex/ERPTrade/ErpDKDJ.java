/*
 * Provides a grid whose "check" command copies one t_gatheringpay header, picked by the current
 * row's tag, into a new t_dincomandpay record under a freshly computed ddtag, then sets the row's
 * s_tatus to 93 on success. CreateTAG derives the next key from a column maximum, and insertRecord
 * maps column names to values for JdbcUpdateRecord. Editing bcode reloads the hcode column's
 * choices from t_contract rows with that bcode.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class ErpDKDJ {
	public static class DKDJTable extends GridTable {
		public DKDJTable() {
			this.setAcceptActionCommands(new String[] { "check" });
		}

		public void actionPerformed(ActionEvent actionevent) {
			super.actionPerformed(actionevent);
			if (actionevent.getActionCommand().equals("check")) {
				DataSet ds = this.getDataSet();
				// Status 93 is set on the grid row only, once the copy has read tag's values from
				// t_gatheringpay in the database and written them.
				int tag = ds.getInt("tag");
				if (insertRecord(tag))
					ds.setString("s_tatus","93" );
			

			}
		}

		public static int CreateTAG(String filename, String keyfield) {
			int tag;
			try {
				String sql = new StringBuffer("select max(").append(keyfield)
						.append(") from ").append(filename).toString();
				Object[] o = JDBC.sqlSelect2(sql);
				// No row or a null maximum counts as 0, and a maximum of 0 is raised to 1, so a
				// max of 7 returns 8 while an empty table returns 2.
				tag = (o == null || o.length == 0 || o[0] == null) ? 0 : ((Number) o[0]).intValue();
				if (tag == 0)
					tag = 1;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed query yields 0 instead of an exception, and insertRecord then stores
				// that 0 as ddtag.
				return 0;
			}
			return tag + 1;
		}

		public static boolean insertRecord(int tag) {
			try {
				JdbcUpdateRecord jdr = new JdbcUpdateRecord("t_dincomandpay");
				String srows = "tag,ptype,mkind,hcodeid,hcode,htype,tcodeid,vno,vtype,s_tatus,wcode,bcode,dcode,edate,ccode,pcode,qcode,acode,fcode,uexrate,rexrate,payfcy,payrmb,fpxz,ywms,ftcode";// 表头字段
				String sql = new StringBuffer("select ").append(srows).append(
						" from t_gatheringpay where tag=").append( String.valueOf(tag)).toString();
				String[] rows = Utilities.splitString(srows, ',');// 把表头字段切开
				// Values come back in srows order, so rvs[i] belongs to column rows[i].
				Object[] rvs = JDBC.sqlSelect2(sql);// t_gatheringpay里的字段的值
				Hashtable tagValues = new Hashtable();// 字段名到值的映射
				int _tag;
				_tag = CreateTAG("t_dincomandpay", "ddtag");// 获取t_dincomandpay的新ddtag
				tagValues.put("ddtag", Integer.valueOf(String.valueOf(_tag)));// 把t_dincomandpay的ddtag的值加到映射里
				for (int i = 0; i < rows.length; i++) {
					// Null values are left out because Hashtable rejects them, so those columns
					// are simply absent from the written record.
					if (rvs[i] != null)
						tagValues.put(rows[i], rvs[i]);// 把t_gatheringpay里表头的值加到映射里
				}
				jdr.updateRecord(tagValues);// 把映射中的值写入t_dincomandpay
				jdr.close();// 关闭
			} catch (Exception e) {
				e.printStackTrace();
				// A null message shows as "null", and returning false keeps the caller from
				// setting status 93.
				Message.showErrorDialog(String.valueOf(e.getMessage()));
				return false;
			}
			return true;
		}

		protected void onPostEditingValue(DataSet ds, TableColumn col) {
			super.onPostEditingValue(ds, col);
			if (col != null && col.cellId.equals("bcode")) {
				String bcode = (String) col.getDataSetValueAt(ds, -1);
				if (bcode != null) {

					try {
						// Single quotes are doubled so bcode stays a string literal in the SQL.
						String sql = new StringBuffer(
								"select hcode from t_contract where bcode ='")
								.append(bcode.replace("'", "''"))
								.append("' and s_tatus in(20)").toString();
						Object[] o = JDBC.sqlSelect2(sql);
						if (o != null) {
							// Each returned hcode serves as both stored value and displayed text;
							// if the query returns null, the previous choices stay.
							String[] s = new String[o.length];
							System.arraycopy(o, 0, s, 0, s.length);
							getColumn("hcode").createShortStringMapx(s, s);
							getColumn("hcode").options |= 33554432;
								
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
