// Stand-in for LiteOrm's QueryBuilder: collects the table class, a WHERE clause with its bound
// values, an ORDER BY and a LIMIT for DataBase.query().
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryBuilder {
	private final Class<?> clazz;
	private String where;
	private final List<Object> whereArgs = new ArrayList<Object>();
	private String orderBy;
	private String limit;

	public QueryBuilder(Class<?> clazz) {
		this.clazz = clazz;
	}

	/** Sets the WHERE clause, whose values are bound as parameters; a second where() replaces the first. */
	public QueryBuilder where(String clause, Object[] args) {
		where = "(" + clause + ")";
		whereArgs.clear();
		if (args != null) {
			whereArgs.addAll(Arrays.asList(args));
		}
		return this;
	}

	public QueryBuilder appendOrderDescBy(String column) {
		orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
		return this;
	}

	public QueryBuilder limit(String limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getQueryClass() {
		return clazz;
	}

	public String getWhere() {
		return where;
	}

	public Object[] getWhereArgs() {
		return whereArgs.toArray();
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getLimit() {
		return limit;
	}
}
