package melrarix.tac;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.ReadWriteRow;
import com.borland.dx.dataset.Variant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Hashtable;
import melrarix.dataset.DataColumn;
import melrarix.dataset.DataSetException;
import melrarix.table.CodeFullnameMap;
import melrarix.table.CodeFullnameMapR;
import melrarix.table.CodeNameMap;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.KeyValueGetter;
import melrarix.util.KeyValuePutter;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;
import melrarix.yacc.Null;

import quararo.MainApp;

// 整个算法可能运行在SQL环境下。可以应答SQL返回的结果。
public class Tac implements Runnable {
    Dictionary[] rwNameSet;
 protected Object[] rwObject;
    private boolean[] rwObjectAutoClose;

    public void closeRwObject() {
        if (rwObject == null) {
            return;
        }
        closeRwObject(0, rwObject.length - 1);
        // Dropping the arrays makes the next append start again at slot 0.
        rwObject = null;
        rwObjectAutoClose = null;
    }

    // 把obj追加到rwObject的末尾，返回其下标。
    public int setRwObject(Object obj) {
        return setRwObject(obj, true);
        }
    public int setRwObject(Object obj, boolean auto) {
        int i= setRwObject(rwObject!=null?rwObject.length:0, obj, auto);
        return i;
       }
     public int setRwObject(int i, Object obj) {
        return setRwObject(i, obj, true);
     }
    public int setRwObject(int i, Object obj, boolean auto) {
        // A negative index stores nothing and returns -1.
        if (i < 0) {
            return -1;
        }
        // The arrays grow to exactly i+1, so setting a slot past the end leaves null slots in
        // between. Existing slots and their auto flags are copied over.
        int n = rwObject != null ? rwObject.length : 0;
        if (i >= n) {
            Object[] o = rwObject;
            boolean[] b = rwObjectAutoClose;
            rwObject = new Object[i + 1];
            rwObjectAutoClose = new boolean[i + 1];
            if (n > 0) {
                System.arraycopy(o, 0, rwObject, 0, n);
                System.arraycopy(b, 0, rwObjectAutoClose, 0, n);
            }
        }
        // The previous occupant of slot i goes through closeRwObject before being replaced.
        closeRwObject(i, i);
        rwObject[i] = obj;
        rwObjectAutoClose[i] = auto;
        return i;
    }

    public int findRwObject(Object obj, boolean extend) {
        if (rwObject != null) {
            for (int i = 0; i < rwObject.length; i++) {
                if (rwObject[i] == obj) {
                    return i;
                }
            }
        }
        // Lookup is by identity. When extend is set, an unknown object is appended with auto
        // false.
        return extend ? setRwObject(obj, false) : -1;
    }
    public int findTableIndexFromRwObject(DataSet ds) {
        if (rwObject != null) {
            for (int i = 0; i < rwObject.length; i++) {
                // Returns the first Table slot whose DataSet is ds.
                if (rwObject[i] instanceof Table) {
                    Table table = (Table) rwObject[i];
                    if (table.getDataSet() == ds) {
                        return i;
                    }
                }
            }                                                                 
            return -1;
        }
        return -1;
    }
    public Object getRwObject(int n) {
        return (rwObject != null && n >= 0 && n < rwObject.length) ? rwObject[n] :
                null;
    }
    public int setRwObjectFromDataSet(melrarix.dataset.DataSet ds, boolean auto) {
        int i=setRwObjectFromDataSet(rwObject!=null?rwObject.length:0, ds, auto);
        return i;
    }
    public int setRwObjectFromDataSet(int i, melrarix.dataset.DataSet ds, boolean auto) {
        // Captions map to column names. A DataSetException skips the remaining names, but the
        // DataSet is still stored.
        try {
            DataColumn[] dc=ds.getColumns();
            for(int j=0;j<dc.length;j++) {
                addRwName(i, dc[j].getDisplayCaption(), dc[j].columnName);
            }
        } catch (DataSetException e) {
        }
        setRwObject(i, ds, auto);
        return i;
    }
 public int setRwObjectFromDataSet(com.borland.dx.dataset.DataSet ds) {
        return setRwObjectFromDataSet(ds, true);
    }
 public int setRwObjectFromDataSet(com.borland.dx.dataset.DataSet ds, boolean auto) {
     int i=rwObject!=null?rwObject.length:0;
     setRwObjectFromDataSet(i, ds, auto);
     return i;
    }

