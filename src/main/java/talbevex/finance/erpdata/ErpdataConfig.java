/*
 * Holds one account set's (workspace's) settings and login identity, plus a static current
 * configuration that JDBC, the shared Database and the main window read. Workspace settings come
 * from h9WorkSpace.txt, read line by line into name/value pairs grouped under header lines.
 * parseDatabaseDriver turns such a dictionary into a driver class and connect URL, optionally
 * wrapped for RMI or HTTP, which the getJdbcConection methods then open. setCurrentConfig must run
 * before the static getters return anything but null or -1. The last login choices are kept in
 * CurrentConfig.properties in the user directory.
 */
package talbevex.finance.erpdata;

import com.borland.dx.sql.dataset.Database;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.UIManager;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

/** 用于保存账套数据相关信息.
 * <br>当前设置的系统类型从里，只要从这个类里面访问就可以获得。
 */
public class ErpdataConfig implements Cloneable {

  /**
   * Null until setCurrentConfig runs; every static getter below checks it and returns null or -1
   * while it is null.
   */
  public static ErpdataConfig currentConfig;
  /**
   * Created once, on the first setCurrentConfig call, and reused; later calls only swap its JDBC
   * connection.
   */
  public static Database database;

  /**
   * Steps run in order: the default connection is rebuilt only when resetConnection is true, and
   * otherwise the database receives whatever JDBC.defaultJdbcConnection already holds. A
   * DatabaseType that is missing or not in JDBC.supportedDatabaseTypeName throws, but only after
   * currentConfig and the connection have already been replaced.
   */
  public static void setCurrentConfig(ErpdataConfig config,boolean resetConnection) {
    currentConfig=config;
    if (resetConnection) JDBC.defaultJdbcConnection=currentConfig.getDefaultJdbcConection();
    if (database==null)
      database=new Database();
    database.setJdbcConnection(JDBC.defaultJdbcConnection);
    JDBC.currentDatabaseType=Utilities.findAtStringArray(JDBC.supportedDatabaseTypeName,config.getConfigProperty("DatabaseType"));
    if (JDBC.currentDatabaseType<0)
      throw new RuntimeException("Unknown DatabaseType");
  }

  public static ErpdataConfig getCurrentConfig() {
      return currentConfig;
    }

  public static boolean sureCurrentConfigOk() { return sureCurrentConfigOk(2); }
  /**
   * showErrorType is a bit mask: bit 1 prints to Message.out and bit 2 shows a dialog, so 3 does
   * both and 0 stays silent. The no-argument form passes 2.
   */
  public static boolean sureCurrentConfigOk(int showErrorType) {
    if (currentConfig == null) {
      if ((showErrorType & 1) != 0)
        Message.out.println("登录后才可进行该操作。");
      if ((showErrorType & 2) != 0) {
        Message.showInformationDialog("未登录", "登录后才可进行该操作。");
      }
      return false;
    }
    else
      return true;
  }

  /**
   * Keys have the workspace prefix stripped by configWorkSpace. getConfigProperties returns this
   * live table, so a caller's edits change the connections built from it later.
   */
  final Hashtable configProperties = new Hashtable();
  public Dictionary getConfigProperties() { return configProperties; }
  public String getConfigProperty(String domain) { return (String)configProperties.get(domain); }

  public String toString() {
    return "SNDATACONFIG:idSystem="+idSystem+",idWorkSpace="+idWorkSpace+",userName="+userName+",curUserCode="+curUserCode
        +",curBCodeLimit="+curBCodeLimit+",curVTypeLimit="+curVTypeLimit;
  }

  public static String IPAdress;

  public int idSystem,sndataVersion;
  public String nameSystem,idWorkSpace,nameWorkSpace,curUserCode;
  public String userName,curUserBcode,userPcode,dataSrvIP,dataSrvDBName;
  public boolean userWRLimit; //T=Write,F=Read
  /** 保存员工的部门代码。 */
  public String curBCode,fullUserName,userPassword;
  public boolean bAdministrator=false; // 是否有最大全局权限
  /** curWCode保存员工的代码,可能同curUserCode。
      如果为空，则表示员工的部门是未知部门。
      在员工管理(工号)选项下，curUserCode和curWCode是不同的。*/
  public String curWCode,curBCodeLimit,curVTypeLimit;

  public ErpdataConfig cloneObject() throws CloneNotSupportedException
  { return (ErpdataConfig)clone(); }

