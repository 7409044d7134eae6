package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import oracle.sql.ROWID;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/** 固定资产管理子系统
  */
public  class FixedAssetsApp  {

/** 
  * 要生成的凭证类型
  */
public static String sVoucherType;
/** 
  * 要生成的凭证号
  */

public static String sVoucherNo;

/** 
  * 当前用户权限部门编码
  */

public static String idKeepBcode="";

/** 
  * 资产减少凭证
  */

public static final void cardDecreaseVoucher(DataSet vardata, int[] ym) throws DataSetException,SQLException 
{
Variant aValue;		//存放表中记录字段的值
boolean isOracle;
aValue=new Variant();
vardata.getVariant("id",aValue);
Variant tcodeValue=new Variant();
vardata.getVariant("tcode",tcodeValue);
Variant bcodeValue=new Variant();
vardata.getVariant("bcode",bcodeValue);
Variant statusValue=new Variant();
vardata.getVariant("status",statusValue);
Variant fcodeValue=new Variant();
vardata.getVariant("fcode",fcodeValue);
// Without an asset code nothing can be looked up, so no voucher is created.
if(fcodeValue.isNull())return;
isOracle=JDBC.currentDatabaseType==4;

	//如果此资产有凭证,不能做减少操作，需先删除凭证
if(!aValue.isNull())return;

//判断用户是否需要给出相应提示语句

if(!FixedAssetsDialog.askForKeepVoucher(ym))return;

try  {
	//定义各种变量
	String newId = "", voSql, vdCols, vdVals,sSql;  
	String acode, bcode, explanation,casc;
	int vtype,ino,vno;
	Object[][] ob;
	Object[] sFields;

	BigDecimal num0;
	//获得权限部门
	if(getKeepVouByBCodeLevl()>0)
	{
		//得到当前用户的vtype列表
		sSql = "select vtypelimit from users where usercode ='" +sqlLiteral(ErpdataConfig.getCurrentConfig().curUserCode)+"'";
		casc=JDBC.sqlSelectString((Connection) null, sSql);
		if(casc==null||casc.equals(null)||casc.length()<=0)
		{
			JOptionPane.showMessageDialog(null, "请定义该部门凭证类别","提示", JOptionPane.INFORMATION_MESSAGE); 
			return;
		}
		// casc is pasted unquoted into the IN list, so vtypelimit must hold a comma-separated list
		// of numeric voucher types.
		vtype=JDBC.sqlSelectInt((Connection) null, "select vtype from vtype where vname='"+ sqlLiteral(FixedAssetsApp.sVoucherType) +"' and vtype in ("+casc+")");
	}
	else vtype = JDBC.sqlSelectInt((Connection) null, "select vtype from vtype where vname='"+ sqlLiteral(FixedAssetsApp.sVoucherType) +"'");

	// 减少的此资产对应的科目

	acode = JDBC.sqlSelectString((Connection) null, "select fa_acode from fa_tcode where tcode='" + sqlLiteral(tcodeValue.toString()) + "'");
      // An empty fa_acode on the asset type falls back to the system-wide asset account option.
      if (acode == null || acode.trim().length() == 0) {
        acode = MainApp.getAppOptionAsText(132, 20); // 固定资产系统科目选项
      }
	bcode = ErpPubl.getBCodeByACode(bcodeValue.toString(), acode);

	//折旧科目

	String idepr_acode;
	idepr_acode = JDBC.sqlSelectString((Connection) null, "select depr_acode from fa_tcode where tcode='" + sqlLiteral(tcodeValue.toString()) + "'");
      if (idepr_acode == null || idepr_acode.trim().length() == 0) {
        idepr_acode = MainApp.getAppOptionAsText(132, 1); // 默认累计折旧科目
      }
	String idepr_bcode = ErpPubl.getBCodeByACode(bcodeValue.toString(),idepr_acode);

	String	ozSql;

	sFields = JDBC.sqlSelect2((Connection) null, "select fieldname from bfield where fieldname like '_code'");
	vdCols="";
	vdVals="";

	for(int i=0;i<sFields.length;i++){
			// Keeps only the *code fields whose name does not start with 'a' or 'b'; acode and
			// bcode are supplied explicitly in the insert, so listing them here would repeat a
			// column.
			if(sFields[i].toString().charAt(0)!='a'&&sFields[i].toString().charAt(0)!='b'){
					if(vdCols.length()>0)vdCols+=",";
					vdCols+=sFields[i].toString();
					if(vdVals.length()>0)vdVals+=",";
					vdVals+="' '";
				}
			}
		// rcode, qcode and qtyunit are always appended, so vdCols is never empty and the leading
		// comma in the insert stays valid.
		vdCols+=",rcode,qcode,qtyunit";
		vdVals+=",' ',' ',' '";

		//考虑到gattr项目

		sFields = JDBC.sqlSelect2((Connection) null, "select fldname from flddef where tblid=27 and fldname like 'gattr%'");

		String cAttr="";
		String cAttr_2="";

		// Each gattr name is prefixed with a comma, so cAttr can be appended straight after
		// vdCols; with no gattr fields both strings stay empty.
		if ((sFields != null)&&(sFields.length>0)) {
			for(int i=0;i<sFields.length;i++)
			{
			    cAttr+=",";
			    cAttr+=sFields[i].toString();
			   
			    cAttr_2+=",";
			    cAttr_2+="' '";
			}
		}

	String sDate;

	String s="资产减少";  	  // 凭证默认摘要

	explanation=createVoucherExpl(vardata,ym);  // 跟资产卡片上的摘要有关
	if(explanation==null||explanation.equals(null))explanation="";
	// Single quotes in the card summary are doubled because explanation is placed inside a quoted
	// SQL literal without sqlLiteral.
	explanation=s+":"+explanation.replace("'", "''");
	String user=ErpdataConfig.getCurrentConfig().userName;// 制单人

	//使用指定的凭证号
	int iYesOrNo=0;
	boolean isUseAppVno = false;
	// A blank or single-space voucher number means the next free number is taken; max(vno) is 0
	// when the month has no voucher of this type, so numbering starts at 1.
	if(sVoucherNo==null||sVoucherNo.equals("")||sVoucherNo.equals(" "))
	{       	//情况一：未输入凭证号
		vno = JDBC.sqlSelectInt((Connection) null, "select max(vno) from hvoucher where year="+ym[0] +" and month="+ym[1]+" and vtype="+vtype);
		vno++;
	}
	else
	{
		//情况二：输入了凭证号
		int iAppVno;
		try {
			iAppVno=Integer.parseInt(sVoucherNo);
		}catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "凭证号输入错误！","提示", JOptionPane.INFORMATION_MESSAGE); 
			return;
		}
		
		// An entered number must name an existing voucher made by the current user; the lines are
		// then appended to it and no new header is inserted.
		iYesOrNo=JDBC.sqlSelectInt((Connection) null, "select count(*) from hvoucher where year="+ym[0] +" and month="+ym[1]+" and vtype="+vtype+" and vno="+iAppVno);
	        if(iYesOrNo==0)
	        {
	        	JOptionPane.showMessageDialog(null, "凭证号输入错误！","提示", JOptionPane.INFORMATION_MESSAGE); 
	        	return;
	        }
	        String strMaker=JDBC.sqlSelectString((Connection) null, "select vprepare from hvoucher where year="+ym[0] +" and month="+ym[1]+" and vtype="+vtype+" and vno="+iAppVno);
	        if(!ErpdataConfig.getCurrentConfig().userName.equals(strMaker))
	        {
	        	JOptionPane.showMessageDialog(null, "制单人不同,不能生成凭证！","提示", JOptionPane.INFORMATION_MESSAGE); 
	        	return;
	        }
	        vno= iAppVno;
	        isUseAppVno=true;
	}
	
