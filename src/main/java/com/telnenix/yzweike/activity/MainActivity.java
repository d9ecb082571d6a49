/*
 * Main screen with three tabs that swap fragments into one frame, plus an app-update check that
 * runs on resume. onCreate registers the activity with AppManager, builds the three fragments once
 * and shows the first. Each onResume starts a version check while isupdatenow is still true, and
 * the check's result decides whether to prompt for an update. A forced update sets
 * BaseActivity.isUpdate, after which tab clicks only re-run the check instead of switching tabs.
 * The back key goes through a press-twice-to-exit rule, and onDestroy cancels any check still in
 * flight.
 */
package com.telnenix.yzweike.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.AppManager;
import com.telnenix.yzweike.fragment.MainFragment1;
import com.telnenix.yzweike.fragment.MainFragment2;
import com.telnenix.yzweike.fragment.MainFragment3;
import com.telnenix.yzweike.model.VersionInfoModel;
import com.telnenix.yzweike.utils.DownloadDialog;

import java.util.List;

/**
 * <p>
 * 功能描述:应用主界面
 * </p>
 */
public class MainActivity extends FragmentActivity {

    private String TAG = MainActivity.class.getSimpleName();

    private Context context;
    private View curView;

    private RelativeLayout[] tabs;
    private RelativeLayout tab1, tab2, tab3;

    /**
     * Holds one fragment per tab, keyed 0 to 2 to match the index passed by clickTopButton; the
     * same instances are reused on every switch.
     */
    private SparseArray<Fragment> fragments;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;
    private VersionInfoModel data = null;
    /**
     * Stays true until the user picks "later" or a forced update is found; while true, every
     * onResume runs another version check.
     */
    public boolean isupdatenow = true;
    /**
     * Kept in a field so that checkVersion can skip starting a second check while one is pending
     * or running, and so that onDestroy can cancel it.
     */
    private SimpleTask<Result> checkVersiontask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 将该Activity添加到容器中
        AppManager.getAppManager().addActivity(this);

        context = this;

        setContentView(R.layout.activity_main);

        initView();

        fragments = new SparseArray<Fragment>(3);
        fragments.put(0, new MainFragment1());
        fragments.put(1, new MainFragment2());
        fragments.put(2, new MainFragment3());

        // Tab 0 is shown first, so curView and the selected state are set to tab1 to match.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragments.get(0)).commit();
        curView = tab1;
        tab1.setSelected(true);

        // 客户端网络通讯流量的监控
        PrintTraffic();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        tab1 = (RelativeLayout) findViewById(R.id.tab1);
        tab2 = (RelativeLayout) findViewById(R.id.tab2);
        tab3 = (RelativeLayout) findViewById(R.id.tab3);

        tab1.setOnClickListener(onClickListener);
        tab2.setOnClickListener(onClickListener);
        tab3.setOnClickListener(onClickListener);