  /**
   * A null title falls back to the application name, and the full user name is preferred when set.
   * For example, "App", workspace "01", name "Books" and user "admin" give "App－01:Books－admin".
   */
  public String getAppTitle(String defaultTitle) {
    if (defaultTitle==null) defaultTitle=MainApp.getAppName();
    return defaultTitle+'－'+idWorkSpace+':'+nameWorkSpace+'－'+(fullUserName!=null ? fullUserName : userName);
  }
  public String getPromptText() {
    return nameSystem+'\n'+idWorkSpace+':'+nameWorkSpace+'\n'+(fullUserName!=null ? fullUserName : userName);
  }


  /** 未除空格, 简单地取等号分隔符 */
  public void configWorkSpace(final String sWSId,final String wsName,final String usercode,final String userName,final Vector nameValues) {
    nameWorkSpace=wsName;
    idWorkSpace=sWSId;
    curUserCode=usercode;
    this.userName=userName;
    // Clearing first keeps keys from an earlier workspace from surviving a reconfiguration.
    configProperties.clear();
    // Only entries starting with the id plus '.' are kept; the key runs from after that prefix up
    // to the first '=', and the value is everything after it. With id "01",
    // "01.DatabaseType=SqlServer" stores DatabaseType → SqlServer, and "01.A=b=c" stores A →
    // "b=c".
    final int bqlen=sWSId.length()+1;
    final String beginQualifier=sWSId+'.';
    for(Enumeration enumeration=nameValues.elements(); enumeration.hasMoreElements(); ) {
      final String l=(String)enumeration.nextElement();
      if (l.startsWith(beginQualifier)) {
        final int i=l.indexOf('=');
        if (i>0)
          configProperties.put(l.substring(bqlen,i),l.substring(i+1));
      }
    }
  }
  public Connection getJdbcConection() throws ClassNotFoundException, SQLException, java.lang.IllegalAccessException, java.lang.InstantiationException {
    return getJdbcConection(configProperties,true);
  }

  static Connection getJdbcConection(Dictionary props) throws ClassNotFoundException, SQLException, java.lang.IllegalAccessException, java.lang.InstantiationException {
    return getJdbcConection(props,true);
  }
  /**
   * Class.forName loads the driver class so it can register with DriverManager before
   * JDBC.getConnection opens the URL. reuseConnection is handed on unchanged.
   */
  static Connection getJdbcConection(Dictionary props,boolean reuseConnection) throws ClassNotFoundException, SQLException, java.lang.IllegalAccessException, java.lang.InstantiationException {
    final String[] driverAndUrl=parseDatabaseDriver(props);
    if (driverAndUrl==null) return null;
    Class.forName(driverAndUrl[0]);
    return JDBC.getConnection(driverAndUrl[1],reuseConnection);
  }

