package com.alrerel.android.utils;

/**
 * Callback interface with a single next method that reports success as a boolean.
 */
public interface IFind<T> {

	/**
	 * 指向下一行
	 * @param current 下一行元素
	 * @return 返回是否指向成功
	 */
	public boolean next(T current);
}
