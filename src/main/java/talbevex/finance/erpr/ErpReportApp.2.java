package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.swing.JFileChooser;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.print.PrintFormat;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;
import talbevex.finance.erpdata.ErpdataDataWindow;

public final class ErpReportApp {

	/**
	 * 维护报表单位定义
	 * @throws DataSetException 
	 * @throws SQLException 
	 */
	public static final void defineReportCorp() 
			throws DataSetException,
			SQLException
	{
		GridTable tableRptCorp = new GridTable();
		tableRptCorp.setDatasetTablename("rptcorp");
		tableRptCorp.addColumns(new String[] {
			"corp","name","levl",
			"bcode","totalcorp","parentsub",
			"acctws","corpcode2"
		});
		tableRptCorp.setColumnsWidth(new int[] {80,96,40,80,80,40,40});
		TableColumn tableColumn[] = tableRptCorp.getTableColumns();
		TableColumn columnRptCorpSub = tableColumn[5];
		columnRptCorpSub.createShortStringMap(new String[] {null,"母","子"});
		tableRptCorp.setSaveChangesOnPerRow(true);
		ErpdataDataWindow.createTableInternalFrame(tableRptCorp);
	}
	
	/**
	 * 复制报表定义
	 * @throws Exception 
	 */
	public static final void copyReportDefine(Table tableRptname) 
			throws Exception
	{
		// -1: current row
		Object oRptId = tableRptname.getCellValue(-1, "rptid");
		if (oRptId == null)
			return;
		int nCount = JDBC.sqlSelectInt("select count(*) from rptname where rptid='"+oRptId+"'");
		if (nCount == 0) {
			if (!tableRptname.trySaveChanges())
				return;
		}
		String sFlagWhere = ErpReportApp.getUseFlagWhere();
		Object a2sRptid[][] = JDBC.sqlSelect3(
			"select rptid,rptname from rptname where rptid !='" + oRptId + "'"+
			(sFlagWhere != null ? (" and " + sFlagWhere) : ""));
		if (a2sRptid == null || a2sRptid.length == 0) {
			return;
		}
		String a1sPick[] = new String[ a2sRptid.length ];
		for(int i=0; i < a1sPick.length; i++) {
			a1sPick[i] = (String)a2sRptid[i][0] + " " + a2sRptid[i][1];
		}
		int nChoice = DialogPanel.askChoice("拷贝表定义",a1sPick);
		if (nChoice < 0)
			return;
		nCount = JDBC.sqlSelectInt("select count(*) from rptrow where rptid='" + oRptId + "'");
		if (nCount == 0) {
			nCount = JDBC.sqlSelectInt("select count(*) from rptcol where rptid='" + oRptId + "'");
		}
		if (nCount > 0) {
			if (Message.showQuestionDialog("提示",
				"表" + oRptId+ "已有定义，是否覆盖原定义？") != 0) {
				return;
			}
		}
		Object sSrcRptid = a2sRptid[nChoice][0];
		String a1sDelStmt[] = {
			"delete from rpttextdata where rptid='" + oRptId + "'",
			"delete from rpttextdatathou where rptid='" + oRptId + "'",
			"delete from rptdata where rptid='" + oRptId + "'",
			"delete from rptdatathou where rptid='" + oRptId + "'",
			"delete from rptcell where rptid='" + oRptId + "'",
			"delete from rptrow where rptid='" + oRptId + "'",
			"delete from rptcol where rptid='" + oRptId + "'"
		};
		for(int i=0; i < a1sDelStmt.length; i++)
			JDBC.executeSqlUpdate(a1sDelStmt[i]);
		String a1sTableName[] = {
			"rptrow","rptcol","rptcell"
		};
		Hashtable ht = new Hashtable();
		for(int iTableName = 0; iTableName < a1sTableName.length; iTableName++) {
			Object oTblId = JDBC.sqlSelect1("select tblid from tbldef where tblname='"+a1sTableName[iTableName]+"'");
			if (oTblId == null)
				continue;
			Object a1sFldName[] = JDBC.sqlSelect2("select fldname from flddef where tblid="+oTblId);
			if (a1sFldName == null || a1sFldName.length == 0)
				continue;
			String sSelectSql = "select ";
			for(int iFldName = 0; iFldName < a1sFldName.length; iFldName++) {
				if (iFldName > 0)
					sSelectSql += ',';
				sSelectSql += a1sFldName[iFldName];
			}
			sSelectSql += " from " + a1sTableName[iTableName] + " where rptid='"+sSrcRptid+"'";
			Object a2sRecord[][] = JDBC.sqlSelect3(sSelectSql);
			if (a2sRecord == null || a2sRecord.length == 0)
				continue;
			JdbcUpdateRecord jur = new JdbcUpdateRecord(a1sTableName[iTableName]);
			jur.setForceInsert(true);
			for(int iRecord = 0; iRecord < a2sRecord.length; iRecord++) {
				ht.clear();
				for(int iFldName = 0; iFldName < a1sFldName.length; iFldName++) {
					if (a2sRecord[iRecord][iFldName] == null)
						continue;
					ht.put(a1sFldName[iFldName], a2sRecord[iRecord][iFldName]);
				}
				ht.put("rptid",oRptId);
				jur.updateRecord(ht);
			}
			jur.close();
		}
	}
	
