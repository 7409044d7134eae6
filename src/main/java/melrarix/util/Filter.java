package melrarix.util;

/**
 * Object filter test.
 */
public interface Filter {
	/**
	 * 过滤对象
	 * @param object 待过滤对象
	 * @return boolean true:Object对象能通过过滤,false:Object对象不能通过过滤
	 */
	public boolean filterAccept(Object object);
}
