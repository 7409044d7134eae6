/*
 * Caches code/name pairs in the table it extends and can fetch missing ones lazily with a narrowed
 * query. Without loadAll, the first load only records the SQL. Each miss in getNameByCode then
 * adds a condition that the code field starts with the requested code, and loads at most
 * onceLoadNum rows. getFullNameByCode joins the names of the code and its shorter prefixes with
 * hyphens, using the same lazy lookup.
 */
package melrarix.table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import melrarix.util.JDBC;

public class CodeNameSqlMap extends Hashtable implements CodeFullnameMap {
	String sql;
	java.sql.Connection con;
	boolean loadAll=false;
	/**
	 * Row cap per load when not loading all; the constructor keeps 60 unless given a value above
	 * 10.
	 */
	int onceLoadNum=60;
	int maxStoreNum=-1;
	/**
	 * sqlPrix, sqlAfter, sqlTable and posWhere are parsed from sql on the first miss and reused
	 * after that; setSql does not reset them.
	 */
	String sqlPrix = null;
	String sqlAfter=null;
	String codeFldName;
	String dataSource;
	String sqlTable;
	int posWhere;
	public CodeNameSqlMap() {
		sqlPrix = null;
	}
	public CodeNameSqlMap(boolean loadAll,int onceLoadNum,int maxStoreNum) {
		this();
		this.loadAll = loadAll;
		if (onceLoadNum>10) this.onceLoadNum = onceLoadNum;
		this.maxStoreNum = maxStoreNum;
	}
	/**
	 * Only stores the values; a later lookup miss queries with them.
	 */
	public void setDataSource(java.sql.Connection con,String sql,String codeFldName) {
		this.con = con;
		this.sql = sql;
		this.codeFldName=codeFldName;
	}
	public int loadFromJdbc(Connection con, String sql) throws SQLException {
		return loadFromJdbc(con,sql,true,null);
	}
	public int loadFromJdbc(Connection con, String sql,boolean loadAll) throws SQLException {
		return loadFromJdbc(con,sql,loadAll,null);
	}
	/**
	 * A null connection uses the default one and records its URL in dataSource. In lazy mode with
	 * no stored SQL, only the SQL is kept and 0 is returned. Otherwise rows are put, at most
	 * onceLoadNum when not loading all, and skipped null rows still use up that cap.
	 */
	public int loadFromJdbc(Connection con, String sql,boolean loadAll,String codeFldName) throws SQLException {
		this.loadAll = loadAll;
		if (null!=codeFldName) this.codeFldName = codeFldName;
		if (null==con) {
			dataSource = JDBC.urlDefaultJdbcConnection();
			con = JDBC.getDefaultJdbcConnection();
		}
		if (null==con)
			throw new NullPointerException();
		if (!loadAll && this.sql==null) {
			this.sql = sql;
			return 0;
		}
		Statement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			Object key;
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			for (int i=0; (loadAll||i<onceLoadNum) && rs.next(); i++) {
				key = rs.getObject(1);
				Object value = rs.getObject(2);
				if (null==key||null==value) continue;
				count++;
				put(key,value);
			}
		} finally {
			if (null!=rs)try{rs.close();}catch(SQLException e){}
			if (null!=stmt)stmt.close();
		}
		return count;
	}
	/**
	 * A hit returns at once, and in loadAll mode a miss is final. Otherwise a miss runs one query,
	 * and a code still missing returns null and queries again on its next lookup.
	 */
	public String getNameByCode(Object code) {
		Object name = get(code);
		if (null!=name)
			return name.toString();
		if (loadAll) return null;
		innerGetNameByCode(code);
		name = get(code);
		return name != null ?name.toString():null;
	}
	/**
	 * Builds the prefix, then " where " or " and ", then "field like 'code%'", then the order-by
	 * tail, doubling single quotes in the code. For "select c,n from t order by c" with field c
	 * and code 01, this gives "select c,n from t where c like '01%'  order by c". Query errors are
	 * swallowed, so the lookup simply misses.
	 */
	void innerGetNameByCode(Object code) {
		if (null==code || null==sql) return;
		if (null==sqlPrix) {
			// Keywords are found in a lower-cased copy; the stored SQL keeps its original case.
			String normSql = sql.replace('\t',' ');
			String lowerSql = normSql.toLowerCase();
			int p1 = lowerSql.indexOf(" where ");
			int p2 = lowerSql.indexOf(" order ");
			int p3 = lowerSql.indexOf(" from ");
			posWhere = p1;
			// The table text ends at " where ", or at " order " when there is no where clause.
			int p4 = p1>0? p1:p2;
			if (p4>0) {
				sqlTable=lowerSql.substring(p3+" from ".length(),p4);
			} else {
				sqlTable=lowerSql.substring(p3+" from ".length());
			}
			if (p2>0) {
				sqlPrix=normSql.substring(0,p2);
				sqlAfter = normSql.substring(p2);
			} else {
				sqlPrix=normSql;
				sqlAfter="";				
			}
		}
		String sql2 = sqlPrix+ (posWhere <=0 ? " where " : " and ");
		sql2+=this.codeFldName+" like '"+String.valueOf(code).replace("'","''")+"%' ";
		
		
		sql2+=sqlAfter;
		try{loadFromJdbc(con,sql2,loadAll,null);}catch(Exception e){};
	}
	/**
	 * Looks up the code and each shorter prefix down to one character, prepending each name found.
	 * Code "0102" with names A for "01" and B for "0102" gives "A-B". An empty code gives null.
	 */
	public String getFullNameByCode(String code) {
		String ret = null;
		int len = code.length();
		while (len>0) {
			String name = getNameByCode(code);
			if (null!=name)
				ret = null != ret ? name+"-"+ret:name;
			len--;
			if (len>0)
				code = code.substring(0,len);
		}
		return ret;
	}
	public Object [][] getCodeNameAsArray() {
		return null;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
}
