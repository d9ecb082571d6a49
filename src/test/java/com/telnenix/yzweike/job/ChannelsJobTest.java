/*
 * Tests the channels tab of MainActivity. openChannels clicks tab2 and waits for the grid and its
 * six child views; tap clicks one item through performItemClick and returns the intent
 * MainActivity started. The checks cover the shown names and the "pos" and "title" extras.
 * Positions 0 and 1 carry the fixed values "-1" and "99", position 2 carries "1", and position 3
 * opens MXZQActivity instead of the video list.
 */
package com.telnenix.yzweike.job;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.MXZQActivity;
import com.telnenix.yzweike.activity.MainActivity;
import com.telnenix.yzweike.activity.VideoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J5: channels tab. */
public class ChannelsJobTest extends AppTestBase {

	private MainActivity main;
	private GridView grid;

	private void openChannels() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab2).performClick();
		waitFor(() -> main.findViewById(R.id.grid) != null);
		grid = main.findViewById(R.id.grid);
		// Six children means all items are laid out; tap and name use child index as position,
		// which holds while the first visible item is 0.
		waitFor(() -> grid.getChildCount() == 6);
	}

	private Intent tap(int position) {
		// The child view, position and item id are passed together, so the grid's item click
		// listener sees them as a real tap would deliver them.
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		return nextStarted(main);
	}

	private String name(int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void channelsShowAndOpenTheirVideoList() {
		openChannels();
		assertEquals("排行榜", name(0));
		assertEquals("微课推荐", name(1));
		assertEquals("同步课堂", name(2));
		assertEquals("中考冲刺", name(5));
		Intent list = tap(2);
		assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
		// The extras are Strings, so the channel position is compared as "1", not as a number.
		assertEquals("1", list.getStringExtra("pos"));
		assertEquals("同步课堂", list.getStringExtra("title"));
	}

	@Test
	public void fixedEntriesAndNameSchoolChannelOpenTheirOwnScreens() {
		openChannels();
		Intent top = tap(0);
		assertEquals("-1", top.getStringExtra("pos"));
		assertEquals("排行榜", top.getStringExtra("title"));
		Intent recommend = tap(1);
		assertEquals("99", recommend.getStringExtra("pos"));
		assertEquals("微课推荐", recommend.getStringExtra("title"));
		Intent nameSchool = tap(3);
		assertEquals(MXZQActivity.class.getName(), nameSchool.getComponent().getClassName());
		// Each tap's intent was already taken by nextStarted, so null here means the name-school
		// tap started exactly one activity.
		assertNull(nextStarted(main));
	}
}
