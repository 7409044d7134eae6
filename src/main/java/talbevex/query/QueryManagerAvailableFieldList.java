/*
 * Available-field list of QueryManager: a checkbox change runs the base QueryDragList handling,
 * then manager.fldItem_ValueChanged, and returns the item's label.
 */
package talbevex.query;

/**
 * 字段列表选择变化事件处理
 */
class QueryManagerAvailableFieldList extends QueryDragList{
    final QueryManager manager;
    
    /**
     * Forwards checkbox changes in the field list to the owning manager.
     */
    QueryManagerAvailableFieldList(QueryManager m){
        super();
        manager=m;
    }
    public String onCheckItem(CheckBoxAndLabel item) {
        super.onCheckItem(item);
        manager.fldItem_ValueChanged(item);
        return item.getLabel();
    }
}
