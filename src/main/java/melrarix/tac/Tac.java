package melrarix.tac;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import melrarix.table.CodeNameMap;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.Utilities;
import melrarix.yacc.Null;
import melrarix.yacc.Yacc;

import quararo.MainApp;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import melrarix.util.Type;
import talbevex.finance.erpdata.PrepareVoucher;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import com.borland.dx.dataset.ReadWriteRow;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.ResultSetMetaData;
import melrarix.dataset.DataColumn;
import melrarix.dataset.DataSetException;
import melrarix.table.CodeFullnameMap;
import melrarix.table.CodeFullnameMapR;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.KeyValueGetter;
import melrarix.util.KeyValuePutter;
import java.util.Vector;
import talbevex.finance.erpdata.Erpdata;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.Types;
import melrarix.awt.DialogPanel;
import talbevex.ERPTrade.VoucherDialog;
import talbevex.finance.erpdata.ErpdataConfig;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import java.io.FileNotFoundException;
import java.util.Calendar;
import javax.swing.JInternalFrame;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.ERPTrade.ERPStock.StockCalculate;
import talbevex.ERPTrade.ErpDesgn;

/**
 * Tac类，封装TAC引擎，可以加载TAC代码和预处理TAC代码，也可以执行所加载的TAC代码。<br>
 * 主要方法<br>
 * yaccParse -- 加载原始TAC代码 <br>
 * decompile -- 把二进制TAC代码反编译成可读文本 <br>
 * initExecute -- 执行前的初始化工作 <br>
 * execute -- 执行二进制TAC代码 <br>
 */
// 整个算法可能运行在SQL环境下。可以应答SQL返回的结果。
/**
 * 凭证生成表达式
 */
public class Tac implements Runnable {
  /** 内部默认的解析函数列表文本 */
  protected String defaultPreSource = null;
  Object[] constantValue;
  String[] globalName;
  Object[] globalValue;
  /** 堆栈 */
  final Object[] stack = new Object[512];
  /** 栈顶索引 */
  int topStack;
  // parse out
  /** tac二进制码 */
  byte[] tacCode;
  /** default global variable, save to store custom declaration of global variable
   */
  Dictionary defaultGlobalVar;
  /** the important information of TAC,like as procedure name dictionary,debug infomation dictionary
   */
  Dictionary tacInfo;
  /** 宏定义表 */
  Dictionary macro;
  /** 对象引用表 */
  Dictionary[] rwNameSet;
  Hashtable sourceLineNoMap;
  /** 解析函数文本的代码结束符 */
  protected final byte[] endCode = { 31 };
  /** 外部公式文本名称 */
  protected String[] extFormulaTextName;
  /** 外部公式文本 */
  protected String[] extFormulaText;
  /** 外部公式文本的首地址 */
  protected int[] extFormulaTextAddr;
  int tacEnterPoint;
  // runtime var
  protected Object[] rwObject; //对象寄存器
  /** 对外引用对象是否由Tac自己解析 */
	private boolean[] rwObjectAutoClose; //指示关闭对象寄存器时是否同时关闭其中的对象
  /** 当前处理的行 */
  protected int rowGetData = -1;
    // 调用get系列函数
  private Variant tmpVariant = new Variant();
  public int defaultVouGentype = 1; //默认凭证产生类型
  private int countBalanceGAttr = -1;
  private int countIVoucherGAttr = -1;
  String minBalanceCacheTags = "ab";
  
  public static class TacErrorException extends Exception {
    public TacErrorException() {
      super();
    }
    public TacErrorException(String message) {
      super(message);
    }
  }
  
  public Tac() {
    this("TacPreSource.txt");
  }

  /**
   * 构造函数
   * @param preSourceTextFileName 预处理源文本的资源名称
   */
  public Tac(String preSourceTextFileName) {
    defineMacro("TACVERSION", 100);
    if (preSourceTextFileName!=null) {
      try {
        defaultPreSource = Utilities.getTextFromResource(preSourceTextFileName);
      }
      catch (Exception e) {
        if (MainApp.isDebug) {
          e.printStackTrace(Message.out);
        }
      }
    }
  }
  
  private void initYaccDefaultGlobalVar(TacYacc yacc) {
    if (defaultGlobalVar!=null) {
      for(Enumeration en=defaultGlobalVar.keys(); en.hasMoreElements(); ) {
        Object key = en.nextElement();
        yacc.addGlobalVar(key.toString(), true);
      }
    }
  }

  /**
   * 拷贝当前tac对象引用的外部变量或函数表到目标tac
   * @param desttac 目标tac
   */
  public void copyToTac(Tac desttac) {
    if (desttac==null) {
      return;
    }
    desttac.defaultGlobalVar = defaultGlobalVar;
    desttac.rwNameSet = rwNameSet;
    desttac.macro = Utilities.dupDictionary(desttac.macro,macro);
    if (rwObject!=null) {
      desttac.rwObject = new Object[rwObject.length];
      System.arraycopy(rwObject, 0, desttac.rwObject, 0, rwObject.length);
      desttac.rwObjectAutoClose = new boolean[rwObject.length];
    }
  }
  
  /**
   * 添加变量进默认全局变量表
   * @param name global variable name
   * @param value global variable's value, if value is null, set to Null.NULL
   */
  public void addDefaultGlobalVar(String name, Object value) {
    if (name!=null) {
      if (value==null) {
        value = Null.NULL;
      }
      if (defaultGlobalVar==null) {
        defaultGlobalVar = new Hashtable();
      }
      defaultGlobalVar.put(name,value);
    }
  }
  
  public Object getDefaultGlobalVar(String name) {
    return defaultGlobalVar!=null?defaultGlobalVar.get(name):null;
  }
  
  public Dictionary getDefaultGlobalVar() {
    return defaultGlobalVar;
  }
  
  /**
   * 添加Integer对象的变量进默认全局变量表
   * @param name global variable name
   * @param value
   */
  public void addDefaultGlobalVar(String name, int value) {
    addDefaultGlobalVar(name,new Integer(value));
  }

  /**
   * 添加Double对象的变量进默认全局变量表
   * @param name global variable name
   * @param value
   */
  public void addDefaultGlobalVar(String name, double value) {
    addDefaultGlobalVar(name,new Double(value));
  }
  
  /**
   * 添加Boolean对象的变量进默认全局变量表
   * @param name global variable name
   * @param value
   */
  public void addDefaultGlobalVar(String name, boolean value) {
    addDefaultGlobalVar(name,value?Boolean.TRUE:Boolean.FALSE);
  }
  
  void initGlobal() {
    globalValue = new Object[globalName.length];
    if (defaultGlobalVar!=null) {
      for (int i=0; i<globalName.length; i++) {
        Object value = defaultGlobalVar.get(globalName[i]);
        if (value!=null&&value!=Null.NULL) {
          globalValue[i] = value;
        }
      }
    }
  }

  /**
   * 根据名字查找全局变量的索引
   * @param name 全局变量名
   * @return 全局变量的索引，如果找不到，则返回-1
   */
  public int findGlobalIndex(String name) {
    if (globalName!=null) {
      for (int i=0; i<globalName.length; i++) {
        if (globalName[i].equals(name)) {
          return i;
        }
      }
      return -1;
    } else {
      return -1;
    }
  }

  /**
   * 根据变量名设置变量值
   * @param name 全局变量名
   * @param value 变量值
   */
  public void setGlobalValue(String name, Object value) {
    if (globalName!=null) {
      for (int i=0; i<globalName.length; i++) {
        if (globalName[i].equals(name)) {
          globalValue[i] = value;
        }
      }
    } else {
      return;
    }
  }

