/*
 * Tree node contract: each node exposes its parent and a set of its children.
 */
package com.alrerel.android.utils;

import java.util.Set;

/** 树节点接口 **/
public interface INode<T> {
	public Set<? extends T> getChildren();
	public T getParent();
}
