/*
 * Runs a windowed or applet server that loads database account settings from MServer.properties,
 * makes sure a systasks table exists, turns its enabled rows into task threads, and keeps a
 * once-a-second main loop. Within a configured working-time window that loop resends queued failed
 * messages and prunes broken sender sockets. Static helpers serve the other threads: reflective
 * procedure calls that close a leading Connection argument, reply frames written to a
 * DataOutputStream, per-thread and global variable tables, SQL literal escaping and clock values.
 * The static m_Server must be set before init() runs, as main does, because appendMessage,
 * callProc and the send checks read it. startTask and endTask drive the main thread through
 * threadSuspended, wait() and the task vectors.
 */
package brinonix;

import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import melrarix.awt.DialogPanel;
import melrarix.awt.MutilineTextAidInputer;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * One object plays three roles: it is the applet shown in the frame, the Runnable of its own main
 * thread, and the ActionListener of every menu item.
 */
public class MServer extends JApplet implements Runnable, ActionListener {

    /**
     * The single running server that the static helpers read; it stays null until main assigns it,
     * and appendMessage silently drops text while it is null.
     */
    public static MServer m_Server;
    private Font menuFont = new Font("serif.bold", Font.PLAIN, 16);
    /**
     * Read-only log area; appendMessage writes every status line here.
     */
    public JTextArea msgArea = new JTextArea("");


    /**
     * startItem begins disabled because init already calls startTask; startTask and endTask then
     * toggle these items against each other.
     */
    JMenuItem startItem = new JMenuItem("开始任务");
    JMenuItem endItem = new JMenuItem("终止任务");
    JMenuItem optionItem = new JMenuItem("系统设置");
    JMenuItem taskItem = new JMenuItem("任务设置");
    JMenuItem taskSet = new JMenuItem("任务定义");
    JMenuItem exitItem = new JMenuItem("退出");
    JMenuItem clearItem = new JMenuItem("清除信息内容");
    JMenuItem aboutItem = new JMenuItem("关于...");

    //2为sqlserver,3为sybase
    public static String sqlserverType = "2";
    /**
     * These codes are kept in slot 4 of an account's settings array; loadAllSet compares slot 4
     * against them to choose a JDBC URL template, and getDataType parses the same slot as an int.
     */
    public static String sybaseType = "3";
    public static String oracleType = "4";
    public static String informixType = "5";

    static String msgSeperate = "0\n0";
    /**
     * Set by loadAllSet when the emptybeforeGenWarnData property is "true" in any letter case, or
     * "1".
     */
    static boolean bEmptybeforeGenWarnData = false;

    /**
     * loadAllSet turns the two-character escapes backslash-n and backslash-r in both filters into
     * real line breaks.
     */
    static String extFilter_1; //公告附加条件,经常不变的条件
    static String extFilter_2; //公过附加条件,经常变动的条件


    /**
     * Bit values tested against the flag column of systasks; getTasks skips any row whose flag
     * lacks bit taskStart, so a flag of 0 disables a task.
     */
    public static int taskStart = 1;
    public static int taskNotSendMsg = 2;
    public static int taskStaticMode = 4;


    public static String szAppName = "示例预警公告服务程序";
    /**
     * Account id used whenever no account is named; it comes from the defaultActID property or,
     * failing that, from the first dotted property key that loadAllSet meets.
     */
    String defaultActID = null;

    /**
     * Opened at the end of init and kept open; getBName runs its lookup on this connection.
     */
    static Connection staticcon;
    static Frame staticframe;

    /**
     * The position of each name is its slot in an account's eight-element settings array, so a
     * property "a1.url" fills slot 1 of account a1 and "a1.dbport" fills slot 7.
     */
    private static String[] actKeyName = {
          "drivername",
          "url",
          "username",
          "password",
          "databasetype",
          "databaseip",
          "dbname",
          "dbport"
    };

    /**
     * Maps an account id to its String[8] of settings laid out as in actKeyName.
     */
    Hashtable dbinfoHash = new Hashtable();
    Hashtable lockdbHash = new Hashtable();
    /**
     * Maps a caller's key to a one-element int array that holds the last number handed out by
     * getMaxFldValue.
     */
    Hashtable serialHash = new Hashtable();

    /**
     * Listening port passed to the socket listener; 8080 when the portid property is missing or
     * not positive.
     */
    int portID = 0;

    /**
     * Filled lazily by the first getKeyValue call and then reused for every later key.
     */
    private Properties sysProperties = null;

    /**
     * While true, run() blocks in wait() on this object; startTask clears it.
     */
    boolean threadSuspended = true;
    Thread mainThread;
    AutoUnlockThread unlockThread;
    ListenCSocketThread lsSocketThread;

    /**
     * Both bounds are minutes since midnight; eWorkTime can exceed 1440 when the window runs past
     * midnight.
     */
    private int sWorkTime;
    private int eWorkTime;

    public boolean isKeyDebug = true;
    public boolean isDebug;

    /**
     * When true, canSendMessage refuses any user and message pair already present in
     * sendSuccessHistory.
     */
    private boolean bSendOnlyOne;
    /**
     * When false, remainedSendMsg discards failed messages instead of queuing them.
     */
    private boolean bRemainedFail = false;

    public boolean bWorkTime = true;

    /**
     * run() retries queued messages only when its counter is 0, and the counter wraps after
     * passing this value, so retries come every sysFailCounter+1 working ticks, about 61 seconds
     * with the default of 60.
     */
    private int sysFailCounter;
    private boolean bAlwayTask;
    /**
     * Entries have the form user + "-" + message; canSendMessage reads them and exitSystem clears
     * them.
     */
    Vector sendSuccessHistory = new Vector();
    public ServerMsgSender msgSender;
    int defaltOption =0;

    /**
     * Lazily built bcode-to-bname cache; endTask drops it so the next lookup reloads it.
     */
    static Hashtable bcodeNameHash;
    /**
     * Queue of messages waiting to be resent; remainedSendMsg fills it and run() drains it.
     */
    static Vector failSendMsg;

    /**
     * TaskThread objects built by getTasks; startTask reads tasks again only when this is empty.
     */
    Vector taskVec = new Vector();
    static Hashtable sysVarHash = new Hashtable(); //全局变量哈希表
    /**
     * Sets the scope that putVar and getVar use for this thread; a null thread or null value
     * leaves the scope unchanged.
     */
    public static void setKeyValue(FetchWDataThread fThread, Object value) {
        if (fThread == null || value == null)
                return;
        fThread.keyValue = value;
    }
    /**
     * Stores under warnLvl + "." + keyValue + ".." + key, so warnLvl 2, keyValue "A" and key "x"
     * give "2.A..x"; nothing is stored until setKeyValue has given the thread a keyValue.
     */
    public static void putVar(FetchWDataThread fThread, Object key, Object value) {
        if (fThread != null && key != null && value != null && fThread.keyValue!=null) {
            fThread.m_hash.put(fThread.warnLvl+"."+fThread.keyValue+".."+key, value);
        }
    }
    /**
     * Rebuilds the same composite key as putVar, so a value is found only while the thread has the
     * same warnLvl and keyValue; returns null when no keyValue is set.
     */
    public static Object getVar(FetchWDataThread fThread, Object key) {
        if (fThread != null && key != null && fThread.keyValue!=null) {
            return fThread.m_hash.get(fThread.warnLvl+"."+fThread.keyValue+".."+key);
        }
        return null;
    }

