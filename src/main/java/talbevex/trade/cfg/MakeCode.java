/*
 * Defines and applies code-numbering rules stored in the makecode table. define builds a
 * master–detail editor: the left grid lists distinct table/field pairs, and the right grid shows
 * the rule rows (idx, type, ndig, reltable) for the selected pair through a parameterised query.
 * The generateCode overloads take rule rows, read from makecode or built in memory, and join
 * constant, ERPL, SQL and increment segments into one code. An increment segment is filled by
 * looking up the current maximum matching code and passing it to numberInc. numberInc increments
 * that value position by position, with optional per-position character ranges.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.event.FocusEvent;
import java.sql.SQLException;
import java.util.Dictionary;

import javax.swing.JSplitPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * <p>Description: 编码定义</p>
 */
public final class MakeCode {
	/**
	 * Master grid whose row check reads the dataset of subTable, which define sets to the detail
	 * grid, so subTable must be assigned before any row is validated.
	 */
	public static class MakeGridTable extends GridTable{
		public GridTable subTable;
		public void focusLost(FocusEvent event){
			postPendingValue();
			super.focusLost(event);
		}
		protected String getRowErrorText() {
			String error=super.getRowErrorText();
			if(error!=null)
				return error;
			try {
				// Reports a null idx or type in the detail row; an exception while checking is
				// printed and treated as no error.
				if(subTable.getDataSet().isNull("idx"))
					return "\u5e8f\u53f7\u503c\u8f93\u5165\u4e3a\u7a7a\uff01";
				if(subTable.getDataSet().isNull("type"))
					return "\u7c7b\u578b\u503c\u8f93\u5165\u4e3a\u7a7a\uff01";
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
			return null;
		}
	}
	public static final void define() throws SQLException,DataSetException{
	    TableDataSet makecode = null;
	    ErpdataDataWindow aDataWindow = new ErpdataDataWindow();

		// Anonymous subclass repeating the same focusLost steps as MakeGridTable.
		final MakeGridTable makeGridTbl = new MakeGridTable() {
			public void focusLost(FocusEvent event){
				postPendingValue();
				super.focusLost(event);
		}
	    };
		makeGridTbl.setPromptDeleteRow("\u786e\u8ba4\u5220\u9664\u8be5\u8bb0\u5f55\uff1f");
		// Detail grid whose row check tests tblname and keyfield in the master grid's dataset.
		final GridTable gridtable=new GridTable(){
			protected String getRowErrorText() {
				String error=super.getRowErrorText();
				if(error!=null)
					return error;
				try {
					if(makeGridTbl.getDataSet().isNull("tblname"))
						return "\u8868\u540d\u503c\u8f93\u5165\u4e3a\u7a7a\uff01";
					if(makeGridTbl.getDataSet().isNull("keyfield"))
						return "\u5b57\u6bb5\u540d\u503c\u8f93\u5165\u4e3a\u7a7a\uff01";
				} catch (Exception ex) {
					ex.printStackTrace(Message.out);
				}
				return null;
			}
	    };
	    // Required by MakeGridTable.getRowErrorText, which dereferences subTable.
	    makeGridTbl.subTable=gridtable;
	    // Master rows are the distinct pairs already in makecode; a pair with a null part is
	    // skipped in the loop below.
	    Object [][]list=JDBC.loadCacheableValues("select distinct tblname,keyfield from makecode");
	    makeGridTbl.addColumns(new String [] {"tblname","keyfield"},new String [] {"\u8868\u540d","\u5b57\u6bb5\u540d"});
	    makeGridTbl.getColumn("tblname").setOptions(32768,true);
	    makeGridTbl.getColumn("keyfield").setOptions(32768,true);
	    // The master data is an in-memory TableDataSet filled from the loaded pairs rather than a
	    // query dataset.
	    makecode=new TableDataSet();
	    makecode.addColumn("tblname",Variant.STRING);
	    makecode.addColumn("keyfield",Variant.STRING);
	    makecode.open();
	    if(list!=null&&list.length>0){
	      for(int i=0;i<list.length;i++){
	        if(list[i][0]==null||list[i][1]==null)
	          continue;
	        makecode.insertRow(true);
	        makecode.setString(0,list[i][0].toString());
	        makecode.setString(1,list[i][1].toString());
	        makecode.post();
	      }
	    }
	    // The detail grid takes its :tblname and :keyfield parameters from this dataset, so it
	    // starts from the first pair.
	    makecode.first();
	    makeGridTbl.setDataSet(makecode);
	    aDataWindow.addDataSet(makecode);
	    makeGridTbl.setSaveChangesOnPerRow(true);
	    makeGridTbl.setAutoColumnResizable(true);
	    makeGridTbl.initial();
	    makeGridTbl.insertRowToEmptyDataSet(true);

		gridtable.addColumns(new String [] {"idx","type","ndig","reltable"},new String [] {"\u5e8f\u53f7","\u7c7b\u578b","\u4f4d\u6570","\u53c2\u7167\u503c"});
		TableColumn []tblColumn=gridtable.getTableColumns();
		tblColumn[0].setOptions(32768,true);
		// Labels are listed in the order of the type codes 0 to 3 that generateCode handles:
		// constant, ERPL, SQL, increment.
		tblColumn[1].createShortStringMap (new String [] { "\u5e38\u91cf", "ERPL", "SQL" ,"\u9012\u589e"}) ;
		tblColumn[1].setOptions(33587200,true);
		tblColumn[3].setMutilineTextAidInputer();
	    gridtable.setDatasetTablename ("makecode");
		// The sort on idx below keeps rule rows in the order generateCode concatenates them.
		gridtable.setDatasetQuery("select tblname,keyfield,idx,type,ndig,reltable from makecode where tblname=:tblname and keyfield=:keyfield");
		gridtable.setColumnsFromMaster(new String [] {"tblname","keyfield"},new String [] {"tblname","keyfield"});
		gridtable.setDatasetSortDescriptor(new com.borland.dx.dataset.SortDescriptor(null, new String[] {"idx"}, null, true,false,null));
	    gridtable.setParameterRow(makeGridTbl.getDataSet());
	    gridtable.setAutoColumnResizable(true);
	    gridtable.openQueryDataSet(aDataWindow,false);
		// Registers gridtable as the detail of the master, matched on tblname and keyfield.
		makeGridTbl.addDetail(gridtable,new String[] {"tblname","keyfield"},new String[] {"tblname","keyfield"});

		JSplitPane jSplitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT);
		jSplitPane.setLeftComponent (new ScrollBarPanel (makeGridTbl, 3));
		jSplitPane.setRightComponent (new ScrollBarPanel (gridtable, 3));
		jSplitPane.setDividerLocation (270);

