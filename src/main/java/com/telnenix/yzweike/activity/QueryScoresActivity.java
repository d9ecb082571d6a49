/*
 * Looks up one student's exam scores by name and exam number and shows them in fixed fields. A
 * search click clears every result field, checks that both inputs are non-empty and starts
 * getScoreTask unless one is already running. On a successful reply the task fills the student
 * info fields, builds a subject-to-result map from the score list and copies each known subject
 * into its field. A failed check shows the server's description instead. onDestroy cancels a
 * running task and closes the loading dialog.
 */
package com.telnenix.yzweike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.model.ScoreModel;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.util.HashMap;

/**
 * 考试查询
 */
public class QueryScoresActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private Button back;
	private Button search;
	
	private EditText ed_name;
	private EditText ed_code;
	
	private TextView tv_code;
	private TextView tv_name;
	private TextView tv_school;
	private TextView tv_distict;
	
	private TextView tv_yuwen;
	private TextView tv_shuxue;
	private TextView tv_yingyu;
	private TextView tv_wuli;
	private TextView tv_huaxue;
	private TextView tv_shengwu;
	
	private TextView tv_lishi;
	private TextView tv_zhengzhi;
	private TextView tv_dili;
	
	private TextView tv_yuwenzuowen;
	private TextView tv_yingyuzuowen;
	private TextView tv_shuxuetiankong;
	
	/**
	 * Inputs of the latest search, read from the edit texts on each search click.
	 */
	private String stu_name;
	private String test_no;
	
	private SimpleTask<Result> getScoreTask;
	/**
	 * Maps subject name to result for the latest reply; it is cleared before each fill so that
	 * subjects from an earlier reply do not carry over.
	 */
	private HashMap<String,String> map = new HashMap<String,String>();
	private DialogManager dm = new DialogManager();	//弹出框管理器
	/**
	 * Set in the task's onPreExecute and closed in onPostExecute or onDestroy.
	 */
	private CustomerLoadingDialog loading;	//加载弹出框
	
	
	/*******************************************************************************
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queryscores);
		initView();
	}
	

	/*******************************************************************************
	 * 初始化控件
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("考试查询");
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(this);
		
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_code = (EditText) findViewById(R.id.ed_code);
		
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_distict = (TextView) findViewById(R.id.tv_distict);
		
		tv_yuwen = (TextView) findViewById(R.id.result_yuwen);
		tv_shuxue = (TextView) findViewById(R.id.result_shuxue);
		tv_yingyu = (TextView) findViewById(R.id.result_yingyu);
		tv_wuli = (TextView) findViewById(R.id.result_wuli);
		tv_huaxue = (TextView) findViewById(R.id.result_huaxue);
		tv_shengwu = (TextView) findViewById(R.id.result_shengwu);
		
		tv_lishi = (TextView) findViewById(R.id.result_lishi);
		tv_zhengzhi = (TextView) findViewById(R.id.result_zhengzhi);
		tv_dili = (TextView) findViewById(R.id.result_dili);
		
		tv_yuwenzuowen = (TextView) findViewById(R.id.result_yuwenzuowen);
		tv_yingyuzuowen = (TextView) findViewById(R.id.result_yingyuzuowen);
		tv_shuxuetiankong = (TextView) findViewById(R.id.result_shuxuetiankong);
	}

	
	/*******************************************************************************
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Fields are emptied before validation, so an old result never stays next to new
			// inputs, even when the search is rejected.
			tv_code.setText("");
			tv_name.setText("");
			tv_school.setText("");
			tv_distict.setText("");
			
			tv_yuwen.setText("");
			tv_shuxue.setText("");
			tv_yingyu.setText("");
			tv_wuli.setText("");
			tv_huaxue.setText("");
			tv_shengwu.setText("");
			
			tv_lishi.setText("");
			tv_zhengzhi.setText("");
			tv_dili.setText("");
			
			tv_yuwenzuowen.setText("");
			tv_yingyuzuowen.setText("");
			tv_shuxuetiankong.setText("");
			
			stu_name = ed_name.getText().toString();
			test_no = ed_code.getText().toString();
			
			try {
				// Only empty strings are rejected; input made only of spaces passes and is sent as
				// it is.
				if (stu_name.equals("") || test_no.equals("")) {
					Toast.makeText(context, "姓名或考号为空！", Toast.LENGTH_SHORT).show();
				} else {
					// A new search while the previous request is running is ignored rather than
					// queued.
					if (getScoreTask == null || getScoreTask.getStatus() == AsyncTask.Status.FINISHED) {
						getScoreTask = getScoreTask(stu_name, test_no);
						getScoreTask.execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/*******************************************************************************
	 * 考试成绩数据
	 * @param stu_name 姓名
	 * @param test_no 考号
	 */
	private SimpleTask<Result> getScoreTask(final String stu_name, final String test_no) {
		SimpleTask<Result> getScoreTask = new SimpleTask<Result>(){

			@Override
			protected void onPreExecute() {
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}
			
			@Override
			protected Result doInBackground() {
				// Runs off the main thread and uses the final parameters captured when the task
				// was built, not the activity fields.
				return Api.getInstance(context).getScore(stu_name, test_no);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				if (loading != null) {
					loading.dismiss();
				}
				if (result != null) {
					if (result.checkResult()) {
						ScoreModel sm = ScoreModel.create(result.data);
						// When the data cannot be parsed into a ScoreModel, the fields stay empty
						// and no message is shown.
						if (sm != null) {
							tv_code.setText(sm.info.test_no);
							tv_name.setText(sm.info.name);
							tv_school.setText(sm.info.school);
							tv_distict.setText(sm.info.district);
							
							map.clear();
							// If a subject appears twice, the later entry overwrites the earlier
							// one in the map.
							for (int i = 0; i < sm.score.size(); i++) {
								map.put(sm.score.get(i).subject, sm.score.get(i).result);
							}
							
							// Each field looks up a fixed subject name. A subject missing from the
							// reply gives null, which shows as an empty field, and subjects
							// outside these twelve are not shown.
							tv_yuwen.setText(map.get("语文"));
							tv_shuxue.setText(map.get("数学"));
							tv_yingyu.setText(map.get("英语"));
							tv_wuli.setText(map.get("物理"));
							tv_huaxue.setText(map.get("化学"));
							tv_shengwu.setText(map.get("生物"));
							
							tv_lishi.setText(map.get("历史"));
							tv_zhengzhi.setText(map.get("政治"));
							tv_dili.setText(map.get("地理"));
							
							tv_yuwenzuowen.setText(map.get("语文作文"));
							tv_yingyuzuowen.setText(map.get("英语作文"));
							tv_shuxuetiankong.setText(map.get("数学填空"));
						} 
					} else {
						// Shows the server's description when the reply fails its check; a null
						// result shows nothing at all.
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		
		return getScoreTask;
	}
	
	
	/*********************************************************************
	 *  销毁
	 */
	@Override
	protected void onDestroy() {
		if (getScoreTask != null && getScoreTask.getStatus() != AsyncTask.Status.FINISHED) {
			getScoreTask.cancel(true);
		}
		// A cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
		super.onDestroy();
	}
}
