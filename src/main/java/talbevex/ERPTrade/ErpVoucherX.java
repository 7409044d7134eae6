package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpDialogPanel;
import talbevex.finance.erpa.ErpGCodeDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVouInfoPane;

public class ErpVoucherX {
	public static class IVoucherGridTable extends GridTable {
		final String[][] cashAutoSplitRule=loadCashAutoSplitRule();
		final String[] cashCodes=loadCahsCodes();
		int opCode;

		TableDataSet vouFldDataSet;

		public HVoucher hTable1;
		IVoucherRecordTable iDlgTable;
		private Variant variant;
		DataSet acodeDataSet;
		TableColumn debitColumn;
		TableColumn creditColumn;
		Column vdcColumn;
		Object[][] rNotNullFld,rCopyDef,rExplFormat;
		String bcodeSet,selCheckedBookACode,selUncheckedBookACode;
		int year,month;
		ErpVouInfoPane infoPane;
		private Tac extTac;
		TableColumn gcodeColumn;
		public String idName;
		public Hashtable idHash;

		public void setExplByFormat(int vdc)throws DataSetException{
			// Each rExplFormat row holds an acode mask and an explanation format. The first mask
			// matching the side letter plus acode wins, and the method returns after it.
			if(rExplFormat==null)return;
			// vdc of zero or less is treated as the credit side "C"; only positive values give
			// "D".
			String bcodePrefix=(vdc<=0?"C":"D")+dataSet.getString("acode");
			for(int i=0;i<rExplFormat.length;i++){
				// rExplFormat存放acode, expl格式
				if(Utilities.likeOneOf(bcodePrefix,(String)rExplFormat[i][0])){
					String expl=ErpPubl.format(iDlgTable,-1,(String)rExplFormat[i][1]);
					if(expl==null)return;
					int maxLen=expl.length();
					// The explanation is cut to 60 characters; an 85-character result keeps its
					// first 60.
					if(maxLen>60)expl=expl.substring(0,60);
					String oldExpl=dataSet.getString("expl");
					// Writes only when the text differs, so an unchanged explanation does not mark
					// the row edited.
					if(!expl.equals(oldExpl))dataSet.setString("expl",expl);
					return;
				}
			}
		}
		public void loadPlanDataSet(int year,int month)throws DataSetException{
			int otherOption=ErpConfig.getOtherOption();
			// Plan data is loaded only when a bit of 0xC0 is set in the other option.
			if((otherOption&0xC0)==0)return;
			// TODO 如果添加plandata的字段，将这里改掉
			String bcodes="acode,bcode,ccode,dcode,ecode,fcode,gcode,hcode,icode,ncode,scode,xcode";
			String bcodeslimit=null;
			if(ErpConfig.getKeepVouByBCodeLevl()>0){
				try{
					bcodeslimit=JDBC.sqlSelectString("select bcodeslimit from vtype where vtype="+ErpPubl.vouType);
				}catch(Exception e){
					e.printStackTrace(Message.out);
				}
			}
			String sql;
			// Without bit 0x100 only the given month is read. With it, rmb is summed over months 1
			// through month, e.g. month=3 sums months 1 to 3 per code combination.
			if((otherOption&0x100)==0){
				sql="select "+bcodes+",rmb from plandata where year="+year+" and month="+month;
				if(bcodeslimit!=null)
					sql+=" and bcode like '"+bcodeslimit+"%'";
			}
			else{
				sql="select "+bcodes+",sum(plandata.rmb) as rmb from plandata where year="+year+" and month<="+month;
				if(bcodeslimit!=null)
					sql+=" and bcode like '"+bcodeslimit+"%'";
				sql+=" group by "+bcodes;
			}
			planDataSet=new QueryDataSet();
			planDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
			// The sort columns are the same code list that is selected, so the rows come ordered
			// by every code column.
			sortColumn=Utilities.splitString(bcodes,',');
			planDataSet.setSort(new com.borland.dx.dataset.SortDescriptor(null,sortColumn,null,true,false,null));
			planDataSet.open();
		}

