/*
 * Stand-in for the outside list-as-grid library's click listener (com.plattysoft.ui),
 * written from this project's callers only.
 */
package com.plattysoft.ui;

import android.view.View;

/**
 * Told when a cell of a {@link ListAsGridBaseAdapter} is clicked.
 */
public interface GridItemClickListener {

	/**
	 * @param v        the clicked cell view
	 * @param position index of the item in the adapter's data (not the ListView row)
	 * @param itemId   the adapter's getItemId(position)
	 */
	void onGridItemClicked(View v, int position, long itemId);
}
