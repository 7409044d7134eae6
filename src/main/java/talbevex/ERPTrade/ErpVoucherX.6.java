package talbevex.ERPTrade;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import melrarix.table.RecordTable;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpSetUnCheckLdg;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

/**
 * UI 转凭证
 */
public class ErpVoucherX
{

   /**
    * 主表,处理'上一未审凭证''下一未审凭证'、审核、凭证模板、查询凭证单据等按钮
    */
   public static class HVoucher extends RecordTable
   {

      final int opCode; //opCode : 0 录入 ;  1 复核/审核
      final IVoucherGridTable iVoucher;
      final IVoucherRecordTable iDlgTable;
      final RecordTable hTable2; //与详细信息表hTable相对应的简要信息表
      long bDate, eDate; //批准录入凭证的日期开始和结束
      public boolean bSettled;
      public boolean bReadOnly; //当前是否禁止修改,为viewdetail准备
      private Variant variant = new Variant();
      private BigDecimal zeroBigDecimal = new BigDecimal(0.0);
      private String checkFld;
      public int oldVno;
      private boolean addLoged;
      private static Tac extTac;

      public String vtypeBCode; //凭证种类对应的部门人员代码级次列表，不可编辑
      public int curYear, curMonth, curVType;
      private String vtype_bcode = null;
      private Tac veiwDetailTac = null;

      private boolean isCheckEnable()
      {
         try
         {
            if(dataSet == null || !dataSet.isOpen())
               return false;
            dataSet.getVariant(checkFld, variant);
            if(!variant.isNull())
               return false;
            if((ErpConfig.getVouOption() & 0x08) != 0)
            { //制单人不能审核
               String prepareUser = dataSet.getString("vprepare");
               if(prepareUser.equals(getCurUser()))
                  return false;
            }
            if((ErpConfig.getVouOption1() & 0x20) != 0 && checkFld.equals("vcheck"))
            {
               //分级审核时复审须在初审之后
               dataSet.getVariant("vcheck0", variant);
               if(variant.isNull())
                  return false;
            }
            return true;
         }
         catch(Exception e)
         {
            e.printStackTrace(Message.out);
            return true;
         }
      }

      /**
       * 判断当前记录是否禁止修改
       */
      boolean isRowReadOnly()
      {
         try
         {
            dataSet.getVariant("vcheck", variant);
            if(!variant.isNull())
               return true; //已终审
            dataSet.getVariant("vcheck0", variant);
            if(!variant.isNull())
               return true; //已初审
            if((ErpConfig.getVouOption1() & 0x04) == 0)
               return false;
            else
               return !ErpdataConfig.currentConfig.userName.equals(dataSet.getString("vprepare"));
         }
         catch(Exception e)
         {
            e.printStackTrace(Message.out);
            return false;
         }
      }

      public void focusGained(FocusEvent event)
      {
         super.focusGained(event);
         enableButton();
      }

      protected void onRowNavigated(boolean isUserAction)
      {
         super.onRowNavigated(isUserAction);
         enableButton();
         if(opCode != 0 || bSettled)
            return;

         bReadOnly = isRowReadOnly();
         //改变可编辑状态
         int genType = 0;
         if(!bReadOnly)
            try
            {
               dataSet.getVariant("gentype", variant);
               genType = variant.getAsInt();
            }
            catch(Exception exception)
            {
               exception.printStackTrace(Message.out);
            }
         if(genType > 100 && genType < 5000)
            bReadOnly = true;
         setRwFlags(34, bReadOnly);
         if(bReadOnly && genType > 100 && genType < 5000)
            setRwFlags(32, false);
         //判断是否禁止增加和删除
         if(iVoucher.idHash != null && (getRwFlags() & 0x20) == 0)
         {
            try
            {
               dataSet.getVariant(iVoucher.idName, variant);
               if(!variant.isNull() && iVoucher.idHash.containsValue(variant.getAsObject()))
                  setRwFlags(32, true);
            }
            catch(Exception exception1)
            {
               exception1.printStackTrace(Message.out);
            }
         }
         if(!isUserAction && (getRwFlags() & 0x20) == 0 && (ErpConfig.curUserLimits & 0x2) == 0)
            setRwFlags(32, true);
         iVoucher.setRwFlags(1, bReadOnly);
         iDlgTable.setRwFlags(1, bReadOnly);
         hTable2.setRwFlags(1, bReadOnly);
         if((ErpConfig.getVouOption() & 0x100) != 0)
            try
            {
               dataSet.getVariant("vno", variant);
               oldVno = variant.getAsInt();
            }
            catch(Exception exception2)
            {
               exception2.printStackTrace(Message.out);
            }
      }

