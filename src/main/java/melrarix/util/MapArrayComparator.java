/*
 * Orders Dictionary elements by a list of keys, comparing the values under each key in turn with
 * Tac.valueCompare and stopping at the first key whose values differ, so later keys only break
 * ties.
 */
package melrarix.util;

import java.util.Comparator;
import java.util.Dictionary;

import melrarix.tac.Tac;

public class MapArrayComparator implements Comparator
 {
   Object[] sortKeys;
   boolean[] desc;

   public MapArrayComparator(Object[] sortKeys, boolean[] desc)
    {
      // desc may be null, meaning every key sorts ascending; when both arrays are given they must
      // be the same length so desc[i] lines up with sortKeys[i].
      if (sortKeys != null && desc != null && desc.length != sortKeys.length)
       {
         throw new IllegalArgumentException();
       }
      this.sortKeys = sortKeys;
      this.desc = desc;
    }

   public int compare(Object elem1, Object elem2)
    {
      for (int i = 0, i1 = sortKeys.length; i < i1; i++)
       {
         Object v1, v2;
         if (!(elem1 instanceof Dictionary))
          {
            throw new IllegalArgumentException();
          }
         v1 = ((Dictionary)elem1).get(sortKeys[i]);
         if (!(elem2 instanceof Dictionary))
          {
            throw new IllegalArgumentException();
          }
         v2 = ((Dictionary)elem2).get(sortKeys[i]);
         boolean desc = (this.desc == null) ? false : this.desc[i];
         try
          {
            int r = Tac.valueCompare(v1, v2);
            // A result with the 2 bit set puts elem1 after elem2 when ascending and the 4 bit puts
            // it before; with neither bit set the values tie and the loop goes on to the next key.
            if ((r & 2) != 0)
             {
               return desc ? -1 : 1;
             }
            else if ((r & 4) != 0)
             {
               return desc ? 1 : -1;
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
