/*
 * Shows the signed-in user's favorite videos in a paged pull-to-refresh list and lets each one be
 * removed. onResume resets page to 1 and starts getFavVideoListTask, whose result either replaces
 * datas (page 1) or is appended to it, after which page advances. Pulling the list loads the next
 * page only while isAll is false. Tapping a row opens VideoDetailsActivity, and each row's remove
 * link asks for confirmation before delTask calls the server and drops matching entries from
 * datas. Both tasks share the single loading dialog field, and MySaveAdapter renders datas
 * directly.
 */
package com.telnenix.yzweike.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.utils.Utils;
import com.telnenix.yzweike.widget.PulltorefreshListView;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MySaveActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private Button back;
	private PulltorefreshListView mlistview;
	private MySaveAdapter adapter;
	/**
	 * Backing list for the adapter: cleared on page-1 loads, appended to on later pages, and
	 * pruned by deletes.
	 */
	private List<VideoModel> datas = new ArrayList<VideoModel>();
	
	/**
	 * Next page to request. It starts at 1 and goes up only after a successful load that returned
	 * a list, so page 3 means pages 1 and 2 are already in datas.
	 */
	private int page = 1;	//当前页
	/**
	 * Stays 0 when no user is signed in, and is refreshed from WeikeApplication.user on each
	 * initData call.
	 */
	private long user_id = 0;
	
	private SimpleTask<Result> getFavVideoListTask;
	private SimpleTask<Result> delFavoriteTtask;
	
	/**
	 * Set when the server reply fails its check, which ends paging here; a later successful
	 * non-null page clears it again.
	 */
	private boolean isAll = false;	//是否全部加载完毕
	
	private DialogManager dm = new DialogManager();	//弹出框管理器
	/**
	 * Shared by both tasks. Each onPreExecute overwrites it, so dismissing it closes only the most
	 * recently shown dialog.
	 */
	private CustomerLoadingDialog loading;	//加载弹出框
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysave);
		initView();
	}
	
	@Override
	protected void onResume() {
		// Reloading from page 1 on each resume makes the list replace its contents rather than
		// append, so returning from the details screen shows the current favorites.
		page = 1;
		initData();
		super.onResume();
	}
	
	
	/*******************************************************************************
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的收藏");
		
		mlistview = (PulltorefreshListView) findViewById(R.id.listView);
		adapter = new MySaveAdapter();
		mlistview.setAdapter(adapter);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		//列表点击
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {
				// The clicked position is one greater than the matching index in datas, so it is
				// reduced by one before lookup; position 1 opens datas.get(0).
				VideoDetailsActivity.actionStart(context, user_id, datas.get(postion-1).id, datas.get(postion-1).video_type);
				
			}
		});
		
		//下拉刷新上拉加载
		mlistview.setonRefreshListener(new PulltorefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 1 is loaded from onResume, so the pull only fetches later pages. After the
				// first successful load page is 2 and the pull requests page 2; once isAll is true
				// nothing is fetched.
				if (isAll == false && page > 1) {
					initData();
				}
				// Ends the refresh animation right away; the task's onPostExecute also calls it
				// when the data arrives.
				mlistview.onRefreshComplete();
			}
		});
	}
	
	
	/*******************************************************************************
	 * 初始化数据
	 */
	private void initData() {
		if (WeikeApplication.user != null) {
			user_id = WeikeApplication.user.id;
		}
		// Starts a request only when no list task exists or the last one has finished; a call made
		// while one runs is dropped, not queued.
		if (getFavVideoListTask == null || getFavVideoListTask.getStatus() == AsyncTask.Status.FINISHED) {
			getFavVideoListTask = getFavVideoListTask();
			getFavVideoListTask.execute();
		}
	}
	
	
	/*******************************************************************************
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private class ViewHolder {
		ImageView video_pic;
		TextView video_title;
		TextView play_count;
		TextView delfavorite;
	}
	
	
	/*******************************************************************************
	 * 列表适配器
	 */
	private class MySaveAdapter extends BaseAdapter {

		/**
		 * Reused across getView calls; it only holds the holder of the row currently being bound.
		 */
		private ViewHolder holder;
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int postion) {
			return datas.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(final int postion, View convertView, ViewGroup parent) {

			// Rows are inflated once and their views cached in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(MySaveActivity.this).inflate(R.layout.item_mysave, null);
				holder = new ViewHolder();
				holder.video_pic = (ImageView) convertView.findViewById(R.id.video_pic);
				holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
				holder.play_count = (TextView) convertView.findViewById(R.id.play_count);
				holder.delfavorite = (TextView) convertView.findViewById(R.id.delfavorite);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final VideoModel video = datas.get(postion);
			
			ImageLoader.getInstance().displayImage(video.video_pic, holder.video_pic, ImageUtils.options(), null);
			holder.video_title.setText(video.video_title);
			// The play count is formatted by Utils.getWan before the label prefix is added.
			holder.play_count.setText("播放:" + Utils.getWan(video.play_count));
			
			//取消收藏监听
			holder.delfavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(MySaveActivity.this)
					.setTitle("提示")
					.setMessage("取消收藏吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Marks the activity result as OK as soon as the user confirms, before
							// the delete request is sent or its outcome is known.
							setResult(RESULT_OK);
							// A confirm while a previous delete is still running is ignored.
							if (delFavoriteTtask == null || delFavoriteTtask.getStatus() == AsyncTask.Status.FINISHED) {
								delFavoriteTtask = delTask(video.id);
								delFavoriteTtask.execute();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.show();
				}
			});
			
			return convertView;
		}
	}
	
	
	/*******************************************************************************
	 * 收藏列表
	 * @return 获取收藏列表
	 */
	private SimpleTask<Result> getFavVideoListTask() {
		SimpleTask<Result> getFavVideoListtask = new SimpleTask<Result>(){

			@Override
			protected void onPreExecute() {
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}
			
			@Override
			protected Result doInBackground() {
				// Requests ten items of the current page for user_id; page is read when the
				// background work runs.
				return Api.getInstance(context).getFavVideoList(user_id, page, 10);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				if (loading != null) {
					loading.dismiss();
				}
				// Closes any pull-to-refresh state on the list, whether or not the request
				// succeeded.
				mlistview.onRefreshComplete();
				if (result != null) {
					if (result.checkResult()) {
						List<VideoModel> curDatas = VideoModel.getListSelf(result.data);
						// A page-1 result replaces the old list instead of being added to it.
						if (page == 1) {
							datas.clear();
						}
						// A null list leaves page and isAll unchanged, so the same page is
						// requested on the next pull.
						if (curDatas != null) {
							for (VideoModel videoModel : curDatas) {
								datas.add(videoModel);
							}
							page++;
							isAll = false;
						}
					} else {
						// A failed check is treated as no more data. On page 1 this empties the
						// list, so the screen shows no favorites.
						if (page == 1) {
							datas.clear();
						}
						isAll = true;
						Toast.makeText(context, "没有更多视频！", Toast.LENGTH_SHORT).show();
					}
					
					adapter.notifyDataSetChanged();
					// Each completed load scrolls back to the top of the list.
					mlistview.smoothScrollToPosition(0);
				}
			}
		};
		
		return getFavVideoListtask;
	}
	
	
	/*******************************************************************************
	 * 删除收藏
	 * @param video_ids video编号
	 */
	private SimpleTask<Result> delTask(final long video_ids) {
		SimpleTask<Result> delFavoritetask = new SimpleTask<Result>(){

			@Override
			protected void onPreExecute() {
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}
			
			@Override
			protected Result doInBackground() {
				return Api.getInstance(context).delFavorite(video_ids, user_id);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				if (loading != null) {
					loading.dismiss();
				}
				if (result != null) {
					if (result.checkResult()) {
						// Only code 0 counts as a completed delete; other codes that pass
						// checkResult leave datas as it is.
						if (result.code == 0) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
							// Removes entries whose id equals the deleted video id.
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).id == video_ids) {
									datas.remove(i);
								}
							}
						}
					} else {
						Toast.makeText(context, result.desc, Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
		
		return delFavoritetask;
	}
	
	
	/*********************************************************************
	 *  销毁
	 */
	@Override
	protected void onDestroy() {
		if (getFavVideoListTask != null && getFavVideoListTask.getStatus() != AsyncTask.Status.FINISHED) {
			getFavVideoListTask.cancel(true);
		}
		if (delFavoriteTtask != null && delFavoriteTtask.getStatus() != AsyncTask.Status.FINISHED) {
			delFavoriteTtask.cancel(true);
		}
		// A cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
		// Resets the paging state to its starting values.
		isAll = false;
		page = 1;
		super.onDestroy();
	}
}
