package com.alrerel.android.utils;

/**
 * Callback called with each element during iteration.
 */
public interface IForEach<T> {
	/**
	 * 遍历获得的对象
	 * 
	 * @param current
	 */
	public void loop(final T current);
}
