/*
 * Exports accounting data to files laid out by a format text file the user picks. shczExport shows
 * ShczExportDialog, readShcz folds the chosen file into numbered sections keyed SHCZ0, SHCZ1 and
 * so on, and each section goes in key order to organizeShcz, which acts on its bracketed title.
 * The [帐套] section sets the workspace id and year, and [科目] opens the connection and sets the code
 * structure and divider. Later sections read these shared instance fields, so those two sections
 * must come first in the format file. Text files are built through getShczsql, getShczValues and
 * writeShcz, [核算] pieces through getHsValues and writeShczDat, and reports through writeShczXml.
 */
package melrarix.inter;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

public class ShczExport {
	/**
	 * Dialog with a single labelled field whose file chooser lists *.txt files and starts in the
	 * user directory; shczExport reads the chosen path from jtfaFile after the dialog closes.
	 */
	static class ShczExportDialog extends DialogPanel {		
        JTextFieldA jtfaFile;
        final ShczExport owner;
		public ShczExportDialog(ShczExport owner) {
			 this.owner = owner;
			 FileNameChooser fncFile = new FileNameChooser();
			 fncFile.setFileFilter(new FileNameLikeFileFilter("*.txt"));
			 fncFile.setDialogType(JFileChooser.OPEN_DIALOG);
			 fncFile.setCurrentDirectory(new File(Utilities.getUserDir()));
			 jtfaFile = new JTextFieldA(fncFile);
			 jtfaFile.setPreferredSize(new Dimension(100,30));
			 createPanel(this, new String[] { "格式文件" }, null,
	                new Component[] { jtfaFile }, 10, 10, 10, 10, 2, 2);
		}
	}
	/**
	 * Workspace id and accounting year, both set by the [帐套] section; the year feeds every year
	 * filter and the .dat header.
	 */
	String strWorkidx = "";
	String strYear = "";
	/**
	 * Divider, segment-length list and connection, all set by the [科目] section; getShczValues and
	 * getHsValues check them before querying.
	 */
	String chDivide = "";
	String stracode = "";
	Connection conF = null;

	/**
	 * Each call builds a new instance, so state from one export never carries into the next.
	 */
	public static void shczExport(){
		ShczExport shcz = new ShczExport();
	    shcz.shczExport(null);
	}
	public void shczExport(String sss) {
		try{
		
		ShczExportDialog sedlg = new ShczExportDialog(this);
		int flag = sedlg.showDialog("");
		// Only a dialog result of 0 continues; any other result ends the method with nothing
		// written.
		if(flag == 0){
			Hashtable htblShcz = new Hashtable();
			String strFileN = sedlg.jtfaFile.getText();
			// The output files go into the folder of the format file; the path is cut at the
			// platform's separator.
			String strFileP = new File(strFileN).getParent();
			readShcz(strFileN,htblShcz);
			int iHashCount = htblShcz.size();
			// The bar's maximum is ten units per section, and the value is set to (i + 1) * 10, so
			// it reaches the maximum on the last section.
			ProgressBar pbBar = new ProgressBar("进度提示:", iHashCount * 10);
            try {
            for(int i=0;i<iHashCount;i++){
            	// Cancelling ends the loop early; sections after the current one are not exported.
            	if(pbBar.isProgressCenceled()) {
            		pbBar.dispose();
            		break;
            	}
            	// Sections are fetched as SHCZ0 to SHCZ(n-1), matching the consecutive keys
            	// readShcz assigns. The text before the first '@' is the section title shown in
            	// the progress text.
            	String strShcz = htblShcz.get("SHCZ"+String.valueOf(i)).toString();
            	pbBar.setProgressText("正在导出"+strShcz.substring(0,strShcz.indexOf('@'))+"文件---请等待……");
            	pbBar.setProgressValue((i + 1) * 10);
            	if(!strShcz.equals(""))
            	organizeShcz(strFileP,strShcz);
            	
            }
            }finally {
            	pbBar.dispose();
            }
		}
		}catch(Exception e){
		}

		}

