/*
 * Maintains one group of account-age ranges from the carange table, selected by grp. initTable
 * queries and sorts the rows, gives new rows the group number by default and adds columns,
 * including optional ones only when the table has them. getRowErrorText validates each row, and
 * setAccountAgeRange registers the data set with a data window and opens it in a frame.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import javax.swing.JComponent;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpAccountAgeRangeTable extends GridTable
{
    int grp; 
    QueryDataSet dataset;
	private Variant variant = new Variant();

    public ErpAccountAgeRangeTable(int grp)
    {
        this.grp = grp;

        try
        {
			initTable();
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Collects every message rather than stopping at the first. The day order is compared only
	 * when all other required fields are filled, so zeros from missing days are never compared.
	 */
	protected String getRowErrorText()
	{
		String s = "";
        try
        {
			int dayfrom = 0, dayto = 0;
			dataSet.getVariant("id", variant);
			if(variant.isNull()) s += "序号不能为空！\n";
			dataSet.getVariant("dayfrom", variant);
			if(variant.isNull()) s += "起始日不能为空！\n";
			else dayfrom = variant.getAsInt();
			dataSet.getVariant("dayto", variant);
			if(variant.isNull()) s += "终止日不能为空！\n";
			else dayto = variant.getAsInt();
			dataSet.getVariant("caption", variant);
			if(variant.isNull()) s += "说明部分不能为空！\n";

			if(s.equals("") && dayfrom > dayto) s += "起始日不能大于终止日！\n";

			// grpcaption is optional, so an error reading it, such as the column being absent, is
			// ignored.
			try
			{
				if(dataSet.getString("grpcaption").trim().length() <= 0) s += "组标题不能为空！\n";
			}
			catch(Exception e1)
			{
			}
		}
		catch(Exception e)
		{
			Message.out.println(e);
		}

		return (s.equals("")? null : s);
	}

    void initTable() throws DataSetException
    {
		TableColumn tcol;
        dataset = new QueryDataSet();
        String sql = "select * from carange where grp="+grp;
        dataset.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
        dataset.setSort(new SortDescriptor(null, new String[] {"id"}, null, true, true, null));   //增加排序 id
        dataset.open();
		ErpPubl.setSearchableByRowId(dataset);
		Column column = dataset.getColumn("grp");
		Utilities.setIntToVariant(grp, variant, column.getDataType());
		// New rows in this table get the group number as their default grp value.
		column.setDefaultValue(variant);
	    setDataSet(dataset);
        addColumns(new String[] {"id", "dayfrom", "dayto", "caption"}, new String[] {"序号", "从", "到", "说明"});
		column = null;
		// getColumn is wrapped because the column may not exist; the optional columns are added
		// only when present.
		try{column = dataset.getColumn("grpcaption");}catch(Exception e) {}
		if(column != null) addColumn(new TableColumn("grpcaption", "组标题"));
		column = null;
		try{column = dataset.getColumn("irate");}catch(Exception e) {}
		if(column != null) addColumn(new TableColumn("irate", "对内率"));
		column = null;
		try{column = dataset.getColumn("orate");}catch(Exception e) {}
		if(column != null) addColumn(new TableColumn("orate", "对外率"));

        tcol = getColumn("caption");
        tcol.setDisplayWidth(240);
        tcol = getColumn("id");
        tcol.setDisplayWidth(32);
        tcol = getColumn("dayfrom");
        tcol.setDisplayWidth(48);
        tcol = getColumn("dayto");
        tcol.setDisplayWidth(48);
        tcol = getColumn("grpcaption");
		// tcol is null when grpcaption was not added, hence the check.
		if(tcol != null) tcol.setOptions(262144, true);

		initial();
    }

    public static void setAccountAgeRange(int grp, String title) throws DataSetException
    {
        ErpAccountAgeRangeTable ageTable = new ErpAccountAgeRangeTable(grp);
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();
        // The data set is registered with the window before the table opens it through that
        // window.
        dataWindow.addDataSet(ageTable.dataset);
        ageTable.openQueryDataSet(dataWindow);
        dataWindow.createSqlInternalFrame(title, new ScrollBarPanel(ageTable,
                          3), new JComponent[] {ageTable}, ageTable);
    }
}
