/*
 * Builds SQL fragments whose text depends on a numeric database type, keeps a static cache of JDBC
 * connections keyed by URL, and runs queries that return a single value, one row or column, a
 * table, or a dictionary. Most query helpers come in layers: the String-only overload passes a
 * null connection, the Connection overload replaces null with defaultJdbcConnection and creates
 * and closes a Statement, and the Statement overload runs the query and closes its ResultSet. The
 * shared static state is currentDatabaseType, defaultJdbcConnection and the connections table, and
 * this class never assigns the first two. When the DataCacheable system property is "true", the
 * loadCacheable methods send opcode-tagged requests to a server URL connection and decode the
 * replies with readDataObject; otherwise they run the query directly. The rest build WHERE-clause
 * text and read driver metadata.
 */
package melrarix.util;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import melrarix.yacc.Yacc;

import quararo.MainApp;

/**
 * 提供各种JDBC操作.
 */
public final class JDBC {
    /**
     * Holds a single display name; this class never indexes into it.
     */
    public static final String[] supportedDatabaseTypeName = {
            "SqlServer",
    };
    /**
     * Selects the dialect for every overload that takes no database argument. It defaults to 0,
     * which falls into the generic branch of each builder: sqlModFunction gives "(a%b)" and
     * sqlNameLengthFunction gives "len".
     */
    public static int currentDatabaseType;

    /**
     * Everything here is static, so no instances are created.
     */
    private JDBC() {
    }

    public static String sqlModFunction(int database, String value1, int arg2) {
        // Converts the int divisor to text so that both overloads share one branch table.
        return sqlModFunction(database, value1, new StringBuffer().append(arg2).toString());
    }

    // 根据数据库类型返回取余的sql函数函数
    public static String sqlModFunction(int database, String value1, String arg2) {
        // For type 1 the remainder is built from integer division with the backslash operator:
        // value1 "x" and arg2 "7" give "(x-(x\7)*7)". value1 is repeated, so an expression with
        // side effects or a high cost is evaluated twice.
        if (database == 1) {
            return new StringBuffer("(").append(value1).append("-(").append(value1).append('\\').append(arg2).append(")*").append(arg2).append(")").toString();
        } else if (database == 4 || database == 6) {
            // Types 4 and 6 use a function call: "mod(x,7)".
            return new StringBuffer("mod(").append(value1).append(',').append(arg2).append(')').toString();
        } else {
            // Every other type, including the default 0, uses the % operator: "(x%7)".
            return new StringBuffer("(").append(value1).append("%").append(arg2).append(")").toString();
        }
    }

    /**
     * Builds an integer-quotient expression: "(x\7)" for type 1, "div(x,7)" for types 4 and 6, and
     * "(x/7)" otherwise, which leaves the rounding of the plain form to the engine.
     */
    public static String sqlDivFunction(int database, String value1, int arg2) {
        if (database == 1) {
            return new StringBuffer("(").append(value1).append('\\').append(arg2).append(")").toString();
        } else if (database == 4 || database == 6) {
            return new StringBuffer("div(").append(value1).append(',').append(arg2).append(')').toString();
        } else {
            return new StringBuffer("(").append(value1).append('/').append(arg2).append(")").toString();
        }
    }

    // 使用系统设置常量数据库类型
    public static String sqlModFunction(String value1, int arg2) {
        // Reads currentDatabaseType on each call, so reassigning it changes the text of every
        // later result.
        return sqlModFunction(currentDatabaseType, value1, arg2);
    }

    public static String sqlModFunction(String value1, String arg2) {
        return sqlModFunction(currentDatabaseType, value1, arg2);
    }

    public static String sqlDivFunction(String value1, int arg2) {
        return sqlDivFunction(currentDatabaseType, value1, arg2);
    }

    // 根据数据库类型返回value1/arg2的sql01表达式
    public static String sql01Function(int database, String value1, int arg2) {
        // Produces a quotient rounded down. For type 4 with x=9 and arg2=4: 9/4 = 2.25, minus
        // 0.49999 is 1.75001, which rounds to 2. An exact 8/4 gives 1.50001, which also rounds to
        // 2.
        if (database == 1) {
            return new StringBuffer("(").append(value1).append('\\').append(arg2).append(")").toString();
        } else {
            // round(x-0.49999)相当于向下取整
            if (database == 4) {
                return new StringBuffer("round(").append(value1).append('/').append(arg2).append("-0.49999)").toString();
            } else if (database == 6) {
                // Type 6 uses floor directly. Types other than 1, 4 and 6 get a plain division
                // with no rounding step.
                return new StringBuffer("floor(").append(value1).append('/').append(arg2).append(")").toString();
            } else {
                return new StringBuffer("(").append(value1).append('/').append(arg2).append(")").toString();
            }
        }
    }

    // 使用指定数据库类型返回value1/arg2的sql01表达式,arg2可以是表达式
    public static String sql01Function(int database, int value1, String arg2) {
        if (database == 1) {
            return new StringBuffer("(").append(value1).append('\\').append(arg2).append(")").toString();
        } else {
            // round(x-0.49999)相当于向下取整
            if (database == 4) {
                return new StringBuffer("round(").append(value1).append('/').append(arg2).append("-0.49999)").toString();
            } else if (database == 6) {
                return new StringBuffer("floor(").append(value1).append('/').append(arg2).append(")").toString();
            } else {
                return new StringBuffer("(").append(value1).append('/').append(arg2).append(")").toString();
            }
        }
    }

    // 根据数据库类型返回LEFT函数的sql表达式
    public static String sqlLeftFunction(int database, String value1, int arg2) {
        // 取value1左边arg2个字符
        if (database == 4) {
            return new StringBuffer("substr(").append(value1).append(",1,").append(arg2).append(")").toString();
        } else if (database == 3) {
            return new StringBuffer("substring(").append(value1).append(",1,").append(arg2).append(")").toString();
        } else {
            return new StringBuffer("left(").append(value1).append(",").append(arg2).append(")").toString();
        }
    }

    /**
     * Uses the same branch table as the int overload, but the length can be an SQL expression,
     * which is appended as given.
     */
    public static String sqlLeftFunction(int database, String value1, String arg2) {
        // 取value1左边arg2个字符
        if (database == 4) {
            return new StringBuffer("substr(").append(value1).append(",1,").append(arg2).append(")").toString();
        } else if (database == 3) {
            return new StringBuffer("substring(").append(value1).append(",1,").append(arg2).append(")").toString();
        } else {
            return new StringBuffer("left(").append(value1).append(",").append(arg2).append(")").toString();
        }
    }

    // 使用系统设置常量数据库类型
    public static String sqlLeftFunction(String value1, int arg2) {
        return sqlLeftFunction(currentDatabaseType, value1, arg2);
    }

    // 使用系统设置常量数据库类型返回value1/arg2的sql01表达式
    public static String sql01Function(String value1, int arg2) {
        return sql01Function(currentDatabaseType, value1, arg2);
    }

    // 使用系统设置常量数据库类型返回value1/arg2的sql01表达式,arg2可以是表达式
    public static String sql01Function(int value1, String arg2) {
        return sql01Function(currentDatabaseType, value1, arg2);
    }

    /**
     * Returns only the function name, without parentheses, so the caller appends "(column)":
     * "char_length" for type 3, "length" for types 4 and 6, and "len" otherwise.
     */
    public static String sqlNameLengthFunction() {
        if (currentDatabaseType == 3) {
            return "char_length";
        } else if (currentDatabaseType == 4 || currentDatabaseType == 6) {
            return "length";
        } else {
            return "len";
        }
    }

    /**
     * Left-pads values below 10 with a zero, so 5 becomes "05" and 12 stays "12". Only the type 4
     * and type 6 date forms use it.
     */
    private static final String int2String(int value) {
        return value >= 10 ? new StringBuffer().append(value).toString() : new StringBuffer("0").append(value).toString();
    }

