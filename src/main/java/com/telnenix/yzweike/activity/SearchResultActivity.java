/*
 * Shows the video search results for criteria passed in through an intent, pages through them and
 * lets the user refine the criteria in a drop-down panel of filter chips. onCreate builds the
 * views, loads the level options from the local database, copies the incoming SearchParams into
 * the header text views and starts the first SearchTask, then builds the popup. Each filter text
 * view holds a label as its text and an option id as its tag; the chips write these and tvSearch
 * reads them back into searchParams. SearchTask fetches one page in the background: the first row
 * of page 1 fills the featured header (llFirst), the other rows go to the two-column list, and
 * scrolling to the bottom fetches the next page while hasMore holds.
 */
package com.telnenix.yzweike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.plattysoft.ui.GridItemClickListener;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.adapter.VideoTranAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.SysInfoModel;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.widget.PredicateLayout;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the header controls through OnClickListener, and taps on list cells through
 * GridItemClickListener, which the adapter calls.
 */
public class SearchResultActivity extends BaseActivity implements OnClickListener ,GridItemClickListener{
	private ListView listview;
	private VideoTranAdapter adapter;
	
	private EditText etSearch;
	private TextView tvLevel,tvGrade,tvSubject,tvVersion,tvCategory,tvSearch,tvTitle,tvMainTeacher,tvPlayCount,tvTime;
	private ImageView ivVideoPic;
	private Button btnPlay;
	private RelativeLayout rlSearchParams;
	private PopupWindow popWin;
	
	private LinearLayout llFirst;
	
	/**
	 * Every loaded row except the featured one. The adapter is given this same list; a new search
	 * clears it and each page appends to it.
	 */
	private List<VideoModel> datas = new ArrayList<>();
	/**
	 * Replaced in search() by the intent extra, then rewritten in place when tvSearch is tapped.
	 * SearchTask reads it on its worker thread, and the play button passes it on to the player.
	 */
	private SearchParams searchParams = new SearchParams();
	private String first_video_url = null;
	/**
	 * One-based page index sent to the API. The scroll listener raises it before starting a task,
	 * and a new search sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Cleared by an empty page or by a "no match" reply, and set again only by a new search.
	 */
	private boolean hasMore = true;
	/**
	 * The first row of the most recent non-empty page 1. It feeds the header views and the play
	 * button.
	 */
	private VideoModel firstModel = null;
	/**
	 * Set in loadDbData from the logged-in user; it is 0 when WeikeApplication.user is null.
	 */
	private long user_id = 0;
	private DialogManager dm = new DialogManager();
	private CustomerLoadingDialog loading;
	/**
	 * The shared "全部" option with id 0. It is put at index 0 of every option list, so picking it
	 * blanks the filter text but leaves tag 0.
	 */
	private SysInfoModel sysInfoModel;
	/**
	 * Option lists for each filter row; in the queries below, levels are type 1, grades type 2,
	 * subjects type 3, versions type 4 and categories type 5.
	 */
	private List<SysInfoModel> levelDatas;
	private List<SysInfoModel> gradeDatas;
	private List<SysInfoModel> subjectDatas;
	private List<SysInfoModel> versionDatas;
	private List<SysInfoModel> categoryDatas;
	
