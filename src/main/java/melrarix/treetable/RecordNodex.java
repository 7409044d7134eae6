/*
 * Tree node pairing a Recordx with the display strings of one result row and a lazily built child
 * array. The three-argument constructor turns each raw value into a string, translating it through
 * the parent record's nodeValues lookup where one exists. getChildren queries the record once,
 * wraps each row in a new node and caches the array.
 */
package melrarix.treetable;

import java.util.Hashtable;

import melrarix.util.ProgressBar;

public class RecordNodex
{

    Recordx record;
    Object children[];
    String values[];

    public RecordNodex(Recordx record)
    {
        this.record = record;
    }

    /**
     * mTable is the parent record whose lookups apply. With nodeValues[0] mapping "1" to "A", a
     * raw "1" shows as "A"; a value missing from the lookup shows as "null", and a null raw value
     * gets a fixed placeholder.
     */
    public RecordNodex(Recordx mTable, Recordx record, Object records[])
    {
        this.record = record;
        if (records != null)
        {
            values = new String[records.length];
            for (int i = 0; i < records.length; i++)
            {
                if (records[i] != null)
                {
                    // translate the raw value through the parent's lookup table, if any
                    if (mTable.nodeValues[i] != null)
                    {
                        values[i] = String.valueOf(mTable.nodeValues[i].get(records[i]));
                    } else
                    {
                        values[i] = String.valueOf(records[i]);
                    }
                } else
                {
                    values[i] = "\u65E0\u6570\u636E";
                }
            }

        }
    }

    public Recordx getRecord()
    {
        return record;
    }

    public String toString()
    {
        return record.type;
    }

    /**
     * filter and macro matter only on the first successful call, since the cached children are
     * returned afterwards whatever filter is passed. If list returns null, nothing is cached and
     * the next call queries again.
     */
    protected Object[] getChildren(Object filter, Hashtable macro)
    {
        try
        {
            if (children != null)
                return children;
            Object c[][] = record.list(filter, macro);
            if (c != null)
            {
                children = new RecordNodex[c.length];
                ProgressBar pb = new ProgressBar("\u521D\u59CB\u5316\u754C\u9762", 1);
                pb.setProgressMaxValue(c.length);
                pb.setProgressText("\u8BF7\u7B49\u5019... ...");
                for (int i = 0; i < c.length; i++)
                {
                    pb.setProgressValue(i);
                    // The child record is built from this level's deftree id, so it parses the
                    // next row down. A root built from 0 reads row 1, and its children read row 2.
                    Recordx childrecord = new Recordx(record.index);
                    children[i] = new RecordNodex(record, childrecord, c[i]);
                }

                pb.dispose();
            }
        }
        catch (Exception se)
        {
            se.printStackTrace();
        }
        return children;
    }
}
