/*
 * Decides, row by row, whether a DataExpress data set keeps or hides each row, using one of
 * several tests chosen by filterId. Constructors and setters set the mode, column, code pattern,
 * level limit, bit mask, compare value or column/substring pairs, and all must be set before the
 * data set calls filterRow. filterRow sends each row to likeCodePtn, levlCodeMatch or match, or
 * runs a column test inline, and then adds or ignores the row. An exception while reading the row
 * is printed, and the row is kept.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.Variant;

import melrarix.table.CodeNameMap;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class ErpRowFilter implements RowFilterListener {
	// filterId: 1 likeCodePtn, 2 likeCodePtn and levl, 3 column & property, 4 column == equalValue,
	//           5 column != codePtn, 6 levl and ymdeprecated, 7 likeCodePtn and filters, 100 sub codes of codePtn
	private int filterId;
	private String codePtn, columnName;
	/**
	 * Highest level accepted by levlCodeMatch; a row whose level is greater is rejected.
	 */
	private int  levlid = 0;
	private int  property=0;
	private int  equalValue;
	private Table table;
	/**
	 * Each entry is {columnId, text}; match needs every entry to hold, and the constructor that
	 * takes a Table is needed when any columnId starts with ','.
	 */
	public Object [][] filters;
	/**
	 *  Codes whose prefixes are also accepted by levlCodeMatch.
	 */	
	private String [] codePtns;
	/**
	 * One Variant is reused for every column read, so a value read from it holds only until the
	 * next getVariant call.
	 */
	private Variant variant = new Variant();

	public void setCodePtn(String ptn) {  codePtn = ptn;  }
	public void setCodePtns(String[] codePtns) {  this.codePtns = codePtns;  }
	public void setCodePtn(String ptn, Object[][] filters) {
        this.codePtn=ptn;
        this.filters=filters;
     }
	public void setColumnName(String columnName) {
          this.columnName = columnName;
	}
	public void setLevlid(int levlid) {
		this.levlid = levlid;
	}
	public void setEqualValue(int equalValue) {
		this.equalValue = equalValue;
	}
	public String getCodePtn()  {        return codePtn;         }
	public ErpRowFilter(int filterId, String columnName, String codePtn) {
		this.filterId = filterId;
		this.columnName = columnName;
		this.codePtn = codePtn;
	}
	public ErpRowFilter(int filterId, String columnName) {
		this.filterId = filterId;
		this.columnName = columnName;
	}
        public  ErpRowFilter(int filterId, String columnName, Table table, Object[][] filters){
           this.filterId = filterId;
           this.columnName = columnName;
           this.table = table;
           this.filters = filters;
       }

	public ErpRowFilter(int filterId, String columnName, int property) {
		this.filterId = filterId;
		this.columnName = columnName;
		this.property = property;
	}
	public ErpRowFilter(int filterId)  {	this.filterId = filterId;    }
	/**
	 * A negative filterId or a null columnName keeps the current value, so either one can be
	 * changed alone.
	 */
	public void setRowFilter(int filterId, String columnName) {
		if (filterId >= 0) this.filterId = filterId;
		if (columnName != null) this.columnName = columnName;
	}
    // a column id starting with ',' is matched against the column's code name
    private boolean match(ReadRow row){
        // No filters means every row passes.
        if(filters==null) return true;
        boolean match = true;
        for(int i=0;i<filters.length;i++){
            String colId=(String) filters[i][0];
            boolean bFlag=false;
            // For ",dept", the leading comma is removed and the row's code is turned into its name
            // through the column's CodeNameMap before testing.
            if(colId.charAt(0)==','){
                bFlag=true;
                colId=colId.substring(1);
            }
            String rowCode = null;
            try {
                rowCode = row.getString(colId);
            } catch (Exception ex) {
                ex.printStackTrace(Message.out);
            }
            if(bFlag){
                TableColumn col1=table.getColumn(colId);
                CodeNameMap map=col1.getCodeNameMap();
                String name=null;
                if(map!=null){
                  if((col1.options&0x400)!=0)
                      name=Utilities.findFullname(map, rowCode);
                  else
                      name=map.getNameByCode(rowCode);
                }
                // The name must contain the filter text; when there is no map or no name, the row
                // fails.
                if(name==null||name.indexOf((String) filters[i][1])<0)  match = false;

            }
            else if(colId.endsWith("code")){
                // Columns whose id ends in "code" use a prefix test: filter "01" accepts "0105"
                // and rejects "1001"; other columns accept the text anywhere in the value.
                if(rowCode==null||!rowCode.startsWith((String) filters[i][1]))
                    match=false;
            } else if(rowCode==null||rowCode.indexOf((String) filters[i][1]) < 0)
                match = false;
            if(!match) break;
        }
        return match;
    }
	public boolean levlCodeMatch(String code, int codelevl) {
		// Without codePtns, the code must fit codePtn and its level must be at most levlid.
		if (codePtns == null  || codePtns.length == 0) {
			if (likeCodePtn(code) && codelevl <= levlid)
				return true;
			else
				return false;
		}
		if (codelevl > levlid)
			return false;
		if (likeCodePtn(code)) return true;
		// When codePtn rejects the code, a prefix of any codePtns entry still passes: code "01"
		// against entry "0103" compares "01" with "01" and matches, while code "0104" is rejected.
		for (int i = 0; i < codePtns.length; i++) {
			int codenumber = code.length();
			if (codenumber <= codePtns[i].length()) {
				String ptn = codePtns[i].substring(0, codenumber);
				if (code.equals(ptn)) {
					return true;
				}
			}
		}
		return false;
	}

	public void filterRow(ReadRow row, RowFilterResponse response) {
		boolean match = true;
		try {
			if (filterId == 1) {
				match = likeCodePtn(row.getString(columnName));
			} else if (filterId == 2) {
			       // A null level is read as 0, so it always passes the levlid limit when levlid
			       // is zero or more.
			       row.getVariant("levl", variant);
			       int levl=variant.isNull()?0:variant.getAsInt();
                               match = levlCodeMatch(row.getString(columnName), levl);
			} else if (filterId == 3) {
				row.getVariant(columnName, variant);
				int value = variant.isNull()?0:variant.getAsInt();
				// The row passes when its integer value shares any bit with property; a null value
				// is read as 0 and fails.
				match = (value & property) != 0;
			} else if (filterId == 4) {
				row.getVariant(columnName, variant);
				int value = variant.isNull()?0:variant.getAsInt();
				match=(value==equalValue);
			} else if (filterId == 5) {
				row.getVariant(columnName, variant);
				match = !codePtn.equals(variant.getString());
			} else if (filterId == 6) { //levlCodeMatch, ymdeprecated
			       row.getVariant("levl", variant);
			       int levl=variant.isNull()?0:variant.getAsInt();
				row.getVariant("ymdeprecated", variant);
				// With equalValue 5, ymdeprecated 5 is rejected and 6 goes on to the level test;
				// rows with no ymdeprecated are never rejected by this step.
				match = (variant.isNull()||variant.getAsInt()>equalValue);
				if(match)
	                                         match = levlCodeMatch(row.getString(columnName), levl);
			} else if (filterId == 7) { // likeCodePtn && match
				match = (likeCodePtn(row.getString(columnName)) && match(row));
			} else if (filterId == 100) {
				String vcode = row.getString(columnName);
				// Keeps only codes that are strictly longer than codePtn and start with it: for
				// codePtn "01", "0101" passes and "01" and "02" fail; an empty codePtn keeps every
				// row.
				if(codePtn!=null&&codePtn.length()!=0) match=vcode!=null&&vcode.startsWith(codePtn)&&vcode.length()>codePtn.length();
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		// The match value starts as true, so an unknown filterId or an exception keeps the row.
		if (match) {
			response.add();
		} else {
			response.ignore();
		}
	}
	boolean likeCodePtn(String code) {
		// An empty or null pattern accepts every code.
		if (codePtn == null || codePtn.length() <= 0)	return true;
		return Utilities.likeOneOf(code, codePtn, false);

	}
}
