// Stand-in for lite-android's AsyncTask: onPreExecute on the calling thread, doInBackground on a
// shared thread pool, onPostExecute on the main thread (skipped once the task is cancelled).
package com.litesuits.android.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final AtomicInteger COUNT = new AtomicInteger();
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTask #" + COUNT.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled;
	private FutureTask<Result> future;

	protected void onPreExecute() {
	}

	@SuppressWarnings("unchecked")
	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		if (status != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		}
		status = Status.RUNNING;
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				Throwable error = null;
				try {
					result = get();
				} catch (CancellationException | InterruptedException e) {
					// 已取消
				} catch (ExecutionException e) {
					error = e.getCause();
				}
				final Result r = result;
				final Throwable err = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						finish(r, err);
					}
				});
			}
		};
		EXECUTOR.execute(future);
		return this;
	}

	private void finish(Result result, Throwable error) {
		status = Status.FINISHED;
		// A cancelled task just stops here. There is no onCancelled hook, unlike Android's
		// AsyncTask, which lite-android follows.
		if (cancelled) {
			return;
		}
		// A doInBackground failure is rethrown here on the main thread. Android's AsyncTask throws
		// it from the worker thread instead.
		if (error != null) {
			throw new RuntimeException("An error occurred while executing doInBackground()", error);
		}
		onPostExecute(result);
	}

	public final Status getStatus() {
		return status;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future == null || future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
