/*
 * A dialog that lists records whose vid is null for one vno, lets the user pick rows and a date,
 * and passes the picked keys to ErpVoucherX.createVoucherWindow. The constructor reads ptype to
 * choose the screen. For "0", "1" or "2", jbInit builds an invoice query into queryDataSet1. Any
 * other value goes to jbInit1, which builds a query on t_dincomandpay into queryDataSet2. Both
 * paths share jdbTable1, startDate, database1 and the two buttons. create later reads whichever
 * dataset matches ptype, so ptype must not change after construction.
 */
package talbevex.ERPTrade;

import com.borland.dbswing.JdbTable;
import com.borland.dbswing.TableScrollPane;
import com.borland.dx.dataset.Column;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Types;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melrarix.awt.JTextFieldA;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;

public class PZXDlg extends JDialog {

	public JPanel panel1 = new JPanel();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	TableScrollPane tableScrollPane1 = new TableScrollPane();
	JdbTable jdbTable1 = new JdbTable();
	JLabel jLabel1 = new JLabel();
	/**
	 * Created only inside jbInit or jbInit1, so it stays null if the constructor fails before
	 * either runs; create reads its text as the voucher date.
	 */
	JTextFieldA startDate;
	JButton jButton1 = new JButton(); 
	JButton jButton2 = new JButton();
	// 数据集
	Database database1 = new Database();
	QueryDataSet queryDataSet1 = new QueryDataSet();
	Column column1 = new Column();
	Column column2 = new Column();
	Column column3 = new Column();
	Column column4 = new Column();
	/**
	 * Used only when ptype is not "0", "1" or "2"; it holds columns 5 to 12, while queryDataSet1
	 * holds columns 1 to 4.
	 */
	QueryDataSet queryDataSet2 = new QueryDataSet();
	Column column5 = new Column();
	Column column6 = new Column();
	Column column7 = new Column();
	Column column8 = new Column();
	Column column9 = new Column();
	Column column10 = new Column();
	Column column11 = new Column();
	Column column12 = new Column();
	// action侦听
	ButtonListener blisten = new ButtonListener();
	/**
	 * Chooses both the init path and the dataset that create reads; a null value throws inside the
	 * constructor's try, and the dialog is left without content.
	 */
	String ptype = "";
	/**
	 * Spliced into both SQL strings after passing through quote.
	 */
	String vno = "";

	public PZXDlg(String ptype,String vno) {
		// Owner is the main application frame; false makes the dialog non-modal, so showDialog
		// returns as soon as it is shown.
		this(MainFrame.getMainAppFrame(),"生成凭证",false,ptype,vno);
	}

	public PZXDlg(Frame frame,String title,boolean modal,String ptype,String vno) {
		super(frame,title,modal);
		try {
			this.ptype = ptype;
			this.vno = vno;
			jdbTable1.setRowHeaderVisible(false);
			if (ptype.equals("0") || ptype.equals("1") || ptype.equals("2"))
				jbInit();
			else
			    jbInit1();
		} catch (Exception ex) {
			// Any failure while building the layout or the queries is only printed; the caller
			// still gets a dialog, possibly half built.
			ex.printStackTrace();
		}
	}

	// 转义SQL字符串中的单引号
	private static String quote(String s) {
		// Doubling each single quote keeps the value inside the SQL literal, e.g. a'b becomes
		// a''b. A null input returns null, and StringBuffer.append then writes the text null into
		// the query.
		return s == null ? null : s.replace("'", "''");
	}

