/*
 * Packs a Tac's constants, global names, info table, code bytes, entry point and source-line map
 * into one byte array and stores it as the code column of a taccode row selected by keys.
 * loadTacCode reads the same fields back in the same order and installs them on a Tac before
 * calling initGlobal and then initExecute. Each optional section is a count followed by its items,
 * with -1 standing for a null section, so null and empty stay distinct. Any failure is printed to
 * Message.out and reported as false.
 */
package melrarix.tac;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class TacCodeSave
{
    /**
     * Returns true only when serialization and updateRecord both finish without throwing. The
     * keys, credate and code columns are always set, and name only when ename is non-null.
     */
    public static boolean saveTacCode(Tac t, String keys, String ename)
    {
        boolean flag;
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(os);
            // Leading format word; loadTacCode reads it and discards the value.
            d.writeInt(1);
            // a constant referring to the Tac itself is written as null, followed by its index
            int thisIndex = -1;
            // If several slots hold the Tac, each is written as null and thisIndex keeps only the
            // last index, because the loop overwrites it.
            if (t.constantValue != null)
            {
                d.writeInt(t.constantValue.length);
                for (int i = 0; i < t.constantValue.length; i++)
                {
                    Object o = t.constantValue[i];
                    if (o == t)
                    {
                        o = null;
                        thisIndex = i;
                    }
                    Utilities.writeDataObject(d, o);
                }
                // The index follows all the constants, so the reader must consume them first.
                d.writeInt(thisIndex);
            } else
            {
                // -1 marks a null array, while an empty array is written as 0.
                d.writeInt(-1);
            }
            if (t.globalName != null)
            {
                d.writeInt(t.globalName.length);
                for (int i = 0; i < t.globalName.length; i++)
                    d.writeUTF(t.globalName[i]);

            } else
            {
                d.writeInt(-1);
            }
            if (t.tacInfo != null)
            {
                // Each entry is written as a key then its value, in enumeration order. The loader
                // puts pairs back into a Hashtable, so the order does not matter.
                d.writeInt(t.tacInfo.size());
                Enumeration e = t.tacInfo.keys();
                while (e.hasMoreElements())
                {
                    Object key = e.nextElement();
                    Object value = t.tacInfo.get(key);
                    Utilities.writeDataObject(d, key);
                    Utilities.writeDataObject(d, value);
                }

            } else
            {
                d.writeInt(-1);
            }
            if (t.tacCode == null)
            {
                d.writeInt(-1);
            } else
            {
                // The byte length comes before the raw bytes so the loader can readFully exactly
                // that many.
                d.writeInt(t.tacCode.length);
                d.write(t.tacCode);
            }
            // The entry point has no null marker and is always present.
            d.writeInt(t.tacEnterPoint);
            if (t.sourceLineNoMap != null)
            {
                d.writeInt(t.sourceLineNoMap.size());
                Enumeration e = t.sourceLineNoMap.keys();
                while (e.hasMoreElements())
                {
                    Object key = e.nextElement();
                    Object value = t.sourceLineNoMap.get(key);
                    Utilities.writeDataObject(d, key);
                    Utilities.writeDataObject(d, value);
                }

            } else
            {
                d.writeInt(-1);
            }
            d.flush();
            byte ret[] = os.toByteArray();
            // The column map goes to updateRecord for the taccode table, and the serialized bytes
            // travel as the code value.
            JdbcUpdateRecord r = new JdbcUpdateRecord("taccode");
            Hashtable ht = new Hashtable();
            ht.put("keys", keys);
            if (ename != null)
                ht.put("name", ename);
            ht.put("credate", Utilities.currentServerDate());
            ht.put("code", ret);
            r.updateRecord(ht);
            flag = true;
        }
        catch (Throwable e)
        {
            e.printStackTrace(Message.out);
            flag = false;
        }
        return flag;
    }

    /**
     * Any failure, including a database error, is swallowed, so callers cannot tell whether a row
     * was removed.
     */
    public static void deleteTacCode(String keys)
    {
        try
        {
            JDBC.executeSqlUpdate((new StringBuffer("delete from taccode where keys='")).append(quote(keys)).append("'").toString());
        }
        catch (Throwable throwable) { }
    }

    public static boolean loadTacCode(Tac t, String keys)
    {
        boolean flag;
        try
        {
            // Depending on the driver, the code column may come back as a stream or a byte array.
            // Any other result, including null, is printed and gives false.
            Object o = JDBC.sqlSelect1((new StringBuffer("select code from taccode where keys='")).append(quote(keys)).append("'").toString());
            Object constantValue[] = null;
            String globalName[] = null;
            Hashtable tacInfo = null;
            byte tacCode[] = null;
            Hashtable sourceLineNoMap = null;
            DataInputStream d;
            if (o instanceof InputStream)
                d = new DataInputStream((InputStream)o);
            else
            if (o instanceof byte[])
            {
                d = new DataInputStream(new ByteArrayInputStream((byte[])o));
            } else
            {
                System.out.println((new StringBuffer("o=")).append(o).toString());
                return false;
            }
            d.readInt();
            int l = d.readInt();
            // Counts below -1 cannot come from saveTacCode and abort the load. -1 leaves the
            // section null, and a count of 3 reads three objects.
            if (l < -1)
                throw new RuntimeException("\u65E0\u6548\u683C\u5F0F");
            if (l >= 0)
            {
                constantValue = new Object[l];
                for (int i = 0; i < l; i++)
                    constantValue[i] = Utilities.readDataObject(d);

                // This reverses the save-side substitution. Constants [5, t, "x"] are stored as
                // [5, null, "x"] with index 1, and loading puts the target Tac back into slot 1.
                int thisIndex = d.readInt();
                if (thisIndex >= 0)
                    constantValue[thisIndex] = t;
            }
            l = d.readInt();
            if (l < -1)
                throw new RuntimeException("\u65E0\u6548\u683C\u5F0F");
            if (l >= 0)
            {
                globalName = new String[l];
                for (int i = 0; i < l; i++)
                    globalName[i] = d.readUTF();

            }
            l = d.readInt();
            if (l < -1)
                throw new RuntimeException("\u65E0\u6548\u683C\u5F0F");
            if (l >= 0)
            {
                tacInfo = new Hashtable();
                for (int i = 0; i < l; i++)
                    tacInfo.put(Utilities.readDataObject(d), Utilities.readDataObject(d));

            }
            l = d.readInt();
            if (l < -1)
                throw new RuntimeException("\u65E0\u6548\u683C\u5F0F");
            if (l >= 0)
                d.readFully(tacCode = new byte[l]);
            int tacEnterPoint = d.readInt();
            l = d.readInt();
            if (l < -1)
                throw new RuntimeException("\u65E0\u6548\u683C\u5F0F");
            if (l >= 0)
            {
                sourceLineNoMap = new Hashtable();
                for (int i = 0; i < l; i++)
                    sourceLineNoMap.put(Utilities.readDataObject(d), Utilities.readDataObject(d));

            }
            // The fields are assigned only after the whole stream has parsed, so an exception
            // earlier leaves t untouched.
            t.tacCode = tacCode;
            t.constantValue = constantValue;
            t.globalName = globalName;
            t.tacInfo = tacInfo;
            t.tacEnterPoint = tacEnterPoint;
            t.sourceLineNoMap = sourceLineNoMap;
            // Both init calls run after every field has been set, initGlobal first.
            t.initGlobal();
            t.initExecute();
            flag = true;
            return flag;
        }
        catch (Throwable e)
        {
            e.printStackTrace(Message.out);
        }
        // Reached only through the catch block.
        flag = false;
        return flag;
    }

    // escapes single quotes for use inside an SQL string literal
    private static String quote(String s)
    {
        // Doubling single quotes turns it's into it''s, and null passes through unchanged.
        return s == null ? null : s.replace("'", "''");
    }
}
