/*
 * Implements a lightweight text field that paints itself into a parent AWT component rather than
 * being a component of its own. Text is kept one string per line in textList, except that the
 * caret's line is edited in a private char buffer and written back to the list only when the caret
 * moves to another line. Painting goes through an offscreen image that is rebuilt only when the
 * forceRedraw flag is set. A low-priority thread blinks an XOR-drawn caret, sharing the object's
 * monitor with painting and caret moves. No listeners are registered here, so the host must
 * forward paint, key and mouse events through the public methods.
 */
package melrarix.awt;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.Reader;
import java.util.Vector;

/**
  The TextEditor is a text editor like java.awt.TextField
 */
public class TextEditor extends Object implements Runnable, ClipboardOwner {
                /**
                 * Component whose graphics, toolkit, font and image factory are used for all
                 * drawing, clipboard access and measuring.
                 */
                Component parent;
                /**
                 * Metrics of the current font; null until initFontMetrics succeeds, and most
                 * drawing and caret code dereferences it directly.
                 */
                FontMetrics fontMetrics;
                Font font;
                Color color;
                Color background;

                /**
                 * Pixel width of 'm' in the current font, used as the scroll margin around the
                 * caret and as the column width in getPreferredSize.
                 */
                int charSize;
                /**
                 * Bounds in the parent's coordinate space; the offscreen image is drawn at (x, y),
                 * and width and height size it.
                 */
                int x,y,width,height;
                /**
                 * When false the caret thread never turns the caret on and no selection highlight
                 * is drawn.
                 */
                boolean activated = false;
                /**
                 * Gates paint and keeps the caret thread's loop running; set through setVisible,
                 * which also restarts the thread.
                 */
                boolean visible = false;

                /**
                 * 1 means right-aligned, 2 centred, any other value left-aligned, as read by
                 * startDrawPixelPosition and setCaretPixelPosition.
                 */
                int alignment;
                /**
                  Constructor.
                 */
                public TextEditor(Component parent) {
                               // Set before the thread starts so font metrics are loaded from the
                               // parent's font.
                               this.setParent(parent);
                               // Unless setVisible(true) runs first, run finds both visible and
                               // caretOn false and the thread ends at once; setVisible(true)
                               // starts a fresh one.
                               caretThread = new Thread(this);
                               caretThread.setPriority(Thread.MIN_PRIORITY);
                               caretThread.start();
                       }

                /**
                 * Loads metrics for getFont() from the parent; does nothing without a parent, and
                 * on failure keeps the previous metrics.
                 */
                private void initFontMetrics() {
                                if(parent != null) {
                                                try {
                                                                // getFont falls back to the parent's font, so this
                                                                // works even when no font was set explicitly.
                                                                fontMetrics = parent.getFontMetrics(getFont());
                                                                charSize = fontMetrics.charWidth('m');
                                                        }catch(Exception e) {
                                                                //Sometimes, the Vector of the fontpath windows excetption occur when shutdown the vm. 
                                                                //We should not print the exception in this case.
                                                        }
                                        }
                       }


