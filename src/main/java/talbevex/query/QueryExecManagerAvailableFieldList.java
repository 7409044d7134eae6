/*
 * Available-field list that passes each checked item to its query manager once the superclass has
 * processed it.
 */
package talbevex.query;

/**
 * List whose check events are forwarded to the manager's field-item handler; the label of the
 * checked item is returned unchanged.
 */
class QueryExecManagerAvailableFieldList
    extends QueryDragList
{
    final QueryExecManager manager;

    public String onCheckItem(CheckBoxAndLabel checkboxandlabel)
    {
        super.onCheckItem(checkboxandlabel);
        manager.fldItem_ValueChanged(checkboxandlabel);
        // The superclass result is dropped, and the item's own label is returned instead.
        return checkboxandlabel.getLabel();
    }

    QueryExecManagerAvailableFieldList(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
