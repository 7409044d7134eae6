/*
 * A JTextArea subclass that watches its own key releases to keep a bounded undo/redo history and
 * to run Ctrl shortcuts: re-indenting a block-structured script, going to a line, finding text,
 * shifting line blocks, and completing words from a keyword list or from class names and their
 * members found by reflection. keyReleased drives everything. It compares beforeText, the text
 * after the last recorded edit, with posStart/posEnd, the selection seen at the previous key, to
 * build UndoObject records. For completion, findFunction must set szOrgWord, nFindType and
 * szPrevFixed before loadMethods, loadMethodParam or displayFunc read them from the shared
 * dispVec.
 */
package melrarix.awt;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Document;

import melrarix.util.Message;

/**
 * MultEdit:多行(可编辑)文本区域组件,其支持以下功能键。<br><br>
 * 1. Ctrl+R:  设置撤消记录次数<br>
 * 2. Ctrl+Z:  撤消最后一次输入内容<br>
 * 3. Ctrl+Shift+Z: 重做一次刚撤消输入内容<br>
 * 4. Ctrl+M:  格式化程序<br>
 * 5. Ctrl+G:  行定位<br>
 * 6. Ctrl+L:  寻找前缀匹配的类名<br>
 * 7. Ctrl+F:  查找<br>
 * 8. F3:      继续查找<br>
 * 9. Ctrl+B:  选中行块右移(插入Tab)<br>
 * 10.Ctrl+Shift+B:  选中行块左移<br>
 * 
 */
public class MultEdit extends JTextArea implements KeyListener {
    /**
     * Cap on the number of undo records and on the number of redo records. At 0, typed keys are
     * not recorded and undo/redo do nothing; Ctrl+R only accepts values from 0 to 64.
     */
    int         maxUndo = 8;
    /**
     * Target of displayCurLineNum; only a JLabel or a JTextField receives the text, and any other
     * component is left untouched.
     */
    private Component lineInfoFld = null;

    public void setMaxUndo(int maxNum) {
        this.maxUndo = maxNum;
    }

