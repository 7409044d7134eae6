/*
 * Dialog panel that lists unlinked rows for one voucher number, lets the user pick several of them
 * plus a creation date, and passes the choice to ErpVoucherX.createVoucherWindow. The voucher type
 * picks the setup. Types "0", "1" and "2" list invoice rows from t_invoice. Types "01", "11",
 * "21", "22", "31" and "32" list rows from t_dincomandpay. Each setup builds its query first, then
 * the date field, the table and the column metadata. It then places the table's scroll pane below
 * the date field using the GridBag constraints from DialogPanel. On OK, the date text is split on
 * '-' and the selected rows' keys are joined with commas. Any other type runs neither setup, so
 * startDate stays null.
 */
package talbevex.ERPTrade;

import com.borland.dbswing.DBDisposeMonitor;
import com.borland.dbswing.JdbTable;
import com.borland.dbswing.TableScrollPane;
import com.borland.dx.dataset.Column;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.Load;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.sql.Types;

import javax.swing.JPanel;
import javax.swing.JTable;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;

public class PZDlg extends DialogPanel {
	JPanel contentPane = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	Database database1 = new Database();
	QueryDataSet queryDataSet1 = new QueryDataSet();
	TableScrollPane tableScrollPane1 = new TableScrollPane();
	/**
	 * The same table, dataset and eight Column objects are shared by both setups; each setup gives
	 * the columns its own names and captions.
	 */
	JdbTable jdbTable1 = new JdbTable();
	JTextFieldA startDate;
	DBDisposeMonitor dBDisposeMonitor1 = new DBDisposeMonitor();
	Column column0 = new Column();
	Column column1 = new Column();
	Column column2 = new Column();
	Column column3 = new Column();
	Column column4 = new Column();
	Column column5 = new Column();
	Column column6 = new Column();
	Column column7 = new Column();

	/**
	 * Replaced by the constructor. onOkExit reads it again to choose the key column.
	 */
	String vt="0";
	String vno="";

	public PZDlg(String vtype,String v)
	{
		vt=vtype;
		vno=v;
		// A null vtype throws here.
		if (vtype.equals("0")||vtype.equals("1")||vtype.equals("2"))
			InitDlg();
		else if(vtype.equals("01")||vtype.equals("11")||vtype.equals("21")||
				vtype.equals("22")||vtype.equals("31")||vtype.equals("32"))
			InitDlg01();
	}

	public void InitDataset() {
		try {
			String str = "";
			// quotes are doubled so the voucher number stays a literal
			str=new StringBuffer(" and t_invoice.vno='").append(vno == null ? null : vno.replace("'", "''")).append("' and vid is null").toString();
			// The connection is attached before the query is built on this Database.
			database1.setJdbcConnection(JDBC.getDefaultJdbcConnection());
			// str starts with " and", so it extends the existing WHERE clause. It keeps rows with
			// the given vno and a null vid.
			queryDataSet1.setQuery(new QueryDescriptor(database1,
					"SELECT t_invoice.tag,t_invoice.icode, bcode.bname,dictinfo.cname FROM t_invoice INNER JOIN bcode ON t_invoice.bcode = bcode.bcode INNER JOIN  dictinfo ON t_invoice.itype = dictinfo.code WHERE (dictinfo.dictid IN (7)) AND (t_invoice.itype = '0') "+str, null, true, Load.ALL));

		} catch (Exception e) {
			// Failures are only printed. The dialog still builds its table, but over a dataset
			// that may have no query.
			e.printStackTrace();
		}
	}

