/*
 * Order-field list of QueryManager: a checkbox change runs the base QueryDragList handling, then
 * manager.orderitem_ValueChanged, and returns the item's label.
 */
package talbevex.query;

/**
 * 次序列表选择变化事件处理
 */
class QueryManagerOrderFieldList extends QueryDragList{
    final QueryManager manager;
    
    /**
     * Forwards order-list checkbox changes to the manager.
     */
    QueryManagerOrderFieldList(QueryManager m){
        super();
        manager=m;
    }
    public String onCheckItem(CheckBoxAndLabel item) {
        super.onCheckItem(item);
        manager.orderitem_ValueChanged(item);
        return item.getLabel();
    }
}
