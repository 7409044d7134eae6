package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;

import melrarix.awt.DialogPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsApp {
	
	public static String idKeepBcode="";
 
	/**
	 * Looks up the user pattern list for this card field in flddef table 221. A field with no
	 * fldtext row is editable for everyone. Otherwise it is read-only unless the current user code
	 * matches one of the patterns.
	 */
	static final public boolean readOnly(String fldName) throws SQLException,DataSetException{
		 String fldText=JDBC.sqlSelectString((Connection) null, new StringBuffer(" select fldtext from flddef where tblid=221 and fldname='").append(fldName).append("'").toString());
		 if(fldText==null)return false;
		 String userCode=ErpdataConfig.getCurrentConfig().curUserCode;
		 boolean useableUser=Utilities.likeOneOf(userCode,fldText);
		 return !(useableUser);
	}
    
	/**
	 * Builds the asset card for period gy[0]/gy[1]. Mode 1 shows status-1 cards and mode 3 shows
	 * status-2 cards, both limited to the idKeepBcode prefix. Mode 2 is the query view limited by
	 * the user's department list. Only modes 1 and 3 get picker dialogs.
	 */
	public static FACard CardSetup(final int mode,int[] gy) throws DataSetException,SQLException{
		FACard card = new FixedAssetsAppClosure15(mode,gy);
    	// Changes are saved row by row only in mode 3.
    	card.setSaveChangesOnPerRow(mode==3);
    	card.setDatasetTablename("fa_card"); 
		card.setAcceptActionCommands(new String[]{"viewdetail"});
		String sqlQuery = null; 
		if(mode==1){
			sqlQuery=new StringBuffer("select * from fa_card where year = ").append(gy[0]).append(" and month = ").append(gy[1]).append(" and status=1").toString();
			if (getKeepVouByBCodeLevl()>0){
				sqlQuery=new StringBuffer(sqlQuery).append(" and bcode like '").append(idKeepBcode).append("%'").toString();
			}
			sqlQuery=new StringBuffer(sqlQuery).append(" order by fcode").toString();
		} else if(mode==2){
			// condBcode is used only when the keep-by-department level is above 0. The same check
			// guards its use below.
			String condBcode=new String();
			if (getKeepVouByBCodeLevl()>0){
				String curLimit=new String();
				curLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
				// A comma list such as "01,02" becomes (bcode like'01%'or bcode like'02%'). An
				// empty or null limit matches every department.
				if(curLimit!=null && curLimit.length()>0){
					String BcodeCond="(";
					String[] BStr=Utilities.splitString(curLimit,',');
					for(int j=0;j<BStr.length;j++){
						if(j==0)BcodeCond=new StringBuffer(BcodeCond).append("bcode like'").append(BStr[j]).append("%'").toString();
						else{
							BcodeCond=new StringBuffer(BcodeCond).append("or bcode like'").append(BStr[j]).append("%'").toString();
						}
					}
					condBcode=new StringBuffer(BcodeCond).append(")").toString();
				}else{
					condBcode=new StringBuffer(condBcode).append("(bcode like '%')").toString();
				}
			}
			sqlQuery=new StringBuffer("select * from fa_card where year = ").append(gy[0]).append(" and month = ").append(gy[1]).append(" and status=1").toString();
			if (getKeepVouByBCodeLevl()>0){
				sqlQuery=new StringBuffer(sqlQuery).append(" and ").append(condBcode).toString();
			}
			sqlQuery=new StringBuffer(sqlQuery).append(" order by fcode").toString();
		} else if(mode==3){
			sqlQuery=new StringBuffer("select * from fa_card where year = ").append(gy[0]).append(" and month = ").append(gy[1]).append(" and status=2").toString();
			if (getKeepVouByBCodeLevl()>0){
				sqlQuery=new StringBuffer(sqlQuery).append(" and bcode like '").append(idKeepBcode).append("%'").toString();
			}
			sqlQuery=new StringBuffer(sqlQuery).append(" order by fcode").toString();
		}
		if(MainApp.isDebug)
			Message.out.println(sqlQuery);
		card.setDatasetQuery(sqlQuery);
		
		String readsql= "select fldid,fldname,flddisplayname,fldtype,fldhint,fldtext,fldint from flddef where tblid=221 and (fldname not in('year','month','status','id','vno')) order by fldid";
		Object[][] fields=JDBC.sqlSelect3((Connection) null,readsql);
		
		TableStaticCell staCell;
		TableColumn databox;
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "编号";
		staCell.setGridRect(1, 1, 1, 1);
		staCell.cellId = "fcode";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("fcode", "编号");
		databox.setGridRect(2,1,2,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		boolean colReadOnly=readOnly("fcode");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "名称";
		staCell.setGridRect(4, 1, 1, 1);
		staCell.cellId = "fname";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("fname", "名称");
		databox.setGridRect(5,1,4,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		colReadOnly=readOnly("fname");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "资产类别";
		staCell.setGridRect(1, 2, 1, 1);
		staCell.cellId = "tcode";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("tcode", "资产类别");
		databox.setGridRect(2,2,3,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		colReadOnly=readOnly("tcode");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "建卡年度";
		staCell.setGridRect(5, 2, 1, 1);
		staCell.cellId = "iyear";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("iyear", "建卡年度");
		databox.setGridRect(6,2,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "建卡月度";
		staCell.setGridRect(7, 2, 1, 1);
		staCell.cellId = "imonth";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("imonth", "建卡月度");
		databox.setGridRect(8,2,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "使用部门";
		staCell.setGridRect(1, 3, 1, 1);
		staCell.cellId = "bcode";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("bcode", "使用部门");
		databox.setGridRect(2,3,3,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		colReadOnly=readOnly("bcode");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "记帐年度";
		staCell.setGridRect(5, 3, 1, 1);
		staCell.cellId = "kyear";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("kyear", "记帐年度");
		databox.setGridRect(6,3,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "记帐月度";
		staCell.setGridRect(7, 3, 1, 1);
		staCell.cellId = "kmonth";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("kmonth", "记帐月度");
		databox.setGridRect(8,3,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
	
		// each extra field takes 4 grid columns (caption + 3-wide input), 8 columns per row, starting at row 4
		int col=24;
		int x=0;
		int y=0;
		// Skip the first eight flddef rows. Together with the excluded year/month/status/id/vno
		// rows, these are the fixed fields laid out by hand above (fcode, fname, tcode, iyear,
		// imonth, bcode, kyear, kmonth). Changing that fixed set or its fldid order shifts which
		// rows land here.
		for (int j=8;j<fields.length;j++)
		{
				String code=fields[j][1].toString().toLowerCase();
				String name=fields[j][2].toString();
				// fldhint (column 4) is read as option bits. A null or non-numeric value gives 0,
				// which makes the field read-only below because bit 1 is what marks it editable.
				int options= fields[j][4]!=null&&fields[j][4] instanceof Number ? ((Number)fields[j][4]).intValue():0;
				x=(col)%8+1;
				y=(col)/8+1;
				staCell = new TableStaticCell();
				staCell.displayCaption = name;
				staCell.cellId = code;
				staCell.setGridRect(x, y, 1, 1);
				staCell.setOptions(8, true);
				card.addStaticCell(staCell);

				databox= new TableColumn();
				databox.setCellId(code, name);
				String userCode=ErpdataConfig.getCurrentConfig().curUserCode;
				String readControls=fields[j][5]!=null?fields[j][5].toString():"";
				// With no fldtext user list, only bit 1 decides editability. With a list, the
				// current user must match one of its patterns and also have bit 1 set; otherwise
				// the box is gray and read-only.
				if (readControls.equals("")){
						databox.foreground = Color.blue;
						databox.setOptions(256,false);
						if((options&1)!=1){
							databox.foreground = Color.gray;
							databox.setOptions(256,true);
						}
				}else {
						boolean useableUser=Utilities.likeOneOf(userCode,readControls);//自身权限控制
						if (useableUser){
							databox.foreground = Color.blue;
							databox.setOptions(256,false);
							if((options&1)!=1){
							databox.foreground = Color.gray;
							databox.setOptions(256,true);
							}
						}else {
							databox.foreground = Color.gray;
							databox.setOptions(256,true);
						}
				}
				
				// A non-null fldint names an expl type whose explcode/expl pairs become the box's
				// code-name map. The value is cast straight to Number.
				Object obj= fields[j][6];
				if (obj!=null) {
						int explType=((Number)obj).intValue();
						CodeNameSortedArray cns=new CodeNameSortedArray();
						String sqlText=new StringBuffer("select explcode,expl from expl where expltype=").append(explType).toString();
						cns.loadFromJdbc(null,sqlText);
						databox.setCodeNameMap(cns);
						databox.setOptions(33554560,true);
				}
				// The input box sits one column right of its caption and spans 3 columns. Caption
				// plus box is why col advances by 4.
				databox.setGridRect(x+1,y ,3, 1);
				card.addColumn(databox);
				col=col+4;
		}
		// There is one height per grid row. Index 0 (32) is the leading row and the rest are 26.
		// If flddef has no extra fields, y stays 0 and only one height is set.
		int[] uyincy=new int[y+1];
		uyincy[0]=32;
		for(int i=1;i<uyincy.length;i++)
			uyincy[i]=26;
		// Nine widths cover the 20-wide margin column plus the 8 layout columns used by x in 1..8.
		card.setGridXY(new int[]{20,90,90,90,90,90,90,90,90},uyincy);
		databox= card.getColumn("tcode");
		CodeNameSortedArray cns=new CodeNameSortedArray();
		String sql="select tcode,tname from fa_tcode order by tcode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select tcode,tname from fa_tcode order by tcode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 29, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		// This is set in every mode, after the mode-1/3 picker setup.
		databox.setOptions(1024,true);
		databox= card.getColumn("bcode");
		cns=new CodeNameSortedArray();
		sql=null;
		int levl=0;
		try{
			// App option 132 gives how many code lengths count as departments. A blank value or
			// one that fails to parse leaves 0, meaning all non-blank, non-deprecated departments.
			levl=Integer.parseInt(MainApp.getAppOptionAsText(132,3).trim()==null||MainApp.getAppOptionAsText(132,3).trim().equals("")?"0":MainApp.getAppOptionAsText(132,3).trim());
		} catch (Exception e) {}
		if(levl==0){
			sql="select bcode,bname from bcode where bcode<>' ' and ymdeprecated is null order by bcode";
		}else{
			String condb="";
			String bcd="_";
			// For levl=2 this yields (bcode like '_') or (bcode like '__'), so only codes 1 to
			// levl characters long are listed.
			for (int z=1;z<=levl;z++){
				if (z>1){
					condb=new StringBuffer(condb).append(" or ").toString();
				}
				condb=new StringBuffer(condb).append("(bcode like '").append(bcd).append("')").toString();
					bcd=new StringBuffer(bcd).append("_").toString();
			}
			sql=new StringBuffer("select bcode,bname from bcode where (").append(condb).append(") and bcode<>' ' and ymdeprecated is null order by bcode").toString();
		}
		// The code-name map is not narrowed by idKeepBcode, so names still show for stored codes
		// outside the user's prefix. Only the picker below is narrowed.
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			String sql2=null;
			levl=0;
			try{
				levl=Integer.parseInt(MainApp.getAppOptionAsText(132,3).trim()==null||MainApp.getAppOptionAsText(132,3).trim().equals("")?"0":MainApp.getAppOptionAsText(132,3).trim());
			} catch (Exception e) {}
			if(levl==0){
				sql2="select bcode,bname,shortcode from bcode where bcode<>' ' and ymdeprecated is null";
			}else{
				String condb="";
				String bcd="_";
				for (int z=1;z<=levl;z++){
					if (z>1){
						condb=new StringBuffer(condb).append(" or ").toString();
					}
					condb=new StringBuffer(condb).append("(bcode like '").append(bcd).append("')").toString();
						bcd=new StringBuffer(bcd).append("_").toString();
				}
				sql2=new StringBuffer("select bcode,bname,shortcode from bcode where (").append(condb).append(") and bcode<>' ' and ymdeprecated is null").toString();
			}
			// In modes 1 and 3 the picker offers only departments under idKeepBcode once the keep
			// level is above 0.
			if (getKeepVouByBCodeLevl()>0){
				sql2=new StringBuffer(sql2).append(" and bcode like '").append(idKeepBcode).append("%'").toString();
			}
			sql2=new StringBuffer(sql2).append(" order by bcode").toString();
			SelectCodeDialog scd=new SelectCodeDialog(sql2);
			scd.setOption(8, false);
	        scd.setParam(0, 1, 2, 29, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("scode");
		cns=new CodeNameSortedArray();
		sql="select scode,sname from fa_scode order by scode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select scode,sname from fa_scode order by scode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 25, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("ocode");
		cns=new CodeNameSortedArray();
		sql="select ocode,oname from fa_ocode where ocode like '0%' order by ocode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select ocode,oname from fa_ocode order by ocode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 29, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("dcode");
		cns=new CodeNameSortedArray();
		sql="select dcode,dname from fa_dcode order by dcode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select dcode,dname from fa_dcode order by dcode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 25, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		// wcode setup is wrapped so that any exception here is swallowed and the card is still
		// returned without a wcode map or picker.
		try{
			databox= card.getColumn("wcode");
			cns=new CodeNameSortedArray();
			sql="select wcode,wname,shortcode from wcode where wcode<>' ' order by wcode";
			cns.loadFromJdbc(null,sql);
			databox.setCodeNameMap(cns);
			if(mode==1||mode==3){
				SelectCodeDialog scd=new SelectCodeDialog("select wcode,wname,shortcode from wcode where wcode<>' ' order by wcode");
				scd.setOption(8, false);
				scd.setParam(0, 1, 2, 25, "选择");
				databox.setAidInputer(scd);
				databox.setOptions(512,true);
			}
			databox.setOptions(1024,true);
		}catch (Exception e){}
		databox= card.getColumn("bdate");
		return card;
	}
    /**
     * Asks for a year/month and opens the mode-2 query card. Cancelling the date dialog returns
     * null, and nothing is opened.
     */
    public static final void queryFACard()throws DataSetException,SQLException {
		int[] dater=DialogPanel.showDateDialog(3,"资产卡片查询(输入查询日期)");
		if(dater==null)
			return;
		FACard card=CardSetup(2,dater);
		// Lookups use fcode, the same column the query orders by.
		card.setFindKeys(new String[] {"fcode"});
		card.setListFindStyle(true);

 		ErpdataDataWindow.createTableInternalFrame(new StringBuffer("资产卡片查询[")
												  .append(dater[0])
												  .append(",")
												  .append(dater[1])
												  .append("]").toString(),card);
		card.setRwFlags(1,true);
	  
	}
}
