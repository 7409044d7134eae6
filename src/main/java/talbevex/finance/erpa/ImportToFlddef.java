/*
 * Adds a fixed set of extra field definitions for table id 12 to the flddef table, unless such
 * fields already appear to exist. doImportData runs a guard query and configures one
 * JdbcUpdateRecord keyed on tblid and fldid. It then calls executeInsert once per field in source
 * order, advancing a progress bar before each call. executeInsert turns its positional arguments
 * into a name/value Hashtable, dropping nulls, and hands it to the shared updater. The same
 * Hashtable is reused and cleared on every call.
 */
package talbevex.finance.erpa;

import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.ProgressBar;

public class ImportToFlddef
{
  /**
   * No transaction is opened here. Each field is passed to the updater as soon as it is built, so
   * an SQLException partway leaves the earlier fields already handed over and propagates out of
   * this method.
   */
  public static void doImportData() throws java.sql.SQLException
  {
    // Counts existing field rows for table 12 with fldid at or above 100, a range that covers
    // every fldid this method adds (101 to 146, and 201).
    Object obj = JDBC.sqlSelect1("select count(fldid) from flddef where tblid=12 and fldid >= 100");
    // A null result or a count of 0 or 1 lets the import continue, while 2 or more shows the
    // dialog and returns without writing anything. After a run that stored all 40 fields the count
    // is 40, so a second run stops here.
    if(obj!=null && ((Number)obj).intValue()>1){
      Message.showInformationDialog("信息", "图书卡片附加字段已存在！此操作未进行。");
      return;
    }

    JdbcUpdateRecord updaterFlddef = new JdbcUpdateRecord("flddef");
    // Key columns are tblid and fldid, and the second array lists the value columns executeInsert
    // may fill. These are the same names the Hashtable keys use in executeInsert, so a name
    // changed in one place must change in the other.
    updaterFlddef.setColumns(new String[]{"tblid", "fldid"}, new String[]{"fldname", "flddisplayname", "fldtype", "fldsize", "flddecimal", "fldflags", "flddefault", "fldexpl", "fldint", "fldtext", "fldexplref","fldhint"}, null);
    // Scratch map shared by every executeInsert call; it holds only one field's values at a time.
    Hashtable nvpr = new Hashtable();
    int progress = 0;
    // The range 0 to 40 matches the 40 executeInsert calls below; because progress is
    // pre-incremented, the value reaches 40 on the last insert.
    ProgressBar progBar = new ProgressBar("生成图片卡附加字段", 0, 40);
    progBar.setProgressValue(0);
    progBar.setProgressText("751F62104E2D...");
    // Arguments map positionally onto executeInsert's parameters: tblid, fldid, fldname,
    // flddisplayname, fldtype, fldsize, then the eight optional columns, then the updater and map.
    // Each line bumps the bar before its insert.
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(101), "bcode", "部门人员",new Integer(12), new Integer(12), null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(102), "carddate", "建卡日期",new Integer(91), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(103), "pname", "承印单位",new Integer(12), new Integer(32), null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    // Only this field and fyorder pass the eleventh argument, fldint, and each sets it to its own
    // fldid (104 here, 122 for fyorder). Every other optional column after fldsize is null in
    // every call.
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(104), "sizea", "开本",new Integer(12), new Integer(8), null, null, null, null, new Integer(104), null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(105), "sizel", "书长",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(106), "sizew", "书宽",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(107), "writer", "作者",new Integer(12), new Integer(16), null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(108), "price", "总定价",new Integer(-10), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(109), "words", "字数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(110), "nthprint", "印次",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(111), "nthversion", "版数",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(112), "pnums", "印数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(113), "papers", "印张",new Integer(-10), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(114), "pages", "页数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(115), "tpnums", "累计印量",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(116), "bindmode", "装订形式",new Integer(12), new Integer(8), null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(117), "tblank", "天空",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(118), "bblank", "地空",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(119), "lblank", "订口",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(120), "rblank", "切口",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    // remarks and the three extend fields share fldtype -1 and, like most non-12 types here, pass
    // no fldsize.
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(121), "remarks", "备注",new Integer(-1), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(122), "fyorder", "印装顺序", new Integer(12), new Integer(255), null, null, null, null, new Integer(122), null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(123), "face_sc", "色次", new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(124), "face_yf", "印法", new Integer(12), new Integer(10), null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(125), "jz_pvc", "PVC", new Integer(-10), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(126), "jz_zb", "纸板", new Integer(-10), null, null, null,null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(127), "jz_hc", "环衬", new Integer(-10), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    // fldid jumps from 127 to 135 here, so 128 to 134 are left unassigned by this import.
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(135), "costcodes", "成本组成", new Integer(12), new Integer(255), null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(136), "cbdate", "出版日期",new Integer(91), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(137), "checked", "成本核对标志",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);


    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(138), "pnums1", "精装印数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(139), "pnums2", "简装印数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(140), "tpnums1", "精装累计印数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(141), "tpnums2", "简装累计印数",new Integer(4), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);


    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(142), "bookoption", "标志",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(143), "divvymode", "分摊方法",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(144), "extend1", "扩展1", new Integer(-1), null, null, null,null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(145), "extend2", "扩展2", new Integer(-1), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    // The next field moves to fldid 201, outside the contiguous 101 to 146 block but still inside
    // the guard query's fldid >= 100 range.
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(146), "extend3", "扩展3", new Integer(-1), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);

    //附加类固定参数
    progBar.setProgressValue(++progress); executeInsert(new Integer(12), new Integer(201), "extranums", "附加数量",new Integer(5), null, null, null, null, null, null, null, null, null, updaterFlddef, nvpr);
    progBar.setProgressValue(++progress);

    // Reached only when every insert succeeded; an exception skips both this and the success
    // message.
    progBar.dispose();
    Message.out.println("数据成功导入flddef表");
  }
  
  /**
   * Builds one field's name/value map from the positional arguments and passes it to the shared
   * updater. The map keys must match the column names given to setColumns in doImportData.
   */
  static void executeInsert(Integer tblid, Integer fldid, String fldname,String flddisplayname, Integer fldtype, Integer fldsize, Integer flddecimal,Integer fldflags, String flddefault, String fldexpl,Integer fldint, String fldtext, Integer fldexplref, Integer fldhint,JdbcUpdateRecord updaterFlddef,Hashtable nvpr) throws java.sql.SQLException
  {
    // Clearing is required because null arguments are skipped rather than stored. Without it,
    // sizea's fldsize of 8 would still be in the map when sizel, which passes null, is written.
    nvpr.clear();
    // Each non-null argument is stored under its column name; a null one leaves that column out of
    // the map entirely.
    if(tblid!=null) nvpr.put("tblid", tblid);
    if(fldid!=null) nvpr.put("fldid", fldid);
    if(fldname!=null) nvpr.put("fldname", fldname);
    if(flddisplayname!=null) nvpr.put("flddisplayname", flddisplayname);
    if(fldtype!=null) nvpr.put("fldtype", fldtype);
    if(fldsize!=null) nvpr.put("fldsize", fldsize);
    if(flddecimal!=null) nvpr.put("flddecimal", flddecimal);
    if(fldflags!=null) nvpr.put("fldflags", fldflags);
    if(flddefault!=null) nvpr.put("flddefault", flddefault);
    if(fldexpl!=null) nvpr.put("fldexpl", fldexpl);
    if(fldint!=null) nvpr.put("fldint", fldint);
    if(fldtext!=null) nvpr.put("fldtext", fldtext);
    if(fldexplref!=null) nvpr.put("fldexplref", fldexplref);
    if(fldhint!=null) nvpr.put("fldhint", fldhint);
    // Any SQLException goes straight to doImportData, which does not catch it.
    updaterFlddef.updateRecord(nvpr);
  }
}