	public void readShcz(String strFileName,Hashtable htblShcz){
		try{
			FileInputStream fis = new FileInputStream(strFileName);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader input = new BufferedReader(isr);
			int ihash = 0;
			String row = "";
			String strtemp = "";
			while(true){
				row = input.readLine();
				// readLine returns null at end of file; the section still being built in strtemp
				// at that point is stored before leaving the loop.
				if(row == null){
					if(!strtemp.equals(""))
						htblShcz.put("SHCZ"+String.valueOf(ihash),strtemp.substring(0,strtemp.length()-1));
					break;
				}
				if(row.equals("")) continue;
				// A '[' line starts a new section. If one is already being built, it is stored
				// under the current key without its trailing '@', and only then does the key
				// number advance.
				if(row.startsWith("[")){
					if(strtemp.equals(""))
						strtemp = strtemp + row.trim() + "@";
					else if(!strtemp.equals("")){
						htblShcz.put("SHCZ"+String.valueOf(ihash),strtemp.substring(0,strtemp.length()-1));
						strtemp = row.trim() + "@";
						ihash++;
					}
					continue;
				}else if(row.startsWith("<")){
					// A '<' line opens a sub-block marked by '#', which organizeShcz later splits
					// on for [核算]. When the text so far ends in ")@", that last '@' is dropped so
					// the '#' follows the ')' directly.
					if(strtemp.endsWith(")@")){
					   strtemp = strtemp.substring(0,strtemp.length()-1) + "#" + row.trim() + "@";
					}else
					   strtemp = strtemp + "#"+row.trim() + "@";
				    continue;
				}
				// Other lines keep the text after the first '='. That index is found in the
				// untrimmed row and applied to the trimmed one.
				strtemp = strtemp +String.valueOf(row.trim().substring(row.indexOf('=')+1)) + "@";

			}
		}catch(Exception e){
		
			
		}
	}
	
