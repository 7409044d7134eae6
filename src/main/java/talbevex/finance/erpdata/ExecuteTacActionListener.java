/*
 * Runs a script definition chosen by a button's action command, seeding it with a date range fixed
 * at construction. actionPerformed splits the command, and executeTac loads the definition,
 * defines date macros, then parses and executes it.
 */
package talbevex.finance.erpdata;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import melrarix.tac.Tac;
import melrarix.util.Message;

public class ExecuteTacActionListener implements ActionListener {

    private int[] dateValue = new int[6];

    public ExecuteTacActionListener(int[] dateValue, Object[][] valueTable) {
        // Copies only the first six entries, so later changes to the caller's array have no
        // effect; an array shorter than six makes arraycopy throw.
        System.arraycopy(dateValue, 0, this.dateValue, 0, 6);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == null)
            return;

        int pos0 = command.indexOf('|');
        int pos1 = command.indexOf('|', pos0 + 1);
        // Both separators are required. "3|12|monthend" gives module 3, form 12 and name
        // "monthend", and the name keeps any later '|'. Non-numeric ids throw from parseInt here,
        // outside executeTac's try.
        if (pos0 < 0 || pos1 <= pos0)
            throw new IllegalArgumentException();

        executeTac(Integer.parseInt(command.substring(0, pos0)), Integer
                .parseInt(command.substring(pos0 + 1, pos1)), command
                .substring(pos1 + 1));

    }

    private void executeTac(int moduleId, int formId, String tacName) {

        try {
            String fileString = Erpdata.getDefContent(null, moduleId, formId,
                    tacName);

            if (fileString == null)
                return;

            Tac tac = new Tac();

            // Entries 0 to 2 form the start date, which also serves as the default date; entries 3
            // to 5 form the end date.
            tac.setDefaultYearMonthDay(dateValue[0], dateValue[1], dateValue[2], true);

            tac.defineMacro("THEYEAR1", dateValue[0]);
            tac.defineMacro("THEMONTH1", dateValue[1]);
            tac.defineMacro("THEDAY1", dateValue[2]);
            tac.defineMacro("THEYEAR2", dateValue[3]);
            tac.defineMacro("THEMONTH2", dateValue[4]);
            tac.defineMacro("THEDAY2", dateValue[5]);

            if (!tac.yaccParse(fileString))
                return;

            tac.execute();
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }

    }

}
