/*
 * Keeps the list of account sets (acts) held in a workspace dictionary whose keys have the form
 * "ID.Attribute" and lets the user add, edit and delete them. Each act is edited in the nested
 * ActSetDlg, which writes its fields straight into the shared dictionary when confirmed; the
 * manager then rebuilds its sorted "ID:NAME" list from that dictionary. Driver choices and
 * per-driver extra fields come from a properties resource that is loaded before any editor is
 * built. On OK the dictionary is serialised to text, which is either posted to a servlet on the
 * default web host or written to a file under the user directory. Static helpers read a jar fully
 * into memory and write it back with one entry's content replaced.
 */
package talbevex.finance.erpdata;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Three flags and tables drive the panel: the list shows acts, actDict is the data behind it, and
 * bModified decides whether onOkExit saves anything.
 */
public class ActManager extends DialogPanel implements MouseListener {
	/**
	 * Entries are "ID:NAME" strings kept in ascending numeric ID order by fillActList; removeAct,
	 * writeToBuffer and modifyAct all take the ID as the text before the first ':'.
	 */
	private DefaultListModel listModel = new DefaultListModel();
	private JList actList = new JList(listModel);

	private JButton addButton = new JButton("");
	private JButton deleteButton = new JButton("");
	private JButton modifyButton = new JButton("");

	/**
	 * Maps "ID.Attribute" keys to string values; ActSetDlg edits this same table in place, and
	 * initial replaces null with an empty Hashtable.
	 */
	private Dictionary actDict = null;
	/**
	 * Template data for the editor: "JdbcDriver.<name>" gives "driverClass;url",
	 * "JdbcDriver.<name>.<attr>" gives "Label;default" for an extra field, and "DatabaseType" is a
	 * ';'-separated list of types.
	 */
	private Properties dbProperties = new Properties();

	/**
	 * Enables the OK button through setModify and tells onOkExit whether there is anything to
	 * save.
	 */
	private boolean bModified = false;
	/**
	 * One above the highest numeric ID that has a NAME key, never below "1"; a new act is offered
	 * this ID.
	 */
	private String MaxActID;

	/**
	 * Editor for one act; on OK it removes the act's old keys from the shared dictionary and
	 * writes the new values under the entered ID.
	 */
	private class ActSetDlg extends DialogPanel implements KeyListener {
		Properties property = null;
		Dictionary pDictionary = null;
		String orgActID; //The act ID for dialog initialize,it'll be null when add new one.
		String maxActID; //The max ID of the acts.
		//The Controls Declaration:
		private JTextField actIDField = new JTextField(12);
		private JTextField actNameField = new JTextField(12);
		private JTextField corpNameField = new JTextField(12);
		private JComboBox driversList = new JComboBox();
		private JTextField driverField = new JTextField(16);
		private JTextField urlField = new JTextField(16);
		private JComboBox dataTypes = new JComboBox();
		private JTextField userField = new JTextField(12);
		private JPasswordField passwordField = new JPasswordField(12);
		private JTextField fieldHttpUrl = new JTextField(12);

		private boolean bReadInitData = false; //When set, the preset values of the dictionary are not read.
		private boolean bManualModUrl = false; //When setting the Driver && Url,
		//we must update the dictionary directly.
		private boolean bModified = false;

		/**
		 * One label and editor pair of the dynamic panel; the pairs are reused whenever the
		 * selected driver changes.
		 */
		private class ActAttribute {
			public boolean isShow = false;
			public String szAttrName;
			public String szAttrValue;
			public JLabel attrLabel = new JLabel();
			public JTextField attrEditor = new JTextField(12);
		};

		/**
		 * Fixed pool of 12 slots filled by initial; shown slots always sit at the front, so loops
		 * over it stop at the first slot that is not shown.
		 */
		private Vector dynFields = new Vector();
		JPanel dynPanel = new JPanel(new GridBagLayout());

		/**
		 * Fills the slots first, then lays out two label/editor pairs per row; for example slot 3
		 * goes to row 1 with its label in column 2 and its editor in column 3.
		 */
		private void createDynPanel() {
			dynPanel.removeAll();

			//First get the fields wanted.
			getDynSubComponent();

			initGBC();
			gbc.anchor = GridBagConstraints.WEST;

			int i;
			for (i = 0; i < dynFields.size(); i++) {
				ActAttribute attr = (ActAttribute) dynFields.elementAt(i);
				if (!attr.isShow)
					break;

				gbc.fill = GridBagConstraints.NONE;
				gbc.gridy = (i / 2); //2 pair of controls each line.
				gbc.gridx = (i % 2) * 2;
				gbc.weightx = 0;
				gbc.insets = new Insets(0, 8, 0, 0);
				dynPanel.add(attr.attrLabel, gbc);

				gbc.gridx = (i % 2) * 2 + 1;
				gbc.weightx = 1;
				gbc.insets = new Insets(0, 0, 0, 0);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				dynPanel.add(attr.attrEditor, gbc);
			}

			//The glue component:use the two for the effect of making all newly added components
			//be moved to the up of the panel.
			initGBC();
			// i is the number of shown slots, so the glue lands on the row after the last used
			// one; with 3 slots (rows 0 and 1) it goes to row 2, with none it goes to row 1.
			gbc.gridy = (i - 1) / 2 + 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			dynPanel.add(Box.createHorizontalGlue(), gbc);

			dynPanel.repaint();
			dynPanel.doLayout();
		}

