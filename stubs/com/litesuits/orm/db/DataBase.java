// Stand-in for LiteOrm's DataBase: stores @Table model objects in SQLite (android.database.sqlite),
// one table per class, one column per stored field, keyed by the @PrimaryKey field.
package com.litesuits.orm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBase {
	private static final String TAG = "DataBase";

	private final SQLiteOpenHelper helper;
	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

	public DataBase(Context context, String name) {
		helper = new SQLiteOpenHelper(context, name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// 表在第一次使用时创建
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized <T> ArrayList<T> queryAll(Class<T> clazz) {
		return query(new QueryBuilder(clazz));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> ArrayList<T> query(QueryBuilder qb) {
		ArrayList<T> list = new ArrayList<T>();
		TableInfo t = info(qb.getQueryClass());
		if (t == null) {
			return list;
		}
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(t.name));
		if (qb.getWhere() != null) {
			sql.append(" WHERE ").append(qb.getWhere());
			for (Object o : qb.getWhereArgs()) {
				args.add(o);
			}
		}
		if (qb.getOrderBy() != null) {
			sql.append(" ORDER BY ").append(qb.getOrderBy());
		}
		if (qb.getLimit() != null) {
			// "n" or "offset,n"; both numbers are bound
			String[] parts = qb.getLimit().split(",");
			sql.append(parts.length > 1 ? " LIMIT ?, ?" : " LIMIT ?");
			for (String p : parts) {
				args.add(Long.parseLong(p.trim()));
			}
		}
		Cursor c = rawQuery(sql.toString(), args.toArray());
		try {
			while (c.moveToNext()) {
				list.add((T) read(t, c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public synchronized long queryCount(Class<?> clazz) {
		TableInfo t = info(clazz);
		if (t == null) {
			return 0;
		}
		return DatabaseUtils.queryNumEntries(helper.getWritableDatabase(), quote(t.name));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T queryById(long id, Class<T> clazz) {
		TableInfo t = info(clazz);
		if (t == null || t.key == null) {
			return null;
		}
		Cursor c = rawQuery("SELECT * FROM " + quote(t.name) + " WHERE " + quote(t.keyColumn) + " = ?",
				new Object[] { id });
		try {
			return c.moveToFirst() ? (T) read(t, c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 主键为0时插入并把生成的主键写回对象，否则按主键替换。返回行id，失败为-1。
	 */
	public synchronized long save(Object entity) {
		TableInfo t = entity == null ? null : info(entity.getClass());
		if (t == null) {
			return -1;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = values(t, entity);
		if (t.key != null && keyOf(t, entity) == 0) {
			cv.remove(t.keyColumn);
			long id = db.insert(quote(t.name), null, cv);
			if (id != -1) {
				setKey(t, entity, id);
			}
			return id;
		}
		return db.insertWithOnConflict(quote(t.name), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized int save(Collection<?> collection) {
		if (collection == null) {
			return 0;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (Object o : collection) {
				if (save(o) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public synchronized int update(Object entity) {
		TableInfo t = entity == null ? null : info(entity.getClass());
		if (t == null || t.key == null || keyOf(t, entity) == 0) {
			return 0;
		}
		return helper.getWritableDatabase().update(quote(t.name), values(t, entity),
				quote(t.keyColumn) + " = ?", new String[] { String.valueOf(keyOf(t, entity)) });
	}

	public synchronized int delete(Object entity) {
		TableInfo t = entity == null ? null : info(entity.getClass());
		if (t == null || t.key == null) {
			return 0;
		}
		return helper.getWritableDatabase().delete(quote(t.name), quote(t.keyColumn) + " = ?",
				new String[] { String.valueOf(keyOf(t, entity)) });
	}

	public synchronized int delete(Collection<?> collection) {
		if (collection == null) {
			return 0;
		}
		int count = 0;
		for (Object o : collection) {
			count += delete(o);
		}
		return count;
	}

	public synchronized int deleteAll(Class<?> clazz) {
		TableInfo t = info(clazz);
		if (t == null) {
			return 0;
		}
		return helper.getWritableDatabase().delete(quote(t.name), null, null);
	}

	// ---- 内部实现 ----

	private static class TableInfo {
		Class<?> type;
		String name;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field key;
		String keyColumn;
	}

	/** 表信息（第一次使用时建表）；没有@Table的类返回null。 */
	private TableInfo info(Class<?> clazz) {
		TableInfo t = tables.get(clazz);
		if (t != null) {
			return t;
		}
		Table table = clazz.getAnnotation(Table.class);
		if (table == null) {
			Log.w(TAG, "not a @Table class: " + clazz.getName());
			return null;
		}
		t = new TableInfo();
		t.type = clazz;
		t.name = table.value();
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c); // 父类字段在前
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(t.name)).append(" (");
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				String type = sqlType(f.getType());
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || type == null) {
					continue;
				}
				f.setAccessible(true);
				Column col = f.getAnnotation(Column.class);
				String name = col != null ? col.value() : f.getName();
				if (!t.columns.isEmpty()) {
					sql.append(", ");
				}
				sql.append(quote(name)).append(' ');
				if (t.key == null && f.getAnnotation(PrimaryKey.class) != null) {
					t.key = f;
					t.keyColumn = name;
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(type);
				}
				t.fields.add(f);
				t.columns.add(name);
			}
		}
		sql.append(')');
		helper.getWritableDatabase().execSQL(sql.toString());
		tables.put(clazz, t);
		return t;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == long.class || type == Long.class || type == int.class || type == Integer.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	/** 查询，参数按类型绑定（支持null）。 */
	private Cursor rawQuery(String sql, final Object[] args) {
		return helper.getWritableDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				for (int i = 0; i < args.length; i++) {
					Object v = args[i];
					if (v == null) {
						query.bindNull(i + 1);
					} else if (v instanceof Boolean) {
						query.bindLong(i + 1, (Boolean) v ? 1 : 0);
					} else if (v instanceof Double || v instanceof Float) {
						query.bindDouble(i + 1, ((Number) v).doubleValue());
					} else if (v instanceof Number) {
						query.bindLong(i + 1, ((Number) v).longValue());
					} else {
						query.bindString(i + 1, v.toString());
					}
				}
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	private static ContentValues values(TableInfo t, Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (int i = 0; i < t.fields.size(); i++) {
				String col = t.columns.get(i);
				Object v = t.fields.get(i).get(entity);
				if (v == null) {
					cv.putNull(col);
				} else if (v instanceof Boolean) {
					cv.put(col, (Boolean) v ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					cv.put(col, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					cv.put(col, ((Number) v).longValue());
				} else {
					cv.put(col, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}

	private static Object read(TableInfo t, Cursor c) {
		try {
			Constructor<?> ctor = t.type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object o = ctor.newInstance();
			for (int n = 0; n < t.fields.size(); n++) {
				Field f = t.fields.get(n);
				int i = c.getColumnIndex(t.columns.get(n));
				if (i < 0) {
					continue;
				}
				Class<?> type = f.getType();
				if (c.isNull(i)) {
					if (!type.isPrimitive()) {
						f.set(o, null);
					}
				} else if (type == String.class) {
					f.set(o, c.getString(i));
				} else if (type == long.class || type == Long.class) {
					f.set(o, c.getLong(i));
				} else if (type == int.class || type == Integer.class) {
					f.set(o, c.getInt(i));
				} else if (type == short.class || type == Short.class) {
					f.set(o, c.getShort(i));
				} else if (type == byte.class || type == Byte.class) {
					f.set(o, (byte) c.getInt(i));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(o, c.getInt(i) != 0);
				} else if (type == double.class || type == Double.class) {
					f.set(o, c.getDouble(i));
				} else if (type == float.class || type == Float.class) {
					f.set(o, c.getFloat(i));
				}
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long keyOf(TableInfo t, Object entity) {
		try {
			Object v = t.key.get(entity);
			return v == null ? 0 : ((Number) v).longValue();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setKey(TableInfo t, Object entity, long id) {
		try {
			Class<?> type = t.key.getType();
			if (type == int.class || type == Integer.class) {
				t.key.set(entity, (int) id);
			} else {
				t.key.set(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
