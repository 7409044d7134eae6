/*
 * Keeps a Hashtable of objects, which both the constructor and later callers store through
 * setObjectTable; login has an empty body.
 */
package quararo.mdi;

import java.util.Hashtable;
import java.util.Vector;

public class MDITreeMethod {

    public Hashtable objectTable;
    private boolean userTableExists;
    private String loadedWorkspc;
    protected Vector setWorkSpace;
    private int userLoadFrom;
    private Object[][] namePassword;
    private Object[][] allUserList;

    public MDITreeMethod(Hashtable objectTable) {
        setObjectTable(objectTable);
    }

    public void setObjectTable(Hashtable objectTable) {
        // Stores the reference itself, so the caller and this object share the same table.
        this.objectTable= objectTable;
    }

    public void login() {
    }
}
