/*
 * Fills a grid of channel cells from a list of ChannelModel, each cell showing a picture and the
 * channel name. A cell shows a local drawable when its resId is non-zero, otherwise it loads
 * channel_pic through Universal Image Loader. Views are reused when convertView is given.
 */
package com.telnenix.yzweike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.model.ChannelModel;
import com.telnenix.yzweike.utils.ImageUtils;

import java.util.List;

/**
 * 频道格子: item_channel cells, a picture and the channel name. The fixed entries carry a
 * drawable in resId; the server's channels a picture url in channel_pic.
 */
public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private List<ChannelModel> datas;

	public ChannelAdapter(Context context, List<ChannelModel> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ChannelModel getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the plain position, not a channel id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		ChannelModel channel = getItem(position);
		// resId 0 is the marker for a channel without a local drawable, whose picture comes from
		// the network instead.
		if (channel.resId != 0) {
			// 本地固定频道; 取消复用格子上可能还在进行的网络图片加载
			ImageLoader.getInstance().cancelDisplayTask(icon);
			icon.setImageResource(channel.resId);
		} else {
			// options() shows the default image while loading, for an empty address and on
			// failure.
			ImageLoader.getInstance().displayImage(channel.channel_pic, icon, ImageUtils.options());
		}
		text.setText(channel.channel_name);
		return convertView;
	}
}
