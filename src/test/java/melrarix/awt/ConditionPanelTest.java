package melrarix.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The WHERE text built from a condition item holds the typed value as a value: a number for a
 * numeric field, a quoted string for a text field.
 */
public class ConditionPanelTest {

	static int count(Connection con, String where) throws Exception {
		try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from goods where " + where)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void typedValueIsAValueNotSqlText() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:conditionpanel;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table goods(id int, amount decimal(10,2), memo varchar(20))");
				st.execute("insert into goods values(1,1,'abc'),(2,12.5,'xyz')");
			}
			ConditionPanel.CondFieldSet fields = new ConditionPanel.CondFieldSet();
			fields.addCondItems(new Object[][] {{"amount", "金额", 3}, {"memo", "备注", -1}});

			assertEquals("amount = 12.5", fields.getItemSql("金额 等于 12.5"));
			assertEquals(1, count(con, fields.getItemSql("金额 等于 12.5")));
			assertEquals(2, count(con, fields.getItemSql("金额 在两者之间 1;12.5")));
			// a word typed into the numeric field is not read as a column name
			assertEquals(0, count(con, fields.getItemSql("金额 等于 id")));
			// nor a word typed into a long text field
			assertEquals(1, count(con, fields.getItemSql("备注 等于 abc")));
		}
	}
}
