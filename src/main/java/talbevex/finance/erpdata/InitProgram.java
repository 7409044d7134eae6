/*
 * Prepares a native library and fills two process-wide caches for query-backed lookups. Loading
 * the class extracts jacob.dll into the first library path directory and arranges for it to be
 * deleted at exit. init and init1 read each reftable value beginning with "select" from
 * datatablecell. For each one they load an ArrayCodeData and open a query data set through the
 * shared dataWindowh, keyed by the full reftable string. init does this on a background thread,
 * init1 on the caller's thread.
 */
package talbevex.finance.erpdata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import melrarix.dx.ArrayCodeData;
import melrarix.table.DataWindow;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

public class InitProgram {

    public static Hashtable InitMacro = new Hashtable();
    /**
     * Keyed by the whole reftable text, including anything after the first '|'; only the part
     * before that '|' is run as SQL.
     */
    public static Hashtable mapSqlCodeMapx = new Hashtable();

    public static Hashtable mapDataSetMapx = new Hashtable();

    public static ErpdataDataWindow dataWindowh = new ErpdataDataWindow();

    // extract jacob.dll into the first library path entry, deleted again on exit
    static {
        try {
            String libpath = System.getProperty("java.library.path");
            if (libpath == null || libpath.length() == 0)
                throw new RuntimeException("java.library.path is null");
            String path = null;
            // Only the first path entry is used, e.g. "a;b" with ';' as the separator gives
            // directory "a".
            StringTokenizer st = new StringTokenizer(libpath, System.getProperty("path.separator"));
            if (!st.hasMoreElements())
                throw new RuntimeException("can not split library path:" + libpath);
            path = st.nextToken();

            InputStream inputStream = InitProgram.class.getResource("jacob.dll").openStream();
            final File dllFile = new File(new File(path), "jacob.dll");
            // An existing file is left in place and not overwritten.
            if (!dllFile.exists()) {
                FileOutputStream outputStream = new FileOutputStream(dllFile);
                byte[] array = new byte[8192];
                for (int i = inputStream.read(array); i != -1; i = inputStream.read(array))
                    outputStream.write(array, 0, i);
                outputStream.close();
            }

            // The hook deletes the file at exit whether this run wrote it or found it already
            // there.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    if (dllFile.exists()) {
                        boolean delete = dllFile.delete();
                        System.out.println("delete : " + delete);
                    }
                }
            });
        } catch (Throwable e) {
            // Rethrowing from the static initializer makes loading this class fail, so any use of
            // it ends in an initializer error.
            Message.showErrorDialog("load jacob.dll error!");
            throw new RuntimeException("load jacob.dll error!", e);
        }
    }

    public static void init() {
        // Returns immediately; the caches fill in the background, and callers reading them
        // meanwhile may find entries missing.
        thread athread = new thread();
        athread.start();
    }

    static class thread extends Thread {
        public void run() {
            try {
                Object[] sqls = JDBC
                        .sqlSelect2("SELECT reftable FROM datatablecell WHERE (reftable IS NOT NULL) AND (reftable LIKE 'select%')");
                ProgressBar pb = new ProgressBar("系统初始化", 1);
                pb.setProgressMaxValue(sqls.length);
                pb.setProgressText("请稍候... ...");
                pb.setProgressMaxValue(sqls.length);

                for (int i = 0; i < sqls.length; i++) {
                    pb.setProgressValue(i);
                    // Entries already cached are skipped, so duplicate reftable values and
                    // repeated runs query only once. E.g. "select a from t|x" is stored under that
                    // full string, while "select a from t" is what gets loaded.
                    if (mapSqlCodeMapx.get(sqls[i]) == null) {
                        ArrayCodeData codedatahh = new ArrayCodeData();
                        codedatahh.synLoadFromJdbc(null, Utilities.splitString((String) sqls[i], '|')[0], true);
                        mapSqlCodeMapx.put(sqls[i], codedatahh);
                        // Pauses one millisecond after each code load, giving other threads a turn
                        // during the loop.
                        sleep(1);
                    }

                    if (mapDataSetMapx.get(sqls[i]) == null) {
                        String sqlww = (String) sqls[i];

                        DataWindow.OpenQueryDataSetDescriptor od = new DataWindow.OpenQueryDataSetDescriptor(
                                Utilities.splitString(sqlww, '|')[0]);
                        od.asynchronousExecution = false;

                        Object dataSetMapx = dataWindowh.openQueryDataSet(od);

                        mapDataSetMapx.put(sqlww, dataSetMapx);
                    }
                }

                // An exception from any step ends the loop and is discarded without output, unlike
                // init1, which prints it.
                pb.dispose();

            }

            catch (Exception ex) {

            }

        }

    }

    /**
     * Does the same loading as the background thread, without the pause between loads, and blocks
     * the caller until every query is loaded.
     */
    public static void init1() {
        try {
            Object[] sqls = JDBC
                    .sqlSelect2("SELECT reftable FROM datatablecell WHERE (reftable IS NOT NULL) AND (reftable LIKE 'select%')");
            ProgressBar pb = new ProgressBar("系统初始化", 1);
            pb.setProgressMaxValue(sqls.length);
            pb.setProgressText("请稍候... ...");

            for (int i = 0; i < sqls.length; i++) {
                pb.setProgressValue(i);
                // Split once per row and reused for the code data load.
                String[] sqlsplit = Utilities.splitString((String) sqls[i], '|');

                if (mapSqlCodeMapx.get(sqls[i]) == null) {
                    ArrayCodeData codedatahh = new ArrayCodeData();
                    codedatahh.synLoadFromJdbc(null, sqlsplit[0], true);
                    mapSqlCodeMapx.put(sqls[i], codedatahh);

                }

                if (mapDataSetMapx.get(sqls[i]) == null) {
                    String sqlww = (String) sqls[i];
                    String[] sqlwwsplit = Utilities.splitString(sqlww, '|');

                    DataWindow.OpenQueryDataSetDescriptor od = new DataWindow.OpenQueryDataSetDescriptor(
                            sqlwwsplit[0]);
                    od.asynchronousExecution = false;

                    Object dataSetMapx = dataWindowh.openQueryDataSet(od);

                    mapDataSetMapx.put(sqlww, dataSetMapx);
                }
            }

            pb.dispose();

        }

        catch (Exception ex) {
            ex.printStackTrace();

        }

    }

}
