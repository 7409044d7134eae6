/*
 * Holds shared UI constants (insets, Dialog fonts, button captions, grey colours) plus a sentinel
 * NULL object standing in for null.
 */
package melrarix.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

/**
 * 常量定义
 */
public final class Constants {
    private Constants(){}
    /**
     * Finds the entry equal to szChinese, ignoring case, in operationChinese and returns the SQL
     * operator at the same index in operationEnglish; a null argument or no match returns null.
     * The loop bound comes from operationEnglish, so both arrays must keep the same ten entries in
     * step.
     */
    public static final String getOperation(String szChinese){
    	if(szChinese!=null)
    		for(int i=0;i<operationEnglish.length;i++)
    			if(szChinese.equalsIgnoreCase(operationChinese[i])) return operationEnglish[i];
    			return null;
    }
	public final static Insets ZEROINSETS=new Insets(0,0,0,0);
	public final static Font FontDialogPlain16=new Font("Dialog",Font.PLAIN,16);
	public final static Font FontDialogPlain14=new Font("Dialog",Font.PLAIN,14);
	public final static Font FontDialogPlain18=new Font("Dialog",Font.PLAIN,18);
	public final static Font FontDialogPlain20=new Font("Dialog",Font.PLAIN,20);
	public final static String yesButtonText="\u662f";
	public final static String noButtonText="\u5426";
	public final static String okButtonText="\u786e\u8ba4";
	public final static String cancelButtonText="\u653e\u5f03";
	public final static String parmSaveButtonText="\u53c2\u6570\u5b58\u50a8";
	public final static String parmLoadButtonText="\u53c2\u6570\u88c5\u5165";
	public final static Color color_220_220_220=new Color(220,220,220);
	public final static Color color_225_225_225=new Color(225,225,225);
	public final static Integer Integer1=new Integer(1);
	public final static String szAndChinese="\u5e76\u4e14";
	public final static String szOrChinese ="\u6216\u8005";
	/**
	 * Index i here pairs with index i in operationChinese.
	 */
	public final static String[] operationEnglish=new String[]{"=","like","<","<=",">",">=","<>","between","is null","is not null"};
    public final static String[] operationChinese=new String[]{"\u7b49\u4e8e","\u5339\u914d","\u5c0f\u4e8e","\u5c0f\u4e8e\u7b49\u4e8e","\u5927\u4e8e","\u5927\u4e8e\u7b49\u4e8e","\u4e0d\u7b49\u4e8e","\u5728\u4e24\u8005\u4e4b\u95f4","\u4e3a\u7a7a","\u975e\u7a7a"};
    /**null的替代对象*/
	
    public static final Object NULL=new Object();
}
