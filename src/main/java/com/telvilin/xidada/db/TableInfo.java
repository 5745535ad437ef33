/*
 * Describes a table: its name and its columns in insertion order, keyed by lower-cased name.
 * Callers can get all columns, only the key columns or only the non-key ones, each as a fresh list
 * in that same order.
 */
package com.telvilin.xidada.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.LinkedHashMap;

/**
 * 表结构：表名和按添加顺序排列的列
 */
public class TableInfo {
	protected String _tableName;
	// 键为小写列名，查找不分大小写；同名再次添加只替换定义，位置不变
	private Map<String, ColumnInfo> _columns = new LinkedHashMap<String, ColumnInfo>();

	public void Add(String name, ColumnInfo info) {
		// Locale.US keeps lower-casing stable; under a Turkish default locale "ID" would
		// lower-case to a dotless i and lookups would miss.
		_columns.put(name.toLowerCase(Locale.US), info);
	}

	/** 没有该列时返回null */
	public ColumnInfo GetColumnInfoByName(String name) {
		return _columns.get(name.toLowerCase(Locale.US));
	}

	public String GetTableName() {
		return _tableName;
	}

	public List<ColumnInfo> GetAllColumnInfo() {
		// This is a copy, so changing the returned list does not alter the schema.
		return new ArrayList<ColumnInfo>(_columns.values());
	}

	/** 主键列 */
	public List<ColumnInfo> GetKeyColumnInfo() {
		return GetColumnInfo(true);
	}

	/** 非主键列 */
	public List<ColumnInfo> GetValueColumnInfo() {
		return GetColumnInfo(false);
	}

	private List<ColumnInfo> GetColumnInfo(boolean key) {
		List<ColumnInfo> list = new ArrayList<ColumnInfo>();
		for (ColumnInfo info : _columns.values()) {
			if (info.IsPrimaryKey == key)
				list.add(info);
		}
		return list;
	}
}
