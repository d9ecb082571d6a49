/*
 * Plays one video address in a VideoView, with a play/pause icon, a seek bar and current/total
 * time text. The two static playVideo entries check the login state and either hand off to
 * LoginActivity or start this activity with the address as an extra. onCreate wires the player
 * listeners and starts playback. onResume and onPause start and stop a self-reposting one-second
 * runnable that copies the player position into the seek bar and time text. The dragging flag, set
 * by the seek bar listener, holds that refresh off while the user holds the thumb.
 */
package com.telnenix.yzweike.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.telnenix.yzweike.R;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;

import java.util.Locale;

/**
 * 视频播放页面：VideoView播放视频地址，播放/暂停、进度条和时间。
 * 没有登录时先去登录，登录后回到详情页（isfromdetail 1）或搜索结果页（isfromdetail 2）。
 */
public class VideoViewPlayingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key: start writes the video address under it and onCreate reads it back.
	 */
	private static final String EXTRA_URL = "url";

	private VideoView videoView;
	private ImageView play_btn;
	private SeekBar media_progress;
	private TextView time_current;
	private TextView time_total;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True from onStartTrackingTouch to onStopTrackingTouch; read by updateProgress on the main
	 * thread.
	 */
	private boolean dragging = false;
	/**
	 * True between onResume and onPause; updateProgress reposts itself only while this holds, so
	 * clearing it ends the loop.
	 */
	private boolean showing = false;

	// 每秒刷新进度和时间
	private final Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// Skipping the refresh while dragging keeps the one-second tick from pulling the thumb
			// back to the playing position under the user's finger.
			if (!dragging) {
				updateTime();
			}
			if (showing) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 从详情页播放
	 */
	public static void playVideo(Context context, String url, long user_id, long video_id, int video_type,
			int isfromdetail) {
		// With no logged-in user the url is not passed on; the login screen gets only the ids and
		// isfromdetail it needs to come back.
		if (WeikeApplication.user == null) {
			LoginActivity.actionStart(context, user_id, video_id, video_type, isfromdetail);
		} else {
			start(context, url);
		}
	}

	/**
	 * 从搜索结果页播放
	 */
	public static void playVideo(Context context, String url, SearchParams searchParams, int isfromdetail) {
		if (WeikeApplication.user == null) {
			LoginActivity.actionStart(context, searchParams, isfromdetail);
		} else {
			start(context, url);
		}
	}

	private static void start(Context context, String url) {
		Intent intent = new Intent(context, VideoViewPlayingActivity.class);
		intent.putExtra(EXTRA_URL, url);
		// NEW_TASK lets callers pass a non-Activity context, such as the application, without
		// startActivity failing.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controllerplaying);
		videoView = (VideoView) findViewById(R.id.video_view);
		play_btn = (ImageView) findViewById(R.id.play_btn);
		media_progress = (SeekBar) findViewById(R.id.media_progress);
		time_current = (TextView) findViewById(R.id.time_current);
		time_total = (TextView) findViewById(R.id.time_total);
		play_btn.setOnClickListener(this);
		media_progress.setOnSeekBarChangeListener(seekListener);

		String url = getIntent().getStringExtra(EXTRA_URL);
		// A missing or empty address finishes the screen before any listener or URI is set, so
		// nothing is played.
		if (url == null || "".equals(url)) {
			Toast.makeText(context, "视频地址不存在！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				updateTime();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play_btn.setImageResource(R.drawable.play_btn_style);
				updateTime();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(context, "无法播放该视频！", Toast.LENGTH_SHORT).show();
				play_btn.setImageResource(R.drawable.play_btn_style);
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		// start before preparation is allowed; VideoView begins playing once the source is
		// prepared, and onPrepared then fills in the total time.
		videoView.start();
		play_btn.setImageResource(R.drawable.pause_btn_style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_btn:// 播放/暂停
			if (videoView.isPlaying()) {
				videoView.pause();
				play_btn.setImageResource(R.drawable.play_btn_style);
			} else {
				videoView.start();
				play_btn.setImageResource(R.drawable.pause_btn_style);
			}
			break;
		default:
			break;
		}
	}

	private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Seeks on every user move, not only on release; the time text follows the thumb
				// while updateTime is held off.
				videoView.seekTo(progress);
				time_current.setText(formatTime(progress));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			dragging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			dragging = false;
			// Resyncs the bar and texts with where the player actually landed after the last seek.
			updateTime();
		}
	};

	private void updateTime() {
		int duration = videoView.getDuration();
		int position = videoView.getCurrentPosition();
		// Before preparation the duration is not positive, so the bar's max and total text keep
		// their old values while the position is still written.
		if (duration > 0) {
			media_progress.setMax(duration);
			time_total.setText(formatTime(duration));
		}
		media_progress.setProgress(position);
		time_current.setText(formatTime(position));
	}

	// 毫秒转为 mm:ss
	private static String formatTime(int millis) {
		// Negative values show as 00:00; e.g. 125000 ms gives 125 s and "02:05", and past an hour
		// minutes run over 59, so 3723000 ms gives "62:03".
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showing = true;
		// Removing first means repeated onResume calls never run two refresh loops at once.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	@Override
	protected void onPause() {
		showing = false;
		handler.removeCallbacks(updateProgress);
		// Playback is paused, not resumed later: after returning the user presses the play icon
		// that is set here.
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
			play_btn.setImageResource(R.drawable.play_btn_style);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(updateProgress);
		if (videoView != null) {
			// Releases the player when the screen is destroyed; the refresh loop is removed first
			// so it cannot touch the stopped view.
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
