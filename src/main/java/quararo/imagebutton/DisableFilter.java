package quararo.imagebutton;

import java.awt.image.RGBImageFilter;

/**
 * <p>Title: something about image</p>
 * <p>Description: code that change the color depth of image</p>
 */
public class DisableFilter extends RGBImageFilter
{
  /**
   * These fields are reused by every filterRGB call, so one filter instance must not be shared
   * between images filtered at the same time.
   */
  private int red;
  private int green;
  private int blue;
  private int color;
  /**
  * filter the image's rgb
  */
  public int filterRGB(int x, int y, int rgb)
  {
    //get the red,green,blue value of image, the alpha is kept
    //每象素颜色值包括四部分:Alpha,Red,Green,Blue
    red = (rgb >> 16) & 0xff;
    green = (rgb >> 8) & 0xff;
    blue = (rgb >> 0) & 0xff;
    //to changge the image color depth
    if(isRange(red,192,5) && isRange(green,192,5) && isRange(blue,192,5))
    {
      //当前色为背景灰色，保持背景灰色
      color=192;
    }
    else if(isRange(red,255,5) && isRange(green,255,5) && isRange(blue,255,5))
    {
      //当前色为白、浅白色，变为背景灰色
      color=192;
    }
    else if(isRange(red,0,5) && isRange(green,0,5) && isRange(blue,0,5))
    {
      //当前色为黑、深黑色，变为白色
      color=255;
    }
    else
    {
      //當前色变为50%灰色
      color=128;
    }
    // Alpha is kept and R, G and B all get the same level, e.g. 0x80123456 gives 0x80808080 (level
    // 128).
    return rgb&0xFF000000|color<<16|color<<8|color<<0;
  }
  /**
  * whether is the color value a range, tolerance +-range;
  * @param range,tolerance,color RGB value
  * @return res boolean
  * */
  public boolean isRange(int color,int range,int tolerance)
  {
    boolean res=false;
    // Inclusive both ways: isRange(197,192,5) and isRange(187,192,5) are both true. The second
    // argument is the centre and the third the tolerance.
    res=((color<=(range+tolerance)) && (color>=(range-tolerance)));
    return res;
  }
}
