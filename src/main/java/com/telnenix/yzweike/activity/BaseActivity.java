/*
 * Base for the app's activities: each instance registers itself with AppManager on creation, and
 * while the shared isUpdate flag is set it asks to finish immediately.
 */
package com.telnenix.yzweike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telnenix.yzweike.app.AppManager;

public class BaseActivity extends Activity {
	
	protected Context context;
	public static boolean isUpdate = false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(isUpdate){
			this.finish();
		}
		context = BaseActivity.this;
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
	}
	
	
}
