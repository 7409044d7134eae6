/*
 * A button captioned with a bulletin label that alternates between two icons while the volatile
 * flag b is true, once its run method is driven on a thread. The icons are loaded from resources
 * once, in the constructor, and the button starts with the second one.
 */
package brinonix;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.JButton;

import melrarix.util.Utilities;

public class WarinButton extends JButton implements Runnable
{
    public Icon icon1;
    public Icon icon2;
    public Image img;

    // 是否闪烁
    public volatile boolean b = false;
    public WarinButton()
    {
        super("公告");
        InitIcon();
        this.setIcon(icon2);
    }

    /**
     * A load failure is only printed, and any icon not yet loaded stays null.
     */
    public void InitIcon()
    {
           try {
              icon1 =Utilities.createImageIconFromResource("res/yj1.gif");
             icon2 = Utilities.createImageIconFromResource("res/yj2.gif");
           } catch (Exception ex) {
                  ex.printStackTrace();
           }
    }

    /**
     * When b is false this loop spins without sleeping and keeps a CPU core busy. The icon
     * is swapped here once a second, and imageUpdate is also called.
     */
    public void run()
    {
          while(true)
          {
                if(b == true)
                 {
                         try{

                            // Compared by identity, so any icon other than icon1, including the
                            // starting icon2, switches to icon1.
                            if(this.getIcon() ==icon1 )
                            {
                                img= Utilities.createImageFromResource("res/yj2.gif");
                                this.setIcon(icon2);
                             }
                             else
                             {
                                 img= Utilities.createImageFromResource("res/yj1.gif");
                                 this.setIcon(icon1);
                             }
                             this.invalidate();
                            // img is reloaded from the resource on each swap and passed to
                            // imageUpdate with a 40 by 40 area.
                            imageUpdate(img,1,0,0,40,40);
                            Thread.sleep(1000);
                         }
                        catch(Exception e)
                        {
                          e.printStackTrace();
                        }
                 }
          }
    }
}
