/*
 * Installs and reads the accounting and book-system option rows, each keyed by a group number and
 * an order number. The two installers reload the option cache for the current system id, write
 * their rows through executeInsert, and show a dialog when done. executeInsert reuses one map per
 * row and keeps any value already stored for an option, so running an installer again rewrites
 * captions without resetting the user's choices. The getters read single options back through
 * MainApp.getAppIntOption or ErpPubl.getAppOptionAsText, and some mask or shift the stored int
 * before returning it.
 */
package talbevex.finance.erpa;

import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpConfig {

	public static int curUserLimits = 0xffff;
	public static String curUserBCode = null;

	///////以下为设置凭证原始选项的函数////////////////////////////////////////////////////////////////////////
	public final static void executeInsert(int grp, int ord, String optname, String expl,int optflag, int optval, String vtext,
			JdbcUpdateRecord ur,
			Hashtable record) throws SQLException
	{
		// The same map is passed in for every row, so clearing it stops keys from the previous
		// row, such as vtext, from being written with this one.
		record.clear();
		record.put("grp",new Integer(grp));
		record.put("ord",new Integer(ord));
		if(optname!=null) record.put("optname",optname);
		if(expl!=null) record.put("expl",expl);
		record.put("optflag",new Integer(optflag));
		// Group 100 rows are directories of the other groups, so they are always written with the
		// given values and never take over an old value.
		if(grp!=100)
		{
			Object oldval= MainApp.getAppOption(grp,ord);//注意：仅当grp!=100的情形下才预先取老的ERPA原始选项值!
			if(oldval!=null){ //说明原始选项中已有非空值
				// Text options (optflag 0) keep only their old text and still store the given
				// optval. Other flags keep only their old int and still store the given caption
				// list in vtext.
				if(optflag==0){//文本类型
					// Byte arrays are decoded with the platform default charset.
					vtext = oldval instanceof byte[]?new String((byte[])oldval): (String)oldval;
				}
				else
				{
					// A stored value that is not a Number resets the option to 0, not to the given
					// default.
					optval = oldval instanceof Number ? ((Number)oldval).intValue() : 0;
				}
			}
		}
		record.put("optval",new Integer(optval));
		if(vtext!=null) record.put("vtext",vtext);
		ur.updateRecord(record);
	}



	///////设置系统级选项////////////////////////////////////////////////////////////////////////
	public static String getCodeCaptions()
	{
		// Maps each field name of the form one character plus "code" to its largest display name.
		// The map is then looked up by names like "acode".
		Hashtable ht = ErpPubl.createHashFromSql(
				new String[]{
						"select fieldname,max(dispname) from bfield where fieldname like '_code' group by fieldname"
				},0,1);
		// Builds one caption per letter, joined with ';' in letter order: 12 entries and 11
		// separators. "rcode" always gets a fixed caption, and a code with no display name falls
		// back to its own name, for example "ncode".
		String cls = "abcdefghinrs",subject="",cCode="";
		for(int i=0;i<cls.length();i++)
		{
			if(i>0) subject +=';';
			cCode= cls.substring(i,i+1)+"code";
			if(cCode.equals("rcode")) subject += "现金类别";
			else
			{
				Object obj = ht.get(cCode);
				if(obj!=null) subject +=obj;
				else subject +=cCode;
			}
		}
		return subject;
	}
	public static final void setSystemOption() throws SQLException
	{
		// The option cache is reloaded first, so the old-value lookup in executeInsert sees what
		// is stored now for this owner.
		int ownerid = ErpdataConfig.currentConfig.idSystem;
		//
		MainApp.updateAppOptions(ownerid);//由于将要插入和更改系统选项.故重新装载选项
		//
	
		
		JdbcUpdateRecord ur = new JdbcUpdateRecord("sysoptions");
		Hashtable record = new Hashtable();
		// The directory text lists each child group as "number:caption", separated by ';'.
		executeInsert(100,1,"a","帐务系统选项",1,0,
				"101:凭证(1);102:凭证(2);103:凭证(3);104:编码;106:其他(1);108:其他(2)",
				ur,record);
		executeInsert(101,1,"a","凭证选项",4,0,
				"凭证制单窗口中，科目是否只显示科目名"+";"+
						"凭证不正确时禁止存盘"+";"+
						"限制对其他审核人所审凭证的取消审核"+";"+
						"检查制单与审核是否为同一人"+";"+
						"审核时是否检查凭证日期的序时性"+";"+
						"往来核销号输入后是否提示该核销号的相关分录信息"+";"+
						"外币或汇率改变后自动计算本位币值"+";"+
						"凭证类别限定使用部门"+";"+
						"凭证制单时允许修改凭证号"+";"+
						"合同号来自业务系统"+";"+
						"制单时只显示本人所制凭证"+";"+
						"贷方现金类别亦控制输入方向"+";"+
						"凭证中审核人颜色不设置为红色"
						,ur,record);
		// The four empty entries after the sixth caption hold their positions, so "凭证制单时可修改计量单位"
		// stays the eleventh entry (index 10).
		executeInsert(102,1,"a","凭证选项",4,0,
				"新增凭证日期取最后一张凭证的日期"+";"+
						"凭证中检查折美元数的平衡关系"+";"+	
						"限制对其他人所制凭证的修改"+";"+	
						"自动设置业务发生日期为凭证日期"+";"+	
						"凭证窗口中光标首先定位至凭证头"+";"+	
						"凭证需要二次审核"+";"+	
						//-------以下为空选项,即保持位置
						";"+
						";"+	
						";"+	
						";"+	
						//	
						
						"凭证制单时可修改计量单位"+";"+	
						"凭证制单时已调离人员仍可选择"+";"+	
						"结转凭证时自动找空凭证号"+";"+	
						"凭证审核后自动转到下一未审凭证"+";"+	
						"提示信息中按商品统计数量合计"+";"+	
						"提示信息中按币种统计外币合计"+";"+	
						"上月未结帐不准制下个月凭证"
						,ur,record);
		executeInsert(102,2,"a","凭证附件打印描述",0,0,
				null,
				ur,record);
		executeInsert(102,3,"a","凭证附加显示字段描述",0,0,
				null,
				ur,record);
		executeInsert(102,4,"a","期初未清帐固定列描述",0,0,
				null,
				ur,record);
		executeInsert(103,1,"a","是否检查凭证附件数有无填写",8,0,//取值0,1,2
				"不作检查"+";"+
						"不能为空，也不能为"+";"+
						"不能为空但能为"
						,ur,record);
		executeInsert(103,2,"a","检查本位币==外币*汇率",8,0,//取值0,1,2
				"不检查"+";"+
						"提示处理"+";"+
						"作错误处理"
						,ur,record);
		executeInsert(103,3,"a","检查美元==外币*对美元汇率",8,0,//取值0,1,2
				"不检查"+";"+
						"提示处理"+";"+
						"作错误处理"
						,ur,record);
		executeInsert(103,4,"a","输入商品时自动添单价",8,0,
				"不自动添"+";"+
						"单价1"+";"+
						"单价2"
						,ur,record);	
		executeInsert(103,5,"a","凭证分录查询和修改时的排序方式",8,0,
				"凭证号"+";"+
						"部门、科目、凭证号"+";"+
						"科目、凭证号"
						,ur,record);	
		executeInsert(103,11,"a","具有外币属性科目的默认币种",0,0,
				null
				,ur,record);	
		executeInsert(103,12,"a","凭证制单时核销号的拷贝描述",0,0,
				null
				,ur,record);
		
		
		// The caption list is built once and shared by both code-editing options in group 104.
		String coption =getCodeCaptions();
		executeInsert(104,3,"a","编码使用过后允许修改其它属性",4,0,
				coption,
				ur,record);	
		executeInsert(104,6,"a","编码使用过后允许增加下级编码",4,0,
				coption,
				ur,record);	


		
		
		executeInsert(106,1,"a","并帐选项",4,0,
				"按一级部门记帐"+";"+
						"按二级部门记帐",
						ur,record);	
		executeInsert(106,5,"a","银行对帐选项",4,0,
				"按部门对帐"			+";"+ //最低位为1表示按部门对帐
				"忽略一边有支票号，另一边无支票号的记录"+";"+
				"忽略无支票号且为多对多情况的记录"+";"+
				"对帐时登记对应记录的id"+";"+
				"手工对帐时显示未记帐记录"+";"+
				"自动对帐时包含未记帐分录"		,ur,record);	
		
		// Starts at 1 when nothing is stored yet. An existing choice still overrides it.
		executeInsert(106,9,"a","库存核销方式",8,1,
				"按数量"+";"+
						"按金额"+";"+
						"按数量金额"
						,ur,record);	
		
		executeInsert(106,13,"a","最大编码级次",0,0,null,ur,record);
		executeInsert(106,14,"a","年初结转时不需要结转余额的科目",0,0,null,ur,record);
		executeInsert(106,15,"a","商品码过滤条件",0,0,null,ur,record);
		
		
		executeInsert(106,20,"a","其他选项",4,0,	
				"记操作日记"	+";"+ 
				"权限限制不影响核算项为空的记录"+";"+
				"判断HCODE名唯一"+";"+ 
				"根据属性设置商品"+";"+ 
				"科目汇总表中不显示余额"+";"+ 
				"F12核销时两个方向皆可"
				,ur,record);	
		
		// For these text options, 16 is stored as the optval as given, because only vtext is taken
		// from an old value.
		executeInsert(108,1,"a","核算项DCODE标题",0,16,null			,ur,record);
		executeInsert(108,2,"a","核算项ECODE标题",0,16,null			,ur,record);
		executeInsert(108,3,"a","核算项HCODE标题",0,16,null			,ur,record);		
		executeInsert(108,4,"a","核算项ICODE标题",0,16,null			,ur,record);
		executeInsert(108,5,"a","核算项NCODE标题",0,16,null			,ur,record);
		executeInsert(108,6,"a","核算项SCODE标题",0,16,null			,ur,record);
		
		executeInsert(108,7,"a","附加数量标题",0,16,null				,ur,record);
		executeInsert(108,8,"a","商品单价1标题",0,16,null			,ur,record);
		executeInsert(108,9,"a","商品单价2标题",0,16,null			,ur,record);
		executeInsert(108,10,"a","本位币之币名",0,16,null			,ur,record);
		
		// The leading ';' leaves the first entry empty, so "按人员定义发票号范围" is entry index 1.
		executeInsert(108,15,"a","其他选项",4,0,	 
				";" +
				"按人员定义发票号范围"			+";"+
				"商品设置上下限"   				+ ";" +
				"判断客户名唯一" + ";" +	
				"判断商品名唯一" + ";" +
				"按最小业务发生日期计算帐龄"  + ";" +
				"超计划提示"+ ";"+"超计划视作错误"+ ";" +
				"按年检查计划数"
				,ur,record);	
		
		
		// Shown only after every row is written. An SQLException from any row skips this dialog
		// and all later rows.
		Message.showInformationDialog("提示","帐务系统选项安装完成！");
	}
	///////设置图书系统选项////////////////////////////////////////////////////////////////////////
	public static final void setBookSystemOption() throws SQLException
	{
		int ownerid = ErpdataConfig.currentConfig.idSystem;
		//
		MainApp.updateAppOptions(ownerid);//由于将要插入和更改系统选项.故重新装载选项
		//
		JdbcUpdateRecord ur = new JdbcUpdateRecord("sysoptions2");
		Hashtable record = new Hashtable();
		// Book options go to their own table, but they use the same group-100 directory scheme,
		// with order 22 listing groups 2201 and 2202.
		executeInsert(100,22,"a","图书系统选项",1,0,
				"2201:图书卡选项(1);2202:图书卡选项(2)",
				ur,record);
		executeInsert(2201,1,"a","图书卡选项",4,0,
				"将书号作为图书卡号",
				ur,record);
		// Starts at 15 unless a value is already stored.
		executeInsert(2201,2,"a","编录经费分摊方法",4,15,
				"字数法;码价法;印张法;不分摊",
				ur,record);
		executeInsert(2201,3,"a","编录经费是否按部门分摊",8,0,
				"全按总数;全按部门;先按部门，再按总数",
				ur,record);
		executeInsert(2202,1,"a","图书成本一级科目",0,16,null			,ur,record);
		executeInsert(2202,2,"a","图书成本编录经费子目",0,16,null		,ur,record);
		executeInsert(2202,3,"a","库存科目",0,16,null					,ur,record);
		executeInsert(2202,4,"a","编录经费一级科目",0,16,null			,ur,record);
		executeInsert(2202,5,"a","按部门分摊时的部门码",0,16,null		,ur,record);
		executeInsert(2202,6,"a","按总数分摊时的部门码",0,16,null		,ur,record);
		executeInsert(2202,7,"a","凭证录入时，选择已结转图书的科目",0,16,null	,ur,record);
		executeInsert(2202,8,"a","凭证录入时，选择未结转图书的科目",0,16,null	,ur,record);
		executeInsert(2202,9,"a","图书销售收入科目",0,16,null			,ur,record);
		executeInsert(2202,10,"a","图书间接成本科目",0,16,null			,ur,record);
		executeInsert(2202,11,"a","原材料科目",0,16,null				,ur,record);
		executeInsert(2202,12,"a","产品成本差异科目",0,16,null			,ur,record);
		Message.showInformationDialog("提示","系统选项安装完成！");
	}
	///////取一些选项的值////////////////////////////////////////////////////////////////////
	
	//最大编码级次，缺省为5，最多为8
	public static final int getMaxLevls()
	{
		// Text that is missing or not a number leaves the default of 5. Only the upper bound is
		// enforced, so "12" gives 8 while "0" or a negative number is returned unchanged.
		int levels = 5;
		try
		{
			String text = ErpPubl.getAppOptionAsText(106,13);
			if(text!=null) levels = Integer.parseInt(text);
		}
		catch(Exception e) {}
		return levels>8 ? 8 : levels;
	}
																								
	//银行账科目按部门并账
	public static int getBnkCheckByBCodeLevl()
	{
		// Uses the department level from option 106/1 only when the lowest bit of 106/5 is set.
		// Otherwise returns 0. For example, a stored 5 has bit 0 set, so the level is returned.
		if((MainApp.getAppIntOption(106,5)&1)!=0)  return getKeepVouByBCodeLevl();
		else return 0;
	}
	
	
	public static int getBnkCheckOption()
	{
		int boo2 = MainApp.getAppIntOption(106,5);//注意应慎用：106<<5得到选框多选属性的数值
		// Drops the lowest bit so the remaining reconciliation flags start at bit 0. For example,
		// a stored 11 (binary 1011) becomes 5 (binary 101).
		boo2 = boo2>>1;
		return boo2;
	}
	
	public static int getKeepVouByBCodeLevl()
	{
		//返回并帐部门级次
		return MainApp.getAppIntOption(106,1);
	}
	
	/**
	 * The value is the choice index stored for option 106/9. That option defaults to 1 on install.
	 */
	public static int getStockCheckMode()
	{
		//核销方式：0按数量 1按金额 2按数量金额
		return MainApp.getAppIntOption(106,9);
	}
	
	//凭证中分录的排序方式： 0 凭证号；1 部门、科目、凭证号;2 科目、凭证号
	public static int getQueryVouItemOrderOption()
	{
		int option = MainApp.getAppIntOption(103,5);
		return option;
	}
	
	//凭证制单选项
	public static int getVouOption()
	{
		 // The stored int for the multi-select option 101/1. Each caption position in its install
		 // list corresponds to one position in this int.
		 return  MainApp.getAppIntOption(101,1);
	}
	
	public static int getVouOption1()
	{
		return MainApp.getAppIntOption(102,1);
	}
	
	public static int getVouAppendixNoZero()
	{
		return MainApp.getAppIntOption(103,1);
	}
	
	public static String getDftFCodeNo()
	{
		return ErpPubl.getAppOptionAsText(103,11);
	}
	
	public static int getSetUpriceOnArticleUpdate()
	{
		return MainApp.getAppIntOption(103,4);
	}

	public static int getForceCheckRmbEqFcy()
	{
		return MainApp.getAppIntOption(103,2);
	}
	
	public static int getForceCheckUsdEqFcy()
	{
		return MainApp.getAppIntOption(103,3);
	}
	
	/**
	 * These order numbers within group 108 match the title rows written by setSystemOption. The
	 * two price titles use orders 8 and 9 directly.
	 */
	public static final int dcodeGrp = 108;
	public static final int dcodeOrd = 1;
	public static final int ecodeOrd = 2;
	public static final int hcodeOrd = 3;
	public static final int icodeOrd = 4;
	public static final int ncodeOrd = 5;
	public static final int scodeOrd = 6;
	public static final int qtxOrd	 = 7;
	public static final int rmbOrd	 = 10;
	
	public static String getDefXCodeCopyInfo()
	{
		return ErpPubl.getAppOptionAsText(103,12);
	}
	
	public static String getDCodeTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,dcodeOrd);
	}
	
	
	public static String getGCodePrice1Title()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,8);
	}
	
	public static String getGCodePrice2Title()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,9);
	}
	
	public static String getECodeTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,ecodeOrd);
	}
	
	public static String getHCodeTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,hcodeOrd);
	}
	
	public static String getICodeTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,icodeOrd);
	}
	
	public static String getNCodeTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,ncodeOrd);
	}
	
	public static String getSCodeTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,scodeOrd);
	}	
	
	public static String getCodeTitle(char xcode)
	{
		// Only the lowercase letters d, e, h, i, n and s have titles here. Any other character,
		// including uppercase, gives null.
		if(xcode=='d') return getDCodeTitle();
		if(xcode=='e') return getECodeTitle();
		if(xcode=='h') return getHCodeTitle();
		if(xcode=='i') return getICodeTitle();
		if(xcode=='n') return getNCodeTitle();
		if(xcode=='s') return getSCodeTitle();
		return null;
	}
	
	public static String getQtxTitle()
	{
		return ErpPubl.getAppOptionAsText(dcodeGrp,qtxOrd);
	}	

	public final static int getOtherOption0()
	{
		return MainApp.getAppIntOption(106,20);
	}
	
	public final static int getOtherOption()
	{
		// Reads the flags of option 108/15 as stored.
		int optiONS = MainApp.getAppIntOption(108,15);
		// When both 64 and 128 are set, 64 is cleared. For example, 193 (binary 11000001) becomes
		// 129 (binary 10000001). A value with only 64 set is returned unchanged.
		if((optiONS&64)!=0 ) //按人员定义发票号范围
		{
			if((optiONS&128)!=0 ) //商品设置上下限
			{
				optiONS&=~64;//忽略第7位
				
			}
		}
		return optiONS;
	}
	
	public final static String getVouPrintAidsDef()
	{
		return ErpPubl.getAppOptionAsText(102,2);//102是指"凭证选项"，2是指"凭证附件打印描述"
	}
	
	public static final String getBookCostCode1()
	{
		// Text of the first book-cost account option, 2202/1. It is null when no value is stored.
		return ErpPubl.getAppOptionAsText(2202,1);
	}
}
