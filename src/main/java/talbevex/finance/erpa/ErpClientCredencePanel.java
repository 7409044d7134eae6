/*
 * Builds a Swing panel that reads voucher rows from the database and computes, for each client, a
 * lateness score weighted by amount. Clicking the query button checks the dates, builds three SQL
 * statements in getSql and starts this object as a thread. Its run0 merges two key-sorted result
 * sets: debit rows (vdc>0), grouped by the checkHeads key, and credit rows (vdc<0), taken as
 * payments against each group. Each payment or unpaid remainder becomes a detail row weighted by
 * amount times days, and each client's sums become a client row. refreshTable then picks the first
 * client, and the detail view shows only that client's rows through filterRow; show must run
 * before any query so initTable has created the data sets.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import melrarix.awt.JTextFieldA;
import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * Serves as the row filter for the detail view and as the Runnable for the background computation,
 * so both share the fields below.
 */
public class ErpClientCredencePanel extends JPanel implements RowFilterListener, Runnable {
	/**
	 * Each character c adds the key column ivoucher.<c>code. The first key column also groups rows
	 * by client; for example "cb" keys on ivoucher.ccode, then ivoucher.bcode.
	 */
	String checkHeads;

	JTextFieldA acodeField;
	JTextFieldA bcodeField;
	JTextFieldA ccodeField;
	/**
	 * Defaults to the first of January of the current year.
	 */
	JTextField beginDateField = new JTextField(Utilities.yearRightNow + "-01-01");
	/**
	 * Defaults to today, with month and day padded to two digits, so month 3 becomes "03".
	 */
	JTextField endDateField = new JTextField("" + Utilities.yearRightNow + '-' + (Utilities.monthRightNow<10?"0":"") + Utilities.monthRightNow + '-' + (Utilities.dayRightNow<10?"0":"")+ Utilities.dayRightNow);

	private JButton okButton = new JButton("查  询");

	GridTable clientTable = new ErpClientCredencePanelClientTable(this);

	GridTable detailTable = new ErpClientCredencePanelDetailTable(this);

	DataSetView detailDataSetView;
	TableDataSet clientTableDataSet;
	TableDataSet detailTableDataSet;

	/**
	 * The client shown in the detail view; filterRow compares each detail row's ccode to it, and
	 * refreshTable sets it.
	 */
	String theCCode = "";

	private Variant variant = new Variant();
	/**
	 * Zero at scale 2, used to reset every accumulator so sums keep two decimals.
	 */
	private BigDecimal zeroBigDecimal = (new BigDecimal(0)).setScale(2,BigDecimal.ROUND_HALF_UP);
	
	/**
	 * One-row buffer for the credit result set. A null element 0 means no row is held, so the next
	 * insertDetailTableDataSet pass reads a fresh one.
	 */
	private Object[] tmpDetail;
	/**
	 * Sum of amount times days over the current client's detail rows.
	 */
	private BigDecimal clientCrdNumerator;
	/**
	 * Sum of the current client's debit amounts; a group whose own sum is not positive is taken
	 * back out.
	 */
	private BigDecimal clientCrdDenomirator;
	/**
	 * The same two sums, for the current key group only.
	 */
	private BigDecimal crdNumerator;
	private BigDecimal crdDenomirator;
	/**
	 * Sum of clientCrdNumerator over every client row written; refreshTable divides it by the
	 * client row count.
	 */
	private BigDecimal totalClientCrdNumerator;
	/**
	 * Passed as an array to the client grid's bottom row. refreshTable writes element 0, and
	 * okButton_actionPerformed clears it.
	 */
	private BigDecimal averageCredence[] = new BigDecimal[1];
	
	/**
	 * The three statements from getSql: the count, the debit rows and the credit rows.
	 */
	private String[] sqlStatment;
	private Calendar beginDate;
	private Calendar endDate;
	
	private ErpdataDataWindow dw = new ErpdataDataWindow();

	/**
	 * Number of the current key group within its client, starting at 1; written to the id column
	 * of the group's first detail row.
	 */
	private int serialNO = 1;
	/**
	 * True once the current key group has written id and rmb0, so later rows of that group leave
	 * them empty.
	 */
	private boolean bSerialNO;

