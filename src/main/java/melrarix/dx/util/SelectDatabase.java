/*
 * Shows a dialog that collects server address, user, password and database name, and returns them
 * as four strings, or null if the user does not confirm. The database field has an input helper
 * that connects with whatever host, user and password are currently typed. It reads the server's
 * database names and lets the user pick one. Only database type 2 builds a connection URL; other
 * types get no defaults and no database list.
 */
package melrarix.dx.util;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;

/**
 *
 * 选择数据库的对话框.
 *
 */
public class SelectDatabase extends DialogPanel{

   /**
    * Runs on demand from the database field and returns the chosen database name, or null when
    * nothing can be listed or the choice is cancelled.
    */
   class SelectDbname implements AidInputer{
      public String doAidInput(Component parent, String input_buffer, int caret_position){
         try{
            String svr = hostField.getText();
            // A blank host returns null before any connection is attempted.
            if(svr==null || (svr=svr.trim()).length()==0)return null;

            String usr = userField.getText();
            String pwd = new String(passwordField.getPassword()).trim();

            String url=null;
            String sql=null;
            // The connection targets the master database and lists names from sysdatabases; any
            // type other than 2 leaves url null and returns at the next check.
            if(dbtype==2){
            	url = new StringBuffer("jdbc:inetdae:").append(svr).append("?database=master&charset=GB2312&user=").append(usr).append("&password=").append(pwd).toString();
            	sql = "select name from sysdatabases";
            }
            if(url==null)return null;

            Connection conn = JDBC.getConnection(url, false);
            String rv = null;
            try{
            	Object[][] data = JDBC.sqlSelect3(conn, sql);
            	if(data==null) return null;

            	String[] dbNames = new String[data.length];
            	for(int i=0; i<dbNames.length; i++)
            		dbNames[i] = (String)data[i][0];

    	        int ndx = DialogPanel.askChoice("数据库名", dbNames);
    	        rv = ndx<0? null: dbNames[ndx];
            }finally{
            	// The connection is closed whether or not a name was picked, and errors from close
            	// are ignored.
            	try{conn.close();}catch(Throwable t2){}
            }

            return rv;
         }catch(Throwable t){
            // Any failure, including a refused connection or a bad query, is shown as a message
            // and gives null.
            Message.showInformationDialog(t.getMessage());
         }
         return null;
      }
   }

   /**
    *
    * values[] 数组依次保存默认值: 0:服务器 1:用户 2:密码 3:数据库.
    *
    */
   public SelectDatabase(int dbType, String[] values){
      dbtype = dbType;
      // Defaults are taken only from an array of exactly four entries; otherwise type 2 gets a
      // local host, user and database, and the password stays empty.
      if((values!=null) && (values.length==4)){
    	  hostField.setText(values[0]);
    	  userField.setText(values[1]);
    	  passwordField.setText(values[2]);
    	  dbnameField.setText(values[3]);
      }else{
    	  if(dbType==2){
    		  hostField.setText("127.0.0.1:1433");
    		  userField.setText("sa");
    		  dbnameField.setText("tempdb");
    	  }
      }

      // Labels and components are paired by position, in the same order as values[].
      DialogPanel.createPanel(this,
         new String[]{"数据库服务器(<地址>:<端口>",
        	  "用户名", "口令", "数据库"},
          new Component[]{hostField, userField, passwordField,dbnameField},
          15, 20,
          8, 30,
          3, 5);
   }
   
   /**
    * These initializers run before the constructor body, so the fields already exist when the
    * constructor fills them.
    */
   final int dbtype;
   final JTextField hostField = new JTextField(32);
   final JTextFieldA dbnameField = new JTextFieldA(new SelectDbname());
   final JTextField userField = new JTextField();
   final JPasswordField passwordField = new JPasswordField();

   public static String[] ask(int dbType, String[] values){
      SelectDatabase dialog = new SelectDatabase(dbType, values);
      int decision = dialog.showDialog("选择数据库");
      // The returned array has the same order as the constructor's values[], so it can be passed
      // back in as the next defaults.
      if(decision != JOptionPane.OK_OPTION)return null;
      
      return new String[]{
    		  dialog.hostField.getText(), 
    		  dialog.userField.getText(), 
    		  new String(dialog.passwordField.getPassword()),
    		  dialog.dbnameField.getText()
      };
   }
}
