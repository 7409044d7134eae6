/*
 * Builds a Swing panel for composing SQL conditions as a tree. The user picks a field, an
 * operation and an operand, and the add, modify and delete buttons place that line in a
 * ConditionTree whose inner nodes are 并且/或者 connectors. CondFieldSet holds the selectable fields,
 * loaded from arrays or from the tbldef/flddef tables, and turns each leaf line into an SQL
 * fragment according to the field's type code. To produce SQL, the tree is serialized with
 * AwtUtil.treeToString, parsed back by TreeData.fromString into first-child/right-sibling links,
 * and walked recursively by getConditionStr. The panel and the tree share one CondFieldSet, so its
 * names and flags govern both the field combo box and the generated SQL.
 */
package melrarix.awt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import melrarix.util.AidInputer;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

/*
选择的条件字段,可以以对话框的方式打开(详细使用说明):
CondField aCondField = condPanel.getCondField("客户名称"); //设置为空
aCondField.setAbsoulteNull(false);
aCondField = condPanel.getCondField("客户名称"); //设置字段的填充输入对话框
aCondField.setAidInputer("客户代码","客户名称","clientbak");
*/

public class ConditionPanel extends JPanel implements ActionListener, ItemListener, TreeSelectionListener
{
    /**
     * Lightweight first-child/right-sibling node with a parent link, built only by fromString so
     * that getConditionStr can walk the condition tree without Swing nodes.
     */
    static class TreeData {
        String szText;
        public TreeData rbrother, fchild, parent;

        public TreeData(String text) {
            szText = text;
            rbrother = fchild = parent = null;
        }

        /**
         * Parses segments separated by "//", where each leading '~' adds one level of depth. For
         * example, "并且//~a//~b" gives a root 并且 whose fchild is a, and a.rbrother is b. The first
         * depth-0 node is returned, and any further roots hang off its rbrother chain.
         */
        public static TreeData fromString(String str) {
            TreeData retval = null;
            TreeData pTreedata = null;
            // Holds the most recent node seen at each depth, so a segment can find its parent at
            // depth-1 and its previous sibling at the same depth. With 16 slots, a segment may
            // carry at most 15 leading '~'.
            TreeData[] pLevelPtrs = new TreeData[16];
            // Depth of the previous segment, -1 before the first one. Comparing against it tells
            // whether this segment opens a new level below its predecessor.
            int nParseIndex = -1;
            for (int i = 0; i < 16; i++) {
                pLevelPtrs[i] = null;
            }
            while (str.length() > 0) {
                String subStr = "";
                int index = str.indexOf("//");
                if (index >= 0) {
                    subStr = str.substring(0, index);
                    str = str.substring(index + 2);
                }
                else {
                    subStr = str;
                    str = "";
                }

                // Empty segments, such as the gap in "a////b", produce no node.
                if (subStr.length() != 0) {
                    int nCurrentIndex;
                    // Counts the leading '~' characters; the count is the depth and they are
                    // stripped from the node text.
                    for (nCurrentIndex = 0; nCurrentIndex < subStr.length() && subStr.charAt(nCurrentIndex) == '~'; nCurrentIndex++);

                    pTreedata = new TreeData(subStr.substring(nCurrentIndex));
                    if (nCurrentIndex > 0) {
                        pTreedata.parent = pLevelPtrs[nCurrentIndex - 1];
                    }

                    // A stale node can remain at this depth from an earlier subtree. It becomes
                    // the left sibling only at the root level or when the new parent already has
                    // children; under a fresh parent the old node is ignored.
                    if (pLevelPtrs[nCurrentIndex] != null && (nCurrentIndex == 0 || pTreedata.parent != null && pTreedata.parent.fchild != null)) {
                        pLevelPtrs[nCurrentIndex].rbrother = pTreedata;
                    }
                    // The first segment to descend into a level becomes its parent's first child.
                    // Later siblings are reached through the rbrother link set above instead.
                    if (nCurrentIndex > 0 && nParseIndex != nCurrentIndex && pTreedata.parent.fchild == null) {
                        pTreedata.parent.fchild = pTreedata;
                    }
                    pLevelPtrs[nCurrentIndex] = pTreedata;

                    // Only the first root is kept as the result; later depth-0 segments join it
                    // through rbrother at the line above.
                    if (nCurrentIndex == 0 && retval == null) {
                        retval = pTreedata;
                    }
                    nParseIndex = nCurrentIndex;
                }
            }
            return retval;
        }
    }

    /**
     * One selectable condition field: the SQL column name, the display name shown in the combo
     * box, the table names used for prefixing, the integer type code that picks the SQL literal
     * form, and an optional input helper.
     */
    public static class CondField {
        public String szTableCName, szTableName;
        public String szFldName, szFldCName;
        public int nFldType;
        /**
         * Only affects fields with type 12 or 1: when false, the 为空/非空 checks in getItemSql also
         * treat a single-space value as empty.
         */
        boolean bAbsoulteNull; //绝对为空
        AidInputer aid = null;

        public void setAbsoulteNull(boolean b) {
            bAbsoulteNull = b;
        }

        /**
         * Matches case-insensitively against either the display name or the column name. After
         * innerAdjust prefixes both names, only the prefixed forms match.
         */
        public boolean isNameEqual(String szName) {
            if (szName != null && (szName.equalsIgnoreCase(szFldCName) || szName.equalsIgnoreCase(szFldName)))
            {
                return true;
            }
            return false;
        }

        public AidInputer getAidInputer() {
            return aid;
        }

        public void setAidInputer(AidInputer a) {
            aid = a;
        }

        /**
         * Wraps the query in a SelectCodeDialog and passes the column indexes and the display name
         * through to it; the helper then serves this field's operand box.
         */
        public void setAidInputer(String szSql, int scol, int dcol, int hidecolcn, int nParam) {
            SelectCodeDialog sd = new SelectCodeDialog(szSql);
            sd.setParam(scol, dcol, hidecolcn, nParam, szFldCName);
            aid = sd;
        }

