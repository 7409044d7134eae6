/*
 * Builds a Swing dialog panel that lets the user pick an ERP workspace and choose which fields of
 * its account, opening-balance, voucher, auxiliary, report and statistic-code tables go into a
 * sectioned text format file, then writes that file. The constructor and the workspace combo
 * handler both query the selected workspace's database (flddef, codelevl, rptname, tbldef) to fill
 * the check lists. The left list of section headers decides which of the eight definition panels
 * is shown on the right. onOkExit checks the required file names, and shczpross walks the section
 * list in order, writing a bracketed header followed by key=value lines for each section.
 */
package melrarix.inter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 导出到shcz格式的文件
 * @see DialogPanel
 */
public class ShczDialogPanel extends DialogPanel
{
	/**
	 * Items are "workspace:alias" strings built by addWorkSpaceToComboBox; the text before the
	 * first colon is the workspace index passed to ErpdataConfig.
	 */
	JComboBox jcmbFrom = new JComboBox();
  	FileNameChooser fncShcz = new FileNameChooser();
    JTextFieldA jtfaFile;

	JList jlstXm=new JList();
	DefaultListModel jlstmdl=new DefaultListModel();
	JScrollPane jsrpRight = new JScrollPane();
	/**
	 * One panel per strXm entry, in the same order; the index selected in jlstXm picks the panel
	 * shown in jsrpRight, so strXm and jpnlDef must keep the same length.
	 */
	JPanel[] jpnlDef = new JPanel[8];//定义面板

	/**
	 * Indexes 0..4 match the labels 帐套数, 单位名称, 会计年度, 行业, 单位组织机构代码; shczpross reads them by these
	 * positions, and index 2 is prefilled with the current year.
	 */
	JTextField[] jtfdZt = new JTextField[5];//账套信息
	JTextField[] jtfdZw = new JTextField[3];//账务

	/**
	 * Slot 0 holds a JTextField with the comma-joined code lengths and slot 1 a JComboBox of
	 * separators; shczpross casts each slot to that type, so they must not be swapped.
	 */
	JComponent[] jcptKm = new JComponent[2];
	/**
	 * Slots 0..2 hold the file names of the account, opening-balance and voucher sections;
	 * onOkExit requires all three.
	 */
	JTextField[] jtfdFn = new JTextField[3];//文件名

	/**
	 * Both counters start at "0" because onListSelectionValueChanged parses them with
	 * Integer.parseInt to compare them with the checked counts.
	 */
	JTextField jtfdRp=new JTextField("0");
	JTextField jtfdSt=new JTextField("0");

	/**
	 * Slots 0..2 hold the field lists for tables 8, 25 and 27, the same order as the 科目, 年初余额 and
	 * 凭证 sections.
	 */
	JDragableCheckList[] jdclSort = new JDragableCheckList[3];//排序复选框

	JDragableCheckList jdclHs=new JDragableCheckList();//核算复选框

	/**
	 * One field list per strHs entry, at the same index, and jtfdHsFn uses that index for the file
	 * name; the constructor loop runs over jdclHSSort.length while reading strHs[i], so the two
	 * arrays must stay equal in length.
	 */
	JDragableCheckList[] jdclHSSort = new JDragableCheckList[4];//核算排序复选框
	JTextField[] jtfdHsFn =new JTextField[4];
	JScrollPane jscpHsRight = new JScrollPane();

	JDragableCheckList jdclrpt=new JDragableCheckList();//报表复选框
	JDragableCheckList jdclstat=new JDragableCheckList();//统计码复选框

	//格式文件项目
	String[] strXm = {"[帐套]","[帐务]","[科目]","[年初余额]","[凭证]","[核算]","[报表]","[统计码]"};

	//核算项目，格式为 名称:表号
	String[] strHs = {"工资:80","固定资产:221","销售:250","成本:880"};

