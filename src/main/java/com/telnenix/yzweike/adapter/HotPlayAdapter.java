/*
 * Lists the hot-play ranking as rows of a rank badge and a title from a list of VideoModel. Row 0
 * is the list's title row, shown without a badge; each later row shows its position as the rank,
 * with its own background for ranks 1 to 3 and a shared one for the rest. setData swaps the list
 * and refreshes, and the item id is the video's id.
 */
package com.telnenix.yzweike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 热播榜: rows of item_hotplay, a rank number and a title. Row 0 is the list's title row (a
 * VideoModel with only a title), shown without a rank. The item id is the video's id.
 */
public class HotPlayAdapter extends BaseAdapter {
	private Context context;
	private List<VideoModel> datas;

	public HotPlayAdapter(Context context, List<VideoModel> datas) {
		this.context = context;
		// A null list becomes an empty one here and in setData, so getCount is always safe.
		this.datas = datas != null ? datas : new ArrayList<VideoModel>();
	}

	public void setData(List<VideoModel> datas) {
		this.datas = datas != null ? datas : new ArrayList<VideoModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public VideoModel getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is taken from the model even for the title row, so that row reports whatever id
		// its VideoModel holds.
		return datas.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hotplay, parent, false);
		}
		TextView tvIcon = (TextView) convertView.findViewById(R.id.tvIcon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(getItem(position).video_title);
		if (position == 0) {
			// 标题行 "搜索排行榜", 不显示名次
			tvIcon.setVisibility(View.GONE);
		} else {
			tvIcon.setVisibility(View.VISIBLE);
			// The rank equals the position because row 0 is the title, so the first real video
			// shows 1.
			tvIcon.setText(String.valueOf(position));
			// 前三名用不同的底色
			switch (position) {
			case 1:
				tvIcon.setBackgroundResource(R.drawable.hotplay1);
				break;
			case 2:
				tvIcon.setBackgroundResource(R.drawable.hotplay2);
				break;
			case 3:
				tvIcon.setBackgroundResource(R.drawable.hotplay3);
				break;
			default:
				// Ranks 4 and up all share the plain badge background.
				tvIcon.setBackgroundResource(R.drawable.hotplay);
				break;
			}
		}
		return convertView;
	}
}