	public void InitDlg() {
		try {


			// The query has to be set up before the table is bound to queryDataSet1.
			InitDataset();

			AidInputer aidinputer1 = CalendarTable.createAidInputer();
			startDate = new JTextFieldA(null, 12, 1,
										aidinputer1);

			jdbTable1.setFont(new Font("宋体", Font.PLAIN, 12));
			jdbTable1.setPreferredSize(new Dimension(400, 300));
			jdbTable1.setVisible(true);
			jdbTable1.setAutoscrolls(true);
			jdbTable1.setDebugGraphicsOptions(0);
			jdbTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jdbTable1.setColumnHeaderVisible(true);
			jdbTable1.setDataSet(queryDataSet1);
			jdbTable1.setRowHeaderVisible(true);
			jdbTable1.setAutoSelection(true);
			jdbTable1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			column0.setCaption("编号");
			column0.setColumnName("tag");
			column0.setDataType(16);
			column0.setPrecision(40);
			column0.setServerColumnName("tag");
			column0.setSqlType(Types.VARCHAR);

			column1.setCaption("发票号");
			column1.setColumnName("icode");
			column1.setDataType(16);
			column1.setPrecision(40);
			column1.setServerColumnName("icode");
			column1.setSqlType(Types.VARCHAR);

			column2.setCaption("部门人员");
			column2.setColumnName("bname");
			column2.setDataType(16);
			column2.setPrecision(16);
			column2.setServerColumnName("bname");
			column2.setSqlType(Types.VARCHAR);

			column3.setCaption("发票类型");
			column3.setColumnName("cname");
			column3.setDataType(16);
			column3.setPrecision(100);
			column3.setServerColumnName("cname");
			column3.setSqlType(Types.VARCHAR);

			// Each setColumnName must match a name selected by the SQL in InitDataset.
			queryDataSet1.setColumns(new Column[] {
							column0, column1, column2, column3});

			tableScrollPane1.setPreferredSize(new Dimension(400, 300));
			tableScrollPane1.getViewport().add(jdbTable1, null);

			createPanel(this, new String[]  {"凭证创建日期"},new Component[] {startDate},15,20,8,30, 3, 5);
			initGBC();
			// initGBC resets gbc. Weights of 1.0 and BOTH fill let the table take all extra space,
			// at grid row 3 across two columns.
			gbc.insets=new Insets(0,20,10,20);
			gbc.weightx 			= 1.0;
			gbc.weighty 			= 1.0;
			gbc.gridy				= 3;
			gbc.gridwidth			= 2;
			gbc.fill 				= GridBagConstraints.BOTH;
			this.add(tableScrollPane1,gbc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitDataset01() {
		try {
			String str = "";
			// The SELECT here has no WHERE clause, so this filter starts with " where" rather than
			// " and".
			str=new StringBuffer(" where t_dincomandpay.vno='").append(vno == null ? null : vno.replace("'", "''")).append("' and vid is null").toString();
			database1.setJdbcConnection(JDBC.getDefaultJdbcConnection());
			queryDataSet1.setQuery(new QueryDescriptor(database1,
					 "SELECT t_dincomandpay.dtag,t_dincomandpay.hcode, ccode.cname, bcode.bname, t_dincomandpay.fcode,"+
					 "t_dincomandpay.payfcy, t_dincomandpay.payusd, t_dincomandpay.payrmb FROM"+
					 " t_dincomandpay INNER JOIN ccode ON ccode.ccode = t_dincomandpay.ccode INNER JOIN"+
					 " bcode ON bcode.bcode = t_dincomandpay.bcode "+str, null, true, Load.ALL));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InitDlg01() {
		try {


			InitDataset01();

			AidInputer aidinputer1 = CalendarTable.createAidInputer();
			startDate = new JTextFieldA(null, 12, 1,
										aidinputer1);

			jdbTable1.setFont(new Font("宋体", Font.PLAIN, 12));
			jdbTable1.setPreferredSize(new Dimension(400, 300));
			jdbTable1.setVisible(true);
			jdbTable1.setAutoscrolls(true);
			jdbTable1.setDebugGraphicsOptions(0);
			jdbTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			jdbTable1.setColumnHeaderVisible(true);
			jdbTable1.setDataSet(queryDataSet1);
			jdbTable1.setRowHeaderVisible(true);
			jdbTable1.setAutoSelection(true);
			jdbTable1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			column0.setCaption("编号");
			column0.setColumnName("dtag");
			column0.setDataType(16);
			column0.setPrecision(40);
			column0.setServerColumnName("dtag");
			column0.setSqlType(Types.VARCHAR);

			column1.setCaption("合同号");
			column1.setColumnName("hcode");
			column1.setDataType(16);
			column1.setPrecision(40);
			column1.setServerColumnName("hcode");
			column1.setSqlType(Types.VARCHAR);

			column2.setCaption("客户");
			column2.setColumnName("cname");
			column2.setDataType(16);
			column2.setPrecision(16);
			column2.setServerColumnName("cname");
			column2.setSqlType(Types.VARCHAR);

			column3.setCaption("部门");
			column3.setColumnName("bname");
			column3.setDataType(16);
			column3.setPrecision(100);
			column3.setServerColumnName("bname");
			column3.setSqlType(Types.VARCHAR);

			column4.setCaption("币种");
			column4.setColumnName("fcode");
			column4.setDataType(16);
			column4.setPrecision(100);
			column4.setServerColumnName("fcode");
			column4.setSqlType(Types.VARCHAR);

			column5.setCaption("外币");
			column5.setColumnName("payfcy");
			column5.setDataType(10);
			column5.setPrecision(100);
			column5.setServerColumnName("payfcy");
			column5.setSqlType(Types.VARCHAR);

			column6.setCaption("美元");
			column6.setColumnName("payusd");
			column6.setDataType(10);
			column6.setPrecision(100);
			column6.setServerColumnName("payusd");
			column6.setSqlType(Types.VARCHAR);

			column7.setCaption("人民币");
			column7.setColumnName("payrmb");
			column7.setDataType(10);
			column7.setPrecision(100);
			column7.setServerColumnName("payrmb");
			column7.setSqlType(Types.VARCHAR);

			// Like InitDlg, this registers column0 through column3 with the dataset.
			queryDataSet1.setColumns(new Column[] {
							column0, column1, column2, column3});

			tableScrollPane1.setPreferredSize(new Dimension(400, 300));
			tableScrollPane1.getViewport().add(jdbTable1, null);

			createPanel(this, new String[]
					{"凭证创建日期"},new Component[] {startDate},15,20,8,30, 3, 5);
			initGBC();
			gbc.insets=new Insets(0,20,10,20);
			gbc.weightx 			= 1.0;
			gbc.weighty 			= 1.0;
			gbc.gridy				= 3;
			gbc.gridwidth			= 2;
			gbc.fill 				= GridBagConstraints.BOTH;
			this.add(tableScrollPane1,gbc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean onOkExit() {
		try {
			// The date text is expected as three '-'-separated numbers, for example "a-b-c", which
			// fill cdat[0], cdat[1] and cdat[2].
			String date=startDate.getText();
			String []str=Utilities.splitString(date,'-');
			int []cdat=new int[3];
			// More than three parts overflow cdat and a non-numeric part throws. Either way the
			// catch below prints the error. Fewer parts leave the later entries at 0.
			for (int k=0;k<str.length;k++)
				cdat[k]=Integer.valueOf(str[k]).intValue();
			// Each selected index is used directly as a dataset row in goToRow.
			int[] i=jdbTable1.getSelectedRows();
			String tag="";
			String temp="";
			for (int j=0;j<i.length;j++)
			{
				queryDataSet1.goToRow(i[j]);
				// Invoice rows key on the string tag, the others on the string dtag.
				if(vt.equals("0")||vt.equals("1")||vt.equals("2"))
					temp=queryDataSet1.getString("tag");
				else  temp=queryDataSet1.getString("dtag");
				// Keys are joined with commas: rows with keys A1, A2 and A3 give "A1,A2,A3". With
				// no selection the string stays empty.
				if(tag.equals("")) tag=temp;
				else tag=new StringBuffer(tag).append(",").append(temp).toString();
			}
			// The window receives the parsed date parts, the same text converted by
			// Utilities.toDate, the voucher type and the joined keys.
			ErpVoucherX.createVoucherWindow(0,"select * from hvoucher",cdat,Utilities.toDate(date),-1,
											1,vt,tag);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The error path also returns true, so the caller gets the same result whether or not the
		// voucher window was created.
		return true;
	}
}