	/**
	 * 构造一个从ERP导出到SHCZ格式文件的对话框
	 */
   	public ShczDialogPanel() {
		try {
			//设置布局管理器为 BorderLayout
			this.setLayout(new BorderLayout());

			//在 jcmbFrom 装入帐户
			addWorkSpaceToComboBox(this.jcmbFrom);

			//选择文件控件初始化
			fncShcz=new FileNameChooser();
			fncShcz.setFileFilter(new FileNameLikeFileFilter("*.txt"));
	       	fncShcz.setDialogType(JFileChooser.SAVE_DIALOG);//文件选择框的类型为保存文件
	  		fncShcz.setCurrentDirectory(new File(Utilities.getUserDir()));//设置初始目录
	   		// The text of jtfaFile is the format file path that onOkExit checks and shczpross
	   		// writes to.
	   		jtfaFile=new JTextFieldA(fncShcz);

	   		// This needs at least one workspace loaded; if there is none, getSelectedItem is null
	   		// and the catch below stops building the dialog and reports the error.
	   		String workidx = jcmbFrom.getSelectedItem().toString();
            // The workspace index is the text before the first ':' of the selected item, so "3:总账"
            // gives "3".
            Connection conF = ErpdataConfig.getJdbcConnectionOfWorkSpace(workidx.
				substring(0,workidx.indexOf(':')));
	        // A null connection only shows a notice; construction goes on and passes that
	        // connection to every later query.
	        if (conF==null) Message.showInformationDialog("提示", "没有与数据库建立连接");

	   		for (int i=0;i<jtfdZt.length;i++) jtfdZt[i]=new JTextField();
	   		for (int i=0;i<jtfdZw.length;i++) jtfdZw[i]=new JTextField();
	   		for (int i=0;i<jtfdFn.length;i++) jtfdFn[i]=new JTextField();
	   		for (int i=0;i<jdclSort.length;i++)
	   		{
	   			jdclSort[i]=new JDragableCheckList();
	   			jdclSort[i].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	   		}
            // Each "名称:表号" entry adds its whole text as an auxiliary item and uses the part after
            // ':' as the table number, so "工资:80" queries flddef with tblid=80; later lookups
            // compare the item text against strHs, so the item text must stay the full entry.
            for (int i=0;i<jdclHSSort.length;i++)
	   		{
				jdclHs.addItem(false,strHs[i]);
				jtfdHsFn[i]=new JTextField();
	   			jdclHSSort[i]=new JDragableCheckList();
	   			jdclHSSort[i].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	   			jdclHSSort[i].setBorder(BorderFactory.createLoweredBevelBorder());

				String strtblid=strHs[i].substring(strHs[i].indexOf(':')+1);
	   			String sqlhs="select flddisplayname,fldtype,fldsize,flddecimal from flddef where tblid="
					+strtblid+" order by fldid";
				setJDragableCheckListText(conF,sqlhs,jdclHSSort[i],strtblid);
			}

	  		//装入左侧项目列表
	   		for (int i=0; i<strXm.length ; i++) jlstmdl.addElement(strXm[i]);

	   		//装入本年度
	   		int iyear=Utilities.getDateYear(new Date());
	   		jtfdZt[2].setText(String.valueOf(iyear));

	   		//设置帐务面板的默认值
	  		jtfdZw[0].setText("示例开发商");
			jtfdZw[1].setText("V1.0");

	  		//装入科目码长信息
			String sqlkm="select codelen from codelevl where tblid=8 and levlid<>0";
			// The result is read as one code length per row and joined with commas, so levels of
			// 4, 2 and 2 give "4,2,2".
			Object[] olevl=JDBC.sqlSelect2(conF,sqlkm);
			if (olevl==null)
            {
                Message.showInformationDialog("提示", "没有得到科目码结构");
            }
            String stracdoe=olevl[0].toString();
			for (int i=1;i<olevl.length;i++)
			{
				stracdoe+=","+olevl[i].toString();
			}
			jcptKm[0]=new JTextField(stracdoe);

	   		//设置科目面板
			jcptKm[1]=new JComboBox();
			this.addComboBoxItems2((JComboBox)jcptKm[1],
				new Object[][]{{"/"},{"."},{"-"},{","},{";"},{"\\"}});

	   		//设置科目表panel
			String sqlkm2="select flddisplayname,fldtype,fldsize,flddecimal "+
				"from flddef where tblid=8 and fldid<100 order by fldid";
			// createVarPanel fills jdclSort[0] and wraps it in a titled panel; it returns null
			// instead of throwing if anything fails.
			JPanel jpnlkmb = createVarPanel(conF,sqlkm2,jdclSort[0],"8");

			//设置年初余额表panel
			String sqlnc="select flddisplayname,fldtype,fldsize,flddecimal "+
				"from flddef where tblid=25 and fldid>2 and fldid<100 order by fldid";
			JPanel jpnlncb = createVarPanel(conF,sqlnc,jdclSort[1],"25");

			//设置凭证表panel
			String sqlpz="select flddisplayname,fldtype,fldsize,flddecimal "+
				"from flddef where tblid=27 and fldid>2 and fldid<100 order by fldid";
			JPanel jpnlpzb = createVarPanel(conF,sqlpz,jdclSort[2],"27");


	   		//装入报表信息
	   		String sqlbb="select rptid,rptname from rptname where rptid<>'' and rptname<>''";
			// This two-column query goes through the three-argument loader, which keeps only the
			// second column, so each report item is its rptname.
			setJDragableCheckListText(conF,sqlbb,jdclrpt);

			//装入统计代码信息
			String sqltj="select "+
				" tbldef.tblid,tbldef.tblexpl,tbldef.tblname,codelevl.codelen"+
				" from  codelevl,tbldef"+
				" where tbldef.tblid=codelevl.tblid and codelevl.levlid=0";
			// Four columns give items shaped "tblid:tblexpl(codelen)", which shczpross later
			// splits at ':' and '('.
			setJDragableCheckListText(conF,sqltj,jdclstat);

			JPanel jpnltop=super.createPanel(null,new String[]{"帐套:","格式文件:"},
				new Component[]{this.jcmbFrom,this.jtfaFile},2,2,2,2,2,2);

			JPanel jpnlcenter=new JPanel();
			jpnlcenter.setLayout(new BorderLayout());

			JScrollPane jscpleft= new JScrollPane();
			jscpleft.setBorder(new TitledBorder("格式文件项目"));

			jlstXm.setBorder(BorderFactory.createLoweredBevelBorder());
			jscpleft.getViewport().add(jlstXm);
			jlstXm.setPreferredSize(new Dimension(120, 200));
			jlstXm.setModel(jlstmdl);

			// The eight panels are stored in strXm order: 帐套, 帐务, 科目, 年初余额, 凭证, 核算, 报表, 统计码.
			jpnlDef[0] =super.createPanel(null,new String[]{"帐套数：","单位名称：","会计年度：","行业：","单位组织机构代码："},null,
				new Component[]{jtfdZt[0],jtfdZt[1],jtfdZt[2],jtfdZt[3],jtfdZt[4]},2,2,2,2,2,2);
			jpnlDef[1] = super.createPanel(null,new String[]{"软件公司：","软件版本：","启用日期："},null,
				new Component[]{jtfdZw[0],jtfdZw[1],jtfdZw[2]},2,2,2,2,2,2);
			jpnlDef[2] = super.createPanel(null,new String[]{"文件名：","科目结构：","分隔符：","字段：",""},null,
				new Component[]{this.jtfdFn[0],this.jcptKm[0],this.jcptKm[1],new JLabel(),jpnlkmb},2,2,2,2,2,2);
			jpnlDef[3] = super.createPanel(null,new String[]{"文件名：","字段：",""},null,
				new Component[]{this.jtfdFn[1],new JLabel(),jpnlncb},2,2,2,2,2,2);
			jpnlDef[4] = super.createPanel(null,new String[]{"文件名：","字段：",""},null,
				new Component[]{this.jtfdFn[2],new JLabel(),jpnlpzb},2,2,2,2,2,2);
			jpnlDef[5] = createHSPanel(jdclHs,jscpHsRight);
			jpnlDef[6] = super.createPanel(null,new String[]{"报表数：","报表名：",""},null,
				new Component[]{this.jtfdRp,new JLabel(),jdclrpt},2,2,2,2,2,2);
			jpnlDef[7] = super.createPanel(null,new String[]{"统计码数：","统计码",""},null,
				new Component[]{this.jtfdSt,new JLabel(),jdclstat},2,2,2,2,2,2);


			//设置帐户Combox添加Listener
			this.jcmbFrom.addItemListener(this);

			//为列表框添加事件
			this.jlstXm.addListSelectionListener(this);
			this.jdclHs.addListSelectionListener(this);
			this.jdclrpt.addListSelectionListener(this);
			this.jdclstat.addListSelectionListener(this);

			//设置默认列表框状态
			this.jlstXm.setSelectedIndex(0);
			this.jdclHs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.jdclHs.setSelectedIndex(0);
			this.jdclrpt.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.jdclrpt.setBorder(BorderFactory.createLoweredBevelBorder());
			this.jdclstat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.jdclstat.setBorder(BorderFactory.createLoweredBevelBorder());


			//加入组件

			jpnlcenter.add(jscpleft,BorderLayout.WEST);
			jpnlcenter.add(jsrpRight,BorderLayout.CENTER);

			this.add(jpnltop, BorderLayout.NORTH);
			this.add(jpnlcenter, BorderLayout.CENTER);

		}
		catch(Exception e) {
			// The exception is reported; components built before the failure stay, while any
			// jpnlDef slot not yet reached stays null.
			Message.printException(e, true);
		}
   	}