  /**
   * 根据变量名获取变量值
   * @param name 全局变量名
   * @return 变量值
   */
  public Object getGlobalValue(String name) {
    if (globalName!=null) {
      for (int i=0; i<globalName.length; i++) {
        if (globalName[i].equals(name)) {
          return globalValue[i];
        }
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * 获取全局变量面表
   * @return 全局变量面表
   */
  public String[] getGlobalNameList() {
    return globalName;
  }

  void initExecute() {
    topStack = 0;
  }
  
  void listGlobalName(PrintWriter pw) {
    pw.println("Global:");
    for (int i=0;i<globalName.length;i++) {
      pw.println("\t"+i+":"+globalName[i]);
    }
  }

  void listConstantValue(PrintWriter pw) {
    pw.println("Constant:");
    for (int i=0;i<constantValue.length;i++) {
      pw.println("\t"+i+":"+constantValue[i]);
    }
  }

  /**
   * 添加对象引用简化表
   * @param index 对象索引
   * @param name 对象对应的简化名
   * @param object 对象本身
   */
  public void addRwName(int index, Object name, Object object) {
    if (index>=0) {
      rwNameSet = expandRwNameSet(index, rwNameSet);
      rwNameSet[index].put(name, object);
    }
  }
  
  /**
   * 扩展存放对象简化名映射的Dictionary数组
   * @param index 数组中需要存在的最大索引
   * @param aRwNameSet 对象简化名映射Dictionary数组
   * @return 扩展后的新数组
   */
  protected static Dictionary[] expandRwNameSet(int index, Dictionary[] aRwNameSet) {
    int len = aRwNameSet!=null?aRwNameSet.length:0;
    if (index>=0 && index>=len) {
      Dictionary[] oldarray = aRwNameSet;
      aRwNameSet = new Dictionary[index+1];
      if (len>0) { // copy rwNameSet
        System.arraycopy(oldarray,0,aRwNameSet,0,len);
      }
      for (int i=len; i<=index; i++) { // 加入其它的项
        aRwNameSet[i] = new Hashtable();
      }
    }
    return aRwNameSet;
  }

  /**
   * 针对dataset创建可简化引用名称
   * @param index dataset的索引
   * @param dataset DataSet对象
   * @param aRwNameSet
   * @return 对象简化名映射数组
   */
  public static Dictionary[] createRwNameSet(int index, DataSet dataset, Dictionary[] aRwNameSet) {
    if (index>=0 && dataset!=null) {
      aRwNameSet = expandRwNameSet(index, aRwNameSet);
      // create rwName
      Column[] columns = dataset.getColumns();
      for (int j=0; j<columns.length; j++) {
        if (index==1) {
          aRwNameSet[index].put(columns[j].getCaption(), columns[j].getColumnName());
        }
        else {
          aRwNameSet[index].put("$"+columns[j].getCaption(), columns[j].getColumnName());
        }
        aRwNameSet[index].put("$FLD_"+columns[j].getColumnName(), columns[j].getColumnName());
      }
    }
    return aRwNameSet;
  }
  
  /**
   * 针对table创建可简化引用名称
   * @param index table对象的索引
   * @param table Table对象
   * @param aRwNameSet
   * @return 对象简化名映射数组
   */
  public static Dictionary[] createRwNameSet(int index, Table table, Dictionary[] aRwNameSet, boolean shortName) {
    if (index>=0 && table!=null) {
      aRwNameSet = expandRwNameSet(index, aRwNameSet);
      // create rwName
      TableColumn[] columns = table.getTableColumns();
      if (columns!=null) {
        for (int j=0; j<columns.length; j++) {
          String caption = replaceInvalidIdentifierPart(columns[j].displayCaption);
          if (caption!=null && shortName) {
            aRwNameSet[index].put(caption, columns[j]);
          }
          else {
            aRwNameSet[index].put("$"+caption, columns[j]);
          }
          aRwNameSet[index].put("$FLD_"+replaceInvalidIdentifierPart(columns[j].cellId), columns[j]);
        }
      }
    }
    return aRwNameSet;
  }

  /**
   * 针对table的DataSet对象创建可简化引用名称
   */
  public void createRwNameSetOfTableDataSet(Table table) {
    if (table==null) {
      return;
    }
    int index = this.findRwObject(table.getDataSet(),false);
    if (index>=0) {
      createRwNameSetOfTableDataSet(index,table);
    } else {
      Message.out.println("error createRwNameSetOfTableDataSet:"+table);
    }
  }
  
  private void createRwNameSetOfTableDataSet(int index, Table table) {
    if (index<0 || table==null) {
      return;
    }
    String shortTblId = table.getTableId();
    int p = shortTblId != null ? shortTblId.indexOf(':') : -1;
    if (p<0) {
      shortTblId = null;
    } else {
      shortTblId = shortTblId.substring(0,p);
    }
    rwNameSet = expandRwNameSet(index, rwNameSet);
    // create rwName
    TableColumn[] columns = table.getTableColumns();
    if (columns!=null) {
      for (int j=0; j<columns.length; j++) {
        String colCaption = replaceInvalidIdentifierPart(columns[j].displayCaption);
        String colCellId = replaceInvalidIdentifierPart(columns[j].cellId);
        if (colCaption!=null) {
          rwNameSet[index].put(colCaption, columns[j].cellId);
          rwNameSet[index].put("$FLD_"+colCellId, columns[j].cellId);
          if (shortTblId!=null) {
            rwNameSet[index].put("TBL"+shortTblId+"$"+colCaption, columns[j].cellId);
            rwNameSet[index].put("TBL"+shortTblId+"$FLD_"+colCellId, columns[j].cellId);
          }
        }
        CodeNameMap cnm = columns[j].getCodeNameMapX();
        if (cnm!=null) {
          int indexOfCodeNameMap = this.findRwObject(cnm,true);
          rwNameSet = expandRwNameSet(indexOfCodeNameMap, rwNameSet);
          rwNameSet[indexOfCodeNameMap].put("NM$"+colCaption, index+"."+columns[j].cellId);
          rwNameSet[indexOfCodeNameMap].put("FN$"+colCaption, index+".*"+columns[j].cellId);
          rwNameSet[indexOfCodeNameMap].put("NM$FLD_"+colCellId, index+"."+columns[j].cellId);
          rwNameSet[indexOfCodeNameMap].put("FN$FLD_"+colCellId, index+".*"+columns[j].cellId);
          if (shortTblId!=null) {
            rwNameSet[indexOfCodeNameMap].put("NM$TBL"+shortTblId+"$"+colCaption, index+"."+columns[j].cellId);
            rwNameSet[indexOfCodeNameMap].put("FN$TBL"+shortTblId+"$"+colCaption, index+".*"+columns[j].cellId);
            rwNameSet[indexOfCodeNameMap].put("NM$TBL"+shortTblId+"$FLD_"+colCellId, index+"."+columns[j].cellId);
            rwNameSet[indexOfCodeNameMap].put("FN$TBL"+shortTblId+"$FLD_"+colCellId, index+".*"+columns[j].cellId);
          }
        }
      }
    }
    // auto create DFLD construct
    try {
      Column[] fldList = table.getDataSet().getColumns();
      for (int i=0; i<fldList.length; i++) {
        String colId = fldList[i].getColumnName();
        rwNameSet[index].put("$DFLD_"+colId,colId);
        if (rwNameSet[index].get("$FLD_"+colId)==null) {
          rwNameSet[index].put("$FLD_"+colId,colId);
        }
      }
    }
    catch (Exception e) {
    }
    findRwObject(table,true);
  }
  
  /**
   * 根据SQL语句创建可简化引用名称
   * @param index 语句的索引
   * @param conn 数据库连接，若为null，使用默认的jdbc连接
   * @param sql SQL语句
   * @param aRwNameSet
   * @return 对象简化名映射数组，若索引小于0或sql为null，返回null
   */
  public static Dictionary[] createRwNameSetFromSql(int index, Connection conn, String sql, Dictionary[] aRwNameSet) throws SQLException {
    if (index>=0 && sql!=null) {
      if (conn==null) {
        conn = JDBC.getDefaultJdbcConnection();
      }
      if (conn==null) {
        return aRwNameSet;
      }
      aRwNameSet = expandRwNameSet(index, aRwNameSet);
      // create rwName
      Statement stat = conn.createStatement();
      try {
        ResultSet rs = stat.executeQuery(sql);
        try {
          while (rs.next()) {
          	Object caption = rs.getObject(2),fldname=rs.getObject(1);
          	if (caption!=null && fldname!=null) {
	            aRwNameSet[index].put(caption.toString().trim(), fldname.toString().trim());
          	}
          }
        }
        finally {
          rs.close();
        }
      }
      finally {
        stat.close();
      }
      return aRwNameSet;
    }
    return null;
  }
  
  /**
   * 根据SQL语句创建可简化引用名称
   * @param index 语句的索引
   * @param conn 数据库连接，若为null，使用默认的jdbc连接
   * @param sql SQL语句
   */
  public void setRwNameSetFromSql(int index, Connection conn, String sql) throws SQLException {
    rwNameSet = createRwNameSetFromSql(index, conn, sql, rwNameSet);
  }
  
  /**
   * 根据数据表定义创建可简化引用名称
   * @param index 数据表的索引
   * @param conn 数据库连接，若为null，使用默认的jdbc连接
   * @param tblname 数据表名
   */
  public void setRwNameSetFromTbldef(int index, Connection conn, String tblname) throws SQLException {
    setRwNameSetFromSql(index,conn,"select flddef.fldname,flddef.flddisplayname from flddef,tbldef where tbldef.tblid=flddef.tblid and tbldef.tblname='"+tblname.toLowerCase().replace("'", "''")+"'");
  }
  
  /**
   * 列出对象简化名映射数组
   * @param pw
   */
  public void listRwNameSet(PrintWriter pw) {
    if (rwNameSet==null) {
      return;
    }
    for (int i=0; i<rwNameSet.length || i<rwObject.length; i++) {
      if (i<rwObject.length) {
        pw.println("rwObject["+i+"]="+rwObject[i]);
      }
      if(i<rwNameSet.length) {
        for (Enumeration en=rwNameSet[i].keys(); en.hasMoreElements(); ) {
          Object key = en.nextElement();
          Object obj = rwNameSet[i].get(key);
          pw.println(i+"."+key+":"+obj);
        }
      }
    }
  }
  
  /**
   * 删除itable中与dupnametable中重复的映射名
   * @param itable
   * @param dupnametable
   */
  public void removeDupRwName(int itable, int dupnametable) {
    for (Enumeration en=rwNameSet[dupnametable].keys(); en.hasMoreElements(); ) {
      Object key = en.nextElement();
      rwNameSet[itable].remove(key);
    }
  }
  
  /**
   * 删除映射名对象
   * @param itable
   */
  public void removeRwNameSet(int itable) {
    if (rwNameSet[itable] instanceof Hashtable) {
      ((Hashtable)rwNameSet[itable]).clear();
    }
  }
  
  /**
   * 设置TAC语言捆绑的预编译宏
   * @param macro 宏列表
   */
  public void setMacro(Dictionary macro) {
    this.macro = macro;
  }
  
  /**
   * 添加宏
   * @param newmacro 宏列表
   */
  public void addMacro(Dictionary newmacro) {
    if (newmacro==null) {
      return;
    }
    if (macro==null) {
      macro = new Hashtable();
    }
    for (Enumeration en=newmacro.keys(); en.hasMoreElements(); ) {
      Object key = en.nextElement();
      Object value = newmacro.get(key);
      macro.put(key, value);
    }
  }

  /**
   * 添加默认数据进外部变量表
   * @param gvar 里面的非空数据将被按变量名保存进TAC的默认变量表
   */
  public void addDefaultGlobalVar(Dictionary gvar) {
    if (gvar==null) {
      return;
    }
    if (defaultGlobalVar==null) {
      defaultGlobalVar = new Hashtable();
    }
    for (Enumeration en=gvar.keys(); en.hasMoreElements(); ) {
      Object key = en.nextElement();
      Object value = gvar.get(key);
      defaultGlobalVar.put(key, value);
    }
  }

  /**
   * 添加宏
   * @param name 宏名
   * @param text 宏体
   */
  public void defineMacro(String name, String text) {
    if (macro==null) {
      macro = new Hashtable();
    }
    macro.put(name, text);
  }
  
  /**
   * 添加宏
   * @param name 宏名
   * @param text 宏体
   */
  public void defineMacro(String name, int text) {
    defineMacro(name, Integer.toString(text));
  }
  
  /**
   * 添加字符串宏
   * @param name 宏名
   * @param text 宏体
   */
  public void defineStrMacro(String name, String text) {
    defineMacro(name, '\"'+text+'\"');
  }
  
  /**
   * 获取宏定义表
   * @return 宏定义表
   */
  public Dictionary getMacro() {
    return macro;
  }
  
  /**
   * TAC解析字符串到tac代码
   * @see yaccParse 
   */
  public boolean yaccParse(String newses) throws IOException, Yacc.YaccErrorException {
    return yaccParse(new StringReader(newses));
  }
  
  private static String replaceLocalVarName(TacYacc ty, String t) {
    if (ty.procParamName!=null && ty.localVar==null) {
      return t;
    }
    Hashtable ht = new Hashtable();
    if (ty.procParamName!=null) {
      for (int i=0; i<ty.procParamName.length; i++) {
        ht.put(ty.procParamName[i], "#__localvar__[-"+(i+2)+"]");
      }
    }
    if (ty.localVar!=null) {
      for (int i=0; i<ty.localVar.size(); i++) {
        ht.put(ty.localVar.elementAt(i), "#__localvar__["+(i+1)+"]");
      }
    }
    if (ht.size()<=0) {
      return t;
    }
    return Utilities.macroReplace(t, ht, '\u0025', '\u0000');
  }
  
  /**
   * TAC解析流到tac代码，返回的tac代码保存在对象中
   * @param rd 源文本流
   */
  public boolean yaccParse(Reader rd) throws IOException {
    sourceLineNoMap = new Hashtable();
    TacYacc yacc = new TacYacc(rwNameSet,this);
    initYaccDefaultGlobalVar(yacc);
    // 解析系统函数文本文件
    yaccParseText(yacc,"TacPreSource",defaultPreSource,null);
    // 解析TAC文本
    PreprocessedTextReader jftr = new PreprocessedTextReader(rd);
    if (macro!=null) {
      jftr.setMacro(macro);
    }
    try {
      jftr.parseInput();
    }
    catch (Yacc.YaccErrorException yex) {
      Message.out.println(yex);
      return false;
    }
    Object[] o = new Object[2];
    int lines = jftr.getBuffer(o);
    short[] slineNo = (short[])o[0];
    String[] sline = (String[])o[1];
    boolean isDecompOnline = macro!=null&&"true".equals(macro.get("__TACONLINEDECOMPILE__"));
    boolean hasParseError = false;
    // 解析到底
    for (int i=0; i<lines; i++) {
      int oldsizeCode = yacc.sizeCode;
      String lineText = sline[i].trim();
      if (lineText.endsWith("$%{")) { // 多行文本处理
        lineText = lineText.substring(0,lineText.length()-3);
        yacc.text="";
        i++;
        for (;i<lines && !sline[i].trim().startsWith("%}");i++) {
          yacc.text+=sline[i].trim()+"\r\n";
        }
        lineText+=" _$text$_ "+sline[i].trim().substring(2);
        yacc.text = replaceLocalVarName(yacc,yacc.text.trim());
      }
      yacc.updaterInputStream(lineText);
      yacc.setBaseLineNo(slineNo[i]-1);
      try {
        String dbgline = new StringBuffer().append(slineNo[i]).append(':').append(sline[i]).toString();
        if (yacc.yyparse()!=0
            || yacc.getLexTokenizer().getToken()!=null) {
          hasParseError = true;
          Message.out.println("Error:"+dbgline);
        }
        if (yacc.sizeCode>oldsizeCode) {
          sourceLineNoMap.put(new Integer(oldsizeCode),dbgline);
          if (isDecompOnline) {
            constantValue = yacc.getConstantValue();
            globalName = yacc.getGlobalVarName();
            decompile(yacc.getTacCode(),oldsizeCode,yacc.sizeCode,Message.out);
          }
        }
      }
      catch (Yacc.YaccErrorException ex) {
        hasParseError = true;
        Message.out.println(ex.getMessage()+ ": " + sline[i]);
      }
    } // end for
    if (!parseExtFormulaText(yacc)) {
      hasParseError = true;
    }
    
    try {
      yacc.checkBlockStatmentMatch();
    } catch (Yacc.YaccErrorException ex) {
      hasParseError = true;
      Message.out.println(ex.getMessage());
    }
    // 返回执行文本的tac代码、常量表、变量表、变量初始值
    tacCode = yacc.getTacCode();
    constantValue = yacc.getConstantValue();
    globalName = yacc.getGlobalVarName();
    tacInfo = yacc.getTacInto();
    tacEnterPoint = yacc.getTacEnterPoint();
    initGlobal();
    initExecute();
    return !hasParseError;
  }
  
  /**
   * 获取外部公式引用地址数组
   * @return 外部公式引用地址数组
   */
  public int[] getExtFormulaTextAddr() {
    return extFormulaTextAddr;
  }

  /**
   * 添加外部函数文本
   * @param extFormulaTextName 外部文本中引用的函数名称数组
   * @param extFormulaText 外部函数对应的文本
   */
  public void setExtFormulaText(String[] extFormulaTextName, String[] extFormulaText) {
    this.extFormulaTextName = extFormulaTextName;
    this.extFormulaText = extFormulaText;
    this.extFormulaTextAddr = null;
    if (extFormulaTextName==null && extFormulaText==null) {
      return;
    }
    if (extFormulaTextName.length!=extFormulaText.length) {
      throw new IllegalArgumentException();
    }
    extFormulaTextAddr = new int[extFormulaText.length];
    return;
  }

  /**
   * 增加函数
   */
  protected boolean parseExtFormulaText(TacYacc yacc) throws IOException {
    if (extFormulaText==null) {
      return true;
    }
    boolean hasParseError = false;
    // 插入结束符号
    if (yacc.getSizeCode()==0) {
      yacc.appendCode(endCode);
    }
    for (int j=0; j<this.extFormulaText.length; j++) {
      extFormulaTextAddr[j] = this.yaccParseText(yacc,extFormulaTextName[j],extFormulaText[j],endCode);
      if (extFormulaTextAddr[j]<0) {
        hasParseError = true;
      }
    }
    return !hasParseError;
  }
  
  /**
   * 执行外部函数文本
   * @param i 函数文本的数组索引
   */
  public void executeExtFormulaText(int i) {
    if (extFormulaTextAddr==null
        || i<0 || i>=extFormulaTextAddr.length) {
      return;
    }
    if (extFormulaTextAddr[i]>0 && !execute(extFormulaTextAddr[i],-1,true)) {
      // log error msg
      Message.out.println(extFormulaTextName[i] + ":");
      Message.out.println(extFormulaText[i]);
    }
  }
	private int bp;
	private boolean defaultAsRmbExprOnPrepareVoucherItem;
	protected int yaccParseText( final TacYacc yaccAnalysis, final String errsInfo, final String text, final byte[] appendTacCode)throws IOException{
		if(text == null || text.length() == 0)
			return 0;
		PreprocessedTextReader reader = new PreprocessedTextReader( new StringReader(text));
		if(macro != null)
			reader.setMacro( macro);
		try{
			reader.parseInput();
		}catch( Yacc.YaccErrorException e){
			Message.out.println( e);
			return -1;
		}
		//获取代码缓冲区内容

		Object[] obj = new Object[2];
		int bufferCount = reader.getBuffer(obj);
		short[] lineNos = (short[])obj[0];
		String[] buffers = (String[])obj[1];
		int startCode = yaccAnalysis.sizeCode;
		yaccAnalysis.tacEnterPoint = -1;
		boolean parseOK = true;
		for( int i = 0; i < bufferCount; i++)
		{
			int sizeCode0 = yaccAnalysis.sizeCode;
			String buf=buffers[i].trim();
			// A line ending in "$%{" starts a raw text block up to the line starting with "%}".
			// The block becomes yaccAnalysis.text, and the statement is rebuilt as prefix + "
			// _$text$_ " + the rest of the closing line.
			if(buf.endsWith("$%{")){
				String buf0=buf;
				buf0=buf0.substring(0,buf0.length()-3);
				yaccAnalysis.text = "";
				for(i++;i<bufferCount;i++){
					buf=buffers[i].trim();
					if(buf.startsWith("%}"))
						break;
					yaccAnalysis.text = yaccAnalysis.text+buf+"\r\n";
				}
				buf=buf0+" _$text$_ "+buffers[i].trim().substring(2);
				yaccAnalysis.text = replaceLocalVarName(yaccAnalysis,yaccAnalysis.text.trim());
			}
			yaccAnalysis.updaterInputStream( buf);
			yaccAnalysis.setBaseLineNo( lineNos[i] - 1);
			try{
				String tacSource =(errsInfo == null ? "" : ( '[' + errsInfo + ']')) + lineNos[i] + ':' + buffers[i];
				if( yaccAnalysis.yyparse() != 0 ||
					yaccAnalysis.getLexTokenizer().getToken() != null)
				{
					parseOK = false;
					Message.out.println( "Error:" + tacSource);
				}
				// Keyed by the first code offset of the statement; statements that emit no code
				// are not recorded.
				if( yaccAnalysis.sizeCode > sizeCode0 && sourceLineNoMap != null)//存储源代码行号
					sourceLineNoMap.put( new Integer( sizeCode0),tacSource);
			}
			catch(Exception e){
				parseOK = false;
				if( errsInfo != null)
					Message.out.println( errsInfo + ':');
				String err = e.getMessage();
				if( err == null || err.trim().length() == 0)
					err = e + "";
				Message.out.println( err + "," + buffers[i]);
			}
		}
		// Returns 0 for empty input or no code, -1 on any error, otherwise the entry point:
		// tacEnterPoint if it lies past startCode, else startCode. appendTacCode is added only on
		// success.
		if(parseOK && yaccAnalysis.sizeCode>startCode){
			if(appendTacCode != null)
				yaccAnalysis.appendCode( appendTacCode);
			return yaccAnalysis.tacEnterPoint<=startCode?startCode:yaccAnalysis.tacEnterPoint;
		}
		return parseOK ? 0 : -1;
	}
	protected int yaccParse( final TacYacc yaccAnalysis) throws IOException{
		return 0;
	}
	public int yaccParse() throws IOException{
		sourceLineNoMap = new Hashtable();
		TacYacc	yaccAnalysis = new TacYacc( rwNameSet, this);
		initYaccDefaultGlobalVar( yaccAnalysis);
		// The pre-source result does not affect the return value; only the later steps can set -1.
		yaccParseText( yaccAnalysis, "TacPreSource", defaultPreSource,null);
		int ret = yaccParse(yaccAnalysis);
		if(!parseExtFormulaText(yaccAnalysis))
			ret = -1;
		//检查完整语句块
		try{
			yaccAnalysis.checkBlockStatmentMatch();
		}catch(Yacc.YaccErrorException e){
			ret = -1;
			Message.out.println(e.getMessage());
		}
		tacCode = yaccAnalysis.getTacCode();
		constantValue = yaccAnalysis.getConstantValue();
		globalName = yaccAnalysis.getGlobalVarName();
		tacInfo = yaccAnalysis.getTacInto();
		tacEnterPoint = yaccAnalysis.getTacEnterPoint();
		initGlobal();
		initExecute();
		return ret;
	}
	public boolean execute(){
		return execute( true);
	}
	public void run(){
		execute();
	}
	public boolean execute( boolean initLocal)
	{
		return execute( tacEnterPoint, -1, initLocal);
	}
	/**
	 * Walks back to the nearest recorded statement start. With entries at 0 and 12, pc 17 maps to
	 * the statement at 12.
	 */
	private final String getTacSource(int execPC){
		while(execPC >= 0){
			Object obj = sourceLineNoMap.get( new Integer( execPC));
			if(obj != null)
				return (String)obj;
			execPC--;
		}
		return null;
	}
	public final String getTacSource(){
		return getTacSource( pc);
	}

	private final int getUShortTacCode(){
		// Reads a big-endian signed 16-bit operand: the high byte is sign-extended and the low
		// byte masked, so bytes 0xFF,0xFE give -2. Jump offsets and local slots rely on negative
		// values.
		return ((((int)tacCode[pc++])&0xff)<<8)|(tacCode[pc++]&0xff);
	}
	private final int getShortTacCode(){
		return (short)((((int)tacCode[pc++])&0xff)<<8)|(tacCode[pc++]&0xff);
	}
	int pc;
	public boolean execute( int execPC, int execEnd, boolean initLocal)
	{
		if(tacCode == null)
			return false;
		if(initLocal)
			initExecute();
		int opcode, localIndex, constIndex, index, i;
		int topStack0 = topStack;
		if( execEnd < 0)
			execEnd = tacCode.length;
		Object obj0, obj1, obj2;
		Object[] args;
		Class cls;
		boolean succeed = false;
		String s;
		try{
			pc = execPC;
			// A negative pc (the -1 return sentinel) also ends the loop.
			for( ;(pc < execEnd)&&(pc>=0);)
			{
				final int startPC = pc;
				opcode = tacCode[pc++] & 0xFF;
				switch( opcode){
				case 1:
					constIndex = getShortTacCode();
					stack[topStack++] = constantValue[ constIndex];
					break;
				case 2:
					index = getShortTacCode();
					stack[topStack++] = globalValue[index];
					break;
				case 3:
					localIndex = getShortTacCode();
					stack[topStack++] = stack[bp+(short)localIndex];
					break;
				case 4:
					index = getShortTacCode();
					obj0 = globalValue[index];
					globalValue[index] = stack[--topStack];
					onStoreGlobalValue(index,obj0);
					break;
				case 5:
					localIndex = getShortTacCode();
					stack[bp+(short)localIndex] = stack[--topStack];
					break;
				case 6:
					stack[topStack] = stack[topStack-1];
					topStack++;
					break;
				case 7:
					localIndex = tacCode[pc++]&0xff;
					index = getShortTacCode();
					stack[topStack++] = executeGetMethod( localIndex, constantValue[ index]);
					break;
				case 8:
					localIndex = tacCode[pc++]&0xff;
					index = getShortTacCode();
					executeSetMethod( localIndex, constantValue[ index], stack[--topStack]);
					break;
				// Operands are pushed as new value, array, then index, and popped in reverse.
				case 10:
					obj0 = stack[--topStack];//索引值
					obj1 = stack[--topStack];//对象值
					obj2 = stack[--topStack];//新值
					setArrayElement( obj1, ((Number)obj0).intValue(), obj2);
					break;
				case 9:
					obj0 = stack[--topStack];//索引值
					obj1 = stack[--topStack];//对象值
					if(obj0==null || obj1==null)
						stack[topStack++] = null;
					else{
						stack[topStack++] = getArrayElement( obj1, ((Number)obj0).intValue());
					}
					break;
				case 11:
					obj0 = stack[topStack-1];//对象值
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					if(obj0==null)
						stack[topStack-1] = null;
					else{
						cls = obj0.getClass();
						Field f = cls.getField( s);
						stack[topStack-1] = f.get( obj0);
					}
					break;
				case 12:
					obj0 = stack[--topStack];//对象值
					obj1 = stack[--topStack];//新值
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					if(obj0!=null){
						cls = obj0.getClass();
						Field f = cls.getField( s);
						f.set( obj0,obj1);
					}
					break;
				case 13:
					localIndex = getShortTacCode();
					constIndex = getShortTacCode();
					s = (String)constantValue[ constIndex];
					cls = (Class)constantValue[ localIndex];
					Field sf = cls.getField( s);
					stack[topStack++] = sf.get( null);
					break;
				case 14:
					obj0 = stack[--topStack];
					localIndex = getShortTacCode();
					constIndex = getShortTacCode();
					s = (String)constantValue[ constIndex];
					cls = (Class)constantValue[ localIndex];
					Field ssf = cls.getField( s);
					ssf.set( null, obj0);
					break;
				// Expression statement. In item-voucher state the value fills "rmb" if it is still
				// unset, with null becoming 0, unless the previous store went to a mapped item
				// field; that case only re-arms the default.
				case 15:
					processExprValue(exprValue = stack[--topStack]);
					if(stateInPrepareVoucher==2 && prepareVoucher != null){
						if(defaultAsRmbExprOnPrepareVoucherItem){
							if(prepareVoucher.getIVoucherField("rmb")==null)
								prepareVoucher.setIVoucherField("rmb", exprValue==null?new BigDecimal(0):exprValue);
						}else
							defaultAsRmbExprOnPrepareVoucherItem=true;
					}
					break;
				// Jump offsets are relative to the start of the jump instruction, not to the byte
				// after its operand.
				case 16:
					index = getShortTacCode();
					pc = startPC+index;
					break;
				// Jumps when the condition is false or null; opcode 17 jumps only on a non-null
				// true.
				case 18:
					index = getShortTacCode();
					obj0 = stack[--topStack];
					if(obj0==null || !((Boolean)obj0).booleanValue())
						pc = startPC+index;
					break;
				case 17:
					index = getShortTacCode();
					obj0 = stack[--topStack];
					if(obj0!=null && ((Boolean)obj0).booleanValue())
						pc = startPC+index;
					break;
				// Frame entry: saves the caller's bp at the new bp and reserves localIndex slots
				// above it. Locals are bp+offset; negative offsets reach arguments, and bp-1 holds
				// the return pc.
				case 26:
					localIndex = getShortTacCode();
					stack[topStack] = new Integer(bp);
					bp = topStack;
					topStack += 1+localIndex;
					break;
				// Frame exit: restores topStack to the entry height, so the finally check in
				// execute sees no imbalance after a procedure call.
				case 27:
					topStack = bp;
					pc = ((Integer)stack[bp-1]).intValue();
					bp = ((Integer)stack[bp]).intValue();
					break;
				case 34:
				case 33:
					stack[topStack-1] = tacOp1(opcode, stack[topStack-1]);
					break;
				case 31:
					return true;
				// Only a Throwable is thrown; any other value is just discarded. A thrown value
				// makes execute return false.
				case 36:
					obj0 = stack[--topStack];
					if((obj0 instanceof Throwable))
						throw (Throwable)obj0;
					break;
				// A null receiver still consumes its arguments and yields null, so the stack stays
				// balanced.
				case 37:
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					localIndex = tacCode[pc++]&0xff;
					obj0 = stack[--topStack];
					if(obj0==null){
						topStack -= localIndex;
						stack[topStack++] = null;
						break;
					}
					cls = obj0.getClass();
					args = new Object[ localIndex];
					// Arguments are popped in reverse so args[0] is the first one pushed.
					for(i=0; i<localIndex; i++)
						args[localIndex-i-1] = stack[--topStack];
					stack[topStack++] = invokeJava(cls,s,obj0,args);
					break;
				case 38:
					constIndex = getShortTacCode();
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					localIndex = tacCode[pc++]&0xff;
					cls = (Class)constantValue[ constIndex];
					args = new Object[ localIndex];
					for(i=0; i<localIndex; i++)
						args[localIndex-i-1] = stack[--topStack];
					stack[topStack++] = invokeJava(cls,s,null,args);
					break;
				case 39:
					constIndex = getShortTacCode();
					localIndex = tacCode[pc++]&0xff;
					cls = (Class)constantValue[ constIndex];
					args = new Object[ localIndex];
					for(i=0; i<localIndex; i++)
						args[localIndex-i-1] = stack[--topStack];
					stack[topStack++] = newJavaObject(cls,args);
					break;
				case 40:
					constIndex = getShortTacCode();
					localIndex = tacCode[pc++]&0xff;
					cls = (Class)constantValue[ constIndex];
					int[] dims = new int[ localIndex];
					for(i=0; i<localIndex; i++)
						dims[localIndex-i-1] = ((Number)stack[--topStack]).intValue();
					// A single dimension uses the int overload; zero dimensions yields null.
					if( localIndex == 1)
						stack[topStack++] = Array.newInstance( cls, dims[0]);
					else if( localIndex <= 0)
						stack[topStack++] = null;
					else
						stack[topStack++] = Array.newInstance( cls, dims);
					break;
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 48:
				case 49:
				case 50:
				case 51:
				case 54:
				case 55:
				case 56:
					obj0 = stack[topStack-2];
					obj1 = stack[topStack-1];
					obj2 = tacOp2(opcode, obj0, obj1);
					// Replaces the two operands with the result: after the decrement, topStack-1
					// is the slot of the left operand.
					stack[--topStack-1] = obj2;
					break;
				default:
					throw new TacErrorException("无效指令:"+Integer.toHexString(opcode));
				}
			}
		}catch(Throwable e){
			if(MainApp.isDebug){
				e.printStackTrace();
				e.printStackTrace(Message.out);
			}
			Message.out.println("Tac execute error on pc="+pc+':'+e);
			s = getTacSource(pc);
			if(s != null){
				Message.out.println("source "+s);
			}
			return succeed;
		}finally{
			if(topStack0!=topStack){
				Message.out.println("topStack="+topStack+"!=topStack0="+topStack0
				+"?:"+this.getTacSource(execPC)
				+this.getTacSource(pc));
			}
			topStack = topStack0;//抛弃临时堆栈
		}
		succeed = true;
		return true;
	}

	public Dictionary getTacInfo()
	{
		return tacInfo;
	}
	public boolean isProc( String method, int paramCount)
	{
		if( tacInfo != null &&
			tacInfo.get( "enter." + method + '#' + paramCount) instanceof Integer)
			return true;
		return false;
	}
	public Object callProc( String method, Object retValue, Object[] params)
	{
		return callProc( method, true, retValue, params);
	}
	public Object callProc( String method, Object[] params)
	{
		return callProc( method, false, null, params);
	}
	public Object callProc( String method, boolean isRetProc, Object retValue, Object[] params)
	{
		int index;
		// The global named after the procedure holds its return value, which is read back after
		// the call.
		if(( index = findGlobalIndex( method)) < 0)
			return retValue;
		//保存执行现场
		int pc0, topStack0,bp0;
		// pc, topStack and bp are snapshotted and restored in finally, so a procedure can be
		// called while another execution is suspended in a Java call.
		synchronized( this){
			pc0 = pc;
			topStack0 = topStack;
			bp0 = bp;
		}
		try{
			if( tacInfo == null)
				return retValue;
			// Tries entry points from params.length down to 0, so surplus arguments are dropped.
			// With 3 params and only "#2" defined, the first 2 are pushed.
			int paramCount = params == null ? 0 : params.length;
			Object obj = null;
			while( paramCount >= 0)
				if(( obj = tacInfo.get( "enter." + method + '#' + paramCount))instanceof Integer)
					break;
				else
					paramCount--;
			if( paramCount < 0)
				return retValue;
			if( isRetProc) //改变返回值变量
				globalValue[index] = retValue;
			for( int i = 0; i < paramCount; i++)
				stack[topStack++] = params[i];
			// Return-address slot: the matching return loads -1 into pc, which ends the execute
			// loop.
			stack[topStack++] = new Integer( -1);

			execute( ((Integer)obj).intValue(), -1, false);
		}finally{//恢复执行现场
			synchronized( this){
					pc = pc0;
				topStack = topStack0;
				bp = bp0;
			}
		}
		return globalValue[index];
	}
	protected void onStoreGlobalValue(int globalIndex,Object obj0){
		if(stateInPrepareVoucher < 1 || stateInPrepareVoucher > 2
				|| prepareVoucher == null)
			return;//不生成凭证,忽略
		String s = globalName[globalIndex];
		Hashtable ht = stateInPrepareVoucher == 1 ? hvoucherFlddisplaynameFldnameMap
				: ivoucherFlddisplaynameFldnameMap;
		if(ht == null)
			return;
		// A '$' prefix names a field directly and is accepted only if it is a mapped field name;
		// other names are display names mapped to field names.
		if(s.charAt(0) == '$'){
			s = s.substring(1);
			if(!ht.containsValue(s))
				s = null;
		}else
			s = (String)ht.get(s);
		if(s == null)
			return;
		if(stateInPrepareVoucher == 1)
			prepareVoucher.setHVoucherField(s,globalValue[globalIndex]);
		else{
			// Stops the value of this assignment statement from also being taken as "rmb" by the
			// next expression statement.
			defaultAsRmbExprOnPrepareVoucherItem = false;
			prepareVoucher.setIVoucherField(s,globalValue[globalIndex]);
		}

	}
	protected Object exprValue;
	public PrepareVoucher prepareVoucher;
	public int stateInPrepareVoucher;
	private Hashtable hvoucherFlddisplaynameFldnameMap;
	private Hashtable ivoucherFlddisplaynameFldnameMap;


	protected static Object tacOp1(int opType, Object obj) throws TacErrorException, InvocationTargetException, IllegalAccessException
	{
		// Logical not treats null as false, so null yields TRUE.
		if( opType == 34)
			return obj != null && (( Boolean)obj).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
		// Negation of a non-number or null yields null.
		if( opType == 33 && obj != null && obj instanceof Number)
			return valueNegative( ( Number)obj);
		return null;
	}
	public static int valueSignnum( Number numVal)
	{
		if( numVal == null)
			return 0;
		if( numVal instanceof java.math.BigInteger)
			return (( java.math.BigInteger)numVal).signum();
		if( numVal instanceof java.math.BigDecimal)
			return (( java.math.BigDecimal)numVal).signum();
		if( numVal instanceof Long){
			long longVal = numVal.longValue();
			return longVal > 0L ? 1 : longVal < 0L ? -1 : 0;
		}
		if( numVal instanceof Double || numVal instanceof Float){
			double doubleVal = numVal.doubleValue();
			return doubleVal > 0.0d ? 1 : doubleVal < 0.0d ? -1 : 0;
		}
		// Byte, Short and Integer fall through to the int comparison.
		int intVal = numVal.intValue();
		return intVal > 0 ? 1 : intVal < 0 ? -1 : 0;
	}
	public static Number valueNegative( Number numVal)
	{
		if( numVal == null)
			return null;
		if( numVal instanceof java.math.BigInteger)
			return (( java.math.BigInteger)numVal).negate();
		if( numVal instanceof java.math.BigDecimal)
			return (( java.math.BigDecimal)numVal).negate();
		if( numVal instanceof Long)
			return new Long( -numVal.longValue());
		if( numVal instanceof Double)
			return new Double( -numVal.doubleValue());
		if( numVal instanceof Float)
			return new Float( -numVal.floatValue());
		return new Integer( -numVal.intValue());
	}
	public static Number valueAdd( Number numVal1, Number numVal2, Class cls)
	{
		numVal1 = Type.toNumber( numVal1, cls);
		numVal2 = Type.toNumber( numVal2, cls);
		// Byte and Short sums are widened to Integer and Float sums to Double; an unlisted class
		// yields null.
		if( cls == Integer.class || cls == Byte.class || cls == Short.class)
			return new Integer( numVal1.intValue() + numVal2.intValue());
		if( cls == Long.class)
			return new Long( numVal1.longValue() + numVal2.longValue());
		if( cls == Double.class || cls == Float.class)
			return new Double( numVal1.doubleValue() + numVal2.doubleValue());
		if( cls == BigInteger.class)
			return (( BigInteger)numVal1).add( ( BigInteger)numVal2);
		if( cls == BigDecimal.class)
			return (( BigDecimal)numVal1).add( ( BigDecimal)numVal2);
		return null;
	}
	public int indexOfRwObject(Object obj)
	{
		if(rwObject != null)
			for(int i = 0; i < rwObject.length; i++)
				if(rwObject[i] == obj)
					return i;
		return -1;
	}
	/**
	 * Byte and Short results come back as Integer and Float as Double. Integer and Long wrap on
	 * overflow. Any other dataType yields null.
	 */
	public static Number valueSub(Number op1, Number op2, Class dataType)
	{
		op1 = Type.toNumber(op1, dataType);
		op2 = Type.toNumber(op2, dataType);
		if(dataType == Integer.class || dataType == Byte.class || dataType == Short.class)
			return new Integer(op1.intValue() - op2.intValue());
		else if(dataType == Long.class)
			return new Long(op1.longValue() - op2.longValue());
		else if(dataType == Double.class || dataType == Float.class)
			return new Double(op1.doubleValue() - op2.doubleValue());
		else if(dataType == BigInteger.class)
			return ((BigInteger) op1).subtract((BigInteger) op2);
		else if(dataType == BigDecimal.class)
			return ((BigDecimal) op1).subtract((BigDecimal) op2);
		else
			return null;
	}
	public static Number valueMul(Number op1, Number op2, Class dataType)
	{
		op1 = Type.toNumber(op1, dataType);
		op2 = Type.toNumber(op2, dataType);
		if(dataType == Integer.class || dataType == Byte.class || dataType == Short.class)
			return new Integer(op1.intValue() * op2.intValue());
		else if(dataType == Long.class)
			return new Long(op1.longValue() * op2.longValue());
		else if(dataType == Double.class || dataType == Float.class)
			return new Double(op1.doubleValue() * op2.doubleValue());
		else if(dataType == BigInteger.class)
			return ((BigInteger) op1).multiply((BigInteger) op2);
		else if(dataType == BigDecimal.class)
			return ((BigDecimal) op1).multiply((BigDecimal) op2);
		else
			return null;
	}
	public static Number valueDiv(Number op1, Number op2, Class dataType)
	{
		// A zero divisor returns null before any conversion, so division by zero never reaches the
		// arithmetic below.
		if(valueSignnum(op2) == 0)
			return null;
		op1 = Type.toNumber(op1, dataType);
		op2 = Type.toNumber(op2, dataType);
		// Integer and Long division truncate toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
		if(dataType == Integer.class || dataType == Byte.class || dataType == Short.class)
			return new Integer(op1.intValue() / op2.intValue());
		else if(dataType == Long.class)
			return new Long(op1.longValue() / op2.longValue());
		else if(dataType == Double.class || dataType == Float.class)
			return new Double(op1.doubleValue() / op2.doubleValue());
		else if(dataType == BigInteger.class)
			return ((BigInteger) op1).divide((BigInteger) op2);
		else if(dataType == BigDecimal.class)
		{ //对于BigDecimal类型需要指定缺省的整除精度
			// Scale 8 with half-up rounding, so 1 / 3 gives 0.33333333 and 2 / 3 gives 0.66666667.
			final int defaultDecimalPrecision = 8;
			return ((BigDecimal) op1).divide((BigDecimal) op2, defaultDecimalPrecision, BigDecimal.ROUND_HALF_UP);
		}
		else
			return null;
	}

	public static Class getObjectClass(Object obj)
	{
		if(obj != null)
			return obj.getClass();
		else
			return null;
	}

	private static TacErrorException unsupportedOperationException(String operation, Object op1, Object op2)
	{
		return new Tac.TacErrorException("不支持的数据运算:Tac." + operation + "(" + op1 + "(" + getObjectClass(op1) + ")," + op2 + "(" + getObjectClass(op2) + "))");
	}
	/**
	 * Returns a bit flag, not a sign: 4 for less, 2 for greater, 1 for equal. tacOp2 tests these
	 * bits against its opcode.
	 */
	public static int valueCompare(Object op1, Object op2) throws Tac.TacErrorException
	{
		int flag = 0;
		int compareLess = 0x0004;
		int compareGreater = 0x0002;
		int compareEqual = 0x0001;
		// Also covers both null, which counts as equal.
		if(op1 == op2)
			flag = compareEqual;
		else if(op1 == null && op2 != null) //op2!=null
		{
			// Against a number, null counts as 0. Against anything else, null is less, except that
			// Boolean false equals null.
			if(op2 instanceof Number) //空值按0比较
			{
				int status = valueSignnum((Number) op2);
				if(status > 0)
					flag = compareLess;
				else if(status < 0)
					flag = compareGreater;
				else
					flag = compareEqual;
			}
			else
			{ //其它数据类型，按空值小于任何数据
				if(op2 instanceof Boolean && ((Boolean) op2).booleanValue() == false)
					flag = compareEqual; //null<false?否定 相当于等于
				else
					flag = compareLess;
			}
		}
		else if(op1 != null && op2 == null) //op1!=null && op2==null
		{
			if(op1 instanceof Number)
			{
				int status = valueSignnum((Number) op1);
				if(status > 0)
					flag = compareGreater;
				else if(status < 0)
					flag = compareLess;
				else
					flag = compareEqual;
			}
			else
			{ //其它数据类型，按空值小于任何数据
				if(op1 instanceof Boolean && ((Boolean) op1).booleanValue() == false)
					flag = compareEqual; //false>null?否定 相当于等于
				else
					flag = compareGreater;
			}
		}
		else
		{
			int compareResult;
			if(op1 instanceof String && op2 instanceof String)
			{ //字符串类型
				compareResult = ((String) op1).compareTo((String) op2);
			}
			else if(op1 instanceof java.util.Date && op2 instanceof java.util.Date)
			{ //日期时间类型
				long millis1 = ((java.util.Date) op1).getTime();
				long millis2 = ((java.util.Date) op2).getTime();
				if(millis1 < millis2)
					compareResult = -1;
				else if(millis1 > millis2)
					compareResult = 1;
				else
					compareResult = 0;
			}
			else if(op1 instanceof Boolean && op2 instanceof Boolean)
			{ //布尔类型比较操作
				if(((Boolean) op1).booleanValue() != ((Boolean) op2).booleanValue())
				{
					if(((Boolean) op1).booleanValue() == true) //true>fasle
						compareResult = 1;
					else
						compareResult = -1; //false<true
				}
				else
				{
					compareResult = 0;
				}
			}
			else
			{ //数字类型 unsigned byte until BigInteger,BigDecimal
				// A Character is compared by its char code.
				if(op1 instanceof Character)
					op1 = new Integer(((Character) op1).charValue()); //Character-->Integer
				if(op2 instanceof Character)
					op2 = new Integer(((Character) op2).charValue());
				if(op1 instanceof Number && op2 instanceof Number)
				{
					// Operands widen in this order: BigDecimal, then BigInteger, then double, then
					// long. Mixed types of any other kind throw.
					if(op1 instanceof BigDecimal
					|| op2 instanceof BigDecimal)
					{
						op1 = (BigDecimal) Type.toNumber((Number) op1, BigDecimal.class);
						op2 = (BigDecimal) Type.toNumber((Number) op2, BigDecimal.class);
						compareResult = ((BigDecimal) op1).compareTo((BigDecimal) op2);
					}
					else if(op1 instanceof BigInteger
						|| op2 instanceof BigInteger)
					{
						op1 = (BigInteger) Type.toNumber((Number) op1, BigInteger.class);
						op2 = (BigInteger) Type.toNumber((Number) op2, BigInteger.class);
						compareResult = ((BigInteger) op1).compareTo((BigInteger) op2);
					}
					else if(	op1 instanceof Double
							|| 	op2 instanceof Double
							||	op1 instanceof Float
							|| 	op2 instanceof Float)
					{
						double tmp1 = ((Number) op1).doubleValue();
						double tmp2 = ((Number) op2).doubleValue();
						// A NaN operand falls through both tests and counts as equal.
						if(tmp1 < tmp2)
							compareResult = -1;
						else if(tmp1 > tmp2)
							compareResult = 1;
						else
							compareResult = 0;
					}
					else
					{
						long tmp1 = ((Number) op1).longValue();
						long tmp2 = ((Number) op2).longValue();
						if(tmp1 < tmp2)
							compareResult = -1;
						else if(tmp1 > tmp2)
							compareResult = 1;
						else
							compareResult = 0;
					}
				}
				else
				{
					throw unsupportedOperationException("valueCompare",op1,op2);
				}
			}
			if(compareResult < 0)
				flag = compareLess;
			else if(compareResult > 0)
				flag = compareGreater;
			else
				flag = compareEqual;
		}
		return flag;
	}
	
	/**
	 * The range is inclusive at both ends. Only slots flagged for auto-close are closed, and close
	 * errors are ignored so the later slots are still cleared. Every slot in the range is nulled
	 * either way.
	 */
	public void closeRwObject(int minRwIndex,int maxRwIndex)
	{
		for(int i=minRwIndex;i<=maxRwIndex;i++){	
			if(rwObjectAutoClose[i]){				
				try{
		        	if(rwObject[i] instanceof DataSet)
		        		((DataSet)rwObject[i]).close();
		        	else if(rwObject[i] instanceof ResultSet)
		        		((ResultSet)rwObject[i]).close();
		        	else if(rwObject[i] instanceof Statement)
		        		((Statement)rwObject[i]).close();
				}catch(Exception e){
				}			
				
			}
			rwObject[i]=null;
		}
	}
	
	/**
	 * Opcodes 41..46 are masks over the valueCompare flags. 41 holds only when equal, 42 when
	 * greater, 43 when greater or equal, 44 when less, 45 when less or equal, and 46 when not
	 * equal.
	 */
	protected static Object tacOp2(int operation, Object operand1, Object operand2) throws TacErrorException, Type.TypeErrorException,
		InvocationTargetException, IllegalAccessException,
		java.lang.CloneNotSupportedException
	{
		Object retval;
		//比较运算(操作码41..46)
		if(operation >= 41 && operation <= 46)
		{
			int status = valueCompare(operand1, operand2);
			if((status & operation) == 0) //如果比较不成立返回假(false)
				retval = Boolean.FALSE;
			else
				retval = Boolean.TRUE;
		}
		else if(operand1 == null && operand2 == null)
		{ //两个操作数都为null
			return null;
		}
		else if(operand1 instanceof String || operand2 instanceof String)
		{
			//字符串运算
			if(operation == 48) //加
			{
				// A null side adds nothing to the concatenation.
				retval = (operand1 != null ? toString(operand1) : "")
					+ (operand2 != null ? toString(operand2) : "");
			}
			else
			{
				throw new TacErrorException("不支持的数据运算");
			}
		}
		else if(operand1 instanceof java.util.Date || operand2 instanceof java.util.Date)
		{
			//日期运算
			if(operand1 instanceof java.util.Date && operand2 instanceof java.util.Date)
			{
				//日期减法运算将两个日期对象相减
				if(operation == 49) //减
				{
					// Whole days between the two dates, truncated toward zero, so 36 hours gives 1
					// and -36 hours gives -1.
					retval = new Integer((int)((((java.util.Date) operand1).getTime() - ((java.util.Date)
						operand2).getTime()) / (1000 * 60 * 60 * 24)));
				}
				else
				{
					throw new TacErrorException("不支持的数据运算");
				}
			}
			else
			{
				//日期与数字运算
				if(operation == 49) //减
				{
					// Subtracting null returns the same Date object, not a copy.
					if(operand2 == null)
						retval = operand1;
					else if(operand1 != null && operand2 instanceof Number)
					{
						// The number counts as days, and any fractional part is dropped by
						// longValue.
						retval = Utilities.cloneDate((java.util.Date) operand1);
						((java.util.Date) retval).setTime(((java.util.Date) operand1).getTime() - ((Number) operand2).longValue() * 60 * 60 * 24 * 1000);
					}
					else
						throw new TacErrorException("不支持的数据运算");
				}
				else if(operation == 48) //加
				{
					// The date may be on either side of the addition, but a Date may only have a
					// number subtracted from it.
					if(operand2 instanceof Number)
					{
						retval = Utilities.cloneDate((java.util.Date) operand1);
						((java.util.Date) retval).setTime(((java.util.Date) operand1).getTime() + ((Number) operand2).longValue() * 60 * 60 * 24 * 1000);
					}
					else if(operand1 instanceof Number)
					{
						retval = Utilities.cloneDate((java.util.Date) operand2);
						((java.util.Date) retval).setTime(((java.util.Date) operand2).getTime() + ((Number) operand1).longValue() * 60 * 60 * 24 * 1000);
					}
					else
						throw new TacErrorException("不支持的数据运算");
				}
				else
					throw new TacErrorException("不支持的数据运算");
			}
		}
		else
		{
			//数字运算
			Class dataType = Type.matchNumberType(operand1 != null ? operand1.getClass() : null,
				operand2 != null ? operand2.getClass() : null);
			if(operation == 48) //加
			{
				retval = valueAdd((Number) operand1, (Number) operand2, dataType);
			}
			else if(operation == 49) //减
			{
				retval = valueSub((Number) operand1, (Number) operand2, dataType);
			}
			else if(operation == 50) //乘
			{
				retval = valueMul((Number) operand1, (Number) operand2, dataType);
			}
			else if(operation == 51) //除
			{
				retval = valueDiv((Number)operand1, (Number) operand2, dataType);
			}
			else if(operation == 54) //按位与
			{
				// Bitwise results are int, so long and BigInteger operands are truncated by
				// intValue.
				if(operand1 == null || operand2 == null)
					retval = null;
				else
					retval = new Integer(((Number) operand1).intValue() & ((Number) operand2).intValue());
			}
			else if(operation == 55) //按位或
			{
				// For OR and XOR, null acts as the identity, and the other operand is returned
				// with its own type.
				if(operand1 == null)
					retval = operand2;
				else if(operand2 == null)
					retval = operand1;
				else
					retval = new Integer(((Number) operand1).intValue() | ((Number) operand2).intValue());
			}
			else if(operation == 56) //按位异或
			{
				if(operand1 == null)
					retval = operand2;
				else if(operand2 == null)
					retval = operand1;
				else
					retval = new Integer(((Number) operand1).intValue() ^ ((Number) operand2).intValue());
			}
			else
			{
				throw new TacErrorException("不支持的数据运算");
			}
		}
		return retval;
	}
	
	/**
	 * Returns the index of the first member that fits, or -1. The first pass rejects every null
	 * argument. The second pass lets null match any non-primitive parameter, so a match without
	 * nulls always wins.
	 */
	protected static int argsMatch(Member[] methods, String name, Object[] args)
	{
		for(int t = 0; t < 2; t++)
			for(int i = 0; i < methods.length; i++)
			{
				Class parameterTypes[];
				if(methods[i] instanceof Method)
					parameterTypes = ((Method) methods[i]).getParameterTypes();
				else if(methods[i] instanceof Constructor)
					parameterTypes = ((Constructor) methods[i]).getParameterTypes();
				else
					return -1; //只能处理构造函数或方法
				// A null name skips the name check, as for constructors.
				if(name != null && methods[i].getName().equals(name) == false)
					continue;
				if(parameterTypes.length != args.length)
					continue;
				int j = 0;
				while(j < parameterTypes.length)
				{
					if(args[j] == null)
					{
						if(t == 0)
							break;
						if(parameterTypes[j].isPrimitive())
							break; //原始类型不允许为null
						else
							j++;
					}
					else
					{
						if(parameterTypes[j] == args[j].getClass())
						{
							j++;
							continue;
						}
						if(parameterTypes[j].isPrimitive())
						{
							try
							{
								// A wrapper matches only its own primitive through its TYPE field.
								// An Integer does not match a long parameter.
								Field f = args[j].getClass().getField("TYPE");
								Class c = (Class) f.get(null);
								if(c == parameterTypes[j])
								{
									j++;
									continue;
								}
							}
							catch(Exception e)
							{
							}
						}
						if(parameterTypes[j].isAssignableFrom(args[j].getClass()))
							j++;
						else
							break;
					}
				}
				if(j >= parameterTypes.length)
					return i;
			}
		return -1;
	}
	
	public static Object invokeJava(Class theClass, String method, Object instance, Object[] args) throws TacErrorException,
		InvocationTargetException, IllegalAccessException, ClassNotFoundException
	{
		//查找对应方法
		if(instance instanceof Tac)
		{
			int parameterCount = args != null ? args.length : 0;
			if(((Tac) instance).isProc(method, parameterCount))
				return ((Tac) instance).callProc(method, args);
		}
		Method[] methods = theClass.getMethods(); //取得theClass的所有公共方法
		int methodIndex = argsMatch(methods, method, args);
		if(methodIndex >= 0)
		{
			// A non-static method with no instance returns null instead of being invoked.
			if(instance != null || Modifier.isStatic(methods[methodIndex].getModifiers()) == true)
				return methods[methodIndex].invoke(instance, args);
			else
				return null;
		}
		else
		{ //在指定的类中没有找到对应的方法，构造参数类型列表用于错误提示。
			// The message lists the runtime class of each argument, with "null" for null
			// arguments.
			String pl = "(";
			if(args != null)
				for(int i = 0; i < args.length; i++)
				{
					if(i > 0)
						pl += ",";
					pl += (args[i] != null ? args[i].getClass().getName() : "null");
				}
			pl += ")";
			throw new TacErrorException(theClass.getName() + "中未找到方法:" + method + pl);
		}
	}
	
	protected static Object newJavaObject(Class theClass, Object[] args) throws TacErrorException,
		InvocationTargetException, IllegalAccessException, InstantiationException
	{
		String methodNames = "";
		for(int i = 0; i < args.length; i++)
			methodNames += (i != 0 ? "," : "") + args[i];
		if(args.length == 0)
		{ //对于无参数的构造方法直接调用newInstance
			// With no arguments, the default constructor is used.
			return theClass.newInstance();
		}
		else
		{ //对于有参数的构造方法调用指定的构造函数，普通的newInstance总是调用缺省构造函数
			Constructor[] constructors = theClass.getConstructors();
			// args must not be null, because argsMatch reads args.length.
			int methodIndex = argsMatch(constructors, null, args);
			if(methodIndex >= 0)
				return constructors[methodIndex].newInstance(args);
			else
				throw new TacErrorException(theClass.getName() + "中未找到对应的构造函数");
		}
	}
	
	public void clearResultSetBufferedValue(int index)
	{
		if(index<0)
			return;
		// The buffer for a result set is kept two registers above index. Anything other than a
		// Hashtable there is left alone.
		Object obj=getRwObject(index+2);
		if(obj==null || !(obj instanceof Hashtable))
			return;
		((Hashtable)obj).clear();
	}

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
    public Object getExprValue() {
        return exprValue;
    }
    protected void processExprValue(Object obj) {
    }
    public void clearExprValue() {
        exprValue=null;
    }

	//按位记下每个置位的码位在数据行中的列号
	private static final void fillBitsIndex(int bits, int[] outBitsIndex)
	{
		// Gives each set bit its column number, counting only set bits. Example: bits 0b1011 (a,
		// b, d) gives index[0]=0, index[1]=1, index[3]=2. Unset letters keep 0, which is why
		// callers treat 0 as "absent" for every letter but 'a'.
		int n = 0;
		for (int k = 0; k < 26; k++)
		{
			if ( (bits & 1 << k) != 0)
			{
				outBitsIndex[k] = n++;
			}
		}
	}

	private static int bitBalanceCodeTag(String s)
	{
		// Each lowercase letter sets its bit (a=bit 0). Other characters are ignored, and null
		// gives 0. Example: "(ab)" gives 0b11.
		int ret = 0;

		if (s != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				if (ch < 'a' || ch > 'z')
				{
					continue;
				}
				ret |= 1 << ch - 'a';
			}
		}

		return ret;
	}

	protected String[] balanceDataCode;
	public String defaultCodeFilter1;
	public String defaultCodeFilter2;
	private String levledCodeTags; //含带级次的科目的标志, 若null表示暂没取过值

/*
 * ------------- Report Data
 * ------------------------------------------
 * A report consists of rows and columns; each report sheet is identified by
 * report id, corp and period (year, month, day).
 */
/**
 * Report page. Each report sheet is identified by the report page identification code + Month.
 */
public int defaultReportDataTT; //缺省表名序号(0表示用第一个表，1用第二个表)
//默认报表ID
//默认公司ID
public String defaultReportId, defaultCorpId;        //The default "report page".
	public int defaultYear; //默认年
	public int defaultMonth;
	public int defaultDay;
	public int defaultYear2;
	public int defaultMonth2;
	public int defaultDay2;
	public int defaultVType; //默认凭证类型
	public java.util.Date defaultDate; //默认凭证日期
//默认表行
//默认表列
public int defaultReportRow, defaultReportCol;       //Default "Report Lines / columns".

	/**
	 * Bit 0 set stops year and monthFrom from taking the defaults.
	 */
	public int ignoreDefaultYearMonth = 0; //在余额取数中，指定某部分参数不用缺省参数
/**
 * Names of the report data tables, indexed by data type.
 */
static public final String[] RptDataName = new String[]{
        "rptdata", "rptdatathou", "rptdata2"
};
	public static final String[] RptTextDataName =
		{
		"rpttextdata", "rpttextdatathou", "rpttextdata2"};
	protected Hashtable rptColAttr; //表列基本属性([整型index*2]列ID,[整型index*2+1]列属性掩码)
	protected Hashtable rptAttr; //表基本属性([Object]rptname,[整型值]rpttype)
/**
 * Cached report data.
 */
protected Hashtable reportDataCache;           //Contents of cached report data.

	private static final BigDecimal ZEROBIGDECIMAL = new BigDecimal(0d);

	private Hashtable balanceDataCache; //用于缓存取过的余额([Long]->[Object[][]])

	public void addBalanceDataCode(char ch, String code)
	{
		if (balanceDataCode == null)
		{
			return;
		}
		if (code == null)
		{
			return;
		}
		StringBuffer a = new StringBuffer();
		// ch must be in a..z or the array index fails. getBalance0 checks this before calling.
		String s = balanceDataCode[ch - 'a'];
		if (s == null)
		{
			s = code;
		}
		else
		{
			a.append(",").append(s).append(",");
			// Commas are wrapped around both sides so a code that is a prefix of a stored one
			// still counts as new. Example: stored "101,102" does not contain ",10,", so "10" is
			// appended.
			if (a.indexOf(new StringBuffer(",").append(code).append(",").toString()) >= 0)
			{
				return;
			}
			s += "," + code;
		}
		balanceDataCode[ch - 'a'] = s;
	}

	/**
	 * 获取科目余额数据
	 * @param asFlag boolean true表示取带借贷标志的余额
	 * @param sumFlag int bit0:方向固定为1, bit1:方向固定为-1, bit2:只取与方向一致的科目,
	 *  bit4:分组时只累加为正的组, bit5:分组时只累加为负的组, bit7:不区分正负, bit8:使用缺省过滤1
	 * @param codeFilter String 科目过滤
	 * @param grpCode String 分组及附加过滤(以&分隔)
	 * @param codeType String 取数字段
	 * @param year int
	 * @param monthFrom int
	 * @param monthTo int
	 * @return BigDecimal
	 */

	protected BigDecimal getBalance0(boolean asFlag, int sumFlag, String codeFilter,
									 String grpCode, String codeType, int year,
									 int monthFrom, int monthTo)
	{
		//调整年、月
		if ( (year == 0) && ( (ignoreDefaultYearMonth & 1) == 0))
		{
			year = defaultYear;
		}
		if ( (monthFrom < 0) && ( (ignoreDefaultYearMonth & 1) == 0))
		{
			monthFrom = defaultMonth;
		}
		if (monthTo < 0)
		{
			monthTo = monthFrom;
		}

		//调整取数类型（内部）
		final int calcTypeInt = mapBalanceDataField(codeType, asFlag);
		if (calcTypeInt < 0)
		{
			Message.out.println("Invalid field name:" + codeType);
			return null;
		}
		if (asFlag && (calcTypeInt % 3 != 2))
		{
			// Debit and credit fields taken apart are always non-negative. Setting 0x80 and
			// masking with 0xf0 drops bits 0-3, and also any 0x100 the caller passed. After this,
			// default filter 1 applies only through the empty-filter rule below.
			sumFlag |= 0x80; //借贷分别取出的总是为正
			sumFlag &= 0xf0;
		}
		else if (!asFlag)
		{
			sumFlag |= 0x80; //不带标志的总是为正
		}
		// Signed summing happens only when 0x80 is still clear, that is, asFlag with a field where
		// calcTypeInt % 3 == 2.
		boolean negSingMask = (sumFlag & 0x80) == 0;

		if ( (codeFilter == null) || (codeFilter.length() == 0))
		{
			sumFlag |= 0x100; //无科目过滤时加入缺省过滤1
		}

		Vector filters = new Vector(); //[String]
		int codeTagsFilter = 0;
		int codeTagsGrp = 0;

		//将过滤项目转换成vector
		codeTagsFilter |= parseBalanceCodeFilter(codeFilter, filters, codeTagsFilter);

		//分组
		Hashtable balanceSum = null;
		{
			String[] g = Utilities.splitString(grpCode, '&');
			if (g != null)
			{
				for (int i = 0; i < g.length; i++)
				{
					// An element of more than two characters wrapped in parentheses names the
					// grouping letters. Only the first such element is used, and later ones are
					// just logged. Every other element is an extra filter.
					if (g[i].length() > 2 && g[i].charAt(0) == '(' && g[i].charAt(g[i].length() - 1) == ')')
					{
						if (codeTagsGrp > 0)
						{
							Message.out.println("太多的分组说明");
						}
						else
						{
							codeTagsGrp = bitBalanceCodeTag(g[i]);
						}
					}
					else
					{
						codeTagsFilter |= parseBalanceCodeFilter(g[i], filters, 0);
					}
				}
			}
		}

		// 加入固定参数(在上面处理后)
		if ( (sumFlag & 0x100) != 0)
		{
			codeTagsFilter |= parseBalanceCodeFilter(defaultCodeFilter1, filters, codeTagsFilter);
		}
		codeTagsFilter |= parseBalanceCodeFilter(defaultCodeFilter2, filters, codeTagsFilter);

		//获取筛选参数同时计算标志位,以及确定需要访问的表
		String sw = null; //对第一个科目取值的科目，用于确定借贷方向
		int codeTags = codeTagsGrp;
		String[] a = new String[filters.size()];
		for (int i = 0; i < a.length; i++)
		{
			String s = (String) filters.elementAt(i);
			a[i] = s;
			char ch = s.charAt(0);

			// The direction comes from the first 'a' filter. Its leading digits are used only when
			// there are at least 3.
			if (ch == 'a' && sw == null)
			{
				sw = Utilities.getLeftDigit(s.substring(1));
				if (sw.length() < 3)
				{
					sw = null;
				}
			}

			if (ch < 'a' || ch > 'z')
			{
				Message.out.println("Invalid filter:" + s);
			}
			else
			{
				codeTags |= 1 << ch - 'a';
				if (balanceDataCode != null)
				{
					addBalanceDataCode(ch, Utilities.getLeftDigit(s.substring(1)));
				}
			}
		}
		filters = null;

		//找出借贷方向
		int zb = 0;
		boolean checkDC = (sumFlag & 4) != 0; //只取与方向一致的科目
		if ( (sumFlag & 1) != 0)
		{
			zb = 1;
		}
		else if ( (sumFlag & 2) != 0)
		{
			zb = -1;
		}
		else if (sw != null && negSingMask)
		{
			zb = findACodeDC(sw);
		}

		//分组且只取为正或为负的组时，先按组求和
		if (codeTagsGrp != 0 && (sumFlag & 0x30) != 0)
		{
			balanceSum = new Hashtable();
		}

		//取出有效的数据(可能按月份)
		BigDecimal ret = null;
		// If any month in the range has no data, the whole result is null, even when earlier
		// months matched. An empty range (monthFrom > monthTo) also returns null.
		for (int nm = monthFrom; nm <= monthTo; nm++)
		{
			//调整需要访问表
			Long lk = getBalanceDataCached(year, nm, codeTags, asFlag);
			if (lk == null)
			{
				//若没有相应数据，则返回再说
				return null;
			}
			// The low 26 bits of the key tell which code letters the cached table holds. Its first
			// nColFrom columns are those codes in bit order, followed by the data fields. Example:
			// letters a, b and d give three code columns, so field 0 is column 3.
			int codeTagUsed = lk.intValue() & 0x03FFFFFF;
			final int nColFrom = Utilities.countBits(codeTagUsed);

			//必须有缺省表
			if ( (codeTagUsed & 1) == 0)
			{
				throw new RuntimeException("内部错");
			}
			int[] bits = new int[26];
			fillBitsIndex(codeTagUsed, bits);

			{
				Object[][] curTable = (Object[][]) balanceDataCache.get(lk);
				for (int nRow = 0; nRow < curTable.length; nRow++)
				{
					//本行科目的借贷方向
					String rowCode = (String) curTable[nRow][0];
					int rowDC = findACodeDC(rowCode);
					// Anything other than -1 counts as direction 1.
					if (rowDC != -1)
					{
						rowDC = 1;
					}
					// With no fixed or derived direction, the first row that reaches this point
					// sets zb for the rest of the call.
					if (zb != 1 && zb != -1)
					{
						zb = rowDC;
					}
					if (checkDC && rowDC != zb)
					{
						continue;
					}
					//-----比较判断各科目项是否符合--------------------
					checkHit:
					{
						for (int nfltr = 0; nfltr < a.length; nfltr++)
						{
							String s = a[nfltr];
							char ch = s.charAt(0);
							int chi = ch - 'a';
							// A filter whose first character is not a..z was only logged above.
							// Here it throws as soon as any row is checked.
							if (chi < 0 || chi >= 26 || (chi != 0 && bits[chi] == 0))
							{
								throw new RuntimeException("内部错");
							}
							String curCode = (String) (curTable[nRow][bits[chi]]);

							// The letters are loaded once. On an exception or a null result they
							// fall back to "ab" and are not fetched again, since the field is then
							// non-null.
							if (levledCodeTags == null)
							{
								try
								{
									levledCodeTags = Erpdata.findLevledCodeTags();
								}
								catch (Exception ex)
								{
									Message.printException(ex, MainApp.isDebug);
								}
							}
							if (levledCodeTags == null)
							{
								levledCodeTags = "ab"; //取不到时的缺省值
							}

							boolean b = Utilities.likeOneOf(curCode,
								s.substring(1).replace('%', '*').replace('_', '?'), null,
								levledCodeTags.indexOf(ch) < 0 ? null : "*", false);

							if (!b)
							{
								break checkHit;
							}
						} //比较多个对象
						//----------------------------------------------

						final BigDecimal min = Type.toBigDecimal((Number) curTable[nRow][nColFrom + calcTypeInt]);
						if (min != null)
						{
							if (balanceSum != null)
							{
								// The group key is the row's codes for each group letter, joined
								// by tabs in letter order.
								String key = null;
								for (int i = 0; i < 26; i++)
								{
									if ( (codeTagsGrp & 1 << i) != 0)
									{
										if (i > 0 && bits[i] == 0)
										{
											throw new RuntimeException("内部错");
										}
										String t = (String) (curTable[nRow][bits[i]]);
										if (key == null)
										{
											key = t;
										}
										else
										{
											key += '\t' + t;
										}
									}
								}
								if (key == null)
								{
									throw new RuntimeException("内部错");
								}

								BigDecimal o = (BigDecimal) balanceSum.get(key);
								if (o == null)
								{
									// In signed mode, rows whose direction differs from zb are
									// subtracted. This folds both directions into zb. Example:
									// with zb=1, rows of 100 (direction 1) and 30 (direction -1)
									// give 70.
									balanceSum.put(key, negSingMask && rowDC != zb ? min.negate() : min);
								}
								else
								{
									balanceSum.put(key, negSingMask && rowDC != zb ? o.subtract(min) :
										o.add(min)); //对于不符合缺省方向的往缺省方向凑数
								}
							}
							else
							{
								ret = ret == null ? (negSingMask && rowDC != zb ? min.negate() : min) :
									(negSingMask && rowDC != zb ? ret.subtract(min) : ret.add(min));
							}
						}
					} //目标科目
				} //循环所有行
			}
		}

		//若 balanceSum 非空则是分组处理,只累加符合正负要求的组
		//若 balanceSum 空，求和处理
		if (balanceSum != null)
		{
			// Only groups with the requested sign are added: positive with bit4, negative with
			// bit5. A group summing to zero is never added. If no group qualifies, the result is
			// null.
			for (Enumeration en = balanceSum.elements(); en.hasMoreElements(); )
			{
				BigDecimal min = (BigDecimal) en.nextElement();
				int sig = min.signum();
				if ( (sumFlag & 16) != 0 && sig > 0 || (sumFlag & 32) != 0 && sig < 0)
				{
					ret = ret == null ? min : ret.add(min);
				}
			}
		}

		return ret;
	}

	/**
	 * 获取Hashtable型的报表缓存
	 * @return Hashtable
	 */
	public Hashtable getReportDataCache()
	{
		 return reportDataCache;
	}

	public void setDefaultReportId(String a)
	{
		defaultReportId = a;
	}

	public void setDefaultCorpId(String a)
	{
		defaultCorpId = a;
	}

	public void setDefaultReportDataTT(int a)
	{
		defaultReportDataTT = a;
	}

	public void setDefaultYearMonthDay(int a, int b, int c, boolean defineMacros)
	{
		if (a >= 0)
		{
			defaultYear = a;
			if (defineMacros)
			{
				defineMacro("THEYEAR", a);
			}
		}
		if (b >= 0)
		{
			defaultMonth = b;
			if (defineMacros)
			{
				defineMacro("THEMONTH", b);
			}
		}
		if (c >= 0)
		{
			defaultDay = c;
			if (defineMacros)
			{
				defineMacro("THEDAY", c);
			}
		}
		// The second date always restarts from the first, so call setDefaultYearMonthDay2 after
		// this one. Negative arguments leave a part unchanged.
		defaultYear2 = defaultYear;
		defaultMonth2 = defaultMonth;
		defaultDay2 = defaultDay;
	}

	public void setDefaultYearMonthDay2(int a, int b, int c, boolean defineMacros)
	{
		if (a >= 0)
		{
			defaultYear2 = a;
			if (defineMacros)
			{
				defineMacro("THEYEAR2", a);
			}
		}
		if (b >= 0)
		{
			defaultMonth2 = b;
			if (defineMacros)
			{
				defineMacro("THEMONTH2", b);
			}
		}
		if (c >= 0)
		{
			defaultDay2 = c;
			if (defineMacros)
			{
				defineMacro("THEDAY2", c);
			}
		}
	}

	public void setDefaultDate(java.util.Date d)
	{
		defaultDate = d;
	}

	public Date getDefaultDate()
	{
		return defaultDate;
	}

	public void setDefaultVType(int a)
	{
		defaultVType = a;
	}

	public int getDefaultVType()
	{
		return defaultVType;
	}

	public void setDefaultVouGentype(int a)
	{
		defaultVouGentype = a;
	}

	public int getDefaultVouGentype()
	{
		return defaultVouGentype;
	}


	//以下是报表部分================================================

	//报表数据缓存的键
	public static final String keyReportDataCached(int tt, String rptId, String corpId, int year,
		int month, int day, int rowNo, int colNo)
	{
		return new StringBuffer().append(tt).append(".").append(rptId).append(
		'.').append(corpId).append('.').append(year).append('-').append(month).append('-').append(
		day).append('.').append(rowNo).append('.').append(colNo).toString();
	}

	private void ensureReportDataCached(int tt, String rptId, String corpId, int year, int month,
										int day)
	{
		String key = keyReportDataCached(tt, rptId, corpId, year, month, day, 0, 0);
		if (reportDataCache == null)
		{
			reportDataCache = new Hashtable();
		}
		else
		{
			if (reportDataCache.get(key) != null)
			{
				return;
			}
		}
		//先做标记,避免重复查询
		reportDataCache.put(key, ZEROBIGDECIMAL);
		try
		{
			String colRange = null;
			int[] colAttr = getReportColAttr(rptId);
			int nk = 0;
			for (int i = 0; i < colAttr.length; i += 2)
			{
				if ( (colAttr[i + 1] & 1) != 0)
				{
					nk++;
				}
			}
			if (nk > 0)
			{
				int[] daysAttr = new int[nk];
				nk = 0;
				for (int i = 0; i < colAttr.length; i += 2)
				{
					if ( (colAttr[i + 1] & 1) != 0)
					{
						daysAttr[nk++] = colAttr[i];
					}
				}
				colRange = Utilities.filterFormat(" or ", "rptcolid=%0",
												  "rptcolid between %0 and %1", daysAttr, true);
			}
			//SQL字符串中的单引号需转义
			String sqlCorpId = String.valueOf(corpId).replace("'", "''");
			String sqlRptId = String.valueOf(rptId).replace("'", "''");
			// When some column has attribute bit 1, two passes run. The first reads the numeric
			// table without those columns. The second reads the text table for those columns only.
			for (int nTimes = 0; nTimes < (colRange != null ? 2 : 1); nTimes++)
			{
				String sql = nTimes != 0 ? new StringBuffer(
					"select rptrowid,rptcolid,data from ").
					append(RptTextDataName[tt]).
					append(" where year=").append(year).
					append(" and month=").append(month).
					append(" and day=").append(day).
					append(" and corp='").append(sqlCorpId).
					append("' and rptid='").append(sqlRptId).
					append("'").toString() :
					new StringBuffer(
						"select rptrowid,rptcolid,data from ").
					append(RptDataName[tt]).
					append(" where year=").append(year).
					append(" and month=").append(month).
					append(" and day=").append(day).
					append(" and corp='").append(sqlCorpId).
					append("' and rptid='").append(sqlRptId).
					append("'").toString();
				if (colRange != null)
				{
					sql = new StringBuffer(sql).append(" and ").append(nTimes != 0 ? "" :
						" not ").append(colRange).
						toString();
				}
				if (MainApp.isDebug)
				{
					System.out.println(sql);
				}
				Object[][] a = JDBC.sqlSelect3(sql);
				for (int i = 0; i < a.length; i++)
				{
					if (a[i][2] == null)
					{
						continue;
					}
					int row = ( (Number) a[i][0]).intValue();
					int col = ( (Number) a[i][1]).intValue();
					key = keyReportDataCached(tt, rptId, corpId, year, month, day, row,
											  col);
					BigDecimal data = null;

					if (a[i][2] instanceof BigDecimal)
					{
						data = (BigDecimal) a[i][2];
					}
					else if (a[i][2] instanceof Number)
					{
						// Non-BigDecimal numbers go through double and are cut to 4 decimals, so
						// 0.1 is stored as 0.1000 rather than its long binary expansion.
						data = new BigDecimal( ( (Number) a[i][2]).doubleValue());
						if (data.scale() > 4)
						{
							data = data.setScale(4, BigDecimal.ROUND_HALF_UP);
						}
					}
					else if (!(a[i][2] instanceof String))
					{
						continue;
					}
					reportDataCache.put(key, a[i][2] instanceof String ? a[i][2] : data);
				}
			}
		}
		catch (SQLException sqle)
		{
		}
	}

	//是否报表显示取值为空白 (根据报表类型)
	protected boolean isReportCellNotFound(int tt, int year, int month1, int day, String rptId, String corpId,
										   int r1, int r2, int c1, int c2)
	{
		return false;
	}

	/**
	 * 按缺省参数取表数据
	 * @param row int
	 * @param col int
	 * @return Object BigDecimal 或 String
	 */
	public final Object getReportData0(int row, int col)
	{
		return getReportData0(defaultReportDataTT, defaultReportId, defaultCorpId,
							  row, row, col, col, defaultYear, defaultMonth, defaultMonth2,
							  defaultDay, defaultDay2);
	}

	/**
	 * 按缺省参数取指定表的数据
	 * @param nTT int
	 * @param row int
	 * @param col int
	 * @return Object BigDecimal 或 String
	 */
	public final Object getReportData0(int nTT, int row, int col)
	{
		return getReportData0(nTT, defaultReportId, defaultCorpId, row, row, col, col,
							  defaultYear, defaultMonth, defaultMonth2,
							  defaultDay, defaultDay2);
	}

	private int[] getReportColAttr(String rptId) throws SQLException
	{
		if (rptColAttr == null)
		{
			rptColAttr = new Hashtable();
		}
		int[] colAttr = (int[]) rptColAttr.get(rptId);
		if (colAttr == null)
		{
			Object[][] a = JDBC.sqlSelect3("select rptcolid,attr from rptcol where " +
										   "rptid='" + String.valueOf(rptId).replace("'", "''") +
										   "' order by rptcolid");
			if (a == null)
			{
				a = new Object[0][];
			}
			// Pairs of (column id, attribute mask). A null attribute is stored as 0, and an empty
			// result is still cached for the report.
			colAttr = new int[a.length * 2];
			for (int i = 0; i < a.length; i++)
			{
				colAttr[i * 2] = ( (Number) a[i][0]).intValue();
				colAttr[i * 2 + 1] = a[i][1] != null ? ( (Number) a[i][1]).intValue() : 0;
			}
			rptColAttr.put(rptId, colAttr);
			return colAttr;
		}
		else
		{
			return colAttr;
		}
	}

	private Object[] getReportAttr(String rptId)
	{
		if (rptAttr == null)
		{
			rptAttr = new Hashtable();
		}
		Object[] rptAttr2 = (Object[]) rptAttr.get(rptId);
		if (rptAttr2 != null)
		{
			return rptAttr2;
		}
		try
		{
			rptAttr2 = JDBC.sqlSelect2("select rptname,rpttype from rptname where " +
									   "rptid='" + String.valueOf(rptId).replace("'", "''") + "'");
		}
		catch (SQLException ex)
		{
			ex.printStackTrace(Message.out);
		}
		// On failure or no row, an empty pair is cached, so the lookup is not retried.
		if (rptAttr2 == null)
		{
			rptAttr2 = new Object[2];
		}
		rptAttr.put(rptId, rptAttr2);
		return rptAttr2;
	}

	private boolean isDayReport(String rptId)
	{
		Object[] a = getReportAttr(rptId);
		if (a == null)
		{
			return false;
		}
		else if (a[1] instanceof Number && ( ( (Number) a[1]).intValue() & 1) != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 带参数取表数据
	 * @param tt int
	 * @param rptId String
	 * @param corpId String
	 * @param row1 int
	 * @param row2 int
	 * @param col1 int
	 * @param col2 int
	 * @param year int
	 * @param month1 int
	 * @param month2 int
	 * @param day1 int
	 * @param day2 int
	 * @return Object
	 */
	public final Object getReportData0(int tt, String rptId, String corpId,
									   int row1, int row2, int col1, int col2,
									   int year, int month1, int month2,
									   int day1, int day2)
	{
		//取出符合要求的数
		String[] corps = Utilities.splitString(corpId, ',');
		BigDecimal ret = null;

		boolean isDayReport = isDayReport(rptId);
		Message.debugPrintln("getReportData0:corpId=" + corpId +
							 ",day1=" + day1 + ",day2=" + day2 + ",month1=" + month1 +
							 ",month2=" + month2 + ",r1=" + row1 + ",r2=" + row2 + ",c1=" +
							 col1 + ",c2=" + col2 + ",isDayReport=" + isDayReport + ",rptId=" + rptId);
		for (int i = 0; i < corps.length; i++)
		{
			for (int month = month1; month <= month2; month++)
			{
				// Non-day reports read only day 0 of each month. Day reports run from day1 in the
				// first month (day 1 otherwise) to day2 in the last month (the month's last day
				// otherwise). Example: months 1-2, days 20-5 covers Jan 20-31 and Feb 1-5.
				for (int day = isDayReport ? (month != month1 ? 1 : day1) : 0;
					 day <= (isDayReport ?
							 (month != month2 ? Utilities.getDaysOfMonth(year, month) : day2
							  ) : 0); day++)
				{
					//装入缓存
					ensureReportDataCached(tt, rptId, corps[i], year, month, day);
					//检查是否需要对取值为空作特殊处理(根据不同的报表类型)
					if (isReportCellNotFound(tt, year, month, day, rptId, corps[i],
							 row1, row2, col1, col2))
					{
						// A true result ends the whole lookup with null.
						return null; //这里可以表达式顺利运算，只是结果为空
					}
					//按行列求和
					for (int row = row1; row <= row2; row++)
					{
						for (int col = col1; col <= col2; col++)
						{
							String cacheKey = keyReportDataCached(tt, rptId, corps[i], year,
								month, day, row, col);
							//返回值类型为混合型 BigDecimal 表示是数字, String 表示是字符串
							Object o = reportDataCache.get(cacheKey);
							if (o instanceof BigDecimal)
							{
								BigDecimal min = (BigDecimal) o;
								//现在是累加的
								ret = ret != null ? ret.add(min) : min;
							}
							else if (o instanceof String)
							{
								// A text cell is returned at once, and any sum built so far is
								// dropped.
								return o;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	private final Object getReportData0(Object[] oa)
	{
		// oa[0] must be a Boolean, and true switches to the other table: 0 when the default is
		// nonzero, else 1. oa[2] must be a Long or null.
		int tt = ( (Boolean) oa[0]).booleanValue() ?
			(defaultReportDataTT != 0 ? 0 : 1) : defaultReportDataTT;
		String rptId = defaultReportId;
		if (oa[1] instanceof String && ( (String) oa[1]).length() > 0)
		{
			rptId = (String) oa[1];
		}
		long rc = oa[2] != null ? ( (Long) oa[2]).longValue() : 0;
		String corpId = null;
		// rc packs four 16-bit fields: c1 in bits 48-63, c2 in 32-47, r1 in 16-31, r2 in 0-15. A
		// zero field takes the default row or column. Example: 0x0003000400010002 gives rows 1-2,
		// columns 3-4.
		int r1 = ( (int) (rc >> 16)) & 0xFFFF;
		if (r1 == 0)
		{
			r1 = defaultReportRow;
		}
		int r2 = ( (int) rc) & 0xFFFF;
		if (r2 == 0)
		{
			r2 = defaultReportRow;
		}
		int c1 = ( (int) (rc >> 48)) & 0xFFFF;
		if (c1 == 0)
		{
			c1 = defaultReportCol;
		}
		int c2 = ( (int) (rc >> 32)) & 0xFFFF;
		if (c2 == 0)
		{
			c2 = defaultReportCol;
		}
		int year = 0, month1 = -1, month2 = -1;
		int day1 = -1, day2 = -1;
		for (int i = 3; i < oa.length; i++)
		{
			if (oa[i] instanceof String
				&& ( (String) oa[i]).length() > 0)
			{
				corpId = (String) oa[i];
			}
			else if (oa[i] instanceof Number)
			{
				int k = ( (Number) oa[i]).intValue();
				// Numbers from 1901 to 2998 are the year. Other numbers fill month1, month2, day1,
				// day2 in that order, and extras are ignored. The last non-empty string becomes
				// corpId.
				if (k > 1900 && k < 2999)
				{
					year = k;
				}
				else if (month1 == -1)
				{
					month1 = k;
				}
				else if (month2 == -1)
				{
					month2 = k;
				}
				else if (day1 == -1)
				{
					day1 = k;
				}
				else if (day2 == -1)
				{
					day2 = k;
				}
			}
		}
		if (corpId == null)
		{
			corpId = defaultCorpId;
		}
		if (year == 0)
		{
			year = defaultYear;
		}
		// With no month or day given, all four come from the defaults. Otherwise a missing start
		// comes from the defaults and a missing end copies its start.
		if (month1 < 0 && month2 < 0 && day1 < 0 && day2 < 0)
		{
			month1 = defaultMonth;
			month2 = defaultMonth2;
			day1 = defaultDay;
			day2 = defaultDay2;
		}
		else
		{
			if (month1 == -1)
			{
				month1 = defaultMonth;
			}
			if (month2 == -1)
			{
				month2 = month1;
			}
			if (day1 == -1)
			{
				day1 = defaultDay;
			}
			if (day2 == -1)
			{
				day2 = day1;
			}
		}
		return getReportData0(tt, rptId, corpId, r1, r2, c1, c2, year, month1, month2, day1,
							  day2);
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c)
	{
		return getReportData0(new Object[]
							  {a, b, c});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d)
	{
		return getReportData0(new Object[]
							  {a, b, c, d});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f,
									  Object g)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f, g});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f,
									  Object g, Object i)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f, g, i});
	}

	/**
	 * 自对象取表函数
	 * @return Object
	 */
	public final Object getReportData(Object a, Object b, Object c, Object d, Object e, Object f,
									  Object g, Object i, Object j)
	{
		return getReportData0(new Object[]
							  {a, b, c, d, e, f, g, i, j});
	}
private PreparedStatement[] reportDataUpdateResolver;
	private JdbcUpdateRecord updateRptdata;
	private JdbcUpdateRecord updateRptdataT;

/*
 * Slot tt+1 holds the update statement, slot tt+2 the insert statement, for tt = 0, 3, 6.
 */
private final void prepareReportDataUpdateResolver(int tt)
        throws SQLException {
    if (tt != 0 && tt != 3 && tt != 6)
        throw new IllegalArgumentException(); //0,3,6
    if (reportDataUpdateResolver == null)
        reportDataUpdateResolver = new PreparedStatement[9];
    String rptdataName = RptDataName[tt / 3];
    Connection conn = JDBC.getDefaultJdbcConnection();
    if (reportDataUpdateResolver[tt + 1] == null) {
        String sql = new StringBuffer("update ").append(rptdataName)
                .append(" set data=? ") //1
                .append(" where year=? and month=? and day=? and corp=? and rptid=? and rptrowid=? and rptcolid=? ") //2-8
                .toString();
        reportDataUpdateResolver[tt + 1] = conn.prepareStatement(sql);
    }
    if (reportDataUpdateResolver[tt + 2] == null) {
        String sql = new StringBuffer("insert into ").append(rptdataName)
                .append("(year,month,day,corp,rptid,rptrowid,rptcolid,data)") //1-8
                .append(" VALUES (?,?,?,?,?,?,?,?)")
                .toString();
        reportDataUpdateResolver[tt + 2] = conn.prepareStatement(sql);
    }
}

private final void setParameterToReportDataUpdateResolver(int n, int year, int month, int day, String corp, String rptid, int rptrowid,
                                                          int rptcolid, BigDecimal data) throws SQLException {
    int index = 1;
    // update statements take the data first
    if (n == 1 || n == 4 || n == 7)
        if (data == null)
            reportDataUpdateResolver[n].setNull(index++, Types.INTEGER);
        else
            reportDataUpdateResolver[n].setBigDecimal(index++, data);
    reportDataUpdateResolver[n].setInt(index++, year);
    reportDataUpdateResolver[n].setInt(index++, month);
    reportDataUpdateResolver[n].setInt(index++, day);
    reportDataUpdateResolver[n].setString(index++, corp);
    reportDataUpdateResolver[n].setString(index++, rptid);
    reportDataUpdateResolver[n].setInt(index++, rptrowid);
    reportDataUpdateResolver[n].setInt(index++, rptcolid);
    // insert statements take the data last
    if (n == 2 || n == 5 || n == 8)
        if (data == null)
            reportDataUpdateResolver[n].setNull(index++, Types.INTEGER);
        else
            reportDataUpdateResolver[n].setBigDecimal(index++, data);
}

/**
 * Write report data to the database: update the record, or insert it if none was updated.
 * If the "SQL exception" occurs, the caller should perform "rollback".
 *
 * @param tt index of the report data table: 0, 1, 2.
 */
private final void setReportData(BigDecimal data, int tt, int year, int month, int day, String corp, String rptid, int rowid, int colid)
        throws SQLException {
    int n;
    prepareReportDataUpdateResolver(n = tt * 3); //0,3,6
    // 1.first try to update
    setParameterToReportDataUpdateResolver(n + 1, year, month, day, corp, rptid, rowid, colid, data); //1,4,7
    if (reportDataUpdateResolver[n + 1].executeUpdate() == 0) {
        // 2.Update failed, try to insert
        setParameterToReportDataUpdateResolver(n + 2, year, month, day, corp, rptid, rowid, colid, data); //2,5,8
        reportDataUpdateResolver[n + 2].executeUpdate();
    }
}

private final void setReportTextData(String txt, int tt, int year, int month, int day, String corp, String rptid, int rowid, int colid)
        throws SQLException {
    JdbcUpdateRecord jr;
    if (tt != 0) {
        if (updateRptdataT == null)
            updateRptdataT = new JdbcUpdateRecord("rpttextdatathou");
        jr = updateRptdataT;
    } else {
        if (updateRptdata == null)
            updateRptdata = new JdbcUpdateRecord("rpttextdata");
        jr = updateRptdata;
    }
    jr.setNonInsert(txt == null);
    Hashtable fld = new Hashtable();
    fld.put("year", new Short((short) year));
    fld.put("month", new Short((short) month));
    fld.put("day", new Short((short) day));
    fld.put("corp", corp);
    fld.put("rptid", rptid);
    fld.put("rptrowid", new Short((short) rowid));
    fld.put("rptcolid", new Short((short) colid));
    if (txt != null)
        fld.put("data", txt);
    jr.updateRecord(fld);
}


protected final void setReportData0(BigDecimal data, int tt, String rptid, String corp, int rptrow1, int rptrow2, int rptcol1, int rptcol2, int year, int month1, int month2, int day1, int day2) {
    Message.debugPrintln(new StringBuffer("Tac.setReportData0:value=").append(data).append(",day1=").append(day1)
                                 .append(",day2=").append(day2)
                                 .append(",month1=").append(month1)
                                 .append(",month2=").append(month2).toString());
    String[] corps = Utilities.splitString(corp, ',');
    boolean isDayReport = isDayReport(rptid);
    for (int c = 0; c < corps.length; c++) {
        for (int m = month1; m <= month2; m++) {
            for (int d = isDayReport ? (m != month1 ? 1 : day1) : 0; d <= (isDayReport ? (m != month2 ? Utilities.getDaysOfMonth(year, m) : day2) : 0); d++) {
                ensureReportDataCached(tt, rptid, corps[c], year, m, d);
                for (int i = rptrow1; i <= rptrow2; i++) {
                    for (int j = rptcol1; j <= rptcol2; j++) {
                        String key = keyReportDataCached(tt, rptid, corps[c], year, m, d, i, j);
                        Object currentObj = reportDataCache.get(key);
                        //Modify cache first.
                        if (data == null) {
                            try {
                                reportDataCache.remove(key);
                            } catch (Exception ce) {
                            }
                            if (currentObj == null)
                                continue;//cache is not modified, needn't to write the database.
                        } else {
                            if (currentObj instanceof BigDecimal && data.compareTo((BigDecimal) currentObj) == 0)
                                continue;//cache is not modified, needn't to write the database.
                            reportDataCache.put(key, data);
                        }
                        //Then write the database
                        try {
                            setReportData(data, tt, year, m, d, corps[c], rptid, i, j);
                        } catch (SQLException e) {
                            if (MainApp.isDebug)
                                e.printStackTrace(Message.out);
                            else
                                Message.out.println(e);
                        }
                    } //end of 2 for
                } //end of 1 for
            }
        }
    }
}

/**
 * Set a report form data at the default report, row and column.
 */
protected final void setReportData0(BigDecimal data) {
    setReportData0(data, defaultReportDataTT, defaultReportId, defaultCorpId, defaultReportRow, defaultReportRow, defaultReportCol, defaultReportCol, defaultYear, defaultMonth, defaultMonth, defaultDay, defaultDay);
}

public final void setReportData0(BigDecimal data, int tt, int row, int col) {
    setReportData0(data, tt, defaultReportId, defaultCorpId, row, row, col, col, defaultYear, defaultMonth, defaultMonth, defaultDay, defaultDay);
}

protected final void setReportTextData0(String str) {
    setReportTextData0(str, defaultReportDataTT, defaultReportRow, defaultReportCol);
}

protected final void setReportTextData0(String str, int tt, int row, int col) {
    try {
        setReportTextData(str, tt, defaultYear, defaultMonth, defaultDay, defaultCorpId, defaultReportId, row, col);
    } catch (SQLException e) {
        Message.out.println(new StringBuffer("setReportTextData:").append(str).toString());
        Message.printException(e, MainApp.isDebug);
    }
}

/**
 * Returns the highest N among the gattrN columns of the balance or ivoucher table; cached once found.
 */
private int getCountGAttr(boolean balance) {
    String tablename;
    if (balance) {
        if (countBalanceGAttr >= 0)
            return countBalanceGAttr;
        tablename = "balance";
    } else {
        if (countIVoucherGAttr >= 0)
            return countIVoucherGAttr;
        tablename = "ivoucher";
    }
    int count = 0;
    try {
        Connection conn = JDBC.getDefaultJdbcConnection();
        DatabaseMetaData meta = conn.getMetaData(); //Metadata
        boolean hasUpper = false;
        try {
            hasUpper = meta.storesUpperCaseIdentifiers();
        } catch (Exception epp) {
            Message.out.println(epp);
        }
        ResultSet rs = meta.getColumns(null, null, hasUpper ? tablename.toUpperCase() : tablename, null);
        try {
            while (rs.next()) {
                String colName = rs.getString(4).toLowerCase();
                if (colName.startsWith("gattr")) {
                    try {
                        int index = Integer.parseInt(colName.substring(5));
                        if (index > count)
                            count = index;
                    } catch (Exception ep) {
                    }
                }
            }
        } finally {
            try {
                rs.close();
            } catch (Throwable epp) {
            }
        }
    } catch (Exception ep) {
        ep.printStackTrace();
    }
    if (balance) {
        countBalanceGAttr = count;
        return count;
    }
    countIVoucherGAttr = count;
    return count;
}

/*
 * Cache key: year from bit 40 up, month in bits 32-39, bit 31 set for voucher data,
 * code tags in the low bits.
 */
private static final Long keyBalanceDataCached(int year, int month, int tags, boolean balance) {
    long key = (long) (tags) | (((long) year) << 40) | (((long) month) << 32) | (balance ? 0L : (1L << 31));
    return new Long(key);
}

private static final int yearFromKeyBalanceData(long key) {
    return (int) (key >> 40);
}

private static final int monthFromKeyBalanceData(long key) {
    return (int) (key >> 32 & 0xFF);
}

private static final int tagsFromKeyBalanceData(long key) {
    return (int) (key & 0xFFFFFFFFL);
}

/**
 * Returns the cache key of the sums grouped by the tagged codes for the given period,
 * reusing a cached grouping that covers the tags or loading one from the database.
 */
private Long getBalanceDataCached(int year, int month, int tags, boolean balance) {
    int minTag = bitBalanceCodeTag(minBalanceCacheTags);
    tags |= minTag | 1;
    Long res = null;
    int tinyestCodeCount = 32;
    if (balanceDataCache == null)
        balanceDataCache = new Hashtable();
    else {
        for (Enumeration en = balanceDataCache.keys(); en.hasMoreElements(); ) {
            Object bil = en.nextElement();
            long l = ((Long) bil).longValue();
            if (yearFromKeyBalanceData(l) != year ||
                    monthFromKeyBalanceData(l) != month || (tagsFromKeyBalanceData(l) & tags) != tags
                    || ((l & (1L << 31)) != 0) == balance)
                continue;
            int n = Utilities.countBits(tagsFromKeyBalanceData(l));
            if (n < tinyestCodeCount || res == null) {
                res = (Long) bil;
                tinyestCodeCount = n;
            }
        }
    }
    if (res != null)
        return res;
    String groupCols = null;
    for (int i = 0; i < 26; i++) {
        if ((tags & (1 << i)) == 0)
            continue;
        String col = new StringBuffer(new String(new char[]{(char) ('a' + i)})).append("code").toString();
        if (i == 6) {
            //special code:search all gattr
            int gattrcount = getCountGAttr(balance);
            String op = JDBC.currentDatabaseType != 4 ? "+" : "||";
            for (int j = 1; j <= gattrcount; j++) {
                col = new StringBuffer(col).append(op).append("'<'").append(op).append("gattr").append(j).append(op).append("'>'").toString();
            }
        }
        if (groupCols == null)
            groupCols = col;
        else
            groupCols = new StringBuffer(groupCols).append(",").append(col).toString();
    }
    String sql;
    if (balance)
        sql = new StringBuffer("select ").append(groupCols).append(",")
                .append("SUM(rmbdebit),SUM(rmbcredit),SUM(rmbbalance),")
                .append("SUM(fcydebit),SUM(fcycredit),SUM(fcybalance),")
                .append("SUM(usddebit),SUM(usdcredit),SUM(usdbalance),")
                .append("SUM(qtydebit),SUM(qtycredit),SUM(qtybalance) ")
                .append(" from balance where year=").append(year)
                .append(" and month=").append(month)
                .append(" group by ").append(groupCols).toString();
    else {
        sql = new StringBuffer("select ").append(groupCols).append(",")
                .append("SUM(ivoucher.rmb*((vdc+1)/2)) as rmbdebit,SUM(ivoucher.rmb*((1-vdc)/2)) as rmbcredit,SUM(ivoucher.rmb*vdc) as rmb,")
                .append("SUM(ivoucher.fcy*((vdc+1)/2)) as fcydebit,SUM(ivoucher.fcy*((1-vdc)/2)) as fcycredit,SUM(ivoucher.fcy*vdc) as fcy,")
                .append("SUM(ivoucher.usd*((vdc+1)/2)) as usddebit,SUM(ivoucher.usd*((1-vdc)/2)) as usdcredit,SUM(ivoucher.usd*vdc) as usd,")
                .append("SUM(ivoucher.qty*((vdc+1)/2)) as qtydebit,SUM(ivoucher.qty*((1-vdc)/2)) as qtycredit,SUM(ivoucher.qty*vdc) as qty ")
                .append(" from ivoucher where year=").append(year)
                .append(" and month=").append(month)
                .append(" group by ").append(groupCols).toString();
    }
    if (MainApp.isDebug)
        System.out.println(sql);
    res = keyBalanceDataCached(year, month, tags, balance);
    try {
        Object[][] data = JDBC.sqlSelect3(sql);
        if (data != null)
            balanceDataCache.put(res, data);
    } catch (SQLException sqle) {
        Message.out.println(sqle);
    }
    if (balanceDataCache.get(res) == null)
        balanceDataCache.put(res, new Object[0][]);
    return res;
}

/*--------------- Obtained account information -------------------------------------*/
private Object[][] acodeTable;      //buffer acode table.

private int findACodeIndex(String acode) {
    if (acodeTable == null) {
        try {
            acodeTable = JDBC.sqlSelect3("select acode,dc from acode order by acode");
        } catch (Exception e) {
            Message.out.println(e);
        }
    }
    return Utilities.binarySearch(acodeTable, acode);
}

private int findACodeDC(String acode) {
    int i = findACodeIndex(acode);
    if (i < 0 || !(acodeTable[i][1] instanceof Number))
        return 0;
    return ((Number) acodeTable[i][1]).intValue();
}

private static final String[] balanceDataField1 = new String[]{
        "rmb", "fcy", "usd", "qty", "qtx"
};
private static final String[] balanceDataField2 = new String[]{
        "debit", "credit", "balance"
};

//Map a field name such as "rmbdebit" to its index in the balance data row, or -1
private static final int mapBalanceDataField(String field, boolean balance) {
    int i, j;
    try {
        i = Utilities.findAtStringArrayNoCase(balanceDataField1, field.substring(0, 3));
        if (i < 0)
            return -1;
        if (!balance && field.length() == 3)
            j = 2;
        else {
            j = Utilities.findAtStringArrayNoCase(balanceDataField2, field.substring(3));
            if (j < 0)
                return -1;
        }
    } catch (Exception e) {//IndexOutOfBounds also gives -1
        return -1;
    }
    return 3 * i + j;
}

/**
 * Parses a code filter such as "1001b:01c:02", where the lowercase letter before each ':'
 * names the next section, and fills the vector with "a1001", "b01", "c02".
 * Returns the bit mask of the sections found.
 */
public static int parseBalanceCodeFilter(String str, Vector ret, int mask) {
    if (str == null)
        return 0;
    char sect = 'a';
    boolean sect1 = true;
    int tags = 0;
    for (int k = 0, k2 = k; ; ) {
        int k1 = str.indexOf(':', k2);
        if (k1 < 0 || (k1 > k2 && Character.isLowerCase(str.charAt(k1 - 1)))) {
            String path;
            if (k1 < 0) {  //the last section takes the rest
                path = str.substring(k);
            } else {
                path = str.substring(k, k1 - 1);
                k = k1 + 1;
            }
            int len = path.length();
            if (len > 0 && !path.equals("*") && !path.equals("%") && (mask & 1 << (sect - 'a')) == 0) {
                ret.addElement(new StringBuffer().append(sect).append(path).toString());
                tags |= 1 << (sect - 'a');
            } else if (!sect1)
                tags |= 1 << (sect - 'a');
            if (k1 > k2) {
                sect = str.charAt(k1 - 1);
                sect1 = false;
            }
        }
        if (k1 < 0)
            break;
        k2 = k1 + 1;
    }
    return tags;
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
private BigDecimal getBalance0(Object[] val) {
    return getBalance0(val, true);
}

private BigDecimal getVoucherData0(Object[] val) {
    return getBalance0(val, false);
}

/**
 * The first argument is a number, the second the account code. Of the others, strings are
 * either a field name (such as rmbbalance) or path conditions joined with "&"; numbers are
 * a year (1901-2999) or up to two months (0-16).
 */
private BigDecimal getBalance0(Object[] val, boolean balance) {
    int dc = val[0] != null ? ((Number) val[0]).intValue() : 0;
    String acode = val[1] != null ? val[1].toString() : null;
    String path = null;
    String fieldName = balance ? "rmbbalance" : "rmb"; //The name of the field, the default is rmbbalance, or rmb for voucher data
    int year = 0, month1 = -1, month2 = -1;
    for (int i = 2; i < val.length; i++) {
        if (val[i] == null)
            continue;
        if (val[i] instanceof String) {
            int k = mapBalanceDataField((String) val[i], balance);
            if (k >= 0)
                fieldName = (String) val[i];
            else {
                if (path == null)
                    path = (String) val[i];
                else
                    path = new StringBuffer(path).append("&").append((String) val[i]).toString();
            }
        } else if (val[i] instanceof Number) {
            int num = ((Number) val[i]).intValue();
            if (num > 1900 && num < 3000 && year == 0)
                year = num;
            if (num >= 0 && num <= 16) {
                if (month1 == -1)
                    month1 = num;
                else if (month2 == -1)
                    month2 = num;
            }
        }
    }
    return getBalance0(balance, dc, acode, path, fieldName, year, month1, month2);
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition) {
    return getBalance0(new Object[]{acodepath_, condition});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time) {
    return getBalance0(new Object[]{acodepath_, condition, time});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option, fieldName});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown, Object unknown2) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown, unknown2});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition) {
    return getVoucherData0(new Object[]{acodepath_, condition});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time) {
    return getVoucherData0(new Object[]{acodepath_, condition, time});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option, fieldName});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown, Object unknown2) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown, unknown2});
}

