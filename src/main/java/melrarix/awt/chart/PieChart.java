package melrarix.awt.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

public class PieChart extends Chart
{

  public static final int SELECTION_STYLE_TRIANGLE = 0;
  public static final int SELECTION_STYLE_CIRCLE = 1;
  public static final int SELECTION_STYLE_DETACHED = 2;

  //All angles should be in -270..90 range
  private int pieAngle = 20;
  private double pieDepth = 0.4f;
  private boolean sampleLabelsOn;
  private boolean percentLabelsOn;
  private boolean pieLabelsOn;
  private int percentDecimalCount = 2;
  private int selectionStyle;
  private boolean sliceSeperatorOn;
  private Color sliceSeperatorColor;
  private double detachedDistance = 0.1;

  //Start angle of each slice, indexed [series][sample]
  private double angles[][];

  private Rectangle pieBounds[];
  private Point pieCenter[];
  private int pieWidth[];

  private int selectedSeries = -1;
  private int selectedSample = -1;

  private Hashtable detachedSlices;

  int N1SeriesCount = 1;

  final static private int PAINT_2D = 0;
  final static private int PAINT_3D = 1;
  final static private int PAINT_ALL = 2;

  private void paintPies(Graphics graphics, Rectangle rectangle)
  {
    int i = getSeriesCount();

    // With more series than N1SeriesCount each sample column becomes its own pie whose slices are
    // the series values, so pie k reads getSampleValue(l, k) for every series l.
    if (i > N1SeriesCount)	//Must paint multiple pies
    {
      int sampleCount = getSampleCount();
      calculatePieBounds(rectangle, sampleCount);
      for (int k = 0; k < sampleCount; ++k)
      {
        double values[] = new double[i];

        for (int l = 0; l < i; ++l)
          values[l] = getSampleValue(l, k);

        paintPie(graphics, pieBounds[k], values, k);
      }

    }
    else	//One pie with multiple samples (or one sample pie)
    {
      // The single pie reuses slot 0, so pieBounds must hold at least one entry; the constructor
      // and checkDataIntegrity always allocate one or more.
      pieBounds[0] = rectangle;
      double values[] = getSampleValues(0);
      paintPie(graphics, rectangle, values, 0);
    }
  }

  /**
   Indicates whether percent labels are shown over pie sectors.
   <br/>
   @return
 */
  public boolean isPercentLabelsOn()
  {
    return percentLabelsOn;
  }

  /**
   Indicates whether sample labels are shown over pie sectors.
   <br/>
   @return
 */
  public boolean isSampleLabelsOn()
  {
    return sampleLabelsOn;
  }

  /**
   Indicates whether a pie label is shown under the pie.
   <br/>
   @return
 */
  public boolean isPieLabelsOn()
  {
    return pieLabelsOn;
  }

  private void paintPieSegment(Graphics graphics,
          Color color,
          double startAngle, double deltaAngle,
          int width, int height, int centerX, int centerY,
          boolean selected, double detachedDistance,
          int paintMode)
  {
    // Move detached slices to focus out.
    if (detachedDistance > 0)
    {
      // Angles are stored with screen y pointing down, so the start is negated before the
      // half-delta is added to aim the offset at the slice middle. The offset is a fraction of the
      // radius: detachedDistance 0.1 on a width of 200 moves the slice 10 pixels.
      double middleAngle = -startAngle + deltaAngle / 2;

      middleAngle = middleAngle * (Math.PI / 180);
      centerX += (int) Math.round(Math.cos(middleAngle) * (width * (detachedDistance / 2)));
      centerY += (int) Math.round(Math.sin(middleAngle) * (height * (detachedDistance / 2)));
    }

    if (paintMode == PAINT_3D || paintMode == PAINT_ALL)
    {
      double angle1 = startAngle * (Math.PI / 180);
      double angle2 = (startAngle - deltaAngle) * (Math.PI / 180);
      // returnPoint is the side height in pixels, using the same formula as paintPie so that sides
      // line up with the bottom face.
      int returnPoint = (int) Math.round(width * pieDepth * (pieAngle / 90.0));
      int xradius = width / 2;
      int yradius = height / 2;

      double angle;
      int xpos;
      int ypos;
      double factor = Math.abs(angle1 - angle2) / (2 * Math.PI);
      // The step count is about the arc length in pixels (circumference times the swept share), so
      // vertical side lines are roughly one pixel apart and leave no gaps.
      double maxCircleDegree = Math.PI * Math.max(width, height);
      double focusPointCount = factor * maxCircleDegree;
      double increment = Math.abs(angle1 - angle2) / focusPointCount;

      angle = angle1;

      //From front to back
      graphics.setColor(color.darker().darker());
      // The loop decreases the angle from the start to the end angle and draws one vertical line
      // per step down by the side height, which fills the side wall.
      while (angle >= angle2)
      {
        angle -= increment;
        xpos = (int) Math.round(Math.cos(angle) * xradius);
        ypos = (int) Math.round(Math.sin(angle) * yradius);

        // Points on the lower half are drawn from the rim itself; upper-half points start one
        // pixel lower so they do not cover the rim of the top face.
        if (ypos < 0)
        {
          graphics.drawLine(centerX + xpos, centerY - ypos,
                  centerX + xpos, centerY - ypos + returnPoint + 1);
        }
        else
        {
          graphics.drawLine(centerX + xpos, centerY - ypos + 1,
                  centerX + xpos, centerY - ypos + returnPoint + 2);
        }
      }
    }

    if (paintMode == PAINT_2D || paintMode == PAINT_ALL)
    {
      int startCornerX = centerX - width / 2;
      int startCornerY = centerY - height / 2;

      graphics.setColor(color);
      // To avoid "cracks" in larger circles draw filled circle
      // with oval width and height increased by 1.
      graphics.fillArc(startCornerX, startCornerY,
              width + 1, height + 1,
              (int) Math.round(startAngle),
              (int) Math.round(-deltaAngle));

      graphics.setColor(color.darker());
      graphics.drawArc(startCornerX, startCornerY, width, height,
              (int) Math.round(startAngle), (int) Math.round(-deltaAngle));
    }

    // The marker receives negated angles, so paintSelectionMarker works in the screen-down
    // convention that cos/sin use.
    if (selected)
      paintSelectionMarker(graphics,
              color,
              (int) Math.round(-startAngle),
              (int) Math.round(-deltaAngle),
              width, height, centerX, centerY, selectionStyle);
  }

