package melrarix.tac;
import com.borland.dx.dataset.DataSet;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;
import melrarix.util.Type;
import melrarix.util.Utilities;

public class Tac implements Runnable
{
	protected Object[] rwObject; //对象寄存器
	private boolean[] rwObjectAutoClose; //指示关闭对象寄存器时是否同时关闭其中的对象
	public int indexOfRwObject(Object obj)
	{
		if(rwObject != null)
			for(int i = 0; i < rwObject.length; i++)
				if(rwObject[i] == obj)
					return i;
		return -1;
	}

	public static class TacErrorException extends Exception
	{
		public TacErrorException()
		{
			super();
		}

		public TacErrorException(String message)
		{
			super(message);
		}
	}
	/**
	 * Byte and Short results come back as Integer and Float as Double. Integer and Long wrap on
	 * overflow. Any other dataType yields null.
	 */
	public static Number valueSub(Number op1, Number op2, Class dataType)
	{
		op1 = (Number) Type.toNumber(op1, dataType);
		op2 = (Number) Type.toNumber(op2, dataType);
		if(dataType == Integer.class || dataType == Byte.class || dataType == Short.class)
			return new Integer(op1.intValue() - op2.intValue());
		else if(dataType == Long.class)
			return new Long(op1.longValue() - op2.longValue());
		else if(dataType == Double.class || dataType == Float.class)
			return new Double(op1.doubleValue() - op2.doubleValue());
		else if(dataType == BigInteger.class)
			return ((BigInteger) op1).subtract((BigInteger) op2);
		else if(dataType == BigDecimal.class)
			return ((BigDecimal) op1).subtract((BigDecimal) op2);
		else
			return null;
	}
	public static Number valueMul(Number op1, Number op2, Class dataType)
	{
		op1 = (Number) Type.toNumber(op1, dataType);
		op2 = (Number) Type.toNumber(op2, dataType);
		if(dataType == Integer.class || dataType == Byte.class || dataType == Short.class)
			return new Integer(op1.intValue() * op2.intValue());
		else if(dataType == Long.class)
			return new Long(op1.longValue() * op2.longValue());
		else if(dataType == Double.class || dataType == Float.class)
			return new Double(op1.doubleValue() * op2.doubleValue());
		else if(dataType == BigInteger.class)
			return ((BigInteger) op1).multiply((BigInteger) op2);
		else if(dataType == BigDecimal.class)
			return ((BigDecimal) op1).multiply((BigDecimal) op2);
		else
			return null;
	}
	public static Number valueDiv(Number op1, Number op2, Class dataType)
	{
		// A zero divisor returns null before any conversion, so division by zero never reaches the
		// arithmetic below.
		if(valueSignnum(op2) == 0)
			return null;
		op1 = (Number) Type.toNumber(op1, dataType);
		op2 = (Number) Type.toNumber(op2, dataType);
		// Integer and Long division truncate toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
		if(dataType == Integer.class || dataType == Byte.class || dataType == Short.class)
			return new Integer(op1.intValue() / op2.intValue());
		else if(dataType == Long.class)
			return new Long(op1.longValue() / op2.longValue());
		else if(dataType == Double.class || dataType == Float.class)
			return new Double(op1.doubleValue() / op2.doubleValue());
		else if(dataType == BigInteger.class)
			return ((BigInteger) op1).divide((BigInteger) op2);
		else if(dataType == BigDecimal.class)
		{ //对于BigDecimal类型需要指定缺省的整除精度
			// Scale 8 with half-up rounding, so 1 / 3 gives 0.33333333 and 2 / 3 gives 0.66666667.
			final int defaultDecimalPrecision = 8;
			return ((BigDecimal) op1).divide((BigDecimal) op2, defaultDecimalPrecision, BigDecimal.ROUND_HALF_UP);
		}
		else
			return null;
	}

	public static Class getObjectClass(Object obj)
	{
		if(obj != null)
			return obj.getClass();
		else
			return null;
	}

