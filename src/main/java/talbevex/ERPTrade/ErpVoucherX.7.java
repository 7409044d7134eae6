package talbevex.ERPTrade;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sql.ROWID;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.Erpdata;

public class ErpVoucherX  {

	public static final HVoucher createVoucherWindow(int year, String vtyp) throws SQLException, DataSetException 
	{
		return createVoucherWindow(year, vtyp, null, null, -1, -1, null, null);
	}

	public static String vtype="";

	/**
	 * Failures are only printed, and the method then returns silently. ErpVoucherX.vtype is
	 * updated only after a successful execute.
	 */
	public static final void executeTac(int[] ymd, Date date, String vtype) {
		try 
		{
   		Tac tac = new Tac(); 
    		String statment="";
    		
            statment = Erpdata.getDefContent(null, 0, 0, vtype);
            
            // SQLFILTER is registered before the null check, so the shared static sqlfilter at
            // call time is what the script sees.
            tac.addDefaultGlobalVar("SQLFILTER", sqlfilter);
            
            if(statment==null) {
            	return;
            }
			tac.setDefaultYearMonthDay(ymd[0], ymd[1], ymd[2], true);
			tac.setDefaultDate(date);
			// ivtype is always 0, so setDefaultVType(0) always runs and the vtype argument only
			// selects the script text.
			int ivtype = 0;
			if(ivtype >= 0) 
				tac.setDefaultVType(ivtype);			    
			if(!tac.yaccParse(statment)) 
				return;
			tac.execute();
			tac.endPrepareVoucher();

			ErpVoucherX.vtype = String.valueOf(tac.getGlobalValue("vtype"));

        }		
		catch(Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static String sqlfilter = "";


	/**
	 * Returns 0 when there is nothing to split or the question dialog is declined. Otherwise it
	 * returns (lines given rcode '000') << 16 | (split groups). For example, 1 marked line and 2
	 * groups give 65538.
	 */
	static int autoSplitCashData(int year, int month, int vtype, int vno, final String codefilter[], final String want[][]) throws SQLException
	{
		if(codefilter==null || want==null) return 0;
		
		// Database type 4 uses Oracle rowid as the line key. Other types use the numeric id.
		String rtblIdOracleTk = JDBC.currentDatabaseType==4 ? "rowid" : "id";
		
		String sql = "select acode,vdc,rmb,"+rtblIdOracleTk+",rcode from ivoucher where year="+year+" and month="+month+" and vtype="+vtype+" and vno="+vno+" order by ino";
		Object[][] objtab = JDBC.sqlSelect3(sql);
		if(objtab==null || objtab.length==0) {
			return 0;
		}
		Vector vector = new Vector();
		int sumRmbD, sumRmbC;
		// Groups follow the same rule as groupVoucherItem: a run of one direction followed by a
		// run of the other, both sides summing to equal amounts.
		for(int i=0, base, iCurDc;i<objtab.length;) {
			base = i;
			iCurDc = ((Number)objtab[i][1]).intValue();
			sumRmbD = sumRmbC = 0;
			BigDecimal sumD=null, sumC=null;
			String actualCodeD = null;
			String actualCodeC = null;
			String otherCodeD = null;
			String otherCodeC = null;
			boolean havedc = false;
			Object idOfDc = null;
			Object idOfCc = null;
			for(;i<objtab.length;i++) 
			{
				int curDc = ((Number)objtab[i][1]).intValue();
				if(curDc!=iCurDc) // 如果正负值不同
					havedc = true;
				else {
					if(havedc)
					break;
				}
				BigDecimal areg = Type.toBigDecimal((Number)objtab[i][2], 2);
				String acode = (String)objtab[i][0];
				if(curDc==1) { // 是正值
					sumRmbD++;
					sumD = sumD==null ? areg : sumD.add(areg);
					actualCodeD = acode;
					idOfDc = objtab[i][3];				
					otherCodeD = (String)objtab[i][4];
				}
				else {
					sumRmbC++;
					sumC = sumC==null ? areg : sumC.add(areg);
					actualCodeC = acode;
					idOfCc = objtab[i][3];
					otherCodeC = (String)objtab[i][4];
				}
			}
			// 借贷合计相等才拆分
			if(sumD==null || sumC==null || !sumD.equals(sumC)) {
				continue;
			}

			// ttt=-1 tests the credit single side and ttt=1 the debit single side. Both can be
			// true for one group, which then queues two entries.
			for(int ttt=-1;ttt<=1;ttt+=2) 
			{
				// 单边行尚未指定现金类别
				String singleCashCode = ttt==1 ? otherCodeD : otherCodeC;
				boolean codeok = false;
				// A single side qualifies only if it has no cash category yet (blank or "000"), is
				// the only line on that side, and its account is in codefilter.
				if(singleCashCode==null || singleCashCode.trim().length()<=0 || singleCashCode.equals("000")) {
					if(ttt==1 &&  sumRmbD==1 && Utilities.findAtStringArray(codefilter,actualCodeD)>=0) {
						codeok = true;
					}
					else if(ttt==-1 && sumRmbC==1 && Utilities.findAtStringArray(codefilter,actualCodeC)>=0) {
						codeok = true;
					}
				}
				if(codeok==false) continue;

		    	String toCodes[] = new String[i-base];
		    	Object toRmbs[] = new Object[i-base];
		    	boolean success = true;
		    	// Every opposite line needs a split rule. One missing rule abandons that side of
		    	// the group, and nothing is queued for it.
		    	for(int j=base; j<i; j++) 
		    		if(((Number)objtab[j][1]).intValue()!=ttt) {
				   		String irmbacode = (String)objtab[j][0];
				   		String want2k;
				   		if(ttt==1)	{
				   			want2k = findCashAutoSplitRule(want, actualCodeD, irmbacode);
				   		}
				   		else {
				   			want2k = findCashAutoSplitRule(want, irmbacode, actualCodeC);
				   		}
				    	if(want2k!=null) {
				    		toCodes[j-base] = want2k;
				    		toRmbs[j-base] = objtab[j][2];
				    	} 
						else {
				    		success=false;
				    		break;
						}
   		    		}
			    if(success) {
	        		for(int j=0; j<i-base; j++) {
	        			if(MainApp.isDebug) {Message.out.println(toCodes[j]+"="+toRmbs[j]);}
	        		}
	    			// Each queued entry takes exactly six vector slots: id, account, sum, target
	    			// codes, amounts, existing rcode. The later loops step by 6 and rely on this
	    			// layout.
	    			vector.addElement(ttt==1 ? idOfDc : idOfCc);
	    			vector.addElement(ttt==1 ? actualCodeD : actualCodeC);
	    			vector.addElement(sumD);
	    			vector.addElement(toCodes);
	    			vector.addElement(toRmbs);
	    			vector.addElement(ttt==1 ? otherCodeD : otherCodeC);
			    }
	        }
		}
		int constructionCompletedCut_v_id = 0;
		if(vector.size()==0) return 0;
		String sampleWhy = "";
		String wrhere = "";
		for(int i=0;i<vector.size();i+=6) {
			Object v_id = vector.elementAt(i+0);
			String iwrhere;
			if(JDBC.currentDatabaseType==4 && v_id instanceof ROWID) {
				ROWID rv = (ROWID)v_id;
				iwrhere = "'"+Utilities.getOracleRowIdAsString(rv)+"'";
			}
			else if(v_id instanceof Number) {
				iwrhere = ((Number)v_id).intValue()+"";
			}
			else {
				// A line key that is neither an Oracle ROWID nor a Number cannot be written into
				// the where clause.
				throw new RuntimeException();
			}
			wrhere += (i==0 ? " where " : " or ")+"vid="+iwrhere;
			String acode = (String)vector.elementAt(i+1);
			BigDecimal rmb = (BigDecimal)vector.elementAt(i+2);
			String tocodes[] = (String [])vector.elementAt(i+3);
			Object []torms = (Object[]) vector.elementAt(i+4);
			
			sampleWhy += " 科目 "+acode+" ( "+rmb+"  ) 拆分到:\n";
			
			DataSet rd = ErpPubl.getSharedTblDataSet('r');
			
			for(int j=0;j<tocodes.length;j++) {
				if(tocodes[j]==null) continue;
				String atCodeName = "";
				try {
					if(Utilities.seekDataSet(rd, "rcode", tocodes[j]))
						atCodeName = atCodeName + ":" + rd.getString("rname");
				}
				catch(Exception exce) {
				}
				sampleWhy += "   现金类别  "+tocodes[j]+atCodeName + " = " + torms[j]+"\n";
			}
		}
		
		if(wrhere.length()!=0 && 0==Message.showQuestionDialog("拆分?", sampleWhy)) {				
			// Existing jvoucher splits for the affected lines are removed before the new ones are
			// inserted, so rerunning does not duplicate them. A delete failure is ignored.
			sql = "delete from jvoucher "+wrhere;
			if(MainApp.isDebug) Message.out.println(sql);
			try {
				JDBC.executeSqlUpdate(sql);
			}
			catch(Exception exce) {
				if(MainApp.isDebug)
				Message.out.println(exce);
			}
			
			JdbcUpdateRecord jv = new JdbcUpdateRecord("jvoucher");
			Hashtable hashtabX = new Hashtable();				
			for(int i=0;i<vector.size();i+=6) {
				Object v_id = vector.elementAt(i+0);
				if(JDBC.currentDatabaseType==4 && v_id instanceof ROWID) {
					ROWID rv = (ROWID)v_id;
					v_id = Utilities.getOracleRowIdAsString(rv);
				}
				String tocodes[] = (String [])vector.elementAt(i+3);
				Object []torms = (Object[]) vector.elementAt(i+4);
				for(int j=0;j<tocodes.length;j++) {
					if(tocodes[j]==null) continue;
					// The hashtable is reused, and every key is overwritten on each insert.
					hashtabX.put("vid", v_id);
					hashtabX.put("rcode", tocodes[j]);
					hashtabX.put("rmb", torms[j]);
					try {
						jv.updateRecord(hashtabX);
					} catch (Exception e) {
						if(MainApp.isDebug)
						e.printStackTrace(Message.out);
					}
				}
				
				String cashCode = (String) vector.elementAt(i+5);

				// Only lines whose rcode was blank are set to "000". A line that already held
				// "000" is not counted.
				if(cashCode==null || cashCode.trim().length()==0) {
			    	constructionCompletedCut_v_id++;
				    sql = "update ivoucher set rcode='000' where year="+year+" and month="+month+" and vtype ="+vtype+" and vno="+vno+" and "+
				    (JDBC.currentDatabaseType!=4 ? "id="+v_id : "rowid='"+v_id+"'");
			        try { 
			        	JDBC.executeSqlUpdate(sql); 
			        } catch (Exception e) {
					}
				}
			}
			return constructionCompletedCut_v_id<<16 | vector.size()/6;
		}
		return 0;
	}

	public static Object [][] groupVoucherItem(int year, int month, int vtype, int vno, String datafields[], int lengths[]) throws SQLException
	{
		String sql = "select vdc,rmb,fcy,qty";
		for(int i=0;i<datafields.length;i++) 
			sql +=","+datafields[i];
		sql += " from ivoucher where year="+year+" and month="+month+" and vtype="+vtype+" and vno="+vno+" order by ino";
        if(MainApp.isDebug) {
            Message.out.println(sql);
            for(int j=0;j<datafields.length;j++)
                Message.out.println(datafields[j]+":"+lengths[j]);
        }
		return groupVoucherItem(JDBC.sqlSelect3(sql),datafields,lengths);
	}
	
	public static Object[][] groupVoucherItem(DataSet itemDS, String datafields[], int lengths[]) throws DataSetException
	{
		int howmany = itemDS.getRowCount();
		// An empty dataset returns null, not an empty array. Callers must handle null.
		if(howmany==0) return null;

		int howmanycolumns = 4 + datafields.length;
		Object objs[][] = new Object[howmany][howmanycolumns];

		String fields[] = new String[]{
			"vdc",
			"rmb",
			"fcy",
			"qty"
		};

		Variant vv = new Variant();
		for(int i=0;i<objs.length;i++) {
			for(int j=0;j<objs[0].length;j++) {
				itemDS.getVariant(j<4 ? fields[j] : datafields[j-4], vv);
				objs[i][j] = vv.getAsObject();
			}
		}
		return groupVoucherItem(objs, datafields, lengths);
	}
	
	/**
	 * Collapses balanced debit/credit groups into rows keyed by the counterpart fields. Each
	 * output row holds two truncated values per datafield (debit side, then credit side), then the
	 * rmb, fcy and qty sums, giving 3 + 2*datafields.length columns.
	 */
	private static Object [][] groupVoucherItem(Object objs[][], String datafields[], int lengths[]) {
		if(objs==null || objs.length==0)
			return null;
		
    	Vector basevector = new Vector();
		for(int i=0;i<objs.length;) {

			int base = i;
			int iCurDc = ((Number)objs[i][0]).intValue();
			int sumRmbD = 0, sumRmbC = 0;
			BigDecimal sumD=null, sumC=null;
			boolean havedc = false;
	    	int curRowIdOfCc = 0;
	    	int curRowIdOfDc = 0;
			// A group runs from base until the direction flips back after having changed once. For
			// directions 1,1,-1,-1,1 the first group is rows 0..3 and row 4 starts the next one.
			for(;i<objs.length;i++) {
				if(((Number)objs[i][0]).intValue()!=iCurDc) 
					havedc = true;
				else {
					if(havedc)
					break;
				}
				BigDecimal areg = Type.toBigDecimal((Number)objs[i][1], 2);
				if(((Number)objs[i][0]).intValue()==1) {
					sumRmbD++;
					sumD = sumD==null ? areg : sumD.add(areg);
					curRowIdOfDc = i;
				}
				else {
					sumRmbC++;
					sumC = sumC==null ? areg : sumC.add(areg);
					curRowIdOfCc = i;
				}
			}
			if(MainApp.isDebug) {
				Message.out.println("debitCount="+sumRmbD+",creditCount="+sumRmbC+",debitSum="+sumD+",creditSum="+sumC);
			}
			// An unbalanced or one-sided group is skipped as a whole. For example, debits 100 and
			// credits 99.99 are not grouped.
			if(sumD==null || sumC==null || !sumD.equals(sumC)) {
				
				continue;
			}
	    	
	    	// Only a group with exactly one row on one side can be paired. That single row becomes
	    	// the counterpart of every row on the other side, with debit checked first.
	    	int ttt;
	    	if(sumRmbD==1) ttt = 1;
	    	else if(sumRmbC==1) ttt = -1;
	    	else continue;
	    	// 单边那一行的下标
	    	int iCurCc = ttt==1 ? curRowIdOfDc : curRowIdOfCc;
			int lengthsLength = datafields.length;
	    	 
    		for(int j=base; j<i; j++) {
    			int gap = ((Number)objs[j][0]).intValue();
	    			if(gap!=ttt) {
	    				Object[] objLength = new Object[3 + lengthsLength*2];
	    				// The debit field values always go to the even slots and the credit values
	    				// to the odd slots, whichever side is the single row.
	    				int dc = gap!=1 ? iCurCc : j;
	    				int cc = gap!=1 ? j : iCurCc;
	    				for(int k=0;k<lengthsLength;k++) {
	    					int leng;
	    					if((leng=lengths[k])<=0)
	    						leng = 255;
	    					objLength[k*2+0] = Tac.stringLeft((String)objs[dc][4+k],leng);
	    					objLength[k*2+1] = Tac.stringLeft((String)objs[cc][4+k],leng);
						}
	    				objLength[lengthsLength*2+0] = Type.toBigDecimal((Number)objs[j][1]);
	    				objLength[lengthsLength*2+1] = Type.toBigDecimal((Number)objs[j][2]);
	    				objLength[lengthsLength*2+2] = Type.toBigDecimal((Number)objs[j][3]);
		    			
		    			boolean okkk = false;
		    			int nth;
		    			// okkk stays false only when every key slot matches an existing row. Nulls
		    			// match each other through the == test.
		    			for(nth=0;nth<basevector.size();nth++) {
		    				Object[] objs2 = (Object[])basevector.elementAt(nth);
		    				okkk = false;
		    				for(int z=0;z<lengthsLength*2;z++) {
		    					if(objs2[z]==objLength[z] || objs2[z]!=null && objs2[z].equals(objLength[z])) continue;
		    					okkk = true;
		    					break;
		    				}
		    				if(okkk==false) break;
		    			}
		    			// A matching key adds its amounts into the existing row, and null amounts
		    			// leave the sum unchanged. So two rows with the same counterpart pair and
		    			// rmb 30 and 20 become one row with 50.
		    			if(okkk==false && nth<basevector.size()) {
		    				Object[] objs2 = (Object[])basevector.elementAt(nth);
		    				for(int z=0;z<3;z++) {
		    					BigDecimal rm2 = (BigDecimal)objLength[lengthsLength*2+z];
		    					if(rm2==null) continue;
		    					objs2[lengthsLength*2+z] = objs2[lengthsLength*2+z]==null ? rm2 : ((BigDecimal)objs2[lengthsLength*2+z]).add(rm2);
		    				}
		    				continue;
		    			}
		    			basevector.addElement(objLength);
		    		}
	    	}
		}
		if(basevector.size()==0)
			return null;
		Object objs2[][] = new Object[basevector.size()][];
		for(int i=0;i<objs2.length;i++)
			objs2[i] = (Object[])basevector.elementAt(i);
		return objs2;
	}	
}
