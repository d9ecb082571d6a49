// Stand-in for lite-android's Log: tags by the given object (its class name) and hands on to android.util.Log.
package com.litesuits.android.log;

public final class Log {
	private Log() {
	}

	public static int i(Object tag, String msg) {
		String t = tag instanceof String ? (String) tag : tag == null ? "null" : tag.getClass().getSimpleName();
		if (t.length() == 0) {
			t = tag.getClass().getName(); // 匿名类
		}
		return android.util.Log.i(t, String.valueOf(msg));
	}
}
