package talbevex.trade.cfg;

import com.borland.dx.dataset.DataSetException;

import melrarix.awt.JTabbedPaneX;
import melrarix.table.Table;
import melrarix.util.Message;

import quararo.MainApp;

class UBLTabledPane extends JTabbedPaneX
{
  Table [] tables = null;
  UBLTabledPane(Table [] table)
  {
    super();
    this.tables = table;
  }

  /**
   * Before switching, pending changes of the table at the new index are saved.
   */
  public boolean onSelectPageChanged(int newPageIndex,int previousPageIndex)
  {
    // An index of -1 means no page is selected, so there is nothing to save.
    if (newPageIndex != -1 && tables != null)
      try {
        // 如果有变动，则保存
        if (tables[newPageIndex].isDataSetChanged())
          tables[newPageIndex].saveChanges();   
      } catch (DataSetException e) { 
      	if (MainApp.isDebug)
      	   e.printStackTrace(Message.out);
      	// A failed save returns false, which keeps the page change from happening.
      	return false;
      }
    
    return true;
  }
}
