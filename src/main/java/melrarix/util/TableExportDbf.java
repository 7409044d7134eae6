/*
 * Writes chosen columns of a Table to a DBF file: each column's caption, data type and decimals
 * give a field name, type letter and width, then each table row is added as one record. Nothing is
 * written unless xCols is a non-empty int[]; errors are printed instead of thrown, and the writer
 * is closed in every case.
 */
package melrarix.util;

import melrarix.dbf.DbfWrite;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;

public class TableExportDbf {
    public static void tableExportToDbf(Table jTable, Object xCols, String filename) throws Exception {
        if (xCols == null || !(xCols instanceof int[])) return;
        int[] cols = (int[])xCols;
        if (cols.length <= 0) return;
        
        DbfWrite dbf = null;
        try  {
            int cnt = cols.length;
            String[] ncol = new String[cnt]; 
            byte[]   ntyp = new byte[cnt];            
            short[]  nwdt = new short[cnt];
            short[]  ndec = new short[cnt];
            TableColumn[] colObjs = new TableColumn[cnt]; 
            for (int i = 0; i < cnt; i++) {
                colObjs[i] = jTable.getColumn(cols[i]);
                
                // Characters not valid in an identifier are replaced to form the field name.
                ncol[i] = Tac.replaceInvalidIdentifierPart(colObjs[i].displayCaption);
                
                ndec[i] = (short)colObjs[i].getDecimals();
                // map the column data type to a dbf field type and width
                int ity = colObjs[i].getDataType();
                if (ity == 16) {
                    ntyp[i] = 'C';
                    nwdt[i] = (short)colObjs[i].getMaxChars();
                    // Width from the column's maximum characters, 10 when that is below 1.
                    if (nwdt[i] < 1) nwdt[i] = 10;
                } else if (colObjs[i].cellId.indexOf('#') > 0) {
                    ntyp[i] = 'C';
                    nwdt[i] = 1;
                } else if (ity == 4 || ity == 3 
                        || ity == 2 || ity == 7 
                        || ity == 6 || ity == 10) {
                    ntyp[i] = 'N';
                    nwdt[i] = 12;
                    if (ndec[i] < 1) ndec[i] = 2;
                } else if (ity == 13 || ity == 14 
                        || ity == 15) {
                    ntyp[i] = 'D';
                    nwdt[i] = 12;
                } else if (ity == 11) {
                    ntyp[i] = 'C';
                    nwdt[i] = 12;
                } else if (ity == 12 || ity == 18) {
                    ntyp[i] = 'L';
                    nwdt[i] = 1;
                }
            }
            
            dbf = new DbfWrite(filename, ncol, ntyp, nwdt, ndec);
            int row , col;
            // One array is reused for every row, holding cells in the order of cols.
            Object[] vals = new Object[cnt]; 
            for (row = 0; row < jTable.getRowCount(); row++) {
                for (col = 0; col < cnt; col++) {
                    vals[col] = jTable.getCellValue(row, colObjs[col]);
                }
                dbf.addRecord(vals);
            }
        } catch(Exception ex){
            ex.printStackTrace(Message.out);
        } finally {
            if(dbf != null) try { dbf.close(); } catch(Exception ex1){}
        }
    }
}
