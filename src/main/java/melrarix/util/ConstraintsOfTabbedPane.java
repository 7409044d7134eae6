/*
 * Holds a title, icon and tooltip for one tab, set through the constructor or setters; none is
 * checked, so any may be null.
 */
package melrarix.util;

import javax.swing.Icon;

/**
 * 标签页面板部件标签页约束
 */
public class ConstraintsOfTabbedPane {
    private String title;
    private Icon icon;
    private String tip;
    public ConstraintsOfTabbedPane(){}
    public ConstraintsOfTabbedPane(String title,Icon icon,String tip){this.title=title;this.icon=icon;this.tip=tip;}
    public String getTitle(){return this.title;};public Icon getIcon(){return this.icon;};public String getTip(){return this.tip;};
    public void setTitle(String title){this.title=title;};public void setIcon(Icon icon){this.icon=icon;};public void setTip(String tip){this.tip=tip;}
}
