/*
 * Shows a start-up splash dialog with a picture and a progress bar that callers advance while
 * initialization runs. showDlg builds it through the captioned constructor and returns it visible,
 * and setProgressMaxValue and setProgressValue then drive the bar. ImagePanel paints the picture
 * from an off-screen image that is built on first paint and reused afterwards.
 */
package talbevex.finance.erpdata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;

import melrarix.util.Utilities;

/**
 * 系统初始化欢迎界面
 */
public class InitDlg extends JDialog {
    /**
     * Panel whose background is a 400x300 picture; its preferred size is what pack sizes the
     * dialog around.
     */
    static public class ImagePanel extends JPanel {
        final InitDlg owner;

        public ImagePanel(InitDlg dlg) {
            super();
            owner = dlg;
            setPreferredSize(new Dimension(400, 300));
        }

        protected Image offImage;
        protected Graphics offGraphics;

        /**
         * Reads ERP.gif from the BTN folder under the user directory, and returns null instead of
         * throwing when the read fails.
         */
        public Image getImage() {
            Image ret = null;
            try {
                String pic = "ERP.gif";
                String imgpath = Utilities.getUserDir();
                imgpath = imgpath + "/" + "BTN";
                try {
                    File f = new File(imgpath + "/" + pic);
                    ret = ImageIO.read(f);
                } catch (Exception ex) {
                }
            } catch (Exception e) {
            }
            return ret;
        }

        /**
         * createImage returns null while the panel is not displayable, which is why this runs from
         * paint. The offGraphics check stops later calls from drawing again. The picture is
         * stretched onto a white 400x300 background.
         */
        public void LoadImage() {
            try {
                if (offImage == null)
                    offImage = createImage(400, 300);

                if (offImage != null && offGraphics == null) {
                    offGraphics = offImage.getGraphics();
                    offGraphics.setColor(Color.white);
                    offGraphics.fillRect(0, 0, 400, 300);
                    Image offImage2 = getImage();
                    offGraphics.drawImage(offImage2, 0, 0, 400, 300, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Overrides paint directly and copies the cached buffer, so a changed picture file is not
         * seen until a new panel is created.
         */
        public void paint(Graphics g) {
            if (offImage == null)
                LoadImage();
            g.drawImage(offImage, 0, 0, this);
        }
    }

    public ImagePanel panel1 = new ImagePanel(this);
    public BorderLayout borderLayout1 = new BorderLayout();
    JProgressBar Progress = new JProgressBar();
    JPanel jPanel1 = new JPanel();

    /**
     * JDialog's no-argument constructor makes the dialog non-modal, so show returns at once and
     * the caller can update progress while the dialog is visible.
     */
    static public InitDlg showDlg() {
        InitDlg dlg = new InitDlg("系统初始化");
        dlg.show();
        return dlg;
    }

    public void setProgressValue(int i) {
        Progress.setValue(i);
    }

    public void setProgressMaxValue(int i) {
        Progress.setMaximum(i);
    }

    private void Init() throws Exception {
        panel1.setLayout(borderLayout1);
        jPanel1.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanel1.setDebugGraphicsOptions(0);
        Progress.setBorder(BorderFactory.createEtchedBorder());
        Progress.setDebugGraphicsOptions(0);
        Progress.setBorderPainted(true);
        getContentPane().add(panel1);
        panel1.add(Progress, BorderLayout.SOUTH);
        panel1.add(jPanel1, BorderLayout.CENTER);
    }

    public InitDlg(String Caption) {
        try {
            setResizable(false);
            // pack below replaces this size with the preferred size of the content, so only the
            // 100,100 location remains.
            setBounds(100, 100, 750, 400);

            Init();
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Although declared after the constructors, these initializers run before any constructor
     * body, so jbInit finds the buttons already created.
     */
    ButtonGroup buttonGroup1 = new ButtonGroup();
    JRadioButton jRadioButton1 = new JRadioButton();
    JRadioButton jRadioButton2 = new JRadioButton();

    /*
     * Component initialization
     */
    public InitDlg() {

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting a null layout on the content pane is what makes the absolute setBounds rectangles of
     * the two radio buttons take effect.
     */
    private void jbInit() throws Exception {
        jRadioButton1.setText("jRadioButton1");
        jRadioButton1.setBounds(new Rectangle(138, 42, 91, 25));
        this.getContentPane().setLayout(null);
        jRadioButton2.setText("jRadioButton2");
        jRadioButton2.setBounds(new Rectangle(142, 84, 91, 25));
        this.getContentPane().add(jRadioButton1, null);
        this.getContentPane().add(jRadioButton2, null);
    }
}
