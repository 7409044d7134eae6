package talbevex.ERPTrade;

import java.util.Hashtable;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Test support for the trade workbench: an account set as its windows find it, the macros they
 * are opened with.
 */
public class TradeTestSupport {

	/** The set with ErpdataConfig.database on it and MainFrame's desk in a shown frame. */
	public static ScriptAccountSet.Installed workbench(String name) throws Exception {
		return ScriptAccountSet.install(name).database().desk();
	}

	/** admin as the maker, who may edit a record while its status is one of RWSTATUS (deftreemacro 1000) */
	public static ScriptAccountSet.Installed editableByAdmin(ScriptAccountSet.Installed set) {
		ErpManangeWindowX.macro.put("RWSTATUS", "10");
		return set.operator("admin").onClose(() -> ErpManangeWindowX.macro.remove("RWSTATUS"));
	}

	/** The macros of the selected node, from name, value pairs. */
	public static Hashtable macro(String... namesValues) {
		Hashtable macro = new Hashtable();
		for (int i = 0; i < namesValues.length; i += 2)
			macro.put(namesValues[i], namesValues[i + 1]);
		return macro;
	}
}
