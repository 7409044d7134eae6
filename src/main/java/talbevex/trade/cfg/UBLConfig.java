/*
 * Reads the ublconfig permission table through the default JDBC connection; both queries go
 * through select, which binds every parameter as a string and returns the rows from
 * JDBC.sqlSelect3.
 */
package talbevex.trade.cfg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import melrarix.util.JDBC;
import melrarix.util.Utilities;

/**
 * 人员业务权限(ublconfig: wcode 人员, bcode 部门范围, busicode 业务类型, postcode 岗位, flags 权限位)。
 * flags: 2 可编辑, 0x20 可审批, 其它位由各业务的校验码使用。
 */
public class UBLConfig {

	private UBLConfig() {
	}

	private static Object[][] select(String sql, String[] params) throws SQLException {
		Connection con = JDBC.getDefaultJdbcConnection();
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				return JDBC.sqlSelect3(rs);
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * 人员 wcode 对业务 busicodes(逗号分隔, 空为全部)的权限: 每行 {部门范围, 业务类型, 权限位}。
	 */
	public static Object[][] getBatchServerFor(String wcode, String busicodes) throws SQLException {
		Vector params = new Vector();
		params.addElement(wcode != null ? wcode : "");
		String sql = "select bcode,busicode,flags from ublconfig where wcode=?";
		// One placeholder per code: " A, B" gives busicode in (?,?) with A and B bound after
		// wcode; blank or null codes drop the filter.
		String[] codes = busicodes != null && busicodes.trim().length() > 0 ? Utilities.splitString(busicodes.trim(), ',')
				: null;
		if (codes != null) {
			String in = "";
			for (int i = 0; i < codes.length; i++) {
				in += (i == 0 ? "?" : ",?");
				params.addElement(codes[i].trim());
			}
			sql += " and busicode in (" + in + ")";
		}
		String[] p = new String[params.size()];
		params.copyInto(p);
		return select(sql + " order by bcode", p);
	}

	/**
	 * 部门 bcode 在岗位 postcode、业务 busicode 上的人员: 每行 {人员, 权限位}; 人员的部门范围是 bcode 的前缀。
	 */
	public static Object[][] getServerWcodesLimits(String bcode, String postcode, String busicode) throws SQLException {
		// The string concatenation operator is + except when the database type is 4, which uses
		// ||.
		String concat = JDBC.currentDatabaseType != 4 ? "+" : "||";
		// The given bcode is tested against each row's bcode plus %, so 0102 matches rows whose
		// bcode is 01, 0102 or empty.
		return select("select wcode,flags from ublconfig where ? like bcode" + concat
				+ "'%' and postcode=? and busicode=? order by wcode", new String[] { bcode != null ? bcode : "",
				postcode, busicode });
	}
}
