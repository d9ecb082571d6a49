/*
 * Builds the profile tab: a header with login or edit-profile, a watch-history preview, and
 * entries for saved videos, score lookup and cache clearing, above a two-column, paged list of
 * recommended videos. onCreateView inflates the layout, and initView wires the clicks, adds the
 * history header to the list and starts the first recommendation fetch. Each onResume calls
 * initData, which fills the profile from WeikeApplication.user and fetches up to two history
 * items. The scroll listener and the recommendation task's onPostExecute share page and isAll to
 * drive paging. onDestroy cancels unfinished tasks, closes the loading dialogs and resets paging.
 */
package com.telnenix.yzweike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.ui.GridItemClickListener;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.EditMyInfoActivity;
import com.telnenix.yzweike.activity.LoginActivity;
import com.telnenix.yzweike.activity.MySaveActivity;
import com.telnenix.yzweike.activity.QueryScoresActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoListActivity;
import com.telnenix.yzweike.adapter.VideoTranAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.widget.CircularImage;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainFragment3 extends BaseFragment implements View.OnClickListener ,GridItemClickListener{
private String TAG = "MainFragment3";
	/**
	 * Stays 0 until initData finds a logged-in user; both fetch tasks read it when their
	 * background step runs, not when they are created.
	 */
	private long user_id = 0;
	/**
	 * Next recommendation page to request; starts at 1, grows by one after each successful fetch
	 * and returns to 1 in onDestroy.
	 */
	private int page = 1;
	
    private RelativeLayout record;
    private RelativeLayout mysave;
    private RelativeLayout myquery;
    private RelativeLayout myclear;
    private RelativeLayout editmyinfo;
    private RelativeLayout re_myrecord;
    private RelativeLayout record01;
    private RelativeLayout record02;
    private TextView hide;
    private Button login;
    private TextView username;
    private TextView schoolname;
    private TextView tv_record01;
    private TextView tv_record02;
	private CircularImage user_avater = null;
private ListView listview;
	
	private DialogManager dm = new DialogManager();
	private AsyncTask<?, ?, ?> clearCacheTask;
	private SimpleTask<Result> historyVedioTask;
	private SimpleTask<Result> recommentVedioTask;
	private CustomerLoadingDialog loading;
	private CustomerLoadingDialog loading2;
	private CustomerLoadingDialog loading3;
	protected ImageLoader imageLoader;
	private VideoTranAdapter adapter;
	
	private List<VideoModel> historydatas = new ArrayList<VideoModel>();
	private List<VideoModel> recommenddatas = new ArrayList<VideoModel>();
	/**
	 * Set true when a recommendation response fails checkResult, which stops scroll paging until a
	 * later fetch succeeds.
	 */
	private boolean isAll = false;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
    	super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_tabmain3);
        initView();
    }

	private void initView() {
		record = (RelativeLayout) findViewById(R.id.rl_record);
		record.setOnClickListener(this);
		mysave = (RelativeLayout) findViewById(R.id.rl_mysave);
		mysave.setOnClickListener(this);
		myclear = (RelativeLayout) findViewById(R.id.rl_myclear);
		myclear.setOnClickListener(this);
		myquery = (RelativeLayout) findViewById(R.id.rl_myqueary);
		myquery.setOnClickListener(this);
		editmyinfo = (RelativeLayout) findViewById(R.id.re_logining);
		editmyinfo.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		
		username = (TextView) findViewById(R.id.username);
		schoolname = (TextView) findViewById(R.id.schoolname);
		user_avater = (CircularImage) findViewById(R.id.user_avater_default);  
		
		listview = (ListView) findViewById(R.id.listview);
		// The adapter is built on recommenddatas itself, so the task's clear and add calls change
		// what the grid shows once setData runs.
		adapter = new VideoTranAdapter(context, recommenddatas);
		adapter.setNumColumns(2);
		adapter.setOnGridClickListener(this);
		// The header must be added before setAdapter, and it creates record01, record02 and hide,
		// which initData and the history task use later.
		setHeaderView();
		listview.setAdapter(adapter);
       
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the bottom
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// page greater than 1 means the first page, started from initView, has already
					// loaded. For example, after it succeeds page is 2, so an idle stop on the
					// last row requests page 2.
					if(!isAll && page>1){
						// A fetch that is still pending or running blocks a new one, so one page
						// is never requested twice at once.
						if(recommentVedioTask == null  || recommentVedioTask.getStatus() == SimpleTask.Status.FINISHED){
							recommentVedioTask = recommentVedioTask();
							recommentVedioTask.execute();
						}

					}

				} 
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
        	
		});
        // Loads the first recommendation page; the scroll listener only takes over once page has
        // moved past 1.
        if(recommentVedioTask == null  || recommentVedioTask.getStatus() == SimpleTask.Status.FINISHED){
			recommentVedioTask = recommentVedioTask();
			recommentVedioTask.execute();
		}
	}
	/**
	 * Runs on every resume, so returning from login or profile editing shows the current user and
	 * refreshes the history preview.
	 */
	private void initData() {
		if (WeikeApplication.user != null) {
			user_id = WeikeApplication.user.id;
			login.setVisibility(View.GONE);
			editmyinfo.setVisibility(View.VISIBLE);
			username.setText(WeikeApplication.user.user_name);
			String pic_url = WeikeApplication.user.head_url;
			ImageLoader.getInstance().displayImage(pic_url, user_avater,
					ImageUtils.options(), null);
		
			if(historyVedioTask == null || historyVedioTask.getStatus() == SimpleTask.Status.FINISHED){
				historyVedioTask = historyVedioTask();
				historyVedioTask.execute();
			}
		}else {
			login.setVisibility(View.VISIBLE);
			editmyinfo.setVisibility(View.GONE);
			user_avater.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
			// Logged out, the history header shows its empty state and its rows open nothing.
			historydatas = new ArrayList<VideoModel>();
			record01.setVisibility(View.GONE);
			record02.setVisibility(View.GONE);
			hide.setVisibility(View.VISIBLE);
		}
	}
	private void setHeaderView(){
		 LayoutInflater lif = LayoutInflater.from(context);
		 try {
			View headerView = lif.inflate(R.layout.video_headview, listview, false);
			hide = (TextView) headerView.findViewById(R.id.hide_list);
			re_myrecord = (RelativeLayout) headerView.findViewById(R.id.re_myrecord);
			record01 = (RelativeLayout) headerView.findViewById(R.id.re_record01);
			record02 = (RelativeLayout) headerView.findViewById(R.id.re_record02);
			tv_record01 = (TextView) headerView.findViewById(R.id.tv_record01);
			tv_record02 = (TextView) headerView.findViewById(R.id.tv_record02);
			listview.addHeaderView(headerView);
			record01.setOnClickListener(this);
			record02.setOnClickListener(this);
			re_myrecord.setOnClickListener(this);
			
			
		} catch (Exception e) {
		}
		 

	}
	@Override
	public void onGridItemClicked(View view, int position, long id) {
		// Every recommended item opens as NOMAL_VIDEO, whatever its model holds, and position is
		// used directly as an index into recommenddatas.
		int video_type = WeikeApplication.NOMAL_VIDEO;
		long video_id = recommenddatas.get(position).id;

		VideoDetailsActivity.actionStart(getActivity(), user_id, video_id, video_type);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			Intent loginIntent = new Intent(context , LoginActivity.class);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);
			break;
		case R.id.re_logining:
			Intent editInfoIntent = new Intent(context, EditMyInfoActivity.class);
			editInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(editInfoIntent);
			break;
			
		// Unlike re_myrecord below, this entry also checks login first; both open the full history
		// list only when the preview fetch found items.
		case R.id.rl_record:
			if(WeikeApplication.user != null){
				if(historydatas!=null && historydatas.size() > 0){
					VideoListActivity.actionStart(getActivity(), WeikeApplication.GKJL, "观看记录");
				}else{
					Toast.makeText(context, "没有记录！", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(context, "没有登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_mysave:
			if(WeikeApplication.user != null){
				Intent mysave = new Intent(context , MySaveActivity.class);
				mysave.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mysave);
			}else{
				Toast.makeText(context, "没有登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_myclear:
			// The task is kept in a field so onDestroy can cancel it if it is still running.
			clearCacheTask = new ClearCacheTask().execute();
			break;
		case R.id.rl_myqueary:
			if(WeikeApplication.user != null){
				Intent queryScores = new Intent(context , QueryScoresActivity.class);
				queryScores.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(queryScores);
			}else{
				Toast.makeText(context, "没有登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.re_myrecord:
			if(historydatas!=null && historydatas.size() > 0){
				VideoListActivity.actionStart(getActivity(), WeikeApplication.GKJL, "观看记录");
			}else{
				Toast.makeText(context, "没有记录！", Toast.LENGTH_SHORT).show();
			}
			break;
		// The two preview rows map to history indexes 0 and 1; the history task makes a row
		// visible only when the list is long enough to fill it.
		case R.id.re_record01:
			if(historydatas!=null && historydatas.size() > 0){
			VideoDetailsActivity.actionStart(getActivity(), user_id, historydatas.get(0).id, historydatas.get(0).video_type);
			}
			break;
		case R.id.re_record02:
			if(historydatas!=null && historydatas.size() > 0){
			VideoDetailsActivity.actionStart(getActivity(), user_id, historydatas.get(1).id, historydatas.get(1).video_type);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Requests only page 1 with two items, since the header previews at most two watched videos.
	 */
	private SimpleTask<Result> historyVedioTask(){
		SimpleTask<Result> historyVediotask = new SimpleTask<Result>() {

			@Override
			protected void onPreExecute() {
				loading2 = dm
						.showLoadingDialog(context, getResources()
								.getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground() {
				return Api.getInstance(context).getHistoryVideoList(user_id, 1, 2);
			}
			@Override
			protected void onPostExecute(Result result) {
				if(loading2!=null){
					loading2.dismiss();
				}
				if (result != null) {
					if (result.checkResult()) {
						// When checkResult fails, historydatas keeps its earlier contents and the
						// rows below are redrawn from them.
						historydatas = VideoModel.getListSelf(result.data);
					}

					if(historydatas != null){
						int size = historydatas.size();
					  // For example, one item shows record01 with its title and hides record02 and
					  // the empty-state text; zero items show only the empty-state text.
					  if(size == 0){
						   record01.setVisibility(View.GONE);
						   record02.setVisibility(View.GONE);
						   hide.setVisibility(View.VISIBLE);
					   }else if(size == 1){
						   record01.setVisibility(View.VISIBLE);
						   record02.setVisibility(View.GONE);
						   hide.setVisibility(View.GONE);
						   tv_record01.setText(historydatas.get(0).video_title);
						   
					   }else{
						   record01.setVisibility(View.VISIBLE);
						   record02.setVisibility(View.VISIBLE);
						   hide.setVisibility(View.GONE);
						   tv_record01.setText(historydatas.get(0).video_title);
						   tv_record02.setText(historydatas.get(1).video_title);
						   
					   } 
					}
					
					
				}
			}

			
		};
		
		return historyVediotask;
		
	}
	
	
	/**
	 * Each run requests ten videos from the current page and advances page only if the response
	 * passes checkResult.
	 */
	private SimpleTask<Result> recommentVedioTask(){
		SimpleTask<Result> recommentVediotask = new SimpleTask<Result>() {

			@Override
			protected void onPreExecute() {
				loading = dm
						.showLoadingDialog(context, getResources()
								.getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground() {
				return Api.getInstance(context).getRecommendVideoList(user_id, page, 10);
			}
			@Override
			protected void onPostExecute(Result result) {
				if(loading!=null){
					loading.dismiss();
				}
				if (result != null) {
					if (result.checkResult()) {
						List<VideoModel> curDatas = VideoModel.getListSelf(result.data);
						// Page 1 replaces the list, while later pages append. For example, a first
						// result of 10 items leaves 10 rows and page 2, and the next scroll fetch
						// adds up to 10 more and moves page to 3.
						if (page == 1) {
							recommenddatas.clear();
						}
						for (VideoModel videoModel : curDatas) {
							recommenddatas.add(videoModel);
						}
						page += 1;
						isAll = false;
					} else {
						// A failed check is treated as the end of the data: paging stops and the
						// server's description is shown.
						isAll = true;
						Toast.makeText(context, result.desc,
								Toast.LENGTH_SHORT).show();
					}
					// Runs after success and after a failed check alike, handing the adapter the
					// same shared list.
					adapter.setData(recommenddatas);
				}

			}

			
		};
		
		return recommentVediotask;
		
	}
	
	 
		@Override
		public void onResume() {
			// initData runs before super.onResume, so the header reflects the current login state
			// on every return to this tab.
			initData();
			super.onResume();
		}
		
		@Override
		public void onDestroy() {
			// Only tasks that have not finished are cancelled; finished ones are left as they are.
			if (historyVedioTask != null&&historyVedioTask.getStatus() != SimpleTask.Status.FINISHED) {
				historyVedioTask.cancel(true);
			}
			if (recommentVedioTask != null&&recommentVedioTask.getStatus() !=SimpleTask.Status.FINISHED) {
				recommentVedioTask.cancel(true);
			}
			if (clearCacheTask != null&&clearCacheTask.getStatus() !=SimpleTask.Status.FINISHED) {
				clearCacheTask.cancel(true);
			}
			// Cancelled tasks skip onPostExecute, which would close their loading dialogs.
			for (CustomerLoadingDialog dialog : new CustomerLoadingDialog[] { loading, loading2, loading3 }) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			// Paging state goes back to its starting values.
			isAll = false;
			page = 1;
			super.onDestroy();
		}
		
		/**
		 * Clears the image loader's disc and memory caches and the app cache directory off the
		 * main thread, with loading3 shown as a dialog until it is done.
		 */
		private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
			@Override
			protected void onPreExecute() {
				loading3 = dm
						.showLoadingDialog(context, getResources()
								.getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				imageLoader = ImageLoader.getInstance();
				// image loader 的缓存
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				// 清除应用内缓存
				File cacheDir = context.getCacheDir();
				if (cacheDir != null && cacheDir.exists()) {
					// Each top-level entry goes to deleteFilesByDirectory. A plain file there is
					// deleted by its else branch, while a directory is emptied recursively but the
					// directory itself remains.
					for (File item : cacheDir.listFiles()) {
						deleteFilesByDirectory(item);
					}
				}

				try {
					// The fixed one-second pause keeps the loading dialog up for at least that
					// long, even when there is little to delete.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Always reports true, so onPostExecute never distinguishes success from failure.
				return true;
			}

			private void deleteFilesByDirectory(File directory) {
				if (directory != null && directory.exists() && directory.isDirectory()) {
					for (File item : directory.listFiles()) {
						if (item.isDirectory()) {
							deleteFilesByDirectory(item);
						} else {
							item.delete();
						}
					}
				} else if (directory != null && directory.exists()) {
					directory.delete();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(loading3!=null){
					loading3.dismiss();
				}
				super.onPostExecute(result);
				// The completion toast appears whenever the task finishes without being cancelled.
				Toast.makeText(context, "清空缓存完毕", Toast.LENGTH_SHORT).show();
			}
		}

	
   
}
