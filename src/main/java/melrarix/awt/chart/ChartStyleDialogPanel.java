/*
 * Edits a chart's display options as an integer bit mask, shown as a column of check boxes. Each
 * chart type (1 bar, 2 pie, 3 line) has a set/get pair that decodes the mask into the chart's
 * on/off switches and encodes them back. Each call of onToggleButtonSelected re-reads every box
 * and writes the whole mask into the panel's chart. askChartStyle previews a sample chart and
 * returns the chosen mask. setChartStyle edits an existing chart in place and restores its old
 * mask when the dialog does not return 0.
 */
package melrarix.awt.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;

public class ChartStyleDialogPanel extends DialogPanel {
	/**
	 * Filled with one check box per option by createGridLayoutCheckBox. getValueOfCheckBox and
	 * setValueOfCheckBox read and write the mask through it.
	 */
	final Vector optionVector = new Vector();
	final int chartType;
	/**
	 * Either the caller's chart or a generated sample chart. Toggling a box changes this object
	 * directly.
	 */
	final Chart chart;

	/**
	 * When chart is null, a sample chart of the requested type is built from styleValue. The local
	 * parameter is reassigned first, so the final field can be set once, after that choice.
	 */
	private ChartStyleDialogPanel(int chtType, int styleValue, Chart chart, boolean haveChartComponent) {
		this.chartType = chtType;
		final String[] optionNames;
		
		// chart types: 1 = bar, 2 = pie, 3 = line
		if (chartType == 1) {
			// Ten labels, matching the ten bits that setBarChartValue reads.
			optionNames = new String[] {
				"三维效果", "显示横线间隔", "显示直方的值", "显示图形组标识", "显示横轴标识", "显示纵轴标识", 
				"自动调整标识间距", "显示直方边线", "多色显示", "总按多组显示" 
			};
			
			// A negative styleValue is replaced inside the setter by the type's default mask.
			if (chart == null)
				chart = createSampleBarChart(styleValue);
		}
		else if (chartType == 2) {
			// Seven labels, matching the seven bits that setPieChartValue reads.
			optionNames = new String[] { 
				"三维效果", "显示每块数值", "显示每块百分比值", 
				"显示每块所在组、项", "显示饼图标识", "显示图形组标识", "显示块间隔线" 
			};
			
			if (chart == null)
				chart = createSamplePieChart(styleValue);
		}
		else if (chartType == 3) {
			// Nine labels, matching the nine bits that setLineChartValue reads.
			optionNames = new String[] { 
				"三维效果", "堆叠效果", "显示横线间隔", "显示每点数值", "显示图形组标识", 
				"显示横轴标识", "显示纵轴标识", "可调节纵轴", "自动调整标识间距" 
			};
			
			if (chart == null)
				chart = createSampleLineChart(styleValue);
		}
		else {
			// Also reached through the Chart constructor when getCharType returns 0. In that case,
			// though, getCharStyleValue has already thrown while the arguments were evaluated.
			throw new IllegalArgumentException();
		}
		final JPanel optionPanel = 
			DialogPanel.createGridLayoutCheckBox(optionVector, optionNames, optionNames.length, 1);
	
		// The boxes get their start state before addListenerToButtons runs, so loading the initial
		// mask happens before any listener it installs exists.
		DialogPanel.setValueOfCheckBox(optionVector,styleValue);
		addListenerToButtons(optionVector);
		
		setLayout(new GridBagLayout());
		// gbc is a shared static constraints object, so it is prepared here before this panel adds
		// anything with it.
		DialogPanel.initGBC();
		
		this.chart = chart;
		
		// The preview is shown only for the type-and-style constructor. The Chart constructor
		// passes false, since the caller already displays that chart.
		if (haveChartComponent) {
			final ChartComponent chartComponet = new ChartComponent(chart);
			chartComponet.setPreferredSize(new Dimension(400,400));
			add(chartComponet, DialogPanel.gbc);
			// Moves the next component one grid column to the right, so the options sit beside the
			// preview.
			DialogPanel.gbc.gridx = 1;
		}
			
		add(optionPanel, DialogPanel.gbc);
	}

