/*
 * Data window that, when it closes, calls a Java method named by a "class.method" string, passing
 * the stored arguments.
 */
package talbevex.trade.bas;

import melrarix.tac.Tac;
import melrarix.util.Message;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpdataDataWindow1
extends ErpdataDataWindow {
    final String javaMethod;
    final Object[] methodArgs;

    public ErpdataDataWindow1(String javaMethod, Object[] methodArgs) {
        this.javaMethod = javaMethod;
        this.methodArgs = methodArgs;
    }

    @Override
    protected void onWindowClosed() {
        if (this.javaMethod != null) {
            try {
                // The text is split at the last '.'; "pkg.Cls.run" gives class "pkg.Cls" and
                // method "run". A name without a dot is skipped silently.
                int dot = this.javaMethod.lastIndexOf(46);
                if (dot >= 0) {
                    String className = this.javaMethod.substring(0, dot);
                    String methodName = this.javaMethod.substring(dot + 1);
                    Tac.invokeJava(Class.forName(className), methodName, null, this.methodArgs);
                }
            }
            catch (Exception exception) {
                Message.printException(exception, true);
            }
        }
    }
}
