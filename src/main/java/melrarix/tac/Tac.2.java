package melrarix.tac;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Dictionary;
import java.util.Hashtable;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.Type;
import melrarix.yacc.Yacc;

import quararo.MainApp;
import talbevex.finance.erpdata.PrepareVoucher;

public class Tac implements Runnable{
	protected String defaultPreSource;
	Object[] constantValue;
	String[] globalName;
	Object[] globalValue;
	byte[] tacCode;
	Dictionary tacInfo;
	Dictionary macro;
	Dictionary[] rwNameSet;
	Hashtable sourceLineNoMap;
	int tacEnterPoint;
	private int bp;
	private boolean defaultAsRmbExprOnPrepareVoucherItem;
	public static class TacErrorException extends Exception{
		public TacErrorException(){
		}
		public TacErrorException(String message){
			super(message);
		}

	}
	protected int yaccParseText( final TacYacc yaccAnalysis, final String errsInfo, final String text, final byte[] appendTacCode)throws IOException{
		if(text == null || text.length() == 0)
			return 0;
		PreprocessedTextReader reader = new PreprocessedTextReader( new StringReader(text));
		if(macro != null)
			reader.setMacro( macro);
		try{
			reader.parseInput();
		}catch( Yacc.YaccErrorException e){
			Message.out.println( e);
			return -1;
		}
		//获取代码缓冲区内容

		Object[] obj = new Object[2];
		int bufferCount = reader.getBuffer(obj);
		short[] lineNos = (short[])obj[0];
		String[] buffers = (String[])obj[1];
		int startCode = yaccAnalysis.sizeCode;
		yaccAnalysis.tacEnterPoint = -1;
		boolean parseOK = true;
		for( int i = 0; i < bufferCount; i++)
		{
			int sizeCode0 = yaccAnalysis.sizeCode;
			String buf=buffers[i].trim();
			// A line ending in "$%{" starts a raw text block up to the line starting with "%}".
			// The block becomes yaccAnalysis.text, and the statement is rebuilt as prefix + "
			// _$text$_ " + the rest of the closing line.
			if(buf.endsWith("$%{")){
				String buf0=buf;
				buf0=buf0.substring(0,buf0.length()-3);
				yaccAnalysis.text = "";
				for(i++;i<bufferCount;i++){
					buf=buffers[i].trim();
					if(buf.startsWith("%}"))
						break;
					yaccAnalysis.text = yaccAnalysis.text+buf+"\r\n";
				}
				buf=buf0+" _$text$_ "+buffers[i].trim().substring(2);
				yaccAnalysis.text = replaceLocalVarName(yaccAnalysis,yaccAnalysis.text.trim());
			}
			yaccAnalysis.updaterInputStream( buf);
			yaccAnalysis.setBaseLineNo( lineNos[i] - 1);
			try{
				String tacSource =(errsInfo == null ? "" : ( '[' + errsInfo + ']')) + lineNos[i] + ':' + buffers[i];
				if( yaccAnalysis.yyparse() != 0 ||
					yaccAnalysis.getLexTokenizer().getToken() != null)
				{
					parseOK = false;
					Message.out.println( "Error:" + tacSource);
				}
				// Keyed by the first code offset of the statement; statements that emit no code
				// are not recorded.
				if( yaccAnalysis.sizeCode > sizeCode0 && sourceLineNoMap != null)//存储源代码行号
					sourceLineNoMap.put( new Integer( sizeCode0),tacSource);
			}
			catch(Exception e){
				parseOK = false;
				if( errsInfo != null)
					Message.out.println( errsInfo + ':');
				String err = e.getMessage();
				if( err == null || err.trim().length() == 0)
					err = e + "";
				Message.out.println( err + "," + buffers[i]);
			}
		}
		// Returns 0 for empty input or no code, -1 on any error, otherwise the entry point:
		// tacEnterPoint if it lies past startCode, else startCode. appendTacCode is added only on
		// success.
		if(parseOK && yaccAnalysis.sizeCode>startCode){
			if(appendTacCode != null)
				yaccAnalysis.appendCode( appendTacCode);
			return yaccAnalysis.tacEnterPoint<=startCode?startCode:yaccAnalysis.tacEnterPoint;
		}
		return parseOK ? 0 : -1;
	}
	protected int yaccParse( final TacYacc yaccAnalysis) throws IOException{
		return 0;
	}
	public int yaccParse() throws IOException{
		sourceLineNoMap = new Hashtable();
		TacYacc	yaccAnalysis = new TacYacc( rwNameSet, this);
		initYaccDefaultGlobalVar( yaccAnalysis);
		// The pre-source result does not affect the return value; only the later steps can set -1.
		yaccParseText( yaccAnalysis, "TacPreSource", defaultPreSource,null);
		int ret = yaccParse(yaccAnalysis);
		if(!parseExtFormulaText(yaccAnalysis))
			ret = -1;
		//检查完整语句块
		try{
			yaccAnalysis.checkBlockStatmentMatch();
		}catch(Yacc.YaccErrorException e){
			ret = -1;
			Message.out.println(e.getMessage());
		}
		tacCode = yaccAnalysis.getTacCode();
		constantValue = yaccAnalysis.getConstantValue();
		globalName = yaccAnalysis.getGlobalVarName();
		tacInfo = yaccAnalysis.getTacInto();
		tacEnterPoint = yaccAnalysis.getTacEnterPoint();
		initGlobal();
		initExecute();
		return ret;
	}
	public boolean execute(){
		return execute( true);
	}
	public void run(){
		execute();
	}
	public boolean execute( boolean initLocal)
	{
		return execute( tacEnterPoint, -1, initLocal);
	}
	/**
	 * Walks back to the nearest recorded statement start. With entries at 0 and 12, pc 17 maps to
	 * the statement at 12.
	 */
	private final String getTacSource(int execPC){
		while(execPC >= 0){
			Object obj = sourceLineNoMap.get( new Integer( execPC));
			if(obj != null)
				return (String)obj;
			execPC--;
		}
		return null;
	}
	public final String getTacSource(){
		return getTacSource( pc);
	}

