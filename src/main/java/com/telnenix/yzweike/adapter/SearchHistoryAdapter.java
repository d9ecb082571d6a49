/*
 * Shows search-history entries as a list of text rows, one row per entry, from the list given to
 * `setData`. Tapping a row opens a new search for that row's text.
 */
package com.telnenix.yzweike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.SearchResultActivity;
import com.telnenix.yzweike.model.SearchHistoryModel;
import com.telnenix.yzweike.model.SearchParams;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<SearchHistoryModel> datas;

	public SearchHistoryAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<SearchHistoryModel>();
	}

	public void setData(List<SearchHistoryModel> datas) {
		// Keeps the caller's list itself rather than a copy, so later changes the caller makes to
		// it show up after the next refresh.
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	public void clearData(){
		// Swaps in a new empty list instead of clearing the old one, so a list passed earlier to
		// `setData` keeps its entries.
		datas = new ArrayList<SearchHistoryModel>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public SearchHistoryModel getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
		// Recycled rows are re-bound each time: text, tag and click listener are all reset for the
		// current position.
		TextView textview = (TextView) convertView.findViewById(R.id.textview);
		textview.setText(getItem(position).title);
		textview.setTag(getItem(position)._id);
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchParams searchParams = new SearchParams();
				// The search uses the row's shown text, which is the entry's title; the `_id` tag
				// set above is not read here.
				searchParams.name = ((TextView)view).getText().toString();
				SearchResultActivity.actionStart(context, searchParams);
			}
		});
		return convertView;
	}

}
