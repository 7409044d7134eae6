package melrarix.util;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Conversions between the number and date classes that table columns, print cells and
 * scripts hold their values in.
 */
public class Type
{
	/**
	 * Thrown when a value class is not one of the number classes.
	 */
	public static class TypeErrorException extends Exception
	{
		public TypeErrorException(String msg)
		{
			super(msg);
		}
	}

	// number classes from narrow to wide; a mix of two takes the wider one
	private static final Class numberClasses[] = {
		Byte.class, Short.class, Integer.class, Long.class, BigInteger.class,
		Float.class, Double.class, BigDecimal.class
	};

	private static int numberRank(Class c) throws TypeErrorException
	{
		for (int i = 0; i < numberClasses.length; i++)
			if (numberClasses[i] == c)
				return i;
		throw new TypeErrorException("不支持的数据类型:" + c.getName());
	}

	/**
	 * Class to compute a mix of two numbers in: the wider of the two; a null class (null value)
	 * takes the other one, two nulls give Integer.
	 */
	public static Class matchNumberType(Class c1, Class c2) throws TypeErrorException
	{
		if (c1 == null && c2 == null)
			return Integer.class;
		if (c1 == null)
			return numberClasses[numberRank(c2)];
		if (c2 == null)
			return numberClasses[numberRank(c1)];
		int r1 = numberRank(c1);
		int r2 = numberRank(c2);
		// long or BigInteger mixed with float/double is kept exact as BigDecimal
		if ((r1 == 3 || r1 == 4) && (r2 == 5 || r2 == 6) || (r2 == 3 || r2 == 4) && (r1 == 5 || r1 == 6))
			return BigDecimal.class;
		return numberClasses[Math.max(r1, r2)];
	}

	/**
	 * The number as a BigDecimal; null stays null. Doubles go through their decimal text.
	 */
	public static BigDecimal toBigDecimal(Number n)
	{
		if (n == null || n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof BigInteger)
			return new BigDecimal((BigInteger) n);
		if (n instanceof Double || n instanceof Float)
			return new BigDecimal(n.toString());
		return BigDecimal.valueOf(n.longValue());
	}

	/**
	 * The number as a BigDecimal rounded half up to the given scale; null stays null.
	 */
	public static BigDecimal toBigDecimal(Number n, int scale)
	{
		BigDecimal d = toBigDecimal(n);
		return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * The number converted to the given number class; null stays null, a class that is no
	 * number class (or null) leaves the value as it is.
	 */
	public static Number toNumber(Number n, Class c)
	{
		if (n == null || c == null || c.isInstance(n))
			return n;
		if (c == Integer.class)
			return new Integer(n.intValue());
		if (c == Short.class)
			return new Short(n.shortValue());
		if (c == Byte.class)
			return new Byte(n.byteValue());
		if (c == Long.class)
			return new Long(n.longValue());
		if (c == Double.class)
			return new Double(n.doubleValue());
		if (c == Float.class)
			return new Float(n.floatValue());
		if (c == BigDecimal.class)
			return toBigDecimal(n);
		if (c == BigInteger.class)
			return n instanceof BigDecimal ? ((BigDecimal) n).toBigInteger() : BigInteger.valueOf(n.longValue());
		return n;
	}

	/**
	 * The date converted to the given date class (java.sql.Date, Timestamp, Time or
	 * java.util.Date); null stays null.
	 */
	public static java.util.Date toDate(java.util.Date d, Class c)
	{
		if (d == null || c == null || d.getClass() == c)
			return d;
		if (c == java.sql.Timestamp.class)
			return new java.sql.Timestamp(d.getTime());
		if (c == java.sql.Date.class)
			return new java.sql.Date(d.getTime());
		if (c == java.sql.Time.class)
			return new java.sql.Time(d.getTime());
		if (c == java.util.Date.class)
			return new java.util.Date(d.getTime());
		return d;
	}

	/**
	 * A date (or date text "yyyy-mm-dd") as java.sql.Date; other values are returned as they are.
	 */
	public static Object toSqlDate(Object o)
	{
		if (o instanceof String)
			o = Utilities.toDate((String) o);
		if (o instanceof java.util.Date)
			return toDate((java.util.Date) o, java.sql.Date.class);
		return o;
	}

	/**
	 * A date (or date text) as java.sql.Timestamp; other values are returned as they are.
	 */
	public static Object toSqlTimestamp(Object o)
	{
		if (o instanceof String)
			o = Utilities.toDate((String) o);
		if (o instanceof java.util.Date)
			return toDate((java.util.Date) o, java.sql.Timestamp.class);
		return o;
	}

	/**
	 * The value converted to the given class where a conversion exists: numbers, dates, text
	 * to number or date, anything to String.
	 */
	public static Object toCompatibleObject(Object o, Class c)
	{
		if (o == null || c == null || c.isInstance(o))
			return o;
		if (o instanceof Number && Number.class.isAssignableFrom(c))
			return toNumber((Number) o, c);
		if (o instanceof java.util.Date && java.util.Date.class.isAssignableFrom(c))
			return toDate((java.util.Date) o, c);
		if (c == String.class)
			return o.toString();
		if (o instanceof String)
		{
			String s = ((String) o).trim();
			if (Number.class.isAssignableFrom(c))
				return s.length() == 0 ? null : toNumber(new BigDecimal(s), c);
			if (java.util.Date.class.isAssignableFrom(c))
				return s.length() == 0 ? null : toDate(Utilities.toDate(s), c);
			if (c == Boolean.class)
				return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
		}
		if (o instanceof Number && c == Boolean.class)
			return Boolean.valueOf(((Number) o).intValue() != 0);
		if (o instanceof Boolean && Number.class.isAssignableFrom(c))
			return toNumber(new Integer(((Boolean) o).booleanValue() ? 1 : 0), c);
		return o;
	}
}
