/*
 * Draws bar charts on top of Chart; each option setter stores its value, sets hasChanged and calls
 * autoRepaint. render clears the background and sizes the plot area from the legend, range labels,
 * optional sample labels and 3D depth. It then paints the value axis and every series-sample bar,
 * storing each bar's rectangle with its sample in sampleAreas. Value labels, sample labels, legend
 * and title follow, and hasChanged is cleared at the end.
 */
package melrarix.awt.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * 柱图：每项一个位置，多组时各组的柱并排(或叠放)，可有三维效果、数值和横轴标识。
 */
public class BarChart extends Chart {
	private boolean barLabelsOn;
	private boolean barOutlineOn;
	private boolean multiColorOn;
	private boolean multiSeriesOn;
	/** 横轴标识：0 横排，1 竖排，2 放不下时竖排 */
	private int barLabelStyle;
	/** 0 各组并排，1 各组叠放 */
	private int barType;
	/** 柱占每项位置宽度的比例 */
	private double barWidth = 0.6;

	public BarChart(int sampleCount) {
		super(1, sampleCount);
	}

	/**
	 * @param range 纵轴上限
	 * @param lowerRange 纵轴下限
	 */
	public BarChart(int seriesCount, int sampleCount, double range, double lowerRange) {
		super(seriesCount, sampleCount);
		setRange(range);
		setLowerRange(lowerRange);
	}

