/*
 * Paints a month as a grid of day numbers. A row of week names is painted above the grid unless a
 * header component fills the panel's north slot instead. DayGrid reads the outer panel's state
 * (month, cell size, colours, week start, selectedDay) both to paint and to map a click to a day.
 * Both go through makeDays, so the painted cells and the clickable cells agree. Changing the year
 * or month clears the selection, and a click stores the day and fires a "selectedDay" property
 * change.
 */
package melrarix.datechooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 月历组件：一行星期名（或自定义的表头组件）和 6 行 7 列的日期格。
 * 允许鼠标时点击日期选中它。
 */
public class MonthlyCalendar extends JPanel {
	/**
	 * Index 0 is Sunday, and painting indexes this array by a Sunday-based weekday number, so the
	 * order must stay Sunday to Saturday.
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Always kept on day 1 of the shown month, so setting only MONTH or YEAR can't roll over into
	 * a later month as it would from, say, the 31st.
	 */
	private final Calendar month = Calendar.getInstance();
	private Dimension cellDimension = new Dimension(24, 18);
	private Color headerBackground = Pallet.backGroundColor;
	private Color headerForeground = Pallet.weekFontColor;
	private Font headerFont;
	private JLabel headerComponent;
	private boolean weekStartOnSunday = true;
	private boolean mouseListeningEnabled = true;
	/** 选中的日，0 为没有 */
	int selectedDay;

	private final DayGrid grid = new DayGrid();

	public MonthlyCalendar() {
		super(new java.awt.BorderLayout());
		setBackground(Pallet.palletTableColor);
		month.set(Calendar.DAY_OF_MONTH, 1);
		add(grid, java.awt.BorderLayout.CENTER);
	}

	public void setCellDimension(Dimension d) {
		// Copied, so later changes to the caller's Dimension don't resize the cells without a
		// relayout.
		cellDimension = new Dimension(d);
		grid.revalidate();
		repaint();
	}

	public void setHeaderBackground(Color c) {
		headerBackground = c;
		repaint();
	}

	public void setHeaderForeground(Color c) {
		headerForeground = c;
		repaint();
	}

	public void setHeaderFont(Font f) {
		headerFont = f;
		repaint();
	}

	/**
	 * 用给定组件代替星期名一行作表头
	 */
	public void setHeaderComponent(JLabel header) {
		// Removing the old header first keeps just one component in the NORTH slot.
		if (headerComponent != null)
			remove(headerComponent);
		headerComponent = header;
		if (header != null)
			add(header, java.awt.BorderLayout.NORTH);
		// The grid's preferred height switches between 7 and 6 rows as the week-name row goes or
		// comes back, so the grid must be laid out again.
		grid.revalidate();
		revalidate();
		repaint();
	}

	public void setMouseListeningEnabled(boolean b) {
		mouseListeningEnabled = b;
	}

	public void setWeekStartOnSunday(boolean b) {
		weekStartOnSunday = b;
		repaint();
	}

	/**
	 * @param m 月份 1-12
	 */
	public void setMonth(int m) {
		month.set(Calendar.MONTH, m - 1);
		// A selected day number belongs to the old month, so it is cleared.
		selectedDay = 0;
		repaint();
	}

	public void setYear(int y) {
		month.set(Calendar.YEAR, y);
		selectedDay = 0;
		repaint();
	}

	public void setYearMonth(int y, int m) {
		month.set(y, m - 1, 1);
		selectedDay = 0;
		repaint();
	}

	int getYear() {
		return month.get(Calendar.YEAR);
	}

	int getMonth() {
		return month.get(Calendar.MONTH) + 1;
	}