        tabs = new RelativeLayout[]{tab1, tab2, tab3};
    }

    @Override
    protected void onResume() {

        if (isupdatenow) {
            checkVersion();
        }

        super.onResume();
    }

    private void checkVersion() {
        // A new task is created only when none exists or the last one has FINISHED. A pending or
        // running check is left alone, so repeated resumes or tab clicks never run two checks at
        // once.
        if (checkVersiontask == null || checkVersiontask.getStatus() == AsyncTask.Status.FINISHED) {
            checkVersiontask = checkVersiontask();
            checkVersiontask.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super.onKeyDown is never called, so the activity's default key handling is bypassed for
        // every key, and the back key reaches exiting only through exitApp.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK://返回键
                exitApp();
                break;
        }
        return false;
    }

    /**
     * 退出应用
     */
    public void exitApp() {

        // Two back presses within 2000 ms exit the app. For example, a press at t=10000 with
        // exitTime 0 gives 10000 > 2000, so the toast shows and exitTime becomes 10000. A press at
        // t=11500 gives 1500, so AppExit runs; a press at t=12500 instead gives 2500 and shows the
        // toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(context, getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(MainActivity.this);
        }
    }

    /**
     * 标签按钮的点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tab1:
                    clickTopButton(v, 0);
                    break;
                case R.id.tab2:
                    clickTopButton(v, 1);
                    break;
                case R.id.tab3:
                    clickTopButton(v, 2);
                    break;
            }
        }
    };

    /**
     * Switches to the fragment at index. While BaseActivity.isUpdate is set, the tab does not
     * change and the version check runs again, which brings the update dialog back.
     */
    private void clickTopButton(View tab, int index) {

        // 可以根据该变量的值判断该应用是否强制更新，还是已经最新版本
        if (BaseActivity.isUpdate) {
            checkVersion();
        } else {
            // Tapping the tab that is already current does nothing, which avoids replacing a
            // fragment with itself.
            if (curView != tab) {
                curView = tab;

                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setSelected(false);
                }

                tab.setSelected(true);

                // replace() removes the current fragment from R.id.frame and adds the stored
                // instance for this index.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragments.get(index)).commit();
            }
        }
    }

    /**
     * 打印当前应用使用的流量
     */
    private void PrintTraffic() {
        // Stays 0 if no running process has this app's process name, and the per-UID traffic lines
        // then report UID 0.
        int uid = 0;
        //获取系统的一个服务
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        //获取到运行的应用的信息,需要使用到uid
        ApplicationInfo appinfo = getApplicationInfo();
        List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningProcess : run) {
            // Matches on process name to find this app's own process, then takes the UID from that
            // process entry.
            if (runningProcess.processName != null && runningProcess.processName.equals(appinfo.processName)) {
                //获取到当前进程的uid
                uid = runningProcess.uid;
                break;
            }
        }

        String tag = "PrintTraffic";
        Log.d(tag, "获取手机通过 2G/3G 接收的字节流量总数" + TrafficStats.getMobileRxBytes());
        Log.d(tag, "获取手机通过 2G/3G 接收的数据包总数" + TrafficStats.getMobileRxPackets());
        Log.d(tag, "获取手机通过 2G/3G 发出的字节流量总数" + TrafficStats.getMobileTxBytes());
        Log.d(tag, "获取手机通过 2G/3G 发出的数据包总数" + TrafficStats.getMobileTxPackets());
        Log.d(tag, "获取手机通过所有网络方式接收的字节流量总数(包括 wifi)" + TrafficStats.getTotalRxBytes());
        Log.d(tag, "获取手机通过所有网络方式接收的数据包总数(包括 wifi)" + TrafficStats.getTotalRxPackets());
        Log.d(tag, "获取手机通过所有网络方式发送的字节流量总数(包括 wifi)" + TrafficStats.getTotalTxBytes());
        Log.d(tag, "获取手机通过所有网络方式发送的数据包总数(包括 wifi)" + TrafficStats.getTotalTxPackets());
        Log.d(tag, "获取手机指定 UID(" + uid + ")对应的应程序用通过所有网络方式接收的字节流量总数(包括 wifi)" + TrafficStats.getUidRxBytes(uid));
        Log.d(tag, "获取手机指定 UID(" + uid + ")对应的应用程序通过所有网络方式发送的字节流量总数(包括 wifi)" + TrafficStats.getUidTxBytes(uid));

    }

    /**
     * 获取当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails, so any server version code above 0 then counts
        // as newer.
        int vercode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            vercode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return vercode;

    }

    /**
     * 校验版本
     */
    private SimpleTask<Result> checkVersiontask() {
        SimpleTask<Result> checkVersiontask = new SimpleTask<Result>() {
            @Override
            protected Result doInBackground() {
                return Api.getInstance(context).checkVersion();
            }

            @Override
            protected void onPostExecute(Result result) {
                // A null result, meaning no usable response, is dropped silently. A failed check
                // shows the server's desc text, and only a successful check goes on to compare
                // versions.
                if (result != null) {
                    if (result.checkResult()) {
                        data = VersionInfoModel.create(result.data);
                        if (data != null) {
                            // versioncode must be a decimal integer string. For example, server
                            // "12" against installed 11 shows a dialog, while "11" against 11
                            // shows nothing.
                            int versioncode = Integer.parseInt(data.versioncode);
                            if (versioncode > getVersionCode(context)) {
                                // force "1" means a forced update: the dialog gets only an update
                                // button.
                                if ("1".equals(data.force)) {
                                    BaseActivity.isUpdate = true;
                                    // Stops onResume from checking again. From here on, tab clicks
                                    // re-run the check through BaseActivity.isUpdate instead.
                                    isupdatenow = false;
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("新版本提示")
                                            .setMessage("检测到最新版本:" + data.version + "\n ")
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Marks this activity's result as OK before the
                                                    // download dialog opens with the server's download
                                                    // URL.
                                                    MainActivity.this.setResult(RESULT_OK);
                                                    DownloadDialog dialog2 = new DownloadDialog(
                                                            context, data.downloadurl);
                                                    dialog2.show();
                                                }
                                            })
                                            .show();
                                } else {
                                    new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("新版本提示")
                                            .setMessage(" 检测到最新版本:" + data.version + "\n ")
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    MainActivity.this.setResult(RESULT_OK);
                                                    DownloadDialog dialog2 = new DownloadDialog(
                                                            context, data.downloadurl);
                                                    dialog2.show();
                                                }
                                            })
                                            .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Choosing "later" stops checks on resume. If the
                                                    // dialog is closed any other way, isupdatenow stays
                                                    // true and the next resume prompts again.
                                                    isupdatenow = false;
                                                }
                                            })
                                            .show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        return checkVersiontask;
    }

    @Override
    protected void onDestroy() {

        // Cancels a check that is still pending or running, so its onPostExecute does not try to
        // show a dialog on a destroyed activity.
        if (checkVersiontask != null && checkVersiontask.getStatus() != AsyncTask.Status.FINISHED) {
            checkVersiontask.cancel(true);
        }

        super.onDestroy();
    }
}
