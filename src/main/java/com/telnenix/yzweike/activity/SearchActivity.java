/*
 * Search screen where the user types a course name, picks cascading filters in a popup (level
 * first, then grade, subject, textbook and category) and opens a result screen. onCreate builds
 * the views, reads the level options from the local database, builds the popup from them and
 * starts a background fetch of the hot-play list. onResume reloads the three newest history
 * entries each time the screen is shown. Picking a level re-queries and rebuilds the other four
 * filter rows. The five filter labels hold the chosen option's text and id, and the search click
 * copies both into the shared SearchParams, stores the keyword in history and opens the results.
 */
package com.telnenix.yzweike.activity;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.adapter.HotPlayAdapter;
import com.telnenix.yzweike.adapter.SearchHistoryAdapter;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchHistoryModel;
import com.telnenix.yzweike.model.SearchParams;
import com.telnenix.yzweike.model.SysInfoModel;
import com.telnenix.yzweike.model.VideoModel;
import com.telnenix.yzweike.widget.PredicateLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener {
    
    private EditText etSearch;
    private TextView tvSearch;
    private ListView listHistory;
    private SearchHistoryAdapter historyAdapter;
    private View footerView;
    private ListView listHotPlay;
    private HotPlayAdapter hotPlayAdapter;
    
    private RelativeLayout rlSearchParams; // 搜索条件
    /**
     * Each of these five labels shows the chosen option's text, left empty when "全部" is picked,
     * and carries that option's SysInfoModel id as its tag. The tag starts as "" in initView, and
     * the four labels below level are reset to null whenever a level is picked.
     */
    private TextView tvLevel;
    private TextView tvGrade;
    private TextView tvSubject;
    private TextView tvVersion;
    private TextView tvCategory;
    private PopupWindow popWin;
    
    /**
     * Filter options come from SysInfoModel rows of types 1 to 5. Each list gets the shared "全部"
     * entry at index 0 before its buttons are built, so list index i matches child i+1 of the
     * popup row, after the title.
     */
    private List<SysInfoModel> levelDatas;
    private List<SysInfoModel> gradeDatas;
    private List<SysInfoModel> subjectDatas;
    private List<SysInfoModel> versionDatas;
    private List<SysInfoModel> categoryDatas;
    
    /**
     * One instance is reused for every search from this screen: onClick fills it, and onResume
     * calls reset on it each time the screen comes back.
     */
    private SearchParams searchParams = new SearchParams();

    private TopVideoListTask topVideoListTask; // 热播列表
    private SysInfoModel sysInfoModel; // 各条件列表首项“全部”对应的固定SysInfoModel
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of these calls matters. initView creates historyAdapter and the filter labels,
        // and loadDbData fills levelDatas. initPopWin iterates levelDatas and writes to those
        // labels, so moving it earlier would reach null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        loadDbData();
        initPopWin();
        topVideoListTask = new TopVideoListTask();
        topVideoListTask.execute();
    }
    
    @Override
    protected void onResume() {
        // Runs after onCreate on first show and again on every return, for example from the result
        // screen, so a keyword saved by the last search shows up in the list.
        loadHistroyData();
        searchParams.reset();
        super.onResume();
    }
    
    private void loadHistroyData() {
        // Sorting by _id descending and then limiting to "3" keeps the three highest ids: with ids
        // 4, 9, 12 and 15 stored, the list shows 15, 12, 9. When no user is logged in, no where()
        // is added and rows from every user are read.
        final QueryBuilder qb = new QueryBuilder(SearchHistoryModel.class).appendOrderDescBy("_id")
                .limit("3");
        if (WeikeApplication.user != null) {
            String user_id = String.valueOf(WeikeApplication.user.id);
            qb.where("user_id = ?", new String[] { user_id });
        }
        List<SearchHistoryModel> historyData = WeikeApplication.db.query(qb);
        historyAdapter.setData(historyData);
        // The footer is the clear-history button, so it is hidden whenever there is nothing to
        // clear.
        if (historyData.size() == 0)
            footerView.setVisibility(View.GONE);
        else
            footerView.setVisibility(View.VISIBLE);
    }
    
    private void loadDbData() {
        // The "全部" entry has id 0, so choosing it tags a label with 0 while the label's text stays
        // empty. The same object is inserted at the head of every option list.
        sysInfoModel = new SysInfoModel();
        sysInfoModel.id = 0;
        sysInfoModel.value = "全部";
        // Type "1" rows are the levels. The other option lists are queried only after a level is
        // picked, because they depend on its id.
        final QueryBuilder qb = new QueryBuilder(SysInfoModel.class).where("type = ?",
                new String[] { "1" });
        levelDatas = WeikeApplication.db.query(qb);
        levelDatas.add(0, sysInfoModel);
    }
    
    private void initView() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setHint("请输入课程名称");
        
        tvLevel = (TextView) findViewById(R.id.tvLevel);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(this);
        // An empty-string tag marks a label that has not been touched yet. After a level pick, the
        // lower labels hold null instead, and onClick passes "" and null on differently to
        // SearchParams.
        tvLevel.setTag("");
        tvGrade.setTag("");
        tvSubject.setTag("");
        tvVersion.setTag("");
        tvCategory.setTag("");
        
        rlSearchParams = (RelativeLayout) findViewById(R.id.rlSearchParams);
        rlSearchParams.setOnClickListener(this);
        
        listHistory = (ListView) findViewById(R.id.listHistory);
        historyAdapter = new SearchHistoryAdapter(context);
        
        footerView = LayoutInflater.from(context).inflate(R.layout.item_searchhistoryfooter, null);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletes every history row of the current user, or every row of all users when
                // nobody is logged in. It then empties the adapter directly rather than querying
                // again.
                final QueryBuilder qb = new QueryBuilder(SearchHistoryModel.class);
                if (WeikeApplication.user != null) {
                    String user_id = String.valueOf(WeikeApplication.user.id);
                    qb.where("user_id = ?", new String[] { user_id });
                }
                
                List<SearchHistoryModel> clearData = WeikeApplication.db.query(qb);
                WeikeApplication.db.delete(clearData);
                historyAdapter.clearData();
                footerView.setVisibility(View.GONE);
            }
        });
        listHistory.addFooterView(footerView);
        listHistory.setAdapter(historyAdapter);
        
        List<VideoModel> datas = new ArrayList<VideoModel>();
        listHotPlay = (ListView) findViewById(R.id.listHotPlay);
        hotPlayAdapter = new HotPlayAdapter(context, datas);
        listHotPlay.setAdapter(hotPlayAdapter);
        listHotPlay.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int positon, long id) {
                // Position 0 is the "搜索排行榜" header row that TopVideoListTask inserts, not a video,
                // so clicks on it are ignored. A guest is passed user id 0, and the adapter's item
                // id is passed as the video id.
                if (positon != 0) {
                    int video_type = WeikeApplication.NOMAL_VIDEO;
                    long user_id = (WeikeApplication.user != null) ? WeikeApplication.user.id : 0;
                    VideoDetailsActivity.actionStart(context, user_id, id, video_type);
                }
            }
        });
    }
    
    // 动态设置弹窗按钮
    private void initPopWin() {
        // Each PredicateLayout row gets a title TextView as child 0, followed by one TextView per
        // option. The highlight-reset loops start at index 1 so the title keeps its own colour.
        View popView = LayoutInflater.from(context).inflate(R.layout.popwin_search, null);
        popWin = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        final PredicateLayout plLevel = (PredicateLayout) popView.findViewById(R.id.plLevel);
        final PredicateLayout plGrade = (PredicateLayout) popView.findViewById(R.id.plGrade);
        final PredicateLayout plSubject = (PredicateLayout) popView.findViewById(R.id.plSubject);
        final PredicateLayout plVersion = (PredicateLayout) popView.findViewById(R.id.plVersion);
        final PredicateLayout plCategory = (PredicateLayout) popView.findViewById(R.id.plCategory);
        
        TextView tv1 = (TextView) LayoutInflater.from(context).inflate(
                R.layout.textview_search_params, null);
        tv1.setText("级别");
        tv1.setTextColor(getResources().getColor(R.color.search_title));
        plLevel.addView(tv1);
        
        // tv2 to tv5 are final because the level click handler removes all views from these rows
        // and then adds the same title view back before the new options.
        final TextView tv2 = (TextView) LayoutInflater.from(context).inflate(
                R.layout.textview_search_params, null);
        tv2.setText("年级");
        tv2.setTextColor(getResources().getColor(R.color.search_title));
        plGrade.addView(tv2);
        
        final TextView tv3 = (TextView) LayoutInflater.from(context).inflate(
                R.layout.textview_search_params, null);
        tv3.setText("学科");
        tv3.setTextColor(getResources().getColor(R.color.search_title));
        plSubject.addView(tv3);
        
        final TextView tv4 = (TextView) LayoutInflater.from(context).inflate(
                R.layout.textview_search_params, null);
        tv4.setText("教材");
        tv4.setTextColor(getResources().getColor(R.color.search_title));
        plVersion.addView(tv4);
        
        final TextView tv5 = (TextView) LayoutInflater.from(context).inflate(
                R.layout.textview_search_params, null);
        tv5.setText("分类");
        tv5.setTextColor(getResources().getColor(R.color.search_title));
        plCategory.addView(tv5);
        
        // Only the level row is filled here; the other four rows show just their title until a
        // level is clicked.
        for (int i = 0; i < levelDatas.size(); i++) {
            final TextView textview = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.textview_search_params, null);
            textview.setText(levelDatas.get(i).value);
            textview.setTag(levelDatas.get(i).id);
            textview.setTextColor(getResources().getColor(R.color.search_content));
            
            textview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清除之前选项的颜色
                    final int count = plLevel.getChildCount();
                    for (int j = 1; j < count; j++) {
                        TextView view = (TextView) plLevel.getChildAt(j);
                        view.setTextColor(getResources().getColor(R.color.search_content));
                    }
                    final TextView tvThis = (TextView) v;
                    tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
                    // The test compares the displayed text, so picking "全部" leaves the label empty
                    // while its tag is still set, to 0.
                    tvLevel.setText(!"全部".equals(tvThis.getText().toString()) ? tvThis.getText() : "");
                    tvLevel.setTag(tvThis.getTag());
                    // A new level invalidates any lower choice, so the four lower labels are
                    // emptied and their tags set to null. Until one of them is picked again, a
                    // search sends null for its tag.
                    tvGrade.setText("");
                    tvGrade.setTag(null);
                    tvSubject.setText("");
                    tvSubject.setTag(null);
                    tvVersion.setText("");
                    tvVersion.setTag(null);
                    tvCategory.setText("");
                    tvCategory.setTag(null);
                    
                    // The tag holds the SysInfoModel id. Concatenating it with "" turns it into
                    // the string bound into the queries below, for example "7" for id 7 or "0" for
                    // "全部".
                    final String id = "" + v.getTag();
                    // Grades are the type 2 rows whose boss_id equals the chosen level id.
                    final QueryBuilder qb = new QueryBuilder(SysInfoModel.class).where("type = ? and boss_id = ?",
                            new String[] { "2", id });
                    gradeDatas = WeikeApplication.db.query(qb);
                    plGrade.removeAllViews();
                    plGrade.addView(tv2);
                    
                    // Adding to the queried list puts "全部" at index 0, so it becomes the first
                    // option after the row title.
                    gradeDatas.add(0, sysInfoModel);
                    int i;
                    for (i = 0; i < gradeDatas.size(); i++) {
                        final TextView textview = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.textview_search_params, null);
                        textview.setText(gradeDatas.get(i).value);
                        textview.setTag(gradeDatas.get(i).id);
                        textview.setTextColor(getResources().getColor(R.color.search_content));
                        textview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same single-highlight rule as the level row. Only tvGrade
                                // changes; the other rows keep their choices.
                                final int count = plGrade.getChildCount();
                                for (int j = 1; j < count; j++) {
                                    TextView view = (TextView) plGrade.getChildAt(j);
                                    view.setTextColor(getResources().getColor(R.color.search_content));
                                }
                                final TextView tvThis = (TextView) v;
                                tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
                                tvGrade.setText(!"全部".equals(tvThis.getText().toString()) ? tvThis.getText() : "");
                                tvGrade.setTag(tvThis.getTag());
                            }
                        });
                        plGrade.addView(textview);
                    }
                    
                    // Subjects are type 3 rows whose prop contains the level id between commas.
                    // For id 7 the pattern "%,7,%" matches a prop of ",3,7,9," but not ",17,",
                    // since a comma must sit directly before the 7.
                    final QueryBuilder qb2 = new QueryBuilder(SysInfoModel.class).where("type = ? and prop like ?",
                            new String[] { "3", "%," + id + ",%" });
                    subjectDatas = WeikeApplication.db.query(qb2);
                    plSubject.removeAllViews();
                    plSubject.addView(tv3);
                    
                    subjectDatas.add(0, sysInfoModel);
                    for (i = 0; i < subjectDatas.size(); i++) {
                        final TextView textview = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.textview_search_params, null);
                        textview.setText(subjectDatas.get(i).value);
                        textview.setTag(subjectDatas.get(i).id);
                        textview.setTextColor(getResources().getColor(R.color.search_content));
                        textview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int count = plSubject.getChildCount();
                                for (int j = 1; j < count; j++) {
                                    TextView view = (TextView) plSubject.getChildAt(j);
                                    view.setTextColor(getResources().getColor(R.color.search_content));
                                }
                                final TextView tvThis = (TextView) v;
                                tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
                                tvSubject.setText(!"全部".equals(tvThis.getText().toString()) ? tvThis.getText() : "");
                                tvSubject.setTag(tvThis.getTag());
                            }
                        });
                        plSubject.addView(textview);
                    }
                    
                    // Textbook versions are type 4 rows with boss_id 0 whose prop lists the level
                    // id, using the same comma-bounded match as subjects.
                    final QueryBuilder qb3 = new QueryBuilder(SysInfoModel.class).where(
                            "type = ? and boss_id= ? and prop like ?",
                            new String[] { "4", "0", "%," + id + ",%" });
                    versionDatas = WeikeApplication.db.query(qb3);
                    plVersion.removeAllViews();
                    plVersion.addView(tv4);
                    
                    versionDatas.add(0, sysInfoModel);
                    for (i = 0; i < versionDatas.size(); i++) {
                        final TextView textview = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.textview_search_params, null);
                        textview.setText(versionDatas.get(i).value);
                        textview.setTag(versionDatas.get(i).id);
                        textview.setTextColor(getResources().getColor(R.color.search_content));
                        textview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int count = plVersion.getChildCount();
                                for (int j = 1; j < count; j++) {
                                    TextView view = (TextView) plVersion.getChildAt(j);
                                    view.setTextColor(getResources().getColor(R.color.search_content));
                                }
                                final TextView tvThis = (TextView) v;
                                tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
                                tvVersion.setText(!"全部".equals(tvThis.getText().toString()) ? tvThis.getText() : "");
                                tvVersion.setTag(tvThis.getTag());
                            }
                        });
                        plVersion.addView(textview);
                    }
                    
                    // Categories follow the same rule as textbook versions, with type 5.
                    final QueryBuilder qb4 = new QueryBuilder(SysInfoModel.class).where(
                            "type = ? and boss_id= ? and prop like ?",
                            new String[] { "5", "0", "%," + id + ",%" });
                    categoryDatas = WeikeApplication.db.query(qb4);
                    plCategory.removeAllViews();
                    plCategory.addView(tv5);
                    
                    categoryDatas.add(0, sysInfoModel);
                    for (i = 0; i < categoryDatas.size(); i++) {
                        final TextView textview = (TextView) LayoutInflater.from(context).inflate(
                                R.layout.textview_search_params, null);
                        textview.setText(categoryDatas.get(i).value);
                        textview.setTag(categoryDatas.get(i).id);
                        textview.setTextColor(getResources().getColor(R.color.search_content));
                        textview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int count = plCategory.getChildCount();
                                for (int j = 1; j < count; j++) {
                                    TextView view = (TextView) plCategory.getChildAt(j);
                                    view.setTextColor(getResources().getColor(R.color.search_content));
                                }
                                final TextView tvThis = (TextView) v;
                                tvThis.setTextColor(getResources().getColor(R.color.search_seleted));
                                tvCategory.setText(!"全部".equals(tvThis.getText().toString()) ? tvThis.getText() : "");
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
     * Toggles the popup: a tap on the filter bar closes it if it is open, and otherwise opens it
     * directly below that bar.
     */
    private void showPopWin() {
        if (popWin != null) {
            if (popWin.isShowing()) {
                popWin.dismiss();
            } else {
                popWin.showAsDropDown(rlSearchParams);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSearchParams:
                showPopWin();
                break;
            case R.id.tvSearch:
                // Each filter sends both its label text and its tag as a string. The tag string is
                // "" if the label was never touched, null if a level pick cleared it and nothing
                // was chosen since, "0" for "全部", and the option id otherwise.
                searchParams.name = etSearch.getText().toString();
                searchParams.level_tag = (tvLevel.getTag() != null) ? tvLevel.getTag().toString() : null;
                searchParams.level = tvLevel.getText().toString();
                searchParams.grade_tag = (tvGrade.getTag() != null) ? tvGrade.getTag().toString() : null;
                searchParams.grade = tvGrade.getText().toString();
                searchParams.subject_tag = (tvSubject.getTag() != null) ? tvSubject.getTag().toString() : null;
                searchParams.subject = tvSubject.getText().toString();
                searchParams.version_tag = (tvVersion.getTag() != null) ? tvVersion.getTag().toString() : null;
                searchParams.version = tvVersion.getText().toString();
                searchParams.category_tag = (tvCategory.getTag() != null) ? tvCategory.getTag().toString() : null;
                searchParams.category = tvCategory.getText().toString();
                
                // 保存搜索历史记录 (排除重复记录)
                if (!searchParams.name.equals("")) {
                    final QueryBuilder qb = new QueryBuilder(SearchHistoryModel.class);
                    // An empty keyword is never stored. A title already stored for this user is
                    // not stored again; one where() holds both conditions, as a second one would
                    // replace the first.
                    if (WeikeApplication.user != null) {
                        String user_id = String.valueOf(WeikeApplication.user.id);
                        qb.where("user_id = ? and title = ?", new String[] { user_id, searchParams.name });
                    } else {
                        qb.where("title = ?", new String[] { searchParams.name });
                    }
                    // The keyword is saved only when this query finds no row. For a guest, the
                    // check matches titles of any user, and a saved guest row gets userId 0.
                    List<SearchHistoryModel> tempData = WeikeApplication.db.query(qb);
                    if (tempData.size() == 0) {
                        SearchHistoryModel model = new SearchHistoryModel();
                        model.title = searchParams.name;
                        model.userId = (WeikeApplication.user != null) ? WeikeApplication.user.id : 0;
                        WeikeApplication.db.save(model);
                    }
                }
                
                // The results screen opens whether or not a history row was written. The new entry
                // appears in the history list through onResume when the user returns.
                SearchResultActivity.actionStart(context, searchParams);
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling an unfinished fetch stops onPostExecute from running against this destroyed
        // screen's adapter; the true argument also interrupts the worker thread.
        if (topVideoListTask != null && topVideoListTask.getStatus() != Status.FINISHED) {
            topVideoListTask.cancel(true);
        }
        // A filter popup still showing would outlive the screen.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
        }
        super.onDestroy();
    }
    
    /**
     * Loads the hot-play list off the main thread and hands it to hotPlayAdapter, which
     * listHotPlay was given in initView.
     */
    private class TopVideoListTask extends AsyncTask<Void, Void, Result> {
        
        @Override
        protected Result doInBackground(Void... arg0) {
            // Runs on a worker thread; the value 5 is passed straight to getTopVideoList.
            return Api.getInstance(context).getTopVideoList(5);
        }
        
        @Override
        protected void onPostExecute(Result result) {
            // On a null or failed result, the list keeps the empty data set it received in
            // initView.
            if (result != null && result.checkResult()) {
                final List<VideoModel> datas = VideoModel.getListSelf(result.data);
                // A VideoModel with only a title is placed at index 0 as the header row, which is
                // why the item click handler skips position 0. A response with 4 videos therefore
                // gives 5 rows.
                VideoModel v1 = new VideoModel();
                v1.video_title = "搜索排行榜";
                datas.add(0, v1);
                hotPlayAdapter.setData(datas);
            }
        }
        
    }
    
}