    public static void setCurYmdToTac(Tac tac)
    {
      Calendar nowCal = Calendar.getInstance();

      int year = nowCal.get(nowCal.YEAR);
      // Calendar months count from 0, so 1 is added to give the usual 1 to 12.
      int month = nowCal.get(nowCal.MONTH)+1;
      int day = nowCal.get(nowCal.DATE);

      tac.setDefaultYearMonthDay(year,month,day,true);
    }

    /**
     * 将字符串中的特殊字符转换为字符串常量,可直接加入到sql中
     * @param value String
     * @return String
     */
    public static String strToSqlField(String value) {
      // Null becomes the bare word null, for direct use in SQL; any other text keeps no
      // surrounding quotes and only gets each single quote prefixed with a backslash, so O'Neil
      // becomes O\'Neil.
      if(value==null)
          return "null";

      return repaceSpecialChars(value,"'",true);
    }


    /**
     * 将参数str中的spStr特殊字符加上了\\前缀
     * 如"abcd\"i\/"处理完后是"abcd\\"i\\/"
     * @param str String 需要处理的字符串
     * @return String 处理后的字符串
     * @param bReturnKey boolean true = 生成常量，false=生成原始字符串
     */
    public static String repaceSpecialChars(String str, String spStr, boolean bReturnKey) {
      // Null and empty input come back unchanged in both modes.
      if(str==null || str.length()==0)
          return str;

      int i,len;

      // Quick path when a single special character does not occur at all: the input is returned as
      // is, with no copy built.
      if( bReturnKey && (spStr.length()==1) && (str.indexOf(spStr.charAt(0)) <0))
          return str;
      String szRet = "";
      len = str.length();
      // Escape mode: each character found in spStr gets a backslash in front, except that a
      // newline or carriage return is written as the two characters backslash-n or backslash-r;
      // with spStr "'\n", the text a'b, a line break, c becomes a\'b\nc.
      if(bReturnKey)
      {
        for (i=0; i<len; i++) {
                char ch = str.charAt(i);
                if (spStr.indexOf(ch) >= 0)
                {
                        if( ch=='\n')
                          szRet += "\\n";
                        else if( ch=='\r')
                          szRet += "\\r";
                        else
                          szRet += ("\\" + ch);
                }
                else
                        szRet += ch;
        }
        return szRet;
      }

      // Unescape mode: backslash-n and backslash-r turn back into a line break and a carriage
      // return, and a backslash at the very end is kept as it is.
      for (i=0; i<str.length(); i++) {
              char ch = str.charAt(i);
              if (ch=='\\' )
              {
                      // Moves past the escaped character so it is not read again on the next turn
                      // of the loop.
                      i++;
                      if(i>=len)
                        szRet += ch;
                      else
                      {
                        char ch1=str.charAt(i);
                        if( ch1=='n')
                          szRet += '\n';
                        else if( ch1=='r')
                          szRet += '\r';
                        else if (spStr.indexOf(ch) >= 0)
                                szRet += String.valueOf(ch1);
                        else
                          szRet += "" + ch + ch1;
                      }
              }
              else
                      szRet += ch;
      }
      return szRet;
    }


    public static void RatifytaskToBulletin() {

        String sql = "select * from ratifytask";
        Connection con = m_Server.getDefaultConnection();
        if (con == null)
            return;
        Date date =null;
        Calendar cal = Calendar.getInstance();
        cal.add(cal.DATE,-5);

        try {
          con.close();
        }
        catch (Exception ex)
        {}
    }


    /**
     * Recreates the table when endTask has set it to null; a null key or value is ignored, because
     * Hashtable rejects nulls.
     */
    public static void putGlobalValue(Object key, Object value) {
        if (sysVarHash == null)
                sysVarHash = new Hashtable();
        if (key == null || value == null)
                return;
        sysVarHash.put(key, value);
    }

    /**
     * Returns null after endTask until the next putGlobalValue call rebuilds the table.
     */
    public static Object getGlobalValue(Object key) {
        if (sysVarHash == null)
                return null;
        return (key != null) ? sysVarHash.get(key) : null;
    }

    /**
     * Looks up a name in a cache that the first call fills from the bcode table, skipping rows
     * whose code is a single blank.
     */
    public static String getBName(Connection con, Object bcode) {
        if (bcode == null)
                return null;
        // If the query throws, the method returns null and the cache stays unbuilt, so the next
        // call queries again.
        if (bcodeNameHash == null) {
                String sql = "select bcode,bname from bcode where bcode <> ' '";
                try {

                        Object[][] datas = JDBC.sqlSelect3(staticcon, sql);
                        bcodeNameHash = new Hashtable();
                        if (datas != null)
                        {
                                for (int i = 0; i < datas.length; i++)
                                        bcodeNameHash.put(datas[i][0], datas[i][1]);
                        }
                }
                catch (Exception e)
                {
                        return null;
                }
        }
        Object value = bcodeNameHash.get(bcode);
        return (value != null) ? value.toString() : null;
    }

    /**
     * Hands out increasing numbers per key: the first call runs sql, takes its first column as the
     * current maximum and returns that plus 1; later calls only add 1 in memory, so a query result
     * of 41 yields 42, then 43, 44 and so on.
     */
    public int getMaxFldValue(String szActID, String szKey, String sql) {
        int maxNo = -1;
        // Only the first call for a key opens a connection; when no connection can be had, -1 is
        // returned and nothing is cached.
        Object ob = serialHash.get(szKey);
        if (ob == null) {
            Connection con = getConnection(szActID);
            if (con != null) {
                Statement stmt = null;
                ResultSet rs = null;
                try {
                    stmt = con.createStatement();
                    rs = stmt.executeQuery(sql);
                    // An empty result counts as a maximum of 0, so the first number handed out is
                    // 1.
                    maxNo = 0;
                    if (rs.next()) {
                        Object val = rs.getObject(1);
                        if (val instanceof Number)
                            maxNo = ( (Number) val).intValue();
                        else if (val != null)
                            maxNo = Integer.parseInt(val.toString());
                        else
                            maxNo = 0;
                    }
                    maxNo++;
                    // A mutable array lets later calls bump the number in place without putting a
                    // new entry.
                    serialHash.put(szKey, new int[] {maxNo});
                    rs.close();
                    rs = null;
                    stmt.close();
                    stmt = null;
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    if (rs != null) {
                        try {
                            rs.close();
                        }
                        catch (Exception xx) {}
                        finally {
                            rs = null;
                        }
                    }
                    if (stmt != null) {
                        try {
                            stmt.close();
                        }
                        catch (Exception xx) {}
                        finally {
                            stmt = null;
                        }
                    }
                }
                try {
                    con.close();
                }
                catch (Exception ex) {}

            }
        }
        else if (ob instanceof int[]) {
            // Increments the shared array element itself, so the stored counter and the return
            // value stay in step.
            int[] val = (int[]) ob;
            maxNo = val[0] + 1;
            val[0] = maxNo;
        }
        return maxNo;
    }

