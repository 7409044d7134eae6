package melrarix.util;

/**
 * Table locking for the database layer.
 */
public interface DBLock {
	/**
	 * 锁定指定表格
	 * @param tableName 待锁定表格
	 * @param updatemode 锁定模式
	 * @return 是否锁成功
	 */
	public boolean lockTable(String tableName,int updatemode);
	/**
	 * 对指定表格解除锁定
	 * @param tableName 待解除锁定表格
	 * @return 是否解锁成功
	 */
	public boolean unlockTable(String tableName);
}
