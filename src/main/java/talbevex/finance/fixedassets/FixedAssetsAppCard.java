/*
 * Drives a fixed-asset card grid that creates or opens the card's accounting voucher when a type 3
 * card is saved. Row navigation records the card's ovalue and tdepr, and doSaveChanges compares
 * against them. A card without a voucher id gets a new or appended voucher: a header in hvoucher,
 * a line in ivoucher for ovalue and optionally one for tdepr. fa_card.id is then pointed at that
 * voucher and the voucher window opens. A card that already has an id and whose values changed
 * only reopens its voucher.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import oracle.sql.ROWID;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 固定资产卡片view
 */
class FixedAssetsAppCard   extends FACard{
  /**
   * type decides behaviour on save, and only 3 creates vouchers; ymd holds the year at [0] and the
   * month at [1] for every voucher query, number and date.
   */
  int type;
  int[] ymd;
  FixedAssetsAppCard(int type,int[] ymd){
    super();
    this.type=type;
    this.ymd=ymd;
  }

  /**
   * Runs a one-parameter query on the default connection and returns the first column of the first
   * row, or null when there is no row; the statement and result set are closed on every path.
   */
  private static String selectString(String sql, String param) throws SQLException {
      PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
      try {
          ps.setString(1, param);
          ResultSet rs = ps.executeQuery();
          try {
              return rs.next() ? rs.getString(1) : null;
          } finally {
              rs.close();
          }
      } finally {
          ps.close();
      }
  }

  /**
   * The row is removed only after the user answers yes; any other answer leaves the data as it is.
   */
  public void deleteRow() throws DataSetException {
      int answer = Message.showQuestionDialog("提示", "是否真的删除该记录?");
      if (answer == JOptionPane.YES_OPTION)
          super.deleteRow();
  }
  BigDecimal ovalue;
  BigDecimal tdepr;
  /**
   * Snapshots ovalue and tdepr of the row just reached so a later save can tell whether either
   * changed; a read failure keeps the previous snapshot.
   */
  protected void onRowNavigated(boolean flag) {
      super.onRowNavigated(flag);
      try {
          Variant vt = new Variant();
          dataSet.getVariant("ovalue", vt);
          ovalue = vt.getAsBigDecimal();
          vt = new Variant();
          dataSet.getVariant("tdepr", vt);
          tdepr = vt.getAsBigDecimal();
      } catch (Exception ex) {}
  }

  public void actionPerformed(ActionEvent actionevent) {
      super.actionPerformed(actionevent);
      try {
          // The viewdetail command opens the extra-attribute dialog for the current card's fcode,
          // fname and tcode; errors are only printed.
          if ("viewdetail".equals(actionevent.getActionCommand())) {
              if (MainApp.isDebug)
                  Message.out.println("begin");
              String fcode = dataSet.getString("fcode");
              String fname = dataSet.getString("fname");
              String tcode = dataSet.getString("tcode");
              if (MainApp.isDebug)
                  Message.out.println("fcode=" + fcode + ",fname=" + fname);

              FixedAssetsDetailDialog dlg = new FixedAssetsDetailDialog(fcode, fname,tcode);
              dlg.showDialog("固定资产附加属性");
          }
      } catch (Exception ex) {
          ex.printStackTrace(Message.out);
      }
  }

