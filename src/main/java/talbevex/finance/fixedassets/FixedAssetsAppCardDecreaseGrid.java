/*
 * Grid for reducing fixed assets by document. Each row must name an accounting method (ocode) and
 * an asset code (fcode). After the base save, the decrease voucher comes from
 * FixedAssetsApp.cardDecreaseVoucher for the year and month given at construction.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.util.Message;

/**
 * 固定资产按单据减少
 */
class FixedAssetsAppCardDecreaseGrid extends FADecreaseGrid
{
  FixedAssetsAppCardDecreaseGrid(int[] ym){
    super();
    this.ym=ym;
  }
  private int[] ym;
  /**
   * Returns null for a valid row; otherwise the message for each missing field is concatenated, so
   * a row lacking both gets both texts. Read errors are ignored, and the row then counts as valid.
   */
  protected String getRowErrorText() {
    String rowError = null;
    Variant vt = new Variant();
    try {
    	dataSet.getVariant("ocode", vt);
        if (vt.isNull() || vt.toString().trim().length() == 0) {
          rowError = "核算方式不能为空！";
        }
        dataSet.getVariant("fcode", vt);
        if (vt.isNull() || vt.toString().trim().length() == 0) {
          if (rowError != null)
              rowError += "资产编码不能为空！";
          else
              rowError = "资产编码不能为空！";
        }
    } catch (Exception ex) {}

    return rowError;

  }


  protected void doSaveChanges() throws DataSetException {
     super.doSaveChanges();
     //生成凭证
     try{//添加凭证
         // Voucher generation runs only after the save; a failure is only printed, and the saved
         // rows remain.
         FixedAssetsApp.cardDecreaseVoucher(dataSet,ym);
     }catch(Exception ex){
         ex.printStackTrace(Message.out);
     }

  }

}
