/*
 * Wraps a code/name sorted table as tree-shaped code data: counts and cell reads load the data
 * first when needed, and a code's ancestor rows are found by looking up each leading prefix of the
 * code in the sorted index.
 */
package melrarix.dx;

import melrarix.table.CodeNameSortedArray;

public class ArrayCodeData extends CodeNameSortedArray implements CodeData{

	//not implemented
	public String getParentCode(String code){
		throw new UnsupportedOperationException("Method getParentCode() not yet implemented.");
	}

	/**
	 *
	 * 返回一个编码所在的从上至下的所有父编码所在的行，包括编码本身
	 *
	 */
	public int[] getParentRowPath(String code){
		if(code == null)return null;
		int[] is = new int[32];//assume maximum tree hight is 32.
		int j=0;
		// Prefixes are tried longest first, so the rows are reversed at the end; rows for "0102"
		// and "01" come back as [row of "01", row of "0102"].
		for(int i=code.length(); i>0; i--){
			int k = super.getIndexForCode(code.substring(0,i));
			if(k >= 0)
				is[j++] = k;
		}
		int[] rv = new int[j];
		for(int i=0; i<j; i++)
			rv[i] = is[j-1-i];
		return rv;
	}

	public int getRowCount(){
		loadForNeed();
		return data == null? 0: data.length;
	}

	public int getColCount(){
		loadForNeed();
		return numCols;
	}

	public String getCode(int iRow, int iCol){
		loadForNeed();
		Object obj=null;
		try{
			// An out-of-range row or column, or data that is still null, yields null instead of an
			// exception.
			obj = data[iRow][iCol];
		}catch(Throwable t){
		}
		return obj==null? null: obj.toString();
	}
}
