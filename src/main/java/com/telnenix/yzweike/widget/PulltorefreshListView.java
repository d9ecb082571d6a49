/*
 * A ListView whose header row is hidden by a negative top padding equal to its measured height and
 * is pulled into view by touch. onTouchEvent records a start Y only while the header row is the
 * first visible position, turns the finger distance divided by RATIO into header padding, and
 * moves the state through changeState, which also swaps the arrow, progress bar and tip text.
 * Letting go in RELEASE_TO_REFRESH pins the header fully open and calls the listener. The state
 * then stays REFRESHING, which blocks further pulls, until the caller invokes onRefreshComplete.
 */
package com.telnenix.yzweike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnenix.yzweike.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表: a ListView whose row 0 is its pull header (layout fresh_head). Pulling the list
 * down past the header while it is at the top and letting go calls
 * {@link OnRefreshListener#onRefresh()}. Because of the header, list positions of the adapter's
 * rows start at 1.
 */
public class PulltorefreshListView extends ListView {

	/**
	 * Pull states kept in state. Only REFRESHING stops onTouchEvent from moving the header, and
	 * only onRefreshComplete leaves it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Pixel height hidden by the padding, and also the pull distance at which letting go starts a
	 * refresh.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True only from a down or move seen at the top of the list until the next up or cancel;
	 * startY is meaningful only while it is set.
	 */
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PulltorefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PulltorefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.fresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is not laid out yet, so it is measured with UNSPECIFIED specs to get its
		// natural height. If that height is zero, the fallback is 60 dp, for example 120 px at
		// density 2.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		if (headContentHeight <= 0) {
			headContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
		}
		// The header starts fully hidden and in DONE; it is added as a non-selectable header so
		// item clicks skip it.
		setHeadPadding(-headContentHeight);
		changeState(DONE);
		// 头部不可选中, 不触发 onItemClick
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束: 收起头部, 隐藏进度, 恢复提示文字 */
	public void onRefreshComplete() {
		// Resetting to DONE is what lets onTouchEvent accept pulls again; the time of completion
		// goes into the last-updated text.
		changeState(DONE);
		setHeadPadding(-headContentHeight);
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down further down the list records nothing, so a normal scroll does not move the
			// header.
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			// A drag that began lower in the list starts recording once it scrolls to the top, so
			// the pull is measured from that point, not from the original down.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// Worked example with a 60 px header: a finger 150 px below startY gives pull 50,
				// padding -10 and PULL_TO_REFRESH; 270 px gives pull 90, padding 30 and
				// RELEASE_TO_REFRESH.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					setHeadPadding(pull - headContentHeight);
					changeState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				} else if (state != DONE) {
					setHeadPadding(-headContentHeight);
					changeState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like up, so a gesture taken over by a parent still ends the pull and
		// can start a refresh.
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				// Padding 0 shows the whole header while refreshing; the listener is optional, and
				// without it the list stays REFRESHING until onRefreshComplete.
				setHeadPadding(0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				changeState(DONE);
				setHeadPadding(-headContentHeight);
			}
			// Cleared on every up or cancel so the next gesture records a fresh startY.
			isRecorded = false;
			break;
		}
		// Every event still reaches ListView, so scrolling and item clicks keep working during a
		// pull.
		return super.onTouchEvent(ev);
	}

	private void setHeadPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}

	/**
	 * Sets the state and the matching header look in one step; DONE and PULL_TO_REFRESH share the
	 * same appearance, and RELEASE_TO_REFRESH only turns the arrow by 180 degrees.
	 */
	private void changeState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
		case DONE:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			tipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			tipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		}
	}
}