	private static TacErrorException unsupportedOperationException(String operation, Object op1, Object op2)
	{
		return new Tac.TacErrorException("不支持的数据运算:Tac." + operation + "(" + op1 + "(" + getObjectClass(op1) + ")," + op2 + "(" + getObjectClass(op2) + "))");
	}
	/**
	 * Returns a bit flag, not a sign: 4 for less, 2 for greater, 1 for equal. tacOp2 tests these
	 * bits against its opcode.
	 */
	public static int valueCompare(Object op1, Object op2) throws Tac.TacErrorException
	{
		int flag = 0;
		int compareLess = 0x0004;
		int compareGreater = 0x0002;
		int compareEqual = 0x0001;
		// Also covers both null, which counts as equal.
		if(op1 == op2)
			flag = compareEqual;
		else if(op1 == null && op2 != null) //op2!=null
		{
			// Against a number, null counts as 0. Against anything else, null is less, except that
			// Boolean false equals null.
			if(op2 instanceof Number) //空值按0比较
			{
				int status = valueSignnum((Number) op2);
				if(status > 0)
					flag = compareLess;
				else if(status < 0)
					flag = compareGreater;
				else
					flag = compareEqual;
			}
			else
			{ //其它数据类型，按空值小于任何数据
				if(op2 instanceof Boolean && ((Boolean) op2).booleanValue() == false)
					flag = compareEqual; //null<false?否定 相当于等于
				else
					flag = compareLess;
			}
		}
		else if(op1 != null && op2 == null) //op1!=null && op2==null
		{
			if(op1 instanceof Number)
			{
				int status = valueSignnum((Number) op1);
				if(status > 0)
					flag = compareGreater;
				else if(status < 0)
					flag = compareLess;
				else
					flag = compareEqual;
			}
			else
			{ //其它数据类型，按空值小于任何数据
				if(op1 instanceof Boolean && ((Boolean) op1).booleanValue() == false)
					flag = compareEqual; //false>null?否定 相当于等于
				else
					flag = compareGreater;
			}
		}
		else
		{
			int compareResult;
			if(op1 instanceof String && op2 instanceof String)
			{ //字符串类型
				compareResult = ((String) op1).compareTo((String) op2);
			}
			else if(op1 instanceof java.util.Date && op2 instanceof java.util.Date)
			{ //日期时间类型
				long millis1 = ((java.util.Date) op1).getTime();
				long millis2 = ((java.util.Date) op2).getTime();
				if(millis1 < millis2)
					compareResult = -1;
				else if(millis1 > millis2)
					compareResult = 1;
				else
					compareResult = 0;
			}
			else if(op1 instanceof Boolean && op2 instanceof Boolean)
			{ //布尔类型比较操作
				if(((Boolean) op1).booleanValue() != ((Boolean) op2).booleanValue())
				{
					if(((Boolean) op1).booleanValue() == true) //true>fasle
						compareResult = 1;
					else
						compareResult = -1; //false<true
				}
				else
				{
					compareResult = 0;
				}
			}
			else
			{ //数字类型 unsigned byte until BigInteger,BigDecimal
				// A Character is compared by its char code.
				if(op1 instanceof Character)
					op1 = new Integer(((Character) op1).charValue()); //Character-->Integer
				if(op2 instanceof Character)
					op2 = new Integer(((Character) op2).charValue());
				if(op1 instanceof Number && op2 instanceof Number)
				{
					// Operands widen in this order: BigDecimal, then BigInteger, then double, then
					// long. Mixed types of any other kind throw.
					if(op1 instanceof BigDecimal
					|| op2 instanceof BigDecimal)
					{
						op1 = (BigDecimal) Type.toNumber((Number) op1, BigDecimal.class);
						op2 = (BigDecimal) Type.toNumber((Number) op2, BigDecimal.class);
						compareResult = ((BigDecimal) op1).compareTo((BigDecimal) op2);
					}
					else if(op1 instanceof BigInteger
						|| op2 instanceof BigInteger)
					{
						op1 = (BigInteger) Type.toNumber((Number) op1, BigInteger.class);
						op2 = (BigInteger) Type.toNumber((Number) op2, BigInteger.class);
						compareResult = ((BigInteger) op1).compareTo((BigInteger) op2);
					}
					else if(	op1 instanceof Double
							|| 	op2 instanceof Double
							||	op1 instanceof Float
							|| 	op2 instanceof Float)
					{
						double tmp1 = ((Number) op1).doubleValue();
						double tmp2 = ((Number) op2).doubleValue();
						// A NaN operand falls through both tests and counts as equal.
						if(tmp1 < tmp2)
							compareResult = -1;
						else if(tmp1 > tmp2)
							compareResult = 1;
						else
							compareResult = 0;
					}
					else
					{
						long tmp1 = ((Number) op1).longValue();
						long tmp2 = ((Number) op2).longValue();
						if(tmp1 < tmp2)
							compareResult = -1;
						else if(tmp1 > tmp2)
							compareResult = 1;
						else
							compareResult = 0;
					}
				}
				else
				{
					throw unsupportedOperationException("valueCompare",op1,op2);
				}
			}
			if(compareResult < 0)
				flag = compareLess;
			else if(compareResult > 0)
				flag = compareGreater;
			else
				flag = compareEqual;
		}
		return flag;
	}
	