/**
 * Get data.
 * For vdc 1 or -1: sum(field) over the condition and vdc=vdc; otherwise sum(vdc*field) over the condition.
 */
public BigDecimal getVoucherDataX(int vdc, String field, String condition) throws SQLException {
    String step_1 = field;
    if (vdc != 1 && vdc != -1)
        step_1 = new StringBuffer("vdc*").append(field).toString();
    String sql = new StringBuffer("select sum(").append(step_1).append(") from ivoucher where ").append(condition)
            .append((vdc != 1 && vdc != -1) ? "" : new StringBuffer(" and vdc=").append(vdc).toString())
            .toString();
    Message.debugPrintln(new StringBuffer("getVoucherDataX:").append(sql).toString());
    return Type.toBigDecimal((Number) JDBC.sqlSelect1(sql));
}

/**
 * Get data for the account codes and the period from year1/month1 to year2/month2.
 * For vdc 1 or -1: sum(field) with vdc=vdc; otherwise sum(vdc*field).
 */
public BigDecimal getVoucherDataX(int vdc, String field, String acodepath, int year1, int month1,
                                  int year2, int month2, String condition) throws SQLException {
    condition = JDBC.addLikeFilter(condition, "and", "acode", acodepath);
    String step_1 = new StringBuffer("year*16+month between ").append((year1 * 16 + month1)).append(" and ").append((year2 * 16 + month2)).toString();
    if (condition == null)
        condition = step_1;
    else
        condition = new StringBuffer("(").append(condition).append(") and ").append(step_1).toString();
    return getVoucherDataX(vdc, field, condition);
}

