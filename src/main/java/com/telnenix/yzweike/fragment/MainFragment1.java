/*
 * Home tab: shows a two-column grid of home videos and an auto-advancing advert gallery with a dot
 * indicator, each loaded by its own AsyncTask through Api. The gallery advance uses three parts
 * that share state. A Timer runs ImageTimerTask every 5 s; the task blocks while timeCondition is
 * false and otherwise posts the next position to autoGalleryHandler. onPause clears timeCondition,
 * onResume clears timeFlag, and a polling thread turns that into a wake-up. onDestroyView stops
 * the timer, the thread and both tasks.
 */
package com.telnenix.yzweike.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.litesuits.android.log.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.plattysoft.ui.GridItemClickListener;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.SearchActivity;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.adapter.HomeAdvAdapter;
import com.telnenix.yzweike.adapter.VideoAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.AdvModel;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.widget.GuideGallery;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment1 extends BaseFragment implements GridItemClickListener,View.OnClickListener{
	private String TAG = "MainFragment1";
	private VideoListTask videoListTask;
	private ListView listView;
	private List<VideoModel> datas;
	private VideoAdapter mAdapter;
	private List<AdvModel> advDatas;
	
	private CustomerLoadingDialog loading;
	LinearLayout llSearch;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_tabmain1);
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .build();
		ImageLoader.getInstance().init(config);
		initTopView();
		initView();
		initGuide();
		getUserInfo();
	}
	
	private void getUserInfo()
	{
		// Loads the first signed-in user into the shared static that onGridItemClicked reads; it
		// stays null when no row has islogin 1.
		WeikeApplication.user = WeikeApplication.getLastUser();
		if(WeikeApplication.user != null){
			Log.i(this, TAG+"_获取用户信息:"+WeikeApplication.user.user_name);
		}
	}
	
	
	
	@Override
	public void onGridItemClicked(View v, int position, long itemId) {
		// When nobody is signed in, 0 goes out as the user id; itemId from the grid listener is
		// passed on unchanged.
		long user_id = 0;
		if(WeikeApplication.user != null){
			user_id = WeikeApplication.user.id;
		}
		int video_type = WeikeApplication.NOMAL_VIDEO;
		VideoDetailsActivity.actionStart(getActivity(), user_id,itemId,video_type);
	}
	
	private void initView() {
		llSearch=(LinearLayout)findViewById(R.id.llSearch);
		llSearch.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		datas = new ArrayList<VideoModel>();
		// The adapter starts on this empty list; VideoListTask later hands it the fetched list
		// through updateData.
		mAdapter = new VideoAdapter(context,this,datas);
		listView.setAdapter(mAdapter);
		videoListTask = new VideoListTask();
		videoListTask.execute();
	}
	
	
	
	/**
	 * Index of the dot currently drawn as current; changePointView moves the highlight from this
	 * index to the new one.
	 */
	private int positon = 0;// 上一个位置
	private Thread timeThread = null;
	/**
	 * onResume sets this false; the polling thread sets it back to true once it has woken the
	 * paused timer task.
	 */
	public volatile boolean timeFlag = true;
	private boolean isExit = false;

	public ImageTimerTask timeTaks = null;
	public GuideGallery images_ga;
	int gallerypisition = 0;
	Timer autoGallery;
	private DialogManager dm = new DialogManager();
	private HomeAdvAdapter homeAdvAdapter;
	
	/**
	 * 初始化广告轮播
	 */
	private void initGuide() {
		timeTaks = new ImageTimerTask();
		// 5秒钟后开始执行这个任务，每隔5秒执行一次任务; a new view gets a new timer, as
		// onDestroyView cancels the old one
		autoGallery = new Timer();
		// The first run comes 5000 ms after scheduling, then one every 5000 ms at a fixed rate. If
		// runs fall behind while the task is blocked, Timer runs the missed ones in quick
		// succession.
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
		timeThread = new Thread() {

			public void run() {
				// Checks every 1.5 s, so a resume restarts the gallery within about 1.5 s. The
				// loop is left through the interrupt that onDestroyView sends.
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						return; // onDestroyView
					}
					// The flag is cleared only when the wake-up is sent, so a resume that comes
					// between the check and the clear is not lost.
					synchronized (timeTaks) {
						if (!timeFlag) {
							// Both the flag and notifyAll happen under the task's monitor, so the
							// waiting run() re-checks the flag, finds it true and leaves its loop.
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
							timeFlag = true;
						}
					}
				}
			}
		};
		timeThread.start();
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		advDatas = new ArrayList<AdvModel>();
		advTask = new AdvTask();
		advTask.execute();
	}

	
	
	
	private AdvTask advTask;
	public class AdvTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... arg0) {
			String type="android";
			// Runs on a background thread and sends "android" as the advert type. A null result,
			// or one that fails checkResult, leaves the gallery and dots empty.
			Result result = Api.getInstance(context).getAdvList(type);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null && result.checkResult()) {
				advDatas = AdvModel.getListSelf(result.data);
				images_ga.init(MainFragment1.this, advDatas.size());
				homeAdvAdapter = new HomeAdvAdapter(context,MainFragment1.this, advDatas);
				images_ga.setAdapter(homeAdvAdapter);
				@SuppressWarnings("static-access")
				LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
				// Adds one dot per advert and draws the first as current, which matches positon
				// starting at 0. For example, three adverts give dots 0, 1 and 2 with dot 0
				// highlighted.
				for (int i = 0; i < advDatas.size(); i++) {
					ImageView pointView = new ImageView(getActivity());
					if (i == 0) {
						pointView.setBackgroundResource(R.drawable.feature_point_cur);
					} else {
						pointView.setBackgroundResource(R.drawable.feature_point);
					}
					pointLinear.addView(pointView);					
				}
			}
		}
	}

	public class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;

		public void run() {
			synchronized (this) {
				// Blocks the timer thread while paused; notifyAll from the polling thread or from
				// onDestroyView releases it once timeCondition is true. Because the loop re-checks
				// the flag, a wake-up while the flag is still false just waits again.
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						// Clears the interrupt status and goes back to checking the flag.
						Thread.interrupted();
					}
				}
			}
			try {
				// Runs on the timer thread and only computes the target: if the selected index is
				// 2, it posts 3. The setSelection itself happens on the handler's thread.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(gallerypisition+"");
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the fragment. Message what 1 carries the target index under the key pos.
	 */
	final Handler autoGalleryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		}

	};
	/**
	 * Moves the highlight from the dot at positon to the dot at cur. For example, with positon 0
	 * and cur 2, dot 0 turns plain, dot 2 turns current and positon becomes 2. If either index has
	 * no dot, it returns without changing anything, so positon always names an existing dot.
	 */
	public void changePointView(int cur) {
		@SuppressWarnings("static-access")
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if (view == null || curView == null) {
			return;
		}
		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.feature_point);
		curPointView.setBackgroundResource(R.drawable.feature_point_cur);
		positon = cur;
	}

	public class VideoListTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the request; it is closed in onPostExecute or, if
			// the task is cancelled, in onDestroyView.
			loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
			super.onPreExecute();
		}
		
		
		@Override
		protected Result doInBackground(Void... arg0) {
			Result result = Api.getInstance(context).getHomeVideoList();
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (loading != null) {
				loading.dismiss();
			}
			if (result != null && result.checkResult()) {
				datas = VideoModel.getListSelf(result.data);
				// Lays the grid out in two columns and routes taps to onGridItemClicked.
				mAdapter.setNumColumns(2);
				mAdapter.setOnGridClickListener(MainFragment1.this);
				mAdapter.updateData(datas);
				
			}
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Only asks for a resume; the polling thread then sets timeCondition and wakes the timer
		// task within about 1.5 s.
		timeFlag = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// On its next run the timer task blocks instead of advancing the gallery.
		timeTaks.timeCondition = false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSearch:
			context.startActivity(new Intent(context, SearchActivity.class));
			break;
		}	
	}
	@Override
	public void onDestroyView() {
		timeTaks.cancel();
		// Ends this view's timer and wake-up threads; a paused task is let go so that the
		// timer's thread can end.
		autoGallery.cancel();
		timeThread.interrupt();
		synchronized (timeTaks) {
			timeTaks.timeCondition = true;
			timeTaks.notifyAll();
		}
		if (advTask != null
				&& advTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) may also interrupt the thread running doInBackground.
			advTask.cancel(true);
		}				
		if (videoListTask != null
				&& videoListTask.getStatus() != AsyncTask.Status.FINISHED) {
			videoListTask.cancel(true);
		}
		// The cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroyView();
	}





}
