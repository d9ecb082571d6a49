/*
 * Sets up process-wide state when the app starts: it creates the app's folder tree on external
 * storage, opens the LiteOrm database and sets up the image loader. It also holds the signed-in
 * user, plus static helpers that read or delete UserModel rows. Those helpers go through db, so
 * they work only after onCreate has run.
 */
package com.telnenix.yzweike.app;

import android.app.Application;
import android.os.Environment;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telnenix.yzweike.model.UserModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Application（生命周期最长的对象）的onCreate方法中初始化在程序的任何地方使用。
 */
public class WeikeApplication extends Application{

	/**
	 * Read at class load; every path below is built from it, so all app folders sit under the
	 * external storage root.
	 */
	public static final String SDPATH = Environment.getExternalStorageDirectory()
			.toString();
	// 根目录
	public static final String BASEPATH = SDPATH + "/Yzweike";
	// 缓存目录
	public static final String CACHEFILE = BASEPATH + "/cachefile";
	
	public static final String PHOTO = BASEPATH + "/photo";
	// 临时文件
	public static final String PHOTOTMP = "upload.jpg"; 
	public static final String PHOTOFULLNAMETMP = PHOTO + "/"
			+ WeikeApplication.PHOTOTMP;
	// 头象文件
	public static final String HEADIMAGEFILE = CACHEFILE + "/headimagefile";
	
	public static final String AUDIO = CACHEFILE + "/audio";
	
	public static final String DATABASE = "weikedb.db";
	
	public static final String USERFILE = "/user";
	
	public static final String USERINFO_SP = "AWOVKXDS_=ZY";

	/**
	 * Stays null until onCreate assigns it.
	 */
	public static DataBase db = null;
	
	//视频频道存储编号
	public static final String WKTJ = "99";//微课推荐
	public static final String GKJL = "-3";
	public static final String PHB = "-1";//排行榜
	
	//视频类别
	public static final int NOMAL_VIDEO = 1;
	public static final int MXZQ_VIDEO = 2;
	
	public static UserModel user = null;  //当前登录用户
	
	@Override
	public void onCreate() {
		//逐级建立目录
		try {
			// mkdirs also creates missing parents, so the deeper paths would create BASEPATH and
			// CACHEFILE too. Any exception in this block is swallowed and startup carries on.
			File file = new File(BASEPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(CACHEFILE);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(HEADIMAGEFILE);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(PHOTO);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(AUDIO);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
		super.onCreate();
		// Opened only after super.onCreate; getAllLastUser, getLastUser and delSameUser all go
		// through this instance.
		db = LiteOrm.newInstance(getApplicationContext(),DATABASE);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
	}
	/*
	 * 获取所有登录的用户
	 */
	public static ArrayList<UserModel> getAllLastUser()
	{
		// Filters in memory: it loads every UserModel row and keeps those whose islogin is 1, in
		// the order the rows were returned.
		ArrayList<UserModel> list = db.queryAll(UserModel.class);
		ArrayList<UserModel> listType = new ArrayList<UserModel>();
		for(int i=0 ; i< list.size();i++)
		{
			if(list.get(i).islogin == 1)
			{
				listType.add(list.get(i));
			}
		}
		return listType;
	}
	
	/*
	 * 获取最后一次登录用户
	 */
	public static UserModel getLastUser()
	{
		UserModel user = null;
		// The query already limits rows to islogin=1, and the loop returns the first such row in
		// query order. The result is null when the query returns null or no rows.
		QueryBuilder qb=new QueryBuilder(UserModel.class).where("islogin=?", new String[]{"1"});
		ArrayList<UserModel> list = db.query(qb);
		if(list != null){
			if(list.size()>0){
				for(int i=0 ; i< list.size();i++)
				{
					if(list.get(i).islogin == 1)
					{
						user = list.get(i);
						break;
					}
				}
			}
		}	
		return user;
	}
	
	
	/*
	 * 清除相同数据
	 */
	public static void delSameUser(long uid)
	{
		// Deletes every stored row whose id equals uid, so all duplicates of that user are
		// removed, not just the first.
		ArrayList<UserModel> list = db.queryAll(UserModel.class);
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).id == uid)
			{
				db.delete(list.get(i));
			}
		}
	}
	
	
}