	private void jbInit() throws Exception {
		this.setSize(new Dimension(577, 360));
		panel1.setLayout(null);
		jTabbedPane1.setBounds(new Rectangle(12, 11, 428, 313));
		jLabel1.setRequestFocusEnabled(true);
		jLabel1.setText("凭证创建日期");
		jLabel1.setBounds(new Rectangle(454, 31, 95, 16));
		AidInputer aidinputer1=CalendarTable.createAidInputer();
		startDate=new JTextFieldA(null,12,1,aidinputer1);
		startDate.setBounds(new Rectangle(453, 52, 93, 22));
		jButton1.setBounds(new Rectangle(454, 143, 91, 25));
		jButton1.setText("创建");
		jButton1.addActionListener(blisten);
		// The other init path uses "create1"; ButtonListener sends both commands to the same
		// create call.
		jButton1.setActionCommand("create");
		jButton2.setBounds(new Rectangle(454, 205, 91, 25));
		jButton2.setText("放弃");
		jButton2.setActionCommand("cancel");
		jButton2.addActionListener(blisten);
		// 数据集
		database1.setJdbcConnection(JDBC.getDefaultJdbcConnection());
		// Joins t_invoice to bcode and dictinfo and keeps only rows for this vno whose vid is
		// null. The true argument lets the query run when the dataset opens.
		queryDataSet1.setQuery(new QueryDescriptor(database1, new StringBuffer("SELECT t_invoice.tag,t_invoice.icode,bcode.bname,dictinfo.cname FROM soft.dbo.t_invoice INNER JOIN bcode ON t_invoice.bcode = bcode.bcode INNER JOIN  dictinfo ON t_invoice.itype = dictinfo.code where dictinfo.dictid IN (7) and vno='").append(quote(vno)).append("' and vid is null").toString(),
				null, true, 0));
		jdbTable1.setDataSet(queryDataSet1);
		column1.setCaption("编号");
		column1.setColumnName("tag");
		column1.setDataType(com.borland.dx.dataset.Variant.STRING);
		column1.setPrecision(50);
		// tag is the key that create reads from each selected row.
		column1.setRowId(true);
		column1.setSchemaName("dbo");
		column1.setTableName("t_invoice");
		column1.setWidth(5);
		column1.setServerColumnName("tag");
		column1.setSqlType(Types.VARCHAR);
		column2.setCaption("发票号");
		column2.setColumnName("icode");
		column2.setDataType(com.borland.dx.dataset.Variant.STRING);
		column2.setPrecision(40);
		column2.setSchemaName("dbo");
		column2.setTableName("t_invoice");
		column2.setWidth(10);
		column2.setServerColumnName("icode");
		column2.setSqlType(Types.VARCHAR);
		column3.setCaption("部门人员");
		column3.setColumnName("bname");
		column3.setDataType(com.borland.dx.dataset.Variant.STRING);
		column3.setPrecision(16);
		column3.setSchemaName("dbo");
		column3.setTableName("t_invoice");
		column3.setWidth(10);
		column3.setServerColumnName("bname");
		column3.setSqlType(Types.VARCHAR);
		column4.setCaption("发票类型");
		column4.setColumnName("cname");
		column4.setDataType(com.borland.dx.dataset.Variant.STRING);
		column4.setPrecision(10);
		column4.setSchemaName("dbo");
		column4.setTableName("t_invoice");
		column4.setWidth(10);
		column4.setServerColumnName("cname");
		column4.setSqlType(Types.VARCHAR);
		// These persistent columns are matched to the select list by column name and supply the
		// captions and types shown in the table.
		queryDataSet1.setColumns(new Column[] {column1, column2, column3, column4});

		getContentPane().add(panel1);
		panel1.add(jTabbedPane1, null);
		panel1.add(jLabel1, null);
		panel1.add(startDate, null);
		panel1.add(jButton1, null);
		panel1.add(jButton2,null);
		jTabbedPane1.add(tableScrollPane1, "选择记录");
		tableScrollPane1.getViewport().add(jdbTable1, null);
	}

