/*
 * Declares one callback taking a component, name and key, returning a string.
 */
package melrarix.util;

import java.awt.Component;

public interface AidInputer
{
    String doAidInput(Component component, String aidName, int aidKey);
}
