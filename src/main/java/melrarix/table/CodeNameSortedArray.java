/*
 * Holds code/name rows in an Object[][] where column 0 is the code and column 1 the name, filled
 * from SQL, the shared cacheable-value loader, a DataSet or a caller's array. Lookups use binary
 * search on column 0 while the rows are marked sorted, and a linear scan otherwise. Rows from a
 * foreground load are sorted unless the query has "order by". The background path stores con and
 * sql, then run fills data in chunks of 16 and notifies listeners. With waitForUse, data stays
 * null and the first lookup loads it synchronously through loadForNeed.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;

import melrarix.util.JDBC;

public class CodeNameSortedArray implements CodeNameMap,Runnable {
	protected Object [][] data;
	/**
	 * Orders rows by column 0. Strings compare with String.compareTo, and a non-string against a
	 * string compares by its toString, with null as "". Numbers compare by int difference, with a
	 * non-number on the left counting as 0, so ["5"] against [3] gives 0-3=-3. A non-null key
	 * sorts after null, and any other right-hand type throws.
	 */
	private static class ValueCompare implements Comparator {
		public int compare(Object o1, Object o2) {
			o1 = ((Object[])o1) [0];
			o2 = ((Object[])o2) [0];
			int n;
			if (o2 instanceof String) {
				if (o1 instanceof String) {
					n = ((String)o1).compareTo((String)o2);
				} else {
					String test = o1==null ? "" : o1.toString() ;
					n = test.compareTo((String)o2);
				}
			} else if (o2 instanceof Number) {
				n = o1 instanceof Number ? ((Number)o1).intValue() : 0;
				n -= ((Number)o2).intValue();
			} else if (o2 ==null) {
				n = null != o1 ? 1 : 0;
			} else {
				throw new RuntimeException("o2="+o2); 
			}
			return n;
		}
	}
	/**
	 * Starts true, so lookups binary-search until setArray passes false; resort sets it back to
	 * true.
	 */
	private boolean sorted=true;
	/**
	 * True when the connection is null or the default one; loads then go through
	 * JDBC.loadCacheableValues instead of a direct query.
	 */
	boolean loadCashedData;
	/**
	 * Forces resort after a foreground load even when the query contains "order by".
	 */
	boolean needResort;
	/**
	 * Keeps the caller's array itself, and bSorted false sends lookups to linear search. numCols
	 * changes only for a non-empty array whose first row is non-null.
	 */
	public void setArray(Object [][] data,boolean bSorted) {
		this.data = data;
		sorted = bSorted;
		if (null!=data) {
			if (0< data.length && null!=data[0])
			numCols = data[0].length;			
		}
	}
	/**
	 * Loads on the calling thread and returns the row count, or 0 if the loader gave null.
	 */
	public int loadFromJdbc(Connection con,String sql) throws SQLException {
		this.sql = sql;
		this.con = con;
		// An empty array stands in during the load, so lookups find nothing instead of starting a
		// second load through loadForNeed.
		data = new Object[0][];
		loadCashedData = con == null 
		|| con==JDBC.getDefaultJdbcConnection();
		data = loadCashedData ? JDBC.loadCacheableValues(sql) : JDBC
				.sqlSelect3(con,sql);
		if (null!=data ) {
			if (0< data.length && null!=data[0])
			numCols = data[0].length;			
		}
		if (needResort||needResortForSql(sql)) {
			resort();
		}
		return data != null ? data.length : 0;
	}
	// Drops the first row when every other code extends its code.
	public void removeRow1() {
		if (null==data) return;
		if (data.length <=1) return;
		// Column 0 must hold Strings here. Codes "01","0101","0102" drop row "01"; adding "02"
		// keeps every row.
		String value1 = (String)data[0][0];
		int len = value1.length();
		String value2;
		for (int i=1; i<data.length; i++) {
			value2 = (String)data[i][0];
			if (value2.length() <=len || !value2.startsWith(value1)) {
				return;
			}
		}
		Object [][] old = data;
		data = new Object[old.length-1][];
		System.arraycopy(old,1,data,0,old.length-1);
	}
	/**
	 * Counts select-list items between the first "select" and the next "from". It passes them,
	 * wrapped in parentheses, to Utilities.parseParameterList and returns the index of the first
	 * empty slot. A missing keyword, any exception, or all 256 slots filled gives 0.
	 */
	private static int parseCountSqlSelect(String SQL) {
		try{
			SQL = SQL.toLowerCase(); 
			int p1= SQL.indexOf("select");
			if (p1<0) return 0;
			int p2 = SQL.indexOf("from",p1+6);
			if (p2<0) return 0;
			String[] paramList = new String[256];
			melrarix.util.Utilities.parseParameterList("("+SQL.substring(p1+6, p2)+")",0,paramList);
			for (int i=0; i<paramList.length; i++) {
				if (paramList[i]==null)
					return i;
			}
		} catch (Exception e) {
		}
		return 0;
	}
	/**
	 * A null SQL, or one containing "order by" in any letter case, needs no sort.
	 */
	static boolean needResortForSql(String SQL) {
		if (null == SQL || SQL.toLowerCase().indexOf("order by") >= 0) return false;
		return true;
	}
	public void synLoadFromJdbc(Connection con,String sql){
		synLoadFromJdbc(con, sql, false);
	}
		
	/**
	 * numCols is taken from the SQL text before any row arrives. With waitForUse false, data
	 * becomes an empty array and loading starts now; with true, data is null until the first
	 * lookup.
	 */
	public void synLoadFromJdbc(Connection con,String sql,boolean waitForUse) {
		numCols = parseCountSqlSelect(sql);
		// The cached-loader choice is made from the caller's connection before a null one is
		// swapped for the default.
		loadCashedData = con == null
		|| con==JDBC.getDefaultJdbcConnection();
		if (null==con)
			con = JDBC.getDefaultJdbcConnection();
		this.sql = sql;
		this.con = con;
		data = !waitForUse ? new Object[0][] : null;
		if (!waitForUse) {
			_synLoadFromJdbc();			
		}
	}
	/**
	 * Loads on the calling thread through refresh(false) only when data is null and sql is set;
	 * after a failed load data stays null, so the next lookup tries again.
	 */
	protected synchronized void loadForNeed() {
		if (null!=data) return;
		if (null==sql) return;
		refresh(false);
	}
	public void setNeedResort(boolean value) {
		needResort = value;
	}
	public void resort() {
		if (null!=data) {
			Arrays.sort(data,new ValueCompare());
		}
		sorted = true;
	}
	/**
	 * Starts run on a minimum-priority thread, except when the connection's class name contains
	 * "oracle", where run executes on the caller's thread.
	 */
	private void _synLoadFromJdbc() {
		
		boolean asyn = true;
		if (null!=con && con.getClass().getName().indexOf("oracle") >=0) {
			asyn = false;
		}
		if (asyn) {
			Thread t = new Thread(this);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();			
		} else {
			run();
		}
	}
	/**
	 * With background true this starts the asynchronous load; otherwise it replaces data on this
	 * thread as loadFromJdbc does. Checked exceptions become a RuntimeException carrying only the
	 * message.
	 */
	public void refresh(boolean background) {
		try{
			if (background) {
				_synLoadFromJdbc();
			} else {
				data = loadCashedData ? JDBC.loadCacheableValues(sql) : JDBC
						.sqlSelect3(con,sql);
				if (null!=data ) {
					if (0< data.length && null!=data[0])
					numCols = data[0].length;			
				}
				if (needResort||needResortForSql(sql)) {
					resort();
				}				
			}
		} catch(Exception e) {
			if (e instanceof RuntimeException) {
				throw (RuntimeException)e;
			}
			throw new RuntimeException(e.getMessage());
		}
	}
	public String linearSearch(Object code) {
		int i = indexLinearSearch(code);
		return i<0 ? null : (String)data[i][1];
	}
	/**
	 * Matches with equals, so the code's type must match column 0: Integer 5 finds neither Long 5
	 * nor "5".
	 */
	public int indexLinearSearch(Object code) {
		loadForNeed();
		if (null==code || null==data) return -1;
		for (int i=0; i<data.length; i++) {
			if (!code.equals(data[i][0])) continue;
			return i; 
		}
		return -1;
	}
	/**
	 * Sorted data is searched by the code's type, String through Utilities.binarySearchx and
	 * Number by its int value; any other type or null gives null.
	 */
	public String getNameByCode(Object code) {
		if (!sorted) {
			return linearSearch(code);
		}
		if (code instanceof String) {
			return getNameByStringCode((String)code);
		}
		if (code instanceof Number) {
			return getNameByIntCode(((Number)code).intValue());
		}
		return null;
	}
	/**
	 * String codes go to Utilities.binarySearch here, while getNameByStringCode uses
	 * binarySearchx.
	 */
	public int getIndexForCode(Object code) {
		loadForNeed();
		if (!sorted) {
			return indexLinearSearch(code);
		}
		if (code instanceof String) {			
			return melrarix.util.Utilities.binarySearch(data,(String)code);
		}
		if (code instanceof Number) {
			return getIndexForIntCode(((Number)code).intValue());
		}
		return -1;
	}
	protected String getNameByStringCode(String code) {
		loadForNeed();
		int i = melrarix.util.Utilities.binarySearchx(data,code);
		return i<0? null : (String)data[i][1];
	}
	protected String getNameByIntCode(int code) {
		int i = getIndexForIntCode(code);
		return i<0? null : (String)data[i][1];
	}
	/**
	 * Binary search over column 0 read as int, which needs Numbers in ascending order. For codes
	 * 1,3,7 and code 7, n=1 gives item -4 and n1=2, then n=2 gives item 0 and returns 2.
	 */
	protected int getIndexForIntCode(int code) {
		loadForNeed();
		if (null==data) return -1;
		int n1 = 0;
		int n2 = data.length-1;
		while (n1<=n2) {
			int n = (n1+n2)/2;
			int item = ((Number)data[n][0]).intValue() - code;
			if (item < 0) {
				n1 = n+1;
			} else if (item > 0) {
				n2 = n -1;
			} else {
				return n;
			}
		}
		return -1;
	}
	public Object [][] getCodeNameAsArray() {
		return data;
	}
	/**
	 * Copies only the first two columns of every row from the first. A null or empty DataSet
	 * returns 0 and leaves data as it was; sorted and numCols are not touched.
	 */
	public int loadFromDataSet(DataSet ds) throws DataSetException {
		if (null==ds ) return 0;
		int nRowCount = ds.getRowCount();
		if (0== nRowCount) return 0;
		data = new Object[nRowCount][];
		ds.first();
		// One Variant is reused; each value is read out with getAsObject before the next
		// getVariant overwrites it.
		Variant var= new Variant();
		for (int i=0; i<nRowCount; i++) {
			data[i] = new Object[2];
			ds.getVariant(0,var);
			data[i][0] = var.getAsObject();
			ds.getVariant(1,var);
			data[i][1] = var.getAsObject();
			ds.next();
		}
		return nRowCount;
	}
	CodeNameMapLoadListener [] listListener;
	private Connection con;
	private String sql;
	public boolean dataLoaded;
	/**
	 * Column count as last set, from the SQL text, the first row, or the result-set metadata.
	 */
	protected int numCols;
	
	public void addCodeNameMapLoadListener(CodeNameMapLoadListener listener){
		int nListenerCount = null != listListener ? listListener.length : 0;
		CodeNameMapLoadListener [] oldListener = listListener;
		listListener = new CodeNameMapLoadListener [ nListenerCount+1];
		if (null!=oldListener) {
			System.arraycopy(oldListener,0,listListener,0,nListenerCount);
		}
		listListener[nListenerCount] = listener;
	}
	public String getSql() {
		return sql;
	}
	/**
	 * Text without "|" is loaded whole; otherwise only the first piece from Utilities.splitString
	 * is loaded. A leading "|" matches neither branch, so data is left unchanged.
	 */
	public void loadDict(String sql) {
		try {
			if (sql.indexOf("|")<0) {
				data = JDBC.loadCacheableValues(sql);
			} else if (sql.indexOf("|")>0) {
				String [] recs = melrarix.util.Utilities.splitString(sql,'|');
				data = JDBC.loadCacheableValues(recs[0]);
			}
		} catch(Throwable e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * The cached path takes no lock and does not clear data first; it swaps the whole array in
	 * with one assignment.
	 */
	public void run() {
		if (loadCashedData) {
			try {
				data = JDBC.loadCacheableValues(sql);
			} catch (Throwable e) {
				throw new RuntimeException(e.getMessage()) ;
			}
			dataLoaded = true;
			fireLoaded();
			return ;
		}
		synchronized(this) {
			// Locks this object and then the connection, so maps sharing one connection run their
			// queries one at a time.
			synchronized(con) {
				System.err.println("start load:"+sql);
				int count = 0;
				java.sql.Statement stmt = null;
				java.sql.ResultSet rs = null;
				try{
					// Lookups made during this load see null data and wait in loadForNeed until
					// it ends.
					data=null;
					dataLoaded = false;
					Object recData;
					stmt = con.createStatement();
					rs = stmt.executeQuery(sql);
					java.sql.ResultSetMetaData mdRs = rs.getMetaData();
					numCols = mdRs.getColumnCount();
					// Rows are buffered 16 at a time and appended, so data grows while the query
					// still runs. Rows with a null code are skipped, and 40 rows are appended as
					// 16, 16, then 8.
					Object [][] tmpDatas = new Object[16][];
					while (rs.next()) {
						recData = new Object[numCols];
						for (int i=0; i<numCols; i++) {
							((Object [])recData)[i]=rs.getObject(i+1);
						}
						if (((Object [])recData)[0]==null) continue;
						tmpDatas[count++] = (Object []) recData;
						if (16 <=count) {
							appendData(tmpDatas,16);
							count = 0;
						}
					}
					if (count >0) {
						appendData(tmpDatas,count);
					}
				} catch (SQLException e) {
					// The reported count is rows appended so far plus those still in the buffer.
					System.err.println(e.getMessage()+":"+sql+"["+"roucount="+(count+(null==data ? 0 : data.length))+"]");
					e.printStackTrace();
					throw new RuntimeException(e.getMessage()) ;
				} finally {
					if (null!=rs) try{rs.close();}catch(Throwable e){e.printStackTrace();};
					rs=null;
					if (null!=stmt) try{stmt.close();}catch(Throwable e){e.printStackTrace();};
					stmt=null;
					dataLoaded = true;
				}
			}
		}
		fireLoaded();
	}
	/**
	 * Tells every listener that a load has ended; a load that throws tells none.
	 */
	private void fireLoaded() {
		if (null!=listListener) {
			for (int i=0; i<listListener.length; i++) {
				listListener[i].codeNameMapLoaded();
			}
		}
	}
	/**
	 * Allocates a new array of the old length plus count and copies both parts in, so each chunk
	 * copies every earlier row.
	 */
	private void appendData(Object [][] ary,int count) {
		Object [][] data2 = new Object[(null==data?0:data.length)+count][];
		if (null!=data) {
			System.arraycopy(data,0,data2,0,data.length);
		}
		System.arraycopy(ary,0,data2,null==data?0:data.length,count);
		data = data2;
	}
}
