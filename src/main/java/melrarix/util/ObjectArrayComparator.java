package melrarix.util;

import java.util.Comparator;

import melrarix.tac.Tac;

/**
 * Orders rows (Object[]) by the given columns, each ascending or descending, comparing the
 * values as scripts do (Tac.valueCompare).
 */
public class ObjectArrayComparator implements Comparator
 {
   int[] columns;
   boolean[] ascending;

   public ObjectArrayComparator(int[] columns, boolean[] ascending)
    {
      if (columns == null || ascending != null && ascending.length != columns.length)
       {
         throw new IllegalArgumentException();
       }
      this.columns = columns;
      this.ascending = ascending;
    }

   public int compare(Object elem1, Object elem2)
    {
      Object[] row1 = (Object[])elem1;
      Object[] row2 = (Object[])elem2;
      for (int i = 0; i < columns.length; i++)
       {
         boolean asc = (ascending == null) ? true : ascending[i];
         try
          {
            int r = Tac.valueCompare(row1[columns[i]], row2[columns[i]]);
            if ((r & 2) != 0)
             {
               return asc ? 1 : -1;
             }
            else if ((r & 4) != 0)
             {
               return asc ? -1 : 1;
             }
          }
         catch (Exception ex)
          {
            throw new RuntimeException(ex.getMessage());
          }
       }
      return 0;
    }
 };
