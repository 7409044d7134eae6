/*
 * Prints trade sheets from a header table, a goods table and a terms table, plus an optional type
 * table, and registers each table as a print data source. printSheet opens a data window and
 * previews its current row with a print definition whose name starts with printDef.
 * prepareSubTable builds a second Print over the same tables. getDocTerm and getTerm look up text
 * in the terms table, keyed by a code from the header's current row and by a term id.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;

import melrarix.print.Print;
import melrarix.table.Table;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

public class SheetPrint extends Print
{
 /**
  * baseTable's current row supplies the lookup keys, and termTable is searched for the matching
  * termtext.
  */
 Table baseTable;
 Table commTable;
 Table termTable;
 Table typeTable; // 可能不存在
 public String getDocTerm(String termId)
 {
  try
  {
   String term = null;
   DataSet ds1 = baseTable.getDataSet();
   DataSet ds2 = termTable.getDataSet();
   if ((ds1 != null) && (ds2!=null)){
    // Matches on both the header's idoccode and termId; the result is null when either data set is
    // null, no row matches, or any exception is caught.
    String docCode = ds1.getString("idoccode");
    if (Utilities.seekDataSet(ds2,new String[]{"idoccode","termid"},new String[]{docCode,termId}))
    {
     term = ds2.getString("termtext");
    } // if Utilities ...
    Message.out.println("termId = "+termId+"| term ="+term);
   } // if ds1
  return term;
  } // try
  catch (Exception ex)
  {
   Message.out.println("term ex ="+ex.toString());
   return null;
  } // catch
 } // getDocTerm

 public String getTerm(String printDef,String termId)
 {
  try
  {
   String term = null;
   Object obj = null;
   DataSet ds1 = baseTable.getDataSet();
   DataSet ds2 = termTable.getDataSet();
   if ((ds1 != null) && (ds2!=null)){
    // The definition name chooses the key column (itrdcode, ihcode or gticode) used for both the
    // header and the terms; any other name returns null, and a null printDef throws inside the
    // try, which also ends in null.
    if(printDef.equalsIgnoreCase("预算单")){
     String itrdCode = ds1.getString("itrdcode");
     if (Utilities.seekDataSet(ds2,new String[]{"itrdcode","termid"},new String[]{itrdCode,termId}))
     {
      term = Utilities.getAsString(ds2.getObject("termtext"));
     } // if Utilities ...
    }
    else if(printDef.equalsIgnoreCase("合同")){
     String hCode = ds1.getString("ihcode");
     if (Utilities.seekDataSet(ds2,new String[]{"ihcode","termid"},new String[]{hCode,termId}))
     {
      term = Utilities.getAsString(ds2.getObject("termtext"));
     } // if Utilities ...
    }
    else if(printDef.equalsIgnoreCase("外运单")){
     String gtiCode = ds1.getString("gticode");
     if (Utilities.seekDataSet(ds2,new String[]{"gticode","termid"},new String[]{gtiCode,termId}))
     {
      term = Utilities.getAsString(ds2.getObject("termtext"));
     } // if Utilities ...
    }
   } // if ds1
  return term;
  } // try
  catch (Exception ex)
  {
   return null;
  } // catch
 } // getTerm

 public Print prepareSubTable(String defaultPrintDef)
 {
  // A null or blank definition name returns null without building anything.
  if (defaultPrintDef==null || defaultPrintDef.trim().length()==0) return null;
  try
  {
   Print p = new Print();
   p.setRwObjectFromTable(baseTable,false,true);
   p.setRwObjectFromTable(commTable,false,true);
   p.setRwObjectFromTable(termTable,false,true);
   if (typeTable!=null) p.setRwObjectFromTable(typeTable,false,true);

   // The appended "%" treats the name as a prefix; the method returns null if nothing loads or any
   // exception is caught.
   if (p.loadFromDef(ErpdataConfig.currentConfig.idSystem,1,defaultPrintDef + "%"))
   {
    p.preparePrint();
    Message.out.println("subprint"+p.toString());
    return p;
   }
  }
  catch (Exception e) {}
  return null;
 }// prepareSubTable

 /**
  * 功能树入口: 打开数据窗口 dwid(其前三个表格依次为表头、商品、条款), 按名称以 printDef 开头的打印格式
  * 预览当前单据。
  */
 public static void printSheet(String dwid,String printDef) throws Exception
 {
  // Element 1 of the result holds the window's tables; the first three are taken as header, goods
  // and terms.
  Table[] tables = (Table[])FtAppBas.openDataWindow0(dwid)[1];
  SheetPrint sp = new SheetPrint(tables[0],tables[1],tables[2]);
  // Limits printing to the header's current row.
  sp.printCurrentRowOnly = true;
  if (sp.loadFromDef(ErpdataConfig.currentConfig.idSystem,1,printDef + "%"))
  {
   sp.preparePrint();
   sp.preview(printDef);
  }
 } // printSheet

 /**
  * The three-table form leaves typeTable null, so prepareSubTable skips it.
  */
 public SheetPrint(Table baseTable,Table commTable,Table termTable)
 {
  this.baseTable = baseTable;
  this.commTable = commTable;
  this.termTable = termTable;
  this.typeTable = null;
  setRwObjectFromTable(baseTable,false,true);
  setRwObjectFromTable(commTable,false,true);
  setRwObjectFromTable(termTable,false,true);
 } // SheetPrint

 public SheetPrint(Table baseTable,Table commTable,Table typeTable,Table termTable)
 {
  this.baseTable = baseTable;
  this.commTable = commTable;
  this.termTable = termTable;
  this.typeTable = typeTable;
  setRwObjectFromTable(baseTable,false,true);
  setRwObjectFromTable(commTable,false,true);
  setRwObjectFromTable(termTable,false,true);
  // In this four-argument form typeTable comes before termTable in the parameters, unlike the
  // field order.
  setRwObjectFromTable(typeTable,false,true);
 } // SheetPrint
} // class SheetPrint
