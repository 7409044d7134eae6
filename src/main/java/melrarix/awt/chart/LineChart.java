/*
 * Draws one polyline per series on top of Chart, with optional stacking, a fixed 6-pixel 3D
 * ribbon, point marks, value labels and sample labels. Setters store an option, set hasChanged and
 * call autoRepaint. render lays out the plot area, keeps it and the range in lastPlot and
 * lastRange, and records a mark rectangle per point in sampleAreas. processEvent relies on those
 * saved values, so dragging the value axis to rescale works only after one render has run.
 */
package melrarix.awt.chart;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * 折线图：每组一条折线，可叠放、三维效果、点的标记、数值和横轴标识；
 * 可调节纵轴时用鼠标在纵轴上拖动改变上限。
 */
public class LineChart extends Chart {
	private boolean stackedOn;
	private boolean sampleLabelsOn;
	private boolean rangeAdjusterOn;
	private boolean sampleHighlightOn;
	/** 各组点标记的式样 (0-8) 和大小 */
	private int[] highlightStyles = new int[0];
	private int[] highlightSizes = new int[0];

	/** 最近一次绘制的数值区和纵轴上下限，供拖动纵轴 */
	private Rectangle lastPlot;
	/**
	 * Lower limit at [0] and upper limit at [1], as processEvent reads them.
	 */
	private double[] lastRange;
	/**
	 * -1 while no axis drag is in progress.
	 */
	private int dragStartY = -1;
	private double dragStartRange;

	public LineChart() {
		// One series and one sample, with both limits 0.
		this(1, 1, 0, 0);
	}

	/**
	 * @param range 纵轴上限
	 * @param lowerRange 纵轴下限
	 */
	public LineChart(int seriesCount, int sampleCount, double range, double lowerRange) {
		super(seriesCount, sampleCount);
		setRange(range);
		setLowerRange(lowerRange);
	}