	public ChartStyleDialogPanel(int chartType, int styleValue) {
		this(chartType, styleValue, null, true);
	}
	
	/**
	 * Starts the boxes from the chart's current mask and skips building a sample, because the
	 * chart is not null.
	 */
	public ChartStyleDialogPanel(Chart chart) {
		this(getCharType(chart), getCharStyleValue(chart), chart, false);
	}
	
	/**
	 * Ignores which button changed and recomputes the full mask from all boxes. For example, with
	 * only the first and fourth boxes checked on a bar chart, the mask is 1|8 = 9.
	 */
	protected void onToggleButtonSelected(JToggleButton toggleButton, boolean selected) {
		setCharStyleValue(chart, DialogPanel.getValueOfCheckBox(optionVector));
	}
	
	// default option bit masks used when a negative style value is given
	public final static int DFTBARSTYLE = 831;
	/**
	 * 63 = 0x3F turns on every pie option except the slice separator (0x40).
	 */
	public final static int DFTPIESTYLE = 63;
	/**
	 * 636 = 0x27C. In setLineChartValue this turns on value lines, value labels, legend, sample
	 * labels and range labels, and leaves 3D, stacked, range adjuster and auto spacing off.
	 */
	public final static int DFTLINESTYLE = 636;
	
	public static int askChartStyle(int chtType, int initValue) {
		final ChartStyleDialogPanel chartStylePanel = 
			new ChartStyleDialogPanel(chtType, initValue);
		// Any result other than 0 yields -1. Passed back to a set method, -1 counts as negative
		// and selects that type's default mask.
		if (chartStylePanel.showDialog("图形风格") != 0)
			return -1;
		
		final int styleValue = 
			DialogPanel.getValueOfCheckBox(chartStylePanel.optionVector);
			
		return	styleValue;
	}
	
	public static void setChartStyle(Chart chart) {
		if (chart == null)
			return;
		
		final ChartStyleDialogPanel chartStylePanel = 
			new ChartStyleDialogPanel(chart);
		// Read before the dialog opens, because toggles change the chart immediately and
		// cancelling must undo them.
		final int initValue = getCharStyleValue(chart);
		// restore the original style if the dialog was cancelled
		if (chartStylePanel.showDialog("图形风格") != 0)
			setCharStyleValue(chart, initValue);
	}
	
	/**
	 * The codes match the branches in the private constructor. 0 marks an unsupported chart.
	 */
	private static int getCharType(Chart chart) {
		if (chart instanceof BarChart) return 1;
		else if (chart instanceof PieChart) return 2;
		else if (chart instanceof LineChart) return 3;
		else return 0;
	}
	
	/**
	 * Throws for null or unsupported charts, while setCharStyleValue silently does nothing for
	 * them.
	 */
	public static int getCharStyleValue(Chart chart) {
		if (chart instanceof BarChart)
			return getBarChartValue((BarChart)chart);
		else if (chart instanceof PieChart)
			return getPieChartValue((PieChart)chart);
		else if (chart instanceof LineChart)
			return getLineChartValue((LineChart)chart);
		else
			throw new IllegalArgumentException();
	}

	public static void setCharStyleValue(Chart chart, int styleValue) {
		if (chart instanceof BarChart)
			setBarChartValue((BarChart)chart, styleValue);
		else if (chart instanceof PieChart)
			setPieChartValue((PieChart)chart, styleValue);
		else if (chart instanceof LineChart)
			setLineChartValue((LineChart)chart, styleValue);
	}
	
