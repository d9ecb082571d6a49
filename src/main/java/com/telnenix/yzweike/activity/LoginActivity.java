/*
 * Signs a user in, and also offers password recovery by email and a jump to registration. initView
 * reads the intent extras set by the two actionStart overloads. onClick validates the input,
 * encrypts the password with DES and starts at most one login task at a time. On success the task
 * marks every stored user as logged out, saves the new user as the logged-in one and routes on
 * isfromdetail. Both tasks share the loading field for their progress dialog, and onDestroy
 * cancels any unfinished task.
 */
package com.telnenix.yzweike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.DES;
import com.telnenix.yzweike.utils.Utils;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.CustomerTextDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button register_btn;
    private Button login;
    private EditText input_username;
    private EditText input_password;
    private TextView forgetpass;
    /**
     * Both task references are kept so that a second start can be refused while one runs and so
     * that onDestroy can cancel them.
     */
    private SimpleTask<Result> loginTask;
    private SimpleTask<Result> findPasswordTask;
    private DialogManager dm = new DialogManager();
    /**
     * Shared by both tasks; each onPreExecute overwrites it, so only the most recently shown
     * dialog is referenced.
     */
    private CustomerLoadingDialog loading;
    /**
     * Read from the intent, 0 when absent: 1 sends a successful login to video details, 2 to
     * search results, and any other value to MainActivity.
     */
    private int isfromdetail;
    private long user_id;
    private long video_id;
    private int video_type;
    private SearchParams searchParams = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        register_btn = (Button) findViewById(R.id.register);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        forgetpass = (TextView) findViewById(R.id.text_forget);
        forgetpass.setOnClickListener(this);
        input_username = (EditText) findViewById(R.id.input_username);
        input_password = (EditText) findViewById(R.id.input_password);
        user_id = getIntent().getLongExtra("user_id", 0);
        video_id = getIntent().getLongExtra("video_id", 0);
        video_type = getIntent().getIntExtra("video_type",0);
        isfromdetail = getIntent().getIntExtra("isfromdetail", 0);
        // Null when started through the video overload of actionStart, and the ids stay 0 when
        // started through the search overload.
        searchParams = (SearchParams) getIntent().getSerializableExtra("searchParams");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                String username = input_username.getText().toString();
                String password = input_password.getText().toString();
                try {
                    // Encryption runs before validation, and any exception from it or from
                    // starting the task is only printed, so the tap then has no visible effect.
                    String en_password = DES.encryptDES(password,DES.key);
                    // A new task is created only if none exists or the previous one has finished;
                    // taps during a running login are ignored.
                    if (isReady(username,password)&&(loginTask == null || loginTask.getStatus() == SimpleTask.Status.FINISHED)) {
                        loginTask = loginTask(username, en_password);
                        loginTask.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.text_forget://忘记密码
                TextView textView = new TextView(context);
                // The dialog hands the entered text to doAfter as content; a valid email starts a
                // recovery task under the same one-at-a-time guard, otherwise a toast is shown.
                dm.showTextDialog(textView, context, "忘记密码", "请输入您注册信息时填写的邮箱地址", new CustomerTextDialog.Builder.OnClickAfter() {
                    @Override
                    public void doAfter(Context mContext, Object content) {
                        String mail = content.toString();
                        if(Utils.checkEmail(mail)) {
                            if (findPasswordTask == null || findPasswordTask.getStatus() == AsyncTask.Status.FINISHED) {
                                findPasswordTask = findPasswordTask(mail);
                                findPasswordTask.execute();
                            }
                        }else{
                            Toast.makeText(mContext,"邮箱格式不正确！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.register://跳转到注册页面
                Intent mIntent = new Intent();
                mIntent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(mIntent);
                // Finishing here means Back from registration does not return to this screen.
                LoginActivity.this.finish();
                break;
            default:
                break;
        }
    }

    private SimpleTask<Result> loginTask(final String username, final String en_password) {
        SimpleTask<Result> logintask = new SimpleTask<Result>() {

            @Override
            protected void onPreExecute() {
                loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
                super.onPreExecute();
            }

            @Override
            protected Result doInBackground() {
                // The username goes as typed, with only the password encrypted.
                return Api.getInstance(context).login(username, en_password);
            }

            @Override
            protected void onPostExecute(Result result) {
                if(loading!=null){
                    loading.dismiss();
                }
                // A null result only closes the dialog, with no message.
                if (result != null) {
                    if (result.checkResult()) {
                        //  在登陆之前把之前已登录的用户islogin字段置为0
                        ArrayList<UserModel> old_user = WeikeApplication.getAllLastUser();
                        if (old_user != null && old_user.size() > 0) {
                            for (int i = 0; i < old_user.size(); i++) {
                                old_user.get(i).islogin = 0;
                                WeikeApplication.db.update(old_user.get(i));
                            }
                        }
                        UserModel user = UserModel.create(result.data);
                        if (user != null) {
                            // The new user gets islogin 1 and is both stored and set as
                            // WeikeApplication.user before any navigation, so the next screen can
                            // read it.
                            WeikeApplication.delSameUser(user.id);
                            user.islogin = 1;
                            WeikeApplication.db.save(user);
                            WeikeApplication.user = user;
                            // The video route passes the id of the user just signed in, not the
                            // user_id extra; for example, a start with isfromdetail 1 goes to
                            // VideoDetailsActivity with user.id, video_id and video_type.
                            if(isfromdetail==1) {
                                VideoDetailsActivity.actionStart(context,user.id, video_id,video_type);
                            }else if(isfromdetail==2){
                                SearchResultActivity.actionStart(context, searchParams);
                            }else {
                                //  跳转到MainActivity
                                startActivity(new Intent(context, MainActivity.class));
                            }
                        }
                    } else {
                        Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        return logintask;
    }
    private SimpleTask<Result> findPasswordTask(final String mail) {
        SimpleTask<Result> findPasswordtask = new SimpleTask<Result>() {

            @Override
            protected void onPreExecute() {
                loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
                super.onPreExecute();
            }

            @Override
            protected Result doInBackground() {
                return Api.getInstance(context).findPassword(mail);
            }

            @Override
            protected void onPostExecute(Result result) {
                if(loading!=null){
                    loading.dismiss();
                }
                if (result != null) {
                    // The return value of checkResult is ignored: desc is shown as a long toast
                    // whether recovery succeeded or failed.
                    result.checkResult();
                    Toast.makeText(context, result.desc, Toast.LENGTH_LONG).show();
                }
            }
        };
        return findPasswordtask;
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED) {
            loginTask.cancel(true);
        }
        if (findPasswordTask != null && findPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
            findPasswordTask.cancel(true);
        }
        // A cancelled task skips onPostExecute, which would close its loading dialog.
        if (loading != null) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The length rule comes first and rejects only non-empty usernames: 31 characters gives the
     * 30-character toast, an empty name gives the empty-name toast, and the password is checked
     * only after the name passes. Only the first failure is reported, and true is returned only if
     * all three checks pass.
     */
    private boolean isReady(String username, String password) {
        boolean ret = false;
        if (!"".equals(username) && username.length() > 30) {
            Toast.makeText(context, "用户名长度不能超过30！", Toast.LENGTH_LONG).show();
        } else if ("".equals(username)) {
            Toast.makeText(context, "用户名不能为空！", Toast.LENGTH_LONG).show();
        } else if ("".equals(password)) {
            Toast.makeText(context, "密码不能为空！", Toast.LENGTH_LONG).show();
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Starts login from a video; FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not
     * an Activity.
     */
    public static void actionStart(Context context, long user_id, long video_id, int video_type,int isfromdetail) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("video_id", video_id);
        intent.putExtra("video_type", video_type);
        intent.putExtra("isfromdetail", isfromdetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts login from a search; only searchParams and isfromdetail are set, so the id extras
     * read 0.
     */
    public static void actionStart(Context context, SearchParams searchParams,int isfromdetail) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("searchParams", searchParams);
        intent.putExtra("isfromdetail", isfromdetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