	public void setBarLabelsOn(boolean b) {
		barLabelsOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isBarLabelsOn() {
		return barLabelsOn;
	}

	public void setBarOutlineOn(boolean b) {
		barOutlineOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isBarOutlineOn() {
		return barOutlineOn;
	}

	/** 单组时每个柱用不同颜色 */
	public void setMultiColorOn(boolean b) {
		multiColorOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isMultiColorOn() {
		return multiColorOn;
	}

	/** 单组时也按多组显示：颜色和图例按组 */
	public void setMultiSeriesOn(boolean b) {
		multiSeriesOn = b;
		hasChanged = true;
		autoRepaint();
	}

	public boolean isMultiSeriesOn() {
		return multiSeriesOn;
	}

	public void setBarLabelStyle(int style) {
		barLabelStyle = style;
		hasChanged = true;
		autoRepaint();
	}

	/** 各柱(项)的横轴标识 */
	public void setBarLabels(String[] labels) {
		setSampleLabels(labels);
	}

	public void setBarType(int type) {
		barType = type;
		hasChanged = true;
		autoRepaint();
	}

	public void setBarWidth(double width) {
		barWidth = width;
		hasChanged = true;
		autoRepaint();
	}

	/**
	 * Per-sample colors apply only to a single series with multiColorOn set and multiSeriesOn off.
	 */
	private boolean colorBySample() {
		return getSeriesCount() == 1 && multiColorOn && !multiSeriesOn;
	}

	public String[] getLegendLabels() {
		// One legend entry, the series label or "", when the single series is drawn in one color.
		if (getSeriesCount() == 1 && !colorBySample()) {
			String s = getSeriesLabel(0);
			return new String[] { s != null ? s : "" };
		}
		return super.getLegendLabels();
	}

	protected void render(Graphics g, boolean forceRepaint) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		String[] legend = getLegendLabels();
		Rectangle area = getGraphBounds(legend);
		boolean stacked = barType == 1;
		double[] r = getEffectiveRange(stacked);
		int sampleCount = getSampleCount(), seriesCount = getSeriesCount();

		int left = getRangeLabelWidth(r, fm);
		Rectangle plot = new Rectangle(area.x + left, area.y + fm.getHeight() / 2, area.width - left,
				area.height - fm.getHeight() / 2);
		double slot = (double) plot.width / sampleCount;
		if (barLabelsOn)
			plot.height -= getSampleLabelHeight(fm, slot, barLabelStyle);
		// Depth is a third of one bar's width, clamped to 2..12 pixels: slot 60, barWidth 0.6 and
		// two side-by-side series give 60 * 0.6 / 6 = 6.
		int depth = is3DModeOn() ? (int) Math.max(2, Math.min(12, slot * barWidth / (stacked ? 3 : 3 * seriesCount))) : 0;
		plot.width -= depth;
		plot.y += depth;
		plot.height -= depth;
		if (plot.width < 1 || plot.height < 1)
			return;
		// Recomputed because the plot lost the depth from its width.
		slot = (double) plot.width / sampleCount;

		paintValueAxis(g, plot, r, depth);
		int zeroY = valueToY(0, plot, r);
		int groupW = (int) Math.max(1, slot * barWidth);
		// Side-by-side bars split the group, so groupW 36 with 3 series gives barW 12; stacked
		// bars use the full group width.
		int barW = stacked ? groupW : Math.max(1, groupW / seriesCount);
		for (int j = 0; j < sampleCount; j++) {
			// Centers the group in its slot: slot 60 and groupW 36 start it 12 pixels in.
			int x0 = plot.x + (int) Math.round(slot * j + (slot - groupW) / 2);
			double base = 0;
			for (int i = 0; i < seriesCount; i++) {
				double v = getSampleValue(i, j);
				int x = stacked ? x0 : x0 + i * barW;
				// Stacked bars run from the running base to base + v; side-by-side bars run from
				// the zero line, set just below.
				int yFrom = valueToY(stacked ? base : 0, plot, r);
				int yTo = valueToY(stacked ? base + v : v, plot, r);
				if (stacked)
					base += v;
				if (!stacked)
					yFrom = zeroY;
				// Taking min and abs lets negative values draw downward from the zero line.
				Rectangle bar = new Rectangle(x, Math.min(yFrom, yTo), barW, Math.abs(yFrom - yTo));
				Color c = getSampleColor(colorBySample() ? j : i);
				paintBar(g, bar, c, depth, isSelected(i, j));
				// Each bar rectangle is stored with getSample(i, j) in sampleAreas.
				sampleAreas.addElement(new Object[] { bar, getSample(i, j) });
				if (isValueLabelsOn()) {
					String s = formatNumber(v, getSampleDecimalCount());
					g.setColor(getForeground());
					// Positive values are labeled above the 3D top face, negative ones below the
					// bar.
					int ty = v >= 0 ? bar.y - depth - 2 : bar.y + bar.height + fm.getAscent();
					// Shifted by depth / 2 to center the label over the slanted top face.
					g.drawString(s, x + barW / 2 - fm.stringWidth(s) / 2 + depth / 2, ty);
				}
			}
		}
		if (barLabelsOn)
			paintSampleLabels(g, plot, barLabelStyle);
		if (isLegendOn())
			paintLegend(g, area, legend);
		paintTitle(g, d);
		hasChanged = false;
	}

	private void paintBar(Graphics g, Rectangle bar, Color c, int depth, boolean selected) {
		// The top face is a parallelogram lifted depth pixels up and right; the side face joins
		// the bar's right edge to that offset.
		if (depth > 0) {
			Polygon top = new Polygon(new int[] { bar.x, bar.x + depth, bar.x + bar.width + depth, bar.x + bar.width },
					new int[] { bar.y, bar.y - depth, bar.y - depth, bar.y }, 4);
			Polygon side = new Polygon(new int[] { bar.x + bar.width, bar.x + bar.width + depth,
					bar.x + bar.width + depth, bar.x + bar.width }, new int[] { bar.y, bar.y - depth,
					bar.y + bar.height - depth, bar.y + bar.height }, 4);
			// A brighter top and a darker side give the 3D shading.
			g.setColor(c.brighter());
			g.fillPolygon(top);
			g.setColor(c.darker());
			g.fillPolygon(side);
			if (barOutlineOn) {
				g.setColor(c.darker().darker());
				g.drawPolygon(top);
				g.drawPolygon(side);
			}
		}
		g.setColor(c);
		g.fillRect(bar.x, bar.y, bar.width, bar.height);
		// A selected bar gets a doubled black outline inside its edge.
		if (barOutlineOn || selected) {
			g.setColor(selected ? Color.black : c.darker().darker());
			g.drawRect(bar.x, bar.y, bar.width, bar.height);
			if (selected)
				g.drawRect(bar.x + 1, bar.y + 1, bar.width - 2, bar.height - 2);
		}
	}
}
