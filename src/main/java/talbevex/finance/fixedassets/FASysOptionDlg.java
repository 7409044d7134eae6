/*
 * Opens the fixed-asset system options dialog for a given option group. Before the base dialog
 * initialises, nine text values are read from sysoptions2 in group 132 into fields, each falling
 * back to a fixed default. setSysOptions creates the dialog, shows it, and reports whether it
 * returned 0.
 */
package talbevex.finance.fixedassets;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.SysOptionDlg;

public class FASysOptionDlg extends SysOptionDlg {
    public FASysOptionDlg (int sysOptionGroupID) {
        super(sysOptionGroupID);
    }

    /**
     * Reads vtext for one group and ordinal and returns it trimmed, or the default when the row is
     * absent, the text is blank or the query throws.
     */
    private String getStringOption(int grp, int ord, String defV) {
        String rV = defV;
        try {
            Object rt = JDBC.sqlSelect1("select vtext from sysoptions2 where grp=" + grp + " and ord=" + ord);
            if (rt != null) {
                // A byte array result is turned into text with the platform's default charset.
                String tmpV = (rt instanceof byte[]) ? new String((byte[])rt) : (String)rt;
                tmpV = tmpV.trim();
                if (tmpV.length()>0) {
                    rV = tmpV;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }
        return rV;
    }

    String oldDeprCodeTitle;        // "DEPRACODE"
    String oldDeprVouTypeTitle;     // "DEPRVOUTYPE"
    String oldFABcodeLenTitle;      // "FABCODELEN"
    String oldLoldValueTitle;       // "LOLDVALUE"
    String oldBcodeAddCodeTitle;        // "BCODEADDCODE"
    String oldDeprFldTitle;     // "THEDEPRFLD"
    String oldFAAcodeTitle;         // "FIXEDASSERTACODE"
    String oldMenuOptionTitle;      // "MENUOPTION"
    String oldMenuOption2Title;     // "MENUOPTION2"

    protected boolean initDialog() {
        // The fields are filled before super.initDialog so they are set when the base setup runs;
        // ordinals 4 and 8 to 19 are not read here.
        oldDeprCodeTitle = getStringOption(132, 1, "DEPRACODE");
        oldDeprVouTypeTitle = getStringOption(132, 2, "DEPRVOUTYPE");
        oldFABcodeLenTitle = getStringOption(132, 3, "FABCODELEN");
        oldLoldValueTitle = getStringOption(132, 5, "LOLDVALUE");
        oldBcodeAddCodeTitle = getStringOption(132, 6, "BCODEADDCODE");
        oldDeprFldTitle = getStringOption(132, 7, "THEDEPRFLD");
        oldFAAcodeTitle = getStringOption(132, 20, "FIXEDASSERTACODE");
        oldMenuOptionTitle = getStringOption(132, 30, "MENUOPTION");
        oldMenuOption2Title = getStringOption(132, 31, "MENUOPTION2");
        return super.initDialog();
    }

    public static boolean setSysOptions (int sysOptionGroupID) {
        FASysOptionDlg dlg = new FASysOptionDlg(sysOptionGroupID);
        // Returns true only when showDialog returns 0; every other result gives false.
        return dlg.showDialog(dlg.szWndTitle) == 0 ? true : false;
    }
}