        public void setAidInputer(String szSql, int scol, int dcol, int hidecolcn) {
            setAidInputer(szSql, scol, dcol, hidecolcn, -1);
        }

        /**
         * Builds a lookup query on one table, sorted by the code column. Any null argument leaves
         * the helper unchanged, and so does an empty code column or table name after trimming.
         */
        public void setAidInputer(String scol, String dcol, String tblname) {
            if (scol == null || dcol == null || tblname == null) {
                return;
            }
            scol = scol.trim();
            dcol = dcol.trim();
            tblname = tblname.trim();

            int nHide = 61;
            // With no display column, the code column is selected twice and the hide value drops
            // to 0.
            if (dcol.length() == 0) {
                dcol = scol;
                nHide = 0;
            }

            if (scol.length() > 0 && tblname.length() > 0) {
                String szSql = "select " + scol + "," + dcol + " from " + tblname + " order by " + scol;
                SelectCodeDialog sd = new SelectCodeDialog(szSql);
                sd.setParam(scol, dcol, null, nHide, szFldCName);
                aid = sd;
            }
        }

        /**
         * New fields default to bAbsoulteNull true and no input helper; the shorter constructors
         * pass null table names.
         */
        public CondField(String tblname, String tblcname, String fldname, String fldcname, int fldtype) {
            szTableName = tblname;
            szTableCName = tblcname;
            szFldName = fldname;
            szFldCName = fldcname;
            nFldType = fldtype;
            bAbsoulteNull = true; //绝对为空
            aid = null; //没有其他输入的帮助方式
        }

        public CondField(String tblcname, String fldname, String fldcname, int fldtype) {
            this(null, tblcname, fldname, fldcname, fldtype);
        }

        public CondField(String fldname, String fldcname, int fldtype) {
            this(null, null, fldname, fldcname, fldtype);
        }
    }

    /**
     * Ordered list of CondField, with lookup and SQL generation for leaf conditions. When
     * bPrefixTable is on, every name is qualified as "table.name".
     */
    public static class CondFieldSet extends Vector {
        private boolean bPrefixTable = false; //前置表名
        public boolean bCanIncSeparator = false; //字符型输入值中是否允许保留':'及其后的内容

        public CondFieldSet() {
        }

        void setPrefixTable(boolean b) {
            bPrefixTable = b;
        }

        //对象由一组字符串组成:{字段名,字段中文名,字段类型}或{表名,表中文名,字段名,字段中文名,字段类型}
        public void addCondItems(Object[][] pData) {
            removeAllElements();
            if (pData == null || pData.length == 0) {
                return;
            }
            // The width of the first row decides the layout for every row: 3 columns use the short
            // constructor, 5 use the table form, and any other width adds nothing.
            int nClomnNum = pData[0].length;
            for (int i = 0; i < pData.length; i++) {
                if (nClomnNum == 3) {
                    addElement(new CondField((String) pData[i][0], (String) pData[i][1], ((Integer) pData[i][2]).intValue()));
                }
                else if (nClomnNum == 5) {
                    addElement(new CondField((String) pData[i][0], (String) pData[i][1], (String) pData[i][2], (String) pData[i][3], ((Integer) pData[i][4]).intValue()));
                }
            }
            reAdjust();
        }

        /**
         * Finds each listed table in tbldef by display name (bUseCname) or by physical name, then
         * loads its fields from flddef in fldid order. A null or empty list returns before the
         * existing fields are cleared.
         */
        public void setByTables(String sTables, boolean bUseCname) throws SQLException {
            if (sTables == null || sTables.length() == 0) {
                return;
            }
            removeAllElements();
            String szPrefix = bUseCname ? "tblexpl" : "tblname";
            String[] pTables = Utilities.splitString(sTables, ',');
            if (pTables != null) {
                for (int k = 0; k < pTables.length; k++) {
                    // Doubles single quotes so each name can sit inside the '%0' literal of the
                    // condition pattern.
                    pTables[k] = quoteLiteral(pTables[k]);
                }
            }
            String szCondition =
                    Utilities.stringConnect(
                            szPrefix + "='%0'", " or " + szPrefix + "='%0'",
                            pTables);

            Object[][] pData =
                    JDBC.sqlSelect3(
                            "select tblid,tblname,tblexpl from tbldef where " + szCondition);
            // A null query result returns with the set already emptied.
            if (pData == null) {
                return;
            }

            int i = 0;
            int nTblCount = pData.length;
            while (i < nTblCount) {
                int nTblId = ((Number) pData[i][0]).intValue();
                addByTbldefSqls(
                        "select * from flddef where tblid=" + nTblId + " order by tblid,fldid",
                        (String) pData[i][1],
                        (String) pData[i][2]);
                i++;
            }
            // Fields from more than one table are qualified with their table names so that columns
            // with the same name stay distinct.
            if (nTblCount > 1)
                bPrefixTable = true;

            innerAdjust();
        }

        public void setByTables(String sTables) throws SQLException {
            setByTables(sTables, true);
        }