	/**
	 * The most recently started task, the only one onDestroy can cancel.
	 */
	private SearchTask searchTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		initView();
		loadDbData();
		search();
		initPopWin();
	}
	
	/**
	 * Needs the intent to carry a "searchParams" extra, as actionStart(Context, SearchParams)
	 * adds. Each filter's label goes into the view's text and its id string into the view's tag.
	 */
	private void search(){
		searchParams = (SearchParams) getIntent().getSerializableExtra("searchParams");
		
		etSearch.setText(searchParams.name);
		tvLevel.setText(searchParams.level);
		tvLevel.setTag(searchParams.level_tag);
		tvGrade.setText(searchParams.grade);
		tvGrade.setTag(searchParams.grade_tag);
		tvSubject.setText(searchParams.subject);
		tvSubject.setTag(searchParams.subject_tag);
		tvVersion.setText(searchParams.version);
		tvVersion.setTag(searchParams.version_tag);
		tvCategory.setText(searchParams.category);
		tvCategory.setTag(searchParams.category_tag);
		
		// page is still 1 here, so this fetches the first page.
		searchTask = new SearchTask();
		searchTask.execute();
	}
	
	/**
	 * Loads every level row (type "1") through the LiteOrm query builder and puts the "all" option
	 * in front of them, so the level chips always start with it.
	 */
	private void loadDbData(){
		user_id = WeikeApplication.user !=null?WeikeApplication.user.id:0;
		sysInfoModel = new SysInfoModel();
		sysInfoModel.id = 0;
		sysInfoModel.value = "全部";
		QueryBuilder qb = new QueryBuilder(SysInfoModel.class).where("type = ?", new String[]{"1"});
		levelDatas = WeikeApplication.db.query(qb);
		levelDatas.add(0, sysInfoModel);
	}
	
	private void initView(){	
		llFirst = (LinearLayout)findViewById(R.id.llFirst);
		
		listview = (ListView)findViewById(R.id.list);
		adapter = new VideoTranAdapter(context, datas);
		// The adapter lays out datas two items per row and reports a tapped item through
		// onGridItemClicked.
		adapter.setNumColumns(2);
		adapter.setOnGridClickListener(this);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only once scrolling stops with the last adapter position on screen. For
				// example, with a count of 5 and a last visible position of 4, it asks for the
				// next page; at position 3 it does nothing.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					if(view.getLastVisiblePosition() == view.getCount()-1){
						if(hasMore){
							// page goes up before execute so that doInBackground sends the new
							// number.
							page++;
							searchTask = new SearchTask();
							searchTask.execute();
						}else{
							Toast.makeText(context, "没有更多信息了", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {		
			}
		});
		
		etSearch = (EditText)findViewById(R.id.etSearch);
		tvLevel = (TextView)findViewById(R.id.tvLevel);
		tvGrade = (TextView)findViewById(R.id.tvGrade);
		tvSubject = (TextView)findViewById(R.id.tvSubject);
		tvVersion = (TextView)findViewById(R.id.tvVersion);
		tvCategory = (TextView)findViewById(R.id.tvCategory);
		tvSearch = (TextView)findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);
		rlSearchParams = (RelativeLayout)findViewById(R.id.rlSearchParams);
		rlSearchParams.setOnClickListener(this);
		
		ivVideoPic = (ImageView)findViewById(R.id.ivVideoPic);
		ivVideoPic.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvMainTeacher = (TextView)findViewById(R.id.tvMainTeacher);
		tvPlayCount = (TextView)findViewById(R.id.tvPlayCount);
		tvTime = (TextView)findViewById(R.id.tvTime);
		btnPlay = (Button)findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
	}
	
	/**
	 * Fills the grade, subject, version and category rows for the criteria the screen opened with.
	 * A row is built only when its current label is non-empty; an empty one keeps just its title
	 * chip until a level is tapped. Grades are the children of the level (boss_id). Subjects,
	 * versions and categories are rows whose prop contains the level id between commas: level_tag
	 * "3" gives the pattern "%,3,%", which matches ",2,3," but not ",13,".
	 */
	private void initPopWinDatas(final PredicateLayout plGrade, final PredicateLayout plSubject, final PredicateLayout plVersion, final PredicateLayout plCategory){
		if(!"".equals(searchParams.grade)){
			QueryBuilder qb_grade = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id = ?", new String[]{"2",searchParams.level_tag});
			gradeDatas = WeikeApplication.db.query(qb_grade);
			gradeDatas.add(0, sysInfoModel);
			
			for(int i=0;i<gradeDatas.size();i++){
				TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
				textview.setText(gradeDatas.get(i).value);
				textview.setTag(gradeDatas.get(i).id);
				
				// The chip to highlight is found by comparing its label with the stored text, not
				// by id.
				if(textview.getText().toString().equals(searchParams.grade)){
					textview.setTextColor(getResources().getColor(R.color.search_seleted));
				}else{
					textview.setTextColor(getResources().getColor(R.color.search_content));
				}
				
				textview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int count = plGrade.getChildCount();
						// Starts at index 1 so the title chip at index 0 keeps its title colour.
						for(int i=1;i<count;i++){
							TextView view = (TextView) plGrade.getChildAt(i);
							view.setTextColor(getResources().getColor(R.color.search_content));
						}
						
						TextView tvThis = (TextView) v;
						tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
						
						// Choosing "全部" blanks the label, but the tag becomes the option's id 0,
						// so a later search sends "0" for this filter.
						tvGrade.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
						tvGrade.setTag(tvThis.getTag());
					}
				});
				
				plGrade.addView(textview);
			}
		}
		
		if(!"".equals(searchParams.subject)){
			QueryBuilder qb_subject = new QueryBuilder(SysInfoModel.class).where("type = ? and prop like ?", new String[]{"3", "%,"+searchParams.level_tag+",%"});
			subjectDatas = WeikeApplication.db.query(qb_subject);
			subjectDatas.add(0, sysInfoModel);
			
			for(int i=0;i<subjectDatas.size();i++){
				TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
				textview.setText(subjectDatas.get(i).value);
				textview.setTag(subjectDatas.get(i).id);
				
				if(textview.getText().toString().equals(searchParams.subject)){
					textview.setTextColor(getResources().getColor(R.color.search_seleted));
				}else{
					textview.setTextColor(getResources().getColor(R.color.search_content));
				}
				
				textview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int count = plSubject.getChildCount();
						for(int i=1;i<count;i++){
							TextView view = (TextView) plSubject.getChildAt(i);
							view.setTextColor(getResources().getColor(R.color.search_content));
						}
						
						TextView tvThis = (TextView) v;
						tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
						
						tvSubject.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
						tvSubject.setTag(tvThis.getTag());
					}
				});
				
				plSubject.addView(textview);
			}
		}
		
		if(!"".equals(searchParams.version)){
			// Versions, and categories below, are also limited to rows with boss_id 0.
			QueryBuilder qb_version = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id= ? and prop like ?", new String[]{"4", "0", "%,"+searchParams.level_tag+",%"});
			versionDatas = WeikeApplication.db.query(qb_version);
			versionDatas.add(0, sysInfoModel);
			
			for(int i=0;i<versionDatas.size();i++){
				TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
				textview.setText(versionDatas.get(i).value);
				textview.setTag(versionDatas.get(i).id);
				
				if(textview.getText().toString().equals(searchParams.version)){
					textview.setTextColor(getResources().getColor(R.color.search_seleted));
				}else{
					textview.setTextColor(getResources().getColor(R.color.search_content));
				}
				
				textview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int count = plVersion.getChildCount();
						for(int i=1;i<count;i++){
							TextView view = (TextView) plVersion.getChildAt(i);
							view.setTextColor(getResources().getColor(R.color.search_content));
						}
						
						TextView tvThis = (TextView) v;
						tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
						
						tvVersion.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
						tvVersion.setTag(tvThis.getTag());
					}
				});
				
				plVersion.addView(textview);
			}
		}
		
		if(!"".equals(searchParams.category)){
			QueryBuilder qb_category = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id= ? and prop like ?", new String[]{"5","0","%,"+searchParams.level_tag+",%"});
			categoryDatas = WeikeApplication.db.query(qb_category);
			categoryDatas.add(0, sysInfoModel);
			
			for(int i=0;i<categoryDatas.size();i++){
				TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
				textview.setText(categoryDatas.get(i).value);
				textview.setTag(categoryDatas.get(i).id);
				
				if(textview.getText().toString().equals(searchParams.category)){
					textview.setTextColor(getResources().getColor(R.color.search_seleted));
				}else{
					textview.setTextColor(getResources().getColor(R.color.search_content));
				}
				
				textview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int count = plCategory.getChildCount();
						for(int i=1;i<count;i++){
							TextView view = (TextView) plCategory.getChildAt(i);
							view.setTextColor(getResources().getColor(R.color.search_content));
						}
						
						TextView tvThis = (TextView) v;
						tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
						
						tvCategory.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
						tvCategory.setTag(tvThis.getTag());
					}
				});
				
				plCategory.addView(textview);
			}
		}
	}
	
	/**
	 * Builds the filter panel. Each PredicateLayout row gets a title chip at index 0 followed by
	 * one chip per option. The popup is as wide as its parent and only as tall as its content, and
	 * it is shown under rlSearchParams.
	 */
	private void initPopWin(){
		View popView = LayoutInflater.from(context).inflate(R.layout.popwin_search, null);
		popWin = new PopupWindow(popView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		final PredicateLayout plLevel = (PredicateLayout)popView.findViewById(R.id.plLevel);
		final PredicateLayout plGrade = (PredicateLayout)popView.findViewById(R.id.plGrade);
		final PredicateLayout plSubject = (PredicateLayout)popView.findViewById(R.id.plSubject);
		final PredicateLayout plVersion = (PredicateLayout)popView.findViewById(R.id.plVersion);
		final PredicateLayout plCategory = (PredicateLayout)popView.findViewById(R.id.plCategory);
		
		/**
		 * 设置标题
		 */
		TextView tv1 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
		tv1.setText("级别");
		tv1.setTextColor(getResources().getColor(R.color.search_title));
		plLevel.addView(tv1);
		
		// Kept in final locals so the level click handler can put each title back after clearing
		// its row.
		final TextView tv2 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
		tv2.setText("年级");
		tv2.setTextColor(getResources().getColor(R.color.search_title));
		plGrade.addView(tv2);
		
		final TextView tv3 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
		tv3.setText("学科");
		tv3.setTextColor(getResources().getColor(R.color.search_title));
		plSubject.addView(tv3);
		
		final TextView tv4 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
		tv4.setText("教材");
		tv4.setTextColor(getResources().getColor(R.color.search_title));
		plVersion.addView(tv4);
		
		final TextView tv5 = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
		tv5.setText("分类");
		tv5.setTextColor(getResources().getColor(R.color.search_title));
		plCategory.addView(tv5);
		
		// Fills the dependent rows before the level chips; the two steps touch separate rows, so
		// their order does not matter.
		initPopWinDatas(plGrade, plSubject, plVersion, plCategory);
		
		/**
		 * 设置内容
		 */
		for(int i=0;i<levelDatas.size();i++){
			TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
			textview.setText(levelDatas.get(i).value);
			textview.setTag(levelDatas.get(i).id);
			
			if(textview.getText().toString().equals(searchParams.level)){
				textview.setTextColor(getResources().getColor(R.color.search_seleted));
			}else{
				textview.setTextColor(getResources().getColor(R.color.search_content));
			}
			
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a level highlights it, clears the four dependent filters and
					// rebuilds their rows for the new level.
					int count = plLevel.getChildCount();
					for(int i=1;i<count;i++){
						TextView view = (TextView) plLevel.getChildAt(i);
						view.setTextColor(getResources().getColor(R.color.search_content));
					}
					
					TextView tvThis = (TextView) v;
					tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
					
					tvLevel.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
					tvLevel.setTag(tvThis.getTag());
					
					// These options all depend on the level, so older choices are dropped. Their
					// null tags later become null fields in searchParams.
					tvGrade.setText("");
					tvGrade.setTag(null);
					
					tvSubject.setText("");
					tvSubject.setTag(null);
					
					tvVersion.setText("");
					tvVersion.setTag(null);
					
					tvCategory.setText("");
					tvCategory.setTag(null);
					
					// The tapped option's id as a string, which is "0" for the "all" option; it is
					// used as boss_id for grades and inside the "%,id,%" pattern for the other
					// rows.
					String id = (v.getTag()) + "";
					
					QueryBuilder qb = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id = ?", new String[]{"2",id});
					gradeDatas = WeikeApplication.db.query(qb);
					
					// Removing every chip and adding the title back first keeps the title at index
					// 0, which the click loops rely on.
					plGrade.removeAllViews();
					plGrade.addView(tv2);
					
					gradeDatas.add(0, sysInfoModel);
					
					for(int i=0;i<gradeDatas.size();i++){
						TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
						textview.setText(gradeDatas.get(i).value);
						textview.setTag(gradeDatas.get(i).id);
						// Rebuilt chips all start unselected because the grade label was just
						// cleared.
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int count = plGrade.getChildCount();
								for(int i=1;i<count;i++){
									TextView view = (TextView) plGrade.getChildAt(i);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								
								tvGrade.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
								tvGrade.setTag(tvThis.getTag());
							}
						});
						
						plGrade.addView(textview);
					}
					
					/**
					 * 学科
					 */
					QueryBuilder qb2 = new QueryBuilder(SysInfoModel.class).where("type = ? and prop like ?", new String[]{"3", "%,"+id+",%"});
					subjectDatas = WeikeApplication.db.query(qb2);
					
					// Rebuilt the same way as grades, but chosen by the prop pattern instead of
					// boss_id.
					plSubject.removeAllViews();
					plSubject.addView(tv3);
					
					subjectDatas.add(0, sysInfoModel);
					
					for(int i=0;i<subjectDatas.size();i++){
						TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
						textview.setText(subjectDatas.get(i).value);
						textview.setTag(subjectDatas.get(i).id);
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int count = plSubject.getChildCount();
								for(int i=1;i<count;i++){
									TextView view = (TextView) plSubject.getChildAt(i);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								
								tvSubject.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
								tvSubject.setTag(tvThis.getTag());
							}
						});
						
						plSubject.addView(textview);
					}
					
					/**
					 * 教材
					 */
					QueryBuilder qb3 = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id= ? and prop like ?", new String[]{"4", "0", "%,"+id+",%"});
					versionDatas = WeikeApplication.db.query(qb3);
					
					// Rebuilt with the same boss_id 0 and prop pattern that initPopWinDatas uses.
					plVersion.removeAllViews();
					plVersion.addView(tv4);
					
					versionDatas.add(0, sysInfoModel);
					
					for(int i=0;i<versionDatas.size();i++){
						TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
						textview.setText(versionDatas.get(i).value);
						textview.setTag(versionDatas.get(i).id);
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int count = plVersion.getChildCount();
								for(int i=1;i<count;i++){
									TextView view = (TextView) plVersion.getChildAt(i);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								
								tvVersion.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
								tvVersion.setTag(tvThis.getTag());
							}
						});
						
						plVersion.addView(textview);
					}
					
					/**
					 * 分类
					 */
					QueryBuilder qb4 = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id= ? and prop like ?", new String[]{"5","0","%,"+id+",%"});
					categoryDatas = WeikeApplication.db.query(qb4);
					
					// Rebuilt the same way as versions, using type "5".
					plCategory.removeAllViews();
					plCategory.addView(tv5);
					
					categoryDatas.add(0, sysInfoModel);
					
					for(int i=0;i<categoryDatas.size();i++){
						TextView textview = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_search_params, null);
						textview.setText(categoryDatas.get(i).value);
						textview.setTag(categoryDatas.get(i).id);
						textview.setTextColor(getResources().getColor(R.color.search_content));
						textview.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int count = plCategory.getChildCount();
								for(int i=1;i<count;i++){
									TextView view = (TextView) plCategory.getChildAt(i);
									view.setTextColor(getResources().getColor(R.color.search_content));
								}
								
								TextView tvThis = (TextView) v;
								tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
								
								tvCategory.setText(!"全部".equals(tvThis.getText().toString())?tvThis.getText():"");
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
	 * Toggles the panel: a second tap on rlSearchParams closes it.
	 */
	private void showPopWin(){
		if(popWin!=null){
			if(popWin.isShowing()){
				popWin.dismiss();
			}else{
				popWin.showAsDropDown(rlSearchParams);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The detail screen gets the normal video type, and the player gets 2 as its isfromdetail
		// value.
		int video_type = WeikeApplication.NOMAL_VIDEO;
		int isfromdetail = 2;
		switch (v.getId()) {
		case R.id.rlSearchParams:
			showPopWin();
			break;
		
		case R.id.tvSearch:
			// Emptied before the request so the results replace the list instead of adding to it;
			// the adapter sees this when onPostExecute calls setData.
			datas.clear();
			if(popWin!=null && popWin.isShowing()){
				llFirst.setVisibility(View.VISIBLE);
				popWin.dismiss();
			}
			
			page = 1;
			hasMore = true;
			searchParams.name = etSearch.getText().toString();
			// A null tag stays null and any other tag is sent as its string; for example, the
			// "all" option sends "0".
			searchParams.level_tag = tvLevel.getTag()!=null?tvLevel.getTag().toString():null;
			searchParams.level = tvLevel.getText().toString();
			searchParams.grade_tag = tvGrade.getTag()!=null?tvGrade.getTag().toString():null;
			searchParams.grade = tvGrade.getText().toString();
			searchParams.subject_tag = tvSubject.getTag()!=null?tvSubject.getTag().toString():null;
			searchParams.subject = tvSubject.getText().toString();
			searchParams.version_tag = tvVersion.getTag()!=null?tvVersion.getTag().toString():null;
			searchParams.version = tvVersion.getText().toString();
			searchParams.category_tag = tvCategory.getTag()!=null?tvCategory.getTag().toString():null;
			searchParams.category = tvCategory.getText().toString();
			
			searchTask = new SearchTask();
			searchTask.execute();
			break;
		case R.id.ivVideoPic:
			// The tag is set in onPostExecute from firstModel.id; the cast needs that id boxed as
			// a Long.
			if(ivVideoPic.getTag() != null){
				long video_id = (Long) ivVideoPic.getTag();
				long userId = WeikeApplication.user !=null?WeikeApplication.user.id:0;
				VideoDetailsActivity.actionStart(context, userId, video_id, video_type);
			}
			break;
		case R.id.btnPlay:
			if(firstModel!=null){
				// Plays the featured video's URL and passes along the current searchParams.
				VideoViewPlayingActivity.playVideo(context, firstModel.video_url, searchParams,isfromdetail);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs one page request. page and searchParams are read when doInBackground runs, not when the
	 * task is created.
	 */
	public class SearchTask extends AsyncTask<Void, Void, Result>{
		
		@Override
		protected void onPreExecute() {
			// Kept in the activity field so onDestroy can also close it.
			loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
			super.onPreExecute();
		}
		
		@Override
		protected Result doInBackground(Void... params) {
			// Every page asks for 10 rows, so no row comes back on two pages; page 1 gives its
			// first row to the header (see onPostExecute).
			int pageSize = 10;
			Api api = Api.getInstance(context);
			return api.searchVideoList(searchParams,page,pageSize);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			if(loading != null){
				loading.dismiss();
			}
			
			// A null result only closes the dialog; the list, page and hasMore stay as they were.
			if(result != null){
				if(result.checkResult()){
					llFirst.setVisibility(View.VISIBLE);
					List<VideoModel> curDatas = VideoModel.getListSelf(result.data);
					// An empty page stops further paging. Until a new search, reaching the bottom of
					// the list only shows the "no more" toast.
					if(curDatas.size() == 0){
						hasMore = false;
					}
					
					// Only page 1 gives up a row to the header. For example, 10 rows become 1
					// header and 9 list items, and later pages add all of their rows.
					if(page == 1 && curDatas.size() > 0){
						firstModel = curDatas.get(0);						
						curDatas.remove(0);
					}
					for(VideoModel model : curDatas){
						datas.add(model);
					}
					
					// Redrawn after every successful page, using whatever firstModel is current.
					if(firstModel!=null){
						tvTitle.setText(firstModel.video_title);
						tvMainTeacher.setText("主讲人："+firstModel.main_teacher);
						tvPlayCount.setText("播放："+firstModel.play_count);
						tvTime.setText("上传时间："+getDateString(firstModel.upload_time));
						ivVideoPic.setTag(firstModel.id);
						
						// Clears the image loader's whole disk cache before each header image
						// load, so the picture is downloaded again.
						ImageLoader.getInstance().clearDiskCache();
						String video_pic = firstModel.video_pic;
						ImageLoader.getInstance().displayImage(video_pic, ivVideoPic, ImageUtils.options2());
					}
					
					adapter.setData(datas);
				}else{
					// Code -1 hides the header, empties the list and stops paging. Any other
					// failure only shows the server's desc and keeps the current results.
					if(result.code == -1){
						Toast.makeText(context, "没有匹配的数据", Toast.LENGTH_SHORT).show();
						llFirst.setVisibility(View.GONE);
						datas.clear();
						adapter.setData(datas);
						hasMore = false;
					}else{
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onGridItemClicked(View parent, int position,long id) {
		int video_type = WeikeApplication.NOMAL_VIDEO;
		long userId = WeikeApplication.user !=null?WeikeApplication.user.id:0;
		VideoDetailsActivity.actionStart(context, userId, id, video_type);
	}

	@Override
	protected void onDestroy() {
		if(searchTask != null && searchTask.getStatus() != Status.FINISHED){
			// Passing true interrupts the worker thread if it is still running.
			searchTask.cancel(true);
		}
		// A cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Starts this screen. The extra key has to match the one search() reads.
	 */
	public static void actionStart(Context context,SearchParams searchParams){
		Intent intent = new Intent(context, SearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchParams", searchParams);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	 /**
	  * Starts VideoDetailsActivity, not this screen, passing the video id, user id and video type
	  * as extras.
	  */
	 public static void actionStart(Context context, long user_id, long video_id, int video_type) {
	        Intent intent = new Intent(context, VideoDetailsActivity.class);
	        intent.putExtra("video_id", video_id);
	        intent.putExtra("user_id", user_id);
	        intent.putExtra("video_type", video_type);
	        context.startActivity(intent);
	 }
	
	/**
	 * Parses with the full date-time pattern and formats the date again with only year, month and
	 * day. If parsing fails, the trace is printed and the input string is returned as it was.
	 */
	private String getDateString(String datestring){
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat df2=new SimpleDateFormat("yyyy-MM-dd");
		 Date date = null;
		try {
			date = df.parse(datestring);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(date == null){
			return datestring;
		}
		datestring=df2.format(date);
		return datestring;
	}
	
}
