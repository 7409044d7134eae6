package talbevex.ERPTrade;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Timer;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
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

	/**
	 * Saves the workbench's statics that opening it and clicking its nodes change (macros, window
	 * description, tree, caption, rights, frame); the Runnable, for onClose, puts them back.
	 */
	public static Runnable keepWorkbench() {
		Hashtable macro = (Hashtable) ErpManangeWindow.macro.clone();
		Hashtable defaultValues = (Hashtable) ErpManangeWindow.defaultValues.clone();
		String arg = ErpManangeWindow.arg, selCaption = ErpManangeWindow.selCaption;
		int rwLimit = ErpManangeWindow.rwLimit;
		melrarix.table.DataWindow.DataWindowFrame frame = ErpManangeWindow.frame;
		return () -> {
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
		for (int i = 0; i < namesValues.length; i += 2)
			macro.put(namesValues[i], namesValues[i + 1]);
		return macro;
	}

	/**
	 * Saves a 核销单领用 range 11..13 of hxdtype, 单据日期 left blank, into the t_verify window table,
	 * where 000000012 is registered already and v_verifymanage keeps numbers unique. The dialogs
	 * shown go to messages; returns what beforeSaveChanges answered.
	 */
	public static boolean saveRangeOverRegisteredNumber(Connection conn, GridTable table, String hxdtype,
			List<String> messages) throws Exception {
		JDBC.executeSqlUpdate(conn, "create unique index v_verifymanage_hxdcode on v_verifymanage(hxdcode)");
		JDBC.executeSqlUpdate(conn, "insert into v_verifymanage(tag,hxdcode,hxdtype,s_tatus) values(1,'000000012','"
				+ hxdtype + "','04')");
		table.setDatasetTablename("t_verify");
		table.setDatasetQuery("select * from t_verify");
		table.openQueryDataSet(new melrarix.table.DataWindow(), false);
		DataSet range = table.getDataSet();
		range.insertRow(false);
		range.setInt("tag", 1);
		range.setInt("hxdid1", 11);
		range.setInt("hxdid2", 13);
		Timer closer = ScriptAccountSet.closeDialogs(messages, false);
		boolean saved = table.beforeSaveChanges();
		closer.stop();
		return saved;
	}
}