                /**
                  Sets parent the field.
                 * @param parent java.awt.Component
                 */
                public void setParent(Component parent) {
                               // Metrics depend on the parent, so they are reloaded whenever the
                               // parent changes.
                               this.parent = parent;
                               initFontMetrics();
                       }
                /**
                  Sets location and size
                 * @param x int
                 * @param y int
                 * @param width int
                 * @param height int
                 */
                public void setBounds(int x, int y, int width, int height) {
                               this.x = x;
                               this.y = y;
                               this.width = width;
                               this.height = height;
                               // Retries metrics here because the parent may not have been able to
                               // supply them at construction time.
                               if(fontMetrics == null )
                               	initFontMetrics();
                               // Recomputes horizontal scroll and caret pixel position for the new
                               // size; this may repaint and does nothing while width is 1 or less.
                               setCaretPixelPosition();
                       }
                /**
                  Returns the x position
                 * @return int
                 */
                public final int getX() {
                               return x;
                       }
                /**
                  Returns the Y position
                 * @return int
                 */
                public final int getY() {
                               return y;
                       }
                /**
                  Returns bounds of the field
                 * @return java.awt.Rectangle
                 */
                public Rectangle getBounds() {
                               return new Rectangle(x, y, width, height);
                       }
                /**
                  Returns selected text
                 * @return java.lang.String
                 */
                public String getSetectedText() {
                                // Only a selection whose anchor and caret are on the same line is
                                // returned; anything else yields null.
                                if( yAt != startSelectedY ) return null;
                                if( startSelectedX == xAt ) return null;
                                //if it is a selection from right to left
                                int minX;
                                int maxX;
                                // The anchor may lie on either side of the caret, so the ends are
                                // ordered before taking the substring from the edit buffer.
                                if( startSelectedX <= xAt ) {minX = startSelectedX; maxX = xAt;}
                                else {minX = xAt; maxX = startSelectedX;};
                                return new String(valueEditBuffer, minX, maxX - minX);
                       }
                /**
                  Returns the selected range on the given line packed as (minX << 16) | maxX,
                  or 0 when nothing is selected on that line. Only single-line selections are supported.
                 * @return int
                 * @param y int
                 */
                private int getSelectedXX(int y) {
                                // A zero result means "no highlight", which drawLine decodes as
                                // minX = maxX = 0.
                                if( yAt != startSelectedY ) return 0;
                                //Yes it is only one line selection
                                int minX;
                                int maxX;
                                if(y == yAt) {
                                                if(startSelectedX == xAt) return 0;
                                                if( startSelectedX <= xAt ) {minX = startSelectedX; maxX = xAt;}
                                                else {minX = xAt; maxX = startSelectedX;};
                                                // Example: a selection from column 3 to 7 packs to
                                                // (3 << 16) | 7 = 196615, and drawLine recovers 3
                                                // with >>> 16 and 7 with & 0xffff; columns must stay
                                                // below 65536.
                                                return (minX << 16)| maxX;
                        }
                                return 0;
                       }
                /**
                  Replaces all the text in the section.
                 * @param text java.lang.String
                 */
                public void setText(String text) {
                               // The old lines and edit buffer are discarded without being written
                               // back.
                               textList.removeAllElements();
                               countEditBuffer = 0;
                              forceRedraw = true;

                              if(text != null) {
                                    // Because the loop runs while start equals the length, a
                                    // trailing newline yields a final empty line, and "" yields
                                    // one empty line: "ab\ncd\n" gives "ab", "cd", "".
                                    for(int start = 0 , end ; start <= text.length(); start = end+1) {
                                                end = text.indexOf( '\n' , start);
                                                if(end < start) end = text.length();
                                                // Trailing characters up to and including space are
                                                // stripped, so the '\r' of CRLF text and trailing
                                                // blanks vanish: "a \r" becomes "a".
                                                int real_end = end;
                                                while(real_end > start && text.charAt(real_end-1) <= ' ') real_end--;
                                                textList.addElement( text.substring(start, real_end));
                                       }
                               }else textList.addElement("");
                              yAt = -1;
                             setCaretPosition(0,0, false);
                     
                          // Marks the text modified and notifies listeners, with the parent as the
                          // event source.
                          changed = true;

                              //Call the listener method.
                              if(textListener != null) textListener.textValueChanged(new TextEvent(parent, TextEvent.TEXT_VALUE_CHANGED));
                       }
                //Listener handling
                protected transient TextListener textListener;
                /**
                  Adds the specified text listener to receive text events from this textfield.
                 * @param listener java.awt.event.TextListener
                 */
                public synchronized void addTextListener(TextListener listener) {
                                if (listener == null) {
                                                return;
                                        }
                               // The multicaster chains listeners, so every added listener
                               // receives each textValueChanged call.
                               textListener = AWTEventMulticaster.add(textListener, listener);
                       }
                /**
                  Removes the TextListener from the area.
                 * @param listener java.awt.event.TextListener
                 */
                public synchronized void removeTextListener(TextListener listener) {
                                if (listener == null) {
                                                return;
                                        }
                               textListener = AWTEventMulticaster.remove(textListener, listener);
                       }
                /**
                  Returns the number of lines.
                 * @return int
                 */
                public final int getLines() {
                               // Counts lines in textList, which always includes the caret's line
                               // even while its text lives in the edit buffer.
                               return textList.size();
                       }
                /**
                 * When set, returned as-is by getPreferredSize instead of measuring the text.
                 */
                private Dimension preferredSize;
                /**
                  Sets the preferred size.
                 * @param size java.awt.Dimension
                 */
                public void setPreferredSize(Dimension size) {
                                this.preferredSize = size;
                       }
                /**
                  Returns dimension.
                 * @return java.awt.Dimension
                 */
                public Dimension getPreferredSize() {
                                // The caret's line is measured from its textList entry, which
                                // holds its text as of the last change of caret line.
                                if(this.preferredSize != null) return this.preferredSize;
                                if(fontMetrics == null) initFontMetrics();
                                // Fixed fallback used when no font metrics can be obtained.
                                if(fontMetrics == null) return new Dimension(100,100);
                                int maxCol = 0;
                                for(int y = 0; y < textList.size(); y++) {
                                                String line = (String) textList.elementAt(y);
                                                if(line != null && line.length() > maxCol) maxCol = line.length();
                                       }
                               return new Dimension((maxCol+4) * charSize, textList.size() * ( fontMetrics.getAscent() )+8);
                       }
                /**
                  Selects all the text.
                 */
                public void selectAll() {
                                // With no lines there is nothing to select.
                                int maxY = textList.size() - 1;
                                if(maxY < 0) return;
                                // The last line's length comes from the edit buffer when the caret
                                // is on it, since its textList entry may be stale.
                                int maxX = maxY == yAt ? countEditBuffer : ((String) textList.elementAt(textList.size() - 1)).length();
                                // Skips the redraw when the anchor is already at (0,0) and the
                                // caret at the end.
                                if(startSelectedX != 0 || startSelectedY != 0 || yAt != maxY || xAt != maxX) {
                                		forceRedraw = true;
                                		startSelectedX = 0;
                                		startSelectedY = 0;
                                               // keepSelected true leaves the anchor at (0,0); only
                                               // when that is the caret's line (a one-line field)
                                               // do the single-line selection methods report it.
                                               setCaretPosition(maxX, maxY, true);
                              }
                       }
                /**
                  Returns all text.
                 * @return java.lang.String
                 */
                public String getText() {
                                // Joins textList lines, taking the caret's line from the edit
                                // buffer because its list entry may be stale.
                                int maxY = textList.size();
                                if(maxY == 1) return getEditBufferAsString();
                                StringBuffer buf = new StringBuffer(); 
                                for(int y = 0; y < maxY; y++) {
                                                // Lines are joined with CRLF; setText strips the
                                                // '\r' again, so a getText/setText round trip keeps
                                                // the lines.
                                                if(y > 0) buf.append("\r\n");
                                                if( y == yAt ) buf.append( getEditBufferAsString() );
                                                else buf.append( (String) textList.elementAt(y));
                                       }
                               return buf.toString();
                       }
                /**
                  Sets the allignment.
                 * @param align int
                 */
                public void setAlignment(int align) {
                               // Only a real change forces a redraw.
                               if(alignment != align) {
                                               alignment = align;
                                              forceRedraw = true;
                              }
                       }
                /**
                  Returns the allignment.
                 * @return int
                 */
                public int getAlignment() {
                               return alignment;
                       }
                /**
                  Sets the font.
                 * @param f java.awt.Font
                 */
                public void setFont(Font f) {
                               // Reloads metrics and forces a redraw, since glyph widths and
                               // ascent change with the font.
                               this.font = f;
                               initFontMetrics();
                              forceRedraw = true;
                       }