		public void setGCodeSelFilter(String acode){
			if(selCheckedBookACode==null&&selUncheckedBookACode==null)return;
			if(acode!=null&&!acode.equals("")){
				// Read-only rows (flag 1 or 2) leave the filter untouched.
				if((hTable1.getRwFlags()&1)!=0||(hTable1.getRwFlags()&2)!=0)return;
				if(gcodeColumn==null){
					gcodeColumn=iDlgTable.getColumn("gcode");
					// The gcode column is cached; it stays null when the column is missing or has
					// option bit 1.
					if(gcodeColumn==null||(gcodeColumn.options&1)!=0)
						return;
				}
				SelectCodeDialog dialog=(SelectCodeDialog)gcodeColumn.getAidInputer();
				if(dialog==null)return;
				ErpPubl.SelectYmdeprecatedFilter filter=(ErpPubl.SelectYmdeprecatedFilter)dialog.getSelectFilter();
				if(filter==null)return;
				int flags=filter.getFlags();
				// Flag 4 is set when acode matches either the checked or the unchecked list, and
				// cleared otherwise.
				if(selCheckedBookACode!=null&&Utilities.likeOneOf(acode,selCheckedBookACode)){
					filter.setChecked(true);
					filter.setFlags(flags|4);
				}
				else if(selUncheckedBookACode!=null&&Utilities.likeOneOf(acode,selUncheckedBookACode)){
					filter.setChecked(false);
					filter.setFlags(flags|4);
				}
				else filter.setFlags(flags&~4);
			}
		}

		String[] sortColumn;
		public QueryDataSet planDataSet;
		public void autoSplitcash(){
			try{
				// Header changes are saved first; the split is skipped while any dataset is still
				// changed or changing.
				hTable1.saveChanges();
				if(hTable1.isAllDataSetChangedOrChanging())return;
				int vno=Utilities.getIntFromDataSet(hTable1.getDataSet(),"vno");
				if(vno<=0)return;
				int n=ErpVoucherX.autoSplitCashData(year,month,hTable1.curVType,vno,cashCodes,cashAutoSplitRule);
				// A result of 65536 or more causes the detail rows to be reloaded.
				if(n>=65536)
					Table.refreshDataSet(dataSet,false);
			}catch(Exception e){
				Message.printException(e,MainApp.isDebug);
			}
		}
		public void actionPerformed(ActionEvent ev){
			super.actionPerformed(ev);
			if("autosplitcash".equals(ev.getActionCommand()))
				this.autoSplitcash();
		}

		public static Object[][] getNotNullFlds(){
			int k=0;
			try{
				// vfbcodes is selected only when flddef lists that column. Any failure returns
				// null.
				if(ErpConfig.getKeepVouByBCodeLevl()>0){
					k=JDBC.sqlSelectInt("select count(*) from flddef where tblid=42 and fldname='vfbcodes'");
				}
				if(k>0)
					return JDBC.sqlSelect3("select vfcodes,vfflds,vfbcodes from vouacodefld where vftype=1");
				else
					return JDBC.sqlSelect3("select vfcodes,vfflds from vouacodefld where vftype=1");
			}catch(Exception e){
				e.printStackTrace(Message.out);
			}
			return null;
		}
		public void copyRow1()throws DataSetException{
			if(dataRow==null)
				dataRow=new DataRow(dataSet);
			dataSet.getDataRow(dataRow);
		}
		public void pasteRow1()throws DataSetException{
			if(dataRow==null)return;
			// Bits 1 and 2 mark read-only, and pasting is refused for either.
			if((getRwFlags()&3)!=0)return;// 只读不允许
			String[] strs=dataSet.getColumnNames(dataSet.getColumnCount());
			for(int i=0;i<strs.length;i++){
				// Both ends of the list carry commas, so a name is skipped only on a whole-name
				// match. These key and posting fields are never pasted.
				if(",id,year,month,vtype,vno,ino,vdate,kept,bankmonth,bankid,vtypeno,ivid,".
						indexOf(","+strs[i]+",")<0){
					dataRow.getVariant(strs[i],variant);
					dataSet.setVariant(strs[i],variant);
				}
			}
			onRowChanged();
		}
		private DataRow dataRow;
		private boolean doAidInputOnPostPendingValue;
		protected boolean bPromptInfo;
		public void setDoAidInputOnPostPendingValue(boolean enable){
			this.doAidInputOnPostPendingValue=enable;
		}
		protected void onRowNavigated(boolean backNavigation){
			super.onRowNavigated(backNavigation);
			if(infoPane!=null)infoPane.addText();
			if(idHash!=null&&!hTable1.bReadOnly){
				try{
					dataSet.getVariant(idName,variant);
				}catch(Exception e){
					e.printStackTrace(Message.out);
				}
				// A row whose id is in idHash gets rw flag 32, and acode and rcode get option 256.
				// A row not found clears them.
				boolean b=!variant.isNull()&&idHash.get(variant.getAsObject())!=null;
				setRwFlags(32,b);
				TableColumn column=this.getColumn("acode");
				if(column!=null)column.setOptions(256,b);
				column=iDlgTable.getColumn("rcode");
				if(column!=null)column.setOptions(256,b);
			}
			// The buffered acode is dropped when navigating back and refreshed when navigating
			// forward.
			if(backNavigation)removeCellBufferValue(-2,"acode");
			else try{
				this.setCellBufferValue(-2,"acode",dataSet.getString("acode"));
			}catch(Exception e){
				
			}
		}