	/**
	 * 导入报表定义
	 * @param tableRptname
	 * @throws DataSetException
	 */
	public static final void importReportDefine(Table tableRptname)
		throws IOException,DataSetException,Yacc.YaccErrorException,SQLException
	{
		int nRet = Message.showQuestionDialog("报表导入","导入前是否删除已定义的公式?");
		if (nRet != 1 && nRet != 0)
			return;
		boolean bRemoveFormula = (nRet == 0);
		String a1sRptId[] = null;
		int anRows[] = tableRptname.getRowsMarkSelected();
		if (anRows == null || anRows.length == 0) {
			Object oRptId = tableRptname.getDataSet().getString("rptid");
			if (oRptId == null)
				return;
			String sRptId = ((String)oRptId).trim();
			if (sRptId.length() == 0)
				return;
			a1sRptId = new String[] { sRptId };
		} else {
			a1sRptId = new String[ anRows.length ];
			for(int iRow = 0; iRow < anRows.length; iRow++) {
				a1sRptId[iRow] = (String)tableRptname.getCellValue(anRows[iRow],"rptid");
			}
		}
		JFileChooser fileChooser = new JFileChooser(Utilities.getUserDir());
		if (fileChooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fileChooser.getSelectedFile();
		if (f == null) {
			return;
		}
		Hashtable<String,String> htRptid = new Hashtable<String,String>();
		String sCurrId = null;
		String sText1 = "";
		BufferedReader br = new BufferedReader(
			new InputStreamReader(new FileInputStream(f)));
		for(;;) {
			String sLine = br.readLine();
			if (sLine == null)
				break;
			if (sLine.startsWith("#rptid#=")) {
				sCurrId = sLine.substring(8);
				sText1 = "";
			} else
			if (sLine.startsWith("#end#")) {
				htRptid.put(sCurrId, sText1);
				sCurrId = null;
			} else {
				sText1 += sLine;
			}
		}
		if (htRptid.size() == 0 && sCurrId == null && sText1.length() > 0) {
			htRptid.put("a",sText1);
		}
		br.close();
		boolean bChanged = false;
		if (htRptid.size() == 1) {
			ErprTextReportDefine trd = new ErprTextReportDefine(a1sRptId[0],sText1,bRemoveFormula); 
			trd.yyparse();
			bChanged = true;
		} else {
			int iPtr = 0;
			JDragableCheckList jcl = new JDragableCheckList();
			String a1sRptTitle[] = new String[ htRptid.size() ];
			for(Enumeration<String> e = htRptid.keys(); e.hasMoreElements(); ) {
				a1sRptTitle[iPtr++] = (String)e.nextElement();
			}
			Utilities.sort(a1sRptTitle,true);
			for(int i=0; i<a1sRptTitle.length; i++) {
				jcl.addItem(i < a1sRptId.length, a1sRptTitle[i], new Integer(i));
			}
			DialogPanel dpRpt = new DialogPanel();
			dpRpt.setLayout(new BorderLayout());
			dpRpt.add(jcl, BorderLayout.CENTER);
			if (dpRpt.showDialog("选择导入报表") != 0) {
				htRptid.clear();
				return;
			}
			iPtr = 0;
			for(int i=0; iPtr < a1sRptId.length && i < jcl.getItemCount(); i++) {
				if (!jcl.isItemChecked(i))
					continue;
				if (a1sRptId[iPtr] == null || a1sRptId[iPtr].length() == 0) {
					iPtr++;
					continue;
				}
				String sRptId = jcl.getItemText(i);
				String sText = (String)htRptid.get(sRptId);
				ErprTextReportDefine trd = new ErprTextReportDefine(a1sRptId[iPtr],sText,bRemoveFormula); 
				trd.yyparse();
				bChanged = true;
				iPtr++;
			}
		}
		htRptid.clear();
		if (bChanged)
			tableRptname.getDataSet().refresh();
	}

	/**
	 * 得到指定表定义的文本表示
	 * @param sRptId
	 * @return
	 * @throws SQLException
	 */
	public static final String getReportDefineAsText(String sRptId)
			throws SQLException {
		if (sRptId == null || sRptId.length() == 0)
			return null;
		StringBuffer sb = new StringBuffer();
		Object os[][] = JDBC.sqlSelect3(
				"select rptname,startformula,verifyformula,"+
				"ttrptverifyrule,rpttype,rptattr "+
				"from rptname where rptid='" + sRptId + "'");
		if (os == null || os.length < 1)
			return null;
		/*
		 * 保存报表定表义
		 */
		String a1sRptInfo[] = {
			null,"StartFormula","VerifyFormula",
			"TTRptVerifyRule","RptType","RptAttr",
		};
		// Columns with a null key are not exported.
		if (a1sRptInfo.length != os[0].length)
			throw new RuntimeException();
		for(int i=0; i < a1sRptInfo.length; i++) {
			Object o = os[0][i];
			if (a1sRptInfo[i] == null || o == null)
				continue;
			if (o instanceof byte[] || o instanceof InputStream)
				o = Utilities.getAsString(o);
			if (o instanceof String) {
				PrintFormat.saveText(sb, (String)o, a1sRptInfo[i] + '=', 1);
			} else {
				sb.append(a1sRptInfo[i] + '=' + o);
			}
			sb.append(";\r\n");
		}
		/*
		 * 保存报表行文字
		 */
		os = JDBC.sqlSelect3(
				"select rptrowid,rowtext "+
				"from rptrow where rptid='" + sRptId + "'");
		for(int i=0; i < os.length; i++) {
			if (!(os[i][1] instanceof String))
				continue;
			PrintFormat.saveText(sb, (String)os[i][1], "RowText " + os[i][0] + "=", 1);
			sb.append(";\r\n");
		}
		/*
		 * 保存报表列文字
		 */
		os = JDBC.sqlSelect3(
				"select rptcolid,coltext "+
				"from rptcol where rptid='" + sRptId + "'");
		for(int i=0; i < os.length; i++) {
			if (!(os[i][1] instanceof String))
				continue;
			PrintFormat.saveText(sb, (String)os[i][1], "ColText " + os[i][0] + "=", 1);
			sb.append(";\r\n");
		}
		/*
		 * 保存报表单元格公式
		 */
		os = JDBC.sqlSelect3("select rptrowid,rptcolid,"+
				"formula0,formula1,formula2,formula3,"+
				"formula4,formula5,formula6,formula7,attr "+
				"from rptcell where rptid='" + sRptId + "'");
		for(int i=0; i < os.length; i++) {
			int iRow = ((Number)os[i][0]).intValue();
			int iCol = ((Number)os[i][1]).intValue();
			for(int j=0; j < 7; j++) {
				Object o = os[i][2+j];
				if (o instanceof byte[] || o instanceof InputStream)
					o = Utilities.getAsString(o);
				if (o instanceof String) {
					PrintFormat.saveText(sb, (String)o,
						"("+iRow+","+iCol+"): formula "+j+"=", 1);
					sb.append(";\r\n");
				}
			}
			Object oCellAttr = os[i][10];
			if (oCellAttr instanceof Number) {
				if (((Number)oCellAttr).intValue() != 0)
					sb.append("("+iRow+","+iCol+"): CellAttr= "+
						((Number)oCellAttr).intValue()+";\r\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 导出报表定义
	 * @param tableRptname
	 * @throws DataSetException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static final void exportReportDefine(Table tableRptname)
		throws DataSetException, IOException, SQLException {
		String sWriteText = null;
		/*
		 * 看是否选择了多张表？
		 */
		int anRows[] = tableRptname.getRowsMarkSelected();
		if (anRows == null || anRows.length == 0) {
			sWriteText = ErpReportApp.getReportDefineAsText(
				(String)tableRptname.getDataSet().getString("rptid"));
		} else {
			for(int iRow=0; iRow < anRows.length; iRow++) {
				String sRptId = (String)tableRptname.getCellValue(anRows[iRow],"rptid");
				if (sRptId == null)
					continue;
				if (sWriteText == null) {
					sWriteText = "";
				}
				sWriteText += "#rptid#=" + sRptId + ":" +
					JDBC.sqlSelect1("select rptname from rptname where rptid='" + sRptId + "'") +
					"\r\n";
				sWriteText += ErpReportApp.getReportDefineAsText(sRptId);
				sWriteText += "\r\n#end#\r\n";
			} // iRow
		} // select rows
		/*
		 * 选择文件输出
		 */
		if (sWriteText == null) {
			return;
		}
		JFileChooser fileChooser = new JFileChooser(Utilities.getUserDir());
		if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fileChooser.getSelectedFile();
		if (f == null) {
			return;
		}
		FileWriter fw = new FileWriter(f);
		fw.write(sWriteText);
		fw.close();
	}

	/**
	 * 删除表某一行带字的定义
	 * @param rptid
	 * @param iRptRow
	 * @throws Exception
	 * @return true If deleted.
	 */
	public static boolean deleteRowDefine(String rptid, int iRptRow)
			throws Exception {
		if (iRptRow < 1 || rptid == null || rptid.length() == 0)
			return false;
		String rowText = JDBC.sqlSelectString("select rowtext from rptrow where rptid='" + rptid + "' and rptrowid=" + iRptRow);
		String sQuestion = "您确实需要删除报表'"+rptid+"'的项目'" + rowText + "'!";
		for (int i = 0; i < 2; i++) {
			if (Message.showQuestionDialog("提示", sQuestion) != 0)
				return false;
		}
		String a1sTables[] = { 
			"rptcell", "rptdata", "rptdatathou", "rpttextdata",
			"rpttextdatathou", "rptrow" };
		for (int iTable = 0; iTable < a1sTables.length; iTable++) {
			JDBC.executeSqlUpdate("delete from " + a1sTables[iTable] + " "
					+ "where rptid='" + rptid + "'" + " and rptrowid="
					+ iRptRow);
		}
		return true;
	}

	/**
	 * 在当前行<code>iRptRow</code>插入一行项目在
	 * 最高行，并且下移当前行以下所有行的定义。
	 * <p>
	 * 特殊情况：
	 * 因为表可能出错，比如因为无数据行，将无法定义合计式，这种情况下，
	 * 可以在专业报表编辑中选择当前行为第一，如果不存在的话，会进入自动插入
	 * 第一行的过程。
	 * <p>
	 * @param rptid
	 * @param iRptRow
	 * @param sRowText
	 * @param nLevl
	 * @return false 参数无效
	 * @throws Exception
	 */
	public static boolean insertRowDefine(String rptid, int iRptRow,
			String sRowText, int nLevl) throws Exception {
		if (iRptRow < 1 || rptid == null || rptid.length() == 0
				|| sRowText == null || sRowText.length() == 0)
			return false;
		boolean bUserInserted = true;
		/*
		 * 如果当前行的上一行不存在，则可能需要插入第一行
		 */
		if (iRptRow > 1) {
			Object oRow1 = JDBC.sqlSelect1(
					"select rptrowid from rptrow " +
					"where rptid='"+rptid+"' and rptrowid="+(iRptRow-1));
			if (oRow1 == null) {
				// suppose this is first line.
				bUserInserted = false;
				iRptRow--;
				JDBC.executeSqlUpdate(
						"insert into rptrow (rptid,rptrowid,rowtext) values(" +
						"'"
						+ rptid
						+ "',"
						+ iRptRow
						+ ",'"
						+ sRowText
						+ "')");
			}
		}
		if (bUserInserted) {
			/*
			 * 移动行
			 */
			int nMaxRow = JDBC.sqlSelectInt("select max(rptrowid) from rptrow where rptid='"+ rptid+"'");
			JDBC.executeSqlUpdate(
					"insert into rptrow (rptid,rptrowid,rowtext) values(" +
					"'"
					+ rptid
					+ "',"
					+ (nMaxRow+1)
					+ ",'"
					+ sRowText
					+ "')");
			String sSelect = "select distinct rptrowid,rowtext "
					+ "from rptrow where rptid='" + rptid + "'"
					+ " and rptrowid>=" + iRptRow + " order by 1";
			Object aRowId[][] = JDBC.sqlSelect3(sSelect);
			if (aRowId != null && aRowId.length > 0) {
				for (int iRecno = aRowId.length - 1; iRecno >= 0; iRecno--) {
					int n = ((Number) aRowId[iRecno][0]).intValue();
					if (n == iRptRow) {
						// overwrite it
						JDBC.executeSqlUpdate("update rptrow set rowtext='"
								+ sRowText + "'" + " where rptid='" + rptid
								+ "'" + " and rptrowid=" + iRptRow);
						break;
					}
					JDBC.executeSqlUpdate("update rptrow set rowtext='"
							+ aRowId[iRecno - 1][1] + "'" + " where rptid='"
							+ rptid + "'" + " and rptrowid=" + aRowId[iRecno][0]);
				}
			}
			String a1sTables[] = {
				"rptcell","rptdata","rptdatathou","rpttextdata","rpttextdatathou"
			};
			for (int iTable = 0; iTable < a1sTables.length; iTable++) {
				String sSelectTable = "select distinct rptrowid from " + a1sTables[iTable]
						+ " where rptid='" + rptid + "'" + " and rptrowid>="
						+ iRptRow + " order by 1";
				Object[] anRowId = JDBC.sqlSelect2(sSelectTable);
				if (anRowId == null || anRowId.length == 0)
					continue;
				// shift each data row to the next row id of rptrow
				for (int iRecno = aRowId.length - 2; iRecno >= 0; iRecno--) {
					JDBC.executeSqlUpdate("update " + a1sTables[iTable]
							+ " set rptrowid=" + aRowId[iRecno + 1][0] + " where "
							+ "rptid='" + rptid + "'" + " and rptrowid="
							+ aRowId[iRecno][0]);
				}
			}
			return true;
		}
		return true;
	}


}