  /**
   Overriden to handle mouse events (selection, mouse over info, etc.).
 */
  public void processEvent(AWTEvent event)
  {
    switch (event.getID())
    {
      case ComponentEvent.COMPONENT_RESIZED:	//Repaint
        repaint();
        break;

      case MouseEvent.MOUSE_MOVED:
      case MouseEvent.MOUSE_DRAGGED:
        {
          MouseEvent mouseevent = (MouseEvent) event;

          // Hover selection is tracked only while some floating label is enabled; otherwise mouse
          // movement never triggers a repaint.
          if (sampleLabelsOn || isValueLabelsOn() || percentLabelsOn)
          {
            Point mousePoint = new Point(mouseevent.getX(), mouseevent.getY());
            ChartSample selectedSample1 = checkSelection(mousePoint);
            boolean selectionChanged = false;

            if (selectedSample1 != null)
            {
              // A repaint is requested only when the hovered slice changes, which keeps mouse
              // motion from repainting constantly.
              selectionChanged = selectedSample1.getIndex() != selectedSample
                      || selectedSample1.getSeries() != selectedSeries;
              selectedSample = selectedSample1.getIndex();
              selectedSeries = selectedSample1.getSeries();
            }
            else
            {
              selectionChanged = selectedSample != -1 || selectedSeries != -1;
              selectedSample = -1;
              selectedSeries = -1;
            }

            if (selectionChanged)
              repaint();
          }
        }
        break;

      // Leaving the chart always clears the selection and repaints, even when nothing was
      // selected.
      case MouseEvent.MOUSE_EXITED:	//Remove status label if mouse leaves chart.

        selectedSample = -1;
        selectedSeries = -1;
        repaint();
        break;
    }

    super.processEvent(event);
  }

  private void paintLabel(Graphics graphics, int series,
          int sample, boolean showSeries, java.awt.FontMetrics metrics)
  {
    // The label is positioned by the middle angle of the slice.
    int seriesCount = getSeriesCount();

    // Multi-pie charts keep one centre per sample; a single pie always uses slot 0.
    Point center = pieCenter[seriesCount > N1SeriesCount ? sample : 0];

    if (center == null)
      return;

    double middleAngle = 0;

    if (seriesCount == 1)
    {
      // The label angle is the middle of the slice, halfway between its start and the next start;
      // the last slice ends at -270.
      if (sample < angles[0].length - 1)
        middleAngle = -(angles[0][sample] + angles[0][sample + 1]) / 2;
      else
        middleAngle = -(angles[0][sample] - 270) / 2;
    }
    else
    {
      if (series < angles.length - 1)
        middleAngle = -(angles[series][sample] + angles[series + 1][sample]) / 2;
      else
        middleAngle = -(angles[series][sample] - 270) / 2;
    }

    // Vertical scale of the flattened pie in 3D mode.
    double percentCorrection = 1d;
    // This picks the single-pie slot only for exactly one series, while the angle table and
    // centres switch on N1SeriesCount, so both must agree for the indices to stay in range.
    int width = pieWidth[seriesCount == 1 ? 0 : sample];

    if (is3DModeOn())
    {
      // The vertical correction matches the 3D flattening: at angle 20 a 90-pixel pie has ratio
      // (90-20)/90, about 0.78.
      int returnPoint = (int) Math.round(width * (pieAngle / 90.0));
      percentCorrection = (double) (width - returnPoint) / (double) width;
    }
    middleAngle = middleAngle * (Math.PI / 180);

    // Labels sit one third of the width (two thirds of the radius) from the centre along the
    // middle angle.
    int startCornerX = center.x + (int) Math.round(Math.cos(middleAngle) * width / 3);
    int startCornerY = center.y + (int) Math.round(Math.sin(middleAngle) * width / 3 * percentCorrection);

    String label = constructLabel(series, sample, showSeries);
    int labelWidth = metrics.stringWidth(label);
    int labelHeight = metrics.getHeight();

    startCornerX -= labelWidth / 2;
    startCornerY -= labelHeight / 2;

    // Minimum -> label is inside container.
    startCornerX = Math.max(0, startCornerX);

    // Maximum -> label fits
    Dimension chartDimension = getSize();

    // The 6 pixels allow for the 4-pixel padding of the box plus its outline.
    startCornerX = Math.min(startCornerX, chartDimension.width
            - labelWidth - 6);
    graphics.setColor(new Color(255, 255, 231));
    graphics.fillRect(startCornerX, startCornerY,
            labelWidth + 4, labelHeight + 2);
    graphics.setColor(Color.black);
    graphics.drawRect(startCornerX, startCornerY,
            labelWidth + 4, labelHeight + 2);
    graphics.drawString(label, startCornerX + 2, startCornerY + labelHeight - 1);
  }

