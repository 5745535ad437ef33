/*
 * Stores a row's values by column name in a case-insensitive map, next to the table schema that
 * subclasses set. WhereBuilder reads both.
 */
package com.telvilin.xidada.db;

import java.util.Map;
import java.util.TreeMap;

/**
 * 实体基类：按列名保存数据，列的定义在_tableSchema中
 */
public class EntityBase {
	protected TableInfo _tableSchema;
	// 列名不分大小写，与SQLite一致（Select1按大写列名赋值）
	private Map<String, Object> _data = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public TableInfo GetOringTableSchema() {
		return _tableSchema;
	}

	/** 没有赋值的列返回null */
	public Object GetData(String name) {
		return _data.get(name);
	}

	public void SetData(String name, Object value) {
		_data.put(name, value);
	}
}
