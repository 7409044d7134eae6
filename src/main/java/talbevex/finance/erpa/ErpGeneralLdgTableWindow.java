/*
 * Before closing, raises breakThread on the ErpGeneralLdgTable and waits for its thread to end;
 * the base check then decides, and any exception keeps the window open.
 */
package talbevex.finance.erpa;

import melrarix.table.DataWindow;

class ErpGeneralLdgTableWindow extends DataWindow {
    private final ErpGeneralLdgTable table;

    ErpGeneralLdgTableWindow(ErpGeneralLdgTable gltbl) {
        table = gltbl;
    }

    public boolean isClosable() {
        try {
            table.breakThread = true;
            // 等待线程结束
            while (table.thread != null) {}
            return super.isClosable();
        } catch (Exception ex) {
            return false;
        }
    }
}
