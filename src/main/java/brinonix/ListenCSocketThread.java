/*
 * Listens on a server port and sorts each accepted connection by its first eight bytes. "bulletin"
 * connections are handed to the server's message sender with the client ID read from the next
 * line. "function" connections go to a new ResponeThread, and any other connection gets a
 * false-plus-message reply and is closed. stopRun sets the exit flag and closes the server socket,
 * which makes a blocked accept throw.
 */
package brinonix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

class ListenCSocketThread extends Thread
{
    private ServerSocket m_serverSocket;
    private volatile boolean m_bExitThread;

    public ListenCSocketThread( int portID )
    {
        m_bExitThread = false;
        try {
            // If binding fails, m_serverSocket stays null and run exits immediately.
            m_serverSocket = new ServerSocket( portID );
        }
        catch ( Exception e ) {
            e.printStackTrace(  );
        }
        start(  );
    }

    public void stopRun(  )
    {
        m_bExitThread = true;
        try {
            closeSocket(  );
        }
        catch( Exception ex )
        {
        }
    }
    public synchronized void run(  )
    {
        while( !m_bExitThread && m_serverSocket != null ) {
            try {
                Socket sock = null;
                synchronized( this )
                {
                    sock = m_serverSocket.accept(  );
                }
                if ( sock != null )
                {
                    String szHostName = sock.getInetAddress(  ).getHostName(  );
                    DataInputStream in = new DataInputStream( sock.getInputStream(  ) );
                    byte []conType = new byte[8];
                    // This blocks until exactly eight bytes arrive; a stream ending sooner throws,
                    // and the outer catch swallows it before the next accept.
                    in.readFully( conType );
                    // Both keywords, "bulletin" and "function", are eight characters, matching
                    // this fixed-length read; decoding uses the platform default charset.
                    String szConType = new String( conType );
                    if ( szConType.equalsIgnoreCase( "bulletin" ) ) {
                        DataOutputStream out = new DataOutputStream( sock.getOutputStream(  ) );
                        String szClientID = in.readLine(  );
                        // The socket and both streams stay open here and are passed on together
                        // with the client ID and host name.
                        MServer.m_Server.msgSender.addSockToList( 0, new Object []{ szClientID, szHostName, sock, in, out } );
                        if ( MServer.m_Server.isDebug ) {
                            MServer.appendMessage( new StringBuffer( "客户'" ).append( szClientID ).append( "(" ).append( szHostName ).append( ")' 已连接! " ).append( MServer.getNowDateTime( 2 ) ).toString( ) );
                        }
                    }
                    else if ( szConType.equalsIgnoreCase( "function" ) ) {
                        DataOutputStream out = new DataOutputStream( sock.getOutputStream(  ) );
                        new ResponeThread( sock, szHostName, in, out );
                    } else {
                        DataOutputStream out = new DataOutputStream( sock.getOutputStream(  ) );
                        MServer.writeObjToOutputStream( out, new Object[]{ new Boolean( false ), "不可识别的服务请求" } );
                        try {
                            sock.close(  );
                        }
                        catch ( Exception ex ) {
                        }
                    }
                }
                // Runs only after a connection is handled, since an exception jumps straight to
                // the catch.
                sleep( 100 );
            }
            catch ( Exception e ) {
            }
        }
        closeSocket(  );
    }

    public void closeSocket(  )
    {
        if ( m_serverSocket != null )
        {
            try {
                m_serverSocket.close(  );
            }
            catch ( Exception ex )
            {
                ex.printStackTrace(  );
            }
        }
    }
}