	private void jbInit1() throws Exception {
		this.setSize(new Dimension(577, 360));
		panel1.setLayout(null);
		jTabbedPane1.setBounds(new Rectangle(12, 11, 428, 313));
		jLabel1.setRequestFocusEnabled(true);
		jLabel1.setText("凭证创建日期");
		jLabel1.setBounds(new Rectangle(454, 59, 95, 16));
		AidInputer aidinputer1=CalendarTable.createAidInputer();
		startDate=new JTextFieldA(null,12,1,aidinputer1);
		startDate.setBounds(new Rectangle(453, 80, 93, 22));
		jButton1.setBounds(new Rectangle(454, 130, 91, 25));
		jButton1.setText("创建");
		jButton1.addActionListener(blisten);
		jButton1.setActionCommand("create1");
		jButton2.setBounds(new Rectangle(454, 172, 91, 25));
		jButton2.setText("放弃");
		jButton2.setActionCommand("cancel");
		jButton2.addActionListener(blisten);
		// 数据集
		database1.setJdbcConnection(JDBC.getDefaultJdbcConnection());
		// The initial "0" is always overwritten. "21" or "31" gives 1 and any other ptype gives 2,
		// e.g. "22" yields ptype in(2). The value is only ever a digit, so it is concatenated
		// without quoting.
		String type="0";
		if(ptype.equals("21") || ptype.equals("31"))
			type="1";
		else
			type="2";
		queryDataSet2.setQuery(new QueryDescriptor(database1, new StringBuffer("SELECT t_dincomandpay.dtag,t_dincomandpay.hcode,ccode.cname,bcode.bname,t_dincomandpay.fcode,t_dincomandpay.payfcy,t_dincomandpay.payusd,t_dincomandpay.payrmb FROM soft.dbo.t_dincomandpay INNER JOIN ccode ON ccode.ccode = t_dincomandpay.ccode INNER JOIN bcode ON bcode.bcode = t_dincomandpay.bcode where vno='").append(quote(vno)).append("' and vid is null and ptype in("+type+")").toString(),
				null, true, 0));
		column5.setCaption("编号");
		column5.setColumnName("dtag");
		// dtag is read with getInt in create and turned into text before it is joined into the key
		// list.
		column5.setDataType(com.borland.dx.dataset.Variant.INT);
		column5.setSchemaName("dbo");
		column5.setTableName("t_dincomandpay");
		column5.setWidth(5);
		column5.setServerColumnName("dtag");
		column5.setSqlType(Types.INTEGER);
		column6.setCaption("合同号");
		column6.setColumnName("hcode");
		column6.setDataType(com.borland.dx.dataset.Variant.STRING);
		column6.setPrecision(40);
		column6.setSchemaName("dbo");
		column6.setTableName("t_dincomandpay");
		column6.setWidth(10);
		column6.setServerColumnName("hcode");
		column6.setSqlType(Types.VARCHAR);
		column7.setCaption("客户");
		column7.setColumnName("cname");
		column7.setDataType(com.borland.dx.dataset.Variant.STRING);
		column7.setPrecision(16);
		column7.setSchemaName("dbo");
		column7.setTableName("t_dincomandpay");
		column7.setWidth(10);
		column7.setServerColumnName("cname");
		column7.setSqlType(Types.VARCHAR);
		column8.setCaption("人员");
		column8.setColumnName("bname");
		column8.setDataType(com.borland.dx.dataset.Variant.STRING);
		column8.setPrecision(16);
		column8.setSchemaName("dbo");
		column8.setTableName("t_dincomandpay");
		column8.setWidth(10);
		column8.setServerColumnName("bname");
		column8.setSqlType(Types.VARCHAR);
		column9.setCaption("币种");
		column9.setColumnName("fcode");
		column9.setDataType(com.borland.dx.dataset.Variant.STRING);
		column9.setPrecision(12);
		column9.setSchemaName("dbo");
		column9.setTableName("t_dincomandpay");
		column9.setWidth(5);
		column9.setServerColumnName("fcode");
		column9.setSqlType(Types.VARCHAR);
		column10.setCaption("外币发生额");
		column10.setColumnName("payfcy");
		column10.setDataType(com.borland.dx.dataset.Variant.BIGDECIMAL);
		column10.setPrecision(19);
		column10.setScale(4);
		column10.setSchemaName("dbo");
		column10.setTableName("t_dincomandpay");
		column10.setWidth(8);
		column10.setServerColumnName("payfcy");
		column10.setSqlType(Types.NUMERIC);
		column11.setCaption("美元发生额");
		column11.setColumnName("payusd");
		column11.setDataType(com.borland.dx.dataset.Variant.BIGDECIMAL);
		column11.setPrecision(19);
		column11.setScale(4);
		column11.setSchemaName("dbo");
		column11.setTableName("t_dincomandpay");
		column11.setWidth(8);
		column11.setServerColumnName("payusd");
		column11.setSqlType(Types.NUMERIC);
		column12.setCaption("人民币发生额");
		column12.setColumnName("payrmb");
		column12.setDataType(com.borland.dx.dataset.Variant.BIGDECIMAL);
		column12.setPrecision(19);
		column12.setScale(4);
		column12.setSchemaName("dbo");
		column12.setTableName("t_dincomandpay");
		column12.setWidth(8);
		column12.setServerColumnName("payrmb");
		column12.setSqlType(Types.NUMERIC);
		queryDataSet2.setColumns(new Column[] {column5, column6, column7, column8, column9, column10, column11, column12});
		// Unlike jbInit, the columns are set here before the table is bound to the dataset.
		jdbTable1.setDataSet(queryDataSet2);
		getContentPane().add(panel1);
		panel1.add(jTabbedPane1, null);
		panel1.add(jButton1, null);
		panel1.add(startDate, null);
		panel1.add(jButton2,null);
		panel1.add(jLabel1,null);
		jTabbedPane1.add(tableScrollPane1, "选择记录");
		tableScrollPane1.getViewport().add(jdbTable1, null);
	}

