/*
 * Ordering list that runs the normal check handling, then tells its dialog which item changed and
 * returns the superclass's result.
 */
package talbevex.query;

 /**
  * Drag list that, after the normal check handling, tells the dialog which item changed.
  */
 class QueryDialogPanelOrderFieldList extends QueryDragList
  {
    final QueryDialogPanel panel;

    public String onCheckItem(CheckBoxAndLabel obj)
    {
        String orderstr=super.onCheckItem(obj);
        panel.orderitem_ValueChanged(obj);
        return orderstr;
    }

    QueryDialogPanelOrderFieldList(QueryDialogPanel panel)
    {
      this.panel = panel;

    }
  }