	private final int getUShortTacCode(){
		// Reads a big-endian signed 16-bit operand: the high byte is sign-extended and the low
		// byte masked, so bytes 0xFF,0xFE give -2. Jump offsets and local slots rely on negative
		// values.
		return ((((int)tacCode[pc++])&0xff)<<8)|(tacCode[pc++]&0xff);
	}
	private final int getShortTacCode(){
		return (short)((((int)tacCode[pc++])&0xff)<<8)|(tacCode[pc++]&0xff);
	}
	int pc;
	final Object[] stack;
	int topStack;
	public boolean execute( int execPC, int execEnd, boolean initLocal)
	{
		if(tacCode == null)
			return false;
		if(initLocal)
			initExecute();
		int opcode, localIndex, constIndex, index, i;
		int topStack0 = topStack;
		if( execEnd < 0)
			execEnd = tacCode.length;
		Object obj0, obj1, obj2;
		Object[] args;
		Class cls;
		boolean succeed = false;
		String s;
		try{
			pc = execPC;
			// A negative pc (the -1 return sentinel) also ends the loop.
			for( ;(pc < execEnd)&&(pc>=0);)
			{
				final int startPC = pc;
				opcode = tacCode[pc++] & 0xFF;
				switch( opcode){
				case 1:
					constIndex = getShortTacCode();
					stack[topStack++] = constantValue[ constIndex];
					break;
				case 2:
					index = getShortTacCode();
					stack[topStack++] = globalValue[index];
					break;
				case 3:
					localIndex = getShortTacCode();
					stack[topStack++] = stack[bp+(short)localIndex];
					break;
				case 4:
					index = getShortTacCode();
					obj0 = globalValue[index];
					globalValue[index] = stack[--topStack];
					onStoreGlobalValue(index,obj0);
					break;
				case 5:
					localIndex = getShortTacCode();
					stack[bp+(short)localIndex] = stack[--topStack];
					break;
				case 6:
					stack[topStack] = stack[topStack-1];
					topStack++;
					break;
				case 7:
					localIndex = tacCode[pc++]&0xff;
					index = getShortTacCode();
					stack[topStack++] = executeGetMethod( localIndex, constantValue[ index]);
					break;
				case 8:
					localIndex = tacCode[pc++]&0xff;
					index = getShortTacCode();
					executeSetMethod( localIndex, constantValue[ index], stack[--topStack]);
					break;
				// Operands are pushed as new value, array, then index, and popped in reverse.
				case 10:
					obj0 = stack[--topStack];//索引值
					obj1 = stack[--topStack];//对象值
					obj2 = stack[--topStack];//新值
					setArrayElement( obj1, ((Number)obj0).intValue(), obj2);
					break;
				case 9:
					obj0 = stack[--topStack];//索引值
					obj1 = stack[--topStack];//对象值
					if(obj0==null || obj1==null)
						stack[topStack++] = null;
					else{
						stack[topStack++] = getArrayElement( obj1, ((Number)obj0).intValue());
					}
					break;
				case 11:
					obj0 = stack[topStack-1];//对象值
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					if(obj0==null)
						stack[topStack-1] = null;
					else{
						cls = obj0.getClass();
						Field f = cls.getField( s);
						stack[topStack-1] = f.get( obj0);
					}
					break;
				case 12:
					obj0 = stack[--topStack];//对象值
					obj1 = stack[--topStack];//新值
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					if(obj0!=null){
						cls = obj0.getClass();
						Field f = cls.getField( s);
						f.set( obj0,obj1);
					}
					break;
				case 13:
					localIndex = getShortTacCode();
					constIndex = getShortTacCode();
					s = (String)constantValue[ constIndex];
					cls = (Class)constantValue[ localIndex];
					Field sf = cls.getField( s);
					stack[topStack++] = sf.get( null);
					break;
				case 14:
					obj0 = stack[--topStack];
					localIndex = getShortTacCode();
					constIndex = getShortTacCode();
					s = (String)constantValue[ constIndex];
					cls = (Class)constantValue[ localIndex];
					Field ssf = cls.getField( s);
					ssf.set( null, obj0);
					break;
				// Expression statement. In item-voucher state the value fills "rmb" if it is still
				// unset, with null becoming 0, unless the previous store went to a mapped item
				// field; that case only re-arms the default.
				case 15:
					processExprValue(exprValue = stack[--topStack]);
					if(stateInPrepareVoucher==2 && prepareVoucher != null){
						if(defaultAsRmbExprOnPrepareVoucherItem){
							if(prepareVoucher.getIVoucherField("rmb")==null)
								prepareVoucher.setIVoucherField("rmb", exprValue==null?new BigDecimal(0):exprValue);
						}else
							defaultAsRmbExprOnPrepareVoucherItem=true;
					}
					break;
				// Jump offsets are relative to the start of the jump instruction, not to the byte
				// after its operand.
				case 16:
					index = getShortTacCode();
					pc = startPC+index;
					break;
				// Jumps when the condition is false or null; opcode 17 jumps only on a non-null
				// true.
				case 18:
					index = getShortTacCode();
					obj0 = stack[--topStack];
					if(obj0==null || !((Boolean)obj0).booleanValue())
						pc = startPC+index;
					break;
				case 17:
					index = getShortTacCode();
					obj0 = stack[--topStack];
					if(obj0!=null && ((Boolean)obj0).booleanValue())
						pc = startPC+index;
					break;
				// Frame entry: saves the caller's bp at the new bp and reserves localIndex slots
				// above it. Locals are bp+offset; negative offsets reach arguments, and bp-1 holds
				// the return pc.
				case 26:
					localIndex = getShortTacCode();
					stack[topStack] = new Integer(bp);
					bp = topStack;
					topStack += 1+localIndex;
					break;
				// Frame exit: restores topStack to the entry height, so the finally check in
				// execute sees no imbalance after a procedure call.
				case 27:
					topStack = bp;
					pc = ((Integer)stack[bp-1]).intValue();
					bp = ((Integer)stack[bp]).intValue();
					break;
				case 34:
				case 33:
					stack[topStack-1] = tacOp1(opcode, stack[topStack-1]);
					break;
				case 31:
					return true;
				// Only a Throwable is thrown; any other value is just discarded. A thrown value
				// makes execute return false.
				case 36:
					obj0 = stack[--topStack];
					if((obj0 instanceof Throwable))
						throw (Throwable)obj0;
					break;
				// A null receiver still consumes its arguments and yields null, so the stack stays
				// balanced.
				case 37:
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					localIndex = tacCode[pc++]&0xff;
					obj0 = stack[--topStack];
					if(obj0==null){
						topStack -= localIndex;
						stack[topStack++] = null;
						break;
					}
					cls = obj0.getClass();
					args = new Object[ localIndex];
					// Arguments are popped in reverse so args[0] is the first one pushed.
					for(i=0; i<localIndex; i++)
						args[localIndex-i-1] = stack[--topStack];
					stack[topStack++] = invokeJava(cls,s,obj0,args);
					break;
				case 38:
					constIndex = getShortTacCode();
					localIndex = getShortTacCode();
					s = (String)constantValue[ localIndex];
					localIndex = tacCode[pc++]&0xff;
					cls = (Class)constantValue[ constIndex];
					args = new Object[ localIndex];
					for(i=0; i<localIndex; i++)
						args[localIndex-i-1] = stack[--topStack];
					stack[topStack++] = invokeJava(cls,s,null,args);
					break;
				case 39:
					constIndex = getShortTacCode();
					localIndex = tacCode[pc++]&0xff;
					cls = (Class)constantValue[ constIndex];
					args = new Object[ localIndex];
					for(i=0; i<localIndex; i++)
						args[localIndex-i-1] = stack[--topStack];
					stack[topStack++] = newJavaObject(cls,args);
					break;
				case 40:
					constIndex = getShortTacCode();
					localIndex = tacCode[pc++]&0xff;
					cls = (Class)constantValue[ constIndex];
					int[] dims = new int[ localIndex];
					for(i=0; i<localIndex; i++)
						dims[localIndex-i-1] = ((Number)stack[--topStack]).intValue();
					// A single dimension uses the int overload; zero dimensions yields null.
					if( localIndex == 1)
						stack[topStack++] = Array.newInstance( cls, dims[0]);
					else if( localIndex <= 0)
						stack[topStack++] = null;
					else
						stack[topStack++] = Array.newInstance( cls, dims);
					break;
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 48:
				case 49:
				case 50:
				case 51:
				case 54:
				case 55:
				case 56:
					obj0 = stack[topStack-2];
					obj1 = stack[topStack-1];
					obj2 = tacOp2(opcode, obj0, obj1);
					// Replaces the two operands with the result: after the decrement, topStack-1
					// is the slot of the left operand.
					stack[--topStack-1] = obj2;
					break;
				default:
					throw new TacErrorException("无效指令:"+Integer.toHexString(opcode));
				}
			}
		}catch(Throwable e){
			if(MainApp.isDebug){
				e.printStackTrace();
				e.printStackTrace(Message.out);
			}
			Message.out.println("Tac execute error on pc="+pc+':'+e);
			s = getTacSource(pc);
			if(s != null){
				Message.out.println("source "+s);
			}
			return succeed;
		}finally{
			if(topStack0!=topStack){
				Message.out.println("topStack="+topStack+"!=topStack0="+topStack0
				+"?:"+this.getTacSource(execPC)
				+this.getTacSource(pc));
			}
			topStack = topStack0;//抛弃临时堆栈
		}
		succeed = true;
		return true;
	}

