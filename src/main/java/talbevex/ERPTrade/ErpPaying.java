/*
 * Creates payment-request records in t_gatheringpay and submits them for approval.
 * ShowErpGatheringPay fills shared static fields through the constructor. When no record yet
 * matches the request number, it adds one with a fresh tag and paycode. showPayWindow then builds
 * the window from a stored design, and setMacro keeps the macro table. PayRecordTable, the grid in
 * that window, reads those statics to number and fill new rows and to run the check and uncheck
 * commands, which submit or withdraw an approval request and update the s_tatus column.
 * ratifyUpdate writes a status back by tag.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import melrarix.table.DataWindow;
import melrarix.table.RecordTable;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MainFrame;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.trade.bas.FtPubl;

public class ErpPaying extends DataWindow {

    /**
     * Destination field rows from copy definition 2020, kept by setFieldValues. Column 0 holds the
     * field name and column 1 its numeric type.
     */
    public static Object [][] samefiled;
    public static String samefieldname = "";

    /**
     * Taken from the macro table's selcode entry and passed to makeNewCode whenever PayRecordTable
     * creates a paycode.
     */
    public static String selcode;
    public  Hashtable samefieldValue = new Hashtable();

    /**
     * Static, as are ordtableid and srctableid, so each new ErpPaying overwrites them for every
     * open window. It holds the request number that isBeing matches against vnoid.
     */
    public static String tag;
    public static String ordtableid;
    public static String srctableid;
    public static Hashtable macrox;
    public static Object [][]field;
    public static Object [][]values;
    public static Object [][]samefield;
    public static String filter;
    public static String  srctable;
    public static String desttable;
    public static CreateDataTable.CreateInfo  acreateinfox[];

    /**
     * Replaced by each showPayWindow call; PayRecordTable prints it and checks its desgntable.
     */
    public static ErpDesgn desgn;

    public ErpPaying(String ordtable, String srctable, String ta) {
        ordtableid = ordtable;
        srctableid = srctable;
        tag = ta;

    }




    /**
     * Returns one more than the column's current maximum, as a string. A maximum of 1005 gives
     * 1006, and an empty table (null maximum) gives 1001. A non-numeric maximum or a failed query
     * returns null.
     */
    public static String CreateTAG(String tablename, String fieldname) {

        try {

            String sql = "select max(" + fieldname + ") from " + tablename;
            Object tag = JDBC.sqlSelect1(sql);
            if (tag == null) tag = "1000";
            int i = Integer.valueOf(String.valueOf(tag)).intValue();

            tag = String.valueOf(i + 1);

            return  String.valueOf(tag);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when a row with vnoid equal to tag exists, judged only by the lookup returning a
     * non-null tag.
     */
    public  boolean isBeing(String tablename, String tag)throws Exception {
        String str = JDBC.loadCacheableString("select tag from " + tablename + " where vnoid ='" + sqlLiteral(tag) + "'");
        if (str != null) {
            return true;
        }
        return false;

    }







    /**
     * Reads the description of datawin 7200 and sets the statics. If no t_gatheringpay row carries
     * this request number, it puts the new record's key values into the macro table and copies
     * data under the 付款申请 definition before opening the window. Otherwise it opens the window on
     * the existing data.
     */
    public static void ShowErpGatheringPay(String srctablename,Hashtable macro){
        try {
           String desc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7200'");
           ErpPaying gatheringPay = new ErpPaying(CopyUnit.getTableid("t_gatheringpay"),CopyUnit.getTableid(srctablename), (String) macro.get("主表编号"));
           selcode = (String) macro.get("selcode");
             if(!gatheringPay.isBeing("t_gatheringpay",tag))
              {
                  String dtag = CreateTAG("t_gatheringpay", "tag");
                  String paycode = ErpManangeWindow.makeNewCode("t_gatheringpay","paycode",(String)macro.get("selcode"));
                  // vnoid links the new record to the request number. ptype 2 is the same value
                  // the check command filters t_dincomandpay on.
                  macro.put("t_gatheringpay.vnoid", tag);
                  macro.put("t_gatheringpay.dcode", ErpdataConfig.getCurrentConfig().curUserCode);
                  macro.put("t_gatheringpay.paycode",paycode);
                  macro.put("t_gatheringpay.ptype","2");
                  macro.put("t_gatheringpay.tag", Integer.valueOf(dtag));
                  ErpCopyData.copy(macro, "付款申请");

                  showPayWindow(desc, macro);

              }  else
                  showPayWindow(desc, macro);




        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Keeps the macro table in macrox and adds the budget-item key, read as ttype from the
     * contract when TYPE is 合同 or from the sales document when TYPE is 单据, stored already wrapped
     * in single quotes. TYPE must be present or equals throws; any other TYPE adds nothing.
     */
    public static void setMacro(Hashtable macro)throws Exception {
        Object  obj = macro.get("TYPE");
        macrox = macro;
        if (obj.equals("合同")) {
               String htype = JDBC.loadCacheableString("select ttype from t_contract where hcode ='" + sqlLiteral(macro.get("selcode")) + "'");
               macro.put("预算项主码", "'" + sqlLiteral(htype) + "'");

           } else if (obj.equals("单据")) {

               String vtype = JDBC.loadCacheableString("select ttype from t_salestock where vno ='" + sqlLiteral(macro.get("selcode")) + "'");
               macro.put("预算项主码", "'" + sqlLiteral(vtype) + "'");
           }
    }


    /**
     * The design is analysed with row -1 before setMacro stores the macro table in macrox.
     */
    public static void showPayWindow(String desc,Hashtable macro)throws Exception{
           desgn = new ErpDesgn();

               desgn.macro = macro;
               desgn.analyzeDesgn(desc, -1, new DataWindow());
                setMacro(macro);

    }

    /**
     * Uses only the first row of source values from copy definition 2020. Each value goes to the
     * samefiled field with the same index, and null values are skipped, so those fields keep what
     * they had. Reads macrox, so setMacro must have run first.
     */
    public static void  setFieldValues(DataSet dataset,String ordtableid,String srctableid) {

        try{
                   samefiled  = CopyUnit.getDestCopyfield(2020,macrox);
                   Object [][] obj1= CopyUnit.getSrcCopyValues(2020,macrox);
                   Object obj[] = obj1[0];
                     for (int j = 0; j < obj.length; j++) {

                     int type = Integer.valueOf(String.valueOf(samefiled[j][1])).intValue();
                     if(obj[j]==null) {  continue;}
                     CopyUnit.setDataSetValue((String) samefiled[j][0], type, obj[j],dataset);
                 }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


  public static class PayRecordTable extends RecordTable {



   /**
    * Registers check and uncheck so this grid handles those toolbar commands.
    */
   public  PayRecordTable() {
       super();
       setAcceptActionCommands(new String[] {"check", "uncheck"});
   }


   /**
    * After the parent adds a row, gives it the next tag and a new paycode, fills the copied
    * values, then posts. The post runs even when numbering fails; if CreateTAG returns null,
    * Integer.valueOf throws and the row is posted without a tag or paycode.
    */
   public  void lastaddRow() throws DataSetException {
        super.lastaddRow();
            try{
              String  dtag = CreateTAG(CopyUnit.getTablename(ordtableid), "tag");
                     String paycode = ErpManangeWindow.makeNewCode("t_gatheringpay","paycode", selcode);
                    getDataSet().setInt("tag",Integer.valueOf(dtag).intValue());
                       getDataSet().setString("paycode", paycode);
                      setFieldValues(getDataSet(), ordtableid, srctableid);
            } catch (Exception e) {
                e.printStackTrace();

            }
             getDataSet().post();
   }

  /**
   * Refreshes the check button when the grid gains focus, as onRowNavigated does when the user
   * moves rows.
   */
  public void focusGained(FocusEvent focusevent) {
      super.focusGained(focusevent);
      try {
            if(getDataSet() != null){
           String s = getDataSet().getString("s_tatus");
             setStatus(s);
            }
      } catch (Exception e) {
          e.printStackTrace();
          }
  }

  /**
   * Status 11 disables the check button and any other status enables it; status must be non-null.
   */
  public void setStatus(String status) {
    if(status.equals("11")) {
        MainFrame.getAppToolBar().findButtonByActionCommand("check").setEnabled(false);
       }  else {
               MainFrame.getAppToolBar().findButtonByActionCommand("check").setEnabled(true);
           }
       MainFrame.getAppToolBar().repaint();
    }

    protected synchronized void onRowNavigated(boolean flag) {
             super.onRowNavigated(flag);
            String status = getDataSet().getString("s_tatus");
            setStatus(status);


    }

    public void print() {
        desgn.print();
    }


  public  void actionPerformed(ActionEvent actionevent) {
       super.actionPerformed(actionevent);
      DataSet dataset = getDataSet();
      lockReplaceToolbarDataSetAccess(true);
      lockReplaceToolbarDataSetAccess(true);
    // Check runs only after the design's fields pass checkfld. It saves pending edits, then
    // submits an approval request and stores the returned id as the row's status.
    if ("check".equals(actionevent.getActionCommand())) {
        try {
            if (ErpWindow.checkfld(desgn.desgntable)) {
           String  s_tatus = getDataSet().getString("s_tatus");
            String tocode = dataset.getString("bcode");
            String hosttype = "6";
            String tablename = "t_gatheringpay";
            String TAG = String.valueOf(dataset.getInt("tag"));

            Variant variant = new Variant();
            dataset.getVariant("apprmb",variant);
            double apprmb=0;
            // The amount falls back to rmb when apprmb is null, and stays 0 if both are null.
            if(variant.isNull())
                  try{
                      dataset.getVariant("rmb",variant);
                  } catch(Exception e) {}
            if(!variant.isNull())
                apprmb = variant.getAsDouble();

           String TCODE=dataset.getString("paycode");
           if(TCODE == null)
            {
                Message.showErrorDialog("错误", "编码为空，不能申请！");

            }   else {

           // A failed save aborts the submission before any request is made.
           if (!trySaveChanges())
            return;


           String ratifyexpl =getRatifyExpl(TCODE,"审批",tocode);
           // Callback text naming ratifyUpdate with this table name and tag; TOSTATUS stays a
           // literal word in the text.
           String ratifyaction=new StringBuffer().append("talbevex.ERPTrade.ErpPaying.ratifyUpdate(TOSTATUS,\""+tablename+"\",\""+TAG+"\")").toString();
           String ratifytitle = "付款";
          // The recipient is RPNAME by default. Status 80 or 12 asks for confirmation and switches
          // to RPMNAME.
          String  toname  =(String)macrox.get("RPNAME");
               if(s_tatus.equals("10")){

          toname = (String)macrox.get("RPNAME");

           } else
           {
                   if(s_tatus.equals("80")||s_tatus.equals("12")){
                       // Status 80 is blocked while t_dincomandpay holds a voucher row (non-null
                       // vid) for this tag with ptype 2.
                       if(s_tatus.equals("80")){
                       String tag1 = String.valueOf(dataset.getInt("tag"));
                       String sqlx = "SELECT * FROM t_dincomandpay WHERE (ptype = 2) AND (tag = "+tag1+") and vid IS NOT NULL";
                       Object obj[][] = JDBC.sqlSelect3(sqlx);

                               if(obj.length > 0){
                                       Message.showQuestionDialog("注意", "已生成凭证，请先删除凭证！");
                                       return;
                                    }
                       }
                      int n = Message.showQuestionDialog("注意","确实提交吗？");
                        if( n != JOptionPane.OK_OPTION)
                                    return;
                   toname = (String)macrox.get("RPMNAME") ;
                   }
           }

           // A null id leaves the status unchanged, but the dataset is still saved.
           String ratifyid = ErpRatify.ratifyRequestSubmit(TAG, hosttype, TCODE, toname, tocode, apprmb, ratifytitle, ratifyexpl, ratifyaction, -1, null);
          if(ratifyid != null) {
             dataset.setString("s_tatus", ratifyid);
             setStatus(ratifyid);
         }

            dataset.saveChanges();

       }
     }
       } catch (Exception exception2) {
           exception2.printStackTrace(Message.out);
       }
       finally {
           lockReplaceToolbarDataSetAccess(false);
       }

     } else
           /**
  ** 取消申请功能
    */
  if ("uncheck".equals(actionevent.getActionCommand())) {
    try {

        // Withdraws the request only when findCheckMode returns 1 or 2 for the current status and
        // UNCHECKSTATUS. A non-negative result resets the status to 10; a negative one reports
        // existing approvals. Changes are saved in both cases.
        String tag = String.valueOf(dataset.getInt("tag"));
        String status = dataset.getString("s_tatus");
           setTacDefaultGlobal(interposeTac, null);

           int l = FtPubl.findCheckMode(status, (String)macrox.get("UNCHECKSTATUS"));

           if(l == 1||l == 2) {
               int flag = ErpRatify.removeRatifyRequestSubmit(tag);
               if(flag >= 0) {
                   dataset.setString("s_tatus", "10");
                   setStatus("10");
               } else
               if(flag < 0)
                   Message.showInformationDialog(l != 2 ? "申请审批" : "申请终结", "已有被审批信息,无法取消申请");
               dataset.saveChanges();
           }
       } catch (Exception exception1) {
           exception1.printStackTrace(Message.out);
       }
       finally {
           lockReplaceToolbarDataSetAccess(false);
       }
   }

 }

  }

 /**
  * Builds the request text from str, a colon, the name looked up for bcode, the payment-request
  * phrase, str again and the code; returns null if the lookup throws.
  */
 public static String getRatifyExpl(String code, String str, String bcode){
       try {
         String name = JDBC.sqlSelectString(new StringBuffer().append("select bname from bcode where bcode='").append(sqlLiteral(bcode)).append("'").toString()) ;
       return new StringBuffer().append(str).append("："). //审批申请单标题
        append(name).append(" 的付款申请").
        append(str).append("，号码为： ").
        append(code).append(" ").toString();
     } catch (Exception exception) {
         exception.printStackTrace(Message.out);
     }
     return null;
   }


 /**
  * Doubles single quotes for use inside SQL literals; null returns null.
  */
 private static String sqlLiteral(Object value) {
     return value == null ? null : String.valueOf(value).replace("'", "''");
 }

 /**
  * Sets s_tatus to the given status text on every row whose tag matches; returns false instead of
  * throwing when the update fails.
  */
 public static boolean ratifyUpdate(String TAG, int vid, String tablename, String tag)throws Exception, CreateDataTable.CreateTableException, DataSetException {

 String sql1 = new StringBuffer().append("update ").append(tablename).
               append(" set s_tatus='").append(sqlLiteral(TAG)).append("' where tag ='").append(sqlLiteral(tag)).append("'").
                toString(); 
   try {

        JDBC.executeSqlUpdate(sql1);
        return true;

     } catch (Exception exception) {
         exception.printStackTrace(Message.out);
    }
    return false;
  }



}
