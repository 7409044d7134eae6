package melrarix.datechooser;

import java.awt.Color;

/**
 * 该类是设置对话框颜色的基本颜色。
 */
public class Pallet{
	//上个背景的颜色，大体上渐了.
	public static Color backGroundColor=Color.gray;
	//下个部分表格背景颜色，
	public static Color palletTableColor=Color.white;
	//今天所在格背景颜色
	public static Color todayBackColor=Color.orange;
	//星期字符颜色.
	public static Color weekFontColor=Color.white;
	//正常日期文字颜色
	public static Color dateFontColor=Color.black;
	//星期六，日颜色
	public static Color weekendFontColor=Color.red;
	//配置行背景颜色
	public static Color configLineColor=Color.pink;
	//配置行上的文字颜色
	public static Color cfgTextColor=Color.white;
	//年份输入处的文字的颜色
	public static Color rbFontColor=Color.white;
	//年份输入处的行的颜色
	public static Color rbBorderColor=Color.red;
	//年份输入处%按钮的颜色
	public static Color rbButtonColor=Color.pink;
	//年份输入处%按钮上%：的颜色。
	public static Color rbBtFontColor=Color.red;

}