	public void setStackedOn(boolean b) {
		stackedOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isStackedOn() {
		return stackedOn;
	}

	/** 显示横轴的项标识 */
	public void setSampleLabelsOn(boolean b) {
		sampleLabelsOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isSampleLabelsOn() {
		return sampleLabelsOn;
	}

	public void setRangeAdjusterOn(boolean b) {
		rangeAdjusterOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isRangeAdjusterOn() {
		return rangeAdjusterOn;
	}

	/** 在各点画标记 */
	public void setSampleHighlightOn(boolean b) {
		sampleHighlightOn = b;
		hasChanged = true;
		autoRepaint();
	}

	/**
	 * @param style 标记式样：0-3 实心圆、方、菱形、三角，4-7 对应的空心，8 叉
	 * @param size 标记大小(像素)
	 */
	public void setSampleHighlightStyle(int series, int style, int size) {
		if (series >= highlightStyles.length) {
			// Grows both arrays to series + 1 entries, keeping old values; skipped series read
			// style 0 and size 0, and render replaces size 0 with 7.
			int[] s = new int[series + 1], z = new int[series + 1];
			System.arraycopy(highlightStyles, 0, s, 0, highlightStyles.length);
			System.arraycopy(highlightSizes, 0, z, 0, highlightSizes.length);
			highlightStyles = s;
			highlightSizes = z;
		}
		highlightStyles[series] = style;
		highlightSizes[series] = size;
		hasChanged = true;
		autoRepaint();
	}

	protected void render(Graphics g, boolean forceRepaint) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		String[] legend = getLegendLabels();
		Rectangle area = getGraphBounds(legend);
		double[] r = getEffectiveRange(stackedOn);
		int sampleCount = getSampleCount(), seriesCount = getSeriesCount();

		int left = getRangeLabelWidth(r, fm);
		Rectangle plot = new Rectangle(area.x + left, area.y + fm.getHeight() / 2, area.width - left,
				area.height - fm.getHeight() / 2);
		double slot = (double) plot.width / sampleCount;
		if (sampleLabelsOn)
			plot.height -= getSampleLabelHeight(fm, slot, 2);
		int depth = is3DModeOn() ? 6 : 0;
		plot.width -= depth;
		plot.y += depth;
		plot.height -= depth;
		if (plot.width < 1 || plot.height < 1)
			return;
		slot = (double) plot.width / sampleCount;
		// Saved only when the plot is large enough to draw.
		lastPlot = plot;
		lastRange = r;

		paintValueAxis(g, plot, r, depth);
		if (rangeAdjusterOn) {
			g.setColor(Color.gray);
			// A 6 by 6 gray handle at the top of the value axis.
			g.fillRect(plot.x - 3, plot.y - 3, 6, 6);
		}
		// Running total per sample across series: with values 2 and 3 at one sample, the second
		// line is drawn at 5.
		double[] base = new double[sampleCount];
		Graphics2D g2 = g instanceof Graphics2D ? (Graphics2D) g : null;
		Stroke oldStroke = g2 != null ? g2.getStroke() : null;
		for (int i = 0; i < seriesCount; i++) {
			int[] xs = new int[sampleCount], ys = new int[sampleCount];
			for (int j = 0; j < sampleCount; j++) {
				double v = getSampleValue(i, j);
				if (stackedOn) {
					base[j] += v;
					v = base[j];
				}
				xs[j] = plot.x + (int) Math.round(slot * j + slot / 2);
				ys[j] = valueToY(v, plot, r);
			}
			Color c = getSampleColor(i);
			if (depth > 0) {
				g.setColor(c.darker());
				// One darker quad per segment, offset up and right by depth, forms the 3D ribbon
				// drawn before the line.
				for (int j = 0; j + 1 < sampleCount; j++) {
					int[] px = { xs[j], xs[j + 1], xs[j + 1] + depth, xs[j] + depth };
					int[] py = { ys[j], ys[j + 1], ys[j + 1] - depth, ys[j] - depth };
					g.fillPolygon(px, py, 4);
				}
			}
			if (g2 != null)
				g2.setStroke(new BasicStroke(2f));
			g.setColor(c);
			g.drawPolyline(xs, ys, sampleCount);
			// The old stroke is restored so the marks and labels are drawn without the 2-pixel
			// stroke.
			if (g2 != null)
				g2.setStroke(oldStroke);
			for (int j = 0; j < sampleCount; j++) {
				int size = i < highlightSizes.length && highlightSizes[i] > 0 ? highlightSizes[i] : 7;
				Rectangle mark = new Rectangle(xs[j] - size / 2, ys[j] - size / 2, size, size);
				// The mark rectangle is recorded even when no mark is painted.
				sampleAreas.addElement(new Object[] { mark, getSample(i, j) });
				if (sampleHighlightOn || isSelected(i, j))
					paintMark(g, mark, i < highlightStyles.length ? highlightStyles[i] : 0, c, isSelected(i, j));
				if (isValueLabelsOn()) {
					// Labels show the series' own value, not the stacked total.
					String s = formatNumber(getSampleValue(i, j), getSampleDecimalCount());
					g.setColor(getForeground());
					g.drawString(s, xs[j] - fm.stringWidth(s) / 2, mark.y - 2);
				}
			}
		}
		if (sampleLabelsOn)
			paintSampleLabels(g, plot, 2);
		if (isLegendOn())
			paintLegend(g, area, legend);
		paintTitle(g, d);
		hasChanged = false;
	}

	private static void paintMark(Graphics g, Rectangle m, int style, Color c, boolean selected) {
		g.setColor(selected ? Color.black : c);
		// Diamond corners run top, right, bottom, left; the triangle below points up.
		int[] dx = { m.x + m.width / 2, m.x + m.width, m.x + m.width / 2, m.x };
		int[] dy = { m.y, m.y + m.height / 2, m.y + m.height, m.y + m.height / 2 };
		int[] tx = { m.x + m.width / 2, m.x + m.width, m.x };
		int[] ty = { m.y, m.y + m.height, m.y + m.height };
		// Styles repeat every 9, so 9 draws like 0; a negative style leaves a negative remainder
		// and falls through to the cross.
		switch (style % 9) {
		case 0:
			g.fillOval(m.x, m.y, m.width, m.height);
			break;
		case 1:
			g.fillRect(m.x, m.y, m.width, m.height);
			break;
		case 2:
			g.fillPolygon(dx, dy, 4);
			break;
		case 3:
			g.fillPolygon(tx, ty, 3);
			break;
		case 4:
			g.drawOval(m.x, m.y, m.width, m.height);
			break;
		case 5:
			g.drawRect(m.x, m.y, m.width, m.height);
			break;
		case 6:
			g.drawPolygon(dx, dy, 4);
			break;
		case 7:
			g.drawPolygon(tx, ty, 3);
			break;
		default:
			g.drawLine(m.x, m.y, m.x + m.width, m.y + m.height);
			g.drawLine(m.x, m.y + m.height, m.x + m.width, m.y);
		}
	}

	/**
	 * 可调节纵轴时，在纵轴附近上下拖动改变纵轴上限
	 */
	public void processEvent(AWTEvent event) {
		if (rangeAdjusterOn && lastPlot != null && event instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) event;
			// A press within 6 pixels of the axis line starts a drag and remembers the y position
			// and the current upper limit; the event is not passed on.
			if (e.getID() == MouseEvent.MOUSE_PRESSED && Math.abs(e.getX() - lastPlot.x) <= 6) {
				dragStartY = e.getY();
				dragStartRange = lastRange[1];
				return;
			}
			if (e.getID() == MouseEvent.MOUSE_DRAGGED && dragStartY >= 0) {
				double span = dragStartRange - lastRange[0];
				// Scale factor from the drag distance relative to plot height: with lower 0, upper
				// 100 and height 200, dragging down 50 pixels gives f = 1.25 and a new upper limit
				// of 125; dragging up shrinks it.
				double f = 1 + (double) (e.getY() - dragStartY) / Math.max(lastPlot.height, 1);
				// Factors at or below 0.05 are ignored, which keeps the upper limit above the
				// lower one.
				if (f > 0.05) {
					setRange(lastRange[0] + span * f);
				}
				return;
			}
			if (e.getID() == MouseEvent.MOUSE_RELEASED && dragStartY >= 0) {
				dragStartY = -1;
				return;
			}
		}
		// Events outside a drag reach the normal listeners.
		super.processEvent(event);
	}
}
