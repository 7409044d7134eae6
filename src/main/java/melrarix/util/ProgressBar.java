/*
 * Shows a progress window with an optional wait image, a text line, a percentage bar and a cancel
 * button, chosen by the bits of barFlag. The window is either an internal frame on the MDI desktop
 * or a top-level frame. The constructor builds and displays the window at once. Callers then
 * update it with setProgressText, setProgressValue or incProgressValue, poll isProgressCenceled,
 * and finally call dispose. SnProgressBar paints itself synchronously, and only when the
 * whole-number percentage changes. The cancel button only sets a flag that the caller must poll.
 */
package melrarix.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import melrarix.awt.AwtUtil;
import melrarix.awt.InsetsedJPanel;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

public final class ProgressBar extends IProgressPrompt
{
	/**
	 * Lightweight bar that paints a white client area, fills the completed fraction in blue and
	 * can overlay the percentage. The minimum, maximum and value are plain ints and are stored
	 * without range checks.
	 */
	public static class SnProgressBar extends JComponent
	{
		protected                       int    curValue = 0;
		protected                       int    minValue , maxValue;
		protected                       boolean paintString , paintBorder;
	
		/**
		 * Last whole percentage drawn. It starts at -1, so the first setValue with a value in
		 * range triggers a paint.
		 */
		int oldPercent = -1;
		
		/**
		 * Reused by paintComponent to receive the area inside the border, so no rectangle is
		 * allocated per paint.
		 */
		Rectangle   clientRect =new Rectangle();
	
		public boolean isStringPainted()
		{
			return paintString;
		}
	
		public void setStringPainted(boolean b)
		{
			if( paintString!=b )
			{
				paintString = b;
				revalidate();
				repaint();
			}
		}
	
		/**
		 * For values at or above the minimum, the fraction lies in [0,1]. A value past the maximum
		 * clamps to 1, and an empty or inverted range gives 0. A value below the minimum is not
		 * clamped and gives a negative fraction. Example: min 0, max 200, value 50 gives 50/200 =
		 * 0.25.
		 */
		public double getPercentComplete()
		{
			if( maxValue<=minValue ) return 0;
			int _span =maxValue-minValue;
			if( _span==0 ) return 1;
			int _val = curValue-minValue;
			if( _val>_span )
				_val =_span;
			double percentComplete =(double)(_val)/(double)(_span);
			return percentComplete;
		}

		public boolean isBorderPainted()
		{
			return paintBorder;
		}
	
		public void setBorderPainted(boolean b)
		{
			if( b!=paintBorder )
			{
				paintBorder = b;
				repaint();
			}
		}
	
		protected void paintBorder(Graphics g)
		{
			if( isBorderPainted() )
				super.paintBorder(g);
		}
	
		public int getValue()
		{
			return curValue;
		}
	
		public int getMinimum()
		{
			return minValue;
		}
	
		public int getMaximum()
		{
			return maxValue;
		}
	
		/**
		 * Paints only when the truncated percentage changes. With min 0 and max 1000, values 0
		 * through 9 all map to 0%, so only the first of them draws. The paint goes through
		 * imRepaint immediately, so the bar moves while a long task runs on the calling thread.
		 */
		public void setValue(int v)
		{
			curValue =v;
			int _percent =(int)(getPercentComplete()*100);
			if( _percent!=oldPercent )
			{
				oldPercent =_percent;
				imRepaint();
			}
		}
	
		/**
		 * Stores the bound without repainting or resetting oldPercent; the next setValue uses it.
		 */
		public void setMinimum(int v)
		{
			minValue =v;
		}

		public void setMaximum(int v)
		{
			maxValue =v;
		}
		
		/**
		 * Draws straight into the component's current Graphics instead of scheduling a repaint,
		 * and the border is not repainted.
		 */
		public void imRepaint()
		{
			paintComponent(getGraphics());
		}
		
		/**
		 * Fixed 160x30 preferred size, independent of font and border.
		 */
		public Dimension getPreferredSize()
		{
			return( new Dimension(160,30) );
		}
	
