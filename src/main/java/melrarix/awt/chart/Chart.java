/*
 * Holds chart data as a grid of values indexed by series and sample, with labels and colours, and
 * gives subclasses the shared painting steps their render uses: title, legend, value axis, sample
 * labels and number formatting. Every setter marks hasChanged and calls autoRepaint, which
 * repaints the attached ChartComponent when there is one. paint clears sampleAreas and then calls
 * render, so render can record the rectangle of each sample it draws. processEvent later tests
 * clicks against those rectangles to select or deselect a sample. Text is measured through a
 * shared one-pixel image, so sizes can be found before any component is shown.
 */
package melrarix.awt.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 图形的基类：按组(series)和项(sample)保存数值、标识和颜色，画标题、图例和纵轴刻度，
 * 处理点击选中。图形本身不是组件，由 ChartComponent 或打印代码提供画布和尺寸。
 */
public abstract class Chart {
	/** 状态有变，需要重画 */
	protected boolean hasChanged = true;

	/**
	 * Never below 1: the constructor and both setters clamp with Math.max, so the arrays sized
	 * from these counts are never empty.
	 */
	private int seriesCount;
	private int sampleCount;
	/**
	 * Indexed [series][sample]. checkDataIntegrity rebuilds it whenever a count changes, so every
	 * row always has sampleCount entries.
	 */
	private double[][] values;
	private String[] seriesLabels;
	private String[] sampleLabels;
	/**
	 * Null means every index uses DEFAULT_COLORS. A shorter array, or a null entry, also falls
	 * back, but only for that index.
	 */
	private Color[] sampleColors;
	private String title;
	private boolean titleOn;
	private boolean legendOn;
	private boolean threeDModeOn;
	private boolean valueLabelsOn;
	/** 图例位置：0 在图形右边，1 在图形下方 */
	private int legendPosition;

	// 柱图、折线图共用的纵轴设置
	private double range;
	/**
	 * When range is not above lowerRange, getEffectiveRange ignores both and derives the bounds
	 * from the data.
	 */
	private double lowerRange;
	private boolean valueLinesOn;
	private boolean rangeLabelsOn;
	private boolean autoLabelSpacingOn;

	/**
	 * Fonts by name. setFont(name, null) removes an entry, so the title and legend fall back to
	 * their default fonts again.
	 */
	private final Hashtable fonts = new Hashtable();
	private final Hashtable namedLabels = new Hashtable();
	/**
	 * Zero until setSize is called, or until the first paint with a component copies that
	 * component's size.
	 */
	private final Dimension size = new Dimension();
	private ChartComponent component;
	private ChartSample selectedSample;
	/** 最近一次绘制时各项所占的区域 {Rectangle, ChartSample}，供点击选择 */
	protected final Vector sampleAreas = new Vector();

	/**
	 * getSampleColor cycles through these for every index that has no colour set.
	 */
	private static final Color[] DEFAULT_COLORS = { new Color(0, 102, 204), new Color(255, 153, 0),
			new Color(51, 153, 51), new Color(204, 0, 0), new Color(153, 51, 204), new Color(0, 153, 153),
			new Color(255, 204, 0), new Color(153, 102, 51), new Color(255, 102, 153), Color.gray };

	/**
	 * Shared by all charts. getFontMetrics synchronizes on it, so measurements from different
	 * threads take turns.
	 */
	private static final Graphics METRICS_GRAPHICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

	protected Chart(int seriesCount, int sampleCount) {
		this.seriesCount = Math.max(seriesCount, 1);
		this.sampleCount = Math.max(sampleCount, 1);
		values = new double[this.seriesCount][this.sampleCount];
		seriesLabels = new String[this.seriesCount];
		sampleLabels = new String[this.sampleCount];
	}

	// ---------------------------------------------------------------- data

