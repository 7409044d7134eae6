package talbevex.finance.erpa;

import melrarix.table.DataWindow;

class ErpGeneralLdgTableClosure extends DataWindow {
    private final ErpGeneralLdgTable table;

    ErpGeneralLdgTableClosure(ErpGeneralLdgTable gltbl) {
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
