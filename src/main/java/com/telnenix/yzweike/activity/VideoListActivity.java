/*
 * Shows a two-column list of videos picked by the "pos" intent extra, and loads them page by page
 * from Api on a background SimpleTask. onCreate binds the views, reads the extras and starts the
 * first load. Reaching the bottom of the list starts the next load. Each task's onPostExecute adds
 * its page to datas, which the adapter shows, then advances page and sets isAll, which stops
 * further loads. getVideoTask holds at most one task at a time, and onDestroy cancels it and
 * closes its loading dialog.
 */
package com.telnenix.yzweike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.plattysoft.ui.GridItemClickListener;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.adapter.VideoTranAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity implements View.OnClickListener, GridItemClickListener {
    private TextView tvTitle;
    private Button back;
    private ListView listview;
    private VideoTranAdapter adapter;
    /**
     * Only title is shown. pos must be a numeric string, because the background task parses it
     * with Integer.parseInt.
     */
    private String level, school,title,pos;
    /**
     * This stays 0 when WeikeApplication.user is null. It is passed to the history query and to
     * the detail screen.
     */
    private long user_id = 0;
    /**
     * This becomes true after a failed check or after loading the list that matches
     * WeikeApplication.PHB. While it is true, scrolling starts no more loads.
     */
    private boolean isAll = false;
    /**
     * This is the next page to request. It starts at 1 and rises by one after each accepted
     * result.
     */
    private int page = 1;
    /**
     * The adapter gets this same list, so every load changes it in place and then calls
     * adapter.setData.
     */
    private List<VideoModel> datas = new ArrayList<VideoModel>();
    private DialogManager dm = new DialogManager();
    private CustomerLoadingDialog loading;
    private SimpleTask<Result> getVideoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        // initView must run first, because initParams writes the title into tvTitle.
        initView();
        initParams();
        initData();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.list);
        adapter = new VideoTranAdapter(getApplicationContext(), datas);
        adapter.setNumColumns(2);
        adapter.setOnGridClickListener(this);
        listview.setAdapter(adapter);
        // Load the next page once the list comes to rest at its last item
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // page is above 1 only after the first load has been accepted, so
                        // scrolling cannot start a second request before the first one returns.
                        if (isAll == false && page > 1) {
                            // A new task is started only when no task exists or the last one has
                            // finished, so page requests never overlap.
                            if (getVideoTask == null || getVideoTask.getStatus() == AsyncTask.Status.FINISHED) {
                                getVideoTask = getChannelVideoTask();
                                getVideoTask.execute();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initParams() {
        pos = getIntent().getStringExtra("pos");
        title = getIntent().getStringExtra("title");
        level = getIntent().getStringExtra("level");
        school = getIntent().getStringExtra("school");
        tvTitle.setText(title);
    }

    private void initData() {
        datas.clear();
        if (WeikeApplication.user != null) {
            user_id = WeikeApplication.user.id;
        }
        if (getVideoTask == null || getVideoTask.getStatus() == AsyncTask.Status.FINISHED) {
            getVideoTask = getChannelVideoTask();
            getVideoTask.execute();
        }
    }

    @Override
    public void onGridItemClicked(View v, int index, long id) {
        VideoModel video = datas.get(index);
        // A type of 0 is replaced with NOMAL_VIDEO on the stored model before the detail screen
        // opens, so the change stays for later clicks.
        if (video.video_type == 0) {
            video.video_type = WeikeApplication.NOMAL_VIDEO;
        }
        VideoDetailsActivity.actionStart(context, user_id, video.id, video.video_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private SimpleTask<Result> getChannelVideoTask() {
        SimpleTask<Result> getChannelVideoTask = new SimpleTask<Result>() {
            @Override
            protected void onPreExecute() {
                loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
                super.onPreExecute();
            }

            @Override
            protected Result doInBackground() {
                // pos -1: top videos, -3: viewing history, otherwise a channel id
                switch (Integer.parseInt(pos)) {
                    case -1:
                        // This request passes no page, so every call asks for the same 10 items.
                        return Api.getInstance(context).getTopVideoList(10);
                    case -3:
                        return Api.getInstance(context).getHistoryVideoList(user_id, page, 10);
                    case 99:
                        return Api.getInstance(context).getChannelVideoList(Long.parseLong(WeikeApplication.WKTJ), page, 10);
                    default:
                        return Api.getInstance(context).getChannelVideoList(Long.parseLong(pos), page, 10);
                }
            }

            @Override
            protected void onPostExecute(Result result) {
                if (loading != null) {
                    loading.dismiss();
                }
                // A null result only closes the dialog. page, isAll and the list stay as they
                // were, so the same page can be asked for again.
                if (result != null) {
                    if (result.checkResult()) {
                        List<VideoModel> curDatas = VideoModel.getListSelf(result.data);
                        // Only the first page replaces earlier contents; later pages are appended.
                        // For example, page 1 clears datas and adds 10 items, page becomes 2, and
                        // the next scroll to the bottom appends items 11 to 20.
                        if (page == 1) {
                            datas.clear();
                        }
                        for (VideoModel videoModel : curDatas) {
                            datas.add(videoModel);
                        }
                        page++;
                        // The top list (-1) is not paged: one load holds all of it.
                        isAll = WeikeApplication.PHB.equals(pos);
                    } else {
                        // A failed check marks the list complete, so the "no more videos" toast
                        // shows once and scrolling stops asking.
                        isAll = true;
                        Toast.makeText(context, "没有更多视频！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setData(datas);
                }
            }
        };
        return getChannelVideoTask;
    }

    @Override
    protected void onDestroy() {
        if (getVideoTask != null && getVideoTask.getStatus() != AsyncTask.Status.FINISHED) {
            getVideoTask.cancel(true);
        }
        // A cancelled task skips onPostExecute, which would close its loading dialog.
        if (loading != null) {
            loading.dismiss();
        }
        // The paging state is reset here together with cancelling the task and closing the dialog.
        isAll = false;
        page = 1;
        super.onDestroy();
    }

    /**
     * Only pos and title are put in the intent, so level and school are read as null in
     * initParams.
     */
    public static void actionStart(Context context, String pos, String title) {
        Intent intent = new Intent(context, VideoListActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
