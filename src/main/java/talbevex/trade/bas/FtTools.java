/*
 * Recomputes a USD amount for each detail row that joins its master row on a shared key and
 * matches the caller's condition, then writes it back row by row. The select returns the key, the
 * line, the master's currency and the detail amount. Each currency's rate is fetched once from the
 * caller's rate query and cached. An update keyed on key and line then stores amount times rate. A
 * progress bar tracks the rows and is always disposed, even when a query throws.
 */
package talbevex.trade.bas;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

public class FtTools {
    /**
     * The query built from rateSqlFormat must return the rate first and may return a date second.
     * Year and month are compared against that date only to print a warning; the rate is still
     * used.
     */
    public static void findUsdForFcy(String masterTable, String detailTable, String keyColumn, String lineColumn, String currencyColumn, String amountColumn, String usdColumn, String condition, int year, int month, String rateSqlFormat) throws SQLException {
        String selectSql = new StringBuffer().append("select ").append(detailTable).append(".").append(keyColumn).append(",").append(detailTable).append(".").append(lineColumn).append(",").append(masterTable).append(".").append(currencyColumn).append(",").append(detailTable).append(".").append(amountColumn).append(" from ").append(masterTable).append(",").append(detailTable).append(" where ").append(masterTable).append(".").append(keyColumn).append("=").append(detailTable).append(".").append(keyColumn).append(" and (").append(condition).append(")").toString();
        if (MainApp.isDebug) {
            Message.out.println(selectSql);
        }
        Object[][] rows = JDBC.sqlSelect3(selectSql);
        // When no rows match there is nothing to update, so no progress bar is created.
        if (rows == null || rows.length == 0) {
            return;
        }
        ProgressBar progressBar = new ProgressBar(new StringBuffer().append("\u66f4\u6362 ").append(detailTable).toString(), rows.length);
        // exchange rate cache per currency
        Hashtable<String, Number> rateHash = new Hashtable<String, Number>();
        try {
            for (int i = 0; i < rows.length; ++i) {
                String currency = (String)rows[i][2];
                BigDecimal amount = Type.toBigDecimal((Number)rows[i][3]);
                BigDecimal usdAmount = null;
                // A null currency is treated as USD, so the amount is copied unchanged.
                if (currency == null || "USD".equalsIgnoreCase(currency)) {
                    usdAmount = amount;
                } else if (amount != null) {
                    Number rate = rateHash.get(currency);
                    if (rate == null) {
                        String rateSql = Utilities.format1(rateSqlFormat, currency);
                        if (MainApp.isDebug) {
                            Message.out.println(rateSql);
                        }
                        Object[][] rateRows = JDBC.sqlSelect3(rateSql);
                        if (rateRows != null && rateRows.length > 0) {
                            Number firstRate = (Number)rateRows[0][0];
                            rate = firstRate;
                            if (rateRows[0].length > 1) {
                                Date date = (Date)rateRows[0][1];
                                int rateYear = Utilities.getDateYear(date);
                                int rateMonth = Utilities.getDateMonth(date);
                                if (rateYear != year || rateMonth != month) {
                                    Message.out.println(new StringBuffer().append("\u672a\u5b9a\u4e49 ").append(currency).append(" \u672c\u6708\u7684\u6c47\u7387").toString());
                                }
                            }
                        }
                        // An empty rate result prints a message and caches zero, so every later
                        // row in that currency gets 0 with no further query or message.
                        if (rate == null) {
                            Message.out.println(new StringBuffer().append("\u672a\u5b9a\u4e49 ").append(currency).append(" \u7684\u6c47\u7387").toString());
                            rate = new BigDecimal(0.0);
                        }
                        rateHash.put(currency, rate);
                    }
                    // For example, an amount of 100 at a rate of 0.14 stores 14.
                    usdAmount = amount.multiply(Type.toBigDecimal(rate));
                }
                // A null usdAmount (a non-USD row with no amount) appends the text null, which
                // sets the column to NULL. Quotes in the key are doubled.
                String updateSql = new StringBuffer().append("update ").append(detailTable).append(" set ").append(usdColumn).append("=").append(usdAmount).append(" where ").append(keyColumn).append("='").append(String.valueOf(rows[i][0]).replace("'", "''")).append("' and ").append(lineColumn).append("=").append(rows[i][1]).toString();
                if (MainApp.isDebug) {
                    Message.out.println(updateSql);
                }
                JDBC.executeSqlUpdate(updateSql);
            }
        }
        finally {
            progressBar.dispose();
        }
    }
}