                /**
                  Returns the font, falling back to the parent's font.
                 * @return java.awt.Font
                 */
                public Font getFont() {
                                Font f = font;
                                // Falls back to the parent's font when none was set; may still be
                                // null.
                                if(f == null && parent != null ) f = parent.getFont();
                               return f;
                       }
                /**
                  Sets the color.
                 * @param c java.awt.Color
                 */
                public void setColor(Color c) {
                               this.color = c;
                       }
                /**
                  Returns the color.
                 * @return java.awt.Color
                 */
                public Color getColor() {
                               return color;
                       }
                /**
                 * When non-zero, every character is drawn and measured as this one, and copy and
                 * cut stop before writing to the clipboard.
                 */
                char echoChar;
                /**
                  Sets the echo character.
                 * @param c char
                 */
                public void setEchoChar(char c) {
                                echoChar = c;
                       }
                /**
                 * Gates typing, deletion, paste and the deleting part of cut; cursor movement and
                 * copy still work when false.
                 */
                boolean editable;
                /**
                  Sets textfield editable.
                 * @param b boolean
                 */
                public void setEditable(boolean b) {
                                this.editable = b;
                       }
                /**
                  Returns isEditable.
                 * @return boolean
                 */
                public boolean isEditable() { return editable; }
                /**
                  Returns getEditable.
                 * @return boolean
                 */
                public boolean getEditable() { return editable; }
                /**
                  Sets actived.
                 * @param b boolean
                 */
                public void setActived( boolean b) {
                		// The check outside the lock avoids locking when nothing changes; the
                		// caret is switched off first so it is never left drawn.
                		if(this.activated != b) {
                				synchronized(this) {
                						this.activated = b;
                						if(caretOn) switchCaret();
                						// Activating draws the caret at once instead of waiting
                						// for the next blink.
                						if(b) switchCaret();
                				}
                		}
                }
                /**
                  Sets visibility.
                 * @param b boolean
                 */
                public void setVisible(boolean b) {
                		// The check and update run under the monitor shared with the caret thread.
                		if(this.visible != b ) {
                				synchronized(this) {
                						this.visible = b;
                						// Erases the caret before hiding so no XOR line is left
                						// behind.
                						if(caretOn) switchCaret();
                						// The blink thread exits when visible is false and the
                						// caret is off, so showing the field starts a new one if
                						// the old one ended.
                						if(b && (caretThread == null || !caretThread.isAlive())) {
                								caretThread = new Thread(this);
                								caretThread.setPriority(Thread.MIN_PRIORITY);
                								caretThread.start();
                						}
                				}
                		}
                }
                /**
                  Gets visibility.
                 * @return boolean
                 */
                public boolean getVisible() {
                				return this.visible;
                 }
                /**
                  Forces repaint.
                 */
                public void forceRedraw() {
                                forceRedraw = true;
                       }
                /**
                  Sets whether a blue border is drawn.
                 * @param b boolean
                 */
                public void setDrawBlueBorder(boolean b) {
                                drawBlueBorder = b;
                       }
                //////////////////////////Paint
                private int offWidth;
                /**
                 * Size of the current offscreen image; compared with width and height to detect
                 * resizing.
                 */
                private int offHeight;
                private Image offImage;
                private Graphics offGraphics;
                /**
                 * Set by every change that alters the drawn text, selection, font or scroll; paint
                 * clears it after redrawing the offscreen image.
                 */
                private boolean forceRedraw = true;
                /**
                  Paints the field.
                 * @param g java.awt.Graphics
                 */
                public void paint(Graphics g) {
                                // Hidden fields and a null Graphics (getGraphics returns null for
                                // an undisplayable parent) draw nothing.
                                if(visible == false) return;
                                if(g == null) return;
                                // The offscreen image is created on first paint and whenever the
                                // size changes.
                                if(offImage == null || offWidth != width || offHeight != height) {
                                		
                                		// With no room for text only the optional blue frame is
                                		// drawn directly; no offscreen image is built and the size
                                		// fields stay unchanged, so this check repeats on the next
                                		// paint.
                                		if(width <= 2 || height <= 2)  //no space
                                		{
                                				if(width > 0 && height > 0 && drawBlueBorder) {
                                						g.setColor(Color.blue);
                                						g.drawRect(x, y, width - 1, height - 1);
                                				}
                                				return;
                                		}
                                		
                                		offWidth = width;
                                		offHeight = height;
                                		// createImage returns null while the parent is not
                                		// displayable.
                                		offImage = parent.createImage(width, height);
                                		//No offscreen image could be created, so nothing is drawn.
                                		if(offImage == null){
                                				offGraphics = null;
                                				return;
                                		}
                                		offGraphics = offImage.getGraphics();
                                		// A new image is blank, so its contents must be drawn
                                		// regardless of the flag.
                                		forceRedraw = true;
                               }
                              // Without the flag the existing image is copied unchanged, keeping
                              // caret-only repaints cheap.
                              if(forceRedraw) {
                                              draw(-1);
                                              forceRedraw = false;
                              }
                              if(offImage != null) {
                                              // Holds the monitor so the blit does not interleave
                                              // with the caret thread's XOR drawing.
                                              synchronized(this) {
                                                              g.drawImage(offImage, x, y, parent);
                                                              // The blit has painted over the caret line, so it is
                                                              // marked off and the next switchCaret draws rather
                                                              // than erases it.
                                                              caretOn = false;
                                              }
                              }
                       }
                /**
                 * 当为true时，在边缘处用蓝色线框显示它是一个 Field.
                 */
                boolean drawBlueBorder;
                /**
                 * Draws a line held in textList at its full length.
                 */
                private void drawLine(String text, int y, Graphics g, int ascent) {
                                drawLine(text.toCharArray(), -1 , y, g, ascent);
                       }
                /**
                  Start Draw Pixel Position.
                 * @return int
                 * @param linePixelWidth int
                 */
                //Return the x pixel position
                private int startDrawPixelPosition(int linePixelWidth) {
                                if(alignment == 1) return width - linePixelWidth - 2 + xPixelAt0; //right
                                if(alignment == 2) return (width - linePixelWidth) / 2+ xPixelAt0 - 1; //center
                               // Left alignment starts one pixel in, shifted left by the
                               // horizontal scroll xPixelAt0.
                               return 1 - xPixelAt0;
                       }
                //Output the character array
                private void drawLine(char data[], int count, int y, Graphics g, int ascent) {
                                // A negative count means the whole array is drawn.
                                if(count < 0) count = data.length;
                                char[] textToDraw;
                                // Echo mode draws count copies of the echo character, so the real
                                // text never reaches the screen.
                                if(echoChar != 0) {
                                                textToDraw = new char[count];
                                                for(int i = 0; i < textToDraw.length; i++) textToDraw[i] = echoChar;
                                       } else textToDraw = data;
                                // Baseline of line y, one ascent per line counted from the first
                                // visible line yAt0 and one pixel below the top.
                                int yPixel = 1 + ( y + 1 - yAt0) * ascent;
                                // Only the caret's line can carry a highlight; every other line
                                // gets 0.
                                int xx = getSelectedXX(y);
                                int minX = xx >>> 16;
                                int maxX = xx & 0xffff;
                                // The full line width is needed first so aligned lines know where
                                // to start.
                                int linePixelWidth = fontMetrics.charsWidth(textToDraw,0,count);
                                int startDrawPixelPosition = startDrawPixelPosition(linePixelWidth);
                                // Draws plainly when inactive, when the range is empty (a packed 0
                                // decodes to 0,0), or when the selection starts at or past the
                                // line end.
                                if(!activated || minX >= maxX || minX >= count) {//Not in selection mode.
                                		g.drawChars(textToDraw, 0, count, startDrawPixelPosition, yPixel);			
                                }
                                else                	{
                                		// Clamps the end so the measured and drawn range stays
                                		// within the line.
                                		if(maxX > count) maxX = count;
                                		int leftWidth = fontMetrics.charsWidth(textToDraw,0,minX);
                                		int selectedWidth = fontMetrics.charsWidth(textToDraw,minX,maxX - minX);
                                		g.drawChars(textToDraw, 0, minX, startDrawPixelPosition, yPixel);
                                		g.setColor(selectedColor);
                                		// The highlight spans the full field height, not just the
                                		// text row.
                                		g.fillRect(startDrawPixelPosition + leftWidth, 1, selectedWidth, this.height -2);
                                		g.setColor(Color.white);
                                		g.drawChars(textToDraw, minX, maxX - minX, startDrawPixelPosition + leftWidth, yPixel);
                                		g.setColor(Color.black);
                                		// The part after the selection is bounded by
                                		// countEditBuffer because a selection can only exist on
                                		// the caret's line, which is drawn from the edit buffer.
                                		g.drawChars(textToDraw, maxX, countEditBuffer - maxX, startDrawPixelPosition + leftWidth + selectedWidth, yPixel);
                                }
                       }
                /**
                 * Navy fill behind selected text, which is drawn in white over it.
                 */
                private Color selectedColor = new Color(0,0,128) ;
                /**
                 * Redraws the offscreen image; -1 draws every line, a line index draws only the
                 * edit buffer at that row after clearing the whole image.
                 */
                private void draw(int lineFrom) {
                				if(offGraphics == null) return;
                				// Works on a copy so color and font changes are not kept on
                				// offGraphics between redraws.
                				Graphics g = offGraphics.create();
                                //Clear the old background.
                                g.setColor(Color.white);
                                // Leaves a one-pixel frame for the optional blue border.
                                g.fillRect(1,1,width-2,height-2);
                                if(drawBlueBorder) {//Set Color Blue to indicate that it is a text domain
                                        g.setColor(Color.blue);
                                        g.drawRect(0, 0, width - 1, height - 1);
                                }
                                g.setColor(Color.black);
                                Font curFont = getFont();
                                if(curFont != null && !curFont.equals(g.getFont()))
                                	g.setFont(curFont);
								if(fontMetrics == null) initFontMetrics();
                                int ascent = fontMetrics.getAscent();
                                int maxY = textList.size();
                                // A one-line field is drawn straight from the edit buffer at row
                                // 0.
                                if(lineFrom >= 0 || maxY == 1) {
                                				drawLine(valueEditBuffer, countEditBuffer, lineFrom < 0 ? 0 : lineFrom, g, ascent);
                                                return;

                               }
                               // The caret's line is drawn from the edit buffer, the rest from
                               // textList.
                               for(int y = 0; y < maxY; y++) {
                                                if(y== yAt) drawLine(valueEditBuffer, countEditBuffer, y, g, ascent);
                                                else drawLine((String) textList.elementAt(y), y, g, ascent);
                               }
                       }
                /**
                 * Maps a mouse position to a (column, line) point for setCaretPosition, using the
                 * same row and start positions as the drawing code.
                 */
                private Point mapPixelPositionToCharPosition(int xPixel, int yPixel) {
                                // The clicked line is counted from the first visible line yAt0,
                                // one ascent per line, as drawLine places them. The line being
                                // edited is measured from the edit buffer, any other from the list.
                                int row = yAt0 + (yPixel - 1) / fontMetrics.getAscent();
                                // Clicks below the last line or above the first select the nearest
                                // line.
                                if(row >= textList.size()) row = textList.size() - 1;
                                if(row < 0) row = 0;
                                // The caret's line is read from the edit buffer since its list
                                // entry may be stale.
                                char[] line = row == yAt ? valueEditBuffer : ((String) textList.elementAt(row)).toCharArray();
                                int count = row == yAt ? countEditBuffer : line.length;
                                int linePixelWidth;
                                // Echo mode measures every character as the echo character,
                                // matching drawLine.
                                if(echoChar!= 0) linePixelWidth = count * fontMetrics.charWidth(echoChar);
                                                else linePixelWidth = fontMetrics.charsWidth(line, 0, count);
                                int pixels = startDrawPixelPosition(linePixelWidth);
                                int i;
                                int w;
                                // Walks the line from its drawn start position; the loop ending
                                // without a break puts the caret after the last character.
                                for(i = 0 ; i < count ; i++) {
                                                w = fontMetrics.charWidth(echoChar != 0 ? echoChar : line[i]);
                                                // A click in the left half of a character lands
                                                // before it, in the right half after it: with
                                                // 8-pixel glyphs starting at 1, x=10 passes glyph 0
                                                // (10 > 5) and stops at glyph 1 (10 <= 13), giving
                                                // column 1.
                                                if(xPixel <= pixels + (w >> 1)) break;
                                                pixels += w;
                               }
                               return new Point(i,row);
                       }
                /**
                 * Returns true when the key was consumed here; false leaves it to the caller.
                 */
                public boolean handleKeyEvent(KeyEvent event) {
                                char keyChar = event.getKeyChar();
                                // Accepts printable characters and newline, excluding DEL and
                                // 0xffff (KeyEvent.CHAR_UNDEFINED); control characters, such as
                                // those produced with Ctrl held, fall through to the key-code
                                // checks.
                                if((keyChar >= ' ' && keyChar < 0xffff && keyChar != 0x7f) || keyChar == '\n') {
                                                //Once keyChar is sent, we also intercept the '\n' character.
                                                if(editable) insertText((new StringBuffer()).append(keyChar).toString());
                                                // Consumed even in a read-only field, so typed
                                                // characters are never passed on.
                                                return true;
                                       }
                                int keyCode = event.getKeyCode();
                                // Every other Ctrl combination returns false unhandled.
                                if(event.isControlDown()) { // Supported Ctrl-C/V/X
                                                switch(keyCode) {
                                                case KeyEvent.VK_C:
                                                                copy(); return true;
                                                case KeyEvent.VK_V:
                                                                paste(); return true;
                                                case KeyEvent.VK_X:
                                                                cut(); return true;
                                                default:
                                                		return false;
                                              }
                              }
                              // Shift with a movement key keeps the selection anchor, extending
                              // the selection.
                              boolean shiftDown = event.isShiftDown();
                              switch(keyCode) {
                              case KeyEvent.VK_BACK_SPACE:
                                              if(!editable) return true;
                                              // With a selection, backspace deletes only the
                                              // selection.
                                              if(deleteSelectedText() != null) return true;
                                              // At column 0 nothing happens; lines are never
                                              // joined.
                                              if(xAt <= 0) return true;
                                              // Also marks the text changed and notifies listeners
                                              // through deleteEditBuffer.
                                              deleteEditBuffer(xAt -1, xAt);
                                             setCaretPosition(xAt-1, yAt, false);
                                             forceRedraw = true;
                                             // Repaints at once with the parent's graphics instead
                                             // of waiting for a paint event.
                                             paint(parent.getGraphics());
                                             return true;
                              case KeyEvent.VK_DELETE:
                                              if(!editable) return true;
                                              if(deleteSelectedText() != null) return true;
                                              // At the end of the line nothing happens; the next
                                              // line is not pulled up.
                                              if(xAt >= countEditBuffer) return true;
                                              deleteEditBuffer(xAt, xAt+1);
                                             // The column is unchanged, but the call still clears
                                             // the selection and refreshes the caret's pixel
                                             // position.
                                             setCaretPosition(xAt, yAt, false);
                                             forceRedraw = true;
                                             paint(parent.getGraphics());
                                             return true;
                              case KeyEvent.VK_HOME:
                                              // Home and End skip the move when the caret is
                                              // already there.
                                              if(xAt > 0) setCaretPosition(0, yAt,  shiftDown);
                                              return true;
                              case KeyEvent.VK_END:
                                              if(xAt < countEditBuffer) setCaretPosition(countEditBuffer,yAt, shiftDown);
                                              return true;
                              case KeyEvent.VK_RIGHT:
                                              // Moves right within the line first, then wraps to
                                              // the start of the next line.
                                              if(xAt < countEditBuffer) {
                                                              setCaretPosition(xAt + 1,yAt, shiftDown);
                                                              return true;
                                     }
                                             int countLines = textList.size();
                                             if(yAt < countLines - 1) {
                                                             setCaretPosition(0,yAt + 1, shiftDown);
                                                             return true;
                                            }
                                            // At the end of the last line the key is not consumed.
                                            return false;
                              case KeyEvent.VK_LEFT:
                                              // Left does not wrap to the previous line; at column
                                              // 0 the key is not consumed.
                                              if(xAt <= 0) return false;
                                             setCaretPosition(xAt - 1,yAt, shiftDown);
                                              return true;

                              }
                             // Any other key, including up and down arrows, is left unhandled.
                             return false;
                       }
                /**
                  Moves the caret to the pressed position.
                 * @param event java.awt.event.MouseEvent
                 */
                public void mousePressed(MouseEvent event) {
                               // A press collapses the selection to the new caret position.
                               setCaretPositionByMouseEvent(event, false);
                       }
                /**
                  Drag the mouse event.
                 * @param event java.awt.event.MouseEvent
                 */
                public void mouseDragged(MouseEvent event) {
                               // A drag keeps the anchor from the press, so the selection runs
                               // from there to the pointer.
                               setCaretPositionByMouseEvent(event, true);
                       }
                /**
                  Sets mouse position.
                 * @param event java.awt.event.MouseEvent
                 * @param keepSelection boolean
                 */
                private void setCaretPositionByMouseEvent(MouseEvent event, boolean keepSelection) {
                                // Returns early on a null event.
                                if(event == null) return;
                                Point pt = mapPixelPositionToCharPosition(event.getX(), event.getY());
                                // Clicks that map onto the caret's current position cause no caret
                                // update or redraw.
                                if(pt != null && (pt.x != xAt || pt.y != yAt)) setCaretPosition(pt.x, pt.y,keepSelection);
                       }
                //Selection
                int startSelectedX;
                /**
                 * Selection anchor; the selection is the range between it and the caret (xAt,
                 * yAt), empty when they coincide.
                 */
                int startSelectedY;
                /**
                 * 可以访问当前TextArea是否更改.
                 */
                public boolean isChanged() {return changed;}
                /**
                 * 设置是否TextArea更改过.
                 */
                public void setChanged(boolean changed) {this.changed = changed;}
                /**
                 * Set by every text change and cleared only through setChanged.
                 */
                private boolean changed;
                /**
                  Insert some text.
                 * @param text java.lang.String
                 */
                public void insertText(String text) {
                                // Null or empty text changes nothing and fires no event.
                                if(text == null || text.length() <=0 ) return;
                                // Typed or pasted text replaces any single-line selection; that
                                // deletion notifies listeners on its own, so one insert can
                                // produce two events.
                                deleteSelectedText();
                                int newX = xAt;
                                int newY = yAt;
                                // Counts the newline-separated pieces handled so far; piece 0 goes
                                // into the caret's line.
                                int countLines = 0;
                                String tail = null;
                                // Unlike setText, no trailing '\r' or blanks are stripped, and a
                                // trailing newline yields an empty last piece.
                                for(int start= 0 , end ; start <= text.length(); start = end+1) {
                                                end = text.indexOf( '\n' , start);
                                                if(end < start) end = text.length();
                                                String line = text.substring(start, end);
                                                // Example: line "abXY", caret at 2, inserting
                                                // "1\n2\n3" makes the buffer "ab1XY" here, then cuts
                                                // "XY" as the tail, adds lines "2" and "3", and ends
                                                // with "3XY" and the caret at column 1 of the last
                                                // new line.
                                                if(countLines == 0) {
                                                               insertEditBuffer(xAt, line);
                                                               newX += line.length();
                                               } else {
                                                               // The rest of the caret's line moves to the end of the last line.
                                                               if(tail == null) {
                                                                               // Cut only once: the buffer keeps the text up to the
                                                                               // insertion end and the rest waits for the last
                                                                               // inserted line.
                                                                               tail = new String(valueEditBuffer, newX, countEditBuffer - newX);
                                                                               countEditBuffer = newX;
                                                               }
                                                               // New lines go into textList directly below the
                                                               // previous piece, pushing later lines down.
                                                               textList.insertElementAt(line, newY + 1);
                                                               newX = line.length();
                                                               newY++;
                                              }
                                              countLines++;
                              }
                              // Re-attaches the cut tail to the end of the last inserted line.
                              if(tail != null) textList.setElementAt(textList.elementAt(newY) + tail, newY);
                              if(countLines > 0) forceRedraw = true;
                              else draw(yAt);
                             // Paints before moving the caret; the buffer still belongs to the
                             // original line, which is what the redraw shows for it.
                             paint(parent.getGraphics());
                             // Moves to the end of the inserted text; when the line changed this
                             // also writes the truncated buffer back into textList.
                             setCaretPosition(newX, newY, false);
	                     
                          // Marks the text modified and notifies listeners, one event per insert
                          // regardless of how many lines were added.
                          changed = true;
                          //Call the listener method.
                          if(textListener != null) textListener.textValueChanged(new TextEvent(parent, TextEvent.TEXT_VALUE_CHANGED));
                             return;
                       }
                /**
                  Deletes selected text.
                 * @return java.lang.String
                 */
                public String deleteSelectedText() {
                                // Only single-line selections are removed; otherwise null is
                                // returned and nothing changes.
                                if(yAt != startSelectedY) return null;
                                if(startSelectedX == xAt) return null;
                                int minX = startSelectedX <= xAt ? startSelectedX : xAt;
                                int maxX = startSelectedX >= xAt ? startSelectedX : xAt;
                                // deleteEditBuffer marks the text changed and notifies listeners.
                                String selected = deleteEditBuffer(minX, maxX);
                                forceRedraw = true;
                               // Collapses the caret onto the start of the removed range, clearing
                               // the selection.
                               setCaretPosition(minX, yAt , false);
                               return selected;
                       }
                /**
                 * Caret column within the edit buffer, kept between 0 and countEditBuffer by
                 * setCaretPosition.
                 */
                int xAt;
                /**
                 * Caret line; the line whose text currently lives in the edit buffer, -1 only
                 * briefly during setText.
                 */
                int yAt;
                /**
                  Sets caret's position.
                 * @param newX int
                 * @param newY int
                 * @param keepSelected boolean
                 */
                public void setCaretPosition(int newX, int newY, boolean keepSelected) {
                               // Blocks the blink thread from drawing the caret while positions
                               // are half updated; balanced by the finally block.
                               lockCaret(true);
                               // Records whether a highlight existed before the move, to decide
                               // whether clearing it needs a redraw.
                               int xx = getSelectedXX(yAt);
                               try {
                                                int countLines = textList.size();
                                                // Clamps the target line into the list; for an empty
                                                // list it becomes -1 before being raised to 0 below.
                                                if(newY >=  countLines) newY = countLines - 1;
                                                if(newX < 0) newX = 0;
                                                if(newY < 0) newY = 0;
                                                if(newY != yAt) {
                                                                // The old line's text lives only in the edit buffer,
                                                                // so it is written back before the buffer is
                                                                // reloaded.
                                                                if(yAt >= 0) textList.setElementAt( getEditBufferAsString(), yAt);
                                                                yAt = newY;
                                                                resetEditBuffer((String) textList.elementAt(yAt));
                                               }
                                               if(newX > countEditBuffer) newX = countEditBuffer;//After set the yAt
                                               xAt = newX;

                                               // Scrolls up so the caret's line becomes the first
                                               // visible one when it moved above the view; this
                                               // method never scrolls down.
                                               if(yAt0 > yAt) {
                                                               yAt0 = yAt;
                                                               forceRedraw = true;
                                              }
                                              // Without keepSelected the anchor follows the caret,
                                              // leaving an empty selection.
                                              if(!keepSelected) {
                                                               startSelectedX = xAt;
                                                               startSelectedY = yAt;
                                                               // A previously drawn highlight must be erased, so a
                                                               // redraw is forced only in that case.
                                                               if(xx != 0) forceRedraw = true;//Has deselected
                                              }
                                              else forceRedraw = true;
                                             // Recomputes scroll and caret pixels, repainting if
                                             // any flag was set above.
                                             setCaretPixelPosition();
                              }finally {
                                            // Runs even when a step throws, so the lock count
                                            // cannot stay raised and stop the blinking.
                                            lockCaret(false);
                             }
                       }
                /**
                 * 设置当前光标在TextArea文件编辑内容的最后位置.
                 */
                public void setCaretPositionToEnd() {
                                // The last line's length comes from the edit buffer when the caret
                                // is already on it, since its list entry may be stale.
                                int countLines = textList.size();
                                setCaretPosition(yAt == countLines - 1 ? countEditBuffer : ((String) textList.elementAt(countLines - 1)).length(), countLines - 1, false);
                       }
                /**
                 * Index of the first visible line, used by drawLine, the mouse mapping and the
                 * caret's vertical position.
                 */
                int yAt0;
                /**
                 * Horizontal scroll in pixels, applied in opposite directions for left and right
                 * alignment by startDrawPixelPosition.
                 */
                int xPixelAt0;
                /**
                  Sets caret by pixel position.
                 */
                //Size and Pixel Position Handling
                private void setCaretPixelPosition() {
                                // Also guards against use before setBounds, since fontMetrics is
                                // needed below.
                                if(width <= 1) return;//not initialized
                                int ascent = fontMetrics.getAscent();
                                int xPixel = 0;
                                int old = xPixelAt0;
                                if(alignment == 1) { //right
                                                // For right alignment the caret is measured from the
                                                // right end: the pixel width of the text after the
                                                // caret.
                                                if(xAt < countEditBuffer) xPixel = echoChar != 0 ? (countEditBuffer - xAt) * fontMetrics.charWidth(echoChar) : fontMetrics.charsWidth(valueEditBuffer, xAt, countEditBuffer-xAt);
                                                // Keeps at least one charSize of space beside the
                                                // caret, or scrolls so the caret fits within width
                                                // minus 3.
                                                if(xPixelAt0 > xPixel - charSize)
                                                                xPixelAt0 = xPixel - charSize;
                                                else
                                                if(xPixel > xPixelAt0+ width -3) xPixelAt0 = xPixel - width + 3;
                                                if(xPixelAt0 < 0) xPixelAt0 = 0;
                                                // Converts to a parent x; the same as the drawn line
                                                // start plus the width before the caret.
                                                xPixel = x - 2 + width - xPixel + xPixelAt0;
                               } else {
                                                if(alignment == 2) { //center
                                                                // Centred lines need both the whole line width and
                                                                // the width before the caret.
                                                                int sum = countEditBuffer;
                                                                int linePixelWidth;
                                                                if(echoChar != 0) linePixelWidth = sum * fontMetrics.charWidth(echoChar);
                                                                                                else linePixelWidth = fontMetrics.charsWidth(valueEditBuffer, 0, sum);
                                                                int itemLinePixelWidth;
                                                                if(echoChar != 0) itemLinePixelWidth = xAt * fontMetrics.charWidth(echoChar);
                                                                                                else itemLinePixelWidth = fontMetrics.charsWidth(valueEditBuffer, 0, xAt);
                                                                // Caret position relative to the field, using the
                                                                // same start formula as startDrawPixelPosition.
                                                                xPixel = (width - linePixelWidth) / 2 + itemLinePixelWidth + xPixelAt0 -1;
                                                                // Shifts the scroll so the caret stays between 1 and
                                                                // width - charSize; unlike the other branches it is
                                                                // not clamped at 0 and can go negative.
                                                                if(xPixel > width - charSize) xPixelAt0 -= (xPixel - width + charSize - 1);
                                                                else if(xPixel < 1) xPixelAt0 -= (xPixel - 1);
                                                                // Recomputes the caret x with the adjusted scroll
                                                                // and the field's x offset.
                                                                xPixel = x + (width - linePixelWidth) / 2+ itemLinePixelWidth + xPixelAt0 -1;
                                               } else {
                                                                // Left alignment: pixel width of the text before the
                                                                // caret.
                                                                if(xAt > 0) xPixel = echoChar != 0 ? xAt * fontMetrics.charWidth(echoChar) : fontMetrics.charsWidth(valueEditBuffer, 0, xAt);
                                                                // Example: width 100, charSize 8, caret 120 pixels
                                                                // in and no scroll: 120 > 92, so the scroll becomes
                                                                // 28 and the caret lands at x + 1 + 92.
                                                                if(xPixelAt0 > xPixel)
                                                                                xPixelAt0 = xPixel;
                                                                else if(xPixel > xPixelAt0+ width - charSize)
                                                                                xPixelAt0 = xPixel - width + charSize;
                                                                // The scroll never goes below zero, so short lines
                                                                // stay anchored at the left edge.
                                                                if(xPixelAt0 < 0) xPixelAt0 = 0;
                                                                // Matches the left start 1 - xPixelAt0 used by
                                                                // drawLine, plus the field's x.
                                                                xPixel += x + 1 - xPixelAt0;
                                              }
                              }
                              // A changed scroll shifts every glyph, so the whole image must be
                              // redrawn.
                              if(old != xPixelAt0) forceRedraw = true;
                              // Repaints immediately with the parent's graphics when any change
                              // flagged a redraw.
                              if(forceRedraw) paint(parent.getGraphics());
                              // Caret bottom sits 2 pixels below the baseline drawLine uses for
                              // the caret's line, in parent coordinates.
                              setCaretPixelPosition(xPixel, y + ascent * (yAt - yAt0 + 1) + 3);
                       }
                /**
                 * Whether the XOR caret line is currently drawn; paint resets it because the blit
                 * covers the line.
                 */
                boolean caretOn;
                /**
                  Switches the caret.
                 */
                public synchronized void switchCaret() {
                                // Draws directly on the parent, outside the offscreen image.
                                Graphics g = parent.getGraphics();
                                // XOR mode makes a second identical draw restore the original
                                // pixels, so each call toggles the caret.
                                g.setXORMode(Color.white);
                                g.setColor(Color.black);
                                g.drawLine(xPixelCaret, yPixelCaret - caretHeight, xPixelCaret, yPixelCaret);
                               g.setPaintMode();
                              // Tracks the toggle so callers can erase the caret by switching only
                              // when it is on.
                              caretOn = !caretOn;
                       }
                /**
                  Turns the caret off.
                 */
                public synchronized void offCaret() {
                                // Switches only when drawn, since switching an erased caret would
                                // draw it.
                                if(caretOn) switchCaret();
                       }
                /**
                 * Caret length in pixels, drawn upward from yPixelCaret.
                 */
                private int caretHeight = 17;
                private int xPixelCaret;
                private int yPixelCaret;
                /**
                  Sets caret by pixel position.
                 * @param x int
                 * @param y int
                 */
                private synchronized void setCaretPixelPosition(int x, int y) {
                                // An unchanged position keeps the caret as it is, avoiding a
                                // flicker.
                                if(x == xPixelCaret && y == yPixelCaret) return;
                                // Erases at the old position before the coordinates change, or the
                                // XOR line would be left behind.
                                if(caretOn) switchCaret();
                               xPixelCaret = x;
                               yPixelCaret = y;
                               // Wakes the blink thread from its 500 ms wait so the caret
                               // reappears promptly at the new spot.
                               notifyAll();
                       }
                /**
                 * Nesting counter; the caret may only be drawn on while it is zero, and every lock
                 * must be matched by an unlock.
                 */
                private int countLockCaret;
                /**
                  Lockes the caret.
                 * @param b boolean
                 */
                public synchronized void lockCaret(boolean b) {
                               // Not clamped, so an unmatched unlock drives the count negative and
                               // keeps the caret from being drawn.
                               if(b) countLockCaret++;
                               else countLockCaret--;
                       }
                /**
                 * Blink thread; replaced by setVisible(true) after it has exited.
                 */
                Thread caretThread;
                /**
                  Runs a thread.
                 */
                public void run() {
                                // Holds the monitor for the whole loop; wait releases it so
                                // painting and caret moves can run between blinks.
                                try {
                                                synchronized(this) {
                                                               // Keeps running while visible, and also until a
                                                               // still-drawn caret has been erased.
                                                               while(caretOn || visible) {
                                                                               // Erases a drawn caret, or draws one when the field
                                                                               // is active, laid out and not locked, so the caret
                                                                               // alternates every 500 ms.
                                                                               if((caretOn || (activated && width > 1 && height > 1 && countLockCaret == 0))) switchCaret();
                                                                               // Returns early when setCaretPixelPosition calls
                                                                               // notifyAll.
                                                                               wait(500);
                                            }
                            }
                        }
                        catch (Exception ex) {
                                           // Any exception, such as an interrupt during wait, is
                                           // printed and ends the thread.
                                           System.out.println(ex);
                       }
                }
                /**
                 * One string per line; the entry at yAt can be out of date while that line is
                 * being edited.
                 */
                final Vector textList = new Vector();
                /**
                 * Edit buffer for the caret's line; only the first countEditBuffer characters are
                 * valid.
                 */
                private char valueEditBuffer[] = new char[32];
                /**
                 * Number of valid characters in the edit buffer; the caret column never exceeds
                 * it.
                 */
                private int countEditBuffer = 0;

