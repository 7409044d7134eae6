package quararo.imagebutton;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;

/**
  <p> Title:the toop tips AWT swing</p>
  <p> Description: a button tips pane for the whole application,the single instance.
                   when the alway visible,please call the setVisible method.
*/
public class Tooltips extends Canvas implements Runnable
{
  private Font font;
  /**
   * This is the box from the last setVisible, in frame coordinates. The draw thread applies it
   * when Status is Draw.
   */
  private int x,y,width,height;
  /**
   * keep and delay are in seconds. keep is how long a drawn tip stays up, and delay is how long
   * the thread idles hidden before it suspends.
   */
  private int fontX,fontY,h_sideSpace=3,v_sideSpace=3,keep=3,delay=10;
  private Thread draw;
  private String text;
  /**
   * State cycle: Draw, then stopDraw once painted, then Clear after keep seconds, then Hide, then
   * Suspend after delay seconds. setVisible moves it back to Draw.
   */
  private int Status=Hide;
  static private final int Draw=1;
  static private final int stopDraw=2;
  static private final int Clear=3;
  static private final int Hide=4;
  static private final int Suspend=5;
public Tooltips()
{
  this(new Font("Dialog",Font.PLAIN,12));
}
/**
 * construct meathod
 * @param font attributes of font,default:"Dialog",Font.PLAIN,12
 * */
public Tooltips(Font font)
{
  this.font=font;
}
/**
 * set text and relative location to parent frame
 * @param text the text display
 * @param mouse the mouse click point
 * @param frame window bounds
 * */
synchronized public void setVisible(String text,Point mouse,Rectangle frame)
{
  if(text == null) return;
  this.text=text;
  FontMetrics fm=getFontMetrics(font);
  int fontWidth=fm.stringWidth(this.text);
  int fontHeight = fm.getHeight();
  width = fontWidth + h_sideSpace * 2;
  height = fontHeight + v_sideSpace * 2;
  fontX = (width - fontWidth) / 2;
  fontY = (height - fontHeight) / 2 + fm.getAscent();
  //to detect parent frame bounds
  if(mouse.y-height-20 < 0 && mouse.y+height+20 >= frame.height) return;
  // If the tip would pass the right edge, it is aligned 5px inside the edge, or at x=0 when it is
  // wider than the frame.
  x=((mouse.x+width)>=frame.width)? ((frame.width-width-5>0)?frame.width-width-5:0) : mouse.x;
  // The tip goes 20px below the mouse when it fits there, and 20px above otherwise.
  y=((mouse.y+20+height)<=frame.height)? (mouse.y+20) : mouse.y-20-height;
  if(draw == null)
    {start();}
  else if(Status == Suspend) notify();
  Status = Draw;
}
/**
 * whether the frame visible
 * @return true or false
 * */
synchronized public boolean isVisible()
{
	return (Status == Draw || Status == stopDraw);
}
/**
 * set the tolltips hide
 * */
synchronized public void setCleared()
{
  if(Status != Draw && Status != stopDraw) return;
  Status = Clear;
}
/**
 * set the delay time,value is 3 seconds at leat
 * @param delay the delay time
 * */
public void setDelay(int delay)
{
  // NumberFormatException is thrown for delays under 3 seconds, although the argument is not
  // parsed from text.
  if(delay < 3)
	throw new NumberFormatException("delay value error,at the setDelay method");
  this.delay=delay;
}
/**
 * set the keep time,value is 1 seconds at leat
 * @param keep the keep time
 * */
public void setKeep(int keep)
{
  if(keep < 1)
	throw new NumberFormatException("keep value error,at the setKeep method");
  this.keep=keep;
}
public void start()
{
  if(draw == null)
  {
    draw = new Thread(this,"draw text");
    draw.start();
  }
}
public void stop()
{
  if(draw != null)
  {
   	draw.stop();
    draw=null;
  }
}
/**
 * set thread param and include run method
 * */
public void run()
{
  draw.setPriority(Thread.NORM_PRIORITY);
  long beginTime=(new Date()).getTime();
  while(true)
  {
    switch(Status)
	{
	  case Draw:
		 super.setBounds(x,y,width,height);
		 repaint();
		 // The keep timer is restarted on every Draw, so it counts from the latest show.
		 beginTime=(new Date()).getTime();
		 break;
	  case Clear:
		 super.setBounds(x,y,0,0);
		 Status=Hide;
		 beginTime=(new Date()).getTime();
		 break;
	}
    try{Thread.sleep(500);}
	catch(InterruptedException ie)
	{ ie.printStackTrace(); stop(); return;}
    // Integer division makes this whole seconds, checked every 500ms, so a tip may stay up to
    // about half a second longer.
    if(Status == stopDraw && ((new Date()).getTime()-beginTime)/1000>=keep)
      {Status = Clear; continue;}
    // Status is set and waited on under the lock setVisible holds, so a setVisible in between
    // cannot be missed.
    if(Status == Hide && ((new Date()).getTime()-beginTime)/1000>=delay)
      synchronized(this)
      {
        if(Status == Hide) Status = Suspend;
        try{while(Status == Suspend) wait();}
        catch(InterruptedException ie)
        { ie.printStackTrace(); stop(); return;}
      }
  }
}
public void repaint()
{
    // Only the tip's own width and height are repainted.
    repaint(0,0,width,height);
}
public void update(Graphics g)
{
    // The box is cleared to the background before painting, so a shorter new text leaves nothing
    // behind.
    g.setColor(getBackground());
    g.fillRect(0,0,width,height);
    g.setColor(getForeground());
    paint(g);
}
public void paint(Graphics g)
{
   if(Status == Draw || Status == stopDraw)
   {
	 synchronized(this)
	 {
       g.setColor(Color.yellow);
       g.fillRect(0,0,width,height);
	   g.setColor(Color.black);
	   g.drawRect(0,0,width-1,height-1);
	   g.setColor(Color.red);
	   g.setFont(font);
	   g.drawString(text,fontX,fontY);
       // Painting moves Draw to stopDraw, which starts the keep countdown in run.
       Status = stopDraw;
	 }
   }
}
}
