/*
 * Drives a monthly lease grid for fixed assets. Each row must have its required columns filled
 * before it can be saved. A "check" toolbar action writes a status 16 fa_card row for the row's
 * asset and marks the grid row through qzflag. deleteRow refuses to drop a row while that status
 * 16 card row still exists. The year and month in ymd scope every query. enableButton runs after
 * navigation, deletion and posting, so the toolbar button always follows the current row's qzflag.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JButton;

import melrarix.awt.DialogPanel;
import melrarix.print.Print;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

class FixedAssetsOtherAppLeaseRecordTable extends RecordTable {
   /**
    * Year at index 0 and month at index 1; every query here filters by both, so the array needs at
    * least two entries.
    */
   private final int[] ymd;
   /**
    * Only the value 1 is tested: it picks the received wording for the amount prompt and turns on
    * the asset lookup when fcode is edited. Any other value uses the paid wording.
    */
   private final int type;

   FixedAssetsOtherAppLeaseRecordTable(int[] ymd, int type) {
      this.ymd = ymd;
      this.type = type;
   }

   // Doubles single quotes so a value can sit inside an SQL string literal.
   private static String escapeSql(String value) {
      // Example: O'Neil becomes O''Neil. A null comes back as null, and concatenation then puts
      // the text null between the quotes.
      return value == null ? null : value.replace("'", "''");
   }

   public void print() {
      try {
         Print print = new Print();
         // The print source is every fa_zrzc row of the open year and month, with no further
         // filter.
         String sql = " select * from fa_zrzc where year=" + this.ymd[0] + " and month=" + this.ymd[1];
         String table = "fa_zrzc";
         String title = "固定资产租入租出";
         print.setRwObjectFromSql(sql, table);
         FixedAssetsOtherApp.defineFacardMacro(print);
         // The layout is looked up by the title, a slash, the title again and a ':%' suffix. If no
         // definition loads, the method returns without preparing or previewing.
         boolean loaded = print.loadFromDef(4, 1, title + "/" + title + ":%");
         if(!loaded) {
            return;
         }

         if(MainApp.isDebug) {
            Message.out.println("print");
         }

         print.preparePrint();
         print.preview(null);
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
      }

   }

   /**
    * Checks leasetime, fcode, ccode, totalrent and bdate in turn and appends one message per empty
    * column, so a single call reports every gap; null means the row is complete. A value counts as
    * empty when it is null or only whitespace. A read error is logged and the messages gathered so
    * far are returned.
    */
   protected String getRowErrorText() {
      String errorText = null;
      Variant variant = new Variant();

      try {
         this.dataSet.getVariant("leasetime", variant);
         if(variant.isNull() || variant.toString().trim().equals("")) {
            errorText = "租期_月不能为空！";
         }

         this.dataSet.getVariant("fcode", variant);
         if(variant.isNull() || variant.toString().trim().equals("")) {
            if(errorText != null) {
               errorText = errorText + "编号不能为空！";
            } else {
               errorText = "编号不能为空！";
            }
         }

         this.dataSet.getVariant("ccode", variant);
         if(variant.isNull() || variant.toString().trim().equals("")) {
            if(errorText != null) {
               errorText = errorText + "客户不能为空！";
            } else {
               errorText = "客户不能为空！";
            }
         }

         this.dataSet.getVariant("totalrent", variant);
         if(variant.isNull() || variant.toString().trim().equals("")) {
            if(errorText != null) {
               errorText = errorText + "总租金不能为空！";
            } else {
               errorText = "总租金不能为空！";
            }
         }

         this.dataSet.getVariant("bdate", variant);
         if(variant.isNull() || variant.toString().trim().equals("")) {
            if(errorText != null) {
               errorText = errorText + "起租日不能为空！";
            } else {
               errorText = "起租日不能为空！";
            }
         }
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
      }

      return errorText;
   }

   public void deleteRow() throws DataSetException {
      try {
         String fcode = this.dataSet.getString("fcode");
         // 16 is the same status the check action writes, so a row that has been checked cannot be
         // deleted here until that fa_card entry is gone.
         byte status = 16;
         String operation = "状态调整";
         String sql = "select count(*) from fa_card where fcode='" + escapeSql(fcode) + "'" + " and year=" + this.ymd[0] + " and month=" + this.ymd[1] + " and status=" + status;
         int count = JDBC.sqlSelectInt((Connection)null, sql);
         if(count > 0) {
            Message.showWarningDialog("提示！", "请先在资产" + operation + "中删除此项记录");
            return;
         }

         int answer = Message.showQuestionDialog("提示", "是否真的删除该记录?");
         // Only answer 0 deletes; any other answer keeps the row.
         if(answer == 0) {
            super.deleteRow();
         }

         // Runs whether or not the row was deleted, so the button reflects whichever row is
         // current afterwards.
         this.enableButton();
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
      }

   }

   /**
    * The check button is enabled only while qzflag is 0, and rw flag 2 gets the opposite value.
    * For example, once check stores qzflag 1, the button turns off and flag 2 is set to true.
    */
   private void enableButton() {
      try {
         Variant variant = new Variant();
         this.dataSet.getVariant("qzflag", variant);
         int flag = variant.getAsInt();
         boolean enabled = flag == 0;
         if(MainApp.isDebug) {
            Message.out.println("en=" + enabled);
         }

         JButton button = MainFrame.getAppToolBar().findButtonByActionCommand("check");
         button.setEnabled(enabled);
         this.setRwFlags(2, !enabled);
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
      }

   }

   protected void onRowNavigated(boolean flag) {
      super.onRowNavigated(flag);
      this.enableButton();
   }

   public void actionPerformed(ActionEvent event) {
      super.actionPerformed(event);

      try {
         Object[][] rows;
         String fcode;
         // Copies fname, tcode, bcode and scode from this asset's status 1 card of the same month
         // into a new status 16 row. Null card values are sent as empty strings.
         if("check".equals(event.getActionCommand())) {
            fcode = this.dataSet.getString("fcode");
            rows = JDBC.sqlSelect3((Connection)null, "select fname,tcode,bcode,scode from fa_card where fcode=\'" + escapeSql(fcode) + "\'" + " and year=" + this.ymd[0] + " and month=" + this.ymd[1] + " and status=1");
            String fname = rows[0][0] != null?rows[0][0].toString():"";
            String tcode = rows[0][1] != null?rows[0][1].toString():"";
            String bcode = rows[0][2] != null?rows[0][2].toString():"";
            String scode = rows[0][3] != null?rows[0][3].toString():"";
            byte status = 16;
            String insertSql = " insert into fa_card (year,month,status,fcode,fname,tcode,bcode,scode,model) values(";
            insertSql = insertSql + this.ymd[0] + "," + this.ymd[1] + ",16,\'" + escapeSql(fcode) + "\',\'" + escapeSql(fname) + "\',\'" + escapeSql(tcode) + "\',\'" + escapeSql(bcode) + "\',\'06\',\'" + escapeSql(scode) + "\')";
            JDBC.executeSqlUpdate(insertSql);
            // qzflag is set before saveChanges so the saved row carries the mark. The enableButton
            // call that follows then disables the button for this row.
            Utilities.setNumberToDataSetColumn(this.dataSet, "qzflag", new Integer(1));
            this.saveChanges();
            this.enableButton();
         }

         // The amount prompt appears only when therent is null or zero; a nonzero stored amount
         // ends the action and is never overwritten.
         if("viewdetail".equals(event.getActionCommand())) {
            Variant variant = new Variant();
            this.dataSet.getVariant("therent", variant);
            if(!variant.isNull() && variant.getAsBigDecimal().compareTo(new BigDecimal("0")) != 0) {
               return;
            }

            fcode = "";
            if(this.type == 1) {
               fcode = "实收";
            } else {
               fcode = "实付";
            }

            double amount = 0.0D;

            try {
               // Any exception from the prompt ends the action without touching therent.
               amount = DialogPanel.askTextAsDouble("请录入", "本月" + fcode + "金额");
            } catch (Exception exception) {
               return;
            }

            // new BigDecimal(double) keeps the exact binary value of the double, so an entry of
            // 0.1 arrives as 0.1000000000000000055511151231257827021181583404541015625.
            Utilities.setNumberToDataSetColumn(this.dataSet, "therent", new BigDecimal(amount));
            this.dataSet.saveChanges();
            // Calls the edit hook by hand so the superclass reacts as if therent had been typed
            // in. This override itself acts only on fcode and ccode, so for therent only the
            // superclass part runs.
            this.onPostEditingValue(this.dataSet, this.getColumn("therent"));
         }
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
      }

   }

   protected void onPostEditingValue(DataSet dataSet, TableColumn column) {
      super.onPostEditingValue(dataSet, column);

      try {
         // With type 1, a new fcode pulls fname and tcode from the asset's fa_card row of the same
         // year and month.
         if(column.cellId.equals("fcode") && this.type == 1) {
            String fcode = dataSet.getString("fcode");
            String sql = " select fname,tcode,bcode,scode,ocode,model,location,qunit,bdate,ovalue,tdepr,nvalue from fa_card where fcode=\'" + escapeSql(fcode) + "\'" + " and year=" + this.ymd[0] + " and month=" + this.ymd[1];
            Object[][] rows = JDBC.sqlSelect3((Connection)null, sql);
            Utilities.setObjectToDataSetColumn(dataSet, "fname", rows[0][0]);
            if(this.type == 1) {
               Utilities.setObjectToDataSetColumn(dataSet, "tcode", rows[0][1]);
            }
         }

         // Editing ccode refreshes cname from the ccode table for every type.
         if(column.cellId.equals("ccode")) {
            String ccode = dataSet.getString("ccode");
            String sql = " select cname from ccode where ccode=\'" + escapeSql(ccode) + "\'";
            String cname = JDBC.sqlSelectString((Connection)null, sql);
            dataSet.setString("cname", cname);
         }
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
      }

   }
}