    // 为指定数据库类型的sql语句创建日期常量参数
    public static String sqlDateConstant(int database, int year, int month, int day) {
        // Type 4 wraps the date in TO_DATE with a month/day/year pattern. Month 3 and day 7 give
        // "TO_DATE('03/07/<year>','mm/dd/yyyy')".
        if (database == 4) {
            return new StringBuffer("TO_DATE('").append(int2String(month)).append('/').append(int2String(day)).append('/').append(year).append("','mm/dd/yyyy')").toString();
        } else if (database == 6) {
            // Type 6 writes a zero-padded year-month-day string with a midnight time part
            // appended: "'<year>-03-07 00:00:00'".
            return new StringBuffer("'").append(year).append('-').append(int2String(month)).append('-').append(int2String(day)).append(" 00:00:00'").toString();
        } else {
            // Other types write unpadded parts, so month 3 and day 7 give "'<year>-3-7'". Type 1
            // swaps the single quotes for '#' delimiters.
            char datemark = '\'';
            if (database == 1) {
                datemark = '#';
            }
            return new StringBuffer().append(datemark).append(year).append('-').append(month).append('-').
                    append(day).append(datemark).toString();
        }
    }

    // 为系统设定的数据库类型创建日期常量参数
    public static String sqlDateConstant(int year, int month, int day) {
        return sqlDateConstant(currentDatabaseType, year, month, day);
    }

    /**
     * 变换日期字符串为sql语句的日期常量.
     */
    public static String sqlDateConstant(String datestr) {
        // Returns null for a null string, a blank string, or text that Utilities.parseDate
        // rejects. The parsed array is read as year, month, day in that order.
        if (datestr != null) {
            datestr = datestr.trim();
            if (datestr.length() > 0) {
                int[] date_y_m_d = new int[3];
                if (Utilities.parseDate(datestr, date_y_m_d)) {
                    return sqlDateConstant(currentDatabaseType, date_y_m_d[0], date_y_m_d[1], date_y_m_d[2]);
                }
            }
        }
        return null;
    }

    /**
     * 变换java日期对象为SQL日期常量值.
     */
    public static String sqlDateConstant(Date date) {
        // Splits the Date with the Utilities getters and formats it for currentDatabaseType.
        return sqlDateConstant(Utilities.getDateYear(date), Utilities.getDateMonth(date), Utilities.getDateDay(date));
    }

    /**
     * Used in place of any null Connection argument. The null-connection helpers throw
     * NullPointerException explicitly if it is also null.
     */
    public static Connection defaultJdbcConnection;

    public static Connection getDefaultJdbcConnection() {
        return defaultJdbcConnection;
    }

    // 返回现在默认JDBC链接的名称
    public static String urlDefaultJdbcConnection() {
        // Looks up the cache by identity to find the URL key of the default connection. The key is
        // the original URL passed to getConnection, including any ?properties. The result is null
        // when the default connection was never stored in the cache.
        String key;
        for (Enumeration<String> e = connections.keys(); e.hasMoreElements(); ) {
            key = e.nextElement();
            if (connections.get(key) == defaultJdbcConnection) {
                return key;
            }
        }
        return null;
    }

    // 返回不包含http的URL地址
    public static String urlDefaultJdbcConnectionNH() {
        String url = urlDefaultJdbcConnection();
        if (url != null && url.startsWith("jdbc:http://")) {
            int idx = url.indexOf("/snsoft/jdbc?", 12);
            if (idx > 0) {
                url = url.substring(idx + 13);
            }
        }
        return url;
    }

    /**
     * Splits at the last '?'. Each '&'-separated key=value pair is stored in prop, and the base
     * URL is returned. "jdbc:a:b?user=u&x=&pw=p" returns "jdbc:a:b" with user=u and pw=p. "x=" is
     * dropped because its value is empty, and a pair with no '=' or a leading '=' is skipped. A
     * '?' at index 0 is not treated as a separator.
     */
    static public String splitUrlProperties(String url, Properties prop) {
        int index = url.lastIndexOf('?');
        if (index > 0) {
            String[] propArray = Utilities.splitString(url, index + 1, '&');
            url = url.substring(0, index);

            for (int i = 0; i < propArray.length; i++) {
                index = propArray[i].indexOf('=');
                if (index > 0) {
                    String key = propArray[i].substring(0, index);
                    String value = propArray[i].substring(index + 1);
                    if (value.length() > 0 && key.length() > 0) {
                        prop.put(key, value);
                    }
                }
            }
        }
        return url;
    }

    /**
     * Maps the full original URL to its open Connection and is shared by every caller. Two URLs
     * that differ only in their properties are separate entries.
     */
    static Hashtable connections = new Hashtable();

    public static Connection getConnection(String url) throws SQLException {
        // Caches the connection by default, so repeated calls with the same URL return the same
        // Connection while it stays open.
        return getConnection(url, true);
    }

    // 打开指定URL的JDBC链接，cached为true时保存该链接以便重复使用
    public static Connection getConnection(String url, boolean cached) throws SQLException {
        if (url == null) {
            return null;
        }

        String key;
        Connection conn;
        Properties prop;

        key = url;
        // With cached false, the cache is neither read nor written, so the caller owns the
        // returned connection and must close it. A cached connection that has since been closed is
        // replaced by a new one.
        conn = cached ? (Connection) connections.get(url) : null;
        if (conn == null || conn.isClosed()) {
            //
            // 可以通过在url的参数区指定prop属性
            // 如：url?property1=value1&property2=value2
            //
            prop = new Properties();
            // The properties are taken from the URL only for the driver call, while the cache key
            // stays the full URL.
            url = splitUrlProperties(url, prop);

            conn = DriverManager.getConnection(url, prop);
            if (conn != null) {
                if (cached) {
                    connections.put(key, conn);
                }
            } else {
                Message.out.println(new StringBuffer("Error on DriverManager.getConnection:").append(url).toString());
            }
        }
        return conn;
    }

    /**
     * Acts only on connections held in the cache. The entry is removed only after close succeeds,
     * so a close that throws leaves it in place.
     */
    public static void closeConnection(String url) {
        Connection conn;
        conn = (Connection) connections.get(url);
        if (conn != null) {
            try {
                conn.close();
                connections.remove(url);
            } catch (Exception ex) {
            }
        }
    }

    // 关闭所有的JDBC链接
    public static void closeAllConnection(boolean notDefault) {
        // With notDefault true, every cached connection is closed. With false, the default
        // connection stays open and is re-added after the table is cleared. An exception from any
        // close ends the loop, but the table is still cleared.
        Object key = null;
        Connection conn = null;

        Connection conn2;
        try {
            for (Enumeration e = connections.keys(); e.hasMoreElements(); ) {
                Object currentKey = e.nextElement();
                conn2 = (Connection) connections.get(currentKey);
                if (conn2 != null && (notDefault || conn2 != getDefaultJdbcConnection())) {
                    conn2.close();
                } else {
                    key = currentKey;
                    conn = conn2;
                }
            }
        } catch (Exception exception) {
        }
        connections.clear();

        //
        // 把默认连接保持（没有关闭）
        //
        if (key != null && conn != null) {
            // Restoring the entry keeps urlDefaultJdbcConnection and the cache-backed load methods
            // working for the default connection.
            connections.put(key, conn);
        }
    }

