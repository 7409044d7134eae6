package talbevex.query;

/**
 * List whose check events are forwarded to the manager's field-item handler; the label of the
 * checked item is returned unchanged.
 */
class QueryExecManagerClosure
    extends QueryDragList
{
    final QueryExecManager manager;

    public String onCheckItem(CheckBoxAndLabel checkboxandlabel)
    {
        super.onCheckItem(checkboxandlabel);
        manager.fldItem_ValueChanged(checkboxandlabel);
        return checkboxandlabel.getLabel();
    }

    QueryExecManagerClosure(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
