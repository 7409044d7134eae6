/*
 * Finance-side entry points for the voucher window and its entry tables. Each nested class
 * forwards its constructor arguments unchanged to ErpVoucherX. The five-argument
 * createVoucherWindow packs year and month into an int array and passes null or -1 for the
 * ErpVoucherX parameters it does not take.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;

import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.table.CodeNameMap;

import talbevex.ERPTrade.ErpVoucherX;

/**
 * 帐务的记帐凭证: 凭证窗口、分录表格和分录录入表, 与商贸的 ErpVoucherX 共用实现。
 */
public class ErpVoucher extends ErpVoucherX {

	/** 帐务的凭证分录表格 */
	public static class IVoucherGridTable extends ErpVoucherX.IVoucherGridTable {
		/**
		 * Code, data set and period go straight to the ErpVoucherX grid.
		 */
		public IVoucherGridTable(int code, TableDataSet tabledataset, int year, int month) {
			super(code, tabledataset, year, month);
		}
	}

	/** 帐务的凭证分录录入表 */
	public static class IVoucherRecordTable extends ErpVoucherX.IVoucherRecordTable {
		/**
		 * The code-name map, operation code, field data set, explanation table and period go
		 * straight to ErpVoucherX.
		 */
		public IVoucherRecordTable(CodeNameMap acodeNameMap, int opCode, TableDataSet vouFldDataSet,
				Hashtable explHash, int year, int month) throws SQLException, DataSetException {
			super(acodeNameMap, opCode, vouFldDataSet, explHash, year, month);
		}
	}

	/**
	 * 凭证窗口: wflag 0 制单, 1 审核, 2-4 查询; hQuery 为凭证头(hvoucher)的查询; year、month、vtype 为当前期间和凭证类别。
	 */
	public static final HVoucher createVoucherWindow(int wflag, String hQuery, int year, int month, int vtype)
			throws SQLException, DataSetException {
		// The period goes in as a two-element array {year, month}; vtype moves into the fifth
		// position.
		return createVoucherWindow(wflag, hQuery, new int[] { year, month }, null, vtype, -1, null, null);
	}

	/**
	 * 查看分录 id 所在的凭证(hQuery 查出的凭证)。
	 */
	public static final HVoucher createVoucherWindow(int wflag, String hQuery, int id) throws SQLException,
			DataSetException {
		return createVoucherWindow(wflag, hQuery);
	}
}
