package talbevex.finance.erpr;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Vector;
import melrarix.awt.GraphData;
import melrarix.print.PrintFormat;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.ComparatorAInt;
import melrarix.util.ComparatorAStr;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.ErpdataTool;

public final class ErpReportApp {
	
	/** Tac.RptData <-> 报表类型
	 */
	public static final String[] TitleTypeRptData = {"元表","万元表","千元表"};

	public static String idCorp;
	public static int idRow;
	public static int idCol;
	//日报表时查询条件含日
	public static boolean isDayReport;
	public static int graphCmpMode1;
	public static int[] ymd;
	public static Object graphCmpItemValue[];
	public static String graphCmpItemValue2[][];

	public static final void doReportDataQuery(int date[],String corpCode,String rptId,String rptName,int rptDataType,int rowIds[],int colIds[],int dimOrder[],int rowDimCount,int queryFlags) throws SQLException,DataSetException{
		int startYear = date[0];
		int startMonth = date[1];
		// Outside day reports the day is forced to 0, so the single-date test and the filters
		// ignore it.
		int startDay = isDayReport ? date[2] : 0;
		int endYear = date[3];
		int endMonth = date[4];
		int endDay = isDayReport ? date[5] : 0;
		ErpdataDataWindow dataWindow = new ErpdataDataWindow();
		if(rptName==null){
			rptName = findReportName(rptId);
		}
		//4:单一日期 2:单一单位
		int singleFlags = (startYear==endYear && startMonth==endMonth && startDay==endDay ? 4 : 0) | (corpCode.indexOf(',')>=0 ? 0 : 2);
		// Bits 2 and 4 of queryFlags are merged with singleFlags, and bit 1 is dropped. Bit 4 adds
		// year,month,day to the keys and bit 2 adds corp. When both are set (groupFlags==6), rows
		// are selected as stored; otherwise data is summed.
		int groupFlags = queryFlags & 6 | singleFlags;
		String corpName = null;
		if((singleFlags & 2)!=0){
			corpName = findCorpName(corpCode);
		}
		String dataTable = Tac.RptDataName[rptDataType];
		//报表编号中的引号转义后再放入SQL
		String rptIdSql = rptId==null ? null : rptId.replace("'","''");
		String keyFields = new StringBuffer(String.valueOf((groupFlags & 4)==0 ? "" : "year,month,day,")).append((groupFlags & 2)==0 ? "" : "corp,").toString();
		String where = new StringBuffer(String.valueOf(rptDateFilter(startYear,startMonth,startDay,endYear,endMonth,endDay))).append(" and ")
				.append(rptCorpFilter(corpCode,dataTable))
				.append(rowIds!=null ? new StringBuffer(" and ").append(rptRptrowFilter(rowIds,dataTable)).toString() : "")
				.append(colIds!=null ? new StringBuffer(" and ").append(rptRptcolFilter(colIds,dataTable)).toString() : "")
				.append(" and ").append(dataTable).append(".rptid='").append(rptIdSql).append("'").toString();
		String sql = new StringBuffer("select ").append(keyFields).append("rptrowid,rptcolid,")
				.append(groupFlags==6 ? "data" : new StringBuffer("SUM(").append(dataTable).append(".data) AS data").toString())
				.append(" from ").append(dataTable).append(" where ").append(where).toString();
		// GROUP BY is only needed when SUM is used. Its key list must match the selected key
		// fields exactly.
		if(groupFlags!=6){
			sql = new StringBuffer(String.valueOf(sql)).append(" group by ").append(keyFields).append("rptrowid,rptcolid").toString();
		}
		QueryDataSet dataSet = dataWindow.openQueryDataSet(sql,false);
		// The sort order is the key fields followed by rptrowid,rptcolid, the same fields the
		// cross cell access matches on below.
		dataSet.setSort(new SortDescriptor(Utilities.splitString(new StringBuffer(String.valueOf(keyFields)).append("rptrowid,rptcolid").toString(),',')));
		MoreReportDataTable reportTable = new MoreReportDataTable(new int[]{startYear,startMonth,startDay,endYear,endMonth,endDay},corpCode,rptId,rptName,rptDataType,dimOrder,rowDimCount,queryFlags);
		reportTable.setSourceDataSet(dataSet,true);
		TableDataSet rowDataSet = new TableDataSet();
		// There are four dimensions, one slot per dimOrder entry. The first rowDimCount dimensions
		// become fixed row columns, and the rest become generated data columns.
		Object dimItems[][][] = new Object[4][][];
		// There are 16 slots, more than the 6 cross fields the four dimensions can add (date adds
		// 3, the others 1 each).
		String crossFields[] = new String[16];
		Object crossKeys[] = new Object[16];
		Vector sortFields = new Vector();
		int crossCount = 0;
		int colKeyIndex = 0;
		for(int dim=0;dim<4;dim++){
			String corpOrder[] = null;
			int idOrder[] = null;
			int dimType = dimOrder[dim];
			String idField = null;
			String textField = null;
			String dayField = null;
			String dimSql = null;
			if(dimType==0){
				//日期
				if((groupFlags & 4)!=0){
					dimSql = new StringBuffer("select distinct year,month,day from ").append(dataTable).append(" where ").append(where).toString();
					idField = "year";
					rowDataSet.addColumn("year","年",3);
					sortFields.addElement("year");
					textField = "month";
					rowDataSet.addColumn("month","月",3);
					sortFields.addElement("month");
					dayField = "day";
					rowDataSet.addColumn("day","日",3);
					sortFields.addElement("day");
					crossFields[crossCount] = "year";
					// Row dimensions are keyed by their field name, and column dimensions by a
					// running integer index in dimension order. For example, with the date as the
					// only column dimension, year, month and day get 0, 1 and 2.
					crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "year";
					crossFields[crossCount+1] = "month";
					crossKeys[crossCount+1] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "month";
					crossFields[crossCount+2] = "day";
					crossKeys[crossCount+2] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "day";
					crossCount += 3;
				}
			}
			else if(dimType==1){
				//单位
				if((groupFlags & 2)!=0){
					// Without bit 1 of queryFlags only units that have data in the range are
					// listed. With it, every requested unit is listed.
					if((queryFlags & 1)==0){
						dimSql = new StringBuffer("select distinct rptcorp.corp,rptcorp.name from rptcorp,").append(dataTable)
								.append(" where rptcorp.corp=").append(dataTable).append(".corp and ").append(where)
								.append(" order by rptcorp.corp").toString();
					}
					else{
						dimSql = new StringBuffer("select rptcorp.corp,rptcorp.name from rptcorp where ")
								.append(rptCorpFilter(corpCode,null)).append(" order by corp").toString();
					}
					idField = "corp";
					rowDataSet.addColumn("corp","上报单位码",16);
					sortFields.addElement("corp");
					textField = "corpname";
					rowDataSet.addColumn("corpname","上报单位名",16);
					crossFields[crossCount] = "corp";
					// The unit list keeps the order in which the codes appear in corpCode.
					corpOrder = Utilities.splitString(corpCode,',');
					crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "corp";
					crossCount++;
				}
			}
			else if(dimType==2){
				//行
				if((queryFlags & 1)==0){
					dimSql = new StringBuffer("select distinct rptrow.rptrowid,rptrow.rowtext from rptrow,").append(dataTable)
							.append(" where rptrow.rptid='").append(rptIdSql).append("' and rptrow.rptrowid=").append(dataTable)
							.append(".rptrowid and ").append(where).append(" order by rptrow.rptrowid").toString();
				}
				else{
					dimSql = new StringBuffer("select rptrowid,rowtext from rptrow where rptid='").append(rptIdSql)
							.append(rowIds!=null ? new StringBuffer("' and ").append(rptRptrowFilter(rowIds,null)).toString() : "'")
							.append(" order by rptrowid").toString();
				}
				idField = "rptrowid";
				rowDataSet.addColumn("rptrowid","行号",3);
				sortFields.addElement("rptrowid");
				textField = "rowtext";
				rowDataSet.addColumn("rowtext","行项目",16);
				// The ids are later sorted into the order given in rowIds rather than kept in SQL
				// order.
				idOrder = rowIds;
				crossFields[crossCount] = "rptrowid";
				crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "rptrowid";
				crossCount++;
			}
			else if(dimType==3){
				//列
				if((queryFlags & 1)==0){
					dimSql = new StringBuffer("select distinct rptcol.rptcolid,rptcol.coltext from rptcol,").append(dataTable)
							.append(" where rptcol.rptid='").append(rptIdSql).append("' and rptcol.rptcolid=").append(dataTable)
							.append(".rptcolid and ").append(where).append(" order by rptcol.rptcolid").toString();
				}
				else{
					dimSql = new StringBuffer("select rptcolid,coltext from rptcol where rptid='").append(rptIdSql)
							.append(colIds!=null ? new StringBuffer("' and ").append(rptRptcolFilter(colIds,null)).toString() : "'")
							.append(" order by rptcolid").toString();
				}
				idField = "rptcolid";
				rowDataSet.addColumn("rptcolid","列号",3);
				sortFields.addElement("rptcolid");
				textField = "coltext";
				rowDataSet.addColumn("coltext","列项目",16);
				idOrder = colIds;
				crossFields[crossCount] = "rptcolid";
				crossKeys[crossCount] = dim>=rowDimCount ? new Integer(colKeyIndex++) : "rptcolid";
				crossCount++;
			}
			if(dimSql!=null){
				dimItems[dim] = JDBC.sqlSelect3(dimSql);
				if(corpOrder!=null){
					Arrays.sort(dimItems[dim],new ComparatorAStr(corpOrder,0));
				}
				else if(idOrder!=null){
					Arrays.sort(dimItems[dim],new ComparatorAInt(idOrder,0));
				}
				// A date dimension with no rows falls back to the start date alone, so an empty
				// range still yields one date item. For any other dimension, no rows ends the
				// query with a message.
				if((dimItems[dim]==null || dimItems[dim].length==0) && dimType==0){
					dimItems[dim] = new Object[][]{{new Short((short)startYear),new Short((short)startMonth),new Short((short)startDay)}};
				}
				if(dimItems[dim]==null || dimItems[dim].length==0){
					Message.showInformationDialog("报表数据查询","选择的条件范围内没有报表数据");
					return;
				}
			}
			//行向维度作为左侧固定列
			if(dim<rowDimCount){
				if(idField!=null){
					TableColumn idColumn = new TableColumn(idField);
					if(dimType==1){
						idColumn.width = 64;
					}
					else if(dimType==0){
						idColumn.width = 40;
					}
					// When only one date or one unit is involved, the column gets option 1, since
					// every row would hold the same value.
					if(dimType==0 && (singleFlags & 4)!=0 || dimType==1 && (singleFlags & 2)!=0){
						idColumn.setOptions(1,true);
					}
					reportTable.addColumn(idColumn);
				}
				if(textField!=null){
					TableColumn textColumn = new TableColumn(textField);
					if(dimType==0 && (singleFlags & 4)!=0 || dimType==1 && (singleFlags & 2)!=0){
						textColumn.setOptions(1,true);
					}
					reportTable.addColumn(textColumn);
				}
				if(dayField!=null){
					TableColumn dayColumn = new TableColumn(dayField);
					// The day column also gets option 1 outside day reports, because the day is
					// always 0 there.
					if(dimType==0 && ((singleFlags & 4)!=0 || !isDayReport)){
						dayColumn.setOptions(1,true);
					}
					reportTable.addColumn(dayColumn);
				}
			}
		}
		if(sortFields.size()>0){
			rowDataSet.setSort(new SortDescriptor((String[])sortFields.toArray(new String[sortFields.size()])));
		}
		Variant codes[] = new Variant[16];
		for(int n=0;n<codes.length;n++){
			codes[n] = new Variant();
		}
		rowDataSet.open();
		// The row data set is filled from the row dimensions starting at dimension 0, with the
		// codes array as scratch storage.
		enumReportDataQueryRowData(dimOrder,rowDimCount,rowDataSet,0,dimItems,0,codes);
		reportTable.setDataSet(rowDataSet);
		reportTable.setRwFlags(31,true);
		TableColumn columns[] = reportTable.getTableColumns();
		int fixedCount = columns!=null ? columns.length : 0;
		// At least one fixed column is required. Otherwise there is nothing to key the rows on.
		if(fixedCount==0){
			throw new RuntimeException();
		}
		reportTable.setLeftFixedColumns(fixedCount);
		// Column generation starts at dimension rowDimCount, after the row dimensions.
		enumReportDataQueryColData(dimOrder,rowDimCount,reportTable,rowDimCount,dimItems,"","");
		String crossFieldNames[] = new String[crossCount];
		System.arraycopy(crossFields,0,crossFieldNames,0,crossCount);
		Object crossKeyValues[] = new Object[crossCount];
		System.arraycopy(crossKeys,0,crossKeyValues,0,crossCount);
		CrossTableCellDataAccess cellAccess = new CrossTableCellDataAccess(dataSet,crossFieldNames,crossKeyValues,"data");
		columns = reportTable.getTableColumns();
		// Every generated column after the fixed ones reads its cell value through the shared
		// cross lookup on the "data" field.
		for(int c=fixedCount;c<columns.length;c++){
			columns[c].setDataType(10);
			columns[c].setTableCellDataAccess(cellAccess);
		}
		String dateText = dateString(startYear,startMonth,startDay);
		if((groupFlags & 1)!=0){
			dateText = new StringBuffer(String.valueOf(dateText)).append(":").append(dateString(endYear,endMonth,endDay)).toString();
		}
		// The title takes the form name(type)-unit:date, where type comes from TitleTypeRptData
		// indexed by rptDataType (0 to 2).
		String title = new StringBuffer(String.valueOf(rptName)).append('(').append(TitleTypeRptData[rptDataType]).append(")")
				.append(corpName!=null ? new StringBuffer("-").append(corpName).toString() : "").append(':').append(dateText)
				.toString();
		reportTable.openQueryDataSet(dataWindow);
		dataWindow.createSqlInternalFrame(title,reportTable);
		reportTable.setPrintFormatName(2,new StringBuffer("BW").append(rptName).append("/BW").append(rptName).append(":%").toString());
	}

