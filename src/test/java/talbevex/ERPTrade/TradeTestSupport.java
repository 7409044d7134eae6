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
		// 10 is the status new contracts get in these tests, so admin may edit them. It is removed
		// on close so later tests do not inherit it.
		ErpManangeWindowX.macro.put("RWSTATUS", "10");
		return set.operator("admin").onClose(() -> ErpManangeWindowX.macro.remove("RWSTATUS"));
	}

	/**
	 * Saves the workbench's statics that opening it and clicking its nodes change (macros, window
	 * description, tree, caption, rights, frame); the Runnable, for onClose, puts them back.
	 */
	public static Runnable keepWorkbench() {
		// The copies are taken when keepWorkbench is called, i.e. before the test touches the
		// workbench.
		Hashtable macro = (Hashtable) ErpManangeWindow.macro.clone();
		Hashtable defaultValues = (Hashtable) ErpManangeWindow.defaultValues.clone();
		String arg = ErpManangeWindow.arg, selCaption = ErpManangeWindow.selCaption;
		int rwLimit = ErpManangeWindow.rwLimit;
		melrarix.table.DataWindow.DataWindowFrame frame = ErpManangeWindow.frame;
		return () -> {
			// The same Hashtables are cleared and refilled, so code holding a reference to them
			// sees the restored contents.
			ErpManangeWindow.macro.clear();
			ErpManangeWindow.macro.putAll(macro);
			ErpManangeWindow.defaultValues.clear();
			ErpManangeWindow.defaultValues.putAll(defaultValues);
			ErpManangeWindow.arg = arg;
			ErpManangeWindow.selCaption = selCaption;
			ErpManangeWindow.rwLimit = rwLimit;
			ErpManangeWindow.frame = frame;
		};
	}

	/** The macros of the selected node, from name, value pairs. */
	public static Hashtable macro(String... namesValues) {
		Hashtable macro = new Hashtable();
		// An odd count makes namesValues[i + 1] run past the end. A null value makes Hashtable.put
		// throw.
		for (int i = 0; i < namesValues.length; i += 2)
			macro.put(namesValues[i], namesValues[i + 1]);
		return macro;
	}
}
