/*
 * Opens the prepayment record (t_gatheringpay rows with mkind 3 and ptype 2) linked to a main
 * record through hcodeid, and creates that record first if none exists. ShowErpPrepay checks for
 * it with isBeing and, if it is missing, fills the macro table with new t_gatheringpay values and
 * hands them to ErpCopyData.copy under "预付货款". It then opens the window described by datawin row
 * 7220. showPrepayWindow keeps the designer and its frame in static fields, which the nested
 * prepayTable later uses to print and to close the frame. prepayTable adds further rows from
 * ErpManangeWindowX.macro, and its check and uncheck commands submit or withdraw an approval
 * request through ErpRatify, writing the resulting status into s_tatus.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JInternalFrame;

import melrarix.table.DataWindow;
import melrarix.table.RecordTable;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.trade.bas.FtPubl;

public class ErpPrepay {
	/**
	 * Replaced by every showPrepayWindow call, so print in prepayTable always acts on the most
	 * recently opened designer.
	 */
	public static ErpDesgn desgn ;	
	/**
	 * Frame returned by analyzeDesgn; doDeleteRow closes it once the last row has been deleted.
	 */
	public static JInternalFrame framex;
	/**
	 * 取表中指定字段的最大值加一作为新编号，表为空时从1000开始
	 * @param tablename
	 * @param fieldname
	 * @return
	 */
	public static String CreateTAG(String tablename,String fieldname)
	{
		// tag 是数字串: 按数值取最大(文本 max 停在 9999); 空表时从 1001 起, 出错时为 null
		return ErpInvoice.CreateTAG(tablename, fieldname);
	}
	/**
	 * Treats any non-null tag found for this hcodeid with mkind 3 as an existing prepayment; the
	 * tag is escaped before being quoted into the SQL.
	 */
	public boolean isBeing(String tablename,String tag) throws Exception{
		String being = JDBC.loadCacheableString(new StringBuffer().append("select tag from ").append(tablename)
		  .append(" where hcodeid ='").append(escapeLiteral(tag)).append("' and mkind =3").toString());
		return (being != null);
	}
	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; String.valueOf turns null into the text "null".
	 */
	private static String escapeLiteral(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Expects selcode and 主表编号 in the macro table; any exception is printed, and then no window is
	 * opened.
	 */
	public static void ShowErpPrepay(Hashtable macro){
		try {			
			String desc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7220'");
			String selcode = (String)macro.get("selcode");
			String tag = (String)macro.get("主表编号");
			ErpPrepay prepay = new ErpPrepay();
			// A new tag and paycode are generated only when no prepayment row exists yet;
			// otherwise the window opens on the existing record.
			if(!prepay.isBeing("t_gatheringpay", tag))
			{
			  String dtag = CreateTAG("t_gatheringpay", "tag");	
			  String paycode = ErpManangeWindow.makeNewCode("t_gatheringpay", "paycode",(String)macro.get("selcode"));
			  
			  macro.put("t_gatheringpay.hcodeid", tag);
			  macro.put("t_gatheringpay.dcode", ErpdataConfig.getCurrentConfig().curUserCode);
			  macro.put("t_gatheringpay.paycode", paycode);
			  macro.put("t_gatheringpay.ptype", "2");
			  macro.put("t_gatheringpay.mkind", "3");
			  // If CreateTAG returns null, Integer.valueOf throws here, the catch below prints it,
			  // and no window opens.
			  macro.put("t_gatheringpay.tag", Integer.valueOf(dtag));
			  ErpCopyData.copy(macro, "预付货款");
			  showPrepayWindow(desc,macro);
			}else{
				showPrepayWindow(desc,macro);
			}
		} catch (Exception e) {
           e.printStackTrace();
		}
	}
	/**
	 * Each call builds a fresh designer and attaches the macro table before analyzeDesgn reads the
	 * description.
	 */
	public static void showPrepayWindow(String desc,Hashtable macro) throws Exception {
		desgn = new ErpDesgn();	
		desgn.macro = macro;
		framex= desgn.analyzeDesgn(desc, -1,new DataWindow());		
	}
	
	/**
	 * Reads its defaults from ErpManangeWindowX.macro, not from the macro table given to
	 * ShowErpPrepay.
	 */
	public static class prepayTable extends RecordTable{
		@Override
		public void lastaddRow() throws DataSetException {
			// Every added row gets its own new tag and paycode, the server date, the current user,
			// ptype 2 and mkind 3, all written into the shared macro table before the copy.
			String dtag = ErpPrepay.CreateTAG("t_gatheringpay", "tag");
			ErpManangeWindowX.macro.put("t_gatheringpay.tag", Integer.valueOf(dtag));
			String paycode = ErpManangeWindow.makeNewCode("t_gatheringpay", "paycode",(String)ErpManangeWindowX.macro.get("selcode"));
			ErpManangeWindowX.macro.put("t_gatheringpay.paycode",paycode);
			ErpManangeWindowX.macro.put("t_gatheringpay.edate", Utilities.currentServerDate());
			ErpManangeWindowX.macro.put("t_gatheringpay.dcode",ErpdataConfig.getCurrentConfig().curUserCode);
			ErpManangeWindowX.macro.put("t_gatheringpay.ptype","2");
			ErpManangeWindowX.macro.put("t_gatheringpay.mkind", "3");
			ErpCopyData.copy(ErpManangeWindowX.macro, "预付货款");			
			// Reloads the data set so it includes what was just written, then moves the cursor to
			// the last row.
			getDataSet().refresh();
			getDataSet().last();
		}
		public prepayTable() {
		        // Registers check and uncheck as the commands that actionPerformed handles.
		        setAcceptActionCommands(new String[] { "check","uncheck"});	        
		}
		/**
		 * Does nothing if either the frame or the desktop pane is null.
		 */
		public static void closeInternalFrame(javax.swing.JInternalFrame jinternalframe)
	    {
			if(jinternalframe!=null){
		        JMDIDesktopPane appdesktoppane = MainFrame.getDesktopPane();
		        if(appdesktoppane != null)
		            appdesktoppane.closeInternalFrame(jinternalframe);
			}
	    }
		@Override
		public boolean doDeleteRow() throws DataSetException {			
			boolean flag = super.doDeleteRow();
			// Changes are saved even when the delete failed; the frame closes only if the delete
			// succeeded and no rows are left.
			getDataSet().saveChanges();
			if(flag&&getDataSet().getRowCount() == 0)
				closeInternalFrame(framex);
			return flag;
		}
		/**
    	 * 根据当前行状态栏的不同修改申批按钮的状态
    	 */
    	public void setStatus(String status){
    		// Status "11" disables the check button and any other value enables it; a null status
    		// throws here.
    		if(status.equals("11"))
    			MainFrame.getAppToolBar().findButtonByActionCommand("check").setEnabled(false);
    		else
    			MainFrame.getAppToolBar().findButtonByActionCommand("check").setEnabled(true);
    		MainFrame.getAppToolBar().repaint();
    	}
    	public void print(){
    		desgn.print();
    	}
    	 public void actionPerformed(ActionEvent actionevent)
    	    { 	    
    	    	super.actionPerformed(actionevent);    
    	    	DataSet dataset = getDataSet();  	    	    	
    	    	// Toolbar access is locked before the command is examined; each branch's finally
    	    	// releases it, including after the early returns inside the try.
    	    	lockReplaceToolbarDataSetAccess(true);
    	    	lockReplaceToolbarDataSetAccess(true);
    	    	if("check".equals(actionevent.getActionCommand())){
    	    		try {						
    	    			String s_tatus = dataset.getString("s_tatus");						
						String TAG = String.valueOf(dataset.getInt("tag"));
						String tablename = "t_gatheringpay";
						String BCODE = dataset.getString("bcode"); 
						String hosttype = "6";
						Variant variant = new Variant();
						dataset.getVariant("apprmb", variant);
						// The amount comes from apprmb, then from rmb if apprmb is null (an error
						// reading rmb is ignored), else 0; e.g. apprmb null and rmb 500 gives 500.
						double apprAmount = 0;
						if(variant.isNull())
							try{
								dataset.getVariant("rmb", variant);
							}catch(Exception e){}
						if(!variant.isNull())
							apprAmount = variant.getAsDouble();
						String TCODE = dataset.getString("paycode");
						// A null paycode stops the request with an error dialog; otherwise pending
						// edits must save successfully before the request goes on.
						if(TCODE==null){							
							Message.showErrorDialog("错误", "编码为空，不能申请！");
							return;
						}
						else
							if(!trySaveChanges())
								return; 
						String ratifyexpl = ErpPrepay.getRatifyExpl(TCODE,"申批",BCODE);
						// With tag 1005 this yields
						// talbevex.ERPTrade.ErpPaying.ratifyUpdate(TOSTATUS,"t_gatheringpay","1005"),
						// which is passed to ErpRatify as text.
						String method = new StringBuffer().append("talbevex.ERPTrade.ErpPaying.ratifyUpdate(TOSTATUS,\"")
						.append(tablename).append("\",\"").append(TAG).append("\")").toString();
						String ratifytitle = "付款";							
						String ratifyname = (String)ErpManangeWindowX.macro.get("RPNAME");
						// Status 10 submits to RPNAME; status 12 first asks for confirmation and
						// then submits to RPMNAME; any other status keeps RPNAME.
						if(s_tatus.equals("10"))
							ratifyname = (String)ErpManangeWindowX.macro.get("RPNAME");
						else if(s_tatus.equals("12")){
							if(Message.showQuestionDialog("注意", "确实提交吗？")!= 0) 
								return;
							else
								ratifyname = (String)ErpManangeWindowX.macro.get("RPMNAME");
						}		
						String result = ErpRatify.ratifyRequestSubmit(TAG,hosttype,TCODE,ratifyname,BCODE,
								apprAmount,ratifytitle,ratifyexpl,method,-1,null);
						// A null result leaves s_tatus and the button unchanged, but the data set
						// is still saved.
						if(result!=null){
							dataset.setString("s_tatus",result);
							setStatus(result);
						}
						dataset.saveChanges();
					} catch (Exception e) {
						e.printStackTrace(Message.out);
					}finally{
						lockReplaceToolbarDataSetAccess(false);
					}
    	    	 }else if("uncheck".equals(actionevent.getActionCommand())){
    	    		 try {
    	    			 String TAG = String.valueOf(dataset.getInt("tag"));
    	    			 String status = dataset.getString("s_tatus");
    	    			 // Only check modes 1 and 2 allow withdrawal; any other mode does nothing
    	    			 // and saves nothing.
    	    			 int checkMode = FtPubl.findCheckMode(status,(String)ErpManangeWindowX.macro.get("UNCHECKSTATUS"));
   	    				if(checkMode==1||checkMode==2){			     			    								
    			         		int flag = ErpRatify.removeRatifyRequestSubmit(TAG);
    			         		// A positive result resets the status to 10; a negative one
    			         		// reports existing approvals, with a title that depends on the
    			         		// mode; zero changes nothing.
    			         		if(flag>0){
    			         			dataset.setString("s_tatus", "10");
    			         			setStatus("10");
    			         		}	
    			         		else if(flag<0)
     		    					Message.showInformationDialog(checkMode==2?"申请终结":"申请审批","已有被审批信息,无法取消申请");	
							dataset.saveChanges();
    		    			}
						}catch (Exception e) {
							e.printStackTrace(Message.out);
						}finally{
							lockReplaceToolbarDataSetAccess(false);
						}
    	    	 } 
    	    }
	}
	/**
	 * For action 申批, bank name X and code P001 this returns "申批：X 的付款申请申批，号码为： P001 "; it returns
	 * null if the lookup throws.
	 */
	public static String getRatifyExpl(String code,String action,String bcode){
		try{
			String bname = JDBC.sqlSelectString(new StringBuffer()
			.append("select bname from bcode where bcode='").append(escapeLiteral(bcode)).append("'").toString());
			return new StringBuffer().append(action).append("：").append(bname)
			       .append(" 的付款申请").append(action).append("，号码为： ").append(code).append(" ").toString();
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}
		return null;
	}
	/**
	 * Sets s_tatus on rows whose tag equals the quoted tag text; it returns true whenever the
	 * update runs without an exception, whatever the number of rows affected.
	 */
	public static boolean ratifyUpdate(String status,int hosttype,String tablename,String tag) throws Exception, CreateDataTable.CreateTableException, DataSetException{
		String sql = new StringBuffer().append("update ").append(tablename).append(" set s_tatus='")
		.append(escapeLiteral(status)).append("' where tag ='").append(escapeLiteral(tag)).append("'").toString();
		try{
			JDBC.executeSqlUpdate(sql);	
			return true;
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}	
		return false;
	}
}
