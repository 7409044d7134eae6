package talbevex.finance.erpr;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import melrarix.awt.DialogPanel;
import melrarix.tac.Tac;
import melrarix.tac.TacYacc;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

public final class ErpReportApp {

    public static int rptDataType;

    public static boolean isDayReport;

    public static String listReportId;

    public static String listCorpId;

    private static final void doDeleteReportData(boolean confirm) throws SQLException {
        int date[] = DialogPanel.dateValue;
        int year = date[0];
        int month = date[1];
        int day = !isDayReport ? 0 : date[2];
        if (listReportId == null || listReportId.length() == 0 || listCorpId == null || listCorpId.length() == 0) {
            return;
        }
        if (confirm && Message.showQuestionDialog("报表删除", "确认删除选择的报表数据") != 0) {
            return;
        }
        Connection connection = JDBC.getDefaultJdbcConnection();
        if (connection == null) {
            return;
        }
        Statement statement = connection.createStatement();
        String where = (new StringBuffer(" where year=")).append(year).append(" and month=").append(month).append(" and day=").append(day).append(" and ").append(Utilities.filterFormat(" or ", "rptid='%0'", null, listReportId, true)).append(" and ").append(Utilities.filterFormat(" or ", "corp='%0'", null, listCorpId, true)).toString();
        try {
            String sql = (new StringBuffer("delete from ")).append(Tac.RptDataName[rptDataType]).append(where).toString();
            Message.out.println(sql);
            statement.executeUpdate(sql);
            sql = (new StringBuffer("delete from ")).append(Tac.RptTextDataName[rptDataType]).append(where).toString();
            Message.out.println(sql);
            statement.executeUpdate(sql);
        } finally {
            try {
                statement.close();
            }
            catch (Exception exception) { }
        }
    }

    public static final void reportDelete() throws SQLException {
        if (!ErprDialogPanel.askMutiRptsMutiCorps("报表删除")) {
            return;
        } else {
            doDeleteReportData(true);
            return;
        }
    }

    public static final void reportVerify() throws IOException, SQLException {
        if (!ErprDialogPanel.askMutiRptsMutiCorps("报表校验")) {
            return;
        }
        int date[] = DialogPanel.dateValue;
        reportVerify(date[0], date[1], !isDayReport ? 0 : date[2], listReportId, listCorpId, rptDataType);
    }

    public static final void reportVerify(int year, int month, int day, String reportIds, String corpIds, int dataType) throws IOException, SQLException {
        if (ErpReportGenerate.verifyReportData(null, null, 22, 8, dataType, year, month, day, reportIds, corpIds) > 0) {
            Message.showInformationDialog("报表校验", "选择的报表不能通过正确性检验。");
        } else {
            Message.showInformationDialog("报表校验", "选择的报表通过正确性检验。");
        }
    }

