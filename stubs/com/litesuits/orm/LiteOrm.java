// Stand-in for LiteOrm's entry point: opens a DataBase over an SQLite file of the given name.
package com.litesuits.orm;

import android.content.Context;

import com.litesuits.orm.db.DataBase;

public final class LiteOrm {
	private LiteOrm() {
	}

	public static DataBase newInstance(Context context, String name) {
		return new DataBase(context, name);
	}
}