	//-----------------------ozSql定义------------------------------

	//需要得到此根卡片的值

	ozSql= "select ovalue from fa_card where year="+ym[0]+" and month="+ym[1]+ 
	" and status=1 and fcode='"+sqlLiteral(fcodeValue.toString())+ "'";
	
	//得到卡片的原值

	ob = JDBC.sqlSelect3((Connection) null, ozSql);

	// Assumes the card query returned at least one row; an empty result throws here and the outer
	// catch only logs it, so no voucher is written.
	num0 = Type.toBigDecimal((Number)ob[0][0]);
	
	  //----------------- 取得卡片的定义字段--4----------------
	String	query_card_Sql = "select * from fa_card where year="+ym[0]+" and month="+ym[1]+ 
	" and status=1 and fcode='"+sqlLiteral(fcodeValue.toString())+ "'";
	ErpdataDataWindow dtmp = new ErpdataDataWindow();
	QueryDataSet query_card_ds=dtmp.openQueryDataSet(query_card_Sql, false);

	Object[][] ob_card_2 = JDBC.sqlSelect3((Connection) null, "select fldid,fldname,flddisplayname," +
	"fldtype,fldhint from flddef where tblid=221 order by fldid");

	int c_ndecimal = 2;
	String s1;

	//折旧公式

