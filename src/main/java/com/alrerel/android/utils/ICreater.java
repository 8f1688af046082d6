package com.alrerel.android.utils;

/** 构造器接口 */
public interface ICreater<T> {
	/** 创建新实例 */
	public abstract T newInstance();
}
