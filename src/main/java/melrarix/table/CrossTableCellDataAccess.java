package melrarix.table;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import melrarix.util.Utilities;

/**
 *  Maps the cells of a table onto rows of a source DataSet. A cell is located by the key
 *  columns of the source DataSet; its value is read from and written to nameDataColumn.
 */

public class CrossTableCellDataAccess implements TableCellDataAccess
{
	/** Source DataSet holding the cell values */
	DataSet surceDataSet;
	/** Key columns of the source DataSet used to locate the row of a cell */
	String [] columns;
	/**
	 *  One entry per key column: a constant Variant, a column name of the master DataSet,
	 *  or an Integer index into the {...} list of the cell id
	 */
	Object [] values;
	/** Column holding the cell value; null means the cell only shows whether the row exists */
	String nameDataColumn;

	/** Bit of nameDataColumn that holds the cell value, or -1 for the whole value */
	int dataColumnBit=-1;

	public boolean binarySeek;
	private DataRow rwData;

	private final Variant tmpVariant=new Variant();

	public String [] getColumns( )
	{
		return columns;
	}

	/**
	 *  Same as the five-argument constructor without a bit field.
	 */
	public CrossTableCellDataAccess( DataSet surceDataSet, String [] targeColumns, Object[] masterColumns, String colDataSet )
	{
		this( surceDataSet, targeColumns, masterColumns, colDataSet, -1 ) ;
	}
	/**
	 *  Notice: <br>
	 *  if( this.dataColumnBit >=0 ) nameDataColumn is read as an integer and the cell value is one bit of it.
	 *  <br>
	 *  @param surceTargetReplaceDataSet source DataSet holding the cell values
	 *  @param targeColumns key columns of the source DataSet
	 *  @param masterColumns one entry per key column: constant Variant, column name of the master DataSet,
	 *  or Integer index into the cell id's {KeyNo} list
	 *  @param fldMapName column holding the cell value
	 *  @param bitFieldNumber bit of the value column, or -1
	 */
	public CrossTableCellDataAccess( DataSet surceTargetReplaceDataSet, String [] targeColumns, Object[] masterColumns, String fldMapName, int bitFieldNumber )
	{
		if( masterColumns.length != targeColumns.length )
			throw new IllegalArgumentException( );
		else
		{
			surceDataSet=surceTargetReplaceDataSet;
			columns=targeColumns;
			values=masterColumns;
			nameDataColumn=fldMapName;
			dataColumnBit=bitFieldNumber;

			// The fast path is used only when the DataSet's sort keys match the key columns one
			// for one, in the same order (case is ignored); any other sort leaves binarySeek false
			// and locate falls back to a row search.
			SortDescriptor sdsor=surceTargetReplaceDataSet.getSort();//  Test This Sort Is Fo Binary Seek
			String [] keys=(sdsor!=null)?sdsor.getKeys( ):null;

			if( keys!= null && keys.length==targeColumns.length )
			{
				int i =0;
				for( ;i<keys.length;i++ )
				{
					if( !keys[i].equalsIgnoreCase(targeColumns[i]) )
						break;
				}
				binarySeek=(i==keys.length);
			}
		}
	}

	/**
	 *  Returns the key-th comma separated entry inside the {...} part of the cell id, or null if there is none.
	 */
	private String getValueFromCellId( String cellId,int key )
	{
		// If the id has '{' but no closing '}', end is -1 and substring throws, so indexed key
		// entries need a complete {...} list.
		int begin=cellId.indexOf('{'),end;

		if( begin < 0 )
			return null;
		end=cellId.indexOf( '}',begin );
		return Utilities.subSplitString( cellId.substring(begin + 1,end), ',', key );
	}

	/** 
	 *  Resolves the key value of each column and copies it into the given row and DataSet when not null.
	 *  @param targeRowPerColumn row receiving the key values, may be null
	 *  @param mainViewDataset DataSet receiving the key values, may be null
	 *  @param surceMasterDataSetMap master DataSet the named values are read from
	 *  @param rowNo row of the master DataSet, or negative for the current row
	 *  @param targetCell column whose cell id supplies the indexed values
	 *  @return the resolved key values
	 */
	public Object[] forEachColumns( DataRow targeRowPerColumn, DataSet mainViewDataset, DataSet surceMasterDataSetMap, int rowNo, TableColumn targetCell )
		throws DataSetException
	{
		// This local array shadows the field values, which is read through this.values; the copy
		// returned holds the resolved objects, not the entry specs.
		Object [] values=new Object [columns.length];
		Variant v;
		for( int i1 =0;i1<columns.length;i1++ )
		{
			if( this.values[i1] instanceof Variant )//the perColumn is constant value
			{
				v=(Variant)this.values[i1];
			}
			else if( this.values[i1] instanceof String )
			{
				// The shared tmpVariant is overwritten on each column, so values are copied out by
				// getAsObject before the next column is read; the method is not reentrant.
				v=tmpVariant;
				if( rowNo>=0 )
					surceMasterDataSetMap.getVariant( (String)this.values[i1], rowNo, v );
				else
					surceMasterDataSetMap.getVariant( (String)this.values[i1], v );
			}// String means variable
			else if( this.values[i1] instanceof Integer )
			{
				int keyNo=((Integer)this.values[i1]).intValue( );
				String vs=getValueFromCellId( targetCell.cellId, keyNo );
				// A missing entry or one that does not parse to the key column's type is refused
				// rather than searched for.
				if( vs==null ) throw new IllegalArgumentException( );
				Column column=surceDataSet.getColumn( columns[i1] );
				int dataType=column.getDataType( );
				Object vsObject=Utilities.parseStringFromVariantType( vs, dataType );
				if( vsObject == null )throw new IllegalArgumentException( );
				v=tmpVariant;
				v.setAsObject( vsObject, dataType );
			}
			else
				throw new IllegalArgumentException( );

			// When the Variant cannot produce an object, the slot stays null and the row and
			// DataSet below still receive v.
			try {values[i1]=v.getAsObject( );}catch( Exception ex ) {}

			if( targeRowPerColumn != null )
			{
				// Key values go into the DataRow by position, so columns must list the row's
				// columns in the same order it was built with.
				Utilities.toCompatibleVariant( targeRowPerColumn, i1, v );
				targeRowPerColumn.setVariant( i1, v );
			}
			if( mainViewDataset != null )
			{
				Utilities.toCompatibleVariant( mainViewDataset, columns[i1], v );
				mainViewDataset.setVariant( columns[i1], v );
			}
		}
		return values;
	}

