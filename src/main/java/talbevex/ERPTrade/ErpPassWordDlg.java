/*
 * Lets the current user change their password in a small dialog with two fields: the old password
 * first, the new one second. The constructor reads the stored password once. On OK, the typed old
 * password goes through EncryptUtil.encrypt and is compared with that stored value. On a match, or
 * when no password is stored, the encrypted new password is written back to the users table.
 */
package talbevex.ERPTrade;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.util.EncryptUtil;
import melrarix.util.JDBC;
import melrarix.util.Message;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpPassWordDlg  extends DialogPanel{

    public  JPasswordField jPasswordField1 = new JPasswordField();
    JTextField jTextField1 = new JTextField();
    /**
     * Loaded in the constructor. It stays null when the user has no stored password or when the
     * lookup throws, and null makes onOkExit skip the old-password check.
     */
    String password;
    public  ErpPassWordDlg() {
        try {
            
            String wcode = ErpdataConfig.currentConfig.curUserCode;
            password = JDBC.loadCacheableString("select password from users where usercode='"+sqlLiteral(wcode)+"'");
       String label[] = {"旧口令","新口令"};
        JComponent componentB[] = {jPasswordField1,jTextField1};

        setLayout(new GridBagLayout());
        gbc.fill = GridBagConstraints.BOTH;
        initGBC();
        gbc.insets = new Insets(0, 20, 10, 20);
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        createPanel(this, label, componentB, 15, 20, 8, 30, 3, 5);
        } catch (Exception e) {
        }
        

    }
    /**
     * Always returns true, so the dialog closes even after a mismatch or a failed update; a
     * mismatch only shows an error message.
     */
    protected boolean onOkExit() {
        String pass = this.jPasswordField1.getText();
        try {
            pass = EncryptUtil.encrypt(pass);
             if(password!=null && password.equals(pass))
             {
                 String str = jTextField1.getText().trim();
                    if (str != null) {
                        str=EncryptUtil.encrypt(str);
                        JDBC.executeSqlUpdate("update users set password ='" + sqlLiteral(str) + "' where usercode='"+sqlLiteral(ErpdataConfig.currentConfig.curUserCode)+"'");
       
                    }
                 
           } else if(password==null)
             {
                     String str = jTextField1.getText().trim();
                      str=EncryptUtil.encrypt(str);
                        if (str != null)
                        JDBC.executeSqlUpdate("update users set password ='" + sqlLiteral(str) + "' where usercode='"+sqlLiteral(ErpdataConfig.currentConfig.curUserCode)+"'");
                          
                   //修改的时候等于空时
             } else
             Message.showErrorDialog("口令确认错误，请从新输入！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Doubles single quotes so a value fits inside a quoted SQL literal, e.g. it's becomes it''s.
     * Null returns null, which string concatenation writes as the text null.
     */
    private static String sqlLiteral(Object value) {
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds a new dialog on each call, so the stored password is reread every time; the size is
     * fixed at 300 by 200.
     */
    public static void showPassWordDlg() {

        ErpPassWordDlg passDlg = new ErpPassWordDlg();
        Dimension d = new Dimension(300, 200);
        passDlg.showDialog("修改口令", d);
    }
    
    
}
