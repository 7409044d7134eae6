/*
 * Holds one list entry: a display label, a keyword used to look the entry up, a checked flag, an
 * integer direction code, and an optional second label and field record. QueryDragList builds
 * these entries. MyListCellRenderer reads the checked flag and the direction code to pick the icon
 * drawn beside the label.
 */
package talbevex.query;

class CheckBoxAndLabel {
    private String strLabel;
    private String keyword;
    private boolean bChecked;
    /**
     * Direction code read by MyListCellRenderer. For a checked entry, 1 and 2 pick the two
     * direction icons and any other value picks the plain checked icon.
     */
    private int bUseUpdown;
    private String strLabel2;
    private flddata fldword;

    //----------------------------
    //初始化变量
    //----------------------------
    public CheckBoxAndLabel(boolean bIsChecked, String strText, String objVal,
                            int ibUpDown,flddata fldword) {
        strLabel = strText;
        bChecked = bIsChecked;
        keyword=objVal;
        bUseUpdown=ibUpDown;
        this.fldword=fldword;

    }
    /**
     * Works like the five-argument form, then also stores the second label that getItemText2 in
     * QueryDragList returns.
     */
    public CheckBoxAndLabel(boolean bIsChecked, String strText,String strText1, String objVal,
                            int ibUpDown, flddata fldword) {
        this(bIsChecked,strText,objVal,ibUpDown,fldword);
        setLabel2(strText1);
      }

    public CheckBoxAndLabel(String strText,String objVal) {
        this(false,strText,objVal,0,null);
    }
    /**
     * The one string serves as both label and keyword, so getItemIndex finds this entry by its own
     * text.
     */
    public CheckBoxAndLabel(String strTexAndObj) {
        this(false,strTexAndObj,strTexAndObj,0,null);
      }
    //----------------------------
    //设置和获取当前对象选中状态。
    //----------------------------
    public boolean IsChecked() {
        return bChecked;
    }
    public int getUseUpdown(){
        return this.bUseUpdown;
    }
    public String getLabel() {
        return strLabel;
    }

    public String getLabel2() {
        return strLabel2;
    }

    public void setLabel2(String strText) {
        this.strLabel2=strText;
    }

    public void setText(String strLabel) {
        this.strLabel = strLabel;
    }

    public void setKeyword(String strLabel) {
        this.keyword = strLabel;
    }
    public String getKeyword(){
        return keyword;
    }
    public flddata getFldword(){
        return this.fldword;
    }
    public void setSelected(boolean state) {
        bChecked = state;

    }
    public void setUseUpdown(int ibUpdown) {
        this.bUseUpdown=ibUpdown;
    }

  }