		private void copyVoucher()throws DataSetException,SQLException{
			int n=dataSet.getRowCount();
			// Copying is offered only for an empty voucher, or for one row with a blank acode.
			if(n>1)return;
			if(n==1){
				if(!dataSet.getString("acode").equals(""))
					return;
			}
			int out=ErpDialogPanel.askCopyVoucher(null);
			// Answer 0 copies as is. Answer 1 copies with amounts and quantities negated. Any
			// other answer cancels.
			if(out!=0&&out!=1)return;
			String sql="select fldname from flddef where (tblid=27) and (fldname<>'id') and " +
			"(fldname<>'year') and (fldname<>'month') and (fldname<>'vtype') and " +
			"(fldname<>'vno') and (fldname<>'vdate') and (fldname<>'kept') and " +
			"(fldname<>'bankmonth') and (fldname<>'bankid')";
			Object[]fields=JDBC.sqlSelect2(sql);
			sql="select ";
			for(int i=0;i<fields.length;i++){
				if(i>0)sql+=",";
				sql+=(String)fields[i];
			}
			sql+=" from ivoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+
			" and vtype="+ErpPubl.vouType+" and vno="+ErpPubl.vouNo1+" order by ino";

			Object[][] values=JDBC.sqlSelect3(sql);
			if(values==null||values.length<=0)return;
			// The single blank row is removed so the copied lines start at the top.
			if(n>0){
				// 删除一个空行（最后一行）
				dataSet.deleteRow();
				dataSet.post();
			}
			for(int i=0;i<values.length;i++){
				dataSet.insertRow(false);
				for(int j=0;j<fields.length;j++){
					if(values[i][j]!=null){
						if(values[i][j] instanceof Number){
							// out==1 时金额和数量取反
							if(out==0||"rmb,fcy,usd,qty,qtx".indexOf((String)fields[j])<0)
								Utilities.setNumberToDataSetColumn(dataSet,(String)fields[j],(Number)values[i][j]);
							else{
								// The value is scaled to the field's scale before being negated;
								// e.g. 12.5 with scale 2 becomes -12.50.
								BigDecimal bigDecimal=Type.toBigDecimal((Number)values[i][j],ErpPubl.getScale((String)fields[j]));
								bigDecimal=bigDecimal.negate();
								Utilities.setNumberToDataSetColumn(dataSet,(String)fields[j],bigDecimal);
							}
						}else{
							Utilities.setObjectToDataSetColumn(dataSet,(String)fields[j],values[i][j]);
						}
					}
				}
				dataSet.post();
			}
		}
		void copyVouItem(int row)throws DataSetException{
			// Row 0 has no earlier row to copy from.
			if(row<=0||rCopyDef==null)return;
			dataSet.getVariant("acode",row,variant);
			if(variant.isNull())return;
			String acode=variant.getString().trim();
			if(acode.length()<=0)return;
			int currow=row;
			// Walks upward from the row above, considering only rows whose vdc is exactly 1 or -1.
			for(--row;row>=0;row--){
				dataSet.getVariant("vdc",row,variant);
				int vdc=variant.getAsInt();
				if(vdc!=1&&vdc!=-1)continue;
				dataSet.getVariant("acode",row,variant);
				// The key combines the current acode with the earlier row's side and acode, e.g.
				// "5501,D1002".
				String bcodePrefix=acode+","+(vdc<=0?"C":"D")+variant.getString();
				for(int i=0;i<rCopyDef.length;i++){
					if(rCopyDef[i][0]==null)continue;
					String mask=(String)rCopyDef[i][0];
					mask=mask.trim();
					// A mask of one character or less is ignored. A leading D or C selects the
					// side-specific copy and is removed before matching.
					if(mask.length()<=1)continue;
					char c=mask.charAt(0);
					if(c=='D'||c=='C')mask=mask.substring(1);
					if(!Utilities.like(bcodePrefix,mask))continue;
					if(c=='D'||c=='C')copyVouItem(row,currow,acode,c,
							rCopyDef[i][1]!=null?Type.toBigDecimal((Number)rCopyDef[i][1]):null);
					else copyVouItem(row,currow,acode);
					// 下面将修改产品品名的单位
					if(currow!=dataSet.getRow()){
						// After the first matching rule the method returns, so only the nearest
						// matching row and first rule apply.
						if(!dataSet.goToRow(currow))return;
					}
					String gcode=dataSet.getString("gcode").trim();
					if(gcode.length()<=0)return;
					String qtyunit=dataSet.getString("qtyunit").trim();
					// The unit is filled from the goods table only when gcode is set and qtyunit
					// is blank.
					if(qtyunit.length()>0)return;// 如果有，不管
					// 若果没有，则从“产品品名表”中取得单位，如果有，则设定到qtyunit列中去
					DataSet dataSet1=ErpPubl.getSharedTblDataSet('g');
					if(Utilities.seekDataSet(dataSet1,"gcode",gcode))
						dataSet.setString("qtyunit",dataSet1.getString("qtyunit"));
					return;
				}
			}
		}
		/** 对借贷方，从column dcmask的配置，来决定要copy的字段 */
		void copyVouItem(int row,int currow,String acode,char dc,BigDecimal multipe)throws DataSetException{
			if(!Utilities.seekDataSet(acodeDataSet,"acode",acode))
				return;// 不存在的帐户
			if(currow!=dataSet.getRow()){
				if(!dataSet.goToRow(currow))return;
			}
			if(multipe!=null){
				// 设定借贷方标志
				Utilities.setIntToVariant(dc=='D'?1:-1,variant,vdcColumn.getDataType());
				dataSet.setVariant("vdc",variant);
				dataSet.getVariant("rmb",row,variant);
				BigDecimal bigDecimal=variant.getAsBigDecimal().multiply(multipe);
				dataSet.setBigDecimal("rmb",bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP));
			}