		/**
		 * Hides and clears every slot, then shows one slot per template key of the selected
		 * driver, taking the label and default from the template and, when editing, the stored
		 * value from the dictionary.
		 */
		private void getDynSubComponent() {
			String szDriver, szURL, szPrefix;
			szDriver = (String) driversList.getSelectedItem();
			if (szDriver == null)
				return;

			szPrefix = szDriver;
			// A one-character selection, such as the blank item, keeps its text unchanged and
			// later returns before any slot is shown.
			if (szDriver.length() != 1) {
				szDriver = new StringBuffer("JdbcDriver.").append(szDriver)
						.toString();
				szPrefix = szDriver;
			}
			int nLen = szPrefix.length();
			String szName, szTmp1, szTmp2;
			Enumeration ee;
			int i = 0;
			ActAttribute attr;
			int nSize = dynFields.size();
			for (i = 0; i < nSize; i++) {
				attr = (ActAttribute) dynFields.elementAt(i);
				if (attr == null)
					continue;

				attr.isShow = false;
				attr.szAttrName = "";
				attr.attrLabel.setText("");
				attr.attrEditor.setText("");
			}

			if (szDriver.length() == 1)
				return;

			if (property == null)
				return;

			//Enumerate the property:
			int ix = 0;
			ee = property.keys();
			while (ee.hasMoreElements()) {
				szName = (String) ee.nextElement();
				// For a selection "Foo", the key "JdbcDriver.Foo.Port" with value "Port;1521"
				// yields attribute "Port", label "Port:" and default "1521"; the match on the
				// prefix ignores case.
				if (szName.length() > nLen
						&& szDriver.equalsIgnoreCase(szName.substring(0, nLen))) {
					attr = (ActAttribute) dynFields.elementAt(ix);
					if (attr == null) {
						ix++;
						continue;
					}

					attr.szAttrName = szName.substring(nLen + 1);
					attr.isShow = true;
					szURL = (String) property.get(szName);
					// With no ';' after the first character, the whole value becomes the label and
					// the editor starts empty.
					int nEdit = szURL.indexOf(';');
					if (nEdit > 0) {
						szTmp2 = szURL.substring(nEdit + 1);
						szTmp1 = szURL.substring(0, nEdit);
					} else {
						szTmp1 = szURL;
						szTmp2 = "";
					}
					attr.attrLabel.setText(new StringBuffer(szTmp1).append(":")
							.toString()); //Set it's label.

					//Get the corresponding attribute and set it's data at the same time:
					if (orgActID != null && !bReadInitData) { //We should get the pre-set data.
						szName = (String) pDictionary.get(new StringBuffer(
								orgActID).append(".").append(attr.szAttrName)
								.toString());
						if (szName != null) //Override it:
							szTmp2 = szName;
					}
					// Encoded attributes are decoded for display; if decoding throws, the raw text
					// is shown.
					try {
						if (isEncodedAttribute(attr.szAttrName))
							szTmp2 = Utilities.convertPasswordString(szTmp2,
									false);
					} catch (Exception ex) {
					}
					attr.attrEditor.setText(szTmp2); //Set it's editor's data.
					ix++;
				}
			}
		}

		/**
		 * Stays true while the constructor runs, so the selection made by initial for an existing
		 * act does not count as a change.
		 */
		private boolean bFirstComboChange = true; //This flag is indicating
		//that during first combo selection the dictionary data must be respected.

		protected void onComboboxItemSelected(JComboBox box, Object selItem) {
			if (box == driversList) { //May be drivers list changed.
				String szDriver = (String) driversList.getSelectedItem();
				// The blank item means a typed driver and URL; when editing, the stored
				// "driver;url" is split at the first piece, and the URL keeps everything after
				// that piece and its separator, so "a.B;jdbc:x;y=1" gives URL "jdbc:x;y=1".
				if (szDriver.equals(" ")) {
					if (orgActID != null) {
						szDriver = (String) pDictionary.get(new StringBuffer(
								orgActID).append(".DatabaseDriver").toString());
						String[] sz = Utilities.splitString(szDriver, ';');
						if (sz != null && sz.length >= 2) {
							driverField.setText(sz[0]);
							urlField.setText(szDriver.substring(sz[0].length() + 1));
						}
					} else {
						driverField.setText("");
						urlField.setText("");
					}
					bManualModUrl = true; //The blank item stands for the Driver && Url typed.
				} else {
					// The template value has its double quotes removed and is split at the first
					// ';'; manual mode is cleared only when that split succeeds.
					szDriver = new StringBuffer("JdbcDriver.").append(szDriver)
							.toString();
					String szURL = property.getProperty(szDriver);
					if (szURL != null) {
						szURL = Utilities.removeBrackets(szURL, '"', '"');
						int nPos = szURL.indexOf(';');
						if (nPos > 0) {
							driverField.setText(szURL.substring(0, nPos));
							urlField.setText(szURL.substring(nPos + 1));
							bManualModUrl = false;
						}
					}
				}
				createDynPanel();

				// For a new act every selection marks the dialog modified; for an existing act
				// only selections after construction do.
				if (!bFirstComboChange || orgActID == null)
					bModified = true;
				else
					bModified = false;
			}
		}