    /**
     * Compares names without schema and case, so "dbo.Orders" matches "ORDERS". The array is
     * sorted because Arrays.binarySearch needs sorted input. A null tableName throws
     * NullPointerException.
     */
    public static boolean isTableExists(Connection conn, String tableName) throws SQLException {
        String[] allTables = listAllTables(conn, null, null);
        for (int i = 0; i < allTables.length; i++) {
            int index = allTables[i].lastIndexOf('.');
            if (index >= 0) {
                allTables[i] = allTables[i].substring(index + 1);
            }
            allTables[i] = allTables[i].toLowerCase();
        }
        Arrays.sort(allTables);
        if (Arrays.binarySearch(allTables, tableName.toLowerCase()) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    // 关闭所有的JDBC链接
    public static void closeAllConnection() {
        closeAllConnection(true);
    }

    /**
     * When no schema is given and the product name contains Oracle, the upper-cased user name is
     * used as the schema. Columns 2 and 3 of getTables are the schema and table name. The result
     * holds "schema.table", or the bare name when the driver reports no schema.
     */
    public static String[] listAllTables(Connection conn, String schema, String tablePattern)
            throws SQLException {
        ResultSet result;
        String[] types = {"TABLE"};
        String[] tables = new String[]{};

        DatabaseMetaData meta = conn.getMetaData();

        //
        // Oracle下未指定schema时使用当前用户名作为schema
        //
        if (schema == null && meta.getDatabaseProductName().indexOf("Oracle") >= 0) {
            schema = meta.getUserName().toUpperCase();
        }

        result = meta.getTables(null, schema, tablePattern, types);
        try {
            Vector allTableVector = new Vector();
            Object objSchema;
            Object objTable;
            String schemaTable;
            while (result.next()) {
                objSchema = result.getObject(2);
                objTable = result.getObject(3);
                if (objSchema == null) {
                    schemaTable = objTable.toString();
                } else {
                    schemaTable = new StringBuffer(objSchema.toString()).append('.').append(objTable.toString()).toString();
                }
                allTableVector.addElement(schemaTable);
            }
            tables = new String[allTableVector.size()];
            allTableVector.toArray(tables);
        } finally {
            try {
                result.close();
            } catch (Throwable t) {
            }
        }
        return tables;
    }

    /**
     * 在默认链接上执行更新SQL语句.
     */
    public static int executeSqlUpdate(String sql) throws SQLException {
        return executeSqlUpdate(null, sql);
    }

    /**
     * Returns the driver's update count. The Statement is closed even when the update throws.
     */
    public static int executeSqlUpdate(Connection conn, String sql) throws SQLException {
        int result;
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        Statement stmt = conn.createStatement();
        try {
            result = stmt.executeUpdate(sql);
        } finally {
            stmt.close();
        }
        return result;
    }

    /**
     * Runs a multi-line script on one Statement. A statement ends at a line whose last character
     * is ';', or at the last non-blank line, and other lines are joined to it with a space.
     * "create table t(\n a int);\nselect 1" runs "create table t( a int)" and then "select 1", and
     * returns 2. A failing statement is logged and still counted. A null script or missing
     * connection returns 0.
     */
    public static int executeSqls(Connection conn, String sqls, IProgressPrompt promptHandler, StringBuffer listlog) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn == null || sqls == null) {
            return 0;
        }
        Statement stmt = conn.createStatement();
        try {
            int sqlTextLen = sqls.length();
            int lineEndPos;
            int refreshCount = 0;
            String line;

            String nextLine = new String();
            int sqlTextEnd = sqlTextLen;
            // Finds where trailing whitespace begins, so that the last non-blank line ends a
            // statement even without a ';'.
            while (sqlTextEnd > 0 && sqls.charAt(sqlTextEnd - 1) <= ' ') {
                sqlTextEnd--;
            }

            for (int linePos = 0; linePos < sqlTextLen; linePos = lineEndPos + 1) {
                lineEndPos = sqls.indexOf('\n', linePos);
                if (lineEndPos < 0) {
                    lineEndPos = sqlTextLen;
                }
                line = (sqls.substring(linePos, lineEndPos)).trim();

                int len = line.length();
                if (len > 0) {
                    char c;
                    // c is assigned before the || is tested, so it always holds the line's last
                    // character for the strip below.
                    if ((c = line.charAt(len - 1)) == ';' || lineEndPos >= sqlTextEnd) {
                        // The trailing ';' is removed only when it is what ended the statement. A
                        // last line without ';' is kept whole.
                        nextLine = new StringBuffer(nextLine).append(c != ';' ? line : line.substring(0, len - 1)).toString();
                        if (promptHandler != null) {
                            promptHandler.setProgressText(new StringBuffer(Integer.toString(refreshCount + 1)).append(':').append(nextLine).toString());
                        }
                        try {
                            stmt.executeUpdate(nextLine);
                        } catch (SQLException exception) {
                            // 单句执行失败只记录，不中断其余语句的执行
                            Message.out.println(nextLine);
                            Message.out.println(exception);
                        }
                        if (listlog != null) {
                            listlog.append(nextLine);
                            listlog.append(';');
                            listlog.append('\n');
                        }
                        // Counts every statement attempted, including ones whose executeUpdate
                        // threw.
                        refreshCount++;
                        nextLine = new String();
                    } else {
                        nextLine = new StringBuffer(nextLine).append(line).append(' ').toString();
                    }
                }
            }

            return refreshCount;
        } finally {
            stmt.close();
        }
    }

    /**
     * Reads the whole file through PreprocessedTextReader in 1024-char chunks until read returns
     * zero or less, then hands the text to executeSqls. Yacc errors from the reader propagate to
     * the caller.
     */
    public static int executeSqlsFromFile(Connection conn, String filename, IProgressPrompt promptHandler, StringBuffer listlog) throws SQLException, FileNotFoundException, IOException, Yacc.YaccErrorException {
        StringBuffer sqls = new StringBuffer();
        PreprocessedTextReader t = new PreprocessedTextReader(new FileReader(filename));
        char[] data = new char[1024];
        int dataLength;

        while ((dataLength = t.read(data, 0, 1024)) > 0) {
            sqls.append(data, 0, dataLength);
        }
        return executeSqls(conn, sqls.toString(), promptHandler, listlog);
    }

