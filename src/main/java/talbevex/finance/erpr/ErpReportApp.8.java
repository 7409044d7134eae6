package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import javax.swing.JFileChooser;

import melrarix.awt.DialogPanel;
import melrarix.net.EMail;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.DataCopy;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public final class ErpReportApp {

	public static final String[] TitleTypeRptData = {"元表", "万元表", "千元表"};

	public static String idReport;

	public static String nameReport;

	public static int rptDataType;

	public static int sortDataInfo;

	/**
	 * 是否日报表。
	 */
	public static boolean isDayReport;

	/**
	 * 准备上报的报表列表
	 */
	public static String listReportId;

	/**
	 * 上报单位列表
	 */
	public static String listCorpId;

	/**
	 * 报表数据索引项排列
	 */
	public static int[] indexQueryDataSort;

	/**
	 * 报表数据查询索引项排序标志。
	 */
	public static int selectedQueryDataSort;

	/**
	 * 报表数据查询选项: 报表数据类型掩码。
	 */
	public static int optionsQueryData;

	/**
	 * 报表数据查询选项: 行掩码。
	 */
	public static int[] rowSelected;

	/**
	 * 报表数据查询选项: 列掩码。
	 */
	public static int[] colSelected;

	/**
	 * 生成报表数据供上报。
	 */
	public static final void writeReportToFile() throws IOException, SQLException {
		if (!ErprDialogPanel.askMutiRptsMutiCorps("生成上报文件")) {
			return;
		}

		final int[] dateValue = DialogPanel.dateValue;
		final int year = dateValue[0];
		final int month = dateValue[1];
		// Monthly reports use day 0. The file name and mail subject then get whatever intToStr2
		// makes of 0.
		final int day = isDayReport ? dateValue[2] : 0;

		JFileChooser chooser = new JFileChooser(Utilities.getUserDir());

		String fileName = MainApp.getAppOptionAsText(125, 1);
		String corpId = "";
		String reportId = "";
		// The corp and report id parts are added only when the option text is empty and the list
		// holds a single id (no comma). Otherwise corpid and rptid in a configured pattern are
		// replaced by empty strings.
		if (fileName == null || fileName.trim().length() == 0) {
			fileName = "yymm.dat";
			if (listCorpId != null && listCorpId.indexOf((int) ',') < 0) {
				fileName = (corpId = listCorpId) + "_" + fileName;
			}
			if (listReportId != null && listReportId.indexOf((int) ',') < 0) {
				fileName = (reportId = listReportId) + "_" + fileName;
			}
		}

		String[] rep = {
			"yyyy", "yy", "mm", "dd", "corpid", "rptid" , // pattern
			String.valueOf(year), Utilities.intToStr2(year % 100, null), 
			Utilities.intToStr2(month, null), Utilities.intToStr2(day, null),
			corpId, reportId                              // replace

		};
		// Only the first half of rep holds patterns, and the second half holds their replacements
		// at the same offset. "yyyy" is tried before "yy" so that a four-digit year token is not
		// split into two two-digit years. For 2024-03 with the default name, "yymm.dat" becomes
		// "2403.dat".
		for (int idx = 0, patternCount = rep.length >> 1; idx < patternCount; ++idx) {
			int it;
			while ((it = fileName.indexOf(rep[idx])) >= 0) {
				fileName = fileName.substring(0, it) + rep[patternCount + idx]
						+ fileName.substring(it + rep[idx].length());
			}
		}

		chooser.setSelectedFile(new File(fileName));

		if (chooser.showSaveDialog(MainApp.getMainAppFrame()) == JFileChooser.CANCEL_OPTION) {
			return;
		}

		File file = chooser.getSelectedFile();

		// Any answer other than the first button, including closing the dialog, leaves an existing
		// file untouched.
		if (file.exists() && Message.showQuestionDialog("生成上报文件", "文件" + file.getName() + "已经存在，\n是否重生成?") != 0) {
			return;
		}

		Message.out.println("生成上报文件:" + file);

		// The stream is closed in finally even when writing fails. A partly written file may be
		// left on disk.
		FileOutputStream os = new FileOutputStream(file);
		try {
			ErpReportApp.writeReportTo(os, year, month, day, rptDataType, listCorpId, listReportId);
		} finally {
			os.close();
		}

		Message.showInformationDialog("生成上报文件", "上报文件:" + file.getName() + "\n生成完毕.");
	}

	/**
	 * 上报报表数据到电子邮件。
	 */
	public static final void writeReportToEMail() throws SQLException, IOException {
		if (!ErprDialogPanel.askMutiRptsMutiCorps("上报到EMail")) {
			return;
		}

		String[] smtpSetup = getEmailParms();

		// Index 0 is the SMTP host and index 1 the recipient. Both must be set before anything is
		// built.
		if (smtpSetup == null || smtpSetup[0] == null || smtpSetup[1] == null) {
			Message.showInformationDialog("上报到EMail", "未设置E-Mail服务器或地址。");
			return;
		}

		final int year = DialogPanel.dateValue[0];
		final int month = DialogPanel.dateValue[1];
		final int day = isDayReport ? DialogPanel.dateValue[2] : 0;

		ProgressBar pb = new ProgressBar("向E-Mail上报报表");
		pb.setProgressText("准备报表数据");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			writeReportTo(os, year, month, day, rptDataType, listCorpId, listReportId);
			try {
				EMail email = new EMail();
				email.setHost(smtpSetup[0]);

				if (smtpSetup.length > 5 && smtpSetup[5] != null) {
					email.setMailFrom(smtpSetup[5]);
				}
				// A separate user and password at 6 and 7 take precedence when the array is long
				// enough. Otherwise 3 and 4 are used, so the array needs at least five entries.
				if (smtpSetup.length > 7 && smtpSetup[6] != null) {
					email.setMailUser(smtpSetup[6], smtpSetup[7]);
				} else {
					email.setMailUser(smtpSetup[3], smtpSetup[4]);
				}

				final String reportFName = emailReportDataFileName(year, month, day, rptDataType);
				String subject = "报表上报数据(" + TitleTypeRptData[rptDataType] + "):" + year + Utilities.intToStr2(month, "-") + Utilities.intToStr2(day, "-");
				if (listCorpId != null && listCorpId.indexOf(',') < 0) {
					subject += "," + ErpReportApp.findCorpName(listCorpId);
				}
				if (listReportId != null && listReportId.indexOf(',') < 0) {
					subject += "," + findReportName(listReportId);
				}

				email.addMail(smtpSetup[1], subject, new Object[] {
					"报表上报数据:\r\n "
						+ "报表    : " + listReportId + "\r\n "
						+ "上报单位: " + listCorpId,
						new EMail.MailAttachment(reportFName, os.toByteArray()),
				});
				email.send();
			} catch (Exception x) {
				Message.showInformationDialog("向E-Mail上报报表", x.toString());
				Message.out.println(x);
				return;
			}

			// The bar is disposed before the success dialog so it does not stay over it. Disposing
			// again in finally happens on every path.
			pb.dispose();
			Message.showInformationDialog("向E-Mail上报报表", "上报完毕.");
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}

			pb.dispose();
		}
	}

	public static final void readReportDataFromCorpAct() throws SQLException {
		if (!ErprDialogPanel.askMutiRptsMutiCorps("从其他帐套取报表数据")) {
			return;
		}

		final int[] dateFromTo = DialogPanel.dateValue;
		final int ygb = dateFromTo[0];
		final int mgb = dateFromTo[1];
		final int dgb = isDayReport ? dateFromTo[2] : 0;
		// table id of the report data table for the selected data type
		final int tableid;
		// Any data type outside 0..2 falls through to the table for type 0.
		switch (rptDataType) {
		default:
		case 0:
			tableid = 55;
			break;
		case 1:
			tableid = 56;
			break;
		case 2:
			tableid = 60;
			break;
		}
		
		Object[][] data = JDBC.sqlSelect3("select corp,name,acctws from rptcorp where " + rptCorpFilter(listCorpId, null) + " order by corp");
		String currentWS = ErpdataConfig.currentConfig.idWorkSpace;
		String whereDateRpt = rptDateFilter(ygb, mgb, dgb, ygb, mgb, dgb) + " and " + rptRptidFilter(listReportId, null);
		for (int idx = 0; idx < data.length; idx++) {
			String corp = (String) data[idx][0];
			String name = (String) data[idx][1];
			String acctws = (String) data[idx][2];
			// Corps with no source workspace, or whose workspace is the current one, are skipped.
			// Copying from itself would be pointless.
			if (acctws == null || acctws.equals(currentWS)) {
				Message.out.println("上报单位 " + corp + ":" + name + " 未指明导入数据的帐套。");
				continue;
			}
			Message.out.println("上报单位 " + corp + ":" + name);
			// datacopy
			DataCopy.DataCopyX dcopy = new DataCopy.DataCopyX();
			dcopy.tableId = new int[] {
				tableid,
			};
			dcopy.yearFrom = ygb;
			dcopy.yearTo = ygb;
			dcopy.monthFrom = mgb;
			dcopy.monthTo = mgb;
			dcopy.workspcFrom = acctws;
			// Single quotes are doubled so a corp id containing a quote stays inside the SQL
			// literal.
			dcopy.filter = whereDateRpt + " and corp='" + corp.replace("'", "''") + "'";
			// An I/O failure on one corp is ignored so the remaining corps are still copied.
			try {
				dcopy.dataCopy();
			} catch (java.io.IOException e) {
			}
		}
	}

	/**
	 * 报表数据情况。
	 */
	public static final void reportDataGenInfo() throws DataSetException, SQLException {
		if (!ErprDialogPanel.askForDataInfo()) {
			return;
		}

		final int year = DialogPanel.dateValue[0];
		ErpdataDataWindow dw = new ErpdataDataWindow();

		String tableName = Tac.RptDataName[rptDataType];

		String queryString = "select distinct rptid,corp,month "
			+ " from " + tableName
			+ " where year=" + year
			+ " and data is not null";

		String whereRptid = null;
		String qfrid = getUseFlagWhere();
		if (qfrid != null) {
			Object[] qflags = JDBC.sqlSelect2("select rptid from rptname where " + qfrid);
			// If no report matches the use flags, "1=2" makes the query return no rows rather than
			// every report.
			if (qflags == null || qflags.length <= 0) {
				whereRptid = "1=2";
			} else {
				whereRptid = " (";
				for (int idx = 0; idx < qflags.length; idx++) {
					if (idx > 0) {
						whereRptid += " or ";
					}
					whereRptid += "rptid=" + qflags[idx];
				}
				whereRptid += ")";
			}
		}

		if (whereRptid != null) {
			queryString += " and " + whereRptid;
		}

		QueryDataSet qds = dw.openQueryDataSet(queryString, false);
		// A sortDataInfo of 1 groups by report first. Every other value groups by corp first, and
		// the grid order below follows the same rule.
		qds.setSort(new SortDescriptor(sortDataInfo != 1 ? new String[] {
			"corp", "rptid", "month",
		}
				: new String[] {
					"rptid", "corp", "month",
				}));

		ReportGenInfoTable gt = new ReportGenInfoTable(year, rptDataType);
		gt.setSourceDataSet(qds, true);
		gt.setRwFlags(31, true);
		gt.setDatasetSortDescriptor(new SortDescriptor(sortDataInfo != 1 ? new String[] {
			"corp", "rptid",
		} : new String[] {
			"rptid", "corp",
		}));

		// {rptid,corp}的序列。
		queryString = "select distinct rptid,corp"
			+ " from " + tableName
			+ " where year=" + year
			+ " and data is not null";

		if (whereRptid != null) {
			queryString += " and " + whereRptid;
		}

		gt.setDatasetQuery(queryString);

		// set cols

		String[] gcodes = new String[14];
		// Columns 0 and 1 hold corp and report in the order chosen by sortDataInfo. The twelve
		// columns after them are month cells with codes *{1}..*{12}.
		gcodes[sortDataInfo != 0 ? 1 : 0] = "corp";
		gcodes[sortDataInfo != 0 ? 0 : 1] = "rptid";
		String[] gnames = new String[gcodes.length];
		gnames[sortDataInfo != 0 ? 1 : 0] = "上报单位";
		gnames[sortDataInfo != 0 ? 0 : 1] = "报表";
		for (int idx = 2; idx < gcodes.length; ++idx) {
			gcodes[idx] = "*{" + ((idx - 1)) + '}';
			gnames[idx] =  (idx - 1) + "";
		}
		gt.addColumns(gcodes, gnames);
		gt.setLeftFixedColumns(2);

		// cells (select)
		Object[] findkey1 = new Object[3];
		findkey1[0] = gcodes[0];
		findkey1[1] = gcodes[1];
		// The third key starts at 0. The cross-table access fills it with the month of each
		// column, matched against qds on the same two leading codes.
		findkey1[2] = new Integer(0);
		CrossTableCellDataAccess ac = new CrossTableCellDataAccess(
			qds,
			new String[] {
				gcodes[0], gcodes[1], "month"
			},
			findkey1, null);

		TableColumn[] tcs = gt.getTableColumns();
		CodeNameSortedArray rptCns = new CodeNameSortedArray();
		final String querySqlRpt = "select rptid,rptname from rptname order by rptid";
		rptCns.loadFromJdbc(null, querySqlRpt);

		CodeNameSortedArray crpCns = new CodeNameSortedArray();
		final String querySqlRpc = "select corp,name from rptcorp order by corp";
		crpCns.loadFromJdbc(null, querySqlRpc);

		tcs[sortDataInfo != 0 ? 1 : 0].setCodeNameMap(crpCns);
		tcs[sortDataInfo != 0 ? 0 : 1].setCodeNameMap(rptCns);
		tcs[0].width = tcs[1].width = 96;
		for (int idx = 2; idx < tcs.length; ++idx) {
			tcs[idx].setDataType(11);
			tcs[idx].setTableCellDataAccess(ac);
		}

		String title = "数据生成情况-" + TitleTypeRptData[rptDataType] + "-" + year + "年";

		gt.openQueryDataSet(dw);
		gt.setFindKeys(new String[] {
			gcodes[0], gcodes[1],
		});
		gt.setFindStyle(2);
		dw.createSqlInternalFrame(title, gt);
	}

	/**
	 * 双列表查询数据(2D).
	 */
	private static final void enumReportDataQueryRowData(
		final int[] qf, final int rdrcFlag,
		TableDataSet td, int layer,
		Object[][][] a2dData, int cols, Variant[] keys)
		throws DataSetException {
		// Recursion ends after rdrcFlag layers, when every key slot for one row has been filled.
		// Each leaf inserts one row from keys[0..cols).
		if (layer == rdrcFlag) {
			td.insertRow(false);
			for (int k = 0; k < cols; ++k) {
				td.setVariant(k, keys[k]);
			}
			td.post();
			return;
		}

		final int flag = qf[layer];
		// 当前行标题 VECTOR a2dData[layer]
		if (a2dData[layer] != null) {

			// A layer that is present but empty would produce no rows at all, so it is rejected.
			if (a2dData[layer].length == 0) {
				RuntimeException x = new RuntimeException();
				throw x;
			}
			for (int idx = 0; idx < a2dData[layer].length; idx++) {
				// Flag 0 is a date and takes three key slots. Flags 1..3 take two. Any other flag
				// is rejected, and the next layer starts at cols plus the slots used here.
				if (flag == 0) {
					keys[cols].setShort(((Number) a2dData[layer][idx][0]).shortValue());
					keys[cols + 1].setShort(((Number) a2dData[layer][idx][1]).shortValue());
					keys[cols + 2].setShort(((Number) a2dData[layer][idx][2]).shortValue());
				} else if (flag == 1) {
					keys[cols].setString(a2dData[layer][idx][0].toString());
					keys[cols + 1].setString(a2dData[layer][idx][1].toString());
				} else if (flag == 2 || flag == 3) {
					keys[cols].setShort(((Number) a2dData[layer][idx][0]).shortValue());
					keys[cols + 1].setString(a2dData[layer][idx][1].toString());
				} else {
					throw new RuntimeException();
				}

				enumReportDataQueryRowData(qf, rdrcFlag, td, layer + 1, a2dData, cols + (flag != 0 ? 2 : 3), keys);
			}
		} else {
			enumReportDataQueryRowData(qf, rdrcFlag, td, layer + 1, a2dData, cols, keys);
		}
	}

	/**
	 * 双列标题(隐含tablecolumn)查询数据(2D)。
	 */
	private static final void enumReportDataQueryColData(
		final int[] qf, final int rdrcFlag,
		GridTable td, int layer,
		Object[][][] a2dData, String ck, String cn) throws DataSetException {
		// Four layers are always walked. Each leaf adds one column whose code joins the layer keys
		// with ',' and whose title joins them with '|'.
		if (layer == 4) {
			TableColumn tc = new TableColumn("*{" + ck + "}", cn);
			td.addColumn(tc);
			return;
		}

		final int flag = qf[layer];
		// 当前列标题 VECTOR a2dData[layer]

		if (a2dData[layer] != null) {
			if (a2dData[layer].length == 0) {
				RuntimeException x = new RuntimeException();
				throw x;
			}
			for (int idx = 0; idx < a2dData[layer].length; idx++) {
				String ock = ck;
				String ocn = cn;
				if (ock.length() > 0) {
					ock += ',';
				}
				if (ocn.length() > 0) {
					ocn += '|';
				}

				if (flag == 0) {
					int year = ((Number) a2dData[layer][idx][0]).intValue();
					int month = ((Number) a2dData[layer][idx][1]).intValue();
					int day = ((Number) a2dData[layer][idx][2]).intValue();
					ock += year + "," + month + "," + day;
					// Day 0 is left out of the title, so year 2024 month 3 day 0 shows "2024-3".
					ocn += year + "-" + month + (day != 0 ? "-" + day : "");
				} else if (flag > 3) {
					throw new RuntimeException();
				} else {
					ock += a2dData[layer][idx][0].toString();
					ocn += a2dData[layer][idx][1].toString();
				}

				enumReportDataQueryColData(qf, rdrcFlag, td, layer + 1, a2dData, ock, ocn);
			}
		} else {
			enumReportDataQueryColData(qf, rdrcFlag, td, layer + 1, a2dData, ck, cn);
		}

	}

	/**
	 * 查询(报表)数据。
	 *
	 */
	public static final void reportDataQuery() throws SQLException, DataSetException {
		reportDataQuery(null, null);
	}

	/**
	 * 查询报表数据。
	 *
	 * @param nameReport
	 *            报表名称．
	 */
	public static final void reportDataQuery(String nameReport) throws SQLException, DataSetException {
		reportDataQuery(nameReport, null);
	}

	/**
	 * 查询(报表数据)。
	 *
	 * @param idReport
	 *            报表编码(报表id)。
	 * @param ymd
	 *            起始起始时间(年,月)。
	 */
	public static final void reportDataQuery(String idReport, final int[] ymd) throws SQLException, DataSetException {
		// Six ints (three date pairs) are copied into the shared dialog dates, so ymd needs at
		// least six entries. Passing the shared array itself skips the copy.
		if (ymd != null && ymd != DialogPanel.dateValue) {
			final int copyLen = 2 * 3;
			System.arraycopy(ymd, 0, DialogPanel.dateValue, 0, copyLen);
		}
		// Without a caller-given date the dialog is asked to let the user choose it.
		if (ErprDialogPanel.askForQuery2Data(idReport, ymd == null)) {
			doReportDataQuery(
				DialogPanel.dateValue,
				ErpReportApp.listCorpId,
				ErpReportApp.idReport,
				ErpReportApp.nameReport,
				ErpReportApp.rptDataType,
				ErpReportApp.rowSelected,
				ErpReportApp.colSelected,
				ErpReportApp.indexQueryDataSort,
				ErpReportApp.selectedQueryDataSort,
				ErpReportApp.optionsQueryData);
		}
	}

	/**
	 * This returns a new array with the same values, so later changes to the copy do not reach the
	 * caller's array. A null input gives null.
	 */
	private static int[] dupIntArray(int[] a) {
		if (a == null) {
			return null;
		} else {
			int[] r = new int[a.length];
			System.arraycopy(a, 0, r, 0, a.length);
			return r;
		}
	}

}
