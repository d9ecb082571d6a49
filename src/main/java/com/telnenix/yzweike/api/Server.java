/*
 * Holds the server endpoint addresses as static strings. Each one is built once, at class load, by
 * appending an action name to one of two bases. The yzweike.server system property can re-point
 * both bases to another host, but only if it is set before this class is first used.
 */
package com.telnenix.yzweike.api;

/**
 * 接口地址
 */
public class Server {

	/**
	 * Static fields initialize in textual order, so URL_BASE has its value before the endpoint
	 * fields below read it. The fields are not final, but assigning URL_BASE later leaves the
	 * endpoint strings that were already built unchanged.
	 */
	public static String URL_BASE = base("http://video-host.example/micro_video/client/"); 
	public static String URL_BASE_PIC=base("http://video-host.example/micro_video/");

	// 系统属性 yzweike.server 给出时，取其协议、主机和端口
	private static String base(String url) {
		String server = System.getProperty("yzweike.server");
		// The inner replace keeps only the scheme, host and optional port plus the following slash
		// from the property, and drops the rest of its path. The outer replace swaps that in for
		// the same leading part of url, so the path part micro_video/client/ survives. The
		// property is read once per base, at class initialization.
		return server == null ? url : url.replaceFirst("^\\w+://[^/]+/", server.replaceFirst("^(\\w+://[^/]+/).*$", "$1"));
	}
	
		
	//登录注册，修改信息相关	
	public static String URL_MSGCODE = URL_BASE + "getMsgCode.do";  // 获取验证码
	public static String URL_REGISTER = URL_BASE + "register.do"; // 注册
	public static String URL_LOGIN = URL_BASE + "login.do";      // 登录
	public static String URL_SYSINFO = URL_BASE + "getSysInfo.do";    // 获取系统信息
	public static String URL_VIDEO_DETAIL = URL_BASE + "getVideo.do";  // 获取视频详情
	/**
	 * Same action and address as URL_HISTORYVIDEO_LIST below.
	 */
	public static String URL_VIDEO_HISTORY_LIST = URL_BASE + "getHistoryVideoList.do";  // 获取历史视频列表
	public static String URL_VIDEO_HOME_LIST = URL_BASE + "getHomeVideoList.do";  // 获取首页视频列表
	public static String URL_ADV_LIST = URL_BASE + "getAdvList.do";  // 获取广告列表
	public static String URL_HISTORYVIDEO_LIST = URL_BASE + "getHistoryVideoList.do";  //获取历史视频列表
	public static String URL_RECOMMENTVIDEO_LIST = URL_BASE + "getRecommendVideoList.do";  //推荐视频列表
	public static String URL_EDITEUSERINFO = URL_BASE + "editUserInfo.do";  //修改用户信息
	public static String URL_FAVVIDEO_LIST = URL_BASE + "getFavVideoList.do";  //获取个人收藏列表
	public static String URL_ADDFAVORITE = URL_BASE + "addFavorite.do";  //添加收藏
	public static String URL_DELFAVORITE = URL_BASE + "delFavorite.do";  //取消收藏
	public static String URL_SEARCHVIDEOLIST = URL_BASE + "searchVideoList.do";  //搜索视频
	public static String URL_CHANNE_LIST = URL_BASE + "getChannelList.do";  //获取栏目列表
	public static String URL_TOPVIDEO_LIST = URL_BASE + "getTopVideoList.do";  //获取视频排行榜
	public static String URL_ADDPRAISE = URL_BASE + "addPraise.do";  //点赞
	public static String URL_SCORE = URL_BASE  + "getScore.do";  //获取用户积分
	public static String URL_FINDPASSWORD = URL_BASE + "findPassword.do";  //找回密码
	public static String URL_UPLOADUSERAVATAR = URL_BASE + "uploadUserAvatar.do";  //更新头像
	public static String URL_CHANNELVIDEO_LIST = URL_BASE + "getChannelVideoList.do";  //获取频道视频列表
	public static String URL_MODIFY_PWD = URL_BASE + "editPassword.do";  //修改密码
	public static String URL_PLAYVIDEO= URL_BASE + "playVideo.do";  //播放视频
	public static String URL_CHECKVERSION = URL_BASE + "checkVersion.do"; //检查版本更新
	
	//名师专区
	public static String URL_DEGAULTMXZQCHAPTER_LIST=URL_BASE + "getDefaultMXZQChapterList.do";//获取名师专区默认章节列表
	public static String URL_SEARCHMXZQCHAPTER_LIST=URL_BASE + "getSearchMXZQChapterList.do";//搜索名师专区章节
	public static String URL_CHAPTERTALKER_LIST=URL_BASE + "getChapterTalkerList.do";//获取章节主讲老师列表
	public static String URL_MXZQVIDEODETAIL=URL_BASE + "getMXZQVideoDetail.do";//获取名师专区视频详情
	public static String URL_ADDMXZQVIDEOPRAISE=URL_BASE + "addMXZQVideoPraise.do";//名师专区视频点赞
	
	
	
}
