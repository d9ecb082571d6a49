/*
 * Stand-in for the outside list-as-grid library's base adapter (com.plattysoft.ui),
 * written from this project's callers only: a ListView adapter whose rows each hold
 * N cells side by side.
 */
package com.plattysoft.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows the items of a subclass in a ListView as a grid: each ListView row is a horizontal
 * LinearLayout of numColumns cells of equal weight. getCount() is the number of rows. A click
 * on a cell calls {@link GridItemClickListener#onGridItemClicked} with the item's data position.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {

	private int numColumns = 1;
	private GridItemClickListener gridClickListener;

	/** Number of data items (not rows). */
	public abstract int getItemCount();

	/** Data item at a data position. */
	@Override
	public abstract Object getItem(int position);

	/** Id of the item at a data position. */
	@Override
	public abstract long getItemId(int position);

	/** View of one cell, for a data position. */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns < 1 ? 1 : numColumns;
		notifyDataSetChanged();
	}

	public int getNumColumns() {
		return numColumns;
	}

	public void setOnGridClickListener(GridItemClickListener listener) {
		this.gridClickListener = listener;
	}

	@Override
	public int getCount() {
		return (getItemCount() + numColumns - 1) / numColumns;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		LinearLayout rowLayout;
		if (convertView instanceof LinearLayout
				&& ((LinearLayout) convertView).getChildCount() == numColumns) {
			rowLayout = (LinearLayout) convertView;
		} else {
			rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		final int count = getItemCount();
		for (int i = 0; i < numColumns; i++) {
			final int position = row * numColumns + i;
			View old = i < rowLayout.getChildCount() ? rowLayout.getChildAt(i) : null;
			View cell;
			if (position < count) {
				cell = getItemView(position, old instanceof EmptyCell ? null : old, rowLayout);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (gridClickListener != null) {
							gridClickListener.onGridItemClicked(v, position, getItemId(position));
						}
					}
				});
			} else {
				// 最后一行不满时用空白格占位
				cell = old instanceof EmptyCell ? old : new EmptyCell(context);
			}
			if (cell != old) {
				if (old != null) {
					rowLayout.removeViewAt(i);
				}
				rowLayout.addView(cell, i, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		return rowLayout;
	}

	/** Blank filler cell of a last row that is not full. */
	private static class EmptyCell extends View {
		EmptyCell(Context context) {
			super(context);
		}
	}
}
