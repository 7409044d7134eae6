package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class DataSetCodeNameMap implements CodeNameMap
{
	private String sortColumn;
	private String nameColumn;
	private DataSet dataset;

	public DataSet getDataSet( )
	{
		return dataset;
	}

	public DataSetCodeNameMap( DataSet dataset,String sortColumnName,String nameColumnName )
	{
		this.dataset=dataset;
		this.sortColumn=sortColumnName;
		this.nameColumn=nameColumnName;
	}
	/**
	 *  @return the name of the row with the given code, the code itself when there is no name column,
	 *  or null when not found
	 */
	public String getNameByCode( Object code )
	{
		// With no name column the code is returned as its own name and must then be a String, or
		// the cast throws.
		if( nameColumn == null )
			return (String)code;
		else
		{
			try
			{
				// A negative row means the code was not found; lookup errors are printed and also
				// give null.
				int locatedRow=Utilities.findDataSetRow( dataset, code );
				if( locatedRow <0 )
					return null;
				// tmpVariant is shared by all methods, so concurrent calls on one instance can mix
				// results.
				dataset.getVariant( nameColumn, locatedRow, tmpVariant );
				return tmpVariant.getString( );// convert to String;
			}
			catch( Exception ex )
			{
				Message.out.println( ex );
				if( MainApp.isDebug )
				{
					System.out.println("seekDataSet "+code+" from "+dataset);
					ex.printStackTrace( );
				}
				return null;
			}
		}
	}
	
	public Object getColumnValueByCode( Object code,int columnNo )
	{
		try
		{
			int locatedRow=Utilities.findDataSetRow( dataset, code );
			if( locatedRow <0 )
				return null;
			dataset.getVariant( columnNo, locatedRow, tmpVariant );
			return tmpVariant.getAsObject( );
		}
		catch( Exception ex )
		{
			Message.out.println( ex );
			return null;
		}
	}
	/**
	 *  Returns the code/name pairs of all rows, or null when there are none.
	 */
	public Object[] [] getCodeNameAsArray( )
	{
		if( dataset == null )
			return null;
		Object [] [] objs=null;
		try
		{
			int count=dataset.getRowCount( );
			// An empty DataSet gives null, not an empty array; callers must check for null.
			if( count==0 )
				return null;
			objs=new Object [count] [];
			for( int i =0;i<count;i++ )
			{
				objs[i]=new Object [2];
				dataset.getVariant( sortColumn, i, tmpVariant );
				objs[i] [0]=tmpVariant.getString( );
				if( nameColumn != null )
				{
					dataset.getVariant( nameColumn, i, tmpVariant );
					objs[i] [1]=tmpVariant.getString( );
				}
				else	// no name column: the code is also the name
				{
					objs[i] [1]=objs[i] [0];
				}
			}
			return objs;
		}
		catch( Exception ex )// any exceptions
		{
			Message.out.println( ex );
		}
		return objs;
	}
	final Variant tmpVariant=new Variant( );
}
