/*
 * Builds the document-delivery screens and writes delivery records to the docdelivery and
 * ddocdelivery tables. DeliTable is the master grid of the delivery editor that docDelito opens.
 * It loads the docdelidef definitions when it is built. When a document type is chosen, it refills
 * its detail grid from docdelidefd, and it builds per-type pickers for the name and motion
 * columns. deliverDefine edits those definitions, docReceive lists the current user's incoming
 * deliveries, docDelivery inserts one docdelivery row plus ddocdelivery document rows per
 * recipient, and DocDeliDlg picks a row condition before opening docDelito.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;
import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableDateCellAccessAsBool;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

// 该模块DocDelivery.java负责提供用户接口 + 访问数据库功能
public class DocDelivery {
	
	/**
	 * Master grid over docdelivery. The deliDefine rows hold docdelidef columns in the order
	 * doctype, doctblnm, icodefld, ecodefld, bcodefld, doccodefmt, filter, motion, so the indices
	 * 0 to 7 used below follow that order.
	 */
	public static class DeliTable extends GridTable { 
		/**
		 * Detail grid handed in by docDelito; its data set is rewritten in onPostEditingValue and
		 * read in beforeSaveChanges.
		 */
		GridTable fldTable;
		
		String doctype="";
		/**
		 * Filled once by the constructor; stays null if that query throws.
		 */
		Object[][] deliDefine;
		/**
		 * These four names are copied from the matching deliDefine row each time doAidInput builds
		 * the name picker.
		 */
		String doctblnm;
		String icodefld;
		String ecodefld;
		String bcodefld;
		/**
		 * Becomes true once a non-blank doccode or delito has been posted; nothing in this class
		 * sets it back to false.
		 */
		boolean keyChange=false;
		Object SelectCode;
		
		@SuppressWarnings("unused")
		protected void onPostEditingValue(DataSet ds, TableColumn tc){
			super.onPostEditingValue(ds, tc);
			
			try{
				Object obj;
				Object[][] data;
				DataSet dsd;
				if(tc.cellId.equalsIgnoreCase("rdoctype")){
					System.out.println("onPostEditingValue   rdoctype");
					dsd=fldTable.getDataSet();	
					// The cell may hold "code:name"; only the part before the first colon is kept,
					// e.g. "A1:Contract" gives "A1". No colon, or a colon at position 0, leaves
					// the value as it is.
					doctype=getCellValue(-1,"rdoctype")!=null?getCellValue(-1,"rdoctype").toString():"";	
					doctype=doctype.indexOf(':')<=0?doctype:doctype.substring(0,doctype.indexOf(':'));
					if(doctype.trim().length()<=0)return;
						
					// Single quotes are doubled so the type can sit inside the SQL string literal.
					data=JDBC.sqlSelect3("select doc,doccount from docdelidefd where doctype='"+doctype.replace("'","''")+"'");
				
					// The detail rows are cleared first, so changing the type replaces the
					// document list rather than adding to it; a null doccount is stored as 0.
					dsd.deleteAllRows();
					for(int i=0;i<data.length;i++){
						dsd.insertRow(false);
						dsd.setString("doc",data[i][0]!=null?data[i][0].toString():"");
						dsd.setShort("doccount",data[i][1]!=null?Short.parseShort(data[i][1].toString()):0);
						dsd.post();
					}
					
					// A definition whose document table (index 1) is null has no source record to
					// pick from, so a sequential code with the prefix QT. is generated instead.
					for(int i=0;i<deliDefine.length;i++){
						if(deliDefine[i][0].equals(doctype)&&deliDefine[i][1]==null){						
							// Takes the first QT. code in descending order and adds one to the
							// number after the dot. With no such row it starts from QT.0, so the
							// first code is QT.1. A suffix that is not a number throws, and the
							// catch below leaves doccode unchanged.
							obj = JDBC.sqlSelect1("select doccode from docdelivery where doccode like 'QT.%' order by doccode desc,delito desc");
							String tmpStr=obj!=null?obj.toString():"QT.0";
							System.out.println("onPostEditingValue tmpStr="+tmpStr+"tmpStr.indexOf(\".\")="+tmpStr.indexOf("."));
							tmpStr=tmpStr.substring(tmpStr.indexOf(".")+1,tmpStr.length());
							System.out.println("onPostEditingValue tmpStr2="+tmpStr);
							tmpStr=""+(Integer.parseInt(tmpStr)+1);
							System.out.println("onPostEditingValue tmpcode="+tmpStr);
							ds.setString("doccode","QT."+tmpStr);
						}
					}
				}
				// Blank key values do not count as a key change.
				if(tc.cellId.equalsIgnoreCase("doccode")&&ds.getString("doccode").trim().length()>0){
					keyChange=true;
				}
				if(tc.cellId.equalsIgnoreCase("delito")&&ds.getString("delito").trim().length()>0){
					keyChange=true;
				}
				// doccode and name belong to the previously chosen person, because the name picker
				// filters source rows by bcode.
				if(tc.cellId.equalsIgnoreCase("bcode")){
					ds.setString("doccode","");
					ds.setString("name","");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		protected void doSaveChanges() throws DataSetException {
			System.out.println("doSaveChanges .....");
			super.doSaveChanges();
		}

		/**
		 * Vetoes the save when doccode, delito or name is blank. Otherwise it stamps delidate and
		 * returns the superclass result on every remaining path, including after an exception; the
		 * detail-grid and keyChange checks only log.
		 */
		public boolean beforeSaveChanges(){
			boolean bbb=super.beforeSaveChanges(); 
			try{
				
				if(dataSet.getString("doccode").trim().length()<=0||dataSet.getString("delito").trim().length()<=0||dataSet.getString("name").trim().length()<=0){	
					Message.showErrorDialog("", "");
					return false;
				}
				// delidate is overwritten with the current time on every save of the row, not only
				// on the first.
				Utilities.setObjectToDataSetColumn(dataSet,"delidate",new Date());
				
				System.out.println("beforeSaveChanges fldTable.doccode is null :"+(fldTable.getCellValue(-1,"doccode")==null));
				if(fldTable.getCellValue(0,"doccode")==null){	
					System.out.println("beforeSaveChanges super.beforeSaveChanges():"+bbb);
					System.out.println("beforeSaveChanges fldTable.doc="+fldTable.getCellValue(0,"doc"));
					return bbb;
				}
				System.out.println("beforeSaveChanges keyChange :"+keyChange);
				if(keyChange){
					return bbb;
				}				
			}catch(Exception e){
				e.printStackTrace();
			}
			return bbb;
		}
		
		/**
		 * Before the standard aid input runs, attaches a column-specific picker: for name, a
		 * selector over the row type's source table, and for motion, a code/name map built from
		 * the type's motion text. It returns without calling super when the selected column is out
		 * of range or a needed definition value is missing.
		 */
		public void doAidInput(int paramInt, String paramString){
			System.out.println("");	
			if(tableColumns==null||colSelected<0||colSelected>=tableColumns.length)return;
			try{
				if (tableColumns[colSelected].cellId.equals("name")){
					if(deliDefine==null)return;
					
					String rdoctype=dataSet.getString("rdoctype");
					if(rdoctype.trim().length()<=0)return;
						
					String name=dataSet.getString("bcode");
					System.out.println("doAidInput doctype="+doctype);
					String sqlStr="";
					String fields="";
					for(int i=0;i<deliDefine.length;i++){						
						if(!deliDefine[i][0].equals(rdoctype))continue;
						// 前五项定义都必须有值
						for(int j=0;j<deliDefine[i].length-3;j++){
							if(deliDefine[i][j]==null||deliDefine[i][j].toString().trim().length()<=0)return; 
						}			
						doctblnm	=deliDefine[i][1].toString().trim();
						icodefld	=deliDefine[i][2].toString().trim();
						ecodefld	=deliDefine[i][3].toString().trim();
						bcodefld	=deliDefine[i][4].toString().trim();
						String motionStr	=deliDefine[i][7].toString().trim();					    
						// A blank countfmt or filter falls back to the always-true 1=1; for
						// filter, this keeps the WHERE clause below valid.
						String countfmt 	=deliDefine[i][5]!=null&&deliDefine[i][5].toString().trim().length()>0?deliDefine[i][5].toString().trim():"1=1";
						String filter		=deliDefine[i][6]!=null&&deliDefine[i][6].toString().trim().length()>0?deliDefine[i][6].toString().trim():"1=1";
						 
						// Selects source rows whose bcode field starts with the row's bcode and
						// whose bcode has a non-empty bname. The third column joins the table
						// name, a dot and the internal code field.
						sqlStr="select a."+ecodefld+",b.bcode,'"+doctblnm+".'+a."+icodefld+" from "+doctblnm+" a,bcode b where b.bname<>'' and a."+bcodefld+"=b.bcode and "+"a."+bcodefld+" like '"+String.valueOf(name).replace("'","''")+"%' and "+filter;				 
						break;
					}
					if(sqlStr.length()<=0)return;
					System.out.println("doAidInput sql="+sqlStr);
					// The selector is attached to the column before super.doAidInput runs at the
					// end of this method.
					SelectCode  sc= new DocDeliveryDocSelectCode(this,new BdxCodeData(sqlStr),"");
					sc.setOptions(1, true);
					tableColumns[colSelected].setAidInputer(sc);
				}
				
				if (tableColumns[colSelected].cellId.equals("motion")){
					String doctype=dataSet.getString("rdoctype");
					String tmp="";
					if(doctype.trim().length()<=0)return;
					for(int i=0;i<deliDefine.length;i++){						
						if(!deliDefine[i][0].equals(doctype))continue;
						if(deliDefine[i][7]==null)return;
						tmp	=deliDefine[i][7].toString().trim();
						break;
					}				
					System.out.println("aaaa motion ="+tmp);
					// The motion text is split with ';' and ':' as separators into a 2-D array and
					// loaded as the column's code/name map.
					String[][] mmm=Utilities.splitString(tmp,';',':');
					CodeNameSortedArray cna = new CodeNameSortedArray();
					cna.setArray(mmm, true);
					tableColumns[colSelected].setCodeNameMap(cna,64);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.doAidInput(paramInt, paramString);
		}
		
		
		
		/**
		 * Keeps the detail grid and loads all delivery definitions once; if the query fails, the
		 * exception is ignored and deliDefine stays null.
		 */
		public DeliTable(GridTable tbl){
			super();
			fldTable=tbl;
			try{	
				deliDefine=JDBC.sqlSelect3("select doctype,doctblnm,icodefld,ecodefld,bcodefld,doccodefmt,filter,motion from docdelidef");
			}catch(Exception e){}
		}
		
	}

	/**
	 * Delivers document doccode to each recipient in delito. delito[i][0] is the recipient code
	 * and delito[i][1] a value that selects names from dictionary 80. Each recipient gets one
	 * docdelivery row and one ddocdelivery row per matching name, all stamped with the same time.
	 * It then shows a summary and returns 1, or returns 0 as soon as a lookup yields null.
	 */
	public static int docDelivery(String doccode,String name,String bcode,String[][] delito) throws SQLException{
		System.out.println("docDelivery:doccode="+doccode+",name="+name+",bcode="+bcode+"delito="+delito);
		JdbcUpdateRecord jdr=new JdbcUpdateRecord("docdelivery");
		
		// Both maps are reused across recipients; each put overwrites the previous recipient's
		// value.
		Hashtable vector=new Hashtable();
		
		JdbcUpdateRecord jdr2=new JdbcUpdateRecord("ddocdelivery");
		Hashtable vector2=new Hashtable();
		
		Date date=new Date();
		date.setTime(System.currentTimeMillis());
		
		String doc="";
		
		// prevStr is the filter value of the open group, prevStr2 holds that group's recipients
		// joined by commas, and str is the finished summary text.
		String prevStr=null;
		String prevStr2=null;
		String str="";
		// the rows of all recipients are written in one transaction: a recipient whose filter
		// names no document rolls back the rows written before it, so nothing is delivered
		Connection con=jdr.connection;
		boolean oldAutoCommitMode=con.getAutoCommit();
		con.setAutoCommit(false);
		boolean done=false;
		try{
		for(int i=0;i<delito.length;i++){
			vector.put("doccode",doccode);
			vector.put("delito",delito[i][0]);	
			vector.put("name",name);
			vector.put("bcode",bcode);
			vector.put("delidate",date);
			jdr.updateRecord(vector);
			
			// str2 keeps the previous recipient's document list, which is the list printed for a
			// group when the next recipient starts a new one.
			String str2=doc;
			doc="";
			System.out.println("delito[i][1]="+delito[i][1]);
			// The dictionary query is narrowed by the recipient's filter value.
			String sql=("select cname from dictinfo where dictid=80 and "+Utilities.filterFormat("or","code like '%0%'",null,delito[i][1],true));	
			System.out.println("sql="+sql);
			Object[] obj=JDBC.sqlSelect2(sql);
			
			
			if(obj==null)return 0;
			
			for(int j=0;j<obj.length;j++){
				vector2.put("doccode",doccode);
				vector2.put("delito",delito[i][0]);							
				vector2.put("doc",obj[j].toString());
				vector2.put("delidate",date);
				// Each document name goes on its own indented line of the summary.
				doc+="            "+obj[j].toString()+"\n";
				jdr2.updateRecord(vector2);
			}
			// Groups consecutive recipients with equal filter values. For example, recipients A
			// and B with value X, then C with value Y, give "A,B" followed by the last list of
			// group X, then "C" followed by the list for Y, which is added after the loop.
			if(!delito[i][1].equals(prevStr)){
				if(prevStr!=null){
					if(str.length()>0)str+="\n";
					str+=prevStr2+"\n"+str2;
				}
				prevStr=delito[i][1];
				prevStr2=delito[i][0];
			}else{
				prevStr2+=","+delito[i][0];
			}
		}
		done=true;
		}finally{
			try{
				if(!done)con.rollback();
			}catch(Exception e){}
			// Restores the caller's mode. Under JDBC, switching auto-commit back to true commits
			// the rows written by this connection, while a previous mode of false leaves them in
			// the open transaction.
			con.setAutoCommit(oldAutoCommitMode);
		}
		// Closes the last group with the final recipient's document list.
		if(prevStr!=null){
			if(str.length()>0)str+="\n";
			str+=prevStr2+"\n"+doc;
		}		
		Message.showInformationDialog("",new StringBuffer("以下信息已经移交:\n").append(str).toString());
		     				
		return 1;
	}
 
	public static int docReceive(String doccode,String name,String bcode){
		return 0;
	}
 	
	public static void executeDocReceive(){
		Message.out.println(docReceive(null,null,null));
	}
  
	/**
	 * Opens the editor for the definitions DeliTable reads: docdelidef rows above and, below them,
	 * the docdelidefd documents of the selected doctype, linked by that key.
	 */
	public static void deliverDefine()throws DataSetException,SQLException{
		ErpdataDataWindow edw = new ErpdataDataWindow();
		GridTable gt = new GridTable(){			
			
			// Refuses to save a definition whose motion is null, because DeliTable's motion picker
			// is built from that column.
			public boolean beforeSaveChanges(){
				super.beforeSaveChanges();
				try{
					if(dataSet.getString("motion")==null){
						Message.showErrorDialog("", "");		
						return false;
					}
				}catch(Exception e){				
				}
				
				return super.beforeSaveChanges();
			}
		};
		
		GridTable gt2 = new GridTable();
		
		gt.setDatasetTablename("docdelidef");
			 
		String queryString="SELECT * FROM docdelidef";
		gt.setDatasetQuery(queryString);
		gt.setDatasetSortDescriptor(new SortDescriptor(null,new String[] {"doctype","docname"},null,true,true,null));
			
		gt.setPreferredSize(new Dimension(0,40));
			
		gt.addColumns(new String[] {"doctype","docname","doctblnm","icodefld","ecodefld","bcodefld","doccodefmt","filter","motion"},new String[] {"","","","","","","","",""});
		gt.setColumnsWidth(new int[] {}); 			
		TableColumn[] tcs=gt.getTableColumns();
		// Columns 7 and 8 are filter and motion, both edited as multiline text.
		tcs[7].setMutilineTextAidInputer();
		tcs[8].setMutilineTextAidInputer();
		
		
		gt.openQueryDataSet(edw,false);
		gt.setSaveChangesOnPerRow(true);
		gt.initial(); 
			
				
		gt2.addColumns(new String[] {"doctype","doc","doccount"},new String[] {"","","",});
		gt2.setColumnsWidth(new int[] {80,200,40});
			
		// doctype is both the detail query parameter and the key of the master/detail link.
		String[] keys = new String[] {"doctype"};
			
		// 使用SQL参数设置
		gt2.setDatasetQuery("SELECT * FROM docdelidefd WHERE doctype=:doctype");
			
		gt2.setColumnsFromMaster(keys);
			
		// 将行对齐
		gt2.setParameterRow(gt.getDataSet());
		TableColumn[] tcs2=gt2.getTableColumns();
		tcs2[0].setOptions(1, true);
		gt2.openQueryDataSet(edw,false);
		gt2.initial();
			
		// 设置两个表的数据存取模式
		gt2.setCaseDataSetAccess(gt, 15);
		gt.addDetail(gt2.getDataSet(), keys, keys);
			
			
		JSplitPane jsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					new ScrollBarPanel(gt, 3),
					new ScrollBarPanel(gt2, 3));
			jsplitpane.setOneTouchExpandable(true);
			jsplitpane.setDividerLocation(300);
			jsplitpane.setDividerSize(20);
			jsplitpane.setUI(new NoKeyActionsSplitPaneUI());
			JInternalFrame jinternalframe= edw.createSqlInternalFrame("",jsplitpane,new Table[] {gt,gt2}, gt);
			jinternalframe.setSize(new Dimension(800, 600));
			AwtUtil.locateRandom(jinternalframe, MainFrame.getDesktopPane());
		
	}
	
	
	/**
	 * Opens the delivery editor unfiltered, untitled and editable.
	 */
	public static void docDelito()throws DataSetException,SQLException{
		docDelito(null,null,false);
	}
	
	/**
	 * Builds the delivery editor: a DeliTable over docdelivery above and its ddocdelivery
	 * documents below, linked by doccode and delito. A non-null filter is appended verbatim after
	 * WHERE, so callers pass SQL text such as 1=1 or a date range.
	 */
	public static void docDelito(String filter,String title,boolean readOnly)throws DataSetException,SQLException{
		ErpdataDataWindow edw = new ErpdataDataWindow();
		GridTable gt2= new GridTable();
		DeliTable gt = new DeliTable(gt2);	
		 
		gt.setDatasetTablename("docdelivery");	
		if(readOnly){
			gt.setRwFlags(1,true);
			gt.setRwFlags(1,true);
		}
		String sqlStr="SELECT * FROM docdelivery";
		if(filter!=null){
			sqlStr+=" where "+filter;
		}
		System.out.println("docDelito sql="+sqlStr);
		gt.setDatasetQuery(sqlStr);
		gt.setDatasetSortDescriptor(new SortDescriptor(null,new String[] {"doccode","delito"},null,true,true,null));
			
		// The indices below follow this order: 0 rdoctype, 1 wcode, 2 doccode, 3 name, 5 motion, 6
		// delito, 7 other1, 8 delidate, 9 receivedate and 10 bcode.
		gt.addColumns(new String[] {"rdoctype","wcode","doccode","name","code1","motion","delito","other1","delidate","receivedate","bcode"},new String[] {"","","","","","","","","","","",});
		gt.setColumnsWidth(new int[] {}); 			
		
		TableColumn[] tcs=gt.getTableColumns();
		tcs[0].setOptions(33554944, true);
		CodeNameSortedArray cna = new CodeNameSortedArray();
		// The type list uses the same docdelidef codes that DeliTable matches against
		// deliDefine[i][0].
		cna.loadFromJdbc(null, "select doctype,docname from docdelidef where doctype<>'' order by doctype");
		tcs[0].setCodeNameMap(cna);  
		tcs[10].setOptions(33554944, true);
		SelectCode  sc= new SelectCode(new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' '"),"选择部门人员");
		tcs[10].setAidInputer(sc);
		cna=new CodeNameSortedArray();
		// One bcode code/name map is shared by the bcode and delito columns, since both hold
		// person codes.
		cna.loadFromJdbc(null, "select bcode,bname from bcode where bcode<>''"); 		 
		tcs[10].setCodeNameMap(cna,128);
		if(!MainApp.isDebug)tcs[2].setOptions(1,true);
		tcs[3].setOptions(33554432,true);
		tcs[6].setOptions(33554944, true);
		sc= new SelectCode(new BdxCodeData("select bcode,bname,shortcode from bcode where bcode>' '"),"选择部门人员");
		tcs[6].setAidInputer(sc);
		tcs[6].setCodeNameMap(cna,128); 
				
		cna=new CodeNameSortedArray();
		cna.loadFromJdbc(null, "select wcode,wname from wcode where wcode<>''"); 		 
		tcs[1].setCodeNameMap(cna,128);
		tcs[9].setOptions(1,true);
		tcs[8].setOptions(256,true);
		tcs[7].setMutilineTextAidInputer();
		tcs[5].setOptions(33554944, true); 
		
		 	
		gt.openQueryDataSet(edw,false);
		gt.setSaveChangesOnPerRow(true);
		gt.initial();
		
			
		gt2.addColumns(new String[] {"doccode","delito","doc","doccount","delidate","receivedate"},new String[] {"","","","","","",});
		gt2.setColumnsWidth(new int[] {}); 			
			
		String[] keys = new String[] {"doccode","delito"};
			
		// 使用SQL参数设置
		gt2.setDatasetQuery("SELECT * FROM ddocdelivery WHERE doccode=:doccode and delito=:delito");
			
		// Besides the two link keys, delidate is also passed to setColumnsFromMaster.
		gt2.setColumnsFromMaster(new String[] {"doccode","delito","delidate"});		
		 
			// 将行对齐
		gt2.setParameterRow(gt.getDataSet());
		TableColumn[] tcs2=gt2.getTableColumns();
		System.out.println("h9soft.app.MainApp.isDebug="+MainApp.isDebug);
		if(!MainApp.isDebug){
			tcs2[0].setOptions(1,true);
			tcs2[1].setOptions(1,true);
		}
		tcs2[2].setOptions(256,true);
		tcs2[4].setOptions(256,true);
		gt2.openQueryDataSet(edw,false);
		gt2.initial();
			
		// 设置两个表的数据存取模式
		gt2.setCaseDataSetAccess(gt, 15);
		gt.addDetail(gt2.getDataSet(), keys, keys);
			
			
		JSplitPane jsplitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					new ScrollBarPanel(gt, 3),
					new ScrollBarPanel(gt2, 3));
			jsplitpane.setOneTouchExpandable(true);
			jsplitpane.setDividerLocation(300);
			jsplitpane.setDividerSize(1);
			jsplitpane.setUI(new NoKeyActionsSplitPaneUI());
			if(title==null)title="";
			JInternalFrame jinternalframe= edw.createSqlInternalFrame(title,jsplitpane,new Table[] {gt,gt2}, gt);
			jinternalframe.setSize(new Dimension(800, 600));
			AwtUtil.locateRandom(jinternalframe, MainFrame.getDesktopPane());
		
	}
	

	/**
	 * Lists the deliveries addressed to the logged-in user, with their documents beside them; the
	 * detail receivedate column gets a TableDateCellAccessAsBool accessor.
	 */
	public static void docReceive()throws DataSetException,SQLException{
		ErpdataDataWindow edw = new ErpdataDataWindow();
		GridTable gt= new GridTable();
		GridTable gt2 = new DocDeliveryReceiveDetailGrid(gt);
		
		gt.setDatasetTablename("docdelivery");
			 
		// Only rows whose delito equals the current user's code are loaded.
		String queryString="SELECT * FROM docdelivery where delito='"+ErpdataConfig.getCurrentUserCode()+"'";
		gt.setDatasetQuery(queryString);
		gt.setDatasetSortDescriptor(new SortDescriptor(null,new String[] {"doccode","delito"},null,true,true,null));
			
		gt.addColumns(new String[] {"wcode","rdoctype","bcode","doccode","name","delidate","receivedate","motion","other2"},new String[] {"","","","","","","","",""});
		gt.setColumnsWidth(new int[] {}); 			
		
		TableColumn[] tcs=gt.getTableColumns();
		tcs[0].setOptions(256, true);
		CodeNameSortedArray cna = new CodeNameSortedArray();
		cna.loadFromJdbc(null, "select wcode,wname from wcode where wcode<>''"); 		 
		tcs[0].setCodeNameMap(cna,128);
		tcs[1].setOptions(1, true);
		
		tcs[2].setOptions(1,true);
		tcs[3].setOptions(256,true);
		tcs[4].setOptions(256,true);
		tcs[5].setOptions(256,true);
		tcs[6].setOptions(256,true);
		tcs[7].setOptions(1,true);
		tcs[8].setMutilineTextAidInputer();
		 
			
		gt.openQueryDataSet(edw,false);
		gt.setSaveChangesOnPerRow(true);
		gt.initial();
		
			
		gt2.addColumns(new String[] {"doc","doccount","receivedate"},new String[] {"","","",});
		gt2.setColumnsWidth(new int[] {}); 			
			
		// The detail is linked by doccode and delito even though neither column is shown in it.
		String[] keys = new String[] {"doccode","delito"};
			
		// 使用SQL参数设置
		gt2.setDatasetQuery("SELECT * FROM ddocdelivery WHERE doccode=:doccode and delito=:delito");
			
		gt2.setColumnsFromMaster(keys);
			// 将行对齐
		gt2.setParameterRow(gt.getDataSet());
		gt2.setRwFlags(48,true);
		TableColumn[] tcs2=gt2.getTableColumns();
		tcs2[0].setOptions(256,true);
		tcs2[1].setOptions(256,true);
		TableDateCellAccessAsBool tdca=new TableDateCellAccessAsBool("receivedate");          
		tcs2[2].setDataType(11);
		tcs2[2].setTableCellDataAccess(tdca);
		gt2.openQueryDataSet(edw,false);
		gt2.initial();
			
		// 设置两个表的数据存取模式
		gt2.setCaseDataSetAccess(gt, 15);
		gt.addDetail(gt2.getDataSet(), keys, keys);
			
			
		JSplitPane jsplitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					new ScrollBarPanel(gt, 3),
					new ScrollBarPanel(gt2, 3));
		 jsplitpane.setOneTouchExpandable(true);
		 jsplitpane.setDividerLocation(550);
		 jsplitpane.setDividerSize(1);
			jsplitpane.setUI(new NoKeyActionsSplitPaneUI());
			JInternalFrame jinternalframe= edw.createSqlInternalFrame("",jsplitpane,new Table[] {gt,gt2}, gt);
			jinternalframe.setSize(new Dimension(800, 600));
			AwtUtil.locateRandom(jinternalframe, MainFrame.getDesktopPane());
	
	}
	

	public static void showFrame() throws SQLException,DataSetException,CreateDataTable.CreateTableException{ 	 
   	Hashtable cused=new Hashtable();
   	
    cused.put("","");
    
    String[] keys=null; 
    if(keys!=null){
    	String key=keys[0];
    }
    
    Message.showInformationDialog("","");
	}
	
	

	
	/**
	 * Asks which deliveries to show and opens docDelito with the matching condition: 1=1 for all,
	 * 1=2 for none, or today's range. Nothing opens unless showDialog returns 0.
	 */
	public static void DocDeliDlg()throws SQLException,DataSetException{
		DialogPanel dlgP = new DialogPanel();
		JRadioButton[] jrba = new JRadioButton[] {
				new JRadioButton("显示所有的纪录",true),
				new JRadioButton("不显示任何纪录"),
				new JRadioButton("显示当日的纪录")
		};
		ButtonGroup bg = new ButtonGroup();
		dlgP.setLayout (new GridLayout(3,1));
		dlgP.nPosOption = 4;
		for(int i=0;i<jrba.length;i++){
			bg.add(jrba[i]);
			dlgP.add(jrba[i]);
		}
		if(dlgP.showDialog("")==0){
			switch(DialogPanel.getValueOfRadioButton(bg)){
			 case 0:
				 docDelito("1=1","",false);
				 break;
			 case 1:
				 docDelito("1=2","",false);
				 break;
		   case 2:
		   	Calendar c=Utilities.getStaticCalendars();
		   	// Calendar months are zero-based, hence the +1.
		   	String tmpStr="delidate>="+JDBC.sqlDateConstant(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DATE));
		   	
		   	// The range is half-open, from today up to but not including the next day; on the last
		   	// day of a month, add rolls over into the first day of the next month.
		   	c.add(Calendar.DATE,1);
		   	tmpStr+=" and delidate<"+JDBC.sqlDateConstant(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1,c.get(Calendar.DATE));
				 docDelito(tmpStr,"",false);
				 break;
			 default:
			}
		}
	}
}