        /**
         * Reads fldname, flddisplayname and fldtype from each row of the given query and adds one
         * CondField per row. The table names come from the arguments, or from the rows when they
         * are not given.
         */
        public void addByTbldefSqls(String szTbldefSql, String szTblName, String szTblCName)
                throws SQLException {
            if (szTbldefSql == null) {
                return;
            }
            // Only the result set and the statement are closed below; the connection comes from
            // JDBC and is not closed here.
            Connection conn = JDBC.getDefaultJdbcConnection();
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(szTbldefSql);

            try {
                while (rs.next()) {
                    String szName = rs.getString("fldname");
                    String szCName = rs.getString("flddisplayname");
                    // fldtype is read as an object and parsed through its text form, so both
                    // numeric and character columns work; text that is not an integer throws
                    // NumberFormatException.
                    int nType = Integer.parseInt(rs.getObject("fldtype").toString());

                    // 表名一旦取得,后续行沿用
                    if (szTblName == null || szTblCName == null) {
                        // Fallback order: the row's own tblname/tblexpl columns; if reading them
                        // throws, a tbldef lookup by the row's tblid; if that also fails, empty
                        // strings. Once the names are set, later rows skip this block.
                        try {
                            szTblName = rs.getString("tblname");
                            szTblCName = rs.getString("tblexpl");
                        }
                        catch (Exception e) {
                            try {
                                String szTblId = rs.getObject("tblid").toString();
                                Object[] pInfo =
                                        JDBC.sqlSelect2(
                                                "select tblname,tblexpl from tbldef where tblid=" + szTblId);
                                if (pInfo != null && pInfo.length > 0) {
                                    szTblName = (String) pInfo[0];
                                    szTblCName = (String) pInfo[1];
                                }
                            }
                            catch (Exception e1) {
                                szTblName = szTblCName = "";
                            }
                        }
                    }

                    addElement(new CondField(szTblName, szTblCName, szName, szCName, nType));
                }
            }
            finally {
                // Closing failures are ignored so that an exception from the loop is the one that
                // propagates.
                if (rs != null) {
                    try {
                        rs.close();
                    }
                    catch (SQLException ignore) {
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    }
                    catch (SQLException ignore) {
                    }
                }
            }
        }

        public void addByTbldefSqls(String szTbldefSql) throws SQLException {
            addByTbldefSqls(szTbldefSql, null, null);
        }

        /**
         * Example: O'Neil becomes O''Neil, which stays one SQL string literal once wrapped in
         * quotes.
         */
        private static String quoteLiteral(String s) {
            return s == null ? null : s.replace("'", "''");
        }

        //数值型输入值按数字写入, 不是数字时与无法识别的日期一样写为null
        private static String numberLiteral(String s) {
            // Trims the input and normalizes it through BigDecimal: " 12.50 " becomes 12.50 and
            // "1e3" becomes 1000.
            try {
                return s == null ? null : new BigDecimal(s.trim()).toPlainString();
            }
            catch (NumberFormatException e) {
                return null;
            }
        }

        /**
         * Compares each field's table name with the one before it, ignoring case. For example,
         * tables A, a, B give true at B. A null previous name never counts as a change.
         */
        public boolean isMultTable() {
            int i = 0;
            String szLastTable = null;
            for (Enumeration e = elements(); e.hasMoreElements(); ) {
                CondField aCondField = (CondField) e.nextElement();
                if (i > 0 && (szLastTable != null && !szLastTable.equalsIgnoreCase(aCondField.szTableName)))
                {
                    return true;
                }
                szLastTable = aCondField.szTableName;
                i++;
            }
            return false;
        }

        /**
         * Prefixes each display name with the table display name and each column name with the
         * table name, joined by '.'. Names that already contain '.' are left alone, so repeated
         * calls do not double the prefix.
         */
        private void innerAdjust() {
            char chPrefix = '.';
            if (!bPrefixTable)
                return;

            for (Enumeration e = elements(); e.hasMoreElements(); ) {
                CondField aCondField = (CondField) e.nextElement();

                if (aCondField.szFldCName.indexOf(chPrefix) < 0) {
                    aCondField.szFldCName =
                            new StringBuffer(String.valueOf(aCondField.szTableCName))
                                    .append(chPrefix)
                                    .append(aCondField.szFldCName)
                                    .toString();
                }
                if (aCondField.szFldName.indexOf(chPrefix) < 0) {
                    aCondField.szFldName =
                            new StringBuffer(String.valueOf(aCondField.szTableName))
                                    .append(chPrefix)
                                    .append(aCondField.szFldName)
                                    .toString();
                }
            }
        }

        /**
         * Turns prefixing on when several tables are present but never turns it off, so a flag set
         * earlier keeps applying.
         */
        public void reAdjust() {
            if (isMultTable())
                bPrefixTable = true;
            if (bPrefixTable)
                innerAdjust();
        }

        /**
         * Returns the first field whose display or column name matches; a null name or no match
         * gives null.
         */
        public CondField getCondField(String szName) {
            if (szName != null) {
                for (Enumeration e = elements(); e.hasMoreElements(); ) {
                    CondField aCondField = (CondField) e.nextElement();
                    if (aCondField.isNameEqual(szName))
                    {
                        return aCondField;
                    }
                }
            }
            return null;
        }

