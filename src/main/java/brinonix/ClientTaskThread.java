/*
 * Connects to the configured host on port 8080 and sends "bulletin" plus the current user code as
 * a newline-ended request. It then reads UTF strings on its own thread, appending new ones to a
 * Swing list model and switching the shared icon to img2. On a read failure it starts a
 * replacement instance with the same list. Its finally block then sets the static flag bl and
 * closes this instance's socket and streams.
 */
package brinonix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketAddress;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;

import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.finance.erpdata.ErpdataConfig;

public class ClientTaskThread extends Thread {
    private Socket socket;
    DataInputStream in = null;
    OutputStream out=null;
    private static int counter = 0;
    final int port = 8080;
    final String address = ErpdataConfig.IPAdress;

    public SocketAddress sa;
    JList jList = null;
    public static Icon img1;
    public static Icon img2;
    
    static
    {
      try
      {
    	img1=Utilities.createImageIconFromResource("res/yj1.gif");
        img2=Utilities.createImageIconFromResource("res/yj.gif");
      }
      catch ( Exception e )
      {
      	e.printStackTrace(  );
      }
    }
    
    public static boolean bl=false;
    public ClientTaskThread( JList jls ) {
        try {
        	// A new instance always has jList null here, so the passed list is always stored.
        	if ( jList == null ){
        		jList =jls;
        	}
            socket = new Socket(address, port);
            sa= socket.getLocalSocketAddress();
             //从socket通道传入的数据
            in = new DataInputStream(socket.getInputStream());

          out = new PrintStream(socket.getOutputStream());
          // 向服务器端发送连接客户端名称
                String bcode = ErpdataConfig.currentConfig.curUserCode;
                String request = new StringBuffer("bulletin").append(bcode).
                    append("\n")
                    .toString();
               out.write(request.getBytes());
              // The thread starts only after the request is written; if connecting or writing
              // throws, the socket is closed and run never begins.
              start(  );

        } catch (Exception e) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace(  );
            }
        }
}

        /**
         * Scans the model linearly, comparing toString values, so each received message costs one
         * pass over the list.
         */
        public boolean check(String str){
          int count = ((DefaultListModel) jList.getModel()).getSize();
          for (int i = 0; i < count; i++) {
             if (((DefaultListModel) jList.getModel()).getElementAt(i).toString().equals(str)){
                 return true;
            }
          }
          return false;
       }


    public void run() {
        try {
           while(true){
             try{
                // 从socket 接收服务器发送过来的信息
            String str=in.readUTF();
            // Empty messages, duplicates and messages of 100 or more characters are dropped
            // without changing the icon.
            if (str.length()==0||check(str)||str.length()>=100) continue;
            MainFrame.imgP.setIcon(ClientTaskThread.img2);
            ((DefaultListModel) jList.getModel()).addElement(str);
          }catch(Exception e){
            //重启接受线程
            new ClientTaskThread(jList);
            // Leaving the loop lets the finally block close this instance's resources while the
            // replacement keeps listening.
            break;
          }
        }
        } finally {
            try {
               bl=true;
                socket.close();
                in.close();
                out.close();
            } catch (IOException ex) {}
        }
  }
}
