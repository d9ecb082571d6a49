/*
 * Opens video 104 for a logged-in user and checks the player. Pressing play must start
 * VideoViewPlayingActivity and raise the shown play count by one. The player must load m104.mp4
 * from the test server and start playing. play_btn toggles the shadow video between PAUSE and
 * START.
 */
package com.telnenix.yzweike.job;

import android.content.Intent;
import android.widget.VideoView;

import com.telnenix.yzweike.AppTestBase;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.activity.VideoDetailsActivity;
import com.telnenix.yzweike.activity.VideoViewPlayingActivity;
import com.telnenix.yzweike.model.UserModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J12: the player. */
public class PlayerJobTest extends AppTestBase {

	@Test
	public void loggedInPlayShowsTheVideoWithItsControls() throws Exception {
		UserModel u = loggedIn("wangwu", "888888");
		VideoDetailsActivity d = DetailsJobTest.open(u.id, 104, 2);
		waitFor(() -> text(d, R.id.tvTitle).equals("古诗《静夜思》（王丽）"));
		// tvPlayCount reads as the three-character prefix 播放： followed by the number.
		String plays = text(d, R.id.tvPlayCount);
		d.findViewById(R.id.play_video).performClick();
		Intent play = nextStarted(d);
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		// substring(3) drops the prefix: "播放：41" parses to 41, so the wait is for "播放：42".
		waitFor(() -> text(d, R.id.tvPlayCount).equals("播放：" + (Long.parseLong(plays.substring(3)) + 1)));

		VideoViewPlayingActivity p = Robolectric.buildActivity(VideoViewPlayingActivity.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.video_view));
		assertEquals(server.baseUrl() + "video/m104.mp4", video.getVideoURIString());
		// The player starts the video on creation, without any click.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		p.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		p.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The shadow never advances playback, so the current time stays at 00:00.
		assertEquals("00:00", text(p, R.id.time_current));
	}
}
