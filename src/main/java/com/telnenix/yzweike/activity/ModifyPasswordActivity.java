/*
 * Lets the signed-in user change their password. modifyPassword reads the three fields into
 * old_pwd, new_pwd and re_pwd and checks lengths and the match locally. It then starts
 * ModifyPasswordTask, which shows the loading dialog, DES-encrypts both passwords and sends them
 * with the user id through Api. The task reports the outcome in a toast. The loading field is
 * shared by the task and onDestroy, so the dialog is closed on either path.
 */
package com.telnenix.yzweike.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.AppManager;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.utils.DES;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

/**
 * <p>
 * 功能描述:修改密码的界面
 * </p>
 */
public class ModifyPasswordActivity extends FragmentActivity implements View.OnClickListener {

	private String TAG = ModifyPasswordActivity.class.getSimpleName();

	private Context context;
	/** 旧密码 */
	private TextView input_old_passsword;
	/** 新密码 */
	private TextView input_new_password;
	/** 再次输入密码*/
	private TextView input_re_password;
	/** 确认按钮 */
	private Button btnOk;

	/**
	 * Filled by modifyPassword on the UI thread and then read by the task. The task overwrites
	 * old_pwd and new_pwd with their encrypted form.
	 */
	private String old_pwd;
	private String new_pwd;
	private String re_pwd;

	/** 加载圈 */
	private CustomerLoadingDialog loading;
	private DialogManager dm = new DialogManager();

	private ModifyPasswordTask modifyPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 将该Activity添加到容器中
		AppManager.getAppManager().addActivity(this);

		context = this;

		setContentView(R.layout.activity_modifypassword);

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		input_old_passsword = (TextView) findViewById(R.id.input_old_passsword);

		input_new_password = (TextView) findViewById(R.id.input_new_password);

		input_re_password = (TextView) findViewById(R.id.input_re_password);

		btnOk = (Button) findViewById(R.id.btnOk);

		btnOk.setOnClickListener(this);

	}

	/**
	 * 按钮的点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnOk:// 确认按钮
			modifyPassword();
			break;

		default:
			break;
		}

	}

	/** 修改密码 */
	private void modifyPassword() {
		old_pwd = input_old_passsword.getText().toString();
		new_pwd = input_new_password.getText().toString();
		re_pwd = input_re_password.getText().toString();

		// Only the first failing check is reported. For example, an old password "12345" (length
		// 5) shows only the old-password toast, even if the new ones also differ.
		if (old_pwd.length() < 6) {
			Toast.makeText(context, "原始密码不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (new_pwd.length() < 6) {
			Toast.makeText(context, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
		} else if (!new_pwd.equals(re_pwd)) {
			Toast.makeText(context, "新密码两次不一致", Toast.LENGTH_SHORT).show();
		} else {

			// 联网修改密码
			if (modifyPasswordTask != null && modifyPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
				modifyPasswordTask.cancel(true);
			}
			modifyPasswordTask = new ModifyPasswordTask();
			modifyPasswordTask.execute();
		}

	}

	@Override
	protected void onDestroy() {

		if (modifyPasswordTask != null && modifyPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
			modifyPasswordTask.cancel(true);
		}
		// A cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}

		super.onDestroy();
	}

	private class ModifyPasswordTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected void onPreExecute() {

			loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Void... params) {

			Result result = null;

			try {
				// Any exception here, including a missing WeikeApplication.user, is caught and
				// leaves result null, which onPostExecute reports as a failed change.
				String id = String.valueOf(WeikeApplication.user.id);
				old_pwd = DES.encryptDES(old_pwd, DES.key);
				new_pwd = DES.encryptDES(new_pwd, DES.key);
				result = Api.getInstance(context).modifyPassword(id, old_pwd, new_pwd);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result result) {

			// The dialog is closed before the result is examined, so it closes on success, on a
			// server error and on a null result.
			if (loading != null) {
				loading.dismiss();
			}

			if (result != null) {
				// 判断请求是否成功
				if (result.checkResult()) {// 成功

					Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();

				} else {// 失败，提示服务端提示信息

					Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
				}
			} else {// 请求未能发出或没有回应
				Toast.makeText(context, "密码修改失败", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
