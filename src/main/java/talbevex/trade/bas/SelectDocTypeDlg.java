/*
 * Lets the user edit a list of document types, each with an original count and an optional copy
 * count, as an aid input. doAidInput parses a comma-separated "code:count[:copies]" string into
 * the in-memory ds, shows the grid, and on OK rebuilds the string from the rows. The type column
 * shows names taken from the gtdocdef code/name table, which the constructor loads once. The grid
 * saves row by row, and onOkExit also requires any pending edits to save before the dialog closes.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.AidInputer;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataDataWindow;

//
// 选择单证种类
//
public class SelectDocTypeDlg extends DialogPanel implements AidInputer
{
 /**
  * The dialog closes on OK only if the base check passes and the grid's pending edits save;
  * because of the short-circuit, the save is not attempted when the base check fails.
  */
 protected boolean onOkExit() {return super.onOkExit() && gridDoc.trySaveChanges();}

 private GridTable gridDoc = new GridTable();

 /**
  * Holds one row per document type, kept sorted by docCode, so the result string lists types in
  * code order.
  */
 private TableDataSet ds = new TableDataSet();

 private DataSet map; // 记录单证类型代码和名称的对应

 public SelectDocTypeDlg() throws Exception
 {
  defaultExitButton=-1;

  ds.addColumn("docCode",Variant.STRING);
  ds.addColumn("docCount",Variant.INT);
  ds.addColumn("extDocCount",Variant.INT);
  ds.setSort(new SortDescriptor(null,new String[]{"docCode"},null,true,false,null));
  ds.open();
  gridDoc.setPromptCheckDuplicateRow("单证类型重复!");
  gridDoc.setDataSet(ds);
  gridDoc.setSaveChangesOnPerRow(true);
  gridDoc.addColumns(new String[]{"docCode","docCount","extDocCount"},new String[]{"类型","正本数","副本数"});
  gridDoc.initial();

  // Loaded once per dialog and kept in map as the source for the code-to-name display of the type
  // column.
  map = ErpdataDataWindow.getTableDataSet(null,"select doccode,docname from gtdocdef");
  TableColumn tc;
  if (null != (tc    = gridDoc.getColumn("docCode")))
  {
   tc.setOptions(33280,true);
   CodeNameSortedArray array = new CodeNameSortedArray();
   array.loadFromDataSet(map);
   tc.setCodeNameMap(array,33555456);
  }
  if (null != (tc    = gridDoc.getColumn("docCount"))) tc.setOptions(32768,true);

  gridDoc.setPreferredSize(new Dimension(380,280));
  gridDoc.setAutoColumnResizable(true);
  setLayout(new GridBagLayout());
  initGBC();
  gbc.gridx       = 0;
  gbc.gridy       = 0;
  gbc.gridheight  = 1;
  gbc.gridwidth   = 1;
  gbc.anchor      = GridBagConstraints.CENTER;
  gbc.fill       = GridBagConstraints.BOTH;
  gbc.weightx    = 1.0;
  gbc.weighty    = 1.0;
  add(new ScrollBarPanel(gridDoc,1),gbc);
 } // SelectDocTypeDlg

 public String doAidInput(Component comp, String value, int modifiers)
 {
  try
  {
   TableColumn tc;
   if (comp instanceof Table && null != (tc=(((Table)comp).getSelectedColumn())))
    value = tc.toString(tc.getDataSetValueAt(((Table)comp).getDataSet(),-1),true,true);
   String[] s = Utilities.splitString(value,',');

   Variant v = new Variant();
   if (!ds.isOpen()) ds.open();
   // Clears earlier rows, so each invocation starts only from the given text.
   ds.deleteAllRows();
   if (s != null)
   {
    for (int i=0; i<s.length;i++)
    {
     if (s[i]==null || s[i].length()<=0) continue;
     String[] x = Utilities.splitString(s[i],':');
     // Entries without a count are skipped; for example "A:2,B,C:1:3" yields rows A (2) and C (1,
     // 3).
     if (x==null || x.length<2 || x[0]==null || x[1]==null) continue;
     ds.insertRow(false);
     ds.setString("docCode",x[0]);
     // A non-numeric count makes parseInt throw; the catch below then returns the value as read.
     ds.setInt("docCount",Integer.parseInt(x[1]));
     if (x.length>2 && x[2]!=null) ds.setInt("extDocCount",Integer.parseInt(x[2]));
     ds.post();
    }
    ds.first();
   }
   // Any non-zero dialog result counts as cancel, and the value as read is returned unchanged.
   if (showDialog(comp,"选择单证种类")!=0) return value;

   String result = "";
   for (int r=0; r<ds.getRowCount(); r++)
   {
    ds.getVariant("docCode",r,v);
    if (v.isNull()) continue;
    String docCode = v.getString();

    ds.getVariant("docCount",r,v);
    // Rows lacking a code or an original count are dropped; rows A (2, no copies) and C (1, 3)
    // give "A:2,C:1:3".
    if (v.isNull()) continue;
    int docCount = v.getInt();

    if (result.length()>0) result += ",";
    result += docCode + ":" + docCount;

    ds.getVariant("extDocCount",r,v);
    if (!v.isNull())
     result += ":" + v;
   } // for

   return result;
  }
  catch (Exception e)
  {
   e.printStackTrace(Message.out);
   return value;
  }
 } // doAidInput

 protected void finalize() throws Throwable
 {
  // Closes the data set when the dialog is finalized; close errors are ignored.
  try {ds.close();}
  catch (Exception e) {}
  super.finalize();
 }
} // class SelectDocTypeDlg
