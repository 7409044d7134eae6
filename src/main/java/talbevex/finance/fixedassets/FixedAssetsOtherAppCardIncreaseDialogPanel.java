/*
 * Opens an asset card data set in a dialog and saves it when OK is pressed. When the index passed
 * in is zero or less, it inserts a new card row pre-filled from the check row's fcode and fname
 * and the period in ym. It also attaches a formula parsed from a stored definition to the card.
 * Otherwise it opens the data set and seeks the existing card by fcode.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.ReadWriteRow;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;

import melrarix.awt.DialogPanel;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;

class FixedAssetsOtherAppCardIncreaseDialogPanel extends DialogPanel {
   final FixedAssetsOtherAppCheckTable owner;
   private final FACard card;
   /**
    * The caller's count of matching status 2 cards; zero or less selects insert mode in
    * initDialog.
    */
   private final int index;
   private final ErpdataDataWindow window;
   private final String fcode;
   private final String fname;
   private final int[] ym;

   FixedAssetsOtherAppCardIncreaseDialogPanel(FixedAssetsOtherAppCheckTable owner, FACard card, int index, ErpdataDataWindow window, String fcode, String fname, int[] ym) {
      this.owner = owner;
      this.card = card;
      this.index = index;
      this.window = window;
      this.fcode = fcode;
      this.fname = fname;
      this.ym = ym;
   }

   /**
    * Returning false keeps the dialog open when saving fails; the exception is printed to
    * Message.out.
    */
   protected boolean onOkExit() {
      try {
         if (MainApp.isDebug) {
            Message.out.println("save");
         }

         this.card.saveChanges();
      } catch (Exception exception) {
         exception.printStackTrace(Message.out);
         return false;
      }

      return true;
   }

   protected boolean initDialog() {
      try {
         if (MainApp.isDebug) {
            Message.out.println("init");
         }

         if (this.index <= 0) {
            if (MainApp.isDebug) {
               Message.out.println("insert");
            }

            this.card.openQueryDataSet(this.window, false);
            // Each field row of table id 221 registers one formula variable: column 2, the display
            // name, and column 1, the field name, go to addRwName.
            String fieldSql = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=221 order by fldid";
            Object[][] fields = JDBC.sqlSelect3((Connection)null, fieldSql);
            // Without a stored formula definition, nothing is inserted and false is returned.
            String formula = Erpdata.getDefContent(null, 4, 2, "5EFA5361516C5F0F");
            if (formula != null) {
               Object tac = new Tac();

               for(int i = 0; i < fields.length; ++i) {
                  ((Tac)tac).addRwName(0, fields[i][2], fields[i][1]);
               }

               ((Tac)tac).setRwObject(this.card.getDataSet());
               ((Tac)tac).yaccParse(formula);
               // The card keeps the parsed formula, which is bound to its own data set, for use
               // when edited values are posted.
               this.card.setTacOnPostEditingValue((Tac)tac);
               DataSet row = this.card.getDataSet();
               // insertRow(false) adds the row filled below. Status 2, ocode 002, quantity 1 and
               // zero use months are fixed, and the period fills both year/month and iyear/imonth.
               row.insertRow(false);
               ((ReadWriteRow)row).setString("fcode", this.fcode);
               ((ReadWriteRow)row).setString("fname", this.fname);
               ((ReadWriteRow)row).setString("ocode", "002");
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "status", new Integer(2));
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "year", new Integer(this.ym[0]));
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "month", new Integer(this.ym[1]));
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "iyear", new Integer(this.ym[0]));
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "imonth", new Integer(this.ym[1]));
               // bdate is the first day of the period, built as year-month-1 text and converted by
               // Utilities.toDate.
               Utilities.setObjectToDataSetColumn((ReadWriteRow)row, "bdate", Utilities.toDate((new StringBuffer(String.valueOf(this.ym[0]))).append("-").append(this.ym[1]).append("-1").toString()));
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "usemonth", new Integer(0));
               Utilities.setNumberToDataSetColumn((ReadWriteRow)row, "qty", new Integer(1));
               Variant ovalue = new Variant();
               // Copies the current row's pyovalue into ovalue and its pygjzj into tdepr.
               this.card.getDataSet().getVariant("pyovalue", ovalue);
               ((ReadWriteRow)row).setVariant("ovalue", ovalue);
               Variant tdepr = new Variant();
               this.card.getDataSet().getVariant("pygjzj", tdepr);
               ((ReadWriteRow)row).setVariant("tdepr", tdepr);
               return true;
            } else {
               Message.out.println("建卡公式没有定义");
               return false;
            }
         } else {
            if (MainApp.isDebug) {
               Message.out.println("seek");
            }

            this.card.openQueryDataSet(this.window, false);
            DataSet dataSet = this.card.getDataSet();
            // Moves the data set to the card whose fcode matches the check row.
            Utilities.seekDataSet(dataSet, new String[]{"fcode"}, new String[]{this.fcode}, true);
            return true;
         }
      } catch (Exception exception) {
         // Errors are printed, but true is still returned, so the dialog opens anyway.
         exception.printStackTrace(Message.out);
         return true;
      }
   }
}
