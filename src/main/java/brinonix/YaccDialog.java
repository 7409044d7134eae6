/*
 * A modal dialog for task definitions. It shows rows of the defs table, filtered by sysid 12 and
 * deftype 2, in an editable grid inside a scroll panel. jbInit places two buttons and the panel at
 * fixed bounds, then builds the grid through newTable, which queries over MServer.staticcon. The
 * default constructor attaches the dialog to MServer.staticframe.
 */
package brinonix;

import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import melrarix.awt.MutilineTextAidInputer;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;

public class YaccDialog extends JDialog {
    public JPanel panel1 = new JPanel();
        JButton jButton1 = new JButton();
        JButton jButton2 = new JButton();

        /**
         * A single grid instance shared by the scroll panel and newTable. newTable fills this same
         * object instead of creating a new one.
         */
        GridTable table = new GridTable();
        ScrollBarPanel jScrollPane1 = new ScrollBarPanel(table, 3);

        public YaccDialog(Frame frame, String title, boolean modal) {
            super(frame, title, modal);
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        public YaccDialog() {
            this(MServer.staticframe, "任务定义", true);
        }

        public GridTable newTable() {
            QueryDataSet dataSet = new QueryDataSet();
            Database tmpDatabase = new Database(MServer.staticcon);
            String sql = "select * from defs WHERE (sysid = 12) AND (deftype = 2)";
            // The dataset is opened at once, so a failing query surfaces as an exception. When
            // this is called from the constructor, that exception is caught and printed.
            dataSet.setQuery(new QueryDescriptor(tmpDatabase, sql, null, true, 2));
            dataSet.open();
            table.setDataSet(dataSet);

            // Maps the four defs columns to display captions, in the same order as the widths
            // below.
            table.addColumns(new String[]{"sysid", "deftype", "defname", "deftext"},
                    new String[]{"系统号", "类型", "任务名称", "任务"});
            table.setColumnsWidth(new int[]{40, 40, 200, 200});
            TableColumn col = table.getColumn("deftext");
            // The task text column gets a multi-line editor.
            col.setAidInputer(new MutilineTextAidInputer("任务定义"));

            table.setPreferredSize(new Dimension(600, 280));
            table.initial();
            jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
            return table;
        }
        private void jbInit() throws java.lang.Exception {
            setSize(new Dimension(570, 345));
            panel1.setLayout(null);
            panel1.setDebugGraphicsOptions(0);
            jButton1.setBounds(new Rectangle(341, 314, 73, 25));
            jButton1.setText("确定");
            jButton2.setBounds(new Rectangle(459, 314, 73, 25));
jButton2.setToolTipText("");
            jButton2.setText("取消");
            jScrollPane1.setBounds(new Rectangle(3, 3, 562, 303));
            getContentPane().add(panel1);
            panel1.add(jButton1, null);
            panel1.add(jButton2, null);
            panel1.add(jScrollPane1, null);

            // The grid is built last, after the scroll panel that holds it is already on the
            // panel.
            newTable();

            }
}
