/*
 * Feeds the home ad gallery with ad pictures and optional captions from a list of AdvModel, and
 * handles taps on them. The count is made effectively endless whenever there is at least one ad,
 * and each position is mapped back onto the list with a modulo, so the gallery can keep advancing
 * in both directions. GuideGallery registers this adapter as its item click listener, and a tap
 * opens the ad's visit_url in whatever app handles it.
 */
package com.telnenix.yzweike.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.fragment.MainFragment1;
import com.telnenix.yzweike.model.AdvModel;
import com.telnenix.yzweike.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告: the ads' pictures for GuideGallery (item_home_adv). It goes round the list, so the
 * gallery can advance for ever. A tap on an ad (the gallery's item click, see GuideGallery)
 * opens its visit_url.
 */
public class HomeAdvAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private MainFragment1 fragment;
	private List<AdvModel> datas;

	public HomeAdvAdapter(Context context, MainFragment1 fragment, List<AdvModel> datas) {
		this.context = context;
		this.fragment = fragment;
		// A null list is replaced by an empty one, so getCount and onItemClick never meet null.
		this.datas = datas != null ? datas : new ArrayList<AdvModel>();
	}

	@Override
	public int getCount() {
		// Any non-empty list gives Integer.MAX_VALUE positions; an empty list gives 0, so the
		// gallery shows nothing and getItem is never asked.
		return datas.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public AdvModel getItem(int position) {
		// Maps an endless position onto the list, e.g. with 3 ads position 7 gives 7 % 3 = 1, the
		// second ad.
		return datas.get(position % datas.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_adv, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.gallery_image);
		TextView text = (TextView) convertView.findViewById(R.id.gallery_text);
		AdvModel adv = getItem(position);
		ImageLoader.getInstance().displayImage(adv.pic_url, image, ImageUtils.options2());
		text.setText(adv.describe);
		// The caption is hidden when describe is empty, so an ad without text shows only its
		// picture.
		text.setVisibility(TextUtils.isEmpty(adv.describe) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards getItem, whose modulo would divide by zero on an empty list.
		if (datas.size() == 0) {
			return;
		}
		String url = getItem(position).visit_url;
		// An ad without a visit_url does nothing on tap.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is needed when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