	public Dictionary getTacInfo()
	{
		return tacInfo;
	}
	public boolean isProc( String method, int paramCount)
	{
		if( tacInfo != null &&
			tacInfo.get( "enter." + method + '#' + paramCount) instanceof Integer)
			return true;
		return false;
	}
	public Object callProc( String method, Object retValue, Object[] params)
	{
		return callProc( method, true, retValue, params);
	}
	public Object callProc( String method, Object[] params)
	{
		return callProc( method, false, null, params);
	}
	public Object callProc( String method, boolean isRetProc, Object retValue, Object[] params)
	{
		int index;
		// The global named after the procedure holds its return value, which is read back after
		// the call.
		if(( index = findGlobalIndex( method)) < 0)
			return retValue;
		//保存执行现场
		int pc0, topStack0,bp0;
		// pc, topStack and bp are snapshotted and restored in finally, so a procedure can be
		// called while another execution is suspended in a Java call.
		synchronized( this){
			pc0 = pc;
			topStack0 = topStack;
			bp0 = bp;
		}
		try{
			if( tacInfo == null)
				return retValue;
			// Tries entry points from params.length down to 0, so surplus arguments are dropped.
			// With 3 params and only "#2" defined, the first 2 are pushed.
			int paramCount = params == null ? 0 : params.length;
			Object obj = null;
			while( paramCount >= 0)
				if(( obj = tacInfo.get( "enter." + method + '#' + paramCount))instanceof Integer)
					break;
				else
					paramCount--;
			if( paramCount < 0)
				return retValue;
			if( isRetProc) //改变返回值变量
				globalValue[index] = retValue;
			for( int i = 0; i < paramCount; i++)
				stack[topStack++] = params[i];
			// Return-address slot: the matching return loads -1 into pc, which ends the execute
			// loop.
			stack[topStack++] = new Integer( -1);

			execute( ((Integer)obj).intValue(), -1, false);
		}finally{//恢复执行现场
			synchronized( this){
					pc = pc0;
				topStack = topStack0;
				bp = bp0;
			}
		}
		return globalValue[index];
	}
	protected void onStoreGlobalValue(int globalIndex,Object obj0){
		if(stateInPrepareVoucher < 1 || stateInPrepareVoucher > 2
				|| prepareVoucher == null)
			return;//不生成凭证,忽略
		String s = globalName[globalIndex];
		Hashtable ht = stateInPrepareVoucher == 1 ? hvoucherFlddisplaynameFldnameMap
				: ivoucherFlddisplaynameFldnameMap;
		if(ht == null)
			return;
		// A '$' prefix names a field directly and is accepted only if it is a mapped field name;
		// other names are display names mapped to field names.
		if(s.charAt(0) == '$'){
			s = s.substring(1);
			if(!ht.containsValue(s))
				s = null;
		}else
			s = (String)ht.get(s);
		if(s == null)
			return;
		if(stateInPrepareVoucher == 1)
			prepareVoucher.setHVoucherField(s,globalValue[globalIndex]);
		else{
			// Stops the value of this assignment statement from also being taken as "rmb" by the
			// next expression statement.
			defaultAsRmbExprOnPrepareVoucherItem = false;
			prepareVoucher.setIVoucherField(s,globalValue[globalIndex]);
		}

	}
	protected Object exprValue;
	public PrepareVoucher prepareVoucher;
	public int stateInPrepareVoucher;
	private Hashtable hvoucherFlddisplaynameFldnameMap;
	private Hashtable ivoucherFlddisplaynameFldnameMap;