    /**
     * True only while a callProc call is inside its synchronized block.
     */
    static boolean bCallProc;

    /**
     * 调用类methodName并返回调用类中有errorCode字段时的返回值
     * @param methodName String
     * @param parameterTypes Class[]
     * @param parameterValues Object[] -- 调用后会将参数中的为Connection对象关闭
     * @return Object
     * @throws Exception 产生的异常,应由调用msetod的程序调用
     */
    public static Object callProc(boolean bStaticCall, String className,
        String methodName, Class[] parameterTypes, Object[] parameterValues) throws
        Exception {
      // Null class or method names return null before anything is loaded or closed.
      if(className==null || methodName==null)
          return null;

      if(m_Server.isDebug)
          appendMessage("call proc:"+methodName);

      // Locking on the class lets only one reflective call run at a time across all threads, so a
      // slow procedure holds up every other caller.
      synchronized (MServer.class) {
      bCallProc = true;
      try {
        Class cls = Class.forName(className);
        Object obj = null;

        // An instance call needs a public no-argument constructor; a static call invokes with a
        // null target.
        if (!bStaticCall) {
          obj = cls.newInstance();
        }

        Method method = cls.getMethod(methodName, parameterTypes);
        Object ret = method.invoke(obj, parameterValues);
        try {
          // If the target class has a public errorCode field holding non-empty text, the result is
          // returned as the pair {return value, errorCode}; a missing field throws, is caught
          // below, and the plain return value comes back.
          Field fld = cls.getField("errorCode");
          if (fld == null)
            return ret;
          Object ob = fld.get(obj);

          if (ob == null)
            return ret;
          String errorCode = ob.toString();
          if (errorCode.length() <= 0) {
            return ret;
          }
          Object[] rr = new Object[2];
          rr[0] = ret;
          rr[1] = errorCode;
          return rr;
        }
        catch (Exception exr) {
          exr.printStackTrace();
          return ret;
        }
      }
      finally {
          // Runs on success and failure alike: the flag is cleared and a Connection passed as the
          // first argument is closed, so callers must not use it afterwards.
          bCallProc = false;
          if (parameterValues != null && parameterValues.length > 0
              && (parameterValues[0] instanceof Connection)) {
              try {
                ( (Connection) parameterValues[0]).close();
              }
              catch (Exception ex) {}
          }
      }
      }
    }

    /**
     * 将Classname和MethodName不能找到或异常信息输出到输出流中
     * @param out DataOutputStream
     * @param e Exception
     */
    public static void writeCallErroToOutStream(DataOutputStream out, Exception e, String className, String methodName) {
        // Each reply starts with "reqTask:error", followed by a message chosen by exception type:
        // class not found, method not found, an exception inside the called procedure, or a
        // general failure; write errors are swallowed.
        try {
            if (e instanceof ClassNotFoundException) //没有找到调用类
                out.writeUTF("reqTask:error" + "没有找到类:" + className);
            else if (e instanceof NoSuchMethodException)
                out.writeUTF("reqTask:error" + "没有找到方法:"+methodName);
            else if (e instanceof InvocationTargetException) //调用的服务端程序出现异常
                out.writeUTF("reqTask:errorInvocationTargetException");
            else
                out.writeUTF("reqTask:error" + "服务程序运行错误");
            if (m_Server.isDebug)
                appendMessage(e.getMessage());

        }
        catch (Exception ex) {}
    }

    /**
     * 将一个对象转换成为数据流并写入输出流out中
     * @param out DataOutputStream
     * @param value Object value可以是数组
     */
    public static void writeObjToOutputStream(DataOutputStream out, Object value) {
     // Reply frame: a UTF status, then an int item count, then each item written by
     // Utilities.writeDataObject; a null value sends only "reqTask:error", with no count.
     try {
       if (value == null) {
         out.writeUTF("reqTask:error");
       }
       else {
         out.writeUTF("reqTask:ok");
         // An array sends its length and then each element, so {"a","b"} is written as
         // "reqTask:ok", 2, "a", "b".
         if (value instanceof Object[]) {
           Object[] aa = (Object[]) value;
           out.writeInt(aa.length); //数组长度
           for (int m = 0; m < aa.length; m++) {
             Utilities.writeDataObject(out, aa[m]);
           }
           return;
         }
         else if (value instanceof String[]) {
           String[] aa = (String[]) value;
           out.writeInt(aa.length); //数组长度
           for (int m = 0; m < aa.length; m++) {
             Utilities.writeDataObject(out, aa[m]);
           }
           return;
         }
         else if (value instanceof BigDecimal[]) {
           BigDecimal[] aa = (BigDecimal[]) value;
           out.writeInt(aa.length); //数组长度
           for (int m = 0; m < aa.length; m++) {
             Utilities.writeDataObject(out, aa[m]);
           }
           return;
         }
         // A single non-array value is sent as a one-item list, keeping the frame shape the same
         // for the reader.
         out.writeInt(1); //长度为1
         Utilities.writeDataObject(out, value);
       }
       }
       catch(Exception ex)
       {}
    }



    /**
     * 返回当前日期的号数，这个数是每分钟为一个号
     * @return int
     */
    public static int getNowDateAsAbsMin(){
        Calendar nowCal = Calendar.getInstance();
        int year = nowCal.get(nowCal.YEAR);
        int month = nowCal.get(nowCal.MONTH)+1;
        int day = nowCal.get(nowCal.DATE);
        int hour = nowCal.get(nowCal.HOUR_OF_DAY);
        int min = nowCal.get(nowCal.MINUTE);
      // Treats every month as 31 days, so the number grows with time but is not a true minute
      // count: it jumps over the days a shorter month lacks.
      return (((((year-1900)*12+month)*31 + day)*24 + hour)*60 + min);
    }
    /*** 将当前时间转化为秒数
         * @return
         */
        public static int getNowDateAsSec(){
         // Milliseconds since the epoch divided by 1000 and cut to an int.
         Calendar now = Calendar.getInstance();
         return (int)(now.getTime().getTime()/1000);
        }
    public static int getNowDateAsHourMin()
    {
      // Minutes since midnight, 0 to 1439; for 13:05 it gives 785.
      Calendar nowCal = Calendar.getInstance();
      return nowCal.get(nowCal.HOUR_OF_DAY)*60 + nowCal.get(nowCal.MINUTE);
    }

    /**
     * Mode 0 gives only the time, mode 1 only the date, and any larger mode gives date, space and
     * time; fields are not zero-padded, so nine o'clock five minutes and three seconds prints as
     * 9:5:3.
     */
    public static String getNowDateTime(int mode) {
        Calendar rightNow = Calendar.getInstance();
        String s1 = "";
        if (mode > 0) {
            int y = rightNow.get(rightNow.YEAR);
            int m = rightNow.get(rightNow.MONTH) + 1;
            int d = rightNow.get(rightNow.DATE);
            s1 = "" + y + "-" + m + "-" + d;
        }
        String s2 = "";
        if (mode != 1) {
            int hour = rightNow.get(rightNow.HOUR_OF_DAY);
            int min = rightNow.get(rightNow.MINUTE);
            int sec = rightNow.get(rightNow.SECOND);
            s2 = "" + hour + ":" + min + ":" + sec;
        }
        if (mode == 0)
            return s2;
        else if (mode == 1)
            return s1;
        return s1 + " " + s2;
    }

