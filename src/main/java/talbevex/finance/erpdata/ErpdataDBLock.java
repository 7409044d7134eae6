/*
 * Implements DBLock as an advisory lock kept in rows of the expl table through JdbcUpdateRecord.
 * The row keyed by explcode with expltype -1 holds "user:millis" in column expl. lockTable polls
 * until the row is free, unreadable or stale, or patience runs out, then writes this user's stamp;
 * unlockTable deletes the row. Both methods share the single data map, and synchronized keeps
 * their calls from interleaving on it.
 */
package talbevex.finance.erpdata;

import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;

import melrarix.util.DBLock;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;

/** 表级锁定 */
public class ErpdataDBLock implements DBLock {

  final JdbcUpdateRecord updateRecord;

  public ErpdataDBLock(Connection connection){
    updateRecord = new JdbcUpdateRecord(connection,"expl");
    // The field initializer for data runs before this constructor body, so the map exists here.
    // expltype -1 is fixed for every row this lock touches.
    data.put("expltype",new Byte((byte)-1));
  }

  public synchronized boolean lockTable(String explcode, int patience) {
    try {
      String username=System.getProperty("user.name");
      data.put("explcode",explcode);
      // patience is in seconds, and stamp age uses the database clock. With patience 5, the loop
      // waits in 2 s steps for up to about 5 s, and a stamp older than 20 s is treated as stale.
      for(final long loopSt=System.currentTimeMillis();((System.currentTimeMillis()-loopSt)/1000L)<=patience;){
        updateRecord.loadRecord(data,true);
        String lockedBy=(String)data.get("expl");
        int pos=-1;
        boolean bCont=(lockedBy!=null && (pos=lockedBy.indexOf(':'))>0);
        if (!bCont) break;
        long lckTime = -1;
        try { lckTime = Long.parseLong(lockedBy.substring(pos+1)); } catch (Exception exx) { bCont = false; }
        if (!bCont) break;
        Object otim=JDBC.sqlSelect1("select current_timestamp");
        bCont = (otim instanceof Date);
        if (!bCont) break;
        lckTime = ((Date)otim).getTime() - lckTime;
        if (lckTime<0) lckTime = - lckTime;
        // a lock older than 4 * patience seconds is treated as stale
        if ( (lckTime/1000L) > (4 * patience) ) { bCont = false;  break; }

        System.out.println("wait / "+lockedBy);
        try { wait(2000); } catch (Exception exx) {}
        // explcode is put back in the shared map before the next loadRecord call.
        data.put("explcode",explcode);
      }
      Object otim=JDBC.sqlSelect1("select current_timestamp");
      if (!(otim instanceof Date)) return false;
      data.put("expl",username+":"+((Date)otim).getTime());
      updateRecord.updateRecord(data);
    } catch (Exception ex) { return true; }
    return true;
  }
  public synchronized boolean unlockTable(String explcode) {
    data.put("explcode",explcode);
    try {
        updateRecord.deleteRecord(data);
    }
    catch(Exception ex) { }
    return true;
  }
  protected void finalize() throws Throwable {
    try {
      updateRecord.close();
    } catch (Throwable t) {}
  }
  final Hashtable data = new Hashtable();
}