	/**
	 * Splits a section on '@' and picks its handling by the title in element 0. For [科目], element
	 * 1 is the output file name, element 2 the segment lengths, element 3 the divider, and fields
	 * start at element 4. [年初余额] and [凭证] have the file name in element 1 and fields from element
	 * 2. Exceptions are printed, and the remaining sections still run.
	 */
	public void organizeShcz(String strFilePath,String strValues){
		try{
			String[] strValuestemp = Utilities.splitString(strValues,'@');
			String strValuesTitle = strValuestemp[0].trim();
			if(strValuesTitle.equals("[帐套]")){
				// Keeps the part of element 1 after its first comma as the workspace id; the year
				// is element 4.
				strWorkidx = strValuestemp[1].substring(strValuestemp[1].indexOf(',')+1);
				strYear = strValuestemp[4];
        		return;
			}else if(strValuesTitle.equals("[科目]")){
				if(strWorkidx.equals("")){
					Message.showInformationDialog("提示","没有得到帐套ID号");
					return;
				}
				// Opening the connection here means [核算] and [报表] sections need a [科目] section
				// before them.
				conF = ErpdataConfig.getJdbcConnectionOfWorkSpace(strWorkidx);
				String strFileName = strFilePath + File.separator+strValuestemp[1];
				stracode = strValuestemp[2];
				chDivide = strValuestemp[3];
				String[] strShczValues = getShczValues(strValuestemp,4,8,"acode","");
				if(strShczValues != null && strShczValues.length>0){
					writeShcz(strFileName,strShczValues);					
					return;
				}
				else{
					Message.showInformationDialog("提示","没有得到需要导出的数据---科目");
					return;
				}
			}else if(strValuesTitle.equals("[年初余额]")){
				String strFileName = strFilePath + File.separator+strValuestemp[1];
				if(strYear.equals("")){
					Message.showInformationDialog("提示","会计年度为空");
					return;
				}
				// Opening balances are the rows with month 0, and vouchers (below) are the rows
				// with any other month, both for the chosen year only.
				String strfilter = " where year=" + sqlYear(strYear) + " and month=0";
				String[] strShczValues = getShczValues(strValuestemp,2,25,"balance",strfilter);
				if(strShczValues != null && strShczValues.length>0){
					writeShcz(strFileName,strShczValues);
					return;
				}
				else{
					Message.showInformationDialog("提示","没有得到需要导出的数据---年初余额");
					return;
				}				
			}else if(strValuesTitle.equals("[凭证]")){
				String strFileName = strFilePath + File.separator+strValuestemp[1];
				if(strYear.equals("")){
					Message.showInformationDialog("提示","会计年度为空");
					return;
				}
				String strfilter = " where year=" + sqlYear(strYear) + " and month<>0";
				String[] strShczValues = getShczValues(strValuestemp,2,27,"ivoucher",strfilter);
				if(strShczValues != null && strShczValues.length>0){
					writeShcz(strFileName,strShczValues);
					return;
				}
				else{
					Message.showInformationDialog("提示","没有得到需要导出的数据--凭证");
					return;
				}
			}else if(strValuesTitle.equals("[核算]")){
				if(strYear.equals("")){
					Message.showInformationDialog("提示","会计年度为空");
					return;
				}
				// Splitting the whole section on '#' leaves the header in piece 0. Pieces 1 to 4
				// go in order to salarydata, fa_card, hsale and costing, one .dat file each.
				String[] strHsValues = Utilities.splitString(strValues,'#');
				String[] tblname = new String[4];
				tblname[0] = "salarydata";
				tblname[1] = "fa_card";
				tblname[2] = "hsale";
				tblname[3] = "costing";
				for(int i=1;i<strHsValues.length;i++){
					getHsValues(strFilePath,strHsValues[i],tblname[i-1]);
				}
				return;
			}else if(strValuesTitle.equals("[报表]")){
				for(int i=2;i<strValuestemp.length;i++){
					// Each entry from element 2 on is a report file name. The report name before
					// its first '.' is looked up in rptname to get the rptid used by the data and
					// label queries.
					String rptname = strValuestemp[i].substring(0,strValuestemp[i].indexOf('.'));
					String strsqlid = "select rptid from rptname where rptname='" + sqlText(rptname) + "'";
					String rptid = JDBC.sqlSelectString(conF,strsqlid);
					String strsqlrpt = "select corp,year,month,rptrowid,rptcolid,data from rptdata ";
					strsqlrpt += "where  rptid='"+sqlText(rptid)+"' and year="+sqlYear(strYear)+" order by year,month,corp,rptrowid,rptcolid";
					String strFileName = strFilePath + File.separator+strValuestemp[i];
					writeShczXml(strFileName,strsqlrpt,rptid);
				}	
				return;
			}else if(strValuesTitle.equals("[统计码]")){
				return;
			}
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, for example O'Neil
	 * becomes O''Neil.
	 */
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Re-renders the year as a plain integer, so " 2008 " becomes 2008. A year that is not a
	 * number throws NumberFormatException, which the caller's catch prints.
	 */
	private static String sqlYear(String year){
		return String.valueOf(Integer.parseInt(year.trim()));
	}
	
	/**
	 * Runs the grouped query from getShczsql and turns each result row into one text line. Each
	 * column gets four leading spaces, and text columns are wrapped in “ ”. Returns null after a
	 * message when the shared state is missing or the query finds no rows.
	 */
	public String[] getShczValues(String[] fldname,int ibeginNum,int itblNum,String strtblname,String strfilteryear){
		String[] strdata = null;
		try{
			if(conF == null || stracode.equals("") || chDivide.equals("") ){
				String strMessage = "";
				if(conF == null)
					strMessage += "没有建立与数据库的连接";
				if(chDivide.equals("")) 
					strMessage += "科目码之间的分隔符为空";
				if(stracode.equals("")) 
					strMessage += "科目结构为空";
				Message.showInformationDialog("提示",strMessage);
				return null;
			}
			String[] strAframe = Utilities.splitString(stracode,',');
			String strSqlacode = getShczsql(fldname,strtblname,itblNum,ibeginNum,strfilteryear); 
			// Takes the column list between "select " (six characters) and "from", so
			// strnewfldcode[j] names result column j. The generated sums contain no commas, so the
			// comma split keeps one entry per column.
			String str = strSqlacode.substring(6,strSqlacode.indexOf("from"));
			String[] strnewfldcode = Utilities.splitString(str,',');
			Object[][] data = JDBC.sqlSelect3(conF,strSqlacode);
			if(data == null || data.length<=0){
				Message.showInformationDialog("提示","在数据库中没有查到数据 表号为" + itblNum);
				return null;
			}
			// Lines start as empty strings so the appends below do not begin with "null".
			strdata = new String[data.length];
			for(int i=0;i<strdata.length;i++)
			   strdata[i] = "";
			String strnametemp = "";
			String strcodetemp = "";
			for(int i=0;i<data.length;i++){
				strnametemp = "";
				strcodetemp = "";
				for(int j = 0;j<data[i].length;j++){
					// A null column still adds its four-space gap, which keeps later columns in
					// place.
					if(data[i][j] == null){
						strdata[i] = strdata[i] + "    ";
						continue;
					}
					String strflddata;
					// A Timestamp is cut to its first ten characters, the yyyy-mm-dd date part.
					if(data[i][j] instanceof Timestamp)
						strflddata = data[i][j].toString().trim().substring(0,10);
					else strflddata = data[i][j].toString().trim();
					
					String strfldc = strnewfldcode[j].trim();
					if(strfldc.equals("acode")){
						// split the account code into segments by the code structure and join them with the divider
						int n = 0;
						String strcode = "";
						int itemp;
						for(int m=0;m<strflddata.length();m+=itemp){
							itemp = Integer.parseInt(strAframe[n]);
							String swap = strflddata.substring(m,m+itemp);
							strcode = strcode + swap;
							String strnamesql = "select aname from acode where acode='" + sqlText(strcode) + "'";
							if(m == 0){
								strcodetemp = swap;
								if(itblNum==8)strnametemp = JDBC.sqlSelectString(conF,strnamesql).trim();
							}else{
								strcodetemp = strcodetemp + (chDivide+swap);
								if(itblNum==8)strnametemp = strnametemp + (chDivide+JDBC.sqlSelectString(conF,strnamesql).trim());
							}
							n++;
						}
						strdata[i] = strdata[i] + ("    " + "“" + strcodetemp + "”");
						continue;
					}else if(strfldc.equals("aname")){
						strdata[i] = strdata[i] + ("    " + "“" + strnametemp + "”");
						continue;
					}else if(fldname[j+ibeginNum].indexOf("字符型")>0 || strfldc.equals("vno")){
						strdata[i] = strdata[i] + ("    " + "“" + strflddata + "”");
						continue;
					}
					strdata[i] = strdata[i] + ("    " + strflddata);
				}
			}
			
		}catch(Exception e){e.printStackTrace();}
		return strdata;
	}
	
	/**
	 * Writes one trimmed line per entry with "\n" endings, in the platform's default encoding.
	 * Trimming removes the leading four spaces of the first column. Errors are swallowed.
	 */
	public void writeShcz(String filepath,String[] dataValues){
		try{
			FileOutputStream fos = new FileOutputStream(filepath);
			OutputStreamWriter osr = new OutputStreamWriter(fos);
			BufferedWriter output = new BufferedWriter(osr);
			int dataLength = dataValues.length;
			if(dataValues == null || dataLength <=0 ){
				Message.showInformationDialog("提示"," 没有要写入文件的数据");
				return;
			}
			for(int i=0;i<dataLength;i++){
				output.write(dataValues[i].trim()+"\n");
			}
			output.close();
		}catch(Exception e){
		}
	}
	
	/**
	 * Writes a GB2312 XML file. Comments list the corporation, row and column labels, followed by
	 * a <data> element that nests corp, year, month, rptrowid and rptcolid, with each data value
	 * in a <values> element.
	 */
	public void writeShczXml(String filename,String strsqldata,String rptid){
		try{
			FileOutputStream fos = new FileOutputStream(filename);
			OutputStreamWriter osr = new OutputStreamWriter(fos, "GB2312");
			BufferedWriter output = new BufferedWriter(osr);
			String sss = "<?xml version=\"1.0\" encoding=\"GB2312\"?>\n";
			output.write(sss);
			
			Object[][] ocorp = JDBC.sqlSelect3(conF,"select corp,name from rptcorp where name<>''  order by corp");
			for(int i=0;i<ocorp.length;i++){
				if(ocorp[i][0] == null || ocorp[i][1] == null) continue;
				output.write("<!-- corpname " + ocorp[i][0].toString() + "=" + ocorp[i][1].toString() + " -->\n");
			}
			
			Object[][] orowname = JDBC.sqlSelect3(conF,"select rptrowid,rowtext from rptrow where rowtext<>'' and rptid='"+sqlText(rptid)+"' order by rptrowid");
			for(int i=0;i<orowname.length;i++){
				if(orowname[i][0] == null || orowname[i][1] == null) continue;
				output.write("<!-- rowname " + orowname[i][0].toString() + "=" + orowname[i][1].toString() +" -->\n");
			}
			
			Object[][] ocolname = JDBC.sqlSelect3(conF,"select rptcolid,coltext from rptcol where coltext<>'' and rptid='"+sqlText(rptid)+"' order by rptcolid");
			for(int i=0;i<ocolname.length;i++){
				if(ocolname[i][0] == null || ocolname[i][1] == null) continue;
				output.write("<!-- colname " + ocolname[i][0].toString() + "=" + ocolname[i][1].toString() +" -->\n");
			}
			
			output.write("<data>\n");
			Object[][] Odata = JDBC.sqlSelect3(conF,strsqldata);
			
			String[] strsign = {"corp","year","month","rptrowid","rptcolid","values"};
			String[] strvalues = {"corpv","yearv","monthv","rowv","colv","val"};
			
			String strxmltit = "";
			// Opens all five nesting levels from the first row. This needs at least one data row;
			// with none, the index access throws and the catch below prints the stack trace.
			for(int i=0;i<strsign.length-1;i++){
				strxmltit = strxmltit + "<"+strsign[i]+" "+strvalues[i]+"=\""+Odata[0][i]+"\" >\n";
			}
			output.write(strxmltit);
			
			output.write("<"+strsign[5]+">"+Odata[0][5]+"</"+strsign[5]+">\n");
			
			for(int i=1;i<Odata.length;i++){
				// close and reopen the nesting levels from the first key column that changed
				for(int j=0;j<Odata[0].length-1;j++){
					String strxmltemp = "";
					if(Odata[i][j].equals(Odata[i-1][j])){
						continue;
					}else{
						for(int l=Odata[0].length-2;l>=j;l--){
							strxmltemp = strxmltemp + "</"+strsign[l]+">\n";
						}
						for(int l=j;l<Odata[0].length-1;l++){
							strxmltemp = strxmltemp + "<"+strsign[l]+" "+strvalues[l]+"=\""+Odata[i][l]+"\" >\n";
						}
						output.write(strxmltemp);
						break;
					}
				}
				output.write("<"+strsign[5]+">"+Odata[i][5]+"</"+strsign[5]+">\n");
			}
			
			String strxmlend = "";
			// Closes the five levels innermost first, mirroring the opening order.
			for(int i=strsign.length-2;i>=0;i--){
				strxmlend = strxmlend + "</"+strsign[i]+">\n";
			}
			output.write(strxmlend);
			output.write("</data>");

			output.close();
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Writes a binary table file: short 0x100, then the user name, today's date, the table name
	 * and the year as UTF strings. Next come short row and column counts, the column display
	 * names, the field codes, and every row's values through Utilities.writeDataObject.
	 */
	public void writeShczDat(String filename,String tblname,String[] strCfldname,String strEfldname,Object[][] dataValues){
		try{
			FileOutputStream outputStream = new FileOutputStream(filename);
			DataOutputStream oos = new DataOutputStream(outputStream);
			String[] strfldcode = Utilities.splitString(strEfldname,',');
			String strdate = Utilities.dateToString(new Date());
			int ifldCount = strfldcode.length;
			int idataCount = dataValues.length;
			
			oos.writeShort(0x100);
			oos.writeUTF(ErpdataConfig.getCurrentUserName());
			oos.writeUTF(strdate);
			oos.writeUTF(tblname);//表名
			oos.writeUTF(strYear);
			// writeShort keeps only the low 16 bits, so counts above 65535 would not be read back
			// as written.
			oos.writeShort(idataCount);//数据量
			oos.writeShort(ifldCount);//列数
			for(int i=0;i<ifldCount;i++)//写列名
				oos.writeUTF(strCfldname[i+2]);
			for(int i=0;i<ifldCount;i++)//写列码
				oos.writeUTF(strfldcode[i]);
			for(int i=0;i<idataCount;i++){//写数据
				for(int j=0;j<dataValues[0].length;j++)
					Utilities.writeDataObject(oos, dataValues[i][j]);
			}

			oos.close();
			return;
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	/**
	 * Builds a grouped select for table number itblNum. Each field descriptor from ibeginNum on is
	 * mapped to a column name through flddef, by the text before its first comma. Returns null
	 * after a message if no group or select column results.
	 */
	public String getShczsql(String[] fldname,String strtblname,int itblNum,int ibeginNum,String strfilteryear){
		try{
			int ifldname = fldname.length - ibeginNum;
			String[] fldcodetemp = new String[ifldname];
			for(int i=ibeginNum;i<ifldname+ibeginNum;i++){
				String strfldname = " where flddisplayname='";
				// For vouchers, "借方" and "贷方" descriptors lose that two-character prefix, so both
				// map to the same amount column.
				if(itblNum == 27 && (fldname[i].startsWith("借方")||fldname[i].startsWith("贷方"))){
					strfldname = strfldname + sqlText(fldname[i].substring(2,fldname[i].indexOf(',')))+"'";
				}else 
				    strfldname = strfldname + sqlText(fldname[i].substring(0,fldname[i].indexOf(',')))+"'";
				String strSqlCode = "select fldname from flddef " + strfldname + " and tblid='" + itblNum + "'";
				String strfldcodetemp = JDBC.sqlSelectString(conF,strSqlCode);
			    boolean boolsgin = false;
			    // A column already collected is left null the second time, so a debit and credit
			    // pair adds one amount column, which then yields two sums.
			    for(int j=0;j<ifldname;j++){
				   if(fldcodetemp[j] == null) continue;
				   if(strfldcodetemp.equals(fldcodetemp[j].trim())) {boolsgin = true;break;}
			    }
			    if(!boolsgin)fldcodetemp[i-ibeginNum] = strfldcodetemp;
			}
			String fldcodeSql = "";
			String strgroupSql = "";
			
			for(int i=0;i<fldcodetemp.length;i++){
				if(fldcodetemp[i] == null) continue;
				if(itblNum == 27 || itblNum == 8){
					// A row with vdc = 1 counts fully in the first sum, since (1+1)/2 = 1 and
					// (1-1)/2 = 0. A row with vdc = -1 counts only in the second sum.
					if(fldcodetemp[i].equals("rmb") || fldcodetemp[i].equals("fcy") || 
							fldcodetemp[i].equals("usd") || fldcodetemp[i].equals("qty") || 
							fldcodetemp[i].equals("qtx")){
						// Amount columns are split into two sums by the vdc sign, debit (vdc = 1) first
						// and credit (vdc = -1) second, as 定义格式文件 writes 借方 before 贷方.
						fldcodeSql = fldcodeSql + "sum((1+vdc)/2*"+fldcodetemp[i]+"),sum((1-vdc)/2*"+fldcodetemp[i]+"),";
					}else{
						fldcodeSql = fldcodeSql + (fldcodetemp[i]+",");
						strgroupSql = strgroupSql + (fldcodetemp[i]+",");
					}
				}
				else if(itblNum == 25){
					// For balances, text columns group and all others are summed.
					if(fldname[i+ibeginNum].indexOf("字符型")>0){
						fldcodeSql = fldcodeSql + (fldcodetemp[i]+",");
						strgroupSql = strgroupSql + (fldcodetemp[i]+",");
					}else
						fldcodeSql = fldcodeSql + ("sum("+fldcodetemp[i]+"),");
				}
			}
			
			if(strgroupSql.equals("") || fldcodeSql.equals("")){
				Message.showInformationDialog("提示","分组排序错");
				return null;
			}
			
			fldcodeSql = fldcodeSql.substring(0,fldcodeSql.lastIndexOf(','));
			strgroupSql = strgroupSql.substring(0,strgroupSql.lastIndexOf(','));
			
			// Group by and order by share one column list, so lines come out sorted by those
			// columns.
			String strSqlacode = "select "+fldcodeSql+" from "+strtblname+strfilteryear+" group by "+strgroupSql+" order by "+strgroupSql;
			return strSqlacode.trim();
			
		}catch(Exception ex){ex.printStackTrace();}
		return null;
	}
	
	/**
	 * Exports one [核算] piece. Element 1 of the piece is the output file name, and elements from 2
	 * on are field descriptors looked up in flddef joined with tbldef for the given table. The
	 * missing-state message does not stop the export.
	 */
	public void getHsValues(String filepath,String strfldValues,String tblname){
		try{
			String[] strfldname = Utilities.splitString(strfldValues,'@');
			if(conF == null || stracode.equals("") || chDivide.equals("") ){
				String strMessage = "";
				if(conF == null)
					strMessage += "没有建立与数据库的连接";
				if(chDivide.equals("")) 
					strMessage += "科目码之间的分隔符为空";
				if(stracode.equals("")) 
					strMessage += "科目结构为空";
				Message.showInformationDialog("提示",strMessage);
			}
			String strfldcode = "";
			for(int i=2;i<strfldname.length;i++){
				String strfilter = " and flddisplayname='"+sqlText(strfldname[i].substring(0,strfldname[i].indexOf(',')))+"'";
				String strSqlCode = "select fldname from flddef,tbldef " + " where  tbldef.tblid=flddef.tblid and tbldef.tblname='"+tblname+"' "+strfilter;
				// Field codes are joined with commas and no trailing comma, then used directly as
				// the select list.
				if(i == strfldname.length-1)
					strfldcode = strfldcode + JDBC.sqlSelectString(conF,strSqlCode);
				else
					strfldcode = strfldcode + (JDBC.sqlSelectString(conF,strSqlCode) + ",");
			}
			
			// Takes every row of the year with a month other than 0, ungrouped.
			String sqlvalues = "select "+strfldcode+" from "+tblname+" where year="+sqlYear(strYear)+" and month<>0";
			Object[][] Ovalues = JDBC.sqlSelect3(conF,sqlvalues);
			writeShczDat(filepath+File.separator+strfldname[1],tblname,strfldname,strfldcode,Ovalues);
			return;

		}catch(Exception ex){ex.printStackTrace();}
	}

}
