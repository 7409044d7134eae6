/*
 * Confirms a password dialog. The typed current password must match oldPassword. Unless the
 * operation code asks only for that check, the two new-password entries must also agree. The new
 * password is then written to the database, to the in-memory config and, for an administrator, to
 * the saved config file. Every rejected step shows a message and returns false, so the dialog
 * stays open.
 */
package talbevex.finance.erpdata;

import java.util.Properties;

import javax.swing.JPasswordField;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;

class ErpdataPasswordDialogPanel extends DialogPanel {
    private final JPasswordField passwordField;
    private final String oldPassword;
    private final String title;
    private final String label2;
    private final int opCode;
    private final JPasswordField newPasswordField;
    private final JPasswordField newPasswordField2;

    ErpdataPasswordDialogPanel(JPasswordField jpasswordfield, String s, String s1, String s2, int i, JPasswordField jpasswordfield1, JPasswordField jpasswordfield2) {
      passwordField = jpasswordfield;
      oldPassword = s;
      title = s1;
      label2 = s2;
      opCode = i;
      newPasswordField = jpasswordfield1;
      newPasswordField2 = jpasswordfield2;
       
    }

    protected boolean onOkExit() {
        String s = new String(passwordField.getPassword());
        if(!Erpdata.compareString(s, oldPassword)) {
            Message.showInformationDialog(title, (new StringBuffer()).append(label2).append(" 错误").toString());
            return false;
        }
        // When the low four bits of opCode equal 1, only the old password is verified and the
        // new-password fields are never read.
        if((opCode & 15) == 1) {
            return true;
        }
        String s1 = new String(newPasswordField.getPassword());
        String s2 = new String(newPasswordField2.getPassword());
        if(!Erpdata.compareString(s1, s2)) {
            Message.showInformationDialog(title, "口令不一致");
            return false;
        }
        // A new password equal to the one already stored needs no update and closes the dialog at
        // once.
        if(Erpdata.compareString(s1, ErpdataConfig.getCurrentConfig().userPassword)) {
            return true;
        }
        try {
        	if(ErpdataConfig.getCurrentConfig()==null) return false;
        	ErpdataConfig.getCurrentConfig();
            // The flag picks the target: the wcode table keyed by curWCode, or the users table
            // keyed by userName. The stored value is what convertPasswordString(s1, true) returns,
            // with its quotes doubled.
            boolean flag = Erpdata.isAppLoginUserFromBCode(ErpdataConfig.currentConfig.idSystem);
            String s3 = (new StringBuffer()).append("update ").append(flag ? "wcode" : "users").append(" set password='").append(quoteSqlString(Utilities.convertPasswordString(s1, true))).append("'").append(" where ").append(flag ? "wcode" : "username").append("='").append(quoteSqlString(flag ? ErpdataConfig.getCurrentConfig().curWCode : ErpdataConfig.getCurrentConfig().userName)).append("'").toString();
            if(MainFrame.isDebug)
                Message.out.println(s3);
            // The cached password changes only when at least one row was updated; even with zero
            // rows the dialog still closes with true.
            if(JDBC.executeSqlUpdate(s3) > 0)
                ErpdataConfig.getCurrentConfig().userPassword = s1;
            // Administrators also get the converted password saved under SUPPERPWD: the config
            // properties are loaded, changed and saved again. This is skipped when getUserDir
            // returns null.
            if(ErpdataConfig.getCurrentConfig().bAdministrator) {
                String s4 = Utilities.getUserDir();
                if(s4 != null) {
                    Properties properties1 = new Properties();
                    ErpdataConfig.loadCurrentConfigFromFile(properties1);
                    properties1.put("SUPPERPWD", (new StringBuffer()).append(Utilities.convertPasswordString(s1, true)).toString());
                    ErpdataConfig.saveCurrentConfigToFile(properties1);
                }
            }
            return true;
        }
        catch(Exception exception) {
            Message.out.println(exception);
        }
        return false;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b; null is returned as null.
     */
    private static String quoteSqlString(String s) {
        if(s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if(c == '\'')
                sb.append('\'');
            sb.append(c);
        }
        return sb.toString();
    }
}