    public static void writeReportTo(OutputStream outputstream, int year, int month, int day, int dataType, String corpIds, String reportIds) throws IOException, SQLException {
        // header: magic "SNRD", format version, year, month, day, data type, report id length, corp id length
        byte header[] = new byte[16];
        header[0] = 83;
        header[1] = 78;
        header[2] = 82;
        header[3] = 68;
        header[4] = 4;
        header[5] = 1;
        header[6] = (byte) year;
        header[7] = (byte) (year >> 8);
        header[8] = (byte) month;
        header[9] = (byte) day;
        header[10] = (byte) dataType;
        header[12] = 4;
        header[13] = 16;
        outputstream.write(header);
        String numericQuery = (new StringBuffer("select rptrowid,rptcolid,data from ")).append(Tac.RptDataName[dataType]).append(" where year=").append(year).append(" and month=").append(month).append(" and day=").append(day).append(" and rptid=? and corp=?").toString();
        String textQuery = (new StringBuffer("select rptrowid,rptcolid,data from ")).append(Tac.RptTextDataName[dataType]).append(" where year=").append(year).append(" and month=").append(month).append(" and day=").append(day).append(" and rptid=? and corp=?").toString();
        String reportIdList[] = Utilities.splitString(reportIds, ',');
        String corpIdList[] = Utilities.splitString(corpIds, ',');
        int progress = 0;
        Connection connection = JDBC.getDefaultJdbcConnection();
        PreparedStatement numericStatement = connection.prepareStatement(numericQuery);
        PreparedStatement textStatement = connection.prepareStatement(textQuery);
        ProgressBar progressbar = new ProgressBar("上报文件", reportIdList.length * corpIdList.length);
        try {
            for (int reportIndex = 0; reportIndex < reportIdList.length; reportIndex++)
                for (int corpIndex = 0; corpIndex < corpIdList.length; corpIndex++) {
                    // record 1: starts the block of one report and corp
                    outputstream.write(1);
                    outputstream.write(0);
                    String corp = corpIdList[corpIndex];
                    String reportId = reportIdList[reportIndex];
                    progressbar.setProgressText((new StringBuffer("报表:")).append(reportId).append(",单位:").append(corp).toString());
                    progress++;
                    progressbar.setProgressValue(progress);
                    for (int n = 0; n < 16; n++)
                        outputstream.write(n < corp.length() ? ((int) (corp.charAt(n))) : 0);

                    for (int n = 0; n < 4; n++)
                        outputstream.write(n < reportId.length() ? ((int) (reportId.charAt(n))) : 0);

                    ResultSet resultset = null;
                    try {
                        if (MainApp.isDebug)
                            Message.out.println((new StringBuffer(numericQuery)).append(" [rptid=").append(reportId).append(", corp=").append(corp).append("]").toString());
                        numericStatement.setString(1, reportId);
                        numericStatement.setString(2, corp);
                        resultset = numericStatement.executeQuery();
                        while (resultset.next()) {
                            int rowId = ((Number) resultset.getObject(1)).intValue();
                            int colId = ((Number) resultset.getObject(2)).intValue();
                            Object value = resultset.getObject(3);
                            long scaled;
                            if (value instanceof BigDecimal) {
                                BigDecimal bigdecimal = (BigDecimal) value;
                                if (bigdecimal.scale() > 4)
                                    bigdecimal = bigdecimal.setScale(4, 4);
                                scaled = bigdecimal.movePointRight(4).longValue();
                            } else if (value instanceof Number) {
                                double d = ((Number) value).doubleValue();
                                scaled = d >= 0.0D ? (long) (d * 10000D + 0.5D) : (long) (d * 10000D - 0.5D);
                            } else {
                                continue;
                            }
                            // record 0: numeric cell, value times 10000 as a little-endian long
                            outputstream.write(0);
                            outputstream.write(colId);
                            outputstream.write(rowId);
                            outputstream.write(rowId >> 8);
                            for (int n = 0; n < 8; n++)
                                outputstream.write((byte) (int) (scaled >> n * 8));

                        }

                        resultset.close();
                        resultset = null;
                        if (MainApp.isDebug)
                            Message.out.println((new StringBuffer(textQuery)).append(" [rptid=").append(reportId).append(", corp=").append(corp).append("]").toString());
                        textStatement.setString(1, reportId);
                        textStatement.setString(2, corp);
                        resultset = textStatement.executeQuery();
                        while (resultset.next()) {
                            int rowId = ((Number) resultset.getObject(1)).intValue();
                            int colId = ((Number) resultset.getObject(2)).intValue();
                            Object text = resultset.getObject(3);
                            if (text instanceof String) {
                                byte textBytes[] = ((String) text).getBytes();
                                // record 2: zero-terminated text cell
                                outputstream.write(2);
                                outputstream.write(colId);
                                outputstream.write(rowId);
                                outputstream.write(rowId >> 8);
                                outputstream.write(textBytes);
                                outputstream.write(0);
                            }
                        }

                    } finally {
                        try {
                            resultset.close();
                        }
                        catch (Exception exception) { }
                    }
                    if (progressbar.isProgressCenceled("终止生成上报文件?"))
                        return;
                }

        } finally {
            progressbar.dispose();
            try {
                numericStatement.close();
            }
            catch (Exception exception2) { }
            try {
                textStatement.close();
            }
            catch (Exception exception3) { }
        }
    }

    private static String readBytesAsString(InputStream inputstream, int length) throws IOException {
        byte bytes[] = new byte[length];
        for (int n = 0; n < length; n++)
            bytes[n] = (byte) inputstream.read();

        for (int n = 0; n < length; n++)
            if (bytes[n] == 0)
                return new String(bytes, 0, n);

        return new String(bytes, 0, length);
    }

    private static String readBytesAsString(InputStream inputstream) throws IOException {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        int b;
        do {
            if ((b = inputstream.read()) <= 0)
                break;
            bytearrayoutputstream.write(b);
        } while (true);
        return new String(bytearrayoutputstream.toByteArray());
    }