	public int getSeriesCount() {
		return seriesCount;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public void setSeriesCount(int count) {
		seriesCount = Math.max(count, 1);
		checkDataIntegrity();
		hasChanged = true;
		autoRepaint();
	}

	public void setSampleCount(int count) {
		sampleCount = Math.max(count, 1);
		checkDataIntegrity();
		hasChanged = true;
		autoRepaint();
	}

	/**
	 * 使数值、标识数组的大小与组数、项数一致，已有内容保留
	 */
	protected void checkDataIntegrity() {
		// Copies the overlap of the old and new sizes. Example: a 3 by 5 grid changed to 2 series
		// and 7 samples keeps the first 5 values of the first 2 series and fills the 2 new slots
		// of each with 0.0. Labels are trimmed, or padded with null, the same way.
		double[][] v = new double[seriesCount][sampleCount];
		for (int i = 0; i < Math.min(values.length, seriesCount); i++)
			System.arraycopy(values[i], 0, v[i], 0, Math.min(values[i].length, sampleCount));
		values = v;
		String[] s = new String[seriesCount];
		System.arraycopy(seriesLabels, 0, s, 0, Math.min(seriesLabels.length, seriesCount));
		seriesLabels = s;
		s = new String[sampleCount];
		System.arraycopy(sampleLabels, 0, s, 0, Math.min(sampleLabels.length, sampleCount));
		sampleLabels = s;
		// A selection that now points past the grid is cleared, so isSelected and painting never
		// see an index outside the arrays.
		if (selectedSample != null
				&& (selectedSample.getSeries() >= seriesCount || selectedSample.getIndex() >= sampleCount))
			selectedSample = null;
	}

	public void setSampleValues(int series, double[] sampleValues) {
		// Extra values are ignored, and missing ones leave the old values in place: 3 values into
		// a row of 5 change only samples 0 to 2. A series out of range throws
		// ArrayIndexOutOfBoundsException.
		int n = Math.min(sampleValues.length, sampleCount);
		System.arraycopy(sampleValues, 0, values[series], 0, n);
		hasChanged = true;
		autoRepaint();
	}

	public double[] getSampleValues(int series) {
		return values[series].clone();
	}

	public double getSampleValue(int series, int sample) {
		return values[series][sample];
	}

	public void setSeriesLabel(int series, String label) {
		seriesLabels[series] = label;
		hasChanged = true;
		autoRepaint();
	}

	public void setSeriesLabels(String[] labels) {
		for (int i = 0; i < seriesLabels.length; i++)
			seriesLabels[i] = labels != null && i < labels.length ? labels[i] : null;
		hasChanged = true;
		autoRepaint();
	}

	public String getSeriesLabel(int series) {
		return series >= 0 && series < seriesLabels.length ? seriesLabels[series] : null;
	}

	public void setSampleLabel(int sample, String label) {
		sampleLabels[sample] = label;
		hasChanged = true;
		autoRepaint();
	}

	public void setSampleLabels(String[] labels) {
		for (int i = 0; i < sampleLabels.length; i++)
			sampleLabels[i] = labels != null && i < labels.length ? labels[i] : null;
		hasChanged = true;
		autoRepaint();
	}

	public String getSampleLabel(int sample) {
		return sample >= 0 && sample < sampleLabels.length ? sampleLabels[sample] : null;
	}

	/**
	 * 第 index 个颜色，用于饼块、图例及各组的柱和线
	 */
	public Color getSampleColor(int index) {
		if (sampleColors != null && index >= 0 && index < sampleColors.length && sampleColors[index] != null)
			return sampleColors[index];
		// Falls back by index modulo the table length, so index 12 takes DEFAULT_COLORS[2].
		return DEFAULT_COLORS[Math.abs(index) % DEFAULT_COLORS.length];
	}

	public void setSampleColors(Color[] colors) {
		sampleColors = colors;
		hasChanged = true;
		autoRepaint();
	}

	/** 项标识的颜色，null 表示用前景色 */
	public Color getSampleLabelColor(int sample) {
		return null;
	}

	/** 数值标识的小数位数 */
	public int getSampleDecimalCount() {
		return 2;
	}

	public ChartSample getSample(int series, int sample) {
		return new ChartSample(series, sample);
	}

	// ---------------------------------------------------------------- options

	public void setTitle(String title) {
		this.title = title;
		hasChanged = true;
		autoRepaint();
	}

	public void setTitleOn(boolean b) {
		titleOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public void setLegendOn(boolean b) {
		legendOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isLegendOn() {
		return legendOn;
	}

	/**
	 * @param position 0 图例在右边，1 在下方
	 */
	public void setLegendPosition(int position) {
		legendPosition = position;
		hasChanged = true;
		autoRepaint();
	}

	public void set3DModeOn(boolean b) {
		threeDModeOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean is3DModeOn() {
		return threeDModeOn;
	}

	public void setValueLabelsOn(boolean b) {
		valueLabelsOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isValueLabelsOn() {
		return valueLabelsOn;
	}

	/** 纵轴的上限 */
	public void setRange(double range) {
		this.range = range;
		hasChanged = true;
		autoRepaint();
	}

	/** 纵轴的下限 */
	public void setLowerRange(double lowerRange) {
		this.lowerRange = lowerRange;
		hasChanged = true;
		autoRepaint();
	}

	double getRange() {
		return range;
	}

	double getLowerRange() {
		return lowerRange;
	}

	/** 显示横向的刻度线 */
	public void setValueLinesOn(boolean b) {
		valueLinesOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isValueLinesOn() {
		return valueLinesOn;
	}

	/** 显示纵轴刻度值 */
	public void setRangeLabelsOn(boolean b) {
		rangeLabelsOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isRangeLabelsOn() {
		return rangeLabelsOn;
	}

	/** 横轴标识放不下时隔几个显示一个 */
	public void setAutoLabelSpacingOn(boolean b) {
		autoLabelSpacingOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isAutoLabelSpacingOn() {
		return autoLabelSpacingOn;
	}

	/**
	 * 命名的字体，如 "pieLabelFont"、"floatingLabelFont"
	 */
	public void setFont(String name, Font font) {
		if (font == null)
			fonts.remove(name);
		else
			fonts.put(name, font);
		hasChanged = true;
		autoRepaint();
	}

	public Font getFont(String name) {
		return (Font) fonts.get(name);
	}

	public Font getFont() {
		return component != null && component.getFont() != null ? component.getFont()
				: new Font("Dialog", Font.PLAIN, 12);
	}

	/** 命名的标识文字，如 "valueLabelPrefix"；没有时为 null */
	public String getLabel(String name) {
		return (String) namedLabels.get(name);
	}

	public Color getBackground() {
		return component != null && component.getBackground() != null ? component.getBackground() : Color.white;
	}

	public Color getForeground() {
		return component != null && component.getForeground() != null ? component.getForeground() : Color.black;
	}

	// ---------------------------------------------------------------- size and painting

	public void setComponent(ChartComponent component) {
		this.component = component;
	}

	public Dimension getSize() {
		return new Dimension(size);
	}

	public void setSize(Dimension d) {
		// Marks the chart changed but does not repaint; the caller repaints when it is ready.
		size.setSize(d);
		hasChanged = true;
	}

	/**
	 * 显示所需的最小宽度
	 */
	public int getMinWidth() {
		FontMetrics fm = getFontMetrics(getFont());
		// 80 pixels plus 24 per sample, widened to 120 plus the widest legend label when the
		// legend is on, and never under 200. Example: 10 samples give 320, while 4 samples give
		// 176, which is raised to 200.
		int w = 80 + sampleCount * 24;
		if (legendOn) {
			String[] labels = getLegendLabels();
			for (int i = 0; labels != null && i < labels.length; i++)
				if (labels[i] != null)
					w = Math.max(w, 120 + fm.stringWidth(labels[i]));
		}
		return Math.max(w, 200);
	}

	public void repaint() {
		if (component != null)
			component.repaint();
	}

	protected void autoRepaint() {
		repaint();
	}

	/**
	 * 在组件上绘制；图形尺寸未设时取组件的尺寸
	 */
	public void paint(ChartComponent c, Graphics g, Rectangle clip) {
		// The component's size is taken only while the chart has none. After the first paint the
		// chart keeps its size until setSize changes it.
		if ((size.width <= 0 || size.height <= 0) && c != null)
			size.setSize(c.getSize());
		paint(g);
	}

	public void paint(Graphics g) {
		if (g instanceof Graphics2D)
			((Graphics2D) g).setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,
					java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		// Cleared on every paint, so clicks are tested only against the areas of the latest
		// drawing.
		sampleAreas.removeAllElements();
		render(g, true);
	}

	/**
	 * 绘制图形
	 * @param forceRepaint 为 true 时不论 hasChanged 都画全部
	 */
	protected abstract void render(Graphics g, boolean forceRepaint);

	static FontMetrics getFontMetrics(Font font) {
		synchronized (METRICS_GRAPHICS) {
			return METRICS_GRAPHICS.getFontMetrics(font);
		}
	}

	/**
	 * 图例的文字：多组时为组标识，否则为项标识
	 */
	public String[] getLegendLabels() {
		String[] src = seriesCount > 1 ? seriesLabels : sampleLabels;
		String[] labels = new String[src.length];
		for (int i = 0; i < src.length; i++)
			labels[i] = src[i];
		return labels;
	}

	protected Insets getGraphInsets() {
		return null;
	}

	/**
	 * 去掉标题和图例后的绘图区
	 */
	public Rectangle getGraphBounds(String[] legendLabels) {
		// Starts from an 8-pixel margin on each side, then subtracts the title line and the
		// legend. Example: a 400 by 300 chart with neither gives (8, 8, 384, 284); a right legend
		// 90 wide leaves a width of 384 - 98 = 286. Width and height are kept at least 1 for tiny
		// charts.
		Rectangle r = new Rectangle(8, 8, size.width - 16, size.height - 16);
		if (titleOn && title != null) {
			int h = getFontMetrics(getTitleFont()).getHeight() + 6;
			r.y += h;
			r.height -= h;
		}
		if (legendOn && legendLabels != null) {
			Dimension d = getLegendSize(legendLabels);
			if (legendPosition == 1)
				r.height -= d.height + 8;
			else
				r.width -= d.width + 8;
		}
		if (r.width < 1)
			r.width = 1;
		if (r.height < 1)
			r.height = 1;
		return r;
	}

	private Font getTitleFont() {
		Font f = getFont("titleFont");
		return f != null ? f : getFont().deriveFont(Font.BOLD, getFont().getSize() + 2f);
	}

	private Font getLegendFont() {
		Font f = getFont("legendFont");
		return f != null ? f : getFont();
	}

	private Dimension getLegendSize(String[] labels) {
		FontMetrics fm = getFontMetrics(getLegendFont());
		// Each entry is a square box as tall as the font ascent, a 4-pixel gap, then the text. A
		// right legend is the widest entry plus 8, with one row per label. A bottom legend is a
		// single row as wide as all entries, plus 12 pixels for each.
		int box = fm.getAscent();
		int w = 0, rowH = fm.getHeight() + 2;
		int total = 0;
		for (int i = 0; i < labels.length; i++) {
			int lw = box + 4 + fm.stringWidth(labels[i] != null ? labels[i] : "");
			w = Math.max(w, lw);
			total += lw + 12;
		}
		if (legendPosition == 1)
			return new Dimension(total, rowH);
		return new Dimension(w + 8, rowH * labels.length);
	}

	/**
	 * 在绘图区右边(或下方)画图例，颜色依次为 getSampleColor(i)
	 */
	protected void paintLegend(Graphics g, Rectangle graphBounds, String[] labels) {
		if (labels == null)
			return;
		Font font = getLegendFont();
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		Dimension d = getLegendSize(labels);
		int box = fm.getAscent();
		int rowH = fm.getHeight() + 2;
		int x, y;
		if (legendPosition == 1) {
			// Centred along the free side. Math.max keeps a legend larger than the plot from
			// starting before the plot's edge.
			x = graphBounds.x + Math.max(0, (graphBounds.width - d.width) / 2);
			y = graphBounds.y + graphBounds.height + 8;
		} else {
			x = graphBounds.x + graphBounds.width + 8;
			y = graphBounds.y + Math.max(0, (graphBounds.height - d.height) / 2);
		}
		for (int i = 0; i < labels.length; i++) {
			String s = labels[i] != null ? labels[i] : "";
			g.setColor(getSampleColor(i));
			g.fillRect(x, y + (rowH - box) / 2, box, box);
			g.setColor(getForeground());
			g.drawRect(x, y + (rowH - box) / 2, box, box);
			g.drawString(s, x + box + 4, y + (rowH - fm.getHeight()) / 2 + fm.getAscent());
			// Advances exactly as getLegendSize adds up, so the drawn legend matches the space
			// reserved for it.
			if (legendPosition == 1)
				x += box + 4 + fm.stringWidth(s) + 12;
			else
				y += rowH;
		}
	}

	/**
	 * 在顶部居中画标题
	 */
	protected void paintTitle(Graphics g, Dimension d) {
		if (!titleOn || title == null)
			return;
		g.setFont(getTitleFont());
		FontMetrics fm = g.getFontMetrics();
		g.setColor(getForeground());
		// Centred across the full width d, with the baseline at 6 pixels plus the ascent, inside
		// the height getGraphBounds reserved.
		g.drawString(title, (d.width - fm.stringWidth(title)) / 2, 6 + fm.getAscent());
	}

	public static String formatNumber(double value, int decimalCount) {
		// Example: decimalCount 2 builds "#,##0.00", so 1234.5 prints as "1,234.50". A
		// decimalCount of 0 or less prints whole numbers with grouping.
		StringBuffer pattern = new StringBuffer("#,##0");
		if (decimalCount > 0) {
			pattern.append('.');
			for (int i = 0; i < decimalCount; i++)
				pattern.append('0');
		}
		return new DecimalFormat(pattern.toString()).format(value);
	}

	// ---------------------------------------------------------------- value axis (bar and line)

	/**
	 * 实际使用的纵轴上下限：未设上限(不大于下限)时按数据取整
	 */
	double[] getEffectiveRange(boolean stacked) {
		// Both extremes start at 0, so the derived range always includes zero. Stacked charts
		// compare each sample's sum over all series. Example: unstacked data with a maximum of 37
		// and a minimum of -3 gives upper niceNumber(37) = 50 and lower -niceNumber(3) = -5.
		double lower = lowerRange, upper = range;
		if (upper <= lower) {
			double max = 0, min = 0;
			for (int j = 0; j < sampleCount; j++) {
				double sum = 0;
				for (int i = 0; i < seriesCount; i++) {
					double v = values[i][j];
					if (stacked)
						sum += v;
					else {
						max = Math.max(max, v);
						min = Math.min(min, v);
					}
				}
				if (stacked) {
					max = Math.max(max, sum);
					min = Math.min(min, sum);
				}
			}
			upper = niceNumber(max);
			lower = min < 0 ? -niceNumber(-min) : 0;
			// All-zero data gives 0 and 0. Setting the upper bound to 1 keeps divisions by upper -
			// lower finite.
			if (upper <= lower)
				upper = lower + 1;
		}
		return new double[] { lower, upper };
	}

	private static double niceNumber(double v) {
		if (v <= 0)
			return 0;
		// Rounds up to 1, 2, 2.5, 5 or 10 times the power of ten at or below v. Example: 37 has p
		// = 10; 10, 20 and 25 are too small, so the result is 50.
		double p = Math.pow(10, Math.floor(Math.log(v) / Math.log(10)));
		double[] steps = { 1, 2, 2.5, 5, 10 };
		for (int i = 0; i < steps.length; i++)
			if (steps[i] * p >= v)
				return steps[i] * p;
		return 10 * p;
	}

	/** 纵轴刻度值所需的宽度 */
	int getRangeLabelWidth(double[] r, FontMetrics fm) {
		if (!rangeLabelsOn)
			return 0;
		// Both bounds are measured because either may give the wider text, for example "-5,000"
		// against "500". A 6-pixel gap is added.
		return Math.max(fm.stringWidth(formatNumber(r[0], 0)), fm.stringWidth(formatNumber(r[1], 0))) + 6;
	}

	/**
	 * 画纵轴、刻度线和刻度值，plot 为数值区
	 */
	void paintValueAxis(Graphics g, Rectangle plot, double[] r, int depth) {
		FontMetrics fm = g.getFontMetrics();
		// One tick for every two text lines of plot height, with between 1 and 10 ticks. Example:
		// a height of 200 and a font height of 15 give 200 / 30 = 6 steps, so a range of 0 to 60
		// is labelled every 10.
		int steps = Math.max(1, Math.min(10, plot.height / (fm.getHeight() * 2)));
		for (int i = 0; i <= steps; i++) {
			double v = r[0] + (r[1] - r[0]) * i / steps;
			int y = plot.y + plot.height - (int) Math.round(plot.height * (double) i / steps);
			// The tick at i = 0 is the bottom edge, so no grid line is drawn there. With depth,
			// the line is shifted up and right and joined to the axis by a short diagonal.
			if (valueLinesOn && i > 0) {
				g.setColor(Color.lightGray);
				g.drawLine(plot.x + depth, y - depth, plot.x + plot.width + depth, y - depth);
				if (depth > 0)
					g.drawLine(plot.x, y, plot.x + depth, y - depth);
			}
			if (rangeLabelsOn) {
				g.setColor(getForeground());
				String s = formatNumber(v, 0);
				g.drawString(s, plot.x - fm.stringWidth(s) - 4, y + fm.getAscent() / 2);
			}
		}
		g.setColor(getForeground());
		g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
		// valueToY clamps, so when zero lies outside the range the zero line is drawn on the
		// nearest edge.
		int zero = valueToY(0, plot, r);
		g.drawLine(plot.x, zero, plot.x + plot.width, zero);
	}

	static int valueToY(double v, Rectangle plot, double[] r) {
		// Example: a range of -5 to 50, plot y 10 and height 220. Value 0 gives f = 5/55, about
		// 0.09; 220 times that rounds to 20, so y = 10 + 220 - 20 = 210. Values outside the range
		// are clamped to the plot edges.
		double f = (v - r[0]) / (r[1] - r[0]);
		if (f < 0)
			f = 0;
		if (f > 1)
			f = 1;
		return plot.y + plot.height - (int) Math.round(plot.height * f);
	}

	/**
	 * 在各项的位置下方画横轴标识；style 0 横排，1 竖排，2 横排放不下时竖排
	 */
	void paintSampleLabels(Graphics g, Rectangle plot, int style) {
		FontMetrics fm = g.getFontMetrics();
		double slot = (double) plot.width / sampleCount;
		int maxW = 0;
		for (int j = 0; j < sampleCount; j++)
			if (getSampleLabel(j) != null)
				maxW = Math.max(maxW, fm.stringWidth(getSampleLabel(j)));
		// Uses the same rule as getSampleLabelHeight. The two must agree, or the labels overflow
		// the space reserved under the plot.
		boolean vertical = style == 1 || (style == 2 && maxW > slot - 2);
		int every = 1;
		if (autoLabelSpacingOn) {
			int need = vertical ? fm.getHeight() : maxW + 4;
			// Skips labels so that each drawn one has room. Example: a 20-pixel slot and a widest
			// label of 56 need 60 pixels, so every third label is drawn.
			every = Math.max(1, (int) Math.ceil(need / Math.max(slot, 1)));
		}
		g.setColor(getForeground());
		for (int j = 0; j < sampleCount; j += every) {
			String s = getSampleLabel(j);
			if (s == null)
				continue;
			int cx = plot.x + (int) Math.round(slot * j + slot / 2);
			int top = plot.y + plot.height + 4;
			if (vertical && g instanceof Graphics2D) {
				// Drawn on a copy of the graphics, so the translation and rotation do not affect
				// later drawing. The copy is disposed right after.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.translate(cx + fm.getAscent() / 2, top);
				g2.rotate(Math.PI / 2);
				g2.drawString(s, 0, 0);
				g2.dispose();
			} else
				g.drawString(s, cx - fm.stringWidth(s) / 2, top + fm.getAscent());
		}
	}

	/** 横轴标识所需的高度 */
	int getSampleLabelHeight(FontMetrics fm, double slot, int style) {
		int maxW = 0;
		for (int j = 0; j < sampleCount; j++)
			if (getSampleLabel(j) != null)
				maxW = Math.max(maxW, fm.stringWidth(getSampleLabel(j)));
		boolean vertical = style == 1 || (style == 2 && maxW > slot - 2);
		// Vertical labels need the widest text as their height, and horizontal ones need one text
		// line; both get 6 pixels of gap.
		return (vertical ? maxW : fm.getHeight()) + 6;
	}

	// ---------------------------------------------------------------- selection

	public boolean isSelected(int series, int sample) {
		return selectedSample != null && selectedSample.getSeries() == series && selectedSample.getIndex() == sample;
	}

	/**
	 * 点中的项：查最近一次绘制时记下的区域，没有时为 null
	 */
	protected ChartSample checkSelection(Point point) {
		// Walks back from the last recorded area, so a sample drawn later, and thus on top, wins
		// where areas overlap.
		for (int i = sampleAreas.size() - 1; i >= 0; i--) {
			Object[] area = (Object[]) sampleAreas.elementAt(i);
			if (((Rectangle) area[0]).contains(point))
				return (ChartSample) area[1];
		}
		return null;
	}

	/**
	 * 点击时选中(或取消选中)所点的项
	 */
	public void processEvent(AWTEvent event) {
		if (event.getID() == MouseEvent.MOUSE_CLICKED) {
			MouseEvent e = (MouseEvent) event;
			ChartSample s = checkSelection(new Point(e.getX(), e.getY()));
			// Clicking the selected sample again deselects it.
			if (s != null && isSelected(s.getSeries(), s.getIndex()))
				s = null;
			// A click on no sample clears an existing selection. With nothing selected, it changes
			// nothing and does not repaint.
			if (s != null || selectedSample != null) {
				selectedSample = s;
				hasChanged = true;
				repaint();
			}
		}
	}
}