        /**
         * Converts one leaf line of the form "field op operand" into SQL. It returns null when the
         * line is malformed, the field is unknown or Constants.getOperation cannot map the
         * operation. An empty field set returns the text unchanged.
         */
        public String getItemSql(String summary) {
            if (summary == null || summary.length() == 0) {
                return null;
            }

            if (size() == 0) {
                return summary;
            }

            String szOperation = "", szOptr = "";
            String szFld = "";
            String[] pArr = null;

            //相对字段值的操作符
            int nIndex = 0;
            // The field name must come before the first space; a line starting with a space, or a
            // connector with no space, is rejected.
            if ((nIndex = summary.indexOf(' ')) <= 0)
                return null;
            szFld = summary.substring(0, nIndex);

            // getInsStr joins parts with four spaces, so ltrim strips the extra spaces after each
            // split point.
            summary = ltrim(summary.substring(nIndex + 1));
            if ((nIndex = summary.indexOf(' ')) > 0) {
                szOperation = summary.substring(0, nIndex);
                szOptr = ltrim(summary.substring(nIndex + 1));
            }
            else {
                szOperation = ltrim(summary);
                szOptr = null;
            }

            CondField aCondFld = getCondField(szFld);
            if (aCondFld == null)
                return null;

            String szEng = szOperation;
            // Replaces the displayed operation word with its SQL form; the original word is kept
            // in szEng for the 为空/非空 checks below.
            szOperation = Constants.getOperation(szOperation);
            if (szOperation == null) {
                return null;
            }

            String szStr = null;

            if (szOptr != null && szOptr.length() != 0) {
                // For between, the operand splits on ';' into two bounds; pArr stays null for
                // every other operation.
                if (szOperation.equalsIgnoreCase(
                        "between"))
                    pArr = Utilities.splitString(szOptr, ';');

                // Codes 91, 92 and 93 go through JDBC.sqlDateConstant, codes -1, 1 and 12 become
                // quoted text, and every other code is written as a number.
                switch (aCondFld.nFldType) {
                    case 91:
                    case 92:
                    case 93:
                        if (pArr != null) {
                            // A between with an empty or missing second bound falls back to
                            // equality on the first bound, and the operation word is dropped.
                            if (pArr.length > 1
                                    && pArr[1] != null
                                    && pArr[1].length() != 0) {
                                szStr =
                                        Utilities.format(
                                                "%0 %1 %2 and %3",
                                                new String[]{
                                                        aCondFld.szFldName,
                                                        szOperation,
                                                        JDBC.sqlDateConstant(pArr[0]),
                                                        JDBC.sqlDateConstant(pArr[1])});
                            }
                            else {
                                szStr =
                                        Utilities.format2(
                                                "%0=%1",
                                                aCondFld.szFldName, JDBC.sqlDateConstant(pArr[0]));
                            }
                        }
                        else {
                            szStr =
                                    Utilities.format3(
                                            "%0 %1 %2",
                                            aCondFld.szFldName,
                                            szOperation,
                                            JDBC.sqlDateConstant(szOptr));
                        }

                        break;
                    case -1:
                    case 1:
                    case 12:
                        // Text fields quote each value after doubling its single quotes.
                        if (pArr != null) {
                            if (pArr.length > 1
                                    && pArr[1] != null
                                    && pArr[1].length() != 0) {
                                szStr =
                                        Utilities.format(
                                                "%0 %1 '%2' and '%3'",
                                                new String[]{aCondFld.szFldName, szOperation, quoteLiteral(pArr[0]), quoteLiteral(pArr[1])});
                            }
                            else {
                                szStr =
                                        Utilities.format2("%0 ='%1'", aCondFld.szFldName, quoteLiteral(pArr[0]));
                            }
                        }
                        else {
                            if (!bCanIncSeparator) { //不允许分隔符时截去':'及其后的内容
                                // Example: "A01:Alpha" becomes 'A01'. A ':' at position 0 is kept,
                                // because the check needs index > 0.
                                int nColom = szOptr.indexOf(':');
                                if (nColom > 0)
                                    szOptr = szOptr.substring(0, nColom);
                            }
                            szStr =
                                    Utilities.format3(
                                            "%0 %1 '%2'",
                                            aCondFld.szFldName, szOperation, quoteLiteral(szOptr));
                        }

                        break;
                    default:
                        // Numeric fields go through numberLiteral, so a value that is not a number
                        // is written as the word null.
                        if (pArr != null) {
                            if (pArr.length > 1
                                    && pArr[1] != null
                                    && pArr[1].length() != 0) {
                                szStr =
                                        Utilities.format(
                                                "%0 %1 %2 and %3",
                                                new String[]{aCondFld.szFldName, szOperation, numberLiteral(pArr[0]), numberLiteral(pArr[1])});
                            }
                            else {
                                szStr =
                                        Utilities.format2("%0=%1", aCondFld.szFldName, numberLiteral(pArr[0]));
                            }
                        }
                        else {
                            szStr =
                                    Utilities.format3(
                                            "%0 %1 %2", aCondFld.szFldName, szOperation, numberLiteral(szOptr));
                        }

                        break;
                }

            }
            else {
                // With no operand the operation stands alone, as in "fld OP". Text fields with
                // bAbsoulteNull false add a single-space test, and any operation other than 为空/非空
                // is rejected there.
                if (!aCondFld.bAbsoulteNull
                        && (aCondFld.nFldType == 12 || aCondFld.nFldType == 1)) {
                    if (szEng.equals(
                            "为空")) {
                        szStr =
                                new StringBuffer("(")
                                        .append(aCondFld.szFldName)
                                        .append(" ")
                                        .append(szOperation)
                                        .append(" or ")
                                        .append(aCondFld.szFldName)
                                        .append("=' ')")
                                        .toString();
                    }
                    else if (szEng.equals("非空")) {
                        szStr =
                                new StringBuffer("(")
                                        .append(aCondFld.szFldName)
                                        .append(" ")
                                        .append(szOperation)
                                        .append(" and ")
                                        .append(aCondFld.szFldName)
                                        .append("<>' ')")
                                        .toString();
                    }
                    else
                        return null;
                }
                else {
                    szStr = new StringBuffer(String.valueOf(aCondFld.szFldName)).append(" ").append(szOperation).toString();
                }
            }
            return szStr;
        }

        /**
         * Recursively renders a subtree. A leaf goes through getItemSql; an inner node joins its
         * children's fragments with its connector and wraps them in parentheses. For example, 并且
         * over "a=1" and "b=2" gives (a=1 and b=2).
         */
        public String getConditionStr(TreeData pCur) {
            if (pCur == null)
                return null;
            TreeData pChild = pCur.fchild;

            String szRet = null;
            if (pChild == null) {
                szRet = getItemSql(pCur.szText);
            }
            else {
                String szText = pCur.szText;
                // Any text other than 并且 joins with or, so 或者 and any unexpected label both act as
                // or.
                String szSeperate = szText.equals("并且") ? " and " : " or ";
                int nCount = 0;

                while (pChild != null) {
                    String szPart = getConditionStr(pChild);
                    // Children that render to null are skipped, and their separator with them; if
                    // none render, the node itself yields null.
                    if (szPart != null) {
                        if (nCount > 0) {
                            szRet = new StringBuffer(szRet).append(szSeperate).toString();
                        }
                        else {
                            szRet = "";
                        }
                        szRet = new StringBuffer(szRet).append(szPart).toString();
                        nCount++;
                    }
                    pChild = pChild.rbrother;
                }

                if (nCount > 0) {
                    szRet = new StringBuffer("(").append(szRet).append(")").toString();
                }
            }

            return szRet;
        }
    }