                /**
                 * Grows the buffer to at least the requested size, keeping the valid characters.
                 */
                private void expandEditBufferCapacity(int minNewCapacity) {
                				if(minNewCapacity <= valueEditBuffer.length) return;
                            	// Doubles plus two, so 32 grows to 66, and a need of 100 from 32
                            	// gives 100.
                            	int newItemCount = (valueEditBuffer.length + 1) * 2;
                            	// Int overflow turns the doubled size negative; it is capped at
                            	// Integer.MAX_VALUE instead.
                            	if(newItemCount < 0) newItemCount = Integer.MAX_VALUE;
                            	if(minNewCapacity > newItemCount) newItemCount = minNewCapacity;
                            	char[] newData = new char[newItemCount];
                            	// Only the valid characters are copied; the rest of the new array
                            	// is unused space.
                            	System.arraycopy(valueEditBuffer, 0, newData, 0, countEditBuffer);
                            	valueEditBuffer = newData;
                       }

                //Here is a valid operation to append a StringBuffer(String).
                private void appendEditBuffer(String str) {
                        // Appends by inserting at the current end.
                        insertEditBuffer(countEditBuffer, str);
                }
                //Here is a valid operation to append a StringBuffer(char).
                private void appendEditBuffer(char c) {
                        // Grows by at least one slot before storing and advancing the count.
                        expandEditBufferCapacity(countEditBuffer+1);
                        valueEditBuffer[countEditBuffer++] = c;
                }

