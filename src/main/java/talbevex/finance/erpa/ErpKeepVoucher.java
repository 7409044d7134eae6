/*
 * Posts vouchers into the monthly balance table and handles undoing a posting, settling a month
 * and cancelling a settlement, with the month log (monthlogb) recording whether each month is kept
 * (flags bit 1) and settled (non-null settle). A posting first checks the month log, then rebuilds
 * the period's balance rows from the prior month's non-zero balances if the month was not yet
 * kept. It then loads every balance row into a hash keyed by the code-field values and adds each
 * audited, unkept voucher line into a balance/debit/credit triple per amount field. Finally it
 * marks the vouchers kept and writes the changed rows in one JDBC transaction. The static entry
 * points create an instance, set the voucher range, vouTypeWhere and rBField, call one instance
 * method, and then always call cleanUp.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sql.ROWID;

import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

//*******************************************************************
//****                     记	 帐                            ****
//*****************************************************************

public class ErpKeepVoucher {
	/**
	 * Period being processed; every balance, month-log and voucher query filters on these two
	 * values.
	 */
	int year,month;
        /**
         * When non-null, limits balance rows to codes starting with this bcode (LIKE 'x%') and
         * month-log rows to LIKE 'x' with no wildcard; null means the whole ledger.
         */
        String keptBCode;
	/**
	 * Raw SQL predicate on voucher type, pasted into queries without change; it must be set before
	 * keepVou or unKeepVou run.
	 */
	String vouTypeWhere;
	/**
	 * vno1..vno2 is the inclusive voucher-number range; a negative vtype makes the log say all
	 * types; nVouEnd keeps the highest voucher number met, logged in place of an open upper bound
	 * of 32767.
	 */
	private int vno1,vno2,vtype,nVouEnd;
	/**
	 * One entry per balance code column: [0] is the column name, [1] is a flags number whose 0x100
	 * bit decides whether that code takes part in the balance key.
	 */
	Object rBField[][];
	QueryDataSet monthLogDataSet;
	/**
	 * Layout of each cached balance row: [0] row id, [1] modification flag, [2..2+n-1] the n code
	 * values, then one balance, debit, credit triple per amount field; openBlcTable overwrites
	 * these starting values.
	 */
	int nBlcFields=-1,indexBlcCodeField=-1,indexBlcField=-1,
		indexBlcIdField=-10,indexBlcModFlagField=1;
	/**
	 * Created by keepVou and unKeepVou; openBlcTable and saveBlcTable call it without a null
	 * check, so it must exist before they run.
	 */
	ProgressBar bar;
	/**
	 * Key is each code value followed by a comma, e.g. "1001,D01," for two code fields; the value
	 * is the row array described above.
	 */
	Hashtable blcHash;		//余额表数据散列表
	/**
	 * Scratch holder reused for every month-log read and write; its contents are only valid until
	 * the next get or set.
	 */
	private Variant variant=new Variant();
    /**
     * One statement on the default connection serves all queries and updates; keepVou changes that
     * connection's auto-commit mode around the final writes.
     */
    Statement stmt;
	/**
	 * With database type code 4 the row identifier column ROWID is selected and matched instead of
	 * id.
	 */
	String idName=(JDBC.currentDatabaseType!=4)?"id":"ROWID";
	private boolean addLoged;
  private BigDecimal zeroBigDecimal=new BigDecimal(0.0);

	//**************************************************************************
	public ErpKeepVoucher(int year,int month,String keptBCode) {
		this.year=year;
		this.month=month;
                this.keptBCode=keptBCode;

		// Bit 1 of other option 0 turns on the log records written after each operation.
		addLoged=(ErpConfig.getOtherOption0()&1)!=0;
		try {
      // A failure here is only printed, leaving stmt null, so later queries through it will throw.
      stmt=JDBC.getDefaultJdbcConnection().createStatement();
		} catch(Exception e) {
      e.printStackTrace(Message.out);
		}
	}

	//**************************************************************************
	//将字符串值中的单引号加倍，以便放入SQL字符串常量
	private static String sqlLiteral(Object value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal, e.g. a'b becomes
		// a''b; a null value becomes the text null.
		return String.valueOf(value).replace("'","''");
	}

	//**************************************************************************
	void initBalance() throws SQLException {
		if(bar!=null) bar.setProgressText("初始化余额表...");
		String sql="";

		// Removes this period's rows first, so the rebuild below cannot leave duplicates for the
		// same codes.
		sql="delete from balance where "+
				"(year="+year+") and "+
				"(month="+month+")";
		if(keptBCode!=null) sql+=" and (bcode like '"+sqlLiteral(keptBCode)+"%')";
    JDBC.executeSqlUpdate(sql);

		// Builds INSERT ... SELECT: the code columns and every <field>balance column are copied
		// from the prior month as opening balances, while debit and credit columns are left out of
		// the insert.
		sql="insert into balance(year,month";
		String ssql="select "+year+","+month;
		// For month 1 this reads month 0 of the same year.
		String sfilter=" where "+
				"(year="+year+") and "+
				"(month="+(month-1)+")";
		if(keptBCode!=null) sfilter+=" and (bcode like '"+sqlLiteral(keptBCode)+"%')";
		for(int i=0;i<rBField.length;i++) {
			sql+=","+((String)rBField[i][0]);
			ssql+=","+((String)rBField[i][0]);
		}

		// Keeps a source row only if at least one balance column is non-null and non-zero, so rows
		// that ended at zero are not carried forward.
		String sfilter1=null;
		for(int i=0;i<ErpPubl.nameBalanceField.length;i++) {
			String fld=ErpPubl.nameBalanceField[i]+"balance";
			sql+=","+fld;
			ssql+=","+fld;
			if(sfilter1==null)
				sfilter1="((("+fld+") is not null) and ("+fld+"<>0))";
			else
				sfilter1+=" or ((("+fld+") is not null) and ("+fld+"<>0))";
		}
		sfilter+=" and ("+sfilter1+")";
		sql+=") "+ssql+" from balance "+sfilter;
    // Database type code 6 sends the insert through JdbcUpdateRecord; all others use the plain
    // update call.
    if(JDBC.currentDatabaseType==6)
      JdbcUpdateRecord.executeInsertSql(sql);
    else
      JDBC.executeSqlUpdate(sql);
		if(addLoged)
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
					"初始化"+
					year+"年"+
					month+"月份"+
					((keptBCode==null)?"":keptBCode+"部门")+
					"余额表");

	}

	//**************************************************************************
	void openMonthLogDataSet(String pred) throws DataSetException {
    // pred is the year comparison, "=" for posting or ">=" for undo; sorting by year and month
    // lets the undo paths use next() to reach the following month's row.
    monthLogDataSet=new QueryDataSet();
		monthLogDataSet.setTableName("monthlogb");
		String sql="select * from monthlogb where (year"+pred+year+")";
                if(keptBCode!=null) sql+=" and (bcode like '"+sqlLiteral(keptBCode)+"')";
  	monthLogDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,
  			null,true,false));
  	monthLogDataSet.open();
  	monthLogDataSet.setSort(
  			new SortDescriptor(null,new String[]{"year","month"},null,true,false,null));
	}

	//**************************************************************************
	String getVouSql(String filter) {
		// Column order is read by position in keepVou: vtype, vno, vcheck, the code columns, dc,
		// property, vdc, then one column per amount field.
		String sql="select ivoucher.vtype,ivoucher.vno,vcheck";
		for(int i=0;i<rBField.length;i++) {
			String s=((String)rBField[i][0]);
			// acode is qualified because the joined acode table has a column of the same name.
			sql+=","+((s.equals("acode"))?"ivoucher.acode":s);
		}
		sql+=",dc,property,vdc";
		for(int i=0;i<ErpPubl.nameBalanceField.length;i++)
			sql+=","+ErpPubl.nameBalanceField[i];
		// filter must begin with "where"; only unkept lines are returned, and ordering by type and
		// number keeps each voucher's lines together, which keepVou's change detection depends on.
		sql+=" from ivoucher,hvoucher,acode "+filter+
				" and ((kept is null) or (kept=0))"+
				" order by ivoucher.vtype,ivoucher.vno";
		return sql;
	}

	//**************************************************************************
	void openBlcTable(int month) throws SQLException {
		bar.setProgressText("打开余额表...");
		// The row count only sets the progress bar maximum.
		String sql="select count(*) from balance where (year="+
				year+") and (month="+month+")";
                if(keptBCode!=null) sql+=" and (bcode like '"+sqlLiteral(keptBCode)+"%')";
		Object res=JDBC.sqlSelect1(sql);
		int n=(res!=null)?((Number)res).intValue():0;
                bar.setProgressMaxValue(n);

		// The constant 0 fills the modification flag, so rows loaded here stay unwritten unless a
		// voucher line touches them; with 3 code fields indexBlcField is 5, and amount field k
		// uses slots 5+3k, 6+3k and 7+3k.
		sql="select "+idName+",0";
		indexBlcIdField=0;
		indexBlcModFlagField=1;
		for(int i=0;i<rBField.length;i++)
			sql+=","+rBField[i][0];
		indexBlcCodeField=2;
		indexBlcField=indexBlcCodeField+rBField.length;
		for(int i=0;i<ErpPubl.nameBalanceField.length;i++) {
			String fld=ErpPubl.nameBalanceField[i];
			sql+=","+fld+"balance"+','+fld+"debit"+','+fld+"credit";
		}
		sql+=" from balance where (year="+year+") and (month="+month+")";
                if(keptBCode!=null) sql+=" and (bcode like '"+sqlLiteral(keptBCode)+"%')";
		if(MainApp.isDebug)
			Message.out.println(sql);
		ResultSet rs=null;
		try {
			rs=stmt.executeQuery(sql);
			blcHash=new Hashtable();
			ResultSetMetaData rsmd=rs.getMetaData();
			nBlcFields=rsmd.getColumnCount();
			Object row[];
			for(int i=1;rs.next();i++) {
				bar.setProgressValue(i);
				// The key must be built exactly as in keepVou, each value followed by a comma, or
				// lines would open new rows instead of finding stored ones; a repeated key
				// replaces the earlier row.
				String key="";
				row=new Object[nBlcFields];
				for(int j=0;j<nBlcFields;j++) {
					row[j]=rs.getObject(j+1);
					if(j>=indexBlcCodeField &&
							j<indexBlcCodeField+rBField.length)
						key+=row[j].toString()+',';
				}
				blcHash.put(key,row);
			}
		} catch(Exception e) {
      e.printStackTrace(Message.out);
      throw e;
    } finally {
			try { rs.close(); } catch(Exception e) {}
		}
	}

	//**************************************************************************
	void cleanUp() throws DataSetException,SQLException {
		// Releases the month-log dataset, progress bar and statement; the static entry points call
		// it from finally.
		if(monthLogDataSet !=null && monthLogDataSet.isOpen())
			monthLogDataSet.close();
		if(bar!=null) bar.dispose();
		if(stmt!=null) stmt.close();
	}

	//**************************************************************************
        //重新规格化余额表的BigDecimal字段
	private Object[] reScaleBigDecimal(Object[] row) {
		// Turns the three numbers of every amount field into BigDecimal at that field's scale,
		// changing the array in place, so the SQL builders compare and print uniform values.
		if(row==null) return row;
		for(int i=0;i<ErpPubl.nameBalanceField.length;i++) {
			int scale=ErpPubl.getScale(ErpPubl.nameBalanceField[i]);
			for(int j=0;j<3;j++)
				row[indexBlcField+i*3+j]=Type.toBigDecimal(
						(Number)row[indexBlcField+i*3+j],scale);
		}
		return row;
	}

	//**************************************************************************
	void keepVou(boolean promptInfo) throws DataSetException,SQLException {
	//自动检查参数
		openMonthLogDataSet("=");
                // Counts month-log rows with month>0 whose flags have bit 1 set, across all years;
                // zero means nothing has ever been posted.
                String cmdSql=
                    "select count(*) from monthlogb where "+
                            "(month>0) and "+
                            "("+JDBC.sqlModFunction("flags",2)+">0)";
		if(keptBCode!=null) cmdSql+=" and (bcode like '"+sqlLiteral(keptBCode)+"')";
		int settleCount=0;
		Object res=JDBC.sqlSelect1((Connection)null,cmdSql);
		if(res!=null) settleCount=((Number)res).intValue();
		boolean keptFlag=false;
                // The search values are set with each column's own data type so locate compares
                // like with like.
                DataRow dataRow = new DataRow(monthLogDataSet,new String[] { "year","month" });
                Column c;
                c=dataRow.getColumn("year");
                int dataTypeYear=c.getDataType();
                c=dataRow.getColumn("month");
                int dataTypeMonth=c.getDataType();
            	c=monthLogDataSet.getColumn("flags");
          		int dataTypeFlags=c.getDataType();
              	Utilities.setIntToVariant(year,variant,dataTypeYear);
                dataRow.setVariant("year",variant);
              	Utilities.setIntToVariant(month,variant,dataTypeMonth);
                dataRow.setVariant("month",variant);
              	// The found row's position is saved because later locate calls move the cursor.
              	boolean foundFlag=monthLogDataSet.locate(dataRow,32);
              	long foundRow=foundFlag?
					monthLogDataSet.getInternalRow():-1;
		// First posting: only the interactive path asks; the automatic path goes on, and the
		// balance rebuild below then reads the prior month.
		if(settleCount==0) {
			if(promptInfo && Message.showQuestionDialog("确认",
					"本月前未记过帐，"+"\n"+
					"是否是本月第一次使用系统？")!=0)
				return;
		} else {
			// If this month is not kept yet, the prior month must have a month-log row and be
			// settled; for month 1 the prior month is month 0 of the same year.
			keptFlag=false;
			if(foundFlag) {
				monthLogDataSet.getVariant("flags",variant);
				int flags=variant.getAsInt();
				if((flags&1)!=0) keptFlag=true;
			}
			if(!keptFlag) {
		          	Utilities.setIntToVariant(year,variant,dataTypeYear);
		                dataRow.setVariant("year",variant);
		              	Utilities.setIntToVariant(month-1,variant,dataTypeMonth);
		                dataRow.setVariant("month",variant);
		              	if(!monthLogDataSet.locate(dataRow,32)) {
                  	if(promptInfo) Message.showErrorDialog("错误",
                          (month!=1)?
                            "不可跨月记帐！":
                            year+"年尚未进行年初结转, 不能记帐！");
                  	return;
              	}
              	monthLogDataSet.getVariant("settle",variant);
              	if(variant.isNull()) {
                  	if(promptInfo) Message.showErrorDialog("错误",year+"年"+(month-1)+
                          "月份尚未结帐，不能记本月帐！");
                  	return;
              	}
			} else {
				// Already kept: more vouchers may still be posted into the existing balances, but
				// only while the month is unsettled.
				monthLogDataSet.getVariant("settle",variant);
				if(!variant.isNull()) {
					if(promptInfo) Message.showErrorDialog("错误","本月已结帐，不能再记帐！");
					return;
				}
			}
		}
		String vouWhere;
		bar=new ProgressBar("凭证记帐",0);
		// Rebuilding only when the month is not yet kept preserves amounts from earlier postings
		// of the same month.
		if(!keptFlag) initBalance();      //初始化余额表
	//如果找到月份记录表的本月帐簿则修改它，否则追加一条记录
                if(!foundFlag) {
          	monthLogDataSet.insertRow(false);
              	Utilities.setIntToVariant(year,variant,dataTypeYear);
          	monthLogDataSet.setVariant("year",variant);
              	Utilities.setIntToVariant(month,variant,dataTypeMonth);
          	monthLogDataSet.setVariant("month",variant);
              	Utilities.setIntToVariant(1,variant,dataTypeFlags);
          	monthLogDataSet.setVariant("flags",variant);
          	monthLogDataSet.setString("bcode",(keptBCode!=null)?keptBCode:" ");
          	monthLogDataSet.post();
          	monthLogDataSet.saveChanges();
                } else if(monthLogDataSet.goToInternalRow(foundRow)) {
                    monthLogDataSet.getVariant("flags",variant);
                    int flags=variant.getAsInt();
                    Utilities.setIntToVariant(
                            flags|1,variant,dataTypeFlags);
                    monthLogDataSet.setVariant("flags",variant);
                    monthLogDataSet.post();
                    monthLogDataSet.saveChanges();
                }
	//通过命令获取凭证记帐数
                cmdSql="select count(*) from ivoucher where "+
				"(year="+year+") and (month="+month+") and ("+
				vouTypeWhere+") and "+
				"(vno>="+vno1+") and (vno<="+vno2+") and "+
				"((kept is null) or (kept=0))";
                res=JDBC.sqlSelect1(cmdSql);
		int vouNum=((res!=null)?((Number)res).intValue():0);
		if(vouNum==0) return;
	//打开余额表,并将其数据装入 blcHash 散列表
  			openBlcTable(month);
  	//通过命令获取凭证分录记录数据
                vouWhere="where "+
				"(hvoucher.year=ivoucher.year) and "+
				"(hvoucher.month=ivoucher.month) and "+
				"(hvoucher.vtype=ivoucher.vtype) and "+
				"(hvoucher.vno=ivoucher.vno) and "+
				"(ivoucher.acode=acode.acode) and "+
				"(ivoucher.year="+year+") and "+
				"(ivoucher.month="+month+") and ("+
				vouTypeWhere+") and "+
				"(ivoucher.vno>="+vno1+") and "+
				"(ivoucher.vno<="+vno2+")";
		cmdSql=getVouSql(vouWhere);
		bar.setProgressText("打开凭证表...");
		bar.setProgressMaxValue(vouNum);
		bar.setProgressValue(0);
		// Collects "(vtype=… and vno=…)" conditions, one per posted voucher, for the kept-flag
		// updates.
		String updateKeptSql=null;
                Vector updateKeptCmds=new Vector();
                ResultSet rs=null;
		try {
			Object blcRecord[];
			boolean auditFlag=false;
			int lastVno=-1;
			int lastVType=-1;
			boolean findVou=false;
			if(MainApp.isDebug)
				Message.out.println("keepVouSql="+cmdSql);
                        rs=stmt.executeQuery(cmdSql);
			String[] blcCodeFieldsValues=new String[rBField.length];
			int i=1;
			while(rs.next()) {
                                int j=1;
				int vtype=((Number)rs.getObject(j++)).intValue();
				int vno=((Number)rs.getObject(j++)).intValue();
				bar.setProgressValue(i++);
				bar.setProgressText("凭证号："+vtype+"－"+vno);
				// A change in type or number starts a new voucher; the cancel check happens here,
				// before any line of that voucher is added, so stopping leaves only whole
				// vouchers, and those are still saved and flagged below.
				if(vtype!=lastVType || vno!=lastVno) {
					findVou=false;
					if(vno>nVouEnd) nVouEnd=vno;
					lastVno=vno;	lastVType=vtype;
					if(bar.isProgressCenceled("终止记帐?")) break;
               	   			// The third column, vcheck, being non-null marks the voucher audited;
               	   			// an unaudited voucher is skipped and not flagged, and only the
               	   			// interactive path can stop the run instead.
               	   			auditFlag=(rs.getObject(j++)!=null);
					if(!auditFlag) {
						String msg="第 "+vtype+"－"+vno+" 号凭证未审核";
						Message.out.println(msg);
						if(promptInfo &&
						   Message.showQuestionDialog("确认",msg+"\n是否继续记帐?")!=0)
							break;
					}
				} else
                                    j++;
				if(!auditFlag) continue;
				String blcKey="";
				// A null code becomes " ", and a code whose flags lack 0x100 is forced to " ", so
				// the balance row totals across that code; e.g. acode 1001 with the second code
				// disabled gives key "1001, ,".
				for(int k=0;k<rBField.length;k++) {
					blcCodeFieldsValues[k]=rs.getString(j++);
                                        if(blcCodeFieldsValues[k]==null)
						blcCodeFieldsValues[k]=" ";
               				int flags=(rBField[k][1]!=null)?
                       				((Number)rBField[k][1]).intValue():0;
                				if((flags&0x100)==0)
                        				blcCodeFieldsValues[k]=" ";
						blcKey+=blcCodeFieldsValues[k]+',';
				}
				Object r=blcHash.get(blcKey);
				// A new key gets a row with null id and null amounts, which saveBlcTable later
				// inserts.
				if(r==null) {
					blcRecord=new Object[nBlcFields];
	                		for(int k=0;k<rBField.length;k++) {
						blcRecord[k+indexBlcCodeField]=blcCodeFieldsValues[k];
					}
					blcHash.put(blcKey,blcRecord);
				} else
					blcRecord=(Object[])r;
				//将分录金额累加到余额记录
  				int dc=((Number)rs.getObject(j++)).intValue();
                                Object o=rs.getObject(j++);
  				int vcheck=(o!=null)?((Number)o).intValue():0;
  				int vdc=((Number)rs.getObject(j++)).intValue();
  				for(int k=0;k<ErpPubl.nameBalanceField.length;k++) {
					String fld=ErpPubl.nameBalanceField[k];
					// Skipped fields still advance j so later amount columns are read from the
					// right position.
					if((fld.equals("fcy") || fld.equals("usd")) && (vcheck&2)==0) {
                                            j++;
                                            continue;
                                        }
					if((fld.equals("qty") || fld.equals("qtx")) && (vcheck&4)==0) {
                                            j++;
                                            continue;
                                        }

					BigDecimal amount=Type.toBigDecimal((Number)rs.getObject(j++));
					// Null or zero amounts leave the triple unchanged.
					if(amount==null || zeroBigDecimal.compareTo(amount)==0) continue;
		          		// vdc equal to 1 adds to the debit slot (offset 1); any other value adds
		          		// to the credit slot (offset 2).
		          		int fieldIndex=indexBlcField+k*3+
                    				((vdc==1)?1:2);
					Object o2=blcRecord[fieldIndex];
					BigDecimal bigValue=Type.toBigDecimal((Number)o2);
					blcRecord[fieldIndex]=(bigValue!=null)?bigValue.add(amount):amount;

					// The balance slot gets the amount, negated when dc and vdc differ in sign:
					// dc=1, vdc=-1 and 50 adds 50 to credit and -50 to balance; dc=-1, vdc=-1 adds
					// 50 to both.
					fieldIndex=indexBlcField+k*3;
					o2=blcRecord[fieldIndex];
					bigValue=Type.toBigDecimal((Number)o2);
					if(dc*vdc<0) amount=amount.negate();
					blcRecord[fieldIndex]=(bigValue!=null)?bigValue.add(amount):amount;
                                }
				// Set for every audited line reached, even one whose amounts were all skipped, so
				// the row is written.
				blcRecord[indexBlcModFlagField]=new Integer(1);
				// Each voucher is added once; past 900 characters the pending conditions become
				// two statements, one setting the header's vkeeper to the user name and one
				// setting kept=1 on its lines.
				if(!findVou) {
					String conds="(vtype="+vtype+" and vno="+vno+')';
					if(updateKeptSql==null)
						updateKeptSql=conds;
					else
						updateKeptSql+=" or "+conds;
					if(updateKeptSql.length()>900) {
 						String sql="update hvoucher set vkeeper='"+
 								sqlLiteral(ErpdataConfig.currentConfig.userName)+
 								"' where year="+year+" and month="+month+" and ("+
 								updateKeptSql+')';
 						updateKeptCmds.addElement(sql);
  						sql="update ivoucher set kept=1 where year="+year+" and month="+month+
                          				" and ("+updateKeptSql+')';
 						updateKeptCmds.addElement(sql);
  						updateKeptSql=null;
  					}
  					findVou=true;
  				}
         		}
		} catch(Exception e) {
      e.printStackTrace(Message.out);
      throw e;
    } finally {
			try { rs.close(); } catch(Exception e) {}
		}
                // Flushes the conditions left over after the loop.
                if(updateKeptSql!=null) {
   			String sql="update hvoucher set vkeeper='"+
   					sqlLiteral(ErpdataConfig.currentConfig.userName)+
   					"' where year="+year+" and month="+month+" and ("+
   					updateKeptSql+')';
   			updateKeptCmds.addElement(sql);
   			sql="update ivoucher set kept=1 where year="+year+" and month="+month+
                     			" and ("+updateKeptSql+')';
   			updateKeptCmds.addElement(sql);
                }
		bar.setProgressText("正在设置凭证记帐标识... ");
                bar.setProgressMaxValue(updateKeptCmds.size());
		Object cmd;
		Enumeration en;
		int i=1;
		// Kept flags and balances are written in one transaction: a failure in saveBlcTable
		// rolls the flags back, so no voucher stays marked kept without its amounts.
		Connection con=stmt.getConnection();
		// Under JDBC, switching auto-commit back on mid-transaction commits it, so the writes
		// commit here when the earlier mode was auto-commit; the month-log flag was saved earlier,
		// outside this block.
		boolean oldAutoCommitMode=con.getAutoCommit();
		con.setAutoCommit(false);
		boolean done=false;
		try {
			for(en=updateKeptCmds.elements();en.hasMoreElements();) {
				bar.setProgressValue(i++);
				cmd=en.nextElement();
				stmt.executeUpdate((String)cmd);
			}
			saveBlcTable();
			done=true;
		} finally {
			try {
				if(!done) con.rollback();
			} catch(Exception e) {}
			con.setAutoCommit(oldAutoCommitMode);
		}
    
       	if((ErpConfig.getVouOption1()&0x40)!=0)      //是否及时汇总余额表
			Erpdata.dealMonthlog(year,month);
		if(addLoged) {
			// Here vtype is the field set by the entry point, not the loop local; a vno2 of 32767
			// is logged as the highest voucher number actually met.
			if(vtype>=0)
				Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
						year+"年"+
						month+"月份"+
						((keptBCode==null)?"":keptBCode+"部门")+
						"第"+vtype+"类"+vno1+"至"+
						((vno2==32767)?nVouEnd:vno2)+
						"号凭证记帐");
			else
				Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
						((keptBCode==null)?"":keptBCode+"部门")+
						year+"年"+
						month+"月份所有类所有凭证记帐");
		}
		return;
	}

	//**************************************************************************
	String getInsertSql(Object row[]) {
  		// Codes are written as quoted strings; a balance, debit or credit column is included only
  		// when non-null and non-zero, e.g. balance 120.00, debit 120.00 and credit null give just
  		// fbalance and fdebit.
  		String sql="insert into balance(year,month";
		String values=" values("+year+","+month;
		for(int i=0;i<rBField.length;i++) {
			sql+=","+rBField[i][0].toString();
			values+=",'"+sqlLiteral(row[indexBlcCodeField+i])+"'";
  		}
  		for(int i=0;i<ErpPubl.nameBalanceField.length;i++) {
			// The Comparable cast relies on reScaleBigDecimal having made these values BigDecimal.
			if(row[indexBlcField+i*3]!=null && ((Comparable)zeroBigDecimal).compareTo(row[indexBlcField+i*3])!=0) {
				sql+=","+ErpPubl.nameBalanceField[i]+"balance";
  				values+=','+row[indexBlcField+i*3].toString();
  			}
			if(row[indexBlcField+i*3+1]!=null && ((Comparable)zeroBigDecimal).compareTo(row[indexBlcField+i*3+1])!=0) {
				sql+=","+ErpPubl.nameBalanceField[i]+"debit";
  				values+=','+row[indexBlcField+i*3+1].toString();
  			}
			if(row[indexBlcField+i*3+2]!=null && ((Comparable)zeroBigDecimal).compareTo(row[indexBlcField+i*3+2])!=0) {
				sql+=','+ErpPubl.nameBalanceField[i]+"credit";
  				values+=','+row[indexBlcField+i*3+2].toString();
  			}
  		}
    sql+=')'+values+')';
    return sql;
	}

	//**************************************************************************
	String getUpdateSql(Object row[]) {
		// Unlike the insert, every balance, debit and credit column is written, with null values
		// as SQL null.
		String sql="update balance set ";
		for(int i=0;i<ErpPubl.nameBalanceField.length;i++) {
			String fieldselect=ErpPubl.nameBalanceField[i]+"balance";
			String fieldValue=(row[indexBlcField+i*3]!=null)?
  				('='+row[indexBlcField+i*3].toString()):
  				"=null";
  			sql+=((i!=0)?",":"")+fieldselect+fieldValue;
			fieldselect=ErpPubl.nameBalanceField[i]+"debit";
  			fieldValue=(row[indexBlcField+i*3+1]!=null)?
      			('='+row[indexBlcField+i*3+1].toString()):
  				"=null";
  			sql+=","+fieldselect+fieldValue;
			fieldselect=ErpPubl.nameBalanceField[i]+"credit";
			fieldValue=(row[indexBlcField+i*3+2]!=null)?
  				('='+row[indexBlcField+i*3+2].toString()):
  				"=null";
  			sql+=","+fieldselect+fieldValue;
		}
    sql+=" where "+idName+"=";
    // A ROWID object from database type 4 is turned into its string form and quoted; any other id
    // is appended as is.
    if(JDBC.currentDatabaseType==4 && (row[indexBlcIdField] instanceof ROWID)) {
      ROWID rowid=(ROWID)row[indexBlcIdField];
      sql+="'"+Utilities.getOracleRowIdAsString(rowid)+"'";
    } else {
      sql+=row[indexBlcIdField];
    }
		return sql;
	}

	//**************************************************************************
	void saveBlcTable() throws SQLException {
  		// Only rows with a positive flag are written: rows created in keepVou have null id and are
  		// inserted, while touched loaded rows are updated by id.
  		bar.setProgressText("正在存余额... ");
                bar.setProgressMaxValue(blcHash.size());
		Enumeration en=blcHash.elements();
		for(int i=0;en.hasMoreElements();i++) {
			bar.setProgressValue(i+1);
   			Object row[]=(Object[])en.nextElement();
   			row=reScaleBigDecimal(row);
   			int modFlag=((Number)row[indexBlcModFlagField]).intValue();
   			if(modFlag>0) {
                                String sql=(row[indexBlcIdField]!=null)?
                                		getUpdateSql(row):
				    			getInsertSql(row);
				try {
      				// The failing SQL is printed and the exception rethrown, so keepVou rolls back
      				// the kept flags written in the same transaction.
      				stmt.executeUpdate(sql);
				} catch(SQLException e) {
					Message.out.println(sql+':'+e);
                                        throw e;
				}
  			}
		}
	}

	//**************************************************************************
	public static void autoKeepVoucher() throws SQLException, DataSetException {
		// Replaces ErpPubl.database so the month-log datasets use the default connection.
		ErpPubl.database=new Database(JDBC.getDefaultJdbcConnection());
		int bcodeLevel=ErpConfig.getKeepVouByBCodeLevl();
		// With no bcode level, the whole ledger is posted once; otherwise each bcode at that level
		// is posted in code order.
		if(bcodeLevel<=0) {
			autoKeepVoucher(" ");
			return;
		}
		Object objs[]=JDBC.sqlSelect2(
			"select bcode from bcode "+
			"where levl="+bcodeLevel+" order by bcode");
		if(objs==null) return;
		for(int i=0;i<objs.length;i++) {
			autoKeepVoucher((String)objs[i]);
		}
        }

	//**************************************************************************
	public static void autoKeepVoucher(String bcode) throws SQLException, DataSetException {
		// Posts the month after the last settled one, wrapping past the last month: ym {Y,12} with
		// maxMonth 12 becomes {Y+1,1}; a non-positive maximum counts as 12.
		int ym[]=ErpPubl.getMaxSettledMonth(bcode);
		if(ym==null) return;
		int maxMonth=JDBC.sqlSelectInt("select max(month) from month");
		if(maxMonth<=0) maxMonth=12;
		ym[1]++;
		if(ym[1]>maxMonth) {
			ym[1]=1;
			ym[0]++;
		}
		ErpKeepVoucher ekv=null;
		try {
			ekv=new ErpKeepVoucher(ym[0],ym[1],
					(ErpConfig.getKeepVouByBCodeLevl()<=0)?null:bcode);
			// Covers every voucher number up to 32767; vtype -1 makes the log say all types.
			ekv.vno1=1;
			ekv.vno2=32767;
			ekv.vtype=-1;
			// Per-bcode runs cover only types whose bcodeslimit equals the bcode exactly; with
			// none, nothing is posted, though cleanUp still runs in finally.
			if(ErpConfig.getKeepVouByBCodeLevl()>0) {
				Object vtypes[]=JDBC.sqlSelect2(
					"select vtype from vtype where "+
					"bcodeslimit='"+sqlLiteral(bcode)+"'");
				if(vtypes!=null && vtypes.length>0) {
					String vts[]=new String[vtypes.length];
					for(int i=0;i<vtypes.length;i++)
						vts[i]=vtypes[i]+"";
					ekv.vouTypeWhere=
						Utilities.filterFormat(" OR ",
							"ivoucher.vtype=%0",null,vts);
				} else return;
			} else
				ekv.vouTypeWhere="ivoucher.vtype>=0";
			ekv.rBField=ErpKeepVoucher.getBField();
			// keepVou(false) shows no dialogs: the first-use question is skipped and failed checks
			// return quietly.
			if(ekv.rBField!=null) ekv.keepVou(false);
		} catch(Exception e) {
      e.printStackTrace(Message.out);
    } finally {
			try { ekv.cleanUp(); } catch(Exception e) {}
		}
		return;
	}

	//**************************************************************************
	public static Object[][] getBField() throws SQLException {
		// LIKE '_code' matches "code" after any one character, such as acode or bcode.
		Object bfsrc[][]=JDBC.sqlSelect3((Connection)null,
										   "select fieldname,flags from bfield "+
										   "where fieldname like '_code'");
		// Attribute columns are added only when flddef table 27 defines gattr fields; otherwise
		// the query result is returned as is, possibly null.
		boolean hasGattro=JDBC.sqlSelectInt(
			"select count(*) from flddef where tblid=27 and fldname like 'gattr_'")>0;
		if(!hasGattro) return bfsrc;
		// Sized for one attribute expansion per gcode row, so no slot stays null without gcode.
		int n=bfsrc.length;
		for(int i=0;i<bfsrc.length;i++)
			if("gcode".equals(bfsrc[i][0])) n+=ErpGCodeDialogPanel.attrCount;
		Object bf[][]=new Object[n][];
		// Rows are copied, and each gcode entry is followed by gattr1..gattrN sharing its flags:
		// with three attributes, acode,gcode becomes acode,gcode,gattr1,gattr2,gattr3.
		for(int i=0,j=0;i<bfsrc.length;i++) {
			Object cur[]=new Object[bfsrc[i].length];
			for(int k=0;k<bfsrc[i].length;k++)
				cur[k]=bfsrc[i][k];
			bf[j++]=cur;
			if("gcode".equals(bfsrc[i][0])) {
				for(int k=0;k<ErpGCodeDialogPanel.attrCount;k++) {
					Object attro[]=new Object[bfsrc[i].length];
					attro[0]="gattr"+(k+1);
					attro[1]=bfsrc[i][1];
					bf[j++]=attro;
				}
			}
		}
		return bf;
	}

	//**************************************************************************
	public static void keepVoucher() throws SQLException, DataSetException {
		if(!ErpDialogPanel.askVoucher((ErpConfig.getKeepVouByBCodeLevl()>0),
				true,
				2,
				3,
				null,null,
                                8,
                                30,
                                2,
                                10,
				    		"凭证记帐",
				    		true)) return;
		ErpKeepVoucher ekv=null;
		try {
			// Period, voucher range, type and bcode are read from ErpPubl fields after the dialog
			// returns true.
			ekv=new ErpKeepVoucher(ErpPubl.ymd[0],ErpPubl.ymd[1],
			    (ErpConfig.getKeepVouByBCodeLevl()<=0)?null:ErpPubl.keptBCode);
			ekv.vno1=ErpPubl.vouNo1;
			ekv.vno2=ErpPubl.vouNo2;
			ekv.vtype=ErpPubl.vouType;
			// With bcode levels, one chosen type gives a single vtype test; otherwise the type set
			// is expanded with the %0 pattern into an OR-joined predicate.
			if(ErpConfig.getKeepVouByBCodeLevl()>0)
				ekv.vouTypeWhere=
					Utilities.filterFormat(" OR ","ivoucher.vtype=%0",null,
						(ErpPubl.vouType>=0)?
						(ErpPubl.vouType+""):
						ErpPubl.vouTypeSet);
			else
				ekv.vouTypeWhere=(ErpPubl.vouType>=0)?("ivoucher.vtype="+
					ErpPubl.vouType):"ivoucher.vtype>=0";
			ekv.rBField=ErpKeepVoucher.getBField();
			// keepVou(true) runs with confirmation and error dialogs.
			if(ekv.rBField!=null) ekv.keepVou(true);
		} catch(Exception e) {
      e.printStackTrace(Message.out);
    } finally {
			try { ekv.cleanUp(); } catch(Exception e) {}
		}
		return;
	}

	//**************************************************************************
	void unKeepVou() throws DataSetException,SQLException {
		// Loads this year and later years so next() can check the following month's row.
		openMonthLogDataSet(">=");
		boolean keptFlag=false;
                DataRow dataRow = new DataRow(monthLogDataSet,new String[] { "year","month" });
                Column c;
                c=dataRow.getColumn("year");
                int dataTypeYear=c.getDataType();
                c=dataRow.getColumn("month");
                int dataTypeMonth=c.getDataType();
                c=monthLogDataSet.getColumn("flags");
                int dataTypeFlags=c.getDataType();
                Utilities.setIntToVariant(year,variant,dataTypeYear);
                dataRow.setVariant("year",variant);
                Utilities.setIntToVariant(month,variant,dataTypeMonth);
                dataRow.setVariant("month",variant);
                // A settled month must have its settlement cancelled before its posting can be
                // undone.
                if(monthLogDataSet.locate(dataRow,32)) {
                    monthLogDataSet.getVariant("flags",variant);
                    int flags=variant.getAsInt();
                    if((flags&1)!=0) keptFlag=true;
                    monthLogDataSet.getVariant("settle",variant);
                    if(!variant.isNull()) {
                        Message.showErrorDialog("错误",
                                "本月已结帐，不能取消记帐，"+
                                "请先取消结帐！");
                        return;
                    }
                }
		// Also reached when no log row exists for the month.
		if(!keptFlag) {
                    Message.showErrorDialog("错误",
                            "本月还未记帐！");
                    return;
                }
		// Only the row right after this month in year-month order is checked: if it is kept, the
		// undo is refused, so undos go backward from the last kept month.
		long id=monthLogDataSet.getInternalRow();
  		monthLogDataSet.next();
                if(monthLogDataSet.inBounds()) {
                    monthLogDataSet.getVariant("flags",variant);
  			int flags=variant.getAsInt();
  			if((flags&1)!=0) {
                            Message.showErrorDialog("错误",
                                    "取消记帐必须从最后一个已记过帐的月份开始！");
                            return;
                        }
  		}
        bar=new ProgressBar("取消记帐");
        bar.setProgressText("删除余额表......");
		// Balance rows are removed by bcode prefix; the voucher flag resets apply to the whole
		// month, narrowed by vouTypeWhere only when a bcode is set.
		String sql="delete from balance where (year="+year+") and (month="+month+')';
                if(keptBCode!=null) sql+=" and (bcode like '"+sqlLiteral(keptBCode)+"%')";
        stmt.executeUpdate(sql);	//删余额
        bar.setProgressText("取消凭证头记帐标识......");
  		sql="update hvoucher set vkeeper = null where (year="+year+") and (month="+month+')';
                if(keptBCode!=null) sql+=" and ("+vouTypeWhere+')';
        stmt.executeUpdate(sql);	//取消记帐标识
        bar.setProgressText("取消凭证分录记帐标识......");
  		sql="update ivoucher set kept = 0 where (year="+year+") and (month="+month+')';
                if(keptBCode!=null) sql+=" and ("+vouTypeWhere+')';
            stmt.executeUpdate(sql);	//取消记帐标识
            monthLogDataSet.goToInternalRow(id);
            monthLogDataSet.getVariant("flags",variant);
            int flags=variant.getAsInt();
            // For example, flags 7 become 6 and 5 become 4; higher bits are kept.
            Utilities.setIntToVariant(flags/2*2,variant,dataTypeFlags);	//清除记帐标志位
            monthLogDataSet.setVariant("flags",variant);
            // settle is null already after the check above; clearing it keeps the row consistent.
            monthLogDataSet.setString("settle",null);
            monthLogDataSet.post();
            monthLogDataSet.saveChanges();
       	if((ErpConfig.getVouOption1()&0x40)!=0)      //是否及时汇总余额表
			Erpdata.dealMonthlog(year,month);
		if(addLoged)
				Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
						"取消"+
						year+"年"+
						month+"月份"+
						((keptBCode==null)?"":keptBCode+"部门")+
						"凭证记帐");
		return;
	}

	//**************************************************************************
	void doCancelSettle() throws DataSetException,SQLException {
		// Mirrors unKeepVou: the month must be settled, and the following row must be neither
		// settled nor kept.
		openMonthLogDataSet(">=");
		boolean settleFlag=false;
		DataRow dataRow = new DataRow(monthLogDataSet,new String[] { "year","month" });
		Column c;
		c=dataRow.getColumn("year");
		int dataTypeYear=c.getDataType();
		c=dataRow.getColumn("month");
		int dataTypeMonth=c.getDataType();
		Utilities.setIntToVariant(year,variant,dataTypeYear);
		dataRow.setVariant("year",variant);
		Utilities.setIntToVariant(month,variant,dataTypeMonth);
		dataRow.setVariant("month",variant);
		if(monthLogDataSet.locate(dataRow,32)) {
		    monthLogDataSet.getVariant("settle",variant);
		    if(!variant.isNull()) settleFlag=true;
		}
		if(!settleFlag) {
		    Message.showErrorDialog("错误","本月还未结帐！");
		    return;
		}
		long id=monthLogDataSet.getInternalRow();
		monthLogDataSet.next();
		if(monthLogDataSet.inBounds()) {
	                monthLogDataSet.getVariant("settle",variant);
	                if(!variant.isNull()) {
	                    Message.showErrorDialog("错误",
						"取消结帐必须从最后一个已结过帐的月份开始！");
	                    return;
	                }
			monthLogDataSet.getVariant("flags",variant);
			if((variant.getAsInt()&1)!=0) {
				Message.showErrorDialog("错误",
					year+"年"+month+"月后已记过帐，不允许取消结帐！");
				return;
			}
		}
		// Returns to the saved row because next() moved the cursor.
		monthLogDataSet.goToInternalRow(id);
		monthLogDataSet.setAssignedNull("settle");
		monthLogDataSet.post();
		monthLogDataSet.saveChanges();
		if((ErpConfig.getVouOption1()&0x40)!=0)
			Erpdata.dealMonthlog(year,month);
		if(addLoged)
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
				"取消"+year+"年"+month+"月份"+
				((keptBCode==null)?"":keptBCode+"部门")+"结帐");
		Message.showInformationDialog("提示","取消结帐完毕！");
	}

	//**************************************************************************
	public static void unKeepVoucher() throws SQLException, DataSetException {
		// Per-bcode mode uses the voucher dialog; otherwise only a year and month are asked for.
		if(ErpConfig.getKeepVouByBCodeLevl()>0) {
			if(!ErpDialogPanel.askVoucher(true,false,
					0,
					3,
					null,null,
                                        8,
                                        30,
                                        4,
                                        10,
					"取消记帐",false)) return;
		} else if(!ErpBnkDialogPanel.askYearMonth("取消记帐")) return;
		ErpKeepVoucher ekv=null;
		try {
			ekv=new ErpKeepVoucher(ErpPubl.ymd[0],ErpPubl.ymd[1],
				(ErpConfig.getKeepVouByBCodeLevl()<=0)?null:ErpPubl.keptBCode);
			if(ErpConfig.getKeepVouByBCodeLevl()>0) {
				// vtype is unqualified because unKeepVou updates single tables; with no types for
				// the bcode nothing is undone.
				String vouTypeSet=getVouTypeSet(ErpPubl.keptBCode);
				if(vouTypeSet==null) return;
				ekv.vouTypeWhere=Utilities.filterFormat(" OR ",
					"vtype=%0",null,vouTypeSet);
			}
			ekv.unKeepVou();
		} catch(Exception e) {
      e.printStackTrace(Message.out);
    } finally {
			try { ekv.cleanUp(); } catch(Exception e) {}
		}
	}

	//**************************************************************************
	public static void cancelSettle() throws SQLException, DataSetException {
		if(ErpConfig.getKeepVouByBCodeLevl()>0) {
			if(!ErpDialogPanel.askVoucher(true,false,
					0,
					3,
					null,null,
                                        8,
                                        30,
                                        4,
                                        10,
					"取消结帐",false)) return;
		} else if(!ErpBnkDialogPanel.askYearMonth("取消结帐")) return;
		ErpKeepVoucher ekv=null;
		try {
			ekv=new ErpKeepVoucher(ErpPubl.ymd[0],ErpPubl.ymd[1],
				(ErpConfig.getKeepVouByBCodeLevl()<=0)?null:ErpPubl.keptBCode);
			ekv.doCancelSettle();
		} catch(Exception e) {
                  e.printStackTrace(Message.out);
                } finally {
			try { ekv.cleanUp(); } catch(Exception e) {}
		}
	}

	//**************************************************************************
	static String getVouTypeSet(String bcode) throws SQLException {
		// Returns a comma list of types whose bcodeslimit equals bcode or matches bcode followed
		// by *, e.g. "1,3"; null when bcode is null or nothing matches.
		if(bcode==null) return null;
		Object objs[][]=JDBC.sqlSelect3((Connection)null,
			"select vtype,bcodeslimit from vtype");
		if(objs==null) return null;
		String vtypeSet=null;
		for(int i=0;i<objs.length;i++) {
			if(objs[i][1]!=null &&
			    (bcode.equals(objs[i][1]) ||
			     Utilities.like((String)objs[i][1],bcode+"*"))) {
				int vtype=((Number)objs[i][0]).intValue();
				if(vtypeSet==null)
					vtypeSet=(vtype+"");
				else
					vtypeSet+=","+vtype;
			}
		}
		return vtypeSet;
	}

	//**************************************************************************
	public static void settleVoucher() throws DataSetException, SQLException {
		// Settlement needs the month kept (flags bit 1) and not yet settled.
		if(ErpConfig.getKeepVouByBCodeLevl()>0) {
			if(!ErpDialogPanel.askVoucher(true,false,
					0,
					3,
					null,null,
                                        8,
                                        30,
                                        4,
                                        10, 
					"结帐",false)) return;
		} else if(!ErpBnkDialogPanel.askYearMonth("结帐")) return;
		QueryDataSet qds=null;
		Variant variant=new Variant();
  		String cmdSql="select * from monthlogb where "+
  					"(year="+ErpPubl.ymd[0]+") and "+
                			"(month="+ErpPubl.ymd[1]+')';
                if(ErpConfig.getKeepVouByBCodeLevl()>0)
			cmdSql+=" and (bcode like '"+sqlLiteral(ErpPubl.keptBCode)+"')";
		try {
                        qds=new QueryDataSet();
  	 		qds.setQuery(new QueryDescriptor(ErpPubl.database,cmdSql,
  		 			null,true,false));
  			qds.open();
                        boolean settleFlag=false;
                        qds.first();
  			if(qds.inBounds()) {
  				qds.getVariant("flags",variant);
                		int flags=variant.getAsInt();
               			if((flags&1)!=0) settleFlag=true;
  			}
			if(!settleFlag) {
				Message.showInformationDialog("结帐","本月还未"+
  		 			"记帐, 不能结帐！");
				return;
			} else {
				qds.getVariant("settle",variant);
				if(!variant.isNull()) {
					Message.showInformationDialog("结帐","本月已结帐！");
					return;
				} else {
	//结帐自定义过程
					try {
                    				// An optional script named 帐务结帐 can block settlement by
                    				// setting a non-empty settleMessage or by its canSettle
                    				// procedure returning false.
                    				String code=Erpdata.getDefContent(null,
                                        		1,
                                        		0,
                                        		"帐务结帐");
					if(code!=null) {
						Tac tac=new Tac(null);
						tac.setGlobalValue("settleMessage",null);
						tac.addDefaultGlobalVar("year",new Integer(ErpPubl.ymd[0]));
						tac.addDefaultGlobalVar("month",new Integer(ErpPubl.ymd[1]));
						if(ErpConfig.getKeepVouByBCodeLevl()>0)
							tac.setGlobalValue("keptBCode",ErpPubl.keptBCode);
						if(tac.yaccParse(code)) {
							tac.execute();
							String msg=(String)tac.getGlobalValue("settleMessage");
							if(msg!=null && msg.length()!=0) {
								if(msg.length()>0) Message.showErrorDialog("结帐",msg);
								return;
							}
							Object res=tac.callProc("canSettle",new Object[]{
								new Integer(ErpPubl.ymd[0]),
								new Integer(ErpPubl.ymd[1]),
								(ErpConfig.getKeepVouByBCodeLevl()>0)?
									ErpPubl.keptBCode:
									" "});
							if(res instanceof Boolean && !(Boolean)res) return;
						}
					}
                    } catch(Exception e) {
                      e.printStackTrace(Message.out);
                    }
                  			// Counts this month's headers without vkeeper; in per-bcode mode only
                  			// that bcode's types are counted, and a bcode with no types stops the
                  			// settlement.
                  			cmdSql="select count(*) from hvoucher where "+
  							"(vkeeper is null) and "+
  							"(year="+ErpPubl.ymd[0]+") and "+
                                			"(month="+ErpPubl.ymd[1]+')';
  					int unKeepVouNum=0;
			        	if(ErpConfig.getKeepVouByBCodeLevl()>0) {
						String vouTypes=getVouTypeSet(ErpPubl.keptBCode);
						if(vouTypes==null) {
							Message.showErrorDialog("结帐",
								ErpPubl.keptBCode+"部门没有定义相应的凭证类别！");
							return;
						}
						String vouTypeWhere=Utilities.filterFormat(" OR ","vtype=%0",
							null,vouTypes);
						cmdSql+=" and ("+vouTypeWhere+')';
					}
					Object oc=JDBC.sqlSelect1((Connection)null,cmdSql);
		    			if(oc!=null) unKeepVouNum=((Number)oc).intValue();
  					if(unKeepVouNum>0) {
                  				if(Message.showQuestionDialog("确认","本月有"+unKeepVouNum+
  		 						"张凭证未记帐，\n"+
  		 						"    是否结帐？")!=0) return;
                			}
                			// A non-null settle is what every other check treats as settled; it
                			// stores the current user name.
                			qds.setString("settle",ErpdataConfig.currentConfig.userName);
                			qds.post();
                			qds.saveChanges();
                			if((ErpConfig.getOtherOption0()&1)!=0)
  			 			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
  		 				ErpPubl.ymd[0]+"年"+
  		 				ErpPubl.ymd[1]+"月份"+
                				((ErpConfig.getKeepVouByBCodeLevl()<=0)?"":ErpPubl.keptBCode+"部门")+
  		 				"结帐");
                			Message.showInformationDialog("结帐","结帐完毕！");
				}
			}
		} catch(Exception e) {
      e.printStackTrace(Message.out);
    } finally {
			try { qds.close(); } catch(Exception e) {}
		}
    
	//汇总总余额表
	   if((ErpConfig.getVouOption1()&0x40)!=0)
  			Erpdata.dealMonthlog(ErpPubl.ymd[0],ErpPubl.ymd[1]);
	}

}
