/*
 * A dialog panel that collects export settings for a Table: the output format, fixed-width or
 * delimited text with its separator, the columns to export, and a target file or connection plus a
 * table name. The constructor builds the format and field panels and lays them out above the
 * file/table row. Radio changes go through onToggleButtonSelected, which refreshes the public
 * exportForamt and bFixLength and the state of the inputs. The aid inputers behind the file and
 * table fields read the current format to choose between a file chooser, a sheet or DAO table
 * list, or a SQL Server login and table list. After onOkExit accepts, callers read getFileName,
 * getTableName, getSelFldIndexs, seperatorChar and the public state fields.
 */
package melrarix.table;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.dx.util.SelectDatabase;
import melrarix.util.AidInputer;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.win.MSDAO;
import melrarix.win.MSExcelApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class TableExportDialog extends DialogPanel implements ItemListener
{
	/**
	 * Aid inputer for the file field; for format 6 the field holds a connection spec
	 * "server,user,password,database", and every other format goes to the file chooser, whose
	 * filter autoEableItem keeps in step with the format.
	 */
	class SelectFileName implements AidInputer
	{
		public String doAidInput(Component src, String s, int n)
		{
			int n2 = getValueOfRadioButton(formatRaidos);
			if (n2 == 6)// sqlserver
			{
				// expected form: server,user,password,database
				String vs[] = (s != null && s.trim().length() != 0) ? Utilities.splitString(s, ',') : null;
				// A prefill that does not split into exactly four parts is dropped, so
				// SelectDatabase.ask starts empty rather than with misaligned values.
				if (vs != null && vs.length != 4)
					vs = null;
				vs = SelectDatabase.ask(2, vs);
				if (vs != null && vs.length == 4)
				{
					// Null parts become empty so the trim and join cannot fail; e.g. {" srv",
					// null, "pw", "erp"} gives "srv,,pw,erp".
					for (int i = 0; i < vs.length; ++i)
						if (vs[i] == null)
							vs[i] = "";
					return new StringBuffer(vs[0].trim()).append(',').append(vs[1].trim())
							.append(',').append(vs[2].trim()).append(',').append(vs[3].trim())
							.toString();
				}
			}
			else
			{
				return fnChooser.doAidInput(src, s, n);
			}
			// Reached when the SQL Server dialog is cancelled or returns the wrong count; null
			// means no choice was made.
			return null;
		}

		final FileNameChooser fnChooser = new FileNameChooser();
	}

	public JTextFieldA getTableField()
	{
		return tableField;
	}

	public TableExportDialog(Table table, String tableName)
	{
		fieldList = null;
		fileNameInputer = new SelectFileName();
		fileField = new JTextFieldA(fileNameInputer);
		// Table name aid: formats 3 and 5 list the workbook's sheet names, format 4 lists the DAO
		// tables of the file, and format 6 lists tables over JDBC; each list is shown with
		// askChoice and the picked name is returned.
		tableNameInputer = new AidInputer()
		{
			public String doAidInput(Component src, String s, int n)
			{
				int n2 = getValueOfRadioButton(formatRaidos);
				if (n2 == 3 || n2 == 4 || n2 == 5)
				{
					try
					{
						String lstTables[] = (n2 != 3 && n2 != 5) ? MSDAO.listDaoTable(
							fileField.getText().trim(), n2 != 3 ? "" : "Excel 5.0;") : MSExcelApp.listSheetNames(fileField
							.getText().trim());
						if (lstTables != null && lstTables.length > 0)
						{
							int n3 = askChoice("选择表名", lstTables);
							if (n3 >= 0 && n3 < lstTables.length)
								return lstTables[n3];
						}
					}
					catch (Exception error)
					{
						// A failure while reading the file is reported, and the method then falls
						// through to return null.
						Message.showInformationDialog("选择表名", error.getMessage());
					}
				}
				else if (n2 == 6)// sqlserver
				{
					// Reuses the four-part spec from the file field; for "srv,sa,pw,erp" the URL
					// becomes jdbc:inetdae:srv?database=erp&charset=GB2312&user=sa&password=pw.
					String vs[] = Utilities.splitString(fileField.getText(), ',');
					if (vs != null && vs.length == 4)
					{
						String url = new StringBuffer("jdbc:inetdae:").append(vs[0]).append("?database=")
								.append(vs[3]).append("&charset=GB2312&user=").append(vs[1]).append(
									"&password=").append(vs[2]).toString();
						try
						{
							Connection conn = (JDBC.getConnection(url, false));
							try
							{
								String[] lstAllTables = JDBC.listAllTables(conn, null,
									null);
								// lastTables is the same array as lstAllTables, so prefixes are
								// stripped in place; "dbo.Orders" becomes "Orders".
								String lastTables[] = lstAllTables;
								if (lastTables != null && lastTables.length > 0)
								{
									// strip any schema/owner prefix
									for (int i = 0; i < lastTables.length; ++i)
									{
										int n0 = lastTables[i].lastIndexOf('.');
										if (n0 < 0)
											continue;
										lastTables[i] = lastTables[i].substring(n0 + 1);
									}
									int n3 = askChoice("选择表名", lastTables);
									if (n3 >= 0 && n3 < lastTables.length)
										return lastTables[n3];
								}
							}finally
							{
								// The connection is closed whether or not a table was chosen, and
								// an error while closing is ignored so it cannot replace the
								// result.
								try
								{
									conn.close();
								}
								catch (Throwable e)
								{}
							}
						}
						catch (Throwable error)
						{
							Message.showInformationDialog("选择表名", error.getMessage());
						}
					}
				}
				return null;
			}
		};
		tableField = new JTextFieldA(tableNameInputer);
		selIntValues = null;
		bFixLength = false;
		// The system id indexes disableExportForSys, which has 100 entries, so a failed lookup or
		// an out-of-range id falls back to 0.
		int n = 0;
		try
		{
			n = ErpdataConfig.getCurrentIdSystem();
		}catch (Throwable e)
		{}
		sysid = ((n >= 0 && n < 100) ? n : 0);
		this.table = table;
		tableField.setText(tableName);
		nPosOption = 1;
		nPosInsetY = 6;
		nPosInsetX = 6;
		setLayout(new GridBagLayout());
		// Start with the text filter and a save dialog, matching the default text format.
		fileNameInputer.fnChooser.setFileFilter(new FileNameLikeFileFilter("*.txt"));
		fileNameInputer.fnChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		// sysid and table must already be set here, because createFormatPanel reads sysid and
		// createFieldPanel reads table.
		JPanel formatPanel = createFormatPanel();
		JPanel fieldPanel = createFieldPanel();
		JPanel panel3 = createPanel(null, new String[]
		{ "文件名", "表名" }, new Component[]
		{ fileField, tableField }, 2, 2, 2, 2, 2, 2);
		panel3.setBorder(BorderFactory.createTitledBorder(""));
		// Row 0 holds the format panel, which gets no extra width, and the field panel, which
		// takes all extra width, and both grow vertically; row 1 is the file/table panel spanning
		// both columns and growing only horizontally.
		initGBC();
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		add(formatPanel, gbc);

		gbc.weightx = 1.0;
		gbc.gridx = 1;

		add(fieldPanel, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(panel3, gbc);
		// With bit 64 set for this system the SqlServer choice is hidden, so a preselected format
		// 6 is reset to text before the radios are set; separator choice 1, delimited, is the
		// default.
		if ((disableExportForSys[sysid] & 64) != 0)
			if (exportForamt == 6)
				exportForamt = 0;
		setValueOfRadioButton(formatRaidos, exportForamt);
		setValueOfRadioButton(seperatorRaidos, 1);
	}

	/**
	 * Lists every table column, checked unless option bit 1 is set, labelled by displayCaption or
	 * else cellId, with the column's index as the item value; onOkExit reads these values back as
	 * the export field indexes.
	 */
	private JPanel createFieldPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		fieldList = new JDragableCheckList();
		if (table != null)
		{
			TableColumn columns[] = table.getTableColumns();
			if (columns != null)
			{
				for (int i = 0; i < columns.length; ++i)
				{
					fieldList.addItem((columns[i].options & 1) == 0, (columns[i].displayCaption != null && columns[i].displayCaption.length() > 0) ? columns[i].displayCaption
							: columns[i].cellId, new Integer(i));
				}
			}
		}
		initGBC();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane scrollPane = new JScrollPane(fieldList);
		// Setting the minimum as well as the preferred size keeps GridBagLayout from shrinking the
		// list below 180x120.
		Dimension size = new Dimension(180, 120);
		scrollPane.setMinimumSize(size);
		scrollPane.setPreferredSize(size);
		panel.add(scrollPane, gbc);
		panel.setBorder(BorderFactory.createTitledBorder("导出字段"));
		return panel;
	}

	private JPanel createFormatPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		// The position in this array is the format code used throughout (0 text, 1 HTML, 2 DBF, 4
		// Access, 5 Excel, 6 SqlServer), so entries must not be reordered.
		String strFormats[] =
		{ "文本格式", "HTML格式", "DBF", null, "Access", "EXCEL", "SqlServer" };
		String formats[] = strFormats;
		if ((disableExportForSys[sysid] & 64) != 0)
			formats = new String[]
			{ "文本格式", "HTML格式", "DBF", null, "Access", "EXCEL", null };
		JPanel panel2 = createGridLayoutRadioButton(formatRaidos, formats, formats.length, 1);
		initGBC();
		gbc.weightx = 1.0;
		gbc.gridwidth = 2;
		gbc.gridheight = 3;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(panel2, gbc);
		// The separator radios go below all the format rows, set apart by the top inset.
		gbc.gridy += formats.length;
		gbc.insets = new Insets(16, 0, 0, 0);
		JRadioButton radioBtn = new JRadioButton("固定宽度");
		seperatorRaidos.add(radioBtn);
		JRadioButton radioBtn2 = new JRadioButton("带分隔符：");
		seperatorRaidos.add(radioBtn2);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		++gbc.gridy;
		panel.add(radioBtn, gbc);
		gbc.insets = new Insets(0, 0, 0, 0);
		++gbc.gridy;
		panel.add(radioBtn2, gbc);
		gbc.gridx = 1;
		// The separator text field sits to the right of the delimited option.
		panel.add(charField, gbc);

		// Both groups report to onToggleButtonSelected, which keeps the public state fields
		// current.
		addListenerToButtons(formatRaidos);
		addListenerToButtons(seperatorRaidos);
		panel.setBorder(BorderFactory.createTitledBorder("数据格式"));
		return panel;
	}

	protected void onToggleButtonSelected(JToggleButton button, boolean b)
	{
		// Both values are reread on every toggle, so it does not matter which group fired;
		// separator index 0 means fixed width.
		exportForamt = getValueOfRadioButton(formatRaidos);
		bFixLength = getValueOfRadioButton(seperatorRaidos) == 0;
		autoEableItem();
	}

	private void autoEableItem()
	{
		charField.setEditable(!bFixLength);
		// Only formats 0 to 5 have a filter in m_szFilters, and format 6 keeps the previous filter
		// because its field holds a connection spec; table names apply only from format 3 upward.
		if (exportForamt >= 0 && exportForamt < m_szFilters.length && exportForamt != 6)
			fileNameInputer.fnChooser.setFileFilter(new FileNameLikeFileFilter(m_szFilters[exportForamt]));
		tableField.setEnabled(exportForamt >= 3);
	}

	protected boolean onOkExit()
	{
		// Acceptance needs at least one checked field and non-empty file text. A separator entry
		// of exactly one character is used, and anything else gives ','; "|" yields '|' but "||"
		// yields ','. If both inputs are missing, only the missing-fields error is shown.
		int n = fieldList.getCheckedCount();
		if (n > 0 && fileField.getText().length() > 0)
		{
			selIntValues = fieldList.getIntValueItem(true);

			String s = charField.getText();
			if (s.length() == 1)
				seperatorChar = s.charAt(0);
			else
				seperatorChar = ',';
			if (selIntValues != null && selIntValues.length > 0)
				return true;
		}
		else if (n == 0)
			Message.showErrorDialog("错误", "没有选择导出字段!");
		else
			Message.showErrorDialog("错误", "文件名不能为空!");
		return false;
	}

	public String getFileName()
	{
		return fileField.getText().trim();
	}

	public String getTableName()
	{
		return tableField.getText().trim();
	}

	public int[] getSelFldIndexs()
	{
		return selIntValues;
	}

	/**
	 * Per-system option bits indexed by sysid; bit 64 hides SqlServer.
	 */
	public static short[] disableExportForSys = new short[100];
	JDragableCheckList fieldList;
	final ButtonGroup formatRaidos = new ButtonGroup();
	final ButtonGroup seperatorRaidos = new ButtonGroup();
	final JTextField charField = new JTextField(",", 2);
	private final Table table;
	SelectFileName fileNameInputer;
	final JTextFieldA fileField;
	AidInputer tableNameInputer;
	final JTextFieldA tableField;
	private final String m_szFilters[] =
	{ "*.txt", "*.html,*.htm", "*.dbf", "*.xls", "*.mdb", "*.xls" };
	/**
	 * Null until onOkExit accepts; after that it holds the column indexes of the checked fields.
	 */
	private int[] selIntValues;
	public int exportForamt;
	public boolean bFixLength;
	public char seperatorChar;
	final int sysid;
}
