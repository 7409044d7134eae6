/*
 * Copies into the given table with the ErpManangeWindow macro, exactly as CopyDlg does.
 */
package talbevex.ERPTrade;

/**
 * 复制单证商品(t_formgoods): 按复制定义把所选记录的商品行复制为新的商品行。
 */
public class CopyDlgFG extends CopyDlg {

	public CopyDlgFG(String tablename) {
		super(tablename);
	}
}
