/*
 * Collects sign-up details on a form, checks them locally, and sends the phone number, password
 * and email to the server DES-encrypted, using background tasks. Tapping the send-code button
 * checks and encrypts the phone number, then starts a task. When that task succeeds, a 60-second
 * countdown runs on the button, driven by a Timer that feeds a main-thread Handler. Tapping
 * register runs isReady, encrypts the fields and starts the register task. On success it marks
 * every stored user as logged out, saves the new user as logged in and opens MainActivity.
 * onDestroy cancels unfinished tasks, dismisses the dialog and stops the timer.
 */
package com.telnenix.yzweike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.DES;
import com.telnenix.yzweike.utils.IdentifyCode;
import com.telnenix.yzweike.utils.Utils;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private Button btnSendCode, register,back;
	private EditText input_dn, input_username, input_password, input_code ,input_password2 , input_email;// 手机号输入框

	private TextView title ,nextone;
	private DialogManager dm = new DialogManager();
	private String username, password, dn, en_dn,  code,email;
	 private Timer timer;
	/**
	 * Each field holds the most recent task of its kind so onClick can refuse a second start and
	 * onDestroy can cancel it.
	 */
	private SimpleTask<Result> getMsgCodeTask, registerTask;
	private CustomerLoadingDialog loading;
	/**
	 * Seconds left on the countdown; the Timer thread posts and decrements it, and the Handler
	 * shows it on the button.
	 */
	int jishi=60;
	private ImageView mshow_identify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("注册新用户");
		mshow_identify=(ImageView)findViewById(R.id.show_identify);
		// IdentifyCode is a shared instance; the nextone tap asks it for a fresh bitmap the same
		// way.
		mshow_identify.setImageBitmap(IdentifyCode.getInstance().createBitmap());
		nextone=(TextView)findViewById(R.id.nextone);
		nextone.setOnClickListener(this);
		input_password2=(EditText)findViewById(R.id.pass2);
		input_code=(EditText)findViewById(R.id.input_code);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		input_username = (EditText) findViewById(R.id.input_username);
		input_password = (EditText) findViewById(R.id.pass);
		input_dn = (EditText) findViewById(R.id.input_phone);
		input_email=(EditText) findViewById(R.id.input_emall);
		btnSendCode = (Button) findViewById(R.id.btnSendCode);
		btnSendCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			if(isReady()){
				try {
					en_dn = DES.encryptDES(dn, DES.key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String en_password = DES.encryptDES(password, DES.key);
					String en_email=DES.encryptDES(email, DES.key);
					// A new task is built only when none exists or the last one has finished, so
					// taps while a request is running are ignored.
					if (registerTask == null || registerTask.getStatus() == AsyncTask.Status.FINISHED) {
						registerTask = getregisterTask(username,en_password,en_dn,code,en_email);
						registerTask.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btnSendCode:
			dn = input_dn.getText().toString();
			if(!Utils.checkMobileNumber(dn)){
				Toast.makeText(context, "手机号码不正确！", Toast.LENGTH_LONG).show();
			}else{
			try {
				en_dn = DES.encryptDES(dn, DES.key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same guard as for registration: only one code request runs at a time.
			if (getMsgCodeTask == null || getMsgCodeTask.getStatus() == AsyncTask.Status.FINISHED) {
				getMsgCodeTask = getMsgCodeTask(en_dn);
				getMsgCodeTask.execute();
			}
			}
			break;
		case R.id.nextone:
			mshow_identify.setImageBitmap(IdentifyCode.getInstance().createBitmap());
			break;
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the counter and button state, then schedules a tick at once and every 1000 ms. Each
	 * tick posts the current value and then decrements it, so with time 60 the Handler receives
	 * 60, 59, … down to 0. Every call creates a new Timer and replaces the field.
	 */
	public void getMsgCode(boolean isenable, int time) {
		jishi=time;
		btnSendCode.setEnabled(isenable);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(jishi--);
			}
		}, 0, 1000);
	}
	/**
	 * The Timer runs on a background thread, and views may only be changed on the main thread, so
	 * ticks pass through this Handler. At 0 it restores the button and cancels the timer, which
	 * stops the count before it goes negative.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				btnSendCode.setEnabled(true);
				btnSendCode.setText("发送验证码");
				timer.cancel();
			} else {
				btnSendCode.setText(msg.what + "s");
			}
		};
	};

	private SimpleTask<Result> getMsgCodeTask(final String dn) {
		SimpleTask<Result> getMsgCodeTask = new SimpleTask<Result>() {
			@Override
			protected void onPreExecute() {
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground() {
				return Api.getInstance(context).getMsgCode(dn);
			}

			@Override
			protected void onPostExecute(Result result) {
				if (loading != null) {
					loading.dismiss();
				}
				// A null result shows nothing. The countdown starts only when checkResult passes
				// and code is 0. Code -1 only shows desc, and any other code that passes the check
				// shows nothing.
				if (result != null) {
					if (result.checkResult()) {
						if (result.code == 0) {
							getMsgCode(false, 60);
							Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
						} else if (result.code == -1) {
							Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return getMsgCodeTask;
	}
	private SimpleTask<Result> getregisterTask(final String username,final String password,final String dn,final String code,final String email) {
		SimpleTask<Result> registerTtask = new SimpleTask<Result>() {
			@Override
			protected void onPreExecute() {
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground() {
				return Api.getInstance(context).register(username,password, dn, code, email);
			}

			@Override
			protected void onPostExecute(Result result) {
				if (loading != null) {
					loading.dismiss();
				}
				if (result != null) {
					if (result.checkResult()) {
						// Every stored user is set to islogin 0 and updated first, so the new user
						// saved below is the only one flagged as logged in.
						ArrayList<UserModel> old_user = WeikeApplication.getAllLastUser();
						if (old_user != null && old_user.size() > 0) {
							for (int i = 0; i < old_user.size(); i++) {
								old_user.get(i).islogin = 0;
								WeikeApplication.db.update(old_user.get(i));
							}
						}
						UserModel user = UserModel.create(result.data);
						// Any stored record with the same id is removed before the save, so the
						// user is not stored twice.
						WeikeApplication.delSameUser(user.id);
						user.islogin = 1;
						WeikeApplication.db.save(user);
						 startActivity(new Intent(context,MainActivity.class));
					} else {
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return registerTtask;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only unfinished tasks are cancelled; a finished task has already run onPostExecute.
		if (getMsgCodeTask != null && getMsgCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			getMsgCodeTask.cancel(true);
		}
		if (registerTask != null && registerTask.getStatus() != AsyncTask.Status.FINISHED) {
			registerTask.cancel(true);
		}
		// A cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
		 if (timer != null) {
			 timer.cancel();
		 }
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing a single toast: code
	 * present and exactly 6 characters, phone valid, username non-empty, password at least 6
	 * characters, confirmation equal, email valid. Along the way it fills code, dn, username,
	 * password and email, which onClick then encrypts.
	 */
	private boolean isReady() {
		boolean result = false;
		code = input_code.getText().toString();
		if ("".equals(code) || code == null) {
			Toast.makeText(context, "请输入验证码！", Toast.LENGTH_LONG).show();
		} else {
			if(code.length()!=6){
				Toast.makeText(context, "验证码不正确！", Toast.LENGTH_LONG).show();
			}else{
				dn = input_dn.getText().toString();
				if(!Utils.checkMobileNumber(dn)){
					Toast.makeText(context, "手机号码不正确！", Toast.LENGTH_LONG).show();
				}else{
					username = input_username.getText().toString();
					if ("".equals(username)) {
						Toast.makeText(context, "用户名不能为空！", Toast.LENGTH_LONG).show();
					} else {
						password = input_password.getText().toString();
						if ("".equals(password)) {
							Toast.makeText(context, "密码不能为空！", Toast.LENGTH_LONG).show();
						} else {
							// For example, a 5-character password is rejected here, while a
							// 6-character one goes on to the confirmation check.
							if(!"".equals(password)&&password.length()<6){
								Toast.makeText(context, "密码长度不能小于6！", Toast.LENGTH_LONG).show();
							}else{
								String password2 = input_password2.getText().toString();
								if("".equals(password2)||!password2.equals(password)){
									Toast.makeText(context, "两次输入的密码不一样！", Toast.LENGTH_LONG).show();
								}else{
									email = input_email.getText().toString();
									if(Utils.checkEmail(email)){
										result = true;
									}else{
										Toast.makeText(context, "邮箱格式不正确！", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
}
