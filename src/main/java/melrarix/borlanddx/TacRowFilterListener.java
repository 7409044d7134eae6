package melrarix.borlanddx;

import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;

import melrarix.tac.Tac;

/**
 * filters dataSet rows by calling a proc of a Tac; a row is accepted only when the
 * proc returns Boolean.TRUE.
 */
public class TacRowFilterListener implements RowFilterListener {
  final String filterProc;
  final Tac tac;

  public TacRowFilterListener(Tac tac, String procName) {
    this.tac = tac;
    // With no proc name, the proc "filterDataSetRow" is called.
    this.filterProc = (procName != null ? procName : "filterDataSetRow");
  }

  public void filterRow(ReadRow readRow, RowFilterResponse response) {
    Object ret = tac.callProc(filterProc, Boolean.TRUE, new Object[]{readRow, response});
    // Any result except Boolean.TRUE, including null, rejects the row.
    if (ret instanceof Boolean && ((Boolean)ret).booleanValue()) response.add();
    else response.ignore();
  }
}
