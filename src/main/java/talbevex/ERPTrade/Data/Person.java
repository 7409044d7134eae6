/*
 * Base class for records whose rows go through an approval step. It copies the current user's
 * three codes from ErpdataConfig when each object is created, and it provides no-op check and
 * unCheck methods plus a parseLimit of 0 that subclasses override. checkfld and checklccode are
 * input checks that show an error dialog and return false on the first problem. genAllocCode asks
 * MakeCode for a new number keyed by table and field. sqlEscape prepares string values for the SQL
 * literals that subclasses build.
 */
package talbevex.ERPTrade.Data;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.Database;

import java.sql.Connection;
import java.util.Dictionary;
import java.util.Hashtable;

import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

import talbevex.ERPTrade.ErpDesgn;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.trade.bas.FtPubl;
import talbevex.trade.cfg.MakeCode;

public class Person
{
	/**
	 * Read once when the object is created, so later changes to the current config are not seen by
	 * this object.
	 */
	public String wcode = ErpdataConfig.currentConfig.curWCode;
	public String bcode = ErpdataConfig.currentConfig.curUserCode;
	public String pcode = ErpdataConfig.currentConfig.userPcode;
	//数据库
	public Database database;
	//连接
	public Connection connection;//连接
	//描述表
	public ErpDesgn desgn;
	
	//强制控制，0表示不限制
	public int parseLimit()
	{
		// 0 means no restriction; Contract returns 1 or 33 for its blocked cases.
		return 0;
	}
	
	//检查字段
	public boolean checkfld(Table table[])
	{
		for(int m = 0; m < table.length; m++)
		{
			TableColumn tablecolumns[] = table[m].getTableColumns();
			for(int k = 0; k < tablecolumns.length; k++)
			{
				// Bit 0x8000 (32768) in a column's options marks it as required; the check stops
				// at the first empty required column across all tables and names its caption.
				if((tablecolumns[k].options & 0x8000) == 32768)
				{
					Object obj = table[m].getCellValue(-1, k);
					if(obj == null)
					{
						Message.showErrorDialog((new StringBuffer("请填写")).append(tablecolumns[k].displayCaption).append("的信息！").toString());
						return false;
					}
				}
			}
		}	
		return true;

	}

	//检查是否输入了信用证
	public boolean checklccode(DataSet dataset) throws Exception
	{
		//数据表
		if(dataset.getTableName().equals("t_salestock"))
		{
			//收款方式
			String lccode = dataset.getString("skfs");
			// A null payment code skips the lookup, and the L/C check below is then skipped.
			if(lccode != null)
			{
				String sql = "select paymentename from payment where paymentcode='"+sqlEscape(lccode)+"'";
				lccode = (String)JDBC.sqlSelect1(sql);
			}
			//信用证
			String lccode1 = dataset.getString("lccode");
			// If the payment method's name contains "L/C", a null or empty lccode fails the check.
			if(lccode != null && lccode.indexOf("L/C")>=0)
			{
				//不为空
				boolean isNotBlank = (lccode1 == null)?false:(!(lccode1.equals("")));
				if(!isNotBlank)
				{
					Message.showErrorDialog("未领信用证");
					//未填写
					return false;
				}
			}
		}
		// Tables other than t_salestock always pass.
		return true;
	}

	//检查
	public void check(Table table, Hashtable macro)
	{
		
	}

	//取消审批
	public void unCheck(Table table)
	{	

	}
	
	//产生编码
	public static String genAllocCode(Table table, String fieldcode, String field, Dictionary dictionary)
	{
		// Any null argument yields null, which Contract.check treats as "no code".
		if(table == null || fieldcode == null || field == null)
			return null;
		DataSet dataset = table.getDataSet();
		String tableName = dataset.getTableName();
		if (tableName == null || dataset == null)
			return null;
		try
		{	
			Hashtable hashtable = new Hashtable();
			hashtable.put("dataSet", dataset);
			String flag = "";
			// When a dictionary is given, the caller's own dictionary gets the 本年 entry added.
			if(dictionary == null)
				dictionary = new Hashtable();
			//本年
			dictionary.put("本年", new Integer(FtPubl.getCurrentServerDateYMD()[0]));
			// The current year is added under 本年 and the dataset is passed under "dataSet".
			// Because flag is empty, the key is the field name alone, so for contracts it is
			// "t_contract" with "hcode".
			String keyCode = (String) MakeCode.generateCode(tableName, (new StringBuilder(String.valueOf(field))).append(flag).toString(), dictionary, hashtable);
			if(keyCode == null)
				return null;
			else
			{
				return keyCode;
			}
		}
		catch(Exception exc)
		{
			// Any exception is logged and turned into null.
			exc.printStackTrace(Message.out);
			return null;
		}
	}

	public void setDesgn(ErpDesgn value)
	{
		desgn = value;
	}

	//SQL字符串中的单引号转义
	protected static String sqlEscape(String value)
	{
		// Doubles each single quote, so O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
