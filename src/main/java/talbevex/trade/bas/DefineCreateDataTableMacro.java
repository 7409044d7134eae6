/*
 * Declares one callback that receives a macro body dictionary together with a key-value getter.
 */
package talbevex.trade.bas;

import java.util.Dictionary;

import melrarix.util.KeyValueGetter;

public interface DefineCreateDataTableMacro {
    public void defineCreateDataTableMacro(Dictionary macroBody, KeyValueGetter keyValueGetter);
}
