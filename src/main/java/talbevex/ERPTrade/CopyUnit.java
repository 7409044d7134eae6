package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;

import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

public class CopyUnit {

    /**
     * 提供两个表之间的赋值语义
     */

    public static String srctable;

    public static String desttable;

    public static Object[][] samefield; //要复制的字段（字段名、字段类型）

    public static String filter;


//  按表名找表ID
    public static String getTableid(String tablename) throws Exception {
        String sql = "select tblid from tbldef where tblname='" + tablename + "'";
        return JDBC.loadCacheableString(sql);

    }

    public static String getTablename(String tableid) throws Exception {
        String sql = "select tblname from tbldef where tblid=" + tableid ;
        return JDBC.loadCacheableString(sql);

    }

    public static Object[][] getDestCopyfield(int id,  Hashtable macro) {
          /*
         * 首先得到数据复制描述符表tbldatcpdef中的一行数据
         * 然后得到  字段复制描述符表tblfldcpdef中的一批记录
         */

        try {

            Object[] table = JDBC.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id="+id);

            Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id="+id);

            filter = Utilities.getAsString(table[3]).trim();

            srctable = (String)table[1];

            desttable = (String)table[0];


            if(macro!=null){ //有宏变量
                filter = Utilities.macroReplace(filter,macro,'%', '\u0000', true);
            }
            if(!filter.equals("")){
                filter ="WHERE "+ filter;
            }

            //不复制的字段

            Object[] ignore =melrarix.util.Utilities.splitString((String) table[4],',');

            String ignorestr="";
            for(int i=0;i<ignore.length;i++){
                ignorestr+=i==0?"'"+ignore[0]+"'":(",'"+ignore[i]+"'");
            }

            //有替换字段，不作为相同字段复制
                for(int i=0;i<field.length;i++){
                 ignorestr+=",'"+field[i][0]+"'";
                }

             String sql = "SELECT flddef.fldname, flddef.fldtype  FROM  flddef INNER JOIN  flddef a ON " +
               "flddef.fldname = a.fldname  AND a.tblid = " + getTableid((String) table[0]) +
               " WHERE (flddef.tblid = " + getTableid((String) table[1]) + ")" +
               (ignorestr.equals("") ? "" : (" and flddef.fldname not in(" + ignorestr + ") "));

        Object[][] samefield = JDBC.loadCacheableValues(sql);

        //目标表中有替换值的字段
          ignorestr="";

              //有替换字段
                for(int i=0;i<field.length;i++){
                 ignorestr +=i==0?"'"+field[i][0]+"'":",'"+field[i][0]+"'";
                }

            sql="SELECT flddef.fldname, flddef.fldtype from flddef where tblid = "+
            getTableid((String) table[0])+" and flddef.fldname in("+(ignorestr.equals("") ? "'w'" : ignorestr)+")";

            Object[][] samefield2 = JDBC.loadCacheableValues(sql);


        Object[][] allnewfield=new Object[samefield.length + samefield2.length][2];

        System.arraycopy(samefield2, 0, allnewfield, 0, samefield2.length);

        System.arraycopy(samefield, 0, allnewfield, samefield2.length, samefield.length);

        return allnewfield;

        }
       catch (Exception ex) {
                  ex.printStackTrace();
                  return null;
              }
    }

     public static Object[][] getSrcCopyValues(int id,Hashtable macro){

        try {

        samefield=getDestCopyfield(id,macro);

//指定字段替换
            Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=" + id);

             //计算数据集

            String fieldnames="";

           for(int i=0;i<samefield.length;i++){

                fieldnames+=fieldnames.equals("")?samefield[i][0]:","+ samefield[i][0];

            }

            Object[][] values=JDBC.loadCacheableValues("select "+   fieldnames +" from "+srctable+" "+
            filter);


for (int rows = 0; rows < values.length; rows++) {

for (int i = 0; i < field.length; i++) {
   Object indexo = field[i][2] == null ? null : field[i][2];
    Object indexo$ = field[i][0];

    if (macro != null && indexo != null && ((String) indexo).startsWith("ERPL:")) {
    indexo = Utilities.macroReplace((String)indexo, macro, '%', '\u0000', true);

    Tac tac = new Tac();
    try {
    tac.addDefaultGlobalVar("macro", macro);

    tac.yaccParse(((String) indexo).substring(5));

    if (!tac.execute())
    Message.showErrorDialog("COPY中EPRL中有错误");

    indexo = tac.getExprValue();

    } catch (Exception ex1) {
    Message.showErrorDialog("COPY异常");
    }

    }

    for (int c = 0; c < samefield.length; c++) {
        if((indexo$).equals(samefield[c][0]))
        values[rows][c]=indexo;
    }


}

}


return  values;
}
        catch(Exception ex){

            ex.printStackTrace();
            return null;
        }

     }

     /*
      * 本函数消除数据集中高精度问题和非法数据问题
      */
     public static void  setDataSetValue(String fldname, int fldtype, Object v, DataSet ds) throws Exception {

     // 类型-10、2、3统一按类型3处理，类型91按类型93处理
     if (fldtype == -10 || fldtype == 2 ||
     fldtype == 3)
     fldtype = 3;

     if (fldtype == 91)
     fldtype = 93;

     // 获取java类型，java类型可能为空
     Class jtype = Utilities.getJavaClassFromSqlType(fldtype);

     int variantType = RuntimeMetaData.sqlTypeToVariantType(fldtype);
     Object value = v;
     Variant var = new com.borland.dx.dataset.Variant();
     if (v != null) { //取得的字段值不为空

         if (v instanceof String) { //取值为字符串
             value = ((String) v).length() == 0 ? null :
                     Utilities.parseStringFromVariantType( (String) v, variantType);

             if (value instanceof String)
                 value = ( (String) value).trim(); //过滤字符串

         } else { //取值为非字符串
             if (v.getClass() != jtype && jtype != null) { //java类型不一致

                 if (v instanceof Number) { //变形到Number类型

                     value = Type.toNumber( (Number) v, jtype);


                 }

                 else //转换到日期类型
                 if (v instanceof Date) {
                     value = Type.toDate( (Date) v, jtype);
                 }

             } //java类型一致
             else {
                 value = v;
             }

         }

     }

     //如果为null,皆重置为null
     if (value == null) {
         var.setAssignedNull();

         if (variantType == 16) {
             var.setAsObject(" ", variantType);
         }
     } else {

         //DataTable中二进制使用ByteArrayInputStream，而不是byte[]
         if (variantType == 12) {
             if (value instanceof String)
                 value = new ByteArrayInputStream( ( (String) value).getBytes());
             else
             if(value instanceof byte[])
                 value=new ByteArrayInputStream((byte[])value);
         }

      else

         if (variantType != 3) {

           if (value instanceof Number) { //变形到Number类型
                 BigDecimal bdvalue = new BigDecimal(((Number) value).doubleValue());
                 if (bdvalue.scale() > 8)
                     bdvalue = bdvalue.setScale(8, BigDecimal.ROUND_HALF_UP);
                 value = bdvalue;

             }


         }

         var.setAsObject(value, variantType);

    }

     ds.setVariant(fldname,var);


     }

}
