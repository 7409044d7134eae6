/*
 * Wraps JNI native methods that work on DAO/Jet Access mdb files. It adds String overloads that
 * turn their arguments into default-charset byte arrays and pass the MsDaoException class, which
 * is looked up once and cached in msDaoExceptionClass. createMdbTable ties these together: it may
 * check for and delete an existing table, opens the database, then either creates the table or
 * runs a Tac script, and fills it from a DataSet through a DaoTable. Nested finally blocks close
 * both the DaoTable and the database. The rest is a tagged byte format: putObjectAsByteStream
 * writes a type tag followed by a big-endian value, and getObjectFromByteStream reads it back.
 * Private helpers pack and unpack the ints, shorts and longs.
 */
package melrarix.win;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;

import melrarix.dataset.DataColumn;
import melrarix.dataset.DataSet;
import melrarix.dataset.DataSetException;
import melrarix.dataset.DataSetUtil;
import melrarix.tac.Tac;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

/**
 * <p/>
 * Title: WIN System ==========================================================
 * </p>
 * <p/>
 * <p/>
 * Description: 本类专门用于连接到JET数据库引擎
 * </p>
 */
public class MSDAO {
    public MSDAO() {
    }

    /**
     * 需要使用下列类，进行DAO调用
     */
    public static class MsDaoException extends Exception {
        public MsDaoException() {
            super();
        }

        public MsDaoException(String message) {
            super(message);
        }
    }

    static void init() {
    }

