/*
 * Shows the home page's video grid: the same cell binding as VideoTranAdapter, but with the
 * item_video layout, and with the grid click listener registered at construction.
 */
package com.telnenix.yzweike.adapter;

import android.content.Context;

import com.plattysoft.ui.GridItemClickListener;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.model.VideoModel;

import java.util.List;

/**
 * 首页视频网格: cells of item_video (picture, title, play count), setNumColumns cells a row. The
 * item id is the video's id.
 */
public class VideoAdapter extends VideoTranAdapter {

	public VideoAdapter(Context context, GridItemClickListener listener, List<VideoModel> datas) {
		super(context, datas, R.layout.item_video);
		setOnGridClickListener(listener);
	}

	/**
	 * Same as setData: swaps the list (null becomes empty) and refreshes the grid.
	 */
	public void updateData(List<VideoModel> datas) {
		setData(datas);
	}
}