    /**
     * Turns "ip,dbname" into an account id; null or the text "null" means the default account.
     */
    public String getActID(String servipDbname) {
        String szActID = null;
        if (servipDbname == null || servipDbname.equalsIgnoreCase("null"))
            szActID = defaultActID;
        else {
            // The string is split at its first comma; if there is no comma, or it comes first, no
            // account is found and null is returned.
            int pos = servipDbname.indexOf(',');
            if (pos > 0) {
                szActID = getActID(servipDbname.substring(0, pos),
                                   servipDbname.substring(pos + 1));
            }
        }
        return szActID;
    }

    /**
     * Scans every account for an IP in slot 5 and a database name in slot 6, both compared
     * ignoring case; when several match, the one the Hashtable enumerates first wins.
     */
    public String getActID(String servip, String dbname) {
        for (Enumeration e = dbinfoHash.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            Object value = dbinfoHash.get(key);
            if (value instanceof String[]) {
                String s[] = (String[]) value;
                if (servip.equalsIgnoreCase(s[5]) &&
                    dbname.equalsIgnoreCase(s[6]))
                    return key.toString();
            }
        }
        return null;
    }

    /**
     * Defaults to 2, the sqlserverType code, when the account is unknown or its type slot is
     * empty; a non-numeric type makes parseInt throw.
     */
    public int getDataType(String actid) {
        int dataType = 2;
        Object value = dbinfoHash.get(actid);
        if (value instanceof String[]) {
            String s[] = (String[]) value;
            if (s[4] != null && s[4].length() > 0)
                dataType = Integer.parseInt(s[4]);
        }
        return dataType;
    }

    /**
     * Besides opening the connection, this publishes it and its database type into the JDBC
     * helper's static fields, which the helper's other calls can use.
     */
    public Connection getDefaultConnection() {
        Connection con = getConnection(defaultActID);
        JDBC.defaultJdbcConnection = con;
        JDBC.currentDatabaseType = getDataType(defaultActID);
        return con;
    }

    /**
     * Every call opens a new connection through DriverManager from slots 0 to 3 (driver, url,
     * user, password), and the caller must close it; an unknown account or a failed connect logs a
     * message and returns null.
     */
    public Connection getConnection(String actid) {
        if (actid == null)
            actid = defaultActID;
        Connection con = null;
        if (actid == null)
            return con;
        Object value = dbinfoHash.get(actid);
        if (value == null) {
            appendMessage("帐套设置出错");
            return con;
        }

        String[] dbInfos = (String[]) value;

        try {
            Class.forName(dbInfos[0]);
            con = DriverManager.getConnection(dbInfos[1], dbInfos[2], dbInfos[3]);
            JDBC.defaultJdbcConnection = con;
            JDBC.currentDatabaseType = getDataType(defaultActID);
        }
        catch (Exception e) {
          appendMessage(e.getMessage());
        }
        return con;
    }

    /**
     * Queues a message for run() to resend; duplicate text is queued only once.
     */
    public static void remainedSendMsg(String szMessage)
    {
        if(!m_Server.bRemainedFail)
            return;
        if(failSendMsg==null)
            failSendMsg = new Vector();
        if( !failSendMsg.contains(szMessage))
          failSendMsg.addElement(szMessage);
    }
    /**
     * True unless send-only-once is switched on and this exact user and message pair is already in
     * the success history.
     */
    public static boolean canSendMessage(String szUser, String szMessage) {
        if (!m_Server.bSendOnlyOne
            || ! (m_Server.sendSuccessHistory.contains( (szUser + "-" +
                szMessage))))
            return true;
        return false;
    }

    /**
     * The order below matters: settings must be loaded before the table check and task start can
     * find the default account, and the connection for getBName is opened last.
     */
    public void init() {
      this.getContentPane().setLayout(new BorderLayout());
      JPanel pane = new JPanel(new BorderLayout());
      pane.add(createMenuBar(), BorderLayout.NORTH);

      msgArea.setEditable(false);
      msgArea.setFont(new Font("serif.bold",Font.PLAIN,16));
      pane.add(new JScrollPane(msgArea), BorderLayout.CENTER);
      this.getContentPane().add(pane, BorderLayout.CENTER);

      //初始化程序运行参数
      loadAllSet();

      //如果systasks不存在则建立systasks表
      autoCreateTable();

      //起动发送message对象
      msgSender = new ServerMsgSender();

      //起动响应ClientSocket
      lsSocketThread = new ListenCSocketThread(portID);

      //起动任务
      startTask();
      this.staticcon = getDefaultConnection();
    }

