/*
 * Flow layout: children go left to right and wrap to a new line when the next one would pass the
 * right padding, with fixed gaps between them. onMeasure and onLayout run the same walk, so the
 * wrap points must stay in step: measure finds the size, layout places children at the measured
 * sizes.
 */
package com.telnenix.yzweike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 筛选条件行: lays its children left to right and wraps them onto a new line when the
 * width runs out.
 */
public class PredicateLayout extends ViewGroup {

	/**
	 * Both gaps are 4 dp rounded to pixels, e.g. density 1.5 gives 6.5 and then 6.
	 */
	private int horizontalSpacing;
	private int verticalSpacing;

	public PredicateLayout(Context context) {
		super(context);
		init();
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		horizontalSpacing = (int) (4 * density + 0.5f);
		verticalSpacing = (int) (4 * density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an unspecified width no line ever wraps.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int lineLimit = maxWidth - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int usedWidth = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// x > getPaddingLeft() means a line's first child never wraps, so one wider than the
			// line sits alone instead of leaving an empty line. E.g. limit 300 with widths 120 and
			// gap 6: the second ends at 246, and the third would end at 372, so it wraps.
			if (x > getPaddingLeft() && x + w > lineLimit) {
				// 换行
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			// Tracks the rightmost child edge without the trailing gap, so the width hugs the
			// widest line.
			usedWidth = Math.max(usedWidth, x + w);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		int width = resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec);
		// y is the top of the last line, so its height is added once here.
		int height = resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually given; if it differs from what onMeasure was told, wrap points
		// can move.
		int lineLimit = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > lineLimit) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