  /**
   * Any failure is printed and turned into null, so setCurrentConfig with resetConnection then
   * installs a null default connection.
   */
  public Connection getDefaultJdbcConection() {
    try {
      return getJdbcConection();
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out);
      return null;
    }
  }

  public static  Connection getJdbcConnectionOfWorkSpace(String sWSId,Dictionary props) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException, java.sql.SQLException, ClassNotFoundException, java.lang.IllegalAccessException, java.lang.InstantiationException {
    return getJdbcConnectionOfWorkSpace(sWSId,props,true);
  }
  /**
   * For the current workspace the in-memory properties are used, and copied into props when given.
   * Any other id is re-read from the workspace file, and null is returned when that load fails.
   */
  public static  Connection getJdbcConnectionOfWorkSpace(String sWSId,Dictionary props,boolean reuseConnection) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException, java.sql.SQLException, ClassNotFoundException, java.lang.IllegalAccessException, java.lang.InstantiationException {
    if (currentConfig!=null && currentConfig.idWorkSpace.equals(sWSId)) {
      if (props!=null) Utilities.dupDictionary(props,currentConfig.configProperties);
      return getJdbcConection(currentConfig.configProperties,reuseConnection);
    } else {
      props=loadWorkSpaceAsDictionary(sWSId,props);
      return (props!=null ? getJdbcConection(props,reuseConnection) : null);
    }
  }
  public static  Connection getJdbcConnectionOfWorkSpace(String sWSId) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException, java.sql.SQLException, ClassNotFoundException, java.lang.IllegalAccessException, java.lang.InstantiationException {
    return getJdbcConnectionOfWorkSpace(sWSId,(Dictionary)null);
  }

  /** @return String[0]="JDBC Driver Class Name", String[1]="JDBC Database Connect URL";
      throws RuntimeException if "DatabaseDriver" is not defined;
      if props contains "RmiJdbcHost" treat as rmi connect, else treat as direct connect;
      if props contains "HttpUrl" treat as http connect; HttpUrl="*" uses the host and port of the simple server url.
      ServerAddr, DatabaseName, DatabaseUser and DatabasePassword are decoded before the url macros are replaced.
   */
  public static  String[] parseDatabaseDriver(Dictionary allWProps) {
      // The DatabaseDriver value has the form driverClass;urlTemplate. A value starting with
      // "JdbcDriver." is first looked up in CreateDatabase.dbProperties.
      String databaseDriver=(String)allWProps.get("DatabaseDriver");
      if (databaseDriver!=null && databaseDriver.startsWith("JdbcDriver.")) {
        databaseDriver=CreateDatabase.dbProperties.getProperty(databaseDriver);
      }
      if (databaseDriver==null) throw new RuntimeException("DatabaseDriver not defined.");

      databaseDriver=Utilities.removeBrackets(databaseDriver,'"','"');
      int lockPos=databaseDriver.indexOf(';');
      String rmiJdbcHost=(String)allWProps.get("RmiJdbcHost");
      String httpJdbcHost=Utilities.removeBrackets((String)allWProps.get("HttpUrl"),'"','"');
      if ("*".equals(httpJdbcHost)) {
        httpJdbcHost=null; String url=Utilities.getUrlSimpleServer();
        if (url!=null)
          try {
            URL u=new URL(url);
            httpJdbcHost=new StringBuffer().append("http://").append(u.getHost()).append(":").append(u.getPort()).append("/h9soft").toString();
          } catch (Exception exx) { }
      }
      // A blank HttpUrl counts as absent.
      if (httpJdbcHost!=null && httpJdbcHost.trim().length()==0)  httpJdbcHost=null;

      String driver=databaseDriver.substring(0,lockPos);
      if (driver.equals("JdbcOdbcDriver")) driver="sun.jdbc.odbc.JdbcOdbcDriver";

      final String driverBeforeRJDriver=driver;
      if (rmiJdbcHost!=null) driver="RmiJdbc.RJDriver";
      // HTTP is assigned last and checked first when the URL is wrapped, so it wins when both
      // RmiJdbcHost and HttpUrl are set.
      if (httpJdbcHost!=null) driver="h9soft.HttpJdbc.HJDriver";

      Dictionary pswLast=Utilities.dupDictionary(null,allWProps); // copy, so decoded values do not change the caller's props

      // Each of the four values passes through convertPasswordString; if that throws, the stored
      // text is kept. ServerAddr and DatabaseName are replaced only by a non-null result.
      // DatabaseUser and DatabasePassword are always written, defaulting to "" so that missing
      // credentials expand to nothing in the URL.
      String pwdChars=(String)pswLast.get("ServerAddr");
      try {
        pwdChars=Utilities.convertPasswordString(pwdChars,false);
        if (pwdChars!=null) pswLast.put("ServerAddr",pwdChars);
      } catch (Exception x) { }

      pwdChars=(String)pswLast.get("DatabaseName");
      try {
        pwdChars=Utilities.convertPasswordString(pwdChars,false);
        if (pwdChars!=null) pswLast.put("DatabaseName",pwdChars);
      } catch (Exception x) { }

      pwdChars=(String)pswLast.get("DatabaseUser");
      try {
        pwdChars=Utilities.convertPasswordString(pwdChars,false);
      } catch (Exception x) { }
      pswLast.put("DatabaseUser",(pwdChars!=null ? pwdChars : ""));

      pwdChars=(String)pswLast.get("DatabasePassword");
      try {
        pwdChars=Utilities.convertPasswordString(pwdChars,false);
      } catch (Exception x) { }
      pswLast.put("DatabasePassword",(pwdChars!=null ? pwdChars : ""));
      // The text after the first ';' is the template, and names between '[' and ']' are filled
      // from the decoded copy.
      String url=Utilities.macroReplace(databaseDriver.substring(lockPos+1),pswLast,'[',']');

      if (httpJdbcHost!=null) {
        url=new StringBuffer().append("jdbc:").append(httpJdbcHost).append("/jdbc?").append(url).toString();
      } else if (rmiJdbcHost!=null) {
        url=new StringBuffer().append("jdbc:rmi://").append(rmiJdbcHost).append("/").append(url).toString();
      }
      return new String[] { driver,url };
  }

  public static ErpdataConfig newErpdataConfig(String accountNO, String accountNanme, String bcode, String wname, Vector accountVector) {
    ErpdataConfig errdConfig = new ErpdataConfig();
    errdConfig.configWorkSpace(accountNO,accountNanme,bcode,wname,accountVector);
    return errdConfig;

  }

  /**
   * Any exception while reading the property, such as a SecurityException, is treated as false.
   */
  static boolean forceLoadWsFromURL() {
    try {
      return "true".equalsIgnoreCase(System.getProperty("FORCELOADWSFROMURL"));
    }
    catch (Exception x) { return false; }
  }
  /**
   * Sources are tried in order: cdata/h9WorkSpace.txt under the user directory; then, unless
   * LOCALWORKSPC is true, the web URL when there is no local file or FORCELOADWSFROMURL is true;
   * then the WSPATH directory. With a null sWSId every group is emitted with "group." prefixed
   * keys; otherwise only the matching group is emitted, unprefixed. The result is true when any
   * header line was read, even if none matched sWSId.
   */
  static boolean loadWorkSpace(String sWSId,Vector nameValues,Dictionary props) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException {
    PreprocessedTextReader ptr=null;
    String wsData=null;
    int cc=0;
    Socket soc=null;
    InputStream iss=null;
    try {
      try {
          String filename=Utilities.getUserDir()+"/cdata";
          File f=new File(filename+"/h9WorkSpace.txt");
          Utilities.makeDirForFilename(f.getAbsolutePath());
          // If the file is absent this throws, iss stays null, and the later sources are tried;
          // the error is printed only in debug mode.
          iss=f.toURL().openStream();
      }
      catch(Exception ex) {
        if (MainApp.isDebug) ex.printStackTrace(Message.out);
      }
      if (!"true".equalsIgnoreCase(System.getProperty("LOCALWORKSPC"))
          && (iss==null || forceLoadWsFromURL())
         )
      {
        String data= MainApp.guessDefaultWebURL();
        System.out.println(new StringBuffer().append("Load ").append(data).append("/h9WorkSpace.txt").toString());
        if (data!=null) {
          URL url=new URL(data+"/h9WorkSpace.txt");
          URLConnection urlConnection=url.openConnection();
          iss=urlConnection.getInputStream();
        }
      }
      // WSPATH is consulted only when neither earlier source produced a stream.
      if (iss==null) {
        try {
          String wspc=System.getProperty("WSPATH");
          if (wspc!=null) {
            File f=new File(new StringBuffer().append(wspc).append("/h9WorkSpace.txt").toString());
            System.out.println(new StringBuffer().append("Load ").append(f.getAbsolutePath()).toString());
            iss=new FileInputStream(f);
          }
        }
        catch(Exception ex) {
          if (MainApp.isDebug) ex.printStackTrace(Message.out);
        }
      }
      if (iss==null) {
        Message.out.println("不能装载账套配置文件.");
        return false;
      }
      ptr=new PreprocessedTextReader(new InputStreamReader(iss));
      String curGroup=null;
      while((wsData=ptr.readLine())!=null) {
        wsData=wsData.trim();
        // A positive idx marks a header that is split into a group and an alias id. For
        // "01:acct\tBooks" with idx at the colon, the group is "01", the id "acct" and the name
        // "Books"; without a tab, the whole remainder becomes the id.
        int idx=Utilities.startWithInt(wsData,':',false);
        if (idx>0) {
          curGroup=wsData.substring(0,idx);
          String wsid,name=null;
          int tabpos=wsData.indexOf('\t');
          if (tabpos>0) {
            wsid=wsData.substring(idx+1,tabpos);
            name=wsData.substring(tabpos+1);
          }
          else
            wsid=wsData.substring(idx+1);
          if (sWSId==null) {
            if (nameValues!=null) {
              nameValues.addElement(curGroup+".ALIASID="+wsid);
              if (name!=null)
                nameValues.addElement(curGroup+".NAME="+name);
            }
            if (props!=null) {
              props.put(curGroup+".ALIASID",wsid);
              if (name!=null)
                props.put(curGroup+".NAME",name);
            }
          } else if (sWSId.equals(curGroup)) {
            if (nameValues!=null) {
              nameValues.addElement("ALIASID="+wsid);
              if (name!=null)
                nameValues.addElement("NAME="+name);
            }
            if (props!=null) {
              props.put("ALIASID",wsid);
              if (name!=null)
                props.put("NAME",name);
            }
          }
          ++cc;
        }
        else if (curGroup!=null && (sWSId==null || sWSId.equals(curGroup))) {
          idx=wsData.indexOf('=');
          if (idx>0) {
            String nm=wsData.substring(0,idx).trim();
            String vu=wsData.substring(idx+1).trim();
            if (nameValues!=null)
              nameValues.addElement((sWSId!=null ? nm : curGroup+'.'+nm)+'='+vu);
            if (props!=null)
              props.put(sWSId!=null ? nm : curGroup+'.'+nm,vu);
          }
        }
      }
      if (cc==0)
        Message.out.println("不能装载账套配置文件.");
      return cc>0;
    } finally {
      try { iss.close(); } catch (Throwable t) { }
      if (soc!=null) try { soc.close(); } catch (Exception exx) { }
    }
  }

  /**
   * Returns null when no header could be read.
   */
  public static Vector loadWorkSpace(String sWSId) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException {
    Vector nameValues=new Vector();
    return (loadWorkSpace(sWSId,nameValues,null) ? nameValues : null);
  }

  /**
      如果props为null，创建新对象。
      返回props对象, 装载失败时返回null. sWSId为null时key用“账套.名称”表示，否则用名称表示
  */
  public static Dictionary loadWorkSpaceAsDictionary(String sWSId,Dictionary props) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException {
    if (props==null)
      props=new Hashtable();
    return (loadWorkSpace(sWSId,null,props) ? props : null);
  }


  /**
      如果sWSId为null，使用当前账套。
  */
  public static String getConnectUrlByWorkSpace(String sWSId) throws java.io.IOException, melrarix.yacc.Yacc.YaccErrorException, java.sql.SQLException, ClassNotFoundException, java.lang.IllegalAccessException, java.lang.InstantiationException{
    // Properties are always re-read from the file, even for the current workspace. An empty result
    // makes parseDatabaseDriver throw "DatabaseDriver not defined."
    if (sWSId==null && currentConfig!=null)
      sWSId=currentConfig.idWorkSpace;
    Dictionary props=new Hashtable();
    loadWorkSpaceAsDictionary(sWSId,props);
    String[] driverAndUrl=parseDatabaseDriver(props);
    return (driverAndUrl==null ? null : driverAndUrl[1]);
  }

  /**
   * Return codes: 0 means no diagnosis, 1 means the server's master database could not be reached,
   * and 2 means the server answered but the database name is not in sysdatabases. Only the
   * SqlServer type is examined.
   */
  static int guessConnectFailReason(String sWSId) {
    Dictionary props=new Hashtable();
    try {
      loadWorkSpaceAsDictionary(sWSId,props);
    }
    catch (Exception ex) {
      return 0;
    }
    String[] driverAndUrl=parseDatabaseDriver(props);
    if (driverAndUrl==null) return 0;
    Connection conn;
    if ("SqlServer".equals(props.get("DatabaseType"))) {
      String[] dbmasterUrl=CreateDatabase.replaceSqlServerUrlToMaster(driverAndUrl[1]);
      if (dbmasterUrl==null) return 0;
      String dbname=dbmasterUrl[0];
      String masterUrl=dbmasterUrl[1];
      try {
        System.out.println(new StringBuffer().append("masterUrl=").append(masterUrl).toString());
        conn = JDBC.getConnection(masterUrl);
      } catch (SQLException ex1) {
        return 1;
      }
      try {
        // Both sides are lowercased, so the name match ignores case; a nonzero count means the
        // database exists, giving 0.
        String sql=new StringBuffer().append("select count(*) from sysdatabases where LOWER(name)='").append(dbname.toLowerCase()).append("'").toString();
        System.out.println(sql);
        if (JDBC.sqlSelectInt(conn,sql)!=0) return 0;
      } catch (SQLException ex) {
        return 0;
      }
      return 2;
    }
    return 0;
  }


  public static String getCurrentUserName() {
    return currentConfig==null ? null : currentConfig.userName;
  }

  public static String getCurrentUserCode() {
    return currentConfig==null ? null : currentConfig.curUserCode;
  }
  public static int getCurrentIdSystem() {
    return currentConfig==null ? -1 : currentConfig.idSystem;
  }

  public static String getCurrentIdWorkSpace()
  { return currentConfig==null ? null : currentConfig.idWorkSpace; }
  public static String getCurrentNameWorkSpace()
  { return currentConfig==null ? null : currentConfig.nameWorkSpace; }

  /**
   * nameInfo is placed into the select list as a column expression. When
   * Erpdata.isAppLoginUserFromBCode holds for the system, the lookup uses curWCode instead of
   * curUserCode. Without a current config the result is null.
   */
  public static String getCurrentUserInfo(String nameInfo) throws SQLException {
    String userName=null;
    if (currentConfig!=null) {
      String curUserCode=currentConfig.curUserCode;
      if (Erpdata.isAppLoginUserFromBCode(currentConfig.idSystem))
        curUserCode=currentConfig.curWCode;
      // quotes are doubled so the code stays inside the SQL literal
      userName=JDBC.sqlSelectString("select "+nameInfo+" from users where usercode='"+String.valueOf(curUserCode).replace("'","''")+"'");
    }
    return userName;
  }
  /**
   * The title and tree are built from currentConfig, not newConfig, so this shows the new
   * workspace only if called after currentConfig is replaced. It does nothing when no config is
   * set.
   */
  public static void onCurrentErpdataConfigChanged(ErpdataConfig newConfig) {
    if (currentConfig==null) return ;
    int idSystem=(newConfig!=null ? newConfig.idSystem : 0);
    Frame mainFrame=MainFrame.getMainAppFrame();
    if (mainFrame!=null) mainFrame.setTitle(currentConfig.getAppTitle(null));
    MainFrame.getDesktopPane();
    int curSysId=(currentConfig!=null ? currentConfig.idSystem : 0);
    MainFrame.treePanel.init(curSysId,1);
  }

  /**在当前工作目录下保存当前配置 */
  public static void saveCurrentConfigToFile() {
    // The existing file is loaded first so that its other keys survive; then the last.* keys are
    // overwritten. Values are concatenated with "", so a null field is stored as "null".
    String userDir=Utilities.getUserDir();
    if (currentConfig!=null && userDir!=null) {
      Properties properties = new Properties();
      loadCurrentConfigFromFile(properties);
      properties.put("last.sysid",""+currentConfig.idSystem);
      properties.put("last.wordapc",""+currentConfig.idWorkSpace);
      properties.put("last.usercode",""+currentConfig.curUserCode);
      properties.put("last.username",""+currentConfig.userName);
      try {
        final String lk = UIManager.getLookAndFeel().getClass().getName();
        properties.put("last.lookAndFeel",lk);
      } catch (Throwable t) {}
      saveCurrentConfigToFile(properties);
    }
  }
  /**
   * Each entry is written as a plain key=value line ending in CRLF, without Properties escaping,
   * and the whole file is replaced. Any error is ignored, and nothing is written without a current
   * config.
   */
  public static void saveCurrentConfigToFile(Properties properties) {
    String userDir=Utilities.getUserDir();
    if (currentConfig!=null && userDir!=null) {
      try {
        String filename=userDir+System.getProperty("file.separator")+"CurrentConfig.properties";
        FileWriter fileWriter=new FileWriter(filename);
        for(java.util.Enumeration enumeration= properties.keys();enumeration.hasMoreElements();) {
          Object keyOb=enumeration.nextElement();
          Object obValue=properties.get(keyOb);
          fileWriter.write(""+keyOb+"="+obValue+ "\r\n");
        }
        fileWriter.close();

      }
      catch(Throwable tttt) {
      }
    }
  }
  /**
   * Returns true only when the file was read; a missing user directory or any failure gives false.
   */
  public static boolean loadCurrentConfigFromFile(Properties properties) {
    String userDir=Utilities.getUserDir();
    if (userDir!=null) {
      try {
        String filename=userDir+System.getProperty("file.separator")+"CurrentConfig.properties";
        Utilities.loadProperties(properties,new FileInputStream(filename));
        return true;
      }
      catch(Throwable tttt) {
      }
    }
    return false;
  }
}
