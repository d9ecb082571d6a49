package com.telnenix.yzweike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.ui.GridItemClickListener;
import com.plattysoft.ui.ListAsGridBaseAdapter;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页视频网格: cells of item_video (picture, title, play count), shown in a ListView with
 * setNumColumns cells a row. The item id is the video's id.
 */
public class VideoAdapter extends ListAsGridBaseAdapter {
	private Context context;
	private List<VideoModel> datas;

	public VideoAdapter(Context context, GridItemClickListener listener, List<VideoModel> datas) {
		this.context = context;
		this.datas = datas != null ? datas : new ArrayList<VideoModel>();
		setOnGridClickListener(listener);
	}

	public void updateData(List<VideoModel> datas) {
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
		return datas.get(position).id;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
			holder = new ViewHolder();
			holder.video_pic = (ImageView) convertView.findViewById(R.id.video_pic);
			holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoModel video = datas.get(position);
		ImageLoader.getInstance().displayImage(video.video_pic, holder.video_pic, ImageUtils.options());
		holder.video_title.setText(video.video_title);
		holder.tvCount.setText("播放: " + video.play_count);
		return convertView;
	}

	private static class ViewHolder {
		ImageView video_pic;
		TextView video_title;
		TextView tvCount;
	}
}