	/**
	 * The range is inclusive at both ends. Only slots flagged for auto-close are closed, and close
	 * errors are ignored so the later slots are still cleared. Every slot in the range is nulled
	 * either way.
	 */
	public void closeRwObject(int minRwIndex,int maxRwIndex)
	{
		for(int i=minRwIndex;i<=maxRwIndex;i++){	
			if(rwObjectAutoClose[i]){				
				try{
		        	if(rwObject[i] instanceof DataSet)
		        		((DataSet)rwObject[i]).close();
		        	else if(rwObject[i] instanceof ResultSet)
		        		((ResultSet)rwObject[i]).close();
		        	else if(rwObject[i] instanceof Statement)
		        		((Statement)rwObject[i]).close();
				}catch(Exception e){
				}			
				
			}
			rwObject[i]=null;
		}
	}
	
	/**
	 * Opcodes 41..46 are masks over the valueCompare flags. 41 holds only when equal, 42 when
	 * greater, 43 when greater or equal, 44 when less, 45 when less or equal, and 46 when not
	 * equal.
	 */
	protected static Object tacOp2(int operation, Object operand1, Object operand2) throws TacErrorException, Type.TypeErrorException,
		InvocationTargetException, IllegalAccessException,
		java.lang.CloneNotSupportedException
	{
		Object retval;
		//比较运算(操作码41..46)
		if(operation >= 41 && operation <= 46)
		{
			int status = valueCompare(operand1, operand2);
			if((status & operation) == 0) //如果比较不成立返回假(false)
				retval = Boolean.FALSE;
			else
				retval = Boolean.TRUE;
		}
		else if(operand1 == null && operand2 == null)
		{ //两个操作数都为null
			return null;
		}
		else if(operand1 instanceof String || operand2 instanceof String)
		{
			//字符串运算
			if(operation == 48) //加
			{
				// A null side adds nothing to the concatenation.
				retval = (operand1 != null ? toString(operand1) : "")
					+ (operand2 != null ? toString(operand2) : "");
			}
			else
			{
				throw new TacErrorException("不支持的数据运算");
			}
		}
		else if(operand1 instanceof java.util.Date || operand2 instanceof java.util.Date)
		{
			//日期运算
			if(operand1 instanceof java.util.Date && operand2 instanceof java.util.Date)
			{
				//日期减法运算将两个日期对象相减
				if(operation == 49) //减
				{
					// Whole days between the two dates, truncated toward zero, so 36 hours gives 1
					// and -36 hours gives -1.
					retval = new Integer((int)((((java.util.Date) operand1).getTime() - ((java.util.Date)
						operand2).getTime()) / (1000 * 60 * 60 * 24)));
				}
				else
				{
					throw new TacErrorException("不支持的数据运算");
				}
			}
			else
			{
				//日期与数字运算
				if(operation == 49) //减
				{
					// Subtracting null returns the same Date object, not a copy.
					if(operand2 == null)
						retval = operand1;
					else if(operand1 != null && operand2 instanceof Number)
					{
						// The number counts as days, and any fractional part is dropped by
						// longValue.
						retval = Utilities.cloneDate((java.util.Date) operand1);
						((java.util.Date) retval).setTime(((java.util.Date) operand1).getTime() - ((Number) operand2).longValue() * 60 * 60 * 24 * 1000);
					}
					else
						throw new TacErrorException("不支持的数据运算");
				}
				else if(operation == 48) //加
				{
					// The date may be on either side of the addition, but a Date may only have a
					// number subtracted from it.
					if(operand2 instanceof Number)
					{
						retval = Utilities.cloneDate((java.util.Date) operand1);
						((java.util.Date) retval).setTime(((java.util.Date) operand1).getTime() + ((Number) operand2).longValue() * 60 * 60 * 24 * 1000);
					}
					else if(operand1 instanceof Number)
					{
						retval = Utilities.cloneDate((java.util.Date) operand2);
						((java.util.Date) retval).setTime(((java.util.Date) operand2).getTime() + ((Number) operand1).longValue() * 60 * 60 * 24 * 1000);
					}
					else
						throw new TacErrorException("不支持的数据运算");
				}
				else
					throw new TacErrorException("不支持的数据运算");
			}
		}
		else
		{
			//数字运算
			Class dataType = Type.matchNumberType(operand1 != null ? operand1.getClass() : null,
				operand2 != null ? operand2.getClass() : null);
			if(operation == 48) //加
			{
				retval = valueAdd((Number) operand1, (Number) operand2, dataType);
			}
			else if(operation == 49) //减
			{
				retval = valueSub((Number) operand1, (Number) operand2, dataType);
			}
			else if(operation == 50) //乘
			{
				retval = valueMul((Number) operand1, (Number) operand2, dataType);
			}
			else if(operation == 51) //除
			{
				retval = valueDiv((Number)operand1, (Number) operand2, dataType);
			}
			else if(operation == 54) //按位与
			{
				// Bitwise results are int, so long and BigInteger operands are truncated by
				// intValue.
				if(operand1 == null || operand2 == null)
					retval = null;
				else
					retval = new Integer(((Number) operand1).intValue() & ((Number) operand2).intValue());
			}
			else if(operation == 55) //按位或
			{
				// For OR and XOR, null acts as the identity, and the other operand is returned
				// with its own type.
				if(operand1 == null)
					retval = operand2;
				else if(operand2 == null)
					retval = operand1;
				else
					retval = new Integer(((Number) operand1).intValue() | ((Number) operand2).intValue());
			}
			else if(operation == 56) //按位异或
			{
				if(operand1 == null)
					retval = operand2;
				else if(operand2 == null)
					retval = operand1;
				else
					retval = new Integer(((Number) operand1).intValue() ^ ((Number) operand2).intValue());
			}
			else
			{
				throw new TacErrorException("不支持的数据运算");
			}
		}
		return retval;
	}
	
