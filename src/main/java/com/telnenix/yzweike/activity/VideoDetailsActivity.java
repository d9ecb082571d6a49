/*
 * Shows the details of one video, loaded from the server by id for either the normal or the MXZQ
 * video type, and lets the user play, like, favourite and share it. onCreate fixes user_id,
 * video_id and video_type from the launching intent, or from a private preferences file when it
 * comes back with from 10. It then starts the one detail task that matches the type. That task
 * fills either video or video_MXZQ and copies the title, play URL, picture and share link into
 * fields, which the play, like, favourite and share actions read later. Like and favourite send a
 * signed-out user to login first, and each keeps at most one request of its kind running, while
 * onDestroy cancels unfinished tasks and closes their loading dialogs.
 */
package com.telnenix.yzweike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.litesuits.android.log.orm.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.MXZQVideoModel;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.utils.Utils;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.HashMap;

/**
 * Acts as the single click listener for the back, play, share, like and favourite views, and
 * onClick dispatches by view id.
 */
public class VideoDetailsActivity extends BaseActivity implements OnClickListener {
	/**
	 * Each layout wraps one detail row and is hidden when the matching text of the loaded model is
	 * null or empty.
	 */
	private RelativeLayout relativeLayout_VideoIntroduce,relativeLayout_School,relativeLayout_MainTeacher,relativeLayout_TeacherIntroduce
							,relativeLayout_Level,relativeLayout_Grade,relativeLayout_Course,relativeLayout_Version,relativeLayout_Volume;
	private TextView tvTitle, tvPlayCount,tvShare ,tvZan,tvFav,tvVideoIntroduce,tvSchool,tvMainTeacher,tvTeacherIntroduce
					,tvLevel,tvGrade,tvCourse,tvVersion,tvVolume;
	private SharedPreferences sp;
	private TextView back;
	private ImageView image1, play_video,ivZan,ivFav;
	/**
	 * Only VideoTask assigns video and only the MXZQ detail task assigns video_MXZQ, and onCreate
	 * starts just one of them, so at most one is non-null; the action methods test which one to
	 * use.
	 */
	private VideoModel video;
	private MXZQVideoModel video_MXZQ;
	/**
	 * These four start null and are set only when a detail load succeeds, so a share or play
	 * before that uses null values.
	 */
	private String video_title = null; // 视频标题
	private String video_url = null; // 视频路径地址
	private String video_pic = null; // 视频背景图片
	private String shareUrl = null; // 视频分享的H5连接
	/**
	 * Both are 0 when neither the intent nor the saved preferences carry a value.
	 */
	private long user_id, video_id;
	/**
	 * The VideoTask for normal videos, kept so onDestroy can cancel it.
	 */
	private VideoTask task;
	private PraiseTask praiseTask; // 点赞异步线程
	private FavTask favTask; // 收藏异步任务
	private SimpleTask<Result> getMXZQVideoDetailTask; // MXZQ类型视频详情获取
	private DialogManager dm = new DialogManager();
	/**
	 * loading1 belongs to PraiseTask and loading2 to FavTask, while loading3 is shared by both
	 * detail tasks.
	 */
	private CustomerLoadingDialog loading1,loading2,loading3;// 加载框
	private int video_type = WeikeApplication.NOMAL_VIDEO; // 默认为普通视频
	/**
	 * Items of the select dialog: RadioOnClick treats index 0 and 1 as the two target apps and any
	 * other index as cancel.
	 */
	private String[] xxtString = { "教师端", "家长端", "取消" };
	/**
	 * Created once per activity, so the last chosen index becomes the preselected item the next
	 * time the dialog opens.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(0);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);
		initView();
		// from defaults to 0, which is what actionStart produces because it puts no from extra;
		// the 0 path reads the ids from the intent and saves them so a later return can restore
		// them.
		int from = getIntent().getIntExtra("from", 0);
		if (from == 0) {
			initParams();
			saveToSharedPreference();
		}
		// With from 10, initParams has not run, so video_id is still 0 here and the saved values
		// are restored. Any other nonzero from skips both blocks and loads with ids of 0 and the
		// default type.
		if (video_id == 0 && from == 10) { // 分享后返回，从本地配置恢复参数
			sp = getSharedPreferences("xxt_config.txt", Activity.MODE_PRIVATE);
			user_id = sp.getLong("user_id", 0);
			video_id = sp.getLong("video_id", 0);
			video_type = sp.getInt("video_type", WeikeApplication.NOMAL_VIDEO);
			// The result extra defaults to 1, so only an explicit 0 shows the success toast.
			int share_result = getIntent().getIntExtra("result", 1);
			if (share_result == 0) {
				Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
			}
		}
		// Exactly one detail task is started; any video_type other than MXZQ_VIDEO takes the
		// normal path.
		if (video_type == WeikeApplication.MXZQ_VIDEO) {// MXZQ类型视频
			// The field is still null on a fresh onCreate, so the task is created and run here.
			if (getMXZQVideoDetailTask == null || getMXZQVideoDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
				getMXZQVideoDetailTask = getMXZQVideoDetailTask();
				getMXZQVideoDetailTask.execute();
			}
		} else {
			task = new VideoTask();
			task.execute();
		}
	}

	/**
	 * Writes the three values that the from 10 path in onCreate reads back. commit writes
	 * synchronously, so they are stored before the user leaves to share.
	 */
	public void saveToSharedPreference() {
		sp = getSharedPreferences("xxt_config.txt", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("user_id", user_id);
		editor.putLong("video_id", video_id);
		editor.putInt("video_type", video_type);
		editor.commit();
	}

	private void initParams() {
		// Missing extras give 0 for both ids and the normal type.
		user_id = getIntent().getLongExtra("user_id", 0);
		video_id = getIntent().getLongExtra("video_id", 0);
		video_type = getIntent().getIntExtra("video_type", WeikeApplication.NOMAL_VIDEO);
	}

	/**
	 * Binds every view and wires the listeners. This must run before any task starts, because the
	 * tasks' onPostExecute writes into these fields. The like icon and text lead to the same
	 * action, and so do the favourite icon and text.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPlayCount = (TextView) findViewById(R.id.tvPlayCount);
		tvShare = (TextView) findViewById(R.id.tvShare);
		tvShare.setOnClickListener(this);
		tvZan = (TextView) findViewById(R.id.tvZan);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvZan.setOnClickListener(this);
		tvVideoIntroduce = (TextView) findViewById(R.id.tvVideoIntroduce);
		tvSchool = (TextView) findViewById(R.id.tvSchool);
		tvMainTeacher = (TextView) findViewById(R.id.tvMainTeacher);
		tvTeacherIntroduce = (TextView) findViewById(R.id.tvTeacherIntroduce);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvCourse = (TextView) findViewById(R.id.tvCourse);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVolume = (TextView) findViewById(R.id.tvVolume);
		relativeLayout_VideoIntroduce = (RelativeLayout) findViewById(R.id.relativeLayout_VideoIntroduce);
		relativeLayout_School = (RelativeLayout) findViewById(R.id.relativeLayout_school);
		relativeLayout_MainTeacher = (RelativeLayout) findViewById(R.id.relativeLayout_MainTeacher);
		relativeLayout_TeacherIntroduce = (RelativeLayout) findViewById(R.id.relativeLayout_TeacherIntroduce);
		relativeLayout_Level = (RelativeLayout) findViewById(R.id.relativeLayout_Level);
		relativeLayout_Grade = (RelativeLayout) findViewById(R.id.relativeLayout_Grade);
		relativeLayout_Course = (RelativeLayout) findViewById(R.id.relativeLayout_Course);
		relativeLayout_Version = (RelativeLayout) findViewById(R.id.relativeLayout_Version);
		relativeLayout_Volume = (RelativeLayout) findViewById(R.id.relativeLayout_Volume);
		ivZan = (ImageView) findViewById(R.id.ivZan);
		ivZan.setOnClickListener(this);
		ivFav = (ImageView) findViewById(R.id.iv1);
		ivFav.setOnClickListener(this);
		tvFav = (TextView) findViewById(R.id.tvFav);
		tvFav.setOnClickListener(this);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		image1 = (ImageView) findViewById(R.id.de_image1);
		play_video = (ImageView) findViewById(R.id.play_video);
		play_video.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.play_video:// 播放视频
			// The play is reported to the server only for a signed-in user, but the player opens
			// in either case with whatever video_url holds, which is null before the detail load
			// finishes.
			if (WeikeApplication.user != null) {
				new PlayVideoTask().execute();
			}
			int isfromdetail = 1;// 这是从详情页面播放
			VideoViewPlayingActivity.playVideo(context, video_url, user_id, video_id, video_type, isfromdetail);
			break;
		case R.id.tvShare: // 分享
			doShareLinkDialog();
			break;
		case R.id.ivZan: // 点赞
			doPraise();
			break;
		case R.id.tvZan: // 点赞
			doPraise();
			break;
		case R.id.iv1: // 收藏
			doFav();
			break;
		case R.id.tvFav: // 收藏
			doFav();
			break;
		}
	}

	/**
	 * Builds the share panel from the title, share link and picture copied in by the detail task.
	 */
	private void doShareLinkDialog() {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(video_title);
		oks.setUrl(shareUrl);
		// video_pic is replaced by what Utils.isBitmap returns for it, and selectWhichApp later
		// passes that replaced value on as picurl.
		video_pic = Utils.isBitmap(context, video_pic);
		oks.setImageUrl(video_pic);// 添加视频缩略图
		oks.setViewToShare(image1);
		oks.setText(video_title + " " + shareUrl);
		oks.setSilent(false); // 设置true可以隐藏Dialog页面中的编辑框部分。
		// 启动分享GUI
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// 定制教育云和家长端logo
		Bitmap enableXXTLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xxt);
		Bitmap disableXXTLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_xxt);
		String xxtlabel = "和教育";
		// Handles the custom entry in the share panel. With both packages installed the user picks
		// one in a dialog; with only one installed, that one is opened directly; with neither, a
		// toast is shown.
		OnClickListener xxtlistener = new OnClickListener() {
			public void onClick(View v) {
				if (Utils.isInstallXXTApp(context, "com.linkage.educloud.js")
						&& Utils.isInstallXXTApp(context, "com.linkage.mobile72.js")) {
					showSelectDialog();
				} else if (Utils.isInstallXXTApp(context, "com.linkage.educloud.js")) {
					selectWhichApp("com.linkage.educloud.js", "com.linkage.educloud.js.activity.TopicShareActivity");
				} else if (Utils.isInstallXXTApp(context, "com.linkage.mobile72.js")) {
					selectWhichApp("com.linkage.mobile72.js", "com.linkage.educloud.js.activity.TopicShareActivity");
				} else {
					Toast.makeText(context, "对不起，您没有安装和教育,不能分享！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		oks.setCustomerLogo(enableXXTLogo, disableXXTLogo, xxtlabel, xxtlistener);
		// OneKeyShareCallback receives the outcome of shares made through the panel's platforms.
		oks.setCallback(new OneKeyShareCallback());
		oks.show(this); // 分享全链接
	}

	/**
	 * Items come from xxtString and the checked item is the index kept in radioOnClick; a tap runs
	 * RadioOnClick.onClick at once.
	 */
	private void showSelectDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择分享").setSingleChoiceItems(xxtString, radioOnClick.getIndex(), radioOnClick)
				.create();
		ad.show();
	}

	/**
	 * 选择某一个App
	 */
	private void selectWhichApp(String pakage, String activity) {
		// Starts the given activity of another app through an explicit component. It passes the
		// video id as a string, the picture, title and share link, type 2 and from 11.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName(pakage, activity);
		intent.setComponent(comp);
		intent.putExtra("id", video_id + "");
		intent.putExtra("picurl", video_pic);
		intent.putExtra("title", video_title);
		intent.putExtra("durl", shareUrl);
		intent.putExtra("type", 2);
		intent.putExtra("from", 11);
		startActivity(intent);
		// Finishing removes this detail screen, so it is not left behind the other app.
		finish();
	}

	private void doFav() {
		// Without a signed-in user no request is sent; login is opened with the ids, the type and
		// flag 1.
		if (WeikeApplication.user == null) {
			int isfromdetail = 1; // 1 代表由详情页面去登录
			LoginActivity.actionStart(context, user_id, video_id, video_type, isfromdetail);
		} else {
			// Only one favorite request runs at a time; taps while one is running, or before a
			// model has loaded to tell adding from removing, are ignored.
			if ((video != null || video_MXZQ != null) && (favTask == null || favTask.getStatus() == android.os.AsyncTask.Status.FINISHED)) {
				favTask = new FavTask();
				favTask.execute();
			}
		}
	}

	private void doPraise() {
		// A like is sent only when a user is signed in, neither loaded model has is_good 1, and no
		// earlier PraiseTask is still running. With no model loaded yet, the request is still
		// sent.
		if (WeikeApplication.user == null) {
			int isfromdetail = 1; // 1 代表由详情页面去登录
			LoginActivity.actionStart(context, user_id, video_id, video_type, isfromdetail);
		} else {
			if (video != null && video.is_good == 1) {
				Toast.makeText(context, "已赞过！", Toast.LENGTH_SHORT).show();
			} else if (video_MXZQ != null && video_MXZQ.is_good == 1) {
				Toast.makeText(context, "已赞过！", Toast.LENGTH_SHORT).show();
			} else {
				if (praiseTask == null || praiseTask.getStatus() == android.os.AsyncTask.Status.FINISHED) {
					praiseTask = new PraiseTask();
					praiseTask.execute();
				}
			}
		}
	}

	/**
	 * Builds the detail task for MXZQ videos but does not start it; onCreate stores and executes
	 * it. It shares loading3 with VideoTask.
	 */
	private SimpleTask<Result> getMXZQVideoDetailTask() {
		SimpleTask<Result> getMXZQVideoDetailTask = new SimpleTask<Result>() {
			@Override
			protected void onPreExecute() {
				loading3 = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground() {
				// Runs off the main thread with the id and user fixed in onCreate.
				return Api.getInstance(context).getMXZQVideoDetail(video_id, user_id);
			}

			@Override
			protected void onPostExecute(Result result) {
				if (loading3 != null) {
					loading3.dismiss();
				}
				// A null result (the request failed) leaves the screen as it is.
				if (result == null) {
					return;
				}
				// On success the model is built from result.data, and every field the rest of the
				// activity reads is copied from it here: title, play URL, picture, share link, and
				// like and favourite state.
				if (result.checkResult()) {
					video_MXZQ = MXZQVideoModel.create(result.data);
					video_title = video_MXZQ.video_title;
					tvTitle.setText(video_MXZQ.video_title);
					tvPlayCount.setText("播放：" + Utils.getWan(video_MXZQ.play_count));
					tvZan.setText(video_MXZQ.good_count + "");
					tvVideoIntroduce.setText(video_MXZQ.introduce);
					tvSchool.setText(video_MXZQ.school_name);
					tvMainTeacher.setText(video_MXZQ.author_name);
					tvTeacherIntroduce.setText(video_MXZQ.author_introduce);
					tvLevel.setText(video_MXZQ.level_name);
					tvGrade.setText(video_MXZQ.grade_name);
					tvCourse.setText(video_MXZQ.course_name);
					tvVersion.setText(video_MXZQ.version_name);
					tvVolume.setText(video_MXZQ.volume_name);
					// Each row below is shown with its text only when the value is non-null and
					// not empty, and hidden otherwise. Putting the literal first in equals keeps a
					// null value from throwing.
					if (!"".equals(video_MXZQ.introduce) && video_MXZQ.introduce != null) {
						relativeLayout_VideoIntroduce.setVisibility(View.VISIBLE);
						tvVideoIntroduce.setText(video_MXZQ.introduce);
					}else {
						relativeLayout_VideoIntroduce.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.school_name) && video_MXZQ.school_name != null) {
						relativeLayout_School.setVisibility(View.VISIBLE);
						tvSchool.setText(video_MXZQ.school_name);
					}else {
						relativeLayout_School.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.author_name) && video_MXZQ.author_name != null) {
						relativeLayout_MainTeacher.setVisibility(View.VISIBLE);
						tvMainTeacher.setText(video_MXZQ.author_name);
					}else {
						relativeLayout_MainTeacher.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.author_introduce) && video_MXZQ.author_introduce != null) {
						relativeLayout_TeacherIntroduce.setVisibility(View.VISIBLE);
						tvTeacherIntroduce.setText(video_MXZQ.author_introduce);
					}else {
						relativeLayout_TeacherIntroduce.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.level_name) && video_MXZQ.level_name != null) {
						relativeLayout_Level.setVisibility(View.VISIBLE);
						tvLevel.setText(video_MXZQ.level_name);
					}else {
						relativeLayout_Level.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.grade_name) && video_MXZQ.grade_name != null) {
						relativeLayout_Grade.setVisibility(View.VISIBLE);
						tvGrade.setText(video_MXZQ.grade_name);
					}else {
						relativeLayout_Grade.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.course_name) && video_MXZQ.course_name != null) {
						relativeLayout_Course.setVisibility(View.VISIBLE);
						tvCourse.setText(video_MXZQ.course_name);
					}else {
						relativeLayout_Course.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.version_name) && video_MXZQ.version_name != null) {
						relativeLayout_Version.setVisibility(View.VISIBLE);
						tvVersion.setText(video_MXZQ.version_name);
					}else {
						relativeLayout_Version.setVisibility(View.GONE);
					}
					if (!"".equals(video_MXZQ.volume_name) && video_MXZQ.volume_name != null) {
						relativeLayout_Volume.setVisibility(View.VISIBLE);
						tvVolume.setText(video_MXZQ.volume_name);
					}else {
						relativeLayout_Volume.setVisibility(View.GONE);
					}
					// MXZQ models give the player their play_url.
					video_url = video_MXZQ.play_url;
					video_pic = video_MXZQ.video_pic;
					shareUrl = video_MXZQ.share_h5_url;
					ImageLoader.getInstance().displayImage(video_MXZQ.video_pic, image1, ImageUtils.options());
					// is_good 1 shows zan2 and any other value zan1; is_collection 1 shows fav1
					// with the collected label, and any other value shows fav2.
					if (video_MXZQ.is_good == 1) {
						ivZan.setImageResource(R.drawable.zan2);
					} else {
						ivZan.setImageResource(R.drawable.zan1);
					}
					if (video_MXZQ.is_collection == 1) {
						ivFav.setImageResource(R.drawable.fav1);
						tvFav.setText("已收藏");
					} else {
						ivFav.setImageResource(R.drawable.fav2);
						tvFav.setText("收藏");
					}
				} else {
					// Code -1 closes the screen after a long toast; any other failure keeps it
					// open and shows the server's desc.
					if (result.code == -1) {
						Toast.makeText(context, "此视频已下架或已被删除，请浏览其他视频！", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return getMXZQVideoDetailTask;
	}
	
	/**
	 * Plain holder of nine string fields, each starting as an empty string rather than null.
	 */
	public class Topic {
		public String id = "";
		public String title = "";
		public String date = "";
		public String picUrl = "";
		public String content = "";
		public String commentNum = "";
		public String readNum = "";
		public String detailUrl = "";
		public String commentUrl = "";
	}
	
	/**
	 * Loads a normal video's details and fills the same views as the MXZQ task, using VideoModel
	 * fields such as main_teacher and teacher_intro.
	 */
	public class VideoTask extends android.os.AsyncTask<Void, Void, Result> {
		@Override
		protected void onPreExecute() {
			loading3 = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
			super.onPreExecute();

		}

		@Override
		protected Result doInBackground(Void... arg0) {
			return Api.getInstance(context).getVideo(video_id, user_id);
		}

		@Override
		protected void onPostExecute(Result result) {
			if(loading3 != null){
				loading3.dismiss();
			}
			// A null result leaves the screen as it is, with loading3 already closed.
			if (result == null) {
				return;
			}
			if (result.checkResult()) {
				video = VideoModel.create(result.data);
				video_title = video.video_title;
				tvTitle.setText(video.video_title);
				tvPlayCount.setText("播放：" + Utils.getWan(video.play_count));
				tvZan.setText(video.good_count + "");
				
				if (!"".equals(video.introduce) && video.introduce != null) {
					relativeLayout_VideoIntroduce.setVisibility(View.VISIBLE);
					tvVideoIntroduce.setText(video.introduce);
				}else {
					relativeLayout_VideoIntroduce.setVisibility(View.GONE);
				}
				// Unlike the other rows, the school row is only ever hidden here; when a name is
				// present it keeps the visibility it already has.
				tvSchool.setText(video.school_name);
				if("".equals(video.school_name) || video.school_name == null){
					relativeLayout_School.setVisibility(View.GONE);
				}
				if (!"".equals(video.main_teacher) && video.main_teacher != null) {
					relativeLayout_MainTeacher.setVisibility(View.VISIBLE);
					tvMainTeacher.setText(video.main_teacher);
				}else {
					relativeLayout_MainTeacher.setVisibility(View.GONE);
				}
				if (!"".equals(video.teacher_intro) && video.teacher_intro != null) {
					relativeLayout_TeacherIntroduce.setVisibility(View.VISIBLE);
					tvTeacherIntroduce.setText(video.teacher_intro);
				}else {
					relativeLayout_TeacherIntroduce.setVisibility(View.GONE);
				}
				if (!"".equals(video.level_name) && video.level_name != null) {
					relativeLayout_Level.setVisibility(View.VISIBLE);
					tvLevel.setText(video.level_name);
				}else {
					relativeLayout_Level.setVisibility(View.GONE);
				}
				if (!"".equals(video.grade_name) && video.grade_name != null) {
					relativeLayout_Grade.setVisibility(View.VISIBLE);
					tvGrade.setText(video.grade_name);
				}else {
					relativeLayout_Grade.setVisibility(View.GONE);
				}
				if (!"".equals(video.course_name) && video.course_name != null) {
					relativeLayout_Course.setVisibility(View.VISIBLE);
					tvCourse.setText(video.course_name);
				}else {
					relativeLayout_Course.setVisibility(View.GONE);
				}
				if (!"".equals(video.version_name) && video.version_name != null) {
					relativeLayout_Version.setVisibility(View.VISIBLE);
					tvVersion.setText(video.version_name);
				}else {
					relativeLayout_Version.setVisibility(View.GONE);
				}
				if (!"".equals(video.volume_name) && video.volume_name != null) {
					relativeLayout_Volume.setVisibility(View.VISIBLE);
					tvVolume.setText(video.volume_name);
				}else {
					relativeLayout_Volume.setVisibility(View.GONE);
				}
				
				video_url = video.video_url;
				video_pic = video.video_pic;
				shareUrl = video.share_h5_url;
				ImageLoader.getInstance().displayImage(video.video_pic, image1, ImageUtils.options());
				if (video.is_good == 1) {
					ivZan.setImageResource(R.drawable.zan2);
				} else {
					ivZan.setImageResource(R.drawable.zan1);
				}
				if (video.is_collection == 1) {
					ivFav.setImageResource(R.drawable.fav1);
					tvFav.setText("已收藏");
				} else {
					ivFav.setImageResource(R.drawable.fav2);
					tvFav.setText("收藏");
				}
			} else {
				// Handled the same way as in the MXZQ task, except that the -1 toast here is
				// short.
				if (result.code == -1) {
					Toast.makeText(context, "此视频已下架或已被删除，请浏览其他视频！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Sends one like and, on success, marks the loaded model so that doPraise refuses further
	 * likes.
	 */
	public class PraiseTask extends android.os.AsyncTask<Void, Void, Result> {
		@Override
		protected void onPreExecute() {
			loading1 = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
			super.onPreExecute();

		}

		@Override
		protected Result doInBackground(Void... arg0) {
			Result result;
			// The endpoint is chosen by video_type, not by which model is loaded.
			if (video_type == WeikeApplication.MXZQ_VIDEO) {
				result = Api.getInstance(context).addMXZQVideoPraise(video_id, user_id);
			} else {
				result = Api.getInstance(context).addPraise(video_id, user_id);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if(loading1 != null){
				loading1.dismiss();
			}
			if (result != null && result.checkResult()) {
				// The loaded model of either type is marked; with none loaded yet nothing is
				// shown. Setting is_good blocks further likes in doPraise. The shown count is
				// good_count + 1 while the model count stays the same, e.g. 41 shows 42. A failed
				// request shows nothing.
				if (video != null) {
					video.is_good = 1;
					tvZan.setText((video.good_count + 1L) + "");
					ivZan.setImageResource(R.drawable.zan2);
				} else if (video_MXZQ != null) {
					video_MXZQ.is_good = 1;
					tvZan.setText((video_MXZQ.good_count + 1L) + "");
					ivZan.setImageResource(R.drawable.zan2);
				}
			}
		}
	}

	/**
	 * Toggles the favourite. doFav starts it only once a model is loaded, so the else branches can
	 * rely on video_MXZQ.
	 */
	public class FavTask extends android.os.AsyncTask<Void, Void, Result> {
		@Override
		protected void onPreExecute() {
			loading2 = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
			super.onPreExecute();

		}

		@Override
		protected Result doInBackground(Void... arg0) {
			if (video != null) {
				// is_collection 0 adds and any other value deletes. The add call passes the type
				// that matches the loaded model, while delete takes only the ids.
				return (video.is_collection == 0) ? Api.getInstance(context).addFavorite(video_id, user_id, WeikeApplication.NOMAL_VIDEO)
						: Api.getInstance(context).delFavorite(video_id, user_id);
			} else {
				return (video_MXZQ.is_collection == 0) ? Api.getInstance(context).addFavorite(video_id, user_id, WeikeApplication.MXZQ_VIDEO)
						: Api.getInstance(context).delFavorite(video_id, user_id);
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if(loading2 != null){
				loading2.dismiss();
			}
			if (result == null) {
				return;
			}
			// The toggle is applied locally from the state before the call: 1 becomes 0 with the
			// plain label, and anything else becomes 1 with the collected label.
			if (result.checkResult()) {
				if (video != null) {
					if (video.is_collection == 1) {
						video.is_collection = 0;
						ivFav.setImageResource(R.drawable.fav2);
						tvFav.setText("收藏");
					} else {
						video.is_collection = 1;
						ivFav.setImageResource(R.drawable.fav1);
						tvFav.setText("已收藏");
					}
				} else {
					if (video_MXZQ.is_collection == 1) {
						video_MXZQ.is_collection = 0;
						ivFav.setImageResource(R.drawable.fav2);
						tvFav.setText("收藏");
					} else {
						video_MXZQ.is_collection = 1;
						ivFav.setImageResource(R.drawable.fav1);
						tvFav.setText("已收藏");
					}
				}
			} else {
				// A failed request keeps is_collection unchanged and shows the server's desc.
				Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Reports one play to the server. When the result passes and its code is 0, the shown count
	 * goes up by one, but the model is not changed. Repeated plays therefore keep showing
	 * play_count + 1; for example, a loaded count of 99 is always shown as Utils.getWan(100).
	 */
	public class PlayVideoTask extends android.os.AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... arg0) {
			return Api.getInstance(context).playVideo(String.valueOf(video_id), String.valueOf(user_id), video_type);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null && result.checkResult() && result.code == 0) {
				// The loaded model must match video_type; if no matching model is loaded, the
				// count text is left alone.
				if (video != null && video_type == WeikeApplication.NOMAL_VIDEO) {
					tvPlayCount.setText("播放：" + Utils.getWan(video.play_count + 1L));
				} else if (video_MXZQ != null && video_type == WeikeApplication.MXZQ_VIDEO) {
					tvPlayCount.setText("播放：" + Utils.getWan(video_MXZQ.play_count + 1L));
				}
			}
		}
	}
	
	 /**
	  * Dialog listener that stores the tapped item and acts on it. Items 0 and 1 open the matching
	  * share target through selectWhichApp, which also finishes the activity; any other item only
	  * closes the dialog.
	  */
	 class RadioOnClick implements DialogInterface.OnClickListener{
         private int index;
         public RadioOnClick(int index){
             this.index=index;
         }
         public void setIndex(int index){
             this.index=index;
         }
         public int getIndex(){
             return index;
         }
         public void onClick(DialogInterface dialog, int whichButton){
             setIndex(whichButton);
             if(index==0){
            	 selectWhichApp("com.linkage.educloud.js", "com.linkage.educloud.js.activity.TopicShareActivity");
             } else if(index==1){
            	 selectWhichApp("com.linkage.mobile72.js", "com.linkage.educloud.js.activity.TopicShareActivity");
            }else{
            	 dialog.dismiss();
            }
            dialog.dismiss();
         }
    }
	
	@Override
	protected void onDestroy() {
		// Unfinished tasks are cancelled so their onPostExecute does not touch the views of a
		// destroyed activity; a cancelled android.os.AsyncTask calls onCancelled instead, so
		// their loading dialogs are closed below.
		if (task != null && task.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		if (praiseTask != null && praiseTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			praiseTask.cancel(true);
		}
		if (favTask != null && favTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			favTask.cancel(true);
		}
		if (getMXZQVideoDetailTask != null && getMXZQVideoDetailTask.getStatus() != AsyncTask.Status.FINISHED) {
			getMXZQVideoDetailTask.cancel(true);
		}
		// All three dialog fields are checked, so a dialog left by any of the four tasks is
		// closed.
		for (CustomerLoadingDialog loading : new CustomerLoadingDialog[] { loading1, loading2, loading3 }) {
			if (loading != null) {
				loading.dismiss();
			}
		}
		super.onDestroy();
	}

	/**
	 * Starts this screen for a video. No from extra is put, so onCreate takes the from 0 path,
	 * which reads these extras and saves them to preferences.
	 */
	public static void actionStart(Context context, long user_id, long video_id, int video_type) {
		Intent intent = new Intent(context, VideoDetailsActivity.class);
		intent.putExtra("video_id", video_id);
		intent.putExtra("user_id", user_id);
		intent.putExtra("video_type", video_type);
		context.startActivity(intent);
	}
	
	/**
	 * Reports each share outcome with a toast and an error-level log; onError also prints the
	 * stack trace and shows the throwable's message.
	 */
	class OneKeyShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			Toast.makeText(context, "OneKeyShareCallback onComplete",
					Toast.LENGTH_SHORT).show();
			Log.e("OneKeyShareCallback", "OneKeyShareCallback onComplete");
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			Log.e("OneKeyShareCallback", "OneKeyShareCallback onError");
			Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(Platform plat, int action) {
			Toast.makeText(context, "OneKeyShareCallback onCancel",
					Toast.LENGTH_SHORT).show();
			Log.e("OneKeyShareCallback", "OneKeyShareCallback onCancel");
		}
	}
	
}
