/*
 * Opens the base code dialog over department codes and returns the matching wcode instead of the
 * chosen bcode. If the selection has the form "code:name", the name part is kept after the wcode.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.Component;

import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.util.Utilities;

// 包括wcode的bcode代码表
public class SelectWCodeByBCode extends SelectCode
{
 public SelectWCodeByBCode() throws DataSetException
 {
  super(new BdxCodeData("select bcode,bname,shortcode,wcode from bcode where bcode>' ' order by bcode"),"选择部门人员码");
 }
 public String doAidInput(Component comp, String value, int modifiers)
 {
  try
  {
   DataSet ds = ((BdxCodeData)codeData).getDataSet();
   // The selection starts from an empty value, so the incoming value is not used as the starting
   // point.
   value = super.doAidInput(comp,"",modifiers);
   if (value==null) return null;
   int k = value.indexOf(':');
   String bcode = k<0? value : value.substring(0,k);
   String bname = k<0? null  : value.substring(k+1);
   // Returns null when no row matches the chosen bcode or its wcode is null; if bcode B01 has
   // wcode W7, "B01:Sales" returns "W7:Sales" and "B01" returns "W7".
   if (!Utilities.seekDataSet(ds,bcode)) return null;
   String wcode = ds.getString("wcode");
   if (wcode==null) return null;
   return wcode!=null && bname!=null? wcode + ':' + bname : wcode;
  } // try
  catch (DataSetException e)
  {
   return null;
  }
 } // doAidInput
} // class SelectWCodeByBCode
