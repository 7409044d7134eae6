/*
 * Fixed series and sample index naming one chart point; only this package can create it.
 */
package melrarix.awt.chart;

/**
 * 图形中的一项：所在组(series)和项序号。
 */
public class ChartSample {
	private final int series;
	private final int index;

	ChartSample(int series, int index) {
		this.series = series;
		this.index = index;
	}

	public int getSeries() {
		return series;
	}

	public int getIndex() {
		return index;
	}
}
