/*
 * Lets the logged-in user view and change their profile (phone, school, grade, email and avatar)
 * and offers password change and logout. Tapping a phone, school or email label swaps it for its
 * editor and records the field in inwhich with isedit set; the next touch that no view consumes
 * commits the value in onTouchEvent. That starts updateInfoTask, and its onPostExecute updates the
 * label and, for phone and email, the stored user. The avatar goes from a pick dialog to the
 * camera or gallery, then to a crop activity and saveBitmapFile, which saves the bitmap and starts
 * uploadUserAvatarTask. Only one task of each kind runs at a time, and onDestroy cancels both and
 * closes their dialogs.
 */
package com.telnenix.yzweike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.async.SimpleTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnenix.yzweike.R;
import com.telnenix.yzweike.api.Api;
import com.telnenix.yzweike.api.Result;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.UserModel;
import com.telnenix.yzweike.utils.ImageUtils;
import com.telnenix.yzweike.utils.Utils;
import com.telnenix.yzweike.widget.CircularImage;
import com.telnenix.yzweike.widget.dialog.CustomerLoadingDialog;
import com.telnenix.yzweike.widget.dialog.DialogManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMyInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private String TAG = "EditMyInfoActivity";
	/**
	 * Stays 0 when no user is logged in at creation, and both tasks send whatever value it holds.
	 */
	private long user_id  = 0;
	/**
	 * onClick also sets 5 when the avatar row is tapped; neither switch on this field has a case
	 * for 5, so it only means that no text field is open.
	 */
	private int inwhich = 0;//0初始状态，1编辑手机号码，2编辑学校班级,3编辑年级,4编辑邮箱
	/**
	 * Set to 1 by the tap that opens an editor and cleared by the next unconsumed touch; grade
	 * selection also sets it, and that touch then only clears it.
	 */
	private int isedit = 0;//0不可编辑，1可编辑
	private TextView show_phone,show_school,show_grade,show_email,show_name;
	private EditText edit_phone,edit_school,edit_grade,edit_email;
	private RelativeLayout updateUserAvater;
	private CircularImage avatarView;
	private Button quit,modifyPassword;
	private String[] gradeStrings ; 
	private String headImgOriFileName;
	private static int REQUEST_LIBRARY_PHOTO = 1;
	private static int REQUEST_TAKE_PHOTO = 2;
	private CustomerLoadingDialog loading,loading2;
	/**
	 * These codes route onActivityResult: camera and gallery results both lead into the crop step,
	 * whose result comes back as PIC_OK.
	 */
	private static final int PIC_TAKEPHOTO = 1004;
	private static final int PIC_ALBUM = 1005;

	private static final int PIC_OK = 1006;
	private DialogManager dm = new DialogManager();
	/**
	 * Kept in fields so each click or touch can check whether the previous request is still
	 * running, and so onDestroy can cancel them.
	 */
	private SimpleTask<Result> updateInfoTask;
	private SimpleTask<Result> uploadUserAvatarTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editmyinfo);
		initView();
		initData();
	
	}
	
	private void initView(){
		show_phone = (TextView)findViewById(R.id.show_phone);
		show_phone.setOnClickListener(this);
		edit_phone = (EditText)findViewById(R.id.edit_phone);
		show_school = (TextView)findViewById(R.id.show_schoolname);
		show_school.setOnClickListener(this);
		edit_school = (EditText)findViewById(R.id.edit_schoolname);
		show_grade = (TextView)findViewById(R.id.show_grade);
		show_grade.setOnClickListener(this);
		edit_grade = (EditText)findViewById(R.id.edit_grade);
		show_email = (TextView)findViewById(R.id.show_email);
		show_email.setOnClickListener(this);
		edit_email = (EditText)findViewById(R.id.edit_email);
		updateUserAvater = (RelativeLayout)findViewById(R.id.re_updateavater);
		updateUserAvater.setOnClickListener(this);
		avatarView = (CircularImage)findViewById(R.id.user_avater);
		show_name = (TextView)findViewById(R.id.show_name);
		quit = (Button)findViewById(R.id.quit);
		quit.setOnClickListener(this);
		modifyPassword = (Button)findViewById(R.id.modifyPassword);
		modifyPassword.setOnClickListener(this);
		 // The grade dialog shows these in this order, and its selected index maps straight into
		 // this array.
		 gradeStrings = new String[]{"一年级","二年级","三年级","四年级","五年级","六年级","初一","初二","初三","高一","高二","高三"}; 
	}
	
	private void initData(){
		// With no logged-in user, the labels keep their layout text and user_id stays 0; null
		// fields fall back to placeholder text.
		if(WeikeApplication.user != null){
			user_id = WeikeApplication.user.id;
			String pic_url = WeikeApplication.user.head_url;
			ImageLoader.getInstance().displayImage(pic_url, avatarView, ImageUtils.options(), null);
			show_name.setText(WeikeApplication.user.user_name!=null?WeikeApplication.user.user_name:"姓名");
			show_phone.setText(WeikeApplication.user.dn!=null?WeikeApplication.user.dn:"未设置");
			show_email.setText(WeikeApplication.user.mail!=null?WeikeApplication.user.mail:"未设置");
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled picker, camera or crop returns a code other than RESULT_OK and is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//拍照
			case PIC_TAKEPHOTO:
				// The camera was told to write to this same path through EXTRA_OUTPUT in
				// showPickDialog, so the photo is read from the file rather than from data.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/xiaoma.jpg");
				this.startPhotoZoom(Uri.fromFile(temp));
				break;
			//相册
			case PIC_ALBUM:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			//裁剪
			case PIC_OK:
				if (data != null) {
					// The Handler is created on the main thread here, so setPicToView runs there
					// 500 ms later, using the captured final data.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							setPicToView(data);
						}
					}, 500);

				}
				break;

			}
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 150x150 image; with return-data set, the bitmap comes
		// back in the result extras under "data", where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PIC_OK);

	}

	private void setPicToView(Intent picdata) {
		// With no extras, nothing is saved or uploaded.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			saveBitmapFile(photo);
		}
	}
	
	public void saveBitmapFile(Bitmap bitmap){  
		// For user id 42 this gives HEADIMAGEFILE + "/ori_42.jpg"; the file is written before the
		// upload starts because the task sends this file.
		headImgOriFileName = WeikeApplication.HEADIMAGEFILE+"/ori_"+WeikeApplication.user.id+".jpg";
		Utils.savePicToSdcard(bitmap, headImgOriFileName);
		// The new picture is shown at once, before the upload result is known.
		avatarView.setImageBitmap(bitmap);
		
		String head_url = headImgOriFileName;
		File headImgFile = new File(headImgOriFileName);
		if (head_url != null ) {
            // If an upload is still running, this picture is shown and saved but not uploaded.
            if (uploadUserAvatarTask == null||uploadUserAvatarTask.getStatus() == AsyncTask.Status.FINISHED) {
            	uploadUserAvatarTask = uploadUserAvatarTask(headImgFile);
            	uploadUserAvatarTask.execute();
            }
		}
   }  
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed, so tapping a blank
        // area commits the open field; a focused view with a window token is also required.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            	if(isedit ==1){
            		switch (inwhich) {
					case 1:
						// The editor closes in every case; a request goes out only for a non-empty
						// number that passes Utils.checkMobileNumber, otherwise a toast shows and
						// the old label stays. If a request is already running, a valid number is
						// dropped without a message.
						show_phone.setVisibility(View.VISIBLE);
						edit_phone.setVisibility(View.GONE);
						String dn = edit_phone.getText().toString();
						if(!"".equals(dn)&&Utils.checkMobileNumber(dn)){
							if(updateInfoTask == null ||updateInfoTask.getStatus() == AsyncTask.Status.FINISHED){
								updateInfoTask= updateInfoTask(dn,null, null,null,null );
								updateInfoTask.execute();
							}
						}else{
							Toast.makeText(context, "手机号码不正确！", Toast.LENGTH_SHORT).show();
						}
						
						// Cleared in every branch so a later blank-area touch does not submit the
						// same field again.
						isedit = 0;
						break;
						case 2:
							//学校班级
							show_school.setVisibility(View.VISIBLE);
							edit_school.setVisibility(View.GONE);
							String school = edit_school.getText().toString();
							// A name of more than 20 characters is rejected with a toast; an empty
							// name is dropped silently.
							if(school.length()>20){
								Toast.makeText(context, "学校名称不能超过20个汉字！", Toast.LENGTH_SHORT).show();
							}else{
							    if (!"".equals(school)) {
								    if(updateInfoTask == null ||updateInfoTask.getStatus() == AsyncTask.Status.FINISHED){
								    	updateInfoTask= updateInfoTask(null,school, null,null,null );
								    	updateInfoTask.execute();
								    }
							    }
							}
							isedit=0;
							break;
						// The grade is sent directly from the selection dialog in onClick, so here
						// the flag is only cleared.
						case 3:
							isedit=0;
							break;
						case 4:
							// Same pattern as the phone branch, with Utils.checkEmail as the
							// format check.
							show_email.setVisibility(View.VISIBLE);
							edit_email.setVisibility(View.GONE);
							String email = edit_email.getText().toString();
							if(!"".equals(email)&&Utils.checkEmail(email)){
								if(updateInfoTask == null ||updateInfoTask.getStatus() == AsyncTask.Status.FINISHED){
									updateInfoTask= updateInfoTask(null,null, null,email,null );
									updateInfoTask.execute();
								}
							}else{
								Toast.makeText(context, "邮箱格式不正确！", Toast.LENGTH_SHORT).show();
							}
							
							isedit=0;
							break;
					default:
						break;
						
					}
            	}
            }
        }
        return super.onTouchEvent(event);
    }
   
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		//更改头像
		case R.id.re_updateavater:
			// show does not block, so inwhich and isedit are set while the dialog is still open.
			showPickDialog();
			inwhich = 5;
			isedit = 1;
			break;//更改手机号码
		case R.id.show_phone:
			// Each edit branch opens only its own editor and turns the others back into labels, so
			// at most one field is open; an unfinished edit in another field is dropped, not sent.
			// The editor starts from the label text, including the placeholder shown for an unset
			// value.
			show_phone.setVisibility(View.GONE);
			edit_phone.setVisibility(View.VISIBLE);
			
			show_school.setVisibility(View.VISIBLE);
			edit_school.setVisibility(View.GONE);
			
			show_grade.setVisibility(View.VISIBLE);
			edit_grade.setVisibility(View.GONE);
			
			show_email.setVisibility(View.VISIBLE);
			edit_email.setVisibility(View.GONE);
			
			edit_phone.setText(show_phone.getText().toString());
			inwhich = 1;
			isedit = 1;
			break;
		case R.id.show_schoolname:
			//更改学校班级
			show_phone.setVisibility(View.VISIBLE);
			edit_phone.setVisibility(View.GONE);
			
			show_school.setVisibility(View.GONE);
			edit_school.setVisibility(View.VISIBLE);
			
			show_grade.setVisibility(View.VISIBLE);
			edit_grade.setVisibility(View.GONE);
			
			show_email.setVisibility(View.VISIBLE);
			edit_email.setVisibility(View.GONE);
			
			edit_school.setText(show_school.getText().toString());
			inwhich = 2;
			isedit = 1;
			break;
		case R.id.show_grade:
			show_phone.setVisibility(View.VISIBLE);
			edit_phone.setVisibility(View.GONE);
			
			show_school.setVisibility(View.VISIBLE);
			edit_school.setVisibility(View.GONE);
			
			show_grade.setVisibility(View.VISIBLE);
			
			show_email.setVisibility(View.VISIBLE);
			edit_email.setVisibility(View.GONE);
			
			
			String grade = show_grade.getText().toString();
			// If the label matches no entry (for example its initial layout text), the first grade
			// is preselected.
			int indexx = 0;
			for(int i =0 ;i<gradeStrings.length;i++){
				if(gradeStrings[i].equals(grade)){
					indexx = i;
					break;
				}
			}
			new AlertDialog.Builder(this).setTitle("年级").setSingleChoiceItems(gradeStrings, indexx, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item sends it at once with no confirm step; the value always
						// comes from gradeStrings, so the empty check always passes. The label
						// changes only when onPostExecute sees success with inwhich 3.
						String grade = gradeStrings[which];
						show_grade.setVisibility(View.VISIBLE);
						if(!"".equals(grade)){
							inwhich = 3;
							isedit = 1;
							
							if(updateInfoTask == null ||updateInfoTask.getStatus() == AsyncTask.Status.FINISHED){
						    	updateInfoTask= updateInfoTask(null,null, grade,null,null);
						    	updateInfoTask.execute();
						    }
						}
						
						dialog.dismiss();
					}
				    }
				).setNegativeButton("取消", null).show();
			break;
		case R.id.show_email:
			show_phone.setVisibility(View.VISIBLE);
			edit_phone.setVisibility(View.GONE);
			
			show_school.setVisibility(View.VISIBLE);
			edit_school.setVisibility(View.GONE);
			
			show_grade.setVisibility(View.VISIBLE);
			edit_grade.setVisibility(View.GONE);
			
			show_email.setVisibility(View.GONE);
			edit_email.setVisibility(View.VISIBLE);
			edit_email.setText(show_email.getText().toString());
			inwhich = 4;
			isedit = 1;
			break;
		case R.id.modifyPassword:
			intent = new Intent(context, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		//退出登录
		case R.id.quit:
			// Every user in the last-user list is saved with islogin 0; WeikeApplication.user is
			// cleared only when that list is non-empty, and the activity finishes either way.
			ArrayList<UserModel> userlist = WeikeApplication.getAllLastUser();
			if(userlist!=null&&userlist.size()>0){
				for(int i = 0 ;i<userlist.size();i++){
					userlist.get(i).islogin = 0;
					WeikeApplication.db.update(userlist.get(i));
				}
				WeikeApplication.user = null;
				
			}
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * 弹出头像设置的对话框
	 */
	private void showPickDialog() {
		// The negative button opens the gallery and the positive one the camera; their results
		// come back to onActivityResult as PIC_ALBUM and PIC_TAKEPHOTO.
		new AlertDialog.Builder(
				this)
				.setTitle("设置头像")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, PIC_ALBUM);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"xiaoma.jpg")));
								startActivityForResult(intent, PIC_TAKEPHOTO);
							}
						}).show();
	}
	
	/**
	 * dn, school, grade, email and head_url are passed to editUserInfo; any of them may be null.
	 */
	private SimpleTask<Result> updateInfoTask(final String dn,final String school,final String grade,final String email,final String head_url ){
		// Builds the task without starting it; callers check the previous task's status and then
		// call execute.
		SimpleTask<Result> updateInfotask = new SimpleTask<Result>() {

			@Override
			protected void onPreExecute() {
				// Stored in the shared loading field so onPostExecute and onDestroy can close it.
				loading = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
				super.onPreExecute();
			}

			@Override
			protected Result doInBackground() {
				// Runs off the main thread and reads user_id when it runs.
				return Api.getInstance(context).editUserInfo(user_id, dn, school, grade, email, head_url);
			}
			@Override
			protected void onPostExecute(Result result) {
				if(loading != null)
					loading.dismiss();
				// A null result only closes the dialog. A failed checkResult shows result.desc,
				// while a passing result with a code other than 0 shows nothing.
				if(result != null){
					if(result.checkResult()){
						if(result.code == 0){
							Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
							UserModel user = WeikeApplication.user;
							if(user != null){
								// This reads inwhich when the request finishes, not when it
								// started. Only phone (1) and email (4) update the stored user;
								// school (2) and grade (3) change their labels only.
								switch (inwhich) {
								case 1:
									show_phone.setText(dn);
									user.dn = edit_phone.getText().toString();
									WeikeApplication.db.update(user);
									break;
								case 2:
									show_school.setText(school);
									break;
								case 3:
									show_grade.setText(grade);
									break;
								case 4:
									show_email.setText(email);
									user.mail = edit_email.getText().toString();
									WeikeApplication.db.update(user);
									break;
								}
								
							}
						}
					}else{
						Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		return updateInfotask;
	}
	
	private SimpleTask<Result> uploadUserAvatarTask(final File file) {
        // Same pattern as updateInfoTask, but with its own dialog in loading2, so the two dialogs
        // are opened and closed independently.
        SimpleTask<Result> uploadUserAvatartask = new SimpleTask<Result>() {

            @Override
            protected void onPreExecute() {
                loading2 = dm.showLoadingDialog(context, getResources().getString(R.string.loading));
                super.onPreExecute();
            }

            @Override
            protected Result doInBackground() {
                return Api.getInstance(context).uploadHeadImg(user_id, file);
            }

            @Override
            protected void onPostExecute(Result result) {
                if (loading2 != null)
                    loading2.dismiss();
                if ((result != null) && result.checkResult()) {
                    if (result.code == 0) {
                        Toast.makeText(context, result.desc, Toast.LENGTH_SHORT).show();
                        // data is parsed as a JSON object holding userAvatarPath; if parsing
                        // fails, user_avater stays null and that null is still saved into
                        // head_url.
                        String data = result.data;
                        String user_avater = null;
                        try {
                            JSONObject jobj = new JSONObject(data);
                            user_avater = jobj.getString("userAvatarPath");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 更新user_avater
                        UserModel user = WeikeApplication.user;
                        user.head_url = user_avater;
                        WeikeApplication.db.update(user);
                    }
                }
            }
        };
        return uploadUserAvatartask;
    }
	
	
	/**
	 * 单选对话框的点击处理：0拍照，1从相册选择
	 */
	class RadioOnClick implements DialogInterface.OnClickListener{
		
		
		/**
		 * Set from the clicked item position: 0 starts the camera, 1 opens the internal gallery,
		 * and any other value only dismisses.
		 */
		private int index;  
	    public RadioOnClick(int index){  
	        this.index=index;  
	    }  
	    
	    public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		@Override  
	    public void onClick(DialogInterface dialog, int which ) {  
	        setIndex(which);  
	        // context is this activity (set in BaseActivity.onCreate), so the cast to Activity
	        // holds and results return to this screen.
	        if (index == 0 ) { 
	        	Intent rapIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
	            ((Activity)context).startActivityForResult(rapIntent, REQUEST_TAKE_PHOTO);       
	        }   
	        else if ( index == 1 ) {
	        	((Activity) context).startActivityForResult(new Intent(Intent.ACTION_PICK, 
	                    MediaStore.Images.Media.INTERNAL_CONTENT_URI),   
	                    REQUEST_LIBRARY_PHOTO);   
	              
	        }   
	        else  
	        	dialog.dismiss();  
	        dialog.dismiss();  
	    }  
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) may also interrupt a request that is still running in the background.
		if(updateInfoTask!=null&&updateInfoTask.getStatus()!=AsyncTask.Status.FINISHED){
			updateInfoTask.cancel(true);
		}
		if (uploadUserAvatarTask != null && uploadUserAvatarTask.getStatus() != AsyncTask.Status.FINISHED) {
		    uploadUserAvatarTask.cancel(true);
		}
		// A cancelled task skips onPostExecute, which would close its loading dialog.
		if (loading != null) {
			loading.dismiss();
		}
		if (loading2 != null) {
			loading2.dismiss();
		}
		super.onDestroy();
	}
}
