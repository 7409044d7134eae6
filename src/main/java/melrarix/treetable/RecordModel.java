/*
 * Tree-table model whose column names and classes come from initCaption into static arrays shared
 * by every instance, and whose rows are RecordNodex nodes rooted at a Recordx built from hisId.
 * Children are fetched lazily through each node, filtered by the node's first value and expanded
 * with the macro table. initCaption must have filled the static arrays before getColumnCount,
 * getColumnName or getColumnClass are called.
 */
package melrarix.treetable;

import java.util.Hashtable;

import melrarix.util.JDBC;

public class RecordModel extends AbstractTreeTableModel
        implements TreeTableModel
{

    /**
     * Static, so each initCaption call replaces the columns for all RecordModel instances.
     */
    protected static String cNames[];
    Hashtable macro;
    protected static Class cTypes[];

    /**
     * Column names are the deftreeinfo node values for hisId. The returned caption is the type of
     * deftree row hisId + 1, so hisId 4 reads row 5. The method returns null when no rows come
     * back or a query throws.
     */
    public static String initCaption(int hisId)
    {
        try
        {
            Object values[] = JDBC.sqlSelect2((new StringBuffer("select node from deftreeinfo where id=")).append(String.valueOf(hisId)).toString());
            if (values == null)
                return null;
            cNames = new String[values.length];
            cTypes = new Class[values.length];
            for (int i = 0; i < values.length; i++)
            {
                if (i == 0)
                {
                    // The first column's class is TreeTableModel, which marks it as the tree
                    // column, and the rest hold strings.
                    cTypes[i] = TreeTableModel.class;
                } else
                {
                    cTypes[i] = String.class;
                }
                cNames[i] = String.valueOf(values[i]);
            }
            String caption = JDBC.loadCacheableString((new StringBuffer("select type from deftree where id = ")).append(String.valueOf(hisId + 1)).toString());
            return caption;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public RecordModel(int hisId, Hashtable macro)
    {
        super(new RecordNodex(new Recordx(hisId)));
        this.macro = macro;
    }

    /**
     * The root has no values, so its children are listed without a filter. Deeper nodes pass their
     * first value as the filter.
     */
    protected Object[] getChildren(Object node)
    {
        RecordNodex record = (RecordNodex)node;
        if (((RecordNodex)node).values != null)
            return record.getChildren(((RecordNodex)node).values[0], macro);
        else
            return record.getChildren(null, macro);
    }

    protected Recordx getRecord(Object node)
    {
        RecordNodex rt = (RecordNodex)node;
        return rt.getRecord();
    }

    public int getChildCount(Object node)
    {
        Object children[] = getChildren(node);
        return children != null ? children.length : 0;
    }

    public Object getChild(Object node, int i)
    {
        // getChildren returns the node's cached array after the first call, so repeated lookups do
        // not query again.
        return getChildren(node)[i];
    }

    public boolean isLeaf(Object node)
    {
        // Every node shows an expand handle; a node whose query yields nothing simply reports zero
        // children.
        return false;
    }

    public int getColumnCount()
    {
        return cNames.length;
    }

    public String getColumnName(int column)
    {
        return cNames[column];
    }

    public Class getColumnClass(int column)
    {
        return cTypes[column];
    }

    /**
     * Column 2 returns values[1]. When values is null, each case falls through to the next and
     * ends with null at case 5. Columns above 5 also return null.
     */
    public Object getValueAt(Object node, int column)
    {
        Recordx rd = getRecord(node);
        try
        {
            // columns after the first map to values[column - 1]
            switch (column)
            {
            case 0:
                return rd.type;

            case 1:
                if (((RecordNodex)node).values != null)
                    return ((RecordNodex)node).values[column - 1];

            case 2:
                if (((RecordNodex)node).values != null)
                    return ((RecordNodex)node).values[column - 1];
            case 3:
            case 4:
                if (((RecordNodex)node).values != null)
                    return ((RecordNodex)node).values[column - 1];

            case 5:
                if (((RecordNodex)node).values != null)
                    return ((RecordNodex)node).values[column - 1];
                else
                    return null;
            }
        }
        catch (SecurityException e)
        {
            return null;
        }
        return null;
    }
}