	boolean locate( DataSet surceMasterDataSetMap, int rowNo,TableColumn targetCell )
		throws DataSetException
	{
		boolean success=false;
		if( binarySeek )
		{
			// Here the values go straight to the seek; the other branch fills the cached rwData,
			// created once per instance over the key columns.
			Object [] objs=forEachColumns( null, null, surceMasterDataSetMap, rowNo, targetCell );
			success=Utilities.seekDataSet( surceDataSet, columns, objs );
		}
		else
		{
			if( rwData==null )
				rwData=new DataRow( surceDataSet, columns );
			forEachColumns( rwData, null, surceMasterDataSetMap, rowNo, targetCell );
			success=surceDataSet.locate( rwData, 32 );
		}
		return success;
	}

	/**
	 *  Get TableCell Value Per RowNo and CellID
	 */
	public boolean getTableCellData( DataSet surceMasterDataSetMap, int rowNo, TableColumn targetCell, Variant value )
		throws DataSetException
	{
		// Always returns true; a missing row is reported as an assigned null, and a row that
		// exists with no value column as true.
		if( !locate( surceMasterDataSetMap, rowNo, targetCell ) )
			value.setAssignedNull( );
		else if( nameDataColumn == null )
			value.setBoolean( true );
		else
		{
			surceDataSet.getVariant( nameDataColumn, value );
			if( dataColumnBit >= 0 )
			{
				int nFlags=value.getAsInt( );
				// Example: dataColumnBit 2 and a stored 6 (binary 110) gives true; a stored 3
				// gives false.
				value.setBoolean( ( nFlags & ( 1<<dataColumnBit ) )!=0 );
			}
		}
		return true;
	}
	
	/**
	 *  Set TableCell Value Per CellID, inserting the source row if it does not exist. Always returns true.
	 */
	public boolean setTableCellData( DataSet surceMasterDataSetMap, TableColumn targetCell, Variant value )
		throws DataSetException
	{
		if( !locate( surceMasterDataSetMap, -1, targetCell ) )
		{
			// The new row receives the keys of the located cell, so the subsequent setVariant and
			// post write a complete row.
			surceDataSet.insertRow( false );
			//Insert New Value
			forEachColumns( null, surceDataSet, surceMasterDataSetMap, -1, targetCell );
		}
		Column column=surceDataSet.getColumn( nameDataColumn );
		int dataType=column.getDataType( );
		Object obj=value.getAsObject( );
		if( dataColumnBit >= 0 )
		{
			//							Notice: the datatype must be int
			surceDataSet.getVariant( nameDataColumn, value );
			int nFlags=value.getAsInt( );
			// Anything that is not Boolean true clears the bit, including null.
			if( obj != null && obj instanceof Boolean && ( (Boolean)obj ).booleanValue( ) )
				nFlags |=( 1<<dataColumnBit );
			else
				nFlags &=~( 1<<dataColumnBit );
			// The merged flags are written back in the column's own type; BYTE and SHORT narrow by
			// cast, e.g. 300 as a byte becomes 44.
			if( dataType ==Variant.BYTE )
				value.setByte( (byte)nFlags );
			else if( dataType ==Variant.SHORT )
				value.setShort( (short)nFlags );
			else if( dataType ==Variant.BIGDECIMAL )
				value.setBigDecimal( new BigDecimal( (double)nFlags ) );
			else
				value.setInt( nFlags );
		}
		if( dataType ==Variant.INPUTSTREAM )//when table only text to blob
		{
			// Strings are stored with the platform default charset; other object types leave value
			// unchanged.
			if( obj instanceof String )
				value.setInputStream( new ByteArrayInputStream( ( (String)obj ).getBytes( ) ) );
			else if( obj instanceof byte[] )
				value.setInputStream( new ByteArrayInputStream( (byte[])obj ) );
		}
		surceDataSet.setVariant( nameDataColumn, value );
		surceDataSet.post( );
		return true;
	}

}
