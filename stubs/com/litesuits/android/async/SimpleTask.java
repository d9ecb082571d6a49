// Stand-in for lite-android's SimpleTask: an AsyncTask whose work method takes no parameters.
package com.litesuits.android.async;

public abstract class SimpleTask<T> extends AsyncTask<Object, Object, T> {

	protected abstract T doInBackground();

	@Override
	protected final T doInBackground(Object... params) {
		return doInBackground();
	}
}
