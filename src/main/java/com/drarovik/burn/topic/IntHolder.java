package com.drarovik.burn.topic;

/**
 * 针对基本类型的持有者。
 */
public class IntHolder {

	/**
	 * Public and mutable, so a callee can write a result the caller then reads.
	 */
	public int value;

	/**
	 * 创建基本类型的持有者。
	 *
	 * @param value
	 * 		初始值。
	 */
	public IntHolder(int value) {
		this.value = value;
	}

}
