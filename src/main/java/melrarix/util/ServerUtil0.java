/*
 * Builds server URLs with query parameters and sends attribute sets to the simple server servlet.
 * buildUri appends dictionary entries as encoded query parameters. buildUrl adds the default data
 * source as a parameter and can replace the whole URI with a short reference obtained from the
 * server. setServerAttributes posts name-value pairs and returns the string the server replies
 * with.
 */
package melrarix.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;

public class ServerUtil0 {
  /**
   * Each entry is appended with '?' for the first parameter and '&' after that, in the
   * dictionary's key order. Values are URL-encoded but names are not. Example: "a.jsp" with {x="1
   * 2"} gives "a.jsp?x=1+2".
   */
  public static String buildUri( String uri ,Dictionary params )
  {
    if( params!=null )
    {
      Enumeration enumeration =params.keys();
      while( enumeration.hasMoreElements() )
      {
        String name =(String)enumeration.nextElement();
        String value =params.get( name ).toString();
  
        uri =new StringBuffer(String.valueOf(uri)).append(uri.indexOf('?')<0?'?':'&').
                append(name).append("=").
                append(URLEncoder.encode(value)).
        toString();
      }
      return( uri );
    }
    else
      return( uri );
  }

  static URL buildUrl( URL context ,String uri ,Dictionary params ,int flag ) throws IOException
  {
    // Bit 0x10 asks for the reference form. The low four bits choose the data-source parameter: 0
    // adds none, 2 adds TARGETDATASOURCE, and any other nonzero value adds DATASOURCE.
    boolean bUseRef =(flag&0x10)!=0;
    flag =flag&0xF;
    if( flag>0 )
      uri =new StringBuffer(String.valueOf(uri)).append(uri.indexOf('?')<0?'?':'&').
              append((flag!=2)?"DATASOURCE=":"TARGETDATASOURCE=").append(URLEncoder.encode(JDBC.
              urlDefaultJdbcConnectionNH()))
          .toString();

    uri =buildUri(uri ,params);
    // The full URI is stored on the server under _REF and replaced by a redirect URI that carries
    // the returned id as the session id, so the final URL holds only that id and fixed parameters.
    if( bUseRef&&(uri!=null) )
    {
      //通过简单服务器建立引用对象
      try
      {
        URLConnection connection =Utilities.getSimpleServerURLConnection();
        if( connection==null ) throw new IOException();
        DataOutputStream dataOutputStream =new DataOutputStream(connection.getOutputStream());

        dataOutputStream.writeByte(23);
        dataOutputStream.writeUTF("_REF");
        dataOutputStream.writeUTF(uri);
        dataOutputStream.close();

        DataInputStream dataInputStream =new DataInputStream(connection.getInputStream());
        String refId =dataInputStream.readUTF();
        dataInputStream.close();

        uri =new StringBuffer("/h9soft/Redirect.jsp;jsessionid=").append(
                refId
        ).append("?REFANAME=_REF&REMOVEREF=true").toString();
      }
      catch( IOException iex )
      {
        throw iex;
      }
    }

    // A relative URI resolves against context. With no context the URI must be absolute, or new
    // URL throws MalformedURLException, which is an IOException.
    URL url =(context!=null)?new URL(context ,uri):new URL(uri);
    System.out.println( "url="+url);
    return (url);
  }

//	设置服务器属性，返回服务器给出的字符串
  public static String setServerAttributes( String serverUrl ,Dictionary attributes ) throws IOException
  {
  	URLConnection connection;
  	
  	// A null serverUrl uses the default simple server connection. Otherwise the servlet path is
  	// appended to the given base, and the connection is set for input and output with caching off.
  	if( serverUrl==null )
  		connection =Utilities.getSimpleServerURLConnection();
  	else
  	{
  		URL url =new URL( serverUrl+"/h9soft/servlet/h9soft.servlet.SimpleServerServlet");
  		connection =url.openConnection();
  		connection.setDoInput(true);
  		connection.setDoOutput(true);
  		connection.setUseCaches(false);
  	}
  	if( connection==null ) throw new IOException();
    DataOutputStream dataOutputStream =new DataOutputStream(connection.getOutputStream());

    dataOutputStream.writeByte(23);
    // Values are cast to String, so every attribute value must be a String.
    Enumeration names =attributes.keys();
    while( names.hasMoreElements() )
    {
      String name =(String)names.nextElement();
      String value =(String)attributes.get( name );
      dataOutputStream.writeUTF(name);
      dataOutputStream.writeUTF(value);
    }
    // An empty name ends the list, so attribute names must be non-empty for the server to read
    // them all.
    dataOutputStream.writeUTF("");
    dataOutputStream.close();

    DataInputStream dataInputStream =new DataInputStream(connection.getInputStream());
    String refId =dataInputStream.readUTF();
    dataInputStream.close();
    
    return( refId );
  }


	public static void invokeServerFromApplet( String cmd ,Dictionary attributes ,int SERVER_FLAG ) throws IOException
	{
	}
}
