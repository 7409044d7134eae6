package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;

/**
 * A voucher date is valid for an accounting month when it lies in the range the month table gives
 * (through Erpdata.getMonthRange): here month 1 runs from the 26th of the previous December to
 * January 25.
 */
public class ErpPublValidDateTest {

	@Test
	void dateMustLieInTheAccountingMonthRange() throws Exception {
		// isValidDate is pointed at the in-memory month table through JDBC.defaultJdbcConnection.
		// The old connection is put back in finally, so later tests keep theirs.
		Connection old = JDBC.defaultJdbcConnection;
		// MSSQLServer mode, with MONTH and YEAR as non-keywords, lets H2 accept the table and
		// column names as written.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:erpmonth;MODE=MSSQLServer;NON_KEYWORDS=MONTH,YEAR")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table month(month smallint, byear smallint, bmonth smallint, bday smallint,"
						+ " eyear smallint, emonth smallint, eday smallint)");
				// Month 1 begins at year offset -1, month 12, day 26, and ends at offset 0, month
				// 1, day 25. For 2025 that is 2024-12-26 to 2025-01-25, both ends included. Month
				// 2 has only nulls.
				st.execute("insert into month values(1,-1,12,26,0,1,25),(2,null,null,null,null,null,null)");
			}
			JDBC.defaultJdbcConnection = con;
			assertTrue(ErpPubl.isValidDate(2025, 1, new GregorianCalendar(2024, Calendar.DECEMBER, 26)));
			assertTrue(ErpPubl.isValidDate(2025, 1, new GregorianCalendar(2025, Calendar.JANUARY, 25)));
			// The day after the end and the day before the start are both refused.
			assertFalse(ErpPubl.isValidDate(2025, 1, new GregorianCalendar(2025, Calendar.JANUARY, 26)));
			assertFalse(ErpPubl.isValidDate(2025, 1, new GregorianCalendar(2024, Calendar.DECEMBER, 25)));
			// no range columns: the calendar month
			assertTrue(ErpPubl.isValidDate(2025, 2, new GregorianCalendar(2025, Calendar.FEBRUARY, 28)));
			assertFalse(ErpPubl.isValidDate(2025, 2, new GregorianCalendar(2025, Calendar.MARCH, 1)));
		} finally {
			JDBC.defaultJdbcConnection = old;
		}
	}
}
