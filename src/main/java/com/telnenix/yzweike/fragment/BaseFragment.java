/*
 * Lets a tab fragment be written like an Activity. The framework's onCreateView saves the inflater
 * and container, then calls the no-op hook in which the subclass calls setContentView and finds
 * its views. The view built by setContentView is what the fragment returns, so a hook that never
 * calls it leaves the fragment with no view.
 */
package com.telnenix.yzweike.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnenix.yzweike.R;

/**
 * Base of the main tabs. A tab builds its view in {@link #onCreateView(Bundle)} with
 * {@link #setContentView(int)} and looks its views up with {@link #findViewById(int)}, as an
 * Activity would.
 */
public class BaseFragment extends Fragment {

	/** 所在的 Activity */
	protected Context context;
	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		this.context = getActivity();
		onCreateView(savedInstanceState);
		// Null when the hook did not call setContentView.
		return contentView;
	}

	/** Tabs build their view here. */
	protected void onCreateView(Bundle savedInstanceState) {
	}

	public void setContentView(int layoutResID) {
		// Only valid inside the onCreateView hook, since inflater and container are set just
		// before it runs.
		contentView = inflater.inflate(layoutResID, container, false);
	}

	public View findViewById(int id) {
		// Returns null before setContentView, so lookups in a constructor or field initialiser
		// find nothing.
		return contentView == null ? null : contentView.findViewById(id);
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	/** 标题栏: tabs keep the title and have no back button. */
	protected void initTopView() {
		View back = findViewById(R.id.back);
		// Layouts without a back view are left unchanged.
		if (back != null) {
			back.setVisibility(View.GONE);
		}
	}
}
