package talbevex.finance.erpr;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JFileChooser;

import melrarix.awt.DialogPanel;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.DataWindow;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpGeneralLdgTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public final class ErpReportApp
{
  public static final String[] TitleTypeRptData = {"元表","万元表","千元表"};
  public static String idReport;
  public static String idCorp;
  public static String nameCorp;
  public static int rptDataType;
  public static boolean isDayReport;
  public static int reportCreateMode;
  public static int reportCreateFlags;
  public static String listReportId;
  public static String listCorpId;


  /* =======================================================================
     public static final void generateReport()
     ======================================================================= */
  public static final void generateReport() throws SQLException, IOException, DataSetException
  {
  int option;
  int dateValue[];
  int year, month, day, settleym;

    if (!ErprDialogPanel.askForGenerateReport())
      return;

    dateValue = DialogPanel.dateValue;
    year = dateValue[0]; month = dateValue[1]; day = isDayReport ? dateValue[2] : 0;

    option = MainApp.getAppIntOption(125, 10);
    if ((option & 0x10) != 0)
    {
      settleym = getMaxSettledYearMonth(listCorpId);
      if (settleym > 0)
      {
        if (year*16+month < settleym)
        {
          Message.showInformationDialog("生成报表",
              ((settleym>>4)+"年"+(settleym & 0xf)+"月已结过帐\n不能生成"
               +year+"年"+month+"月的报表"));

          return;
        }
      }
    }

    if (reportCreateMode == 0)
      ErpReportGenerate.genReportData("formula0", null, (reportCreateFlags&1),
                    15,
                    rptDataType, year, month, day, listReportId, listCorpId);

    if (reportCreateMode == 1)
    {
      if (listCorpId.indexOf((int)',') < 0 && listReportId.indexOf((int)',') < 0)
      {
        viewReportData(false, dateValue[0], dateValue[1], isDayReport ? dateValue[2] : 0,
                  listCorpId, listReportId, rptDataType, null, null);
      }

      return;
    }

    if (reportCreateMode == 2)
    {
      JFileChooser fileChooser = new JFileChooser(Utilities.getUserDir());
      fileChooser.setMultiSelectionEnabled(true);
      option = fileChooser.showOpenDialog(MainApp.getMainAppFrame());

      if (option == JFileChooser.CANCEL_OPTION)
        return;

      File[] files = fileChooser.getSelectedFiles();
      if (files == null || files.length == 0)
      {
        File f;
        f = fileChooser.getSelectedFile();
        if (f != null)
        {
          files = new File[] {f};
        }
      }

      for (int fidx = 0; fidx < files.length; fidx++)
      {
        File file = files[fidx];
        System.out.println("file="+file);
        if (file.exists())
        {
          Message.out.println("报盘数据读入:"+file);

          FileInputStream ins = new FileInputStream(file);
          try
          {
            readReportFrom(ins, year, month, day, rptDataType, listCorpId, listReportId);
          }
          finally
          {
            ins.close();
          }
        }
        else
        {
          Message.showInformationDialog("报盘数据读入", "文件"+file.getName()+"不存在");
        }
      }

      Message.showInformationDialog("报盘数据读入", "报盘数据读入完毕");

      return;
    }

    if (reportCreateMode == 3)
    {
      ErpReportGenerate.genReportData("formula3", "formula0", 0, 95,
                    rptDataType, year, month, day, listReportId, listCorpId);
      return;
    }

    if (reportCreateMode == 4)
    {
      ErpReportGenerate.genReportData(null, null, 16, 32,
                    rptDataType, year, month, day, listReportId, listCorpId);

      if ((reportCreateFlags&2) == 0)
      {
        ErpReportGenerate.genReportData("formula4", null, 272, 1,
                      rptDataType, year, month, day, listReportId, listCorpId);

        ErpReportGenerate.genReportData("formula5", null, 528, 1,
                      rptDataType, year, month, day, listReportId, listCorpId);
      }

      ErpReportGenerate.genReportData("formula1", "formula0", 0, 15,
                    rptDataType, year, month, day, listReportId, listCorpId);

      return;
    }

    if (reportCreateMode == 5)
    {
      recalcReportData(0, year, month, day, listReportId, listCorpId, rptDataType);
      return;
    }

    if (reportCreateMode == 6)
    {
      String idArray[], corpArray[];
      idArray = Utilities.splitString(listReportId, ',');
      corpArray = Utilities.splitString(listCorpId, ',');
      ErpReportGenerate.genReportData("formula6", null, 4096+(reportCreateFlags&1),
            31,
            rptDataType,
            year, month, day, idArray, corpArray);

      return;
    }
  }


  public static void recalcReportData(int createFlags, int year, int month, int day, String reportId, String corpId, int rptDataType)
                               throws SQLException, IOException
  {
    ErpReportGenerate.genReportData("formula2", "formula0", createFlags,
                  15,
                  rptDataType, year, month, day, reportId, corpId);
  }


  public static String loadSubCorps(String corp, Object tbCorpData[][], int parentSub) throws SQLException
  {
  String sql, rlt, mCorp;
  int levl, i;

    if (tbCorpData == null)
    {
      sql = "select corp,levl,totalcorp,parentsub from rptcorp where corp like '"+corp+"%' order by corp";
      tbCorpData = JDBC.sqlSelect3(sql);
    }
    levl = -1; rlt = null;
    for (i = 0; i < tbCorpData.length; i++)
    {
      mCorp = (String)tbCorpData[i][0];
      if (Utilities.like(mCorp, corp+'*'))
      {
        if (mCorp.equals(corp))
        {
          if (tbCorpData[i][1] instanceof Number)
            levl = ((Number)tbCorpData[i][1]).intValue();
          else
            return (tbCorpData[i][2] instanceof String) ? (String)tbCorpData[i][2] : null;
        }
        else
        {
          if (levl >= 0 && tbCorpData[i][1] instanceof Number && ((Number)tbCorpData[i][1]).intValue() == levl+1
              && (parentSub == 0 || parentSub == ((tbCorpData[i][3] instanceof Number) ? ((Number)tbCorpData[i][3]).intValue() : 0)))
          {
            if (rlt == null)
              rlt = mCorp;
            else
              rlt += ","+mCorp;
          }
        }
      }
    }

    return rlt;
  }


  public static void viewGenLedger(int dateValues[], String rptid, String corp, int rowid, int colid)
                                   throws SQLException
  {
  String filter, sql, data, codeList[];
  Vector vec;
  Object rows[][];
  Connection cn;
  char ch;
  int month;

    filter = rptDateFilter(dateValues[0], dateValues[1], dateValues[2], dateValues[3], dateValues[4], dateValues[5]);
    sql = "select data from rpttextdata where "+filter+" and "+rptCorpFilter(corp, null)+" and rptid='"+
          rptid+"' and rptrowid="+rowid+" and rptcolid="+colid;

    if (MainApp.isDebug)
      Message.out.println(sql);

    rows = JDBC.sqlSelect3(sql);
    codeList = new String[26];
    vec = new Vector();

    for (int i = 0; i < rows.length; i++)
    {
      data = (String)rows[i][0];
      if (data != null && data.startsWith("code="))
      {
        data = data.substring(5);
        Tac.parseBalanceCodeFilter(data, vec, 0);
        if (vec.size() == 0)
          return;

        for (int j = 0; j < vec.size(); j++)
        {
          data = (String)vec.elementAt(j);
          if (data.length() < 2)
            continue;
          ch = data.charAt(0);
          if (ch < 'a' || ch > 'z')
            continue;
          data = data.substring(1);
          if (codeList[ch-'a'] == null)
          {
            codeList[ch-'a'] = data;
          }
          else
          {
          String strArr[];
            strArr = Utilities.splitString(data, ',');
            if (strArr != null)
            {
              for (int k = 0; k < strArr.length; k++)
              {
                if ((","+codeList[ch-'a']+",").indexOf(","+strArr[k]+",") < 0)
                  codeList[ch-'a'] += ','+strArr[k];
              }
            }
          }
        }
      }
    }

    if (MainApp.isDebug)
      Message.out.println("a="+codeList[0]);

    try
    {
      cn = null;

      if (corp.indexOf((int)',') < 0)
      {
      String acctws;
        try
        {
          acctws = JDBC.sqlSelectString("select acctws from rptcorp where corp='"+corp+"'");
          if (acctws != null && acctws.trim().length() > 0)  //the corp has its own workspace
            cn = ErpdataConfig.getJdbcConnectionOfWorkSpace(acctws);
        }
        catch (Exception ex)
        {
        }
      }

      month = JDBC.sqlSelectInt(cn, "select min(month) from monthlogb where year="+dateValues[0]+" and settle is not null");
      if (MainApp.isDebug)
        Message.out.println("minSettledMonth="+month);

      for (int k = 0; k < codeList.length; k++)
      {
        if (codeList[k] != null && codeList[k].length() > 0)
          break;

        if (k == codeList.length-1)  //no code in codeList
          return;
      }

      if (MainApp.isDebug)
      {
        Message.out.println("talbevex.finance.erpa.ErpGeneralLdgTable.queryGeneralLdg:");
        Message.out.println("   year="+dateValues[0]);
        Message.out.println("   month1="+(month+1));
        Message.out.println("   month2="+dateValues[1]);
        Message.out.print("   codeList=");
        for (int k = 0; k < codeList.length; k++)
        {
          Message.out.print(codeList[k]+";");
        }
        Message.out.println();
      }

      ErpGeneralLdgTable.queryGeneralLdg(cn, dateValues[0], month+1, dateValues[1],
                                         "a", codeList,
                                         1, 8);
    }
    catch (Exception ex)
    {
      Message.printException(ex, true);
    }
  }

  /* =======================================================================
     public static final void viewReportText(...)
     ======================================================================= */
  public static final void viewReportText(boolean printMode, int year, int month, int day, String corp)
                          throws SQLException, DataSetException
  {
  String s;

    if (!ErprDialogPanel.askRptAndCorp(corp))
      return;

    s = corp+":%0-%1";
    viewReport(printMode, year, month, day, idCorp, idReport, 0, /*corpName*/null, null, true, s);
  }

  private static String rptColAsText(int col)
  {
    if (col <= 26)
      return ""+(char)(col-1+'A');

    return (rptColAsText((col-27)/26+1))+(char)((col-1)%26+'A');
  }

  public static final void viewReportData(int year, int month, int day, String corp, String rptid, int rptDataType)
                                          throws SQLException, DataSetException
  {
    viewReportData(false, year, month, day, corp, rptid, rptDataType, null, null);
  }

  public static final void viewReportData(boolean printMode, int year, int month, int day, String pidCorp, String pidRpt, int dataType,
                                          String pcorpName, String prptName)
                                          throws SQLException, DataSetException
  {
    viewReport(printMode, year, month, day, pidCorp, pidRpt, dataType, pcorpName, prptName, false, null);
  }

  private static final void viewReport(boolean printMode, int year, int month, int day, String pidCorp, String pidRpt, int dataType,
                                       String pcorpName, String prptName, boolean isTextData, String textTitle)
                                       throws SQLException, DataSetException
  {
  String sql, s;
  String rptName;
  String corpName;
  String rptDataName[];
  int[] dateValues;
  int rptType;
  ErpdataDataWindow dataWindow;
  ReportDataTable table;

    dataWindow = new ErpdataDataWindow();

    if (prptName == null)
      rptName = prptName = findReportName(pidRpt);
    else
      rptName = prptName;

    if (pcorpName == null && pidCorp != null)
      corpName = pcorpName = findCorpName(pidCorp);
    else
      corpName = pcorpName;

    if (year <= 0 || month <= 0)
    {
      rptType = findReportType(pidRpt);
      if (pidCorp == null)
      {
        if (!ErprDialogPanel.askForDateAndCorp("报表查询:"+rptName, ((rptType&1) != 0) ? 7 : 3))
          return;
        year = DialogPanel.dateValue[0];
        month = DialogPanel.dateValue[1];
        if ((rptType & 1) != 0)
          day = DialogPanel.dateValue[2];
        pidCorp = idCorp;
        corpName = pcorpName = nameCorp;
      }
      else
      {
                                    dateValues = DialogPanel.showYearMonthDialog("报表查询:"+rptName+"-"+pcorpName);
        if (dateValues == null) return;
        year = dateValues[0];
        month = dateValues[1];
      }
    }

    rptDataName = (isTextData) ? Tac.RptTextDataName : Tac.RptDataName;
    sql = "select * from "+rptDataName[dataType]+" where year="+year+" and month="+month+" and day="+day+
          " and corp='"+pidCorp+"' and rptid='"+pidRpt+"'";

    if (MainApp.isDebug)
      Message.out.println(sql);

    DataWindow.OpenQueryDataSetDescriptor ds = new DataWindow.OpenQueryDataSetDescriptor(sql);
    ds.asynchronousExecution = false;
    ds.tableName = rptDataName[dataType];
    QueryDataSet dataRows = dataWindow.openQueryDataSet(ds);
    dataRows.setSort(dataWindow.getTableSortDescriptor(rptDataName[dataType]));

    QueryDataSet dataRows2 = null;

    table = new ReportDataTable(printMode, year, month, day, pidCorp, pidRpt, dataType);
    table.setSourceDataSet(dataRows, true);
    table.setRwFlags((printMode) ? 31 : 60, true);

    table.setDatasetTablename("rptrow");
    table.setDatasetQuery("select * from rptrow where rptid='"+pidRpt+"'");

    Object[][] colData = JDBC.sqlSelect3((Connection)null, "select rptcolid,coltext,attr from rptcol where rptid='"+pidRpt+"'");
    String[] columnNames = new String[2+colData.length];
    columnNames[0] = "rptrowid"; columnNames[1] = "rowtext";
    String[] columnTitles = new String[2+colData.length];
    boolean hasTextData = false;

    for (int i = 0; i < colData.length; i++)
    {
      columnNames[2+i] = "*{"+colData[i][0]+'}';
      columnTitles[2+i] = rptColAsText(((Number)colData[i][0]).intValue());
      if (colData[i][1] != null)
      {
        sql = colData[i][1].toString();
        int idx = sql.lastIndexOf('|');
        if (idx >= 0)
          columnTitles[2+i] = sql.substring(0, idx+1) + columnTitles[2+i] + ':' + sql.substring(idx+1);
        else
          columnTitles[2+i] += ':' + sql;
      }
      if ((colData[i][2] instanceof Number) && (((Number)colData[i][2]).intValue() & 1) != 0)
      {
        hasTextData = true;
      }
    }

    table.addColumns(columnNames, columnTitles);
    table.setLeftFixedColumns(2);

    if (!isTextData && hasTextData)
    {
      rptDataName = Tac.RptTextDataName;
      sql = "select * from "+rptDataName[dataType]+" where year="+year+" and month="+month+" and day="+day+
            " and corp='"+pidCorp+"' and rptid='"+pidRpt+"'";
      ds = new DataWindow.OpenQueryDataSetDescriptor(sql);
      ds.asynchronousExecution = false;
      ds.tableName = rptDataName[dataType];
      dataRows2 = dataWindow.openQueryDataSet(ds);
      dataRows2.setSort(dataWindow.getTableSortDescriptor(rptDataName[dataType]));

      table.setSourceDataSet2(new DataSet[] {dataRows2});
    }

    Object[] queryCondition = new Object[] {new Variant(), new Variant(), new Variant(), new Variant(), new Variant(), "rptrowid", new Integer(0)};

    Column column = dataRows.getColumn("year");
    Utilities.setIntToVariant(year, (Variant)queryCondition[0], column.getDataType());
    column = dataRows.getColumn("month");
    Utilities.setIntToVariant(month, (Variant)queryCondition[1], column.getDataType());
    column = dataRows.getColumn("day");
    Utilities.setIntToVariant(day, (Variant)queryCondition[2], column.getDataType());
    ((Variant)queryCondition[3]).setString(pidCorp);
    ((Variant)queryCondition[4]).setString(pidRpt);

    CrossTableCellDataAccess cellData = new CrossTableCellDataAccess(dataRows,
                                                                     new String[] {"year", "month", "day", "corp", "rptid", "rptrowid", "rptcolid"},
                                                                     queryCondition, "data");
    CrossTableCellDataAccess cellData2 = (dataRows2 != null) ? new CrossTableCellDataAccess(dataRows2,
                                                               new String[] {"year", "month", "day", "corp", "rptid", "rptrowid", "rptcolid"},
                                                               queryCondition, "data") : null;

    TableColumn tableColumns[] = table.getTableColumns();
    tableColumns[0].width = 40;
    tableColumns[0].setOptions(256, true);
    tableColumns[1].setOptions(256, true);
    boolean viewAllZero = (MainApp.getAppIntOption(125, 10)&0x20) != 0;
    for (int i = 2; i < tableColumns.length; i++)
    {
    boolean isMoneyCol;

      isMoneyCol = !(colData[i-2][2] instanceof Number) || (((Number)colData[i-2][2]).intValue() & 1) == 0;
      isMoneyCol &= !isTextData;
      tableColumns[i].setDataType(isMoneyCol ? 10 : 16);
      tableColumns[i].setTableCellDataAccess((cellData2 != null && !isMoneyCol) ? cellData2 : cellData);
      if (viewAllZero)
        tableColumns[i].extOptions |= 0x20;
    }

    s = rptName+'('+ErpReportApp.TitleTypeRptData[dataType]+")-"+corpName;
    if (textTitle != null)
      s = Utilities.format(textTitle, new Object[] {rptName, corpName, ErpReportApp.TitleTypeRptData[dataType]});
    if (year > 0)
      s = s + ":" + year + '-' + month;
    if (day > 0)
      s += "-"+day;

    table.openQueryDataSet(dataWindow);
    table.setSaveChangesOnPerRow(true);

    dataWindow.createSqlInternalFrame(s, table);
  }

  /* =======================================================================
     static final String rptDateFilter(int year1, int month1, int day1, int year2, int month2, int day2)
     ======================================================================= */
  static final String rptDateFilter(int year1, int month1, int day1, int year2, int month2, int day2)
  {
    if (year1 == year2 && month1 == month2 && day1 == day2)
    {
      return "year="+year1+" and month="+month1+" and day="+day1;
    }
    else
    {
      return "year*16*32+month*32+day between "+(year1*16*32+month1*32+day1)
             +" and "+(year2*16*32+month2*32+day2);
    }
  }

  /* =======================================================================
     static final String dateString(int year, int month, int day)
     ======================================================================= */
  static final String dateString(int year, int month, int day)
  {
    if (day != 0)
      return year+"-"+month+"-"+day;
    else
      return year+"-"+month;
  }

  /* =======================================================================
     static final String rptCorpFilter(String corp, String tableName)
     ======================================================================= */
  static final String rptCorpFilter(String corp, String tableName)
  {
    if (tableName == null)
      tableName = "";
    else
      tableName = tableName+'.';

    return Utilities.filterFormat("or", tableName+"corp='%0'", null, corp, true);
  }

  /* =======================================================================
     static final String rptRptidFilter(String rptid[], String tableName)
     ======================================================================= */
  static final String rptRptidFilter(String rptid[], String tableName)
  {
    if (tableName == null)
      tableName = "";
    else
      tableName = tableName+'.';

    return Utilities.filterFormat("or", tableName+"rptid='%0'", null, rptid, true);
  }

  /* =======================================================================
     static final String rptRptidFilter(String rptid, String tableName)
     ======================================================================= */
  static final String rptRptidFilter(String rptid, String tableName)
  {
    if (tableName == null)
      tableName = "";
    else
      tableName = tableName+'.';

    return Utilities.filterFormat("or", tableName+"rptid='%0'", null, rptid, true);
  }
}