      public void postRow(DataChangeEvent dataChangeevent) throws Exception
      {
         super.postRow(dataChangeevent);
         if(opCode == 0 && (ErpConfig.getVouOption() & 0x100) != 0)
         {
            dataSet.getVariant("vno", variant);
            oldVno = variant.getAsInt();
         }
      }

      /**
       * 检查当前凭证是否合法(日期越界、日期不递增或详细表无记录为非法)
       * 借贷不平衡不准记帐
       */
      private boolean checkOK() throws DataSetException
      {
         DataSet iDataSet = iVoucher.getDataSet();
         int i = iDataSet.getRowCount();
         if(i <= 0)
         {
            Message.showErrorDialog("凭证审核", "空凭证！");
            return false;
         }
         dataSet.getVariant("vdate", variant);
         if(variant.isNull())
         {
            Message.showErrorDialog("凭证审核", "凭证日期输入为空！");
            return false;
         }
         long d = variant.getTimestamp().getTime();
         if(d < bDate || d > eDate)
         {
            Message.showErrorDialog("凭证审核", "凭证日期输入错误！");
            return false;
         }
         if((ErpConfig.getVouOption() & 0x10) != 0)
         { //凭证日期递增
            int k1 = dataSet.getRow() - 1;
            if(k1 >= 0)
            {
               dataSet.getVariant("vdate", k1, variant);
               if(variant.getTimestamp().getTime() > d)
               {
                  dataSet.getVariant("vno", k1, variant);
                  int k2 = variant.getAsInt();
                  Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k2).append("号凭证日期比该凭证日期大！").toString());
                  return false;
               }
            }
         }
         if(iVoucher.debitColumn == null || iVoucher.creditColumn == null)
            return false;
         Object o1 = iVoucher.debitColumn.getBottomValue(0);
         Object o2 = iVoucher.creditColumn.getBottomValue(0);
         BigDecimal v1 = (o1 != null ? (BigDecimal)o1 : zeroBigDecimal)
               .setScale(2, BigDecimal.ROUND_HALF_UP);
         BigDecimal v2 = (o2 != null ? (BigDecimal)o2 : zeroBigDecimal)
               .setScale(2, BigDecimal.ROUND_HALF_UP);
         if(v1.compareTo(v2) != 0)
         {
            Message.showErrorDialog("凭证审核", new StringBuffer("不平衡：借方=").append(v1).append(",贷方=").append(v2).toString());
            return false;
         }
         if((ErpConfig.getVouOption1() & 0x02) != 0)
         { //外币贷方折美元数不等,不准复核/审核
            BigDecimal usdTotal = getUsdTotal();
            if(usdTotal.signum() != 0)
            {
               Message.showErrorDialog("凭证审核", "折美元数借贷不平！");
               return false;
            }
         }
         int k8 = ErpConfig.getVouAppendixNoZero();
         if(k8 > 0)
         {
            dataSet.getVariant("vappendix", variant);
            String s = null;
            if(k8 == 1)
               s = variant.getAsInt() <= 0 ? "应填写附件数！" : null;
            else if(k8 == 2) s = variant.isNull() ? "应填写附件数！" : null;
            if(s != null)
            {

               Message.showErrorDialog("凭证审核", s);
               return false;
            }
         }
         if(ErpConfig.getKeepVouByBCodeLevl() > 0 && vtype_bcode == null)
         {
            try
            {
               vtype_bcode = JDBC.sqlSelectString(new StringBuffer().append(
                     "select bcodeslimit from vtype where vtype=").append(curVType)
                     .toString());
            }
            catch(Exception e)
            {
               e.printStackTrace(Message.out);
            }
            if(vtype_bcode == null)
               vtype_bcode = "";
         }
         for(int k3 = 0; k3 < i; k3++)
         {
            iDataSet.getVariant("acode", k3, variant);
            String s1 = variant.getString();
            if(!Utilities.seekDataSet(iVoucher.acodeDataSet, "acode", s1))
            {
               Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1).append(
                     "分录：科目码输入错误！").toString());
               return false;
            }
            iVoucher.acodeDataSet.getVariant("property", variant);
            int k5 = variant.getAsInt();
            iVoucher.acodeDataSet.getVariant("blevl", variant);
            int k6 = variant.getAsInt();
            if(k6 > 0)
            {
               iDataSet.getVariant("bcode", k3, variant);

               if(variant.getString().trim().length() <= 0)
               {
                  Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1)
                        .append("分录：部门人员输入为空！").toString());
                  return false;
               }
            }
            iDataSet.getVariant("vdc", k3, variant);
            int k7 = variant.getAsInt();
            String s2 = ErpSetUnCheckLdg.vouCheckNotNullField(
                  iVoucher.rNotNullFld, iDataSet, s1, k7, k3, vtype_bcode);
            if(s2 != null)
            {
               Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1)
                     .append("分录：")
                     .append(s2)
                     .toString());
               return false;
            }
            String s3[] = ErpSetUnCheckLdg.vouErrCheck(iVoucher.vouFldDataSet,
                  iDataSet, s1, k5, k7, k3, vtype_bcode);
            if(s3[0] != null)
            {
               Message.showErrorDialog("凭证审核", new StringBuffer("第").append(k3 + 1)
                     .append("分录：")
                     .append(s3[0])
                     .toString());
               return false;
            }
         }
         return true;
      }

      public void actionPerformed(ActionEvent event)
      {
         super.actionPerformed(event);
         if(opCode == 0 && !bSettled)
         {
            if("patternvoucher".equals(event.getActionCommand()))
            {
               save();
               if(isAllDataSetChangedOrChanging())
               {
                  return;
               }
               try
               {
                  Tac tac = new Tac();
                  tac.setPromptGenVoucher(0);
                  Variant v = new Variant();
                  try
                  {
                     dataSet.getVariant("vno", v);
                  }
                  catch(Exception e)
                  {
                     //取不到凭证号时CURVNO为0
                  }
                  Object o = v.getAsObject();
                  tac.defineMacro("CURVNO", (o instanceof Number) ? ((Number)o).intValue()
                        : 0);
                  tac.defineMacro("CURVTYPE", curVType);
                  tac.addDefaultGlobalVar("hvouDataSet", getDataSet());
                  tac.addDefaultGlobalVar("ivouDataSet", iVoucher.getDataSet());
                  tac.addDefaultGlobalVar("hvouTable", HVoucher.this);
                  tac.addDefaultGlobalVar("ivouTable", iVoucher);
                  tac.addDefaultGlobalVar("ivouRecordTable", iDlgTable);
                  Erpdata.executeTac(
                        1,
                        17,
                        "凭证模板",
                        9,
                        curYear,
                        curMonth,
                        null,
                        null,
                        curVType,
                        tac);
                  if(tac.prepareVoucher != null)
                  {
                     int count = tac.prepareVoucher.getCountPreparedVoucher();
                     if(count > 0)
                     {
                        int firstVNo = tac.prepareVoucher.getFirstVNo();
                        Message.showInformationDialog("凭证模板",
                              new StringBuffer().append("生成了共").append(count).append("张凭证，第一张为第")
                                    .append(firstVNo).append("号").toString());
                        dataSet.refresh();
                        for(int i = dataSet.getRowCount() - 1; i >= 0; i--)
                        {
                           dataSet.getVariant("vno", i, variant);
                           int no = variant.getAsInt();
                           if(no == firstVNo)
                              dataSet.goToRow(i);
                           if(no <= firstVNo)
                              break;
                        }
                     }
                  }
               }
               catch(Exception e)
               {
                  Message.printException(e, true);
               }
            }
            return;
         }
         if("viewdetail".equals(event.getActionCommand()))
         {
            try
            {
               Variant v = new Variant();
               dataSet.getVariant("gentype", v);//为了分辨是从哪张表中来
               Object gentype = v.getAsObject();
               dataSet.getVariant("id", v);
               Object hvid = v.getAsObject();
               iVoucher.getDataSet().getVariant("id", v);
               Object ivid = v.getAsObject();
               if(MainApp.isDebug)
                  Message.out.println("hvid=" + hvid + ",ivid=" + ivid);
               if(veiwDetailTac == null)
               {
                  veiwDetailTac = new Tac();
                  String s = Erpdata.getDefContent(null, 0, 0, "查询凭证单据");
                  if(s == null)
                     return;
                  if(!veiwDetailTac.yaccParse(s))
                     return;
               }
               veiwDetailTac.setGlobalValue("hvdataset", dataSet);
               veiwDetailTac.setGlobalValue("ivdataset", iVoucher.getDataSet());
               veiwDetailTac.setGlobalValue("hvgentype", gentype);
               veiwDetailTac.setGlobalValue("hvid", hvid);
               veiwDetailTac.setGlobalValue("ivid", ivid);
               veiwDetailTac.setGlobalValue("year", new Integer(curYear));
               veiwDetailTac.setGlobalValue("month", new Integer(curMonth));
               veiwDetailTac.setGlobalValue("vouType", new Integer(curVType));
               dataSet.getVariant("vno", v);
               if(!v.isNull())
                  veiwDetailTac.setGlobalValue("vouNo", new Integer(v.getAsInt()));
               veiwDetailTac.execute();
            }
            catch(Exception e)
            {
               Message.printException(e, MainApp.isDebug);
            }
         }
         if(opCode != 1)
            return;
         try
         {
            if("check".equals(event.getActionCommand()) && checkOK())
            {
               {
                  dataSet.setString(checkFld, getCurUser());
                  if(addLoged)
                  {
                     dataSet.getVariant("vno", variant);
                     int i = variant.getAsInt();
                     Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
                           new StringBuffer().append(
                                 (ErpConfig.getVouOption1() & 0x20) != 0 ? (checkFld
                                       .equals("vcheck") ? "复审" : "初审") : "审核")
                                 .append(curYear).append("年").append(curMonth).append(
                                       "月第").append(curVType).append('-')
                                 .append(i)
                                 .append("号凭证")
                                 .toString());
                  }
                  if((ErpConfig.getVouOption1() & 0x2000) != 0)
                  {
                     skipNextUncheckVoucher(false);
                  }
               }
               enableButton();
               trySaveChanges();
               return;
            }
            if("uncheck".equals(event.getActionCommand()))
            {
               dataSet.setAssignedNull(checkFld);
               if(addLoged)
               {
                  dataSet.getVariant("vno", variant);
                  int i = variant.getAsInt();
                  Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,
                        new StringBuffer().append("取消").append(
                              (ErpConfig.getVouOption1() & 0x20) != 0 ? (checkFld
                                    .equals("vcheck") ? "复审" : "初审") : "审核").append(
                              curYear).append("年").append(curMonth).append("月")
                              .append("第").append(curVType).append(
                                    '-').append(i).append("号凭证").toString());
               }
               enableButton();
               trySaveChanges();
               return;
            }
            if("prevuncheck".equals(event.getActionCommand()))
            {
               int i = dataSet.getRow();
               int j;
               for(j = i - 1; j >= 0; j--)
               {
                  dataSet.getVariant(checkFld, j, variant);
                  if(variant.isNull())
                  {
                     // 保存
                     if(trySaveChanges())
                     {
                        dataSet.goToRow(j);
                     }
                     dataSet.goToRow(j);
                     return;
                  }
               }
               Message.showInformationDialog("查找", "未找到上一未审凭证");
               return;
            }
            if("nextuncheck".equals(event.getActionCommand()))
            {
               skipNextUncheckVoucher(true);
            }
         }
         catch(Exception exception1)
         {
            exception1.printStackTrace(Message.out);
         }
      }

      private void skipNextUncheckVoucher(boolean showMessage) throws DataSetException
      {
         int k = dataSet.getRow();
         int l = dataSet.getRowCount();
         int j;
         for(j = k + 1; j < l; j++)
         {
            dataSet.getVariant(checkFld, j, variant);
            if(variant.isNull())
            {
               // 保存
               if(trySaveChanges())
               {
                  dataSet.goToRow(j);
               }
               break;
            }
         }
         if(j >= l && showMessage)
            Message.showInformationDialog("查找", "未找到下一未审凭证");
      }

      protected int doAllocAutoIncColumnValueBySql() throws DataSetException, SQLException
      {
         if(dataSet.getRow() >= dataSet.getRowCount() - 1)
         {
            // 当前为尾行
            return Erpdata.findFirstEmptyVouno(curYear, curMonth, curVType, false);
         }
         else
         {
            return Erpdata.findFirstEmptyVouno(curYear, curMonth, curVType);
         }
      }

      public HVoucher(int opcode, IVoucherGridTable ivoucher,
            IVoucherRecordTable idlgTable, RecordTable hTable2, boolean hasSettled)
      {
         super();
         extTac = null;
         curVType = -1;
         this.opCode = opcode;
         iVoucher = ivoucher;
         iDlgTable = idlgTable;
         this.hTable2 = hTable2;
         bSettled = hasSettled;
         vtypeBCode = ErpPubl.bcodeSet;
         addLoged = (ErpConfig.getOtherOption0() & 0x01) != 0;
         if(opcode == 1)
         {
            checkFld = ((ErpConfig.getVouOption1() & 0x20) != 0)
                  && ErpPubl.vouCheckOption == 0 ? "vcheck0" : "vcheck";
            //上一未审 下一未审 复核/审核
            setAcceptActionCommands(new String[]{"prevuncheck", "nextuncheck", "check",
                  "uncheck"});
         }
         else if(opcode == 0)
         {
            //执行模板
            setAcceptActionCommands(new String[]{"patternvoucher"});
         }
         if(opcode != 0)
            addAcceptActionCommand("viewdetail");
      }
   }

   private static String getCurUser()
   {
      return ErpdataConfig.getCurrentConfig().userName;
   }

   /**
    * 确定现金自动拆分规则
    */
   private static String findCashAutoSplitRule(String rules[][], String acodeFrom,
         String acodeTo)
   {
      for(int i = 0; i < rules.length; i++)
         if(Utilities.like(acodeFrom, new StringBuffer().append(rules[i][0]).append("*")
               .toString())
               && Utilities.like(acodeTo, new StringBuffer().append(rules[i][1])
                     .append("*").toString()))
            return rules[i][2];
      return null;
   }

}