    /**
     * Reads every setting from MServer.properties into fields and rebuilds the account table; main
     * calls it through init before anything touches the database.
     */
    public void loadAllSet() {
        extFilter_1 = getKeyValueAsStr("extFilter_1");
        extFilter_2 = getKeyValueAsStr("extFilter_2");
        // The escapes are undone here so that the filters can hold line breaks even though each
        // property value sits on one line.
        if( extFilter_1!=null && extFilter_1.length()>0)
        {
          extFilter_1 = repaceSpecialChars(extFilter_1,"\r\n",false);
        }
        if( extFilter_2!=null && extFilter_2.length()>0)
        {
         extFilter_2 = repaceSpecialChars(extFilter_2,"\r\n",false);
        }
        String ss = getKeyValueAsStr("emptybeforeGenWarnData");
        bEmptybeforeGenWarnData = (ss!=null)?(ss.equalsIgnoreCase("true") || ss.equals("1")):false;

        defaultActID = getKeyValueAsStr("defaultActID");
        bAlwayTask = getKeyValueAsInt("bAlwayTask")==1;

        Object obVal = getKeyValue("defaultValue");
        if(obVal!=null)
        {
          // A numeric defaultValue turns on resending for values below 8 and send-only-once for
          // values below 16, then keeps the value modulo 8; 5 turns both on and leaves 5, while 12
          // turns on only send-only-once and leaves 4.
          try
          {
            defaltOption = Integer.parseInt(obVal.toString());
            bRemainedFail = defaltOption<8;
            bSendOnlyOne = defaltOption < 16;
            defaltOption %= 8;
          }
          catch(Exception ex)
          {}
        }
        // A failsendgap below 10, including a missing one, becomes 60.
        sysFailCounter = getKeyValueAsInt("failsendgap");
        if (sysFailCounter < 10) {
            sysFailCounter = 60; //1分钟
        }
        // "HH:MM" becomes minutes, so "08:30" gives 510; a missing value or one without a colon
        // keeps the defaults of 0 and 1440, a full day.
        sWorkTime = 0;
        obVal = getKeyValue("sWorkTime");
        if (obVal != null) {
            String s = obVal.toString();
            int p = s.indexOf(":");
            if (p > 0) {
                sWorkTime = 60 * Integer.parseInt(s.substring(0, p)) +
                    Integer.parseInt(s.substring(p + 1));
            }
        }
        eWorkTime = 24 * 60;
        obVal = getKeyValue("eWorkTime");
        if (obVal != null) {
            String s = obVal.toString();
            int p = s.indexOf(":");
            if (p > 0) {
                eWorkTime = 60 * Integer.parseInt(s.substring(0, p)) +
                    Integer.parseInt(s.substring(p + 1));
            }
        }
        // A window that runs past midnight gets its end moved to the next day: "22:00" to "06:00"
        // gives 1320 and 1800.
        if (sWorkTime > eWorkTime)
            eWorkTime += (24 * 60);

        portID = getKeyValueAsInt("portid");
        if (portID <= 0)
            portID = 8080;

        // Rebuilds the account table from property keys of the form actid.name, filling the slot
        // that actKeyName assigns to each known name and ignoring unknown names.
        dbinfoHash.clear();

        if (sysProperties != null) {
            for (Enumeration e = sysProperties.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement().toString();
                int pos = key.indexOf('.');
                if (pos > 0) {
                    String szActID = key.substring(0, pos);
                    String name = key.substring(pos + 1);
                    if (defaultActID == null)
                        defaultActID = szActID;
                    // Names are matched ignoring case, so "A1.URL" fills the same slot as
                    // "a1.url".
                    for (int i = 0; i < actKeyName.length; i++) {
                        if (name.equalsIgnoreCase(actKeyName[i])) {
                            Object value = dbinfoHash.get(szActID);
                            if (value == null) {
                                // The array for an account is created on the first matching key;
                                // settings that never appear stay null.
                                String[] infoValues = new String[8];
                                infoValues[i] = sysProperties.get(key).toString();
                                dbinfoHash.put(szActID, infoValues);
                            }
                            else {
                                String[] infoValues = (String[]) value;
                                infoValues[i] = sysProperties.get(key).toString();
                            }
                        }
                    }
                }
            }
        }
        //如果数据库类型和链接串为空
        for (Enumeration e = dbinfoHash.keys(); e.hasMoreElements(); ) {
           String[] infoValues = (String[]) dbinfoHash.get(e.nextElement());
            // An account with no database type is treated as SQL Server, code 2.
            if (infoValues[4] == null || infoValues[4].length() == 0) {
                infoValues[4] = sqlserverType;
            }
            // An explicit url setting wins; only when it is empty is a URL built from IP (slot 5),
            // port (slot 7) and database name (slot 6).
            if (infoValues[1] != null && infoValues[1].length() != 0)
                continue;

            // For type 2 with IP host, port 1433 and database db this gives
            // jdbc:inetdae:host:1433?database=db&charset=GB2312; other types get their own
            // template, and a type with no template here keeps an empty URL.
            if (sqlserverType.equals(infoValues[4]))
            {
                infoValues[1] = "jdbc:inetdae:"
                    + infoValues[5] + ":"
                    + infoValues[7]
                    + "?" + "database="
                    + infoValues[6]
                    + "&charset=GB2312"
                    ;
              }
            else if (oracleType.equals(infoValues[4])) {
                infoValues[1] = "jdbc:oracle:thin:@"
                    + infoValues[5] + ":"
                    + infoValues[7]
                    + "?" + "database="
                    + infoValues[6];
            }
            else if (sybaseType.equals(infoValues[4])) {
                infoValues[1] = "jdbc:sybase:"
                    + infoValues[5] + ":"
                    + infoValues[7]
                    + "/" + "database="
                    + infoValues[6] + "#LANGUAGE=chinese,CHARSET=cp936";
            }
        }
        // Only the value 1 switches debug output on; the flag is copied into MainApp so that both
        // share it.
        isDebug = (getKeyValueAsInt("isdebug") == 1);
        MainApp.isDebug = isDebug;
    }

    /**
     * True when the current minute of the day falls inside the window [sWorkTime, eWorkTime]; a
     * window starting at 0 and ending at 23:24 or later counts as the whole day without reading
     * the clock.
     */
    public boolean isWorkTime() {
        if (this.sWorkTime == 0 && eWorkTime >= 23 * 60 + 24)
            return true;
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        int hm = date.getHours() * 60 + date.getMinutes();
        // A time earlier than both bounds is moved to the next day so overnight windows match:
        // with 1320 to 1800, 02:00 is 120, becomes 1560, and lies inside.
        if (hm < this.sWorkTime && hm < this.eWorkTime)
            hm += (24 * 60);
        if (hm >= this.sWorkTime && hm <= this.eWorkTime)
            return true;
        return false;
    }

    /**
     * Standalone start-up: the frame is created, m_Server is set before init so logging and static
     * helpers work during start-up, and the applet fills the frame.
     */
    public static void main(String[] args) {
        Frame frame = new Frame(szAppName);
        staticframe = frame;
        MServer contorl = new MServer();
        m_Server = contorl;
        contorl.init();
        frame.add("Center", contorl);
        frame.setSize(600, 360);
        frame.show();
    }

    public String getAppletInfo() {
        return szAppName;
    }

    public String[][] getParameterInfo() {
        return null;
    }

    /**
     * Builds the two menus; every item reports to actionPerformed, which dispatches on the item
     * that fired.
     */
    JMenuBar createMenuBar() {
        JMenuBar menuBar;
        JMenu commandMenu, helpMenu;

        menuBar = new JMenuBar();
        commandMenu = new JMenu("系统设置");
        commandMenu.setFont(menuFont);
        helpMenu = new JMenu("帮助");
        helpMenu.setFont(menuFont);

        commandMenu = menuBar.add(commandMenu);
        helpMenu = menuBar.add(helpMenu);
        commandMenu.setFont(menuFont);
        helpMenu.setFont(menuFont);

        commandMenu.add(startItem);
        startItem.setEnabled(false);
        startItem.addActionListener(this);

        commandMenu.add(endItem);
        endItem.addActionListener(this);

        commandMenu.addSeparator();
        commandMenu.add(optionItem);
        optionItem.addActionListener(this);

        commandMenu.add(taskItem);
        taskItem.addActionListener(this);

        commandMenu.add(taskSet);
        taskSet.addActionListener(this);

        commandMenu.addSeparator();
        commandMenu.add(clearItem);
        clearItem.addActionListener(this);

        commandMenu.addSeparator();
        commandMenu.add(exitItem);
        exitItem.addActionListener(this);

        helpMenu.add(aboutItem);
        aboutItem.addActionListener(this);

        startItem.setFont(menuFont);
        endItem.setFont(menuFont);
        optionItem.setFont(menuFont);
        taskItem.setFont(menuFont);
        clearItem.setFont(menuFont);
        exitItem.setFont(menuFont);
        aboutItem.setFont(menuFont);

        taskSet.setFont(menuFont);

        return menuBar;
    }

    /**
     * Loads MServer.properties from the working directory on the first call; if that fails the
     * empty Properties object is still kept, so the file is not read again and every key returns
     * null.
     */
    public Object getKeyValue(String szKey) {
        if (sysProperties == null) {
            sysProperties = new Properties();
            try {
                FileInputStream input = new FileInputStream("MServer.properties");
                Utilities.loadProperties(sysProperties, input);
                input.close();
            }
            catch (Exception e) {
                appendMessage("没有找到文件’MServer.properties‘!");
            }

        }
        if (sysProperties != null) {
            return sysProperties.get(szKey);
        }
        return null;
    }

    public String getKeyValueAsStr(String szKey) {
        Object ob = getKeyValue(szKey);
        return (ob != null) ? ob.toString() : null;
    }

