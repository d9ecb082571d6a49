/*
 * Keeps one process-wide stack of Activity objects so that AppExit can finish all of them in one
 * call. addActivity ignores null and activities already on the stack. Both methods are
 * synchronized on the single instance.
 */
package com.telnenix.yzweike.app;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用中打开的Activity的管理类（单例），退出应用时关闭全部Activity。
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	// 打开的Activity栈
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * 唯一的实例
	 */
	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public synchronized void addActivity(Activity activity) {
		// contains uses equals, so the same activity added twice is stored once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 退出应用：结束栈中所有Activity并清空栈（不结束进程）
	 */
	public synchronized void AppExit(Context context) {
		// Walks from the top down, so the newest activity is finished first; ones already
		// finishing are skipped.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references; activities opened afterwards must be added again.
		activityStack.clear();
	}
}
