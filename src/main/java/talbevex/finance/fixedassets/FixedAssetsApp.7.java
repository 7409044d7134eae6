package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;

/**
 * Static fields set by getShareSetup and read across calls; not tied to one invocation, so
 * concurrent callers share them.
 */
public class FixedAssetsApp 
{
 
   public static String THEDEPRFLD=new String();
   public static int VTYPE;
   public static String idKeepBcode = "";
   
   //获得分摊折旧
   //1.检查分摊折旧本月是否已记帐,未记帐返回错误;
   //2.检查分摊折旧本月是否已生成,已生成且要重新生成,必须首先删除本月已生成的折旧分摊凭证,否则返回错误;
   public static final boolean getShareSetup()throws DataSetException,SQLException
   {
   
       int i;
       int flagsd=0;
       int year,month;
       int thisYear,thisMonth;
       int countRow;
       int d,m;
       String sql;
       int count;
       String bcode=findBcodeInsert();
       //检查月志是否已记帐,并取出最后一条月志值;
       String f1=JDBC.sqlModFunction("flags",4);
       String f2=JDBC.sqlModFunction("flags",2);
       String f3=JDBC.sqlModFunction("flags",8);
       // Selects month-log rows for this department prefix whose flag bits 4, 2 and 8 are not all
       // equal, ordered so the last row is the latest such period.
       Object[][] records=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("+f2+"<>"+f1+" or "+f1+"<>"+f3+") and (bcode like'"+sqlLiteral(bcode)+"%') order by year,month");
       if(records.length<=0)
       {
	JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
	return false;
       }
       countRow=records.length;
       d=((Number)records[0][0]).intValue();
       m=((Number)records[0][1]).intValue();
       // The last row, after ordering by year and month, is taken as the current period.
       thisYear=((Number)records[countRow-1][0]).intValue();
       thisMonth=((Number)records[countRow-1][1]).intValue();
       
       //取出flags字段;
       flagsd=((Number)records[countRow-1][3]).intValue();
       // Bit 4 of flags marks the month as posted; the checks below refuse to share depreciation
       // until it is set.
       boolean monthOpened = (flagsd&4)==4;
       
       //已记帐时的下一会计期间;
       year=thisYear;
       month=thisMonth;
       // Next period after posting, e.g. 2023/12 posted gives 2024/1. The result is not used by
       // the checks that follow, which all use thisYear/thisMonth.
       if(monthOpened==true)
       {
	if(thisMonth!=12)month=thisMonth+1;
	else
	{
	   year=thisYear+1;
	   month=1;
	}
       }

       //本月财务是否已结帐;
       Object firstVoucher = records[ countRow-1][4];
       // A non-null fifth column on the latest month-log row means the month is closed, so no
       // sharing voucher can be generated.
       if (firstVoucher != null) {
	   JOptionPane.showMessageDialog(null, "本月财务已结帐，无法生成分摊折旧凭证！",
		   "分摊折旧[" + thisYear + "年," + thisMonth
		   + "月]", JOptionPane.INFORMATION_MESSAGE);
	   return false;
       }
       //本月是否未记帐;
       if (monthOpened == false) {
	   JOptionPane.showMessageDialog(null, "本月还未记帐！", "分摊折旧["
		   + thisYear + "年," + thisMonth + "月]",
		   JOptionPane.INFORMATION_MESSAGE);
	   return false;
       }

       //检测本月是否已生成分摊折旧，如果已生成，且仍要重新生成，则必须首先手工删除已分摊折旧的凭证，程序不处理;
       sql="select count(*) from fa_card where (status=1 or status=21) and (id is not null) and (year="+thisYear+") and (month="+thisMonth+")";
       //检测本次编码是否已分摊过;
       if(getKeepVouByBCodeLevl()>0)
       {   sql+=" and (bcode like '"+sqlLiteral(idKeepBcode)+"%')";
       }
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count>0)
       {   
           i=JOptionPane.showOptionDialog(null,"本月折旧已分摊过。如果要重新分摊，则用户必须首先手工删除已分摊的折旧凭证。继续吗？","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null);
           // Choosing No, Cancel or closing the dialog all stop; existing vouchers are never
           // deleted here.
           if(i!=JOptionPane.YES_OPTION)
           {
              return false;
           }
       }

       //检查是否所有部门的折旧分摊入帐科目都已定义;
       sql="SELECT count(*) FROM fa_card,bcode WHERE (fa_card.bcode = bcode.bcode) and (year="+thisYear+") and (month="+thisMonth+") and (status=1 or status=21) and (thedepr>0 and (bcode.fa_acode='' or bcode.fa_acode is null))";
       if(getKeepVouByBCodeLevl()>0)
       {
          sql+=" and (fa_card.bcode like '"+sqlLiteral(idKeepBcode)+"%')";
       }
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count>0)
       {
          JOptionPane.showMessageDialog(null,"部门表中各部门对应的折旧费用入帐科目未定义全！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }

       //检查是否所有资产类别的累计折旧入帐科目都已定义;
       sql="SELECT count(*) FROM fa_card,fa_tcode WHERE (fa_card.tcode = fa_tcode.tcode) and (year="+thisYear+") and (month="+thisMonth+") and (status=1 or status=21) and (thedepr>0 and (fa_tcode.depr_acode='' or fa_tcode.depr_acode is null))";
       if(getKeepVouByBCodeLevl()>0)
       {
          sql+=" and (fa_card.bcode like '"+sqlLiteral(idKeepBcode)+"%')";
       }
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count>0)
       {
          JOptionPane.showMessageDialog(null,"资产类别表中各资产类别对应的累计折旧入帐科目未定义全！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }

      //取分摊折旧字段;
       THEDEPRFLD=getStringOption(132,7,"THEDEPRFLD");
       sql="select count(*) from flddef where fldname='"+sqlLiteral(THEDEPRFLD)+"' and fldtype=-10";
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count==0)
       {  JOptionPane.showMessageDialog(null,"分摊折旧字段："+THEDEPRFLD+"定义错误！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }

       //取分摊折旧的凭证类别;
       String stVtype=getStringOption(132,2,"VTYPE");
       // getStringOption returns its default "VTYPE" when the option is unset. In that case VTYPE
       // keeps its previous value, possibly 0, and the vtype lookup below decides.
       if(stVtype.equals("VTYPE")==true)
       {
    	   JOptionPane.showMessageDialog(null,"请在系统选项中定义分摊折旧凭证类别","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
       }
       else
       {
          // A non-numeric option value throws NumberFormatException out of this method.
          VTYPE=Integer.parseInt(stVtype);
       }

       //检查分摊凭证类别是否定义;
       sql="select count(*) from vtype where vtype="+VTYPE;
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count==0)
       {
        JOptionPane.showMessageDialog(null,"分摊折旧凭证类别没定义或定义错","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
        return false;
       }
       return true;
   }

   //获得特定部门的折旧分摊金额;
   public static final BigDecimal getShareDepreciation(String pBcode)throws DataSetException,SQLException
   {
   
       BigDecimal money=new BigDecimal(0);
       int countRow;
       int d,m;
       int flagsd=0;
       BigDecimal ret = new BigDecimal(0);
       int thisYear,thisMonth;
       Object recordsb[][];
       String sql;
   
       String bcode=findBcodeInsert();
   
       //检查月志是否已记帐,并取出最后一条月志值;
       String f1=JDBC.sqlModFunction("flags",4);
       String f2=JDBC.sqlModFunction("flags",2);
       String f3=JDBC.sqlModFunction("flags",8);
       // Same month-log query as getShareSetup; only the latest period is used, and the posted
       // flag is not checked here.
       Object[][] records=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("+f2+"<>"+f1+" or "+f1+"<>"+f3+") and (bcode like'"+sqlLiteral(bcode)+"%') order by year,month");
       if(records.length<=0)
       {
	JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
	// On failure, 0 is returned, the same as when nothing is found, so callers cannot tell the two
	// apart.
	return ret;
       }
       countRow=records.length;
       d=((Number)records[0][0]).intValue();
       m=((Number)records[0][1]).intValue();
       thisYear=((Number)records[countRow-1][0]).intValue();
       thisMonth=((Number)records[countRow-1][1]).intValue();
   
       //取出flags字段;
       flagsd=((Number)records[countRow-1][3]).intValue();
       boolean monthOpened = (flagsd&4)==4;
   
       //计算折旧分摊金额;
   
       THEDEPRFLD=getStringOption(132,7,"THEDEPRFLD");
       if(JDBC.sqlSelectInt((Connection)null,"select count(*) from flddef where fldname='"+sqlLiteral(THEDEPRFLD)+"' and fldtype=-10")==0)
       {  JOptionPane.showMessageDialog(null,"分摊折旧字段："+THEDEPRFLD+"定义错误！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return ret;
       }
       sql=" select fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode,"+
          "sum(fa_card."+THEDEPRFLD+") as depr from fa_card,bcode,fa_tcode";
       sql+=" where (fa_card.bcode=bcode.bcode) and "+
       "(fa_card.tcode=fa_tcode.tcode) and (year="+thisYear+") and (month="+thisMonth+") and (status=1 or status=21)";
       //由部门编码确定本次应分摊折旧的范围;
       sql+=" and (fa_card.bcode like '"+sqlLiteral(pBcode)+"%')";
   
       //最后,分组计算;
       sql+=" group by fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode";
       // Drops null and zero groups so only rows with real amounts are summed.
       sql+=" having (sum("+THEDEPRFLD+") is not null) and (sum("+THEDEPRFLD+") <>0) order by fa_card.bcode,fa_card.tcode";
       Message.out.println(sql);
       recordsb=JDBC.sqlSelect3((Connection)null,sql);
       for(d=0;d<recordsb.length;d++)
       {
    	if(recordsb.length==0)money=new BigDecimal(0);
    	else money = Type.toBigDecimal((Number) recordsb[d][4],2);
    	ret=ret.add(money);
       }
       return ret;
   }

   //SQL字符串常量中的单引号转义;
   private static String sqlLiteral(String s)
   {
       // Doubling single quotes keeps a value inside its SQL string literal; null passes through
       // as null.
       return s==null ? null : s.replace("'", "''");
   }
}