/*------------  Support functions  --------------------------------------------------------------*/

/**
 * Drop the cached report and balance data, for use when a lot of data has been cached.
 */
public void closeCachedData() {
    reportDataCache = null;
    balanceDataCache = null;
}

public void close() {
    closeRwObject();
    if (reportDataUpdateResolver != null) {
        for (int i = 0; i < reportDataUpdateResolver.length; i++)
            try {
                reportDataUpdateResolver[i].close();
            } catch (Exception ekk) {
            }
    }
    if (updateRptdata != null)
        updateRptdata.close();
    if (updateRptdataT != null)
        updateRptdataT.close();
    if (prepareVoucher != null)
        prepareVoucher.close();

    reportDataUpdateResolver = null;
}

protected void finalize() throws Throwable {
    close();
}

    public static final Object[][][] openData(final String tablename, final String where) {
        try {
            String tblid = JDBC.loadCacheableString("select tblid from tbldef where tblname='" + tablename + "'");
            Object[] fields = JDBC.sqlSelect2("select fldname from flddef where tblid =" + tblid);
            if (fields == null) {
                return null;
            }
            String f = "";
            for (int i = 0; i < fields.length; i++) {
                f = (i == 0) ? (String) fields[i] : f + "," + fields[i];
            }
            Object[][] data = JDBC.loadCacheableValues("select " + f + " from " + tablename + " where " + where);
            Object[][][] ret = new Object[data.length][fields.length][2];
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < fields.length; j++) {
                    ret[i][j][0] = fields[j];
                    ret[i][j][1] = data[i][j];
                }
            }
            return ret;
        } catch (Exception ex) {
            return null;
        }
    }

    public static final Object getData(final Object data[][][], int row, final String field) {
        if (data == null) {
            return null;
        }
        for (int i = 0; i < data[row].length; i++) {
            if (data[row][i][0].equals(field)) {
                return data[row][i][1];
            }
        }
        return null;
    }

    public static final Object createVoucher() {
        VoucherDialog vdialog = new VoucherDialog();
        vdialog.showDialog("生成凭证");
        return null;

    }

    public static final Object GFIELD(Table t, String s) {
        DataSet d = t.getDataSet();
        int row = d.row();
        return t.getCellDisplayValue(row, s);
    }

    public static final void MsgBox(String s) {
        Message.showErrorDialog(s);
    }

    public static final Object getRate(Object fcode, int type) {
        Object obj = null;
        String fieldName = "";
        try {
            if (type == 0) {
                fieldName = "uexrate";
            } else if (type == 1) {
                fieldName = "rexrate";
            }
            String sql = "select " + fieldName + " from fexrate where fcode='" + fcode + "' order by fdate";
            obj = sqlSelect1(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    public static final void TOLINE(Table t, String items) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj = t.getCellValue(i, "item");
                if (obj.equals(items)) {
                    return;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return;
    }

    public static final Object BTOTAL(Table t, Object obj, String items, boolean flag) {
        try {
            if (obj == null) {
                return null;
            }
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (obj1.equals(items)) {
                    TableColumn column = t.getColumn("btotal");
                    column.setDataSetValueAt(d, obj);
                    t.setCellValue(column, obj, true);
                    d.post();
                    return obj;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final BigDecimal BTOTALF(Table t, String items, String ip, boolean flag) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            long sum = 0;
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.indexOf(String.valueOf(obj1)) >= 0) {
                    BigDecimal value = d.getBigDecimal("fsum");
                    sum += value.longValue();
                }
                if (ip.equals(obj1)) {
                    TableColumn column = t.getColumn("fsum");
                    column.setDataSetValueAt(d, BigDecimal.valueOf(sum));
                    t.setCellValue(column, BigDecimal.valueOf(sum), true);
                    d.post();
                    return BigDecimal.valueOf(sum);
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final Object BTOTALA(Table t, Object value, String items, String column) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.equals(obj1)) {
                    TableColumn tcolumn = t.getColumn(column);
                    tcolumn.setDataSetValueAt(d, value);
                    t.setCellValue(tcolumn, value, true);
                    d.post();
                    return value;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final BigDecimal BTOTALU(Table t, String items, String ip, boolean flag) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            long sum = 0;
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.indexOf(String.valueOf(obj1)) >= 0) {
                    BigDecimal value = d.getBigDecimal("usum");
                    sum += value.longValue();
                }
                if (ip.equals(obj1)) {
                    TableColumn column = t.getColumn("usum");
                    column.setDataSetValueAt(d, BigDecimal.valueOf(sum));
                    t.setCellValue(column, BigDecimal.valueOf(sum), true);
                    d.post();
                    return BigDecimal.valueOf(sum);
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final BigDecimal BTOTALR(Table t, String items, String ip, boolean flag) {
        try {
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            long sum = 0;
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (items.indexOf(String.valueOf(obj1)) >= 0) {
                    BigDecimal value = d.getBigDecimal("rsum");
                    sum += value.longValue();
                }
                if (ip.equals(obj1)) {
                    TableColumn column = t.getColumn("rsum");
                    column.setDataSetValueAt(d, BigDecimal.valueOf(sum));
                    t.setCellValue(column, BigDecimal.valueOf(sum), true);
                    d.post();
                    return BigDecimal.valueOf(sum);
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final Object BTOTALB(Table t, Object obj, String items, boolean flag) {
        try {
            if (obj == null) {
                return null;
            }
            DataSet d = t.getDataSet();
            int total = d.getRowCount();
            d.row();
            d.first();
            for (int i = 0; i < total; i++) {
                Object obj1 = t.getCellValue(i, "item");
                if (obj1.equals(items)) {
                    TableColumn column = t.getColumn("brate");
                    column.setDataSetValueAt(d, obj);
                    t.setCellValue(column, obj, true);
                    d.post();
                    return obj;
                }
                d.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final String curUserCode() {
        return ErpdataConfig.currentConfig.curUserCode;
    }

// ----------------------------------------------------------------------------
// 基本函数
// ----------------------------------------------------------------------------
    public static final int mod(int i1, int i2) {
        if (i2 != 0) {
            return i1 % i2;
        } else {
            return 0;
        }
    }

    public static final boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        return false;
    }

    public static final BigDecimal toCur(Object n) {
        return toCur(n, 2);
    }

    public static final BigDecimal toCur(Object n, int scale) {
        BigDecimal ret = null;
        if (n instanceof Number) {
            Number n1 = (Number) n;
            ret = (BigDecimal) Type.toNumber(n1, BigDecimal.class);
        } else if (n instanceof String) {
            try {
                String s = ((String) n).trim();
                ret = new BigDecimal(s);
            } catch (Exception e) {
            }
        }
        if (ret != null) {
            return ret.setScale(scale, BigDecimal.ROUND_HALF_UP);
        } else {
            return ret;
        }
    }

    public static final int toInt(Object n) {
        int ret;
        if (n instanceof Number) {
            Number n1 = (Number) n;
            ret = n1.intValue();
        } else if (n instanceof String) {
            try {
                String s = ((String) n).trim();
                ret = Integer.parseInt(s);
            } catch (Exception e) {
                ret = 0;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    public static final String toString(Object obj) {
        if (obj instanceof java.util.Date) {
            return Utilities.dateToString((java.util.Date) obj);
        }
        if (obj != null) {
            return obj.toString();
        }
        return null;

    }

    public static final String toformatStr(Object obj) // 将数字转换为货币格式字符串
    {
        if (obj instanceof java.math.BigDecimal) {
            return Utilities.format((BigDecimal) obj, 2, 4, 1);
        } else if (obj instanceof Integer) {
            return Utilities.format(((Integer) obj).intValue(), 2, 4, true);

        }
        return null;

    }

    public static final java.util.Date toDate(int year, int month, int day) {
        return Utilities.toDate(year, month, day);
    }

    public static final java.util.Date toDate(String str) {
        return Utilities.toDate(str);
    }

    public static final int toDay(java.util.Date date1, java.util.Date date2) {
        int days = 0;
        long dd = 0;
        long ll = 0;
        try {
            dd = date1.getTime() - date2.getTime();//毫秒数
            ll = dd / 1000 / 60 / 60 / 24; //天数
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String s = String.valueOf(ll);
        days = Integer.parseInt(s);
        return days;
    }

    public static void main(String args[]) {
        System.out.println(toDay(toDate("2007-05-09"), toDate("2007-05-01")));
    }

// ----------------------------------------------------------------------------
// 取数函数
// ----------------------------------------------------------------------------
    /**
     * 取凭证数据 (getVoucherDataByDay 的快捷方式)。
     *
     * @param qcode 科目代码条件
     * @param field 取数字段
     * @return 取得的数字，出错时返回 null。
     */
    public final Number getVoucherDataByDay(String qcode, int vdc, String field) {
        return getVoucherDataByDay(qcode, vdc, field, defaultYear, defaultMonth, defaultDay, defaultDay);

    }

    public final static Number getVoucherDataByDay(String qcode, int vdc, String field, int year, int month, int day1, int day2) {
        Vector v = new Vector();
        parseBalanceCodeFilter(qcode, v, 0);
        String qstr;
        if (vdc == 0) {
            qstr = "*vdc";
        } else {
            qstr = "";
        }

        field += qstr;

        String dq = JDBC.sqlDateConstant(year, month, day1);
        String dq2 = JDBC.sqlDateConstant(year, month, day2);
        String sql = "select SUM(" + field + ") from ivoucher where vdate between "
                + dq + " and " + dq2;
        if (vdc != 0) {
            sql += " and vdc=" + vdc;
        }

        for (int i = 0; i < v.size(); i++) {
            String cc = (String) v.elementAt(i);
            if (cc.length() < 2) {
                continue;
            }
            char typ = cc.charAt(0);
            if (typ >= 'a' && typ <= 'z') {
                sql += " and " + typ + "code like '" + cc.substring(1) + "'";
            }
        }
        if (MainApp.isDebug) {
            Message.out.println(sql);
        }
        try {
            Object obj = JDBC.sqlSelect1(sql);
            if (obj instanceof Number) {
                return (Number) obj;
            }

        } catch (SQLException ex) {
            Message.printException(ex, false);
            return null;
        }
        return null;
    }

// ----------------------------------------------------------------------------
// 和界面相关的函数集合
// ----------------------------------------------------------------------------
    public static final double askTextAsDouble(String title, String prompt) {
        return DialogPanel.askTextAsDouble(title, prompt);
    }

    public static final String askText(String title, String prompt) {
        return DialogPanel.askText(title, prompt, null, 40);
    }

    public static final void printMessage(Object msg) {
        Message.out.print(msg);
    }

    public static final void printlnMessage(Object msg) {
        Message.out.println(msg);
    }

    public static final void printlnMessage() {
        Message.out.println();
    }

    public static final void debugPrintln(Object obj) {
        if (MainApp.isDebug) {
            Message.out.println(obj);
        }
    }

    public static final void showInformationDialog(String title, String message) {
        Message.showInformationDialog(title, message);
    }

    public static final int showQuestionDialog(String title, String message) {
        return Message.showQuestionDialog(title, message);
    }

// ----------------------------------------------------------------------------
// 数组相关函数
// ----------------------------------------------------------------------------
    public static final int arrayLength(Object array) {
        if (isArray(array)) {
            return Array.getLength(array);
        } else {
            return 0;
        }
    }

    public static final boolean isArray(Object obj) {
        if (obj == null) {
            return false;
        }
        Class class1 = obj.getClass();
        if (class1.isArray()) {
            return true;
        }
        return false;
    }

    public static final Object getArrayElement(Object array, int index) {
        if (isArray(array)) {
            return Array.get(array, index);
        } else {
            return null;
        }
    }

    public static final void setArrayElement(Object array, int index, Object value) {
        if (isArray(array)) {
            Array.set(array, index, value);
        }
    }

// ----------------------------------------------------------------------------
// 字符串相关函数
// ----------------------------------------------------------------------------
    public static final String stringLeft(String s, int length) {
        if (s == null) {
            return s;
        }
        if (length < s.length()) {
            return s.substring(0, length);
        }
        return s;
    }

    public static final String stringMid(String s, int postion) {
        if (s == null) {
            return s;
        }
        if (postion < s.length()) {
            return s.substring(postion);
        }
        return null;
    }

    public static final String stringRight(String s, int length) {
        if (s == null) {
            return null;
        }
        int c = s.length() - length;
        if (c <= 0) {
            return s;
        }
        return s.substring(c);
    }

    public static final boolean StrLike(String str1, String str2) {
        int c = str1.indexOf(str2);
        if (c >= 0) {
            return true;
        }
        return false;
    }

    public static final String stringMid(String s, int start, int end) {
        if (s == null) {
            return null;
        }

        if (end >= s.length()) {
            return s.substring(start);
        }
        return s.substring(start, end);
    }

    public static final int stringLength(String s) {
        if (s != null) {
            return s.length();
        }
        return 0;
    }

// ----------------------------------------------------------------------------
    /**
     * 构造满足 year 和 month 的 SQL 语句片段。
     *
     * @param year 年度，可以为 0 (表示默认年度)。
     * @param month1 开始月份，可以为 0 (表示默认月份)。
     * @param month2 结束月份，可以为 0 (表示默认值，等于 month1)。
     * @param yearfield 年度字段名。给 null 表示使用默认字段名 "year"。
     * @param monthfield 月份字段名。给 null 表示使用默认字段名 "month"。
     * @return 月份区间的 SQL 条件片断。
     */
    public final String buildDateFilter(int year, int month1, int month2, String yearfield, String monthfield) {
        if (year == 0) {
            year = defaultYear;
        }
        if (month1 == 0) {
            month1 = defaultMonth;
        }
        if (month2 == 0) {
            month2 = month1;
        }
        if (yearfield == null) {
            yearfield = "year";
        }
        if (monthfield == null) {
            monthfield = "month";
        }

        String s;
        if (month1 == month2) {
            s = yearfield + '=' + year + " and " + monthfield + '=' + month1;
        } else {
            s = yearfield + '=' + year + " and " + monthfield + " between "
                    + month1 + " and " + month2;
        }

        return s;
    }

    /**
     * 取凭证编码类数据函数。 <P>
     *
     * 根据凭证编码 (rcode) 范围、辅助核算编码 (acode)、bcode、年度及月份区间等条件，
     * 合计凭证表 (ivoucher) 与 jvoucher 表中满足条件的数据。
     *
     * @param rcode 凭证编码条件
     * @param acode 辅助核算编码条件
     * @return 合计结果，不是数字时返回 null。
     */
    public final Number getCashData(String rcode, String acode) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, (String) null, 0, 0, 0, 0, true);
    }

    public final Number getCashData(String rcode, String acode, String bcode) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, bcode, 0, 0, 0, 0, true);
    }

    public final Number getCashData(String rcode, String acode, int month1, int month2) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, (String) null, 0, month1, month2, 0, true);
    }

    public final Number getCashData(String rcode, String acode, String bcode, int month1, int month2) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        return getCashData(rcode, acode, bcode, 0, month1, month2, 0, true);
    }

    public final Number getCashData(String rcodes, String acode, String bcode, int year, int month1, int month2, int action, boolean rmb) throws SQLException, TacErrorException, melrarix.util.Type.TypeErrorException, InvocationTargetException, IllegalAccessException, CloneNotSupportedException {
        String codec, rmbc;

        acode = Utilities.replaceAccessStyleSqlPattern(acode);
        rcodes = Utilities.replaceAccessStyleSqlPattern(rcodes);

        String datefilter = buildDateFilter(year, month1, month2, null, null);
        if (action == 1 || action == -1) {
            datefilter += " and vdc=" + action;
            codec = "rmb";
            rmbc = "jvoucher.rmb";
        } else {
            codec = "vdc*rmb";
            rmbc = "vdc*jvoucher.rmb";
        }//if
        if (acode != null) {
            datefilter += " and acode like '" + acode + "'";
        }
        if (bcode != null) {
            datefilter += " and bcode like '" + bcode + "'";
        }

        String sql1 = "select SUM(" + codec
                + ") from ivoucher where rcode like '" + rcodes + "' and " + datefilter;
        String rowId = "id";
        // database type 4 identifies ivoucher rows by rowid
        if (JDBC.currentDatabaseType == 4) {
            rowId = "rowid";
        }
        String sql2 = "select SUM(" + rmbc + ") from ivoucher,jvoucher"
                + " where ivoucher." + rowId + "=jvoucher.vid and jvoucher.rcode like '" + rcodes + "'"
                + " and " + datefilter;
        Object result1 = JDBC.sqlSelect1(sql1);
        Object result2 = JDBC.sqlSelect1(sql2);
        if (MainApp.isDebug) {
            Message.out.println(sql1 + ":" + result1);
            Message.out.println(sql2 + ":" + result2);
        }
        Object result = tacOp2(48, result1, result2);
        if (result instanceof Number) {
            return (Number) result;
        }
        return null;
    }

    public static final void messageBox(String title, String message) {
        Message.showInformationDialog(title, message);
    }

    /**
     * 取数据集某列的值。row 为 -1 时取当前行。
     */
    public static final Object getDataSetColumnValue(DataSet dataSet, int row, String column) {
        try {
            Variant v = new Variant();
            if (row == -1) {
                dataSet.getVariant(column, v);
            } else {
                dataSet.getVariant(column, row, v);
            }
            return v.getAsObject();
        } catch (Exception ex) {
            Message.printException(ex, MainApp.isDebug);
            return null;
        }
    }

    public static final Object getDataSetColumnValue(DataSet dataSet, String column) {
        return getDataSetColumnValue(dataSet, -1, column);
    }

    public static final Number toNumber(Object obj) {
        if (obj == null || obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof String) {
            String s = (String) obj;
            if (s.indexOf('.') < 0) {
                try {
                    return Integer.valueOf(s.trim());
                } catch (Exception e) {
                }
            } else {
                try {
                    return Double.valueOf(s.trim());
                } catch (Exception e) {
                }
            }
        } else if (obj instanceof Character) {
            return Integer.valueOf(((Character) obj).charValue());
        }
        return Integer.valueOf(0);
    }

    public static final char toChar(Object obj) {
        if (obj instanceof Number) {
            return (char) ((Number) obj).intValue();
        }
        if (obj instanceof String && ((String) obj).length() > 0) {
            return ((String) obj).charAt(0);
        }
        return '\0';
    }

    /**
     * 从工资数据表 (salarydata) 合计指定字段。
     */
    public static final Number getGzData(int year, int month1, int month2, String field, String bcode) {
        String mq = (month1 != month2) ? "month between " + month1 + " and " + month2
                : "month=" + month1;
        String sql = "select sum(" + field + ") from salarydata where year=" + year + " and " + mq;
        if (bcode != null) {
            sql += " and bcode like '" + Utilities.replaceAccessStyleSqlPattern(bcode) + "'";
        }
        if (MainApp.isDebug) {
            Message.out.println(sql);
        }
        try {
            return (Number) JDBC.sqlSelect1(sql);
        } catch (Exception ex) {
            Message.printException(ex, MainApp.isDebug);
            return null;
        }
    }

    public static final Number getGzData(int year, int month, String field, String bcode) {
        return getGzData(year, month, month, field, bcode);
    }

    public final Number getGzData(String field, String bcode) {
        return getGzData(defaultYear, defaultMonth, defaultMonth, field, bcode);
    }

  protected void newPrepareVoucher() {
    if (prepareVoucher == null) {
      prepareVoucher = new PrepareVoucher();
    }
  }

  public PrepareVoucher getPrepareVoucher() {
    newPrepareVoucher();
    return prepareVoucher;
  }

  public void setPromptGenVoucher(int promptgenvoucher) {
    newPrepareVoucher();
    prepareVoucher.promptGenVoucher = promptgenvoucher;
  }

  public void setEnableInsertVoucher(boolean flag) {
    newPrepareVoucher();
    prepareVoucher.setEnableInsert(flag);
  }

  public final Object getCurrentVHD() {
    // prepareVoucher 可能尚未创建，此时返回 null
    return (prepareVoucher != null) ? prepareVoucher.getCurrentVHD() : null;
  }

	public void beginPrepareVoucher() throws SQLException {
		try {
			// Each map is loaded once and then cached. A load failure is only printed, so the map
			// stays null and is retried on the next call.
			if (hvoucherFlddisplaynameFldnameMap == null)
				hvoucherFlddisplaynameFldnameMap = Erpdata.loadFlddisplaynameFldnameMap(26, null);
			if (ivoucherFlddisplaynameFldnameMap == null)
				ivoucherFlddisplaynameFldnameMap = Erpdata.loadFlddisplaynameFldnameMap(27, null);
		} catch (SQLException e) {
			e.printStackTrace(Message.out);
		}
		newPrepareVoucher();
		prepareVoucher.beginPrepareVoucher(defaultYear, defaultMonth, defaultDate);
		if (defaultVType > 0)
			prepareVoucher.setVType(defaultVType);
		// gentype is filled in only when beginPrepareVoucher left it unset.
		if (prepareVoucher.getHVoucherField("gentype") == null)
			prepareVoucher.setHVoucherField("gentype", new Short((short) defaultVouGentype));
	}

	public void endPrepareVoucher() throws SQLException {
		if (prepareVoucher != null)
			prepareVoucher.endPrepareVoucher();
	}

	public boolean prepareVoucherItem(int code_index, String code) {
		if (prepareVoucher != null && prepareVoucher.prepareVoucherItem(code_index, code)) {
			defaultAsRmbExprOnPrepareVoucherItem = true;
			String codes[] = prepareVoucher.getCurVCode();
			defaultCodeFilter1 = null;
			// All 26 curVACode..curVZCode globals are reassigned, so slots that are now null clear
			// any earlier value. The codes array must hold at least 26 entries.
			for (int i = 0; i < 26; i++) {
				setGlobalValue(new StringBuffer("curV").append((char) ('A' + i)).append("Code").toString(), codes[i]);
				if (codes[i] != null) {
					// Each non-null code adds a "letter:code" entry with no separator. For
					// example, codes[0]="101" and codes[2]="x" give "a:101c:x".
					String k = new StringBuffer().append((char) ('a' + i)).append(":").append(codes[i]).toString();
					if (defaultCodeFilter1 == null)
						defaultCodeFilter1 = k;
					else
						defaultCodeFilter1 = new StringBuffer(defaultCodeFilter1).append(k).toString();
				}
			}
			return true;
		}
		return false;
	}

	public void postPendingVoucherItem(boolean released) throws SQLException {
		if (prepareVoucher != null)
			prepareVoucher.postPendingVoucherItem(released);
	}

	public static final int copyFile(String in, String out) throws FileNotFoundException, IOException {
		return Utilities.copyFile(in, out);
	}

	public static final String replaceInvalidIdentifierPart(String s) {
		if (s == null)
			return null;
		s = s.trim();
		int len = s.length();
		// A string that is empty after trimming is returned as is, with no '_' prefix.
		if (len == 0)
			return s;
		char c = s.charAt(0);
		// A leading character that cannot start an identifier gets a '_' prefix. For example,
		// "1abc" becomes "_1abc".
		if (!(Character.isJavaIdentifierStart(c) || Character.isUnicodeIdentifierStart(c)))
			s = new StringBuffer("_").append(s).toString();
		for (int n = 0; n < s.length(); n++) {
			c = s.charAt(n);
			// Spaces are removed and every other invalid character becomes '_'. For example, "a
			// b-c" becomes "ab_c".
			if (!(Character.isJavaIdentifierPart(c) || Character.isUnicodeIdentifierPart(c))) {
				s = new StringBuffer(s.substring(0, n)).append(c != ' ' ? "_" : "").append(s.substring(n + 1))
						.toString();
				// Removing a space shifts the next character into slot n, so n is stepped back so
				// that this character is checked too.
				if (c == ' ')
					n--;
			}
		}
		return s;
	}

	public static String toEnglishDate(Date d) {
		return toEnglishDate(d, true, '-', '-');
	}

	public static String toEnglishDate(Date d, boolean isShort, char seperator1, char seperator2) {
		if (d == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		int i = calendar.get(Calendar.MONTH);
		String s = null;
		if (isShort) {
			// Calendar.MONTH is zero-based, so March (2) takes substring(6, 9). The day and year
			// are appended without padding.
			s = "JanFebMarAprMayJunJulAugSepOctNovDec".substring(i * 3, i * 3 + 3);
		} else {
			String s1[] = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
			s = s1[i];
		}
		return new StringBuffer(String.valueOf(s)).append(seperator1).append(calendar.get(Calendar.DATE))
				.append(seperator2).append(calendar.get(Calendar.YEAR)).toString();
	}

	public void decompile() {
		decompile(tacCode, 0, tacCode.length, Message.out);
	}

	void decompile(byte[] code, int startPos, int endPos, PrintWriter out) {
		int pc = startPos;
		while (pc < endPos) {
			int gPc = pc;
			Object sourceLineNo = sourceLineNoMap.get(new Integer(gPc));
			if (gPc == tacEnterPoint)
				out.println("[EnterPoint]");
			if (sourceLineNo != null)
				out.println(new StringBuffer("source ").append(sourceLineNo).toString());
			// Masking with 255 makes the byte unsigned, so the opcode is used as a table index
			// from 0 to 255.
			int opCode = code[pc++] & 255;
			out.print(new StringBuffer("\t\t").append(gPc).append("[").append(gPc - startPos).append("]  ")
					.append(tacOpCode[opCode][0]).toString());
			String opArg = tacOpCode[opCode][1];
			try {
				// A continue inside the try still runs the finally block, so instructions without
				// operands also get their hex bytes and newline.
				if (opArg == null)
					continue;
				// an argument format that cannot be parsed ends the listing
				if (opArg.length() % 2 != 0)
					return;
				// Each operand is a two-character pair read from the format string: a kind ('0'
				// constant, '1' global, '2' local, 'C' plain number, 'A' jump) and a byte count.
				for (int i = 0; i < opArg.length() && (i != 6 || opCode != 196 || code[gPc + 1] == -124); i += 2) {
					int j = 0;
					out.print(i > 0 ? ',' : ' ');
					char ch0 = opArg.charAt(i);
					char ch1 = opArg.charAt(i + 1);
					// Operand bytes are big-endian. For example, a width of '2' with bytes 01 2C
					// gives j = 300. A width outside 1-4 reads nothing and leaves j at 0.
					if (ch1 >= '1' && ch1 <= '4') {
						for (int k1 = 0; k1 < ch1 - 48; k1++)
							j = j << 8 | code[pc++] & 255;

					}
					if (ch0 == '0') {
						Object obj = constantValue[j];
						if (obj != null && (obj instanceof String))
							obj = new StringBuffer("\"").append(obj).append('"').toString();
						out.print(new StringBuffer("Constant#").append(j).append(' ').append(obj).toString());
						continue;
					}
					if (ch0 == '1') {
						out.print(new StringBuffer("Global#").append(j).append(' ').append(globalName[j])
								.toString());
						continue;
					}
					if (ch0 == '2') {
						// The cast makes a two-byte local index signed, so FF FF prints as -1.
						out.print(new StringBuffer("Local ").append((short) j).toString());
						continue;
					}
					if (ch0 == 'C') {
						out.print(j);
						continue;
					}
					// Jump targets are signed 16-bit offsets from the start of the instruction.
					// For example, at gPc 100, bytes FF F6 give -10, so the target is 90.
					if (ch0 == 'A')
						out.print(gPc + (short) j);
					else {
						// An unknown operand kind prints the raw format and stops the listing. The
						// finally block still dumps this instruction's bytes, but the <END> line
						// is skipped.
						out.println(new StringBuffer("\n:").append(opArg).toString());
						return;
					}
				}
			} finally {
				// Dumps every byte consumed by this instruction, from gPc up to the advanced pc,
				// as two-digit uppercase hex.
				out.print("\t// ");
				for (int i = gPc; i < pc; i++) {
					String s = Integer.toHexString(code[i] & 255);
					if (s.length() == 1)
						s = new StringBuffer("0").append(s).toString();
					s = s.toUpperCase();
					out.print(new StringBuffer(String.valueOf(s)).append(' ').toString());
				}

				out.print('\n');
			}
		}

		out.println(new StringBuffer("\t\t").append(endPos).append("[").append(endPos - startPos).append("] <END>")
				.toString());
	}

	public void listTacDictionary(int i) {
		Dictionary dictionary = null;
		// 1 selects the macros and 2 the default globals. Any other value lists nothing.
		if (i == 1)
			dictionary = macro;
		else if (i == 2)
			dictionary = defaultGlobalVar;
		if (dictionary != null)
			Utilities.listProperties(dictionary);
	}

	public String replaceVarString(String s) {
		// 37 is '%'. Without it the string is returned untouched, including any #__localvar__
		// markers.
		if (s.indexOf(37) < 0)
			return s;
		int i;
		for (int j = 0; (i = s.indexOf("#__localvar__[", j)) >= 0;) {
			// 14 is the length of "#__localvar__[". The number inside the brackets is an offset
			// from bp into the stack.
			int k = s.indexOf(']', i + 14);
			String s1 = null;
			if (k > 0) {
				try {
					int l = Integer.parseInt(s.substring(i + 14, k));
					s1 = stack[bp + l] == null ? "" : stack[bp + l].toString();
				} catch (Exception _ex) {
				}
			}
			if (s1 != null) {
				s = new StringBuffer(String.valueOf(s.substring(0, i))).append(s1).append(s.substring(k + 1))
						.toString();
				// Scanning resumes after the inserted text, so substituted values are never
				// expanded again.
				j = i + s1.length();
			} else {
				// An unparsable or out-of-range index leaves the marker in place, and scanning
				// resumes past its opening part.
				j = i + 14;
			}
		}

		Hashtable hashtable = new Hashtable();
		if (globalName != null) {
			for (int k = 0; k < globalName.length; k++)
				hashtable.put(globalName[k], globalValue[k] != null ? globalValue[k] : "");

		}
		return Utilities.macroReplace(s, hashtable, '%', '\0', true);
	}

	public static void reopenQueryDataSet(DataSet dataset, String sql)
			throws com.borland.dx.dataset.DataSetException {
		if (dataset instanceof QueryDataSet) {
			try {
				dataset.close();
			} catch (Exception _ex) {
			}
			QueryDescriptor qd = ((QueryDataSet) dataset).getQuery();
			// Only the SQL text changes. The database, parameter row, execute-on-open flag and
			// load option are carried over from the old descriptor.
			qd = new QueryDescriptor(qd.getDatabase(), sql, qd.getParameterRow(), qd.isExecuteOnOpen(),
					qd.getLoadOption());
			((QueryDataSet) dataset).setQuery(qd);
			try {
				// An open failure is logged together with the SQL and is not rethrown. A DataSet
				// that is not a QueryDataSet is left unchanged.
				dataset.open();
			} catch (Exception ex) {
				Message.out.println(sql);
				ex.printStackTrace(Message.out);
			}
		}
	}

	public static final Object[][] newObjectA2(int n) {
		return new Object[n][];
	}

	public static final Object curYear() {
		Calendar calendar = Calendar.getInstance();
		int yyyy = calendar.get(Calendar.YEAR);
		// The +1 turns the zero-based month into a month numbered 1-12.
		int mm = calendar.get(Calendar.MONTH) + 1;
		String obj = String.valueOf(yyyy);
		return obj;
	}

	public static final Object curMonth() {
		Calendar calendar = Calendar.getInstance();
		int yyyy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH) + 1;
		String strMonth = String.valueOf(mm);
		return strMonth;
	}

	public static final Object curYearMonth() {
		Calendar calendar = Calendar.getInstance();
		int yyyy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH) + 1;
		int dd = calendar.get(Calendar.DATE);

		// The result is year, month and day joined by '-' with no zero padding. For example, month
		// 3 gives "3".
		String y_m = "" + yyyy + "-" + mm + "-" + dd;
		return y_m;
	}

	public static void closeWindow(String title) {
		if (title != null) {
			JMDIDesktopPane desktop = MainFrame.getDesktopPane();
			JInternalFrame[] frame = desktop.getAllFrames();
			for (int i = 0; i < frame.length; i++) {
				// Every frame whose title matches exactly is disposed, not just the first one.
				if (title.equals(frame[i].getTitle()))
					frame[i].dispose();
			}
		}
	}

	public static final Object sqlSelect1(String sql) throws SQLException {
		return JDBC.sqlSelect1(sql);
	}

	public static final Object[] sqlSelect2(String sql) throws SQLException {
		return JDBC.sqlSelect2(sql);
	}

	public static final Object[][] sqlSelect3(String sql) throws SQLException {
		return JDBC.sqlSelect3(sql);
	}

	public static final Object[][] loadCashableValues(String sql) throws SQLException {
		return JDBC.loadCacheableValues(sql);
	}

	public static boolean instanceOf(Object obj, String clsName) {
		if (obj == null)
			return false;
		try {
			// Any failure to load the class, including errors, yields false.
			Class cls = Class.forName(clsName);
			return cls.isAssignableFrom(obj.getClass());
		} catch (Throwable ex) {
			return false;
		}
	}

	public final int sqlExecuteUpdate(String sql) throws SQLException {
		return JDBC.executeSqlUpdate(sql);
	}

	public static void addTempStock(String year, String month, int type, DataSet maindataset, DataSet dataset) {
		StockCalculate.addTempStock(Integer.parseInt(year), Integer.parseInt(month), type, maindataset, dataset);
	}

	public static void deleteTempStock(DataSet dataset) {
		StockCalculate.deleteTempStock(dataset);
	}

	public static BigDecimal getTempStock(String year, String month, DataSet maindataset, DataSet dataset) {
		return StockCalculate.getTempStock(Integer.parseInt(year), Integer.parseInt(month), maindataset, dataset);
	}

	public static BigDecimal tempStock(ErpDesgn desgn) {
		return StockCalculate.tempStock(desgn);
	}

	public static void enterStock(ErpDesgn desgn, int eg) {
		StockCalculate.enterStock(desgn, eg);
	}

	public static void deleteBanlance(ErpDesgn desgn) {
		StockCalculate.deleteBanlance(desgn);
	}
	public static final byte OPCODE_LOAD0 = 1, OPCODE_LOAD1 = 2, OPCODE_LOAD2 = 3, OPCODE_STORE1 = 4, OPCODE_STORE2 = 5,
			OPCODE_DUP = 6, OPCODE_GET = 7, OPCODE_SET = 8, OPCODE_ALOAD = 9, OPCODE_ASTORE = 10,
			OPCODE_GETFIELD = 11, OPCODE_SETFIELD = 12, OPCODE_GETSTATICFIELD = 13, OPCODE_SETSTATICFIELD = 14,
			OPCODE_PEXPR = 15, OPCODE_JMP = 16, OPCODE_JTRUE = 17, OPCODE_JFALSE = 18, OPCODE_ENTERPROC = 26,
			OPCODE_EXITPROC = 27, OPCODE_END = 31, OPCODE_NEG = 33, OPCODE_NOT = 34, OPCODE_BITNOT = 35,
			OPCODE_THROW = 36, OPCODE_INVOCK = 37, OPCODE_INVOCKSTATIC = 38, OPCODE_NEWOBJECT = 39,
			OPCODE_NEWARRAY = 40, OPCODE_EQ = 41, OPCODE_GT = 42, OPCODE_GE = 43, OPCODE_LT = 44, OPCODE_LE = 45,
			OPCODE_NE = 46, OPCODE_ADD = 48, OPCODE_SUB = 49, OPCODE_MUL = 50, OPCODE_DIV = 51, OPCODE_BITAND = 54,
			OPCODE_BITOR = 55, OPCODE_BITXOR = 56;
	private static final String unsupportedOperation = "不支持的数据运算";
	static final String tacOpCode[][];

	static {
		recordno = 0;
		tacOpCode = (new String[][] { { "nop", null }, new String[] { "load0", "02" }, new String[] { "load1", "12" },
				new String[] { "load2", "22" }, new String[] { "store1", "12" }, new String[] { "store2", "22" },
				{ "dup", null }, new String[] { "get", "C102" }, new String[] { "set", "C102" }, { "aload", null },
				{ "astore", null }, new String[] { "getfield", "02" }, new String[] { "setfield", "02" },
				new String[] { "getstaticfield", "0202" }, new String[] { "setstaticfield", "0202" },
				{ "pexpr", null }, new String[] { "jmp", "A2" }, new String[] { "jtrue", "A2" },
				new String[] { "jfalse", "A2" }, new String[2], new String[2], new String[2], new String[2],
				new String[2], new String[2], new String[2], new String[] { "enter proc", "C2" },
				{ "exit proc", null }, new String[2], new String[2], new String[2], { "end", null }, new String[2],
				{ "neg", null }, { "not", null }, { "bitnot", null }, { "throw", null },
				new String[] { "invoke", "02C1" }, new String[] { "invokestatic", "0202C1" },
				new String[] { "new", "02C1" }, new String[] { "new array", "02C1" }, { "==", null }, { ">", null },
				{ ">=", null }, { "<", null }, { "<=", null }, { "!=", null }, new String[2], { "+", null },
				{ "-", null }, { "*", null }, { "/", null }, { "and", null }, { "or", null }, { "bitand", null },
				{ "bitor", null }, { "bitxor", null } });
	}
}
