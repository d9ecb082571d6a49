/*
 * Binds a list of VideoModel into grid cells for ListAsGridBaseAdapter, which calls getItemCount
 * and getItemView. Each cell shows the video picture, its title and a play count shortened by
 * Utils.getWan. The cell layout is item_videotran by default and can be replaced by a subclass, as
 * VideoAdapter does, provided it holds the same three view ids. A ViewHolder stored in the view's
 * tag spares the id lookups when a cell is reused.
 */
package com.telnenix.yzweike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.ui.ListAsGridBaseAdapter;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频网格 (标题压在图片上): cells of item_videotran, shown in a ListView with setNumColumns
 * cells a row. The position given to the grid listener is the index in the list shown, and the
 * item id is the video's id.
 */
public class VideoTranAdapter extends ListAsGridBaseAdapter {
	private Context context;
	private List<VideoModel> datas;
	/**
	 * Layout inflated for every cell; it must contain video_pic, video_title and play_count, or
	 * the holder's fields come out null.
	 */
	private final int layout;

	public VideoTranAdapter(Context context, List<VideoModel> datas) {
		this(context, datas, R.layout.item_videotran);
	}

	/** The cell layout holds video_pic, video_title and play_count. */
	protected VideoTranAdapter(Context context, List<VideoModel> datas, int layout) {
		this.context = context;
		this.layout = layout;
		// A null list becomes an empty one here and in setData, so counts and lookups never meet
		// null.
		this.datas = datas != null ? datas : new ArrayList<VideoModel>();
	}

	public void setData(List<VideoModel> datas) {
		this.datas = datas != null ? datas : new ArrayList<VideoModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	@Override
	public VideoModel getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the video's id, not the position.
		return datas.get(position).id;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.video_pic = (ImageView) convertView.findViewById(R.id.video_pic);
			holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
			holder.play_count = (TextView) convertView.findViewById(R.id.play_count);
			convertView.setTag(holder);
		} else {
			// A reused cell carries the holder set when it was inflated, so no findViewById runs
			// again.
			holder = (ViewHolder) convertView.getTag();
		}
		VideoModel video = datas.get(position);
		// options() shows the default image while the picture loads, when its address is empty and
		// when loading fails.
		ImageLoader.getInstance().displayImage(video.video_pic, holder.video_pic, ImageUtils.options());
		holder.video_title.setText(video.video_title);
		// Counts from 10000 up are shortened, e.g. 25000 shows as "播放:2.5万".
		holder.play_count.setText("播放:" + Utils.getWan(video.play_count));
		return convertView;
	}

	private static class ViewHolder {
		ImageView video_pic;
		TextView video_title;
		TextView play_count;
	}
}