    public int getKeyValueAsInt(String szKey) {
        Object ob = getKeyValue(szKey);
        // A missing key gives 0, but a value that is not a whole number makes parseInt throw to
        // the caller.
        return (ob != null) ? Integer.parseInt(ob.toString()) : 0;
    }
    /**
     * FetchWDataThread objects made by startFetchWarnDataThreads; endTask stops and clears them.
     */
    Vector fetchWarnThreads = new Vector();
    /**
     * Creates one FetchWDataThread per prealarmdef row whose flags are positive and odd (low bit
     * set), in alarmidx order, all with the same gap; a failed query only prints the SQL.
     */
    void startFetchWarnDataThreads(Connection con,int dataType,int timeGap)
    {
      if(con==null)
        return;
      String sql = "select alarmidx,flags from prealarmdef where flags>0 and "+
                   JDBC.sqlModFunction(dataType,"flags",2)+
                   "= 1  order by 1";
          try {
          Object[][] datas = JDBC.sqlSelect3(con, sql);
          if (datas != null) {
            for (int i = 0; i < datas.length; i++) {
              int alarmIdx = ( (Number) datas[i][0]).intValue();
              FetchWDataThread fThread = new FetchWDataThread(alarmIdx, timeGap);
              fetchWarnThreads.addElement(fThread);
            }
          }
        }
        catch (Exception ex) {
              Message.out.println(sql);
        }
      }

    /**
     * Reads enabled systasks rows by column position, in the order autoCreateTable creates them:
     * name, procedure, gap, flag and work time.
     */
    void getTasks() {
        try {
            Connection con = getConnection(null);
            if (con == null)
                return;
            int nCurDataType = getDataType(defaultActID);

            Object[][] obs = JDBC.sqlSelect3(con,
                                             "select * from systasks where flag>0");
            if (obs != null && obs.length > 0) {

                String szTaskName;
                String szCallProcName;
                String szTacText;
                int flag;
                for (int i = 0; i < obs.length && i < obs.length; i++) {
                    // Rows with no name or no procedure are skipped.
                    szTaskName = (obs[i][0] != null) ? obs[i][0].toString() : null;
                    szCallProcName = (obs[i][1] != null) ? obs[i][1].toString() :
                        null;

                    if (szCallProcName == null || szTaskName == null)
                        continue;
                    // A null flag counts as 0, so the taskStart test below drops the row.
                    flag = (obs[i][3] != null) ? ( (Number) obs[i][3]).intValue() :
                        0;
                    if ( (flag & taskStart) == 0)
                        continue;
                    szTacText = null;
                    // A procedure that starts with '@' or contains a comma names a Tac script
                    // rather than a method; without the '@' it must split into exactly three
                    // parts, sysid, deftype and defname, which select the script text from defs.
                    if (szCallProcName.length() > 0 &&
                        (szCallProcName.charAt(0) == '@' ||
                         szCallProcName.indexOf(',') > 0)) { //为tac调用方式
                        if (szCallProcName.charAt(0) == '@')
                            szCallProcName = szCallProcName.substring(1);
                        String[] tmpSub = Utilities.splitString(szCallProcName,
                            ',');
                        if (tmpSub.length == 3) {
                            Object o = selectDefText(con, tmpSub[0].trim(),
                                tmpSub[1].trim(), tmpSub[2]);
                            // A missing script definition is logged and the whole task is skipped;
                            // a name that does not split into three parts leaves the script text
                            // null.
                            if (o == null) {
                                appendMessage("请定义Tac程序'" + tmpSub[2] + "'");
                                continue;
                            }
                            else {
                                // Binary script text is decoded with the platform's default
                                // charset.
                                if (o instanceof byte[])
                                    szTacText = new String( (byte[]) o);
                                else
                                    szTacText = o.toString();
                            }
                        }

                    }
                    // The gap is in seconds per the grid heading in setSystemTask; a null or a
                    // value under 5 becomes 5.
                    int gapTime = obs[i][2] != null ? ( (Number) obs[i][2]).
                        intValue() : -1;
                    if (gapTime < 5)
                        gapTime = 5;

                    int workTime = -1;
                    // A work time is read only when the row has a fifth column holding "HH:MM";
                    // otherwise it stays -1.
                    if (obs[i].length == 5) {
                        String sWTime = obs[i][4] != null ?
                            obs[i][4].toString().trim() : null;
                        if (sWTime != null) {
                            int p = sWTime.indexOf(':');
                            if (p > 0) {
                                workTime =
                                    60 * Integer.parseInt(sWTime.substring(0, p)) +
                                    Integer.parseInt(sWTime.substring(p + 1));
                            }
                        }
                    }

                    // This procedure name does not make a TaskThread; it starts the warning-data
                    // fetch threads with this row's gap instead.
                    if(szCallProcName.equals("生成预警数据")) //生成预警数据专用任务线程
                    {
                      startFetchWarnDataThreads(con,nCurDataType,gapTime);
                    }
                    else {
                        TaskThread thread = new TaskThread(flag,
                            szTaskName, szCallProcName, szTacText,
                            gapTime, workTime);
                        taskVec.addElement(thread);
                    }
                }
                return;
            }
            try {
                con.close();
            }
            catch (Exception ex) {}
        }
        catch (Exception ex) {

        }
    }

