/*
 * Requests table locks and unlocks from the simple server over a URL connection. Each table is
 * keyed as the default JDBC data source followed by the table name in brackets. Each call opens a
 * new connection, writes a two-byte command header, the key and any codes, then opens the reply.
 * Any failure is printed and reported as false, and with no default data source every call returns
 * false at once.
 */
package melrarix.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLConnection;

public class ServerDBLock implements DBLock
{
	/**
	 * Returns true once the request is written and the response stream opens and closes without an
	 * exception; the reply contents are not read.
	 */
	public boolean lockTable( String tableName ,int tableCode )
	{
		if( dataSource==null ) return( false );
		boolean bLocked =false;

		try
		{
			URLConnection connection =Utilities.getSimpleServerURLConnection();
			if( connection==null ) return(false);
			
			DataOutputStream dataOutputStream =new DataOutputStream(connection.getOutputStream());
			dataOutputStream.writeByte(6);
			dataOutputStream.writeByte(1);
			dataOutputStream.writeUTF(dataSource+"["+tableName+"]");
			dataOutputStream.writeInt( tableCode );
			dataOutputStream.flush();
			dataOutputStream.close();				
			DataInputStream dataInputStream =new DataInputStream(Utilities.getURLConnectionInputStream(connection));
			
			dataInputStream.close();
			dataInputStream =null;
			bLocked =true;
		}
		catch( Throwable t )
		{
			Message.printException(t ,true);
		}
		return( bLocked );
	}

	/**
	 * Unlike the two-argument form, this one returns the boolean that the server sends back after
	 * receiving the operate type.
	 */
	public boolean lockTable( String tableName ,int tableCode ,int operateType )
	{
		if( dataSource==null ) return( false );
		boolean bLocked =false;

		try
		{
			URLConnection connection =Utilities.getSimpleServerURLConnection();
			if( connection==null ) return(false);
			
			DataOutputStream dataOutputStream =new DataOutputStream(connection.getOutputStream());
			dataOutputStream.writeByte(6);
			dataOutputStream.writeByte(4);
			dataOutputStream.writeUTF(dataSource+"["+tableName+"]");
			dataOutputStream.writeInt( tableCode );
			dataOutputStream.writeInt( operateType );
			dataOutputStream.flush();
			dataOutputStream.close();				
			DataInputStream dataInputStream =new DataInputStream(Utilities.getURLConnectionInputStream(connection));
			
			bLocked =dataInputStream.readBoolean();
			dataInputStream.close();
			dataInputStream =null;
		}
		catch( Throwable t )
		{
			Message.printException(t ,true);
		}
		return( bLocked );
	}

	/**
	 * Returns a ServerDBLock only when its first lock succeeds, and null otherwise, so callers
	 * test the result for null.
	 */
	public static ServerDBLock newServerDBLock( String tableName ,int tableCode )
	{
		ServerDBLock ret =new ServerDBLock();
		if( ret.lockTable(tableName ,tableCode) )
		{
			return( ret );
		}
		return( null );
	}

	/**
	 * Sends the same key with a different header; true means the exchange completed without an
	 * exception.
	 */
	public boolean unlockTable( String tableName )
	{
		if( dataSource==null ) return( false );
		boolean bLocked =false;

		try
		{
			URLConnection connection =Utilities.getSimpleServerURLConnection();
			if( connection==null ) return(false);
			
			DataOutputStream dataOutputStream =new DataOutputStream(connection.getOutputStream());
			dataOutputStream.writeByte(6);
			dataOutputStream.writeByte(2);
			dataOutputStream.writeUTF(dataSource+"["+tableName+"]");
			dataOutputStream.flush();
			dataOutputStream.close();				
			DataInputStream dataInputStream =new DataInputStream(Utilities.getURLConnectionInputStream(connection));
			
			dataInputStream.close();
			dataInputStream =null;
			bLocked =true;
		}
		catch( Throwable t )
		{
			Message.printException(t ,true);
		}
		return( bLocked );
	}

	/**
	 * Computed once per instance at construction. Example: data source S and table T give the key
	 * "S[T]".
	 */
	final String dataSource =JDBC.urlDefaultJdbcConnectionNH();
}
