/*
 * Shows a startup splash dialog: an image panel shows LOADING.gif from the cdata folder under the
 * user directory, scaled to 505×337, above a progress bar that callers drive with
 * setProgressMaxValue and setProgressValue. When the class is first initialised, a static block
 * copies jacob.dll out of the class resources and registers a shutdown hook that deletes the file.
 * Any failure in that step shows an error dialog and rethrows, so the class cannot be initialised.
 */
package quararo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import melrarix.util.Message;
import melrarix.util.Utilities;

public class LoadDialog extends JDialog {
	/**
	 * Paints through an off-screen image that is filled once and then reused on every paint.
	 */
	public static class ImagePanel extends JPanel {
		protected Graphics offGraphics;
		protected Image offImage;
		int w, h;
		final LoadDialog owner;
		public ImagePanel(LoadDialog owner) {
			this.owner = owner;
			offGraphics = null;
			w = 505;
			h = 337;
			this.setPreferredSize(new Dimension(w, h));
		}
		/**
		 * Returns null when the file is missing or unreadable, because the exception is swallowed.
		 */
		public Image getImage() {
			Image ii = null;
			try {
				String jarUrl = Utilities.getUserDir();
				jarUrl=jarUrl+"/cdata";
				File foutData = new File(jarUrl + "/" + "LOADING.gif");
				ii = ImageIO.read(foutData);
			} catch (Exception ex) {
			}
			return ii;
		}
		/**
		 * createImage returns null while the panel is not displayable. In that case nothing is
		 * cached, and the next paint tries again.
		 */
		public void LoadImage() {
			try {
				if (offImage == null) {
					offImage = createImage(w, h);
				}
				if (offImage != null) {
					if (offGraphics == null) {
						offGraphics = offImage.getGraphics();
						offGraphics.setColor(Color.white);
						offGraphics.fillRect(0, 0, w, h);
						Image ii = getImage();
						offGraphics.drawImage(ii, 0, 0, w, h, null);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		public void paint(Graphics g) {
			if (offImage == null) {
				LoadImage();
			}
			g.drawImage(offImage, 0, 0, this);
	
		}
	}
	// 将jacob.dll复制到java.library.path的第一个目录，退出时删除
	static {
		try {
			String jd3dll="jacob.dll";
			String lps=System.getProperty("java.library.path");
			final File dllFile;
			if(lps==null||lps.length()==0){
				throw new RuntimeException("java.library.path is null");
			}
			String lp=null;
			// Only the first entry of the path list is used. For example, "a;b" with ';' as the
			// separator gives "a".
			StringTokenizer st=new StringTokenizer(lps,System.getProperty("path.separator"));
			if(st.hasMoreElements()){
				lp=st.nextToken();
			}else throw new RuntimeException("can not split library path:" +lps);
			String fName=jd3dll;
			// A relative resource name resolves next to this class. A missing resource makes
			// openStream fail, and that failure is caught below.
			InputStream fIn=LoadDialog.class.getResource(fName).openStream();
			
			dllFile=new File(new File(lp),jd3dll);
			// An existing file is kept as it is, but the hook below still deletes it on exit.
			if(!dllFile.exists()){
				FileOutputStream fOut=new FileOutputStream(dllFile);
				byte[] vbuf=new byte[8192];
				int dataSize=fIn.read(vbuf);
				while(dataSize!=-1){
					fOut.write(vbuf,0,dataSize);
					dataSize=fIn.read(vbuf);
				}
				fOut.close();
			}
			Runtime.getRuntime().addShutdownHook(new Thread(){
				public void run(){
					if(dllFile.exists()){
						boolean b=dllFile.delete();
					System.out.println("delete : "+b);
					}
				}
			});
		} catch (Throwable e){
			Message.showErrorDialog("load jacob.dll error!");
			throw new RuntimeException("load jacob.dll error!",e);
		}
	}

    ImagePanel jPanel2 = new ImagePanel(this);
    JProgressBar jProgressBar1 = new JProgressBar();
    /**
     * Initialisation errors are printed rather than thrown.
     */
    public LoadDialog(Frame parent,String title,boolean modal) {
        super(parent, title, modal);
        try {
        	
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public LoadDialog(){
    	this(null, "系统初始化", false);
    }
    public void setProgressValue(int value){
        jProgressBar1.setValue(value);
    }
    public void setProgressMaxValue(int max){
        jProgressBar1.setMaximum(max);
    }
    private void jbInit() throws Exception {
    	this.setSize(new Dimension(507,339));
        this.getContentPane().add(jPanel2,  BorderLayout.CENTER);
        this.getContentPane().add(jProgressBar1,  BorderLayout.SOUTH);
    }
    /**
     * Centres the dialog on the screen using its current size, so the setSize call in jbInit must
     * already have run.
     */
    public void showDialog(){
        Toolkit toolkit=Toolkit.getDefaultToolkit();
        Dimension dimension=toolkit.getScreenSize();
        this.setLocation((dimension.width-this.getSize().width)/2,(dimension.height-this.getSize().height)/2);
        this.setVisible(true);
    }

}
