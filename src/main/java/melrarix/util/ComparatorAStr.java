/*
 * Orders values by their position in a given String array, reading element column of each Object[]
 * row when column is not negative. Values are compared through toString; a listed value sorts
 * before an unlisted one, and two unlisted ones fall back to null first, then natural string
 * order.
 */
package melrarix.util;

import java.util.Comparator;

/**按值在给定String数组中的位置进行比较的比较器,不在数组中时按字符串比较*/
public class ComparatorAStr implements Comparator{
	final String[] values;final int column;
	public ComparatorAStr(String[] values,int column){this.values=values;this.column=column;}
	int indexOf(String value){
	    if(values!=null){
	    	for(int i=0;i<values.length;i++)
	    	if(values[i]==value||(value!=null&&value.equals(values[i]))) return i;return -1;
	    }else return -1;
	}public int compare(Object firstRow, Object secondRow) {
	    if(column>=0){
	    	firstRow=((Object[])firstRow)[column];
	    	secondRow=((Object[])secondRow)[column];
	    }String value1=(firstRow==null?null:firstRow.toString());
	    String value2=(secondRow==null?null:secondRow.toString());
		int index1=indexOf(value1),index2=indexOf(value2);
		// When both values are listed, position decides; a listed value sorts before an unlisted one; otherwise null sorts before any string.
		if(index1>=0&&index2>=0) {if(index1<index2) return -1;else if(index1>index2) return 1;else return 0;}
		else if(index1>=0||index2>=0) return index1>=0?-1:1;
		else if(value1==value2) return 0;
		else if(value1==null)   return -1;
		else if(value2==null)   return 1;
        else
        	return value1.compareTo(value2);
	}
}