		/**
		 * Fills rect with the area inside the border insets, or with the whole size when there is
		 * no border; a null rect is ignored. Example: a 160x30 bar with insets of 2 on every side
		 * gives (2,2,156,26).
		 */
		public void getClientRect(Rectangle rect)
		{
			if( rect==null ) return;
			Dimension s =getSize();
			Border b =getBorder();
			if( b!=null )
			{
				Insets insets =b.getBorderInsets(this);
				rect.setBounds(insets.left,insets.top,s.width-insets.right-insets.left,s.height-insets.bottom-insets.top);
			}
			else
				rect.setBounds(0,0,s.width,s.height);
		}
	
		/**
		 * Paints the white background, then a blue block whose width is the fraction of the client
		 * width; for example, 0.4 of 156 gives 62 pixels. The percentage text is drawn in XOR mode
		 * against white, so its pixels are inverted relative to whatever lies beneath.
		 */
		protected void paintComponent(Graphics g)
		{
			String progressString;
			
			getClientRect(clientRect);
	
			double percentComplete = getPercentComplete();
			int width  = (int)(percentComplete*clientRect.width);
			int amountFull      = (int)(100*percentComplete);
	
			g.setColor(Color.white);
			g.fillRect( clientRect.x ,clientRect.y ,clientRect.width ,clientRect.height );
			g.setColor(getForeground());
	
			if (width > 0)
			{
				g.setColor(Color.blue);
				g.fillRect(clientRect.x, clientRect.y, width, clientRect.height);
				g.setColor(getForeground());
			}
			
			if( paintString )
			{
				progressString = amountFull+ "%";
				FontMetrics fontMetrics = g.getFontMetrics();
				int stringWidth = fontMetrics.stringWidth(progressString);
				g.setXORMode(Color.white);
				g.drawString(progressString, (clientRect.width - stringWidth)/ 2,
						(clientRect.height + fontMetrics.getAscent()) / 2 - fontMetrics.getLeading());
				g.setXORMode(Color.black);
			}
		}
		public SnProgressBar()
		{
			this(0,100);
		}
	
		/**
		 * Starts with the border and percentage text painted and a lowered bevel border; the
		 * no-argument constructor uses the range 0 to 100.
		 */
		public SnProgressBar(int min, int max)
		{
			minValue            =min;
			maxValue           =max;
			setBorderPainted(true);
			setStringPainted(true);
			setBorder(BorderFactory.createLoweredBevelBorder());
		}
	}
    /**
     * Unchecked exception thrown by isProgressCenceled after a confirmed cancel when the caller
     * asked for a throw; it carries the confirmation message.
     */
    public static class ProgressCancelException extends RuntimeException
      implements UnReportableException { 
    	public ProgressCancelException()
    	{
    		super();
    	}
    	public ProgressCancelException(String msg) { super(msg); }
    }


    /**
     * Only one of iFrame and jFrame is set, depending on what createFrame returned. dispose and
     * setProgressTitle act on whichever is non-null.
     */
    private JInternalFrame  iFrame;
	private JDesktopPane    desktopPane;
	private Frame           jFrame;
	
	private JPanel          progressPanel =new InsetsedJPanel(40,30,20,30);
	private JLabel          tmpLabel =null;
	private JLabel          progressImg =new JLabel();
	private JLabel          progressText =new JLabel();
	private SnProgressBar   progressBar =new SnProgressBar();
	private JButton         cancelButton =new JButton("取消");
	/**
	 * Set by the cancel button and reset by isProgressCenceled, so each click is reported once.
	 */
	private boolean         canceled = false;
	private boolean         bShowWait;
	/**
	 * Kept from the constructor so that value updates are ignored when no bar was added.
	 */
	int barFlag =0;
	
	/**
	 * 创建窗口
	 */
	private static Container createFrame(String Title)
	{
		JMDIDesktopPane desktopPane = MainFrame.getDesktopPane();
		// With no MDI desktop a top-level frame is returned, so the constructor takes the
		// top-level frame path.
		return(desktopPane==null? new JFrame(Title): desktopPane.createInternalFrame(Title ,(Component[])null ,(Class)null) );
	}
	
