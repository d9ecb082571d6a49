/*
 * Gallery for the home ads that works with MainFragment1 and an endless adapter such as
 * HomeAdvAdapter. init stores the fragment and the real ad count and maps each selected position
 * to a dot index. setAdapter hooks adapter taps and, for an endless adapter, starts on a first ad
 * in the middle; init must therefore run before setAdapter. Touches write the fragment's timer
 * fields directly, and a fling moves exactly one item.
 */
package com.telnenix.yzweike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.telnenix.yzweike.fragment.MainFragment1;

/**
 * 首页广告轮播: the Gallery of the home ads. Its selection drives the dots of MainFragment1,
 * a touch holds the auto-advance until it ends, and a fling moves by one ad only.
 */
public class GuideGallery extends Gallery {

	private MainFragment1 fragment;
	private int count;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param fragment the home tab, whose dots follow the selection
	 * @param count    number of ads (the adapter goes round them)
	 */
	public void init(MainFragment1 fragment, int count) {
		this.fragment = fragment;
		this.count = count;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (GuideGallery.this.count > 0) {
					// The position is taken modulo the real count, e.g. position 9 with 4 ads
					// lights dot 1.
					GuideGallery.this.fragment.changePointView(position % GuideGallery.this.count);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * An adapter that handles its own item taps (HomeAdvAdapter) gets them through the
	 * gallery's item click, since clickable item views would stop the gallery from scrolling.
	 * An adapter that goes round for ever starts in the middle, on the first ad.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof AdapterView.OnItemClickListener) {
			// Done after super.setAdapter so any listener set on an earlier adapter is replaced.
			setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
		}
		// 从中间开始 (第一张广告), 两个方向都能滑动
		if (adapter != null && count > 0 && adapter.getCount() == Integer.MAX_VALUE) {
			int middle = Integer.MAX_VALUE / 2;
			// Integer.MAX_VALUE / 2 is 1073741823; with 4 ads that is 3 past a multiple of 4, so
			// 1073741820 is chosen, which maps to ad 0.
			setSelection(middle - middle % count);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without init or the fragment's timer, touches go straight to Gallery.
		if (fragment != null && fragment.timeTaks != null) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 按住时暂停自动轮播
				fragment.timeTaks.timeCondition = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 松开后由 MainFragment1 的计时线程恢复轮播
				fragment.timeFlag = false;
				break;
			}
		}
		// The touch is always passed on, so Gallery still scrolls and reports clicks.
		return super.onTouchEvent(event);
	}

	/** 一次滑动只移动一张 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A rightward fling (positive velocity) maps to the left key and moves to the previous ad,
		// a leftward one to the next.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		// Returning true without calling super skips Gallery's own momentum scroll, which could
		// pass several ads.
		return true;
	}
}
