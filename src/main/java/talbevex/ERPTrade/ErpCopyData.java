/*
 * Finds the copy description for a business type in datawin and passes it with the macro table to
 * TableRecordCopy.tableDataCopy. Every failure, database errors included, is reported through
 * Message and not thrown.
 */
package talbevex.ERPTrade;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.Message;
import talbevex.trade.bas.TableRecordCopy;

/**
 * 新建业务记录时的数据拷贝: 按业务类型(datawin.sel0)的新建拷贝描述(cpdesc)中的拷贝标识号,
 * 用 tbldatcpdef/tblfldcpdef 的定义拷贝数据, 宏取自 macro。
 */
public class ErpCopyData {

	/**
	 * @param macro 宏参数, "表名.字段名" 的值填入目标表
	 * @param type 业务类型, 即 datawin.sel0
	 */
	public static void copy(Hashtable macro, String type) {
		try {
			String cpdesc = null;
			// Ordering by dwid makes the choice among several windows repeatable.
			PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(
					"select cpdesc from datawin where sel0=? order by dwid");
			try {
				ps.setString(1, type);
				ResultSet rs = ps.executeQuery();
				// 同一业务类型有多个窗口时, 取第一个定义了拷贝描述的
				while (cpdesc == null && rs.next()) {
					String s = rs.getString(1);
					if (s != null && s.trim().length() > 0)
						cpdesc = s;
				}
				rs.close();
			} finally {
				ps.close();
			}
			// cpdesc is still null here when no window of that type has a non-blank description,
			// and it is passed on as is.
			TableRecordCopy.tableDataCopy(cpdesc, -1, macro);
		} catch (Exception ex) {
			Message.printException(ex, true);
		}
	}
}