		public void keyTyped(KeyEvent event) {
		}

		public void keyPressed(KeyEvent event) {
		}

		/**
		 * Any non-action key released in a text field marks the dialog modified; typing in the
		 * driver or URL field switches to manual mode, so onOkExit stores the typed pair instead
		 * of the template key.
		 */
		public void keyReleased(KeyEvent event) {
			Component c = event.getComponent();
			if ((c instanceof JTextField || c instanceof JPasswordField)
					&& !event.isActionKey()) {
				bModified = true;
				if (c == urlField || c == driverField) {
					bManualModUrl = true;
				}

			}
		}

		/**
		 * Order matters: initial builds the controls and selects the stored driver while
		 * bFirstComboChange is still true, createDynPanel then fills the extra fields, and only
		 * then is the flag cleared.
		 */
		public ActSetDlg(Properties prop, Dictionary dict, String initAct,
				String nextAct) {
			nPosOption = 1;
			nPosInsetX = 8;
			nPosInsetY = 16;
			property = prop;
			pDictionary = dict;

			orgActID = initAct;
			maxActID = nextAct;

			initial();
			createDynPanel();
			bFirstComboChange = false;
		}

		/**
		 * Creates the 12 dynamic slots, fills the driver and type combos from the template
		 * properties, lays out the fixed fields, and loads the stored values of an existing act.
		 */
		private void initial() {
			int i;
			for (i = 0; i < 12; i++) {
				ActAttribute attr = new ActAttribute();
				attr.attrEditor.addKeyListener(this);
				dynFields.addElement(attr);
			}

			if (property != null) {
				Enumeration ee;
				String szName;
				String[] szValues;

				ee = property.keys();
				while (ee.hasMoreElements()) {
					szName = (String) ee.nextElement();
					// Only keys with exactly two dot-separated parts name a driver; three-part
					// keys are extra-field templates used by getDynSubComponent.
					szValues = Utilities.splitString(szName, '.');
					if (szValues != null && szValues.length == 2
							&& szValues[0].equalsIgnoreCase("JdbcDriver"))
						driversList.addItem(szValues[1]);
				}
				// Added after all driver names, so the blank manual-entry item is always last.
				driversList.addItem(new String(" ")); //Add one blank item.
				String szTypes = property.getProperty("DatabaseType");
				if (szTypes != null) {
					szValues = Utilities.splitString(szTypes, ';');
					for (i = 0; i < szValues.length; i++) {
						if (szValues[i] != null)
							dataTypes.addItem(szValues[i]);
					}
				}
			}

			actIDField.addKeyListener(this);
			actNameField.addKeyListener(this);
			corpNameField.addKeyListener(this);
			driversList.addItemListener(this);
			driverField.addKeyListener(this);
			urlField.addKeyListener(this);
			fieldHttpUrl.addKeyListener(this);

			String[] szLabels = new String[] { "", "", "", "Drivers:",
					"Driver:", "URL:", "HttpUrl:" };
			// Labels and components pair up by index in createPanel, so both arrays must keep the
			// same order and length.
			Component[] components = new Component[] { actIDField, actNameField,
					corpNameField, driversList, driverField, urlField,
					fieldHttpUrl };
			JPanel P1 = createPanel(null, szLabels, components, 0, 0, 0, 0, 0,
					0);

			setLayout(new GridBagLayout());
			initGBC();
			gbc.weightx = 1;
			gbc.gridwidth = 6;
			gbc.gridheight = 6;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(P1, gbc);

			initGBC();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridy = 6;
			add(new JLabel(""), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(dataTypes, gbc);
			gbc.gridx = 2;
			gbc.fill = GridBagConstraints.NONE;
			add(new JLabel(""), gbc);
			gbc.gridx = 3;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			userField.addKeyListener(this);
			add(userField, gbc);
			gbc.gridx = 4;
			gbc.fill = GridBagConstraints.NONE;
			add(new JLabel(""), gbc);
			gbc.gridx = 5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			passwordField.addKeyListener(this);
			add(passwordField, gbc);

			initGBC();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = gbc.weighty = 1;
			gbc.gridy = 7;
			gbc.gridwidth = 6;
			Dimension d = new Dimension(320, 160);
			dynPanel.setMinimumSize(d);
			dynPanel.setPreferredSize(d);
			dynPanel.setBorder(BorderFactory.createTitledBorder(""));
			gbc.insets = new Insets(8, 0, 0, 0);
			add(dynPanel, gbc);

			//Set the Default value:
			String szNewAct = orgActID;
			// A new act is shown with the next free ID computed by the manager.
			if (szNewAct == null)
				szNewAct = maxActID;

			actIDField.setText(String.valueOf(szNewAct));

			if (orgActID != null && pDictionary != null) {
				String szID = orgActID;
				actNameField.setText((String) pDictionary.get(new StringBuffer(
						szID).append(".NAME").toString()));
				corpNameField.setText((String) pDictionary
						.get(new StringBuffer(szID).append(".ALIASID")
								.toString()));

				// A stored value with ';' after its first character is a typed "driver;url" pair,
				// so the blank item is selected; otherwise the text after the first '.' is the
				// driver name, turning "JdbcDriver.Foo" into "Foo".
				String szValue = (String) pDictionary.get(new StringBuffer(szID)
						.append(".DatabaseDriver").toString());
				if (szValue != null) {
					if (szValue.indexOf(';') > 0)
						szValue = " ";
					else {
						int nPos = szValue.indexOf('.');
						if (nPos > 0)
							szValue = szValue.substring(nPos + 1);
					}
					driversList.setSelectedItem(szValue);
				}
				szValue = (String) pDictionary.get(new StringBuffer(szID)
						.append(".DatabaseType").toString());
				if (szValue != null)
					dataTypes.setSelectedItem(szValue);

				szValue = (String) pDictionary.get(new StringBuffer(szID)
						.append(".DatabaseUser").toString());
				// User and password are stored encoded; a decoding failure leaves the stored text,
				// and a null value leaves the field empty.
				try {
					szValue = Utilities.convertPasswordString(szValue, false);
				} catch (Exception ex) {
				}
				if (szValue != null)
					userField.setText(szValue);

				szValue = (String) pDictionary.get(new StringBuffer(szID)
						.append(".DatabasePassword").toString());
				try {
					szValue = Utilities.convertPasswordString(szValue, false);
				} catch (Exception ex) {
				}
				if (szValue != null)
					passwordField.setText(szValue);

				// onOkExit stores HttpUrl wrapped in double quotes; they are stripped here before
				// display.
				szValue = (String) pDictionary.get(new StringBuffer(szID)
						.append(".HttpUrl").toString());
				szValue = Utilities.removeBrackets(szValue, '"', '"');
				if (szValue != null)
					fieldHttpUrl.setText(szValue);
			}

		}

		boolean isModified() {
			return bModified;
		}

		/**
		 * Returns false, keeping the dialog open, with focus on the first empty required field;
		 * once all are present it rewrites the act's keys and returns true.
		 */
		protected boolean onOkExit() {
			String szActID = actIDField.getText().trim();
			if (szActID.length() == 0) {
				actIDField.requestFocus();
				return false;
			}
			String szActName = actNameField.getText();
			if (szActName.length() == 0) {
				actNameField.requestFocus();
				return false;
			}
			String szCorpName = corpNameField.getText();
			if (szCorpName.length() == 0) {
				corpNameField.requestFocus();
				return false;
			}
			String szDBType = (String) dataTypes.getSelectedItem();
			if (szDBType == null) {
				dataTypes.requestFocus();
				return false;
			}
			String szDriver = (String) driversList.getSelectedItem();
			if (szDriver == null) {
				driversList.requestFocus();
				return false;
			}
			// Template key stored when the driver and URL were not typed by hand.
			szDriver = new StringBuffer("JdbcDriver.").append(szDriver)
					.toString();

			//Remove the old record:
			if (orgActID != null) {
				String sIt;
				String szKeyID;
				Enumeration ee;
				String id = orgActID;
				int nPos = 0;
				// Every key whose text before the first '.' equals the original ID belongs to this
				// act, so changing the ID moves the act to the new ID.
				ee = pDictionary.keys();
				while (ee.hasMoreElements()) {
					sIt = (String) ee.nextElement();
					nPos = sIt.indexOf('.');
					if (nPos > 0) {
						szKeyID = sIt.substring(0, nPos);
						if (id.equals(szKeyID)) //we found it:
							pDictionary.remove(sIt); //Remove it.
					}
				}
			}

			//Insert the latest ones:
			String id = szActID;
			pDictionary.put(new StringBuffer(id).append(".NAME").toString(),
					szActName);
			pDictionary.put(new StringBuffer(id).append(".ALIASID").toString(),
					szCorpName);
			// A typed pair is stored as "driver;url", which initial later recognises by its ';';
			// otherwise the template key is stored.
			if (bManualModUrl) {
				pDictionary.put(
						new StringBuffer(id).append(".DatabaseDriver")
								.toString(),
						new StringBuffer(driverField.getText()).append(";")
								.append(urlField.getText()).toString());
			} else
				pDictionary.put(
						new StringBuffer(id).append(".DatabaseDriver")
								.toString(), szDriver);

			pDictionary.put(
					new StringBuffer(id).append(".DatabaseType").toString(),
					szDBType);

			// User and password are encoded before storing; if encoding throws, the plain text is
			// stored.
			String szT = userField.getText();
			try {
				szT = Utilities.convertPasswordString(szT, true);
			} catch (Exception ex) {
			}
			pDictionary.put(
					new StringBuffer(id).append(".DatabaseUser").toString(), szT);

			szT = String.valueOf(passwordField.getPassword());
			try {
				szT = Utilities.convertPasswordString(szT, true);
			} catch (Exception ex) {
			}

			pDictionary.put(new StringBuffer(id).append(".DatabasePassword")
					.toString(), szT);

			//Put the HTTP Url for servicing.
			szT = fieldHttpUrl.getText();
			// Written only when not blank; since the old keys were removed above, clearing the
			// field drops the HttpUrl entry.
			if (szT.trim().length() > 0) {
				pDictionary.put(new StringBuffer(id).append(".HttpUrl")
						.toString(), new StringBuffer("").append('"').append(
						szT).append('"').toString());
			}

			//Store the dynamic values:
			ActAttribute attr;
			// Only shown slots are stored, each under "ID.attr", with encoded attributes encoded
			// first.
			for (int i = 0; i < dynFields.size(); i++) {
				attr = (ActAttribute) dynFields.elementAt(i);
				if (!attr.isShow)
					break;

				attr.szAttrValue = attr.attrEditor.getText();
				if (attr.szAttrValue != null && true) {
					szT = attr.szAttrValue;
					try {
						if (isEncodedAttribute(attr.szAttrName))
							szT = Utilities.convertPasswordString(szT, true);
					} catch (Exception ex) {
					}
					pDictionary.put(new StringBuffer(id).append(".").append(
							attr.szAttrName).toString(), szT);
				}
			}
			return true;
		}

	};