	/**
	 * Returns the index of the first member that fits, or -1. The first pass rejects every null
	 * argument. The second pass lets null match any non-primitive parameter, so a match without
	 * nulls always wins.
	 */
	protected static int argsMatch(Member[] methods, String name, Object[] args)
	{
		for(int t = 0; t < 2; t++)
			for(int i = 0; i < methods.length; i++)
			{
				Class parameterTypes[];
				if(methods[i] instanceof Method)
					parameterTypes = ((Method) methods[i]).getParameterTypes();
				else if(methods[i] instanceof Constructor)
					parameterTypes = ((Constructor) methods[i]).getParameterTypes();
				else
					return -1; //只能处理构造函数或方法
				// A null name skips the name check, as for constructors.
				if(name != null && methods[i].getName().equals(name) == false)
					continue;
				if(parameterTypes.length != args.length)
					continue;
				int j = 0;
				while(j < parameterTypes.length)
				{
					if(args[j] == null)
					{
						if(t == 0)
							break;
						if(parameterTypes[j].isPrimitive())
							break; //原始类型不允许为null
						else
							j++;
					}
					else
					{
						if(parameterTypes[j] == args[j].getClass())
						{
							j++;
							continue;
						}
						if(parameterTypes[j].isPrimitive())
						{
							try
							{
								// A wrapper matches only its own primitive through its TYPE field.
								// An Integer does not match a long parameter.
								Field f = args[j].getClass().getField("TYPE");
								Class c = (Class) f.get(null);
								if(c == parameterTypes[j])
								{
									j++;
									continue;
								}
							}
							catch(Exception e)
							{
							}
						}
						if(parameterTypes[j].isAssignableFrom(args[j].getClass()))
							j++;
						else
							break;
					}
				}
				if(j >= parameterTypes.length)
					return i;
			}
		return -1;
	}
	