  protected void doSaveChanges() throws DataSetException {
      super.doSaveChanges();
      // Voucher work runs only after the base save, only when isAllDataSetChangedOrChanging
      // reports false, and only for type 3.
      if (isAllDataSetChangedOrChanging())
          return;
      if (type != 3)
          return;

      Variant ovalueV = new Variant();
      Variant vt = new Variant();
      Variant idV = new Variant();
      dataSet.getVariant("id", idV);
      Variant tcodeV = new Variant();
      dataSet.getVariant("tcode", tcodeV);
      Variant bcodeV = new Variant();
      dataSet.getVariant("bcode", bcodeV);
      Variant status = new Variant();
      dataSet.getVariant("status", status);
      Variant fcodeV = new Variant();
      dataSet.getVariant("fcode", fcodeV);
      Variant vt2 = new Variant();
      dataSet.getVariant("ovalue", vt2);

      // A card without fcode or ovalue produces no voucher.
      if (fcodeV.isNull())
          return;
      if (vt2.isNull())
          return;

      // Database type 4 is handled as Oracle: voucher ids are ROWID strings and dates go through
      // to_date. Other databases use the numeric hvoucher.id.
      boolean isOracle=JDBC.currentDatabaseType==4;
      // An empty id means no voucher has been generated for this card yet; askForKeepVoucher can
      // cancel generation for the period.
      if (idV.isNull()) {
          //增加，并没有生成过凭证
          if(!FixedAssetsDialog.askForKeepVoucher(ymd))
             return;
      } else {
          //先判断有无变化
          //
          //修改,应该把凭证找出来
          dataSet.getVariant("ovalue", ovalueV);
          BigDecimal newOvalue = ovalueV.getAsBigDecimal();
          dataSet.getVariant("tdepr", vt);
          BigDecimal newTdepr = vt.getAsBigDecimal();
          // Nothing happens when ovalue is unchanged and either depreciation edits are off or
          // tdepr is unchanged too. BigDecimal.equals also compares scale, so 100.0 against 100.00
          // counts as a change.
          if (newOvalue.equals(ovalue)
              && (FixedAssetsApp.getModifyDeprAndDate() <= 0 || newTdepr.equals(tdepr)))
              return;
          try {
              String query = new String();
              int year;
              int month;
              int vtype;
              // For an existing voucher, the year, month and vtype are read from its header, so
              // the window opens on that voucher's own period rather than on ymd.
              if (isOracle) {
                  String voucherRowid = idV.toString();
                  query = "select rowid,hvoucher.* from hvoucher where rowid='" + voucherRowid + "'";
                  year = JDBC.sqlSelectInt((java.sql.Connection)null, "select year from hvoucher where rowid='" + voucherRowid + "'");
                  month = JDBC.sqlSelectInt((java.sql.Connection)null, "select month from hvoucher where rowid='" + voucherRowid + "'");
                  vtype = JDBC.sqlSelectInt((java.sql.Connection)null, "select vtype from hvoucher where rowid='" + voucherRowid + "'");
              } else {
                  int voucherId = idV.getAsInt();
                  query = "select * from hvoucher where id=" + voucherId;
                  year = JDBC.sqlSelectInt((java.sql.Connection)null, "select year from hvoucher where id=" + voucherId);
                  month = JDBC.sqlSelectInt((java.sql.Connection)null, "select month from hvoucher where id=" + voucherId);
                  vtype = JDBC.sqlSelectInt((java.sql.Connection)null, "select vtype from hvoucher where id=" + voucherId);
              }
              ErpVoucher.createVoucherWindow(0, query, year, month, vtype);
          } catch (Exception ex) {
              ex.printStackTrace(Message.out);
          }
          return;
      }
    try{
 //开始生成凭证,卡片增加


      String acode;
      String ccode;
      int vtype=0;
      // With department-level voucher keeping on, the type named sVoucherType must also appear in
      // the user's vtypelimit list; an empty list stops generation with a message.
      if(FixedAssetsApp.getKeepVouByBCodeLevl()>0){
    	  
    	  String vtypelimit = JDBC.sqlSelectString((java.sql.Connection)null, "select vtypelimit from users where usercode ='"+ErpdataConfig.getCurrentConfig().curUserCode+"'");
    	  if (vtypelimit == null || vtypelimit.equals(null) || vtypelimit.length() <= 0 ) {
      		JOptionPane.showMessageDialog(null, "请定义该部门凭证类别", "提示", 1);
              return;
      	}
          vtype = JDBC.sqlSelectInt((java.sql.Connection)null, "select vtype from vtype where vname='" +
                  FixedAssetsApp.sVoucherType + "' and vtype in ("+vtypelimit+")");
        
      }else{
    	  vtype=JDBC.sqlSelectInt((java.sql.Connection)null, "select vtype from vtype where vname='" +
          FixedAssetsApp.sVoucherType +"'");    
      }
      
      // The asset account comes from the card's category in fa_tcode, falling back to app option
      // 132/20 when blank; the second line's account always comes from option 132/1.
      acode = selectString("select fa_acode from fa_tcode where tcode=?", tcodeV.toString());
      if (acode == null || acode.trim().length() == 0) {
          acode = MainApp.getAppOptionAsText(132, 20);
      }
      ccode = MainApp.getAppOptionAsText(132, 1);

      // The department code is resolved against acode and reused for both voucher lines.
      String bcode = ErpPubl.getBCodeByACode(bcodeV.toString(), acode);


      String rowid = new String();  //生成凭证的rowid
      String voucherSql = new String();
      String ivoucherDSql = new String();

      String voucherQ = new String();
      // In LIKE, '_' matches one character, so this lists five-letter names ending in code. Names
      // starting with a or b are skipped below because acode and bcode are filled explicitly. E.g.
      // acode, bcode and dcode give feilds dcode,rcode,qcode,qtyunit with four blank values.
      Object[] fields = JDBC.sqlSelect2((java.sql.Connection)null,
                                    "select fieldname from bfield where fieldname like '_code'");
      String feilds = new String();
      String valueStr = new String();
      String gattrfeilds = "";
      String gattrvalue = "";
      for (int ii = 0; ii < fields.length; ii++) {
          if (fields[ii].toString().charAt(0) == 'a' ||
              fields[ii].toString().charAt(0) == 'b')
              continue;
          if (feilds.length() > 0)
              feilds += ",";
          feilds += fields[ii].toString();

          if (valueStr.length() > 0)
              valueStr += ",";
          valueStr += "' '";
      }
      feilds += (",rcode,qcode,qtyunit");
      valueStr += (",' ',' ',' '");

      // Each gattr field of table 27 is appended with a leading comma and a blank value, so the
      // column list and value list stay the same length.
      Object[] gattrfields = JDBC.sqlSelect2((java.sql.Connection)null,
              "select fldname from flddef where tblid=27 and fldname like 'gattr%'");
      if (gattrfields != null && gattrfields.length > 0) {
         for (int i=0;i<gattrfields.length;i++) {
             gattrfeilds += ",";
             gattrfeilds += gattrfields[i].toString();

             gattrvalue += ",";
             gattrvalue += "' '";
         }
      }



      String expl="资产增加";
      String vouExpl=FixedAssetsApp.createVoucherExpl(dataSet,ymd);
      if(vouExpl==null||vouExpl.equals(null))
          vouExpl="";
      expl=expl+":"+vouExpl;

      String vprepare=ErpdataConfig.getCurrentConfig().userName;

      int vno=0;

      boolean isTestVno=false;
      // A non-blank sVoucherNo appends lines to an existing voucher. The number must parse, must
      // exist for this year, month and vtype, and must have been prepared by the current user. A
      // value that does not parse counts as zero matches.
      if(FixedAssetsApp.sVoucherNo!=null&&!FixedAssetsApp.sVoucherNo.equals("")&&!FixedAssetsApp.sVoucherNo.equals(" ")){

		int inputVno = 0;
		boolean vnoIsNumber = true;
		try {
			inputVno = Integer.parseInt(FixedAssetsApp.sVoucherNo.trim());
		} catch (NumberFormatException nfe) {
			vnoIsNumber = false;
		}
		int count = vnoIsNumber ? JDBC.sqlSelectInt((java.sql.Connection)null, "select count(*) from hvoucher where year=" + ymd[0] + " and month=" + ymd[1] + " and vtype=" + vtype + " and vno=" + inputVno) : 0;
		if (count == 0) {
			
			JOptionPane.showMessageDialog(null, "凭证号输入错误！", "提示", 1);
			return;
		} else {

			 String vprepare2 = JDBC.sqlSelectString((java.sql.Connection)null, "select vprepare from hvoucher where year=" + ymd[0] + " and month=" + ymd[1] + " and vtype=" + vtype + " and vno=" + inputVno);
			
			if (!ErpdataConfig.getCurrentConfig().userName.equals(vprepare2)) {
				JOptionPane.showMessageDialog(null, "制单人不同,不能生成凭证！", "提示", 1);
				return;
			}
		
			vno = inputVno;
			isTestVno=true;
		}
    }else{
        // Otherwise the number follows the period's highest, e.g. max 12 gives 13.
        vno=JDBC.sqlSelectInt((java.sql.Connection)null,"select max(vno) from hvoucher where year="+ymd[0]+" and month="+ymd[1]+" and vtype="+vtype);
        vno++;
		isTestVno=false;
    }

      dataSet.getVariant("ovalue", vt2);
      BigDecimal ovalue = vt2.getAsBigDecimal();
      // Amounts finer than four places are rounded half up, e.g. 1.23456 becomes 1.2346.
      if(ovalue.scale()>4)
          ovalue=ovalue.setScale(4,BigDecimal.ROUND_HALF_UP);

      dataSet.getVariant("tdepr", vt);
      BigDecimal tdepr = vt.getAsBigDecimal();
      if(tdepr.scale()>4)
          tdepr=tdepr.setScale(4,BigDecimal.ROUND_HALF_UP);

      // Line numbers continue after the voucher's highest ino: the value line takes ino and the
      // depreciation line ino+1. This matters when appending to an existing voucher.
      int ino=JDBC.sqlSelectInt((java.sql.Connection)null,"select max(ino) from ivoucher where year="+ymd[0]+" and month="+ymd[1]+" and vtype="+vtype+" and vno="+vno);
      ino++;
      // The voucher date is the ymd year and month with the day from getDaysOfMonth. It is wrapped
      // in to_date on Oracle and written as a quoted literal elsewhere.
      String vdate=new StringBuffer().append(ymd[0]).append("-").append(ymd[1]).append("-"). append(Utilities.getDaysOfMonth(ymd[0],ymd[1])).toString();
      if(isOracle)
          vdate="to_date('"+vdate+"','yyyy-mm-dd')";
      else
        vdate="'"+vdate+"'";


      voucherSql="insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values("+ymd[0]+","+ymd[1]+","+vtype+","+vno
       +","+vdate+","+"0,?"+")";

      // The value line uses vdc 1 on acode with ovalue, and the depreciation line below uses vdc
      // -1 on ccode with tdepr. Only expl, account and department are bound as parameters.
      ivoucherDSql="insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"+feilds+gattrfeilds+") values("
          +ymd[0]+","+ymd[1]+","+vtype+","+vno +","+ino+","+vdate+","+"?,"+(1)+",?,?,"+ovalue+","+0+","
           +valueStr+gattrvalue+")";
      String ivoucherC="insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"+feilds+gattrfeilds+") values("
          +ymd[0]+","+ymd[1]+","+vtype+","+vno +","+(++ino)+","+vdate+","+"?,"+(-1)+",?,?,"+tdepr+","+0+","
           +valueStr+gattrvalue+")";
      if(MainApp.isDebug)
          Message.out.println(voucherSql);
      if(MainApp.isDebug)
           Message.out.println(ivoucherDSql);
      if(MainApp.isDebug)
           Message.out.println(ivoucherC);
       //插入凭证主表（使用已有凭证号时跳过）
      ResultSet rst;

      // The header row is inserted only for a new number; an SQL error shows its message and stops
      // before any line is written.
      if(!isTestVno){
 		PreparedStatement stmt=JDBC.getDefaultJdbcConnection().prepareStatement(voucherSql);
     	 rst = null;
      	  try
      	  {
      	    stmt.setString(1, vprepare);
      	    stmt.executeUpdate();
      	  } catch (SQLException sqlexception) {
      	    JOptionPane.showMessageDialog(null, sqlexception.getMessage(), "提示", JOptionPane.ERROR_MESSAGE);
      	    return;
      	
      	  } finally {
      	    if(rst != null)
      	        try {
      	            rst.close();
      	            stmt.close();
      	        } catch(SQLException sqlexception1) {	
      	        }
      	  	}
     }


      PreparedStatement stmt=JDBC.getDefaultJdbcConnection().prepareStatement(ivoucherDSql);
      rst = null;
      try
      {
        stmt.setString(1, expl);
        stmt.setString(2, acode);
        stmt.setString(3, bcode);
        stmt.executeUpdate();
      } catch (SQLException sqlexception) {
        JOptionPane.showMessageDialog(null, sqlexception.getMessage(), "提示", JOptionPane.ERROR_MESSAGE);
        return;

       } finally {
        if(rst != null)
            try {
                rst.close();
                stmt.close();
            } catch(SQLException sqlexception1) {
            }
       }
       // The depreciation line is written only when depreciation edits are enabled.
       if(FixedAssetsApp.getModifyDeprAndDate()>0){
           PreparedStatement stmtC=JDBC.getDefaultJdbcConnection().prepareStatement(ivoucherC);
           try {
               stmtC.setString(1, expl);
               stmtC.setString(2, ccode);
               stmtC.setString(3, bcode);
               stmtC.executeUpdate();
           } finally {
               stmtC.close();
           }
        }
       String updateCardSql=null;
       // The card row matching ymd, its status and its fcode is linked to the voucher just
       // written, which is found again by year, month, vtype and vno.
       if(isOracle){
           Object data=JDBC.sqlSelect1((java.sql.Connection)null,"select rowid from hvoucher where year="+ymd[0]+" and month="+ymd[1]+" and vtype="+vtype+" and vno="+vno);
           if(data instanceof ROWID){
               rowid=Utilities.getOracleRowIdAsString((ROWID)data);
           }
          updateCardSql="update fa_card set id=? where year="+ymd[0]+" and month="+ymd[1]+" and status="+status.toString()+"  and fcode=?";
          voucherQ="select rowid,hvoucher.* from hvoucher where rowid='"+rowid+"'";
       }else{
           int id = JDBC.sqlSelectInt((java.sql.Connection)null,"select id from hvoucher where year="+ymd[0]+" and month="+ymd[1]+" and vtype="+vtype+" and vno="+vno);
           updateCardSql="update fa_card set id="+id+" where year="+ymd[0]+" and month="+ymd[1]+" and status="+status.toString()+"  and fcode=?";
           voucherQ="select * from hvoucher where id="+id;
       }
          PreparedStatement stmt2=JDBC.getDefaultJdbcConnection().prepareStatement(updateCardSql);
          rst = null;
          try
          {
              // On Oracle the ROWID string fills parameter 1 and fcode parameter 2; elsewhere the
              // id is inlined and fcode is parameter 1.
              int p = 1;
              if(isOracle)
                  stmt2.setString(p++, rowid);
              stmt2.setString(p, fcodeV.toString());
              stmt2.executeUpdate();
          } catch (SQLException sqlexception) {
              JOptionPane.showMessageDialog(null, sqlexception.getMessage(), "提示", JOptionPane.ERROR_MESSAGE);
              return;

          } finally {
              if(rst != null)
                try {
                    rst.close();
                    stmt2.close();
                } catch(SQLException sqlexception1) {
                }
          }
      // Opens the voucher just linked so the user can review it.
      ErpVoucher.createVoucherWindow(0,voucherQ,ymd[0], ymd[1], vtype);

    }catch(Exception ex){
          // Any other failure during generation is printed and then reported in a message dialog.
          ex.printStackTrace(Message.out);
          JOptionPane.showMessageDialog(null, "生成凭证失败：" + ex.getMessage(), "提示", JOptionPane.ERROR_MESSAGE);
    }
  }

}
