/*
 * Builds the application's icon toolbar from comma-separated lists in the app properties and
 * passes its record commands to whichever DataSetAccess is currently attached.
 * addToolBarIConButtons creates the buttons in order, turns "_" entries into gaps and sends dotted
 * commands to the main frame's menu adapter. addDatasetButtons then finds the record buttons by
 * action command, keeps them in fields and makes this toolbar their listener. setDataSetAccess
 * swaps the attached access on and off the buttons as a listener, and
 * updateDatasetButtonEnabledState then shows, hides, enables or disables each button from that
 * access's state. actionPerformed maps a click back to the access by comparing its source with the
 * stored button fields, and the static helpers act on MainFrame.toolBar, doing nothing or
 * returning null when it is absent.
 */
package quararo;

import com.borland.dx.dataset.DataSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

import melrarix.table.DataSetAccess;
import melrarix.util.Calculator;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class AppToolBar extends JToolBar implements ActionListener
{
    /**
     * addDatasetButtons sets each of these to the toolbar button with the matching action command,
     * or to null when none is configured; actionPerformed and updateDatasetButtonEnabledState use
     * them by identity.
     */
    JButton saveButton;
    JButton findButton;
    JButton printButton;
    JButton firstButton;
    JButton priorButton;
    JButton nextButton;
    JButton lastButton;
    JButton lastaddButton;
    JButton insertButton;
    JButton deleteButton;
    JButton postButton;
    JButton cancelButton;
    JButton refreshButton;
    JButton dittoButton;
    JButton copyButton;
    JButton pasteButton;
    JButton cutButton;
    JButton calcButton;
    /**
     * Holds every dataset button found so far, up to 18 slots; nDatasetButton counts the filled
     * slots and is never reset, so each addDatasetButtons call appends up to 17 more.
     */
    JButton[] allDatasetButton = new JButton[18];
    int nDatasetButton = 0;
    /**
     * When true, any JIconButton without a real action listener is hidden; when false, only
     * buttons whose command fails isCommandValidate are hidden, and the rest are greyed out
     * instead.
     */
    boolean bHideCmdButWhenDisabled;
    /**
     * Extra commands, set by setExtraDatasetCmds, that isCommandValidate accepts besides the fixed
     * list; null means none.
     */
    String[] extDatasetCmds;
    /**
     * Comma-wrapped list of accepted commands, built on first use by isCommandValidate.
     */
    String fixedDatasetCmds;
    public static final class JIconButton extends JButton implements MouseListener
    {
        private Border borderOut;
        private Border borderIn;
        private Border borderPressed;
        final AppToolBar owner;

        /**
         * Decides visibility and enabled state from the button's own action listeners.
         * listenerList stores class and listener in pairs, so the loop steps by two and checks the
         * listener slot. The owner toolbar counts only while it has a DataSetAccess; any other
         * ActionListener, such as the menu adapter or the attached access, counts at once.
         */
        public void setVisible()
        {
            boolean bEnabled = false;
            Object[] allListeners = listenerList.getListenerList();
            for (int i=0; i<allListeners.length; i+=2)
                if ((allListeners[i+1] != null) && (allListeners[i+1] instanceof ActionListener) &&
                (allListeners[i+1] != owner || owner.dataSetAccess != null))
            {
                bEnabled = true;
                break;
            }
            // Hidden-when-disabled mode and unrecognised commands both tie visibility to the
            // listener check; a recognised command in the other mode stays visible once shown and
            // is only disabled.
            if (owner.bHideCmdButWhenDisabled)
                setVisible(bEnabled);
            else if (!owner.isCommandValidate(getActionCommand()))
                setVisible(bEnabled);
            else
            {
                if (bEnabled && !isVisible())
                    setVisible(true);
                setEnabled(bEnabled);
            }
        }
        /**
         * Lets the attached DataSetAccess supply a tip for this button's command; a null answer,
         * or no access, falls back to the tip set on the button.
         */
        public String getToolTipText()
        {
            if (owner.dataSetAccess != null)
            {
                String tiptext = owner.dataSetAccess.getToolBarTipText(getActionCommand());
                if (tiptext != null)
                    return tiptext;
            }
            return super.getToolTipText();
        };
        public JIconButton(AppToolBar owner, String toolbarIconResource)
        {
            this.owner = owner;
            // Flat padding when idle, raised (white top-left, gray bottom-right) on hover and
            // sunken while pressed; the mouse listener methods below swap between them.
            borderOut = BorderFactory.createEmptyBorder(1,1,1,1);
            borderIn = new UpBorder(owner);
            borderPressed = new DownBorder(owner);
            try
            {
                // A missing or unreadable icon is ignored, leaving the button without an icon.
                this.setIcon(Utilities.createImageIconFromResource(toolbarIconResource));
            }
            catch (Exception e) { }
            this.addMouseListener(this);
            // Starts with no border at all; the first mouse exit sets the flat one.
            setBorder(null);
            // Minimum, preferred and maximum are all 24x24, so every button takes the same slot
            // whatever its icon size.
            this.setMinimumSize(Dimension_24X24);
            this.setPreferredSize(Dimension_24X24);
            this.setMaximumSize(Dimension_24X24);
            // Hints Swing not to move keyboard focus to the button when it is clicked.
            this.setRequestFocusEnabled(false);
        }
        public void mouseEntered(MouseEvent e)
        {
            // Disabled buttons get no hover or press feedback.
            if (isEnabled())
                setBorder(borderIn);
        }
        public void mouseExited(MouseEvent e)
        {
            setBorder(borderOut);
        }
        public void mousePressed(MouseEvent e)
        {
            if (isEnabled())
                setBorder(borderPressed);
        }
        public void mouseReleased(MouseEvent e)
        {
            // Keeps the raised look only if the release point lies within getBounds() and the
            // button is still enabled; otherwise it returns to flat.
            if (getBounds().contains(e.getX(), e.getY()) && isEnabled())
                setBorder(borderIn);
            else
                setBorder(borderOut);
        }
        public void mouseClicked(MouseEvent e){}
    }
    /**
     * Null entries, for commands not configured, are skipped. Each recorded button also gets this
     * toolbar as a listener, which setVisible counts once a DataSetAccess is attached.
     */
    private void addDatasetButton(JButton button)
    {
        if (button != null)
        {
            allDatasetButton[nDatasetButton++] = button;
            button.addActionListener(this);
        }
    }
    public AppToolBar()
    {
        // Defaults to building the configured buttons and hiding those with no real listener.
        this(true,true);
    }
    public AppToolBar(boolean withButtons, boolean bHideCmdButWhenDisabled)
    {
        super();
        this.bHideCmdButWhenDisabled = bHideCmdButWhenDisabled;
        if (withButtons)
        {
            // The three properties are parallel comma-separated lists: entry i of each gives the
            // icon, command and tip of button i.
            String[] toolbarIconNames = Utilities.splitString(MainFrame.getAppProperty("ToolbarIconResource"),',');
            String[] toolbarCmds = Utilities.splitString(MainFrame.getAppProperty("ToolbarActionCommand"),',');
            String[] toolbarTips = Utilities.splitString(MainFrame.getAppProperty("ToolbarTipText"),',');
            addToolBarIConButtons(0,toolbarIconNames,toolbarCmds,toolbarTips,null);
            // The configured calculator button gets this toolbar as a listener, so a click opens
            // the calculator.
            calcButton = findButtonByActionCommand("melrarix.util.Calculator.showCalculatorDialog");
            if (calcButton != null)
            {
                calcButton.addActionListener(this);
                // actionPerformed tests for this new command, so after the rename this button can
                // no longer be found by its configured command.
                calcButton.setActionCommand("calculator");
            }
            // Must run after the buttons exist, since it looks them up by action command.
            addDatasetButtons();
        }
    }
    /**
     * Builds a reduced toolbar: an optional calculator button, then the configured buttons from
     * position index on.
     */
    public void addOnlyDatasetBut(int index, boolean addCalcBtn)
    {
        if (addCalcBtn)
        {
            // 第一步：加入计算器按钮
            JButton[] btns = addToolBarIConButtons(0,new String[] { "res/icon16_calculator.jpg" },
                    new String[] { "melrarix.util.Calculator.showCalculatorDialog" },
                    new String[] { "计算器" },null);
            // calcButton gets this toolbar as a listener here, so a click opens the calculator.
            calcButton = btns[0];
            calcButton.addActionListener(this);
            calcButton.setActionCommand("calculator");
        }
        // A negative index skips the first four configured entries; e.g. with ten entries, entries
        // 4 to 9 are added.
        if (index < 0)
            index = 4;
        // 第二步：加入指定工具条
        String[] toolbarIconNames = Utilities.splitString(MainFrame.getAppProperty("ToolbarIconResource"),',');
        String[] toolbarCmds = Utilities.splitString(MainFrame.getAppProperty("ToolbarActionCommand"),',');
        String[] toolbarTips = Utilities.splitString(MainFrame.getAppProperty("ToolbarTipText"),',');
        addToolBarIConButtons(index,toolbarIconNames,toolbarCmds,toolbarTips,null);
        addDatasetButtons();
    }
    /**
     * Looks up each record command in a fixed order, stores the button in its field and registers
     * it, then refreshes visibility so buttons without a listener follow bHideCmdButWhenDisabled.
     */
    public void addDatasetButtons()
    {
        saveButton = findButtonByActionCommand("save");
        addDatasetButton(saveButton);
        findButton = findButtonByActionCommand("find");
        addDatasetButton(findButton);
        firstButton = findButtonByActionCommand("first");
        addDatasetButton(firstButton);
        priorButton = findButtonByActionCommand("prev");
        addDatasetButton(priorButton);
        nextButton = findButtonByActionCommand("next");
        addDatasetButton(nextButton);
        lastButton = findButtonByActionCommand("last");
        addDatasetButton(lastButton);
        lastaddButton = findButtonByActionCommand("lastadd");
        addDatasetButton(lastaddButton);
        insertButton = findButtonByActionCommand("insert");
        addDatasetButton(insertButton);
        deleteButton = findButtonByActionCommand("delete");
        addDatasetButton(deleteButton);
        dittoButton = findButtonByActionCommand("ditto");
        addDatasetButton(dittoButton);
        postButton = findButtonByActionCommand("post");
        addDatasetButton(postButton);
        refreshButton = findButtonByActionCommand("refresh");
        addDatasetButton(refreshButton);
        cancelButton = findButtonByActionCommand("cancel");
        addDatasetButton(cancelButton);
        printButton = findButtonByActionCommand("print");
        addDatasetButton(printButton);
        copyButton = findButtonByActionCommand("copy");
        addDatasetButton(copyButton);
        cutButton = findButtonByActionCommand("cut");
        addDatasetButton(cutButton);
        pasteButton = findButtonByActionCommand("paste");
        addDatasetButton(pasteButton);
        updateToolbarButtonVisible();
    }
    public JButton findButtonByActionCommand(String buttonActionCommand)
    {
        Component[] comps = getComponents();
        for (int i=0; i<comps.length; i++)
        {
            // Matching is exact and case-sensitive. The first match in component order wins, and a
            // button with a null action command is skipped.
            if ((comps[i] != null) && (comps[i] instanceof JButton) &&
            (((JButton)comps[i]).getActionCommand() != null) &&
            (((JButton)comps[i]).getActionCommand().equals(buttonActionCommand)))
                return (JButton)comps[i];
        }
        return null;
    }
    /**
     * Static lookup on the main frame's toolbar; null when there is no toolbar or no button
     * carries the command.
     */
    public static final JButton findToolbarButtonByActionCommand(String cmd)
    {
        return MainFrame.toolBar == null? null: MainFrame.toolBar.findButtonByActionCommand(cmd);
    }
    public void updateToolbarButtonVisible()
    {
        updateToolbarButtonVisible(this);
    }
    public void setExtraDatasetCmds(String[] cmds)
    {
        extDatasetCmds = cmds;
    }
    /**
     * Accepts a command that is in the fixed list or equals an entry of extDatasetCmds; null is
     * never accepted.
     */
    boolean isCommandValidate(String cmd)
    {
        if (cmd == null)
            return false;
        if (fixedDatasetCmds == null)
            fixedDatasetCmds = ",h9soft.app.MainApp.open,h9soft.app.MainApp.about,=h9soft.app.MainApp.contextHelp,"+
                    "h9soft.util.Calculator.showCalculatorDialog,save,find,print,copy,cut,paste,"+
                    "first,prev,next,last,lastadd,insert,delete,post,refresh,";
        // The surrounding commas make the search match whole entries only: "last" becomes ",last,"
        // and is found, while "add" becomes ",add," and is not, though it appears inside
        // "lastadd".
        if (fixedDatasetCmds.indexOf(","+cmd+",") >= 0)
            return true;
        if (extDatasetCmds != null)
        {
            for (int i=0; i<extDatasetCmds.length; i++)
                if (cmd.equals(extDatasetCmds[i]))
                    return true;
            return false;
        }
        return false;
    }
    /**
     * Only direct children that are JIconButton are updated; plain JButtons given to
     * addToolBarIConButton(JButton) and nested containers are left as they are. A null container
     * does nothing.
     */
    public static void updateToolbarButtonVisible(Container c)
    {
        if (c == null)
            return;
        Component[] comps = c.getComponents();
        for (int i=0; i<comps.length; i++)
        {
            if ((comps[i] != null) && (comps[i] instanceof AppToolBar.JIconButton))
            {
                ((AppToolBar.JIconButton)comps[i]).setVisible();
            }
        }
    }
    /**
     * Removes the listener from every button child, including buttons it was never added to, which
     * Swing ignores.
     */
    public void removeButtonActionListener(ActionListener l)
    {
        Component[] comps = getComponents();
        for (int i=0; i<comps.length; i++)
        {
            if ((comps[i] != null) && (comps[i] instanceof AbstractButton))
                ((AbstractButton)comps[i]).removeActionListener(l);
        }
    }
    /**
     * Adds one configured entry. The icon name "_" adds a 6x6 gap instead of a button and returns
     * null, so callers see null in that slot.
     */
    public JButton addToolBarIConButton(String toolbarIconResource, String toolbarActionCommand, String toolbarTipText,
    ActionListener listener)
    {
        if (toolbarIconResource.equals("_"))
        {
            add(Box.createRigidArea(ToobarButtonGroupGapDimension));
            return null;
        }
        else
        {
            AppToolBar.JIconButton btn = new AppToolBar.JIconButton(this,toolbarIconResource);
            if (toolbarTipText != null)
                btn.setToolTipText(toolbarTipText);
            if (toolbarActionCommand != null)
            {
                btn.setActionCommand(toolbarActionCommand);
                // With no listener given, a command that has a dot after its first character goes
                // to the main frame's menu adapter; commands without a dot rely on listeners added
                // later by addDatasetButtons or setDataSetAccess.
                if ((listener == null) && (toolbarActionCommand.indexOf('.') > 0))
                {
                    // 传递给菜单适配器处理
                    btn.addActionListener(MainFrame.menuAdapter);
                }
            }
            if (listener != null)
                btn.addActionListener(listener);
            return addToolBarIConButton(btn);
        }
    }
    /**
     * Adds an already built button at the end; null is ignored and returned unchanged.
     */
    public JButton addToolBarIConButton(JButton toolbarBtn)
    {
        if (toolbarBtn != null)
            add(toolbarBtn);
        return toolbarBtn;
    }
    public JButton[] addToolBarIConButtons(JButton[] buttons)
    {
        for (int idx=0; idx<buttons.length; idx++)
            addToolBarIConButton(buttons[idx]);
        return buttons;
    }
    /**
     * Adds entries start to n-1 of iconNames and returns them in n-start slots, with null for gap
     * entries. Null or short command and tip arrays give null for missing entries, and a start
     * above iconNames.length throws NegativeArraySizeException. E.g. start 4 with 10 names returns
     * 6 slots, btns[0] being entry 4.
     */
    public JButton[] addToolBarIConButtons(int start, String[] iconNames, String[] actionCommands, String[] toolTips,
     ActionListener listener)
    {
        int n = iconNames.length;
        JButton[] btns = new JButton[n - start];
        for (int idx=start; idx<n; idx++)
        {
            btns[idx-start] = addToolBarIConButton(iconNames[idx],
                actionCommands == null || actionCommands.length <= idx? null: actionCommands[idx],
                toolTips == null || toolTips.length <= idx? null: toolTips[idx],
                listener);
        }
        return btns;
    }
    public void removeToolBarComponents(Component[] comps)
    {
        for (int i=0; i<comps.length; i++)
        {
            if (comps[i] != null)
                remove(comps[i]);
        }
    }
    /**
     * Refreshes visibility first, then, with an access attached, sets each record button's enabled
     * state from it.
     */
    public void updateDatasetButtonEnabledState()
    {
        updateToolbarButtonVisible();
        // Any exception, including a NullPointerException from a button field left null when its
        // command is not configured, ends the update quietly and leaves later buttons as they
        // were.
        try
        {
            if (dataSetAccess != null)
            {
                firstButton.setEnabled(dataSetAccess.isNavFirstable());
                priorButton.setEnabled(dataSetAccess.isNavPriorable());
                nextButton.setEnabled(dataSetAccess.isNavNextable());
                lastButton.setEnabled(dataSetAccess.isNavLastable());
                insertButton.setEnabled(dataSetAccess.isInsertable());
                lastaddButton.setEnabled(dataSetAccess.isLastaddable());
                deleteButton.setEnabled(dataSetAccess.isDeleteable());
                saveButton.setEnabled(dataSetAccess.isSaveable());
                refreshButton.setEnabled(dataSetAccess.refreshSupported());
                printButton.setEnabled(dataSetAccess.isPrintable());
                // The clipboard buttons are always enabled while an access is attached; find,
                // post, cancel and ditto are not touched here.
                copyButton.setEnabled(true);
                cutButton.setEnabled(true);
                pasteButton.setEnabled(true);
            }
        }
        catch (Exception e)
        {
        }
    }

    public DataSet getFocusedDataSet()
    {
        return dataSetAccess != null? dataSetAccess.getDataSet(): null;
    }
    /**
     * The button snapshot is taken once, so the outgoing and incoming access both receive the same
     * array in their updateButtonEnable calls.
     */
    public void setDataSetAccess(DataSetAccess dsa)
    {
        Component[] comps = getComponents();
        if (dataSetAccess != null)
        {
            // The outgoing access stops receiving clicks and gets updateButtonEnable with true
            // before the field is replaced.
            removeButtonActionListener(dataSetAccess);
            dataSetAccess.updateButtonEnable(comps,true);
        }
        dataSetAccess = dsa;
        if (dsa != null)
        {
            for (int i=0; i<comps.length; i++)
            {
                // Only buttons whose command the new DataSetAccess accepts get it as a listener.
                // This is what setVisible counts as a real listener. They are enabled again (a
                // window before may have disabled one, e.g. "check"); updateButtonEnable below
                // lets the new one disable them.
                if ((comps[i] != null) && (comps[i] instanceof AbstractButton) &&
                    dsa.acceptActionCommand(((AbstractButton)comps[i]).getActionCommand()))
                {
                    ((AbstractButton)comps[i]).addActionListener(dsa);
                    comps[i].setEnabled(true);
                }
            }
            dataSetAccess.updateButtonEnable(comps,false);
        }
        else
        {
            // With no access, every button is re-enabled; updateDatasetButtonEnabledState below
            // then hides or disables those left with no real listener.
            for (int i=0; i<comps.length; i++)
            {
                if ((comps[i] != null) && (comps[i] instanceof AbstractButton))
                    ((AbstractButton)comps[i]).setEnabled(true);
            }
        }
        updateDatasetButtonEnabledState();
    }
    public DataSetAccess getDataSetAccess()
    {
        return dataSetAccess;
    }
    /**
     * Attaches to the main frame's toolbar; does nothing if it does not exist.
     */
    public static void setToolbarDataSetAccess(DataSetAccess dataSetAccess)
    {
        if (MainFrame.toolBar != null)
            MainFrame.toolBar.setDataSetAccess(dataSetAccess);
    }
    public static DataSetAccess getToolbarDataSetAccess()
    {
        return MainFrame.toolBar == null? null: MainFrame.toolBar.getDataSetAccess();
    }
    /**
     * Sunken look: gray top and left lines, white right and bottom, drawn from 0,0 so the x and y
     * arguments are not used; insets are one pixel on each side.
     */
    public static class DownBorder extends AbstractBorder
    {
        int thickness;
        final AppToolBar owner;
        public DownBorder(AppToolBar owner)
        {
            this.thickness = 1;
            this.owner = owner;
        }
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.setColor(Color.gray);
            // 画上边框线
            g.drawLine(0,0,width-1,0);
            // 画左边框线
            g.drawLine(0,0,0,height-1);
            g.setColor(Color.white);
            // 画右边框线
            g.drawLine(width-1,0,width-1,height);
            // 画下边框线
            g.drawLine(0,height-1,width,height-1);
        };
        public Insets getBorderInsets(Component c)
        {
            return new Insets(thickness,thickness,thickness,thickness);
        }
    }
    /**
     * Raised look, the mirror of DownBorder: white top and left lines, gray right and bottom.
     */
    public static class UpBorder extends AbstractBorder
    {
        int thickness;
        final AppToolBar owner;
        public UpBorder(AppToolBar owner)
        {
            this.thickness = 1;
            this.owner = owner;
        }
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.setColor(Color.white);
            // 画上边框线
            g.drawLine(0,0,width-1,0);
            // 画左边框线
            g.drawLine(0,0,0,height-1);
            g.setColor(Color.gray);
            // 画右边框线
            g.drawLine(width-1,0,width-1,height);
            // 画下边框线
            g.drawLine(0,height-1,width,height-1);
        };
        public Insets getBorderInsets(Component c)
        {
            return new Insets(thickness,thickness,thickness,thickness);
        }
    }
    /**
     * Opens the calculator for the "calculator" command before any other check, so it works with
     * no access attached. Other clicks from a JButton are matched by identity against the stored
     * button fields and forwarded to the access; a source matching none does nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("calculator"))
            Calculator.showCalculatorDialog();
        if (!(e.getSource() instanceof JButton))
            return;
        if (dataSetAccess == null)
            return;
        try
        {
            JButton btn = (JButton)e.getSource();
            if (btn == firstButton)
            {
                dataSetAccess.goFirst();
            }
            else if (btn == nextButton)
            {
                dataSetAccess.goNext();
            }
            else if (btn == priorButton)
            {
                dataSetAccess.goPrior();
            }
            else if (btn == lastButton)
            {
                dataSetAccess.goLast();
            }
            else if (btn == insertButton)
            {
                dataSetAccess.insertRow();
            }
            else if (btn == lastaddButton)
            {
                dataSetAccess.lastaddRow();
            }
            else if (btn == deleteButton)
            {
                dataSetAccess.deleteRow();
            }
            else if (btn == postButton)
            {
                dataSetAccess.postRowUpdate();
            }
            else if (btn == dittoButton)
            {
                dataSetAccess.dittoRow();
            }
            else if (btn == cancelButton)
            {
                dataSetAccess.cancelRowUpdate();
            }
            else if (btn == saveButton)
            {
                dataSetAccess.save();
            }
            else if (btn == refreshButton)
            {
                dataSetAccess.refresh();
            }
            else if (btn == printButton)
            {
                dataSetAccess.print();
            }
            else if (btn == findButton)
            {
                dataSetAccess.find();
            }
            else if (btn == pasteButton)
            {
                dataSetAccess.pasteAction();
            }
            else if (btn == cutButton)
            {
                dataSetAccess.cutAction();
            }
            else if (btn == copyButton)
            {
                dataSetAccess.copyAction();
            }

        }
        catch (Exception ex)
        {
            // Failures from the access are reported through Message.printException rather than
            // propagated out of the listener.
            Message.printException(ex,true);
        };

    }
    /**
     * Lets callers refresh the main toolbar without holding a reference to it; does nothing if
     * none exists.
     */
    public static void requestUpdateDatasetButton()
    {
        if (MainFrame.toolBar != null)
            MainFrame.toolBar.updateDatasetButtonEnabledState();
    }
    /**
     * The access currently attached; it supplies tooltips, makes the owner count as a real
     * listener in setVisible, and receives the record commands.
     */
    private DataSetAccess dataSetAccess;
    /**
     * Shared fixed size of every JIconButton.
     */
    private static final Dimension Dimension_24X24 = new Dimension(24,24);
    /**
     * Size of the rigid gap inserted for a "_" entry.
     */
    private static final Dimension ToobarButtonGroupGapDimension = new Dimension(6,6);
}