	/**
	 * Each bit drives one switch. For example, value 5 gives 3D on and value labels on, with every
	 * other switch off.
	 */
	public static void setBarChartValue(BarChart barChart, int value) {
		if (value < 0) value = DFTBARSTYLE;
		barChart.set3DModeOn((value & 1) != 0);
		barChart.setValueLinesOn((value & 2) != 0);
		barChart.setValueLabelsOn((value & 4) != 0);
		barChart.setLegendOn((value & 8) != 0);
		barChart.setBarLabelsOn((value & 0x10) != 0);
		barChart.setRangeLabelsOn((value & 0x20) != 0);
		barChart.setAutoLabelSpacingOn((value & 0x40) != 0);
		barChart.setBarOutlineOn((value & 0x80) != 0);
		barChart.setMultiColorOn((value & 0x100) != 0);
		barChart.setMultiSeriesOn((value & 0x200) != 0);
	}
	
	/**
	 * The exact inverse of setBarChartValue, so a get followed by a set leaves the chart
	 * unchanged.
	 */
	public static int getBarChartValue(BarChart barChart) {
		int value = 0;
		if (barChart.is3DModeOn())
			value |= 1;
		if (barChart.isValueLinesOn()) 
			value |= 2;
		if (barChart.isValueLabelsOn())
			value |= 4;
		if (barChart.isLegendOn())
			value |= 8;
		if (barChart.isBarLabelsOn())
			value |= 0x10;
		if (barChart.isRangeLabelsOn())
			value |= 0x20;
		if (barChart.isAutoLabelSpacingOn())
			value |= 0x40;
		if (barChart.isBarOutlineOn())
			value |= 0x80;
		if (barChart.isMultiColorOn())
			value |= 0x100;
		if (barChart.isMultiSeriesOn())
			value |= 0x200;
		return value;
	}
	
    /**
     * Only bits 0x1 to 0x40 are read. Higher bits have no effect.
     */
    public static void setPieChartValue(PieChart pieChart, int value) {
    	if (value < 0) value = DFTPIESTYLE;
		pieChart.set3DModeOn((value & 1) != 0);
		pieChart.setValueLabelsOn((value & 2) != 0);
		pieChart.setPercentLabelsOn((value & 4) != 0);
		pieChart.setSampleLabelsOn((value & 8) != 0);
		pieChart.setPieLabelsOn((value & 0x10) != 0);
		pieChart.setLegendOn((value & 0x20) != 0);
		pieChart.setSliceSeperatorOn((value & 0x40) != 0);
    }
    
    public static int getPieChartValue(PieChart pieChart) {
    	int value = 0;
		if (pieChart.is3DModeOn())
			value |= 1;
		if (pieChart.isValueLabelsOn())
			value |= 2;
		if (pieChart.isPercentLabelsOn())
			value |= 4;
		if (pieChart.isSampleLabelsOn())
			value |= 8;
		if (pieChart.isPieLabelsOn())
			value |= 0x10;
		if (pieChart.isLegendOn())
			value |= 0x20;
		if (pieChart.isSliceSeperatorOn())
			value |= 0x40;
    	return value;
    }
    
    /**
     * Only bits 0x1 to 0x100 are read. Higher bits have no effect.
     */
    public static void setLineChartValue(LineChart lineChart, int value) {
    	if (value < 0) value = DFTLINESTYLE;
		lineChart.set3DModeOn((value & 1) != 0);
		lineChart.setStackedOn((value & 2) != 0);
		lineChart.setValueLinesOn((value & 4) != 0);
		lineChart.setValueLabelsOn((value & 8) != 0);
		lineChart.setLegendOn((value & 0x10) != 0);
		lineChart.setSampleLabelsOn((value & 0x20) != 0);
		lineChart.setRangeLabelsOn((value & 0x40) != 0);
		lineChart.setRangeAdjusterOn((value & 0x80) != 0);
		lineChart.setAutoLabelSpacingOn((value & 0x100) != 0);
    }
    
