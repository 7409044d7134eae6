/*
 * Shows and edits an asset's extra attributes, the fa_addattr rows for one fcode, in a grid placed
 * in a dialog panel. The three-argument constructor stores the codes and builds the grid. It loads
 * the rows for fcode. If the first row has no title and a type code is given, it looks up that
 * type's fjcode in fa_tcode and inserts one numbered row per expl entry of that type. onOkExit
 * saves the grid's changes and reports failure by returning false.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;

import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsDetailDialog extends DialogPanel {
	JTextFieldA[] tfYearMonthDay;
	public String fcode = null;
	public String fname = null;
	public String tcode = null;
	public GridTable table = new GridTable();

	JPanel createDatePanel(int n, int m, String caption, boolean setcaption) {
		// A new array of six fields is made on each call and handed to the shared date-panel
		// builder.
		tfYearMonthDay = new JTextFieldA[6];
		JPanel panel = DialogPanel.createDatePanel(null, tfYearMonthDay, m,
				DialogPanel.dateValue, caption, setcaption, 2 * n, 2 * n, n, n,
				n, n);
		DialogPanel.initGBC();
		DialogPanel.gbc.gridx = 6;
		// The shared static constraints are prepared for whatever is placed next to the panel: it
		// spans two grid rows when m exceeds 7 and one row otherwise.
		DialogPanel.gbc.gridheight = (m <= 7) ? 1 : 2;
		DialogPanel.gbc.insets = new Insets(2 * n, n, 2 * n, 2 * n);
		return panel;
	}

	protected boolean initDialog() {
		return true;
	}

	protected boolean onOkExit() {
		try {
			// If saving throws, the stack trace goes to the message stream and false tells the
			// caller that the exit did not succeed.
			table.saveChanges();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
			return false;
		}
		return true;
	}

	protected void onComboboxItemSelected(JComboBox combo, Object item) {
	}

	public void onDocumentUpdate(DocumentEvent e) {
	}

	protected boolean isOk() {
		return true;
	}

	protected void onToggleButtonSelected(JToggleButton source, boolean selected) {
	}

	// Construct the frame
	public FixedAssetsDetailDialog() {
	}

	/**
	 * Construct the frame
	 */
	public FixedAssetsDetailDialog(String fcode, String fname, String tcode) {
		try {
			this.fcode = fcode;
			this.fname = fname;
			this.tcode = tcode;
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Component initialization
	private void jbInit() throws Exception {
		// Configure table
		table.setDatasetTablename("fa_addattr");
		// Single quotes in fcode are doubled so the value stays one SQL string literal; for
		// example, a'b becomes a''b.
		table.setDatasetQuery(" select * from fa_addattr where fcode='"
				+ (fcode == null ? null : fcode.replaceAll("'", "''"))
				+ "'");

		table.addColumns(new String[] { "xh", "attrtitle", "attrtext" },
				new String[] { "序号", "属性标题", "属性内容" });

		ErpdataDataWindow dataProvider = new ErpdataDataWindow();
		table.openQueryDataSet(dataProvider, null, null, new String[] {
				"fcode", "fname" }, new String[] { fcode, fname }, false);

		// Fill in attribute titles from expl if the asset has none yet.
		table.initial();
		DataSet ds = table.getDataSet();
		// This reads the title of the current row after loading. A null or empty title is taken to
		// mean that no attributes have been filled in yet.
		String attrtitle = ds.getString("attrtitle");
		
		if((attrtitle == null || attrtitle.equals("")) && tcode !=null
				&& ! tcode.equals("")){
			// selectInt returns 0 when fa_tcode has no row for tcode.
			int fjcode = selectInt(" select fjcode from fa_tcode where tcode=?", tcode);
			// Select all explanations of this type, sorted by explcode
			if(MainApp.isDebug) 
				Message.out.println(" select expl from expl where expltype="+ fjcode+" order by explcode ");
			Object[][] oRetEntryInfo = JDBC.sqlSelect3((java.sql.Connection)null,
					" select expl from expl where expltype=" + fjcode+" order by explcode ");
			// Rows are added only when the explanation query returned rows and a nonzero fjcode
			// was found.
			if (oRetEntryInfo.length > 0 && fjcode!=0) {
				for (int i = 0; i < oRetEntryInfo.length; i++) {
					// Each explanation becomes a new row numbered from 1 in xh; for example, three
					// entries give xh 1, 2 and 3. A null expl gives an empty title.
					ds.insertRow(false);
					String sTmpExpl = oRetEntryInfo[i][0] != null ? oRetEntryInfo[i][0]
							.toString() : "";
					Utilities.setNumberToDataSetColumn(ds, "xh",
							new Integer(i + 1));
					ds.setString("attrtitle", sTmpExpl);
				}
			}
		}
		TableColumn tcText = table.getColumn("attrtext");
		tcText.setMutilineTextAidInputer();
		tcText = table.getColumn("xh");
		tcText.setOptions(512, true);
		tcText = table.getColumn("attrtitle");
		tcText.setOptions(512, true);
		table.setRwFlags(56, true);
		table.refreshPaint();

		ScrollBarPanel mainSBP = new ScrollBarPanel(table, 3);
		add(mainSBP);
	}

	private static int selectInt(String sql, String param) throws Exception {
		java.sql.PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
		try {
			ps.setString(1, param);
			java.sql.ResultSet rs = ps.executeQuery();
			try {
				// Only the first column of the first row is read, and no row yields 0. The finally
				// blocks close the result set and statement even when reading throws.
				return rs.next() ? rs.getInt(1) : 0;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