    /**
     * Every native method takes names and passwords as byte arrays and receives the MsDaoException
     * class object with its other arguments; the String overloads further down build both. The
     * String overload of this method skips any null entries in the returned array.
     */
    public static native byte[][] listDaoTable(byte[] _daoDatabaseName, byte[] _daoPassword, Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    public static native boolean tableExistInMdb(byte[] _daoDatabaseName,
                                          byte[] _daoPassword,
                                          byte[] _tableName,
                                          Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    public static native boolean deleteDaoTable(byte[] _daoDatabaseName,
                                         byte[] _daoPassword,
                                         byte[] _tableName,
                                         Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    public static native boolean createDaoTable(byte[] _daoDatabaseName,
                                         byte[] _daoPassword,
                                         byte[] _tableName,
                                         byte[][] _fields,
                                         int[] _dataType,
                                         int[] _size,
                                         int[] _decimals,
                                         Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    /**
     * Returns an int database handle, which is the value closeDaoDatabase expects, as
     * createMdbTable shows.
     */
    public static native int openDaoDatabase(byte[] _daoDatabaseName,
                                      boolean _exclusive,
                                      boolean _readOnly,
                                      byte[] _daoPassword,
                                      Class _msDaoExceptionClass) throws MSDAO.MsDaoException;

    public static native void closeDaoDatabase(int _daoDatabase, Class _msDaoExceptionClass) throws MSDAO.MsDaoException;

    /**
     * Returns an int record set handle that daoCloseRecordSet takes and that daoTableColumnInfo
     * and the callDao methods take as their first argument.
     */
    public static native int daoOpenRecordSet(byte[] _daoDatabaseName,
                                       boolean _useExternalDao,
                                       boolean _resultSetSB,
                                       byte[] _daoPassword,
                                       int _recordSetType,
                                       byte[] _tableNameOrSQL,
                                       int _recordSetOption,
                                       Class _msDaoExceptionClass) throws MSDAO.MsDaoException;

    public static native void daoCloseRecordSet(int _recordSet);

    public static native Object[] daoTableColumnInfo(int _recordSet, Class _msDaoExceptionClass) throws MSDAO.MsDaoException;

    public static native int callDaoInt(int _recordSet, int _methodType, Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    public static native void callDaoVoidI(int _recordSet, int _methodType, Class _msDaoExceptionClass, int _param1) throws MSDAO.
            MsDaoException;

    public static native void callDaoVoid(int _recordSet, int _methodType, Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    public static native void callDaoVoidZ(int _recordSet, int _methodType, Class _msDaoExceptionClass, boolean _param1) throws MSDAO.
            MsDaoException;

    public static native boolean callDaoBool(int _recordSet, int _methodType, Class _msDaoExceptionClass) throws MSDAO.
            MsDaoException;

    public static native void callDaoVoidIVariant(int _recordSet,
                                           int _methodType,
                                           Class _msDaoExceptionClass,
                                           int _param1,
                                           byte[] _param2) throws MSDAO.
            MsDaoException;

    public static native boolean callDaoBoolIntString(int _recordSet,
                                               int _methodType,
                                               Class _msDaoExceptionClass,
                                               int _param1,
                                               byte[] _param2) throws MSDAO.
            MsDaoException;

    /**
     * Unlike the other callDao methods it takes no method-type code, and it returns the field
     * value as raw bytes.
     */
    public static native byte[] callDaoGetFieldValue(int _recordSet,
                                              Class _msDaoExceptionClass,
                                              int _param1) throws MSDAO.
            MsDaoException;

    public static native boolean callDaoBoolStringOA(int _recordSet,
                                              int _methodType,
                                              Class _msDaoExceptionClass,
                                              byte[] _param1,
                                              byte[][] _param2) throws MSDAO.
            MsDaoException;

    public static native void callDaoVoidString(int _recordSet,
                                         int _methodType,
                                         Class _msDaoExceptionClass,
                                         byte[] _param1) throws MSDAO.
            MsDaoException;

    /**
     * 列出数据库所有表
     *
     * @param _msDaoDbFile  字符串　Ms数据库名　mdb全路径名　,不能够为null
     * @param _msDaoPwd     字符串　Ms数据库数据库密码，可以为null
     * @return 字符串数组　表名列表
     * @throws melrarix.win.MSDAO.MsDaoException
     */
    public static String[] listDaoTable(String _msDaoDbFile, String _msDaoPwd) throws MSDAO.MsDaoException {

        // _msDaoDbFile must be non-null, since getBytes on null throws NullPointerException before
        // any native call. getBytes uses the platform default charset, and table names are decoded
        // below with that same default.
        byte[] daoDatabaseName = _msDaoDbFile.getBytes();
        // A null password is passed on as null, not as an empty array.
        byte[] daoPassword = (_msDaoPwd == null) ? null : _msDaoPwd.getBytes();
        // Resolve the exception class on first use and cache it; each String overload repeats this
        // block. Two threads racing here both store the same Class object, so the only cost is a
        // repeated lookup.
        Class msDaoExceptionClass = MSDAO.msDaoExceptionClass;
        if (msDaoExceptionClass == null) {
            try {
                msDaoExceptionClass = Class.forName("melrarix.win.MSDAO$MsDaoException");
            } catch (ClassNotFoundException cnfe) {
                // A missing nested class is raised as an Error, because callers only declare
                // MsDaoException.
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            //set to cached
            MSDAO.msDaoExceptionClass = msDaoExceptionClass;
        }

        byte[][] results = listDaoTable(daoDatabaseName, daoPassword, msDaoExceptionClass);
        // A null array from native code is returned as null, while an empty array gives an empty
        // String array.
        if (results == null) {
            return null;
        }
        // Two passes: count the non-null entries, then copy them in order so the result has no
        // gaps. For native results {A, null, B} the count is 2 and the result is {A, B}.
        int nonNullCount = 0;
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                nonNullCount++;
            }
        }
        String[] tables = new String[nonNullCount];
        int k = 0;
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                tables[k++] = new String(results[i]);
            }
        }
        return tables;
    }

    /**
     * 删除指定数据表
     *
     * @param _msDaoDbFile   字符串　Ms数据库名　mdb全路径名　,不能够为null
     * @param _msDaoPwd      字符串　Ms数据库数据库密码，可以为null
     * @param _msDaoTable　 字符串　需要删除的表名，不能够为null
     * @return 布尔值　true　数据表删除成功，false 数据表删除失败
     * @throws melrarix.win.MSDAO.MsDaoException
     */
    public static boolean deleteDaoTable(String _msDaoDbFile, String _msDaoPwd, String _msDaoTable) throws MSDAO.
            MsDaoException {

        byte[] daoDatabaseName = _msDaoDbFile.getBytes();
        byte[] daoPassword = (_msDaoPwd == null) ? null : _msDaoPwd.getBytes();
        // _msDaoTable must be non-null as well; neither name is checked before getBytes.
        byte[] tableName = _msDaoTable.getBytes();
        Class msDaoExceptionClass = MSDAO.msDaoExceptionClass;
        if (msDaoExceptionClass == null) {
            try {
                msDaoExceptionClass = Class.forName("melrarix.win.MSDAO$MsDaoException");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            //set to cached
            MSDAO.msDaoExceptionClass = msDaoExceptionClass;
        }
        // The native result is returned directly, so a false result and a thrown MsDaoException
        // are two separate failure paths.
        return deleteDaoTable(daoDatabaseName, daoPassword, tableName, msDaoExceptionClass);

    }

    /**
     * Shared cache of the MsDaoException class, null until the first String overload resolves it.
     * It is package-private, so code in the same package can also read or set it.
     */
    static Class msDaoExceptionClass;

    /**
     * 打开DAO数据库引擎
     *
     * @param _msDaoDbFile   字符串　Ms数据库名　mdb全路径名　,不能够为null
     * @param _exclusive     布尔值 是否以排它方式打开数据库
     * @param _readOnly      布尔值 是否以只读模式打开数据库
     * @param _msDaoPwd      字符串　Ms数据库数据库密码，可以为null
     * @return 返回DAODatabse句柄
     * @throws melrarix.win.MSDAO.MsDaoException 打开 DAODatabase失败，
     */
    public static int openDaoDatabase(String _msDaoDbFile, boolean _exclusive, boolean _readOnly, String _msDaoPwd) throws MSDAO.
            MsDaoException {

        byte[] daoDatabaseName = _msDaoDbFile.getBytes();
        byte[] daoPassword = (_msDaoPwd == null) ? null : _msDaoPwd.getBytes();
        Class msDaoExceptionClass = MSDAO.msDaoExceptionClass;
        if (msDaoExceptionClass == null) {
            try {
                msDaoExceptionClass = Class.forName("melrarix.win.MSDAO$MsDaoException");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            //set to cached
            MSDAO.msDaoExceptionClass = msDaoExceptionClass;
        }
        // The returned handle is what closeDaoDatabase(int) must later receive.
        return openDaoDatabase(daoDatabaseName, _exclusive, _readOnly, daoPassword, msDaoExceptionClass);
    }

    /**
     * 关闭DAO数据库引擎
     *
     * @param _msDaoDatabase 整数　通过openDaoDatabase打开的DAODatabse 句柄
     * @throws melrarix.win.MSDAO.MsDaoException ,关闭失败时，抛出异常
     */
    public static void closeDaoDatabase(int _msDaoDatabase) throws MSDAO.MsDaoException {
        Class msDaoExceptionClass = MSDAO.msDaoExceptionClass;
        if (msDaoExceptionClass == null) {
            try {
                msDaoExceptionClass = Class.forName("melrarix.win.MSDAO$MsDaoException");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            //set to cached
            MSDAO.msDaoExceptionClass = msDaoExceptionClass;
        }
        closeDaoDatabase(_msDaoDatabase, msDaoExceptionClass);
    }

    /**
     * 判断表是否存在于mdb数据库中
     *
     * @param _msDaoDbFile   字符串　Ms数据库名　mdb全路径名　,不能够为null
     * @param _msDaoPwd      字符串　Ms数据库数据库密码，可以为null
     * @param _msDaoTable　 字符串　需要判断的表名，不能够为null
     * @return 布尔值　true　数据表存在，false 不存在
     * @throws melrarix.win.MSDAO.MsDaoException
     */
    public static boolean tableExistInMdb(String _msDaoDbFile,
                                          String _msDaoPwd,
                                          String _msDaoTable) throws MSDAO.
            MsDaoException {

        byte[] daoDatabaseName = _msDaoDbFile.getBytes();
        byte[] daoPassword = (_msDaoPwd == null) ? null : _msDaoPwd.getBytes();
        byte[] tableName = _msDaoTable.getBytes();

        Class msDaoExceptionClass = MSDAO.msDaoExceptionClass;
        if (msDaoExceptionClass == null) {
            try {
                msDaoExceptionClass = Class.forName("melrarix.win.MSDAO$MsDaoException");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            //set to cached
            MSDAO.msDaoExceptionClass = msDaoExceptionClass;
        }
        return tableExistInMdb(daoDatabaseName, daoPassword, tableName, msDaoExceptionClass);
    }

    /**
     * 创建Access数据库表
     * <p/>
     *
     * @param _msDaoDbFile 字符串　Ms数据库名　mdb全路径名　,不能够为null
     * @param _msDaoPwd    字符串　Ms数据库数据库密码，可以为null
     * @param _tableName   字符串　Access数据库表名称，不能够为null
     * @param _dataSet     数据封装类，用于创建表的字段结构，不能够为null
     * @param _tac_com     语句转换器，可以为null；_sql_com非空而它为null时新建一个
     * @param _sql_com     空串或者null表示直接复制原始dataset，否则使用脚本在_tac_com 上转换，
     *                     脚本中可使用变量 toDataSet 和 fromDataSet
     * @return 布尔值　true 表创建成功，false 表创建失败
     * @throws melrarix.win.MSDAO.MsDaoException
     * @throws DataSetException
     * @throws YaccErrorException
     * @throws IOException
     */
    public static boolean createMdbTable(String _msDaoDbFile,
                                         String _msDaoPwd,
                                         String _tableName,
                                         DataSet _dataSet,
                                         Tac _tac_com,
                                         String _sql_com) throws MSDAO.
            MsDaoException, DataSetException, Yacc.YaccErrorException, IOException {

        // A script is used only when _sql_com has non-blank text, and then _tac_com is reused or a
        // new Tac is made. With a null or blank _sql_com, tac_com is null even if _tac_com was
        // given, and rows are copied directly.
        Tac tac_com = (_sql_com != null && _sql_com.trim().length() > 0) ?
                      ((_tac_com != null) ? _tac_com : new Tac()) : null;

        // The existence check runs only when there is no script; with a script, an existing table
        // is neither checked nor deleted here.
        boolean b_tableExist = (tac_com == null) ? tableExistInMdb(_msDaoDbFile, _msDaoPwd, _tableName) : false;
        if (b_tableExist) {
            // Any dialog answer other than 0 leaves the table as it is and returns false; answer 0
            // deletes it and continues.
            if (Message.showQuestionDialog("生成数据表",
                                           new StringBuffer(String.valueOf(_tableName)).append("已存在，\n删除后重生成?").
                    toString()) != 0) {
                return false;
            }
            // If deletion reports false the method stops, so createDaoTable never runs while the
            // old table is still there.
            boolean b = deleteDaoTable(_msDaoDbFile, _msDaoPwd, _tableName);
            if (!b) {
                return false;
            }
        }

        // Parallel arrays: index i of each holds the name, sqlType, size and decimals of column i,
        // the layout createDaoTable takes.
        DataColumn[] columns = _dataSet.getColumns();
        byte[][] colfields = new byte[columns.length][];
        int[] colsqltypes = new int[columns.length];
        int[] colwidths = new int[columns.length];
        int[] coldecimal = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            colfields[i] = columns[i].columnName.getBytes();
            colsqltypes[i] = columns[i].sqlType;
            colwidths[i] = columns[i].size;
            coldecimal[i] = columns[i].decimals;
        }

        if (tac_com != null) {
            // The first parse runs with toDataSet bound to null and then calls the beforeExport
            // procedure, all before the database is opened. A parse failure returns false with
            // nothing opened.
            tac_com.addDefaultGlobalVar("toDataSet", null);
            tac_com.addDefaultGlobalVar("fromDataSet", _dataSet);
            boolean success_parse = tac_com.yaccParse(_sql_com);
            if (!success_parse) {
                return false;
            }
            tac_com.callProc("beforeExport", null, null);
        }

        int daoDatabase = 0;
        // The database is opened non-exclusive and writable. The finally below closes it on every
        // exit after this line, including the early return inside.
        daoDatabase = openDaoDatabase(_msDaoDbFile, false, false, _msDaoPwd);
        try {
            boolean b = true;
            // Only the plain path creates the table, from the column arrays. With a script, b
            // stays true and this method creates no table. createDaoTable receives the file name
            // and password, not the open handle.
            if (tac_com == null) {
                byte[] daoDatabaseName = _msDaoDbFile.getBytes();
                byte[] daoPassword = (_msDaoPwd == null) ? null : _msDaoPwd.getBytes();
                byte[] tableName = _tableName.getBytes();

                Class msDaoExceptionClass = MSDAO.msDaoExceptionClass;
                if (msDaoExceptionClass == null) {
                    try {
                        msDaoExceptionClass = Class.forName("melrarix.win.MSDAO$MsDaoException");
                    } catch (ClassNotFoundException cnfe) {
                        throw new NoClassDefFoundError(cnfe.getMessage());
                    }
                    //set to cached
                    MSDAO.msDaoExceptionClass = msDaoExceptionClass;
                }
                b = createDaoTable(daoDatabaseName, daoPassword, tableName, colfields, colsqltypes, colwidths, coldecimal,
                                   msDaoExceptionClass);
            }

            if (b) {
                // With a script the target is opened through a select * query, with the table name
                // in square brackets so a name with spaces stays one identifier. Without a script,
                // DaoTable gets the bare table name.
                DaoTable toDataSet = (tac_com != null) ?
                                     new DaoTable(_msDaoDbFile,
                                                  _msDaoPwd,
                                                  new
                                                          StringBuffer("select * from [").append(_tableName).
                        append("]").toString()) :
                                     new DaoTable(_msDaoDbFile, _msDaoPwd, _tableName);
                try {
                    if (tac_com != null) {

                        // The script is parsed a second time once the real toDataSet is bound and
                        // both data sets are registered; the first parse ran with toDataSet set to
                        // null.
                        tac_com.setRwObjectFromDataSet(toDataSet, false);
                        tac_com.setRwObjectFromDataSet(_dataSet, false);
                        tac_com.addDefaultGlobalVar("toDataSet", toDataSet);
                        tac_com.addDefaultGlobalVar("fromDataSet", _dataSet);
                        b = tac_com.yaccParse(_sql_com);
                        if (!b) {
                            return false;
                        }
                        // The script runs once per source row, and gotoRow positions _dataSet on
                        // that row first. For 3 rows execute is called 3 times; with 0 rows it
                        // never runs and b stays true.
                        for (int row = 0, len = _dataSet.getRowCount(); row < len; row++) {
                            _dataSet.gotoRow(row);
                            tac_com.execute();
                        }
                    }
                    else {
                        // With no script, DataSetUtil copies the rows from _dataSet into the new
                        // table.
                        DataSetUtil.copyDataSet(_dataSet, toDataSet);
                    }
                }
                finally {
                    // Close errors are swallowed so they cannot replace the copy's exception or
                    // return value.
                    try {
                        toDataSet.close();
                    } catch (Exception e) {
                    }
                }

            }
            // True only when the table was created (or the script path was taken) and the second
            // parse succeeded. A false from createDaoTable skips the copy entirely.
            return b;
        }
        finally {
            try {
                // Releases the handle opened above on every path, ignoring any close failure.
                closeDaoDatabase(daoDatabase);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes value big-endian into four bytes starting at index, so 258 becomes 00 00 01 02. The
     * caller must leave room up to index+3.
     */
    private static void putIntToByteStream(int value, byte[] stream, int index) {
        stream[index + 0] = (byte)(value >> 24);
        stream[index + 1] = (byte)(value >> 16);
        stream[index + 2] = (byte)(value >> 8);
        stream[index + 3] = (byte)(value >> 0);
    }

    /**
     * Same big-endian layout over eight bytes: byte s gets the value shifted right by (7-s)*8, so
     * the most significant byte comes first.
     */
    private static void putLongByteStream(long value, byte[] stream, int index) {
        for (int s = 0; s < 8; s++) {
            stream[index + s] = (byte)(value >> ( (8 - 1) - s) * 8);
        }
    }

    /**
     * 将基本对象转换为以类型标志开头的变长字节数组，供函数传递参数
     *
     * @param value Object
     * @return byte[] 不支持的类型返回null
     */
    public static byte[] putObjectAsByteStream(Object value) {
        // String: tag 12, then the default-charset bytes, then one extra trailing zero byte from
        // the array size. "ab" gives {12, 'a', 'b', 0}.
        if (value instanceof String) {
            // 12 长度不定字串
            byte[] stream = value.toString().getBytes();
            byte[] new_stream = new byte[1 + stream.length + 1];
            new_stream[0] = 12;
            System.arraycopy(stream, 0, new_stream, 1, stream.length);
            return new_stream;
        }
        // Boolean: tag -7 followed by one byte, 1 for true and 0 for false.
        if (value instanceof Boolean) {
            //-7 2 bytes
            byte[] new_stream = new byte[2];
            new_stream[0] = -7;
            new_stream[1] = (byte)( ( ( (Boolean)value).booleanValue()) ? 1 : 0);
            return new_stream;
        }
        else if (value instanceof Date) {
            // Date: tag 91, then the first element in two bytes (high byte first), then five
            // single bytes. getObjectFromByteStream reads these as year, month, day, hour, minute
            // and second, so the elements must come in that order with a 1-based month.
            int[] date = Utilities.getDateElements( (Date)value);
            byte[] stream = new byte[8];
            stream[0] = 91;
            stream[1] = (byte)(date[0] >> 8);
            stream[2] = (byte)date[0];
            stream[3] = (byte)date[1];
            stream[4] = (byte)date[2];
            stream[5] = (byte)date[3];
            stream[6] = (byte)date[4];
            stream[7] = (byte)date[5]; // 8 bytes
            return stream;
        }
        else if (value instanceof Number) {
            // Integer, Short and Byte all share tag 4 with a four-byte int. A Short 7 becomes {4,
            // 0, 0, 0, 7} and decodes back as an Integer.
            if ( (value instanceof Integer) || (value instanceof Short) || (value instanceof Byte)) {
                byte[] stream = new byte[4 + 1]; // 5
                stream[0] = 4;
                int v = ( (Number)value).intValue();
                putIntToByteStream(v, stream, 1);
                return stream;
            }
            else if ( (value instanceof BigDecimal) &&
                     ( (BigDecimal)value).scale() <= 4)
            {
                // BigDecimal with at most four decimal places: tag 2 and the value times 10^4 as a
                // long, so 12.5 is stored as 125000 and decodes as 12.5000. longValue keeps only
                // the low 64 bits of a scaled value beyond long range.
                BigDecimal bd = (BigDecimal)value;
                byte[] stream = new byte[8 + 1]; // 9
                stream[0] = 2;
                long l = bd.movePointRight(4).longValue();
                putLongByteStream(l, stream, 1);
                return stream;
            }
            else { // double
                // Everything else, including Long, Double and BigDecimal with scale above 4: tag
                // 8, the integer part as a long, then the fraction times 10^8 truncated to an int.
                // 3.25 gives 3 and 25000000; -1.5 gives -1 and -50000000, since both parts keep
                // the sign.
                byte[] stream = new byte[4 + 8 + 1]; //13
                double dbvalue = ( (Number)value).doubleValue();
                long lval = (long)dbvalue;
                int dec = (int)( (dbvalue - lval) * 100000000);
                stream[0] = 8;
                putLongByteStream(lval, stream, 1);
                putIntToByteStream(dec, stream, 8 + 1);
                return stream;
            }
        }
        // Null and any other type give null.
        return null;
    }

    /**
     * Masking each byte with 0xff stops sign extension, so a byte of -1 contributes 0xff rather
     * than a word of all ones.
     */
    private static int getIntFromByteStream(byte[] stream, int index) {
        return ( (stream[index + 0] & 0xff) << 24) |
                ( (stream[index + 1] & 0xff) << 16) |
                ( (stream[index + 2] & 0xff) << 8) | (stream[index + 3] & 0xff);
    }

    private static short getShortFromByteStream(byte[] stream, int index) {
        // The cast back to short restores the sign, so bytes 0xff 0xfe read as -2.
        return (short) ( ( (stream[index + 0] & 0xff) << 8) | (stream[index + 1] & 0xff));
    }

    private static long getLongFromByteStream(byte[] stream, int index) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            // The long cast binds before the shift, so shifts of up to 56 bits act on a 64-bit
            // value.
            v |= (long) (stream[index + i] & 0xff) << ( (8 - 1) - i) * 8;
        }
        return v;
    }

    private static Date toSqlDate(final int year,
                                  final int month,
                                  final int day,
                                  final int hour,
                                  final int minute,
                                  final int second) {

        // clear() resets every field, milliseconds included, so only the given parts set the time,
        // in the default time zone.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.clear();
        // Calendar months start at 0, so a stored month of 1 maps to January.
        calendar.set(year, month - 1, day, hour, minute, second);
        long timems = calendar.getTime().getTime();
        // A time of exactly midnight gives a java.sql.Date; any nonzero hour, minute or second
        // gives a Timestamp.
        if (hour == 0 && minute == 0 && second == 0) {
            return new java.sql.Date(timems);
        }
        else {
            return new Timestamp(timems);
        }
    }

    /**将以类型标志开头的字节数组还原为对象
     *
     * <table>
     * <th>
     * <td>类型</td><td>类型标志</td><td>字节数</td></th>
     * <tr><td>boolean</td><td>0xf9=-7</td><td>2=1+1</td></tr>
     * <tr><td>byte</td><td>0xfa=-6</td><td>2=1+1</td></tr>
     * <tr><td>short</td><td>0x05</td><td>3=1+2</td></tr>
     * <tr><td>int</td><td>0x04</td><td>5=1+4</td></tr>
     * <tr><td>BigDecimal(4位小数)</td><td>0x02</td><td>9=1+8</td></tr>
     * <tr><td>double</td><td>0x08</td><td>13=1+8+4</td></tr>
     * <tr><td>date/datetime</td><td>0x5B</td><td>8=1+2+5</td></tr>
     * <tr><td>string</td><td>0x0C</td><td>1+nbytes</td></tr>
     * </table>
     * @param stream byte[]
     * @return Object 未知类型或者长度不足时返回null
     */
    public static Object getObjectFromByteStream(byte[] stream) {
        // Only null and arrays of length 0 or 1 are rejected, so a bare string tag yields null,
        // not an empty string. Other tags need the full length listed in the table, or reading
        // past the end throws ArrayIndexOutOfBoundsException.
        if (stream == null || stream.length <= 1) {
            return null;
        }
        switch (stream[0]) {
            case 12: // 0x0C
                return new String(stream, 1, stream.length - 1);
            case -7:
                // Any nonzero byte reads as TRUE.
                return (stream[1] == 0) ? Boolean.FALSE : Boolean.TRUE;
            case -6: // 0xfa
                // Tags -6 and 5 are decoded here, though putObjectAsByteStream never writes them.
                return new Byte(stream[1]);
            case 5:
                return new Short(getShortFromByteStream(stream, 1));
            case 4: // 0x04
                return new Integer(getIntFromByteStream(stream, 1));
            case 2: // 0x02
                long b = getLongFromByteStream(stream, 1);
                // The stored long is the unscaled value with scale 4, so 125000 becomes 12.5000.
                BigDecimal bd = new BigDecimal(new BigInteger(new StringBuffer().append(b).toString()), 4);
                return bd;
            case 8: // 0x08
                long l = getLongFromByteStream(stream, 1);
                int dec = getIntFromByteStream(stream, 9);
                // Integer part plus the fraction over 10^8; any digits past eight decimal places
                // were already dropped when encoding.
                return new Double( (double)l + dec / 1E8);
            case 91: // 0x5B is_Date
                // The year is a signed two-byte value. The remaining bytes are signed too, which
                // holds month through second values below 128.
                short year = getShortFromByteStream(stream, 1);
                byte month = stream[3];
                byte day = stream[4];
                byte hour = stream[5];
                byte min = stream[6];
                byte sec = stream[7];
                return toSqlDate(year, month, day, hour, min, sec);
            default:
                return null;
        }
    }

    public static native void testNativeInvoke();
}
