/*
 * Builds a data window from the layout stored in datawin under dwid 7250 and keeps the frame and
 * two grid datasets in static fields shared by the nested grids. showDGatheringPay must run first,
 * because on every row move GGridTableU reads datasetU to choose whether money takes the
 * foreign-currency or RMB agreed amount. GGridTableU forwards a confirmed "uncheck" and
 * GGridTableD forwards "check" to interposeTac's onUnCheck and onCheck procedures, passing the
 * grid itself. setAppField copies each row's app amounts into its agr columns.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.JInternalFrame;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.Message;

public class ErpDGatheringPay extends DataWindow {
	 public static DataSet datasetD;//挂靠的DataSet
	 public static DataSet datasetU;//DKDJU的DataSet
	 public static JInternalFrame frame;
	 public static double cmoney = 0d;//使用的金额 
	 public static BigDecimal money;
	 public static Table[] atable;
	 public static void showDGatheringPay() throws Exception{
		 String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='7250'");
		 ErpDesgn desgn = new ErpDesgn();
		 frame = desgn.analyzeDesgn(descx, -1, new ErpDGatheringPay());
		 // Table 1 feeds datasetD and table 0 feeds datasetU; until this runs datasetU is null, so
		 // row moves leave money unchanged.
		 datasetD = desgn.desgntable[1].getDataSet();
		 datasetU = desgn.desgntable[0].getDataSet();
		 // ErpDesgn hands a detail's tool bar to its master (case 3), which accepts only "uncheck";
		 // the attached lines keep it for their own "check".
		 desgn.desgntable[1].setCaseDataSetAccess(desgn.desgntable[1], 8);
	 }
	
	 //设定全部使用金额
    public static void setAppField(DataSet dataset){
    	try{
    		// Walks exactly getRowCount rows from the first and overwrites agrfcy, agrusd and
    		// agrrmb with appfcy, appusd and apprmb; an exception stops the walk with earlier rows
    		// already changed and is only printed.
    		int count = dataset.getRowCount();
    		dataset.first();
    		for(int i=0;i<count;i++){
    			dataset.setBigDecimal("agrfcy", dataset.getBigDecimal("appfcy"));
    			dataset.setBigDecimal("agrusd", dataset.getBigDecimal("appusd"));
    			dataset.setBigDecimal("agrrmb", dataset.getBigDecimal("apprmb"));
    			dataset.next();
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public static  class GGridTableU extends GridTable {
    	public GGridTableU() {
            setAcceptActionCommands(new String[] {"uncheck"});
        }
    	protected synchronized void onRowNavigated(boolean flag)
        {
            super.onRowNavigated(flag);
            try{
            	if(datasetU!=null && datasetU.isOpen()){
            	  // 有币种时取外币金额，否则取人民币金额
            	  String fieldname = datasetU.getString("fcode") != null
            	          && !datasetU.getString("fcode").equals("") ? "agrfcy" : "agrrmb";
                  // The amount comes from this grid's own current row, while the currency test
                  // reads datasetU's current row: a non-empty fcode picks agrfcy, and a null or
                  // empty one picks agrrmb.
                  money = getDataSet().getBigDecimal(fieldname);
            	}
            }catch(Exception e ){
            	e.printStackTrace();
            }          
        }
        public void actionPerformed(ActionEvent actionevent)
        {
            super.actionPerformed(actionevent);
            // The procedure runs only if the question dialog returns 0, and its failures are
            // printed, not rethrown.
            if (actionevent.getActionCommand().equals("uncheck"))
                if (Message.showQuestionDialog("\u63D0\u793A", "\u786E\u5B9E\u64A4\u9500\u5417\uFF1F") == 0)
                    try
                    {                      
                        setTacDefaultGlobal(interposeTac, null);
                        interposeTac.callProc("onUnCheck", null, new Object[]{this});
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
        }
    }
    public static  class GGridTableD extends GridTable
    {
        public GGridTableD()
        {
            setAcceptActionCommands(new String[] {
                "check"
            });
        }
        public void actionPerformed(ActionEvent actionevent)
        {
            super.actionPerformed(actionevent);
            if(actionevent.getActionCommand().equals("check"))
            {
            	// Unlike uncheck, there is no confirmation and no catch, so a failing onCheck
            	// propagates out of the action handler.
            	setTacDefaultGlobal(interposeTac, null);
                interposeTac.callProc("onCheck", null, new Object[]{this});
            }
        }
    } 
   
    
}
