/*
 * Implements a picker panel that lets a user choose a code from a DataSet of code, name and
 * optional short-code rows. Codes are treated as hierarchical strings, and the ascending lengths
 * in levelDeep mark where each level ends. doAidInput is the entry point: it builds the UI once
 * with initial(), opens the data, resolves column names and indexes in reAdujust, and fills the
 * list through fillValueList before the dialog is shown. Keys and double-clicks go through onExit
 * to OnNext, OnOK or OnUpLevel, and fillWhenShort handles short-code or name search in mode 1.
 * Shared fields such as szCurValue, szCodeValue, szShortValue and szCurFecthedCode carry state
 * between these steps, and SelectFilter objects read szCurFecthedCode while rows are scanned.
 */
package melrarix.awt;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import melrarix.table.CodeNameMap;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * One instance keeps its UI, data set and level table across calls; doAidInput resets only the
 * current values, and bInitial and bAdujust stop the layout and column resolution from running
 * twice.
 */
public class SelectCodeDialog extends DialogPanel implements AidInputer, CodeNameMap, KeyListener, FocusListener, MouseListener
{
    /**
     * Bit flags for nOption, combined with setOption. RESPONECHAR makes keys released in the text
     * field act like Enter, NOINPUT leaves the code field out, DISPLAYALL makes a selection finish
     * the dialog, and ERRORCLEAR empties the value when nothing matches.
     */
    public static final int RESPONECHAR=1;
    public static final int DISPLAYPROMPTLABEL=2;
    public static final int NOINPUT=4;
    public static final int FIRSTDISPLAY=8;
    public static final int DISPLAYALL=16;
    public static final int ERRORCLEAR=32;

    /**
     * Bit flags for nStyle. initial() adds STEPBYSTEP whenever MUSTLASTLEVEL is set and
     * DISPLAYNAME whenever DISPLAYFULLNAME is set. LARGEDATA makes every list fill rerun the SQL
     * with a filter instead of scanning a loaded set.
     */
    public static final int DISPLAYNAME=1;
    public static final int DISPLAYFULLNAME=2;
    public static final int MUSTLASTLEVEL=4;
    public static final int STEPBYSTEP=8;
    public static final int RETCODE=16;
    public static final int RETNAME=32;
    public static final int RETFULLNAME=64;
    public static final int ALWAYSRELOAD=128;
    public static final int LARGEDATA=256;
    public static final int STANDARDSTEP=512;
    public static final int FIRSTCODENULL=1024;

    private boolean bFirstChangeData;
    private long orgMark;
    private int nStyle;
    /**
     * The default value 2 equals DISPLAYPROMPTLABEL, so the prompt label row is shown unless the
     * option is cleared.
     */
    private int nOption=2; //1 response a-z or ...;2 display promptlabel
    private String szLabel;
    private String szCodeValue;
    private String szNameValue;
    private String szShortValue;
    private String szCodeField;
    private String szNameField;
    private String szShortField;
    private String szSqlTable;
    private String szPrixSql;
    private String szAfterSql;
    private String szFromSql;
    private int nCodeFld;
    private int nNameFld;
    private int nShortFld;
    /**
     * curLevel indexes levelDeep. levelDeep holds up to 16 code lengths in ascending order, and
     * the first -1 ends the list; maxLevels counts the valid entries.
     */
    private int curLevel;
    private int maxLevels;
    private int levelDeep[];
    /**
     * szLevelValue records the code reached at each level in mode 0, and OnUpLevel uses it when
     * LARGEDATA is set.
     */
    private String szLevelValue[];
    private String szWndCaption ="选择";
    public String szDataSql;
    public String szPreSelValue;
    private String szCurValue;
    /**
     * Set from the mode argument of doAidInput. Mode 0 steps through code levels; mode 1 routes
     * the list fill to fillWhenShort for short-code or name search.
     */
    private int mode=0; //0 codeonly 1 word
    Connection m_con = null;
    Database tmpDatabase = null;
    DataSet rsData = null;
    private JLabel noteLabel = new JLabel();
    private JTextField codeField = new JTextField();
    private boolean bAutoClosed=false;
    private JPanel flagPanel;
    private Vector flagVector;
    private int findFlag;
    private DefaultListModel listModel=new DefaultListModel();
    private JList itemList = new JList(listModel);
    private JLabel promptLabel=null;
    private JButton okButton = new JButton("确定");
    private JButton nextButton = new JButton("下级");
    private JButton upButton = new JButton("上级");
    private JButton cancelButton = new JButton("取消");
    /**
     * When bFireFigLength is true, doAidInput copies it into bReFigureLength, and fillValueList
     * then recomputes the level lengths once at level 0.
     */
    private boolean bFireFigLength=false;
    private boolean bReFigureLength=false;
    boolean bAdujust;
    boolean bInitial=false;
    /**
     * Set to false while fillWhenShort rebuilds the list, so item_ValueChanged ignores the
     * selections made by code.
     */
    boolean bListchangeByMouse=true;
    /**
     * Reused lookup row for locate calls on the code field; it is created on first use against the
     * current rsData.
     */
    DataRow locateRow=null;
    private String szCurFecthedCode=null;
    private String szPreSelCodeValue;
    /**
     * Query that yields level lengths in its first column; a leading '*' makes getLevelLength add
     * the values up.
     */
    private String szSelectLevel;


    /**
     * The active SelectFilters. firstFilter caches the only filter when exactly one is present, so
     * isAccept can skip the loop.
     */
    Vector filterVec=new Vector();
    private int filterCase;
    SelectFilter firstFilter;

    public void setFindFlag(int nFlag)
    {
        this.findFlag = nFlag;
    }

    public void setAutoClose(boolean bAutoClose)
    {
        bAutoClosed = bAutoClose;
    }

    /**
     * Moves the selection start to the end of the prefilled text, so the user can keep typing
     * after the code already there instead of replacing it.
     */
    public void focusGained(FocusEvent e)
    {
        if(codeField==e.getSource())
        {
            String t=codeField.getText();
            if(t!=null)
               codeField.setSelectionStart(t.length());
        }
    }

    public void focusLost(FocusEvent e)
    {
    }

    /**
     * The shared setup for the public constructors. The nPos and defaultExitButton fields belong
     * to the parent panel. Filling levelDeep with -1 marks the level lengths as not yet computed,
     * which fillValueList checks through levelDeep[0] < 0.
     */
    private SelectCodeDialog()
    {
        defaultExitButton = -1;
        nPosOption = 3;
        nPosInsetY = 8;
        nPosInsetX = 8;
        codeField.addFocusListener(this);
        addMouseListener(this);
        szShortField = null;
        szNameField = null;
        szCodeField = null;
        nShortFld =  -1;
        nNameFld =  -1;
        nCodeFld =  -1;
        szDataSql = null;
        szPreSelValue = null;
        szShortValue="";
        szCurValue="";
        bFirstChangeData=true;
        levelDeep = new int[16];
        szLevelValue = new String[16];
        szAfterSql = null;
        szPrixSql = null;
        szSqlTable = null;
        for(int i = 0; i < levelDeep.length; i++)
            levelDeep[i] = -1;
    }

    /**
     * Stores the SQL and connection only; the query is opened later by setQuerySql.
     */
    public SelectCodeDialog(Connection con,String szSql)
    {
        this();
        szDataSql = szSql;
        m_con = con;

    }

    public SelectCodeDialog(String szSql)
    {
        this();
        szDataSql = szSql;
        m_con = null;
    }

    /**
     * Takes the query string from a QueryDataSet, so that LARGEDATA filtering and the level-length
     * SQL can rebuild queries from it.
     */
    public SelectCodeDialog(DataSet dSet)
    {
        this();
        rsData = dSet;
        if(szDataSql == null && (rsData instanceof QueryDataSet))
            szDataSql = ((QueryDataSet) rsData).getQuery().getQueryString();
    }

    /**
     * The old set is closed only when bFreeDataSet is true, and close errors are ignored. The new
     * set is installed and its level lengths are computed at once, so the style and code field
     * should already be set.
     */
    public void setDataSet(DataSet dSet,boolean bFreeDataSet)
    {
        try
        {
            if(rsData!=null&&bFreeDataSet)
            {
                if(rsData instanceof TableDataSet)
                   ((TableDataSet)rsData).close();
                if(rsData instanceof QueryDataSet)
                   ((QueryDataSet)rsData).close();
                rsData=null;
            }
        }
        catch(Exception ex)
        {
        }
        rsData=dSet;
        getLevelLength();
    }

    /**
     * Clearing uses AND with (-1)-key, which equals ~key. For example, nOption 6 with key 2
     * cleared gives 6 & -3 = 4.
     */
    public void setOption(int key,boolean bSet)
    {
        if(bSet)
          nOption|=key;
        else
          nOption&=(-1)-key;
    }

