/*
 * Describes one level of a configured tree. parseNode reads the deftree row after the given id,
 * resolves the table name, builds the comma-separated column list and per-column lookup tables
 * from deftreeinfo, and assembles a select statement. list runs that statement with an optional
 * master-field filter, macro substitution, a pcode prefix condition and an ordering, while count
 * counts rows in the table. RecordNodex passes index to the next level's constructor.
 */
package melrarix.treetable;

import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.InitProgram;

public class Recordx
{

    public int index;
    public String type;
    public String table;
    public String sql;
    public String node;
    public String masterField;
    /**
     * One lookup per column mapping raw values to display values, or null where the column has
     * none.
     */
    public Hashtable nodeValues[];
    Object values[];

    public Recordx(int hisId)
    {
        try
        {
            parseNode(hisId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The parameter is the previous level's id, and the row read is type + 1, so type 3 reads id
     * "4". With no such row only type is set and false is returned. A row without tblid returns
     * true but builds no sql.
     */
    public boolean parseNode(int type)
            throws Exception
    {
        String id = String.valueOf(type + 1);
        Object values[] = JDBC.sqlSelect2((new StringBuffer("select type,tblid,demo,id from deftree where id=")).append(id).toString());
        if (values == null)
        {
            this.type = JDBC.loadCacheableString((new StringBuffer("select type from deftree where id=")).append(String.valueOf(type)).toString());
            return false;
        }
        this.type = JDBC.loadCacheableString((new StringBuffer("select type from deftree where id=")).append(String.valueOf(type)).toString());
        // index holds the id of the row just read, which equals type + 1.
        index = Integer.valueOf(values[3].toString());
        if (values[1] != null)
        {
            table = getTableName(values[1]);
            Object tblsql[][] = JDBC.loadCacheableValues((new StringBuffer("select node, demo ,flddisplayname,flags from deftreeinfo where id =")).append(values[3]).toString());
            nodeValues = new Hashtable[tblsql.length];
            for (int j = 0; j < tblsql.length; j++)
            {
                if (j == 0)
                {
                    // The master field is the first node of the deftreeinfo entry one id lower,
                    // the key the parent level filters on. It is read only once, on the first
                    // column.
                    masterField = JDBC.loadCacheableString((new StringBuffer("select node from deftreeinfo where id = ")).append(String.valueOf(Integer.parseInt(String.valueOf(values[3])) - 1)).toString());
                }
                // Columns are joined with commas and no trailing comma, so nodes a, b, c give
                // "a,b,c".
                if (tblsql.length - j != 1)
                {
                    node = (new StringBuffer(String.valueOf(node != null ? node : ""))).append(tblsql[j][0]).append(",").toString();
                } else
                {
                    node = (new StringBuffer(String.valueOf(node != null ? node : ""))).append(tblsql[j][0]).toString();
                }
                // A non-blank demo names an entry in InitProgram.InitMacro whose rows are [raw,
                // display] pairs copied into this column's lookup.
                if (tblsql[j][1] != null && !String.valueOf(tblsql[j][1]).equals(""))
                {
                    Object sr[][]=(Object[][]) InitProgram.InitMacro.get(tblsql[j][1]);
                    for(int i=0;i<sr.length;i++)
                    {
                        if(nodeValues[j]==null)nodeValues[j]=new Hashtable();
                        nodeValues[j].put(sr[i][0],sr[i][1]);
                    }
        
                } else
                {
                    nodeValues[j] = null;
                }
            }

            // Without a demo condition the SQL gets an always-true where clause, since list()
            // appends "and" conditions to it.
            sql = (new StringBuffer("select ")).append(node).append(" from ").append(table).toString();
            if (values[2] != null)
            {
                String s = sql;
                // The deftree demo text becomes the base where condition.
                sql = (new StringBuffer(String.valueOf(s))).append(" where ").append(values[2]).toString();
            }
            else
            {
                sql = (new StringBuffer(String.valueOf(sql))).append(" where 1=1 ").toString();
            }
            return true;
        } else
        {
            return true;
        }
    }

    public String getTableName(Object type)
            throws Exception
    {
        return JDBC.loadCacheableString((new StringBuffer("select tblname from tbldef where tblid=")).append(type).toString());
    }

    /**
     * list() works on a local copy of the stored sql field, so each call uses only its own filter.
     */
    public Object[][] list(Object filter, Hashtable macro)
            throws Exception
    {
        // The filter case orders by the master field; otherwise rows are ordered by tcode.
        String orderby = "";
        String sql = this.sql;
		if (filter != null && masterField != null) {
            String s = sql;
            // With filter A01 and master field pid, the text becomes "... where 1=1
            // and(pid='A01')", with quotes in the filter doubled.
            sql = (new StringBuffer(String.valueOf(s))).append("and(").append(masterField).append("='").append(String.valueOf(filter).replace("'", "''")).append("')").toString();
            orderby = (new StringBuffer("order by ")).append(masterField).toString();
        }
		else
		orderby="order by tcode";
		// Substitution runs only when a '%' appears after the first character.
		if (sql != null && sql.indexOf("%") > 0) {
            sql = Utilities.macroReplace(sql, macro, '%', '\0', true);
        }
		if (sql != null) {
		// Rows are limited to pcodes starting with the current user's pcode, so "01" adds pcode
		// like('01%'), and the ordering is appended last.
		Object obj[][] = JDBC.loadCacheableValues((new StringBuffer(String.valueOf(sql))).append(" and pcode like('"+ErpdataConfig.currentConfig.userPcode+"%') ").append(orderby).toString());
		return obj;
		}
    // Reached when parseNode built no sql.
    return null;
    }

    public int count(Object filter)
            throws Exception
    {
        // Unlike list, the count ignores the demo condition, the pcode limit and macros.
        String sql = (new StringBuffer("select count(*) from ")).append(table).toString();
        if (filter != null && masterField != null)
        {
            sql = (new StringBuffer(String.valueOf(sql))).append(" where ").append(masterField).append("='").append(String.valueOf(filter).replace("'", "''")).append("'").toString();
        }
        return JDBC.loadCacheableInt(sql);
    }
}