	/**
	 * Returning false keeps the dialog open; only the format path and the three section file names
	 * are required, each checked after trimming, and auxiliary file names are not checked here.
	 */
	protected boolean onOkExit()
   	{
		String filepath=this.jtfaFile.getText().trim();
		if (filepath.equals(""))
		{
			Message.showInformationDialog("提示", "格式文件名必须录入");
			return false;
		}

		String[] strcaption={"科目","年初余额","凭证"};
		for (int i=0;i<3;i++)
		{
			String strjtfdFn=this.jtfdFn[i].getText().trim();
			if (strjtfdFn.equals(""))
			{
				Message.showInformationDialog("提示", strcaption[i]+ "的文件名必须录入");
				return false;
			}
		}

		return true;
	}

   	/**
   	 * 按左侧列表中的各项目写出格式文件
   	 */
   	public void shczpross() throws FileNotFoundException,IOException{
		// The section written for each header is chosen by its index, so this relies on jlstmdl
		// still holding strXm in constructor order.
		String filepath=this.jtfaFile.getText().trim();

		// A path with no dot, or with a dot only at the first character, gets ".txt": "out"
		// becomes "out.txt", ".cfg" becomes ".cfg.txt", "a.b" stays as is.
		if (filepath.indexOf(".")<=0) filepath+=".txt";
		// FileOutputStream replaces any existing file, and OutputStreamWriter with no charset
		// encodes with the platform default.
		FileOutputStream fos=new FileOutputStream(filepath);
		OutputStreamWriter osr=new OutputStreamWriter(fos);
    	BufferedWriter output =new BufferedWriter(osr);

	   	for (int i=0;i<jlstmdl.size();i++)
	   	{

			//写入项目标题
			String temp=jlstmdl.getElementAt(i).toString();
			// Lines end with "\n" on every platform.
			output.write(temp+"\n");

			//写入各Panel的信息
			String writetemp="";
			if (i==0)
			{
				// The 帐套 line is jtfdZt[0], a comma and the workspace index; the 帐套名称 line takes
				// the item text from the colon on, colon included; from j=2 each key reads
				// jtfdZt[j-1]. For "3:总账" with 帐套数 "1" this writes 帐套=1,3 and 帐套名称=:总账.
				String strzt=this.jcmbFrom.getSelectedItem().toString();
				int countzt=strzt.indexOf(':');
				String[] ztname={"帐套=","帐套名称=","单位名称=","会计年度=","行业=","单位组织机构代码="};
				for (int j=0;j<ztname.length;j++)
				{
					writetemp=writetemp+ztname[j];
					if (j==0)
					{
						writetemp+=jtfdZt[0].getText()+","+strzt.substring(0,countzt)+"\n";
					}
					if (j==1) writetemp+=strzt.substring(countzt)+"\n";
					if (j>1) writetemp+=jtfdZt[j-1].getText()+"\n";
				}
				output.write(writetemp);
			}
			if (i==1)
			{
				String[] ztname={"软件公司=","软件版本=","起用日期="};
				for (int j=0;j<ztname.length;j++)
				{
					writetemp=writetemp+ztname[j]+jtfdZw[j].getText()+"\n";
				}
				output.write(writetemp);
			}
			if (i==2)
			{
				// The account section writes the file name (".txt" added as above), the
				// code-length list, the chosen separator, then one 字段= line per checked item in
				// list order.
				String[] ztname={"文件名=","科目结构=","分隔符="};
				writetemp=jtfdFn[0].getText().trim();
				if (writetemp.indexOf(".")<=0) writetemp+=".txt";
				writetemp=ztname[0]+writetemp+"\n";

				writetemp=writetemp+ztname[1]+((JTextField)jcptKm[0]).getText()+"\n";
				writetemp=writetemp+ztname[2]+((JComboBox)jcptKm[1]).getSelectedItem().toString()+"\n";

				// The length of getItemChecked() serves as the item count, and isItemChecked tests
				// each position.
				int iKmItemCount=this.jdclSort[0].getItemChecked().length;
				for (int j=0;j<iKmItemCount;j++)
				{
					if (this.jdclSort[0].isItemChecked(j))
						writetemp+="字段="+jdclSort[0].getItemText(j)+"\n";
				}
				output.write(writetemp);
			}
			if (i==3)
			{
				writetemp=jtfdFn[1].getText().trim();
				if (writetemp.indexOf(".")<=0) writetemp+=".txt";
				writetemp="文件名="+writetemp+"\n";

				int iKmItemCount=this.jdclSort[1].getItemChecked().length;
				for (int j=0;j<iKmItemCount;j++)
				{
					if (this.jdclSort[1].isItemChecked(j))
						writetemp+="字段="+jdclSort[1].getItemText(j)+"\n";
				}
				output.write(writetemp);
			}
			if (i==4)
			{
				writetemp=jtfdFn[2].getText().trim();
				if (writetemp.indexOf(".")<=0) writetemp+=".txt";
				writetemp="文件名="+writetemp+"\n";

				int iKmItemCount=this.jdclSort[2].getItemChecked().length;
				for (int j=0;j<iKmItemCount;j++)
				{
					if (this.jdclSort[2].isItemChecked(j))
					{
						String strjcbxPz=jdclSort[2].getItemText(j);
						// Item text is "name,type(...)", so these prefixes match exactly the names
						// 人民币, 外币, 美元, 数量 and 件数; such a checked item is written twice, e.g.
						// "人民币,数值型(16,2)" gives 字段=借方人民币,数值型(16,2) and 字段=贷方人民币,数值型(16,2).
						if (strjcbxPz.startsWith("人民币,")||
							strjcbxPz.startsWith("外币,")||
							strjcbxPz.startsWith("美元,")||
							strjcbxPz.startsWith("数量,")||
							strjcbxPz.startsWith("件数,"))
						{
							writetemp+="字段=借方"+strjcbxPz+"\n";
							writetemp+="字段=贷方"+strjcbxPz+"\n";
						}
						else writetemp+="字段="+strjcbxPz+"\n";
					}

				}
				output.write(writetemp);
			}
			if (i==5)
			{
				// Each checked auxiliary entry starts a fresh "<名称>" block, and a block is built
				// only when that entry's file name is non-empty; a name without a dot gets ".dat".
				int iHsItemCount=this.jdclHs.getItemChecked().length;
				for (int j=0;j<iHsItemCount;j++)
				{
					if (this.jdclHs.isItemChecked(j))
					{
						String strHsSeced= jdclHs.getItemText(j);
						writetemp="<"+strHsSeced.substring(0,strHsSeced.indexOf(':'))+">\n";
						// The position in strHs also indexes jtfdHsFn and jdclHSSort for the same
						// table.
						int inum=Utilities.findAtStringArray(strHs, strHsSeced);
						String strHsFilename=this.jtfdHsFn[inum].getText().trim();
						if (!strHsFilename.equals(""))
						{
							if (strHsFilename.indexOf(".")<=0) strHsFilename+=".dat";
							writetemp=writetemp+"文件名="+strHsFilename+"\n";
							int iHsSonItemnum=this.jdclHSSort[inum].getItemChecked().length;
							for (int l=0;l<iHsSonItemnum;l++)
							{
								if (this.jdclHSSort[inum].isItemChecked(l))
								{
									writetemp+="字段="+jdclHSSort[inum].getItemText(l)+"\n";
								}
							}
							// The block is written only if "字段" appears after its first character,
							// which the 字段= lines supply; with no checked fields the header and
							// file name are dropped unless the file name itself holds that text.
							if (writetemp.indexOf("字段")>0)	output.write(writetemp);
						}
					}
				}
			}
			if (i==6)
			{
				// 报表数 is the jtfdRp text, which the list handler keeps equal to the checked count;
				// each checked report adds 文件名=<rptname>.xml.
				writetemp="报表数="+this.jtfdRp.getText()+"\n";

				int irptItemCount=this.jdclrpt.getItemChecked().length;
				for (int j=0;j<irptItemCount;j++)
				{
					if (this.jdclrpt.isItemChecked(j))
						writetemp+="文件名="+jdclrpt.getItemText(j)+".xml\n";
				}
				output.write(writetemp);
			}
			if (i==7)
			{
				writetemp="统计码数="+this.jtfdSt.getText()+"\n";

				int istatItemCount=this.jdclstat.getItemChecked().length;
				for (int j=0;j<istatItemCount;j++)
				{
					if (this.jdclstat.isItemChecked(j))
					{
						String strrpttemp=jdclstat.getItemText(j);
						// Items are "tblid:tblexpl(codelen)", so "30:部门(4)" gives 代码=部门,字符型(4);
						// the text between ':' and '(' is the name and the rest from '(' is kept.
						int inamebit=strrpttemp.indexOf(':');
						int icodebit=strrpttemp.indexOf('(');
						writetemp+="代码="+strrpttemp.substring(inamebit+1,icodebit)+",字符型"+strrpttemp.substring(icodebit)+"\n";
					}
				}
				output.write(writetemp);
			}
	   	}

	   	//关闭流
	   	output.close();
   	}