    public int getOption()
    {
        return nOption;
    }

    public int getStepStyle(int key)
    {
        return nStyle;
    }

    /**
     * keyStyle is not used; the same set or clear bit logic as setOption is applied to nStyle.
     */
    public void setStepStyle(int keyStyle,int wantedValue,boolean bSet)
    {
        if(bSet)
          nStyle|=wantedValue;
        else
          nStyle&=(-1)-wantedValue;
    }

    public void setStyle(int wantedValue,boolean bSet)
    {
        setStepStyle(0,wantedValue,bSet);
    }

    public void setFireLength(boolean bValue)
    {
        bFireFigLength=bValue;
        bReFigureLength=bValue;
    }

    /**
     * A negative short_name falls back to the code column. Because bInitial is set on the first
     * call, initial() builds the UI at most once, even when setParam is called again.
     */
    public boolean setParam(int code,int name,int short_name,int style,String szPrompt)
    {
        szLabel=szPrompt;
        nCodeFld=code;
        nNameFld=name;
        nShortFld=short_name>=0?short_name:code;
        nStyle=style;
        if(rsData!=null)
          initial();
        return true;
    }

    public boolean setParam(String code,String name,String shortname,int style,String szPrompt)
    {
        szLabel=szPrompt;
        szCodeField=code;
        szNameField=name;
        szShortField=shortname;
        nStyle=style;
        if(rsData!=null)
          initial();
        return true;
    }

    public String getCodeFldName()
    {
        return szCodeField;
    }

    public String getNameFldName()
    {
        return szNameField;
    }

    public String getShortFldName()
    {
        return szShortField;
    }

    /**
     * A negative shortname_field index falls back to the code column, as in setParam.
     */
    public boolean setFldName(int code_field,int name_field,int shortname_field)
    {
        nCodeFld=code_field;
        nNameFld=name_field;
        nShortFld= shortname_field>=0?shortname_field:code_field;
        if(rsData!=null)
          initial();
        return true;
    }

    public boolean setFldName(String code,String name,String shortname)
    {
        szCodeField=code;
        szNameField=name;
        szShortField=shortname;
        if(rsData!=null)
          initial();
        return true;
    }

    /**
     * Completes any missing name or index pair from the data set's column names, and does nothing
     * when every pair is already set.
     */
    private void reAdujust(DataSet dSet)
    {
        if(dSet==null)
          return;
        if(szCodeField==null||nCodeFld<0||szNameField==null||nNameFld<0||szShortField==null||nShortFld<0)
        {
          int nColumns=0;
          String szFields[]=null;
          nColumns=dSet.getColumnCount();
          szFields=dSet.getColumnNames(nColumns);
          if(szFields==null)
            return;
          bAdujust=true;
          // With neither a code name nor an index, columns 0, 1 and 2 are used, falling back to 0
          // when there are fewer columns. For example, a set with two columns gives code 0, name 1
          // and short 0.
          if(nCodeFld<0&&szCodeField==null)
          {
            nCodeFld=0;
            nNameFld=nColumns<=1?0:1;
            nShortFld=nColumns<=2?0:2;
          }
          // An index without a name takes the column's name. A name without an index is matched
          // case-insensitively to find its index, and an unmatched name leaves the index
          // unchanged.
          if(szCodeField==null&&nCodeFld>=0)
            szCodeField=szFields[nCodeFld];
          else if(szCodeField!=null)
            for(int i=0;i<nColumns;i++)
              if(szFields[i].equalsIgnoreCase(szCodeField))
              {
                  nCodeFld=i;
                  break;
              }
          if(szNameField==null&&nNameFld>=0)
            szNameField=szFields[nNameFld];
          else if(szNameField!=null)
            for(int i=0;i<nColumns;i++)
              if(szFields[i].equalsIgnoreCase(szNameField))
              {
                  nNameFld=i;
                  break;
              }
          if(szShortField==null&&nShortFld>=0)
            szShortField=szFields[nShortFld];
          else if(szShortField!=null)
            for(int i=0;i<nColumns;i++)
              if(szFields[i].equalsIgnoreCase(szShortField))
              {
                  nShortFld=i;
                  break;
              }
       }
    }

    /**
     * Runs once. It normalises the style bits and lays out a grid: the note label and flag
     * checkboxes on row 0, the optional code field, the list, and the optional prompt label.
     */
    private void initial()
    {
        if(bInitial)
            return;
        bInitial=true;
        // A negative style means the defaults: show the full name and require the last level. The
        // two additions below then add STEPBYSTEP and DISPLAYNAME.
        if(nStyle<0)
           nStyle=DISPLAYNAME|DISPLAYFULLNAME|MUSTLASTLEVEL;
        if((nStyle&MUSTLASTLEVEL)>0)
           nStyle|=STEPBYSTEP;
        if((nStyle&DISPLAYFULLNAME)>0)
           nStyle|=DISPLAYNAME;
        //简码列对话框加入 模糊查找选项
		flagVector=new Vector();
		// fillWhenShort reads the checkbox state as findFlag. Bit 1 matches on the name column,
		// and bit 2 wraps the pattern in wildcards on both sides.
		flagPanel =createGridLayoutCheckBox(flagVector, new String[] {"按名查找","模糊匹配"},1,2);
		int nRow=0;
        this.setLayout(new GridBagLayout());
        initGBC();
        gbc.gridx=0;
        gbc.gridy=nRow++;
        gbc.weightx=1;
        gbc.anchor=GridBagConstraints.WEST;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        // Without a flag panel, the note label spans both grid columns.
        gbc.gridwidth=flagPanel!=null?1:2;
        noteLabel.setText(szLabel);
        this.add(noteLabel,gbc);
        gbc.gridx=0;
        gbc.gridwidth=2;
        gbc.weightx=1;
        gbc.fill=GridBagConstraints.HORIZONTAL;
        if ((nOption&NOINPUT)==0)
        {
        	gbc.gridy=nRow++;
	        codeField.addKeyListener(this);
	        this.add(codeField,gbc);
        }
        if(flagPanel!=null)
        {
            gbc.gridwidth=1;
            gbc.gridx=1;gbc.gridy=0;
            gbc.weightx=0;
            gbc.fill=GridBagConstraints.NONE;
            this.add(this.flagPanel,gbc);
        }

        gbc.gridwidth=2;
        gbc.fill=GridBagConstraints.BOTH;
        gbc.weightx=1;
        gbc.weighty=1;
        gbc.gridx=0;gbc.gridy=nRow++;
        itemList.addMouseListener(this);
        itemList.addKeyListener(this);
        itemList.addListSelectionListener(new ListSelectionListener(){
           public void valueChanged(ListSelectionEvent e)
           {
              item_ValueChanged(e);
           }
       });
        // A taller list is used when DISPLAYALL is set, since picking from it finishes the dialog.
        Dimension d = (nOption&DISPLAYALL)<=0?new Dimension(360,200):new Dimension(320,280);
        JScrollPane jp = new JScrollPane(itemList);
        jp.setPreferredSize(d);
        this.add(jp,gbc);
        if ((nOption&DISPLAYPROMPTLABEL)>0)
        { 
	        promptLabel=new JLabel(" ");
	        gbc.fill=GridBagConstraints.HORIZONTAL;
	        gbc.weighty=0.0;
	        gbc.gridy=nRow;
	        this.add(promptLabel,gbc);
        }
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.setAutoscrolls(true);
        itemList.addListSelectionListener( this );
        if ((nOption&NOINPUT)>0)
        {
            codeField.setEnabled(false);
        }
        // The order of this array gives the exit indexes that onExit switches on: 0 confirm, 1
        // next level, 2 up a level, 3 cancel.
        exitOptions = new JButton[] {okButton, nextButton, upButton, cancelButton};
        // When stepping is on but the last level is not required, the confirm button is
        // relabelled, because confirming may accept an intermediate code.
        if((nStyle&STEPBYSTEP)>0&&(nStyle&MUSTLASTLEVEL)==0)
            okButton.setText("选中");
        try
        {
            // Data set events are turned off and the current internal row is saved, so onExit can
            // put the cursor back after the list scans have moved it.
            if(rsData != null && rsData.isOpen())
            {
                rsData.enableDataSetEvents(false);
                orgMark = rsData.getInternalRow();
           }
        } catch(Exception ex) {}
    }

