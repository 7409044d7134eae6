/*
 * Loads an ArrayCodeData from a SQL query and stores it in a static table under the given name;
 * failures are printed and nothing is stored.
 */
package quararo;

import java.util.Hashtable;

import melrarix.dx.ArrayCodeData;

public class sysdict {
    public static Hashtable dicttable=null;


    public void createDict(String dictjdbclecex,String sql)
    {
        try {
        	Object tempobj=new ArrayCodeData();
			((ArrayCodeData)tempobj).loadFromJdbc(null,sql);

			if(dicttable==null)
				dicttable=new Hashtable();
			dicttable.put(dictjdbclecex,tempobj);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
     }

}
