package talbevex.finance.erpr;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.awt.Component;
import java.awt.Dimension;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.FormulaEdit;
import melrarix.awt.JDragableCheckList;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpexr.ErpExrApp;

/**
 * Static state shared by all report dialogs: formulaIndex and cellAttrIndex pick the column that
 * defineReportFomula/defineReportCellAttr edit, and idReport/nameReport name the current report.
 */
public final class ErpReportApp {
	public static int formulaIndex;
	public static int cellAttrIndex;
	public static String idReport=null;
	public static String nameReport=null;
	/**
	 * 将字符串值转为SQL字符串常量内容(单引号加倍)
	 */
	private static String sqlLiteral(String value)
	{
		// Doubles single quotes so the value can sit inside '...' in concatenated SQL; null stays
		// null so callers can tell "no report given" apart from an empty id.
		return value==null?null:value.replace("'","''");
	}
	/**
	 * 只替换指定公式
	 * @param rptid 报表ID
	 * @param columnName 计算值列名
	 */
	static int replaceReportCell(String rptid,String columnName)throws Exception
	{
		Object [][]lines=null;
		if(rptid==null)
		{//若未指定只替换单单指定报表，则搜索所有的报表
			String where=getUseFlagWhere();
			lines=JDBC.sqlSelect3("select rptid,rptname from rptname"+(where!=null?(" where "+where):""));
			if(lines==null||lines.length==0)
			{
				Message.showErrorDialog("提示", "没有定义报表");
				return 0;
			}
		}
		JTextField FindEdit=new JTextField("",16);
		JTextField ReplaceEdit=new JTextField("",16);
		JDragableCheckList rptlist=rptid!=null?null:new JDragableCheckList(false,true);
		DialogPanel dlg=new DialogPanel();
		dlg.nPosOption=4;
		dlg.nPosInsetY=10;
		dlg.nPosInsetX=10;		
		String []titles={"原字符串:","替换字符串:"};
		Component []comps={
			FindEdit,
			ReplaceEdit
		};
		JScrollPane gridscroll=null;
		if(rptlist!=null)
		{
			gridscroll=new JScrollPane(rptlist);
			gridscroll.setPreferredSize(new Dimension(320,220));
			for(int i=0;i<lines.length;i++)
				rptlist.addItem(true,""+lines[i][0]+" "+lines[i][1],lines[i][0]);
		}
		JPanel inputpanel=DialogPanel.createPanel(null,
			titles,comps,
			0,0,0,0,3,5);
		Vector checkBoxVector=new Vector();
		JPanel typepanel=(columnName!=null)?null:DialogPanel.createGridLayoutCheckBox(checkBoxVector,
			ErprDialogPanel.formulaNameText,
			2,3);
		if(typepanel!=null)
		{
			typepanel.setBorder(BorderFactory.createTitledBorder("公式类型"));
			DialogPanel.setValueOfCheckBox(checkBoxVector,1);
		}
		dlg.setLayout(new java.awt.GridBagLayout());
		DialogPanel.initGBC();
		DialogPanel.gbc.gridy=0;
		DialogPanel.gbc.weightx=1;
		DialogPanel.gbc.fill=java.awt.GridBagConstraints.HORIZONTAL;
		dlg.add(inputpanel,DialogPanel.gbc);
		if(typepanel!=null)
		{
			DialogPanel.gbc.gridy++;
			dlg.add(typepanel,DialogPanel.gbc);
		}
		if(gridscroll!=null)
		{
			DialogPanel.gbc.gridy++;
			dlg.add(gridscroll,DialogPanel.gbc);
		}
		JButton []bs=
		{
			new JButton("替换"),
			new JButton("全部替换"),
			new JButton("取消"),
		};
		int btnpressed=dlg.showDialog(null,"报表公式替换",bs);
		if(btnpressed!=0&&btnpressed!=1)
			return 0;

		// A given rptid skips the report list; otherwise the checked ids are joined with commas,
		// each quote-escaped, for filterFormat to expand into OR terms.
		String strMainId=sqlLiteral(rptid);//主键字符串
		//收集选中的报表ID
		if(strMainId==null)
		{
			boolean checkedColumns[]=rptlist.getItemChecked();
			if(checkedColumns!=null)
			{
				for(int i=0;i<checkedColumns.length;i++)
					if(checkedColumns[i])
					{
						if(strMainId==null)
							strMainId=sqlLiteral(""+rptlist.getItemValue(i));
						else
							strMainId=strMainId+","+sqlLiteral(""+rptlist.getItemValue(i));
					}
			}
		}
		// Bits 1 and 2 are always set for ReplaceStr; bit 4 is added only for the "替换" button,
		// while "全部替换" leaves it off.
		int nRepFomula=3;
		if(btnpressed==0)
			nRepFomula|=4;
		int nFomulaType=typepanel!=null?DialogPanel.getValueOfCheckBox(checkBoxVector):1;
		String oldst=FindEdit.getText();
		if(oldst.length()==0)
		{
			Message.showErrorDialog("错误","查找字符串不能为空!");
			return 0;
		}
		String newst=ReplaceEdit.getText();
		if(oldst.equals(newst))
		{
			Message.showErrorDialog("错误","查找字符与替换字符串不能相同!");
			return 0;
		}
		if(nFomulaType==0)
		{
			Message.showErrorDialog("错误","选择公式类型");
			return 0;
		}
		String sql="select a.rptid, a.rptrowid, a.rptcolid,b.rowtext, c.coltext";
		Vector columns=new Vector();
		if(columnName==null)
		{
			for(int i=0;i<9;i++)
			{
				// Bit i of nFomulaType selects column formula<i>, so only bits 0..8 count; a value
				// of 5 (bits 0 and 2) reads formula0 and formula2.
				if((nFomulaType&(1<<i))>0)
				{
					String colname="formula"+i;
					columns.addElement(colname);
					sql=sql+","+colname;
				}
			}
		}
		else
		{
			columns.addElement(columnName);
			sql=sql+","+columnName;
		}
		sql=sql+" from rptcell a, rptrow b,rptcol c";
		// If nothing was checked, the filter is dropped and cells of every report are scanned, not
		// none.
		if(strMainId!=null&&strMainId.length()>0)
			sql=sql+" where ("+Utilities.filterFormat("OR","a.rptid='%0'",null,strMainId)+") and ";
		else	
			sql=sql+" where";
		sql=sql+" a.rptid=b.rptid and a.rptrowid=b.rptrowid and a.rptid=c.rptid and a.rptcolid=c.rptcolid";
		//按行、列排序
		sql=sql+" order by a.rptrowid,a.rptcolid";
		java.sql.Connection conn=null;
		java.sql.Statement st=null;
		java.sql.ResultSet rs=null;		
		JdbcUpdateRecord ur=null;
		Hashtable columnTable=null;
		int nCount=0;
		try
		{
			conn=JDBC.getDefaultJdbcConnection();
			st=conn.createStatement();
			char[] specwords=oldst.toCharArray();

			rs=st.executeQuery(sql);
			int []repwords=new int[1];
			String []columntext=new String[columns.size()];
			while(rs.next())
			{
				String id=rs.getString("rptid");
				// One extra query per cell, used only to build the position label shown by
				// ReplaceStr.
				String rptName=JDBC.sqlSelectString("select rptname from rptname where rptid='"+sqlLiteral(id)+"'");
				Object objval=rs.getObject("rptrowid");
				int rptrowid=((Number)objval).intValue();
				objval=rs.getObject("rptcolid");
				int rptcolid=((Number)objval).intValue();
				String sRowText=rs.getString("rowtext");
				String sColText=rs.getString("coltext");
				int nSum=0;
				//替换计算列
				for(int i=0;i<columns.size();i++){
					String value=null;
					String colname=columns.elementAt(i).toString();
					objval=rs.getObject(colname);
					columntext[i]=null;
					if(objval==null)
						continue ;
					if(objval instanceof String)
						value=(String)objval;
					else
					{
						// Formula columns may come back as byte[]; they are decoded with the
						// platform default charset.
						if(objval instanceof byte[])
							value=new String((byte[])objval);
					}
					if(value==null||value.length()==0)
						continue ;
					String columnPos=(rptName+"("+sRowText+","+sColText+")-"+colname);
					//替换单词的数目
					value=ErpExrApp.ReplaceStr(false,value,oldst,
							newst,nRepFomula,
							columnPos,rptrowid,rptcolid,
							repwords,null
						);
					columntext[i]=value;
					// -1 in repwords[0] means the user cancelled; the return skips the summary
					// dialog, and rows already updated stay written.
					if(repwords[0]==-1)//取消
						return nCount;
					nSum+=repwords[0];
					if(repwords[0]>0)
					{
						columntext[i]=value;
						// The updater is created lazily on the first real replacement, and
						// columnTable with it; columnTable is only used when nSum>0, which implies
						// both exist.
						if(ur==null)
						{
							ur=new JdbcUpdateRecord(conn,"rptcell");
							ur.setNonInsert(true);
							columnTable=new Hashtable();
						}
					}
				}
				if(nSum>0)
				{
					// Only the key columns and the changed formula columns go into the update;
					// columns left null in columntext are not written.
					columnTable.clear();
					columnTable.put("rptid",id);
					columnTable.put("rptrowid",new Integer(rptrowid));
					columnTable.put("rptcolid",new Integer(rptcolid));
					for(int i=0;i<columns.size();i++)
					{
						if(columntext[i]!=null)
						{
							String colname=columns.elementAt(i).toString();
							columnTable.put(colname,columntext[i]);
						}
					}
					ur.updateRecord(columnTable);
				}
				nCount+=nSum;
			}
			//显示完成统计
			if(nCount>=0)
				Message.showInformationDialog("提示","替换了"+nCount+"个单词");
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}
		finally
		{
			if(columnTable!=null)
				columnTable.clear();
			if(ur!=null)
				ur.close();
			if(rs!=null)try{rs.close();}catch(Exception e){}
			if(st!=null)try{st.close();}catch(Exception e){}
		}
		return nCount;
	}
	final static void defineReportCell(String columnName,int attrIndex,String captionTitle)
	throws com.borland.dx.dataset.DataSetException,java.sql.SQLException
	{
		final String curColumnName=columnName;

		ErpdataDataWindow dw=new ErpdataDataWindow();
		String sql="select * from rptcell where rptid='"+sqlLiteral(idReport)+"'";
		QueryDataSet ds=dw.openQueryDataSet(sql,false);
		// 16 is the default cell data type, used when the column type cannot be read or when
		// attrIndex>=0.
		int columnType=16;
		if( attrIndex<0 )
		{
			try{ 
				Column column=ds.getColumn(columnName);
				columnType=column.getDataType();
			}catch(Exception e){
			}
		}
		GridTable gridtable=new ErpReportAppClosure4(curColumnName);
		gridtable.setSourceDataSet(ds,true);
		gridtable.setDatasetTablename("rptrow");
		gridtable.setDatasetQuery("select * from rptrow where rptid='"+sqlLiteral(idReport)+"'");
		//将所有报表的列都加上
		Object [][]lines=JDBC.sqlSelect3((Connection)null,"select rptcolid,coltext from rptcol where rptid='"+sqlLiteral(idReport)+"'");
		String []columnNames=new String[2+lines.length];
		columnNames[0]="rptrowid";
		columnNames[1]="rowtext";
		String []captions=new String[2+lines.length];
		FormulaEdit formulaEdit=null;
		for(int i=0;i<lines.length;i++)
		{
			// Grid columns named "*{colid}" are virtual cross columns; CrossTableCellDataAccess
			// maps each one to the rptcell row for this report, row and column.
			columnNames[2+i]="*{"+lines[i][0]+'}';
			captions[2+i]=rptColAsText(((Number)lines[i][0]).intValue());
			if(lines[i][1]!=null)
			{
				String coltext=lines[i][1].toString();
				int posr=coltext.lastIndexOf('|');
				if(posr>=0)
					captions[2+i]=coltext.substring(0,posr+1)+captions[2+i]+':'+coltext.substring(posr+1);
				else
					captions[2+i]+=':'+coltext;
			}
		}
		gridtable.addColumns(columnNames,captions);
		gridtable.setLeftFixedColumns(2);
		//指定cross 数据列
		Object []keyValues={new Variant(),"rptrowid",new Integer(0)};
		((Variant)keyValues[0]).setString(idReport);
		CrossTableCellDataAccess cta=new CrossTableCellDataAccess(ds,
			new String[]{"rptid","rptrowid","rptcolid"},
			keyValues,
			columnName,attrIndex);
			
		TableColumn []crossColumns=gridtable.getTableColumns();
		// The first two columns (row id and row text) are fixed and read-only.
		crossColumns[0].width=40;
		//不可编辑
		crossColumns[0].setOptions(256,true);
		crossColumns[1].setOptions(256,true);
		for(int i=2;i<crossColumns.length;i++)
		{
			crossColumns[i].width=attrIndex<0?100:64;
			// Attribute cells use type 11 and narrower columns; formula cells use the rptcell
			// column's own type.
			crossColumns[i].setDataType(attrIndex<0?columnType:11);
			crossColumns[i].setTableCellDataAccess(cta);
			//只对公式定义，加公式辅助输入
			if( attrIndex<0 )
			{
				// One FormulaEdit is built and shared by all formula columns; the word lists come
				// from keys "1" and "2" of FormulaWords.txt, and a failed load only leaves them
				// empty.
				if(formulaEdit==null)
				{
					Properties props=new Properties();
					try
					{
						InputStream in=MainApp.class.getResourceAsStream("FormulaWords.txt");
						Utilities.loadProperties(props,in);
					}
					catch (Exception e)
					{
						if(MainApp.isDebug)
							e.printStackTrace(Message.out);
					}
					formulaEdit=new FormulaEdit("公式",(String[])null,
						Utilities.splitString((String) (props.get("1")), ','),
						Utilities.splitString((String) (props.get("2")), ',')
					);
				}
				crossColumns[i].setAidInputer(formulaEdit);
			}
		}
		
		gridtable.setRwFlags(60, true);
		
		gridtable.openQueryDataSet(dw);
		gridtable.setSaveChangesOnPerRow(true);
		dw.createSqlInternalFrame(captionTitle, gridtable);

	}
	public final static void defineReportFomula()
	throws com.borland.dx.dataset.DataSetException,java.sql.SQLException
	{
		if(!ErprDialogPanel.askFormula())
			return ;
		defineReportCell("formula"+formulaIndex,-1,ErprDialogPanel.formulaNameText[formulaIndex]
				+":"+nameReport
				);
	}
	public final static void defineReportCellAttr()
	throws com.borland.dx.dataset.DataSetException,java.sql.SQLException
	{
		if(!ErprDialogPanel.askCellAttr())
			return ;
		defineReportCell("attr",cellAttrIndex,ErprDialogPanel.cellAttrNameText[cellAttrIndex]
				+":"+nameReport
				);
	}	
	/**
	 * 取得指定公司已结账的最大年月(year*16+month)
	 * @param corp 公司代码，可用逗号分隔多个
	 */
	public static int getMaxSettledYearMonth(String corp) 
	{
		int value=0;
		try
		{
			//取出corp的所有bcode
			String sql="select bcode from rptcorp where "+Utilities.filterFormat("OR","corp='%0'",null,sqlLiteral(corp));
			Object []bcodes=JDBC.sqlSelect2(sql);
			boolean hasNull=false;
			if(bcodes!=null&&bcodes.length>0)
			{
				// String concatenation is "||" on database type 4 and "+" on the others.
				String connCh=(JDBC.currentDatabaseType!=4)?"+":"||";
				String wherestr=null;
				String bcode=null;
				for(int i=0;i<bcodes.length;i++)
				{
					bcode=(String)bcodes[i];
					if(bcode==null||bcode.trim().length()==0)
					{
						hasNull=true;
						continue;
					}
					//取sql:select max(year*16+month) from monthlogb where bcode like
					String instr="'"+sqlLiteral(bcode)+"' like bcode"+connCh+"'%'";
					if(wherestr==null)
						wherestr=instr;
					else
						wherestr+=" or "+instr;
				}
				if(wherestr!=null)
				{
					sql="select max(year*16+month) from monthlogb where settle is not null and ("
					+"("+wherestr+")"
					+" or (bcode is null or bcode<=' ')"
					+")";
					value=JDBC.sqlSelectInt(sql);
				}
			}
			else
				hasNull=true;
			// Companies with no bcode, or a blank one, also take the global monthlog maximum and
			// the monthlogb rows that have no shop code.
			if(hasNull)
			{//取monthlog中最大值
				sql="select max(year*16+month) from monthlog where settle is not null";
				int schoice=JDBC.sqlSelectInt(sql);
				if(schoice>value)
					value=schoice;
				//仍需要取monthlogb中未指定到具体店铺的数据
				sql="select max(year*16+month) from monthlogb where settle is not null and (bcode is null or bcode<=' ')";
				schoice=JDBC.sqlSelectInt(sql);
				if(schoice>value)
					value=schoice;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
}