    // 填入所有的SqlTypes常量
    public static int addSqlTypesId(Dictionary dictionary, boolean nameAsKey) {
        try {
            Class schemaClass = java.sql.Types.class;
            Field[] fields = schemaClass.getFields();
            for (int i = 0; i < fields.length; i++) {
                if (nameAsKey) {
                    dictionary.put(fields[i].getName(), fields[i].get(null));
                } else {
                    dictionary.put(fields[i].get(null), fields[i].getName());
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace(Message.out);
        }

        return 0;
    }

    public static int addSqlTypesId(Dictionary dictionary) {
        return addSqlTypesId(dictionary, true);
    }

    /**
     * Prints the SQLException (complete exception chain)
     */

    static public void checkForSQLException(SQLException e) {
        // Follows getNextException so that every chained driver error is printed, not only the
        // first.
        while (e != null) {
            Message.out.println("SQLState: " + e.getSQLState());
            Message.out.println("Message:  " + e.getMessage());
            Message.out.println("Vendor:   " + e.getErrorCode());
            e = e.getNextException();
        }
    }

    // 获得在指定数据库连接上的给定数据表id和指定位置上位为1字段名称列表
    public static final String[] getBitFieldNames(Statement stmt, int atid, int bitpos) throws SQLException {
        String[] bitfieldnames = null;
        Object values[][] = sqlSelect3(stmt, "select fldid,fldflags,fldname from flddef where tblid=" + atid + " order by fldid");

        int mask = 1 << bitpos;

        if (values != null && values.length > 0) {
            int bitcount = 0;
            int index;
            for (index = 0; index < values.length; index++) {
                if (values[index][1] != null) {
                    if ((((Number) values[index][1]).intValue() & mask) > 0) {
                        bitcount++;
                    }
                }
            }

            if (bitcount > 0) {
                bitfieldnames = new String[bitcount];
                bitcount = 0;
                for (index = 0; index < values.length; index++) {
                    if (values[index][1] != null) {
                        if ((((Number) values[index][1]).intValue() & mask) > 0) {
                            bitfieldnames[bitcount++] = (String) values[index][2];
                        }
                    }
                }
            }
        }
        
        return bitfieldnames;
    }

    /**
     * Owns the Statement it creates and closes it, ignoring close errors, after the lookup returns
     * or throws.
     */
    public static final String[] getBitFieldNames(Connection conn, int atid, int bitpos) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();

            return getBitFieldNames(stmt, atid, bitpos);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deletes the rows of every table listed in tbldef, in descending tblid order, and shows
     * tblexpl in a progress window. A failing lookup, statement or delete is ignored, so tables
     * that cannot be emptied are skipped without notice.
     */
    public static final void emptyDatabase(Connection conn) {
        Object values[][] = null;

        try {
            values = sqlSelect3(conn, "select tblid,tblname,tblexpl from tbldef order by tblid DESC");
        } catch (Exception e) {
        }

        if (values != null && values.length > 0) {
            Statement stmt = null;
            // The window is disposed both when the Statement cannot be created and after the loop.
            ProgressBar promptHandler = new ProgressBar("清空数据");

            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                promptHandler.dispose();
                return;
            }

            String tablename;
            for (int index = 0; index < values.length; index++) {
                try {
                    promptHandler.setProgressText("清空表:" + (String) values[index][2]);
                    tablename = (String) values[index][1];
                    stmt.execute("delete from " + tablename);
                } catch (Exception e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                }
            }

            promptHandler.dispose();
        }
    }

    /**
     * Returns the first column of the first row, or null when there are no rows or getObject
     * fails. result is set to null after the explicit close so that finally does not close it a
     * second time.
     */
    public static Object sqlSelect1(Statement stmt, String sql) throws SQLException {
        Object obj = null;
        ResultSet result = null;
        try {
            result = stmt.executeQuery(sql);
            if (result.next()) {
                try {
                    obj = result.getObject(1);
                } catch (SQLException exception) {
                }
            }
            result.close();
            result = null;
        } catch (SQLException exception) {
            throw (exception);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException exception) {
                }
            }
        }
        return obj;
    }

    // 执行查询并返回第一行第一列的值
    public static Object sqlSelect1(Connection conn, String sql) throws SQLException {
        // Falls back to the default connection and throws NullPointerException when there is none,
        // rather than failing inside createStatement.
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn == null) {
            throw (new NullPointerException());
        }

        Statement stmt = conn.createStatement();
        try {
            return sqlSelect1(stmt, sql);
        } finally {
            stmt.close();
        }
    }

    public static Object sqlSelect1(String sql) throws SQLException {
        return sqlSelect1((Connection) null, sql);
    }

    /**
     * Reads column 1 of the first row as a binary stream and converts it to text with Utilities,
     * or returns null when there are no rows. finally closes both objects and ignores errors,
     * including when they were never opened.
     */
    public static final String sqlSelectLargeText(Connection conn, String sql) throws SQLException, IOException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                return Utilities.getTextFromInputStream(rs.getBinaryStream(1));
            }
        } catch (SQLException e) {
            throw (e);
        } finally {
            try {
                rs.close();
            } catch (Exception ex1) {
            }
            try {
                stmt.close();
            } catch (Exception ex1) {
            }
        }
        return null;
    }

    /**
     * Returns 0 when there are no rows, or when the value is null or not a Number. A Number is
     * truncated by intValue, so a BigDecimal 3.9 gives 3.
     */
    public static int sqlSelectInt(Statement stmt, String sql) throws SQLException {
        int rt = 0;
        ResultSet result = null;
        try {
            result = stmt.executeQuery(sql);
            if (result.next()) {
                Object obj = result.getObject(1);
                if (obj instanceof Number) {
                    rt = ((Number) obj).intValue();
                }
            }
        } catch (SQLException exception) {
            throw (exception);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException exception) {
                }
            }
        }
        return rt;
    }

    public static int sqlSelectInt(Connection conn, String sql) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn == null) {
            throw (new NullPointerException());
        }

        Statement stmt = conn.createStatement();
        try {
            return sqlSelectInt(stmt, sql);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex1) {
            }
        }
    }

    public static int sqlSelectInt(String sql) throws SQLException {
        return sqlSelectInt((Connection) null, sql);
    }

    // 执行查询并以字符串返回第一行第一列的值
    public static String sqlSelectString(Statement stmt, String sql) throws SQLException {
        // A byte[] is decoded with the platform default charset. An InputStream is read as text
        // and then closed. If that read throws IOException, handling continues with the toString
        // branch below.
        String rt = null;
        ResultSet result = null;
        try {
            result = stmt.executeQuery(sql);
            if (result.next()) {
                Object obj = result.getObject(1);
                if (obj instanceof byte[]) {
                    return new String((byte[]) obj);
                }
                if (obj instanceof InputStream) {
                    try {
                        return Utilities.getTextFromInputStream((InputStream) obj);
                    } catch (java.io.IOException e) {
                    } finally {
                        try {
                            ((InputStream) obj).close();
                        } catch (java.io.IOException e) {
                        }
                    }
                }
                if (obj != null) {
                    rt = obj.toString();
                }
            }
        } catch (SQLException exception) {
            throw (exception);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException exception) {
                }
            }
        }
        return rt;
    }

    public static String sqlSelectString(Connection conn, String sql) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn == null) {
            throw (new NullPointerException());
        }

        Statement stmt = conn.createStatement();
        try {
            return sqlSelectString(stmt, sql);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex1) {
            }
        }
    }

    public static String sqlSelectString(String sql) throws SQLException {
        return sqlSelectString((Connection) null, sql);
    }

    /**
     * The shape depends on the column count. With one column (or none), the result holds one value
     * per row, so "select id from t" over three rows gives [id1,id2,id3]. With several columns, it
     * holds the values of the first row only. Either case returns null when there are no rows. In
     * the one-column case, a row whose getObject throws is left out.
     */
    public static Object[] sqlSelect2(ResultSet result) throws SQLException {
        Object[] rt;

        ResultSetMetaData metadata = result.getMetaData();
        int column_count = metadata.getColumnCount();

        if (column_count <= 1) {
            int nValues = 0;
            Vector vAllValues = new Vector();
            while (result.next()) {
                Object obj = null;
                try {
                    obj = result.getObject(1);
                    vAllValues.addElement(obj);
                } catch (SQLException exception) {
                }
            }

            if (vAllValues.size() > 0) {
                rt = new Object[vAllValues.size()];
                nValues = 0;
                for (Enumeration enumArray = vAllValues.elements(); enumArray.hasMoreElements(); ) {
                    rt[nValues++] = enumArray.nextElement();
                }
            } else {
                rt = null;
            }
        } else if (result.next()) {
            rt = new Object[column_count];
            for (int i = 0; i < column_count; i++) {
                try {
                    rt[i] = result.getObject(i + 1);
                } catch (SQLException exception) {
                }
            }
        } else {
            rt = null;
        }
        return rt;
    }

    /**
     * Closes the ResultSet after converting it, ignoring close errors, and rethrows query errors
     * unchanged.
     */
    public static Object[] sqlSelect2(Statement stmt, String sql) throws SQLException {
        Object rt[];
        ResultSet result = null;
        try {
            result = stmt.executeQuery(sql);
            rt = sqlSelect2(result);
        } catch (SQLException exception) {
            throw (exception);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException exception) {
                }
            }
        }
        return rt;
    }

    public static Object[] sqlSelect2(Connection conn, String sql) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn == null) {
            throw (new NullPointerException());
        }

        Statement stmt = conn.createStatement();
        try {
            return sqlSelect2(stmt, sql);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex1) {
            }
        }
    }

    public static Object[] sqlSelect2(String sql) throws SQLException {
        return sqlSelect2((Connection) null, sql);
    }

    // 把sql执行后的结果变成对象二维数组返回
    public static Object[][] sqlSelect3(ResultSet result) throws SQLException {
        return sqlSelect3(result, 0, (Object[]) null);
    }

    public static Object[][] sqlSelect3(ResultSet result, int addColumn) throws SQLException {
        return sqlSelect3(result, addColumn, (Object[]) null);
    }

    public static Object[][] sqlSelect3Ex(ResultSet result) throws SQLException {
        ResultSetMetaData metadata = result.getMetaData();
        int column_count = metadata.getColumnCount();
        int child_column = 0;

        Object[][] rt = null;

        return rt;
    }


    /**
     * Each row array has column_count + addColumn slots, and the extra slots stay null for the
     * caller to fill, so addColumn 2 on a three-column result gives rows of length 5. When
     * ColumnExtProp is non-null and not empty, slot 0 receives a String[] of column names. No rows
     * gives an empty array, not null.
     */
    public static Object[][] sqlSelect3(ResultSet result, int addColumn, Object[] ColumnExtProp) throws SQLException {
        ResultSetMetaData metadata = result.getMetaData();
        int column_count = metadata.getColumnCount();

        // A zero-length ColumnExtProp is accepted and left untouched.
        if (ColumnExtProp != null) {
            if (ColumnExtProp.length >= 1) {
                ColumnExtProp[0] = new String[column_count];
            }
            for (int i = 0; i < column_count; i++) {
                if (ColumnExtProp.length >= 1) {
                    ((String[]) ColumnExtProp[0])[i] = metadata.getColumnName(i + 1);
                }
            }
        }

        int row = 0;
        Vector vAllValues = new Vector();

        while (result.next()) {
            Object values[] = new Object[column_count + addColumn];
            for (int i = 0; i < column_count; i++) {
                try {
                    values[i] = result.getObject(i + 1);
                } catch (SQLException exception) {
                }
            }
            vAllValues.addElement(values);
        }
        Object rt[][] = new Object[vAllValues.size()][];
        for (row = 0; row < rt.length; row++) {
            rt[row] = (Object[]) vAllValues.elementAt(row);
        }
        return rt;
    }

    public static Object[][] sqlSelect3(Statement stmt, String sql) throws SQLException {
        return sqlSelect3(stmt, sql, 0, (Object[]) null);
    }

    /**
     * When MainApp.isDebug is set, the failing SQL and its error are printed before the exception
     * is rethrown.
     */
    public static Object[][] sqlSelect3(Statement stmt, String sql, int addColumn, Object[] ColumnExtProp) throws SQLException {
        ResultSet result = null;
        try {
            result = stmt.executeQuery(sql);
            return sqlSelect3(result, addColumn, ColumnExtProp);
        } catch (SQLException exception) {
            if (MainApp.isDebug) {
                Message.out.println(sql + ":" + exception);
            }
            throw (exception);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException exception) {
                }
            }
        }
    }

    public static Object[][] sqlSelect3(Connection conn, String sql, int addColumn, Object[] ColumnExtProp) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn == null) {
            throw (new NullPointerException());
        }
        Statement stmt = conn.createStatement();
        try {
            return sqlSelect3(stmt, sql, addColumn, ColumnExtProp);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Returns null, after printing the stack trace, when the default connection is missing or
     * createStatement fails. The caller must release the result with closeStatement.
     */
    public static Statement openStatement() {
        try {
            Connection conn = getDefaultJdbcConnection();
            Statement stmt = conn.createStatement();
            return (stmt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null Statement raises NullPointerException inside the try, which is printed rather than
     * thrown.
     */
    public static void closeStatement(Statement stmt) {
        try {
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object[][] sqlSelect3(Connection conn, String sql) throws SQLException {
        return sqlSelect3(conn, sql, 0, (Object[]) null);
    }

    public static Object[][] sqlSelect3(String sql, int addColumn) throws SQLException {
        return sqlSelect3((Connection) null, sql, addColumn, (Object[]) null);
    }

    public static Object[][] sqlSelect3(String sql) throws SQLException {
        return sqlSelect3((Connection) null, sql);
    }

    /**
     * propArray[0] receives the column names when propArray is not empty.
     */
    public static Object[][] sqlSelect3(String sql, Object[] propArray) throws SQLException {
        return sqlSelect3((Connection) null, sql, 0, propArray);
    }

    // 数据可Cache时通过Server取得查询结果，否则直接查询
    public static Object[][] loadCacheableValues(String sqlStatement) throws SQLException {
        if (!dataCacheable) {
            return sqlSelect3(sqlStatement);
        }

        int valueCount;
        DataInputStream in;
        ZipInputStream inZip;

        if (sqlStatement == null) {
            return null;
        }

        // The server is told which connection to use by its cache key, so cache mode only applies
        // when the default connection came from getConnection with caching. Otherwise the query
        // runs directly.
        String connUrl = urlDefaultJdbcConnection();
        if (connUrl == null) {
            return sqlSelect3(sqlStatement);
        }

        try {
            URLConnection url = Utilities.getSimpleServerURLConnection();
            if (url == null) {
                return sqlSelect3(sqlStatement);
            }
            DataOutputStream out = new DataOutputStream(url.getOutputStream());
            out.writeByte(20); // 操作码：取多行数据
            out.writeUTF(connUrl);
            out.writeInt(0);
            out.writeUTF(sqlStatement);
            out.flush();
            // The request body is closed before getInputStream, because a URLConnection sends its
            // request only once output is complete.
            out.close();

            in = new DataInputStream(url.getInputStream());
            try {
                int rowCount = in.readInt();
                in.readLong(); // Server返回的时间戳，未使用
                if (rowCount == -2) {
                    throw new SQLException(in.readUTF());
                }

                Object[][] rt2;
                if (rowCount <= 0) {
                    rt2 = new Object[0][];
                    return rt2;
                }

                rt2 = new Object[rowCount][];

                // The zipped payload is length-prefixed and read fully into memory before it is
                // unzipped.
                int inZipLength = in.readInt();
                byte[] inZipBytes = new byte[inZipLength];

                in.readFully(inZipBytes);
                inZip = new ZipInputStream(new ByteArrayInputStream(inZipBytes));

                ZipEntry inEntry = inZip.getNextEntry();
                if (inEntry == null || !"DATA".equals(inEntry.getName())) {
                    throw new SQLException("inEntry=" + inEntry);
                }

                DataInputStream inZipDataStream = new DataInputStream(inZip);
                for (int i = 0; i < rowCount; i++) {
                    valueCount = inZipDataStream.readInt();
                    // A negative value count makes the row null, and the inner loop is skipped
                    // because j < valueCount is false from the start.
                    rt2[i] = (valueCount >= 0 ? new Object[valueCount] : null);
                    for (int j = 0; j < valueCount; j++) {
                        rt2[i][j] = readDataObject(inZipDataStream);
                    }
                }

                inZipDataStream.close();
                return rt2;
            } finally {
                in.close();
            }
        } catch (IOException exception) {
            // I/O failures are rethrown as SQLException, carrying only the message.
            throw new SQLException(exception.getMessage());
        }
    }

    /**
     * In cache mode, a value that is not a Number, including null or a missing row, gives 0, the
     * same as sqlSelectInt.
     */
    public static int loadCacheableInt(String sqlStatement) throws SQLException {
        if (!dataCacheable) {
            return sqlSelectInt(sqlStatement);
        }

        Object valueObject = loadCacheableValue1(sqlStatement);
        return (valueObject instanceof Number ? ((Number) valueObject).intValue() : 0);
    }

    public static String loadCacheableString(String sqlStatement) throws SQLException {
        if (!dataCacheable) {
            return sqlSelectString(sqlStatement);
        }

        Object valueObject = loadCacheableValue1(sqlStatement);
        // A byte[] value is decoded with the platform default charset, as sqlSelectString does.
        if (valueObject instanceof byte[]) {
            return new String((byte[]) valueObject);
        } else {
            return (valueObject == null ? null : valueObject.toString());
        }
    }

    /**
     * Opcode 22 asks for a single value. Unlike opcode 20, the reply has no long after the row
     * count, and the value follows directly. Any row count other than 1, apart from the -2 error,
     * yields null.
     */
    public static Object loadCacheableValue1(String sqlStatement) throws SQLException {
        if (!dataCacheable) {
            return sqlSelect1(sqlStatement);
        }

        if (sqlStatement == null) {
            return null;
        }
        String connUrl = urlDefaultJdbcConnection();
        if (connUrl == null) {
            return sqlSelect1(sqlStatement);
        }

        try {
            URLConnection url = Utilities.getSimpleServerURLConnection();
            if (url == null) {
                return sqlSelect1(sqlStatement);
            }
            DataOutputStream out = new DataOutputStream(url.getOutputStream());
            out.writeByte(22); // 操作码：取单个值
            out.writeUTF(connUrl);
            out.writeInt(0);
            out.writeUTF(sqlStatement);
            out.flush();
            out.close();

            DataInputStream in = new DataInputStream(url.getInputStream());
            try {
                int rowCount = in.readInt();
                if (rowCount == -2) {
                    throw new SQLException(in.readUTF());
                }

                if (rowCount != 1) {
                    return null;
                }

                return readDataObject(in);
            } finally {
                in.close();
            }
        } catch (IOException exception) {
            throw new SQLException(exception.getMessage());
        }
    }

    // 通知Server数据表已变更
    public static void notifyServerTableUpdated(String tableName) {
        if (!dataCacheable) {
            return;
        }
        // The trace line is written before the null check, so a null table name is still logged.
        System.err.println("notifyServerTableUpdated:" + tableName);

        if (tableName == null) {
            return;
        }

        try {
            posturl:
            {
                // The labeled block lets a missing server connection or a missing default URL skip
                // the request without throwing.
                URLConnection url = Utilities.getSimpleServerURLConnection();
                if (url == null) {
                    break posturl;
                }
                String connUrl = urlDefaultJdbcConnection();
                if (connUrl == null) {
                    break posturl;
                }

                DataOutputStream out = new DataOutputStream(url.getOutputStream());
                out.writeByte(21); // 操作码：通知数据表已变更
                out.writeUTF(connUrl);
                out.writeUTF(tableName);
                out.close();

                // Requesting the input stream completes the exchange. The reply body itself is not
                // read.
                InputStream inStream = url.getInputStream();
                inStream.close();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // 执行sql查询，以key格式化每行得到的字符串为键，把结果组成Dictionary
    public static Dictionary sqlSelectTo(Dictionary dict, Connection conn, String sql, String key, int valueColumn)
            throws SQLException {
        return sqlSelectTo(dict, conn, sql, key, valueColumn, (int[]) null, (Filter) null);
    }

    /**
     * valueColumn -1 with no key columns makes each value an Object[] of every column in the row.
     */
    public static Dictionary sqlSelectTo(Dictionary dict, Connection conn, String sql, String key) throws SQLException {
        return sqlSelectTo(dict, conn, sql, key, -1, (int[]) null, (Filter) null);
    }

    public static Dictionary sqlSelectTo(String sql, String key) throws SQLException {
        return sqlSelectTo((Dictionary) null, (Connection) null, sql, key, -1, (int[]) null, (Filter) null);
    }

    /**
     * Formats key against each row's values with Utilities.format to get the dictionary key, and
     * stores a value chosen by the arguments. A keyColumns array overrides valueColumn and stores
     * an Object[] of those columns. Rows whose value is null, or whose key the filter rejects, are
     * skipped. A later row with the same key overwrites an earlier one. A new Hashtable is created
     * when dict is null.
     */
    public static Dictionary sqlSelectTo(Dictionary dict, Connection conn, String sql, String key, int valueColumn, int[] keyColumns, Filter filter) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }

        Statement stmt = null;
        ResultSet result = null;
        try {
            stmt = conn.createStatement();
            result = stmt.executeQuery(sql);

            ResultSetMetaData metadata = result.getMetaData();
            int column_count = metadata.getColumnCount();

            if (dict == null) {
                dict = new Hashtable();
            }

            // With neither a value column nor key columns given, every column index becomes a key
            // column, so the whole row is stored.
            if (valueColumn < 0 && keyColumns == null) {
                keyColumns = new int[column_count];
                for (int j = 0; j < column_count; j++) {
                    keyColumns[j] = j;
                }
            }

            // The values array is reused across rows. This is harmless because the stored value is
            // either a single column object or a fresh keyValue copy.
            Object[] values = new Object[column_count];
            int i;
            Object value;
            Object dictValue;
            String valueString;
            while (result.next()) {
                dictValue = null;
                for (i = 0; i < column_count; i++) {
                    value = values[i] = result.getObject(i + 1);
                    if (i == valueColumn) {
                        dictValue = value;
                    }
                }

                if (keyColumns != null) {
                    Object[] keyValue = new Object[keyColumns.length];
                    for (int j = 0; j < keyColumns.length; j++) {
                        keyValue[j] = values[keyColumns[j]];
                    }
                    dictValue = keyValue;
                }

                valueString = Utilities.format(key, values);
                if (dictValue != null && (filter == null || filter.filterAccept(valueString))) {
                    dict.put(valueString, dictValue);
                }
            }
            return dict;
        } catch (SQLException sqlExp) {
            throw sqlExp;
        } finally {
            try {
                result.close();
            } catch (Exception ex1) {
            }
            try {
                stmt.close();
            } catch (Exception ex1) {
            }
        }
    }

    // 通过sql数据查询取得指定key1和key2的唯一性名称全称
    public static String getFullName(Connection conn, String sql, String keyWord, String key1, String key2) {
        String rt = null;

        try {
            if (conn == null) {
                conn = getDefaultJdbcConnection();
            }

            Database db = new Database(conn);

            QueryDataSet dataSet = new QueryDataSet();
            dataSet.setQuery(new QueryDescriptor(db, sql, null, true, 2));

            dataSet.open();
            if (dataSet.isOpen()) {
                rt = getFullName(dataSet, keyWord, key1, key2);
                dataSet.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }

        return rt;
    }

    // 通过dataSet数据查询取得指定key1和key2的唯一性名称全称
    public static String getFullName(DataSet dataSet, String keyWord, String key1, String key2) {
        String rt = null;

        if (keyWord != null && keyWord.length() > 0 && dataSet != null) {
            if (dataSet.isOpen()) {
                boolean bFound = false;
                try {
                    DataRow rowFind = new DataRow(dataSet, key1);
                    rowFind.setString(key1, keyWord);

                    // Events stay off while the cursor moves and are turned back on in finally.
                    // The original row is restored only when the keyword is found; otherwise the
                    // cursor is left on the first row.
                    dataSet.enableDataSetEvents(false);
                    long posExternal = dataSet.getInternalRow();

                    dataSet.first();
                    // The length of the first row's code marks the top level. In the example above
                    // it is 2, from "01".
                    String keyWordFirst = dataSet.getString(key1);
                    int firstKeyLength = keyWordFirst.length();

                    if (dataSet.locate(rowFind, 32)) {
                        rt = dataSet.getString(key2);
                        rt = rt.trim();

                        String currentKeyWord = keyWord;

                        String allKeyWord;
                        String checkKeyWord;
                        String preFullName;
                        int currentKeyLength;
                        int allKeyLength;

                        while (dataSet.prior()) {
                            allKeyWord = dataSet.getString(key1);

                            currentKeyLength = currentKeyWord.length();
                            allKeyLength = allKeyWord.length();
                            // 当找第一层名称时，只要长度相同就可以停止查找了
                            if (allKeyLength == currentKeyLength && allKeyLength <= firstKeyLength) {
                                break;
                            }

                            // A shorter code that is not a prefix of the current code ends the
                            // walk, since no ancestor can come before it in sorted order.
                            if (allKeyLength < currentKeyLength) {
                                // 判断是否为父代码，如果是则找父代码的全名称
                                checkKeyWord = currentKeyWord.substring(0, allKeyLength);
                                if (checkKeyWord.equals(allKeyWord)) {
                                    preFullName = dataSet.getString(key2);
                                    preFullName = preFullName.trim();
                                    rt = new StringBuffer(preFullName).append("-").append(rt).toString();
                                    currentKeyWord = allKeyWord;
                                } else {
                                    break;
                                }
                            }
                        }

                        // 取父代码名称时应该去掉“-”
                        if (rt != null && rt.length() > 0 && rt.indexOf('-') == 0) {
                            rt = rt.substring(1);
                        }

                        dataSet.goToInternalRow(posExternal);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace(Message.out);
                } finally {
                    dataSet.enableDataSetEvents(true);
                }
            }
        }
        return rt;
    }

    /**
     * When the product name contains Oracle, the upper-cased user name is used as the schema and
     * the table name is upper-cased. Column 4 of getPrimaryKeys is the column name. The result is
     * null only when no connection is available, and is empty for a table with no key.
     */
    public static final String[] getTablePrimaryKey(Connection conn, String tablename) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        if (conn != null) {
            DatabaseMetaData metadata = conn.getMetaData();
            String schema_name = null;

            if (metadata.getDatabaseProductName().indexOf("Oracle") >= 0) {
                schema_name = metadata.getUserName().toUpperCase();
                if (tablename != null) {
                    tablename = tablename.toUpperCase();
                }
            }

            ResultSet pk = metadata.getPrimaryKeys(null, schema_name, tablename);
            try {
                String[] pkColumn = new String[64];

                int column_count = 0;
                while (pk.next()) {
                    pkColumn[column_count++] = pk.getString(4);
                }
                String[] rt = new String[column_count];
                System.arraycopy(pkColumn, 0, rt, 0, rt.length);
                return rt;
            } finally {
                try {
                    pk.close();
                } catch (Throwable t) {
                }
            }
        } else {
            return null;
        }
    }

    // 取具有主键排序的Sql
    public static final String buildPrimaryOrderedSqlFromTablename(Connection conn, String tablename) {
        String rt = "select * from " + tablename;
        try {
            String[] pk = getTablePrimaryKey(conn, tablename);
            if (pk != null) {
                for (int i = 0; i < pk.length; i++) {
                    rt = rt + (i != 0 ? "," : " order by ") + pk[i];
                }
            }
        } catch (SQLException exception) {
            exception.printStackTrace(Message.out);
        }
        return rt;
    }

    /**
     * Loads the driver class by name and instantiates it through its public no-argument
     * constructor, without registering it with DriverManager.
     */
    public static final DriverPropertyInfo[] getDriverPropertyInfo(String drivername, String url, Properties info) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Driver drv = (Driver) Class.forName(drivername).newInstance();
        return drv.getPropertyInfo(url, info);
    }

    /**
     * Moves the ?key=value pairs from the URL into the Properties before asking the driver, as
     * getConnection does.
     */
    public static final DriverPropertyInfo[] getDriverPropertyInfo(String drivername, String url) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Properties info = new Properties();
        url = JDBC.splitUrlProperties(url, info);
        return getDriverPropertyInfo(drivername, url, info);
    }

    /**
     * 更新记录
     * 先执行update，如果不能update到记录则自动执行insert
     */
    public static final int updateRecord(Connection conn,
                                         String tablename,
                                         String[] keyColumns,
                                         Object[] keyValues,
                                         String[] updateColumns,
                                         Object[] updateValues,
                                         String[] insertColumns,
                                         Object[] insertValues) throws SQLException {
        if (insertColumns == null) {
            insertColumns = updateColumns;
            insertValues = updateValues;
        }

        if (keyColumns.length != keyValues.length) {
            throw new IllegalArgumentException();
        }

        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }

        String updateRecordSQL =
                "update " + tablename + Utilities.stringConnect(" set %0=?", ",%0=?", updateColumns)
                        + Utilities.stringConnect(" where %0=?", " and %0=?", keyColumns);

        PreparedStatement statement = conn.prepareStatement(updateRecordSQL);
        try {
            int keyIndex;
            int updateIndex;
            int rt;

            // Placeholders are numbered with the update values first and the key values after,
            // matching the set-then-where order of the text. Two update columns and one key bind
            // as 1, 2 and then 3.
            for (updateIndex = 0; updateIndex < updateColumns.length; updateIndex++) {
                statement.setObject(updateIndex + 1, updateValues[updateIndex]);
            }

            for (keyIndex = 0; keyIndex < keyColumns.length; keyIndex++) {
                statement.setObject(updateColumns.length + keyIndex + 1, keyValues[keyIndex]);
            }

            rt = statement.executeUpdate();
            if (rt > 0) {
                return rt;
            }
        } finally {
            try {
                statement.close();
            } catch (Exception ex1) {
            }
        }

        // The INSERT lists the key columns before the insert columns and has one placeholder for
        // each. This keyColumns.length + insertColumns.length placeholder count must equal the sum
        // of the two loops below.
        String insertRecordSQL =
                "insert into " + tablename + Utilities.stringConnect("(%0", ",%0", keyColumns)
                        + Utilities.stringConnect(",%0", ",%0", insertColumns)
                        + Utilities.stringConnect(") values (?", ",?", new Object[keyColumns.length + insertColumns.length]) + ")";

        statement = conn.prepareStatement(insertRecordSQL);

        try {
            int insertIndex;
            int rt;

            for (insertIndex = 0; insertIndex < keyColumns.length; insertIndex++) {
                statement.setObject(insertIndex + 1, keyValues[insertIndex]);
            }

            for (insertIndex = 0; insertIndex < insertColumns.length; insertIndex++) {
                statement.setObject(keyColumns.length + insertIndex + 1, insertValues[insertIndex]);
            }

            rt = statement.executeUpdate();
            if (rt > 0) {
                return rt;
            }
        } finally {
            try {
                statement.close();
            } catch (Exception ex1) {
            }
        }
        return 0;
    }


    /**
     * Returns false on any failure, including a null default connection.
     */
    public static boolean storesUpperCaseIdentifiers(Connection conn) {

        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }
        try {
            return conn.getMetaData().storesUpperCaseIdentifiers();
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * getTables takes tableName as a pattern, so '%' and '_' act as wildcards. The count covers
     * matches in every catalog and schema. The name is upper-cased when the database stores
     * identifiers in upper case.
     */
    public static int countTables(Connection conn, String tableName) throws SQLException {
        if (conn == null) {
            conn = getDefaultJdbcConnection();
        }

        String[] types = {
                "TABLE"
        };

        String catalog = null;
        String schema = null;

        DatabaseMetaData dbmeta = conn.getMetaData();

        try {
            if (dbmeta.storesUpperCaseIdentifiers()) {
                tableName = tableName.toUpperCase();
            }
        } catch (Exception ignored) {
        }


        ResultSet tables = dbmeta.getTables(catalog, schema, tableName, types);

        int count = 0;
        try {
            while (tables.next()) {
                count++;
            }
        } finally {
            try {
                tables.close();
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    public static boolean hasTableColumn(String tableName, String columnName) {
        return hasTableColumn(null, tableName, columnName);
    }

    /**
     * Compares column names without case, while the table name is passed as a pattern to
     * getColumns. Any failure, including a missing connection, gives false.
     */
    public static boolean hasTableColumn(Connection conn, String tableName, String columnName) {
        if (conn == null) {
            conn = defaultJdbcConnection;
        }

        try {
            DatabaseMetaData meta = conn.getMetaData();
            if (meta.storesUpperCaseIdentifiers()) {
                tableName = tableName.toUpperCase();
            }
        } catch (Exception e) {
        }

        ResultSet rs = null;
        try {
            DatabaseMetaData meta = conn.getMetaData();
            rs = meta.getColumns(null, null, tableName, null);
            while (rs.next()) {
                String tableColName = rs.getString(4);
                if (tableColName.equalsIgnoreCase(columnName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Returns an array parallel to columnNames, where slot i holds columnNames[i] when the table
     * has that column and null otherwise. Asking for ["id","x"] on a table with column ID gives
     * ["id",null]. On an error, the slots filled so far are returned.
     */
    public static String[] hasTableColumns(Connection conn, String tableName, String[] columnNames) {
        if (columnNames == null) {
            return null;
        }

        if (conn == null) {
            conn = defaultJdbcConnection;
        }

        try {
            DatabaseMetaData meta = conn.getMetaData();
            if (meta.storesUpperCaseIdentifiers()) {
                tableName = tableName.toUpperCase();
            }

        } catch (Exception e) {
        }

        String[] tableColName = new String[columnNames.length];

        ResultSet rs = null;
        try {
            DatabaseMetaData meta = conn.getMetaData();
            rs = meta.getColumns(null, null, tableName, null);
            while (rs.next()) {
                String tableColumnName = rs.getString(4);
                for (int i = 0; i < columnNames.length; i++) {
                    if (tableColumnName.equalsIgnoreCase(columnNames[i])) {
                        tableColName[i] = columnNames[i];
                        break;
                    }
                }
            }
            return tableColName;
        } catch (Exception ex) {
            return tableColName;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Lower-cases A–Z and drops whitespace outside single quotes. A single space is kept only
     * between two identifier characters. "SELECT  A ,B FROM T WHERE X = 'Ab C'" becomes "select
     * a,b from t where x='Ab C'". The text is compacted in place, which works because the write
     * index t2 never passes the read index i.
     */
    public static String sqlNormalize(String sqlStatement) {
        if (sqlStatement == null) {
            return null;
        }

        char c;
        char[] chars = sqlStatement.toCharArray();
        int t2 = 0;
        boolean blank = false;
        boolean quote = false;

        for (int i = 0; i < chars.length; i++) {
            if ((c = chars[i]) == '\'') {
                // The quote character is still written below. A doubled '' toggles twice and
                // leaves the state unchanged.
                quote = !quote;
            } else {
                if (c <= ' ' && !quote) {
                    // Removed whitespace is remembered only when it follows an identifier
                    // character. The space is written later only if the next kept character is
                    // also one.
                    if (t2 > 0 && Character.isJavaIdentifierPart(chars[t2 - 1])) {
                        blank = true;
                    }
                    continue;
                }
            }

            if (c >= 'A' && c <= 'Z' && !quote) {
                c = (char) ((c - 'A') + 'a');
            }

            if (blank && Character.isJavaIdentifierPart(c)) {
                chars[t2++] = ' ';
            }
            blank = false;
            chars[t2++] = c;
        }
        return new String(chars, 0, t2);
    }

    // 把新的条件附加到现有条件上
    public static String addFilter(String srcfilter, String condition, String addfilter) {
        if (addfilter == null) {
            return srcfilter;
        }
        if (srcfilter == null) {
            return addfilter;
        }
        return new StringBuffer(srcfilter).append(" ").append(condition).append(" ").append(addfilter).toString();
    }

    /**
     * 在来源的SQL Where中追加Like查询条件.
     */
    public static String addLikeFilter(String sqlWhere, String condition, String filedname, String filtervalue) {
        if (filtervalue == null || (filtervalue = filtervalue.trim()).length() == 0) {
            return sqlWhere;
        }

        // 以&分割多个条件，各条件之间用and连接
        String[] filterArray = Utilities.splitString(filtervalue, '&');
        String filterValue = null;
        String singleFilterValue;
        boolean bHistoryExists = false;
        for (int i = 0; i < filterArray.length; i++) {
            singleFilterValue = Utilities.filterFormat("or", filedname + " like '%0'", null, escapeSqlString(filterArray[i]), true);
            if (filterValue == null) {
                filterValue = singleFilterValue;
            } else {
                filterValue = filterValue + " and " + singleFilterValue;
                bHistoryExists = true;
            }
        }

        if (bHistoryExists) {
            filterValue = new StringBuffer("(").append(filterValue).append(")").toString();
        }

        if (sqlWhere == null || sqlWhere.trim().length() == 0) {
            return filterValue;
        }

        return sqlWhere + ' ' + condition + ' ' + filterValue;
    }

    /**
     * Expects "from,to". Either side may be empty, so "a," gives only a lower bound. A side that
     * does not parse becomes null and is dropped. checkDate is false because both sides are
     * already SQL constants.
     */
    public static String addDateRangeFilter(String sqlWhere, String condition, String filedname, String datetext) {
        if (datetext == null || (datetext = datetext.trim()).length() == 0) {
            return sqlWhere;
        }

        String[] rangeDates = Utilities.splitString(datetext, ',');
        if (rangeDates == null || rangeDates.length == 0) {
            return sqlWhere;
        } else {
            String dateTo = null;
            String dateFrom = null;
            try {
                if (rangeDates[0].length() > 0) {
                    dateFrom = JDBC.sqlDateConstant(rangeDates[0]);
                }
            } catch (Exception e) {
            }
            if (rangeDates.length >= 2) {
                try {
                    if (rangeDates[1].length() > 0) {
                        dateTo = JDBC.sqlDateConstant(rangeDates[1]);
                    }
                } catch (Exception e) {
                }
            }
            return addDateRangeFilter(sqlWhere, condition, filedname, dateFrom, dateTo, false);
        }
    }

    public static String addDateRangeFilter(String sqlWhere, String condition, String filedname, String dateFrom, String dateTo) {
        return addDateRangeFilter(sqlWhere, condition, filedname, dateFrom, dateTo, false);
    }

    /**
     * With checkDate false, dateFrom and dateTo must already be SQL date constants. Both set gives
     * "between"; one gives ">=" or "<="; neither returns sqlWhere unchanged.
     */
    public static String addDateRangeFilter(String sqlWhere, String condition, String filedname, String dateFrom, String dateTo, boolean checkDate) {
        if (checkDate) {
            try {
                dateFrom = JDBC.sqlDateConstant(dateFrom);
            } catch (Exception e) {
            }
            try {
                dateTo = JDBC.sqlDateConstant(dateTo);
            } catch (Exception e) {
            }
        }

        String rangeFilter = null;
        if (dateFrom != null && dateTo != null) {
            rangeFilter = filedname + " between " + dateFrom + " and " + dateTo;
        } else if (dateFrom != null) {
            rangeFilter = filedname + ">=" + dateFrom;
        } else if (dateTo != null) {
            rangeFilter = filedname + "<=" + dateTo;
        }

        if (rangeFilter == null) {
            return sqlWhere;
        }

        if (sqlWhere == null || sqlWhere.trim().length() == 0) {
            return rangeFilter;
        } else {
            return sqlWhere + ' ' + condition + ' ' + rangeFilter;
        }
    }

    /**
     * condition carries the joiner and the field. filterValue "x=1", condition "and code" and
     * fieldValue "A%" give "x=1 and code like 'A%'". A value with no '%' or '_' uses "=", and a
     * value with commas becomes an in-list. Null, empty or "%" returns "", not filterValue.
     */
    public static String buildLikeOneOf(String filterValue, String condition, String fieldValue) {
        if (fieldValue == null || fieldValue.length() == 0 || fieldValue.equals("%")) {
            return "";
        }
        if (filterValue == null) {
            filterValue = "";
        }

        int pos = fieldValue.indexOf(',');
        if (pos < 0) {
            return filterValue + " " + condition + ((fieldValue.indexOf('%') >= 0 ||
                    fieldValue.indexOf('_') >= 0) ? " like " : "=") + "'" + escapeSqlString(fieldValue) + "'";
        } else {
            return filterValue + " " + condition +
                    " in (" + Utilities.filterFormat(",", "'%0'", null, escapeSqlString(fieldValue), false) + ")";
        }
    }

    // 将文本中的单引号双写，以便放入SQL字符串常量
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Holds one driver type's name (getTypeInfo column 1), its java.sql.Types code (column 2) and
     * its auto-increment flag (column 12).
     */
    public static final class SqlTypeInfo {
        public short type;
        public String name;
        public boolean autoInc;

        /**
         * Copies each row into a fixed buffer, then trims the result to the number of rows read.
         * The ResultSet is closed even when reading fails.
         */
        public static SqlTypeInfo[] getTypeInfo(DatabaseMetaData dbmeta) throws SQLException {
            SqlTypeInfo[] infos;
            ResultSet rs = dbmeta.getTypeInfo();
            try {
                infos = new SqlTypeInfo[256];
                int count = 0;
                while (rs.next()) {
                    infos[count] = new SqlTypeInfo();
                    infos[count].name = rs.getString(1);
                    infos[count].type = rs.getShort(2);
                    infos[count].autoInc = rs.getBoolean(12);
                    count++;
                }

                SqlTypeInfo[] typeInfos = new SqlTypeInfo[count];
                for (int i = 0; i < count; i++) {
                    typeInfos[i] = infos[i];
                }

                infos = typeInfos;
            } finally {
                try {
                    rs.close();
                } catch (Throwable t) {
                }
            }
            return infos;
        }

        /**
         * Returns the first entry whose name matches without case, or null when none does.
         */
        public static SqlTypeInfo findByName(SqlTypeInfo typeInfos[], String tname) {
            for (int i = 0; i < typeInfos.length; i++) {
                if (typeInfos[i].name.equalsIgnoreCase(tname)) {
                    return typeInfos[i];
                }
            }
            return null;
        }

        /**
         * Several type names can share one code, so this returns the first in driver order.
         */
        public static SqlTypeInfo findByType(SqlTypeInfo typeInfos[], int type) {
            for (int i = 0; i < typeInfos.length; i++) {
                if (typeInfos[i].type == type) {
                    return typeInfos[i];
                }
            }
            return null;
        }

        /**
         * The private constructor means instances come only from getTypeInfo.
         */
        private SqlTypeInfo() {
            super();
        }
    }

    // 按类型码从数据流中读取一个值
    static final Object readDataObject(DataInput dataInStream) throws IOException {
        Object rt = null;
        byte type;
        byte[] bytes;
        switch (type = dataInStream.readByte()) {
            case 0:
                rt = null;
                break;
            case 1:
                rt = new Boolean(dataInStream.readBoolean());
                break;
            case 2:
                rt = new Byte(dataInStream.readByte());
                break;
            case 3:
                rt = new Short(dataInStream.readShort());
                break;
            case 4:
                rt = new Integer(dataInStream.readInt());
                break;
            case 5:
                rt = new Long(dataInStream.readLong());
                break;
            case 6:
                rt = BigInteger.valueOf(dataInStream.readLong());
                break;
            case 7:
                rt = dataInStream.readUTF();
                break;
            case 8:
                rt = new Float(dataInStream.readFloat());
                break;
            case 9:
                rt = new Double(dataInStream.readDouble());
                break;
            case 10:
                bytes = new byte[dataInStream.readUnsignedShort()];
                dataInStream.readFully(bytes);
                rt = new BigDecimal(new BigInteger(bytes),
                        dataInStream.readUnsignedShort());
                break;
            case 11:
                rt = new Date(dataInStream.readLong());
                break;
            case 12:
                rt = new java.sql.Date(dataInStream.readLong());
                break;
            case 13:
                rt = new Timestamp(dataInStream.readLong());
                break;
            case 14:
                // Code 14 reads an int length and then bytes decoded with the platform default
                // charset, unlike code 7, which uses modified UTF-8.
                bytes = new byte[dataInStream.readInt()];
                dataInStream.readFully(bytes);
                rt = new String(bytes);
                break;
            case 15:
                rt = new Character(dataInStream.readChar());
                break;
            case 16:
            case 100:
                int valueLength = dataInStream.readInt();
                rt = new byte[valueLength];
                dataInStream.readFully((byte[]) rt);
                break;
            case 17:
                rt = null;
                break;
            default:
                throw new RuntimeException("readDataObject:unknown type " + type);
        }
        return rt;
    }
    
    /**
     * Read once when the class initializes. Only "true", in any case, turns cache mode on, and
     * changing the property later has no effect.
     */
    static boolean dataCacheable = "true".equalsIgnoreCase(System.getProperty("DataCacheable"));
}