	protected static Object tacOp1(int opType, Object obj) throws TacErrorException, InvocationTargetException, IllegalAccessException
	{
		// Logical not treats null as false, so null yields TRUE.
		if( opType == 34)
			return obj != null && (( Boolean)obj).booleanValue() ? Boolean.FALSE : Boolean.TRUE;
		// Negation of a non-number or null yields null.
		if( opType == 33 && obj != null && obj instanceof Number)
			return valueNegative( ( Number)obj);
		return null;
	}
	public static int valueSignnum( Number numVal)
	{
		if( numVal == null)
			return 0;
		if( numVal instanceof java.math.BigInteger)
			return (( java.math.BigInteger)numVal).signum();
		if( numVal instanceof java.math.BigDecimal)
			return (( java.math.BigDecimal)numVal).signum();
		if( numVal instanceof Long){
			long longVal = numVal.longValue();
			return longVal > 0L ? 1 : longVal < 0L ? -1 : 0;
		}
		if( numVal instanceof Double || numVal instanceof Float){
			double doubleVal = numVal.doubleValue();
			return doubleVal > 0.0d ? 1 : doubleVal < 0.0d ? -1 : 0;
		}
		// Byte, Short and Integer fall through to the int comparison.
		int intVal = numVal.intValue();
		return intVal > 0 ? 1 : intVal < 0 ? -1 : 0;
	}
	public static Number valueNegative( Number numVal)
	{
		if( numVal == null)
			return null;
		if( numVal instanceof java.math.BigInteger)
			return (( java.math.BigInteger)numVal).negate();
		if( numVal instanceof java.math.BigDecimal)
			return (( java.math.BigDecimal)numVal).negate();
		if( numVal instanceof Long)
			return new Long( -numVal.longValue());
		if( numVal instanceof Double)
			return new Double( -numVal.doubleValue());
		if( numVal instanceof Float)
			return new Float( -numVal.floatValue());
		return new Integer( -numVal.intValue());
	}
	public static Number valueAdd( Number numVal1, Number numVal2, Class cls)
	{
		numVal1 = Type.toNumber( numVal1, cls);
		numVal2 = Type.toNumber( numVal2, cls);
		// Byte and Short sums are widened to Integer and Float sums to Double; an unlisted class
		// yields null.
		if( cls == Integer.class || cls == Byte.class || cls == Short.class)
			return new Integer( numVal1.intValue() + numVal2.intValue());
		if( cls == Long.class)
			return new Long( numVal1.longValue() + numVal2.longValue());
		if( cls == Double.class || cls == Float.class)
			return new Double( numVal1.doubleValue() + numVal2.doubleValue());
		if( cls == BigInteger.class)
			return (( BigInteger)numVal1).add( ( BigInteger)numVal2);
		if( cls == BigDecimal.class)
			return (( BigDecimal)numVal1).add( ( BigDecimal)numVal2);
		return null;
	}
}