	/**
	 * One jar entry with its full content; data stays null for an entry with no bytes.
	 */
	static class EntryData {
		public JarEntry jarEntry;
		public byte[] data = null;

		public EntryData(JarEntry entry, byte[] data) {
			jarEntry = entry;
			this.data = data;
		}
	};

	/**
	 * Entry form that updateZipFilex reads from its vector: entry, name, buffer and used length.
	 */
	static class EntryDatax {
		public JarEntry jarEntry;
		public String name;
		public byte[] buf = new byte[4096];
		public int length;

		public EntryDatax(JarEntry e, String name, byte[] buf, int length) {
			jarEntry = e;
			this.name = name;
			this.buf = buf;
			this.length = length;
		}
	};

	public ActManager() {
		nPosOption = 3;
		nPosInsetX = 8;
		nPosInsetY = 8;
		// Starts at "1" and is recomputed by fillActList from the loaded dictionary.
		MaxActID = "1";
		initial();
	}

	/**
	 * Builds the list and its three buttons, loads the driver templates from a resource beside
	 * MainApp, loads the workspace dictionary, fills the list and leaves OK disabled until a
	 * change.
	 */
	private void initial() {
		setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		add(new JLabel(""), gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridy = 1;
		Dimension d = new Dimension(320, 280);
		JScrollPane etf = new JScrollPane(actList);
		etf.setPreferredSize(d);
		add(etf, gbc);
		actList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		actList.addMouseListener(this);
		actList.setAutoscrolls(true);

		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 2;
		gbc.weightx = 1;
		addButton.addActionListener(this);
		add(addButton, gbc);
		deleteButton.addActionListener(this);
		gbc.gridx = 1;
		add(deleteButton, gbc);
		modifyButton.addActionListener(this);
		gbc.gridx = 2;
		add(modifyButton, gbc);

		try {
			InputStream inputStream = null;
			inputStream = MainApp.class
					.getResourceAsStream("Database.properties");
			// A missing template resource is ignored; the editor then offers only the blank driver
			// item and no database types.
			if (inputStream != null) {
				Utilities.loadProperties(dbProperties, inputStream);
				inputStream.close();
			}
		} catch (Exception e) {
		}

		// A load failure is printed and leaves actDict null, which is replaced below by an empty
		// table.
		try {
			actDict = ErpdataConfig
					.loadWorkSpaceAsDictionary(null, null);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}

		if (actDict == null)
			actDict = new Hashtable();
		fillActList();

		setModify(false);
	}

	/**
	 * Removes the first list entry with the given ID, then every dictionary key of the form
	 * "ID.*".
	 */
	private void removeAct(String szID) {
		//Remove the front sz id:
		String sIt, sz;
		for (int i = 0; i < listModel.size(); i++) {
			sIt = (String) listModel.elementAt(i);
			int nPos = sIt.indexOf(':');
			if (nPos > 0) {
				sz = sIt.substring(0, nPos);
				if (szID.equals(sz)) { //Remove it:
					listModel.removeElementAt(i);
					break;
				}
			}
		} //for
		//Remove other sub-records:
		Enumeration ee = actDict.keys();
		while (ee.hasMoreElements()) {
			sIt = (String) ee.nextElement();
			int nPos = sIt.indexOf('.');
			if (nPos > 0) {
				String szTmp = sIt.substring(0, nPos);
				if (szTmp.equals(szID))
					actDict.remove(sIt);
			}
		}
	}

	/**
	 * Rebuilds the list from keys whose part after the first '.' is "name", ignoring case; a
	 * non-numeric ID makes Integer.parseInt throw, and this method does not catch it.
	 */
	private void fillActList() {
		listModel.removeAllElements();
		if (actDict == null)
			return;

		MaxActID = "1";
		Enumeration ee = actDict.keys();
		while (ee.hasMoreElements()) {
			String key = (String) ee.nextElement();
			int nPos = key.indexOf('.');
			if (nPos > 0) {
				String name = key.substring(nPos + 1);
				if (name.equalsIgnoreCase("name")) {
					name = key.substring(0, nPos);
					// MaxActID tracks the largest ID plus one; IDs 3, 1 and 2 leave it at "4".
					int d = Integer.parseInt(name);
					int a = Integer.parseInt(MaxActID);
					if (a < d + 1)
						MaxActID = "" + (d + 1);

					//Insert the ID at the right position by the order of the sz.
					int i, e;
					int nToAddID = -1;
					String sIt, sItem;
					// The new entry goes before the first entry with a larger ID, keeping
					// ascending order; adding 2 to [1, 3] inserts it at index 1, and an equal or
					// largest ID is appended.
					for (i = 0; i < listModel.size(); i++) {
						sIt = (String) listModel.elementAt(i);
						e = sIt.indexOf(':');
						if (e <= 0)
							continue;

						sItem = sIt.substring(0, e);
						e = Integer.parseInt(sItem);

						//given id is smaller than the current one then:
						if (d < e)
							nToAddID = i;
						else
							continue;

						break;
					}

					if (nToAddID >= 0) { //Insert before it.
						listModel.insertElementAt(new StringBuffer(key
								.substring(0, nPos)).append(":").append(
								(String) actDict.get(key)).toString(),
								nToAddID);
					} else { //Append at end:
						listModel.addElement(new StringBuffer(key.substring(0,
								nPos)).append(":").append(
								(String) actDict.get(key)).toString());
					}
				}
			}
		}
	}

	/**
	 * A left-button double-click on the list edits the selected act, like the modify button.
	 */
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == actList) {
			if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) > 0
					&& event.getClickCount() == 2) {
				modifyAct();
			}
		}
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseDragged(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
	}

	/**
	 * Delete asks for confirmation, removes the act, and selects the entry now at the same index,
	 * or the previous one when the last entry was removed; an emptied list leaves nothing
	 * selected.
	 */
	protected void onActionPerformed(ActionEvent event) {
		if (event.getSource() == addButton) {
			addAct();
		} else if (event.getSource() == deleteButton) {
			String value = (String) actList.getSelectedValue();
			if (value != null) {
				if (JOptionPane.showConfirmDialog(null, new StringBuffer("")
						.append(value).append("'?").toString(), "",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;

				int nPos = value.indexOf(':');
				if (nPos > 0) {
					int nIdx = actList.getSelectedIndex();
					removeAct(value.substring(0, nPos));
					if (nIdx == listModel.size())
						nIdx--;
					if (nIdx >= 0)
						actList.setSelectedIndex(nIdx);
					setModify(true);
				}
			}
		} else if (event.getSource() == modifyButton) {
			modifyAct();
		}
	}

	/**
	 * The editor writes into actDict itself, so after a dialog result of 0 with changes the list
	 * only has to be rebuilt.
	 */
	private void addAct() {
		ActSetDlg dlg = new ActSetDlg(dbProperties, actDict, null, MaxActID);
		if (dlg.showDialog("") == 0) { //we must decide whether operated OK:
			if (dlg.isModified()) {
				setModify(true);
				fillActList();
			}
		}
	}

	/**
	 * The ID is the text before the first ':'; after a confirmed change the list is rebuilt and
	 * the same index is selected again.
	 */
	private void modifyAct() {
		String value = (String) actList.getSelectedValue();
		if (value != null) {
			String[] sz = Utilities.splitString(value, ':');
			String actID = null;
			if (sz[0].length() > 0 && sz[0] != null)
				actID = sz[0];
			ActSetDlg dlg = new ActSetDlg(dbProperties, actDict, actID, MaxActID);
			int nIdx = actList.getSelectedIndex();
			if (dlg.showDialog("") == 0) { //we must decide whether operated OK:
				if (dlg.isModified()) {
					setModify(true);
					fillActList();
					actList.setSelectedIndex(nIdx);
				}
			}
		}
	}

	/**
	 * Only actDict being null disables the add, delete and modify buttons; nothing here enables
	 * them again.
	 */
	private void setModify(boolean b) {
		bModified = b;
		okButton.setEnabled(bModified);
		if (actDict == null) {
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			modifyButton.setEnabled(false);
		}

	}

	/**
	 * Writes the acts in list order; after each header line comes one "<TAB>attr=value" line per
	 * other key of that ID, every line ending in CRLF, with attribute lines in the table's
	 * enumeration order.
	 */
	private String writeToBuffer() {
		StringBuffer buf = new StringBuffer("");
		String sIt, sz, sw;
		Enumeration ee;
		for (int i = 0; i < listModel.size(); i++) {
			sIt = (String) listModel.elementAt(i);
			int nPos = sIt.indexOf(':');
			sz = null;
			if (nPos > 0) {
				sz = sIt.substring(0, nPos);
				// "NN:ALIASID<TAB>NAME", as ErpdataConfig.loadWorkSpace reads it
				buf.append(sz).append(':');
				buf.append((String) actDict.get(new StringBuffer(sz).append(
						".ALIASID").toString()));
				buf.append('\t');
				buf.append(sIt.substring(nPos + 1));
				buf.append("\r\n");

				//Enumatate the actDict to get the data:
				ee = actDict.keys();
				while (ee.hasMoreElements()) {
					sIt = (String) ee.nextElement();
					nPos = sIt.indexOf('.');
					if (nPos > 0) {
						sw = sIt.substring(0, nPos);
						if (sz.equals(sw)) {
							sw = sIt.substring(nPos + 1);
							if (sw.equalsIgnoreCase("NAME")
									|| sw.equalsIgnoreCase("ALIASID"))
								continue;

							sIt = (String) actDict.get(sIt);
							buf.append('\t');
							buf.append(sw);
							buf.append('=');
							buf.append(sIt);
							buf.append("\r\n");
						}
					}
				}
			}
		}
		return buf.toString();
	}

	/** The account set values that are stored encoded, as ErpdataConfig decodes them. */
	static boolean isEncodedAttribute(String name) {
		// Names are compared ignoring case, so "databaseuser" is also encoded.
		return name.equalsIgnoreCase("ServerAddr")
				|| name.equalsIgnoreCase("DatabaseName")
				|| name.equalsIgnoreCase("DatabaseUser")
				|| name.equalsIgnoreCase("DatabasePassword");
	}

	/**
	 * Reads every entry of the jar into memory as an EntryData with a copied JarEntry; any
	 * exception is printed and makes the method return false.
	 */
	static boolean zipToEntryVector(String zipFile, Vector entryVector) {
		try {
			JarInputStream zipInput = new JarInputStream(new FileInputStream(
					zipFile));
			//Attempts to read an entry directly:
			JarEntry e;
			byte[] bufData;
			int nLength;
			byte[] buf = new byte[1];
			Enumeration ee;
			Integer temp;
			Vector temp_data = new Vector();

			while (true) {
				temp_data.removeAllElements();
				e = zipInput.getNextJarEntry();
				if (e == null)
					break;

				e.getName();
				e = new JarEntry(e);

				//Read the entry data one byte at a time:
				while (true) {
					// read returns -1 at the end of the current entry, which ends the byte loop.
					nLength = zipInput.read(buf);
					if (nLength > 0)
						temp_data.addElement(new Integer(buf[0]));
					else
						break;
				}
				bufData = null;
				if (temp_data.size() > 0) {
					bufData = new byte[temp_data.size()];
					nLength = 0;
					ee = temp_data.elements();
					while (ee.hasMoreElements()) {
						temp = (Integer) ee.nextElement();
						bufData[nLength] = (byte) temp.intValue();
						nLength++;
					}
				}
				zipInput.closeEntry();
				entryVector.addElement(new EntryData(e, bufData));
			}

			zipInput.close();
			return true;

		} catch (Exception e) {
			e.printStackTrace(Message.out);
			return false;
		}
	}

	static void zipToEntryVectorx(String fromZipFile, Vector entryVector) {
	}

	public static void updateZipFilex(String fileName, String entryName,
			byte[] newBuf) {
		try {
			Vector entryVector = new Vector();
			zipToEntryVectorx(fileName, entryVector);
			JarOutputStream output = new JarOutputStream(new FileOutputStream(
					fileName));
			EntryDatax ed;
			JarEntry e;
			Enumeration ee = entryVector.elements();
			while (ee.hasMoreElements()) {
				ed = (EntryDatax) ee.nextElement();
				e = ed.jarEntry;
				output.putNextEntry(e);
				fileName = ed.jarEntry.getName();
				if (entryName.equals(fileName))
					System.out.println(fileName);

				output.closeEntry();
			}

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a null or empty buffer; otherwise reads the whole archive first, then
	 * reopens the same file for writing and writes every entry back, putting newBuf in place of
	 * the entry whose name matches ignoring case.
	 */
	public static void updateZipFile(String fileName, String entryName,
			byte[] newBuf) {
		if (newBuf == null || newBuf.length == 0)
			return;

		ProgressBar progress = new ProgressBar("");
		FileOutputStream fileOutput = null;
		try {
			progress.setProgressText("");

			Vector entryVector = new Vector();
			// If reading fails the method returns before the file is opened for writing, so the
			// archive stays as it was.
			if (!zipToEntryVector(fileName, entryVector))
				return;
			JarOutputStream output = new JarOutputStream(
					fileOutput = new FileOutputStream(fileName));
			EntryData ed;
			JarEntry e;
			byte[] buf;
			Enumeration ee = entryVector.elements();
			String szFileName;
			while (ee.hasMoreElements()) {
				ed = (EntryData) ee.nextElement();
				buf = ed.data;
				e = ed.jarEntry;
				output.putNextEntry(e);

				fileName = ed.jarEntry.getName();
				szFileName = new StringBuffer("").append(fileName)
						.append("'").toString();
				progress.setProgressText(szFileName);
				Message.out.println(szFileName);
				
				// An entry name not found in the archive means nothing is replaced and no entry is
				// added.
				if (fileName.equalsIgnoreCase(entryName)) {
					Message.out.println(new StringBuffer(entryName)
							.append(":").toString());
					Message.out.println("old values:");
					if (buf != null)
						Message.out.println(new String(buf));
					buf = newBuf;
					Message.out.println("new values:");
					Message.out.println(new String(buf));
				}
				if (buf != null)
					output.write(buf);
				output.closeEntry();
			}

			entryVector.removeAllElements();
			output.close();

		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			// Closing the file stream here also covers an exception thrown while entries were
			// being written.
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (Throwable ex) {
				}
			}
			progress.dispose();
		}
	}

	protected boolean isOk() {
		return bModified;
	}

	/**
	 * Hides the dialog and, if nothing changed, returns true without saving. Otherwise it uploads
	 * the text unless local saving is requested or no default web URL is known, and falls back to
	 * writing the file under the user directory.
	 */
	protected boolean onOkExit() {
		setVisible(false);
		if (bModified) {
			String szTest = writeToBuffer();
			if (MainApp.isDebug)
				Message.out.println(szTest);

			//Probe for a bundled workspace file:
			Object obj = null;
			try {
				obj = MainApp.class
						.getResourceAsStream("cdata/h9WorkSpace.txt");
			} catch (Exception eReci) {
			}
			if (obj != null) {
				String szDir = Utilities.getUserDir();
				try {
					((InputStream) obj).close();
				} catch (Exception e) {
				}
			}

			// Upload is skipped only when this system property equals "true", ignoring case.
			boolean isLocalSave = "true".equalsIgnoreCase(System
					.getProperty("LOCALWORKSPC")); //For local operation.
			if (!isLocalSave) {
				String s = MainApp.guessDefaultWebURL();
				if (s != null) {
					try {
						if (MainApp.isDebug)
							Message.out.println(new StringBuffer("").append(s)
									.toString());
						// Keeps the protocol, host and port of the default web URL and replaces
						// only the path.
						URL url = new URL(s);
						url = new URL(url.getProtocol(), url.getHost(), url
								.getPort(),
								"/h9soft/servlet/h9soft.servlet.TxtFileUploadServlet");
						if (MainApp.isDebug)
							Message.out.println(url);
						final URLConnection cnt = url.openConnection();
						cnt.setDoOutput(true);
						cnt.setDoInput(true);
						cnt.setUseCaches(false);
						cnt.setRequestProperty("Connection", "Keep-Alive");
						// The text is sent as a form field; the single-argument URLEncoder.encode
						// uses the platform default encoding.
						s = new StringBuffer("TOFILENAME_1=../h9soft5/")
								.append("h9WorkSpace.txt&UPLOADFILE_1=").append(
										URLEncoder.encode(szTest)).toString();
						final OutputStreamWriter out = new OutputStreamWriter(
								cnt.getOutputStream());
						Message.debugPrint(s);
						out.write(s);
						out.flush();
						out.close();
						BufferedReader recv = new BufferedReader(
								new InputStreamReader(cnt.getInputStream()));
						s = recv.readLine();
						// An empty or blank first reply line counts as success; any other text is
						// printed, and the method returns false without writing the local file.
						if (s != null && s.trim().length() > 0) {
							Message
									.out.println(new StringBuffer(
											"From server : ").append(s)
											.toString());
						} else {
							Message.showInformationDialog("",
									"\u8d26\u5957\u914d\u7f6e\u6210\u529f\u751f\u6210\u5230\u670d\u52a1\u5668\u4e0a");
							return true;
						}
					} catch (Exception ioe) {
						Message.printException(ioe, MainApp.isDebug);
						return false;
					}
					return false;
				}
			} //if(!isLocalSave)
			OutputStreamWriter fw = null;
			try {
				// The file is written to cdata/h9WorkSpace.txt under the user directory.
				String szDir = Utilities.getUserDir();
				File ffDir = new File(new StringBuffer(szDir).append("/cdata")
						.toString());

				szDir = new StringBuffer(szDir).append("/cdata").toString();

				ffDir = new File(new StringBuffer(szDir).append(
						"/h9WorkSpace.txt").toString());
				Utilities.makeDirForFilename(ffDir.getAbsolutePath());
				fw = new FileWriter(ffDir);
				fw.write(szTest);
				fw.close();
				Message
						.showInformationDialog("", new StringBuffer(
								"\u8d26\u5957\u914d\u7f6e\u6210\u529f\u751f\u6210\u5230\u6587\u4ef6:")
								.append(ffDir.getAbsolutePath())
								.toString());
			} catch (Exception eee) {
				eee.printStackTrace(Message.out);
				Message.showErrorDialog("", new StringBuffer(
						"\u8d26\u5957\u914d\u7f6e\u672a\u80fd\u751f\u6210\u5230\u6587\u4ef6:")
						.append(eee.getMessage()).toString());
				// Only a failed file write shows the dialog again so the user can retry.
				setVisible(true);
				return false;
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (Throwable ex) {
					}
				}
			}
		}

		return true;
	}

	/**
	 * Static entry point; all saving happens in onOkExit, so the showDialog result is not used.
	 */
	public static void manageAct() {
		ActManager MgrDlg = new ActManager();
		MgrDlg.showDialog("");
	}

};
