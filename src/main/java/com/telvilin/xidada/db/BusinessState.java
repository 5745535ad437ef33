package com.telvilin.xidada.db;

//实体状态枚举
public enum BusinessState {
	/**
	 * Declaration order fixes the ordinals, None is 0 through Deleted is 3.
	 */
	None, // 数据没有更改状态
	Modified, // 仅仅只更改数据
	Added, // 仅新增数据
	Deleted
	// 删除数据
}