    /**
     * Returns the deftext of the first row matching all three keys, or null when none matches; the
     * statement and result set are closed even when the query throws, and errors reach the caller.
     */
    private static Object selectDefText(Connection con, String sysid,
                                        String deftype, String defname) throws
        Exception {
        PreparedStatement ps = con.prepareStatement(
            "select deftext from defs where sysid=? and deftype=? and defname=?");
        try {
            ps.setString(1, sysid);
            ps.setString(2, deftype);
            ps.setString(3, defname);
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next() ? rs.getObject(1) : null;
            }
            finally {
                rs.close();
            }
        }
        finally {
            ps.close();
        }
    }

    /**
     * A procedure that a client asks for by reqTask may be called only when a systasks row names
     * it, as "Class.method" or "#Class.method". Any failure, such as no systasks table, refuses.
     */
    static boolean isTaskProc(Connection con, String proc) {
        try {
            PreparedStatement ps = con.prepareStatement(
                "select count(*) from systasks where taskproc=? or taskproc=?");
            try {
                ps.setString(1, proc);
                ps.setString(2, "#" + proc);
                ResultSet rs = ps.executeQuery();
                try {
                    // Either spelling of the name in any row is enough.
                    return rs.next() && rs.getInt(1) > 0;
                }
                finally {
                    rs.close();
                }
            }
            finally {
                ps.close();
            }
        }
        catch (Exception ex) {
            return false;
        }
    }

    void setSystemYACC() {
        YaccDialog dlg = new YaccDialog();
        dlg.show();
    }

    /**
     * Opens an editable grid over every systasks row, including disabled ones; edits are saved
     * only when the dialog returns 0, and the connection is closed afterwards either way.
     */
    void setSystemTask() {
        Connection con = getDefaultConnection();
        if (con == null)
            return;

        DialogPanel dialog = new DialogPanel();
        dialog.nPosOption = 1;
        dialog.nPosInsetY = 10;
        dialog.nPosInsetX = 10;
        dialog.setLayout(new BorderLayout());
        try {
            GridTable table = new GridTable();
            QueryDataSet dataSet = new QueryDataSet();
            Database tmpDatabase = new Database(con);
            String sql = "select * from systasks";
            // The flag#0 to flag#2 columns are headed enable, no message and static method, the
            // meanings of bits taskStart, taskNotSendMsg and taskStaticMode.
            dataSet.setQuery(new
                             QueryDescriptor(tmpDatabase, sql,
                                             null, true,
                                             2));
            dataSet.open();
            table.setDataSet(dataSet);
            table.addColumns(new String[] {
                             "taskname", "taskproc", "gaptime",
                             "flag#0",
                             "flag#1",
                             "flag#2",
                             "wtimestr"
            },
                             new String[] {
                             "任务名称", "调用函数名", "调用时间间隔(秒)",
                             "启用","不发消息","静态方法","工作时间"});
            table.setColumnsWidth(new int[] {
                                  128, 224, 72, 40, 40, 40, 40});
            table.initial();
            ScrollBarPanel scrollTable = new ScrollBarPanel(table,3);
            table.setPreferredSize(new Dimension(600, 280));
            scrollTable.setBorder(BorderFactory.createEtchedBorder());
            dialog.add(scrollTable, BorderLayout.CENTER);

            // The procedure column gets a multi-line editor, because Tac-style entries hold three
            // comma-separated parts.
            TableColumn col = table.getColumn("taskproc");
            col.setAidInputer(new MutilineTextAidInputer("调用函数名"));
            if (dialog.showDialog(this, "任务设置") == 0 &&
                table != null)
                table.save();
        }
        catch (Exception ex) {
            appendMessage(ex.getMessage());
        }
        try {
            con.close();
        }
        catch (Exception ex) {}

    }

    /**
     * Shows the four runtime switches as check boxes packed into one number: 1 debug, 2 send once,
     * 4 resend failures, 8 key debug; with debug and resend on, the boxes start from 5.
     */
    void setSystemOption() {
        DialogPanel dialog = new DialogPanel();
        dialog.nPosOption = 1;
        dialog.nPosInsetY = 20;
        dialog.nPosInsetX = 20;
        Vector flagVector = new Vector();
        JPanel flagPanel = DialogPanel.
            createGridLayoutCheckBox(flagVector, new String[] {
                                     "输出调试信息","相同的信息只发一次","重新发送未发送成功的信息","输出关键调试信息"}, 4,
                                     1);

        DialogPanel.initGBC();
        dialog.add(flagPanel, DialogPanel.gbc);
        int flag = 0;
        if (isDebug)
            flag += 1;
        if (bSendOnlyOne)
            flag += 2;
        if (bRemainedFail)
            flag += 4;
        if(this.isKeyDebug)
            flag += 8;
        DialogPanel.setValueOfCheckBox(flagVector, flag);

        // Only a confirmed dialog changes the switches, and only in memory; nothing is written
        // back to the properties file.
        if (dialog.showDialog(this, "系项统选") == 0) {
            flag = DialogPanel.getValueOfCheckBox(flagVector);
            isDebug = (flag & 1) > 0;
            bSendOnlyOne = (flag & 2) > 0;
            bRemainedFail = (flag & 4) > 0;
            isKeyDebug = (flag & 8) > 0;
            MainApp.isDebug = isDebug;
        }

    }

    void aboutSystem() {
        DialogPanel dialog = new DialogPanel();
        dialog.nPosOption = 1;
        dialog.nPosInsetY = 10;
        dialog.nPosInsetX = 10;
        dialog.setLayout(new GridBagLayout());
        DialogPanel.initGBC();
        DialogPanel.gbc.insets = new Insets(8, 0, 0, 0);
        DialogPanel.gbc.anchor = DialogPanel.gbc.WEST;
        dialog.add(new JLabel(szAppName + "版本1.0"), DialogPanel.gbc);
        DialogPanel.gbc.gridy = 1;
        dialog.add(new JLabel("示例软件公司"),DialogPanel.gbc);

        dialog.showDialog(this, szAppName,new JButton[]{new JButton("确定")});
    }

    public static void appendMessage(String szMessage) {
      appendMessage(szMessage,true);
    }
          /**
           * Appends the text, with a CR LF line end when bNewLine is true; if appending throws,
           * the text replaces the area's whole content.
           */
          public static void appendMessage(String szMessage,boolean bNewLine) {
            if(m_Server==null)
            {
              return;
            }
            if(bNewLine)
              szMessage += "\r\n";
            try
            {
            m_Server.msgArea.append(szMessage);
          }
          catch(Exception ex)
          {
            m_Server.msgArea.setText(szMessage);
          }
      }


    public void destroy() {
    }

    //------------------------------------------------------------------------------
    //自动创建表systasks
    void autoCreateTable() {

      // Makes sure systasks exists and has the wtimestr column, then seeds default rows when the
      // table is new or empty; it runs during init before getTasks reads the table.
      Connection con = getDefaultConnection();
      if (con == null)
          return;

      // A failed select of wtimestr is taken to mean the column is missing, so it is added
      // together with its flddef metadata row; errors from that are ignored.
      try
      {
        //检查工作时间字段是否存在,不存在则新增
          JDBC.sqlSelect1(con,
                          "select wtimestr from systasks");
      }
      catch(Exception ex)
      {
        try
        {
          JDBC.executeSqls(con,
                           "alter table systasks add wtimestr varchar(5);"+
                           "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) values"+
                           "(5001,5,'wtimestr','工作时间',12,5,0,0)"
                           ,null,null);
         }
        catch(Exception exx){
        }

      }


      // The count tells three cases apart: rows present (leave everything), 0 (table empty, seed
      // only) or -1 (the count failed, so create the table and then seed).
      int num = 0;
      try {
        num = JDBC.sqlSelectInt(con, "select count(*) from systasks");

      }
      catch (Exception ex) {
          num = -1; //table not exist
      }
      if (num > 0) {
          try {
            con.close();
          }
          catch (Exception ex) {}
          return;
      }


      try {
        // The new table's columns match the positions getTasks reads, and tbldef and flddef rows
        // with table id 5001 describe it.
        if(num<0)
        {
          appendMessage("新建表'systasks'");

          String sql;

          sql =
              "create table systasks( taskname varchar(30) not null," +
              //任务名称
              "taskproc varchar(128) not null," +
              //存储过程名称
              "gaptime smallint," +
              //调用间隔时间
              "flag smallint," +
              //启用标记
              "wtimestr varchar(16)," +
              "CONSTRAINT systasks_prykey PRIMARY KEY(taskname));";

          sql +=
                "insert into tbldef(tblid,tblname,tblexpl) values" +
                "(5001,'systasks','系统任务设置');";
          sql +=
              "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) values" +
              "(5001,1,'taskname','任务名称',12,30,0,3);";
          sql +=
              "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) values" +
              "(5001,2,'taskproc','调用函数名',12,60,0,2);";
          sql +=
              "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) values" +
              "(5001,3,'gaptime','调用时间间隔(秒)',5,2,0,0);";
          sql +=
              "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) values" +
              "(5001,4,'flag','启用',5,2,0,0);";
           sql +=
              "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) values" +
              "(5001,5,'wtimestr','工作时间',12,5,0,0)";

          JDBC.executeSqls(con, sql, null, null);
          appendMessage("执行：" + sql + "成功");
        }
      }
      catch (Exception ex) {
          Message.out.println(ex);
      }

      try {
        String sql;
        // The seed rows have flag 0 and so are disabled. They name four columns, which leaves
        // wtimestr empty.
        sql =
            "insert into systasks(taskname,taskproc,gaptime,flag) values('发布公告程序', '发布公告','60',0);";
        sql +=
            "insert into systasks(taskname,taskproc,gaptime,flag) values('发布预警程序','发布预警','60',0);";
        sql +=
            "insert into systasks(taskname,taskproc,gaptime,flag) values('生成预警数据','生成预警数据','300',0)";

        JDBC.executeSqls(con, sql, null, null);
        if(isDebug)
        appendMessage("执行：" + sql + "成功");
      }
      catch (Exception ex) {
          Message.out.println(ex);
      }

      try {
          con.close();
      }
      catch (Exception ex) {}

    }

    /**
     * Needs a default account; the first call starts the main loop thread, and later calls clear
     * the suspension instead.
     */
    public void startTask() {
        if (defaultActID == null || defaultActID.length() == 0) {
            appendMessage("不能联结数据库!\r\n帐套号："+defaultActID);
            return;
        }
        // Tasks are read from systasks only when the list is empty, which is so on first start and
        // after endTask.
        if (taskVec.size() == 0)
            getTasks(); //读任务
        if (mainThread == null) {
            mainThread = new Thread(this);
            threadSuspended = false;
            mainThread.start();
        }
        else if (threadSuspended) {
            threadSuspended = false;
            try {
                notify();
            }
            catch (Exception ex) {

            }
        }
        // Only end and exit make sense while running, and task editing is blocked until the tasks
        // are stopped.
        startItem.setEnabled(false);
        endItem.setEnabled(true);
        taskItem.setEnabled(false);
    }

    /**
     * Stops each task and fetch thread and empties both lists, so the next startTask reads
     * systasks again; queued failures and the caches are dropped as well.
     */
    public void endTask() {
        if (threadSuspended && mainThread != null) {
            threadSuspended = true;
            try {
                notify();
            }
            catch (Exception ex) {

            }
        }

        for (int i = 0; i < taskVec.size(); i++) {
            try {
                TaskThread thread = (TaskThread) taskVec.elementAt(i);
                thread.stopRun();
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
        }
        taskVec.removeAllElements();
        for (int i = 0; i < fetchWarnThreads.size(); i++) {
          try {
            FetchWDataThread thread = (FetchWDataThread) fetchWarnThreads.
                elementAt(i);
            thread.stopRun();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        fetchWarnThreads.removeAllElements();

        if (failSendMsg != null)
            failSendMsg.removeAllElements();
        if (bcodeNameHash != null) {
            bcodeNameHash.clear();
            bcodeNameHash = null;
        }
        if (sysVarHash != null) {
          sysVarHash.clear();
          sysVarHash = null;
        }
        // Per its own comment, a null argument makes the sender drop every socket.
        msgSender.removeSocket(null); //清除所有发送Socket
        startItem.setEnabled(true);
        endItem.setEnabled(false);
        taskItem.setEnabled(true);
    }

    /**
     * Finds the live threads in the calling thread's group through Thread.enumerate and stops each
     * ResponeThread among them.
     */
    public void endSockThread() {
      Thread[] threads = null;
      try
      {

        // activeCount is only an estimate; array slots left unfilled stay null and are skipped by
        // the check in the loop.
        int n = Thread.activeCount();
        if(n==0)
          return;
        threads = new Thread[n];
        Thread.enumerate(threads);
        for (int i = 0; i < threads.length; i++) {
          if (threads[i] != null && threads[i] instanceof ResponeThread) {
            ((ResponeThread)threads[i]).stopRun();
          }
        }
      }
      catch(Exception ex)
      {}
    }

    /**
     * Stops the socket listener first so no new requests arrive, then the unlock thread, the tasks
     * and the reply threads, clears the success history and ends the JVM.
     */
    public void exitSystem() {
        lsSocketThread.stopRun();
        if (unlockThread != null)
            unlockThread.stopRun();
            endTask();
        endSockThread();
        sendSuccessHistory.removeAllElements();
        System.exit(0);
    }

    /**
     * Dispatches on the identity of the menu item that fired.
     */
    public void actionPerformed(ActionEvent e) {
        Object selCommand = e.getSource();
        if (selCommand == startItem) {
            startTask();
        }
        else if (selCommand == endItem) {
            endTask();
        }
        else if (selCommand == optionItem) {
            setSystemOption(); //setSystemOption
        }
        else if (selCommand == taskItem) {
            setSystemTask(); //任务设置
        }
        else if (selCommand == taskSet) {
            setSystemYACC(); //任务定义
        }
        else if (selCommand == clearItem) {
            msgArea.setText("");
        }
        else if (selCommand == exitItem) {
            exitSystem();
        }
        else if (selCommand == aboutItem) {
            aboutSystem();
        }
    }



    /**
     * Main loop: each pass waits while suspended, then, only in working time, resends queued
     * messages and prunes sockets, then sleeps about one second.
     */
    public void run() {
        Thread curThread = Thread.currentThread();
        int failCounter = 0;
        int removeSocketCounter = 0;
        // The loop ends only when mainThread stops referring to this thread.
        while (curThread == mainThread) {
            try {
                synchronized (this) {
                    // wait() is called inside the synchronized block because it needs the object's
                    // monitor; the loop re-checks the flag after each wake-up.
                    while (threadSuspended) {
                        wait();
                    }
                }
                this.bWorkTime = isWorkTime();
                if (bWorkTime) {
                    int socketCount = msgSender.getSocketCount();
                    // Resending needs at least one open socket and happens only on the tick when
                    // failCounter is 0.
                    if (socketCount > 0 && failSendMsg != null &&
                        failSendMsg.size() > 0 && failCounter == 0) {
                        // Each step takes the message at the head of the queue and hands it to
                        // msgSender.
                        for (int m = 0; m < failSendMsg.size(); m++) {
                            String szOldMessage = failSendMsg.elementAt(0).
                                toString();
                            failSendMsg.removeElementAt(0);
                            msgSender.SendMessage(szOldMessage);
                        }
                    }
                  // Pruning happens when the counter is 0; it counts 0 to 10 and wraps, so broken
                  // sockets are closed every 11th working tick.
                  if (msgSender.getSocketCount() > 0 && removeSocketCounter==0) //10S移除一次
                    msgSender.closeInterruptedSocket();
                  removeSocketCounter++;
                  if(removeSocketCounter>10)
                    removeSocketCounter = 0;
                  // The counter moves only during working time, so time outside the window does
                  // not count toward the retry interval.
                  failCounter++;
                  if (failCounter > sysFailCounter)
                      failCounter = 0;
                }
                // An interruption only cuts the sleep short, and the loop carries on with the next
                // pass.
                Thread.sleep(1000);

            }
            catch (InterruptedException e) {
            }
        }
    }
}