	s1 = Erpdata.getDefContent(null, 4, 2, "折旧公式");
	if (s1 == null) {

		//错误

		Message.out.println("折旧公式没有定义");
		return;
	}

	//定义公式

	Tac tac =  new Tac() ;
	for (int i = 0; i < ob_card_2.length; i++)
		tac.addRwName(0 ,ob_card_2[i][2] ,ob_card_2[i][1]) ;

	//得到公式的值

	tac.setRwObject(0, query_card_ds);
	tac.yaccParse(s1) ;
	for(int j=0;j<query_card_ds.getRowCount();j++) {
			query_card_ds.goToRow(j);
			tac.execute();
	}

	Variant aValue_m2= new Variant();
	// tdepr is read from whichever row the data set is on after the loop, which is the last row
	// when several cards match.
	query_card_ds.getVariant("tdepr",aValue_m2);
	BigDecimal	ozSql_Num = aValue_m2.getAsBigDecimal();

	//需要包含有小数点的处理

	ozSql_Num.setScale(c_ndecimal, BigDecimal.ROUND_HALF_UP);
	Message.out.println("tdepr="+ozSql_Num);

	//------------------------------------------
	if(num0.scale()>4) {
			num0 = num0.setScale(4, BigDecimal.ROUND_HALF_UP);
			}

	//得到ino 的最大值

	ino=JDBC.sqlSelectInt((Connection) null,"select max(ino) from ivoucher where year="+ym[0]+" and month="+ym[1]+" and vtype="+vtype+" and vno="+vno)+1;

	int	ino1;

	//减少处理

	ino1=ino+1;

	// The voucher date is the last day of the accounting month, e.g. year 2 month 2 of a leap year
	// gives day 29; Oracle needs to_date, other databases take the quoted string.
	if(isOracle)
		sDate="to_date('"+ym[0]+"-"+ym[1]+"-"+Utilities.getDaysOfMonth(ym[0],ym[1])+"','yyyy-mm-dd')";
	else {
			sDate="'"+ym[0]+"-"+ym[1]+"-"+Utilities.getDaysOfMonth(ym[0],ym[1])+"'";
			}

		voSql = "insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values("+ym[0]+","+ym[1]+","+vtype+","+vno+","+sDate+","+0+",'"+ sqlLiteral(user) +"')";

	//减少

		if(!isUseAppVno)
				{
		  //未使用指定凭证号时先插入凭证头

		Statement vost=JDBC.getDefaultJdbcConnection().createStatement();
   		ResultSet vorset=null;
		try {
			vorset=vost.executeQuery(voSql);
		}catch (SQLException throwable) {
		}finally {
			if(vorset!=null) {
				try {	
						vorset.close();
						vost.close();
						}catch (SQLException throwable) {
					}
			}
		}
					}
	Statement ivost=JDBC.getDefaultJdbcConnection().createStatement();
	ResultSet ivorset=null;
	try {
		ivorset=ivost.executeQuery("insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"+vdCols + cAttr + ") values("
                                        +ym[0]+","+ym[1]+","+vtype+","+vno+","+ino+","+sDate+",'"+explanation+"',"+(-1)+",'"+sqlLiteral(acode)+"','"+sqlLiteral(bcode)+"',"+num0+","+0+","+
										vdVals + cAttr_2 +")");
	}catch (SQLException throwable) {
	}finally {
		if(ivorset!=null)
			try {
					ivorset.close();
					ivost.close();
				}catch (SQLException throwable) {
			}
	}
	//折旧

	Statement vost2=JDBC.getDefaultJdbcConnection().createStatement();
	ResultSet vorset2=null;

	try {
		vorset2=vost2.executeQuery("insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"+vdCols + cAttr + ") values("
		+ ym[0]+","+ym[1]+","+vtype+","+vno+","+(ino1)+","+sDate+",'"+explanation+"',"+1+",'"+sqlLiteral(idepr_acode)+"','"+sqlLiteral(idepr_bcode)+"',"+ozSql_Num+","+0+","+
		vdVals + cAttr_2 +")");
	}catch (SQLException throwable) {
	}finally {
		if(vorset2 !=null)
			try {
					vorset2.close();
					vost2.close();
				}catch (SQLException throwable) {
			}
	}