  /**
   Sets the pie depth. Default = 0.4.
   <br/>
   @param depth
 */
  public void setDepth(double depth)
  {
    pieDepth = depth;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Returns the pie depth.
   <br/>
   @return
 */
  public float getDepth()
  {
    return (float) pieDepth;
  }

  /**
   Sets the distance selected pie slices focus out with the detached selection style.
   <br/>
   @param detachedDistance
 */
  public void setDetachedDistance(double detachedDistance)
  {
    this.detachedDistance = detachedDistance;
    autoRepaint();
  }

  /**
   Returns the distance used for slices that are detached by the selection.
   <br/>
   @return
 */
  public double getDetachedDistance()
  {
    return detachedDistance;
  }

  /**
   Detached slice has small hole between it and the pie center.
   <br/>
   @param series
   @param sample
   @param distance The distance is same percentage as used for selection.
   Use 0 to remove the detached effect.
 */
  public void setDetachedSlice(int series, int sample, double distance)
  {
    // A slice is keyed as series*1000000 + sample, so sample indices must stay below 1000000 or
    // keys from different series collide.
    Double key = new Double(series * 1000000 + sample);

    // A distance of 0 removes the entry, so getDetachedSlice returns 0 for both never-set and
    // cleared slices.
    if (distance != 0)
      detachedSlices.put(key, new Double(distance));
    else
      detachedSlices.remove(key);

    hasChanged = true;
    autoRepaint();
  }

  /**
   Returns the slice detach amount for given series and sample. The same return
   value as the setDetachedSlice. Zero is returned for normal sector (not detached).
   <br/>
   @param series
   @param sample
   @return 
 */
  public double getDetachedSlice(int series, int sample)
  {
    Double key = new Double(series * 1000000 + sample);
    Double distance = (Double) detachedSlices.get(key);

    if (distance != null)
      return distance.doubleValue();
    else
      return 0;
  }

  /**
   Indicates whether a line separates pie sectors.
   <br/>
   @return
 */
  public boolean isSliceSeperatorOn()
  {
    return sliceSeperatorOn;
  }

  /**
   Returns the value of a sample relative to other samples added to the
   pie chart (sample/sum(samples)*100).
   <br/>
   @param sample
   @return
 */
  public double getPercentValue(int sample)
  {
    return getPercentValue(0, sample);
  }

  /**
   Returns value of a series sample relative to a non-negative samples at the same column
   (series/sum(series)*100.
   <br/>
   @param series
   @param sample
   @return 
 */
  public double getPercentValue(int series, int sample)
  {
    if (series < 0 || series >= getSeriesCount())
      throw new IllegalArgumentException("Invalid series index: " + series);
    else if (sample < 0 || sample >= getSampleCount())
      throw new IllegalArgumentException("Invalid sample index: " + sample);
    else
    {
      int seriesCount = getSeriesCount();

      // Single pie: negative samples are left out of the total and get 0 percent. If every sample
      // is zero or negative, the total is 0 and a zero sample yields NaN.
      if (seriesCount <= N1SeriesCount)	//Percent of this sample to all others
      {
        int sampleCount = getSampleCount();
        double total = 0;

        for (int k = 0; k < sampleCount; ++k)
        {
          double value = getSampleValue(0, k);

          if (value > 0f)
            total += value;
        }

        double value = getSampleValue(0, sample);

        if (value >= 0f)
          return (value / total) * 100;
        else
          return 0f;
      }
      else	//Percent of this series pie to other non-negative series
      {
        double total = 0;

        for (int k = 0; k < seriesCount; ++k)
        {
          double value = getSampleValue(k, sample);

          if (value > 0f)
            total += value;
        }

        double value = getSampleValue(series, sample);

        // Multi-pie: a series value counts only when positive; zero and negative values both
        // report 0 percent.
        if (value > 0f)
          return (value / total) * 100;
      }
    }

    return 0;
  }

  /**
   Paints a selection marker inside the pie slice.
 */
  private void paintSelectionMarker(Graphics graphics, Color color,
          double startAngle, double deltaAngle,
          int width, int height, int centerX, int centerY, int selectionStyle)
  {
    // The circle marker sits at 40 percent of the width from the centre along the slice middle,
    // with a minimum size of 3 pixels. The four half-arcs in two shades give it a bevelled look.
    if (selectionStyle == SELECTION_STYLE_CIRCLE)
    {
      double middleAngle = startAngle - deltaAngle / 2;

      middleAngle = middleAngle * (Math.PI / 180);

      int selectionCircleCenterX = centerX + (int) Math.round(Math.cos(middleAngle) * (width * 0.4));
      int selectionCircleCenterY = centerY + (int) Math.round(Math.sin(middleAngle) * (height * 0.4));
      int selectionCircleWidth = Math.max(width / 16, 3);
      int selectionCircleHeight = Math.max(height / 16, 3);
      int selectionCircleXOffset = selectionCircleWidth / 2;
      int selectionCircleYOffset = selectionCircleHeight / 2;

      graphics.setColor(color.darker());
      graphics.fillOval(selectionCircleCenterX - selectionCircleXOffset,
              selectionCircleCenterY - selectionCircleYOffset,
              selectionCircleWidth, selectionCircleHeight);
      graphics.setColor(color.darker());
      graphics.drawArc(selectionCircleCenterX - selectionCircleXOffset,
              selectionCircleCenterY - selectionCircleYOffset,
              selectionCircleWidth, selectionCircleHeight, 45, 180);

      graphics.setColor(color.darker().darker());
      graphics.drawArc(selectionCircleCenterX - selectionCircleXOffset + 1,
              selectionCircleCenterY - selectionCircleYOffset + 1,
              selectionCircleWidth - 2, selectionCircleHeight - 2, 45, 180);

      graphics.setColor(color);
      graphics.drawArc(selectionCircleCenterX - selectionCircleXOffset + 1,
              selectionCircleCenterY - selectionCircleYOffset + 1,
              selectionCircleWidth - 2, selectionCircleHeight - 2, 45, -180);

      graphics.setColor(color.brighter());
      graphics.drawArc(selectionCircleCenterX - selectionCircleXOffset,
              selectionCircleCenterY - selectionCircleYOffset,
              selectionCircleWidth, selectionCircleHeight, 45, -180);
    }
    else if (selectionStyle == SELECTION_STYLE_TRIANGLE)
    {
      double middleAngle = startAngle - deltaAngle / 2;

      middleAngle = middleAngle * (Math.PI / 180);

      // The triangle style repaints the slice as a darker wedge at 70 percent size, pushed outward
      // by 10 percent along the middle angle.
      int selectionCircleWidth = (int) Math.round(width * 0.7);
      int selectionCircleHeight = (int) Math.round(height * 0.7);
      int selectionCircleCenterX = centerX + (int) Math.round(Math.cos(middleAngle) * (width * 0.1));
      int selectionCircleCenterY = centerY + (int) Math.round(Math.sin(middleAngle) * (height * 0.1));
      int selectionCircleXOffset = (int) Math.round(selectionCircleWidth / 2d);
      int selectionCircleYOffset = (int) Math.round(selectionCircleHeight / 2d);
      int startX = selectionCircleCenterX - selectionCircleXOffset;
      int startY = selectionCircleCenterY - selectionCircleYOffset;

      graphics.setColor(color.darker());
      graphics.fillArc(startX, startY,
              selectionCircleWidth + 1, selectionCircleHeight + 1,
              -(int) Math.round(startAngle),
              (int) Math.round(deltaAngle));
    }
  }

  /**
   Sets percent labels visible above pie sector.
   <br/>
   @param percentLabelsOn
 */
  public void setPercentLabelsOn(boolean percentLabelsOn)
  {
    this.percentLabelsOn = percentLabelsOn;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Sets sample labels visible above pie sector.
   <br/>
   @param sampleLabelsOn
 */
  public void setSampleLabelsOn(boolean sampleLabelsOn)
  {
    this.sampleLabelsOn = sampleLabelsOn;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Sets the pie label on or off. Pie label is drawn under each pie.
   <br/>
   @param pieLabelsOn
 */
  public void setPieLabelsOn(boolean pieLabelsOn)
  {
    this.pieLabelsOn = pieLabelsOn;
    hasChanged = true;
    autoRepaint();
  }

  private void paintPie(Graphics graphics, Rectangle rectangle, double values[], int pieIndex)
  {
    // The array is cloned so that replacing negatives with zero below never writes into the
    // caller's array.
    values = values.clone();

    //Remove negative values (replace them with zeros)
    for (int k = 0; k < values.length; ++k)
      if (values[k] < 0f)
        values[k] = 0f;

    // The pie is a circle fitting the shorter side of its cell; in 3D mode height is later
    // flattened by the view angle.
    int width = Math.min(rectangle.width, rectangle.height);
    int height = width;
    int heightOrig = height;
    int startX = rectangle.x + rectangle.width / 2;
    int startY = rectangle.y + rectangle.height / 2;

    Font pieLabelFont = getFont("pieLabelFont");

    if (pieLabelFont != null)
      graphics.setFont(pieLabelFont);
    else
      graphics.setFont(getFont());

    java.awt.FontMetrics metrics = graphics.getFontMetrics();
    boolean depthMode = is3DModeOn();

    //Adjust height for depth.
    if (depthMode)
    {
      // The view angle flattens the ellipse: at pieAngle 20 and width 90 the height shrinks by
      // round(90*20/90) = 20 pixels.
      int returnPoint = (int) Math.round(width * (pieAngle / 90.0));
      height -= returnPoint;

      int pieHeightOrig = height;
      int pieWidthOrig = width;

      // Depth is the visible thickness of the pie side, scaled by pieDepth and by how steeply the
      // pie is viewed; at angle 0 the side disappears.
      int depth = (int) Math.round(width * pieDepth * (pieAngle / 90.0));
      int totalHeight = height + depth;

      startY -= depth / 2;

      //Scale the pie to the rectangle width.
      //uo=used one
      double scale = (double) rectangle.width / (double) width;
      int widthUO = (int) Math.round(width * scale);
      int heightUO = (int) Math.round(height * scale);

      returnPoint = (int) Math.round(widthUO * pieDepth * (pieAngle / 90.0));
      totalHeight = heightUO + returnPoint;

      startY = rectangle.y + rectangle.height / 2 - returnPoint / 2;

      //Check first if depth makes clipped pie
      if (startY - heightUO / 2 < rectangle.y)
      {
        double percentDepth = (double) (heightUO) / (double) (totalHeight); // share of the pie in the total height
        totalHeight = rectangle.height;
        heightUO = (int) Math.round(totalHeight * percentDepth);

        int pieSpace = rectangle.height - heightUO;	//Space used by the pie depth

        // To keep the pie proportions calculate scale.
        double scaleDepth = (double) (pieWidthOrig) / (double) (pieHeightOrig);

        widthUO = (int) Math.round(heightUO * scaleDepth);

        startY = rectangle.y + rectangle.height / 2 - pieSpace / 2;
      }

      width = widthUO;
      height = heightUO;
    }

    if (pieLabelsOn)
      if (depthMode)
      {
        // In 3D the pie label sits below the side, so the pie is shrunk only when label plus side
        // would cross the cell bottom, and it moves up by half the overflow to stay centred.
        int seriesLabelDepth = (int) Math.round(width * (pieDepth) * (pieAngle / 90.0));
        int lowestPoint = startY + height / 2 + metrics.getHeight()
                - metrics.getDescent() + 2 + seriesLabelDepth;

        if (lowestPoint > rectangle.y + rectangle.height)
        {
          int offSetDown = lowestPoint - (rectangle.y + rectangle.height);

          height -= offSetDown;
          startY -= offSetDown / 2;
        }
      }
      else
      {
        // In 2D one text line is always reserved below the pie, and width follows height so the
        // pie stays circular.
        int labelHeight = metrics.getHeight();

        height -= labelHeight;
        width = height;
        startY -= labelHeight / 2;
      }

    // Centre and width are saved for paintLabel and checkSelection, which must map points back to
    // this exact geometry.
    pieCenter[pieIndex].x = startX;
    pieCenter[pieIndex].y = startY;
    pieWidth[pieIndex] = width;

    double total = 0;

    for (int k = 0; k < values.length; ++k)
      if (values[k] > 0f)	//values < 0 is removed
        total += values[k];

    // Slices are laid out clockwise from 90 degrees (12 o'clock) downward, so every start angle
    // falls in 90..-270. For example, values 1, 1, 2 give starts 90, 0, -90, and the last slice
    // ends at -270.
    double startAngle = 90;

    //Calculate angles
    int seriesCount = getSeriesCount();

    for (int k = 0; k < values.length; ++k)
    {
      // A pie whose values are all zero or negative has total 0, so every delta becomes NaN and
      // every stored start angle after the first is NaN.
      double deltaAngle = (values[k] / total) * 360;

      // The angle table is indexed [series][sample]: the single pie fills row 0 along samples, and
      // a multi-pie chart fills column pieIndex down the series.
      if (seriesCount <= N1SeriesCount)
        angles[0][k] = startAngle;
      else	//2D
        angles[k][pieIndex] = startAngle;

      // angles holds only start angles; the end of slice k is the start of slice k+1, and the last
      // slice implicitly ends at -270.
      startAngle -= deltaAngle;
    }

    // Painting order matters for overlap: first the darker bottom face offset by the depth, then
    // the sides from back to front, then the top face, then separators and label.
    if (depthMode)
    {
      //Paint the bottom of the pie with darker colors
      int temp34 = startY;

      // The bottom face is the same ellipse moved down by the side depth; startY is restored
      // afterwards so the following passes use the top face position.
      startY += (int) Math.round(width * pieDepth * (pieAngle / 90.0));

      for (int k = 0; k < values.length; ++k)
      {
        double angle1 = -270;
        double angle2 = -270;

        if (seriesCount <= N1SeriesCount)
        {
          if (k < angles[0].length - 1)
            angle2 = angles[0][k + 1];	//back to front
          angle1 = angles[0][k];
        }
        else	//2D
        {
          if (k < angles.length - 1)
            angle2 = angles[k + 1][pieIndex];
          angle1 = angles[k][pieIndex];
        }

        // Zero-valued slices have equal start and end angles and are skipped so that no zero-width
        // arc is drawn.
        if (angle1 != angle2)	//Skip empty slices
        {
          boolean selected;

          if (seriesCount <= N1SeriesCount)
            selected = isSelected(0, k);
          else	//2D
            selected = isSelected(k, pieIndex);

          double usedDetachedDistance = 0;

          if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
            usedDetachedDistance = detachedDistance;
          else
          {
            if (seriesCount <= N1SeriesCount)
              usedDetachedDistance = getDetachedSlice(0, k);
            else
              usedDetachedDistance = getDetachedSlice(k, pieIndex);
          }

          paintPieSegment(graphics, getSampleColor(k).darker(), angle1, angle1 - angle2, width, height, startX, startY,
                  false, usedDetachedDistance, PAINT_2D);
        }
      }

      startY = temp34;
    }

    // The first loop walks from the last slice backward and paints sides only while the slice end
    // lies below -90 degrees (the left/back half), so the front-facing sides painted in the next
    // loop overlap them.
    if (depthMode)
    {
      //Paint the sides from the last slice backwards while below -90 degrees
      double boundAngle1 = -270;
      double angle1 = boundAngle1;
      double angle2 = -270;

      // boundAngle1 takes the previous slice's start angle, so each side span runs from this
      // slice's start to the next slice's start, or to -270 for the last one.
      for (int k = values.length - 1; (boundAngle1 < -90) && (k >= 0); --k, boundAngle1 = angle1)
      {
        if (seriesCount <= N1SeriesCount)
        {
          angle1 = angles[0][k];
        }
        else	//2D
          angle1 = angles[k][pieIndex];

        boolean selected;

        if (seriesCount <= N1SeriesCount)
          selected = isSelected(0, k);
        else	//2D
          selected = isSelected(k, pieIndex);

        double usedDetachedDistance = 0;

        if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
          usedDetachedDistance = detachedDistance;
        else
        {
          if (seriesCount <= N1SeriesCount)
            usedDetachedDistance = getDetachedSlice(0, k);
          else
            usedDetachedDistance = getDetachedSlice(k, pieIndex);
        }

        paintPieSegment(graphics, getSampleColor(k), angle1, angle1 - boundAngle1, width, height, startX, startY,
                selected, usedDetachedDistance, PAINT_3D);
      }

      //Paint the sides of slices starting at or above -90 degrees
      for (int k = 0; k < values.length; ++k)
      {
        angle1 = -270;
        angle2 = -270;

        if (seriesCount <= N1SeriesCount)
        {
          if (k < angles[0].length - 1)
            angle2 = angles[0][k + 1];	//back to front
          angle1 = angles[0][k];
        }
        else	//2D
        {
          if (k < angles.length - 1)
            angle2 = angles[k + 1][pieIndex];
          angle1 = angles[k][pieIndex];
        }

        // Only slices starting at or above -90 degrees (the right half) are painted here, after
        // the back sides, so their sides end up in front.
        if (angle1 >= -90)
        {
          boolean selected;

          if (seriesCount <= N1SeriesCount)
            selected = isSelected(0, k);
          else	//2D
            selected = isSelected(k, pieIndex);

          double usedDetachedDistance = 0;

          if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
            usedDetachedDistance = detachedDistance;
          else
          {
            if (seriesCount <= N1SeriesCount)
              usedDetachedDistance = getDetachedSlice(0, k);
            else
              usedDetachedDistance = getDetachedSlice(k, pieIndex);
          }

          paintPieSegment(graphics, getSampleColor(k), angle1, angle1 - angle2, width, height, startX, startY,
                  selected, usedDetachedDistance, PAINT_3D);
        }
      }
    }

    //Draw whole pie
    for (int k = 0; k < values.length; ++k)
    {
      double angle1 = -270;
      double angle2 = -270;

      if (seriesCount <= N1SeriesCount)
      {
        if (k < angles[0].length - 1)
          angle2 = angles[0][k + 1];	//back to front
        angle1 = angles[0][k];
      }
      else	//2D
      {
        if (k < angles.length - 1)
          angle2 = angles[k + 1][pieIndex];
        angle1 = angles[k][pieIndex];
      }

      if (angle1 != angle2)	//Skip empty slices
      {
        boolean selected;

        if (seriesCount <= N1SeriesCount)
          selected = isSelected(0, k);
        else	//2D
          selected = isSelected(k, pieIndex);

        double usedDetachedDistance = 0;

        if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
          usedDetachedDistance = detachedDistance;
        else
        {
          if (seriesCount <= N1SeriesCount)
            usedDetachedDistance = getDetachedSlice(0, k);
          else
            usedDetachedDistance = getDetachedSlice(k, pieIndex);
        }

        paintPieSegment(graphics, getSampleColor(k), angle1, angle1 - angle2, width, height, startX, startY,
                selected, usedDetachedDistance, PAINT_2D);
      }
    }

    if (sliceSeperatorOn)
      for (int k = 0; k < values.length; ++k)
      {
        double angle1 = 0;

        if (seriesCount <= N1SeriesCount)
          angle1 = angles[0][k];
        else	//2D
          angle1 = angles[k][pieIndex];
        angle1 = -angle1;

        angle1 = angle1 * (Math.PI / 180);

        int sliceSeperatorPointX = startX + (int) Math.round(Math.cos(angle1) * (width * 0.5));
        int sliceSeperatorPointY = startY + (int) Math.round(Math.sin(angle1) * (height * 0.5));

        if (sliceSeperatorColor != null)
          graphics.setColor(sliceSeperatorColor);
        else
          graphics.setColor(getSampleColor(k).darker());
        graphics.drawLine(startX, startY, sliceSeperatorPointX, sliceSeperatorPointY);
      }

    if (pieLabelsOn)
    {
      String seriesLabel = getSampleLabel(pieIndex);

      if (seriesCount <= N1SeriesCount)
        seriesLabel = getSeriesLabel(pieIndex);

      if (seriesLabel != null && seriesLabel.trim().length() > 0)
      {
        int startCornerX = startX - metrics.stringWidth(seriesLabel) / 2;
        int startCornerY = startY + height / 2 + metrics.getHeight()
                - metrics.getDescent() + 2;

        if (depthMode)
          startCornerY += (int) Math.round(width * pieDepth * (pieAngle / 90.0));

        Color labelColor = getSampleLabelColor(pieIndex);

        if (labelColor != null)
          graphics.setColor(labelColor);
        else
          graphics.setColor(getForeground());

        graphics.drawString(seriesLabel, startCornerX, startCornerY);
      }
    }
  }

  private String constructLabel(int series, int sample, boolean showSeries)
  {
    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();

    if (series < 0 || series >= seriesCount)
      return "";
    if (sample < 0 || sample >= sampleCount)
      return "";
    String valuePrefix = getLabel("valueLabelPrefix_" + series);

    if (valuePrefix == null)
      valuePrefix = getLabel("valueLabelPrefix");

    String valuePostfix = getLabel("valueLabelPostfix_" + series);

    if (valuePostfix == null)
      valuePostfix = getLabel("valueLabelPostfix");

    double value = getSampleValue(series, sample);
    String label = "";
    int decimalCount = getSampleDecimalCount();

    if (sampleLabelsOn)
      if (seriesCount <= N1SeriesCount)
      {
        if (getSampleLabel(sample) != null)
          label = getSampleLabel(sample);
      }
      else
      {
        if (showSeries && getSeriesLabel(series) != null)
          label = getSeriesLabel(series) + " : ";

        if (getSampleLabel(sample) != null)
          label += getSampleLabel(sample);
      }

    // Value and percent are combined only when both are enabled; the branches below add one of the
    // two alone.
    if (isValueLabelsOn() && percentLabelsOn)
    {
      if (label.length() > 0)
        label += " : ";

      String value_s = formatNumber(value, decimalCount);

      value_s = valuePrefix != null ? valuePrefix + value_s : value_s;
      value_s = valuePostfix != null ? value_s + valuePostfix : value_s;
      label += value_s;

      double percent = getPercentValue(series, sample);

      label += " : " + formatNumber(percent, percentDecimalCount) + "%";
    }
    else if (isValueLabelsOn())
    {
      if (sampleLabelsOn)
        label += " : ";

      String value_s = formatNumber(value, decimalCount);

      value_s = valuePrefix != null ? valuePrefix + value_s : value_s;
      value_s = valuePostfix != null ? value_s + valuePostfix : value_s;

      label += value_s;
    }
    else if (percentLabelsOn)
    {
      if (sampleLabelsOn)
        label += " : ";

      double percent = getPercentValue(series, sample);
      label += formatNumber(percent, percentDecimalCount) + "%";
    }

    return label;
  }

  /**
   Sets the separator line between slices on or off.
   <br/>
   @param sliceSeperatorOn
 */
  public void setSliceSeperatorOn(boolean sliceSeperatorOn)
  {
    this.sliceSeperatorOn = sliceSeperatorOn;
    hasChanged = true;
    autoRepaint();
  }

  // (Optional) Overwrite this if special searching procedure is needed
  protected ChartSample checkSelection(Point point)
  {
    ChartSample sample = super.checkSelection(point);

    if (sample == null)
    {
      int pieIndex = -1;
      Rectangle bound = null;

      // Pie cells are searched first, and the click point is then made relative to that pie's
      // centre. Note that the caller's Point is modified in place.
      for (int k = 0; k < pieBounds.length; ++k)
      {
        bound = pieBounds[k];

        if (bound != null && bound.contains(point))
        {
          pieIndex = k;
          break;
        }
      }

      if (pieIndex >= 0)
      {
        point.x -= pieCenter[pieIndex].x;
        point.y -= pieCenter[pieIndex].y;

        //Fit point to plane y=0 if angle angle>0 (not in 2D-mode)
        boolean depthMode = is3DModeOn();

        if (depthMode)
        {
          int width = pieWidth[pieIndex];
          int returnPoint = (int) Math.round(width * (pieAngle / 90.0));
          double scaleDepth = (double) (width) / (double) (width - returnPoint);

          // In 3D the flattened ellipse is stretched back to a circle so the radius and angle
          // tests below work on round geometry.
          point.y = (int) Math.round(point.y * scaleDepth);
        }

        double distFromCenter = Math.sqrt(point.x * point.x + point.y * point.y);

        if (distFromCenter > pieWidth[pieIndex] / 2)
        {
          // Outside the pie.
        }
        else
        {
          double newAngle = Math.atan2(point.y, point.x);

          // atan2 gives counter-clockwise angles with y pointing down; negating gives the stored
          // convention, and the 90..180 range is wrapped down by 360 to fall in 90..-270.
          newAngle = -((newAngle) * (180 / Math.PI));
          if (newAngle > 90 && newAngle <= 180)
            newAngle += -360;

          int seriesCount = getSeriesCount();

          if (seriesCount <= N1SeriesCount)
          {
            int sampleCount = getSampleCount();
            for (int k = 0; k < sampleCount; ++k)
            {
              double angle1 = 0;
              double angle2 = 0;

              if (k < sampleCount - 1)
              {
                angle1 = Math.min(angles[0][k], angles[0][k + 1]);
                angle2 = Math.max(angles[0][k], angles[0][k + 1]);
              }
              else
              {
                angle1 = Math.min(angles[0][k], -270);
                angle2 = Math.max(angles[0][k], -270);
              }

              // The interval is half-open, so a point exactly on a boundary belongs to only one
              // slice.
              if (newAngle >= angle1 && newAngle < angle2)
                return getSample(0, k);
            }
          }
          else
          {
            for (int k = 0; k < seriesCount; ++k)
            {
              double angle1 = 0;
              double angle2 = 0;

              if (k < seriesCount - 1)
              {
                angle1 = Math.min(angles[k][pieIndex], angles[k + 1][pieIndex]);
                angle2 = Math.max(angles[k][pieIndex], angles[k + 1][pieIndex]);
              }
              else
              {
                angle1 = Math.min(angles[k][pieIndex], -270);
                angle2 = Math.max(angles[k][pieIndex], -270);
              }

              if (newAngle >= angle1 && newAngle < angle2)
                return getSample(k, pieIndex);
            }
          }
        }
      }
    }

    return sample;
  }

  /**
   Constructs a new, empty pie chart.
 */
  public PieChart()
  {
    this(1);
  }

  /**
   Constructs a new pie chart with given number of samples.
   <br/>
   @param sampleCount
 */
  public PieChart(int sampleCount)
  {
    this(1, sampleCount);
  }

  /**
   Constructs a new pie chart with given number of series and samples.
   <br/>
   @param seriesCount
   @param sampleCount
 */
  public PieChart(int seriesCount, int sampleCount)
  {
    super(seriesCount, sampleCount);

    angles = new double[seriesCount][sampleCount];
    detachedSlices = new Hashtable();
    // N1SeriesCount is 1 at construction, so a chart with one series gets a single bounds entry and
    // a chart with more series gets one per sample; the single-pie layout is used only when the
    // series count is not above N1SeriesCount.
    pieBounds = new Rectangle[seriesCount <= N1SeriesCount ? 1 : sampleCount];
    pieCenter = new Point[pieBounds.length];
    pieWidth = new int[pieBounds.length];

    for (int k = 0; k < pieBounds.length; ++k)
    {
      pieBounds[k] = new Rectangle();
      pieCenter[k] = new Point();
    }
  }

  /**
   Sets the number of decimals used when drawing pie percent values.
   <br/>
   @param decimalCount
 */
  public void setPercentDecimalCount(int decimalCount)
  {
    this.percentDecimalCount = decimalCount;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Returns the decimal count for percent values.
   <br/>
   @return
 */
  public int getPercentDecimalCount()
  {
    return percentDecimalCount;
  }

  /**
   Sets a slice seperator line color. If this color is not set it defaults to
   darker sector color.
   <br/>
   @param sliceSeperator
 */
  public void setSliceSeperatorColor(Color sliceSeperator)
  {
    this.sliceSeperatorColor = sliceSeperator;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Returns the color used with slice separator line or null if default color is used.
   <br/>
   @return
 */
  public Color getSliceSeperatorColor()
  {
    return sliceSeperatorColor;
  }

  /**
   Sets a named font. "pieLabelFont" is used for pie labels and
   "floatingLabelFont" for value and percent labels.
   <br/>
   @param label Name of the font to be set.
   @param font Font to be set.
 */
  public void setFont(String label, Font font)
  {
    super.setFont(label, font);
  }

  private void paintLabels(Graphics graphics, int series, int sample)
  {
    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();

    // sample -1 means no slice is selected and labels are drawn for every sample of that series;
    // but with series -1 the method returns at once, so nothing is painted.
    if (graphics == null
            || series < 0 || series >= seriesCount
            || sample < -1 || sample >= sampleCount)
      return;

    Font pieFont = getFont("floatingLabelFont");

    if (pieFont != null)
      graphics.setFont(pieFont);
    else
      graphics.setFont(getFont());

    java.awt.FontMetrics metrics = graphics.getFontMetrics();

    if (sample < 0)
      for (int k = 0; k < sampleCount; ++k)
        paintLabel(graphics, series, k, false, metrics);
    else	//Only selected sample
      paintLabel(graphics, series, sample, true, metrics);
  }

  /**
   Sets the angle at which the pie is viewed when 3D-mode is on.
   It has no effect at 2D-mode.
   <br/>
   @param angle
 */
  public void setAngle(int angle)
  {
    this.pieAngle = angle;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Returns the pie viewing angle.
   <br/>
   @return
   @see #setAngle(int)
 */
  public int getAngle()
  {
    return pieAngle;
  }

  /**
   Sets the selection marker style. Default style is triangle.
   <br/>
   @param style
 */
  public void setSelectionStyle(int style)
  {
    this.selectionStyle = style;
    hasChanged = true;
    autoRepaint();
  }

  /**
   Returns the selection marker style.
   <br/>
   @return
 */
  public int getSelectionStyle()
  {
    return selectionStyle;
  }

  /**
   Overwritten to append sample value percentage information to pie chart 
   legend labels.
   <br/>
   @return
 */
  public String[] getLegendLabels()
  {
    String labels[] = super.getLegendLabels();

    // Percentages are added only when the chart is a single pie of samples or has exactly one
    // sample; a grid of pies keeps the plain legend labels.
    if (labels == null || (getSampleCount() > 1 && getSeriesCount() > 1))//With more than one series and sample no percentages are added.
      return labels;

    for (int k = 0; k < labels.length; ++k)
    {
      double percent = 0f;

      if (getSampleCount() > 1)
        percent = getPercentValue(0, k);
      else	//One sample and series>1
        percent = getPercentValue(k, 0);
      String newLabel = formatNumber(percent, percentDecimalCount) + "%";

      if (labels[k] != null)
        labels[k] += "(" + newLabel + ")";
      else
        labels[k] = newLabel;
    }

    return labels;
  }

  protected void render(Graphics graphics, boolean forceRepaint)
  {
    Dimension dimension = getSize();
    Rectangle rectangle = getGraphBounds();

    // The background, pies, legend and title are repainted only when the state has changed or a
    // repaint is forced; floating labels are drawn on every render pass.
    if (hasChanged || forceRepaint)
    {
      graphics.setColor(getBackground());
      graphics.fillRect(0, 0, dimension.width, dimension.height);

      paintPies(graphics, rectangle);

      if (isLegendOn())
        paintLegend(graphics, rectangle, getLegendLabels());

      paintTitle(graphics, dimension);
      hasChanged = false;
    }

    //Floating labels are painted over legend and title
    if (sampleLabelsOn || isValueLabelsOn() || percentLabelsOn)
      paintLabels(graphics, selectedSeries, selectedSample);
  }

  /**
   Checks chart state and recreates the pie data arrays for the current
   series and sample count.
 */
  protected void checkDataIntegrity()
  {
    super.checkDataIntegrity();

    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();

    angles = new double[seriesCount][sampleCount];
    // All per-pie arrays are rebuilt together so that angles, bounds, centres and widths match the
    // current series and sample counts.
    pieBounds = new Rectangle[seriesCount <= N1SeriesCount ? 1 : sampleCount];
    pieCenter = new Point[pieBounds.length];
    pieWidth = new int[pieBounds.length];

    for (int k = 0; k < pieBounds.length; ++k)
    {
      pieBounds[k] = new Rectangle();
      pieCenter[k] = new Point();
    }
  }

  /**
   Returns the clipping rectangle (chart area - labels), adjusted by the graph insets.
   <br/>
   @return Rectangle where to plot a graph.
 */
  public Rectangle getGraphBounds()
  {
    Rectangle rec = super.getGraphBounds(getLegendLabels());
    Insets insets = getGraphInsets();

    if (insets != null)
    {
      Dimension size = getSize();

      // An inset of -1 keeps the computed edge; any other value pins that edge to the inset
      // measured from the component border.
      if (insets.top != -1)
      {
        int originalBottomY = rec.y + rec.height;

        rec.y = insets.top;
        rec.height = originalBottomY - rec.y;
      }

      if (insets.left != -1)
      {
        int originalRight = rec.x + rec.width;

        rec.x = insets.left;
        rec.width = originalRight - rec.x;
      }

      if (insets.bottom != -1)
        rec.height = size.height - insets.bottom - rec.y;

      if (insets.right != -1)
        rec.width = size.width - insets.right - rec.x;
    }

    return rec;
  }

  /**
   Arranges the pies in the grid of columns and rows that gives the
   largest pie edge length.
   <br/>
   @param rectangle
   @param pieCount
 */
  private void calculatePieBounds(Rectangle rectangle, int pieCount)
  {
    int bestPossibleEdgeLength = 0;
    int bestColumnCount = pieCount;
    int bestRowCount = 1;

    for (int columnCount = 1; columnCount <= pieCount; ++columnCount)
      for (int rowCount = 1; rowCount <= pieCount; ++rowCount)
      {
        // Every grid large enough to hold all pies is tried, and the one with the largest square
        // cell wins. For example, 3 pies in a 300x200 area: a 3x1 grid gives cells of min(100,200)
        // = 100, and a 2x2 grid also gives 100, so the first one found, a 2-column by 2-row grid,
        // is kept.
        if ((columnCount * rowCount) >= pieCount)	//Enough cells for all pies
        {
          int edgeLength = Math.min(rectangle.width / columnCount,
                  rectangle.height / rowCount);

          if (edgeLength > bestPossibleEdgeLength)
          {
            bestPossibleEdgeLength = edgeLength;
            bestColumnCount = columnCount;
            bestRowCount = rowCount;
          }
        }
      }

    //Create optimal arrangement
    int pieIndex = 0;

    for (int k = 0; k < bestRowCount; ++k)
      for (int j = 0; j < bestColumnCount; ++j)
      {
        if (pieIndex < pieCount)
        {
          Rectangle op = pieBounds[pieIndex];

          op.width = rectangle.width / bestColumnCount;
          op.height = rectangle.height / bestRowCount;
          op.x = rectangle.x + op.width * j;
          op.y = rectangle.y + op.height * k;

          //Substract margin from between pie and its bound
          op.width -= 10;
          op.height -= 10;
          op.x += 5;
          op.y += 5;
          ++pieIndex;
        }
      }
  }
}
