/*
 * A Metal look and feel that swaps in custom UI delegates and changes several component defaults.
 * It also has static helpers that push the shared system font and a tooltip colour into UIManager.
 * getGUILookAndFeel hands out one lazily created instance. Swing calls initClassDefaults and
 * initComponentDefaults when the look and feel is installed; each calls super first, so the
 * entries added afterwards replace Metal's. The static helpers write developer defaults through
 * UIManager.put, which take priority over look-and-feel defaults.
 */
package quararo.theme;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class GUILookAndFeel
    extends MetalLookAndFeel
{
    private static GUILookAndFeel lookAndFeel = null;

    public static GUILookAndFeel getGUILookAndFeel() {
        // Created on the first call and reused after that.
        if (lookAndFeel == null) lookAndFeel = new GUILookAndFeel();
        return lookAndFeel;
    }

    // Reset the theme properties to our own.
    public static void SetWindowFont() {
        // This property asks AWT not to clear a component's background before painting, which cuts
        // flicker when windows resize.
        System.setProperty("sun.awt.noerasebackground", "true");
        // Each key gets Consts.SYS_FONT as it is at call time. Touching Consts runs its static
        // block first, so the locale-based font choice is already made.
        String[] strings = new String[] {
        				"Button.font", "ToggleButton.font",
        				"RadioButton.font", "CheckBox.font",
        				"Label.font", "List.font", "Menu.font", "MenuBar.font",
        				"MenuItem.font", "RadioButtonMenuItem.font",
        				"CheckBoxMenuItem.font", "PopupMenu.font",
        				"OptionPane.font", "Panel.font",
        				"ScrollPane.font", "Viewport.font",
        				"TabbedPane.font", "Table.font",
        				"TableHeader.font", "Toolbar.font",
        				"ToolTip.font", "TitledBorder.font"
        };
        
        for (int i = 0; i < strings.length; i++)
            UIManager.put(strings[i], Consts.SYS_FONT);

    	String[] strings2 = new String[] {
    					"ComboBox.font", "ColorChooser.font",
    					"Tree.font"
    	};
        for (int i = 0; i < strings2.length; i++)
            UIManager.put(strings2[i], Consts.SYS_FONT);
    }

    // Reset the theme properties to our own.
    public static void SetWindowColor() {
    	// getSystemTextColor comes from the current Metal theme.
    	UIManager.put("ToolTip.foreground", getSystemTextColor());
    }

    protected void initClassDefaults(UIDefaults defaults) {
        super.initClassDefaults(defaults);

        // Each entry maps a UI class ID to a class name, and UIDefaults loads that class by
        // reflection when a component of that kind first needs its delegate.
        String swingMeatalThemes = "javax.swing.plaf.metal.";
        String guimeatalThemes = "com.gui.theme.";

        // Most entries repeat Metal's own delegates. The scroll bar, split pane, tabbed pane and
        // toggle button entries point to classes under the second prefix.
        Object[] uiDefault = {// Button
                              "ButtonUI", new StringBuffer().append(swingMeatalThemes).append("MetalButtonUI").toString(),
                              //CheckBox
                              "CheckBoxUI", new StringBuffer().append(swingMeatalThemes).append("MetalCheckBoxUI").toString(),
                              // ComboBox
                              "ComboBoxUI", new StringBuffer().append(swingMeatalThemes).append("MetalComboBoxUI").toString(),
                              // DesktopIcon
                              "DesktopIconUI", new StringBuffer().append(swingMeatalThemes).append("MetalDesktopIconUI").toString(),
                              "FileChooserUI", new StringBuffer().append(swingMeatalThemes).append("MetalFileChooserUI").toString(),
                              // InternalFrame
                              "InternalFrameUI", new StringBuffer().append(swingMeatalThemes).append("MetalInternalFrameUI").toString(),
                              // Label
                              "LabelUI", new StringBuffer().append(swingMeatalThemes).append("MetalLabelUI").toString(),
                              // PopupMenu
                              "PopupMenuSeparatorUI", new StringBuffer().append(swingMeatalThemes).append("MetalPopupMenuSeparatorUI").toString(),
                              "ProgressBarUI", new StringBuffer().append(swingMeatalThemes).append("MetalProgressBarUI").toString(),
                              // RadioButton
                              "RadioButtonUI", new StringBuffer().append(swingMeatalThemes).append("MetalRadioButtonUI").toString(),
                              // ScrollBar
                              "ScrollBarUI", new StringBuffer().append(guimeatalThemes).append("GUIScrollBarUI").toString(),
                              // ScrollPanel
                              "ScrollPaneUI", new StringBuffer().append(swingMeatalThemes).append("MetalScrollPaneUI").toString(),
                              "SeparatorUI", new StringBuffer().append(swingMeatalThemes).append("MetalSeparatorUI").toString(),
                              "SliderUI", new StringBuffer().append(swingMeatalThemes).append("MetalSliderUI").toString(),
                              // SplitPanel
                              "SplitPaneUI", new StringBuffer().append(guimeatalThemes).append("GUISplitPaneUI").toString(),
                              // TabbedPane
                              "TabbedPaneUI", new StringBuffer().append(guimeatalThemes).append("GUITabbedPaneUI").toString(),
                              // TextField
                              "TextFieldUI", new StringBuffer().append(swingMeatalThemes).append("MetalTextFieldUI").toString(),
                              // ToggleButton
                              "ToggleButtonUI", new StringBuffer().append(guimeatalThemes).append("GUIToggleButtonUI").toString(),
                              // ToolBar
                              "ToolBarUI", new StringBuffer().append(swingMeatalThemes).append("MetalToolBarUI").toString(),
                              "ToolTipUI", new StringBuffer().append(swingMeatalThemes).append("MetalToolTipUI").toString(),
                              "TreeUI", new StringBuffer().append(swingMeatalThemes).append("MetalTreeUI").toString(),
                              "RootPaneUI", new StringBuffer().append(swingMeatalThemes).append("MetalRootPaneUI").toString()
        };

        // Runs after super, so these entries replace Metal's for the same keys.
        defaults.putDefaults(uiDefault);
    }

    protected void initComponentDefaults(UIDefaults uidefaults) {
        super.initComponentDefaults(uidefaults);

        // The empty LazyInputMaps remove the default key bindings for the desktop, tabbed pane
        // focus and split pane ancestor. The tooltip font resolves lazily through Metal's system
        // text font. The tooltip colours copy the "info", "infoText", "control" and
        // "controlDkShadow" values already set by super. The split pane divider is 6 pixels and
        // the scroll bar 17 pixels wide.
        Object[] aobj = {
                        "Desktop.ancestorInputMap", new UIDefaults.LazyInputMap(new Object[0]),
                        "ToolTip.font", new UIDefaults.ProxyLazyValue("javax.swing.plaf.metal.MetalLookAndFeel",
                        "getSystemTextFont"), "ToolTip.border", BorderFactory.createLineBorder(getBlack()),
                        "ToolTip.background", uidefaults.get("info"), "ToolTip.foreground", uidefaults.get("infoText"),
                        "ToolTip.backgroundInactive", uidefaults.get("control"), "ToolTip.foregroundInactive",
                        uidefaults.get("controlDkShadow"), "ToolTip.hideAccelerator", Boolean.FALSE,
                        "TabbedPane.focusInputMap", new UIDefaults.LazyInputMap(new Object[0]),
                        "SplitPane.dividerSize", new Integer(6),
                        "SplitPane.ancestorInputMap", new UIDefaults.LazyInputMap(new Object[0]),
                        "ScrollBar.background", getControl(),
                        "ScrollBar.highlight", getControlHighlight(),
                        "ScrollBar.shadow", getControlShadow(),
                        "ScrollBar.darkShadow", getControlDarkShadow(),
                        "ScrollBar.thumb", getPrimaryControlShadow(),
                        "ScrollBar.thumbShadow", getPrimaryControlDarkShadow(),
                        "ScrollBar.thumbHighlight", getPrimaryControl(),
                        "ScrollBar.width", new Integer(17),
                        "ScrollBar.allowsAbsolutePositioning", Boolean.TRUE,
        };
        uidefaults.putDefaults(aobj);
    }

    public static void main(String[] args) {
        
    }
}