	/**
	 * Returns false only when no date was entered, which keeps the dialog open. After any caught
	 * exception it prints the trace and still returns true, so the listener hides the dialog.
	 */
	public boolean create() {
		try {
			String date = startDate.getText();
			if(date.equals("")) {
				Message.showErrorDialog("请选择日期");
				return false;
			}
			// Each dash-separated part is parsed in order into date2. More than three parts
			// overflow the array, and a non-numeric part fails parsing; both are caught below.
			// Fewer than three parts leave the remaining slots at zero.
			String[] date1 = Utilities.splitString(date,'-');
			int[] date2 = new int[3];
			for(int k = 0;k < date1.length;k++)
				date2[k] = Integer.valueOf(date1[k]).intValue();
			
			// Indexes of the highlighted table rows; goToRow moves the dataset cursor to each one
			// in turn. With nothing selected, tag stays empty and the call below still runs.
			int[] rows = jdbTable1.getSelectedRows();
			String tag = "",temp = "";
			for(int j = 0;j < rows.length;j++) {
				// This test repeats the constructor's, so it reads the dataset that was actually
				// built and filled.
				if(ptype.equals("0") || ptype.equals("1") || ptype.equals("2")) {
					queryDataSet1.goToRow(rows[j]);
					temp = queryDataSet1.getString("tag");
				} else {
					queryDataSet2.goToRow(rows[j]);
					temp = String.valueOf(queryDataSet2.getInt("dtag"));
				}
				
				// Builds a comma-separated key list, e.g. selected rows with dtag 5 and 9 give
				// "5,9".
				if(tag.equals(""))
					tag = temp;
				else
					tag = new StringBuffer(String.valueOf(tag)).append(",").append(temp).toString();
			}
			
			// The raw text date goes through Utilities.toDate, and the split integers go in as
			// date2; ptype and the key list pass through unchanged.
			ErpVoucherX.createVoucherWindow(0,"select * from hvoucher",date2,Utilities.toDate(date),-1,1,ptype,tag);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Only the most recent showDialog instance is held here. ButtonListener hides its own
	 * enclosing dialog, not this field. If showDialog never ran, the field is null.
	 */
	static PZXDlg dialog;
	
	/**
	 * Each call builds a new dialog and replaces the static field. Nothing here hides or disposes
	 * the previous one.
	 */
	public static void showDialog(String ptype,String vno) {
		dialog = new PZXDlg(ptype,vno);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog using the 577 by 360 size set during init, e.g. on a 1920-pixel-wide
		// screen x = (1920 - 577) / 2 = 671.
		dialog.setLocation((d.width - dialog.getSize().width) / 2,(d.height - dialog.getSize().height) / 2);
		dialog.setVisible(true);
	}

	class ButtonListener implements ActionListener {

		/**
		 * Hiding uses setVisible(false) on the enclosing dialog and never disposes it; cancel
		 * hides it without calling create.
		 */
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			if (command.equals("create")) {
				if(create())
					PZXDlg.this.setVisible(false);
			} else if (command.equals("create1")) {
				if(create())
					PZXDlg.this.setVisible(false);
			} else if (command.equals("cancel")) {
				PZXDlg.this.setVisible(false);
			}
		}
	}
}