	query_card_ds.close();

	String idStr="";
	if(isOracle)
	{
		// On Oracle the card is linked to the voucher header by its rowid text; elsewhere by the
		// numeric id column.
		Object ossSqlVal=JDBC.sqlSelect1((Connection) null, "select rowid from hvoucher where year="+ym[0]+
		" and month="+ym[1]+
		" and vtype="+
		vtype+
		" and vno="+
		vno);
		if(ossSqlVal instanceof ROWID) {
			ROWID rid=(ROWID) ossSqlVal;
			idStr=Utilities.getOracleRowIdAsString(rid);
		}

	   // The card row keeps its original status and is found by year, month and fcode; writing id
	   // here is what makes a second run return early at the aValue check.
	   voSql="update fa_card set id='"+idStr+"' where year="+ym[0]+" and month="+ym[1]+" and status="+statusValue.toString()+
	   "  and fcode='"+sqlLiteral(fcodeValue.toString())+"'";
	   sSql="select rowid,hvoucher.* from hvoucher where rowid='"+idStr+"'";
	}else {  								   
										int seq=JDBC.sqlSelectInt((Connection) null, "select id from hvoucher where year="+ym[0]+" and month="+ym[1]+" and vtype="+vtype+" and vno="+vno);
										voSql="update fa_card set id="+seq+" where year="+ym[0]+" and month="+ym[1]+" and status="+statusValue.toString()+"  and fcode='"+sqlLiteral(fcodeValue.toString())+"'";
										sSql="select * from hvoucher where id="+seq;
										}
	Statement vst=JDBC.getDefaultJdbcConnection().createStatement();
	ResultSet vr=null;
	try {
		vr=vst.executeQuery(voSql);
	}catch (SQLException throwable) {
	}finally {
		if(vr !=null)
			try
			{
				vr.close();
				vst.close();
			}catch (SQLException throwable) {
			}
	}
	ErpVoucher.createVoucherWindow(0,sSql, ym[0], ym[1], vtype);
	return ;
	}//end try

catch (Exception e) {
			e.printStackTrace(Message.out);
			}
}
/** 
  * 资产减少
  */