	/**
	 * Passes flag 4 alone: a wait image with no bar and no cancel button, and a range of 0 to 0.
	 */
	public ProgressBar(String Title)
	{
		this(Title ,0 ,0 ,4);
	}
	/**
	 * Passes flag 3: a cancel button and a bar without the wait image, with a range of 0 to max.
	 */
	public ProgressBar(String Title ,int max)
	{
		this(Title ,0 ,max ,3);
	}

	public ProgressBar(String Title ,int min ,int max)
	{
		this(Title ,min ,max ,3);
	}

	/**
     * 参数: 标题, 最小值, 最大值, 标志位: 1 取消按钮, 2 进度条, 4 等待图片
     */
	public ProgressBar( String Title ,int min ,int max ,int barFlagValue )
	{
		barFlag =barFlagValue;
		Container c = createFrame(Title);
		
		progressBar.setMinimum(min);
		progressBar.setMaximum(max);

		Container contentPane;
		// The top-level frame only loses resizing. The internal frame also loses maximize, close
		// and iconify, so the title bar offers no way to dismiss it.
		if( c instanceof JFrame )
		{
			contentPane =((JFrame)c).getContentPane();
		    jFrame =(JFrame)c;
		    jFrame.setResizable(false);
		}
        else
        {
        	contentPane =((JInternalFrame)c).getContentPane();
            iFrame =(JInternalFrame)c;
            iFrame.setResizable(false);
            iFrame.setMaximizable(false);
            iFrame.setClosable(false);
            iFrame.setIconifiable(false);
        }
		
		progressPanel.setLayout(new BorderLayout());
		contentPane.add(progressPanel ,BorderLayout.CENTER);
		
		// If loading the image throws or yields null, the error is printed and the window is built
		// without the image column.
		if((barFlagValue&4)>0)
		{
			ImageIcon imageIcon =null;
			try
			{
				imageIcon =Utilities.createImageIconFromResource("res/wait.gif");
				progressImg.setIcon(imageIcon);
			}
			catch( Exception exception )
			{
				exception.printStackTrace(Message.out);
			}
			
			if( imageIcon!=null )
			{
				Dimension d;
				d =new Dimension(imageIcon.getIconWidth() ,imageIcon.getIconHeight());
				
				InsetsedJPanel tmpPanel =new InsetsedJPanel(10 ,0 ,10 ,10);
				tmpPanel.setLayout(new BorderLayout());

				progressImg.setMaximumSize(d);
				progressImg.setPreferredSize(d);
				tmpPanel.add(progressImg ,BorderLayout.CENTER);
				
				progressPanel.add(tmpPanel ,BorderLayout.WEST);
			}
		}
		
		JPanel tmpPanel =new JPanel();
		tmpPanel.setLayout(new BoxLayout(tmpPanel, BoxLayout.Y_AXIS));
		
		tmpPanel.add(progressText);
		Dimension d =new Dimension(1, 20);
		tmpPanel.add(Box.createRigidArea(d));

		// The text line is 400 pixels wide without the wait image and 320 with it.
		d =new Dimension((barFlagValue&4)<=0?400:320, 20);
		progressText.setAlignmentX(Component.LEFT_ALIGNMENT);
		progressText.setMaximumSize(d);
		progressText.setPreferredSize(d);

		if((barFlagValue&2)>0 )
		{
			// Percentage text is shown only for a real range. Example: ProgressBar(Title, 0) gives
			// min 0 and max 0, so the bar shows no percentage.
			progressBar.setStringPainted(min<max);
			progressText.setLabelFor(progressBar);
			progressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			tmpPanel.add(progressBar);
			
			d =new Dimension(1, 20);
			tmpPanel.add(Box.createRigidArea(d));
		}

		progressPanel.add(tmpPanel ,BorderLayout.CENTER);

		if( (barFlagValue&1)>0 )
		{
			JPanel tmpPanel1 =new JPanel();
			tmpPanel1.setAlignmentX(Component.LEFT_ALIGNMENT);
			tmpPanel1.add(cancelButton);
			progressPanel.add(tmpPanel1 ,BorderLayout.SOUTH);
			
			cancelButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						canceled =true;
					}
				}
			);
		}
		
		// The window is packed, centred and shown, then painted synchronously through update, so
		// its contents appear before the caller's work continues.
		if( jFrame!=null )
		{
			jFrame.pack();
			AwtUtil.locateCenter( jFrame,null );
			jFrame.show();
			jFrame.update(jFrame.getGraphics());
		}
		else if( iFrame!=null )
		{
			desktopPane = MainFrame.getDesktopPane();
			
			iFrame.pack();
			AwtUtil.locateCenter(iFrame ,desktopPane);
			// Placed on the modal layer, so it sits above internal frames on the default layer.
			desktopPane.add(iFrame ,JLayeredPane.MODAL_LAYER);

			iFrame.moveToFront();
			// setMaximum(false) is tried both before and after showing. Vetoes and other failures
			// are ignored, so the window still appears.
			try
			{
				iFrame.setSelected(true);
				iFrame.setMaximum(false);
			}
			catch( Exception e )
			{
			}
			iFrame.setVisible(true);
			try
			{
				iFrame.setMaximum(false);
			}
			catch( PropertyVetoException e )
			{
			}
			
			iFrame.update(iFrame.getGraphics());
		}
	}

	/**
	 * Removes whichever window was created; an internal frame is closed through the desktop pane.
	 */
	public void dispose()
	{
		if( iFrame!=null )
		{
			MainFrame.getDesktopPane().closeInternalFrame(iFrame);
		}
		if( jFrame!=null )
			jFrame.dispose();
	}

	/**
	 * Sets the text, then clears the label's area and paints it synchronously, so the new text
	 * shows during long work on the calling thread.
	 */
	public void setProgressText( String s )
	{
			progressText.setText(s);
			Graphics g =progressText.getGraphics();
			g.setColor( progressText.getBackground() );
			Rectangle r =progressText.getBounds();
			g.fillRect(0,0,r.width,r.height);
			progressText.update(g);
	}
	
	public void setProgressTitle(String s)
	{
		if( iFrame!=null )
			iFrame.setTitle(s);
		if( jFrame!=null )
			jFrame.setTitle(s);
	}
	/**
	 * Changes only the upper bound; the bar redraws on the next setValue whose percentage differs.
	 */
	public void setProgressMaxValue(int max)
	{
		progressBar.setMaximum(max);
	}
	/**
	 * This has no effect unless the bar flag (2) is set. incProgressValue also checks that
	 * flag.
	 */
	public void setProgressValue( int v )
	{
		if((barFlag&2)>0 )
		{
			progressBar.setValue(v);
		}
	}

	/**
	 * Returns the stored value even when no bar is shown.
	 */
	public int getProgressValue()
	{
		return( progressBar.getValue() );
	}

	/**
	 * Adds one to the current value; with a range of 0 to 100, each call moves the bar one
	 * percent.
	 */
	public void incProgressValue()
	{
		if((barFlag&2)>0 )
			progressBar.setValue(progressBar.getValue()+1);
	}

	/**
	 * Returns false until the cancel button has been clicked. After a click the flag is cleared.
	 * With a message, a yes/no dialog asks for confirmation: yes gives true, or throws
	 * ProgressCancelException when throwExc is set, and no gives false so the work continues. With
	 * a null message the cancel is accepted without asking.
	 */
	public boolean isProgressCenceled( String msg ,boolean throwExc )
	{
		if( !canceled ) return( false );
		canceled =false;
		
		boolean bReturn =true;
		if( msg!=null )
		{
			bReturn =Message.showQuestionDialog("取消确认",msg)==JOptionPane.YES_OPTION;
		}
		if( bReturn&&throwExc )
			throw( new ProgressCancelException(msg) );
		
		return bReturn;
	}
}
