/*
 * Shows a paged list of chapters fetched from the Api, either the default list or a search driven
 * by filter choices. The filter popup builds its option rows from SysInfoModel records in the
 * local database. Picking a level rebuilds the school, grade, subject, textbook and category rows
 * for that level. Tapping a chapter requests its lecturers and shows them in a centred popup;
 * choosing one and pressing OK opens VideoDetailsActivity. The fields page, isAll, isDefaultList,
 * searchParams, chapter_id and video_id are shared between the UI callbacks and the two
 * SimpleTasks. onCreate must run loadDbData before initPopWin, because initPopWin iterates
 * levelDatas.
 */
package com.telnenix.yzweike.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.MXZQChapterModel;
import com.telnenix.yzweike.model.MXZQVideoModel;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.SysInfoModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.widget.PredicateLayout;
import com.telnenix.yzweike.widget.PulltorefreshListView;
import com.telnenix.yzweike.widget.PulltorefreshListView.OnRefreshListener;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

public class MXZQActivity extends BaseActivity implements OnClickListener{
	
	private RelativeLayout header;
	private TextView title;
	private PulltorefreshListView mlistview;
	private MXZQAdapter adapter;
	/**
	 * Rows shown by MXZQAdapter; a page-1 response replaces them, and later pages are appended.
	 */
	private List<MXZQChapterModel> datas = new ArrayList<MXZQChapterModel>();//章节列表数据
	/**
	 * Null until the first lecturer response; each successful response replaces it, and
	 * showChapterPopWin builds its buttons from it.
	 */
	private List<MXZQVideoModel> datas_chapter = null; //章节对应的主讲师
	/**
	 * Next page number to request; it advances only after a successful response with a non-null
	 * list, and resets to 1 on a new search and in onDestroy.
	 */
	private int page = 1;

	private Button back;
		
	private View popView;
	private PopupWindow popWin;
	private PopupWindow popWin_chapter;
	
	private SimpleTask<Result> getMXZQChapterTask;//获取章节列表的网络请求
    private SimpleTask<Result> getChapterTalkerListTask;//某个章节下主讲老师的网络请求
	
	private long user_id = 0l;
	/**
	 * Set when a response fails checkResult, which is treated as the end of the data; while true,
	 * pull-to-refresh requests nothing.
	 */
	private boolean isAll = false;
	private CustomerLoadingDialog loading;
	private DialogManager dm = new DialogManager();
	/**
	 * Chooses the Api call in getMXZQChapterTask; the query button sets it to 1 and nothing here
	 * sets it back to 0, so later paging stays in search mode.
	 */
	private int isDefaultList = 0;// 0:默认列表,1:搜索列表

	private Button filter;// 弹出popWin
	private LinearLayout view;// 根view
	private RelativeLayout rlSearchParams;// 参数选择

	// 记录选中的参数的id
	private TextView tvLevel, tvSchool, tvGrade, tvSubject, tvVersion,tvCategory;

	// 参数实体类
	private SearchParams searchParams = new SearchParams();

