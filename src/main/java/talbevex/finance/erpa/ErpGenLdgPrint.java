/*
 * Prints a general ledger with one section per group of code values. The constructor turns the
 * parameter codes into per-column filters and a shared SQL filter, and creates an in-memory
 * balance table sorted on the group columns. initPrint fills that table with opening balances,
 * taken from the balance table and then from vouchers, and opens a voucher query grouped by month
 * for the requested month range. On its first call it also defines the macros and loads the print
 * format. The print framework then pulls rows through doLoadRow, which interleaves balance rows
 * and monthly voucher rows in group-key order. onBeginGroup and onPrintDetailRow keep running
 * balance, debit and credit totals in theValue, which the macros expose; printLdg runs initPrint
 * and preparePrint once per combination of comma-listed codes.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import melrarix.print.Print;
import melrarix.table.CodeNameMap;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataSetCodeNameMap;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

public class ErpGenLdgPrint extends Print {
	/**
	 * Last month whose figures come from the balance table; vouchers after it and before month1
	 * are merged in as opening movement. It is month1-1 unless dlgOption bit 8 is set, in which
	 * case ErpPubl.getMaxSettledMonth supplies it.
	 */
	int maxSettledMonth;
	Object[] codeFilters;	// 科目值，String或String[]
	String blcGroupStr;		// 余额行的组键串
	String ivoGroupStr;		// 凭证行的组键串
	String[] sortColumn;	// List排序的字段名,与codeFilters顺序对应
	
	/**
	 * Print-framework tags for the ledger result set and for blcDataSet; -1 means not yet
	 * registered, and initPrint uses this to register once and reuse the tag afterwards.
	 */
	int ldgTag = -1;
	int blcTag = -1;
	/**
	 * One row per group key: columns code0..codeN-1, dc, then debit, credit and balance for each
	 * entry of ErpPubl.nameBalanceField, sorted on the code columns so it can be walked in step
	 * with the ordered ledger query.
	 */
	TableDataSet blcDataSet;
    ResultSet ldgResultSet;	// 分类帐结果集,见initPrint()
    /**
     * Filter shared by every query: the year, an optional bcode restriction for the current user,
     * and LIKE filters on codes that are not group columns; initPrint appends the group filters to
     * copies of it.
     */
    String where;
    
    /**
     * Shared 'a' table, searched by acode to read an account's dc direction.
     */
    DataSet acodeDataSet;
    /**
     * Position of 'a' in codeSort; stays 0 when 'a' is not a group column.
     */
    int jACodeIndex;
    /**
     * Per group column, the tag of a registered CodeNameMap, or -1 when the column gets no name
     * map; filled by defineLdgMacro.
     */
    int codeTag[];

    private Variant variant = new Variant();
    private BigDecimal zeroBigDecimal = new BigDecimal(0.0);
    
    /**
     * 余额方向，1为借
     */
    public int theDC = 1;
    
    /**
     * theVMonth is the month of the current ledger row and -1 on a balance row; oldVMonth records
     * the month at the last group start.
     */
    public int theVMonth, oldVMonth;	// 月
    /**
     * 当前组键串
     */
    public String theGroupStr = "", oldGroupStr = null;
    /**
     * theGroupStr split at commas, one code per group column, with the leading comma dropped.
     */
    public String[] theGroupStrs;
    
    /**
     * 各分组编码的提示名
     */
    public String[] codeTitle;
    
    /**
     * 各金额字段的余额、借方累计、贷方累计
     */
    public BigDecimal[][] theValue;
    
    public int theTag;		// 当前行来源：ldgTag或blcTag
    
    /**
     * 余额数据集、凭证结果集是否还有当前行
     */
    public boolean bBlc0, bIVoucher;    
 
	/**
	 * bPrintBlc0 is true only on a balance row and bPrintDetail only on a ledger row; __doLoadRow
	 * sets both for the print format to test.
	 */
	public boolean bPrintBlc0, bPrintDetail;
	public boolean printPNpg;

	private ErpLdgPrint.SnaLdgParm ldgParm;
	
	// SELECT tcode , tname from s_attr ORDER BY tcode
	private CodeNameSortedArray gcodeAttrCodeNameMap;
	
	/**
	 * Builds the per-column filters from codeSort and code[]: letters a to z index code[0..25],
	 * and digits from '1' index code[26] onward. It then creates blcDataSet and adds the filters
	 * for codes that are not group columns.
	 */
	public ErpGenLdgPrint(ErpLdgPrint.SnaLdgParm _ldgParm){
		super(null);
		ldgParm = _ldgParm;
		codeTitle = ldgParm.codeTitle;
		
		// Three slots per amount field: [0] running balance, [1] debit total, [2] credit total.
		theValue = new BigDecimal[ErpPubl.nameBalanceField.length][3];
		
		where = new StringBuffer().append("(year=").append(_ldgParm.year).append(")").toString();
		
		int i, len = _ldgParm.codeSort.length();
		codeFilters = new Object[len];
		sortColumn = new String[len];
        for(i = 0; i < len; i++){
			char c = _ldgParm.codeSort.charAt(i);

			String value;
			// Maps a group character to its code slot: for example 'c' reads code[2], and '2'
			// reads code[27].
			if(c >= 'a' && c <= 'z'){
				value = _ldgParm.code[c - 'a'];
			}else{
				value = _ldgParm.code[26 + c - '1'];
			}
			if(c == 'a'){
				jACodeIndex = i;
			}
			
			// An empty filter becomes "%", meaning all codes; in initPrint this makes the full
			// column a group key.
			if(value == null || value.trim().length() <= 0){
				value = "%";	// 全部
			}
			// A comma after the first character turns the filter into a String[] of alternatives,
			// which printLdg later runs one at a time; a leading comma leaves it a single string.
			if(value.indexOf(',') > 0){
				codeFilters[i] = Utilities.splitString(value, ',');
			}else{
				codeFilters[i] = value;
			}
		}
			
		try{
			acodeDataSet = ErpPubl.getSharedTblDataSet('a');
			// With dlgOption bit 8 clear, all months before month1 count as settled, so no
			// vouchers are merged into the opening balance.
			if((_ldgParm.dlgOption & 8)==0){
				maxSettledMonth = _ldgParm.month1 - 1;
			}else{
				maxSettledMonth = ErpPubl.getMaxSettledMonth(_ldgParm.year, _ldgParm.month1, "<", _ldgParm.code[1]);
			}
			
			blcDataSet = new TableDataSet();
			// Group columns are named code0, code1, and so on, matching the "as code<i>" aliases
			// in the voucher queries, so the same names read both sources.
			for(i = 0; i < len; i++){
				sortColumn[i] = new StringBuffer().append("code").append(i).toString();
				blcDataSet.addColumn(sortColumn[i], Variant.STRING);
			}
			blcDataSet.addColumn("dc", Variant.INT);
			for(i = 0; i < ErpPubl.nameBalanceField.length; i++){
				blcDataSet.addColumn(new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("debit").toString(), Variant.BIGDECIMAL);
				blcDataSet.addColumn(new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("credit").toString(), Variant.BIGDECIMAL);
				blcDataSet.addColumn(new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("balance").toString(), Variant.BIGDECIMAL);
			}
			// Sorting on the group columns gives the balance rows the order that _doLoadRow
			// compares against the ledger query's order by.
			blcDataSet.setSort(new SortDescriptor(null, sortColumn, null, true, false, null));
			blcDataSet.open();
		}catch(Exception e){
			// A failure here is only logged; construction goes on with whatever columns were
			// added.
			e.printStackTrace(Message.out);
        }
		
		// 按当前用户的bcode过滤
		if(ErpConfig.getKeepVouByBCodeLevl() > 0 && ErpConfig.curUserBCode != null){
			// Builds one "bcode like '<code>'" term per value of the user's bcode setting, joined
			// with OR.
			String ucodeWhere = Utilities.filterFormat(" OR ", "bcode like '%0%'", null, ErpConfig.curUserBCode);
			where = new StringBuffer(where).append(" and (").append(ucodeWhere).append(")").toString();
		}
		
		// Codes that are not group columns only restrict rows. Letters map to <c>code and digits
		// to gattr<c>, and "%" or empty adds no condition.
		for(i = 0; i < _ldgParm.code.length; i++){
			// Inverse of the constructor's mapping: slot 27 gives '2'.
			char c = i < 26 ? (char)('a' + i) : (char)('1' + i - 26);
			if(_ldgParm.codeSort != null && _ldgParm.codeSort.indexOf(c) >= 0){
				continue;
			}
			
			String a = c >= 'a' && c <= 'z' ? new StringBuffer().append(c).append("code").toString() : new StringBuffer("gattr").append(c).toString();
			String s = _ldgParm.code[i];
			if(s == null || s.equals("")){
				s = "%";	// 全部
			}
			if(!s.equals("%")){
				String ucodeWhere = Utilities.filterFormat(" or ", new StringBuffer(a).append(" like '%0%'").toString(), null, s);
				where = new StringBuffer(where).append(" and (").append(ucodeWhere).append(")").toString();
			}
		}
	}

	/**
	 * Builds three queries: sqlBlc reads settled balances, sqlIvoBlc reads voucher movement
	 * between the settled month and month1, and sqlLdg reads monthly voucher totals from month1 to
	 * month2. It loads the first two into blcDataSet and opens the third as the ledger result set.
	 * Each codeFilters entry must already be a single String here, which printLdg ensures.
	 */
	void initPrint() throws DataSetException, SQLException{
		oldGroupStr = null;
		// The first call registers blcDataSet with the print framework; later calls only clear its
		// rows, so a repeated run starts with no stale balances.
		if(blcTag < 0){
			blcTag = setRwObjectFromDataSet(blcDataSet);
		}else{
            blcDataSet.deleteAllRows();
		}
		
		String sqlBlc, sqlBlcGroupBy;
		String sqlIvoBlc, sqlIvoBlcGroupBy;
		sqlBlc = sqlBlcGroupBy = sqlIvoBlc = sqlIvoBlcGroupBy = "";
		String whereBlc = where;
		String whereIvo = where;
		
		String orderBy;
		String sqlLdg;
		sqlLdg = orderBy = "";
		
		// For each group column, builds the select, group by and order by items and the matching
		// filter for both the balance and voucher tables.
		for(int i = 0; i < codeFilters.length; i++){
			// 具体化科目字段
			String column;
			char c=ldgParm.codeSort.charAt(i);
			if(c >= 'a' && c <= 'z'){
				column = new StringBuffer().append(c).append("code").toString();
			}else{
				column = new StringBuffer("gattr").append(c).toString();
			}
			
			// 科目匹配条件
			String s = (String)codeFilters[i];
			
			if(i != 0){
				sqlBlc = new StringBuffer(sqlBlc).append(",").toString();
				sqlIvoBlc = new StringBuffer(sqlIvoBlc).append(",").toString();
				sqlBlcGroupBy = new StringBuffer(sqlBlcGroupBy).append(",").toString();
				sqlIvoBlcGroupBy = new StringBuffer(sqlIvoBlcGroupBy).append(",").toString();
				orderBy = new StringBuffer(orderBy).append(",").toString();
			}
			
			// A filter ending in % groups by the whole column and filters only when it is more
			// than "%". For example, "10%" groups by full acode, restricted to acode like '10%'.
			if(s.endsWith("%")){
				String col = new StringBuffer("balance.").append(column).toString();
				sqlBlc = new StringBuffer(sqlBlc).append(col).toString();
				sqlBlcGroupBy = new StringBuffer(sqlBlcGroupBy).append(col).toString();

				col = new StringBuffer("ivoucher.").append(column).toString();
				sqlIvoBlcGroupBy = new StringBuffer(sqlIvoBlcGroupBy).append(col).toString();
				sqlIvoBlc = new StringBuffer(sqlIvoBlc).append(col).append(" as code").append(i).toString();
				
				if(!s.equals("%")){
					whereBlc = new StringBuffer(whereBlc).append(" and (balance.").append(column).append(" like '").append(s.replace("'", "''")).append("')").toString();
					whereIvo = new StringBuffer(whereIvo).append(" and (ivoucher.").append(column).append(" like '").append(s.replace("'", "''")).append("')").toString();
				}
			}else{
				// A filter without a trailing % groups by the leading n characters, so sub-codes
				// roll up into the given code. For example, filter "1001" groups by left(acode,4),
				// restricted to acode like '1001%'.
				int n = s.length();
				
				String col = JDBC.sqlLeftFunction(new StringBuffer("balance.").append(column).toString(), n);
				sqlBlc = new StringBuffer(sqlBlc).append(col).toString();
				sqlBlcGroupBy = new StringBuffer(sqlBlcGroupBy).append(col).toString();
				
				col = JDBC.sqlLeftFunction(new StringBuffer("ivoucher.").append(column).toString(), n);
				sqlIvoBlcGroupBy = new StringBuffer(sqlIvoBlcGroupBy).append(col).toString();
				sqlIvoBlc = new StringBuffer(sqlIvoBlc).append(col).append(" as code").append(i).toString();
				
				whereBlc = new StringBuffer(whereBlc).append(" and (balance.").append(column).append(" like '").append(s.replace("'", "''")).append("%')").toString();
				whereIvo = new StringBuffer(whereIvo).append(" and (ivoucher.").append(column).append(" like '").append(s.replace("'", "''")).append("%')").toString();
			}
			// order by uses column positions 1..N, so the ledger rows come out in group-column
			// order and then by month.
			orderBy = new StringBuffer(orderBy).append(i + 1).toString();
		}
		
		sqlBlc = new StringBuffer("select ").append(sqlBlc).toString();
		sqlIvoBlc = new StringBuffer("select ").append(sqlIvoBlc).toString();
		// The ledger select reuses the voucher select list, adding month, and so starts with the
		// same code<i> aliases.
		sqlLdg = new StringBuffer(sqlIvoBlc).append(",month").toString();
		for(int i = 0; i < ErpPubl.nameBalanceField.length; i++){
			String balanceField = ErpPubl.nameBalanceField[i];
			sqlBlc = new StringBuffer(sqlBlc).append(",sum(").append(balanceField).append("debit),sum(").append(balanceField).append("credit)").toString();
			
			// The balance term is weighted by dc; when maxSettledMonth is positive it is also
			// multiplied by the JDBC.sql01Function expression built on month and maxSettledMonth.
			if(maxSettledMonth > 0){
				sqlBlc += (",sum(" + balanceField + "balance*dc*" + JDBC.sql01Function("month", maxSettledMonth) + ")");
			}else{
				sqlBlc += (",sum(" + balanceField + "balance*dc)");
			}
			// vdc is split into debit and credit by (vdc+1)/2 and (1-vdc)/2: vdc=1 gives factors 1
			// and 0, and vdc=-1 gives 0 and 1. Database type 1 writes this division with the
			// backslash operator.
			if(JDBC.currentDatabaseType == 1){
				sqlIvoBlc += (",sum(" + balanceField + "*((vdc+1)\\2)),sum(" + balanceField + "*((1-vdc)\\2))");
				sqlLdg += (",sum(" + balanceField + "*((vdc+1)\\2)) as " + balanceField + "debit,sum(" + balanceField + "*((1-vdc)\\2)) as " + balanceField + "credit");
			}else{
				sqlIvoBlc += (",sum(" + balanceField + "*((vdc+1)/2)),sum(" + balanceField + "*((1-vdc)/2))");
				sqlLdg += (",sum(" + balanceField + "*((vdc+1)/2)) as " + balanceField + "debit,sum(" + balanceField + "*((1-vdc)/2)) as " + balanceField + "credit");
			}
		}
		
		// When the user's account filter is present, the voucher queries also join acode so the
		// filter's columns are available; the balance query always joins acode.
		String ucodeWhere = ErpPubl.getUCodeFilterWhere('a', false);
		sqlBlc = new StringBuffer(sqlBlc).append(" from balance,acode where (balance.acode=acode.acode) and (month<=").append(maxSettledMonth).append(") and ").append(whereBlc).toString();
		if(ucodeWhere != null){
			sqlIvoBlc = new StringBuffer(sqlIvoBlc).append(" from ivoucher,acode where (ivoucher.acode=acode.acode) and (month>").append(maxSettledMonth).append(") and (month<").append(ldgParm.month1).append(") and ").append(whereIvo).append(" and ").append(ucodeWhere).toString();
			sqlLdg = new StringBuffer(sqlLdg).append(" from ivoucher,acode where (ivoucher.acode=acode.acode) and (month>=").append(ldgParm.month1).append(") and (month<=").append(ldgParm.month2).append(") and ").append(whereIvo).append(" and ").append(ucodeWhere).toString();
		}else{
			sqlIvoBlc = new StringBuffer(sqlIvoBlc).append(" from ivoucher where (month>").append(maxSettledMonth).append(") and (month<").append(ldgParm.month1).append(") and ").append(whereIvo).toString();
			sqlLdg = new StringBuffer(sqlLdg).append(" from ivoucher where (month>=").append(ldgParm.month1).append(") and (month<=").append(ldgParm.month2).append(") and ").append(whereIvo).toString();
		}
 
		// 余额表也按用户科目权限过滤
		if(ucodeWhere != null){
			sqlBlc = new StringBuffer(sqlBlc).append(" and ").append(ucodeWhere).toString();
		}
		
		sqlBlc = new StringBuffer(sqlBlc).append(" group by ").append(sqlBlcGroupBy).toString();
		sqlIvoBlc = new StringBuffer(sqlIvoBlc).append(" group by ").append(sqlIvoBlcGroupBy).toString();
		
		// With dlgOption bit 8 clear, only voucher rows whose kept value is set and non-zero reach
		// the ledger.
		if((ldgParm.dlgOption & 8)==0){
			sqlLdg = new StringBuffer(sqlLdg).append(" and (kept is not null) and (kept<>0)").toString();
		}
		// Grouping by month and then the group columns yields one ledger row per group and month.
		sqlLdg = new StringBuffer(sqlLdg).append(" group by month,").append(sqlIvoBlcGroupBy).append(" order by ").append(orderBy).append(",month").toString();
		
		// 读取期初余额
		loadBlcDataSet(sqlBlc, sqlIvoBlc);
        
        boolean rebuilt = true;
		/**
		 *   分类帐结果集,第一次调用此函数时被建立,以后只是重设SQL
		 */
		if(ldgTag < 0){
			// The first run creates the result set from SQL; later runs close the objects at
			// ldgTag..ldgTag+2 and rebind the same tag to the new SQL, which keeps the macros and
			// format bound to the tag valid.
			ldgTag = setRwObjectFromSql(sqlLdg, null);
		}else{
			rebuilt = false;
			closeRwObject(ldgTag, ldgTag+2);
			setRwObjectFromSql(ldgTag, null, sqlLdg, null);
		}
		ldgResultSet = (ResultSet) getRwObject(ldgTag);
			
		// Macros and the print format are set up only on the first run, since they refer to tags
		// that later runs reuse.
		if(rebuilt){
			defineLdgMacro();	// 首次执行时生成宏
			loadFromDef(1, 1, ldgParm.printFmt);
		}
	}
    /**
     * 为某科目级别查询科目名，若无则返回空串
     */
    public String getName(int nIdx, String code){
		// Returns "" when the column has no name map or the code is not found, so a format can
		// print the result directly.
		if(nIdx < 0 || nIdx > codeTag.length){
			return "";
		}
		int tag = codeTag[nIdx];
		if(tag < 0){
			return "";
		}
		CodeNameMap codeNameMap = (CodeNameMap)getRwObject(tag);
		if(codeNameMap == null){
			return "";
		}
		String s = codeNameMap.getNameByCode(code);
		return s != null ? s : "";
	}
    
	/**
     * 返回某科目的全名
     * @param nIdx int
     * @param code
     * @return 返回科目全名，若无则返回空串
     */
	public String getFullName(int nIdx, String code) {
		// Full names are built from parent codes only when the code table has levels. The sum of
		// codelen over levels above 0 decides this: 0 or no result uses the plain name.
		if(nIdx < 0 || nIdx > codeTag.length){
			return "";
		}
		int tag = codeTag[nIdx];
		if(tag < 0){
			return "";
		}
		
		CodeNameMap codeMap = (CodeNameMap)getRwObject(tag);
		if(codeMap == null){
			return "";
		}
		String sqlCodeLen = new StringBuffer().append("select sum(codelen) from ").append("codelevl,tbldef")
				.append(" where codelevl.tblid=tbldef.tblid")
				.append(" and tbldef.tblname='").append(ldgParm.codeSort.charAt(nIdx)).append("code'")
				.append(" and levlid>0").toString();
		
		Object i = null;
		try{
			i = JDBC.sqlSelect1(sqlCodeLen);
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}
		int iLen = i != null ? ((Number)i).intValue() : 0;
		String fullname;
		if(iLen <= 0){
			// 不依级别分布的科目没有上级，用科目名作全名
			fullname = codeMap.getNameByCode(code);
		}else{
			fullname = Utilities.findFullname(codeMap, code);
		}
		
		// For a 'g' column with option bit 8 set, ErpLdgPrint.getGCodeFullNameWithAttr adds
		// attribute names from s_attr to the name.
		if (ldgParm.codeSort.charAt(nIdx) == 'g' && (ErpConfig.getOtherOption0() & 8) != 0) {

			fullname = ErpLdgPrint.getGCodeFullNameWithAttr(fullname, ldgParm.codeSort,
					theGroupStrs, gcodeAttrCodeNameMap);
		}
		return fullname != null ? fullname : "";
	}
    
    /**
     * 按本分类帐的分组信息返回分类帐名称
     * （如：科目:1111      部门:部门2）
     */
    public String getLdgName(){
    	// Joins "title:name" for each group column that has a code and a title, separated by six
    	// spaces. When no name is found, the code itself stands in for the name.
    	String s = "";
    	for(int i = 0; i < theGroupStrs.length; i++){
    		// 需要填写了名称，并且组代码不为空才能表示为组内容
    		if(theGroupStrs[i] != null && theGroupStrs[i].trim().length() > 0 && codeTitle[i] != null){
    			if(s.length() > 0){
    				s = new StringBuffer(s).append("      ").toString();
    			}
    			String name = getFullName(i, theGroupStrs[i]);
    			if(name == null || name.length() <= 0){
    				name = theGroupStrs[i];
    			}
    			s = new StringBuffer(s).append(codeTitle[i]).append(":").append(name).toString();
    		}
    	}
    	return s;
    }

	/**
	 * Seeds theValue at the start of a group. A balance row supplies the opening balance, with its
	 * sign flipped when theDC is negative, plus the pre-period debit and credit totals. A group
	 * whose first row is a ledger row starts from zero.
	 */
	void initGroup() throws DataSetException{
		oldVMonth = -1;
		if(theTag == blcTag){
			for(int i = 0; i < ErpPubl.nameBalanceField.length; i++){
				BigDecimal bd = blcDataSet.getBigDecimal(new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("balance").toString());
				theValue[i][0] = theDC >= 0 ? bd : bd.negate();
				theValue[i][1] = blcDataSet.getBigDecimal(new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("debit").toString());
				theValue[i][2] = blcDataSet.getBigDecimal(new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("credit").toString());
			}
		}else{
			for(int i = 0; i < ErpPubl.nameBalanceField.length; i++){
				theValue[i][0] = zeroBigDecimal;
				theValue[i][1] = zeroBigDecimal;
				theValue[i][2] = zeroBigDecimal;
			}
		}
	}

    /**
     *   从行row开始检索余额与凭证两个分组,设置当前组键串和月,若没有更多
     * 分组则不更改存储的值
     * @param row int
     * @return boolean
     */
	boolean __doLoadRow(int row) throws Tac.TacErrorException{
		// With dlgOption bit 0x20 set, balance rows are skipped while their key differs from the
		// current ledger key, so only groups with movement in the period are printed. Once the
		// ledger rows run out, ivoGroupStr is "" and every remaining balance row is skipped.
		boolean b = _doLoadRow(row);
		
		if((ldgParm.dlgOption & 0x20)!=0)
			while(b && theTag == blcTag && !blcGroupStr.equals(ivoGroupStr)){
				b = _doLoadRow(++row);
		}
		if(b){
			if(theTag == blcTag){
				theVMonth = -1;
				bPrintBlc0 = true;
				bPrintDetail = false;
				theGroupStr = blcGroupStr;
			}else{
				// Ledger rows carry their month; balance rows get month -1 so they are not
				// mistaken for a real month.
				Object o = executeGetMethod(ldgTag, "month");
				theVMonth = ((Number)o).intValue();
				bPrintBlc0 = false;
				bPrintDetail = true;
				theGroupStr = ivoGroupStr;
			}
			// The key is split again only when it changes. For example, ",1001,D01" gives
			// {"1001","D01"}.
			if(oldGroupStr == null || !theGroupStr.equals(oldGroupStr)){
				theGroupStrs = Utilities.splitString(theGroupStr.substring(1), ',');
			}
		}
		return b;
	}
	/**
	 * Merge step over two cursors that are each sorted by group key. Row 0 positions both at their
	 * first row; later calls advance only the source whose row was used last. The row with the
	 * smaller key is taken, and on equal keys the balance row comes first, so a group's opening
	 * balance precedes its months.
	 */
	boolean _doLoadRow(int row){
		try{
			if(row == 0) {
				bIVoucher = ldgResultSet.next();
				blcDataSet.first();
				bBlc0 = blcDataSet.inBounds();
			}else{
				if(theTag == blcTag && bBlc0){
					bBlc0 = blcDataSet.next();
				}
				if(theTag == ldgTag && bIVoucher){
					bIVoucher = ldgResultSet.next();
					// Clears the values the framework cached from the previous ledger row so that
					// executeGetMethod reads the new row.
					clearResultSetBufferedValue(ldgTag);
				}
			}
			if(!bBlc0 && !bIVoucher) return false;
			
			blcGroupStr = "";
			ivoGroupStr = "";
			if(bBlc0){
				for(int i = 0; i < sortColumn.length; i++){
					// Keys are built as "," followed by each code joined with commas, for example
					// ",1001,D01", and compared as plain strings.
					blcGroupStr = new StringBuffer(blcGroupStr).append(",").append(blcDataSet.getString(sortColumn[i])).toString();
				}
			}
			if(bIVoucher){
				for(int i = 0; i < sortColumn.length; i++){
					Object o = executeGetMethod(ldgTag, sortColumn[i]);
					ivoGroupStr = new StringBuffer(ivoGroupStr).append(",").append((String)o).toString();
				}
			}
			if(!bBlc0){
				theTag = ldgTag;
			}else if(!bIVoucher){
				theTag = blcTag;
			}else{
				// compareTo > 0 means the balance key sorts after the ledger key, so the ledger
				// row goes first.
				theTag = (blcGroupStr.compareTo(ivoGroupStr) > 0) ? ldgTag : blcTag;
			}
		}catch(Exception e){
			// Any read error ends the row stream rather than propagating.
			e.printStackTrace(Message.out);
			return false;
		}
		return true;
	}
    /**
     * 打印系统控制
     * @param row int
     * @return boolean
     */
    protected boolean doLoadRow(int row){
    	try{
    		return __doLoadRow(row);
    	}catch(Exception e){
    		e.printStackTrace(Message.out);
    		return false;
    	}
    }

    /**
     * 分组
     */
    protected void onBeginGroup(boolean eof){
        super.onBeginGroup(eof);
		try{
	        // A new group reads its dc direction from the balance row, or, for a ledger-only
	        // group, looks up the 'a' group column in acodeDataSet and defaults to 1 (debit) when
	        // the account is not found. initGroup then reseeds the totals.
	        if(oldGroupStr == null || !theGroupStr.equals(oldGroupStr)){//科目、部门、个人、项目或摘要改变才需设置dc=借贷方向,各预期初余额,日累计=月累计=0
	        	oldGroupStr = theGroupStr;
	      		if(theTag == blcTag){
	      			theDC = blcDataSet.getInt("dc");
	      		}else{
	      			Object o = executeGetMethod(ldgTag, sortColumn[jACodeIndex]);
	      			if(Utilities.seekDataSet(acodeDataSet, "acode", (String) o)){
	      				acodeDataSet.getVariant("dc", variant);
	      				theDC = variant.getAsInt();
	      			}else{
						theDC = 1;
					}
	      		}
		        //初始化合计
				initGroup();
	        }
	        // initGroup resets oldVMonth to -1, so this assignment also runs at every new group.
	        if (oldVMonth != theVMonth) { // 月改变
	        	oldVMonth = theVMonth;
	        }
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}
    }

    /**
     * 打印明细
     */
    protected void onPrintDetailRow(){
    	// Balance rows only seed the totals in initGroup; adding them here would count the opening
    	// balance twice.
    	super.onPrintDetailRow();
    	if(theTag == blcTag){	// 余额行不累计
    		return;
    	}
    	try{
            // 金额合计处理
    		for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
    		    Object o = executeGetMethod(ldgTag, ErpPubl.nameBalanceField[i] + "debit");
                if (o != null) {
                    BigDecimal bd = Type.toBigDecimal((Number) o);
                    theValue[i][0] = theValue[i][0]
                            .add(theDC >= 0 ? bd : bd.negate()); // dc = +1 for debit
                    theValue[i][1] = theValue[i][1].add(bd);
                }

    		    o = executeGetMethod(ldgTag, ErpPubl.nameBalanceField[i] + "credit");
                if (o != null) {
                    BigDecimal bd = Type.toBigDecimal((Number) o);
                    theValue[i][0] = theValue[i][0]
                            .add(theDC <= 0 ? bd : bd.negate()); // dc = +1 for debit
                    theValue[i][2] = theValue[i][2].add(bd);
                }
            }
    	}catch(Exception e){
			e.printStackTrace(Message.out);	
		}
    }
    
    /** 返回某个某编码在数组中的位置，若不存在则返回-1 */
	int findCodeIndex( Object[][] fields, String fieldName ){
		// Linear search by the first column of each row; returns -1 when the array is null or the
		// name is absent.
		if(fields == null) return -1;
		for(int k = 0; k < fields.length; k++){
			if(fieldName.equals(fields[k][0])){
				return k;
			}
		}
		return -1;
	}
	
	/**
	 * Defines the macros that the print format evaluates against this object: group key and ledger
	 * name, year and month range, the current month, the direction label, per-column code, title
	 * and name macros, and the amount macros that read theValue. It also fills codeTag.
	 */
	void defineLdgMacro() throws DataSetException, SQLException{
		ErpPubl.definePublicMacro(this);

		defineMacro("帐本分组串", "this.theGroupStr");
		defineMacro("帐本名", "this.getLdgName()");
		defineMacro("本年", ldgParm.year);
		defineMacro("本月1", ldgParm.month1);
		defineMacro("本月2", ldgParm.month2);
		// Inside a group footer (groupTag>0) the month is taken from oldVMonth, the value recorded
		// at the last group start, rather than from the row just loaded.
		defineMacro("月", "(this.groupTag>0?this.oldVMonth:this.theVMonth)");

		defineMacro("余额方向", "this.theDC==1?\"借\":\"贷\"");
		
		// With option bit 8 set, attribute names are loaded for getFullName's 'g' column handling.
		if((ErpConfig.getOtherOption0() & 8) != 0){
			gcodeAttrCodeNameMap = new CodeNameSortedArray();
			final String sql = "select tcode,tname from s_attr order by tcode";
			gcodeAttrCodeNameMap.loadFromJdbc(null, sql);
		}
		
		// 取所有编码字段的标志
		codeTag = new int[sortColumn.length];
		// Reads the flags of every single-letter code field, such as acode or bcode, from bfield.
		String sqlf = "select fieldname,flags from bfield where fieldname like '_code'";
		
		Object[][] fieldsA = JDBC.sqlSelect3(sqlf);
		
		// Only letter group columns get macros and a name map; digit columns are skipped here.
		for (int i = 0; i < sortColumn.length; i++) {
			char c = ldgParm.codeSort.charAt(i);
			if (c >= 'a' && c <= 'z') {
				String codeTitle = ErpConfig.getCodeTitle(c);
				
				// 设置单一码的宏
				defineMacro(new StringBuffer().append("H").append(ErpPubl.printCodeCaption[c-'a'][0]).toString(), "this.theGroupStrs["+i+"]");
				if(codeTitle != null){
					defineMacro(new StringBuffer().append("H").append(codeTitle).toString(), new StringBuffer().append("H").append(ErpPubl.printCodeCaption[c-'a'][0]).toString());
					defineMacro(new StringBuffer().append("H").append(codeTitle).append("码").toString(), new StringBuffer().append("H").append(ErpPubl.printCodeCaption[c-'a'][0]).toString());
				}
				defineMacro(new StringBuffer().append("H码").append(i+1).toString(), "this.theGroupStrs["+i+"]");
				defineMacro(new StringBuffer().append("H提示名").append(i+1).toString(), "this.codeTitle["+i+"]");

				int k1 = findCodeIndex(fieldsA, new StringBuffer().append(c).append("code").toString());
				int flags = 0;
				codeTag[i] = -1;
				if(k1 >= 0){
					if(fieldsA[k1][1] != null){
						flags = ((Number)fieldsA[k1][1]).intValue();
					}
				}
				// 引用编码表的字段才建立编码名称映射
				if((flags&1)!=0){
					DataSet codeDataSet = ErpPubl.getSharedTblDataSet(c);
					if (codeDataSet != null) {
						String codeFldName = new StringBuffer().append(c).append("code").toString();
						String nameFldName = new StringBuffer().append(c).append("name").toString();
						DataSetCodeNameMap codeNameMap = new DataSetCodeNameMap(codeDataSet, codeFldName, nameFldName);
	                    codeTag[i] = setRwObject(codeNameMap);
	                }
                }
                
                defineMacro(new StringBuffer().append("H名").append(i + 1).toString(),
                        new StringBuffer().append("this.getName(").append(i)
                            .append(",this.theGroupStrs[").append(i).append("])")
                            .toString());
                defineMacro(new StringBuffer().append("H全名").append(i + 1).toString(),
                        new StringBuffer().append("this.getFullName(").append(i)
                            .append(",this.theGroupStrs[").append(i).append("])")
                            .toString());
				
				// 设置单一码的名称
				if (ErpPubl.printCodeCaption[c - 'a'][1] != null) {
					defineMacro(
							new StringBuffer().append("H")
									.append(ErpPubl.printCodeCaption[c - 'a'][1])
									.toString(),
							new StringBuffer().append("this.getName(").append(i)
									.append(",this.theGroupStrs[").append(i)
									.append("])").toString());
					
					if (c == 'a') {
						// The first-level name macro cuts the account code to the level-1 length
						// read from codelevl before looking up its name.
						int levelLen = JDBC.sqlSelectInt("select codelen from codelevl where tblid=8 and levlid=1");
						defineMacro("H一级科目名", new StringBuffer()
							.append("this.getName(").append(i).append(",this.theGroupStrs[").append(i)
							.append("].substring(0,").append(levelLen).append("))").toString());
					}

					if (codeTitle != null) {
						defineMacro(
								new StringBuffer().append("H").append(codeTitle)
										.append("名").toString(), new StringBuffer()
										.append("H")
										.append(ErpPubl.printCodeCaption[c - 'a'][1]).toString());
					}
				}
				// 设置单一码的全称
				if (ErpPubl.printCodeCaption[c - 'a'][2] != null) {
					defineMacro(new StringBuffer().append("H").append(ErpPubl.printCodeCaption[c - 'a'][2]).toString(),
							new StringBuffer().append("this.getFullName(").append(i).append(",this.theGroupStrs[").append(i).append("])").toString());
					
					if (codeTitle != null) {
						defineMacro(new StringBuffer().append("H").append(codeTitle).append("全名").toString(),
								new StringBuffer().append("H").append(ErpPubl.printCodeCaption[c - 'a'][2]).toString());
					}
				}
			}
		}
		for(int i = 0; i < ErpPubl.nameBalanceField.length; i++){
			// Index 0 uses captionRmbBlc captions and index 4 uses the fixed caption 附加数量. The
			// balance and cumulative macros read theValue, while addRwName gives names to the
			// ledger's per-row debit and credit columns.
			String s = i != 0 ? ( (i == 4)?"附加数量":ErpPubl.captionBalanceField[i])+"余额" : ErpPubl.captionRmbBlc[0];
			defineMacro(s, new StringBuffer("this.theValue[").append(i).append("][0]").toString());
			s = i != 0 ? ("借方"+((i==4)?"附加数量":ErpPubl.captionBalanceField[i])) : ErpPubl.captionRmbBlc[1];
			addRwName(ldgTag, s, new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("debit").toString());
			s = new StringBuffer().append("借方").append((i!=0)?((i==4)?"附加数量":ErpPubl.captionBalanceField[i]):"").append("累计").toString();
			defineMacro(s, new StringBuffer().append("this.theValue[").append(i).append("][1]").toString());
			
			s = i != 0 ? ("贷方"+((i==4)?"附加数量":ErpPubl.captionBalanceField[i])) : ErpPubl.captionRmbBlc[2];
			addRwName(ldgTag, s, new StringBuffer().append(ErpPubl.nameBalanceField[i]).append("credit").toString());
			
			s = new StringBuffer("贷方").append((i!=0)?((i==4)?"附加数量":ErpPubl.captionBalanceField[i]):"").append("累计").toString();
			defineMacro(s, new StringBuffer().append("this.theValue[").append(i).append("][2]").toString());
		}
	}
	
	/**
	 * 取科目的借贷方向
	 * @param code 科目
	 * @return dc +1=借 -1=贷
	 */		
	int getDC(String code) throws DataSetException{
		// Accounts missing from the 'a' table default to debit direction (1).
		if(Utilities.seekDataSet(acodeDataSet, "acode", code)){
			acodeDataSet.getVariant("dc", variant);
			return variant.getAsInt();
		}else{
			return 1;
		}
	}
	    
	/**
	 * 读余额表及凭证中期初到本期前的改变数,合并到blcDataSet
	 * @param sqlBlc String 余额表中已结转月份的借方、贷方、余额
	 * @param sqlIvoBlc String 凭证中已结转月份之后至本期前的借方、贷方
	 */
	void loadBlcDataSet(String sqlBlc, String sqlIvoBlc) throws DataSetException{
        // Fills blcDataSet in two passes. sqlBlc rows are inserted as they are, reading columns in
        // select order: the codes, then debit, credit and balance for each amount field. sqlIvoBlc
        // rows are then added to the matching group row, or inserted as new rows. Null sums leave
        // the column unset.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = JDBC.getDefaultJdbcConnection().createStatement();
            rs = stmt.executeQuery(sqlBlc);
            while (rs.next()) {
                int k = 1;
                blcDataSet.insertRow(false);
                for (int i = 0; i < sortColumn.length; i++) {
                	String s = rs.getString(k++);
                    blcDataSet.setString(sortColumn[i], s);
                    // dc is taken from the 'a' group column of each row, so every balance row
                    // carries its own direction.
                    if (i == jACodeIndex) {
                        blcDataSet.setInt("dc", getDC(s));
                    }
                }
                for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
                    Object o = rs.getObject(k++);
                    if (o != null) {
                        blcDataSet.setBigDecimal(
                                new StringBuffer()
                                        .append(ErpPubl.nameBalanceField[i])
                                        .append("debit").toString(),
                                Type.toBigDecimal((Number) o));
                    }
                    o = rs.getObject(k++);
                    if (o != null) {
                        blcDataSet.setBigDecimal(
                                new StringBuffer()
                                        .append(ErpPubl.nameBalanceField[i])
                                        .append("credit").toString(),
                                Type.toBigDecimal((Number) o));
                    }
                    o = rs.getObject(k++);
                    if (o != null) {
                        blcDataSet.setBigDecimal(
                                new StringBuffer()
                                        .append(ErpPubl.nameBalanceField[i])
                                        .append("balance").toString(),
                                Type.toBigDecimal((Number) o));
                    }
                }
                blcDataSet.post();
            }
            // 已结转到上月，无需再读凭证
            if (maxSettledMonth == ldgParm.month1 - 1) {
                return;
            }
            rs.close();
            rs = stmt.executeQuery(sqlIvoBlc);
            
            // 以下是合并算法
            String[] codes = new String[sortColumn.length];
            while (rs.next()) {
                // 分组字段...,借方,贷方
                int k = 1;

                // 得到分组字段
                for (int i = 0; i < sortColumn.length; i++) {
                    codes[i] = rs.getString(k++);
                }

                // 定位或插入
                int dc = 1;
                boolean bFirst = false;
                // Finds the row with the same group codes, or appends one with its dc looked up;
                // bFirst makes addItem set values instead of adding to them.
                if (!Utilities.seekDataSet(blcDataSet, sortColumn, codes)) {
                    bFirst = true;
                    blcDataSet.insertRow(false);
                    for (int i = 0; i < sortColumn.length; i++) {
                        blcDataSet.setString(sortColumn[i], codes[i]);
                    }
                    blcDataSet.setInt("dc", dc = getDC(codes[jACodeIndex]));
                }else{
                	dc = blcDataSet.getInt("dc");
                }
                
                // 累加金额
                for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
                    BigDecimal bd = null;
                    Object o = rs.getObject(k++);
                    BigDecimal e;
                    if (o != null) {
                        bd = Type.toBigDecimal((Number) o);
                        addItem(new StringBuffer()
                                .append(ErpPubl.nameBalanceField[i])
                                .append("debit").toString(), bd, bFirst);
                        // The balance change is debit minus credit for debit accounts and credit
                        // minus debit otherwise. For example, with dc=1, debit 500 and credit 200
                        // add 300; with dc=-1 they add -300.
                        bd = dc >= 0 ? bd : bd.negate();
                    }

                    o = rs.getObject(k++);
                    if (o != null) {
                        e = Type.toBigDecimal((Number) o);
                        addItem(new StringBuffer()
                                .append(ErpPubl.nameBalanceField[i])
                                .append("credit").toString(), e, bFirst);
                        if (bd == null) {
                            bd = dc >= 0 ? e.negate() : e;
                        } else {
                            bd = bd.add(dc >= 0 ? e.negate() : e);
                        }
                    }
                    if (bd != null) {
                        addItem(new StringBuffer()
                                .append(ErpPubl.nameBalanceField[i])
                                .append("balance").toString(), bd, bFirst);
                    }
                }
                blcDataSet.post();
            }
		}catch(DataSetException e){
            e.printStackTrace(Message.out);
            // Data-set errors are rethrown unchanged, and any other error is wrapped in a
            // RuntimeException, after logging.
            throw e;
		}catch(Exception e){
            e.printStackTrace(Message.out);
            throw new RuntimeException(e);
		}finally{
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (Exception ignore) {
            }
		}
	}
    /**
     * Sets the column on a newly inserted row; otherwise adds to the existing value, treating null
     * as no value yet.
     */
    void addItem(String col, BigDecimal bd, boolean bFirst) throws DataSetException{
        if (bFirst) {
            blcDataSet.setBigDecimal(col, bd);
            return;
        }
        BigDecimal o = blcDataSet.getBigDecimal(col);
        if (o != null)
            blcDataSet.setBigDecimal(col, o.add(bd));
        else
            blcDataSet.setBigDecimal(col, bd);
	}
	
    /**
     * 选择多组编码
     */
	void printLdg() throws DataSetException, SQLException{
		// 递归搜索
		int index;
		// Finds the first filter that still holds a list of alternatives.
		for(index = 0; index < codeFilters.length && !(codeFilters[index] instanceof String[]); index++);
		// No list is left, so every filter is a single string and one ledger is built and printed.
		if(index >= codeFilters.length){
			initPrint();
			try{
				preparePrint();
			}catch(Exception e){
				e.printStackTrace(Message.out);
			}
			return;
		}
		String[] value = (String[])codeFilters[index];
		// Runs the recursion once per alternative. For example, {"1001,1002" split, "D1,D2" split}
		// gives four runs: 1001/D1, 1001/D2, 1002/D1 and 1002/D2.
		for(int i = 0; i < value.length; i++){
			codeFilters[index] = value[i];
			printLdg();
		}
		// Puts the list back so that a later call sees the same alternatives again.
		codeFilters[index] = value;
	}
}