    public void setLineInfoFld(Component c) {
        this.lineInfoFld = c;
    }
    /**
     * 构造一个多行文本区域组件(JTextArea)
     */
    public MultEdit() {
        super(null, null, 0, 0);
        // Each constructor registers the component as its own key listener and sets a tab size of
        // 3, which is also the column width that batchForword removes when unindenting.
        this.addKeyListener(this);
		this.setTabSize(3);
    }
    /**
     * 构造一个多行文本区域组件(JTextArea)
     * @param szText
     */
    public MultEdit(String szText) {
        super(null, szText, 0, 0);
        this.addKeyListener(this);
        this.setTabSize(3);
    }
    /**
     * 构造一个多行文本区域组件(JTextArea)
     * @param iRows
     * @param iColumns
     */
    public MultEdit(int iRows, int iColumns) {
        super(null, null, iRows, iColumns);
        this.addKeyListener(this);
        this.setTabSize(3);
    }
    /**
     * 构造一个多行文本区域组件(JTextArea)
     * @param szText
     * @param iRows
     * @param iColumns
     */
    public MultEdit(String szText, int iRows, int iColumns) {
        super(null, szText, iRows, iColumns);
        this.addKeyListener(this);
        this.setTabSize(3);
    }
    /**
     * 构造一个多行文本区域组件(JTextArea)
     * @param doc
     * @param szText
     * @param iRows
     * @param iColumns
     */
    public MultEdit(Document doc, String szText, int iRows, int iColumns) {
        super(doc, szText, iRows, iColumns);
        this.addKeyListener(this);
        this.setTabSize(3);
    }
    /**
     * 释放撤消记录及各候选列表
     */
    protected void finalize() throws Throwable {
        // dispVec is created with the object and is never null, so unlike the lazily built lists
        // it needs no check.
        super.finalize();
        clearUndo();
        if (keyWordsVec != null) keyWordsVec.removeAllElements();
        if (funcVec != null) funcVec.removeAllElements();
        if (packVec != null) packVec.removeAllElements();
        dispVec.removeAllElements();
    }
    /**
     * 对MultEdit组件设置字符串,多改一个beforeText为文本的当前内容
     */
    public void setText(String s) {
        super.setText(s);
        // Resetting the baseline means the next recorded key compares against this content; undo
        // and redo restore text through here, so they rebaseline too.
        beforeText = s;
        this.displayCurLineNum();
    }
    /**
     * 清除字符编辑框内容修改过程的撤消记录
     */
    public void clearUndo() {
        // -1 in both positions means no selection has been captured yet; keyReleased and paste
        // then take the selection from the caret instead.
        this.posEnd = this.posStart = -1;
        undoText.removeAllElements();
        redoText.removeAllElements();
    }
    void setUndoObj(UndoObject undo) {
        // A record with null text restores as an empty area, and any exception from setting the
        // selection is swallowed, so the text restore still stands.
        setText(undo.text != null ? undo.text : "");
        try {
            this.setSelectionStart(undo.sPos);
            this.setSelectionEnd(undo.ePos);
        } catch (Exception er) {}
    }
    //根据输入字符设置从起点开始length字符的位置选中状态
    public void setPos(int start, int length) {
        // A negative start is ignored. For example, setPos(10, 4) selects offsets 10 to 14, and a
        // length of 0 just places the caret.
        if (start >= 0) {
            try {
                this.setSelectionStart(start);
                this.setSelectionEnd(start + length);
                this.displayCurLineNum();
            } catch (Exception er) {}
        }
    }
    /**
     * One history entry: a text snapshot plus the selection to restore with it. undoType is 0 for
     * typed input, 1 for deletion and 2 for a whole snapshot (paste, format, shift, completion).
     * The JTextArea constructor captures the area's current state as type 2, and a null area
     * leaves every field at its default.
     */
    private class UndoObject {
        String text;
        int    sPos, ePos;
        byte   undoType;
        public UndoObject(byte type, String string, int start, int end) {
            undoType = type;
            text = string;
            sPos = start;
            ePos = end;
        }
        public UndoObject(JTextArea jT) {
            if (jT != null) {
                text = jT.getText();
                sPos = jT.getSelectionStart();
                ePos = jT.getSelectionEnd();
                undoType = 2;
            }
        }
    }
    private Vector undoText = new Vector();
    private Vector redoText = new Vector();
    /**
     * Merges runs of same-type edits so one undo reverts a whole burst. When typing at 10, 11 and
     * 12, the first record is stored; the next gives op = 11 - 10 = 1, which is within ±2, so it
     * is dropped. preActPos moves each time, so the run stays one record. A jump to 20 gives op =
     * 8 and saves a new record. A change of type always saves.
     */
    void recordUndo(UndoObject undoObj) { // 记录一次撤消信息
        int recordsize = undoText.size();
        UndoObject obj = recordsize != 0 ? (UndoObject) undoText.elementAt(recordsize - 1) : null;
        boolean needSave = obj == null || undoObj.undoType != obj.undoType;
        if (!needSave && obj != null) { //与上次同类操作比较位置
            int op = undoObj.sPos - preActPos;
            if (op > 2 || op < -2) { //两个字符以内的位置变化也不记入
                needSave = true;
            }
        }
        preActPos = undoObj.sPos;
        if (needSave) {
            undoText.addElement(undoObj);
            // 超过最大次数时丢弃最早的记录
            if (undoText.size() > maxUndo) undoText.remove(0);
        } else undoObj = null;
        // The baseline advances even when the record is dropped, so the next record holds the text
        // as it was just before the next key.
        this.beforeText = this.getText();
    }
    String beforeText;
    /**
     * posStart/posEnd hold the selection as it stood after the previous key release; preActPos is
     * the start offset of the last record offered to recordUndo.
     */
    int    posStart                         = -1, posEnd = -1, preActPos;
    /**
     * Moves the current state onto the redo list and restores the newest undo record; both lists
     * are trimmed from the oldest end to maxUndo.
     */
    void undo() {
        int recordsize = undoText.size();
        if (maxUndo > 0 && recordsize > 0) { //这里maxUndo决定是否撤消键输入过程
            redoText.addElement(new UndoObject(this)); // 当前为重做
            if (redoText.size() > maxUndo) redoText.remove(0);
            setUndoObj((UndoObject) undoText.remove(recordsize - 1));
        }
    }
    void redo() {
        // Mirror of undo: the current state goes onto the undo list and the newest redo record is
        // restored.
        int recordsize = redoText.size();
        if (maxUndo > 0 && recordsize > 0) { //这里maxUndo决定是否撤消键输入过程
            undoText.addElement(new UndoObject(this)); // 当前为撤消
            if (undoText.size() > maxUndo) undoText.remove(0);
            setUndoObj((UndoObject) redoText.remove(recordsize - 1));
        }
    }
    /**
     * Last search string, kept so that F3 can repeat the search without asking again.
     */
    String szFound;
    /**
     * 查找文本,从当前选中位置之后开始,找不到时从头查找.
     * @param bGet 是否重新询问查找内容
     */
    void find(boolean bGet) {
        if (bGet) {
            // Selected text, when present, becomes the default offered in the dialog; a null or
            // empty answer ends the search.
            String sz = this.getSelectedText();
            if (sz != null && sz.length() > 0) szFound = sz;
            szFound = DialogPanel.askText("查找", "", szFound, 16);
        }
        if (szFound == null || szFound.length() == 0) return;
        int pos = this.getSelectionEnd();
        if (pos < 0) pos = 0;
        String szTmp = this.getText();
        // Searching starts at the selection end so that repeating it moves past the current hit.
        // For example, in "abcabc" with 0..3 selected, pos = 3 finds 3 and selects 3..6. The next
        // search from 6 finds nothing and wraps to 0. From pos 0 there is no wrap.
        int spos = szTmp.indexOf(szFound, pos);
        if (spos >= pos || (pos > 0 &&
                (spos = szTmp.indexOf(szFound)) >= 0)) {
            this.setPos(spos, szFound.length());
        }
    }
    /**
     * 显示当前光标所在行号
     */
    public void displayCurLineNum() {
        if (lineInfoFld == null) return;
        try {
            String szTmp = "行号：";
            // The line is taken from the selection end and shown 1-based; any exception leaves the
            // field unchanged.
            int    line = this.getLineOfOffset(this.getSelectionEnd());
            szTmp += (line + 1);
            if (lineInfoFld instanceof JLabel) ((JLabel) lineInfoFld).setText(szTmp);
            else if (lineInfoFld instanceof JTextField) ((JTextField) lineInfoFld).setText(szTmp);
        } catch (Exception e) {
        }
    }
    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    /**
     * Steps run in a fixed order. A plain typing or delete key is recorded first, against
     * posStart/posEnd from the previous key. The selection is then captured for the next key. Ctrl
     * shortcuts or F3 follow, and the line display is refreshed last.
     */
    public void keyReleased(KeyEvent e) {
        e.getComponent();
        boolean bCtrl = e.isControlDown();
        int keyCode = e.getKeyCode();
        // Ctrl combinations and action keys (arrows, function keys and similar) never create
        // typing records.
        if (maxUndo > 0 && !bCtrl && !e.isActionKey()) { //这里maxUndo决定是否记录键输入过程
            // Counts as input: digits, key codes 97 to 122, letters, space, tab, and any key whose
            // code, read as a character, occurs in keyStr.
            boolean bInsert = keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9 ||
                    keyCode >= 97 && keyCode <= 122 ||
                    keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z ||
                    keyCode == KeyEvent.VK_SPACE || keyCode == KeyEvent.VK_TAB ||
                    keyStr.indexOf(keyCode) >= 0;
            boolean bDel = false;
            if (!bInsert) bDel = keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE;
            if (bInsert || bDel) {
                // The first recorded key has no baseline yet, so it stores a type 2 snapshot of
                // the current text and sets the baseline from it.
                if (beforeText == null) {
                    undoText.addElement(new UndoObject(this));
                    if (undoText.size() > maxUndo) undoText.remove(0);
                    beforeText = this.getText();
                } else {
                    // With no earlier capture, the position is derived from the caret after the
                    // key. Insertion moves the caret one forward, so 5 becomes 4, and backspace
                    // moves it one back, so it is shifted forward again.
                    if (posStart < 0 && posEnd < 0) {
                        posStart = this.getSelectionStart();
                        posEnd = this.getSelectionEnd();
                        if (bInsert) {
                            posStart--;
                            posEnd--;
                        } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
                            posStart++;
                            posEnd++;
                        }
                    }
                    // The record pairs the text from before this key with the selection from
                    // before it, so undo restores both.
                    recordUndo(new UndoObject((byte) (bInsert ? 0 : 1), beforeText, posStart, posEnd));
                }
            }
        }
        // This runs for every key, Ctrl shortcuts included, so a later recorded key starts from
        // where the caret was left.
        if (maxUndo > 0) {
            posStart = this.getSelectionStart();
            posEnd = this.getSelectionEnd();
        }
        if (bCtrl) {
            switch (keyCode) {
            // Ctrl+M: the snapshot is pushed before formatting. setText resets the baseline, so
            // the formatted text is not recorded again as a typed change.
            case KeyEvent.VK_M:
                String szTmp = this.getText();
                if (szTmp.length() > 0) {
                    undoText.addElement(new UndoObject(this));
                    szTmp = formatCode(szTmp);
                    if (szTmp != null) { this.setText(szTmp);
                    }
                    if (undoText.size() > maxUndo) undoText.remove(0);
                }
                break;
            case KeyEvent.VK_L: findFunction(); break;
            case KeyEvent.VK_F: find(true); break;
            // Ctrl+G: the prompt defaults to the current 1-based line. A number past the last line
            // shows an error, a value below 1 is ignored, and a parse failure is swallowed.
            case KeyEvent.VK_G:
                try {
                    int line = this.getLineOfOffset(this.getSelectionEnd());
                    szTmp = "" + (line + 1);
                    line = this.getLineCount();
                    szTmp = DialogPanel.askText("行定位", "行号(1-" + line + "):", szTmp, 8);
                    if (szTmp != null && szTmp.trim().length() > 0) {
                        line = Integer.parseInt(szTmp) - 1;
                        if (line >= this.getLineCount()) {
                            Message.showErrorDialog("提示", "行越界!");
                        } else if (line >= 0) {
                            int start = this.getLineStartOffset(line);
                            this.setPos(start, 0);
                        }
                    }
                } catch (Exception er) {}
                break;
            // Ctrl+B indents the selected lines and Ctrl+Shift+B unindents them.
            case KeyEvent.VK_B:
                try {
                    this.batchForword(!e.isShiftDown());
                } catch (Exception er) {er.printStackTrace();
                }
                break;
            // Values outside 0..64 and non-numbers leave maxUndo unchanged; existing records over
            // a lowered cap are only trimmed when the next record is added.
            case KeyEvent.VK_R: // maxUndo, 最多只能设置64个
                try {
                    szTmp = "" + maxUndo;
                    szTmp = DialogPanel.askText("设置撤销次数", "撤消次数:", szTmp, 8);
                    if (szTmp != null && szTmp.trim().length() > 0) {
                        int nMax = Integer.parseInt(szTmp.trim());
                        if (nMax >= 0 && nMax <= 64) maxUndo = nMax;
                    }
                } catch (Exception er) {}
                break;
            // Ctrl+Z undoes and Ctrl+Shift+Z redoes.
            case KeyEvent.VK_Z:
                if (e.isShiftDown()) redo();
                else undo();
                break;
            default: break;
            }
        } else if (keyCode == KeyEvent.VK_F3) find(false);
        this.displayCurLineNum();
    }
    public void paste() {
        super.paste();
        // The paste record uses the text from before the paste together with the selection
        // captured at the last key; with none captured, it falls back to the selection after
        // pasting.
        if (posStart < 0 && posEnd < 0) {
            posStart = this.getSelectionStart();
            posEnd = this.getSelectionEnd();
        }
        undoText.addElement(new UndoObject((byte) 2, beforeText, posStart, posEnd));
        beforeText = this.getText();
        posStart = this.getSelectionStart();
        posEnd = this.getSelectionEnd();
        this.displayCurLineNum();
    }
    Vector keyWordsVec = null;
    /**
     * Loads the keywords lazily from a KeyWord.txt resource beside the application class. Lines
     * are trimmed, blank lines and lines starting with ';' are skipped, and file order is kept,
     * since keyword matches are listed unsorted. A missing resource or a read error adds the
     * defaults, after any lines already read.
     */
    void loadKeyWords() {
        if (keyWordsVec == null) keyWordsVec = new Vector();
        else keyWordsVec.removeAllElements();
        try {
            Class cAppClass = mainAppClass;
            if (cAppClass == null) {
                try {
                    cAppClass = Class.forName("quararo.MainApp");
                } catch (ClassNotFoundException ec) {
                    // NoClassDefFoundError is an Error, so the surrounding catch (Exception) does
                    // not stop it and it propagates to the caller.
                    throw new NoClassDefFoundError(ec.getMessage());
                }
                mainAppClass = cAppClass;
            }
            InputStream in = cAppClass.getResourceAsStream("KeyWord.txt");
            if (in == null) {
                addDefaultKeyWords();
                return;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String read;
            while ((read = br.readLine()) != null) {
                read = read.trim();
                if (read.length() > 0 && read.charAt(0) != ';') {
                    keyWordsVec.addElement(read);
                }
            }
            in.close();
        } catch (Exception er) {
            addDefaultKeyWords();
        }
    }
    /**
     * Reads FuncHelp.txt from the same place into funcVec, kept sorted. Only lines with a '.'
     * after the first character are taken; that check runs first, so charAt(0) is never called on
     * an empty line. Read errors are swallowed, leaving whatever was read so far.
     */
    void loadClassInfoFromFile() {
        try {
            Class cAppClass = mainAppClass;
            if (cAppClass == null) {
                try {
                    cAppClass = Class.forName("quararo.MainApp");
                } catch (ClassNotFoundException ec) {
                    throw new NoClassDefFoundError(ec.getMessage());
                }
                mainAppClass = cAppClass;
            }
            InputStream in = cAppClass.getResourceAsStream("FuncHelp.txt");
            if (in == null) {
                addDefaultClass();
                return;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String read;
            while ((read = br.readLine()) != null) {
                read = read.trim();
                if (read.indexOf('.') > 0 && read.charAt(0) != ';') this.sortAddVec(funcVec, read);
            }
            in.close();
        } catch (Exception er) {
        }
    }
    /**
     * funcVec holds class names sorted by sortAddVec, and packVec holds the names of the packages
     * loaded when it was first filled.
     */
    protected Vector funcVec = null;
    protected Vector packVec = null;
    protected String prePackName = null;
    /**
     * Builds the lists lazily. With a word, the class list is loaded whenever it is empty; with
     * null, it is loaded only the first time.
     */
    protected void loadClassInfo(String szWord) {
        if (szWord != null) {
            if (funcVec == null) funcVec = new Vector();
            if (packVec == null) {
                packVec = new Vector();
                Package[] packs = Package.getPackages();
                if (packs != null) {
                    for (int i = 0; i < packs.length; i++) {
                        this.sortAddVec(packVec, packs[i].getName());
                    }
                }
            }
            if (prePackName != null && prePackName.indexOf(szWord) < 0) {
                this.funcVec.removeAllElements();
                prePackName = szWord;
            }
            if (funcVec.size() == 0) this.loadClassInfoFromFile();
        } else {
            if (funcVec != null) return;
            funcVec = new Vector();
            this.loadClassInfoFromFile();
        }
    }
    /**
     * Collects the word ending just before the selection end by scanning back to a character in
     * keySeps. '(' is a separator, so a trailing one is kept explicitly. For example, "x =
     * java.util.Vec|" gives "java.util.Vec" and "Math.max(|" gives "Math.max(". A word not
     * starting with an ASCII letter becomes null. posEnd is set here because displayFunc replaces
     * the text that ends there.
     */
    String getCurFunWord() {
        posEnd = this.getSelectionEnd();
        int pos = posEnd - 1;
        String szWord = null;
        if (pos >= 0) {
            String szTmp = this.getText();
            szWord = "";
            char ch = szTmp.charAt(pos);
            if (ch == '.' || ch == '(') {
                szWord += ch;
                pos--;
            }
            for (; pos >= 0; pos--) {
                char cTmp = szTmp.charAt(pos);
                if (keySeps.indexOf(cTmp) >= 0) break;
                szWord = "" + cTmp + szWord;
            }
        }
        if (szWord != null && szWord.length() > 0) { //判断有效性
            char cTmp = szWord.charAt(0);
            if ((cTmp >= 'a' && cTmp <= 'z') ||
                    (cTmp >= 'A' && cTmp <= 'Z')) {
            } else szWord = null;
        }
        return szWord;
    }
    /**
     * Separators shared by word scanning and by the formatter's tokenizer; '.' is absent, so
     * dotted names stay one word.
     */
    String keySeps = ":(),|=+-*/ \t\r\n";
    String szOrgWord;
    int    nFindType; // 0: fuzzy class, 1: whole class, 2: method parameters, 3: keyword
    boolean bWordClass;
    String szClassName;
    /**
     * Candidates gathered for the current completion request; szPrevFixed is the text put before a
     * chosen candidate to form the replacement.
     */
    Vector dispVec = new Vector();
    String szPrevFixed;
    /**
     * A single candidate is taken without asking, except in parameter mode (type 2), where the
     * list is only shown and nothing is inserted. Otherwise the user chooses. Non-keywords are
     * reduced to their short name, so "int indexOf(String p1)" becomes "indexOf". The replacement
     * is szFixed when it is given, else szPrevFixed plus the choice. It covers szOrgWord's length
     * before posEnd; for example, "java.ut" ending at 20 replaces 13..20.
     */
    void displayFunc(String szFixed) {
        int size = dispVec.size();
        if (size == 0) return;
        String szRet = null;
        if (size == 1 && nFindType != 2) szRet = (String) dispVec.elementAt(0);
        else {
            String[] szList = new String[size];
            for (int i = 0; i < size; i++) {
                szList[i] = (String) dispVec.elementAt(i);
            }
            int nSelect = DialogPanel.askChoice("帮助输入", szList);
            if (nSelect >= 0) szRet = szList[nSelect];
            else szRet = null;
            szList = null;
        }
        if (szRet == null || szRet.length() == 0 || nFindType == 2) return;
        undoText.addElement(new UndoObject(this));
        if (nFindType != 3) szRet = getShortName(szRet);
        if (szFixed == null) szFixed = szPrevFixed + szRet;
        posStart = posEnd - szOrgWord.length();
        this.replaceRange(szFixed, posStart, posEnd);
        if (undoText.size() > maxUndo) undoText.remove(0);
        this.beforeText = this.getText();
    }
    /**
     * Turns Class.getName into a short source-style name. "[[I" has its last code mapped and pos =
     * 2, giving "int[][]". "[Ljava.lang.String;" has its '[' prefix and ';' stripped and gains one
     * "[]". The package cut then drops everything up to the last '.', leaving "String[]", and
     * "java.util.Vector" becomes "Vector".
     */
    String getFactParamType(Class cClass) {
        String szTmp = null;
        {
            szTmp = cClass.getName();
            if (szTmp != null) {
                int pos;
                if (szTmp.charAt(0) == '[') { //普通类型数组
                    int j;
                    pos = szTmp.length() - 1;
                    char ch = szTmp.charAt(pos);
                    switch (ch) {
                    case 'B': //data type - 'B' - byte 
                            szTmp = "byte"; break;
                    case 'Z': //data type - 'Z' - boolean
                            szTmp = "boolean"; break;
                    case 'C': //data type - 'C' - char   
                            szTmp = "char"; break;
                    case 'D': //data type - 'D' - double 
                            szTmp = "double"; break;
                    case 'F': //data type - 'F' - float  
                            szTmp = "float"; break;
                    case 'I': //data type - 'I' - int    
                            szTmp = "int"; break;
                    case 'J': //data type - 'J' - long   
                            szTmp = "long"; break;
                    case 'S': //data type - 'S' - short  
                            szTmp = "short"; break;
                    default:
                        for (pos = 0; pos < szTmp.length(); pos++) {
                            if (szTmp.charAt(pos) != '[') break;
                        }
                        szTmp = szTmp.substring(pos);
                        if (szTmp.charAt(szTmp.length() - 1) == ';') {
                            szTmp = szTmp.substring(0, szTmp.length() - 1);
                        }
                        break;
                    }
                    // pos 为数组维数
                    for (j = 0; j < pos; j++) {
                        szTmp += "[]";
                    }
                }
                pos = szTmp.lastIndexOf('.');
                if (pos > 0) szTmp = szTmp.substring(pos + 1);
            }
        }
        return szTmp;
    }
    /**
     * Builds a display signature such as "int indexOf(String p1)", with parameters named p1, p2
     * and so on, and inserts it into dispVec in short-name order.
     */
    void addMethod(Method meth) {
        if (meth == null) return;
        String szTmp = "";
        Class cRet = meth.getReturnType();
        if (cRet != null) {
            String szType = getFactParamType(cRet);
            if (szType != null) szTmp += szType + " ";
            else szTmp += "void ";
        } else szTmp += "void ";
        szTmp += meth.getName();
        Class[] cPtypes = meth.getParameterTypes();
        if (cPtypes != null) {
            szTmp += "(";
            for (int i = 0; i < cPtypes.length; i++) {
                if (i > 0) szTmp += ", ";
                String szType = getFactParamType(cPtypes[i]);
                if (szType != null) szTmp += szType + " p" + (i + 1);
            }
            szTmp += ")";
        } else szTmp += "()";
        sortAddVec(dispVec, szTmp);
    }
    /**
     * Parameter help for a word ending in '('. If the part before the last '(' is a known class,
     * its public constructors are listed; for example, "java.util.Vector(" lists one line per
     * constructor. Otherwise the part is split at its last '.' into a class and a method name, and
     * every public method of that name is listed. Lookup failures are ignored silently.
     */
    void loadMethodParam() {
        int ptpos = szOrgWord.lastIndexOf('(');
        String szWord = ptpos <= 0 ? szOrgWord : szOrgWord.substring(0, ptpos);
        String szField = null;
        String szCls;
        int find = funcVec.indexOf(szWord);
        if (find >= 0) szCls = szWord;
        else {
            ptpos = szWord.lastIndexOf('.');
            if (ptpos < 0) return;
            szCls = szWord.substring(0, ptpos);
            szField = szWord.substring(ptpos + 1);
            if (szField.length() == 0) return;
        }
        try {
            Class cls = Class.forName(szCls);
            if (szField == null) {
                Constructor[] cmeth = cls.getConstructors();
                if (cmeth != null) {
                    for (int i = 0; i < cmeth.length; i++) {
                        Class[] cPtypes = cmeth[i].getParameterTypes();
                        String szTmp = "";
                        if (cPtypes != null && cPtypes.length != 0) {
                            for (int j = 0; j < cPtypes.length; j++) {
                                if (j > 0) szTmp += ", ";
                                String szType = getFactParamType(cPtypes[j]);
                                if (szType != null) szTmp += szType + " p" + (j + 1);
                            }
                        } else szTmp += "<无参数>";
                        this.sortAddVec(dispVec, szTmp);
                    }
                }
            } else {
                Method[] meths = cls.getMethods();
                if (meths != null) {
                    for (int j = 0; j < meths.length; j++) {
                        if (szField.equals(meths[j].getName())) addMethod(meths[j]);
                    }
                }
            }
            this.displayFunc(null);
        } catch (Exception er) {}
    }
    /**
     * Strips the return type and parameters only when a '(' follows the first character: "int
     * indexOf(String p1)" gives "indexOf", and names without '(' are returned unchanged.
     */
    String getShortName(String szFullName) {
        if (szFullName == null) return szFullName;
        int pos = szFullName.indexOf('(');
        if (pos > 0) {
            szFullName = szFullName.substring(0, pos);
            pos = szFullName.lastIndexOf(' ');
            if (pos > 0) szFullName = szFullName.substring(pos + 1);
        }
        return szFullName;
    }
    // 按短名称排序插入完整名称
    void sortAddVec(Vector vec, String szName) {
        String szShort = getShortName(szName);
        for (int i = 0; i < vec.size(); i++) {
            String szCur = getShortName((String) vec.elementAt(i));
            if (szCur.compareTo(szShort) > 0) {
                vec.insertElementAt(szName, i);
                return;
            }
        }
        vec.addElement(szName);
    }
    /**
     * Lists the members of szClassName, which findFunction matched as a prefix of the typed word.
     * The text after "ClassName." is a case-insensitive prefix filter: "java.lang.Math.ab" filters
     * on "ab", and "java.lang.Math." lists everything. Fields are included when static or final,
     * and methods include inherited public ones. An unknown class shows an error dialog.
     */
    void loadMethods() {
        bWordClass = true;
        String szFilt = null;
        int pos = szClassName.length();
        if (szOrgWord.length() > pos) {
            szFilt = szOrgWord.substring(pos + 1);
            szFilt = szFilt.toLowerCase();
            if (szFilt.length() == 0) szFilt = null;
        }
        try {
            Class cls = Class.forName(szClassName);
            Field[] fields = cls.getFields();
            if (fields != null) {
                for (int j = 0; j < fields.length; j++) {
                    String szField = fields[j].getName();
                    if (szFilt == null || szField.toLowerCase().indexOf(szFilt) == 0) {
                        int mod = fields[j].getModifiers();
                        if ((mod & (Modifier.STATIC | Modifier.FINAL)) > 0) {
                            this.sortAddVec(dispVec, szField);
                        }
                    }
                }
            }
            Method[] meths = cls.getMethods();
            if (meths != null) {
                for (int j = 0; j < meths.length; j++) {
                    if (szFilt == null || meths[j].getName().toLowerCase().indexOf(szFilt) == 0) {
                        addMethod(meths[j]);
                    }
                }
            }
            this.displayFunc(null);
        } catch (Exception ec) {
            Message.showErrorDialog("错误", "无效的类名'" + szClassName + "'!");
        }
    }
    /**
     * Application class cache shared by every instance, used to locate the keyword and class list
     * resources.
     */
    static Class mainAppClass = null;
    /**
     * Ctrl+L completion. A word without '.' is matched by case-sensitive prefix against the
     * keywords. A dotted word is handled by its last character: '.' lists the next name segment
     * (type 1), '(' shows parameters (type 2), and anything else completes the current segment
     * (type 0). Class names are compared in upper case.
     */
    void findFunction() {
        szOrgWord = getCurFunWord();
        String szWord = szOrgWord;
        int len = szWord != null ? szWord.length() : 0;
        if (len == 0) return;
        int pos = szWord.indexOf('.');
        if (pos < 0) {
            if (keyWordsVec == null) loadKeyWords();
            if ((len = keyWordsVec.size()) > 0) {
                dispVec.removeAllElements();
                szPrevFixed = "";
                for (int i = 0; i < len; i++) {
                    String sz = (String) keyWordsVec.elementAt(i);
                    if (sz.indexOf(szWord) == 0) dispVec.addElement(sz);
                }
                nFindType = 3;
                this.displayFunc(null);
            }
            return;
        }
        this.loadClassInfo(szOrgWord);
        int size = funcVec.size();
        if (size == 0) return;
        dispVec.removeAllElements();
        pos = szWord.charAt(len - 1);
        switch (pos) {
        case '.': nFindType = 1; break;
        case '(': nFindType = 2; break;
        default: nFindType = 0; break;
        }
        if (nFindType > 0) szWord = szWord.substring(0, len - 1);
        szWord = szWord.toUpperCase();
        bWordClass = false;
        szClassName = null;
        szPrevFixed = null;
        // For types 1 and 2 the segment starts after the whole typed word; for type 0 it starts at
        // the last '.'. For example, "java.ut" gives 4 and szPrevFixed "java.".
        int startPos = nFindType > 0 ? len : szOrgWord.lastIndexOf('.');
        boolean pointEnd = szOrgWord.charAt(len - 1) == '.';
        if (nFindType == 0 && pointEnd) startPos--;
        if (nFindType == 2) { // 以'('结尾:列出参数
            this.loadMethodParam();
            return;
        }
        boolean found = false;
        String szPreCls = null;
        String szPreVar = null;
        int nDiffCls = 0;
        String szSub;
        for (int i = 0; i < size; i++) {
            szClassName = (String) funcVec.elementAt(i);
            String cUpper = szClassName.toUpperCase();
            int wlen = szWord.length();
            int cLen = cUpper.length();
            // The typed word names a whole class, either followed by '.'/'(' or continuing with
            // ".member", so this turns into a member lookup on that class with "Class." as the
            // fixed prefix.
            if (wlen >= cLen && szWord.indexOf(cUpper) == 0 &&
                (wlen == cLen && nFindType > 0 ||
                 wlen > cLen && szWord.substring(cLen).indexOf('.') == 0)) { //确定类：去掉前面字符串
                szPrevFixed = szClassName + ".";
                this.loadMethods();
                return;
            } else if (found && cUpper.indexOf(szWord) != 0) break;
            else if (cUpper.indexOf(szWord) == 0) {
                found = true;
                // Takes the next segment after startPos. With "java.ut" and "java.util.Vector",
                // substring(4) is ".util.Vector", which is cut down to "util". Only the previous
                // segment is compared, so repeats are skipped only when adjacent.
                szSub = szClassName.substring(startPos);
                if (pointEnd && szSub.charAt(0) == '.') continue;
                if (szSub.charAt(0) == '.') {
                    szSub = szSub.substring(1);
                }
                pos = szSub.indexOf('.');
                if (pos > 0) szSub = szSub.substring(0, pos);
                // While the matches still share a single segment, szPreCls narrows to their common
                // leading characters; if only one segment is found, the word is replaced by that
                // prefix rather than by segment and prefix.
                if (nDiffCls <= 1) {
                    if (szPreCls == null) szPreCls = szClassName;
                    else if (szClassName.indexOf(szPreCls) != 0) {
                        pos = 0;
                        int nameLen = szClassName.length();
                        for (pos = 0; pos < szPreCls.length() && pos < nameLen; pos++) {
                            if (szPreCls.charAt(pos) != szClassName.charAt(pos)) break;
                        }
                        szPreCls = szClassName.substring(0, pos);
                    }
                }
                if (szSub.equals(szPreVar)) continue;
                szPreVar = szSub;
                nDiffCls++;
                this.sortAddVec(dispVec, szSub);
                if (szPrevFixed == null) {
                    szPrevFixed = szClassName.substring(0, startPos);
                    if (szPrevFixed.charAt(startPos - 1) != '.') szPrevFixed += '.';
                }
            }
        }
        // With one distinct segment, the replacement is the common prefix; for example, a single
        // match for "java.util.Vec" becomes "java.util.Vector". With none, dispVec is empty and
        // nothing happens.
        this.displayFunc(nDiffCls > 1 ? null : szPreCls);
    }
    /**
     * Indents (a leading tab) or unindents every line touched by the selection. A snapshot is
     * pushed first and removed again if nothing changed. Unindenting removes up to tab-size
     * columns, a tab counting as a full tab size: with size 3, "    x" becomes " x" and "\t\tx"
     * becomes "\tx".
     */
    void batchForword(boolean bForward) throws Exception {
        this.posStart = this.getSelectionStart();
        this.posEnd = this.getSelectionEnd();
        if (posStart == posEnd) return;
        int nStart = this.getLineOfOffset(this.posStart);
        int nEnd = this.getLineOfOffset(this.posEnd);
        boolean bChange = false;
        if (nStart > nEnd) {
            int _t = nEnd;
            nEnd = nStart;
            nStart = _t;
        }
        undoText.addElement(new UndoObject(this));
        int rEnd = this.getLineCount() - 1;
        int sPos = 0, ePos = 0;
        for (int i = nStart; i <= nEnd; i++) {
            int sIndex = this.getLineStartOffset(i);
            int eIndex = this.getLineEndOffset(i);
            if (rEnd == nEnd) eIndex--;
            String szTmp = this.getText(sIndex, eIndex - sIndex);
            if (!bForward) { //去掉行首缩进
                int j, taslen = this.getTabSize();
                for (j = 0; j < taslen && szTmp.length() > 0;) {
                    char ch = szTmp.charAt(0);
                    if (ch == ' ') {
                        j++;
                        szTmp = szTmp.substring(1);
                    } else if (ch == '\t') { //考虑混合输入
                        j += taslen;
                        szTmp = szTmp.substring(1);
                        if (j != 1) {
                            for (int k = 0; k < j - taslen; k++)
                                szTmp = " " + szTmp;
                        }
                    } else break;
                }
                if (j > 0) bChange = true;
            } else { //插入"\t"
                szTmp = "\t" + szTmp;
                bChange = true;
            }
            if (bChange) {
                try {
                    this.replaceRange(szTmp, sIndex, eIndex);
                } catch (Exception er) {}
            }
            // Offsets are read after each replacement, so the new selection runs from the first
            // line's start to just before the last line's end.
            if (i == nStart) sPos = this.getLineStartOffset(i);
            if (i == nEnd) ePos = this.getLineEndOffset(i) - 1;
        }
        if (!bChange) {
            undoText.remove(undoText.size() - 1);
            return;
        }
        try {
            this.setSelectionStart(sPos);
            this.setSelectionEnd(ePos);
        } catch (Exception er) {er.printStackTrace();
        }
        if (undoText.size() > maxUndo) undoText.remove(0);
        this.beforeText = this.getText();
    }
    /**
     * Empty here, so a missing class list resource leaves funcVec empty and dotted completion does
     * nothing.
     */
    protected void addDefaultClass() {}
    /**
     * Fallback keywords, added in this order; keyWordsVec already exists whenever loadKeyWords
     * calls this.
     */
    protected void addDefaultKeyWords() {
        keyWordsVec.addElement("arrayLength(");
        keyWordsVec.addElement("printlnMessage(");
        keyWordsVec.addElement("while");
        keyWordsVec.addElement("continue");
        keyWordsVec.addElement("toCur(");
        keyWordsVec.addElement("isNull(");
        keyWordsVec.addElement("askTextAsDouble(");
        keyWordsVec.addElement("stringLeft(");
        keyWordsVec.addElement("stringMid(");
        keyWordsVec.addElement("stringRight(");
        keyWordsVec.addElement("stringLength(");
    }
    /**
     * Removes only leading spaces and tabs; null is returned as is, and an all-blank line becomes
     * "".
     */
    public String ltrim(String s) {
        if (s == null) return s;
        int len = s.length();
        int nIndex = 0;
        for (; nIndex < len; nIndex++) {
            if (s.charAt(nIndex) == ' ' || s.charAt(nIndex) == '\t') {
                continue;
            }
            break;
        }
        s = nIndex != len ? s.substring(nIndex) : "";
        return s;
    }
    /**
     * Punctuation and CR/LF whose key codes, compared as characters, count as text input in
     * keyReleased.
     */
    private static String keyStr = ",.;:'\"<>?/{[]}|\\+=-_)(*&^%$#@!~\r\n";
    /**
     * A negative indent writes no tabs, and every line gets a trailing "\n", the last one
     * included.
     */
    public void appendLine(StringBuffer szFormat, String szLine, int nIndent) {
        for (int j = 0; j < nIndent; j++) { //顺序格式化
            szFormat.append('\t');
        }
        if (szLine != null) szFormat.append(szLine);
        szFormat.append("\n");
    }
    /**
     * Re-indents a block script line by line with tabs after left-trimming each line. "//" lines,
     * blank lines and block comment lines keep the current level, as does a line whose first token
     * opens or closes nothing. A line containing "$%{" after column 0 opens an embedded block that
     * "%}" closes. For example, "if a\nb\nend if" becomes "if a\n\tb\nend if\n".
     */
    public String formatCode(String szCode) {
        StringBuffer szFormat = new StringBuffer();
        String szLine = null;
        int nIndex = 0;
        boolean bBlockComm = false;
        while (szCode.length() > 0) {
            int pos = szCode.indexOf('\n');
            if (pos >= 0) {
                szLine = szCode.substring(0, pos);
                szCode = szCode.substring(pos + 1);
            } else {
                szLine = szCode;
                szCode = "";
            }
            szLine = ltrim(szLine);
            if (szLine.startsWith("//")) {
                appendLine(szFormat, szLine, nIndex);
                continue;
            }
            pos = szLine.indexOf("/*");
            if (pos == 0) bBlockComm = true;
            if (bBlockComm || szLine.length() == 0) { //注释块内或空行:按当前缩进原样输出
                if (pos >= 0) bBlockComm = true;
                pos = szLine.indexOf("*/");
                if (pos >= 0) bBlockComm = false;
                appendLine(szFormat, szLine, nIndex);
                continue;
            }
            pos = szLine.indexOf("/*");
            if (pos >= 0) bBlockComm = true;
            pos = szLine.indexOf("*/");
            if (pos >= 0) bBlockComm = false;
            if (szLine.indexOf("$%{") > 0) { //嵌入java程序段
                appendLine(szFormat, szLine, nIndex++);
                continue;
            }
            if (szLine.startsWith("%}")) {
                appendLine(szFormat, szLine, --nIndex);
                continue;
            }
            StringTokenizer st = new StringTokenizer(szLine, keySeps);
            if (!st.hasMoreElements()) {
                appendLine(szFormat, szLine, nIndex); //无可分析单词,原样输出
                continue;
            }
            String szToken = st.nextToken();
            if (szToken == null) {
                appendLine(szFormat, szLine, nIndex); //无可分析单词,原样输出
                continue;
            }
            szToken = szToken.toLowerCase();
            // Only the first token is lowercased. An "if" line containing "then" anywhere (in any
            // case) is a single-line if, so the next line is not indented.
            if (szToken.equals("if")) { //if行不含then时,下一行缩进
                szLine.toLowerCase();
                appendLine(szFormat, szLine, nIndex);
                boolean nextIndent = true;
                while (st.hasMoreElements()) {
                    szToken = st.nextToken();
                    if (!"then".equalsIgnoreCase(szToken)) continue;
                    else {
                        nextIndent = false;
                        break;
                    }
                }
                if (nextIndent) nIndex++;
                continue;
            }
            if (szToken.equals("while") || szToken.equals("proc") ||
                szToken.equals("制凭证")) { //块开始,下一行缩进
                appendLine(szFormat, szLine, nIndex++);
                continue;
            }
            if (szToken.equals("elif") || szToken.equals("else")) {
                // elif/else are printed one level out, and the level is restored for the lines
                // that follow.
                appendLine(szFormat, szLine, --nIndex); // 助词全缩进格式
                nIndex++;
                continue;
            }
            if (szToken.equals("end")) {
                if (st.hasMoreElements()) {
                    String szSub1 = st.nextToken();
                    // The word after "end" is compared case-sensitively; other "end" lines keep
                    // the current level, and an unmatched end can drive the level below 0, which
                    // writes no tabs.
                    if ("if".equals(szSub1) || "while".equals(szSub1) ||
                        "proc".equals(szSub1) || "制凭证".equals(szSub1)) {
                        nIndex--;
                    }
                }
                appendLine(szFormat, szLine, nIndex); // end:助词下缩进格式
                continue;
            }
            appendLine(szFormat, szLine, nIndex); // 余者保持当前缩进
        }
        return szFormat.toString();
    }
}
