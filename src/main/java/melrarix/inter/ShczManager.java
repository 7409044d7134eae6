/*
 * Opens the format-file definition dialog with parameter id 102 and the parameter buttons at the
 * bottom, and runs its processing step only when the user confirms with OK.
 */
package melrarix.inter;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * 对外格式管理器
 */
public class ShczManager {

	public static void shczmanager()
			throws FileNotFoundException, IOException, SQLException {
		ShczDialogPanel shczdialogpanel = new ShczDialogPanel();
		shczdialogpanel.setParameterId(102);
		shczdialogpanel.paramButtomAtBottom = true;
		int ndEXOPT = shczdialogpanel.showDialog("定义格式文件", new Dimension(630, 500));
		if (ndEXOPT == JOptionPane.OK_OPTION)
			shczdialogpanel.shczpross();
	}
}
