/*
 * Edits print-format rows of the defs table through a toolbar panel with a name field, a type
 * combo and eight icon buttons. The buttons step through, insert, delete, save and search rows of
 * a QueryDataSet limited to deftype 11, 22 and 33. exchangeData moves values between the current
 * row and the fields plus the attached PrintFormatDesign: false loads from the row, true collects
 * from the UI. saveCurRecord then writes those values back and calls saveChanges. bModified,
 * joined with the design's own flag, drives the save button and the prompts. bNewRow marks an
 * inserted row that is not yet stored, and each navigation button first calls updateRecord so such
 * a row is saved or removed before the cursor moves.
 */
package melrarix.print;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * Listens to the toolbar buttons and to key events on defnameField; a printable key or backspace
 * typed in a text field marks the record modified.
 */
final class IDTagPanel extends JPanel implements ActionListener, KeyListener {

    /**
     * Type chooser for a new record; onOkExit checks cb1, cb2 and cb3 in that order, so ticking
     * several picks the earliest, and with none ticked type stays empty.
     */
    public static class typeDlg extends DialogPanel 
    {
        JCheckBox cb1,cb2,cb3;
        public String type;
        
        final IDTagPanel owner;

        public typeDlg(IDTagPanel ownertagpanel) 
        {
            owner = ownertagpanel;
            cb1 =new JCheckBox("表格");
            cb2 =new JCheckBox("报表");
            cb3 =new JCheckBox("单据");
            
            type="";
            setLayout(new GridBagLayout());
            gbc.fill = GridBagConstraints.BOTH;
            initGBC();

            int k= 1;
            gbc.insets = new Insets(0, 20, 10, 20);
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridy = k;
            gbc.gridwidth = 2;
            gbc.fill = GridBagConstraints.BOTH;
            
            String caption[] = {"","","" };
            
            JComponent comp[] = { cb1,cb2,cb3};
            createPanel(this, caption, comp, 15, 20, 8, 30, 3, 5);
        }

         protected boolean  onOkExit() { // 确认退出
            if(cb1.isSelected())
                type="11";
            else if(cb2.isSelected()) 
                type="22";
            else if(cb3.isSelected()) 
                type="33";
            return true;
        }
    }

    
    /**
     * Left-pads the system id text with zeros to two characters and prepends it to the name. For
     * example, "5" and "abc" give "05abc", an empty id gives "00abc", and longer ids are kept
     * whole.
     */
    public String getSysidDefName()// 获取sysid + defname
    {
        String s1 = defsysField.getText();
        String s2 = defnameField.getText();

        while(s1.length()<2) s1 = "0"+s1;  // 不足两位, 补零
        return s1+s2;

    }


