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

/**
 * Tac类，封装TAC引擎，可以加载TAC代码和预处理TAC代码，也可以执行所加载的TAC代码。<br>
 * 主要方法<br>
 * yaccParse -- 加载原始TAC代码 <br>
 * decompile -- 把二进制TAC代码反编译成可读文本 <br>
 * initExecute -- 执行前的初始化工作 <br>
 * execute -- 执行二进制TAC代码 <br>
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
  protected Object[] rwObject;
  /** 对外引用对象是否由Tac自己解析 */
  private boolean[] rwObjectAutoClose;
  /** 当前处理的行 */
  protected int rowGetData = -1;
  private Variant tmpVariant = new Variant();
  public int defaultVouGentype = 1;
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
    int p = shortTblId.indexOf(':');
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

}
