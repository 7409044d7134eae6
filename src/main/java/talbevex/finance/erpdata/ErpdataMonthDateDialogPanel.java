/*
 * Keeps a month-end date field in step with the year and month inputs, and checks the dialog on
 * OK. Each edit to the year or month field rewrites dateField as year-month-day. isOk then
 * requires a valid date, a list selection, and a date inside the range Erpdata.getMonthRange
 * returns for the entered year and month. Any parse or lookup failure is swallowed: an edit leaves
 * the date as it was, and isOk answers false.
 */
package talbevex.finance.erpdata;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.Utilities;

class ErpdataMonthDateDialogPanel extends DialogPanel {
    private final JTextFieldA[] tfYearMonthDay;
    private final JTextField dateField;
    private final JList list;

    ErpdataMonthDateDialogPanel(JTextFieldA ajtextfielda[], JTextField jtextfield, JList list) {
      tfYearMonthDay = ajtextfielda;
      dateField = jtextfield;
      this.list = list;
    }

    public void onDocumentUpdate(DocumentEvent documentevent) {
        // Only the year and month documents trigger the rewrite; edits anywhere else, including
        // dateField itself, go straight to the base handler.
        if(documentevent.getDocument() == tfYearMonthDay[0].getDocument() || documentevent.getDocument() == tfYearMonthDay[1].getDocument())
            try {
                int i = Integer.parseInt(tfYearMonthDay[0].getText());
                int j = Integer.parseInt(tfYearMonthDay[1].getText());
                if(i > 1900 && i <= Utilities.yearRightNow && j > 0 && j <= 12) {
                    // For an earlier month the day is the day count from getDaysOfMonth; for the
                    // current year and month it is today's day, so the date never runs past today.
                    // A year outside 1901 to the current year, or a month outside 1 to 12, leaves
                    // the field unchanged.
                    int k = i != Utilities.yearRightNow || j != Utilities.monthRightNow ? Utilities.getDaysOfMonth(i, j) : Utilities.dayRightNow;
                    dateField.setText((new StringBuffer()).append(i).append("-").append(j).append("-").append(k).toString());
                }
            }
            catch(Exception exception) { }
        super.onDocumentUpdate(documentevent);
    }

    protected boolean isOk() {
        try {
            checkValidDateField(dateField, false);
            checkListSelected(list, true);
            int i[] = dateValue;
            getDateValue(tfYearMonthDay, i);
            // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based, hence the +1) and
            // DAY_OF_MONTH. They are turned into millisecond bounds so the typed date can be
            // compared as a long.
            Calendar acalendar[] = Erpdata.getMonthRange(i[0], i[1]);
            int j = acalendar[0].get(1);
            int k = acalendar[0].get(2) + 1;
            int l = acalendar[0].get(5);
            int i1 = acalendar[1].get(1);
            int j1 = acalendar[1].get(2) + 1;
            int k1 = acalendar[1].get(5);
            long l1 = Utilities.toLongTime(j, k, l);
            long l2 = Utilities.toLongTime(i1, j1, k1);
            Date date = Utilities.toDate(dateField.getText());
            long l3 = date.getTime();
            // Both bounds are inclusive, so a date equal to either end passes.
            if(l3 < l1 || l3 > l2)
                return false;
        }
        catch(Exception exception) {
            return false;
        }
        return true;
    }
}
