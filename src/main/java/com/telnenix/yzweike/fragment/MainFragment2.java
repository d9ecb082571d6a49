/*
 * Channel tab: shows a grid whose first two cells are local entries for the ranking and
 * recommended lists, followed by channels fetched from the server. A SimpleTask does the fetch and
 * appends the channels to the same list. Tapping a cell opens a video list for that channel, or
 * MXZQActivity for the channel whose id is 2. The task shows a loading dialog, which closes when
 * the task finishes or when the view is destroyed.
 */
package com.telnenix.yzweike.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MXZQActivity;
import com.telnenix.yzweike.activity.VideoListActivity;
import com.telnenix.yzweike.adapter.ChannelAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.ChannelModel;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课
 * @Object:MainFragment2.java
 * @Description:MainFragment2
 */
public class MainFragment2 extends BaseFragment {

	private String TAG = "MainFragment2";
	/**
	 * Shared by the adapter and the fetch task. The two fixed entries must stay at indexes 0 and
	 * 1, because the click handler maps them by position, not by id.
	 */
	private List<ChannelModel> datas=new ArrayList<ChannelModel>();
	private ChannelAdapter adapter;
	private CustomerLoadingDialog loading;
	private SimpleTask<Result> getChannelListTask;
	private DialogManager dm = new DialogManager();

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_tabmain2);
		initTopView();
		initView();
		initData();
	}

	private void initView() {
		GridView grid = (GridView) findViewById(R.id.grid);
		adapter=new ChannelAdapter(context,datas);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// An id of 2 wins over the position: mapping it to 2000 sends that cell to
				// MXZQActivity. For example, a channel with id 7 at position 3 takes the default
				// branch and passes "7" and its name.
				if(datas.get(position).id==2){
					position=2000;
				}				
				switch (position) {
				case 0:
					VideoListActivity.actionStart(context, WeikeApplication.PHB,"排行榜");//排行榜
					break;
				case 1:
					VideoListActivity.actionStart(context, WeikeApplication.WKTJ,"微课推荐");//微课推荐
					break;
				case 2000:
					MXZQActivity.actionStart(context);//名师专区
					break;
				default:
					// Channel ids are passed as strings, the same form as the PHB and WKTJ
					// constants used for the two fixed cells.
					VideoListActivity.actionStart(context, datas.get(position).id+"",datas.get(position).channel_name);
					break;
				}
			}
		});
		
	}
	
	
	private void initData() {
		// datas is created once per fragment, so clearing it here keeps the fixed entries and old
		// channels from piling up each time the view is rebuilt.
		datas.clear();
		ChannelModel model =new ChannelModel();
		model.channel_name = "排行榜";
		model.resId = R.drawable.channel_01;
		datas.add(model);
		
		ChannelModel model2 =new ChannelModel();
		model2.channel_name = "微课推荐";
		model2.resId = R.drawable.channel_02;
		datas.add(model2);	
		// A new fetch starts only when there is none yet or the last one has finished, so a
		// running fetch is not duplicated.
		if (getChannelListTask == null
				|| getChannelListTask.getStatus() == AsyncTask.Status.FINISHED) {
			getChannelListTask=getChannelListTask();
			getChannelListTask.execute();
		}
	}
	@Override
	public void onDestroyView() {		
		super.onDestroyView();
		if (getChannelListTask != null
				&& getChannelListTask.getStatus() != AsyncTask.Status.FINISHED) {
			getChannelListTask.cancel(true);
		}
		// The cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
	}

	private SimpleTask<Result> getChannelListTask() {
		SimpleTask<Result> getChannelListtask=new SimpleTask<Result>() {
			@Override
			protected void onPreExecute() {
				// Shown on the main thread before the request; the dialog is kept in the field so
				// that onDestroyView can close it if the task is cancelled.
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}
			@Override
			protected Result doInBackground() {
				Result result = Api.getInstance(context).getChannelList();
				return result;
			}

			@Override
			protected void onPostExecute(Result result) {
				if (loading != null) {
					loading.dismiss();
				}
				// With a null result nothing is appended or refreshed. With a result that fails
				// checkResult, the server's desc is shown as a toast and the grid is still
				// refreshed, showing only the two fixed cells.
				if(result != null){
					if (result.checkResult()) {
						List<ChannelModel> resultlist = ChannelModel.getListSelf(result.data);
						for (int i = 0; i < resultlist.size(); i++) {
							// Fetched channels are appended after the two fixed entries, in the
							// order the server sent them.
							datas.add(resultlist.get(i));
						}

					} else {
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
					adapter.notifyDataSetChanged();
				}
			}
		};
		return getChannelListtask;
	}

}
