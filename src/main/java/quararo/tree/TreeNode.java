/*
 * A tree node with display text, a command id and a method string, read by TreePanel when the node
 * is clicked.
 */
package quararo.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 功能树的节点：显示名、命令号和点击时执行的方法串 "pkg.Class.method#arg"。
 */
public class TreeNode extends DefaultMutableTreeNode {
	private final String actionCommand;
	private final int cmdId;

	public TreeNode(String text, String actionCommand, int cmdId) {
		super(text);
		this.actionCommand = actionCommand;
		this.cmdId = cmdId;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public int getCmdId() {
		return cmdId;
	}
}