                //Here is a valid operation to Insert(Int, String).
                private void insertEditBuffer(int offset, String str) {
                        // A null string inserts nothing.
                        if(str == null) return;
                        // The offset may equal the count, which appends.
                        if(offset < 0 || offset > countEditBuffer) throw new StringIndexOutOfBoundsException();
                        int len = str.length();
                        int newCount = countEditBuffer + len;
                        if(newCount > valueEditBuffer.length) expandEditBufferCapacity(newCount);
                        // Shifts the tail right by len to open a gap before copying the string in.
                        System.arraycopy(valueEditBuffer, offset, valueEditBuffer, offset+len, countEditBuffer - offset);
                        // Fills the gap with the string's characters.
                        str.getChars(0, len, valueEditBuffer, offset);
                        countEditBuffer = newCount;
                   }
                //Here is a valid operation to Insert(Int, char).
                private void insertEditBuffer(int offset, char c) {
                        // Unlike the String overload the offset is not checked here.
                        int newCount = countEditBuffer + 1;
                        if(newCount > valueEditBuffer.length) expandEditBufferCapacity(newCount);
                        // Shifts the tail right by one slot to make room for the character.
                        System.arraycopy(valueEditBuffer, offset, valueEditBuffer, offset+1, countEditBuffer - offset);
                        valueEditBuffer[offset] = c;
                        countEditBuffer = newCount;
                } 
                //Here is a valid operation to delete(start, end).
                private String deleteEditBuffer(int start, int end) {
                        // A negative start throws; an end past the valid text is clamped instead.
                        if (start < 0)
                            throw new StringIndexOutOfBoundsException(start);
                        if (end > countEditBuffer)
                            end = countEditBuffer;
                        if (start > end)
                            throw new StringIndexOutOfBoundsException();
                        int len = end - start;
                        // Example: deleting 1..3 from "abcde" returns "bc" and leaves "ade"; an
                        // empty range returns null without an event.
                        if(len > 0)
                        {
                        		String str = new String(valueEditBuffer, start, len);
                        		// Moves the characters after end left to close the gap.
                        		System.arraycopy(valueEditBuffer,start + len, valueEditBuffer, start, countEditBuffer -end);
                        		countEditBuffer -= len;
                            
                    		    // Only a real removal marks the text changed and notifies
                    		    // listeners.
                    		    changed = true;
                    		    //Call the listener method.
                    		    if(textListener != null) textListener.textValueChanged(new TextEvent(parent, TextEvent.TEXT_VALUE_CHANGED));
							return str;
						}    		    
                        return null; 
                } 