	/**
	 * 事件处理，用来处理组合框发生的消息
	 */
	protected void onComboboxItemSelected(JComboBox source,Object selected){
		// Reloads every database-driven list and the code-length text from the newly selected
		// workspace using the constructor's queries; each loader clears its list first, so earlier
		// checks are lost, and any exception is swallowed, leaving the lists reloaded so far.
		try {
			String strWork = source.getSelectedItem().toString();
            String strWorkidx=strWork.substring(0,strWork.indexOf(':'));
            Connection conF = ErpdataConfig.getJdbcConnectionOfWorkSpace(strWorkidx);

	        //装入科目码长信息
			String sqlkm1="select codelen from codelevl where tblid=8 and levlid<>0";
			Object[] olevl=JDBC.sqlSelect2(conF,sqlkm1);
			if (olevl==null)
            {
                Message.showInformationDialog("提示", "没有得到科目码结构");
            }
            String stracdoe=olevl[0].toString();
			for (int i=1;i<olevl.length;i++)
			{
				stracdoe+=","+olevl[i].toString();
			}
			((JTextField)this.jcptKm[0]).setText(stracdoe);

	   		//设置科目表panel
			String sqlkm="select flddisplayname,fldtype,fldsize,flddecimal "+
				"from flddef where tblid=8 and fldid<100 order by fldid";
			setJDragableCheckListText(conF,sqlkm,jdclSort[0],"8");

			//设置年初余额panel
			String sqlnc="select flddisplayname,fldtype,fldsize,flddecimal "+
				"from flddef where tblid=25 and fldid>2 and fldid<100 order by fldid";
			setJDragableCheckListText(conF,sqlnc,jdclSort[1],"25");

			//设置凭证panel
			String sqlpz="select flddisplayname,fldtype,fldsize,flddecimal "+
				"from flddef where tblid=27 and fldid>2 and fldid<100 order by fldid";
			setJDragableCheckListText(conF,sqlpz,jdclSort[2],"27");

			//设置核算表
			for (int i=0;i<jdclHSSort.length;i++)
			{
				String strtblid=strHs[i].substring(strHs[i].indexOf(':')+1);
   				String sqlhs="select flddisplayname,fldtype,fldsize,flddecimal "+
					"from flddef where tblid="+strtblid+" order by fldid";
				setJDragableCheckListText(conF,sqlhs,jdclHSSort[i],strtblid);
			}

			//装入报表信息
	   		String sqlbb="select rptid,rptname from rptname where rptid<>'' and rptname<>''";
			setJDragableCheckListText(conF,sqlbb,this.jdclrpt);

			//装入统计信息
			String sqltj="select "+
				" tbldef.tblid,tbldef.tblexpl,tbldef.tblname,codelevl.codelen"+
				" from  codelevl,tbldef"+
				" where tbldef.tblid=codelevl.tblid and codelevl.levlid=0";
			setJDragableCheckListText(conF,sqltj,jdclstat);
   		}
   		catch (Exception e){
   		}
   	}

