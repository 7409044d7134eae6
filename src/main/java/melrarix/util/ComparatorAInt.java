package melrarix.util;

import java.util.Comparator;

/**按值在给定int数组中的位置进行比较的比较器*/
public class ComparatorAInt implements Comparator{
    /**
     * A null values array makes every value compare by its own int.
     */
    final int[] values;final int column;
	public ComparatorAInt(int[] values,int column){this.values=values;this.column=column;}
	int indexOf(int value){
		if(values!=null){
			for(int i=0;i<values.length;i++)
			if(values[i]==value) return i;return -1;
		}else return -1;
	}public int compare(Object firstRow, Object secondRow){
		if(column>=0){
			firstRow=((Object[])firstRow)[column];
			secondRow=((Object[])secondRow)[column];
		}
	    // Non-numbers, including null, compare as 0.
	    int ivalue1=(firstRow instanceof Number)?((Number)firstRow).intValue():0;
	    int ivalue2=(secondRow instanceof Number)?((Number)secondRow).intValue():0;
		//处理值为一值集合的字段
		int index1=indexOf(ivalue1),index2=indexOf(ivalue2);
		// Positions in values decide the order when both are listed; a listed value comes before
		// an unlisted one; otherwise the raw ints are compared.
		if(index1>=0&&index2>=0) {ivalue1=index1;ivalue2=index2;}
		else if(index1>=0||index2>=0) return index1>=0?-1:1;
		if(ivalue1<ivalue2) return -1;
		else if(ivalue1>ivalue2) return 1;
		else return 0;
	}
}