                //This method is equal to clean editBufer then append(str);
                private void resetEditBuffer(String str) {
                		// A null string empties the buffer.
                		if(str == null) countEditBuffer = 0; else{
                    	int len = str.length();
                    	// Growing may copy stale characters, but they are overwritten at once.
                    	expandEditBufferCapacity(len);
                    	str.getChars(0, len, valueEditBuffer, 0);
                    countEditBuffer = len;
                }
                } 

                //Here is a valid operation of toString().
                private String getEditBufferAsString() {
                		// Copies the valid part of the buffer into a new string.
                		return new String(valueEditBuffer, 0, countEditBuffer);
                }

                //Here is valid operation of substring(start, end).
                private String substringEditBuffer(int start, int end) {
                        // The end is clamped to the valid text; start is not checked.
                        if(end > countEditBuffer) end = countEditBuffer; 
                        return new String(valueEditBuffer, start, end-start);
                }
                //Here is valid operation of substring(start).
                private String substringEditBuffer(int start) {
                	// From start to the end of the valid text.
                	return new String(valueEditBuffer, start, countEditBuffer-start);
                }
                ////////////////////////////////////////ClipBoard handling/////////////////////
                public void lostOwnership(Clipboard clipboard, Transferable contents) {
                       }
                /**
                  Copies selected text.
                 */
                public void copy() {
                                // Fields with an echo character never put their text on the
                                // clipboard.
                                if(echoChar != 0) return;
                                String selected = getSetectedText();
                                // Only a non-empty single-line selection is copied.
                                if(selected == null || selected.length() == 0) return;
                                Toolkit kit = parent.getToolkit();
                                Clipboard clipboard = kit.getSystemClipboard();
                                StringSelection textTransferable = new StringSelection(selected);
                                // This object is registered as owner; its lostOwnership does
                                // nothing.
                                clipboard.setContents(textTransferable, this);
                       }
                /**
                  Cuts selected text.
                 */
                public void cut() {
                                // An editable field removes the selection and returns it; a
                                // read-only one only reads it, so cut acts as copy.
                                String selected = editable? deleteSelectedText() : getSetectedText();
                                if(selected == null || selected.length() == 0) return;
                                // Checked after the deletion, so an editable echo field loses the
                                // selection without the clipboard being written.
                                if(echoChar != 0) return;
                                Toolkit kit = parent.getToolkit();
                                Clipboard clipboard = kit.getSystemClipboard();
                                StringSelection textTransferable = new StringSelection(selected);
                                clipboard.setContents(textTransferable, this);
                       }
                /**
                  Pastes text from the system clipboard.
                 */
                public void paste() {
                                // Read-only fields ignore paste entirely.
                                if(!editable) return;
                                try {
                                                Toolkit kit = parent.getToolkit();
                                                Clipboard clipboard = kit.getSystemClipboard();
                                                // Null contents make the next call throw, which the
                                                // catch below swallows.
                                                Transferable textTransferable = clipboard.getContents(this);
                                                DataFlavor flavors[] = textTransferable.getTransferDataFlavors();
                                                // Without flavors there is nothing to read.
                                                if(flavors == null) return;
                                                for(int i = 0; i < flavors.length; i++) {
                                                                // Flavors are tried in the clipboard's order; the
                                                                // first that yields a String or Reader is inserted
                                                                // and the rest are ignored.
                                                                Object data = textTransferable.getTransferData(flavors[i]);
                                                                if(data instanceof String) {
                                                                                insertText((String) data);
                                                                               return;
                                               }
                                               if(data instanceof Reader) {
                                                               // Reads the Reader one char at a time to its end and
                                                               // inserts the collected text.
                                                               Reader reader = (Reader) data;
                                                               StringBuffer buffer = new StringBuffer();
                                                               int value;
                                                               while((value = reader.read()) >= 0)  buffer.append((char) value);
                                                               insertText( buffer.toString() );
                                                               return;
                                              }
                                    }
                            }catch(Exception e) {
                                           //catch null point
                           }
                       }

}
