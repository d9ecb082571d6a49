// Stand-in for LiteOrm's Log: hands on to android.util.Log.
package com.litesuits.android.log.orm;

public final class Log {
	private Log() {
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, String.valueOf(msg));
	}
}