		DataWindow.createSqlInternalFrame(
				aDataWindow, "\u7f16\u7801\u5b9a\u4e49", null,
				jSplitPane, new Table []{makeGridTbl,gridtable}, makeGridTbl) ;
	}
	/**
	 * Left-pads with zeros, e.g. ("7", 3) gives "007"; null becomes all zeros and longer text is
	 * returned unchanged.
	 */
	private static final String objToStr(Object obj,int digit){
		if(obj==null)
			obj="";
		String idx=obj.toString();
		for(int i=idx.length();i<digit;i++)
			idx="0"+idx;
		return idx;
	}
	// doubles single quotes so the value can be placed inside an sql string literal
	private static final String quoteSql(Object value){
		// Example: O'Neil becomes O''Neil; String.valueOf turns null into the text "null".
		String text=String.valueOf(value);
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			if(c=='\'')
				buf.append('\'');
			buf.append(c);
		}
		return buf.toString();
	}
	/**
	 * Delegates with no global variables for ERPL segments.
	 */
	public static final Object generateCode(String tablename,String keyfield,Dictionary dicVar) throws java.sql.SQLException{
		return generateCode(tablename, keyfield,dicVar, null);
	}
	/**
	 * generate code specialed by sqldb table makecode
	 * fields in makecode includes:
	 *			tblname
	 *			keyfield
	 *			idx
	 *			type:0-const,1-erpl,2-sql,3-inc
	 *			ndig: min length of the generated part
	 *			reltable
	 * @param tablename String
	 * @param keyfield String
	 * @param dicVar Dictionary
	 * @param DictGlobalVar Dictionary
	 * @return Object
	 * @throws java.sql.SQLException
	 */
	public static final Object generateCode(String tablename,String keyfield,Dictionary dicVar ,Dictionary DictGlobalVar) throws java.sql.SQLException{
		Object[][] gen = null;

		// Rows come ordered by idx, which is the order their segments are joined.
		String sql="select idx,type,ndig,reltable from makecode where tblname='"+quoteSql(tablename)+"' and keyfield='"+quoteSql(keyfield)+"' order by idx";
		gen=melrarix.util.JDBC.loadCacheableValues(sql);
		if(gen==null||gen.length==0)
			throw new RuntimeException ("\u672a\u5b9a\u4e49 "+tablename+"."+keyfield+" \u7684\u751f\u6210\u89c4\u5219");
		// E.g. "code#2" becomes "code": the full name selects the rule set, and the part before
		// '#' is the column searched for the maximum; a '#' at index 0 is kept.
		int idx=keyfield.indexOf('#');
		if(idx>0)
			keyfield=keyfield.substring(0,idx);
		return generateCode(tablename,keyfield, gen, dicVar,DictGlobalVar) ;
	}
	/**
	 * generate code internal flow code
	 * @param tablename String
	 * @param keyfield String
	 * @param digit int
	 * @param dicVar Dictionary
	 * @return Object
	 * @throws java.sql.SQLException
	 */
	public static final Object generateInternalCode(String tablename,String keyfield,int digit,Dictionary dicVar) throws java.sql.SQLException{
		// A single increment row of width digit with no filter, e.g. digit 4 yields "0001" when no
		// matching code exists.
		Object[][] template=new Object[1][];
		template[0]=new Object[] {new Integer(1),new Integer(3),new Integer(digit),null};
		return generateCode(tablename,keyfield,template,dicVar);
	}
	/**
	 * generate code internal flow code
	 * @param tablename String
	 * @param keyfield String
	 * @param key String
	 * @param digit int
	 * @param dicVar Dictionary
	 * @return Object
	 * @throws java.sql.SQLException
	 */
	public static final Object generateCode(String tablename,String keyfield,String key,int digit,Dictionary dicVar) throws java.sql.SQLException{
		// Constant key, then increment; e.g. key "PO", digit 3 builds "PO___", an existing max
		// "PO041" gives "PO042", and none gives "PO001".
		Object[][] template=new Object[2][];
		template[0]=new Object[] {new Integer(1),new Integer(0),new Integer(key.length()),key};
		template[1]=new Object[] {new Integer(2),new Integer(3),new Integer(digit),null};
		return generateCode(tablename,keyfield,template,dicVar);
	}
	public static final Object generateCode(String tablename,String keyfield,Object[][] gen,Dictionary dicVar) throws java.sql.SQLException{
		return generateCode(tablename, keyfield,gen, dicVar, null);
	}
	/**
	 * generate code specialed by object[][] template
	 * array item sequence of <object[idx]>item template
	 * 		0 - idx<number>
 	 *		1 - type<short>:0-const,1-erpl,2-sql,3-inc
 	 *		2 - digit<numeric>: may nil, min length of the generated part
 	 *		3 - valueDesc<string>: may nil, value or rule of the part
	 * @param tablename String
	 * @param keyfield String
	 * @param gen Object[][]
	 * @param TacVar Dictionary
	 * @param DictGlobalVar Dictionary
	 * @return Object
	 * @throws java.sql.SQLException
	 */
	public static final Object generateCode(String tablename,String keyfield,Object[][] gen,  Dictionary TacVar ,Dictionary DictGlobalVar) throws java.sql.SQLException{
		String errmsg=tablename+"."+keyfield+" \u7684\u751f\u6210\u89c4\u5219\u9519\u8bef";
		Object ret = null;
		int idxInc=0;
		String where_includes=null;
		char [][]filters=null;
		for(int i=0;i<gen.length;i++){
			int type = ((Number) gen[i][1]).intValue() ;
			// A null ndig means no minimum length.
			int digit= gen[i][2]!=null?((Number)gen[i][2]).intValue():0;
			String field=Utilities.getAsString(gen[i][3]);
			// Macros in the rule text are replaced from TacVar before the segment is evaluated.
			if(TacVar!=null&&field!=null)
				field=Utilities.macroReplace(field,TacVar,'\0','\0',true);
			Object value=null;
			switch(type){
				case 0://const
					value=field.trim();
					break;
				case 1://erpl
					// Parsed and executed by Tac with the global variables; a false parse result
					// shows an error dialog and makes the whole result null.
					Tac tac = new Tac();
					tac.addDefaultGlobalVar(DictGlobalVar);
					try{
						if(!tac.yaccParse(field)){
							Message.showErrorDialog("\u9519\u8bef", "\u751f\u6210\u89c4\u5219\u5b57\u6bb5\u503c\u6709\u9519\u8bef\uff01");
							return null;
						}
					}
					catch(Exception e){
						Message.showErrorDialog("\u9519\u8bef", "\u751f\u6210\u89c4\u5219\u5b57\u6bb5\u503c\u6709\u9519\u8bef\uff01");
					}
					tac.execute();
					value=tac.getExprValue();
					break;
				case 2://sql: field must be text in sql sentence
					value=melrarix.util.JDBC.sqlSelect1(field);
					break;
				case 3://inc
					// Placeholder of digit underscores; in the LIKE pattern below each one matches
					// a single character, and together they mark the span replaced by the
					// incremented number.
					value="";
					for(int n=0;n<digit;n++)
						value+="_";
					idxInc++;
					if(field!=null){
						// E.g. "status='A' CODEDIGSET=AZ09,09": the comma-separated pieces after
						// the marker become per-position character-range filters, and the text
						// before it becomes an extra WHERE condition. filters[0] applies to the
						// rightmost position, because numberInc works on reversed characters.
						int idx=field.indexOf("CODEDIGSET=");
						if(idx >= 0)
						{
							String []pieces=Utilities.splitString(field.substring(idx+11).trim(),',');
							filters=new char[pieces.length][];
							for(int k=0;k<pieces.length;k++)
								filters[k]=pieces[k].toCharArray();
							field=field.substring(0,idx);
						}
						where_includes=field.trim();
					}
					break;
				default://unknown type is skipped
					continue;
			}
			if(value==null)
				value="";
			// Padding applies to any short segment; the increment placeholder already has exactly
			// this width.
			if(digit>0){//with min length limitation
				String str=value.toString();
				if(str.length()<digit)
					value=objToStr(str, digit);
			}
			// The first segment is kept as-is, so a lone segment may stay a non-string; later
			// segments force string concatenation.
			if(ret==null)
				ret=value;
			else
				ret=ret+value.toString();
		}
		// Only one increment segment per rule set is accepted.
		if(idxInc>1)
			throw new RuntimeException (errmsg+":\u4e0d\u80fd\u542b\u591a\u4e2a\u9012\u589e\u57df");
		else
		if(idxInc==1){
			// E.g. "select max(code) from t where code like 'PO___' and (status='A')".
			String query="select max("+keyfield+") from "+tablename;
			String where=null;
			if(ret!=null)
				where=" where "+keyfield+" like '"+quoteSql(ret)+"'";
			if(where_includes!=null&&where_includes.length()>0){
				if(where==null)
					where=" where "+where_includes;
				else
					where+=" and ("+where_includes+")";
			}
			if(where!=null)
				query+=where;
			Object max_inc=melrarix.util.JDBC.sqlSelect1(query);
			// A non-string maximum, such as a number, leaves the underscores in the result.
			if(max_inc == null || max_inc instanceof String)
			{
				if(ret instanceof String && ((String)ret).indexOf('_') >= 0)
				{
					// The span runs from the first to the last underscore of the whole code, so an
					// underscore in a constant segment widens it.
					int ix = ((String)ret).indexOf('_') ;
					int lastix = ((String)ret).lastIndexOf('_') ;
					String inc = null ;
					if(max_inc instanceof String)
					try
					{
						// Takes the existing maximum's characters at the same positions; if the
						// maximum is shorter, the exception leaves inc null.
						inc = ((String)max_inc).substring(ix, lastix+1) ;
					}
					catch(Exception ex)
					{
						ex.printStackTrace() ;
					}
					// Without filters a missing start becomes "0" and is incremented to ...001;
					// with filters a null inc makes numberInc return the filters' first characters
					// unincremented.
					if(filters == null && inc == null)
						inc = "0" ;

					ret = ((String)ret).substring(0, ix) + numberInc(inc, filters, lastix + 1 - ix)
						 + ((String)ret).substring(lastix + 1) ;
				}
			}
		}
		return ret;
	}
	/**
	 * Reverses the text so index 0 is the least significant position, increments it, then reverses
	 * it back.
	 */
	public static final String numberInc(String inc, char [][]filters, int length)
	{
		char []chrs ;
		if(inc != null)
		{
			int len = inc.length() ;
			chrs = new char[len] ;
			for(int i = 0;i < len; ++ i) chrs[i] = inc.charAt(len - 1 - i) ;

			chrs = numberInc(chrs, filters, length) ;
		}
		else
			chrs = numberInc((char [])null, filters, length) ;

		length = chrs.length ;
		for(int i = 0 ; i < length >> 1; ++ i)
		{
			char chr = chrs[i]  ;
			chrs[i] = chrs[length - 1 - i] ;
			chrs[length - 1 - i] = chr ;
		}

		return new String(chrs) ;
	}
	public static final char [] numberInc(char []values, char [][]filters, int length)
	{
		// Taken before extension: empty input is only filled with start characters, never
		// incremented.
		boolean isempty = values == null || values.length == 0 ;
		// Shorter input is extended with zero characters on the high side; longer input keeps its
		// length.
		if(values == null || length > values.length)
		{
			char []newvs = new char[length] ;
			if(values != null)
			{
				System.arraycopy(values, 0, newvs, 0, values.length) ;
			}
			values = newvs ;
		}
		// Any character at or below 0x20, including the zero padding, becomes the position's first
		// filter character or '0'.
		for(int i = 0;i < values.length; ++i)
			if(values[i] <= 0x20)
			{
				char c = (filters == null || i >= filters.length || filters[i] == null || filters[i].length <= 0)  ? '0' : filters[i][0] ;
				values[i] = c ;
			}
		if(isempty)
			return values ;

		// Ripple carry that stops at the first position without a carry; a carry out of the top
		// position is dropped, so "999" becomes "000".
		for(int i = 0;i < values.length; ++i)
		{
			int newc = inc(values[i], (filters == null || i >= filters.length) ? null : filters[i]) ;
			// The low byte keeps the wrapped character whether or not a carry occurred.
			values[i] = (char)(newc & 0x00ff) ;
			if(newc < 256)
				break ;
		}
		return values ;
	}
	// filters holds pairs of char ranges; a result of 256 or more means a carry to the next position
	private static final int inc(char c, char []filters)
	{
		// Without a filter, '9' steps to ':', reported as 0x130, whose low byte is '0' plus a
		// carry; other characters just step, e.g. 'A' to 'B'.
		if(filters == null || filters.length == 0)
		{
			c ++ ;
			return c != ':' ? c : 0x0130 ;
		}
		// Filters must come in low/high pairs.
		if( (filters.length & 0x0001) != 0)
			throw new IllegalArgumentException() ;

		// Each pair is inclusive; at a pair's high end the character moves to the next pair's low
		// end, and after the last pair it wraps to the first low end with a carry. E.g. "AZ09":
		// 'Z' to '0', '9' to 'A' with a carry. A character outside every range reaches the
		// exception below.
		for(int i = 0; i < filters.length; i += 2)
		{
			if(c >= filters[i] && c < filters[i + 1])
				return c + 1 ;
			if(c == filters[i + 1])
			{
				return i != filters.length - 2 ? filters[i + 2] : 256 + filters[0] ;
			}
		}
		throw new IllegalArgumentException() ;
	}
}
