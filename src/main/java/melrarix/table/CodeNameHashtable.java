/*
 * Loads code/name pairs from a two-column SQL query into the table it extends, either on the
 * calling thread or on a new background thread, and answers name lookups from that table. The
 * background path stores the connection and query in fields. run loads with them, clears both
 * fields, then notifies the registered listeners once and drops the list. A flag is set when a
 * load ends, whether the query succeeded or threw.
 */
package melrarix.table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import melrarix.util.JDBC;

public class CodeNameHashtable extends Hashtable implements CodeNameMap,Runnable {
	/**
	 * Set true in the finally block of each load, so it also becomes true after a failed query;
	 * nothing here resets it.
	 */
	public boolean dataLoaded;
	private Connection con;
	private String sql;
	CodeNameMapLoadListener [] listListener;
	public int loadFromJdbc(Connection con,String sql) throws SQLException {
		return loadSqlData(con, sql);
	}
	/**
	 * Returns at once while another thread loads, so lookups made before the load ends may find
	 * nothing. Calling again before run starts replaces the stored con and sql.
	 */
	public void synLoadFromJdbc(Connection con,String sql){
		this.con = con;
		this.sql = sql;
		Thread t;
		t = new Thread(this);
		t.start();
	}
	/**
	 * A null connection falls back to the default one, and if that is null too a
	 * NullPointerException is thrown. Rows with a null in column 1 or 2 are skipped and not
	 * counted. A repeated code overwrites the earlier name but is counted again: rows (A,x),(A,y)
	 * give count 2 and leave A->y.
	 */
	private int loadSqlData(Connection con,String sql) throws SQLException{
		if (null==con)
			con = JDBC.getDefaultJdbcConnection();
		if (null==con)
			throw new NullPointerException();
		Statement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			Object key;
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				key = rs.getObject(1);
				Object value = rs.getObject(2);
				if (null==key||null==value) continue;
				count++;
				put(key,value);
			}
		} finally {
			if (null!=rs)try{rs.close();}catch(SQLException e){}
			if (null!=stmt)stmt.close();
			dataLoaded = true;
		}
		return count;
	} 
	public void run() {
		try {
			loadSqlData(this.con, this.sql);
		} catch (SQLException e) {
			// Only the message is kept, and the exception ends the thread before the listener
			// loop, so no listener is told of a failed load.
			throw new RuntimeException(e.getMessage()) ;
		} finally {
			con = null;
			sql = null;
		}
		if (null!=listListener) {
			for (int i=0; i<listListener.length; i++) {
				listListener[i].codeNameMapLoaded();
			}
			// Each listener is told once; a later load notifies only listeners added after this
			// point.
			listListener = null;
		}
	}
	/**
	 * A null code makes Hashtable.get throw NullPointerException; a found name is returned through
	 * toString().
	 */
	public String getNameByCode(Object code) {
		Object name = get(code);
		return name != null ?name.toString():null;
	}
	public Object [][] getCodeNameAsArray() {
		return null;
	}
	/**
	 * Grows the array by one slot per call by copying; a listener added twice is notified twice.
	 */
	public void addCodeNameMapLoadListener(CodeNameMapLoadListener listener){
		int nListenerCount = null != listListener ? listListener.length : 0;
		CodeNameMapLoadListener [] oldListener = listListener;
		listListener = new CodeNameMapLoadListener [ nListenerCount+1];
		if (null!=oldListener) {
			System.arraycopy(oldListener,0,listListener,0,nListenerCount);
		}
		listListener[nListenerCount] = listener;
	}
	
}