    public int setRwObjectFromTable(Table table) {
        return setRwObjectFromTable(table, true, true);
    }
    public int setRwObjectFromTable(Table table, boolean auto, boolean append) {
        int i=setRwObjectFromTable(rwObject!=null?rwObject.length:0, table, auto, append);
        return i;
    }
    public int setRwObjectFromTable(int i, Table table) {
        return setRwObjectFromTable(i, table, true, true);
    }
    public int setRwObjectFromDataSet(int i, com.borland.dx.dataset.DataSet ds,
        boolean auto) {
        // rwObject应该被增补完，并且和rwNameSet是一致的，并且设定对应号码的rwObject。
        setRwObject(i, ds, auto);
        rwNameSet = createRwNameSet(i, ds, rwNameSet);
        return i;
    }
    public int setRwObjectFromTable(int i, Table table, boolean auto,
        boolean append) {
        // rwObject应该被增补完，并且和rwNameSet是一致的，并且设定对应号码的rwObject。
        setRwObject(i, table, auto);
        // A Table fills two slots: the Table at i and its DataSet at i+1. The row lookup in
        // executeGetMethod depends on this pairing.
        rwNameSet = createRwNameSet(i, table, rwNameSet, append);
        setRwObjectFromDataSet(i+1, table!=null?table.getDataSet():null, auto);
        return i;
    }
    public int setRwObjectFromDataSetOfTable(int i, Table table) {
        // A negative i appends at the end. The DataSet is stored with auto false.
        if(i<0) i=rwObject!=null?rwObject.length:0;
        setRwObject(i, table.getDataSet(), false);
        createRwNameSetOfTableDataSet(i, table);
        return i;
    }
    private static Dictionary[] createRwNameSetFromResultSetColumn(int i,
        ResultSet rs, Dictionary[] rwNameSet) {
        // 创建rs所属列名
        try {
            rwNameSet = expandRwNameSet(i, rwNameSet);
            ResultSetMetaData rsmd = rs.getMetaData();
            int n = rsmd.getColumnCount();
            for(int j=0; j<n; j++) {
                String s=rsmd.getColumnName(j+1).toLowerCase();
                // Each column is reachable as "$name", with the name lowercased.
                rwNameSet[i].put(new StringBuffer("$").append(s).toString(), s);
            }
            return rwNameSet;
        } catch (Exception e) {
        // On failure the names added so far are kept and the set is returned as is.
        if (MainApp.isDebug)    e.printStackTrace(Message.out);
        }
        return rwNameSet;
    }
    public void setRwObjectFromSql(int i, Connection connection,
        String sql,String tablename) {
        if (connection == null) {
            connection = JDBC.getDefaultJdbcConnection();
        }
        try {
            if (tablename != null) {
                // A value that does not start with "select" is taken as a table name. When tbldef
                // has a positive tblid for it, it is replaced by a query over its flddef names;
                // otherwise it is passed on unchanged.
                if (tablename.length() <= 6 ||
                    !tablename.substring(0, 6).equalsIgnoreCase("select")) {
                    // 表名中的单引号需转义
                    int tblid = JDBC.sqlSelectInt(
                            new StringBuffer("select tblid from tbldef where tblname='").
                            append(tablename.replace("'", "''")).append("'").toString());
                    if (tblid>0) {
                        tablename = new StringBuffer("select fldname,flddisplayname from flddef where tblid=").
                        append(tblid).toString();
                    }
                }
                rwNameSet = createRwNameSetFromSql(i, connection, tablename,rwNameSet);
            }
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = connection.createStatement();
                rs = stmt.executeQuery(sql);
                rwNameSet = createRwNameSetFromResultSetColumn(i, rs,rwNameSet);
                // The slot layout is i = ResultSet, i+1 = Statement, i+2 = value cache, and
                // executeGetMethod reads the cache at i+2.
                setRwObject(i, rs, true);
                setRwObject(i+1, stmt, true);
                setRwObject(i+2, new Hashtable(), true);
                // Clearing the locals hands the objects over to the slots. The finally block then
                // closes rs and stmt only when a failure happened before they were stored.
                rs = null;
                stmt = null;
            } finally {
            if (rs != null)
                rs.close();
               if (stmt != null)   stmt.close();
            }
        } catch (SQLException e) {
        Message.out.println(e);
        }
    }
    public int setRwObjectFromSql(String sql, String tablename) {
        int i=rwObject!=null?rwObject.length:0;
        setRwObjectFromSql(i, null, sql, tablename);
        return i;
    }
    public int setRwObjectFromSql(Connection conn, String sql, String tablename) {
        int i=rwObject!=null?rwObject.length:0;
        setRwObjectFromSql(i, conn, sql, tablename);
        return i;
     }
    public int setRwObjectFromJdbcUpdateRecord(JdbcUpdateRecord pjur, Hashtable ht) {
        int i=rwObject!=null?rwObject.length:0;
        setRwObjectFromJdbcUpdateRecord(i, pjur, ht);
        return i;
    }
    public void setRwObjectFromJdbcUpdateRecord(int i, JdbcUpdateRecord pjur,
        Hashtable ht) {
        // Columns are registered as "$name". If the statement setup fails, the record is still
        // stored, with auto false like the Hashtable at i+1.
        try {
            pjur.initJdbcStatement(0);
            String[] a = pjur.getColumnsName();
            if (a != null) {
                for (int j = 0; j < a.length; j++) {
                    addRwName(i, new StringBuffer("$").append(a[j])
                              .toString(), a[j]);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace(Message.out);
        }
        setRwObject(i, pjur, false);
        setRwObject(i+1, ht, false);
    }
   public static int recordno=0;

    public static int getDataRecordNo() {
        return recordno;
    }
    public static void sameRecordNo() {
        recordno--;
    }
    public static Object getDataSetValue(DataSet ds, String fn, int row) throws
        com.borland.dx.dataset.DataSetException {
        // recordno is static and counts every call, including ones that return null. sameRecordNo
        // takes one count back.
        recordno++;
        if(ds!=null && row<ds.getRowCount()) {
            Variant varr=new Variant();
            // A negative row reads the current row. A row at or past the row count returns null.
            if(row>=0) {
                ds.getVariant(fn, row, varr);
            } else {
                ds.getVariant(fn, varr);
            }
            return readValueFromInputStream(varr.getAsObject());
        } else {
            return null;
        }
    }
   public static Object getDataSetValueN(DataSet ds, String fn) throws
        com.borland.dx.dataset.DataSetException {
        // 读取当前行数据后移到下一行
        if (ds != null && ds.getRowCount() != 0) {
            Variant varr = new Variant();
            ds.getVariant(fn, varr);
            // Reads the current row and then advances, so repeated calls walk the DataSet. An
            // empty DataSet returns null without moving.
            ds.next();
            return readValueFromInputStream(varr.getAsObject());
        }
        return null;
    }

    public static String getDataSetValueAsString(DataSet ds, String fn) throws
        com.borland.dx.dataset.DataSetException {
        Object o = getDataSetValue(ds, fn);
        return Utilities.getAsString(o);
    }
    public static String getDataSetValueAsString(DataSet ds, String fn, int row) throws
        com.borland.dx.dataset.DataSetException {
        return Utilities.getAsString(getDataSetValue(ds, fn, row));
    }

    public static Object getDataSetValue(DataSet ds, String fn) throws com.borland.dx.dataset.DataSetException {
        if(ds==null) return null;
        Variant varr=new Variant();
        ds.getVariant(fn, varr);
        return readValueFromInputStream(varr.getAsObject());
    }
    
    /**
     * 在ds未关闭情况下设定数据
      */
    public static void setDataSetValue(ReadWriteRow ds, String fn, Object val) throws
        com.borland.dx.dataset.DataSetException {
        if (ds == null) {
            return;
        }
        Variant varr = new Variant();
        setObjectToVariant(val, varr, ds.getColumn(fn));
        ds.setVariant(fn, varr);
    }
    public static void setDataSetValue(com.borland.dx.dataset.DataSet ds,
                                       String[] keyNames, Object[] keyValues,
                                       String columnName,
                                       Object obj) throws
        com.borland.dx.dataset.DataSetException {
        if (keyNames == null || keyValues == null ||
            keyNames.length != keyValues.length || columnName == null) {
            return;
        }
        // A closed or empty DataSet is left untouched.
        if (ds == null || !ds.isOpen() || ds.getRowCount() <= 0) {
            return;
        }
        // Nothing is written when no row matches all keys.
        int row = Utilities.findDataSetRow(ds, keyNames, keyValues, false);
      if(row<0) return;
        setDataSetValue(ds, columnName, row, obj);
    }
 public static void setDataSetValue(DataSet ds, String row, Object rowVal, String fldName, Object value) throws com.borland.dx.dataset.DataSetException {
        setDataSetValue(ds, new String[] { row }, new Object[] { rowVal }, fldName, value);
    }
    public static void setDataSetValue(DataSet ds, String fn, int row, Object obj) throws
        com.borland.dx.dataset.DataSetException {
        if (ds == null || row >= ds.getRowCount()) {
            return;
        }
        // The cursor is moved to row for the write and then moved back, so the caller's position
        // is kept. A negative row writes at the current row.
        int oldrow=-1;
        if (row >= 0) {
            if (row!=(oldrow=ds.getRow())) {
                ds.goToRow(row);
            }
        }
        setDataSetValue(ds, fn, obj);
        if (oldrow>=0 && oldrow!=row) {
            ds.goToRow(oldrow);
        }
    }

    public static Object getDataSetValue(com.borland.dx.dataset.DataSet ds,
                                       String[] keyNames, Object[] keyValues,
                                       String columnName) {
     try{
       
         if (keyNames == null || keyValues == null ||
             keyNames.length != keyValues.length || columnName == null) {
             return null;
         }
         Object obj=null;
         if (ds == null || !ds.isOpen() || ds.getRowCount() <= 0) {
             return obj;
         }
         int row = Utilities.findDataSetRow(ds, keyNames, keyValues, false);
         if(row<0) return obj;
         Variant varr=new Variant();
         ds.getVariant(columnName, row, varr);
         return readValueFromInputStream(varr.getAsObject());
     } catch (Exception e) {
     }
     return null;
    }
   public static Object getDataSetValue(DataSet ds, String row, Object rowVal, String fldName) {
     try{
         if (row == null || rowVal == null || fldName == null || ds == null) {
             return null;
         }
         Object obj=null;
         if (ds == null || !ds.isOpen() || ds.getRowCount() <= 0) {
             return obj;
         }
         int n = Utilities.findDataSetRow(ds, new String[]{ row }, new Object[]{ rowVal }, false);
         if(n<0) return obj;
         Variant varr=new Variant();
         ds.getVariant(fldName, n, varr);
         return readValueFromInputStream(varr.getAsObject());
     } catch (Exception e) {
     }
     return null;
   }
    public int getRowGetData() {
        return rowGetData;
    }
    public void setRowGetData(int i) {
        rowGetData=i;
    }
    public int getTagToRowGetData() {
        return tagToRowGetData;
    }
    protected int rowGetData;
    protected int tagToRowGetData;
    private static Object readValueFromInputStream(Object o) {
        if(o instanceof InputStream) {
          InputStream in=(InputStream)o;
          try {
                // A stream value is read out as text and closed. If reading fails, the stream
                // object itself is returned.
                o=Utilities.getTextFromInputStream(in);
                in.close();
            } catch (IOException ex) {
            }
        }
        return o;
    }
    // 调用get系列函数
    private Variant tmpVariant;
    public Object executeGetMethod(int i, Object m) throws TacErrorException  {
        return executeGetMethod(i, m, -1);
    }
    private Object executeGetMethod(int i, Object m, int preivisit) throws
    TacErrorException   {
        // 执行get操作
        // preivisit记载了按rowGetData行读取的rwObject下标
        // 优化DataSet get属性，做到只有被整理访问对象下标紧邻在前个DataSet下面，
        // 才可以转调前面向量
        if(preivisit<0) {
            // Without an explicit slot, the row-indexed slot defaults to tagToRowGetData.
            preivisit=tagToRowGetData;
        }
        if (m == null) {
            return null;
        }
        Object obj = getRwObject(i);
        tmpVariant.setAssignedNull();
        if (obj instanceof DataSet) {
            try {
                // An int[2] names a cell as {row, column index}.
                if (m instanceof int[] && ((int[]) m).length == 2) {
                    ((DataSet) obj).getVariant( ( (int[]) m)[1], ( (int[]) m)[0],
                                               tmpVariant);
                } else {
                    // A suffix "#k" turns the column into a bit test. For "flags#3", flag is 1<<3
                    // = 8 and the result is the boolean (value & 8) != 0. A '#' at index 0 is not
                    // a suffix. An unparsable k still strips the suffix but leaves flag 0.
                    int j = ( (String) m).indexOf('#');
                    int flag=0;
                    if (j > 0) {
                        try {
                            flag = 1 << Integer.parseInt(((String)m).substring(j+1));
                        } catch (Exception ex) {
                        }
                        m = ( (String) m).substring(0, j);
                    }
                    if (((DataSet) obj).hasColumn( (String) m) != null) {
                       // The row cursor rowGetData applies only to the slot named by preivisit, or
                       // to the slot right after it when preivisit holds a Table, because
                       // setRwObjectFromTable puts the Table's DataSet there. Any other DataSet is
                       // read at its current row.
                       if(rowGetData >=0 && preivisit>=0 &&  (i==preivisit+0 || 
                       (i==preivisit+1 && getRwObject(preivisit+0) instanceof Table))) { 
                           ((DataSet) obj).getVariant( (String) m, rowGetData, tmpVariant);
                       } else {
                           ((DataSet) obj).getVariant( (String) m, tmpVariant);
                       }
                    } else {
                        // The name is not a column of this DataSet, so the read is retried against
                        // the first Table slot that wraps it. preivisit is set to that slot so
                        // rowGetData still applies.
                        int n=findTableIndexFromRwObject((DataSet) obj);
                        if(n>=0) {
                            return executeGetMethod(n, m, n);
                        } 
                    }
                    if (flag > 0) {
                        try {
                        tmpVariant.setBoolean(
                            (tmpVariant.getAsInt() & flag) != 0);
                        } catch (Exception ex) {
                        }
                    }
                }
                return readValueFromInputStream(tmpVariant.getAsObject());
            } catch (com.borland.dx.dataset.DataSetException ex) {
                throw new TacErrorException(ex.getMessage());
            }
        } else if (obj instanceof ResultSet) {
            try {
                ResultSet rs=(ResultSet)obj;
                // setRwObjectFromSql stores the Statement at i+1 and a Hashtable at i+2. That
                // Hashtable caches each column value already read from this ResultSet.
                Object ob=getRwObject(i+2);
                Hashtable hs=ob instanceof Hashtable? (Hashtable)ob : null;
                if (hs!=null) {
                    Object score=hs.get(m);
                    if(score!=null) 
                    return score!=Null.NULL?score:null;
                }
                try {
                if(rs.isAfterLast()) return null; // 解决在rs.afterlast之后进行读取引发异常的问题。
                }catch(Throwable th) { }
                Object k=readValueFromInputStream(rs.getObject((String)m));
                // Null.NULL records a null read, so a later lookup returns null from the cache
                // instead of reading the ResultSet again.
                if (hs!=null) hs.put(m, k!=null?k:Null.NULL);
                return k;
            } catch (SQLException ex) {
                throw new TacErrorException(ex.getMessage());
            }
        } else if(obj instanceof Table) {
            // rowNo stays -1 unless this is the row-indexed slot.
            int rowNo=(rowGetData >=0 && i==preivisit+0) ? rowGetData : -1;
            if(m instanceof String) {
                m=((Table)obj).getColumn((String)m);
            }
            if(rowNo<((Table)obj).getRowCount() && m instanceof TableColumn) {
                TableColumn c=(TableColumn)m;
                if ( (c.options & 0x4000) != 0) {
                    return null;
                }
                return readValueFromInputStream(c.toDisplayValueFromStoreValue(c.getDataSetValueAt(((Table)obj).getDataSet(), rowNo), false));
            }
            return null;
        } else if (obj instanceof CodeNameMap) {
            // "n.col" reads col from slot n and maps it through this CodeNameMap by getNameByCode.
            // "n.*col" asks for the full name instead, e.g. "2.*code" takes the code from slot 2.
            // Any failure returns null.
            int k = m instanceof String ? ( (String) m).indexOf('.') : -1;
            if (k > 0) {
                try {
                    int n = Integer.parseInt( ( (String) m).substring(0, k));
                    boolean fn=((String) m).charAt(k+1)=='*';
                    String str=fn?((String)m).substring(k+2):((String)m).substring(k+1);
                   Object strObj=executeGetMethod(n, str);
                   if(fn) {
                    if(obj instanceof CodeFullnameMapR) {
                        // Only a CodeFullnameMapR gets a row number, and only when slot n is the
                        // row-indexed slot.
                        int rowNo=(rowGetData >=0 && n==preivisit+0) ? rowGetData : -1;
                        return ((CodeFullnameMapR)obj).getFullNameByCode(strObj instanceof String?(String)strObj:null, rowNo);
                    } else if(obj instanceof CodeFullnameMap) {
                 return ((CodeFullnameMap)obj).getFullNameByCode(strObj instanceof String?(String)strObj:null);
                    } else {
                        return Utilities.findFullname((CodeNameMap)obj, strObj instanceof String?(String)strObj:null);
                    }
                   } else {
                       return ((CodeNameMap)obj).getNameByCode(strObj);
                   }
                } catch (Exception ex) {
                    return null;
                }
            } else {
            return ( (CodeNameMap) obj).getNameByCode(m);
            }
        } else if(obj instanceof JdbcUpdateRecord) {
            // A JdbcUpdateRecord slot is paired with a Hashtable in the next slot, which carries
            // its values for both get and set.
            return executeGetMethod(i+1, m);
        } else if(obj instanceof Hashtable) {
            return ((Hashtable)obj).get(m);
        } else if(obj instanceof melrarix.dataset.DataSet) {
            try {
                return ((melrarix.dataset.DataSet)obj).getValue((String)m);
            } catch (DataSetException ex) {
               throw new TacErrorException(ex.getMessage());
            }
        } else if(obj instanceof KeyValueGetter) {
        return ((KeyValueGetter)obj).getValue(m);
        } else if(obj instanceof Hashtable[]){
            // A Hashtable array is indexed by rowGetData. Out-of-range or null entries fall
            // through to null.
            if( rowGetData>=0 && rowGetData<((Hashtable[])obj).length &&
             ((Hashtable[])obj)[rowGetData]!=null)
            return ((Hashtable[])obj)[rowGetData].get(m);
        } 
        return null;
    }

    public static void setObjectToVariant(Object nobj, Variant variant, Column column) throws
        com.borland.dx.dataset.DataSetException {
        // Without a column the variant is left as it was.
        if (column == null)
            return;
        if (nobj == null) {
            variant.setAssignedNull();
        } else {
            int i = column.getDataType();
            if (nobj instanceof Number) {
                if (i == Variant.BIGDECIMAL) {
                    int k = column.getScale();
                    // Numbers for BIGDECIMAL columns take the column scale, or 8 decimals when the
                    // scale is 0 or less. Scale 2 gives 2 decimals, scale 0 gives 8.
                    nobj = Type.toBigDecimal( (Number) nobj, k > 0 ? k : 8);
                } else {
                    nobj = Type.toNumber( (Number) nobj,
                                         Utilities.getJavaClassFromVariantType(
                            i));
                }
            } else if (i == Variant.DATE) {
                nobj = Type.toSqlDate(nobj);
            } else if (i == Variant.TIMESTAMP) {
                nobj = Type.toSqlTimestamp(nobj);
            } else if (nobj instanceof String) {
                if (i != Variant.STRING) {
                    nobj = Utilities.parseStringFromVariantType( (String) nobj, i);
                }
            } else if (nobj instanceof byte[]) {
                // Bytes are wrapped in a stream only for INPUTSTREAM columns. For other types they
                // pass through unchanged.
                if (i == Variant.INPUTSTREAM) {
                    nobj = new ByteArrayInputStream( (byte[]) nobj);
                }
            }
            variant.setAsObject(nobj, i);
        }
    }
    public void executeSetMethod(int i, Object mb, Object obj) throws
        TacErrorException {
        // 执行set操作
        Object ob = getRwObject(i);
        if (ob instanceof DataSet) {
            try {
                Column column;
                int j;
                // This uses the same {row, column index} form as executeGetMethod. The column name
                // is taken from the index so setVariant can address it by name.
                if (mb instanceof int[] && ( (int[]) mb).length == 2) {
                    column = ( (DataSet) ob).getColumn( ( (int[]) mb)[1]);
                    j = ( (int[]) mb)[0];
                    mb = column.getColumnName();
                } else {
                    column = ( (DataSet) ob).getColumn( (String) mb);
                    j = -1;
                }
                setObjectToVariant(obj, tmpVariant, column);
                int cr=-1;
                if (j >= 0) {
                    // The cursor is moved only for an explicit row and is restored after the
                    // write.
                    if (j!=(cr=( (DataSet) ob).getRow())) {
                        ( (DataSet) ob).goToRow(j);
                    }
                }
                ( (DataSet) ob).setVariant( (String) mb, tmpVariant);
                if (cr>=0 && cr!=j) {
                    ( (DataSet) ob).goToRow(cr);
                }
            } catch (com.borland.dx.dataset.DataSetException ex) {
                    throw new TacErrorException(ex.getMessage());
            }
        } else if (ob instanceof JdbcUpdateRecord) {
            executeSetMethod(i+1, mb, obj);
        } else if (ob instanceof Hashtable) {
            // Hashtable accepts no null values, so a null assignment removes the key instead.
            if (obj == null)
                ( (Hashtable) ob).remove(mb);
            else
                ( (Hashtable) ob).put(mb, obj);
        } else if (ob instanceof Table) {
          if(mb instanceof String) {
                mb=((Table)ob).getColumn((String)mb);
            }
               TableColumn tc=(TableColumn)mb;
            ((Table)ob).setCellValue(tc, obj, true);
        } else if (ob instanceof melrarix.dataset.DataSet) {
            try {
                ( (melrarix.dataset.DataSet) ob).setValue( (String) mb, obj);
            } catch (DataSetException ex) {
                throw new TacErrorException(ex.getMessage());
            }
        } else if (ob instanceof KeyValuePutter) {
            ( (KeyValuePutter) ob).putValue(mb, obj);
        }
    }

    protected Object exprValue;
    public Object getExprValue() {
        return exprValue;
    }
    protected void processExprValue(Object obj) {
    }
    public void clearExprValue() {
        exprValue=null;
    }

    public static class TacErrorException extends Exception {
    public TacErrorException() {
        super();
    }
    public TacErrorException(String  msg) {
        super(msg);
    }
    }    
}
