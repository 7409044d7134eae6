/*
 * Reads JDBC database metadata into plain Java values. getTypeInfo turns each row of the driver's
 * type listing into an SqlTypeInfo holding name, type code and auto-increment flag. listAllTables
 * returns dotted names of the tables matching the given patterns. main opens a connection and
 * calls getTypeInfo on its metadata.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import talbevex.trade.bas.FtAppBas;

class SqlTypeInfo
{
	public short type;
	public String name;
	public boolean autoInc;
	/**
	 * Instances are only created inside getTypeInfo.
	 */
	private SqlTypeInfo()
	{
	}
	public static SqlTypeInfo[] getTypeInfo(DatabaseMetaData meta) throws SQLException
	{
		// JDBC Type Name Column
		// jdbc type名
		ResultSet rs = meta.getTypeInfo();
		
		// The buffer is sized before the row count is known and is trimmed to count afterwards.
		SqlTypeInfo[] info = new SqlTypeInfo[256];
		int count = 0;
		while (rs.next())
		{
			// For descriptions of the JDBC Types
			// jdbc types constant field is in java.sql.Types		
			info[count] = new SqlTypeInfo();
			// Column positions follow the JDBC getTypeInfo layout: 1 is TYPE_NAME, 2 is DATA_TYPE
			// and 12 is AUTO_INCREMENT.
			info[count].name = rs.getString(1);
			info[count].type = rs.getShort(2);	//jdbc type的常量值
			info[count].autoInc = rs.getBoolean(12);
			System.out.println(info[count]);
			System.out.println(info[count].type);
			count ++;

		}
		// If 20 rows were read, the result has exactly 20 entries and no null slots.
		SqlTypeInfo[] ret = new SqlTypeInfo[count];
		for ( int i = 0; i < count; i++ )
			ret[i] = info[i];
	
		return ret;	
	}
	
	public static String[] listAllTables(Connection conn, String schemaPattern,String tabbleNamePattern) throws SQLException
		{
			// Only the "TABLE" type is asked for, so views and system tables are left out.
			String[] types = {"TABLE"};
			DatabaseMetaData meta = conn.getMetaData();
			ResultSet rs = meta.getTables(null, schemaPattern, tabbleNamePattern, types);
			Vector v = new Vector();
			while ( rs.next() )
			{
				Object catalog = rs.getObject(2);
				Object schema = rs.getObject(3);
				// If column 2 is "dbo" and column 3 is "orders", the name is "dbo.orders"; if
				// column 2 is null, it is just "orders".
				String tableName = (catalog == null)?schema.toString():catalog.toString() + '.' + schema.toString();
				System.out.println(tableName);
				String name = tableName;
				v.addElement(name);
			}
			String[] ret = new String[v.size()];
			v.toArray(ret);
				return ret;
		}
	public static void main(String args[])
	{
		try{
			// Loading the driver class lets DriverManager resolve the jdbc:inetdae URL below.
			Class.forName("com.inet.tds.TdsDriver"); 
			Properties pro = new Properties();
			pro.setProperty("user", "sa");
			pro.setProperty("password", "");
			Connection conn = DriverManager.getConnection("jdbc:inetdae:127.0.0.1:1433?database=soft&charset=GB2312",pro);
			
			FtAppBas.findSheetType(1201,1,"select busimode1 from tradetbl where itrdcode='000000000001'","01");
			SqlTypeInfo.getTypeInfo(conn.getMetaData());
			// Character.isJavaIdentifierStart is true for '_', so this prints "ok".
			char a='_';
			if(Character.isJavaIdentifierStart(a))System.out.println("ok");
			else System.out.println("failse");
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
}