	/**
	 * Each code field gets a SelectCodeDialog over its code table, and the department list is
	 * narrowed to ErpConfig.curUserBCode when that is set. Any exception is printed and leaves the
	 * panel partly built.
	 */
	public ErpClientCredencePanel(String checkHeads){
		this.checkHeads = checkHeads;
		try {
			String sql = "select acode,aname,shortcode from acode where (" + JDBC.sqlModFunction("property", 16) + ">=8) order by acode";
			SelectCodeDialog scd = new SelectCodeDialog(sql);
			scd.setOption(8, false);
			scd.setParam(0, 1, 2, 25, "科目");
			acodeField = new JTextFieldA("1%", 0, 1, scd);

			sql = "select bcode,bname,shortcode from bcode where (bcode<>' ')";
			if(ErpConfig.curUserBCode != null){
				String af = Utilities.filterFormat(" or ", "bcode like '%0%'", null, ErpConfig.curUserBCode);
				sql += " and (" + af + ")";
			}
			sql += " order by bcode";
			scd = new SelectCodeDialog(sql);
			scd.setOption(8, false);
			scd.setParam(0, 1, 2, 25, "部门");
			bcodeField = new JTextFieldA(1, scd);

			sql = "select ccode,cname,shortcode from ccode where (ccode<>' ') order by ccode";
			int cClen = ErpPubl.getLevlLen("ccode", 10, "<=");
			scd = new SelectCodeDialog(sql);
			scd.setOption(8, false);
			// The client dialog's flag is 17, or 25 when ErpPubl.getLevlLen reports a positive
			// level length.
			int flag = 16 + 1;
			if(cClen > 0)
				flag += 8;
			scd.setParam(0, 1, 2, flag, "客户");
			ccodeField = new JTextFieldA(1, scd);

			jbInit();
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Keeps detail rows whose ccode equals theCCode. If reading the row throws, the exception is
	 * printed and the row gets neither add nor ignore.
	 */
	public void filterRow(ReadRow row,RowFilterResponse response) {
		try{
			if(row.getString("ccode").equals(theCCode)){
				response.add();
			}else{
				response.ignore();
			}
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Lays out the query area (title, code fields, date range, query button) at the top and the
	 * operator and date status bar at the bottom. The grids are added later by initTable.
	 */
	private void jbInit() throws Exception {
		Dimension frameSize = MainFrame.getDesktopPane().getSize();

		// Sized to the desktop pane minus a small margin.
		this.setPreferredSize(new Dimension(frameSize.width - 6, frameSize.height - 24));
		this.setLayout(new BorderLayout());

		{
			JPanel parametePanel = new JPanel(new BorderLayout());
			add(parametePanel, BorderLayout.NORTH);

			JPanel SearchPanel = new JPanel(new GridLayout());
			SearchPanel.setBorder(BorderFactory.createEtchedBorder());
			parametePanel.add(SearchPanel, BorderLayout.CENTER);

			SearchPanel.add(new JLabel("科目：", JLabel.RIGHT), new Rectangle(0, 20, 5, 30));
			SearchPanel.add(acodeField, new Rectangle(5, 20, 12, 30));
			SearchPanel.add(new JLabel("部门：", JLabel.RIGHT), new Rectangle(17, 20, 4, 30));
			SearchPanel.add(bcodeField, new Rectangle(21, 20, 10, 30));
			SearchPanel.add(new JLabel("客户：", JLabel.RIGHT), new Rectangle(31, 20, 4, 30));
			SearchPanel.add(ccodeField, new Rectangle(35, 20, 12, 30));

			SearchPanel.add(new JLabel(), new Rectangle(47, 60, 1, 30));

			SearchPanel.add(new JLabel("起始日期：", JLabel.RIGHT), new Rectangle(0, 60, 8, 30));
			SearchPanel.add(beginDateField, new Rectangle(8, 60, 10, 30));
			SearchPanel.add(new JLabel("终止日期：", JLabel.RIGHT), new Rectangle(18, 60, 8, 30));
			SearchPanel.add(endDateField, new Rectangle(26, 60, 10, 30));

			okButton.setDefaultCapable(false);
			okButton.setFont(new Font("Serif", Font.PLAIN, 12));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButton_actionPerformed(e);
				}
			});
			SearchPanel.add(okButton,         new Rectangle(36, 60, 10, 30));

			SearchPanel.add(new JLabel(), new Rectangle(46, 60, 1, 30));

			JPanel panel = new JPanel(new FlowLayout());
			panel.setBorder(BorderFactory.createEtchedBorder());
			parametePanel.add(panel, BorderLayout.NORTH);

			JLabel label = new JLabel("客  户  资  信  分  析", JLabel.CENTER);
			label.setForeground(Color.red);
			label.setFont(new Font("Serif", Font.PLAIN, 20));
			panel.add(label, null);

		}

		JPanel statusPanel = new JPanel(new GridLayout());
		statusPanel.setBorder(BorderFactory.createEtchedBorder());
		statusPanel.add(new JLabel(new StringBuffer("操作员： ").append(ErpdataConfig.currentConfig.userName).toString(), JLabel.CENTER), null);
		statusPanel.add(new JLabel(new StringBuffer("当前日期：").append(Utilities.yearRightNow).append('-').append(Utilities.monthRightNow>=10?"":"0").append(Utilities.monthRightNow).append('-').append(Utilities.dayRightNow>=10?"":"0").append(Utilities.dayRightNow).toString(), JLabel.CENTER), null);
		add(statusPanel,BorderLayout.SOUTH);
	}

	/**
	 * initTable has to come first, because it creates and registers the data sets the frame is
	 * built around.
	 */
	public void show(){
		try{
			initTable();
			dw.createSqlInternalFrame("客户资信分析", this,new JComponent[]{clientTable, detailTable}, clientTable);
		} catch(Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * The client data set holds per-client sums and their quotient, credence. The detail data set
	 * holds every client's detail rows, and the view over it shows one client at a time through
	 * filterRow.
	 */
	void initTableDataSet() {
		try {
			clientTableDataSet = new TableDataSet();
			ErpPubl.addColumns(clientTableDataSet, new String[]{"ccode", "credence_numerator", "credence_denomirator", "credence"}, new int[]{16, 10, 10, 10});
			// Client rows are kept sorted by credence_numerator, then ccode, so the first row
			// decides which client the detail view opens on.
			clientTableDataSet.setSort(new SortDescriptor(null, new String[]{"credence_numerator", "ccode"}, null, true, true, null));
			clientTableDataSet.open();
			dw.addDataSet(clientTableDataSet);

			detailTableDataSet = new TableDataSet();
			ErpPubl.addColumns(detailTableDataSet, new String[]{"id","ccode", "year", "month", "vdate", "vtype", "vno", "expl", "odate", "rmb", "days", "credence_numerator", "rdate", "rmb0"}, new int[]{4, 16, 4, 4, 15, 4, 4, 16, 15, 10, 4, 10, 15, 10});
			detailTableDataSet.open();

			detailDataSetView = new DataSetView();
			detailDataSetView.setStorageDataSet(detailTableDataSet);
			detailDataSetView.addRowFilterListener(this);
			detailDataSetView.open();
			dw.addDataSet(detailDataSetView);
			dw.addDataSet(detailTableDataSet);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Builds both grids over the data sets and places them side by side in a split pane, with the
	 * client grid on the left.
	 */
	void initTable() {
		initTableDataSet();

		clientTable.setBottomFixedRows(1);
		clientTable.setRwFlags(1, true);
		clientTable.addColumns(new String[]{"ccode", "credence_numerator"}, new String[]{"客户", "违约度"});
		TableColumn column = clientTable.getColumn("ccode");
		ErpPubl.setTableColumnProperty(null, column, 5, 22, false, -1, "ccode", "cname");
		column.setBottomValue(new Object[]{"5E735747"});
		column = clientTable.getColumn("credence_numerator");
		column.setBottomValue(averageCredence);
		clientTable.setDataSet(clientTableDataSet);
		clientTable.initial();

		detailTable.setBottomFixedRows(1);
		detailTable.setAcceptActionCommands(new String[]{"viewdetail"});
		detailTable.setRwFlags(1, true);
		detailTable.addColumns(new String[]{"id", "rdate", "rmb0", "odate", "expl", "rmb", "days", "credence_numerator"}, new String[]{"序号", "预收日期", "应收金额", "收款日期", "摘要", "收款额/剩余额", "逾期天数", "违约度"});

		column = detailTable.getColumn("id");
		column.setDisplayWidth(32);
		column = detailTable.getColumn("rdate");
		column.setBottomValue(new Object[]{"合计"});
		column.setDisplayWidth(96);
		column = detailTable.getColumn("odate");
		column.setDisplayWidth(96);
		column = detailTable.getColumn("expl");
		column.setDisplayWidth(72);
		column = detailTable.getColumn("credence_numerator");
		// The detail grid's bottom totals come from clientTableDataSet through
		// TableColumnSumAggObjectGetter: credence_numerator under credence_numerator, and
		// credence_denomirator under rmb0.
		column.setBottomValue(new Object[]{new TableColumnSumAggObjectGetter(clientTableDataSet, "credence_numerator", column)});

		column = detailTable.getColumn("rmb0");
		column.setBottomValue(new Object[]{new TableColumnSumAggObjectGetter(clientTableDataSet, "credence_denomirator", column)});

		detailTable.setDataSet(detailDataSetView);
		detailTable.initial();

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new ScrollBarPanel(clientTable, 3), new ScrollBarPanel(detailTable, 3));
		splitPane.setUI(new NoKeyActionsSplitPaneUI());

		Dimension d = new Dimension(400,0);
		clientTable.setPreferredSize(d);
		clientTable.setMinimumSize(d);
		if(MainApp.javaVersion >= 304)
			splitPane.setResizeWeight(0.4);

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Doubles each single quote so typed text stays inside the SQL string literal; for example,
	 * O'Neil becomes O''Neil.
	 */
	private static String quoteLiteral(String s){
		return s.replace("'", "''");
	}

	/**
	 * Builds one shared where clause and three statements from it. Both row queries are ordered by
	 * the key so run0 can merge them.
	 */
	private String[] getSql(Calendar beginDate, Calendar endDate){
		String key = "", dbd = "";
		for(int i = 0; i<checkHeads.length(); i++){
			if(i > 0)
				key += ",";
			key += "ivoucher." + checkHeads.charAt(i) + "code";
		}

		// Joins each voucher to its acode row and keeps only rows with month not 0, account codes
		// starting with 1, vdate in the inclusive range, and the property test from
		// JDBC.sqlModFunction. Calendar months count from 0, hence the +1.
		dbd = "where (ivoucher.acode=acode.acode) and (month<>0) and (ivoucher.acode like '1%') and (vdate>=" + JDBC.sqlDateConstant(beginDate.get(Calendar.YEAR), beginDate.get(Calendar.MONTH) + 1, beginDate.get(Calendar.DATE)) + ") and (vdate<=" + JDBC.sqlDateConstant(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.DATE)) + ") and (" + JDBC.sqlModFunction("property", 16) + ">=8)";

		// Each non-empty code field adds an OR condition that Utilities.filterFormat builds from
		// its quoted text.
		String s = acodeField.getText();
		if(s != null){
			s = s.trim();
			if(!s.equals("")){
				String af = Utilities.filterFormat(" or ", "ivoucher.acode like '%0%'", null, quoteLiteral(s));
				dbd += " and (" + af + ")";
			}
		}
		s = bcodeField.getText();
		if(s != null){
			s = s.trim();
			if(!s.equals("")){
				String af = Utilities.filterFormat(" or ", "ivoucher.bcode like '%0%'", null, quoteLiteral(s));
				dbd += " and (" + af + ")";
			}
		}
		s = ccodeField.getText();
		if(s != null){
			s = s.trim();
			if(!s.equals("")){
				String af = Utilities.filterFormat(" or ", "ivoucher.ccode like '%0%'", null, quoteLiteral(s));
				dbd += " and (" + af + ")";
			}
		}

		// The user's department limit applies whatever the department field holds.
		if(ErpConfig.curUserBCode != null){
			String af = Utilities.filterFormat(" or ", "ivoucher.bcode like '%0%'", null, ErpConfig.curUserBCode);
			dbd += " and (" + af + ")";
		}

		String[] sqlStatment = new String[3];

		// Counts the debit rows, used only as the progress bar's maximum.
		sqlStatment[0] = "select count(*) from ivoucher,acode " + dbd + " and (vdc>0)";
		sqlStatment[1] = "select " + key + ",rdate,odate,vdate,rmb from ivoucher,acode " + dbd + " and (vdc>0) order by " + key;
		// Credit rows carry the extra fields that payment rows display, and the order after the
		// key sets the order in which payments are matched.
		sqlStatment[2] = "select " + key + ",odate,vdate,rmb,year,month,vtype,vno,expl from ivoucher,acode " + dbd + " and (vdc<0) order by " + key + ",year,month,vdate,vtype,vno";
		return sqlStatment;
	}

	/**
	 * closeLock is raised and the button disabled before run0, then both are restored in finally,
	 * so they balance even if run0 throws.
	 */
	public void run(){
		try{
			ErpdataDataWindow dw = this.dw;
			dw.closeLock++;
			okButton.setEnabled(false);
			run0();
		}finally{
			ErpdataDataWindow dw = this.dw;
			dw.closeLock--;
			okButton.setEnabled(true);
		}
	}

	/**
	 * Walks the debit rows in key order. Within a key group it sums amounts into crdDenomirator
	 * and keeps the earliest due date. When the key changes it flushes the previous group; when
	 * the first key column changes it writes the previous client's row. The group flush comes
	 * first, so the client row includes its last group's numerator.
	 */
	public void run0(){
		// Paired with the call in finally, which runs on every exit, including the early return.
		clientTable.fireEnableDataSetEvent(false, clientTableDataSet);
		ProgressBar progressBar = null;
		Statement dstat = null;
		Statement cstat = null;
		ResultSet drs = null;
		ResultSet crs = null;
		try{
			// Old results are removed first, so an empty or failed run leaves empty tables.
			clientTableDataSet.deleteAllRows();
			clientTableDataSet.post();
			detailTableDataSet.deleteAllRows();
			detailTableDataSet.post();
			int maxCount = 0;
			Object obj = JDBC.sqlSelect1(sqlStatment[0]);
			if(obj != null)
				maxCount = ((Number)obj).intValue();
			// Nothing to compute. finally still refreshes the tables, and its progressBar.dispose
			// throws on null, which is swallowed.
			if(maxCount <= 0)
				return;

			progressBar = new ProgressBar("资信计算", maxCount);
			dstat = JDBC.getDefaultJdbcConnection().createStatement();
			drs = dstat.executeQuery(sqlStatment[1]);
			cstat = JDBC.getDefaultJdbcConnection().createStatement();
			crs = cstat.executeQuery(sqlStatment[2]);
			// buffer holding the current, not yet consumed row of the credit query
			if(tmpDetail == null)
				tmpDetail = new Object[crs.getMetaData().getColumnCount()];
			// Clears any row left from an earlier run so the first match reads afresh.
			tmpDetail[0] = null;

			int keyLen = checkHeads.length();
			String[] dk = new String[keyLen];
			String[] lastDk = new String[keyLen];
			for(int i=0; i<keyLen; i++)
				lastDk[i] = "";

			Timestamp vdate = null;

			String lastCCode = "";
			int tmpInt = 0;
			Object tmpObj;
			BigDecimal tmpDecimal;
			int rowNo = 0;
			while(drs.next()){
				progressBar.setProgressValue(++rowNo);
				for(int i=0; i<keyLen; i++)
					dk[i] = drs.getString(i+1);
				// The key differs from the previous row's, so the previous group is complete. On
				// the first row lastDk[0] is "" and nothing is flushed.
				if(compare(dk, lastDk) != 0){
					if(!lastDk[0].equals("")){
						// A group whose debit sum is above zero is matched against payments.
						// Otherwise its non-positive sum is removed from the client total; for
						// example, a group summing to -50.00 adds 50.00 back.
						if(crdDenomirator.signum() > 0){
							insertDetailTableDataSet(crs, lastDk, vdate, endDate);
						}else{
							clientCrdDenomirator = clientCrdDenomirator.subtract(crdDenomirator);
						}
					}
					// Counts groups. When the client also changes just below, serialNO is reset to
					// 1, so a client's first group is numbered 1 and its second 2.
					serialNO++;
					bSerialNO = false;

					for(int i=0; i<keyLen; i++)
						lastDk[i] = dk[i];
					crdNumerator = zeroBigDecimal;
					crdDenomirator = zeroBigDecimal;
					vdate = null;
				}
				// The first key column changed, so the previous client's row is written, but only
				// when its debit sum is positive.
				if(!lastCCode.equals(dk[0])){
					if(!lastCCode.equals("") && clientCrdDenomirator.signum() > 0){
						insertClientTableDataSet(lastCCode);
					}
					serialNO = 1;
					lastCCode = dk[0];
					clientCrdNumerator = zeroBigDecimal;
					clientCrdDenomirator = zeroBigDecimal;
				}

				// The debit columns after the key are rdate, odate, vdate and rmb. The due date is
				// rdate, or odate when rdate is null, or vdate when both are null.
				tmpInt = keyLen + 1;
				tmpObj = drs.getObject(tmpInt++);
				Timestamp rdate = (Timestamp)tmpObj;
				tmpObj = drs.getObject(tmpInt++);
				if(rdate == null)
					rdate = (Timestamp)tmpObj;
				tmpObj = drs.getObject(tmpInt++);
				if(rdate == null)
					rdate = (Timestamp)tmpObj;

				// Keeps the group's earliest due date, against which every payment and the
				// remainder are measured.
				if(vdate == null || rdate.getTime() < vdate.getTime())
					vdate = rdate;
				tmpObj = drs.getObject(tmpInt++);
				if(tmpObj != null){
					tmpDecimal = Type.toBigDecimal((Number)tmpObj, 2);

					crdDenomirator = crdDenomirator.add(tmpDecimal);
					clientCrdDenomirator = clientCrdDenomirator.add(tmpDecimal);
				}
			}
			// Flushes the last group and the last client after the loop, by the same rules as
			// inside it.
			if(!lastDk[0].equals("")){
				if(crdDenomirator.signum() > 0){
					insertDetailTableDataSet(crs, lastDk, vdate, endDate);
				}else{
					clientCrdDenomirator = clientCrdDenomirator.subtract(crdDenomirator);
				}
			}
			if(!lastCCode.equals("") && clientCrdDenomirator.signum() > 0){
				insertClientTableDataSet(lastCCode);
			}
		} catch (Exception e2) {
			e2.printStackTrace(Message.out);
		} finally{
			clientTable.fireEnableDataSetEvent(true, clientTableDataSet);
			try {
				progressBar.dispose();
			} catch (Exception e1) {}
			try {
				drs.close();
			} catch (Exception e1) {}
			try {
				crs.close();
			} catch (Exception e1) {}
			try {
				dstat.close();
			} catch (Exception e1) {}
			try {
				cstat.close();
			} catch (Exception e1) {}
			try {
				refreshTable();
			} catch (Exception e1) {}		
		}
	}
	
	/**
	 * Writes the part of the group's debit sum not covered by matched payments, weighted by
	 * ErpPubl.diffDate between endDate and the group's earliest due date. For example, debits of
	 * 1500.00, payments of 1000.00 and 30 days give rmb 500.00 and credence_numerator 15000.00.
	 */
	void insertLastBalanceCredence(String firstCode, BigDecimal sumRmbBalance, Timestamp vdate, Calendar endDate) throws DataSetException{
		BigDecimal rmb = crdDenomirator.subtract(sumRmbBalance);
		// Fully paid or overpaid groups get no remainder row.
		if(rmb.signum() <= 0)
			return;
		
		int days = ErpPubl.diffDate(endDate.getTime(), vdate);
		if(days <= 0)
			days = 0;
		detailTableDataSet.insertRow(false);
		// Only the group's first detail row carries the id and the full debit sum in rmb0.
		if(!bSerialNO){
			bSerialNO = true;
			detailTableDataSet.setInt("id", serialNO);
			detailTableDataSet.setBigDecimal("rmb0", crdDenomirator);
		}
		detailTableDataSet.setString("ccode", firstCode);
		detailTableDataSet.setTimestamp("rdate", vdate);
		detailTableDataSet.setString("expl", "剩余金额");
		
		detailTableDataSet.setBigDecimal("rmb", rmb);
		detailTableDataSet.setInt("days", days);
		// The product is formed as a double and rounded half-up to 2 decimals, then added to both
		// the group and client numerators.
		BigDecimal rowCredencer = (new BigDecimal(rmb.doubleValue() * days)).setScale(2,BigDecimal.ROUND_HALF_UP);
		detailTableDataSet.setBigDecimal("credence_numerator", rowCredencer);
		detailTableDataSet.post();

		crdNumerator = crdNumerator.add(rowCredencer);
		clientCrdNumerator = clientCrdNumerator.add(rowCredencer);
	}

	/**
	 * Compares equal-length key arrays in order with String.compareTo. The merge in
	 * insertDetailTableDataSet relies on both result sets being sorted in this same order.
	 */
	int compare(String[] key1, String[] key2){
		for(int i=0; i<key1.length; i++){
			int a = key1[i].compareTo(key2[i]);
			if(a != 0)
				return a;
		}
		return 0;
	}

	// matches the sorted credit rows against the given key, then records the unpaid remainder
	void insertDetailTableDataSet(ResultSet rs, String key[], Timestamp vdate, Calendar endDate) throws DataSetException, SQLException{
		// Merge step that reads credit rows into tmpDetail. Rows with a smaller key are dropped,
		// rows with an equal key are recorded as payments, and the first larger key stops the loop
		// and stays in tmpDetail for the next group. sumRmbBalance totals the recorded payments
		// for the remainder.
		BigDecimal sumRmbBalance = zeroBigDecimal;

		String tmpKey[] = new String[key.length];

		do{
			if(tmpDetail[0] == null){
				if(!rs.next())
					break;
				for(int i = 0; i<tmpDetail.length; i++)
					tmpDetail[i] = rs.getObject(i+1);
			}
			// A null first key column is treated like the end of the credit rows.
			if(tmpDetail[0] == null){
				break;
			}
			for(int j = 0; j<key.length; j++)
				tmpKey[j] = (String)tmpDetail[j];
			int compared = compare(tmpKey, key);
			if(compared == 0){
				BigDecimal rowRmb;
				Timestamp tmpDate;
				// The credit columns after the key are odate, vdate, rmb, then year, month, vtype,
				// vno and expl; a null rmb counts as zero.
				if(tmpDetail[key.length+2] != null)
					rowRmb = Type.toBigDecimal((Number)tmpDetail[key.length+2], 2);
				else
					rowRmb = zeroBigDecimal;
				tmpDate = (Timestamp)tmpDetail[key.length];
				Timestamp vdatea = (Timestamp)tmpDetail[key.length+1];
				// The payment date is odate, else vdate, and a day count below zero becomes 0. For
				// example, 1000.00 at 15 days gives credence_numerator 15000.00.
				int theDates = ErpPubl.diffDate(tmpDate != null ? tmpDate:vdatea, vdate);
				if(theDates <= 0)
					theDates = 0;
					
				// Payments of zero or less are consumed without a row and do not reduce the
				// remainder.
				if(rowRmb.signum() > 0){
					detailTableDataSet.insertRow(false);
					if(!bSerialNO){
						bSerialNO = true;
						detailTableDataSet.setInt("id", serialNO);
						detailTableDataSet.setBigDecimal("rmb0", crdDenomirator);
					}
					detailTableDataSet.setString("ccode", key[0]);
					detailTableDataSet.setTimestamp("rdate", vdate);

					detailTableDataSet.setTimestamp("odate", tmpDate != null ? tmpDate:vdatea);
					detailTableDataSet.setTimestamp("vdate", vdatea);
					detailTableDataSet.setBigDecimal("rmb", rowRmb);
					sumRmbBalance = sumRmbBalance.add(rowRmb);
	
					detailTableDataSet.setInt("days", theDates);
					BigDecimal rowCredencer = (new BigDecimal(rowRmb.doubleValue() * theDates)).setScale(2,BigDecimal.ROUND_HALF_UP);
					detailTableDataSet.setBigDecimal("credence_numerator", rowCredencer);
					crdNumerator = crdNumerator.add(rowCredencer);
					clientCrdNumerator = clientCrdNumerator.add(rowCredencer);
	
					int i = key.length + 3;
					detailTableDataSet.setInt("year", ((Number)tmpDetail[i++]).intValue());
					detailTableDataSet.setInt("month", ((Number)tmpDetail[i++]).intValue());
					detailTableDataSet.setInt("vtype", ((Number)tmpDetail[i++]).intValue());
					detailTableDataSet.setInt("vno", ((Number)tmpDetail[i++]).intValue());
					detailTableDataSet.setString("expl", (String)tmpDetail[i++]);
					detailTableDataSet.post();
				}
				// Marks the buffered row as used so the next pass reads another.
				tmpDetail[0] = null;
			}else if(compared < 0){
				// A credit row with no matching debit group at this point, so it is discarded.
				tmpDetail[0] = null;
			}else{
				// Belongs to a later group, so it stays in tmpDetail.
				break;
			}
		}while(true);

		insertLastBalanceCredence(key[0], sumRmbBalance, vdate, endDate);
	}

	/**
	 * credence is the numerator divided by the denominator, at 2 decimals rounded half-up; for
	 * example, 15000.00 / 1500.00 = 10.00. Only clients with a nonzero denominator add to
	 * totalClientCrdNumerator.
	 */
	void insertClientTableDataSet(String ccode) throws DataSetException{
		clientTableDataSet.insertRow(false);
		clientTableDataSet.setString("ccode", ccode);
		clientTableDataSet.setBigDecimal("credence_numerator", clientCrdNumerator);
		clientTableDataSet.setBigDecimal("credence_denomirator", clientCrdDenomirator);
		if(clientCrdDenomirator.signum() != 0){
			BigDecimal crdMean = clientCrdNumerator.divide(clientCrdDenomirator, 2, BigDecimal.ROUND_HALF_UP);
			clientTableDataSet.setBigDecimal("credence", crdMean);
			totalClientCrdNumerator = totalClientCrdNumerator.add(clientCrdNumerator);
		}
		clientTableDataSet.post();
	}

	/**
	 * Selects the first client in sort order for the detail view. It sets the average to
	 * totalClientCrdNumerator divided by the client row count; for example, 30000.00 over 3 rows
	 * gives 10000.00. With no rows, theCCode stays "" and the average is left unchanged.
	 */
	void refreshTable() throws DataSetException{
		clientTable.refreshPaint();
		clientTable.repaint();
		theCCode = "";
		int maxRows = clientTableDataSet.getRowCount();
		if(maxRows > 0){
			clientTableDataSet.first();
			theCCode = clientTableDataSet.getString("ccode");
			averageCredence[0] = (new BigDecimal(totalClientCrdNumerator.doubleValue() / maxRows)).setScale(2,BigDecimal.ROUND_HALF_UP);
		}
		// refilter reapplies filterRow with the new theCCode.
		detailDataSetView.refilter();
		detailTable.refreshPaint();
		detailTable.repaint();
	}

	/**
	 * Rejects unparsable dates with an error dialog before anything runs, then resets the run-wide
	 * sums and starts run on a new thread.
	 */
	void okButton_actionPerformed(ActionEvent e) {
		beginDate = ErpPubl.valueOfCalendar(beginDateField.getText());
		if (beginDate == null) {
			Message.showErrorDialog("错误", "起始日期输入错误！");
			return;
		}
		endDate = ErpPubl.valueOfCalendar(endDateField.getText());
		if(endDate == null){
			Message.showErrorDialog("错误", "终止日期输入错误！");
			return;
		}
		
		sqlStatment = getSql(beginDate, endDate);
		clientCrdNumerator = zeroBigDecimal;
		totalClientCrdNumerator = zeroBigDecimal;
		// Cleared so a stale average isn't shown; it stays null when the run writes no client
		// rows.
		averageCredence[0] = null;

		if(MainApp.isDebug){
			Message.out.println(sqlStatment[0]);
			Message.out.println(sqlStatment[1]);
			Message.out.println(sqlStatment[2]);
		}
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();

	}

}
