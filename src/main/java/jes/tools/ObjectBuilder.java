package jes.tools;

/**
 * Factory callback; each call is expected to return a new object.
 */
public interface ObjectBuilder<T> {
	/**
	 * 获取新对象
	 * @return 新对象
	 */
	public T getObject();
}