    static void readReportFrom(InputStream inputstream, int year, int month, int day, int dataType, String corpIds, String reportIds) throws IOException, SQLException {
        byte header[] = new byte[16];
        inputstream.read(header);
        if (header[0] != 83 || header[1] != 78 || header[2] != 82 || header[3] != 68) {
            Message.showInformationDialog("读入上报数据", "上报数据格式错");
            return;
        }
        int version = (header[5] & 0xff) << 8 | header[4] & 0xff;
        int fileYear = (header[7] & 0xff) << 8 | header[6] & 0xff;
        byte fileMonth = header[8];
        byte fileDay = header[9];
        byte fileDataType = header[10];
        // older files have no day byte
        if (version <= 257) {
            fileDataType = fileDay;
            fileDay = 0;
        }
        if (year < 0)
            year = fileYear;
        if (month < 0)
            month = fileMonth;
        if (day < 0)
            day = fileDay;
        if (dataType < 0)
            dataType = fileDataType;
        if (year != fileYear || month != fileMonth || day != fileDay || dataType != fileDataType) {
            Message.showInformationDialog("读入上报数据", "选择的上报文件不对：\n日期?,元表/万元表?");
            return;
        }
        if (dataType < 0 || dataType >= Tac.RptDataName.length || dataType >= Tac.RptTextDataName.length) {
            Message.showInformationDialog("读入上报数据", "上报数据格式错");
            return;
        }
        // maps "rptid-corp-source cell" to the target cell (col << 16 | row)
        Hashtable cellMap = null;
        String sql = "select rptid,corp,data,rptrowid,rptcolid from rpttextdata where year=0 and month=0 and day=0 and data is not null";
        if (corpIds != null)
            sql = (new StringBuffer(String.valueOf(sql))).append(" and ").append(rptCorpFilter(corpIds, null)).toString();
        if (reportIds != null)
            sql = (new StringBuffer(String.valueOf(sql))).append(" and ").append(rptRptidFilter(reportIds, null)).toString();
        Object rows[][] = JDBC.sqlSelect3(sql);
        if (rows != null && rows.length > 0) {
            cellMap = new Hashtable();
            for (int n = 0; n < rows.length; n++) {
                int rowId = ((Number) rows[n][3]).intValue();
                int colId = ((Number) rows[n][4]).intValue();
                try {
                    int sourceId = TacYacc.parseReportColId(null, ((String) rows[n][2]).trim(), true);
                    cellMap.put((new StringBuffer()).append(rows[n][0]).append("-").append(rows[n][1]).append("-").append(sourceId).toString(), new Integer(colId << 16 | rowId));
                } catch (Exception exception) {
                    exception.printStackTrace(Message.out);
                }
            }

        }
        String dataTable = Tac.RptDataName[dataType];
        String textTable = Tac.RptTextDataName[dataType];
        if (corpIds != null)
            corpIds = (new StringBuffer(",")).append(corpIds).append(",").toString();
        if (reportIds != null)
            reportIds = (new StringBuffer(",")).append(reportIds).append(",").toString();
        byte reportIdLength = header[12];
        if (reportIdLength == 0)
            reportIdLength = (byte) (version <= 257 ? 2 : 4);
        byte corpLength = header[13];
        if (corpLength == 0)
            corpLength = 8;
        String corp = null;
        String reportId = null;
        int existingCells[] = null;
        Connection connection = JDBC.getDefaultJdbcConnection();
        StringBuffer stringbuffer = new StringBuffer("year=");
        stringbuffer.append(year).append(" and month=").append(month).append(" and day=").append(day);
        String dateFilter = stringbuffer.toString();
        String cellQuery = (new StringBuffer("select rptrowid,rptcolid from ")).append(dataTable).append(" where ").append(dateFilter).append(" and rptid=? and corp=?").append(" order by rptrowid,rptcolid").toString();
        PreparedStatement cellStatement = connection.prepareStatement(cellQuery);
        PreparedStatement updateData = connection.prepareStatement((new StringBuffer("update ")).append(dataTable).append(" set data=? where ").append(dateFilter).append(" and rptid=? and corp=? and rptrowid=? and rptcolid=?").toString());
        PreparedStatement insertData = connection.prepareStatement((new StringBuffer("insert into ")).append(dataTable).append("(year,month,day,corp,rptid,rptrowid,rptcolid,data)").append(" VALUES (").append(year).append(",").append(month).append(",").append(day).append(",?,?,?,?,?)").toString());
        PreparedStatement updateText = connection.prepareStatement((new StringBuffer("update ")).append(textTable).append(" set data=? where ").append(dateFilter).append(" and rptid=? and corp=? and rptrowid=? and rptcolid=?").toString());
        PreparedStatement insertText = connection.prepareStatement((new StringBuffer("insert into ")).append(textTable).append("(year,month,day,corp,rptid,rptrowid,rptcolid,data)").append(" VALUES (").append(year).append(",").append(month).append(",").append(day).append(",?,?,?,?,?)").toString());
        byte valueBytes[] = new byte[8];
        try {
            while (true) {
                int recordType = inputstream.read();
                if (recordType == -1)
                    return;
                if (recordType == 1) {
                    inputstream.read();
                    corp = readBytesAsString(inputstream, corpLength);
                    reportId = readBytesAsString(inputstream, reportIdLength);
                    if ((corpIds == null || corpIds.indexOf((new StringBuffer(",")).append(corp).append(",").toString()) >= 0) && (reportIds == null || reportIds.indexOf((new StringBuffer(",")).append(reportId).append(",").toString()) >= 0)) {
                        ResultSet resultset = null;
                        int cells[] = new int[256];
                        int cellCount = 0;
                        try {
                            if (MainApp.isDebug)
                                Message.out.println((new StringBuffer(cellQuery)).append(" [rptid=").append(reportId).append(", corp=").append(corp).append("]").toString());
                            cellStatement.setString(1, reportId);
                            cellStatement.setString(2, corp);
                            resultset = cellStatement.executeQuery();
                            while (resultset.next()) {
                                int cellRow = ((Number) resultset.getObject(1)).intValue();
                                int cellCol = ((Number) resultset.getObject(2)).intValue();
                                if (cellCount >= cells.length) {
                                    int oldCells[] = cells;
                                    cells = new int[cellCount + 256];
                                    System.arraycopy(oldCells, 0, cells, 0, cellCount);
                                }
                                cells[cellCount++] = cellRow << 16 | cellCol;
                            }
                        } finally {
                            try {
                                resultset.close();
                            }
                            catch (Exception exception1) { }
                        }
                        existingCells = new int[cellCount];
                        System.arraycopy(cells, 0, existingCells, 0, cellCount);
                    } else {
                        corp = null;
                        reportId = null;
                        existingCells = null;
                    }
                }
                if (recordType != 0 && recordType != 2)
                    continue;
                int colId = inputstream.read();
                int rowId = inputstream.read() & 0xff | (inputstream.read() & 0xff) << 8;
                if (cellMap != null) {
                    Object obj = cellMap.get((new StringBuffer(String.valueOf(reportId))).append("-").append(corp).append("-").append(colId << 16 | rowId).toString());
                    if (obj != null) {
                        int target = ((Integer) obj).intValue();
                        colId = target >> 16;
                        rowId = target & 0xffff;
                    }
                }
                if (recordType == 0) {
                    for (int n = 0; n < 8; n++)
                        valueBytes[7 - n] = (byte) inputstream.read();

                    BigDecimal bigdecimal = new BigDecimal(new BigInteger(valueBytes), 4);
                    if (corp != null && reportId != null)
                        try {
                            if (existingCells != null && Utilities.binarySearch(existingCells, rowId << 16 | colId) >= 0) {
                                updateData.setBigDecimal(1, bigdecimal);
                                updateData.setObject(2, reportId);
                                updateData.setObject(3, corp);
                                updateData.setInt(4, rowId);
                                updateData.setInt(5, colId);
                                updateData.executeUpdate();
                            } else {
                                insertData.setObject(1, corp);
                                insertData.setObject(2, reportId);
                                insertData.setInt(3, rowId);
                                insertData.setInt(4, colId);
                                insertData.setBigDecimal(5, bigdecimal);
                                insertData.executeUpdate();
                            }
                        } catch (SQLException sqlexception) {
                            Message.out.println((new StringBuffer(String.valueOf(corp))).append(',').append(reportId).append(',').append(rowId).append(',').append(colId).append(':').append(bigdecimal).toString());
                            Message.printException(sqlexception, MainApp.isDebug);
                        }
                } else {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    int b;
                    do {
                        if ((b = inputstream.read()) <= 0)
                            break;
                        bytearrayoutputstream.write(b);
                    } while (true);
                    String text = new String(bytearrayoutputstream.toByteArray());
                    updateText.setString(1, text);
                    updateText.setObject(2, reportId);
                    updateText.setObject(3, corp);
                    updateText.setInt(4, rowId);
                    updateText.setInt(5, colId);
                    int updated = updateText.executeUpdate();
                    if (updated == 0)
                        try {
                            insertText.setObject(1, corp);
                            insertText.setObject(2, reportId);
                            insertText.setInt(3, rowId);
                            insertText.setInt(4, colId);
                            insertText.setString(5, text);
                            insertText.executeUpdate();
                        } catch (Throwable throwable) { }
                }
            }
        } finally {
            try {
                cellStatement.close();
            }
            catch (Exception exception2) { }
            try {
                updateData.close();
            }
            catch (Exception exception3) { }
            try {
                insertData.close();
            }
            catch (Exception exception4) { }
            try {
                updateText.close();
            }
            catch (Exception exception5) { }
            try {
                insertText.close();
            }
            catch (Exception exception6) { }
        }
    }

}
