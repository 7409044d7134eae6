/*
 * Code picker for document delivery. When its dialog ends with result 0 or 1 and a selection, the
 * chosen codeData row supplies the document name, returned as the cell text. Its bcode and doccode
 * are written into the delivery table's current row. Any other result returns null.
 */
package talbevex.trade.bas;

import java.awt.Component;

import melrarix.awt.SelectCode;
import melrarix.dx.CodeData;

class DocDeliveryDocSelectCode
extends SelectCode {
    final DocDelivery.DeliTable deliTable;

    DocDeliveryDocSelectCode(DocDelivery.DeliTable table, CodeData codeData, String string) {
        super(codeData, string);
        this.deliTable = table;
    }

    public String doAidInput(Component component, String text, int mode) {
        int result = this._doShowDialog(component, text, mode);
        if ((result == 0 || result == 1) && this.selectedValue != null) {
            // selectedValue holds a row index into codeData, whose columns 0, 1 and 2 are read as
            // name, bcode and doccode.
            int index = (Integer)this.selectedValue.getValue();
            String docName = this.codeData.getCode(index, 0);
            String bcode = this.codeData.getCode(index, 1);
            String docCode = this.codeData.getCode(index, 2);
            System.out.println((Object)("doAidInput codeData bcode=" + bcode + "\u5355\u636e\u540d=" + docName + "\u5355\u636e\u53f7" + docCode));
            try {
                // bcode is filled only when the row's bcode is blank after trimming, so an
                // existing value is kept; doccode is always overwritten.
                if (this.deliTable.getDataSet().getString("bcode").trim().length() <= 0) {
                    this.deliTable.getDataSet().setString("bcode", bcode);
                }
                this.deliTable.getDataSet().setString("doccode", docCode);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            return docName;
        }
        return null;
    }
}