    /**
     * A double left click on the list takes the selected entry's code as the current value. It
     * then exits with index 1 to drill down, or with index 0 when DISPLAYALL is set, and closes
     * the frame if the exit succeeds.
     */
    public void mouseClicked(MouseEvent e)
    {

        if (e.getSource()==itemList)
        {
          if((e.getModifiers()&InputEvent.BUTTON1_MASK)>0&&e.getClickCount()==2)
          {
            int idx=itemList.getSelectedIndex();
            if(idx>=0)
            {
                String str = (String)listModel.elementAt(idx);
                szCurValue=szCodeValue=getValueByString(str);
                szCurFecthedCode=szCurValue;

            }
            if ((nOption&DISPLAYALL)==0)
            {
                if(onExit(1))
                   closeFrame();
            }
            else if ((nOption&DISPLAYALL)>0)
            {
                if (onExit(0))
                    closeFrame();
            }
          }
          return;
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * Maps an exit index to an action and returns whether the dialog may close. Index 2 only moves
     * up a level and never closes. Index 3 always closes.
     */
    protected boolean onExit(int nExitValue)
    {
        boolean bExit=false;
        switch(nExitValue)
        {
        case 0:
            // In code mode without stepping, confirm goes through OnNext so typed text is searched
            // first; otherwise OnOK decides.
            if(mode==0&&(nStyle&STEPBYSTEP)==0)
                bExit=OnNext();
            else
                bExit=OnOK();
            break;
        case 1:
            bExit=OnNext();
            break;
        case 2:
            OnUpLevel();
            break;
        case 3:
            bExit=true;
            break;
        }
        // Every closing path, including cancel, sets exitValue to 0 here and restores the saved
        // row and data set events.
        if(bExit)
        {
            exitValue=0;  //0 is OK(YES)
            if(rsData != null && rsData.isOpen())
            {
                try
                {
                    rsData.goToInternalRow(orgMark);
                    rsData.enableDataSetEvents(true);
                } catch(Exception ex) {}
            }
        }
        return bExit;
    }


    /**
     * With LARGEDATA, the query is reopened with a false condition. For a prefix "select c,n from
     * t", getFilterString("1","2","=",-1) gives "select c,n from t where 1=2" plus any order
     * clause, so the set starts with no rows until filtered queries fill it.
     */
    protected boolean initDialog()
    {
        // 刷新SQl
        if((nStyle&LARGEDATA)>0)
        {
            getSqlInfo();
            String szsql = getFilterString("1","2","=",-1);
            rsData = openQryData(null, szsql, rsData);

        }
        return true;
    }

    /**
     * A null SQL returns null, so callers that assign the result drop their current set. A null
     * connection uses the JDBC default. The Database wrapper is created once and reused
     * afterwards, even when a different connection is passed later. The existing set is closed and
     * requeried, and errors are swallowed, so the returned set may not be open.
     */
    private DataSet openQryData(Connection con, String szSql, DataSet curSet)
    {
        if(szSql==null)
            return null;
        try
        {
            if(con == null)
            {
            	con = JDBC.getDefaultJdbcConnection();
            }
            if(tmpDatabase == null)
                tmpDatabase = new Database(con);
            if(curSet == null)
            {
                curSet = new QueryDataSet();
            } else
            {
                curSet.close();
            }
            ((QueryDataSet)curSet).setQuery(new QueryDescriptor(tmpDatabase, szSql, null, true, 2));
            curSet.open();
        } catch(Exception ex) {}
        return curSet;
    }

    /**
     * Only applies without LARGEDATA. Resetting levelDeep[0] to -1 makes the next level-0 fill
     * recompute the level lengths.
     */
    public void reloadData()
    {
        if((nStyle&LARGEDATA)==0)
        {
            rsData = openQryData(null, szDataSql, rsData);
            if(levelDeep!=null)
               levelDeep[0]=-1;
        }
    }

    /**
     * Without LARGEDATA, the set is always reopened and marked auto-closed, so forceFreeAll(false)
     * will close it. With LARGEDATA, it is opened only when none exists yet.
     */
    private void setQuerySql(Connection con, String szSql)
    {
        szDataSql = szSql;
        if((nStyle&LARGEDATA)==0)
        {
            bAutoClosed = true;
            rsData = openQryData(con, szDataSql, rsData);
        }
        else
        if(rsData == null)
            rsData = openQryData(con, szDataSql, rsData);
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    /**
     * Escape uses the last exit option, cancel, which always closes. exitValue is then overwritten
     * with that index after closeFrame.
     */
    public void keyReleased(KeyEvent e)
    {
        boolean bDoEnter=false;
        Component ct=e.getComponent();
        int nIsField=(ct instanceof JTextField)?1:0;
        int ch=e.getKeyCode();
        if(ch==KeyEvent.VK_ESCAPE)
        {
            int nExit=exitOptions.length-1;
            if(onExit(nExit))
            {
                   closeFrame();
                   exitValue = nExit;
                   return ;
            }
        }
        // nIsField is 0 or 1, so Enter from either the field or the list triggers the drill-down
        // path. With RESPONECHAR, any non-action key released in the text field does too.
        if(nIsField>= 0&&ch==KeyEvent.VK_ENTER)
            bDoEnter=true;
        else
        if(nIsField==1&&(ct instanceof JTextField)&&(nOption&RESPONECHAR)>0 && !e.isActionKey())
            bDoEnter=true;
        if(bDoEnter)
        {//预处理或进入下级
            // The typed text becomes szCurValue before onExit(1), which leads to OnNext filling
            // the list from this value.
            String szTmp = codeField.getText();
            szCurValue=szTmp;
            if(onExit(1))
               closeFrame();
        }
        else if(ch==KeyEvent.VK_DOWN&&nIsField==0&& listModel.size()>0)
        {
            itemList.requestFocus();
        }
        else if(ch==KeyEvent.VK_UP&&nIsField==1&&itemList.getSelectedIndex()==0)
        {
            codeField.requestFocus();
        }

    }

    /**
     * Turns a list entry such as "0012:North" or "(ab)0012:North" into its code with
     * getValueByString. It records that code as the current, fetched and preselected code, then
     * refreshes the field and prompt label.
     */
    void item_ValueChanged(ListSelectionEvent event)
    {
        int nSel = itemList.getSelectedIndex();
        if(nSel >= 0&&this.bListchangeByMouse)
        {
            String szTmp = (String)listModel.elementAt(nSel);
            szTmp=getValueByString(szTmp);
            szCurValue=szTmp;//只有在选中情况下才设置szCurValue
            szCodeValue=szTmp;
            szCurFecthedCode=szCodeValue;
            szPreSelCodeValue=szCodeValue;
            UpdateData(false);
        }
    }

    /**
     * With true, it copies the field text into szCurValue. With false, it shows the current code
     * (mode 0) or short value (mode 1) in the field, builds the prompt text, and sets which step
     * buttons are shown.
     */
    void UpdateData(boolean bToField)
    {
        String sz="";
        if(bToField)
        {
            szCurValue=codeField.getText();
        }
        else
        {
            codeField.setText(mode==0?szCurValue:szShortValue);
        }
        if(!bToField)
        {
            noteLabel.setText(szLabel);
            if(promptLabel!= null)
            {
                sz= " ";
                if((nStyle&DISPLAYFULLNAME)>0)
                {
                    String szFullName=JDBC.getFullName(rsData,szCodeValue,szCodeField,szNameField);
                    if(szFullName!=null)
                        sz+=szFullName;
                }
                else
                if((nStyle&DISPLAYNAME)>0)
                {
                    // The first refresh after doAidInput looks the name up in the data set,
                    // querying only when LARGEDATA is off. Later refreshes use szNameValue, which
                    // getValueByString parsed from the selected entry.
                    if(bFirstChangeData)
                    {
                        String szName=getCodeNameOnLevel(szCodeValue,(nStyle&LARGEDATA)==0);
                        // getCodeNameOnLevel returns "code:name", so only the part after the first
                        // ':' is kept for the label.
                        int nIdx=szName.indexOf(':');
                        if(nIdx>=0)
                          szName=szName.substring(nIdx+1);
                        sz+=szName;
                        bFirstChangeData=false;
                    }
                    else
                    {
                      if (szNameValue!=null)
                         sz+=szNameValue;
                    }
                }
                else
                {
                	if(szCodeValue!=null)
                		sz+=szCodeValue;
                }
                if(mode==1&&szShortValue!=null)
                {
                    if(this.nShortFld>=0)
                    {
                       sz+="  "+szShortValue;
                    }
                    szPreSelValue=szShortValue;
                }
            }
            if(promptLabel!= null)
                promptLabel.setText(sz);
            // The up and next buttons appear only when stepping through codes in mode 0. The next
            // button is hidden when the last level is required, since confirm then drills down
            // itself.
            if(mode<=0&&(nStyle&STEPBYSTEP)!=0)
            {
                if((nStyle&MUSTLASTLEVEL)>0)
                {
                    upButton.setVisible(true);
                    nextButton.setVisible(false);
                }
                else
                {
                    upButton.setVisible(true);
                    nextButton.setVisible(true);
                }
            }
            else
            {
                upButton.setVisible(false);
                nextButton.setVisible(false);
            }
            if(upButton.isVisible())
                upButton.setEnabled(curLevel>0);
            // The next button is enabled only when a deeper level length exists. levelDeep is null
            // only after forceFreeAll.
            if(nextButton.isVisible())
                nextButton.setEnabled(levelDeep==null||levelDeep[curLevel+1]>=0);
        }
    }

    /**
     * Unless exactly one entry is selected, it drills down through OnNext. With one selection,
     * MUSTLASTLEVEL still sends it through OnNext, which returns true only when no deeper level is
     * offered.
     */
    boolean OnOK()
    {
        boolean bExit=false;
        Object objs[]=itemList.getSelectedValues();
        if(objs==null||objs.length!=1)
           bExit=OnNext();
        else
        {
            if((nStyle&MUSTLASTLEVEL)>0)
                bExit=OnNext();
            else
                bExit=true;
        }
        return bExit;
    }

    /**
     * Rereads the field, fills the list for the current level, and returns true only when
     * fillValueList returns -1. That happens when a single exact code is left, when a DISPLAYALL
     * search matched, or when an exception was caught. A result above 1 moves one level down, and
     * getFactLevel then recomputes the level from the selected code's length.
     */
    boolean OnNext()
    {
        boolean bOk=false;
        UpdateData(true);//专门处理，当进入下级时是否自动清空，手动输入短码，这时，如果直接调用Update(false)会处理 上次的名称
        // Short-code search always starts from level 0, so the whole set is searched.
        if (mode>0&&nShortFld>=0)
          curLevel=0;  //自动处理取最低档次
        int nOk=fillValueList(curLevel);
        if(nOk==-1)
           bOk=true;
        if (nOk>1)
            curLevel++;
        getFactLevel();
        UpdateData(false);
        if(mode==0)
          szLevelValue[curLevel]=szCurValue;
        return bOk;
    }

    /**
     * Takes szCurValue from the selected entry, or clears it under ERRORCLEAR when the list is
     * empty. curLevel becomes the first level whose length is at least the value's length. With
     * levelDeep {2,4,6}, "0012" gives level 1, and anything longer than 6 stays at level 2.
     */
    void getFactLevel()
    {
       if(listModel.size()>0)
           szCurValue=getValueByString((String)itemList.getSelectedValue());
       else
       if((nOption&ERRORCLEAR)>0)
           szCurValue="";
       int nLen=szCurValue.length();
       for (int i=0;i<maxLevels;i++)
       {
           curLevel=i;
           if (nLen<=levelDeep[i]) break;
       }
    }

    /**
     * Moves to the parent level and refills the list with the parent's entry preselected. At level
     * 0 nothing happens. Returning to level 0 keeps the first-level prefix for preselection and
     * clears the value, so the top list is shown.
     */
    void OnUpLevel()
    {
        UpdateData(true);
        getFactLevel();
        if (curLevel==0) return;
        curLevel--;
        if(curLevel<=0)
        {
            szPreSelValue=szCurValue.substring(0,levelDeep[0]);
            szCurValue="";
        }
        else
        {
            // With LARGEDATA, a recorded szLevelValue of exact level length marks the parent.
            // Otherwise the database is queried for each shorter prefix until a row exists.
            if ((nStyle&LARGEDATA)>0)
            {
                int nOldLevel=curLevel;
                boolean bAlreadyFound=false;
                while (curLevel > 0)
                {
                    if (szLevelValue[curLevel]!=null&&szLevelValue[curLevel].length()==levelDeep[curLevel])
                    {
                        bAlreadyFound=true;
                        szCurValue=szCurValue.substring(0,levelDeep[curLevel-1]);
                        break;
                   }
                   curLevel--;
                }
                if (!bAlreadyFound)
                {
                    curLevel=nOldLevel;
                    while (curLevel > 0)
                    {
                        szCurValue=szCurValue.substring(0,levelDeep[curLevel-1]);
                        String szsql=getFilterString(szCodeField,"'"+szCurValue.replace("'","''")+"'","=",-1);
                        try
                        {
                          Object rets[][]=JDBC.sqlSelect3(szsql);
                          if(rets!=null&&rets.length>0)
                             break;
                        }
                        catch(Exception ex)
                        {
                            Message.out.println("error:"+szsql);
                        }
                        curLevel--;
                    }

                }
            }
            else
               while (curLevel > 0)
                {
                    szCurValue=szCurValue.substring(0,levelDeep[curLevel]);
                    try
                    {
                        if(locateRow==null)
                         locateRow=new DataRow(rsData,szCodeField);
                        boolean bLocated;
                        locateRow.setString(szCodeField,szCurValue);
                        // A locate failure or exception stops the walk at the current level.
                        bLocated=rsData.locate(locateRow,32);
                        if(bLocated)
                        {
                            szCurValue=szCurValue.substring(0,levelDeep[curLevel-1]);
                            break;
                        }
                   }
                   catch(Exception ex)
                   {
                        break;
                   }
                   curLevel--;
               }
               if(curLevel<=0)
               {
                  szCurValue="";
               }
               szPreSelValue=szCodeValue.substring(0,levelDeep[curLevel]);
        }
        fillValueList(curLevel);
        UpdateData(false);
    }

    /**
     * Filters use this to read the row under the cursor during a scan.
     */
    public DataSet getDataset()
    {
        return rsData;
    }

    public String getCurFecthedCode()
    {
        return szCurFecthedCode;
    }

    /**
     * Fills the list for short-code or name search in mode 1, and in mode 0 when DISPLAYALL is
     * set. Each accepted match is shown as "(short)code:name". Returns -1 when the search may
     * finish, the entry count otherwise, and 2 after an exception, so OnNext does not close.
     */
    private int fillWhenShort(int nVal,String szShort)
    {
        int lvl=2;
        try
        {
            int iLen=0;
            String szFullField=null;
            szShortValue=szShort;
            iLen=szShortValue!=null?szShortValue.length():0;
            String szSaveShort=szShortValue;
            String szOldCode=szCurFecthedCode;
            String szTargetField=null;
            // Mode 1 without a short column searches the code column instead.
            if(mode==1&&nShortFld<0)
            {
                nShortFld=nCodeFld;
                szShortField=szCodeField;
            }
            int nCpyFild=nShortFld;
            if((findFlag&1)>0)
                nCpyFild=nNameFld;
            // If the selected entry's name already equals the name-search text and that code is a
            // last-level code, it returns -1 at once, so a second Enter accepts it.
            if(itemList.getSelectedValue()!=null&&(nStyle&MUSTLASTLEVEL)!=0)
            {
            	if((findFlag&1)!=0)
                {
                    String val=(String)itemList.getSelectedValue();
                    int i=val.indexOf(':');
                    if(i>0)
                    {
                        val=val.substring(i+1);
                        if(val.equals(szShort))
                            if(this.isLastLevel(szShort))
                                return -1;
                    }
                }
            }
            
            // Fuzzy mode turns "ab" into "*ab*" unless it already has a wildcard. Otherwise "ab"
            // becomes the prefix pattern "ab*".
            if((findFlag&2)>0)
            {
                if(szShortValue.indexOf('*')<0&&szShortValue.indexOf('?')<0)
                   szShortValue='*'+szShortValue+'*';
            }
            else szShortValue+="*";
 
            // LARGEDATA requeries on the short or name column with a LIKE filter. Without it, the
            // loaded set is rescanned from its first row.
            if((nStyle&LARGEDATA)>0)
                szTargetField=(findFlag&1)<=0?szShortField:szNameField;
            if(szTargetField!=null)
            {
                String szsql=getFilterString(szTargetField,szShortValue,"like",-1);
                rsData=openQryData(null,szsql,rsData);
            }
            else
                rsData.first();
            int oldsize=listModel.size();
            int oldSel=itemList.getSelectedIndex();
            this.bListchangeByMouse=false;//重新填充列表时不处理选择事件
            listModel.removeAllElements();
            int firstPos=-1;
            int loopPos=0;
            boolean bAccept =false;
            while (rsData.inBounds())
            {
            	bAccept = false;
            	if (nShortFld>=0)
            	{
                    String szX=rsData.getString(nCpyFild);
                    // A short-code match must also be at least as long as the typed text; a name
                    // match does not need to be.
                    if((findFlag&1)>0&&Utilities.like(szX,szShortValue,true))
                        bAccept=true;
                    else
                    if((findFlag&1)==0&&Utilities.like(szX,szShortValue,true)&&iLen<=szX.length())
                        bAccept=true;
                    if(bAccept)
                    {
                    	szCurFecthedCode=rsData.getString(nCodeFld);
                    	if (this.isAccept())
                        {
                            szFullField=rsData.getString(nShortFld);
                            // The first row whose short value equals the input exactly is
                            // preferred. A later exact match that is also the last chosen code
                            // takes over.
                            if(firstPos<0&&szSaveShort.equals(szX))
                                firstPos=loopPos;
                            
                            if (szSaveShort.equals(szX)&&szCurFecthedCode.equals(this.szPreSelCodeValue))
                            	firstPos=loopPos;
                            listModel.addElement("("+szFullField+")"+getCodeNameOnLevel(szCurFecthedCode,false));
                            loopPos++;
                        }
                    }
                }
            	else 
            	{
            		szCurFecthedCode=rsData.getString(nCodeFld);
            		if (this.isAccept())
                	if (Utilities.like(szCurFecthedCode,szShortValue,true)&&iLen<=szCurFecthedCode.length())
            		{
            			if(firstPos<0&&szCurFecthedCode.equals(szCurValue))
                                firstPos=loopPos;
                             listModel.addElement(getCodeNameOnLevel(szCurFecthedCode,false));
                            loopPos++;
            		}
            	}

               rsData.next();
            }
            // With any matches, the chosen row is selected and its code stored. Under DISPLAYALL
            // this ends the search with -1.
            if(loopPos>0)
            {
                if(firstPos<0)
                   firstPos=0;
                itemList.setSelectedIndex(firstPos);
                itemList.requestFocus();
                szCodeValue=getValueByString((String)itemList.getSelectedValue());
                if((nOption&DISPLAYALL)>0)
                  return -1;
            }
            else
            {
                if((nOption&ERRORCLEAR)==0)
                    szShortValue=szSaveShort;
                else
                   szShortValue="";
            }
            // When the match count is unchanged from the previous list, or exactly one row
            // matched, the result is settled. A last-level code returns -1. A non-last code under
            // MUSTLASTLEVEL either lists its descendants, in name mode, or on the first call
            // repeats the search once with an extra trailing wildcard; that retry is made with
            // nVal 1, so it does not recurse again.
            if((oldsize==loopPos&&loopPos>0)||loopPos==1)
            {
            	 if ((nStyle&MUSTLASTLEVEL)!=0&&!isLastLevel(szCodeValue))
            	 {
            	 	if((findFlag&1)>0)
            	 	{//该需求实现显示比指定代码长的所有代码名称数据项
            	 	   listModel.removeAllElements();
            	 	   // Descendants are found by locating the selected code and reading forward
            	 	   // while codes start with it, so the set must be ordered by code.
            	 	   DataRow dr=new DataRow(rsData,szCodeField);
            	 	   dr.setString(szCodeField,szCodeValue);
            	 	   if(rsData.locate(dr,32))
            	 	   {
            	 	   	  if(rsData.next())
            	 	   	  {
            	 	   	  	 loopPos=0;            	 	   	    	
            	 	   	     while (true)
            	 	   	     {
            	 	   	         szCurFecthedCode=rsData.getString(nCodeFld);
            	 	   	         if(szCurFecthedCode.startsWith(szCodeValue))
            	 	   	         {
            	 	   	         	szFullField=rsData.getString(nShortFld);
            	 	   	         	if (isAccept())
            	 	   	         	{//解决指定简码的组别，增加加上指定的组别名称
            	 	   	         		listModel.addElement("("+szFullField+")"+getCodeNameOnLevel(szCurFecthedCode,false));
                                        // Among descendants, the first one whose short value
                                        // equals the typed text is preselected. When the old
                                        // selection index matches a later one, that index wins.
                                        if (this.szCurValue.equalsIgnoreCase(szFullField))
                                        {
                                            if(firstPos<0)
                                                firstPos=loopPos;
                                            else
                                            	if (oldSel==loopPos)
                            	 			        firstPos=oldSel;
                            	 		}
                            	 		loopPos++;
            	 	   	             }
            	 	   	         }
            	 	   	         else
            	 	   	             break;
            	 	   	         if(!rsData.next())
            	 	   	            break;
            	 	   	     }
            	 	   	     if(loopPos> 0)
            	 	   	     {
            	 	   	     	itemList.setSelectedIndex(0);
                                itemList.requestFocus();            	 	   	     	
            	 	   	     }
            	 	   	  }   	 	   	  	 
            	 	   }
                   }
            	 	else if(nVal==0)                           
                        fillWhenShort(1,szShort+"*");
                    
                }
                else
                  loopPos=-1;
            }
            // The count of entries in the last list built, or -1 from the settled case, becomes
            // the return value.
            lvl=loopPos;
    }catch(Exception ex)
    {
        lvl=2;
    }
    bListchangeByMouse=true;
    return lvl;
  }

  public void setLevelLengthSql(String szSql)
  {
      szSelectLevel=szSql;
  }
  
  /**
   * Uses a leading '*', so lengths from the level table are added up: rows 2, 2, 3 give levelDeep
   * {2,4,7}.
   */
  public void setLvlLenBytablid(int ntblId)
  {
      szSelectLevel="*select codelen,levlid from codelevl where tblid="+ntblId+" and codelen>0 and levlid>0 order by levlid";
  }

  /**
   * Splits szDataSql once into the table part, the part before " order " and the order clause, so
   * filters can go in before the ordering; positions are found in a lowercased copy, and the split
   * strings keep the original case.
   */
  private void getSqlInfo()
  {
    if (szDataSql!=null&&this.szSqlTable==null)
    {
        String szOrgSql=szDataSql.replace('\t',' ');
        String szSql=szOrgSql.toLowerCase();
        int orderPos=szSql.lastIndexOf(" order ");
        int fromPos=szSql.lastIndexOf(" from ");
        int wherePos=szSql.lastIndexOf(" where ");
        // Without a where clause, the table part ends before the order clause. For "select a,b
        // from t where x=1 order by a", the table is "t", the prefix "select a,b from t where x=1"
        // and the suffix " order by a".
        if (wherePos<=0) wherePos=orderPos;
        if(wherePos>0&&wherePos>fromPos)
          szSqlTable=szOrgSql.substring(fromPos+6,wherePos);//fromPos to wherePos
        else
          szSqlTable=szOrgSql.substring(fromPos+6);
        if (orderPos>0&&orderPos>fromPos)
        {
            szPrixSql=szOrgSql.substring(0,orderPos);
            szAfterSql=szOrgSql.substring(orderPos);
        }
        else
        {
            szPrixSql=szOrgSql;
            szAfterSql="";
        }
    }
  }

  /**
   * Adds conditions to the parsed prefix, joining with " and " when a where clause exists.
   * getSqlInfo must have run first. For LIKE, '*' and '?' become '%' and '_', so
   * ("code","01*","like",4) gives " where code like '01%' and" a length test on the code column
   * that is <=4. An empty value or a lone "%" adds no test. Values for "=" are inserted unquoted,
   * so callers quote them.
   */
  private String getFilterString(String Fld,String szVal,String szOperator,int nLen)
  {
      String szWhere="";
      boolean bExisted=szPrixSql.toLowerCase().indexOf(" where ")>0;
      int nOLen=szOperator.length();
      if(nOLen>1&&szVal!=null)
      {
          szVal=szVal.replace('*','%');
          szVal=szVal.replace('?','_');
      }
      if(szVal.length()>0&&!szVal.equals("%"))
      {
          if(szOperator.equals("="))
          {
              szWhere+=(bExisted?" and ":" where ")+Fld+"="+szVal;
          }else
              szWhere+=(bExisted?" and ":" where ")+Fld+" like '"+szVal.replace("'","''")+"'";
          bExisted=true;
      }
      if(nLen>0)
          szWhere+=(bExisted?" and ":" where ")+JDBC.sqlNameLengthFunction()+"("+szCodeField+") <="+nLen;
      return szPrixSql+szWhere+szAfterSql;
  }

  /**
   * Fills levelDeep with ascending code lengths. It tries a configured or derived SQL query first,
   * then falls back to scanning the data set. Errors are printed to Message.out.
   */
  private void getLevelLength()
  {
      try 
      {
          // Without stepping, there is one level of length 1024, so every code counts as level 0.
          if ((nStyle&STEPBYSTEP)==0)
          {
          	levelDeep[0]=1024;
          	maxLevels=1;
          	return;
          }
         boolean bNeedFigure=true;	
          // With no filter and no configured query, a single-table data SQL gives "select
          // distinct" of the code length, using the data SQL's from and where parts, ordered by 1.
          if(getSelectFilter()==null&&this.szSelectLevel==null&&szDataSql!=null&&szCodeField!=null)
          {
              String szTableName=rsData.getTableName();
              if ( szTableName!=null)
               if (szTableName.indexOf(',')<0)
                 {
                  String szOrgSql=szDataSql.replace('\t',' ');
                  String szSql=szOrgSql.toLowerCase();
                  int orderPos=szSql.lastIndexOf(" order ");
                  int fromPos=szSql.lastIndexOf(" from ");
                  int wherePos=szSql.lastIndexOf(" where ");
                  // The from text is taken only to check for a comma, which marks a join; a join
                  // skips the derived query.
                  if (wherePos>fromPos&&wherePos<orderPos)
                      wherePos=orderPos;
                  String szTables;
                  if(wherePos>fromPos)
                     szTables=szSql.substring(fromPos+6,wherePos);//fromPos to wherePos
                  else
                    szTables=szSql.substring(fromPos);
                  if (szTables.indexOf(',')<0) //non cross table ;
                  {
                    szSelectLevel="select distinct "+JDBC.sqlNameLengthFunction()+"("+szCodeField+") ";
                    if (orderPos>fromPos)
                       szSelectLevel+=szOrgSql.substring(fromPos,orderPos);
                    else
                       szSelectLevel+=szOrgSql.substring(fromPos);
                    szSelectLevel+=" order by 1";
                  }
              }
          }

          if(getSelectFilter()==null&&this.szSelectLevel!=null)
          {
              try
              {
                  boolean bCumulateLen=(szSelectLevel.charAt(0)=='*');//累计总的长度
                  String szsql=bCumulateLen?szSelectLevel.substring(1):szSelectLevel;
                  // The first column of each result row must be a Number. At most 16 lengths are
                  // read, and -1 ends the list when there are fewer.
                  Object rets[][]=JDBC.sqlSelect3(szsql);
                  if(rets!=null&&rets.length>0)
                  {
                      int i=0;
                      for (i=0;i<16&&i < rets.length;i++)
                      {
                          levelDeep[i]=((Number)rets[ i ][ 0 ]).intValue();
                          if(bCumulateLen&&i>0)
                            levelDeep[i]+=levelDeep[i-1];
                      }
                      if(i< 16)
                        levelDeep[i]=-1;
                      maxLevels=i;
                      bNeedFigure=false;
                  }
              }
              catch(Exception ex){}
          }

         // The scan collects each distinct length of accepted codes. For example, codes "01",
         // "0101", "02", "010101" give levelDeep {2,4,6} after sorting, with maxLevels 3.
         if(bNeedFigure)//未获取对应的码长的配置表然后计算
         {
              int nLen;
              rsData.first();
              do{
                  szCurFecthedCode=rsData.getString(nCodeFld);
                  if(isAccept())
                  {
	                  nLen=szCurFecthedCode.length();
	                  boolean bExisted=false;
	                  int n=-1;
	                  for (int j=0;j<levelDeep.length;j++)
	                  {
	                      if (levelDeep[j]<0) break;
	                      n=j;
	                      if (nLen==levelDeep[j])
	                      {
	                          bExisted=true;
	                          break;
	                      }
	                  }
	                  n++;
	                  if (!bExisted&&n<levelDeep.length)
	                  {
	                      levelDeep[n]=nLen;
	                      maxLevels=n+1;
	                  }
                  }
              } while(rsData.next());
              Utilities.sort(levelDeep,0,maxLevels,true);
          }
      }catch(Exception ex)
      {
          ex.printStackTrace(Message.out);
      }
  }

  private void emptyLevelBuffer()
  {
      if(szLevelValue == null)
         return;
      for(int i = 0; i < szLevelValue.length; i++)
          szLevelValue[i] = "";
  }

  /**
   * Builds the list for level nVal and returns the entry count, or -1 when exactly one code is
   * left or after an exception. An nVal outside 0..15 only sets curLevel to 1 and returns 0,
   * leaving the list as it is; doAidInput passes -1 when FIRSTDISPLAY is off.
   */
  private int fillValueList(int nVal)
  {
      int lvl=1;
      try
      {
          String szNow;
          int count=0,nSel=0;
          int nLen1;
          szNameValue="";
          // Level lengths are computed lazily at level 0, or when a refigure was requested.
          if(nVal <= 0 && (levelDeep[0]<0 || bReFigureLength))
          {
              bReFigureLength=false;
              getLevelLength();
          }

          if(nVal >= 0 && nVal < 16) {
              curLevel = nVal;
              findFlag=(flagVector==null?0:getValueOfCheckBox(flagVector));

              // In code mode without DISPLAYALL, the level comes from the typed length: the first
              // level whose length is greater than it. With levelDeep {2,4,6}, "00" gives level 1,
              // so codes matching "00*" of length 4 are listed. All other cases go to
              // fillWhenShort.
              if ((nOption&DISPLAYALL)<=0&&mode<=0)
              {
                  int nValLen=0;
                  nValLen=szCurValue!=null?szCurValue.length():0;
                  for (int i=0;i<this.maxLevels;i++)//
                  {
                      nVal=i;
                      if (nValLen<levelDeep[i]) break;
                  }
                  curLevel=nVal;
                  if(this.curLevel==0)
                      this.emptyLevelBuffer();
                  nLen1=-1;
                  szNow=szCurValue+"*";
                  // With LARGEDATA, the SQL is reopened for the prefix. An empty input is limited
                  // to first-level length, and STANDARDSTEP limits rows to the current level's
                  // length.
                  if((nStyle&LARGEDATA)>0)
                  {
                      if(nValLen==0)
                         nLen1=levelDeep[0];
                      else
                      if((nStyle&STANDARDSTEP)>0)
                         nLen1=levelDeep[curLevel];
                      String szsql=getFilterString(szCodeField,szNow,"like",nLen1);
                      rsData=openQryData(null,szsql,rsData);
                  }
                  if(nVal>=maxLevels)
                  {//如果最后一级则应作代码查找情况
                      return -1;
                  }
                  nSel = itemList.getSelectedIndex();
                  boolean bFoundLevelCode=false;
                  int nCompareChars=0;
                  Vector sVec=null;
                  String szExistCode=null;
                  if(this.szCurValue!=null)
                  {
                    if (nVal>0)
                       szExistCode=szCurValue.substring(0,levelDeep[nVal-1]);
                    else
                       szExistCode=szCurValue;
                  }
                  // Scanning starts at the parent prefix's row when that row exists, otherwise at
                  // the first row. The scan stops at the first non-matching row after a match, so
                  // the set must be ordered by code.
                  if (szExistCode!=null)
                  {
                      DataRow dr=new DataRow(rsData,this.szCodeField);
                      dr.setString(szCodeField,szExistCode);
                      if(rsData.locate(dr,32))
                      {
                        bFoundLevelCode=true;
                      }
                  }

                  if(!bFoundLevelCode)
                     rsData.first();
                  sVec=new Vector();
                  boolean bMultiFirst=true;
                  String szOneOnly=null;
                  nCompareChars=szNow.length()-1;
                  boolean bFirstLevelEntered=false;
                  int nStepLen=levelDeep[nVal ];
                  int nLoop=0;
                  while(rsData.inBounds())
                  {
                      szCurFecthedCode= rsData.getString(nCodeFld);
                      if(isAccept())
                      {
                          if (Utilities.like(szCurFecthedCode,szNow,true))
                          {
                              bFirstLevelEntered=true;
                              nLen1=szCurFecthedCode.length();
                              // A code exactly as long as the typed text is kept as szOneOnly. Any
                              // longer match clears bMultiFirst, so a typed complete code with no
                              // children ends up as the only entry.
                              if(nLen1==nCompareChars)
                                  szOneOnly=getCodeNameOnLevel(szCurFecthedCode,false);
                              else if(nLen1>nCompareChars)
                                  bMultiFirst=false;
                              boolean bCanAppend=false;
                              nLen1=szCurFecthedCode.length();
                              // With stepping, only codes of the step length are listed, except
                              // that a longer first match is accepted and becomes the step length.
                              // For example, with step 4, a first match "001201" sets the step to
                              // 6 for that level.
                              if((nStyle&STEPBYSTEP)==0)
                                   bCanAppend=true;
                              else
                              if (nLen1==nStepLen)
                                   bCanAppend=true;
                              else if(nLen1>nStepLen&&0==nLoop)
                                   bCanAppend=true;
                              if(bCanAppend)
                              {
                                  if(nLen1!=nStepLen)
                                     nStepLen=nLen1;
                                  String szCode=getCodeNameOnLevel(szCurFecthedCode,false);
                                  sVec.addElement(szCode);
                                  nLoop++;
                              }
                          }
                          else
                              if(bFirstLevelEntered)
                                  break;
                       }
                       rsData.next();
                  }
                  count=sVec.size();
                  // Without stepping, a result the same size as the shown list and starting with
                  // the same entry counts as already chosen, which lets szOneOnly finish the
                  // dialog.
                  if (count>0&&(nStyle&STEPBYSTEP)==0)
                  {  //"001*" -> "001101";"001*" ->001"
                       if(count==listModel.size())
                       {
                            String szOlder=(String)listModel.getElementAt(0);
                            String szNewer=(String)sVec.elementAt(0);
                            if(szOlder.equals(szNewer))
                               bMultiFirst=true;
                       }
                  }
                  listModel.removeAllElements();
                  // Returning -1 here tells OnNext that a single exact code was reached.
                  if(bMultiFirst&&szOneOnly!=null){
                     listModel.addElement(szOneOnly);
                     itemList.setSelectedIndex(0);
                     count=-1;
                     itemList.requestFocus();
                  }
                  else
                  if(count>0)
                  {
                      for(Enumeration e=sVec.elements();e.hasMoreElements();)
                          listModel.addElement(e.nextElement());
                      nSel=0;
                      // The entry whose code part, before ':', equals szPreSelValue is
                      // preselected; otherwise the first entry is.
                      if(szPreSelValue!=null)
                      {
                          int iSeq=0;
                          for (Enumeration e=sVec.elements();e.hasMoreElements() ; )
                          {
                            szCurFecthedCode=(String)e.nextElement();
                            int nSplitPos=szCurFecthedCode.indexOf(':');
                            if(nSplitPos>0)
                              szCurFecthedCode=szCurFecthedCode.substring(0,nSplitPos);
                            if (szCurFecthedCode.equals(szPreSelValue))
                            {
                                nSel=iSeq;
                                break;
                            }
                            iSeq++;
                          }
                      }

                  }
                  else
                    curLevel=0;
                  // Skipped when count is -1 or 0, since the single-entry case has already
                  // selected its row.
                  if(nSel >= 0 && nSel < count)
                  {
                      itemList.setSelectedIndex(nSel);
                      itemList.requestFocus();
                  }
                  sVec.removeAllElements();
                  lvl=count;
              } else
                    lvl=fillWhenShort(0,this.szCurValue);//处理短码,能否模式，短码只从第一项的匹配开始
          } else
          {
              curLevel=1;
              lvl=0;
          }
      } catch(Exception ex)
      {
          ex.printStackTrace(Message.out);
          lvl=-1;
      }
      return lvl;
  }

  /**
   * A code at least as long as the deepest level is final. Otherwise the code is located, and it
   * is final when no accepted row follows it or the next accepted code does not extend it. With
   * levelDeep {2,4,6}, "0012" followed by "001201" is not final. Moves the cursor and overwrites
   * szCurFecthedCode, and returns false when the code is not found.
   */
  boolean isLastLevel(String szVal)
  {
      if(szVal==null)
          return false;
      if(levelDeep[maxLevels-1]>0)
      {
          if (szVal.length()>=this.levelDeep[maxLevels-1])
              return true;
      }
      try{
          DataRow dr=new DataRow(rsData,this.szCodeField);
          dr.setString(szCodeField,szVal);
          if(rsData.locate(dr,32))
          {
              boolean bFound=false;
              szCurFecthedCode=null;
              while (rsData.next())
              {
                  szCurFecthedCode=rsData.getString(nCodeFld);
                  if (this.isAccept())
                  {
                      bFound=true;
                      break;
                  }
            }
            // 后面没有可接受的代码，或下一个代码不属于该代码时为最后一级
            if(bFound)
                return !szCurFecthedCode.startsWith(szVal);
            return true;
         }
      } catch(Exception ex)
      {
      }
      return false;
  }

  /**
   * With DISPLAYNAME, returns "code:name" trimmed, for example "0012:North"; otherwise the code
   * unchanged. Without bQuery, the name comes from the current row, so the caller must be
   * positioned on it. With bQuery, an unlocated code, or any exception, gives "code:" with an
   * empty name.
   */
  String getCodeNameOnLevel(String szValue,boolean bQuery)
  {
      if((nStyle&DISPLAYNAME)!=0 && rsData != null)
      try
      {
        if(bQuery)
         {
            bQuery=false;
            DataRow dr=new DataRow(rsData,this.szCodeField);
            dr.setString(szCodeField,szValue);
            boolean bLocated=rsData.locate(dr,32);
            if(!bLocated)
            {
                bQuery=true;
                szValue+=":";
            }
         }
        if(!bQuery)
            szValue=szValue+":"+rsData.getString(nNameFld).trim();
      }
      catch(Exception e)
      {
        szValue+=":";
      }
      return szValue;
  }

  /**
   * Reverses the list entry format. In mode 1, a leading "(short)" is cut using bracket nesting,
   * and the short value is stored, or the name after ':' in name search, for preselection. Then
   * ":name" is split off into szNameValue. For "(ab)0012:North" it returns "0012", with
   * szShortValue "ab" and szNameValue "North".
   */
  String getValueByString(String Val)
  {
     String szRet=Val;
     if(mode>0&&szRet!=null&&szRet.charAt(0)=='(')
     {
         int openCount=1;
         int closeIdx=0;
         for(int i=1;i<szRet.length();i++)
         {
             char ch=szRet.charAt(i);
             if(ch=='(') openCount++;
             else
                 if(ch==')') openCount--;
             if(openCount==0)
             {
                 closeIdx=i;
                 break;
             }
         }
         if(closeIdx>0)
         {
             szShortValue=szRet.substring(1,closeIdx);
             if ((findFlag&1)>0)
             {
                 szShortValue=szRet.substring(closeIdx+1);
                 int nPos=this.szShortValue.indexOf(':');
                 if(nPos>0)
                   szShortValue=szShortValue.substring(nPos+1);
             }
             else
                 szShortValue=szRet.substring(1,closeIdx);
             szPreSelValue=szShortValue;
             szRet=szRet.substring(closeIdx+1);
         }
     }
     szNameValue="";
     if(szRet!=null&&(nStyle&DISPLAYNAME)>0)
     {
       int nPos=szRet.indexOf(':');
       if(nPos>=0)
       {
           szNameValue=szRet.substring(nPos+1);
           szRet=szRet.substring(0,nPos);
       }
   }
   return szRet;
  }

  /**
   * By default only the code is returned. With RETNAME or RETFULLNAME, the code appears only when
   * RETCODE is also set, joined by ':'. The full name takes precedence over the name.
   * RETCODE|RETNAME gives "0012:North".
   */
  private String getReturnValue()
  {
      String szRet="";
      if((nStyle&(RETNAME|RETFULLNAME))==0)
          szRet=szCodeValue;
      else
      {
        if((nStyle&RETCODE)>0)
          szRet=szCodeValue;
        if((nStyle&RETFULLNAME)>0)
        {
            if(szRet.length()>0)
               szRet+=":";
            String szFullName=JDBC.getFullName(rsData,this.szCodeValue,szCodeField,szNameField);
            if(szFullName!=null)
                szRet+=szFullName;
        }
        else
        if((nStyle&RETNAME)>0)
        {
            if(szRet.length()>0)
               szRet+=":";
            szRet+=szNameValue;
        }
      }
      return szRet;
  }

  /**
   * Runs the code-level mode with no parent component, using the caption as the preset value.
   */
  public String getSelectCode(String szCaption)
  {
    return doAidInput(null,szCaption,0);
  }

  /**
   * Opens the query on the default connection and returns null if it could not be opened.
   */
  public static SelectCodeDialog newSelectCodeDialog(String szSql)
  {
      SelectCodeDialog dlg=new SelectCodeDialog(szSql);
      // nStyle is still 0 here, so the query opens at once and is marked auto-closed for
      // forceFreeAll.
      dlg.setQuerySql(null, szSql);
      if (dlg.rsData!=null&&dlg.rsData.isOpen())
        return dlg;
      else return null;
  }

  /**
   * Returns null when the given set is not open.
   */
  public static SelectCodeDialog newSelectCodeDialog(DataSet dSet)
  {
      SelectCodeDialog dlg=new SelectCodeDialog(dSet);
      if (dlg.rsData.isOpen())
        return dlg;
      else return null;
  }

  /**
   * Loads the array into an in-memory set of string columns c0..cN-1 with width 16, taking the
   * column count from the first row. Null cells are left unset. Sorting on c0 gives the code order
   * that the level scans depend on. Any exception returns null.
   */
  public static SelectCodeDialog newSelectCodeDialog(Object[][] rets,boolean bSort)
  {
      if(rets==null||rets.length==0)
        return null;
      TableDataSet tDSet=new TableDataSet();
      int nCols=rets[0].length;

      try{
          for(int i=0;i<nCols;i++)
            tDSet.addColumn("c"+i,16);
          if(bSort)
              tDSet.setSort(new SortDescriptor(new String[]{"c0"}));
          tDSet.open();
          for(int i=0;i<rets.length;i++)
          {
            tDSet.insertRow(false);
            for(int j=0;j<nCols;j++)
            {
                if (rets[i][j]!=null)
                    tDSet.setString(j,rets[i][j]+"");
            }
          }
          return new SelectCodeDialog(tDSet);
      }
      catch(Exception ex)
      {
          return null;
      }
  }

  
  /**
   * Runs one picking session and returns getReturnValue() when the dialog result is 0 or 1. It
   * returns null otherwise, or when the data set exists but is not open.
   */
  public String doAidInput(Component ct,String szPrompt,int mode)
  {
    if(!this.bInitial)
      initial();
    if(rsData == null)
        setQuerySql(m_con, szDataSql);
    if(!bAdujust)
      reAdujust(rsData);
    // An application option value of 0 sets findFlag to 3 and 1 sets it to 2; any other value
    // keeps the current findFlag.
    int nFindFlag=MainApp.getAppIntOption(90,100);
    if (nFindFlag==0)
        this.findFlag=3;
    else if(nFindFlag==1)
        this.findFlag=2;
    if(this.flagVector!=null)
    	this.setValueOfCheckBox(flagVector,findFlag);
    if((nStyle&ALWAYSRELOAD)>0)
      reloadData();
    this.bReFigureLength=bFireFigLength;
    szCodeValue=szShortValue=szCurValue="";
    // A preset value loses a trailing '%' or '*' and anything from the first ':', so "0012:North*"
    // becomes "0012". In mode 1, a one-character preset also becomes the short value.
    if ((nOption&DISPLAYALL)==0&&szPrompt!=null)
    {
        int nLen=szPrompt.length();
        if (nLen>0)
          if (szPrompt.charAt(nLen-1)=='%'
            ||szPrompt.charAt(nLen-1)=='*')
            szPrompt=szPrompt.substring(0,nLen-1);
        nLen=szPrompt.indexOf(':');
        if(nLen>0)//当分级码显示的是最后一级是全名显示时，只保留简码
        {
            szPrompt=szPrompt.substring(0,nLen);
        }
        if((nOption&FIRSTCODENULL)==0)
           szCodeValue=szCurValue=szPrompt;
        if(mode==1&&szPrompt!=null)
        {
            if(szPrompt.length()==1)
                szShortValue=szPrompt;
        }
    }
    codeField.setText(szCurValue);
    this.mode=mode;
    if( rsData == null || rsData.isOpen() )
       {
          if( dialogParent == null )
              createDialogParent(ct,this.szWndCaption,exitOptions);
            emptyLevelBuffer();
            bFirstChangeData=true;
            listModel.removeAllElements();
            int nVal=-1;
            // With FIRSTDISPLAY, level 0 is listed at once; otherwise the -1 argument leaves the
            // list empty until input.
            if ((nOption&FIRSTDISPLAY)>0&&(mode==0||mode==1&&(nStyle&LARGEDATA)==0))
                nVal=0;
            fillValueList(nVal);
           UpdateData(false);
           this.flagPanel.setVisible(mode==1&&(nOption&DISPLAYALL)==0);
           int result=doShowDialog(this.codeField);//在成功情况下，返回YES或NO对应为0，1的值，
           if(result==0||result==1) 
             return getReturnValue();
       }
    return null;
  }

  public void freeAll()
  {
        forceFreeAll(true);
  }

  /**
   * Always clears the filters. When forced, or when the set was opened by setQuerySql without
   * LARGEDATA, it also nulls the level arrays and closes the set and, for query sets, its
   * statement. Close errors are ignored.
   */
  public void forceFreeAll(boolean nFlags)
  {
      filterVec.removeAllElements();
      if(nFlags||(rsData != null && bAutoClosed))
      {
        levelDeep = null;
        szLevelValue = null;
        try
        {
            rsData.close();
            if(rsData instanceof QueryDataSet)
              ((QueryDataSet) rsData).closeStatement();
        } catch(Exception ex) {}
      }

  }

  /**
   * Releases only what setQuerySql opened, and does not force the release.
   */
  protected void finalize() throws Throwable
  {
      forceFreeAll(false);
  }

  /**
   * Replaces any filters with SelectDlgFilter, which accepts only codes followed by an extension
   * of themselves.
   */
  public void setLastseclevel()
  {
      this.setSelectFilter(new SelectDlgFilter());
  }

  public void setFilterCase(int nCase)
  {
      filterCase=nCase;
  }

  public int getFilterCase()
  {
      return filterCase;
  }

  /**
   * Passing null leaves no filters and clears firstFilter.
   */
  public void setSelectFilter(SelectFilter selFilter)
  {
      filterVec.removeAllElements();
      if (selFilter!=null)
        filterVec.addElement(selFilter);
      firstFilter=filterVec.size()!=1?null:(SelectFilter)filterVec.elementAt(0);
  }

  public void addSelectFilter(SelectFilter selFilter)
  {
      if(selFilter!=null)
        filterVec.addElement(selFilter);
      firstFilter=filterVec.size()!=1?null:(SelectFilter)filterVec.elementAt(0);
  }

  public void removeAllFilter()
  {
      filterVec.removeAllElements();
      firstFilter=null;
  }

  /**
   * Removal is by identity, and only the first matching reference is removed.
   */
  public void removeFilter(SelectFilter selFilter)
  {
      for (int i=0;i<filterVec.size();i++)
      {
          if (selFilter==filterVec.elementAt(i))
          {
            filterVec.remove(i);
            break;
          }
      }
      firstFilter=this.getSelectFilter();
  }

  public boolean isFilterIn(SelectFilter selFilter)
  {
      return filterVec.contains(selFilter);
  }

  /**
   * Matches the exact runtime class; subclasses are not returned.
   */
  public SelectFilter getFilterByClass(Class Filterclass)
  {
      for (int i=0;i<filterVec.size();i++)
      {
          SelectFilter sf=(SelectFilter)filterVec.elementAt(i);
          if (Filterclass.equals(sf.getClass()))
            return sf;
      }
      return null;
  }

  public SelectFilter getSelectFilter()
  {
      return filterVec.size()==0?null:(SelectFilter)filterVec.elementAt(0);
  }

  public Vector getSelectFilterVec()
  {
      return filterVec;
  }

  /**
   * accept is called with the data set cursor on the candidate row and szCurFecthedCode holding
   * its code; a filter that moves the cursor must restore it.
   */
  public interface SelectFilter
  {
      boolean accept(SelectCodeDialog dialog);
  }

  /**
   * Peeks at the next row and steps back with prior. It accepts when the next code starts with the
   * candidate's code, rejects the last row, and returns false on any exception.
   */
  public static class SelectDlgFilter implements SelectFilter
  {
      public boolean accept(SelectCodeDialog dialog)
      {
          DataSet dSet=dialog.getDataset();
          try
          {
              boolean bExisted=dSet.next();
              if (!bExisted) return false;
              String szItem=dSet.getString(dialog.nCodeFld);
              dSet.prior();
              return szItem.startsWith(dialog.szCurFecthedCode);
          } catch(Exception e)
          {
              return false;
          }
      }
  }

  /**
   * Every filter must accept; with no filters, every row is accepted.
   */
  private boolean isAccept()
  {
      if(firstFilter!=null)
          return firstFilter.accept(this);
      switch (this.filterVec.size())
      {
      case 0:
          return true;
      case 1:
          return ((SelectFilter)filterVec.elementAt(0)).accept(this);
          default:
              for (int i=0;i<filterVec.size();i++)
              {
                  SelectFilter sf=(SelectFilter)filterVec.elementAt(i);
                  if(!sf.accept(this))
                    return false;
              }
              return true;
      }
  }

  /**
   * Without a loaded set but with a code index, it runs a direct select on the parsed table,
   * doubling single quotes in the code. Otherwise it opens and resolves the set, then locates the
   * code. Returns null when the code is not found or on any error.
   */
  public String getNameByCode(Object objCode)
  {
      if(objCode==null) return null;
      if(rsData==null&&nCodeFld>=0)
      {
          if(szSqlTable==null)
              getSqlInfo();
          String szsql="select "+this.szNameField+" from "+szSqlTable+" where "+szCodeField+"='"+String.valueOf(objCode).replace("'","''")+"'";
          try
          {
              return JDBC.sqlSelectString(this.m_con,szsql);
          }catch (Exception e)
          {
              return null;
          }
      }
        if(!this.bInitial)
          initial();
        if(rsData==null)
          setQuerySql(m_con, szDataSql);
        if(rsData==null)
          return null;
        if(!bAdujust)
          reAdujust(rsData);
        try
        {
            if(locateRow==null)
                locateRow=new DataRow(rsData,this.szCodeField);
            locateRow.setString(szCodeField,objCode.toString());
            if(szNameField!=null&&rsData.locate(locateRow,32))
                return rsData.getString(szNameField);
            else return null;
        }catch(Exception ex)
        {
            return null;
        }
      }
      
    /**
     * Copies columns 0 and 1 of every row as strings, whatever the configured field indexes are.
     * This moves the cursor, and any error returns null.
     */
    public Object[][] getCodeNameAsArray()
    {
        if(this.rsData==null) return null;
        try{
           Object[][] rets=new Object[this.rsData.getRowCount()][2];
           for(int n=0;n<rsData.getRowCount();n++)
           {
               rsData.goToRow(n);
               rets[n][0]=rsData.getString(0);
               rets[n][1]=rsData.getString(1);
           }
           return rets;
       }catch(Exception ex)
       {
           return null;
       }
    }
}