public static final void cardDecrease() throws DataSetException,SQLException 
{
	if(getKeepVouByBCodeLevl()>0)
	{
		if(!FixedAssetsDialog.askForKeepBcode())
		{
			    return;
		}
	}

	//------定义所有标识表的字段名--------------

	String bCode= findBcodeInsert();
	String fFlags4= JDBC.sqlModFunction("flags", 4);
	String fFlags2= JDBC.sqlModFunction("flags", 2);
	String fFlags8= JDBC.sqlModFunction("flags", 8);

	//--------end-------------------------------------

	String sql;

	// A month counts once flags mod 2, mod 4 and mod 8 no longer all agree; rows come in date
	// order, so the first row is the opening period and the last the latest one.
	sql = "select * from monthlogb where ("+fFlags2+"<>"+fFlags4+" or "+
	fFlags4+"<> "+fFlags8+") and (bcode like'"+sqlLiteral(bCode)+"%') order by year,month";

	Object[][] ob = JDBC.sqlSelect3((Connection) null, sql);   // 已经结帐的月份

	if (ob.length <= 0) {
		JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	int i = ob.length;
	int iAcctY0 = ((Number)ob[0][0]).intValue();	// 起初会计年
	int iAcctM0 = ((Number)ob[0][1]).intValue();	// 起初会计月
	int iAcctY = ((Number)ob[i - 1][0]).intValue();	// 结帐会计年
	int iAcctM = ((Number)ob[i - 1][1]).intValue();	// 结帐会计月
	int i1 = ((Number)ob[i - 1][3]).intValue();	// 状态
	// Bit 4 of the last month's flags marks it as posted; the current period is then the following
	// month, rolling December to January of the next year.
	boolean bDepr = (i1 & 4) == 4;			// 是否已记帐
	int iY = bDepr ? ( iAcctM != 12 ? iAcctY : iAcctY + 1 ) : iAcctY;		// 本帐年
	int iM = bDepr ? ( iAcctM != 12 ? iAcctM + 1 : 1 ) : iAcctM;			// 本帐月

	// A non-null fifth column on the latest month means the books are closed for that month.
	if(ob[i-1][4]!=null)  //月度结账判断 
	{
		JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止减少资产！","资产减少["+iAcctY+"年,"+iAcctM+"月]", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	if(bDepr)
	{
		JOptionPane.showMessageDialog(null, "本月已记帐，禁止减少资产！","资产减少["+iAcctY+"年,"+iAcctM+"月]", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	int[] v1 = {
	0,0
	};
	v1[0] = iY;
	v1[1] = iM;

	FADecreaseGrid ltgrid = new FixedAssetsAppClosure8(v1);
	ltgrid.setDatasetTablename("fa_card");
	// The grid lists cards with status 31 for the period, and the code picker offers only cards
	// with status 1 or 2 in the same period.
	String casg="select * from fa_card where year="+v1[0]+" and month="+v1[1]+ " and status=31";

	// With department-level voucher control, both the grid and the picker are limited to codes
	// under the user's department prefix.
	if(getKeepVouByBCodeLevl()>0)
	{
	    casg+=" and bcode like '" + sqlLiteral(idKeepBcode) + "%'";
	}

	casg+=" order by fcode";

	ltgrid.setDatasetQuery(casg);
	ltgrid.addColumns(new String[] {"fcode","fname","scode","ocode"},
	new String[] {"资产编码","资产名称","使用状态","核算方式"});

	//确定是否包含摘要字段
	int c_expl=JDBC.sqlSelectInt((Connection) null,"select count(*) from flddef where tblid=221 and fldname='expl'");

	if(MainApp.isDebug)
		Message.out.println("c_expl="+c_expl);

	if(c_expl>0)
	{
		ltgrid.addColumn("expl","摘要");
	}
	ErpdataDataWindow dtmp = new ErpdataDataWindow();

	ltgrid.openQueryDataSet(dtmp, null, null, new String[]{"year","month","status"}, new Object[]{""+ v1[0],""+ v1[1],"31"}, false);

	ErpdataDataWindow.createTableInternalFrame("资产减少["+ v1[0]+","+ v1[1]+"]", ltgrid);

	TableColumn column = ltgrid.getColumn("fcode");
	casg="select distinct fcode,fname from fa_card where year="+v1[0]+" and month="+v1[1]+" and (status=1 or status=2)";

	if(getKeepVouByBCodeLevl()>0)
	{
		casg+=" and bcode like '" + sqlLiteral(idKeepBcode) + "%'";
	}

	casg+=" order by fcode";

	SelectCodeDialog dlg = new SelectCodeDialog(casg);
	dlg.setOption(8, false);
	dlg.setParam(0,
	1, 0,
	17, "选择");
	column.setAidInputer(dlg);
	column.setOptions(512, true);

	column.setDisplayWidth(96);

	column = ltgrid.getColumn("fname");
	column.setDataType(16);
	column.setOptions(512, true);
	column.setDisplayWidth(256);

	column = ltgrid.getColumn("scode");
	column.setDataType(16);
	CodeNameSortedArray aChkNames = new CodeNameSortedArray();//使用状态
	aChkNames.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
	column.setCodeNameMap(aChkNames);
	column.setOptions(1536, true);
	column.setDisplayWidth(128);

	column = ltgrid.getColumn("ocode");
	CodeNameSortedArray aChkNames_1 = new CodeNameSortedArray();//核算方式
	// Only accounting methods whose code starts with 1 are offered.
	aChkNames_1.loadFromJdbc(null, "select ocode,oname from fa_ocode where ocode like '1%' order by ocode");

	column.setCodeNameMap(aChkNames_1);

	column.setOptions(1024, true);

	dlg = new SelectCodeDialog("select ocode,oname from fa_ocode where ocode like '1%' order by ocode");

	dlg.setOption(8, false);
	dlg.setParam(0,
	1, 0,
	29, "选择");
	column.setAidInputer(dlg);

	column.setOptions(512, true);

	column.setDisplayWidth(160);

	//-----------------------------
	ltgrid.refreshPaint();

}

/** 
  * 资产变更
  */

public static final void cardChange() throws DataSetException,SQLException 
{
	if(!FixedAssetsDialog.askForChangeCondition())return;
	cardChange_0();
}

/** 
  * 将值写成SQL字符串常量的内容（单引号加倍）
  */

private static String sqlLiteral(Object value)
{
	// Doubling single quotes keeps a value inside one SQL string literal; a null value becomes the
	// text "null".
	return String.valueOf(value).replace("'", "''");
}




}
