/*
 * Loads a contract row's own codes, decides whether the current user may edit it, and submits or
 * withdraws an approval request for it. check checks required columns through the inherited
 * checkfld. It replaces a placeholder number through genAllocCode and writes the number to the row
 * and the database. It then maps the status to an approval name with getRname, builds a
 * description with getRatifyExpl and submits the request through ErpRatify. unCheck withdraws the
 * request and resets the status to "10". setDesgn must have been called before check, because
 * check reads desgn.desgntable.
 */
package talbevex.ERPTrade.Data;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.util.Hashtable;

import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.Message;

import talbevex.ERPTrade.ErpRatify;

//t_Contract主合同
//wcode 仓库
public class Contract extends Person
{
	/**
	 * These C_ fields hold the codes stored on the contract row, while the inherited wcode, bcode
	 * and pcode hold the logged-in user's codes; parseLimit compares C_bcode with bcode.
	 */
	public String C_wcode;
	public String C_bcode;
	
	public String C_pcode;
	//合同号
	public String hcode;
	//合同类型
	public String htype;
	//状态
	public String s_tatus;//状态
	//凭证号
	public String tcode;
	
	/**
	 * Must run before parseLimit, which reads s_tatus and C_bcode from these fields.
	 */
	public void initPerson(DataSet dataset)
	{
		C_wcode = dataset.getString("wcode");
		C_bcode = dataset.getString("bcode");
		C_pcode = dataset.getString("pcode");
		//合同号
		hcode = dataset.getString("hcode");
		//合同类型
		htype = dataset.getString("htype");

		s_tatus = dataset.getString("s_tatus");
	}
	
	//override
	public int parseLimit()
	{
		//该合同已经执行（含已经签订和已经取消）！
		if(s_tatus.equals("11")||s_tatus.equals("20"))
			return 33;
		//其他业务员的客户，不能修改...
		if((!(C_bcode.equals(this.bcode))))
			return 1;
		else
			return 0;	
	}
	

	//审批合同
	public void check(Table table, Hashtable macro)
	{
		try
		{
			DataSet dataset = table.getDataSet();
			// checkfld has already shown the error dialog when it returns false, so this only
			// stops.
			if (! checkfld(desgn.desgntable))
				return;
			// The status is read fresh from the current row here and is separate from the s_tatus
			// field filled by initPerson.
			String s_tatus = dataset.getString("s_tatus");
			String tag = dataset.getString("tag");
			String bcode = dataset.getString("bcode");
			String tblname = dataset.getTableName();
			String hosttype = "2";
			Variant v = new Variant();
			double amt = 0d;
			// A null rgsum leaves the amount at 0 for the approval request.
			dataset.getVariant("rgsum", v);
			if(!v.isNull())
				amt = v.getAsDouble();
			String code = null;
			String codeF = null;
			// Only t_contract and t_salestock have a code column, so for any other table code
			// stays null and the method returns below without a message.
			if(tblname.equals("t_contract"))
			{
				code = dataset.getString("hcode");
				codeF = "hcode";
			}
			else if(tblname.equals("t_salestock"))
			{
				code = dataset.getString("vno");
				codeF = "vno";
			}
			//编号
			if(code != null && code.indexOf("建") > 0)
			{
				// genAllocCode returns null on failure, and the empty check below then stops the
				// approval.
				code = genAllocCode(table, "tag",codeF, macro);
			}
			if(code == null ||(code != null && code.equals("")))
			{
				if(tblname.equals("t_contract"))
					Message.showInformationDialog("注意","请先生成主合同！");
				return;
			}
			// The code is set both on the in-memory row and, by the update below, on the stored
			// row with the same tag.
			dataset.setString(codeF, code);
			
			JDBC.executeSqlUpdate("update "+tblname+" set "+codeF+" = '"+sqlEscape(code)+"'"+" where tag='"+sqlEscape(tag)+"'");
			//授权号
			String ratifyn = getRname(s_tatus);
			// Only statuses "20" and "10" lead to a request; any other status stops here after the
			// code has been stored.
			if(ratifyn==null) return;
			
			//说明			
			String ratifyex = getRatifyExpl(code, ratifyn, bcode);
			String method = "talbevex.ERPTrade.ErpWindow.ratifyUpdate(TOSTATUS,\""+tblname+"\",\""+tag+"\")";
			String ratifyt = "合同";//授权类型..
		
			// A null result leaves the row's status unchanged; otherwise the returned status is
			// set before saving.
			String result = ErpRatify.ratifyRequestSubmit(tag, hosttype,code, ratifyn, bcode, amt, ratifyt, ratifyex , method, -1, null);
			if(result != null) dataset.setString("s_tatus",result);
			//刷新
			table.trySaveChanges();
			// Changes are saved before the refresh, so the reload shows the new status.
			table.refresh();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	//取消检查
	public void unCheck(Table table)
	{
		try
		{
			DataSet dataset = table.getDataSet();
			String tag = dataset.getString("tag");
			// A positive flag means withdrawn and the status is reset; a negative flag means
			// approval has already happened; zero changes nothing before the refresh.
			int flag = ErpRatify.removeRatifyRequestSubmit(tag);
			if ( flag > 0)
			{
				//取消成功
				//状态
				dataset.setString("s_tatus", "10");
				table.trySaveChanges();
			}
			else if(flag < 0)
			{
				Message.showInformationDialog("已有被审批信息,无法取消申请");
			}
			dataset.refresh();
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}
	}

	//授权号
	public String getRname(String s_tatus)
	{
		// Returns null for any status other than "20" or "10", and check reads null as nothing to
		// submit.
		if(s_tatus.equals("20"))
			return "合同申请修改";
		else if(s_tatus.equals("10"))
			return "合同申请执行";
		else
			return null;
	}
	
	//说明
	public String getRatifyExpl(String contractCode,String ratifyName,String userCode)
	{
		try
		{
			// The user's name is looked up by code, so the result reads "<bname>
			// 的<ratifyName>，合同号为： <contractCode> ".
			String bname = JDBC.sqlSelectString("select bname from bcode where bcode='"+sqlEscape(userCode)+"'");
			String exp = bname+" 的"+ratifyName+"，"+"合同号为： "+contractCode+" ";
			return exp;
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
			
			// On a failed lookup the null is passed on to ratifyRequestSubmit as the description.
			return null;
		}
	}
}
