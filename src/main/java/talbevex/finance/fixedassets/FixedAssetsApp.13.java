package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameHashtable;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsApp
{

    public static String sAssetsName = new String();
    public static String sCorpPle = new String();
    public static boolean isCorpPleMode = true;
    public static boolean isAcpflMode = false;
    public static String valueGroupingOrderSort;
    public static String nameKeepBcode = "";

  

    public static final void queryTotalDepr_ll()
        throws DataSetException, SQLException
    {
		try{
			if (!FixedAssetsDialog.askForTotalDeprCondition_ll())
           		 return;
       		String bcodeCondition = new String();

			if(getKeepVouByBCodeLevl()>0){
				String curBCodeLimit=new String();
				curBCodeLimit=ErpdataConfig.getCurrentConfig().curBCodeLimit;
			    //检验是否受部门限制
          
           		if(curBCodeLimit!=null && curBCodeLimit.length()>0){
                    //部门编号以","分割 在sql中需要转换成 bcode like'10%' or bcode like'20%'...
               		String string="(";
               		String[] bcode=Utilities.splitString(curBCodeLimit,',');
               		for(int i=0;i <bcode.length;i++){
                   		if(i==0){
                      	   string = new StringBuffer().append(string).append("bcode like'").append(bcode[i]).append("%'").toString();
                    	}else{
                        string = new StringBuffer().append(string).append("or bcode like'").append(bcode[i]).append("%'").toString();
               			}
        		   }
              	   bcodeCondition=new StringBuffer().append(string).append(")").toString();
			    }else{
                   //对于不受限制的人员而言
        		   bcodeCondition= new StringBuffer().append(bcodeCondition).append("(bcode like '%')").toString();
			  }
			}

       		String flag4 = JDBC.sqlModFunction("flags", 4);
       		String flag2 = JDBC.sqlModFunction("flags", 2);
       		String flag8 = JDBC.sqlModFunction("flags", 8);
       		String sql = new StringBuffer()
            .append("select * from monthlogb where (")
            .append(flag2).append("<>").append(flag4)
            .append(" or ").append(flag4).append("<> ")
            .append(flag8).append(") ").toString();

			if(getKeepVouByBCodeLevl()>0){
            	sql = new StringBuffer().append(sql).append(" and ").append(bcodeCondition).toString();
			}
       		sql = new StringBuffer().append(sql).append(" order by year,month").toString();
       		Object aobj[][] = JDBC.sqlSelect3((Connection) null, sql);
       		if(aobj.length <= 0){
                JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!",
                                              "提示", 1);
            	return;
       		}
       		int date[] = DialogPanel.dateValue;
       		if(date == null)
           		 return;
       		int i = aobj.length;
       		int m = ((Number)aobj[0][0]).intValue();//系统启用时间
       		int p = ((Number)aobj[0][1]).intValue();
       		int n = ((Number)aobj[i - 1][0]).intValue();//当前会计月度
       		int j = ((Number)aobj[i - 1][1]).intValue();
       		int k = ((Number)aobj[i - 1][3]).intValue();
       		boolean bool = (k & 4) == 4;
       		int l = bool ? j != 12 ? n : n + 1 : n;
       		int i1 = bool ? j != 12 ? j + 1 : 1 : j;
       		int ai2[] = {n,j};//当前会计月度
       		int j2 = ai2[1] != 12 ? ai2[0] : ai2[0] - 1;
       		int k2 = ai2[1] != 12 ? ai2[1] - 1 : 1;

			if(date[0] > n || date[0] == n && date[1] > j){
				JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示", 1);
				return;
			}

			if(date[0] < m || date[0] == m && date[1] < p){
				JOptionPane.showMessageDialog(null, "输入的日期小于建卡日期！", "提示", 1);
				return;
			}
			
			TableDataSet tds = null;

   		    tds = new TableDataSet();

       		GridTable grid = new GridTable(){

			    public void _onDataSetOpened(){

					super._onDataSetOpened();
           		    Hashtable hashtable = new Hashtable();
           			hashtable.put("[bkcolor]合计", Color.yellow);
           			setRowColorMap("pname", hashtable);
           			hashtable = new Hashtable();
		   			hashtable.put("[bkcolor]合计", Color.yellow);//黄色为底色
           			setRowColorMap("bname", hashtable);

       			}

   			};

			grid.setRwFlags(1, true);
       		String sqlValue=JDBC.sql01Function(1,"status");
       		int index = valueGroupingOrderSort.indexOf("," );
       		String firstGroup=null;
		    String sortOrder=null;
        	if(index>0){
				firstGroup=valueGroupingOrderSort.substring(0, index);
			}

			String column =null;
			String sqlTemp=null;
       		if(isCorpPleMode && isAcpflMode){
             	if(firstGroup.equals("bcode")){
	                grid.addColumns(new String[] {
	                    "bcode","bname","acpfl","pname"
	                }, new String[] {
	                    "部门编号","部门名称","产品分类编号","产品分类名称"
	                });

			        tds.addColumn("bcode", "部门编号", 16);
			        tds.addColumn("bname", "部门名称", 16);
			        tds.addColumn("acpfl", "产品分类编号", 16);
			        tds.addColumn("pname", "产品分类名称", 16);

			   		column  = " select bcode,acpfl, "+sqlValue+" as cardcount,";
	    		    sqlTemp= " group by bcode,acpfl ";
	    	     	sortOrder=" order by bcode,acpfl ";
				}else if(firstGroup.equals("acpfl")){
	                grid.addColumns(new String[] {
	                    "acpfl", "pname","bcode", "bname"
	                }, new String[] {
	                    "产品分类编号", "产品分类名称","部门编号", "部门名称"
	                });
			   		column  = " select bcode,acpfl, "+sqlValue+" as cardcount,";
	    		    sqlTemp= " group by bcode,acpfl ";
	    	     	sortOrder=" order by bcode,acpfl ";

			        tds.addColumn("acpfl", "产品分类编号", 16);
			        tds.addColumn("pname", "产品分类名称", 16);
			        tds.addColumn("bcode", "部门编号", 16);
			        tds.addColumn("bname", "部门名称", 16);
				}
			}else if(isCorpPleMode && !isAcpflMode){
             	grid.addColumns(new String[] {
             	    "bcode", "bname"
             	}, new String[] {
             	    "部门编号", "部门名称"
             	});

			   	column  = " select bcode, "+sqlValue+" as cardcount,";
    		    sqlTemp= " group by bcode ";
    		    sortOrder=" order by bcode ";
			    tds.addColumn("bcode", "部门编号", 16);
			    tds.addColumn("bname", "部门名称", 16);
			}else if(isAcpflMode && !isCorpPleMode){
             	grid.addColumns(new String[] {
             	    "acpfl", "pname"
             	}, new String[] {
             	    "产品分类编号", "产品分类名称"
             	});
			   	column  = " select acpfl, "+sqlValue+" as cardcount,";
    		    sqlTemp= " group by acpfl ";
    		    sortOrder=" order by acpfl ";

			    tds.addColumn("acpfl", "产品分类编号", 16);
			    tds.addColumn("pname", "产品分类名称", 16);
			}


       		grid.addColumns(new String[] {
       		     "cardcount"
       		    }, new String[] {
       		     "卡片个数"
       		    });
			tds.addColumn("cardcount", "卡片个数", 4);
       		String tstrings="";
       		String condition2 = JDBC.sqlModFunction("fldhint", 4);
       		String condition1 = JDBC.sqlModFunction("fldhint", 2);
			Object htmp[][]=JDBC.sqlSelect3((Connection) null,"select * from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and "+condition1+" <> "+condition2+" order by fldid");
			if(htmp.length>0){
				for (int m2=0;m2<htmp.length;m2++){
         		    grid.addColumns( new String[] {htmp[m2][2].toString().toLowerCase()}, new String[] {htmp[m2][3].toString()});
			        tds.addColumn(htmp[m2][2].toString().toLowerCase(), htmp[m2][3].toString(), 10);
					
					if (tstrings.length() > 0)
   						tstrings = new StringBuffer().append(tstrings).append(",").toString();
					//thedepr 直接取值，其他字段乘以 sqlValue
			    	if(htmp[m2][2].toString().toLowerCase().equals("thedepr")){
   						tstrings = new StringBuffer().append(tstrings).append( " fa_card.").append(htmp[m2][2].toString().toLowerCase()).append(" as ").append(htmp[m2][2].toString().toLowerCase()).toString();
					}else{
						tstrings = new StringBuffer().append(tstrings).append( " fa_card.").append(htmp[m2][2].toString().toLowerCase()).append("*").append(sqlValue).append(" as ").append(htmp[m2][2].toString().toLowerCase()).toString();
					}
				}
			}		
	
            column = new StringBuffer().append(column).append(tstrings).append(" from fa_card ").append(" where year=").append(date[0]).append(" and month=").append(date[1]).append(" and (status=1 or status=21) ").toString();
			if(sCorpPle.length()>0){
       	        column = new StringBuffer().append(column).append(" and (bcode like '").append(quoteSqlText(sCorpPle)).append("%')").toString();
			}
       		column = new StringBuffer().append(column).append(sortOrder).toString();
			
       		TableDataSet tds1 = FixedAssetsTotalDeprLL.createDepr();
			if(isCorpPleMode){
                 tds1.addColumn("bname", "部门名称", 16);
                 while(tds1.inBounds()){
                 	String s2 = tds1.getString("bcode");
                	String sql1 = new StringBuffer().append("select bname from bcode where bcode='").append(s2).append("'").append(" and bcode<>' '").toString();
					String bname=JDBC.sqlSelectString((Connection) null,sql1);
                 	if((bname == null || bname.equals("")) || bname.equals(" "))bname="合计";
				 	tds1.setString("bname",bname);
                 	tds1.next();
                 }
			}
			if(isAcpflMode){
                 tds1.addColumn("pname", "产品分类名称", 16);
              	 while(tds1.inBounds()){
              	 	String acpfl = tds1.getString("acpfl");
              	 	if(MainApp.isDebug)Message.out.println("acpfl=" + acpfl + ",b");
              		String pname_s =new String();
              		if(acpfl.equals("01")){
              		   pname_s="GSM";
              		}else if(acpfl.equals("02")){
              		   pname_s="DVCAM";
                  	  }else if(acpfl.equals("03")){
                  		pname_s="IPO";
                  	  }else if(acpfl.equals("04")){
                  		pname_s="5171901A";
                  	  }
					
              		if(MainApp.isDebug)Message.out.println("pname=" + pname_s +  ",a");
              		if((pname_s == null || pname_s.equals("")) || pname_s.equals(" "))pname_s="合计";
				  	tds1.setString("pname",pname_s);
              		tds1.next();
              	 }
			}

       		grid.setDataSet(tds1);
       		ErpdataDataWindow.createTableInternalFrame(new StringBuffer().append("汇总查询").append("[").append(date[0]).append("年").append(date[1]).append("月").append("]").toString(), grid);
			TableColumn cellPanel=new TableColumn();
       		if(isCorpPleMode){
                 TableColumn col1 = grid.getColumn("bname");
                 FixedToTalDeprCell cell=new FixedToTalDeprCell("bname");
                 col1.setTableCellDataAccess(cell);
                 col1.setDisplayWidth(128);
			}
       		grid.refreshPaint();

 		}catch(Exception e) {
		   e.printStackTrace(Message.out);
		}

    }


	public static final void queryCurrentStatus()
	   throws DataSetException,SQLException
	 {

		if(getKeepVouByBCodeLevl()>0){//判断是否区分部门
			if(!FixedAssetsDialog.askForKeepBcode())return;
		}
	    String bcode=findBcodeInsert();
  		String flag4 = JDBC.sqlModFunction("flags", 4);
  		String flag2 = JDBC.sqlModFunction("flags", 2);
  		String flag8 = JDBC.sqlModFunction("flags", 8);
  		String sql = new StringBuffer()
       		.append("select * from monthlogb where (")
       		.append(flag2).append("<>").append(flag4)
       		.append(" or ").append(flag4).append("<> ")
       		.append(flag8).append(") and (bcode like '")
			.append(bcode).append("%') order by year,month")
       		.toString();

       	Object [][] os=JDBC.sqlSelect3((Connection) null,sql);
       	if(os.length<=0){
			JOptionPane.showMessageDialog(null,"系统还未初始化，请先进行初始设置!","当前状态", JOptionPane.INFORMATION_MESSAGE);
       	      return;
        }
        int length=os.length;
 		String string1=os[0][0].toString();//系统启用时间
 		String string2=os[0][1].toString();
 		String string3=os[length-1][0].toString();//当前会计月度
 		String string4=os[length-1][1].toString();
         String Y=null;
        int n = ((Number)os[length - 1][3]).intValue();
  		   boolean bool = (n & 4) == 4;
  		   if(bool)Y="已记帐";
  		   else Y="未记帐";

		   StringBuffer s = new StringBuffer().append("系统建卡日期为：").append(string1).append("年").append(string2).append("月");
  		   s.append("，当前会计月度为").append(string3).append("年").append(string4).append("月(").append(Y).append(")！");

		   JOptionPane.showMessageDialog(null, s.toString(),  new StringBuffer().append("当前状态").append("[").append(nameKeepBcode).append("]").toString() ,JOptionPane.INFORMATION_MESSAGE);

	 }

    public static final void printFACard()throws DataSetException, SQLException, PrintFormat.PrintFormatErrorException{

        if(!FixedAssetsDialog.askForPrintFACardCondition())return;

        int date[]=DialogPanel.dateValue;
		if(date==null) return;
	    String bcodeCondition=new String();
        if(getKeepVouByBCodeLevl()>0){
			String curBCodeLimit=new String();
		 	curBCodeLimit=ErpdataConfig.getCurrentConfig().curBCodeLimit;
	     	//检验是否受部门限制
	     	if(curBCodeLimit!=null && curBCodeLimit.length()>0){
             	//部门编号以","分割 在sql中需要转换成 bcode like'10%' or bcode like'20%'...
            	String string="(";
            	String[] bcode=Utilities.splitString(curBCodeLimit,',');
            	for(int i3=0;i3 <bcode.length;i3++){
            		if(i3==0){
         		   		string = new StringBuffer().append(string).append("bcode like'").append(bcode[i3]).append("%'").toString();
                 	}else{
             		  string = new StringBuffer().append(string).append("or bcode like'").append(bcode[i3]).append("%'").toString();
            		}
     	   		}
           		bcodeCondition=new StringBuffer().append(string).append(")").toString();
			}else{
            	//对于不受限制的人员而言
     	   		bcodeCondition= new StringBuffer().append(bcodeCondition).append("(bcode like '%')").toString();
			}
		}

		boolean bo=false;

        String as[] = (String[])null;
        String fcode_sql_s = new StringBuffer().append("year=").append(date[0]).append(" and month=").append(date[1]).append(" and fcode like'").append(quoteSqlText(FixedAssetsApp.sAssetsName)).append("%'").append(" and status=1").toString();
		if(getKeepVouByBCodeLevl()>0)fcode_sql_s= new StringBuffer().append(fcode_sql_s).append(" and ").append(bcodeCondition).toString();
        if(bo)
        {
            String fcode_insert_s = "";
            Object fcode_collect_o[] = JDBC.sqlSelect2(new StringBuffer().append("select distinct fcode from fa_card where ").append(fcode_sql_s).toString());
            if(fcode_collect_o == null || fcode_collect_o.length == 0)
                return;
            as = new String[fcode_collect_o.length];
            for(int i1 = 0; i1 < fcode_collect_o.length; i1++)
                as[i1] = fcode_collect_o[i1].toString();
        }

     	String sql = new StringBuffer().append("select * from fa_card where ").append(fcode_sql_s).append(as != null ? new StringBuffer().append(" and fcode='").append(as[0]).append("'").toString() : "").append(" order by fcode").toString();

		Message.out.println(new StringBuffer().append("sql=").append(sql).toString());

       	Print printObject = new Print();

      	printObject.setRwObjectFromSql(sql, "fa_card");

       	CodeNameHashtable codeNameTable1 = new CodeNameHashtable();

       	codeNameTable1.loadFromJdbc(null, "select bcode,bname from bcode order by bcode");

       	int rw = printObject.setRwObject(codeNameTable1);

       	printObject.addRwName(0, "部门码", "bcode");

       	printObject.addRwName(rw, "部门名", "0.bcode");

      	printObject.addRwName(rw, "5168540D", "0.*bcode");

		Object[][] os=JDBC.sqlSelect3((Connection) null,"select codelen from codelevl where tblid=9 and levlid<>0");

        int totallen=0;
        int len=0;
        for(int i2 = 1; i2 <=os.length; i2++){
			if(os[i2-1][0]!=null){
				len=((Number)os[i2-1][0]).intValue();
			}else len=0;
        	totallen=totallen+len;
       		printObject.defineMacro(new StringBuffer().append("部门名").append(i2).toString(), new StringBuffer().append("executeGetMethod(").append(rw).append(",stringLeft(部门码,").append(totallen).append("))").toString());
        }


       	CodeNameHashtable codeNameTable4 = new CodeNameHashtable();

       	codeNameTable4.loadFromJdbc(null, "select tcode,tname from fa_tcode order by tcode");

       	rw = printObject.setRwObject(codeNameTable4);

       	printObject.addRwName(rw, "类别名", "0.tcode");

       	CodeNameHashtable codenametable2 = new CodeNameHashtable();

       	codenametable2.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");

       	int rw2 = printObject.setRwObject(codenametable2);

       	printObject.defineMacro("使用状态", new StringBuffer().append("get$(").append(rw2).append(",\"0.scode\")").toString());

       	CodeNameHashtable codeNameHashtable3 = new CodeNameHashtable();

       	codeNameHashtable3.loadFromJdbc(null, "select ocode,oname from fa_ocode order by ocode");

       	int rw3 = printObject.setRwObject(codeNameHashtable3);

       	printObject.defineMacro("核算方式", new StringBuffer().append("get$(").append(rw3).append(",\"0.ocode\")").toString());

       	CodeNameHashtable codeNameHashtable4 = new CodeNameHashtable();

       	codeNameHashtable4.loadFromJdbc(null, "select dcode,dname from fa_dcode order by dcode");

       	int rw4 = printObject.setRwObject(codeNameHashtable4);

       	printObject.defineMacro("折旧方法", new StringBuffer().append("get$(").append(rw4).append(",\"0.dcode\")").toString());

       	boolean flag = printObject.loadFromDef(4, 1, "固定资产卡片/固定资产卡片:%");

       	if(!flag)
       	    return;

        printObject.preparePrint();

        if(as != null)
        for(int j1 = 1; j1 < as.length; j1++)
        {
            Message.debugPrintln(as[j1]);
            String s2 = new StringBuffer().append("select * from fa_card where ").append(fcode_sql_s).append(as != null ? new StringBuffer().append(" and fcode='").append(as[j1]).append("'").toString() : "").append(" order by fcode").toString();

            printObject.setRwObjectFromSql(0, null, s2, "fa_card");

            printObject.preparePrint();
        }

        printObject.preview(null);
    }

    private static String quoteSqlText(String s)
    {
        if(s == null)
            return s;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == '\'')
                sb.append('\'');
            sb.append(c);
        }
        return sb.toString();
    }



}