    /**
     * JTree of condition lines whose inner nodes are 并且/或者 connectors. It owns the CondFieldSet
     * used to turn its contents into SQL.
     */
    public static class ConditionTree extends DragableTree {
        private CondFieldSet condFieldSet = null;
        private int nEditFieldFlag = 0; //编辑选项标志位
        /**
         * Bit flags for modifyFlag. Only MULTROOT is read in this class, where it controls
         * canDragOutsideRoot.
         */
        public static int MULTROOT, NOREPONERBUTTON, CANEDITFIELD, CANFREEEDITFIELD;

        static {
            MULTROOT = 1; //允许多个根节点
            NOREPONERBUTTON = 2;
            CANEDITFIELD = 4; //可以编辑字段
            CANFREEEDITFIELD = 8; //可以自由性输入非法字符串
        }

        /**
         * Sets or clears bits, then resyncs drag permission. Example: flags 3
         * (NOREPONERBUTTON|MULTROOT) enable dragging outside the root, and clearing 1 later
         * disables it again.
         */
        public void modifyFlag(int flag, boolean bAdd) {
            if (bAdd)
                nEditFieldFlag |= flag;
            else
                nEditFieldFlag &= ~flag;
            canDragOutsideRoot = (nEditFieldFlag & MULTROOT) > 0;
        }

        public CondFieldSet getCondFieldSet() {
            return condFieldSet;
        }

        public void setCondFieldSet(CondFieldSet fs) {
            condFieldSet = fs;
        }

        public void addCondItems(Object[][] pData) {
            if (condFieldSet == null)
                condFieldSet = new CondFieldSet();
            condFieldSet.addCondItems(pData);
        }

        public ConditionTree() {
            canDragOutsideRoot = false;
        }

        /**
         * Inserts a node as the last child of the chosen parent, defaulting to the model root, and
         * selects it.
         */
        public DefaultMutableTreeNode addItem(String szContent, DefaultMutableTreeNode itemparent) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treeModel.getRoot();
            if (itemparent == null)
                itemparent = parent;

            boolean bCanAdd = false;
            DefaultMutableTreeNode retObj = null;
            if (itemparent == parent) {
                // Directly under the root, only text with no space (a connector) is accepted,
                // unless multiple roots are enabled.
                if (canDragOutsideRoot || szContent.indexOf(' ') < 0) {
                    bCanAdd = true;
                }
                else {
                    Message.showErrorDialog("错误",
                                            "请选择'并且关系' 或 '或者关系'!");
                }
            }
            else if (itemparent != null) {
                bCanAdd = true;
                // Adding onto an expression line makes the new node its sibling, because
                // expression lines never hold children.
                if (isExpressNode(itemparent)) {
                    itemparent = (DefaultMutableTreeNode) itemparent.getParent();
                }
            }
            if (bCanAdd) {
                retObj = new DefaultMutableTreeNode(szContent);
                TreePath selpathBk = getSelectionPath();
                int nOldRow = getRowForPath(selpathBk);
                treeModel.insertNodeInto(retObj, itemparent, itemparent.getChildCount());
                if (itemparent.getChildCount() == 1) { //插入第一个子节点后刷新并展开全部节点
                    if (parent == itemparent)
                        treeModel.reload();
                    expandAllItem();
                }
                setSelectedNode(retObj);
            }
            return retObj;
        }

        public DefaultMutableTreeNode addCurItem(String szContent) {
            return addItem(szContent, getSelectedNode());
        }

        /**
         * Forbids dropping under an expression node. With multiple roots enabled, a target whose
         * parent is null is always accepted.
         */
        boolean canMove(DefaultMutableTreeNode moveitem, DefaultMutableTreeNode parent) {
            if (canDragOutsideRoot && parent.getParent() == null) {
                return true;
            }
            if (isExpressNode(parent)) {
                return false;
            }
            return true;
        }

        boolean isExpressNode(DefaultMutableTreeNode parent) { //是否为表达式节点(非"并且"/"或者"节点)
            // A null node skips the label test and counts as an expression node.
            if (parent != null) {
                String szOperRef = (String) parent.getUserObject();
                if (szOperRef.equals("并且")
                        || szOperRef.equals("或者")) {
                    return false;
                }
            }
            return true;
        }

        public void addAtCurNode(String szAdd) {
            if (szAdd != null)
                addCurItem(szAdd);
        }

        /**
         * Removes the selected node together with its subtree, then selects the row just above its
         * old position when one exists.
         */
        public void deleteCurNode() {
            DefaultMutableTreeNode curnode = getSelectedNode();
            if (curnode != null) {
                int nIndex = getRowForTreeNode(curnode);
                // Clamps an index past the last row back onto the last row before removal.
                if (nIndex >= getRowCount())
                    nIndex--;
                treeModel.removeNodeFromParent(curnode);
                if (nIndex >= 1) {
                    setSelectionRow(nIndex - 1);
                }
            }
        }

        /**
         * Replaces the selected node's text only when the new text keeps the same kind: an
         * expression (space after position 0) or a connector. Otherwise the call does nothing.
         */
        public void modifyCurNode(String szModify) {
            DefaultMutableTreeNode curnode = getSelectedNode();
            if (curnode == null || szModify == null)
                return;

            String szOldText = (String) curnode.getUserObject();
            if (szOldText.indexOf(' ') > 0
                    && szModify.indexOf(' ') <= 0) {
                return;
            }
            if (szOldText.indexOf(' ') <= 0
                    && szModify.indexOf(' ') > 0) {
                return;
            }

            curnode.setUserObject(szModify);
            TreePath tPath = getSelectionPath();
            if (tPath != null) {
                Rectangle aR = getPathBounds(tPath);
                // The bounds are widened by 20 pixels so a longer label is fully repainted.
                aR.width += 20;
                repaint(aR);
            }
        }

