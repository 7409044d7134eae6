/*
 * Hosts a Chart: paints it, passes every mouse event to it, and keeps a popup menu whose default
 * item opens a style dialog for that chart. Both constructors register the component as its own
 * mouse and menu listener. When a chart is set it is given this component through setComponent,
 * and the preferred width is set to the chart's minimum width. An optional Tac receives a named
 * procedure call after each click, and when auto-resize is on, every reshape copies the component
 * size into the chart.
 */
package melrarix.awt.chart;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import melrarix.awt.GraphData;
import melrarix.tac.Tac;

/**
 * ChartComponent 是 Chart 的容器组件。它用来包容一个基于 Graphics 绘制的 Chart 组件。
 */

public class ChartComponent extends JComponent implements ActionListener, MouseListener, MouseMotionListener{
	
	/**
	 * 解释用虚拟机。
	 */
	Tac interposeTac;
	public void setInterposeTac(Tac interposeTac) {
		this.interposeTac=interposeTac;
	}
	Tac getInterposeTac(){
		return interposeTac;
	}
	GraphData graphData;
	public void setGraphData(GraphData graphData) {
		this.graphData=graphData;
	}
	public GraphData getGraphData() {
		return graphData;
	}
	/**
	 * 是否要求图形的大小能够随着组件会动态调整。
	 */
	boolean chartAutoResize=false;
	/**
	 * 图形组件要绘制的图形。
	 */
	Chart chart;

	/**
	 * Leaves chart null, so painting and event forwarding do nothing until setChart is called.
	 */
	public ChartComponent(){
		super();
		addDefaultPopupMenu();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * 构造一个图形组件。
	 * @param chart 要显示的图形
	 */
	public ChartComponent(Chart chart){
		super();
		this.chart=chart;
		// Gives the chart a back-reference to this component.
		chart.setComponent(this);
		_setPreferredSize();
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		addDefaultPopupMenu();
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	
	public void setChart(Chart newChart) {
		chart=newChart;
		chart.setComponent(this);
		_setPreferredSize();
	}
	
	private void addDefaultPopupMenu(){
		// The command "setchartstyle" is the one actionPerformed checks for.
		addPopupMenuItem("设置图形风格","setchartstyle",this);
	}

	public Chart getChart() {
		return chart;
	}

	/**
	 * 显示图形。
	 */
	 protected void paintComponent(Graphics g) {
	 	if(chart!=null) chart.paint(this,g,null);
	}

	/**
	 * 打开或关闭图形随组件大小自动尺寸调整功能。
	 * <br>初始设置为关闭状态。
	 */
	public void setChartAutoResize(boolean autoResize){
		chartAutoResize=autoResize;
	}

	/**
	 * 重写 reshape 方法，以便在被重新定位或改变尺寸时，调整所包容图形的尺寸。
	 */
	 public void reshape(int x,int y,int w,int h) {
	 	super.reshape(x,y,w,h);
	 	// The chart is resized after the new bounds are stored, so getSize already returns the new
	 	// size.
	 	setChartSize();
	}

	/**
	 * 调整所包容图形的尺寸。
	 */
	public void setChartSize(){
		if(chartAutoResize && chart!=null){
			Dimension componentSize=getSize();
			chart.setSize(componentSize);
		}
	}

	/**
	 * 根据图形的最小宽度设置组件的首选宽度。
	 */
	private void _setPreferredSize(){
		if(chart==null) return;
		int width=chart.getMinWidth();
		// Only the width comes from the chart; the height stays as the inherited preferred height.
		Dimension dim=super.getPreferredSize();
		dim.width=width;
		setPreferredSize(dim);
	}

	/**
	 * 弹出式菜单。
	 */
	JPopupMenu popupMenu;

	/**
	 * 显示默认的弹出式菜单。
	 */
	private void showPopupMenu(int x,int y){
		if(popupMenu!=null) popupMenu.show(this,x,y);
	}

	public void addPopupMenuItem(String itemName,String actionCommand,ActionListener actionListener){
		if(popupMenu==null) popupMenu=new JPopupMenu();
		// An item name of "-" adds a separator instead of an item; a null actionCommand makes the
		// item name the command.
		if(itemName.equals("-")) popupMenu.addSeparator();
		else{
			JMenuItem menuItem=new JMenuItem(itemName);
			menuItem.setActionCommand(actionCommand==null ? itemName : actionCommand);
			menuItem.addActionListener(actionListener);
			popupMenu.add(menuItem);
		}
	}

	public JMenuItem getPopupMenuItemForCommand(String command){
		if(popupMenu==null) return null;
		int count=popupMenu.getComponentCount();
		Component c;
		for(int i=0;i<count;i++){
			c=popupMenu.getComponent(i);
			// Only direct menu children are searched and separators are skipped; command must not
			// be null, because equals is called on it.
			if(c instanceof JMenuItem && command.equals(((JMenuItem)c).getActionCommand())) return (JMenuItem)c;
		}
		return null;
	}

	public void actionPerformed(ActionEvent e){
		if("setchartstyle".equals(e.getActionCommand())){
			if(chart!=null) ChartStyleDialogPanel.setChartStyle(chart);
		}
	}

	/**
	 * 处理鼠标事件。
	 */
	public void mouseClicked(MouseEvent e){
		if(chart!=null) chart.processEvent(e);
		if(interposeTac!=null){
			// The chart processes the click before the Tac procedure runs, and the chart is the
			// only argument. A Swing double click first sends an event with count 1, so
			// onChartMouseClicked runs before onChartMouseDoubleClicked.
			interposeTac.callProc(e.getClickCount()==2 ? "onChartMouseDoubleClicked" : "onChartMouseClicked",null,new Object[]{chart});	
		}
	}
	public void mousePressed(MouseEvent e){
		if(popupMenu!=null){
			System.out.println(e);
			// A press without the first button opens the popup and is not passed to the chart. A
			// first-button press still reaches the chart.
			if((e.getModifiers() & InputEvent.BUTTON1_MASK)==0){
				showPopupMenu(e.getX(),e.getY());
				return;
			}
		}
		if(chart!=null) chart.processEvent(e);
	}
	public void mouseReleased(MouseEvent e){
		if(chart!=null) chart.processEvent(e);
	}
	public void mouseEntered(MouseEvent e){
		if(chart!=null) chart.processEvent(e);
	}
	public void mouseExited(MouseEvent e){
		if(chart!=null) chart.processEvent(e);
	}
	public void mouseDragged(MouseEvent e){
		if(chart!=null) chart.processEvent(e);
	}
	public void mouseMoved(MouseEvent e){
		if(chart!=null) chart.processEvent(e);
	}
}