	// 默认参数
	private SysInfoModel sysInfoModel;
	// 存储从数据库中获取的参数
	private List<SysInfoModel> levelDatas, schoolDatas, gradeDatas,subjectDatas, versionDatas, categoryDatas;
	/**
	 * Zero means no lecturer is picked; the OK button checks it, and cancel, a successful launch
	 * and onResume clear it.
	 */
	private long video_id = 0;//选中主讲老师的视频id
	/**
	 * Written on the UI thread before the talker task starts, and read by that task's background
	 * thread.
	 */
	private long chapter_id = 0;//章节id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mxzq);
		// Order matters: the views must exist before initData's callbacks use mlistview, and
		// loadDbData must fill levelDatas before initPopWin loops over it.
		initView();
		loadDbData();
		// First request: isDefaultList is 0 and page is 1, so this loads the default list's first
		// page.
		initData();
		initPopWin();
		initChapterPopWin();//popwin
	}
	
	private void initView(){
		header = (RelativeLayout) findViewById(R.id.header);
		title = (TextView)findViewById(R.id.title);
		title.setText("名校专区");
		mlistview = (PulltorefreshListView)findViewById(R.id.listView);
		adapter = new MXZQAdapter();
		mlistview.setAdapter(adapter);
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		filter = (Button) findViewById(R.id.filter);
		filter.setVisibility(View.VISIBLE);
		filter.setOnClickListener(this);
		view = (LinearLayout) findViewById(R.id.view);

		rlSearchParams = (RelativeLayout) findViewById(R.id.rlSearchParams);
		rlSearchParams.setOnClickListener(this);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvSchool = (TextView) findViewById(R.id.tvSchool);
		tvGrade = (TextView) findViewById(R.id.tvGrade);
		tvSubject = (TextView) findViewById(R.id.tvSubject);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvCategory =(TextView) findViewById(R.id.tvCategory);

		// 默认值
		tvLevel.setTag("");
		// An empty-string tag, as set on tvLevel just above, marks nothing chosen at start; the
		// query button copies each tag's toString, so an untouched search sends "" for every
		// field, while a level click later sets the dependent tags to null, which is sent as null.
		tvSchool.setTag("");
		tvGrade.setTag("");
		tvSubject.setTag("");
		tvVersion.setTag("");
		tvCategory.setTag("");
		
		/*点击章节列表查看主讲老师*/
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int postion, long id) {
				// The click position is one ahead of the datas index: position 1 maps to datas[0].
				chapter_id = datas.get(postion-1).id;
				//获取主讲老师
				if(getChapterTalkerListTask==null||getChapterTalkerListTask.getStatus()==AsyncTask.Status.FINISHED){
					getChapterTalkerListTask = getChapterTalkerListTask();
					getChapterTalkerListTask.execute();
				}
				
			}
		});
		
		mlistview.setonRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Paging happens only after at least one successful load (page > 1) and while
                // isAll is false. After the first page succeeds page is 2, so the next pull
                // requests page 2; if the first load failed, page stays 1 and pulling sends
                // nothing.
                if (isAll != true && page > 1) {/*分页请求*/
                    initData();
                }
                // Ends the refresh animation at once; the task's onPostExecute calls this again
                // when the page arrives.
                mlistview.onRefreshComplete();
            }
        });	
	}

	/**
	 * 加载本地数据
	 */
	private void loadDbData() {
		// Sentinel "全部" entry with id 0; this one instance is prepended to every option list, so
		// choosing it in any row sets that row's tag to 0.
		sysInfoModel = new SysInfoModel();
		sysInfoModel.id = 0l;
		sysInfoModel.value = "全部";

		// 级别
		QueryBuilder qb = new QueryBuilder(SysInfoModel.class).where("type = ?",new String[] { "1" });
		// Level options are the rows with type "1"; the returned list is then changed in place by
		// adding the sentinel at index 0.
		levelDatas = WeikeApplication.db.query(qb);
		levelDatas.add(0, sysInfoModel);

	}
	
	/*章节列表数据请求*/
	private void initData(){
		if(WeikeApplication.user!=null)
			user_id = WeikeApplication.user.id;

		// Skips the request while another chapter request is running, so two requests never fetch
		// the same page at the same time.
		if (getMXZQChapterTask == null
				|| getMXZQChapterTask.getStatus() == AsyncTask.Status.FINISHED) {
			getMXZQChapterTask = getMXZQChapterTask(isDefaultList);
			getMXZQChapterTask.execute();
		}
	
	}
	
	/**
	 * 初始化主讲老师弹出窗口
	 */
	private void initChapterPopWin() {
		// Kept in the popView field so showChapterPopWin can find the lecturer layout inside it.
		popView = LayoutInflater.from(context).inflate(R.layout.popwin_mxzq_lecturer, null);
		popWin_chapter = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popWin_chapter.setOnDismissListener(new poponDismissListener());
		// A background drawable plus outside-touchable lets a tap outside close the popup; the
		// dismiss listener then restores the window's alpha.
		popWin_chapter.setBackgroundDrawable(new BitmapDrawable());
		popWin_chapter.setOutsideTouchable(true);
		
		Button ok = (Button) popView.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int video_type = WeikeApplication.MXZQ_VIDEO;
				// video_id is non-zero only after a lecturer button was tapped in this popup
				// session.
				if(video_id!=0){
					// The user is read again here rather than reusing user_id, so a login or
					// logout since the screen opened is reflected.
					user_id = WeikeApplication.user!=null?WeikeApplication.user.id:0;
					VideoDetailsActivity.actionStart(context,user_id,video_id,video_type);
					if (popWin_chapter.isShowing()) {
						popWin_chapter.dismiss();
					}
					// Cleared so the next time the popup opens, OK requires a fresh choice.
					video_id = 0 ;
				}else{
					Toast.makeText(context, "请选择主讲师!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button cancel = (Button)popView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popWin_chapter.isShowing()){
					popWin_chapter.dismiss();
				}
				video_id = 0;
			}
		});
		

	}
	
	
	/*显示主讲老师弹出窗口*/
	private void showChapterPopWin(){
		if (popWin_chapter != null) {
			// Toggles: a second call while the popup is visible closes it instead of rebuilding
			// it.
			if (popWin_chapter.isShowing()) {
				popWin_chapter.dismiss();
			} else {
				popWin_chapter.showAtLocation(view, Gravity.CENTER, 0, 0);
				// Dims the activity behind the popup; poponDismissListener sets the alpha back to
				// 1 on any dismiss.
				backgroundAlpha(0.3f);
				
				
				final PredicateLayout plChapter = (PredicateLayout) popView.findViewById(R.id.lecturer);
				// Buttons are rebuilt from the current datas_chapter each time, so earlier
				// highlights and listeners are dropped.
				plChapter.removeAllViews();
				
			    if(datas_chapter!=null&&datas_chapter.size()>0){
			    	for (int i = 0; i < datas_chapter.size(); i++) {
						final TextView textview = (TextView) LayoutInflater.from(context)
								.inflate(R.layout.textview_mxzq_tecturer_params,null);
						textview.setText(datas_chapter.get(i).author_name);
						// The tag carries the lecturer video's id, which the click handler copies
						// into video_id for the OK button.
						textview.setTag(datas_chapter.get(i).id);
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setBackgroundResource(R.drawable.gray_bg);
						textview.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Single choice: every child is reset to the gray style, then the
								// tapped one is highlighted. The loop starts at 0 because this
								// layout has no title child.
								int count = plChapter.getChildCount();
								for (int j = 0; j < count; j++) {
									TextView view = (TextView) plChapter.getChildAt(j);
									view.setTextColor(getResources().getColor(R.color.search_content));
									view.setBackgroundResource(R.drawable.gray_bg);
								}
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								tvThis.setBackgroundResource(R.drawable.blue_bg);
								// The id tag is read through its string form and parsed as an int,
								// then widened into the long video_id.
								video_id = Integer.parseInt(tvThis.getTag().toString());
							}
						});
						plChapter.addView(textview);
					}
			    }
			}
		}
	}

	/**
	 * Attached only to the lecturer popup; the filter popup never dims the window.
	 */
	class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/* 设置屏幕透明度 0.0-1.0 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
	
	/**
	 * 初始化弹出窗口
	 */
	private void initPopWin() {
		// Local variable that shadows the popView field; the filter popup's views are reached only
		// through the finals captured below.
		View popView = LayoutInflater.from(context).inflate(
				R.layout.popwin_mxzq, null);
		popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Button query = (Button) popView.findViewById(R.id.query);
		query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each filter is copied as a tag and a display text. A null tag is sent as null,
				// and "全部" has empty text with tag "0". Example: choosing a level with id 3 gives
				// level_tag "3" and level set to that level's name.
				searchParams.level_tag = tvLevel.getTag() == null ? null : tvLevel.getTag().toString();
				searchParams.level = tvLevel.getText().toString();
				
				searchParams.school_tag = tvSchool.getTag() == null ? null
						: tvSchool.getTag().toString();
				searchParams.school = tvSchool.getText().toString();
				
				searchParams.grade_tag = tvGrade.getTag() == null ? null : tvGrade.getTag().toString();
				searchParams.grade = tvGrade.getText().toString();
				
				searchParams.subject_tag = tvSubject.getTag() == null ? null	: tvSubject.getTag().toString();
				searchParams.subject = tvSubject.getText().toString();
				
				searchParams.version_tag = tvVersion.getTag() == null ? null: tvVersion.getTag().toString();
				searchParams.version = tvVersion.getText().toString();
				
				
				searchParams.category_tag = tvCategory.getTag() == null ? null: tvCategory.getTag().toString();
				searchParams.category = tvCategory.getText().toString();

				// If a chapter request is still running, the search is not sent and the list stays
				// in its mode and page, but the popup still closes.
				if (getMXZQChapterTask == null
						|| getMXZQChapterTask.getStatus() == AsyncTask.Status.FINISHED) {
					// Switches to search mode at page 1, so onPostExecute clears the old rows
					// before adding the results.
					isDefaultList = 1;
					page = 1;
					getMXZQChapterTask = getMXZQChapterTask(isDefaultList);
					getMXZQChapterTask.execute();
				}
				if (popWin.isShowing()) {
					popWin.dismiss();
				}
			}
		});

		// Each PredicateLayout row holds a title TextView at child 0, followed by one TextView per
		// option.
		final PredicateLayout plLevel = (PredicateLayout) popView
				.findViewById(R.id.plLevel);
		final PredicateLayout plSchool = (PredicateLayout) popView
				.findViewById(R.id.plSchool);
		final PredicateLayout plGrade = (PredicateLayout) popView
				.findViewById(R.id.plGrade);
		final PredicateLayout plSubject = (PredicateLayout) popView
				.findViewById(R.id.plSubject);
		final PredicateLayout plVersion = (PredicateLayout) popView
				.findViewById(R.id.plVersion);
		final PredicateLayout plCategory = (PredicateLayout) popView.findViewById(R.id.plCategory);

		// 标题
		TextView tv1 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
						null);
		tv1.setText("级别");
		tv1.setTextColor(getResources().getColor(R.color.search_title));
		plLevel.addView(tv1);

		final TextView tv_school = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
						null);// 学校 标题
		tv_school.setText("学校");
		tv_school.setTextColor(getResources().getColor(R.color.search_title));
		plSchool.addView(tv_school);

		final TextView tv2 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
						null);
		tv2.setText("年级");
		tv2.setTextColor(getResources().getColor(R.color.search_title));
		plGrade.addView(tv2);
		
		final TextView tv3 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
				null);
		tv3.setText("学科");
		tv3.setTextColor(getResources().getColor(R.color.search_title));
		plSubject.addView(tv3);

		final TextView tv4 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
						null);
		tv4.setText("教材");
		tv4.setTextColor(getResources().getColor(R.color.search_title));
		plVersion.addView(tv4);
		
		final TextView tv5 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
				null);
		tv5.setText("分类");
		tv5.setTextColor(getResources().getColor(R.color.search_title));
		plCategory.addView(tv5);


		// Level options are built only once, including the sentinel at index 0.
		for (int i = 0; i < levelDatas.size(); i++) {
			final TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params,
							null);
			textview.setText(levelDatas.get(i).value);
			textview.setTag(levelDatas.get(i).id);
			textview.setTextColor(getResources().getColor(R.color.search_content));
			textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// 更改级别
					int count = plLevel.getChildCount();
					// Starts at 1 to skip the title child, so the title's colour is never reset.
					for (int j = 1; j < count; j++) {
						TextView view = (TextView) plLevel.getChildAt(j);
						view.setTextColor(getResources().getColor(R.color.search_content));
					}
					TextView tvThis = (TextView) v;
					tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
					// The "全部" option shows as empty text, but its tag 0 is still stored and sent
					// as level_tag "0".
					tvLevel.setText("全部".equals(tvThis.getText().toString()) ? "" : tvThis.getText());
					tvLevel.setTag(tvThis.getTag());

					// 清空学校，年级，学科，教材，分类
					tvSchool.setText("");
					tvSchool.setTag(null);
					tvGrade.setText("");
					tvGrade.setTag(null);
					tvSubject.setText("");
					tvSubject.setTag(null);
					tvVersion.setText("");
					tvVersion.setTag(null);
					tvCategory.setText("");
					tvCategory.setTag(null);

					// The level id as a string ("0" for 全部), used in every cascading query below.
					String id = "" + v.getTag();

					// 更改学校参数
					QueryBuilder qb_school = new QueryBuilder(
							SysInfoModel.class).where("type = ? and boss_id= ?", new String[] { "6", id });
					// Schools are rows of type "6" whose boss_id equals the chosen level id.
					schoolDatas = WeikeApplication.db.query(qb_school);
					plSchool.removeAllViews();
					plSchool.addView(tv_school);
					// Prepends the shared sentinel to the freshly queried list, so "全部" is always
					// the first option after the title.
					schoolDatas.add(0, sysInfoModel);
					for (int i = 0; i < schoolDatas.size(); i++) {
						final TextView textview = (TextView) LayoutInflater.from(context).inflate(
										R.layout.textview_search_params,
										null);
						textview.setText(schoolDatas.get(i).value);
						textview.setTag(schoolDatas.get(i).id);
						textview.setTextColor(getResources().getColor(
								R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 更改学校
								int count = plSchool.getChildCount();
								for (int j = 1; j < count; j++) {
									TextView view = (TextView) plSchool .getChildAt(j);
									view.setTextColor(getResources().getColor(
											R.color.search_content));
								}
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(
										R.color.search_seleted));
								tvSchool.setText("全部".equals(tvThis.getText().toString()) ? "" : tvThis.getText());
								tvSchool.setTag(tvThis.getTag());

							}
						});
						plSchool.addView(textview);
					}

					// 更改年级
					QueryBuilder qb_grade = new QueryBuilder(SysInfoModel.class)
							.where("type = ? and boss_id = ?", new String[] {
									"2", id });
					gradeDatas = WeikeApplication.db.query(qb_grade);
					plGrade.removeAllViews();
					plGrade.addView(tv2);
					gradeDatas.add(0, sysInfoModel);
					for (int i = 0; i < gradeDatas.size(); i++) {
						final TextView textview = (TextView) LayoutInflater.from(context).inflate(
										R.layout.textview_search_params, null);
						textview.setText(gradeDatas.get(i).value);
						textview.setTag(gradeDatas.get(i).id);
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 更改年级
								int count = plGrade.getChildCount();
								for (int j = 1; j < count; j++) {
									
									TextView view = (TextView) plGrade .getChildAt(j);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor( R.color.search_seleted));
								tvGrade.setText("全部".equals(tvThis.getText().toString()) ? ""	: tvThis.getText());
								tvGrade.setTag(tvThis.getTag());

							}
						});
						plGrade.addView(textview);
					}
					
					//更改学科
					QueryBuilder qb2 = new QueryBuilder(SysInfoModel.class).where("type = ? and prop like ?",new String[] { "3", "%,"+id+",%" });
					subjectDatas = WeikeApplication.db.query(qb2);
					plSubject.removeAllViews();
					plSubject.addView(tv3);
					subjectDatas.add(0, sysInfoModel);
					for (int i = 0; i < subjectDatas.size(); i++) {
						final TextView textview = (TextView) LayoutInflater.from(context).inflate(
										R.layout.textview_search_params, null);
						textview.setText(subjectDatas.get(i).value);
						textview.setTag(subjectDatas.get(i).id);
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 更改学科
								int count = plSubject.getChildCount();
								for (int j = 1; j < count; j++) {
									TextView view = (TextView) plSubject.getChildAt(j);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor( R.color.search_seleted));
								tvSubject.setText("全部".equals(tvThis.getText().toString()) ? "" : tvThis.getText());
								tvSubject.setTag(tvThis.getTag());

							}
						});
						plSubject.addView(textview);
					}

					// 更改教材
					QueryBuilder qb3 = new QueryBuilder(SysInfoModel.class)
							.where("type = ? and boss_id= ? and prop like ?",
									new String[] { "4", "0","%,"+id+",%" });
					versionDatas = WeikeApplication.db.query(qb3);
					plVersion.removeAllViews();
					plVersion.addView(tv4);
					versionDatas.add(0, sysInfoModel);
					for (int i = 0; i < versionDatas.size(); i++) {
						final TextView textview = (TextView) LayoutInflater.from(context)
								.inflate(R.layout.textview_search_params,
										null);
						textview.setText(versionDatas.get(i).value);
						textview.setTag(versionDatas.get(i).id);
						textview.setTextColor(getResources().getColor( R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 更改教材
								int count = plVersion.getChildCount();
								for (int j = 1; j < count; j++) {
									TextView view = (TextView) plVersion.getChildAt(j);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								tvVersion.setText("全部".equals(tvThis.getText().toString()) ? "" : tvThis.getText());
								tvVersion.setTag(tvThis.getTag());
							}
						});
						plVersion.addView(textview);
					}
					
					// 更改分类
					QueryBuilder qb4 = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id= ? and prop like ?",new String[] { "5", "0","%,"+id+",%" });
					categoryDatas = WeikeApplication.db.query(qb4);
					plCategory.removeAllViews();
					plCategory.addView(tv5);
					categoryDatas.add(0, sysInfoModel);
					for (int i = 0; i < categoryDatas.size(); i++) {
						final TextView textview = (TextView) LayoutInflater.from(context)
								.inflate(R.layout.textview_search_params, null);
						textview.setText(categoryDatas.get(i).value);
						textview.setTag(categoryDatas.get(i).id);
						textview.setTextColor(getResources().getColor( R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// 更改分类
								int count = plCategory.getChildCount();
								for (int j = 1; j < count; j++) {
									TextView view = (TextView) plCategory.getChildAt(j);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								tvCategory.setText("全部".equals(tvThis.getText().toString()) ? "" : tvThis.getText());
								tvCategory.setTag(tvThis.getTag());
								
							}
						});
						plCategory.addView(textview);
					}

				}
			});
			plLevel.addView(textview);
		}
	}

	/**
	 * 显示弹出窗口
	 */
	private void showPopWin() {
		if (popWin != null) {
			if (popWin.isShowing()) {
				popWin.dismiss();
			} else {
				// Anchored below the header bar; this popup does not change the window alpha.
				popWin.showAsDropDown(header);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The filter button and the parameter strip both toggle the same filter popup.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.filter:
		case R.id.rlSearchParams:
			showPopWin();
			break;
		default:
			break;
		}

	}

	
	/**
	 * 获取章节列表
	 * @param isDefaultList 0:默认列表,其他:按搜索参数查询
	 */
	private SimpleTask<Result> getMXZQChapterTask(final int isDefaultList) {
        // Builds a fresh task each time; the mode is fixed when the task is built, while page and
        // searchParams are read later on the background thread.
        SimpleTask<Result> getMXZQChaptertask = new SimpleTask<Result>() {

            @Override
            protected void onPreExecute() {
                // The loading field is shared with the lecturer task; whichever task started last
                // owns the reference.
                loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
                super.onPreExecute();
            }

            @Override
            protected Result doInBackground() {
            	Result result;
            	if (isDefaultList == 0) {
            		// Both list calls ask for 10 rows per page.
            		result = Api.getInstance(context).getDefaultMXZQChapterList(page, 10);
				}else{
					result = Api.getInstance(context).getSearchMXZQChapterList(searchParams,page,10);
				}

                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if (loading != null) {
                    loading.dismiss();
                }
                mlistview.onRefreshComplete();
                // A null result changes nothing: rows, page and isAll all stay as they were.
                if (result != null) {
                    if (result.checkResult()) {
                        List<MXZQChapterModel> curDatas = MXZQChapterModel.getListSelf(result.data);
                        // On the first page the old rows are removed, so a new search replaces the
                        // list instead of extending it.
                        if (page == 1) {
                            datas.clear();
                        }
                        // If the data cannot be parsed into a list, page does not advance and the
                        // same page is requested again on the next pull.
                        if (curDatas != null) {
                            for (MXZQChapterModel chapterModel : curDatas) {
                            	datas.add(chapterModel);
                            }
                            // Example: page 1 returns 10 rows, the list holds 10 and page becomes
                            // 2; the next pull appends page 2's rows.
                            page++;
                            isAll = false;
                        }
                    } else {
                        // A failed check empties the list only on page 1, so a search with no
                        // matches shows an empty list while a failed later page keeps the rows
                        // already loaded.
                        if (page == 1) {
                            datas.clear();
                        }
                        isAll = true;
                        Toast.makeText(context, "没有更多视频！", Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the top after every load, including appended pages.
                    mlistview.smoothScrollToPosition(0);
                }
            }
        };
        return getMXZQChaptertask;
    }
	
	
	/**
	 * 获取某个章节下主讲老师请求
	 */
	private SimpleTask<Result> getChapterTalkerListTask() {
        SimpleTask<Result> getChapterTalkerListtask = new SimpleTask<Result>() {

            @Override
            protected void onPreExecute() {
                loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
                super.onPreExecute();
            }

            @Override
            protected Result doInBackground() {
            	// Uses the chapter_id set by the item click that started this task.
            	Result result = Api.getInstance(context).getChapterTalkerList(chapter_id);
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if (loading != null) {
                    loading.dismiss();
                }
                // Also ends any running list refresh, although this request does not come from a
                // pull.
                mlistview.onRefreshComplete();
              
                if (result != null) {
                    if (result.checkResult()) {
                    	
                    	if(datas_chapter!=null&&!"".equals(datas_chapter)){
                    		datas_chapter.clear();
                    	}
                    	// The popup opens only for a non-empty lecturer list; an empty or
                    	// unparsable one shows nothing and no message.
                    	datas_chapter = MXZQVideoModel.getListSelf(result.data);
               		 	if(datas_chapter!=null&&datas_chapter.size()>0){
               		 		//弹出popWindow,显示主讲老师
               		 		showChapterPopWin();
               		 	}
                    }else{
                    	// A failed check shows the server's desc text.
                    	Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
                    } 
                
                }
            }
        };
        return getChapterTalkerListtask;
    }

	
	
	/**
	 * Entry point other screens use to open this screen; no extras are passed.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MXZQActivity.class);
		context.startActivity(intent);
	}
	
	
	/*列表适配器*/
	private class MXZQAdapter extends BaseAdapter {

		/**
		 * One holder field is reassigned on every getView; it is valid only within that call.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int postion) {
			return datas.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			// Inflates and caches the child views only for new rows; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MXZQActivity.this).inflate(R.layout.item_mxzq, null);
				holder = new ViewHolder();
				holder.video_pic = (ImageView) convertView.findViewById(R.id.video_pic);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.school = (TextView) convertView.findViewById(R.id.school);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			MXZQChapterModel video = datas.get(postion);
			// The thumbnail loads asynchronously into the holder's ImageView; on a recycled row,
			// the same ImageView gets the new URL.
			ImageLoader.getInstance().displayImage(video.thumbnail, holder.video_pic, ImageUtils.options2());
			holder.title.setText(video.title);//标题
			holder.level.setText("级别: " + video.level_name + " 年级: " + video.grade_name + " 学科: " + video.course_name);//级别、年级、学科信息
			holder.school.setText("学校:" + video.school_name);//学校

			return convertView;
		}

	}
	
	private class ViewHolder {
		ImageView video_pic;
		TextView title;
		TextView level;
		TextView school;
	}

	
	@Override
    protected void onResume() {
        // Runs on every return to the foreground, including first start. The query button rebuilds
        // searchParams from the filter TextViews, while pull-to-refresh paging in search mode uses
        // searchParams as it stands at that time.
        searchParams.reset();
        video_id = 0;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled with interruption so their callbacks do not touch views
        // after the screen is destroyed.
        if (getMXZQChapterTask != null && getMXZQChapterTask.getStatus() != AsyncTask.Status.FINISHED) {
        	getMXZQChapterTask.cancel(true);
        }
        if (getChapterTalkerListTask != null && getChapterTalkerListTask.getStatus() != AsyncTask.Status.FINISHED) {
        	getChapterTalkerListTask.cancel(true);
        }
        // A cancelled task skips onPostExecute, which would close its loading dialog.
        if (loading != null) {
            loading.dismiss();
        }
        // Popups still showing would outlive the screen.
        if (popWin.isShowing()) {
        	popWin.dismiss();
        }
        if (popWin_chapter.isShowing()) {
        	popWin_chapter.dismiss();
        }
        // Paging state is put back to its starting values.
        isAll = false;
        page = 1;
        super.onDestroy();
    }
	
	
}