    /**
     * Builds the layout and opens the data set only when a current ErpdataConfig and a default
     * JDBC connection both exist. Otherwise it returns early with datas still null, which
     * actionPerformed checks before acting.
     */
    public IDTagPanel(int defaultSysID, int defaultDefType, int option) {
        buttons = new JButton[8];
        userCodeField = new JTextField(8);
        defnameField = new JTextField(22);
        defnameField.addKeyListener(this);
        defsysField = new JTextField(2);
        deftypeField = new JComboBox();
        // Item order is relied on elsewhere: index 0, 1 and 2 stand for deftype 11, 22 and 33.
        deftypeField.addItem("表格");
        deftypeField.addItem("报表");
        deftypeField.addItem("单据");

        sourDatabase = null;
        datas = null;
        ownerDesign = null;
        curDataRow = null;
        fieldType = null;
        variant = new Variant();
        locateRow = null;

        ErpdataConfig erpdataconfig = ErpdataConfig.getCurrentConfig();
        if (erpdataconfig == null) {
            return;
        }

        String s;
        bNewRow = false;
        bPrevNewRow = false;
        Connection connection = JDBC.getDefaultJdbcConnection();
        if (connection == null) {
            return;
        }

        initLayout(0);

        try {
            sourDatabase = new Database(JDBC.getDefaultJdbcConnection());
            datas = new QueryDataSet();
            sourDatabase.setIdentifierQuoteChar('\0');
            s = "select * from defs where deftype in(11,22,33)";

            s = s.concat(" order by sysid,deftype,defname");
            datas.setQuery(new QueryDescriptor(sourDatabase, s, null, true, 0));

            // 从服务器获取数据
            datas.open();
            Column acolumn[] = datas.getColumns();
            if (fieldType == null) {
                fieldType = new int[acolumn.length];
            }

            // fieldType keeps each column's type code by position for exchangeData and
            // saveCurRecord. The first three columns are flagged searchable and as row-id columns
            // for resolving changes.
            for (int i = 0; i < acolumn.length; i++) {
                fieldType[i] = acolumn[i].getDataType();
                boolean bSearchable = i < 3;
                acolumn[i].setSearchable(bSearchable);
                acolumn[i].setRowId(bSearchable);
            }
            
            // An empty table gets a blank row so the fields always have a current row to read;
            // bNewRow marks it as not yet stored.
            if (datas.getRowCount() == 0) {
                datas.insertRow(false);
                bNewRow = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        bPrevNewRow = bNewRow;
    }

    /**
     * The FlowLayout replaces the BoxLayout set just before it, so components flow left with no
     * gaps. actionPerformed identifies a button by its index in buttons, so the order of the
     * tooltip array, the icon array and the switch cases must match.
     */
    private void initLayout(int option) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        add(new JLabel("名称"));
        add(defnameField);

        add(new JLabel("类型"));
        add(deftypeField);
        
        add(new JLabel("  "));
        ImageIcon aimageicon[] = new ImageIcon[buttons.length];
        String s[] = {
            "首记录", "上一记录", "下一记录", "末记录", "增加", "删除", "存盘", "查找"
        };
        String s1[] = {
            "navfirst.gif", "navprev.gif", "navnext.gif", "navlast.gif", "insert.gif", "delete.gif", "save.gif", "find.gif"
        };

        Dimension dimension = new Dimension(26, 26);
        for (int i = 0; i < buttons.length; i++) {
            try {
                // A missing icon is ignored and leaves a null icon; the button is still created
                // with its tooltip.
                aimageicon[i] = Utilities.createImageIconFromResource("res/icon16_" + s1[i]);
            } catch (Exception exception) {
            }
            buttons[i] = new JButton(aimageicon[i]);
            buttons[i].setToolTipText(s[i]);
            buttons[i].setMinimumSize(dimension);
            buttons[i].setMaximumSize(dimension);
            buttons[i].setPreferredSize(dimension);
            buttons[i].addActionListener(this);
            buttons[i].setRequestFocusEnabled(false);
            add(buttons[i]);

            // Spacers separate the navigation group (0-3), the insert/delete pair (4-5) and
            // save/find (6-7).
            if (i == 3 || i == 5) {
                add(new JLabel(" "));
            }
        }

    }

    void setOwnerDesign(PrintFormatDesign printformatdesign) {
        ownerDesign = printformatdesign;
        // Attaching a design immediately loads the current row's text into it.
        exchangeData(false);
    }

    void setSaveButtonAttr() {
        buttons[6].setEnabled(isModified());
    }

    private boolean isModified() {
        // The record counts as modified when either this panel or the attached design reports a
        // change.
        boolean flag = bModified;
        if (!bModified && ownerDesign != null) {
            flag = ownerDesign.isModified();
        }
        return flag;
    }

    void setModified(boolean flag) {
        // The flag is pushed into the design as well, so both sides agree before the save button
        // is refreshed.
        bModified = flag;
        if (ownerDesign != null) {
            ownerDesign.setModified(flag);
        }
        setSaveButtonAttr();
    }

    boolean canCloseFrame() {
        boolean flag = true;
        if (isModified()) {
            // Yes/No/Cancel: Cancel keeps the frame open, Yes saves and
            // closes only if the save succeeds, No closes without saving.
            int i = JOptionPane.showConfirmDialog(null, "记录已改变，是否存盘?", "提示", JOptionPane.YES_NO_CANCEL_OPTION);
            if (i == JOptionPane.CANCEL_OPTION) {
                flag = false;
            } else if (i == JOptionPane.YES_OPTION) {
                flag = updateRecord(false);
            }
        }
        return flag;
    }

    private boolean canModifyCurRecord() {
        // Also caches the user-code field into userCode, which saveCurRecord prefixes to the name.
        // When defaultUserCode is null, any record may be changed; otherwise the match ignores
        // case.
        userCode = userCodeField.getText();
        if (defaultUserCode != null && !defaultUserCode.equalsIgnoreCase(userCode)) {
            Message.showErrorDialog("提示", "你不能修改别人的打印格式!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both directions end with setModified(false), and the collect direction returns false when
     * ownership or the name check fails. When collecting, defText is replaced only if the design
     * changed; otherwise it keeps the text last loaded.
     */
    boolean exchangeData(boolean flag) {
        if (!flag) {
            try {
                defName = datas.getString("defname");
                
                // Column 3's type decides how defText is read: any code other than 16 goes through
                // a binary stream that is turned into text, and 16 is read as a string.
                if (fieldType != null && fieldType[3] != 16) {
                    InputStream inputstream = datas.getBinaryStream("defText");
                    defText = Utilities.getTextFromInputStream(inputstream);
                    inputstream.close();
                } else {
                    defText = datas.getString("defText");
                }
                // defname is stored as "usercode|name": "abc|Invoice" gives userCode "abc" and
                // name "Invoice". An empty name takes defaultUserCode. A name without '|', or one
                // starting with '|', is kept whole with an empty user code.
                if (defName != null && defName.length() == 0) {
                    userCode = defaultUserCode;
                } else {
                    int idx;
                    if (defName != null && (idx = defName.indexOf('|')) > 0) {
                        userCode = defName.substring(0, idx);
                        defName = defName.substring(idx + 1);
                    } else {
                        userCode = "";
                    }
                       
                }
            } catch (Exception exception) {
                // Any read failure, including a stream error, falls back to defaultUserCode while
                // keeping whatever defName was already read.
                userCode = defaultUserCode;                
            }
            userCodeField.setText(userCode);
            defnameField.setText(defName);
            if (ownerDesign != null) {
                ownerDesign.loadFromText(defText);
            }
        } else {
            if (!canModifyCurRecord()) {
                return false;
            }
            curSysID = Utilities.getIntFromTextField(defsysField);

            Object obj=deftypeField.getSelectedItem();

            if(obj.equals("表格"))
              defType=11;
            else if(obj.equals("报表"))
              defType=22;
            else if(obj.equals("单据"))
              defType=33;
            defName = defnameField.getText();

            // '|' is rejected because loading splits the stored value at the first '|', so a name
            // containing one would not round-trip.
            if(defName.indexOf('|') >= 0) {
                Message.showInformationDialog("提示", "标识名中不能有'|'");
                return false;
            }
            if (ownerDesign.isModified()) {
                defText = ownerDesign.saveContent();
            }
        }
        setModified(false);
        return true;
    }

    /**
     * Resolves pending edits before the cursor moves. With flag true the user is asked; with flag
     * false the record is saved without asking. Declining, or having nothing modified, drops an
     * unsaved inserted row and returns true. It returns false only when collecting or saving
     * fails, which stops the caller's move or close.
     */
    public boolean updateRecord(boolean flag) {
        boolean flag1 = true;
        if (isModified()) {
            int result = JOptionPane.YES_OPTION;
            if (flag) {
                result =
                    JOptionPane.showConfirmDialog(null, "记录已改变，是否存盘?", "提示", JOptionPane.YES_NO_OPTION);
            }
            if (result != JOptionPane.YES_OPTION) {
                if (bNewRow) {
                    try {
                        datas.deleteRow();
                    } catch (Exception exception) {
                    }
                    bNewRow = false;
                }
                return true;
            }
            // saveCurRecord runs only if exchangeData accepted the input.
            flag1 = exchangeData(true) && saveCurRecord();
        } else if (bNewRow) {
            try {
                datas.deleteRow();
                bNewRow = false;
            } catch (Exception exception1) {
            }
        }
        return flag1;
    }

    /**
     * Writes the collected fields into the current row, posts it with saveChanges and announces
     * the defs update. A blank or all-space name is rejected before the data set is touched. Any
     * exception returns false, and setModified(!flag) keeps the record marked dirty after a
     * failure so the save button stays enabled.
     */
    boolean saveCurRecord() {
        boolean flag = false;
        String defname2= defName.trim();
        if(defname2.length()==0){
            Message.showErrorDialog("错误", "标识名不能为空!");
            setModified(true);
            return false;
        }

        try {
            if(datas != null && datas.isOpen()) {
            	// When column types are known, the values are converted to each column's own type
            	// through the shared Variant instead of being set as shorts.
            	if(fieldType != null && fieldType.length >= 2) { 
                    // sysid 字段有可能非字符串, 按字段类型转换
            		Object obj = Utilities.parseStringFromVariantType(String.valueOf(0), fieldType[0]);
            		variant.setAsObject(obj, fieldType[0]);
            		datas.setVariant("sysid", variant);

            		obj = Utilities.parseStringFromVariantType(String.valueOf(defType), fieldType[1]);
            		variant.setAsObject(obj, fieldType[1]);
            		datas.setVariant("deftype", variant);
            	} else {
            		datas.setShort("sysid", (short)curSysID);
            		datas.setShort("deftype", (short)defType);
            	}

            	// Rebuilds "usercode|name", the inverse of the split done when loading; an empty
            	// or null user code stores the bare name.
            	String s = userCode == null || userCode.length() == 0 ? defName : userCode.concat("|").concat(defName);
	        	datas.setString("defname", s);

            	ByteArrayInputStream bais = null;
	        	byte[] abyte0;
            	if(fieldType != null && fieldType[3]!=16) { // 非文本字段(16)时按二进制流写入
		            datas.getDatabase().setUseSetObjectForStreams(false);
		        	abyte0 = defText.getBytes();
		        	if(abyte0 != null) {
		        		bais = new ByteArrayInputStream(abyte0);
		        		datas.setBinaryStream("deftext", bais);
		        	}
            	} else {
		        	datas.setString("deftext", defText);
            	}
            	datas.saveChanges();
            	// The stream is closed only after saveChanges has consumed it.
            	if(bais != null)
            		bais.close();
            	JDBC.notifyServerTableUpdated("defs");
            	flag = true;
        		bNewRow = false;
        		bPrevNewRow = false;
            }

        } catch(Exception exception) {
            flag = false;
        }

        setModified(!flag);
        return flag;
    }

    public void keyTyped(KeyEvent keyevent) {
    }

    public void keyPressed(KeyEvent keyevent) {
        // Any key press enables the save button at once, before keyReleased decides whether the
        // key was an edit.
        if (!buttons[6].isEnabled()) {
            buttons[6].setEnabled(true);
        }
    }

    public void keyReleased(KeyEvent keyevent) {
        Component component = keyevent.getComponent();
        int i = keyevent.getKeyCode();
        // Ctrl+S saves the record.
        if (i == KeyEvent.VK_S && keyevent.isControlDown()) {
            updateRecord(false);
        } else if ((i >= 32 || i == KeyEvent.VK_BACK_SPACE) && (component instanceof JTextField) && 
            !keyevent.isControlDown() && 
            !keyevent.isAltDown() && 
            !keyevent.isActionKey()) {
            setModified(true);
        }
    }

    /**
     * Dispatches by the button's index in buttons. After a handled case the type combo is synced
     * to the current row's deftype (11 to 0, 22 to 1, 33 to 2; other values leave it unchanged).
     * Exceptions are swallowed. bPrevNewRow then records whether this action left an unsaved new
     * row for the next one.
     */
    public void actionPerformed(ActionEvent actionevent) {
        Object obj = actionevent.getSource();
        if(obj == null || !(obj instanceof JButton) || datas == null) { // 必须有按钮来触发
            return;
        }
        int i = Utilities.objInObjArray(buttons, obj);

        try {
            String defnameText;
            switch (i) {
            case 0:
                // Moving to the first row is skipped when already at row 0, unless the previous
                // action left a new row.
                if (updateRecord(true) && (bPrevNewRow || datas.getRow() != 0)) {
                    datas.first();
                    exchangeData(false);
                }
                break;

            case 1:
                // When bPrevNewRow is set, the cursor is not stepped and the row current after
                // updateRecord is reloaded. When prior or next finds no row, the fields are left
                // as they are.
                if (updateRecord(true) && (bPrevNewRow || datas.prior())) {
                    exchangeData(false);
                }
                break;

            case 2:
                if (updateRecord(true) && (bPrevNewRow || datas.next())) {
                    exchangeData(false);
                }
                break;

            case 3:
                if (updateRecord(true)) {
                    datas.last();
                    exchangeData(false);
                }
                break;

            case 4:
                newForamt(null);
                break;

            case 5:
                if (!canModifyCurRecord()) {
                    break;
                }
                boolean flag = true;
                // Confirmation is asked only for a stored row or an edited new one; a fresh,
                // untouched new row is dropped silently.
                if (!bNewRow || isModified()) {
                    int k = JOptionPane.showConfirmDialog(null, "删除该记录?", "提示", JOptionPane.YES_NO_OPTION);
                    if (k != JOptionPane.YES_OPTION) {
                        flag = false;
                    }
                }
                if (!flag) {
                    break;
                }
                datas.deleteRow();
                // An unsaved new row never reached the server, so only stored rows need
                // saveChanges.
                if (!bNewRow) {
                    datas.saveChanges();
                    JDBC.notifyServerTableUpdated("defs");
                }
                // Deleting the last row inserts a blank one, so exchangeData always has a row to
                // read.
                if (datas.getRowCount() == 0) {
                    bNewRow = true;
                    datas.insertRow(false);
                } else {
                    bNewRow = false;
                }
                exchangeData(false);
                break;

            case 6:
                if (exchangeData(true)) {
                    saveCurRecord();
                }
                break;

            case 7:
                SelectCode selectcode = new SelectCode(new BdxCodeData(datas, new String[] {
                    "defname"
                }), "标识名");
                selectcode.setOptions(1, true);
                defnameText = selectcode.doAidInput(null, null, 0);
                // A picked name is opened only after pending edits are resolved; cancelling the
                // picker yields null and changes nothing.
                if (defnameText != null && updateRecord(true)) {
                    openFormat(defnameText);
                }
                break;
                
            default:
                break;
            }
            
            int idx=datas.getShort("deftype");
            if(idx==11) 
            	deftypeField.setSelectedIndex(0);
            else if(idx==22) 
            	deftypeField.setSelectedIndex(1);
            else if(idx==33) 
            	deftypeField.setSelectedIndex(2);

        } catch (Exception exception1) {
           
        }
        bPrevNewRow = bNewRow;
    }

    /**
     * Creates a record after pending edits are resolved. The dialog's choice sets defType, the
     * combo index and the design's bRowGroup (false only for 22). A blank row is then inserted and
     * loaded, and sName fills the name field when given. If the dialog returns anything but 0, the
     * row is still inserted with the previous defType.
     */
    void newForamt(String sName) {  // sName 标识名
        try {
            if (updateRecord(true)) {
                typeDlg pd=new typeDlg(this);
                if(pd.showDialog("选择类型")==0) {
                    defType=Integer.valueOf(pd.type).intValue();
                    if(defType==22) {           // 报表
                        ownerDesign.format.bRowGroup=false;
                        deftypeField.setSelectedIndex(1);
                    } else if(defType==11) {  // 表
                        deftypeField.setSelectedIndex(0);
                        ownerDesign.format.bRowGroup=true;
                    } else  {                     // 非报表
                        deftypeField.setSelectedIndex(2);
                        ownerDesign.format.bRowGroup=true;
                    }
               }
                datas.insertRow(false);
                bNewRow = true;
                exchangeData(false);
                
                if(sName != null)  // 将标识名填入
                	defnameField.setText(sName);
            }

            defnameField.requestFocus();
        } catch  (Exception exception1) {
           
        }
   }

    
    /**
     * Locates a row by its defname value and loads it into the fields and design; locateRow is
     * built once and reused. It returns false when nothing matches or locating throws.
     */
    boolean openFormat(String sName) { // sName 标识名, 可带"代号|名字"
        boolean flag = false;

        try {
        	if(locateRow == null) {
                locateRow = new DataRow(datas, "defname");
        	}
            locateRow.setString("defname", sName);
            if (datas.locate(locateRow, 32)) {
                exchangeData(false);
                flag = true;
            }
        } catch (Exception exception) {
        }
        return flag;
    }

    void setDefname(String sName) { // sName 标识名, 可带"代号|名字"
        defnameField.setText(sName);
    }

    private JButton buttons[];
    private JTextField userCodeField, defsysField;
    public JTextField defnameField;
    private JComboBox deftypeField=new JComboBox();
    private Database sourDatabase;
    private QueryDataSet datas;
    private String userCode, defName, defText, defaultUserCode;
    private int curSysID, defType, option;
    int defaultSysID, defaultDefType;
    /**
     * bNewRow marks an inserted row that is not yet stored; bPrevNewRow is its value after the
     * previous button action, used by the navigation cases.
     */
    private boolean bModified, bNewRow, bPrevNewRow;
    private PrintFormatDesign ownerDesign;
    private DataRow curDataRow;
    /**
     * Column type codes in query order, filled once the data set opens and null before that.
     */
    private int fieldType[];
    private Variant variant;
    private DataRow locateRow;
    
}
