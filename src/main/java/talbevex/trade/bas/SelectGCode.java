/*
 * Every constructor passes its code source to SelectGCodeDlg and then applies the same settings in
 * init: maskAddNew 2 and short (not full) code names.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import melrarix.dx.CodeData;

import talbevex.finance.erpdata.SelectGCodeDlg;

public class SelectGCode extends SelectGCodeDlg
{
 public SelectGCode(CodeData codedata)
 {
  super(codedata);
  init();
 }

 public SelectGCode(DataSet dataset)
 {
  super(dataset);
  init();
 }

 public SelectGCode(String sql) throws DataSetException
 {
  super(sql);
  init();
 }

 private void init()
 {
  maskAddNew     = 2;
  fullGCodeName  = false;
 }
}