	/** 日期格，第 0 行为星期名（有自定义表头时没有） */
	class DayGrid extends JComponent {
		DayGrid() {
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (!mouseListeningEnabled)
						return;
					String[][] days = makeDays();
					int col = e.getX() / cellDimension.width;
					// Without a header component, grid row 0 holds the week names, hence the minus
					// one. With 18-pixel rows, a click at y=10 gives row -1 and is ignored, and
					// y=40 gives day row 1.
					int row = e.getY() / cellDimension.height - (headerComponent == null ? 1 : 0);
					// Also rejects clicks past the seventh column or sixth row when the grid is
					// stretched beyond its preferred size, and clicks on blank cells outside the
					// month.
					if (col < 0 || col > 6 || row < 0 || row > 5 || days[row][col].length() == 0)
						return;
					selectedDay = Integer.parseInt(days[row][col]);
					MonthlyCalendar.this.repaint();
					firePropertyChangeOnCalendar();
				}
			});
		}

		public Dimension getPreferredSize() {
			// With the default 24×18 cells this is 168×126 with the week-name row and 168×108
			// without it.
			return new Dimension(cellDimension.width * 7, cellDimension.height * (headerComponent == null ? 7 : 6));
		}

		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		protected void paintComponent(Graphics g) {
			int cw = cellDimension.width, ch = cellDimension.height;
			g.setColor(MonthlyCalendar.this.getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			int y = 0;
			if (headerComponent == null) {
				g.setColor(headerBackground);
				g.fillRect(0, 0, cw * 7, ch);
				Font f = headerFont != null ? headerFont : getFont();
				g.setFont(f);
				FontMetrics fm = g.getFontMetrics();
				g.setColor(headerForeground);
				for (int i = 0; i < 7; i++) {
					// For a Monday start, column i shows name (i+1)%7, so column 6 wraps to index
					// 0, Sunday.
					String s = WEEK_NAMES[weekStartOnSunday ? i : (i + 1) % 7];
					// Centres the text horizontally. The baseline is half the spare height (ch
					// minus the font height) plus the ascent, which centres the text vertically.
					g.drawString(s, i * cw + (cw - fm.stringWidth(s)) / 2, (ch - fm.getHeight()) / 2 + fm.getAscent());
				}
				y = ch;
			}
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			String[][] days = makeDays();
			Calendar today = Calendar.getInstance();
			boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			for (int r = 0; r < 6; r++) {
				for (int c = 0; c < 7; c++) {
					String s = days[r][c];
					if (s.length() == 0)
						continue;
					int x = c * cw;
					int top = y + r * ch;
					int day = Integer.parseInt(s);
					// The selection highlight wins over the today highlight when both fall on the
					// same cell.
					if (day == selectedDay) {
						g.setColor(Pallet.configLineColor);
						g.fillRect(x, top, cw, ch);
					} else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
						g.setColor(Pallet.todayBackColor);
						g.fillRect(x, top, cw, ch);
					}
					// Maps the column back to a Sunday-based weekday, so 0 and 6 get the weekend
					// colour in either week layout.
					int weekday = weekStartOnSunday ? c : (c + 1) % 7;
					g.setColor(weekday == 0 || weekday == 6 ? Pallet.weekendFontColor : Pallet.dateFontColor);
					g.drawString(s, x + (cw - fm.stringWidth(s)) / 2, top + (ch - fm.getHeight()) / 2 + fm.getAscent());
				}
			}
		}
	}

	private void firePropertyChangeOnCalendar() {
		// The old value is always 0, so any selected day (1 or more) differs from it and the event
		// fires even when the same day is clicked again.
		firePropertyChange("selectedDay", 0, selectedDay);
	}

	/**
	 * 本月的日期表，6 行 7 列；不从周日开始时各行左移一格，首行周日的日期移到上一行末
	 */
	String[][] makeDays() {
		// A clone is passed, so whatever makeMonth does to its Calendar leaves month on day 1.
		String[][] days = MonthMaker.makeMonth((Calendar) month.clone());
		if (weekStartOnSunday)
			return days;
		String[][] shifted = new String[6][7];
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 7; c++)
				shifted[r][c] = "";
		int k = 0;
		// 按顺序读出日期再从周一起重排
		int offset = -1;
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 7; c++) {
				if (days[r][c].length() == 0)
					continue;
				if (offset < 0)
					offset = (r * 7 + c + 6) % 7;
				// Later days follow one after another. Even a 31-day month starting on Sunday ends
				// at position 36, row 5, still inside the 6×7 table.
				int pos = offset + k++;
				shifted[pos / 7][pos % 7] = days[r][c];
			}
		return shifted;
	}
}
