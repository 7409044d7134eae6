/*
 * Group-field list that forwards each checked item to the manager's group handler after the
 * superclass has processed it.
 */
package talbevex.query;

/**
 * List whose check events are forwarded to the manager's group-item handler; the label is returned
 * unchanged.
 */
class QueryExecManagerGroupFieldList
    extends QueryDragList
{
    final QueryExecManager manager;

    public String onCheckItem(CheckBoxAndLabel checkboxandlabel)
    {
        super.onCheckItem(checkboxandlabel);
        manager.groupitem_ValueChanged(checkboxandlabel);
        // The superclass result is ignored in favour of the item's label.
        return checkboxandlabel.getLabel();
    }

    QueryExecManagerGroupFieldList(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
