/*
 * Runs one MServer.callProc call on its own thread, which the constructor starts. The shared
 * ErpdataConfig.currentConfig is set and the call made under one lock, and any exception is
 * written to the given stream.
 */
package brinonix;

import java.io.DataOutputStream;

import talbevex.finance.erpdata.ErpdataConfig;

class CallProcThread extends Thread {
	String className;
	String methodName;
	Class[] parameterTypes;
	Object[] parameterValues;
	DataOutputStream out;
	boolean bStaticCall;
	ErpdataConfig config;

	public CallProcThread( DataOutputStream dos, boolean IsStatic, String ClassName, String MethodName, 
						 Class[] ParameterTypes, Object[] ParameterVals, ErpdataConfig Config ) {
		out = dos;
		bStaticCall = IsStatic;
		className = ClassName;
	    methodName = MethodName;
		parameterTypes = ParameterTypes;
		parameterValues = ParameterVals;
		config = Config;
		// Started only after every field is assigned, so run sees the full call.
		start( );
	}

	public void run( ) {
		try {
			// Holding MServer.class across both steps keeps another thread from swapping
			// currentConfig before this call runs.
			synchronized ( MServer.class ) {
				ErpdataConfig.currentConfig = config;
				MServer.callProc( bStaticCall, className, methodName, parameterTypes, parameterValues );
			}
		}
		catch ( Exception e )
		{
			// The stream is used only here, on failure.
			MServer.writeCallErroToOutStream( out, e, className, methodName );
		}
	}
}
