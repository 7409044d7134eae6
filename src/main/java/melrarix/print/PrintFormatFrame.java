/*
 * Provides an MDI internal frame for designing report print formats. It stacks two toolbars, an
 * IDTagPanel and a PrintScrollPane from top to bottom, then connects the scroll pane's
 * PrintFormatDesign to the toolbars and the tag panel so they all act on one design. The public
 * static entry points each call doCustomDesign with a different system id, definition type,
 * row-group flag and option. doCustomDesign needs a current ErpdataConfig, places the frame on the
 * main desktop, and can open or create a named format. Closing the frame is allowed only when the
 * tag panel agrees.
 */
package melrarix.print;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyVetoException;

import javax.swing.JLayeredPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import melrarix.awt.AwtUtil;
import melrarix.util.Constants;
import melrarix.util.Message;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import quararo.mdi.JMDIFrame;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 即时数据库报表设计框架.
 */
public class PrintFormatFrame extends JMDIFrame implements InternalFrameListener {
	/**
	 * Created when the field is initialised, before the constructor body runs, so initial() can
	 * add them and hand them the design.
	 */
	private PrintBar1 toolBar1 = new PrintBar1();
	private PrintBar2 toolBar2 = new PrintBar2();
	private PrintScrollPane pane = null;
	IDTagPanel tagPanel = null;
	private int defType;
	private int sysId;
	private boolean bRowGroup;
	private int option;
	
	/**
	 * Id is the system the tag panel works on; it is kept as sysId.
	 */
	public PrintFormatFrame(int Id, int nDefType, boolean bRGP, int m_option) {
		defType = nDefType;
		sysId = Id;
		bRowGroup = bRGP;
		option = m_option;
		// The pane must exist before initial(), which lays it out and reads its main design.
		pane = new PrintScrollPane(bRowGroup);
		initial();
	}

	private void initial() {
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = Constants.ZEROINSETS;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		container.add(toolBar1, gbc);
		
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		container.add(toolBar2, gbc);
		
		// Built here rather than as a field, because it needs sysId, defType and option from the
		// constructor.
		tagPanel = new IDTagPanel(sysId, defType, option);
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		container.add(tagPanel, gbc);
		
		
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		// This is the only row with weighty 1.0, so the scroll pane takes all extra height while
		// the bars keep their preferred height.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		container.add(pane, gbc);
		
		this.addInternalFrameListener(this);
		
		PrintFormatDesign design = pane.getMainPane();
		// When getMainPane returns null, the toolbars and the tag panel get no owner design.
		if(design != null) {
			toolBar1.setOwnerPane(design);
			toolBar2.setOwnerPane(design);
			design.setToolBar(toolBar1, toolBar2);
			
			tagPanel.setOwnerDesign(design);
			design.setMainPanel(tagPanel);
		}
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
		restoreSubcomponentFocus();
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
		restoreSubcomponentFocus();
	}

	public void doDefaultCloseAction() {
		// If setClosed or setSelected throws PropertyVetoException, the remaining steps (hiding,
		// clearing pane.pane and disposing) are skipped.
		if (tagPanel.canCloseFrame()) {
			try {
				setClosed(true);
				setVisible(false);
				setSelected(false);
				pane.pane.clear();
				dispose();
			} catch (PropertyVetoException pve) {
			}
		}
	}

	/**
	 * 即时数据库打印设计入口之一.
	 */
	public static void doDesign() {
		ErpdataConfig config = ErpdataConfig.getCurrentConfig(); 
		if(config != null) {
			doCustomDesign(null, config.idSystem, 1, true, 1);
		}
	}
	
	/**
	 * 即时数据库打印设计入口之二.
	 */
	public static void doDesignForType8() {
		ErpdataConfig config = ErpdataConfig.getCurrentConfig(); 
		if(config != null) {
			// Uses definition type 8 with no row grouping and option 0, while doDesign uses type
			// 1, row grouping and option 1.
			doCustomDesign(null, config.idSystem, 8, false, 0);
		}
	}
	
	public static void openFormat(int idSystem, String format) {
		// A negative id is replaced with the current system id; with no config it stays negative,
		// and doCustomDesign then shows the error message.
		if(idSystem < 0) {
			ErpdataConfig config = ErpdataConfig.getCurrentConfig();
			if(config != null) {
				idSystem = config.idSystem;
			}
		} 
		doCustomDesign(format, idSystem, 1, true, 1);
	}
	
	public static void doOwnerDesign() {
		ErpdataConfig config = ErpdataConfig.getCurrentConfig(); 
		if(config != null) {
			doCustomDesign(null, config.idSystem, 1, true, 0);
		}
	}
	
	public static void doDesignAll() {
		// Passes -1 directly as the system id, without replacing it from the config as openFormat
		// does.
		doCustomDesign(null, -1, 1, true, 0);
	}
	
	public static void designReportFormat() {
		// Uses a fixed system id of 1 and definition type 3.
		int idSystem = 1;
		doCustomDesign(null, idSystem, 3, false, 1);
	}
	
	private static void doCustomDesign(String format, int idSystem, int nDefType, boolean bRowGroup, int option) {
		ErpdataConfig config = ErpdataConfig.getCurrentConfig(); 
		if(config != null) {
			PrintFormatFrame frame = new PrintFormatFrame(idSystem, nDefType, bRowGroup, option);
			JMDIDesktopPane desktopPane = MainFrame.getDesktopPane();

			// With no desktop pane the method returns quietly, and the frame is never shown.
			if (desktopPane == null)
				return;

			// pack() sets the frame's size before locateRandom positions it on the desktop.
			frame.pack();
			AwtUtil.locateRandom(frame, desktopPane);
			desktopPane.add(frame, JLayeredPane.PALETTE_LAYER);
			frame.toFront();
			frame.requestFocus();

			frame.setMenu(MainFrame.MenuBar);
			frame.setResizable(true);
			frame.setClosable(true);
			frame.setMaximizable(true);
			frame.setIconifiable(true);
			try {
				frame.setSelected(true);
			} catch (PropertyVetoException pve) {
			}
			frame.setVisible(true);
			if(format != null) {
				// Tries to open the named format first, and creates a new format with that name
				// only when openFormat returns false.
				if(!frame.tagPanel.openFormat(format)) frame.tagPanel.newForamt(format);
			}
			frame.toolBar1.EnumFontFaceName();
		} else {
			Message.showInformationDialog("错误", "未打开账套!");
		}
	}
}
