/*
 * Contract for building a printable Book from a page format.
 */
package com.sysafen.swing.print;

import java.awt.print.Book;
import java.awt.print.PageFormat;

public interface BookOfPrint {
  public abstract Book makeBook(boolean pageNOOne, PageFormat layoutPageFormat);
}