        /**
         * Serializes the tree, rebuilds it as TreeData and renders each top-level root. Several
         * roots are joined with and and wrapped in parentheses, so (r1 and r2) results from two
         * roots.
         */
        public String getConditionSql() {
            String retval = null;

            if (condFieldSet != null) {
                TreeData pTree = TreeData.fromString(AwtUtil.treeToString(this));

                if (pTree == null)
                    return null;

                retval = condFieldSet.getConditionStr(pTree);
                // Counts top-level roots while walking the rbrother chain; the outer parentheses
                // are added only when there are two or more.
                int nCount = 1;
                while (pTree != null) {
                    pTree = pTree.rbrother;
                    if (pTree == null)
                        break;
                    nCount++;

                    if (retval == null)
                        retval = "";
                    retval =
                            new StringBuffer(retval)
                                    .append(" and ")
                                    .append(condFieldSet.getConditionStr(pTree))
                                    .toString();
                }

                if (nCount > 1) {
                    retval = new StringBuffer("(").append(retval).append(")").toString();
                }
            }

            return retval;
        }
    }

    /**
     * Single tree shared by the constructors, listeners and accessors; its field set drives the
     * combo box contents.
     */
    private final ConditionTree condTree = new ConditionTree();

    /**
     * Strips leading space characters only; tabs and other whitespace stay.
     */
    public static String ltrim(String s) {
        if (s == null)
            return s;
        int nIndex = 0;
        while (nIndex < s.length() && s.charAt(nIndex) == ' ') {
            nIndex++;
        }
        if (nIndex > 0)
            s = s.substring(nIndex);
        return s;
    }

    public ConditionPanel() {
        this(ConditionTree.NOREPONERBUTTON | ConditionTree.MULTROOT, true); //初始编辑:不可以编辑字段表达式,可以多个根节点
    }

    public ConditionPanel(int nCode) {
        this(nCode, true);
    }

    /**
     * The flags go to the tree before initial() builds the widgets. bAdd decides whether
     * getConditionSql first adds the pending input line.
     */
    public ConditionPanel(int nCode, boolean bAdd) {
        option = nCode;
        condTree.modifyFlag(nCode, true);
        bAddLastInput = bAdd;
        initial();
    }

    /**
     * A null name applies the flag to every field; otherwise every field matching by either name
     * is updated.
     */
    public void setAbsoulteNull(String szFldName, boolean b) {
        CondFieldSet a = getCondFieldSet();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                CondField aCondField = (CondField) a.elementAt(i);
                if (szFldName == null
                        || aCondField.isNameEqual(szFldName)) {
                    aCondField.setAbsoulteNull(b);
                }
            }
        }
    }

    public ConditionTree getConditionTree() {
        return condTree;
    }

    /**
     * When enabled, the line currently in the inputs is added to the tree at the selection, unless
     * it is a connector or equals the text of the selected node or any shown row. The SQL is built
     * after that.
     */
    public String getConditionSql() {
        if (bAddLastInput && getCondFieldSet() != null) {
            String szInsStr = getInsStr(true);
            if (szInsStr != null) {
                if (!szInsStr.equals("并且")
                        && !szInsStr.equals("或者")) {
                    boolean bExistInsStr = false;

                    DefaultMutableTreeNode curNode = condTree.getSelectedNode();
                    if (curNode != null) {
                        String szText = curNode.getUserObject().toString();
                        if (szInsStr.equals(szText))
                            bExistInsStr = true;
                    }

                    int i = 0;
                    // getPathForRow covers only rows currently shown, so text inside collapsed
                    // branches is not compared.
                    while (!bExistInsStr) {
                        TreePath pTreepath = condTree.getPathForRow(i);
                        if (pTreepath == null)
                            break;
                        DefaultMutableTreeNode aNode =
                                (DefaultMutableTreeNode) pTreepath.getLastPathComponent();

                        String szText = aNode.getUserObject().toString();
                        if (szInsStr.equals(szText))
                            bExistInsStr = true;
                        i++;
                    }

                    if (!bExistInsStr)
                        condTree.addAtCurNode(getInsStr(true));
                }
            }
        }

        return condTree.getConditionSql();
    }

    /**
     * Reuses the current field set after clearing it, or creates one, then loads it from the
     * query. Any exception is dropped, leaving only the fields read before it, and the set is
     * still installed so the combo box refreshes.
     */
    public void setCondItemsBySql(String szTbldefSql) {
        CondFieldSet aCondFieldSet = getCondFieldSet();
        if (aCondFieldSet != null) {
            aCondFieldSet.removeAllElements();
        }
        else {
            aCondFieldSet = new CondFieldSet();
        }
        try {
            aCondFieldSet.addByTbldefSqls(szTbldefSql);
        }
        catch (Exception e) {
        }
        setCondFieldSet(aCondFieldSet);
    }

    /**
     * Loads fields from array data into the tree's set and refreshes the field choices.
     */
    public void setCondItems(Object[][] pData) {
        condTree.addCondItems(pData);
        responeCondFieldSetChange();
    }

    public void setCondFieldSet(CondFieldSet aFieldSet) {
        condTree.setCondFieldSet(aFieldSet);
        responeCondFieldSetChange();
    }

    public CondFieldSet getCondFieldSet() {
        return condTree.getCondFieldSet();
    }

    public CondField getCondField(String szName) {
        CondFieldSet a = condTree.getCondFieldSet();
        if (a != null) {
            return a.getCondField(szName);
        }
        return null;
    }

    /**
     * Rebuilds the field choices from the display names, then appends the two connectors. Adding
     * the first item to an empty box selects it, which fires itemStateChanged.
     */
    private void responeCondFieldSetChange() {
        // Returns early until initial() has created the combo box.
        if (comboboxFields == null)
            return;

        comboboxFields.removeAllItems();

        CondFieldSet fs = condTree.getCondFieldSet();
        boolean bFinded = false;
        if (fs != null) {
            for (Enumeration e = fs.elements(); e.hasMoreElements(); ) {
                CondField aCondField = (CondField) e.nextElement();
                comboboxFields.addItem(aCondField.szFldCName);
                bFinded = true;
            }
        }

        comboboxFields.addItem("并且");
        comboboxFields.addItem("或者");

        // With no fields, the connectors are removed too, leaving the box empty so no condition
        // can be entered.
        if (!bFinded) {
            comboboxFields.removeAllItems();
        }
    }

    /**
     * One constraints object is reused for every add; GridBagLayout copies constraints on add, and
     * initGBC resets the shared fields between layouts.
     */
    private GridBagConstraints gridConstraints = new GridBagConstraints();
    private int option;
    /**
     * When true, getConditionSql first adds the line still sitting in the input fields.
     */
    boolean bAddLastInput;

    /**
     * Restores default constraints; gridx and gridy of -1 are GridBagConstraints.RELATIVE, placing
     * each component after the previous one.
     */
    private void initGBC() {
        gridConstraints.gridx = gridConstraints.gridy = -1;
        gridConstraints.gridwidth = 1;
        gridConstraints.gridheight = 1;
        gridConstraints.weightx = gridConstraints.weighty = 0.0;
        gridConstraints.anchor = gridConstraints.CENTER;
        gridConstraints.fill = gridConstraints.NONE;
        gridConstraints.insets = Constants.ZEROINSETS;
        gridConstraints.ipadx = 0;
        gridConstraints.ipady = 0;
    }

    private JPanel createFieldCondPanel() {
        JPanel aPanel = new JPanel(new GridBagLayout());
        initGBC();

        gridConstraints.anchor = gridConstraints.WEST;
        gridConstraints.fill = gridConstraints.NONE;

        // Odd columns 1, 3 and 5 leave empty columns between them; only the operand field takes
        // the spare width.
        gridConstraints.gridx = 1;
        aPanel.add(comboboxFields, gridConstraints);
        gridConstraints.gridx = 3;
        aPanel.add(comboboxOperation, gridConstraints);
        gridConstraints.gridx = 5;
        gridConstraints.fill = gridConstraints.HORIZONTAL;
        gridConstraints.weightx = 1.0;
        aPanel.add(editOperator, gridConstraints);
        return aPanel;
    }

    private JPanel createCommandPanel() {
        JPanel aPanel = new JPanel(new GridBagLayout());
        initGBC();

        gridConstraints.fill = gridConstraints.NONE;
        gridConstraints.anchor = gridConstraints.WEST;

        aPanel.add(addButton, gridConstraints);
        gridConstraints.gridy = 1;
        aPanel.add(modifyButton, gridConstraints);
        gridConstraints.gridy = 2;
        aPanel.add(deleteButton, gridConstraints);

        // The glue in row 3 takes all extra height, keeping the three buttons at the top.
        gridConstraints.weighty = 1.0;
        gridConstraints.gridy = 3;

        gridConstraints.weighty = 1.0;
        gridConstraints.fill = gridConstraints.VERTICAL;
        aPanel.add(Box.createHorizontalGlue(), gridConstraints);
        return aPanel;
    }

    JComboBox comboboxFields = null; //字段
    JComboBox comboboxOperation = null; //操作类型
    JTextFieldA editOperator = null; //操作符
    JButton addButton = null, modifyButton = null, deleteButton = null;


    public JComboBox getFieldsComboBox() {
        return comboboxFields;
    }


    public JTextFieldA getEditOperator() {
        return editOperator;
    }

    /**
     * Creates the input widgets before the sub-panels that place them, then puts the inputs on top
     * and the tree with the buttons below it.
     */
    private void initial() {
        condTree.addTreeSelectionListener(this);
        setLayout(new GridBagLayout());

        comboboxFields = new JComboBox();
        comboboxFields.addItemListener(this);
        comboboxOperation = new JComboBox();
        Dimension d = new Dimension(80, 25);
        comboboxOperation.setPreferredSize(d);
        comboboxOperation.setMaximumSize(d);
        comboboxOperation.setMinimumSize(d);
        // The operation list is filled from Constants.operationChinese; itemStateChanged refills
        // it after a connector choice empties it.
        DialogPanel.addComboBoxItems(comboboxOperation, Constants.operationChinese);
        editOperator = new JTextFieldA("", 8, 1, null);

        addButton = new JButton("增加");
        addButton.addActionListener(this);
        modifyButton = new JButton("修改");
        modifyButton.addActionListener(this);
        deleteButton = new JButton("删除");
        deleteButton.addActionListener(this);

        JPanel aFieldCondPanel = createFieldCondPanel();
        JPanel aCommandPanel = createCommandPanel();
        initGBC();
        gridConstraints.fill = gridConstraints.HORIZONTAL;
        gridConstraints.gridwidth = 2;
        gridConstraints.weightx = 1.0;
        add(aFieldCondPanel, gridConstraints);

        gridConstraints.fill = gridConstraints.BOTH;
        gridConstraints.weighty = 1.0;
        gridConstraints.gridwidth = 1;
        gridConstraints.gridy = 1;
        JScrollPane aScrollPane = new JScrollPane(condTree);
        add(aScrollPane, gridConstraints);
        gridConstraints.gridx = 1;
        gridConstraints.weightx = 0.0;
        gridConstraints.fill = gridConstraints.VERTICAL;
        add(aCommandPanel, gridConstraints);
        setBorder(BorderFactory.createTitledBorder(""));
        // Modify and delete stay disabled until a tree node is selected.
        responeTreeSelected(false);
    }

    /**
     * Reverse of getInsStr: splits a node's text into field, operation and operand and loads them
     * into the inputs. Connector text has no space, so it selects the connector and clears the
     * operation.
     */
    private void setInsContent(String s) {
        if (comboboxFields == null) {
            return;
        }

        editOperator.setText("");
        int nIndex = s.indexOf(' ');
        if (nIndex > 0) {
            comboboxFields.setSelectedItem(s.substring(0, nIndex));
            s = ltrim(s.substring(nIndex + 1));
            nIndex = s.indexOf(' ');
            if (nIndex > 0) {
                comboboxOperation.setSelectedItem(s.substring(0, nIndex));
                editOperator.setText(ltrim(s.substring(nIndex + 1)));
            }
            else {
                comboboxOperation.setSelectedItem(s);
            }
        }
        else {
            comboboxFields.setSelectedItem(s);
            comboboxOperation.setSelectedIndex(-1);
        }
    }

    /**
     * Builds the text of a tree line from the inputs: a connector alone, "field    op" for 为空/非空,
     * or "field    op    operand" with four-space separators. It returns null on missing parts or
     * failed checks, showing a dialog for failed checks when bTips is true.
     */
    private String getInsStr(boolean bTips) {
        Object oFld = comboboxFields.getSelectedItem();
        if (oFld == null)
            return null;
        String szFld = ((String) oFld).trim();
        String szOperation = (String) comboboxOperation.getSelectedItem();
        if (szOperation != null)
            szOperation = szOperation.trim();
        String szOptr = editOperator.getText();

        String szRet = null;
        if (szFld.equals("并且")
                || szFld.equals("或者")) {
            szRet = szFld;
        }
        else if (szOperation.equals("为空")
                || szOperation.equals("非空")) {
            // The null-check operations need no operand, so an empty operand field is accepted
            // here.
            szRet = new StringBuffer(szFld).append("    ").append(szOperation).toString();
        }
        else if (szFld == null
                || szFld.length() <= 0
                || szOperation == null
                || szOperation.length() <= 0
                || szOptr.length() <= 0) {
            return null;
        }

        else {
            // A between operand needs a ';' after at least one character, as in "1;5".
            if (szOperation.equals(
                    "在两者之间") && szOptr.indexOf(';') <= 0) {
                if (bTips)
                    Message.showErrorDialog("提示",
                                            "请输入两个数,两者之间以';'割开!");
                return null;
            }

            //对日期格式的判断
            CondField aCondField = getCondField(szFld);
            // Fields with codes 91 and 93 need exactly three non-empty parts separated by '-':
            // "1-2-3" passes, while "12-3" and "1--3" fail.
            if (aCondField != null
                    && (aCondField.nFldType == 91
                    || aCondField.nFldType == 93)) {
                String[] pArr = Utilities.splitString(szOptr, '-');
                boolean bOK = false;
                if (pArr != null && pArr.length == 3) {
                    int i = 0;
                    while (i < 3 && pArr[i] != null
                            && pArr[i].length() != 0) {
                        i++;
                    }
                    if (i == 3) //三段都不能为空
                        bOK = true;
                }
                if (!bOK) {
                    if (bTips)
                        Message.showErrorDialog("提示",
                                                "日期格式为'YYYY-MM-DD'!");
                    return null;
                }
            }

            szRet = new StringBuffer(szFld)
                    .append("    ")
                    .append(szOperation)
                    .append("    ")
                    .append(szOptr).toString();
        }
        return szRet;
    }

    /**
     * Each button works on the current selection; a null input line makes add and modify do
     * nothing inside the tree.
     */
    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if (obj == addButton) {
            condTree.addAtCurNode(getInsStr(true));
        }
        else if (obj == modifyButton) {
            condTree.modifyCurNode(getInsStr(true));
        }
        else if (obj == deleteButton) {
            condTree.deleteCurNode();
        }
    }

    /**
     * Reacts only when a new field is selected. It clears the operand, empties the operation list
     * for connectors, and otherwise attaches the field's input helper to the operand box.
     */
    public void itemStateChanged(ItemEvent evt) {
        Object obj = evt.getSource();
        if (obj instanceof JComboBox && evt.getID() == ItemEvent.ITEM_STATE_CHANGED && evt.getStateChange() == ItemEvent.SELECTED && obj == comboboxFields)
        {
            editOperator.setText("");
            String szFld = (String) comboboxFields.getSelectedItem();
            if (szFld.equals(
                    "并且")
                    || szFld.equals(
                    "或者")) {
                comboboxOperation.removeAllItems();
                editOperator.setAidInputer(null);
            }
            else {
                // Restores the operation list that an earlier connector choice cleared.
                if (comboboxOperation.getItemCount() == 0) {
                    DialogPanel.addComboBoxItems(comboboxOperation, Constants.operationChinese);
                }
                CondField aCondField = getCondField(szFld);
                if (aCondField != null) {
                    AidInputer aid = aCondField.getAidInputer();
                    editOperator.setAidInputer(aid);
                }
                else {
                    editOperator.setAidInputer(null);
                }
            }

        }
    }


    /**
     * The null check covers calls made before initial() creates the buttons.
     */
    private void responeTreeSelected(boolean b) {
        if (modifyButton != null) {
            modifyButton.setEnabled(b);
            deleteButton.setEnabled(b);
        }
    }

    /**
     * Ignores changes during a drag so moving nodes does not overwrite the inputs. Otherwise it
     * loads the selected line into the inputs and enables modify and delete only while a node is
     * selected.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (!condTree.isDraging()) {
            DefaultMutableTreeNode curnode = condTree.getSelectedNode();
            if (curnode != null) {
                setInsContent((String) curnode.getUserObject());
            }
            responeTreeSelected(curnode != null);
        }
    }
}
