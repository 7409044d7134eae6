package brinonix;

import java.io.DataOutputStream;

/**
 * Runs one MServer.callProc call on its own thread, started by the constructor. Any exception is
 * written to the given stream instead of being thrown to the caller.
 */
class CallProcThread extends Thread {
	String className;
	String methodName;
	Class[] parameterTypes;
	Object[] parameterValues;
	DataOutputStream out;
	boolean bStaticCall;

	public CallProcThread( DataOutputStream dos, boolean IsStatic, String ClassName, String MethodName, 
						 Class[] ParameterTypes, Object[] ParameterVals ) {
		out = dos;
		bStaticCall = IsStatic;
		className = ClassName;
	    methodName = MethodName;
		parameterTypes = ParameterTypes;
		parameterValues = ParameterVals;
		start( );
	}

	public void run( ) {
		try {
			MServer.callProc( bStaticCall, className, methodName, parameterTypes, parameterValues );
		}
		catch ( Exception e )
		{
			MServer.writeCallErroToOutStream( out, e, className, methodName );
		}
	}
}
