/*
 * Builds a PrintFormat with free cells (static text, formula text and two line cells), page
 * settings, a start formula, one column and one group-beginning row of grid cells. It saves the
 * format as text, loads that text into a new PrintFormat and requires the second save to match the
 * first. The text values include CR/LF, double quotes, a tab and a backslash, so the text form
 * must escape them and restore them on load.
 */
package melrarix.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class PrintFormatTest {

	@Test
	void savedFormatLoadsBackEqual() {
		PrintFormat format = new PrintFormat();
		PrintFormat.StaticCell title = new PrintFormat.StaticCell(new Rectangle(10, 5, 200, 30));
		title.text = "销售清单\r\n第二行 \"引号\"\t\\";
		title.font = new Font("宋体", Font.BOLD, 18);
		title.foreColor = new Color(200, 0, 0);
		title.strid = "T1";
		format.freeCellSet.addElement(title);
		PrintFormat.FreeCell field = new PrintFormat.FreeCell(new Rectangle(10, 40, 120, 20));
		field.text = "get$(\"日期\")";
		format.freeCellSet.addElement(field);
		// The negative height -2 must come back unchanged, which the last assertion checks.
		format.freeCellSet.addElement(new PrintFormat.LineCell(new Rectangle(0, 70, 300, -2), true));
		format.freeCellSet.addElement(new PrintFormat.LineCell(new Rectangle(0, 0, 300, 80), false));
		format.options = 3;
		format.splitRows = 2;
		format.splitCols = 1;
		format.pageWidth = 2100;
		format.pageHeight = 2970;
		format.dmPaperSize = 9;
		format.startFormula = "var n\r\nn = 0";
		PrintFormat.Col col = new PrintFormat.Col();
		col.width = 80.5;
		col.strid = "C1";
		col.dupTimes = "3";
		format.colSet.addElement(col);
		PrintFormat.Row row = new PrintFormat.Row();
		row.height = 24;
		row.options = PrintFormat.Row.rowGroupBgn;
		row.groupFormula = "get$(\"类别\")";
		PrintFormat.GridCell cell = new PrintFormat.GridCell();
		cell.text = "n = n + 1";
		cell.totalType = 1;
		cell.rlineStyle = 2;
		cell.blineColor = new Color(0, 0, 255);
		row.cellSet.addElement(cell);
		// A second grid cell left at its defaults also has to survive the round trip.
		row.cellSet.addElement(new PrintFormat.GridCell());
		format.rowSet.addElement(row);

		String text = format.saveAsText();
		PrintFormat loaded = new PrintFormat();
		assertTrue(loaded.loadFromText(text));
		// Matching the re-saved text covers every field the save writes; the two checks after it
		// test the escaped text and the negative rectangle directly.
		assertEquals(text, loaded.saveAsText());
		assertEquals(title.text, ((PrintFormat.Cell) loaded.freeCellSet.elementAt(0)).text);
		assertEquals(new Rectangle(0, 70, 300, -2), ((PrintFormat.Cell) loaded.freeCellSet.elementAt(2)).r);
	}
}
