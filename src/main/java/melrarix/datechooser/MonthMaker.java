/*
 * Builds a 6x7 grid of day-number strings for the given calendar's month, blank where no day
 * falls, with column 0 for Sunday; it changes that calendar's day of month as it works.
 */
package melrarix.datechooser;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 该工具类将根据指定的日期返回一个数组对象，
 * 数组以行(6)*列(7) 来组织。
 * 单元为String 对象。
 */

class MonthMaker{
	private MonthMaker() {}    
	private static Calendar maker=null;
	/**
	 * 根据日期创建月历
	 * @param showMonth 指定的日期。
	 * @return 包含被指定日期月历信息 String[][] 对象。
	 */
	public static String[][] makeMonth(Calendar showMonth){
		maker=showMonth;
		int today=1;
		String[][] date= new String[6][7];
		for(int f=0;f<date.length;f++)
			Arrays.fill(date[f], "");  

		// The first day's weekday minus one is the starting column: a month beginning on Wednesday
		// (4) fills row 0 from column 3 with days 1 to 4.
		maker.set(Calendar.DAY_OF_MONTH,today);
		// 设置第一行日期----------------------------------
		for(int i=maker.get(Calendar.DAY_OF_WEEK)-1;i<7;i++){
			(date[0])[i]=""+today;
			today++;
		}
		// 填充中平部分------------------------------------
		for(int i=1;i<4;i++){
			for(int j=0;j<7;j++) {
				(date[i])[j]=""+today;
				today++;
			}
		}
		//设置第五行日期-----------------------------------
		for(int i=today,j=0;i<=maker.getActualMaximum(Calendar.DAY_OF_MONTH)&&j<7;i++,j++){
			maker.set(Calendar.DAY_OF_MONTH,i);
			// Each day's column comes from its own weekday, and the loop stops at month end or
			// after seven days.
			date[4][maker.get(Calendar.DAY_OF_WEEK)-1]=""+today;
			today++;
		}
		//设置第六行日期-----------------------------------
		for(int i=today;i<=maker.getActualMaximum(Calendar.DAY_OF_MONTH);i++){
			maker.set(Calendar.DAY_OF_MONTH,i);
			date[5][maker.get(Calendar.DAY_OF_WEEK)-1]=""+today;
			today++;
		}
		return date;
	}

}