   	/**
   	 * 处理排序列表框的事件
   	 */
   	protected void onListSelectionValueChanged(JList source,
   		int firstIndex, int lastIndex, boolean isAdjusting)
	{
		try {
			int iSelected=source.getSelectedIndex();

			//左侧列表框
			if (source==this.jlstXm){
				Object title=source.getSelectedValue();
				this.jsrpRight.setBorder(new TitledBorder(title.toString()));
				// JViewport keeps a single child, so adding the panel replaces the one shown
				// before.
				this.jsrpRight.getViewport().add(this.jpnlDef[iSelected]);
			}

			//核算表
			if ((source==this.jdclHs)&&(iSelected>=0))
			{
				String title=((JDragableCheckList)source).getItemText(iSelected);
				this.jscpHsRight.setBorder(new TitledBorder(title));
				// The item text, e.g. "工资:80", is located in strHs; the wrapper panel is rebuilt
				// on each selection around the shared jtfdHsFn and jdclHSSort entries, so typed
				// names and checks carry over between tables.
				int inum=Utilities.findAtStringArray(strHs, title);
				JPanel jpnlHsFile=this.createPanel(null,new String[]{"文件名"},null,
					new Component[]{this.jtfdHsFn[inum]},2,2,2,2,2,2);
				JPanel jpnlHstemp=new JPanel();
				jpnlHstemp.setLayout(new BorderLayout());
				jpnlHstemp.add(jpnlHsFile,BorderLayout.NORTH);
				jpnlHstemp.add(jdclHSSort[inum],BorderLayout.CENTER);
				this.jscpHsRight.getViewport().add(jpnlHstemp);
			}

			//报表
			if (source==this.jdclrpt)
			{
				// The count field is reset to the number of checked reports whenever this list
				// fires; text that is not an integer makes parseInt throw, which the catch below
				// prints.
				int irptCount=((JDragableCheckList)source).getCheckedCount();
				if (irptCount!=Integer.parseInt(jtfdRp.getText()))
				{
					this.jtfdRp.setText(""+irptCount);
				}
			}

			//统计
			if (source==this.jdclstat)
			{
				int istatCount=((JDragableCheckList)source).getCheckedCount();
				if (istatCount!=Integer.parseInt(jtfdSt.getText()))
				{
					this.jtfdSt.setText(""+istatCount);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
     * 获得所有连接到ERP数据库的链接信息并设置到指定的组合框中。
     * @param combox1 指定的组合框对象。
     */
    public void addWorkSpaceToComboBox(JComboBox combox1)
    {
        // A null combo is ignored; if loading workspaces fails the error is reported and the combo
        // is left unchanged.
        if (combox1 == null)
        {
            return;
        }
		Vector setWorkSpace;
		try {
			setWorkSpace=ErpdataConfig.loadWorkSpace(null);
		}
		catch (Exception ex){
			Message.printException(ex, true);
			return;
		}

		//在 combox1 装入帐户
		for(int i = 0; i < setWorkSpace.size(); i++)
		{
			String text=(String)setWorkSpace.elementAt(i);
			// An entry "3.ALIASID=总账" becomes "3:总账"; the marker is 9 characters long, hence p+9,
			// and entries without it or starting with it (p is 0) are skipped.
			int p = text.indexOf(".ALIASID=");
			if (p > 0)
			{
				text = text.substring(0, p)+':'+text.substring(p+9);
				combox1.addItem(text);
			}
		}
	}

	/* 初始化
	 * @return 返回结果，true时显示对话框，false时跳过对话框显示
	 */
	protected boolean initDialog()
	{
		// Components are registered before the base initDialog runs.
		addSaveComponent();
		return super.initDialog();
	}


	/*
	 * 设置需要保存的组件
	 */
	private void addSaveComponent()
	{
		// Each row pairs a component or component array with its key; arrays are registered per
		// element with the index appended, e.g. jtfdZt0 to jtfdZt4, and null elements are skipped.
		Object[][] saveComponent = {{this.jcmbFrom,"jcmbFrom"},{this.jtfaFile,"jtfaFile"},
			{this.jtfdZt,"jtfdZt"},{this.jtfdZw,"jtfdZw"},{this.jtfdFn,"jtfdFn"},
			{this.jcptKm,"jcptKm"},{this.jtfdRp,"jtfdRp"},
			{this.jtfdSt,"jtfdSt"},{this.jdclSort,"jdclSort"},{this.jdclHs,"jdclHs"},
			{this.jdclHSSort,"jdclHSSort"},{this.jtfdHsFn,"jtfdHsFn"},
			{this.jdclstat,"jdclstat"},{this.jdclrpt,"jdclrpt"}};

		for (int i = 0; i < saveComponent.length; i++)
		{
			if (saveComponent[i][0] == null)
				continue;

			if (saveComponent[i][0] instanceof Object[])
			{
				Object[] o = (Object[]) saveComponent[i][0];
				for (int j = 0; j < o.length; j++)
				{
					if (o[j] == null)
						continue;
					addParamComponent("" + saveComponent[i][1] + j, 0, o[j]);
				}
			} else
				addParamComponent((String) saveComponent[i][1], 0, saveComponent[i][0]);
		}
	}

	public JPanel createVarPanel(Connection con,String sql,JDragableCheckList jdcltemp,String strinfo) throws SQLException
	{
		try{
	    	//字段panel
		    	JPanel jpnltemp=new JPanel();

	    	jpnltemp.setLayout(new BorderLayout());
	    	jpnltemp.setBorder(BorderFactory.createTitledBorder("分组　　　排序"));
	   		jdcltemp.setBorder(BorderFactory.createLoweredBevelBorder());

			setJDragableCheckListText(con,sql,jdcltemp,strinfo);

	    	jpnltemp.add(jdcltemp,BorderLayout.CENTER);
			return jpnltemp;
		}
		catch (Exception ex){
			return null;
		}
	}

    /**
     * The auxiliary check list sits on the west and jscpHsR in the center, where the list handler
     * puts the selected table's file name and field list.
     */
    public JPanel createHSPanel(JDragableCheckList jdcl, JScrollPane jscpHsR)
    {
   		JPanel jpnlhs=new JPanel();
		jpnlhs.setLayout(new BorderLayout());

    	jdcl.setBorder(BorderFactory.createLoweredBevelBorder());
		jpnlhs.add(jdcl,BorderLayout.WEST);
		jpnlhs.add(jscpHsR,BorderLayout.CENTER);
        return jpnlhs;
	}

    /**
     * 按查询结果装入复选列表的信息
     * @param con 数据库连接
     * @param sql 查询语句，结果为2列或4列
     * @param jdcl 要装入的复选列表
     */
    public void setJDragableCheckListText(Connection con,String sql,JDragableCheckList jdcl)
    {
		try {
			// The list is cleared before querying, so an empty or failed result leaves it empty.
			jdcl.removeAllItem();

			Object[][] ovalues=JDBC.sqlSelect3(con,sql);
			if (ovalues==null||ovalues.length<=0)
			{
				Message.showInformationDialog("提示", "没有查到核算中需要导出的字段项");
				return;
			}

			for (int i=0;i<ovalues.length;i++)
			{
				String strjdcl="";
				// The column count is taken from the first row; a null cell in any row ends
				// loading, keeping the rows added so far.
				int iovalcolumn=ovalues[0].length;
				for (int j=0;j<iovalcolumn;j++)
					if (ovalues[i][j]==null) return;

				// Two columns give the second value only; four give "c0:c1(c3)"; any other column
				// count adds no items.
				if (iovalcolumn==2)
				{
					strjdcl=ovalues[i][1].toString();
				}
				if (iovalcolumn==4)
				{
					strjdcl=ovalues[i][0].toString()+":"+ovalues[i][1].toString()+"("+ovalues[i][3].toString()+")";
				}
				if (!strjdcl.equals("")) jdcl.addItem(false,strjdcl);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    /**
     * 按字段定义装入复选列表的信息
     * @param con 数据库连接
     * @param sql 查询字段名、类型、长度、小数位的语句
     * @param jdcl 要装入的复选列表
     * @param strinfo 表号，用于提示信息
     */
    public void setJDragableCheckListText(Connection con, String sql,
    		JDragableCheckList jdcl,String strinfo)
    {
		try {
			// Each row of name, type code, size and decimals becomes "name,type(size,decimals)"
			// for numeric types or "name,type(size)" otherwise, checked from the start when the
			// name is one of the fixed key fields; column 3 is read directly, so the query must
			// return four columns.
			jdcl.removeAllItem();

			Object[][] Ojdcltext=JDBC.sqlSelect3(con, sql);
			if (Ojdcltext==null||Ojdcltext.length<=0)
			{
				Message.showInformationDialog("提示", strinfo+"号的表不存在");
				return;
			}

			for (int n = 0; n < Ojdcltext.length; n++)
			{
				String temp = "";
				boolean selected = false;
				for (int m = 0; m < Ojdcltext[0].length; m++)
				{
					if (Ojdcltext[n][m] != null)
					{
						String strokm=Ojdcltext[n][m].toString().trim();
						if (m==0)
						{
							temp=strokm;
							if (temp.equals("科目码")||temp.equals("科目名")||temp.equals("方向")||
								temp.equals("人民币余额")||temp.equals("凭证日期")||temp.equals("人民币")||
								temp.equals("凭证类别")||temp.equals("凭证号"))
							{
								selected=true;
							}
						}
						else if (m==1)
						{
							// Type codes are mapped to three labels; a code in none of the lists
							// gets no label and so takes the non-numeric "(size)" form below.
							if (strokm.equals("-10")||strokm.equals("-6")||
								strokm.equals("2")||strokm.equals("3")||
								strokm.equals("4")||strokm.equals("5")||
								strokm.equals("6")||strokm.equals("7")||strokm.equals("8"))
							{
								temp+=",数值型";
							}
							if (strokm.equals("-1")||strokm.equals("1")
								||strokm.equals("12"))	temp+=",字符型";
							if (strokm.equals("91"))	temp+=",日期型";
						}
						else if (m==2)
						{
							// For numeric fields of size 0, codes -10, 5 and -6 use sizes 8, 4 and
							// 2: row {金额, -10, 0, 2} gives "金额,数值型(8,2)", while {摘要, 12, 60, 0}
							// gives "摘要,字符型(60)".
							if (temp.endsWith("数值型"))
							{
								String strokmt=Ojdcltext[n][m-1].toString().trim();
								if (strokmt.equals("-10")&&strokm.equals("0"))
								{
									temp+="(8,"+Ojdcltext[n][3]+")";
								}
								else if (strokmt.equals("5")&&strokm.equals("0"))
								{
									temp+="(4,"+Ojdcltext[n][3]+")";
								}
								else if (strokmt.equals("-6")&&strokm.equals("0"))
								{
									temp+="(2,"+Ojdcltext[n][3]+")";
								}
								else
								{
									temp+="("+strokm+","+Ojdcltext[n][3]+")";
								}
							}
							else temp+="("+strokm+")";
						}
					}
				}
				// Every row is added, even when null cells left parts of its text out.
				jdcl.addItem(selected,temp);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
