/*
 * Provides a pop-up input helper for grid tables that shows a dialog built from a table
 * description and copies values from the row picked there into the caller's table. A factory
 * method creates a new BrainTable and a BrainDialogPanel, which lays out and opens the described
 * tables and stores the first table's dataset and query text, or its Table and window, back into
 * that BrainTable. doAidInput shows the dialog and then branches on the dialog's type string: rows
 * are copied through the tbldatcpdef/tblfldcpdef copy definitions, or contract fields are filled
 * in by tag. When the first table is t_contract, a filter row with date range, customer and query
 * button re-runs the stored base query with extra conditions. The static typex is shared by every
 * instance and is set only by the three-argument factory.
 */
package melrarix.util;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.tac.Tac;

import talbevex.ERPTrade.CodeDialog;
import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class BrainTable extends GridTable implements AidInputer,DocumentListener
{
	/**
	 * Created by createBrainDialog; doAidInput dereferences it, so an instance must come from one
	 * of the factories.
	 */
	public BrainDialogPanel dlg;
	/**
	 * Set only by the three-argument BrainDialogPanel constructor; the copy branches read the row
	 * that is current in it when the dialog closes.
	 */
	public DataSet dataset;
	/**
	 * Base query captured before any filter; every query-button press starts again from it, so
	 * filters never pile up.
	 */
	public String sql;
	/**
	 * Static, so the last three-argument factory call decides whether every instance runs the "查看"
	 * branch of doAidInput.
	 */
	public static String typex = "";
	
    /**
     * table and window are set only by the four-argument BrainDialogPanel constructor and are used
     * by the "查看" branch.
     */
    CreateDataTable createdatatable;
    Table table;
	ErpdataDataWindow window;
	/**
	 * Each date field gets its own calendar aid inputer.
	 */
	public AidInputer aidinputer1 = CalendarTable.createAidInputer();
	public JTextFieldA startDate = new JTextFieldA(null, 12, 1, aidinputer1);
	public AidInputer aidinputer2 = CalendarTable.createAidInputer();
	public JTextFieldA endDate = new JTextFieldA(null, 12, 1, aidinputer2);
	/**
	 * Stays null until newPanel runs; the query button that reads it only exists after newPanel.
	 */
	public JTextFieldA selCode = null;
	JButton jButton1 = new JButton();
	
	/**
	 * Builds one GridBag row: label/field pairs for start date, end date and customer in columns 0
	 * to 5, and the query button in column 6.
	 */
	public  JPanel newPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		//起始时间
		Label title1 =new Label("起始时间");
		Insets in = new Insets(0,0,0,0);
		panel.add(title1,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.CENTER,
		GridBagConstraints.HORIZONTAL,in,GridBagConstraints.CENTER,0));
		panel.add(startDate,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,
											 GridBagConstraints.HORIZONTAL,in,GridBagConstraints.CENTER,0));
		//截至时间										 
		Label title2 =new Label("截至时间");
		panel.add(title2,new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.WEST,
												 GridBagConstraints.NONE,in,GridBagConstraints.CENTER,0));
		panel.add(endDate,new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.WEST,
			                                    GridBagConstraints.NONE,in,GridBagConstraints.CENTER,0)); 
		//客户
		Label title3 =new Label("客户");
	    // The customer field picks from ccode through this dialog; the handler expects the picked
	    // text in the form "code:name".
	    CodeDialog dlgc = new CodeDialog(null,"选择",true);
		dlgc.setSql("select ccode,cname from ccode");
		selCode = new JTextFieldA(null, 12, 1, dlgc); 
		panel.add(title3,new GridBagConstraints(4,0,1,1,0,0,GridBagConstraints.WEST,
												 GridBagConstraints.NONE,in,GridBagConstraints.CENTER,0));
		panel.add(selCode,new GridBagConstraints(5,0,1,1,0,0,GridBagConstraints.WEST,
			                                    GridBagConstraints.NONE,in,GridBagConstraints.CENTER,0)); 
		//查询按钮
		jButton1.setText("查询");
    	panel.add(jButton1,new GridBagConstraints(6,0,1,1,0,0,GridBagConstraints.WEST,
		GridBagConstraints.NONE,in,GridBagConstraints.CENTER,0));													   
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});
		
		return panel;
	}
	
	/**
	 * Each non-empty filter is appended as " and(...)", so the base query must already end in a
	 * WHERE condition. Single quotes are doubled. For example, start "A", end empty and customer
	 * "C1:Name" give sql + " and(edate>='A') and((purchaser like 'C1') or (bargainor like 'C1'))".
	 */
	void jButton1_actionPerformed(ActionEvent e) {
		String sqlx = sql;
		
		String sdate =startDate.getText();
		if((sdate != null) && (!sdate.equals(""))){
			sqlx =sqlx+" and(edate>='"+sdate.replace("'", "''")+"')";
		}
		String edate =endDate.getText();
		if((edate != null) && (!edate.equals(""))){
			sqlx =sqlx+" and(edate<='"+edate.replace("'", "''")+"')";
		}
		String ccode = selCode.getText();
		// the selected value has the form "code:name"
		String[] str = Utilities.splitString(ccode,':');
		// Only the part before the first colon is used as the code; no wildcards are added, so
		// like matches it exactly unless the code itself holds % or _.
		if(str[0] != null)ccode = str[0];
		if((ccode != null) && (!ccode.equals(""))){			
			String code = ccode.replace("'", "''");
			sqlx =sqlx+" and((purchaser like '"+code+"') or (bargainor like '"+code+"'))";
		}
		
		 
		// Closes first so the new query can be set, then reopening runs it against
		// ErpdataConfig.database.
		if(dataset.isOpen()) dataset.close();
		((QueryDataSet)dataset).setQuery(new QueryDescriptor(ErpdataConfig.database,sqlx,null,true,2));
		dataset.open();
	}
	
	
    /**
     * Dialog body whose constructors fill the owning BrainTable's fields as a side effect.
     */
    public static class BrainDialogPanel extends DialogPanel
    {
		public String type;
		public int id;
        final BrainTable brainTable;

        /**
         * Only the first CreateInfo produced from desc is examined; an empty layout raises an
         * index exception, which is caught and printed.
         */
        public BrainDialogPanel(BrainTable table, String desc, Hashtable macro)
        {
            brainTable = table;
            try
            {
                ErpdataDataWindow erpdataDataWindow = new ErpdataDataWindow();
                JComponent[] componentB = null;
                table.createdatatable = new CreateDataTable(erpdataDataWindow);
                table.createdatatable.macro = macro;
                Vector vector = new Vector();
                JComponent jcomponent = table.createdatatable.layoutTableWindow(desc, vector, null);
                jcomponent.setBorder(BorderFactory.createLoweredBevelBorder());
                CreateDataTable.CreateInfo acreateinfo[] = new CreateDataTable.CreateInfo[vector.size()];
                vector.toArray(acreateinfo);
                table.createdatatable.openTableDataSet(acreateinfo);
                Table atable[] = CreateDataTable.getTables(acreateinfo);
                JPanel jpanel = null; 
                // For t_contract, adds the filter panel and sets the table's find keys to hcode
                // and tcode.
                if(acreateinfo[0].tableName.equals("t_contract")){
					jpanel = table.newPanel();
					atable[0].setFindStyle(2);
					String values[] = { "hcode", "tcode"};					
					atable[0].setFindKeys(values);
				}	
				table.dataset = atable[0].getDataSet();
				// The cast needs a QueryDataSet; any other kind of dataset throws, and the
				// exception is caught and printed.
				table.sql = ((QueryDataSet)table.dataset).getQuery().getQueryString();
				if(jpanel != null) {
					componentB = new JComponent[]{jpanel};
					DialogPanel.createPanel(this, new String[]{""}, componentB, 15, 20, 8, 30, 3, 5);
				}
				else{
                	add(jcomponent,BorderLayout.CENTER);
            	} 
            	// DialogPanel.gbc is static and shared, so it is reset before use. The table
            	// component is then added at row 3, spanning two columns and filling both ways.
            	// Swing moves a component that is added again, so this placement replaces the
            	// centre one.
            	DialogPanel.initGBC();
				DialogPanel.gbc.insets = new Insets(0, 10,10, 10);
				DialogPanel.gbc.weightx = 1.0D;
				DialogPanel.gbc.weighty = 1.0D;
				DialogPanel.gbc.gridy = 3;
				DialogPanel.gbc.gridwidth = 2;
				DialogPanel.gbc.fill = GridBagConstraints.BOTH;
				add(jcomponent, DialogPanel.gbc);	
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }

        /**
         * i is not read; this variant keeps the first Table and its window for the "查看" branch and
         * leaves dataset unset.
         */
        public BrainDialogPanel(BrainTable table, String desc, Hashtable macro, int i)
        {
            brainTable = table;
            try
            {
                ErpdataDataWindow erpdataDataWindow = new ErpdataDataWindow();
                JComponent[] componentB = null;
                table.createdatatable = new CreateDataTable(erpdataDataWindow);
                table.createdatatable.macro = macro;
                Vector vector = new Vector();
                JComponent jcomponent = table.createdatatable.layoutTableWindow(desc, vector, null);
                jcomponent.setBorder(BorderFactory.createLoweredBevelBorder());
                CreateDataTable.CreateInfo acreateinfo[] = new CreateDataTable.CreateInfo[vector.size()];
                vector.toArray(acreateinfo);
                table.createdatatable.openTableDataSet(acreateinfo);
                Table atable[] = CreateDataTable.getTables(acreateinfo);
                table.table=atable[0];
                table.window=erpdataDataWindow;            		
                add(jcomponent,BorderLayout.CENTER);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }

        /**
         * Always accepts OK, so the dialog closes without validation.
         */
        protected boolean onOkExit()
        {
            return true;
        }
    }
    /**
     * Delegates with zero for i and j, which the six-argument form does not read.
     */
    public static AidInputer createAidInputer(String str, String desc, int id, Hashtable macro)
    {
        return createAidInputer(0, 0, str, desc, id, macro);
    }

    public static AidInputer createAidInputer(int i, int j, String str, String desc, int id, Hashtable macro)
    {
        // Each call makes a fresh BrainTable, so dataset, sql and the copy fields belong to one
        // dialog; only typex is shared.
        BrainTable brain = new BrainTable();
        return brain.createBrainDialog(str, desc, macro, id);
    }
    
    /**
     * Stores the type string and the copy-definition id in the dialog; returns this, so the
     * caller's aid inputer is the BrainTable itself.
     */
    public AidInputer createBrainDialog(String str, String desc, Hashtable macro, int id)
    {
        dlg = new BrainDialogPanel(this, desc, macro);
        dlg.type = str;
        dlg.id = id;
        dlg.createDialogParent(null, str, null);
        return this;
    }
    
	
	
    public static AidInputer createAidInputer(String str, String desc, Hashtable macro)
    {
        BrainTable brain =  new BrainTable();
        // typex is overwritten here; the other factories leave whatever value it had before.
        typex = str;
        return brain.createBrainDialog(str, desc, macro);
    }

    public AidInputer createBrainDialog(String str, String desc, Hashtable macro)
    {
        dlg = new BrainDialogPanel(this, desc, macro, 0);
        dlg.type = str;
        dlg.createDialogParent(null, str, null);
        return this;
    }

    /**
     * Always returns null; results are written straight into the caller's dataset. The "查看" reload
     * runs before the dialog is shown. A nonzero dialog result ends the call before any copy.
     */
    public String doAidInput(Component component, String s, int i)
    {
		if(typex.equals("查看")){
			try{
				// component must be a Table; anything else throws inside the try and is only
				// printed.
				DataSet datas = ((Table)component).getDataSet();
				String hcode = datas.getString("hcode");
				String item = datas.getString("item");
				String bcode = datas.getString("bcode");
				String htype = datas.getString("htype");
				
				String dc = "1";
				Object dc1 = JDBC.sqlSelect1("select dc1 from profititem where code='"+sqlText(htype)+"' and pfticode ='"+sqlText(item)+"'");
				Object acode = JDBC.sqlSelect1("select acode from profititem where code='"+sqlText(htype)+"' and pfticode ='"+sqlText(item)+"'");

				String dc2 = String.valueOf(dc1);	
				if (dc2.equals("0")) dc = "-1";
				
				String sql = "select * from ivoucher where hcode ='"+sqlText(hcode)+"' and bcode ='"+sqlText(bcode)+"' and acode='"+sqlText(acode)+"' and vdc ="+dc;
				// Replaces the query of the stored table and reopens it with the stored window.
				table.setDatasetQuery(sql);
				table.setDataSet(null);
				table.openQueryDataSet(window, false);
				table.refresh();				
			}catch(Exception ef){
				ef.printStackTrace();
			}
		}
		
        if(dlg.doShowDialog(this) != 0) return null;
        // Puts dtag, gcode and standard from the picked row into the macro table, with "无" for an
        // empty standard. The copy-definition filter can then use them before the copy by dlg.id
        // runs.
        if(dlg.type.equals("拷贝")){
			try{
				String dtag = String.valueOf(dataset.getInt("dtag")); 
				String gcode = dataset.getString("gcode");
				String standard = dataset.getString("standard");
				createdatatable.macro.put("源表编号",dtag);
				createdatatable.macro.put("商品编码",gcode);
				if(standard.equals(""))
					createdatatable.macro.put("规格","无");
				else
					createdatatable.macro.put("规格",standard);
				DataSet datas = ((Table)component).getDataSet();
				setFieldValues(datas,dlg.id,(Hashtable)createdatatable.macro);
			}catch (Exception ef){
				ef.printStackTrace();
			}	
		}
		// Passes the picked row's tag to setContractField, which looks the contract up again by
		// tag.
		if(dlg.type.equals("主合同号复制")){
			try{
				String tag = dataset.getString("tag");
				createdatatable.macro.put("源表编号",tag);				
				DataSet datas = ((Table)component).getDataSet();
				setContractField(datas,(Hashtable)createdatatable.macro);
			}catch (Exception ef){
				ef.printStackTrace();
			}	
		}
		if(dlg.type.equals("项目号复制")){
			try{
				String tag = dataset.getString("tag");
				createdatatable.macro.put("源表编号",tag);				
				DataSet datas = ((Table)component).getDataSet();
				setContractField2(datas,(Hashtable)createdatatable.macro);
			}catch (Exception ef){
				ef.printStackTrace();
			}	
		}
        if(dlg.type.equals("查看")) return null;
        return null;
    }
    
    /**
     * Looks up the table id through the cached query loader, so repeated names do not query again.
     */
    public String getTableid(String tablename) throws Exception
    {
        String sql = "select tblid from tbldef where tblname='" + sqlText(tablename) + "'";
        return JDBC.loadCacheableString(sql);
    }

    /**
     * String.valueOf turns null into "null"; doubling quotes makes a'b become a''b inside a SQL
     * literal.
     */
    private static String sqlText(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }
    
	/**
	 * srctable, desttable and filter are set by getDestCopyfield; samefield by getSrcCopyValues.
	 * The local samefield in getDestCopyfield does not touch this field.
	 */
	public String srctable;
	public String desttable;
	public Object[][] samefield;
	public String filter;

    /**
     * Reads copy definition id and returns [name, SQL type] pairs for the destination columns:
     * replacement fields first, then columns present in both tables. Columns listed as no-copy or
     * replaced are left out. Returns null on any exception.
     */
    public Object[][] getDestCopyfield(int id, Hashtable macro)
    {
        try {
            Object[] tblCpDef = JDBC.sqlSelect2("SELECT tblname,fromtbl,flags,filter,nocopyflds FROM " + "tbldatcpdef WHERE id=" + id);
            Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM " + "tblfldcpdef WHERE id=" + id);
            filter = Utilities.getAsString(tblCpDef[3]).trim();
            srctable = (String)tblCpDef[1];
            desttable = (String)tblCpDef[0];
            // Macros are %-delimited; with a null macro table the filter is kept as raw text
            // without a WHERE prefix.
            if(macro != null) filter = new StringBuffer("WHERE ").append(Utilities.macroReplace(filter, macro, '%', '\0', true)).toString();
			// fields excluded from the same-name copy: the configured ones and those with a replacement
			Object temp[] = Utilities.splitString((String)tblCpDef[4], ',');
			String notin = "";
			String in = "";
			// For nocopyflds "a,b" and one mapping row x, notin becomes 'a','b','x' and in becomes
			// 'x'.
			for(int i = 0; i < temp.length; i++) notin = notin + (i == 0 ? "'"+temp[0]+"'" : (",'"+temp[i]+"'"));
			for(int j = 0; j < field.length; j++){
				// Every replaced field is appended with a leading comma, unless the list is still empty.
				notin = notin+(notin.equals("") ? "'" : ",'") + field[j][0] +"'";
				in = in+(j == 0 ? "'" + field[j][0]+"'" : (",'" + field[j][0]+"'"));
			}
            // Self-join on flddef keeps source-table columns whose name also exists in the
            // destination table.
            String sql = "SELECT flddef.fldname, flddef.fldtype " + " FROM flddef INNER JOIN " + " flddef a ON flddef.fldname = a.fldname" + " AND a.tblid = " + getTableid((String)tblCpDef[0]) + 
					" WHERE (flddef.tblid = " + getTableid((String)tblCpDef[1]) + ")" +
					(notin.equals("")?"":(" and flddef.fldname not in("+notin+") ")) ;
            Object[][] samefield = JDBC.loadCacheableValues(sql);
            sql = "SELECT flddef.fldname, flddef.fldtype from flddef where tblid = " + getTableid((String)tblCpDef[0])+" and flddef.fldname in("+(in.equals("")?"'w'":in)+")";       
            Object[][] placefield = JDBC.loadCacheableValues(sql);
            // put the replacement fields in the same order as the rows of tblfldcpdef
            Object[][] ordered = new Object[placefield.length][];
            int n = 0;
            for(int j = 0; j < field.length && n < placefield.length; j++)
                for(int k = 0; k < placefield.length; k++)
                    if(String.valueOf(placefield[k][0]).trim().equalsIgnoreCase(String.valueOf(field[j][0]).trim())) {
                        ordered[n++] = placefield[k];
                        break;
                    }
            // The reorder is used only if every returned column was matched; otherwise the
            // database order stays.
            if(n == placefield.length) placefield = ordered;
			Object[][] copyfield = new Object[samefield.length+placefield.length][2];
			
			System.arraycopy(placefield,0,copyfield,0,placefield.length);
			System.arraycopy(samefield,0,copyfield,placefield.length,samefield.length);
            return copyfield;                        
        } catch(Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    
    /**
     * Calls getDestCopyfield first, which sets srctable and filter, then selects those columns
     * from the source table. Leading columns are overwritten with each mapping's replaceby value.
     * The column list is kept in samefield for setFieldValues.
     */
    public Object[][] getSrcCopyValues(int id, Hashtable macro)
    {
         try {
            samefield = getDestCopyfield(id,macro);
            Object[][] field = JDBC.sqlSelect3("SELECT fldname,srcfld,replaceby FROM " + "tblfldcpdef WHERE id=" + id);
          	String s = "";
            for(int i = 0; i < samefield.length; i++) s = s+(s.equals("") ? samefield[i][0] : ("," + samefield[i][0]));
			Object[][] values = JDBC.loadCacheableValues(new StringBuffer("select ").append(s).append(" from ").append(srctable).append(" ").append(filter).toString());
			for(int i = 0; i < values.length; i++)
            for(int j = 0; j < field.length && i < field.length; j++)
            {
                // A null replaceby puts null in the column, and setFieldValues then skips it, so
                // the destination keeps its current value.
                Object  obj = field[j][2] == null ? null : field[j][2];
                // replacement values prefixed with "ERPL:" are evaluated as scripts
                if(macro != null && obj != null && ((String)obj).startsWith("ERPL:"))
                {
                    obj = Utilities.macroReplace((String)obj, macro, '%', '\0', true);
                    Tac tac = new Tac();
                    try
                    {
                        tac.addDefaultGlobalVar("macro", macro);
                        tac.addMacro(macro);
                        tac.yaccParse(((String)obj).substring(5));
                        if(!tac.execute()) Message.showErrorDialog("COPY中EPRL中有错误");
                        obj = tac.getExprValue();
                    }
                    catch (Exception exception) {
                		Message.showErrorDialog("COPY异常");
                	}
                }
                values[i][j] = obj;
            } 
            return values;                        
        } catch(Exception exception) {
            exception.printStackTrace();
            return null;
        }       
        
    }

    /**
     * i is a java.sql.Types code: NUMERIC, DECIMAL and -10 are treated as DECIMAL, and DATE as
     * TIMESTAMP, before the Java class and variant type are chosen.
     */
    public static void setDataSetValue(String field, int i, Object obj, DataSet dataset)
        throws Exception
    {
        // normalise the SQL type before converting the value
        if(i == -10 || i == 2 || i == 3) i = 3;
        else
        if(i == 91) i = 93;
        Class javaClass = Utilities.getJavaClassFromSqlType(i);
        int dataType = RuntimeMetaData.sqlTypeToVariantType(i);
        Variant variant = new Variant();
        if(obj != null)
            if(obj instanceof String)
            {
                // An empty string becomes null; other strings are parsed for the variant type and
                // trimmed if they stay strings.
                obj = ((String)obj).length() == 0 ? ((Object) (null)) : Utilities.parseStringFromVariantType((String)obj, dataType);
                if (obj instanceof String) obj = ((String)obj).trim();
            }
            else
            if(obj.getClass() != javaClass && javaClass != null)
                if(obj instanceof Number)
                    obj = Type.toNumber((Number)obj, javaClass);
                else
                if(obj instanceof Date) obj = Type.toDate((Date)obj, javaClass);
        if(obj == null)
        {
            variant.setAssignedNull();
            // For variant type 16 a single space is set instead of the null.
            if(dataType == 16) variant.setAsObject(" ", dataType);
        } else
        {
            if(dataType == 12)
            {
                // For variant type 12, strings and byte arrays are wrapped as streams;
                // String.getBytes uses the platform default charset.
                if(obj instanceof String) obj = new ByteArrayInputStream(((String)obj).getBytes());
                else
                if(obj instanceof byte[]) obj = new ByteArrayInputStream((byte[])obj);
            } else
            if(obj instanceof Number)
            {
                // Goes through double and caps the scale at 8 with half-up rounding: new
                // BigDecimal(0.1) has a scale of over 50 digits and becomes 0.10000000.
                BigDecimal bigdecimal = new BigDecimal(((Number)obj).doubleValue());
                if(bigdecimal.scale() > 8) bigdecimal = bigdecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
                obj = bigdecimal;
            }
            variant.setAsObject(obj, dataType);
        }
        dataset.setVariant(field, variant);
    }
        
    
    /**
     * Only the first source row is copied, and null values are skipped. If the filter matches no
     * row, values[0] throws and the exception is only printed. Column types come from samefield,
     * which getSrcCopyValues has just set.
     */
    public void setFieldValues(DataSet dataset, int id, Hashtable macro)
    {
        try
        {   
           
	       	Object[][] values = getSrcCopyValues(id,macro);
            for(int i = 0; i < samefield.length; i++)
            {
            	int type = Integer.valueOf(String.valueOf(samefield[i][1])).intValue();
            	if(values[0][i] != null){
            		setDataSetValue((String)samefield[i][0], type, values[0][i], dataset);
            	}
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
   
   /**
    * Fills tcodeid, tcode and ttype from the contract whose tag was stored under "源表编号".
    */
   public void setContractField(DataSet datas,Hashtable hashtable)
   {
		try
		{
			String tag = (String)hashtable.get("源表编号");
			String query = "select tag,hcode,htype from t_contract where tag='"+sqlText(tag)+"'";
			Object[] contract = JDBC.sqlSelect2(query);
			
			datas.setString("tcodeid",(String)contract[0]);
			datas.setString("tcode",(String)contract[1]);
			datas.setString("ttype",(String)contract[2]);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

   }
   /**
    * Copies only tcode of the contract with the stored tag.
    */
   public void setContractField2(DataSet datas,Hashtable hashtable)
   {
		try
		{
			String tag = (String)hashtable.get("源表编号");
			String query = "select tcode from t_contract where tag='"+sqlText(tag)+"'";
			String value = JDBC.sqlSelectString(query);
			
			datas.setString("tcode",value);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

   }
    
    
}
