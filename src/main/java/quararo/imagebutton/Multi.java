/*
 * Builds a demo window that lays out one plain AWT exit button and three ImageButtons at fixed
 * positions, all sharing a single Tooltips pane. Each mouse event is passed to the ImageButton it
 * came from through that button's matching set method. Some of those calls also change another
 * button: clicking cmdExit toggles whether cmdStop is visible, clicking cmdStop toggles whether
 * cmdExit is enabled, and entering cmdInfor flips cmdStop's alignment. The constructor does all
 * the setup through jbInit.
 */
package quararo.imagebutton;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class Multi extends Frame implements ActionListener,MouseListener
{
	Button butExit = new Button();
	ImageButton cmdExit = new ImageButton(ImageCode.mbox,ImageCode.bomb,
	                                      ImageCode.sound1,ImageCode.mbox,
	                                      " 千 古 江 山",1);
	ImageButton cmdStop= new ImageButton(ImageCode.sound2,"");
    ImageButton cmdInfor= new ImageButton(ImageCode.cowSmall,"");
	/**
	 * This one Tooltips instance is handed to all three ImageButtons through setTooltips and is
	 * added to the frame in jbInit.
	 */
	Tooltips tooltips=new Tooltips(new Font("Dialog",Font.PLAIN,14));
	Thread refresh;
/**
 * event action event for all button
 * @param e the action event instance
 * */
public void actionPerformed(ActionEvent e)
{
    if (e.getSource()==butExit){
      this.dispose();
      //to prevent the thread not stop and the program not end
      System.exit(0);
    }
}
/**
 * event click event for imagebutton
 * @param me the mouse event instance
 * */
public void mouseClicked(MouseEvent me)
{
   // Only an event whose modifiers equal exactly BUTTON3_MASK is dropped; a right click that also
   // carries another modifier, such as Shift, still goes through.
   if(me.getModifiers()==InputEvent.BUTTON3_MASK) return;
   // The toggle runs only when setClicked returns true, and short-circuiting means only the source
   // button's setClicked is called.
   if(me.getSource()==cmdExit && cmdExit.setClicked())
   {
	 cmdStop.setVisible(!cmdStop.isVisible());
   }
   else if(me.getSource()==cmdStop && cmdStop.setClicked())
   {
	 cmdExit.setEnabled(!cmdExit.isEnabled());
   }
   else if(me.getSource()==cmdInfor && cmdInfor.setClicked())
   {
   }
}
/**
 * event exit event for imagebutton
 * @param me the mouse event instance
 * */
public void mouseExited(MouseEvent me)
{
   if(me.getModifiers()==InputEvent.BUTTON3_MASK) return;
   // The empty body is intended: the conditions are evaluated for the side effects of the set
   // methods, and || stops after the source's own setter.
   if((me.getSource()==cmdExit && cmdExit.setExited()) ||
      (me.getSource()==cmdStop && cmdStop.setExited()) ||
      (me.getSource()==cmdInfor && cmdInfor.setExited()))
   {
   }
}
/**
 * event eneter event for imagebutton
 * @param me the mouse event instance
 * */
public void mouseEntered(MouseEvent me)
{
   if(me.getModifiers()==InputEvent.BUTTON3_MASK) return;
   Point mouse=me.getPoint();
   // The mouse point is in the source button's coordinates, while the frame bounds describe the
   // whole window; setEntered receives both.
   Rectangle frame=this.getBounds();
   if((me.getSource()==cmdExit && cmdExit.setEntered(mouse,frame)) ||
      (me.getSource()==cmdStop && cmdStop.setEntered(mouse,frame)))
   {
   }
   else if(me.getSource()==cmdInfor && cmdInfor.setEntered(mouse,frame))
   {
	   //toggle the alignment of cmdStop
	   cmdStop.setAlignment(cmdStop.getAlignment()==2?1:2);
   }
}
/**
 * event press event for imagebutton
 * @param me the mouse event instance
 * */
public void mousePressed(MouseEvent me)
{
   if(me.getModifiers()==InputEvent.BUTTON3_MASK) return;
   if((me.getSource()==cmdExit && cmdExit.setPressed()) ||
      (me.getSource()==cmdStop && cmdStop.setPressed()) ||
      (me.getSource()==cmdInfor && cmdInfor.setPressed()))
   {
   }
}
/**
 * event release event for imagebutton
 * @param me the mouse event instance
 * */
public void mouseReleased(MouseEvent me)
{
   if(me.getModifiers()==InputEvent.BUTTON3_MASK) return;
   Point mouse=me.getPoint();
   if((me.getSource()==cmdExit && cmdExit.setReleased(mouse)) ||
      (me.getSource()==cmdStop && cmdStop.setReleased(mouse)) ||
      (me.getSource()==cmdInfor && cmdInfor.setReleased(mouse)))
   {
   }
}
//Construct the application
public Multi()
{
    try {
        // Any exception from jbInit is only printed, so the frame may already be showing with only
        // some of its components.
        jbInit();
    } catch(Exception e) {
        e.printStackTrace();
    }
}
//Main method
public static void main(String[] args)
{
    new Multi();
}
//Component initialization
private void jbInit() throws NullPointerException {
    // Centres the window on screen: on a 1920x1080 screen it is placed at ((1920-536)/2,
    // (1080-307)/2) = (692, 386).
    Dimension d =getToolkit().getScreenSize();
    this.setSize(new Dimension(536, 307));
    this.setLocation((d.width-this.getSize().width)/2,
                     (d.height-this.getSize().height)/2);
    // With a null layout, every component needs an explicit location and size, or it gets none.
    this.setLayout(null);
    this.setTitle(System.getProperty("java.version"));
    this.setBackground(Color.lightGray);
    this.validate();
    // The frame is shown before its children are added; the repaint after butExit is added redraws
    // the whole area.
    this.setVisible(true);
    // Added first, so it takes index 0, which AWT paints above later components and lets the tip
    // overlap the buttons.
    this.add(tooltips, null);
	    butExit.setFont(new Font("Dialog", Font.PLAIN, 16));
	    butExit.setBounds(new Rectangle(352, 136, 170, 36));
	    butExit.setLabel("Exit Frame");
	    butExit.addActionListener(this);
    this.add(butExit, null);
    this.repaint(0,0,this.getSize().width,this.getSize().height);
    //define the function key
    cmdExit.setFont(new Font("Dialog", Font.PLAIN, 14));
    cmdExit.setLocation(new Point(10,35));
    cmdExit.setTooltips(tooltips,"君不见黄河之水天上来，奔流到海不复回");
    cmdExit.setVisible(true);
    cmdExit.addMouseListener(this);
    this.add(cmdExit, null);
    cmdStop.setText("大风起兮");
    cmdStop.setFont(new Font("Dialog", Font.PLAIN, 14));
	cmdStop.setLocation(110,35);
	// Copies cmdExit's current size, so cmdExit must be set up before this line.
	cmdStop.setSize(cmdExit.getSize().width,cmdExit.getSize().height);
    cmdStop.setTooltips(tooltips,"看茫茫大江来天畔，风烟几万年");
    cmdStop.setVisible(true);
    cmdStop.addMouseListener(this);
    this.add(cmdStop, null);
    cmdInfor.setText("对潇潇暮雨洒江天");
    cmdInfor.setFont(new Font("Dialog", Font.PLAIN, 14));
  	cmdInfor.setLocation(210,260);
  	// Widens cmdInfor by 10 pixels beyond its own current width and takes its height from cmdExit.
  	cmdInfor.setSize(cmdInfor.getSize().width+10,cmdExit.getSize().height);
    cmdInfor.setTooltips(tooltips,"渐霜风凄紧，关河冷落，残照当楼");
    cmdInfor.setVisible(true);
    cmdInfor.addMouseListener(this);
    this.add(cmdInfor, null);
}
}
