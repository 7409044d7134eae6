/*
 * Binds a QueryDragList to one QueryExecManager, fixed at construction. Each checkbox change runs
 * the base list handling first, then orderitem_ValueChanged on that manager.
 */
package talbevex.query;

/**
 * List whose check events are forwarded to the manager's order-item handler; the label is returned
 * unchanged.
 */
class QueryExecManagerOrderFieldList
    extends QueryDragList
{
    final QueryExecManager manager;

    public String onCheckItem(CheckBoxAndLabel checkboxandlabel)
    {
        super.onCheckItem(checkboxandlabel);
        manager.orderitem_ValueChanged(checkboxandlabel);
        return checkboxandlabel.getLabel();
    }

    QueryExecManagerOrderFieldList(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