	/**
	 * These overloads all end in the same reportGraph call, differing only in title, date range
	 * and the print flag.
	 */
	public static final void reportGraphQuery() throws SQLException,DataSetException,PrintFormat.PrintFormatErrorException{
		reportGraph(null,false,null);
	}
	public static final void reportGraphQuery(String graphTitle) throws SQLException,DataSetException,PrintFormat.PrintFormatErrorException{
		reportGraph(graphTitle,false,null);
	}
	public static final void reportGraphQuery(String graphTitle,int dateRange[])throws SQLException,DataSetException,PrintFormat.PrintFormatErrorException{
		reportGraph(graphTitle,false,dateRange);
	}
	public static final void reportGraphPrint()throws SQLException,DataSetException ,PrintFormat.PrintFormatErrorException {
		reportGraph(null,true,null);
	}
	public static final void reportGraph(String graphTitle,boolean printAction,int[] dateRange)throws SQLException, DataSetException, PrintFormat.PrintFormatErrorException {
		reportGraph(graphTitle,printAction?1:0,dateRange);
	}
	/**
	 * This method recurses from level 1 (groups) to level 0 (items) and then to level -1, where
	 * one value is read. Modes are 0 day, 1 month, 2 year, 3 unit, 4 row, 5 column and 6
	 * pass-through.
	 */
	private static void loopGetGraphData(GraphData graphdata,Dictionary db,int level,int mode,int group,int item,int year,int month,int day,String corpCode,int rowId,int colId){
		if(level==-1){
			// A null unit or a row or column id of 0 means that dimension was not varied, so the
			// default idCorp, idRow or idCol is used.
			if(corpCode==null) corpCode = idCorp;
			if(rowId==0) rowId = idRow;
			if(colId==0) colId = idCol;
			// The key looks like year-month-day.corp.row.col, for example 2024-3-0.C1.12.3. The
			// day is 0 when no day is used.
			String key = new StringBuffer().append(year).append('-').append(month).append('-').append(day).append('.').append(corpCode).append('.').append(rowId).append('.').append(colId).toString();
			Object obj1 = db.get(key);
			// A missing or non-numeric entry is plotted as 0.
			double value = ((obj1 instanceof Number)) ? ((Number)obj1).doubleValue() : 0.0D;
			graphdata.setValue(group, item, value);
		}
		else{
			// With mode 6 at group level there is no group dimension, and recursion goes straight
			// to the item level using graphCmpMode1.
			if( (level==1) && (mode==6) ){
				loopGetGraphData(graphdata,db,0,graphCmpMode1,group,item,year,month,day,corpCode,rowId,colId);
			}
			else{
				// Only levels 0 and 1 index the ymd and graphCmpItemValue arrays, which hold three
				// entries per level.
				if( (level!=0) && (level!=1) ) throw new IllegalArgumentException();
				int subMode = -1;
				// At group level each group's items use graphCmpMode1. At item level subMode is -1
				// because level -1 ignores the mode.
				if(level==1){
					subMode = graphCmpMode1;
				}
				String titleId = null;
				String titleText;
				String itemText;
				if(mode==0){
//按日
					titleText = "日期";
					// ymd[level*3] counts days ending at the given date. For example, a count of 3
					// on the 10th gives the 8th, 9th and 10th, in ascending order.
					for(int idx = 0; idx<ymd[(level*3)+0];idx++){ 
						long msPerDay = (24*60*60*1000L); //一天的毫秒数
						// Stepping back in whole-day milliseconds lets the calendar handle month
						// and year borders.
						long time = Utilities.toLongTime(year,month,day)-(ymd[(level*3)+0]-1-idx)*msPerDay;
						Calendar cal = Utilities.getStaticCalendars(time);
						int newYear = cal.get(Calendar.YEAR);
						int newMonth = cal.get(Calendar.MONTH)+1;
						int newDay = cal.get(Calendar.DAY_OF_MONTH);
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,newYear,newMonth,newDay,corpCode,rowId,colId);
						itemText = new StringBuffer().append(newYear).append('-').append(newMonth).append((newDay!=0)?new StringBuffer("-").append(newDay).toString():"").toString();
						if(level==1){
							graphdata.setGroupText(itemText,idx);
							group++;
						}
						else{
							graphdata.setItemText(itemText,idx);
							item++;
						}
					}
				}
				else if(mode==1){
//按月
					titleText = "日期";
					// ymd[level*3+1] counts months ending at the given month.
					for(int idx = 0; idx<ymd[(level*3)+1];idx++){
						int newYear = year;
						int newMonth = month-(ymd[(level*3)+1]-1-idx);
						// Months at or below 0 wrap into earlier years. For example, month 2 with
						// a count of 4 gives 11 and 12 of the previous year, then 1 and 2.
						while(newMonth<=0){
							newMonth += 12;
							newYear--;
						}
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,newYear,newMonth,day,corpCode,rowId,colId);
						itemText = new StringBuffer().append(newYear).append('-').append(newMonth).append((day!=0)?new StringBuffer("-").append(day).toString():"").toString();
						if(level==1){
							graphdata.setGroupText(itemText,idx);
							group++;
						}
						else{
							graphdata.setItemText(itemText,idx);
							item++;
						}
					}
				}
				else if(mode==2){
//按年
					titleText = "日期";
					// ymd[level*3+2] counts years ending at the given year, keeping month and day.
					for(int idx = 0; idx<ymd[(level*3)+2];idx++){
						int newYear = year-(ymd[(level*3)+2]-1-idx);
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,newYear,month,day,corpCode,rowId,colId);
						itemText = new StringBuffer().append(newYear).append('-').append(month).append((day!=0)?new StringBuffer("-").append(day).toString():"").toString();
						if(level==1){
							graphdata.setGroupText(itemText,idx);
							group++;
						}
						else{
							graphdata.setItemText(itemText,idx);
							item++;
						}
					}
				}
				else if(mode==3){
//单位
					titleId = "单位码";
					titleText = "上报单位名";
					// Slot level*3 holds the unit codes as one comma-separated string. The
					// matching names are at the same index in graphCmpItemValue2, one per code.
					String cmpIds[] = Utilities.splitString((String)graphCmpItemValue[(level*3)+0],',');
					String cmpTexts[] = graphCmpItemValue2[(level*3)+0];					
					for(int idc=0;idc<cmpIds.length;idc++){
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,year,month,day,cmpIds[idc],rowId,colId);
						String idText = cmpIds[idc];
						itemText = cmpTexts[idc];
						if(level==1){
							graphdata.setGroupId(idText,idc);
							graphdata.setGroupText(itemText,idc);
							group++;
						}
						else{
							graphdata.setItemId(idText,idc);
							graphdata.setItemText(itemText,idc);
							item++;
						}
					}
				}
				else{
//行号 列号
					if(mode!=4 && mode!=5) throw new IllegalArgumentException();
					String prefix = mode!=4 ? "列" : "行";
					titleId = new StringBuffer(String.valueOf(prefix)).append("号").toString(); 
					titleText = new StringBuffer(String.valueOf(prefix)).append("项目").toString();
					// Slot level*3+1 holds row ids and slot level*3+2 holds column ids, both as
					// int arrays.
					int cmpIds[] = (int[])graphCmpItemValue[(level*3)+(mode-3)];
					String cmpTexts[] = graphCmpItemValue2[(level*3)+(mode-3)];					
					for(int idc=0;idc<cmpIds.length;idc++){
						// Only the dimension being varied takes the compared id; the other is
						// passed through unchanged.
						loopGetGraphData(graphdata,db,level-1,subMode,group,item,year,month,day,corpCode,(mode==4?cmpIds[idc]:rowId),(mode==5?cmpIds[idc]:colId));
						String idText = new StringBuffer().append(cmpIds[idc]).toString();
						itemText = cmpTexts[idc];
						if(level==1){
							graphdata.setGroupId(idText,idc);
							graphdata.setGroupText(itemText,idc);
							group++;
						}
						else{
							graphdata.setItemId(idText,idc);
							graphdata.setItemText(itemText,idc);
							item++;
						}
					}
				}
				// The axis titles are set once after the loop and apply to the whole group or item
				// axis.
				if(level==1){
					graphdata.setGroupIdInteger(true);
					graphdata.setTitleGroupId(titleId);
					graphdata.setTitleGroupText(titleText);
				}
				else{
					graphdata.setItemIdInteger(true);
					graphdata.setTitleItemId(titleId);
					graphdata.setTitleItemText(titleText);
				}
			}
		}
	}
	
	public static final void setEMailInfo()
		throws SQLException,DataSetException {
		ErpdataTool.setEMailInfo();
	}	
}
