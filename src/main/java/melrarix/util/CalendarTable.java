/*
 * Shows one month as a seven-column grid whose rows are weeks, storing each day number positive
 * for a working day and negative for a holiday. Year and month come from two spin fields; their
 * document listeners and Page Up/Down call replaceTableContent, which fills the grid from a
 * per-month holiday bitmask cached in data and reached through getHolidays. The space key flips a
 * day's sign and its cached bit, and doSaveChanges writes changed months back. The same table
 * serves either as a holiday editor in an internal frame or, after createCalendarDialog, as a
 * popup date picker whose doAidInput returns a year-month-day string.
 */
package melrarix.util;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;

import talbevex.finance.erpdata.Erpdata;

public class CalendarTable extends GridTable implements ItemListener,AidInputer,DocumentListener{
	final JTextFieldA yearTextField=new JTextFieldA(""+Utilities.yearRightNow,6,3,null);
	final JTextFieldA monthTextField =new JTextFieldA(""+Utilities.monthRightNow,5,3,null);
	/**当前月的1日所在的列*/int col0;
	/*以(年<<16|月)为key,值为{从数据库取出的节假日位图,当前的节假日位图}*/
	/**缓冲器*/Hashtable data=new Hashtable();
	/**当前选中的年、月、日*/int selectYear,selectMonth,selectDay;
	/**Set while the year and month fields are being filled from code.*/private boolean updatingFields;
	/**是否可以设置节假日*/public boolean setHolidayAble=true;
	/**日历组件*/DialogPanel calendarDialog;
	/**构造函数*/
	public CalendarTable() throws DataSetException {this(0,0,0,0,0);}
	/**
	 * 构造函数,使用月份日历输入部件
	 * @param toMinYear 允许输入最早的年份
	 * @param toMaxYear 允许输入最晚的年份
	 * @param defYear   默认的年份
	 * @param defMonth  默认的月份
	 * @param defDay    默认的日期
	 * @throws DataSetException 因数据集包含数据而无法修改
	 */
	public CalendarTable(int toMinYear, int toMaxYear, int defYear, int defMonth, int defDay) throws DataSetException {
		// A zero bound means the default bound; the range is then widened so that it always
		// includes the default year.
		if(toMinYear==0) toMinYear=1900;//不能早于这个年份
		if(toMaxYear==0) toMaxYear=DialogPanel.limitYear;//不能晚于这个年份
		if(defYear<=0) defYear=Utilities.yearRightNow;//默认年份为此时的年份
		if(defMonth<=0) defMonth=Utilities.monthRightNow;//默认月份
		if(defDay<=0) defDay=Utilities.dayRightNow;//默认日期
		if(toMinYear> defYear) toMinYear= defYear;
		if(toMaxYear< defYear) toMaxYear= defYear;
		// Listeners are attached before the first replaceTableContent call, which reads the
		// fields' starting current year and month; selectYear and selectMonth are still zero then,
		// so the same-month early return cannot skip that first build.
		yearTextField.getDocument().addDocumentListener(this);
		yearTextField.setSpinRange(toMinYear,toMaxYear);//年份的可选范围
		yearTextField.setEditable(false);
		monthTextField.getDocument().addDocumentListener(this);
		monthTextField.setSpinRange(1,12);
		monthTextField.setEditable(false);
        /*以下结构构成了空表格,即表头*/
		
		TableDataSet dataSet=new TableDataSet();
		// Seven captions, one per column; a day is placed in column DAY_OF_WEEK minus one, so
		// column 0 holds Sunday.
		String[] weekTitles=new String[]{"\u65e5","\u4e00","\u4e8c","\u4e09","\u56db","\u4e94","\u516d"};//设定七列的提示字符串
		for(int col=0;col<weekTitles.length;col++)//循环
			dataSet.addColumn(new StringBuffer("COL").append(col).toString(),weekTitles[col],4);
		dataSet.open();
		setDataSet(dataSet);//给表格对象设置数据集对象
        initial();//表格初始化
        for(int col=0;col<tableColumns.length;col++){
    	    tableColumns[col].options|=0x218;
    	    tableColumns[col].options&=~4;
    	}replaceTableContent();
    	// Selects the default day within the month built just above.
    	toDay(defDay);rwFlags|=0x3c;
    	columnResizable=false;
	}//标准月历中呈负数表示无效及节假日的日期,正数表示工作日
	/**无法编辑表格中的内容,但是可以用空格键设置是否为节假日
	 * @return 永远返回 false*/protected boolean isCurrentColumnTexteditable() {return false;}
	/**当前单元格改变后,更新所选日期及确认按钮状态*/protected void onSelectedCellChanged(int preRow,int preCol){
		// Only the seven day columns carry dates; any other column index leaves the selection
		// untouched.
		super.onSelectedCellChanged(preRow,preCol);if(colSelected<0||colSelected>6) return;
	    // An empty cell or a read failure gives 0, which disables the dialog's OK button below;
	    // selectDay keeps only the magnitude, so a holiday shown as -5 selects day 5.
	    int day=0;try{day=dataSet.getInt(colSelected);} catch(Exception ex){}
	    selectDay=(day<=0?-day:day);
    	tableColumns[colSelected].setOptions(256,(day==0));
	    // A non-empty cell gets the key pair of magnitude then negated magnitude: both 5 and -5
	    // give {5,-5}.
	    if(day!=0)tableColumns[colSelected].mapKeys=new Integer[]{new Integer(day<=0?-day:day),new Integer(day<=0?day:-day)};
		else tableColumns[colSelected].mapKeys=null;
		if(calendarDialog!=null&&calendarDialog.okButton!=null)
			calendarDialog.okButton.setEnabled(day!=0); //作为弹出式输入部件时,只有选中有效日期才能确认
	}//以day为准,设置当前日为当前行,当前列
	/**
	 * Maps a day number to the grid as row (day-1+col0)/7 and column (day-1+col0)%7: if the 1st is
	 * in column 3, day 10 gives 12, so row 1, column 5. Day 0 selects the first cell, and the
	 * change handler runs only when the cell actually moved.
	 */
	private void toDay(int day){
		int selectRow=getRowSelected(),selectCol=colSelected;//查找当前日期的位置
		if(day==0) {try{dataSet.first();} catch(Exception ex){}colSelected=0;}
		else {try{dataSet.goToRow((day-1+col0)/7);} catch(Exception ex){}colSelected=(day-1+col0)%7;}
		setFirstColSelected(colSelected);
		if(selectCol!=colSelected||selectRow!=getRowSelected()) onSelectedCellChanged(selectRow,selectCol);
	}//处理键盘事件
	public void keyPressed(KeyEvent event) {
		// Page Up and Page Down step one month, wrapping January back to December of the previous
		// year and December on to January of the next.
		if(event.getKeyCode()==KeyEvent.VK_PAGE_UP)//Page Up 转到上一个月
		     replaceTableContent(selectMonth!=1?selectYear:selectYear-1,selectMonth!=1?selectMonth-1:12);
		else if(event.getKeyCode()==KeyEvent.VK_PAGE_DOWN)//PageDown 转到下一个月
		     replaceTableContent(selectMonth!=12?selectYear:selectYear+1,selectMonth!=12?selectMonth+1:1);
		else if(event.getKeyCode()==KeyEvent.VK_ENTER&&calendarDialog!=null);//作为弹出式输入部件时忽略回车
		else super.keyPressed(event);}//处理鼠标事件
	/**
	 * A double click confirms only in popup mode and only while the OK button is enabled, meaning
	 * a real day is selected.
	 */
	public void mouseClicked(MouseEvent event){//检测双击事件
		if(event.getClickCount()==2&&calendarDialog!=null&&calendarDialog.okButton.isEnabled()) calendarDialog.okExit();}
	/**按空格键时切换当前日期的工作日与节假日状态
	 * @return boolean永远返回false*/
	public boolean startEdit(AWTEvent event){
		// Space on a non-empty cell negates it, turning a working day into a holiday or back, and
		// mirrors the change into the cached mask; returning false keeps any text editor from
		// opening.
		if(event instanceof KeyEvent&&((KeyEvent)event).getKeyChar()==' '&&setHolidayAble){
			int day=0;
			try{day=dataSet.getInt(colSelected);}catch(Exception ex){}
			if(day!=0)try{
				dataSet.setInt(colSelected,-day);
			    // True is passed when the day was positive, which sets its bit, so a set bit
			    // always means holiday; the shown month is already cached by getHolidays, so
			    // putHolidaysValue finds its entry.
			    putHolidaysValue(selectYear,selectMonth,day<=0?-day:day,day>0);
			}catch(Exception ex){};
		}
		return false;
	}
	void replaceTableContent(){
		// Returns when replaceTableContent(int,int) is itself setting the field texts, which would
		// otherwise re-enter through the document listener.
		if(updatingFields) return;
		// Non-numeric field text makes parseInt throw NumberFormatException.
		int iYear=Integer.parseInt(yearTextField.getText().trim());
		int iMonth=Integer.parseInt(monthTextField.getText().trim());
		replaceTableContent(iYear,iMonth);
	}
	/**由年月构成键值后取出节假日数据,缓冲器中没有时从数据库读取*/
	protected int getHolidays(int iYear,int iMonth){
		// The key holds the year from bit 16 up and the month in the low bits; a first read stores
		// the database value twice, as baseline and as current copy, so later toggles can be
		// compared against the baseline.
		Integer key=new Integer(iYear<<16|iMonth);
		int[] value=(int[])data.get(key);
		if(value==null){
			int holidays=Erpdata.getHolidays(iYear,iMonth);
			data.put(key,new int[]{holidays,holidays});
			return holidays;
		}else{
		    return value[1];//0:为从数据库取出后构造的值,1为当前值
		}
	}
	private void putHolidaysValue(int iYear,int iMonth,int iDay,boolean weekday){
		Integer key=new Integer(iYear<<16|iMonth);
		int[] value=(int[])data.get(key);
		// Bit iDay-1 stands for day iDay, so day 3 is bit value 4; a month never loaded by
		// getHolidays has no entry and is rejected with IllegalArgumentException.
		if(value!=null&&weekday) value[1]|=(1<<(iDay-1));
		else if(value!=null)   value[1]&=~(1<<(iDay-1));
		else throw new IllegalArgumentException();
	}//处理所显年与月的变化
	void replaceTableContent(int iYear,int iMonth){
        // The month already shown is left as it is.
        if(iYear==selectYear&&iMonth==selectMonth) return;
        try{
        	// Raised for the whole rebuild and lowered in finally, so it stays balanced even when
        	// a DataSetException ends the rebuild early.
        	lockDataSetEvent++;
		    dataSet.deleteAllRows();
		    // The flag is set before setText so the re-entrant call from the document listener
		    // returns at once.
		    selectYear=iYear;selectMonth=iMonth;
		    updatingFields=true;
		    // Text is set only when it differs, avoiding needless document events.
		    if(!((Integer)iYear).toString().equals(yearTextField.getText()))
		    	yearTextField.setText(((Integer)iYear).toString());
		    if(!((Integer)iMonth).toString().equals(monthTextField.getText()))
		    	monthTextField.setText(((Integer)iMonth).toString());;//更改数据
		    int holidays=getHolidays(selectYear,selectMonth);
		    // GregorianCalendar months count from 0, hence iMonth-1.
		    GregorianCalendar calendar=new GregorianCalendar(iYear,iMonth-1,1);
		    // Walks the month one day at a time: a new row starts on each Sunday and on the 1st,
		    // and the value is negated when bit iDay of the mask is set; the loop ends once adding
		    // a day leaves the month.
		    for(int iDay=0;true;iDay++){
			    int dayOfWeek=calendar.get(GregorianCalendar.DAY_OF_WEEK);
			    // A row still being edited is posted before the next one is inserted.
			    if(dayOfWeek==1||iDay==0) {if(dataSet.isEditingNewRow())try{dataSet.post();}catch (Exception ex) {};dataSet.insertRow(false);}
			    dataSet.setInt(dayOfWeek-1,((holidays&(1<<iDay))!=0)?-(iDay+1):(iDay+1));
			    // Remembers the column of the 1st, which toDay uses to locate every other day.
			    if(iDay==0) col0=dayOfWeek-1;
			    calendar.add(GregorianCalendar.DAY_OF_YEAR,1);
			    if(calendar.get(GregorianCalendar.MONTH)+1!=iMonth) break;
			    if(dataSet.isEditingNewRow())try{dataSet.post();}catch (Exception ex) {};
		    }
	    }catch(DataSetException ex){
	    }finally{
	    	updatingFields=false;
	    	lockDataSetEvent--;
	    }
       //根据当前所选的day选择给定月的天
	   toDay(selectDay);
	   refreshPaint();try{repaint();}catch(Exception ex){}
	   requestDefaultFocus();
	   requestFocus();
	}//转到指定日期
	/**
	 * 把表格转到指定日期的位置
	 * @param dYear 希望转到的年份
	 * @param dMonth 希望转到的月份,从1开始
	 * @param dDay 希望转到的天数,从1开始
	 */
	public void toDay(int dYear,int dMonth,int dDay){
		replaceTableContent(dYear,dMonth);toDay(dDay);
	}
	/**更新节假日表*/
	protected void doSaveChanges() throws DataSetException {
		// A first pass avoids opening a JdbcUpdateRecord when no cached month differs from its
		// baseline.
		boolean isDifFromDisk=false;
		for(Enumeration values=data.elements();values.hasMoreElements();){
			int[] value=(int[])values.nextElement();
			if(value[0]!=value[1]) {isDifFromDisk=true;break;}
		}
		if(isDifFromDisk){
			JdbcUpdateRecord jdbcUpdate=new JdbcUpdateRecord("monthlog");//保存更改过的数据
			for(Enumeration keys=data.keys();keys.hasMoreElements();){
				Integer key=(Integer)keys.nextElement();
				int[] value=(int[])data.get(key);
				if(value[0]==value[1]) continue;//数据无变化
				// The low four bits hold the whole month, since a month never exceeds 12.
				int iYear=key.intValue()>>16,iMonth=key.intValue()&0xf;
				Hashtable row=new Hashtable();
				row.put("year",new Short((short)iYear));row.put("month",new Short((short)iMonth));
				row.put("holidays",new Integer(value[1]));
				try {jdbcUpdate.updateRecord(row,true);} catch (SQLException ex) {ex.printStackTrace(); throw new RuntimeException(ex.getMessage());}
				// Resetting the baseline after a successful write keeps this month from being
				// written again on the next save; a failing write is rethrown as RuntimeException
				// before reaching here.
				value[0]=value[1];
			}jdbcUpdate.close();
		}super.doSaveChanges();
	}
	/**选项改变后,更新当前月*/public void itemStateChanged(ItemEvent event) {replaceTableContent();}
	/**根据输入框值变化更新当前月*/public void insertUpdate(DocumentEvent event) {replaceTableContent();}
	/**删除输入框内容时不做处理*/public void removeUpdate(DocumentEvent event) {}
	/**根据输入框值变化更新当前月*/public void changedUpdate(DocumentEvent event) {replaceTableContent();}
	/**设置作为静态的节假日窗口*/
	public static void defineHolidays()throws DataSetException{calendarWindow("\u5de5\u4f5c\u65e5\u8bbe\u7f6e");}
	/**
	 * 产生日历面板
	 * @param calendarPanel 不为空,在该面板上构建日历面板,否则创造一个面板
	 * @param calendarTable 创造面板所用的月历影像表
	 * @return JPanel calendarPanel不为空,返回calendarPanel面板,否则返回新建的面板
	 */
	public static JPanel createCalendarPanel(JPanel calendarPanel,CalendarTable calendarTable){
        /*组装面板组件*/if(calendarPanel==null) calendarPanel=new JPanel(new BorderLayout());
        else calendarPanel.setLayout(new BorderLayout());
        calendarTable.setBorder(BorderFactory.createLoweredBevelBorder());
        JPanel topJPanel=DialogPanel.createDatePanel(
        		null,new JComponent[]{calendarTable.yearTextField,calendarTable.monthTextField,null,null,null,null},
        	    3,null,2,2,2,2,2,5);
        topJPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        calendarPanel.add(calendarTable,BorderLayout.CENTER);
        calendarPanel.add(topJPanel,BorderLayout.NORTH);calendarPanel.doLayout();
        
        Dimension calendarDemension=new Dimension();
        // Fixed left column plus seven columns, each with one pixel of grid line, plus one: a zero
        // fixed width and 30-pixel columns give 218.
        calendarDemension.width=calendarTable.leftFixedColWidth+(calendarTable.tableColumns[0].width+1)*7+1;
        Rectangle calendarRectangle=calendarTable.getBounds();
        // Seven row heights below the table's top edge leave room for the six week rows a month
        // can span plus one more row.
        calendarDemension.height=calendarRectangle.y+(calendarTable.rowHeight+1)*7+1;
        calendarPanel.setPreferredSize(calendarDemension);
        return calendarPanel;
	}
	/**
	 * 产生日历窗口
	 * @param calendarName 窗口名称
	 * @throws DataSetException 数据集构造失败
	 */
	public static void calendarWindow(String calendarName) throws DataSetException {
	    CalendarTable holidaysTable;
	    JPanel calendarPanel=createCalendarPanel(null,holidaysTable=new CalendarTable());
	    //创建日历信息框
	    JInternalFrame calendarDialog=DataWindow.createSqlInternalFrame(
	     null,calendarName, null,calendarPanel,new Table[]{holidaysTable},holidaysTable);
	    // Packing must come first so the frame takes the preferred size set by
	    // createCalendarPanel.
	    calendarDialog.pack();holidaysTable.scrollTo(0,0);//滚动到表格左上角
	    calendarDialog.setResizable(false);//不能改变大小
	}
	/**
	 * 构造一个辅助输入组件
	 * @return AidInputer 本对象
	 */
	public AidInputer createCalendarDialog() {
		// Popup mode turns off holiday toggling, so space no longer changes the mask.
		setHolidayAble=false;
		calendarDialog=new DialogPanel();
		createCalendarPanel(calendarDialog,this);//创建标准的日历面板
		calendarDialog.createDialogParent(null,"\u65e5\u5386",null);
		return this;
	}
	/**
	 * 构造专门用于输入日历的辅助输入组件
	 * @param toMinYear 允许输入的最早年份,0表示使用默认值
	 * @param toMaxYear 允许输入的最晚年份,0表示使用默认值
	 * @exception RuntimeException 创造辅助输入部件失败
	 * @return AidInputer 创造出的辅助输入部件
	 */
	public static AidInputer createAidInputer(int toMinYear,int toMaxYear){
		try {
			CalendarTable calendarTable=new CalendarTable(toMinYear,toMaxYear,0,0,0);
			return calendarTable.createCalendarDialog();
		} catch (Exception ex) {
			// Checked exceptions are rewrapped with their message only.
			if(ex instanceof RuntimeException) throw (RuntimeException)ex;
			else throw new RuntimeException(ex.getMessage());
		}
	}
	/**
	 * 构造专门用于输入日历的辅助输入组件
	 * @exception RuntimeException 创造辅助输入部件失败
	 * @return AidInputer 创造辅助输入部件
	 */
	public static AidInputer createAidInputer(){return CalendarTable.createAidInputer(0,0);}
	/**
	 * 进行辅助输入
	 * @param displayComponet 用于确定弹出式辅助输入组件显示位置的组件
	 * @param initialString null或有意义初始日期
	 * @return String null为选择取消,非null则为选择的结果
	 */
	public String doAidInput(Component displayComponet,String initialString,int format) {
		if (calendarDialog==null) return null;
		int[] dates=new int[6];
		// dates receives year, month and day first; a string parseDate rejects, or a failing move,
		// leaves the table on its current date.
		if(initialString!=null&&Utilities.parseDate(initialString,dates)) try{toDay(dates[0],dates[1],dates[2]);}catch(Exception ex){}
		scrollTo(0,0);
		// A doShowDialog result of 0 counts as confirmation; year*16+month orders months because a
		// month is below 16, so any month after the limit returns null. Parts are not zero-padded:
		// month 3, day 5 end in "-3-5".
		if(calendarDialog.doShowDialog(this)==0
				&&selectYear*16+selectMonth<=DialogPanel.limitYear*16+DialogPanel.limitMonth)
			return new StringBuffer(String.valueOf(selectYear)).append("-").append(selectMonth).append("-").append(selectDay).toString();
		else return null;
	}
}
