/*
 * Builds a SELECT with equality conditions taken from the columns an entity has set. It collects
 * the matching values in Parameters, in the same order as the placeholders.
 */
package com.telvilin.xidada.db;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 拼接查询语句：实体中有值的列成为 "列=?" 条件，值按顺序放在Parameters中
 */
public class WhereBuilder {
	private static final Pattern WHERE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);
	public ArrayList<String> Parameters = new ArrayList<String>();
	private StringBuilder sql;
	private boolean hasWhere;

	/** SELECT * FROM 表 WHERE a=? AND b=? */
	public WhereBuilder(EntityBase eb) {
		this("SELECT * FROM " + eb.GetOringTableSchema().GetTableName());
		AddAndCondition(eb);
	}

	public WhereBuilder(String sqlString) {
		sql = new StringBuilder(sqlString);
		// Detects an existing WHERE word so that added conditions join with AND. The word-boundary
		// match ignores names such as "somewhere".
		hasWhere = WHERE.matcher(sqlString).find();
	}

	/** 按表的列顺序加入实体中有值的列 */
	public void AddAndCondition(EntityBase eb) {
		for (ColumnInfo info : eb.GetOringTableSchema().GetAllColumnInfo()) {
			Object value = eb.GetData(info.ColumnName);
			// Unset columns are skipped, so an entity with nothing set produces no WHERE clause at
			// all.
			if (value == null)
				continue;
			sql.append(hasWhere ? " AND " : " WHERE ").append(info.ColumnName).append("=?");
			hasWhere = true;
			Parameters.add(value.toString());
		}
	}

	public String GetSQLString() {
		return sql.toString();
	}
}