    public static int getLineChartValue(LineChart lineChart) {
    	int value = 0;
		if (lineChart.is3DModeOn())
			value |= 1;
		if (lineChart.isStackedOn())
			value |= 2;
		if (lineChart.isValueLinesOn())
			value |= 4;
		if (lineChart.isValueLabelsOn())
			value |= 8;
		if (lineChart.isLegendOn())
			value |= 0x10;
		if (lineChart.isSampleLabelsOn())
			value |= 0x20;
		if (lineChart.isRangeLabelsOn())
			value |= 0x40;
		if (lineChart.isRangeAdjusterOn())
			value |= 0x80;
		if (lineChart.isAutoLabelSpacingOn())
			value |= 0x100;
    	return value;
    }
    
    /**
     * Fixed demo data for the preview: three series of four samples, with the style applied first.
     */
    private static BarChart createSampleBarChart(int styleValue) {
		final BarChart barChart = new BarChart(4);
		setBarChartValue(barChart, styleValue);
		
		barChart.setTitleOn(true);
	
		// 650 sits above the largest sample value, 620, so every bar fits the axis.
		barChart.setRange(650.0);
		barChart.setLowerRange(0.0);
		
		barChart.setSeriesCount(3);
		barChart.setSampleCount(4) ;
		barChart.setSampleValues(0, new double[] { 200, 300, 450, 400 });
		barChart.setSampleValues(1, new double[] { 300, 400, 620, 500 });
		barChart.setSampleValues(2, new double[] { 260, 320, 400, 300 });

		barChart.setTitle("Example");
		barChart.setSeriesLabels(new String[] { "A" , "B", "C" });
		barChart.setBarLabels(new String[] { "2000", "2001", "2002" , "2003"});
		
		barChart.setBarType(0);
		barChart.setLegendPosition(1);
		barChart.setBarWidth(0.6);
		
		return barChart;
	}
	
	/**
	 * Same three-by-four demo layout as the bar sample, with colors given for the three series.
	 */
	private static PieChart createSamplePieChart(int styleValue) {
		final PieChart pieChart = new PieChart();
		setPieChartValue(pieChart, styleValue);
		
		pieChart.setTitleOn(true);
	
		pieChart.setSeriesCount(3);
		pieChart.setSampleCount(4) ;
		pieChart.setSampleValues(0, new double[] { 300, 400, 500, 700 });
		pieChart.setSampleValues(1, new double[] { 240, 560, 300, 600 });
		pieChart.setSampleValues(2, new double[] { 500, 700, 500, 500 });

		pieChart.setTitle("Example");
		pieChart.setSeriesLabels(new String[] { "A" , "B", "C" });
		pieChart.setSampleLabels(new String[] { "2000", "2001", "2002" , "2003"});
		pieChart.setSampleColors(new Color[] { Color.red, Color.yellow, Color.orange });
		
		return pieChart;
	}
	
	private static LineChart createSampleLineChart(int styleValue) {
		final LineChart lineChart = new LineChart();
		setLineChartValue(lineChart, styleValue);
		
		lineChart.setTitleOn(true);
	
		// 800 sits above the largest sample value, 600. Twelve samples are given, one per month
		// label.
		lineChart.setRange(800.0);
		
		lineChart.setSeriesCount(3);
		lineChart.setSampleCount(12) ;
		
		lineChart.setSampleValues(0, new double[] { 100, 170, 200, 150, 200, 250, 200, 300, 400, 300, 150, 50 });
		lineChart.setSampleValues(1, new double[] { 200, 150, 100, 100, 200, 350, 300, 400, 500, 600, 400, 200 });
		lineChart.setSampleValues(2, new double[] { 100, 120, 80, 50, 100, 50, 100, 150, 200, 250, 200, 50 });

		lineChart.setTitle("Example");
		lineChart.setSeriesLabels(new String[] { "A" , "B", "C" });
		lineChart.setSampleLabels(new String[] { "jan" , "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec" });
		
		return lineChart;
	}

}