	public static Object invokeJava(Class theClass, String method, Object instance, Object[] args) throws TacErrorException,
		InvocationTargetException, IllegalAccessException, ClassNotFoundException
	{
		//查找对应方法
		if(instance instanceof Tac)
		{
			int parameterCount = args != null ? args.length : 0;
			if(((Tac) instance).isProc(method, parameterCount))
				return ((Tac) instance).callProc(method, args);
		}
		Method[] methods = theClass.getMethods(); //取得theClass的所有公共方法
		int methodIndex = argsMatch(methods, method, args);
		if(methodIndex >= 0)
		{
			// A non-static method with no instance returns null instead of being invoked.
			if(instance != null || Modifier.isStatic(methods[methodIndex].getModifiers()) == true)
				return methods[methodIndex].invoke(instance, args);
			else
				return null;
		}
		else
		{ //在指定的类中没有找到对应的方法，构造参数类型列表用于错误提示。
			// The message lists the runtime class of each argument, with "null" for null
			// arguments.
			String pl = "(";
			if(args != null)
				for(int i = 0; i < args.length; i++)
				{
					if(i > 0)
						pl += ",";
					pl += (args[i] != null ? args[i].getClass().getName() : "null");
				}
			pl += ")";
			throw new TacErrorException(theClass.getName() + "中未找到方法:" + method + pl);
		}
	}
	
	protected static Object newJavaObject(Class theClass, Object[] args) throws TacErrorException,
		InvocationTargetException, IllegalAccessException, InstantiationException
	{
		String methodNames = "";
		for(int i = 0; i < args.length; i++)
			methodNames += (i != 0 ? "," : "") + args[i];
		if(args.length == 0)
		{ //对于无参数的构造方法直接调用newInstance
			// With no arguments, the default constructor is used.
			return theClass.newInstance();
		}
		else
		{ //对于有参数的构造方法调用指定的构造函数，普通的newInstance总是调用缺省构造函数
			Constructor[] constructors = theClass.getConstructors();
			// args must not be null, because argsMatch reads args.length.
			int methodIndex = argsMatch(constructors, null, args);
			if(methodIndex >= 0)
				return constructors[methodIndex].newInstance(args);
			else
				throw new TacErrorException(theClass.getName() + "中未找到对应的构造函数");
		}
	}
	
	public void clearResultSetBufferedValue(int index)
	{
		if(index<0)
			return;
		// The buffer for a result set is kept two registers above index. Anything other than a
		// Hashtable there is left alone.
		Object obj=getRwObject(index+2);
		if(obj==null || !(obj instanceof Hashtable))
			return;
		((Hashtable)obj).clear();
	}
	
}