			acodeDataSet.getVariant("property",variant);
			int property=variant.getAsInt();
			acodeDataSet.getVariant("blevl",variant);
			int blevl=variant.getAsInt();
			if(blevl>0){
				dataSet.getVariant("bcode",row,variant);
				if(!isNull(variant))
					copyBCode(blevl,variant.getString());
			}

			String sAcode=new StringBuffer("E").append(acode).toString();
			// Fields masked with "E" plus acode, or with the opposite side plus acode, are not
			// copied here.
			String ssAcode=new StringBuffer(dc=='D'?"C":"D").append(acode).toString();
			vouFldDataSet.first();
			while(vouFldDataSet.inBounds()){
				String fldname=vouFldDataSet.getString("fldname");
				if(!fldname.equals("bcode")&&!fldname.equals("rmb")){
					Column column=null;
					try{
						column=dataSet.getColumn(fldname);
					}catch(Exception e1){}
					if(column!=null){
						short sflag=vouFldDataSet.getShort("id");
						boolean match=false;
						String bcode=vouFldDataSet.getString("bcode");
						// id 0 means the field follows the account property bits. Any other id
						// means the dcmask must match this side plus acode.
						if(sflag==0){
							int iproperty=vouFldDataSet.getInt("property");
							if((iproperty&property)!=0&&
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode)){
								String dcmask=vouFldDataSet.getString("dcmask");
								if(!Utilities.likeOneOf(sAcode,dcmask)&&!Utilities.likeOneOf(ssAcode,dcmask))
									match=true;
							}
						}else{
							String dcmask=vouFldDataSet.getString("dcmask");
							if(Utilities.likeOneOf(new StringBuffer().append(dc).append(acode).toString(),dcmask)&&
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode))
								match=true;
						}
						if(match){
							dataSet.getVariant(fldname,variant);
							// Only empty fields are filled, so values already entered are kept.
							if(isNull(variant)){
								dataSet.getVariant(fldname,row,variant);
								// Amounts and quantities are scaled by the multiplier at their own
								// scale. A null source leaves the field empty.
								if(multipe!=null&&(fldname.equals("fcy")||fldname.equals("usd")||fldname.equals("qty")||fldname.equals("qtx"))){
									if(!variant.isNull()){
										BigDecimal bigDecimal=variant.getAsBigDecimal().multiply(multipe);
										bigDecimal=bigDecimal.setScale(ErpPubl.getScale(fldname),BigDecimal.ROUND_HALF_UP);
										dataSet.setBigDecimal(fldname,bigDecimal);
									}
								}else{
									dataSet.setVariant(fldname,variant);
									// With option bit 8, copying gcode also copies its
									// gattr1..attrCount attributes.
									if((ErpConfig.getOtherOption0()&8)!=0&&fldname.equals("gcode")){
										for(int k=0;k<ErpGCodeDialogPanel.attrCount;k++){
											dataSet.getVariant("gattr"+(k+1),row,variant);
											dataSet.setVariant("gattr"+(k+1),variant);
										}
									}
								}
							}
						}
					}
				}
				vouFldDataSet.next();
			}
		}
		void copyVouItem(int row,int currow,String acode)throws DataSetException{
			if(!Utilities.seekDataSet(acodeDataSet,"acode",acode))
				return;// 不存在的帐户
			if(currow!=dataSet.getRow()){
				if(!dataSet.goToRow(currow))return;
			}
			acodeDataSet.getVariant("property",variant);
			int property=variant.getAsInt();
			acodeDataSet.getVariant("blevl",variant);
			int blevl=variant.getAsInt();
			if(blevl>0){
				dataSet.getVariant("bcode",row,variant);
				if(!isNull(variant))
					copyBCode(blevl,variant.getString());
			}
			vouFldDataSet.first();
			while(vouFldDataSet.inBounds()){
				String fldname=vouFldDataSet.getString("fldname");
				if(!fldname.equals("bcode")&&!fldname.equals("rmb")){// never for bcode,rmb
					Column column=null;
					try{
						column=dataSet.getColumn(fldname);// 当前表没有这个字段,column就=null
					}catch(Exception e1){}
					if(column!=null){
						short sflag=vouFldDataSet.getShort("id");
						boolean match=false;
						String bcode=vouFldDataSet.getString("bcode");
						// A property-linked field is copied only when no D, C or E mask names this
						// acode.
						if(sflag==0){
							int iproperty=vouFldDataSet.getInt("property");
							if((iproperty&property)!=0&&// 插入到本记录，根据字段和账户的property是否关联
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode)){
								String dcmask=vouFldDataSet.getString("dcmask");// 逗号分隔的acode表达式
								if(!Utilities.likeOneOf(new StringBuffer("D").append(acode).toString(),dcmask)
										&&!Utilities.likeOneOf(new StringBuffer("C").append(acode).toString(),dcmask)
										&&!Utilities.likeOneOf(new StringBuffer("E").append(acode).toString(),dcmask))
									match=true;
							}
						}else{
							String dcmask=vouFldDataSet.getString("dcmask");// 逗号分隔的acode表达式
							// Fields outside the property link need an explicit "Z" plus acode
							// mask.
							if(Utilities.likeOneOf(new StringBuffer("Z").append(acode).toString(),dcmask)&&
									IVoucherRecordTable.isBCodeMatched(bcode,hTable1.iDlgTable.vtype_bcode))
								match=true;
						}
						if(match){// 根据所选择的acode，设定本记录数据。
							dataSet.getVariant(fldname,variant);
							if(isNull(variant)){// 当前纪录的对应值为空
								dataSet.getVariant(fldname,row,variant);// 当前纪录之前的纪录
								dataSet.setVariant(fldname,variant);
								if((ErpConfig.getOtherOption0()&8)!=0&&fldname.equals("gcode")){//产品品名扩展属性
									for(int k=0;k<ErpGCodeDialogPanel.attrCount;k++){
										dataSet.getVariant("gattr"+(k+1),row,variant);
										dataSet.setVariant("gattr"+(k+1),variant);
									}
								}
							}
						}
					}
				}
				vouFldDataSet.next();
			}
		}
		boolean isNull(Variant var){
			// Type 16 is treated as a string, where blank text counts as null like a real null.
			if(var.getType()==16){
				if(var.isNull()||var.getString().trim().length()<=0)
					return true;
			}else if(var.isNull())return true;
			return false;
		}
		void copyBCode(int blevl,String bcodes)throws DataSetException{
			// k1 is the bcode length at the account's level. An equal length is copied whole and a
			// longer code is truncated; e.g. k1=4 turns "010203" into "0102". A shorter code is
			// not copied.
			int k1=ErpPubl.getLevlLen("bcode",blevl,"<=");
			int k2=bcodes.length();
			if(k1==k2)// 长度匹配
				dataSet.setString("bcode",bcodes);
			else if(k1<k2)
				dataSet.setString("bcode",bcodes.substring(0,k1));
		}
	}
}
