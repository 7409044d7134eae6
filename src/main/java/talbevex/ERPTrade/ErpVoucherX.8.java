package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.awt.SplitPanel;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataSetCodeNameMap;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumValueGetter;
import melrarix.table.TableDateCellDataAccess;
import melrarix.table.TableStaticCell;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import quararo.MainFrame;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpRowFilter;
import talbevex.finance.erpa.ErpSetUnCheckLdg;
import talbevex.finance.erpa.ErpVouInfoPane;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpVoucherX {

    public static String vtype = "";

    public static String sqlfilter = "";

    public static final HVoucher createVoucherWindow(int wflag, String hQuery, int[] ymd, Date date, int vouType, int rflag0, String vType, String filter) throws SQLException, DataSetException {
        // Records are loaded through the editable, parameter-row path when wflag is 0 or the
        // database type is 6; every other case opens detail rows through a master link and shows a
        // message when no header is found.
        boolean recorded = (wflag == 0 || JDBC.currentDatabaseType == 6);

        ErpVoucherX.sqlfilter = filter;

        if (vouType < 0) {
            vouType = ErpPubl.vouType;
        }

        // A passed-in period overwrites the shared ErpPubl.ymd in place, so the rest of the
        // application sees the new year and month; a null argument falls back to the shared array
        // instead.
        if (ymd == null) {
            ymd = ErpPubl.ymd;
        } else {
            ErpPubl.ymd[0] = ymd[0];
            ErpPubl.ymd[1] = ymd[1];
        }

        // This is reached only when both the argument and ErpPubl.ymd are null; ymd[0] and ymd[1]
        // are indexed without checks after this point.
        if (ymd == null) {
            return null;
        }

        final TableDataSet fieldDataSet = new TableDataSet();
        String extraCode = ErpSetUnCheckLdg.getVoucherField(fieldDataSet);

        // The entry window always adds explanation type 0, so a list such as "3,5" becomes "3,5,0"
        // and the summary-selection dialog further down has a view to use.
        if (wflag == 0) {
            if (extraCode == null) {
                extraCode = "0";
            } else {
                extraCode += ",0";
            }
        }

        QueryDataSet extraDataSet = null;
        Hashtable hashtable = null;

        if (extraCode != null) {
            String[] extraCodes = Utilities.splitString(extraCode, ',');
            // Each code becomes one "expltype = n" term joined by " or ", so "3,0" loads the rows
            // of types 3 and 0 in a single query.
            String pattern = Utilities.filterFormat(" or ",
                                                    "expltype = %0", null, extraCodes);
            String sql0 =
                    "select expltype,explcode,expl from expl where " + pattern;

            extraDataSet = new QueryDataSet();
            extraDataSet.setResolvable(false);

            if (ErpPubl.database == null) {
                ErpPubl.database = new Database(JDBC.
                        getDefaultJdbcConnection());
            }

            extraDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql0, null, true, false));
            extraDataSet.setSort(new SortDescriptor(null,
                    new String[] {"expltype", "explcode"}, null, true, false, null));
            extraDataSet.open();

            hashtable = new Hashtable();

            // one filtered view per explanation type
            for (int i = 0; i < extraCodes.length; i++) {
                // A non-numeric code in the list throws NumberFormatException here and aborts
                // window creation.
                int etype = Integer.parseInt(extraCodes[i]);
                final DataSetView dview = new DataSetView();

                // Views are keyed by the integer type; the field loop later looks up a column's
                // source by the field's id, and the entry dialog looks up key 0.
                hashtable.put(new Integer(etype), dview);
                dview.setStorageDataSet(extraDataSet);

                final ErpRowFilter dlistener = new ErpRowFilter(4, "expltype");

                dlistener.setEqualValue(etype);

                try {
                    dview.addRowFilterListener(dlistener);
                } catch (Exception ex) {
                    ex.printStackTrace(Message.out);
                }

                dview.setSort(new SortDescriptor(null,
                        new String[] {"explcode"}, null, true, false, null));
                dview.open();
            }
        }

        ErpdataDataWindow ddBuffer = new ErpdataDataWindow();

        // The per-type views, the shared explanation set and the field set are all registered with
        // the buffer, so they belong to the frame created from it.
        if (hashtable != null) {
            for (Enumeration e = hashtable.elements(); e.
                    hasMoreElements(); ) {
                ddBuffer.addDataSet((DataSet) e.nextElement());
            }
        }

        if (extraDataSet != null) {
            ddBuffer.addDataSet(extraDataSet);
        }

        ddBuffer.addDataSet(fieldDataSet);

        final DataSetCodeNameMap codeMap = new DataSetCodeNameMap(ErpPubl.
                getSharedTblDataSet('a'), "acode", "aname");
        IVoucherGridTable vTable = new IVoucherGridTable(wflag, fieldDataSet,
                ymd[0], ymd[1]);

        if (vTable.planDataSet != null) {
            ddBuffer.addDataSet(vTable.planDataSet);
        }

        vTable.setPosStatusBar(2);
        vTable.setFlagSelectedOptions(69);

        IVoucherRecordTable dlgTable = new IVoucherRecordTable(null, wflag,
                fieldDataSet, hashtable, ymd[0], ymd[1]);

        vTable.iDlgTable = dlgTable;
        boolean nedKeepVoucher = true;

        if (wflag == 0) {
            String bcodeset = " ";

            if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
                bcodeset = ErpPubl.bcodeSet;
            }

            // When the period is not settled, idHash is filled from a query mapping jvoucher vid
            // to ivoucher ids; when it is settled, the tables are later made read-only through
            // setRwFlags.
            nedKeepVoucher = ErpPubl.isSettled(ymd[0], ymd[1], bcodeset);

            final String pattern = "vid,hvoucher." + vTable.idName;
            final String sql =
                    "select " + pattern +
                    " from jvoucher,ivoucher,hvoucher where jvoucher.vid=ivoucher."+vTable.idName+
                    " and ivoucher.year=hvoucher.year" +
                    " and ivoucher.month=hvoucher.month" +
                    " and ivoucher.vtype=hvoucher.vtype"+
                    " and ivoucher.vno=hvoucher.vno"+
                    " group by vid," + pattern;

            if (!nedKeepVoucher) {
                vTable.idHash = ErpPubl.createHashFromSql(new String[] {sql}, 0,
                        1);
            }
        }

        final RecordTable hTable = new RecordTable();
        final HVoucher rtab = new HVoucher(wflag, vTable, dlgTable, hTable,
                          nedKeepVoucher);

        // The current period is taken from ErpPubl.ymd rather than from the ymd argument; the two
        // match here because a non-null argument was copied into ErpPubl.ymd above.
        rtab.curYear = ErpPubl.ymd[0];
        rtab.curMonth = ErpPubl.ymd[1];
        rtab.curVType = vouType;
        dlgTable.hTable1 = rtab;
        vTable.hTable1 = rtab;

        if (dlgTable.bcodeDataSetView != null) {
            ddBuffer.addDataSet(dlgTable.bcodeDataSetView);
        }

        vTable.setPreferredSize(new Dimension(0, 180));
        rtab.setNeighbourComponent(vTable, 3);
        hTable.setNeighbourComponent(vTable, 1);
        vTable.setNeighbourComponent(rtab, 1);
        vTable.setNeighbourComponent(hTable, 3);
        rtab.setDatasetQuery(hQuery);
        rtab.setDatasetTablename("hvoucher");

        rtab.setPreferredSize(new Dimension(0, 88));
        rtab.addStaticCells(new String[] {"记  帐  凭  证", "年", "月", "日", "第", "号"});

        rtab.addColumns(new String[] {"vdate_year", "vdate_month", "vdate_day",
                                 "vtype", "vno"});

        rtab.setFirstColSelected(2);
        TableDateCellDataAccess dateAccess = new TableDateCellDataAccess("vdate");
        TableStaticCell[] stcs = rtab.getStaticCells();

        stcs[0].setFont(new Font("Dialog", Font.BOLD, 32));

        int[] cellX = new int[6];

        // These are offsets for static cells 1 to 5, and cell 0 keeps offset 0. Cells 4 and 5 use
        // dockAlign 2, and every cell except the title sits at y 52.
        cellX[1] = -24;
        cellX[2] = 24;
        cellX[3] = 72;
        cellX[4] = 68;
        cellX[5] = 2;

        for (int i = 0; i <= 5; i++) {
            stcs[i].dockAlign = (i > 3) ? 2 : 1;
            stcs[i].dockY = i == 0 ? 2 : 52;
            stcs[i].dockX = cellX[i];
        }

        int[] colX = new int[5];

        // colX[1] stays 0. Columns 0 to 2 split the vdate value into year, month and day through
        // one shared date accessor, and the year column is 40 wide while month and day are 24
        // wide.
        colX[0] = -56;
        colX[2] = 48;
        colX[3] = 2;
        colX[4] = 26;

        int[] colW = {40, 24, 24, 100, 40};
        TableColumn[] cols = rtab.getTableColumns();

        for (int i = 0; i <= 4; i++) {
            if (i >= 0 && i <= 2) {
                cols[i].setTableCellDataAccess(dateAccess);
                cols[i].setOptions(8, true);
                cols[i].setDataType(Variant.INT);
                cols[i].setOptions(65536, true);
            }

            cols[i].dockAlign = (i > 2) ? 2 : 1;
            cols[i].dockX = colX[i];
            cols[i].dockY = 54;
            cols[i].width = colW[i];
        }

        cols[4].setOptions(10, true);

        // Option bit 0x100 means automatic numbering. Without it the vno column gets option 256;
        // with it, cascade updates later put -1 into vno.
        if ((ErpConfig.getVouOption() & 0x100) == 0) {
            cols[4].setOptions(256, true);
        }

        if (JDBC.currentDatabaseType == 4) {
            cols[4].setOptions(8192, true);
        }

        cols[3].dockY = 20;

        CodeNameSortedArray vtypeMap = new CodeNameSortedArray();

        vtypeMap.loadFromJdbc(null,
                              "select vtype,vname from vtype order by vtype");
        cols[3].setCodeNameMap(vtypeMap);
        cols[3].setOptions(256, true);

        boolean checker2 = (ErpConfig.getVouOption1() & 32) != 0;

        hTable.setPreferredSize(new Dimension(0, 54));
        hTable.setDatasetTablename("hvoucher");

        int[] stcsd = null;

        // The second-checker option adds a "vcheck0" column. The static-cell offsets, column
        // offsets and widths below must keep the same length and order as the caption and column
        // lists they go with.
        if (checker2) {
            hTable.addStaticCells(new String[] {
                                  "制单人", "初审人", "复审人", "记帐人",
                                  "附件", "说明:"});
            stcsd = new int[] {2, 130, 258, 386, 40, 2};
        } else {
            hTable.addStaticCells(new String[] {
                                  "制单人", "审核人", "记帐人", "附件", "说明:"});
            stcsd = new int[] {2, 130, 258, 40, 2};
        }

        stcs = hTable.getStaticCells();
        // The second-last cell is the appendix label and the last is the remark label; only the
        // last is placed on the second row, at y 25.
        stcs[stcs.length - 2].dockAlign = 2;

        for (int i = 0; i < stcs.length; i++) {
            stcs[i].dockY = i < stcs.length - 1 ? 2 : 25;
            stcs[i].dockX = stcsd[i];
        }

        int[] stcsX = null;
        int[] stcsW = null;

        if (checker2) {
            hTable.addColumns(new String[] {
                              "vprepare", "vcheck0", "vcheck",
                              "vkeeper", "vappendix", "vexpl"});
            stcsX = new int[] {54, 182, 308, 436, 8, 54};

            int t = 60;

            stcsW = new int[] {t + 8, t + 8, t + 8, t + 8, 32, 0};
            hTable.setFirstColSelected(4);
        } else {
            hTable.addColumns(new String[] {
                              "vprepare", "vcheck", "vkeeper",
                              "vappendix", "vexpl"});
            stcsX = new int[] {54, 182, 308, 8, 54};

            int t = 60;

            stcsW = new int[] {t + 8, t + 8, t + 8, 32, 0};
            hTable.setFirstColSelected(3);
        }

        TableColumn[] hCols = hTable.getTableColumns();

        boolean credit2 = (ErpConfig.getVouOption() & 0x1000) == 0;

        for (int i = 0; i < hCols.length; i++) {
            // Only the signer columns are colored and given option 256. The last two, appendix and
            // remark, are left out, and the remark is docked to the right edge at y 26.
            if (i < hCols.length - 2) {
                hCols[i].foreground = credit2 ? Color.red : Color.blue;
                hCols[i].setOptions(256, true);
            }

            hCols[i].dockX = stcsX[i];
            hCols[i].dockY = 4;
            hCols[i].width = stcsW[i];
        }

        hCols[hCols.length - 2].dockAlign = 2;
        hCols[hCols.length - 1].dockAlign = 16;
        hCols[hCols.length - 1].dockRX = 4;
        hCols[hCols.length - 1].dockY = 26;

        if (JDBC.currentDatabaseType == 4) {
            hCols[hCols.length - 2].setOptions(8192, true);
        }

        final Variant defaultDate = new Variant();

        // For entry and audit windows, bDate and eDate hold the first and last day of the month.
        // Only the entry window gets a default date: today when it falls inside the month,
        // otherwise the month end, or the month start when option1 bit 1 is set.
        if (wflag < 2) {
            Calendar[] cs = Erpdata.getMonthRange(ymd[0], ymd[1]);
            long dateBegin = Utilities.toLongTime(cs[0].get(Calendar.YEAR),
                    cs[0].get(Calendar.MONTH) + 1, cs[0].get(Calendar.DATE));
            long dateEnd = Utilities.toLongTime(cs[1].get(Calendar.YEAR),
                    cs[1].get(Calendar.MONTH) + 1, cs[1].get(Calendar.DATE));

            rtab.bDate = dateBegin;
            rtab.eDate = dateEnd;

            if (wflag == 0) {
                if ((ErpConfig.getVouOption1() & 1) == 0) {
                    Calendar cr = Utilities.getStaticCalendars();
                    long inputdate = Utilities.toLongTime(cr.get(Calendar.YEAR),
                            cr.get(Calendar.MONTH) + 1, cr.get(Calendar.DATE));

                    if (inputdate >= dateBegin && inputdate <= dateEnd) {
                        defaultDate.setTimestamp(inputdate);
                    } else {
                        defaultDate.setTimestamp(dateEnd);
                    }
                } else {
                    defaultDate.setTimestamp(dateBegin);
                }
            }
        }

        if ((ErpConfig.getVouOption() & 0x100) != 0) { // 自动编号
            rtab.setCascadeUpdateColumns(new String[] {"vno"},
                                         new Object[] {new Integer(-1)});
        }

        // New header rows default to the chosen date, the current user, the period, the voucher
        // type and a vno of "0"; vno is then filled from the max(vno) query when the row is saved.
        rtab.openQueryDataSet(ddBuffer, null, null,
                              new String[] {

                              "vdate", "vprepare", "year", "month", "vtype",
                              "vno"
                },
                              new Object[] {
                              defaultDate, getCurUser(), ymd[0] + "", ymd[1] + "",
                              vouType + "", "0"}, false);

        // Disabling search and row id on "id" is only attempted; if the column is absent, the
        // exception is ignored on purpose.
        try {
            final Column id1 = rtab.getDataSet().getColumn("id");

            id1.setSearchable(false);
            id1.setRowId(false);
        } catch (Exception f) {
        }

        cols[3].setOptions(4, false);

        final DataSet hDataSet = rtab.getDataSet();

        hTable.setSaveChangesOnPerRow(true);
        hTable.setDataSet(hDataSet);
        hTable.initial();

        final String[] keys = new String[] {"year", "month", "vtype", "vno"};
        MasterLinkDescriptor mld0 = new MasterLinkDescriptor(hDataSet,
                keys, keys, true, true, true);

        rtab.setSaveChangesOnPerRow(true);
        rtab.setAutoIncColumn("vno");
        // The next voucher number is scoped to year, month and type, so each type is numbered
        // separately within a month.
        rtab.setAutoIncColumnSql("select max(vno) from hvoucher" +
                                 " where year=" + ymd[0] + " and month=" +
                                 ymd[1] + " and vtype=" + vouType);

        rtab.setSetAutoIncColumnOnSaving(true);

        if (JDBC.currentDatabaseType == 4) {
            // Database type 4 also selects ROWID, and the matching vno and appendix columns get
            // option 8192 for that type.
            vTable.setDatasetQuery("select ROWID,ivoucher.* from ivoucher where year=:year" +
                                   " and month=:month and vtype=:vtype and vno=:vno");
        } else {
            vTable.setDatasetQuery("select * from ivoucher where year=:year" +
                                   " and month=:month and vtype=:vtype and vno=:vno");
        }

        vTable.setDatasetTablename("ivoucher");
        vTable.setAutoIncColumn("ino");
        vTable.setLeftFixedColWidth(3);
        vTable.setRightFixedColWidth(3);
        vTable.setBottomFixedRows(1);

        final String[] colIDs, colCaptions;

        colIDs = new String[] {"expl", "acode", "rmbdebit", "rmbcredit"};
        colCaptions = new String[] {"摘要", "科目", "借方发生额", "贷方发生额"};

        vTable.addColumns(colIDs, colCaptions);
        vTable.setRowHeight(20);

        // App option 102/3 lists the extra ivoucher fields to show, and only fields that appear in
        // that list and in fieldDataSet are added. A field with id 0 uses its own flags only when
        // its name is five characters long and ends in "code", other than "qcode"; a field with id
        // greater than 0 uses the explanation view for that id.
        String defb = ErpPubl.getAppOptionAsText(102,
                3);

        if (defb != null) {
            String[] defbs = Utilities.splitString(defb, ',');

            for (fieldDataSet.first(); fieldDataSet.inBounds();
                         fieldDataSet.next()) {
                final String fieldID = fieldDataSet.getString("fldname");

                if (Utilities.findAtStringArray(defbs, fieldID) >= 0) {
                    TableColumn ketb = new TableColumn();

                    ketb.setOptions(256, true);
                    ketb.setCellId(fieldID, fieldDataSet.getString("dispname"));
                    ErpPubl.setScale(ketb,
                                     fieldDataSet.getShort("flddecimal"));

                    short dispWidth = fieldDataSet.getShort("dispwidth");

                    if (dispWidth > 0) {
                        ketb.setDisplayWidth(dispWidth * 8);
                    }

                    final short datasetNo = fieldDataSet.getShort("id");

                    if (datasetNo == 0 && fieldID.endsWith("code") &&
                        fieldID.length() == 5 && !fieldID.equals("qcode")) {
                        short flags = fieldDataSet.getShort("flags");

                        ErpPubl.setTableColumnProperty(null, ketb, flags, 0,
                                false, -1);
                    } else if (datasetNo > 0) {
                        final short flag = fieldDataSet.getShort("flags");

                        // When no explanation types were configured, hashtable is null here.
                        ErpPubl.setTableColumnProperty(
                                (DataSet)hashtable.get(new Integer(datasetNo)),
                                ketb, flag | 1,
                                0, false, -1, "explcode", "expl");
                    }

                    vTable.addColumn(ketb);
                }
            }
        }

        TableColumn ta0 = vTable.getColumn("acode");

        ta0.setCodeNameMap(codeMap);
        ta0.setOptions(33555968, true);

        if ((ErpConfig.getVouOption() & 1) != 0) {
            ta0.setOptions(64, false);
        }

        ta0.autoResizeWeight = 0.6;

        final AidInputer ai0 = ErpPubl.createAidInputer(ErpPubl.getSharedTblDataSet('a'), "acode", "aname",
                "shortcode", 81, "科目",
                (ymd[0] - 1900) * 16 + ymd[1]);

        ta0.setAidInputer(ai0);
        ta0.setBottomValue(new Object[] {"合计"});

        ta0 = vTable.getColumn("expl");
        ta0.autoResizeWeight = 0.4;
        ta0.setOptions(262144, true);

        if (wflag == 0 && hashtable != null) {
            DataSetView ds = (DataSetView) (hashtable.get(new Integer(0)));

            if (ds != null) {
                final SelectCodeDialog selectDialogC =
                        new SelectCodeDialog(ds);

                selectDialogC.setOption(8, false);
                selectDialogC.setOption(1024,
                                        true);
                selectDialogC.setParam("explcode", "expl", null,
                                       33,
                                       "摘要");

                ta0.setAidInputer(selectDialogC);
                ta0.setOptions(67108864, true);
            }
        }

        TableDebitCreditCellDataAccess debitCreditAccess = new
                TableDebitCreditCellDataAccess(
                        "rmb", "vdc");
        final IVoucherDialogPanel idp = new IVoucherDialogPanel(dlgTable, vTable);
        vTable.setTableId("凭证分录");
        final Variant vidx = new Variant();

        vidx.setAsObject(" ", Variant.STRING);

        final String[] tempColumnNames = ErpPubl.getNotNullFieldInIvoucher(
                "acode");
        final Object[] nv = new Object[tempColumnNames.length];

        for (int i = 0; i < nv.length; i++) {
            nv[i] = vidx;
        }

        // If a query window finds no header rows, it closes every data set it opened and returns
        // null, so the caller must handle a null result.
        if (!recorded) {
            if (hDataSet.isEmpty()) {
                Message.showInformationDialog("凭证","未查询到凭证");

                if (hashtable != null) {
                    for (Enumeration e = hashtable.elements();
                                 e.hasMoreElements(); ) {
                        ((DataSet) e.nextElement()).close();
                    }
                }

                if (extraDataSet != null) {
                    extraDataSet.close();
                }

                rtab.getDataSet().close();
                fieldDataSet.close();
                return null;
            }

            vTable.setColumnsFromMaster(new String[] {"vdate"});
            vTable.openQueryDataSet(ddBuffer,
                                    mld0,
                                    DebitCreditSumAggOperaror.createDebitCreditSumColumn(keys,"rmb", "vdc"));
        } else {
            vTable.setColumnsFromMaster(new String[] {
                                        "vdate", "year", "month", "vtype", "vno"});
            vTable.setParameterRow(hDataSet);
            vTable.setDatasetSortDescriptor(new SortDescriptor(
                    new String[] {"ino"}));
            vTable.openQueryDataSet(ddBuffer, null, null,
                                    tempColumnNames, nv, false);
            try {
                final Column id2 = vTable.getDataSet().getColumn("id");

                id2.setSearchable(false);
                id2.setRowId(false);
            } catch (Exception f) {
            }

            // In record mode, ivoucher rows follow the header through the four-part key (year,
            // month, vtype, vno) instead of a master link descriptor.
            rtab.addDetail(vTable.getDataSet(), keys, keys);
        }

        vTable.vdcColumn = vTable.getDataSet().getColumn("vdc");

        // Debit and credit are both views of the single rmb amount, and the accessor chooses which
        // one to show from vdc; each column gets a scale of 2 and a column sum in the bottom row.
        for (int i = 0; i < 2; i++) {
            final TableColumn tba = vTable.getColumn(i != 0 ?
                    "rmbcredit" : "rmbdebit");

            tba.setOptions(134217728, true);

            if (i == 0) {
                vTable.debitColumn = tba;
            } else {
                vTable.creditColumn = tba;
            }

            tba.setDataType(Variant.BIGDECIMAL);
            tba.setTableCellDataAccess(debitCreditAccess);
            tba.setAidInputer(idp);
            tba.setOptions(33554432, false);
            ErpPubl.setScale(tba, 2);
            tba.setBottomValue(new Object[] {new TableColumnSumValueGetter(vTable.getDataSet(), tba)});
        }

        vTable.setAutoColumnResizable(true);
        vTable.setCaseDataSetAccess(rtab, 15);
        vTable.loadTableCellValueBeforeRowChanged();
        dlgTable.setDataSet(vTable.getDataSet());
        dlgTable.setNotNullColumns(ddBuffer.getTableNotNullColumn(
                "ivoucher"));
        dlgTable.initial();

        javax.swing.border.Border de0 = BorderFactory.createLoweredBevelBorder();

        dlgTable.setBorder(de0);
        dlgTable.setTableId("DlgTable");
        dlgTable.setPosStatusBar(2);
        dlgTable.setFocusTraversable(true);
        dlgTable.setCaseDataSetAccess(rtab, 15);
        hTable.setCaseDataSetAccess(rtab, 15);

        if (recorded) {
            dlgTable.setParameterRow(hDataSet);
        }

        ErpVouInfoPane info = new ErpVouInfoPane(fieldDataSet, vTable.getDataSet());

        info.vouTable = vTable;

        if(wflag==0) {
            try{
                info.setVtypeBCode(JDBC.sqlSelectString("select bcodeslimit from vtype where vtype="+vouType));
            }catch(Exception x){
                x.printStackTrace(Message.out);
            }
        }

        info.addText();

        vTable.infoPane = info;

        SplitPanel sp1 = new SplitPanel(2, 1);

        sp1.setComponent(new ScrollBarPanel(vTable, 1), 0, 0);
        sp1.setComponent(info, 1, 0);
        sp1.setWeight(new int[] {80, 20}, null);
        sp1.setDividerSize(1);

        JPanel jp = new JPanel(new BorderLayout());

        jp.add(rtab, BorderLayout.NORTH);
        jp.add(hTable, BorderLayout.SOUTH);
        jp.add(sp1, BorderLayout.CENTER);

        javax.swing.border.Border bored;

        bored = BorderFactory.createLoweredBevelBorder();
        vTable.setBorder(bored);

        bored = BorderFactory.createLoweredBevelBorder();
        info.setBorder(bored);

        bored = BorderFactory.createLoweredBevelBorder();
        rtab.setBorder(bored);

        bored = BorderFactory.createLoweredBevelBorder();
        hTable.setBorder(bored);

        // Audit and query windows, and entry for a settled period, are made read-only on all four
        // tables.
        if (wflag > 0 || nedKeepVoucher) {
            vTable.setRwFlags(1, true);
            rtab.setRwFlags(1, true);
            dlgTable.setRwFlags(1, true);
            hTable.setRwFlags(1, true);
        }

        Table[] tables = new Table[] {vTable, rtab, hTable, dlgTable};

        // With option1 bit 16 and rflag0 at or below 0, the header table is put first in the array
        // passed to the frame.
        if (rflag0 <= 0 && ((ErpConfig.getVouOption1() & 16) != 0)) {
            tables[0] = rtab;
            tables[1] = vTable;
        }

        // wflag must be between 0 and 4. Values below 3 add the year and month to the title, and 3
        // adds only the year.
        String dispName = new String[] {"凭证制单", "凭证审核", "凭证查询", "凭证查询", "凭证查询"}[wflag];

        if (wflag < 3) {
            dispName += "：" + ymd[0] + "年" + ymd[1] + "月";
        } else if (wflag == 3) {
            dispName += "：" + ymd[0] + "年";
        }

        ErpVoucherX.executeTac(ymd, date, vType);
        HVoucher.getVouCheckTac(vType);

        JInternalFrame iframe = ddBuffer.createSqlInternalFrame(dispName, jp, tables,
                rtab);

        try {
            rtab.getColumn("vtype").setExtOptions(
                    8, true);

            TableColumn ttd = rtab.getColumn("vno");

            // Mask 0x300 tests options 256 or 512 on vno.
            if ((ttd.options & 0x300) != 0) {
                ttd.setExtOptions(8, true);
            }
        } catch (Throwable f) {
        }

        iframe.setPreferredSize(new Dimension(650, 450));

        try {
            iframe.setMaximum(false);
            iframe.setSize(new Dimension(650, 450));
            MainFrame.getDesktopPane().locateInternalFrameToFitVisible(
                    iframe);
        } catch (Throwable f) {
        }

        try {
            iframe.setMaximum(true);
            MainFrame.getDesktopPane().validate();
            MainFrame.getDesktopPane().doLayout();

            MainFrame.getMainAppFrame().validate();
            MainFrame.getMainAppFrame().doLayout();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // reopen the header query restricted to the current voucher type
        rtab.getDataSet().close();
        ((QueryDataSet) rtab.getDataSet()).setQuery(new QueryDescriptor(
                ErpdataConfig.database, hQuery + " and vtype='" + vtype + "'", null, true, 2));
        hDataSet.open();
        vTable.getDataSet().refresh();
        rtab.getDataSet().refresh();
        hTable.getDataSet().refresh();
        dlgTable.getDataSet().refresh();
        rtab.getDataSet().last();

        return rtab;
    }
}
