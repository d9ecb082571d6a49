/*
 * Sends requests to the app's server, one method per endpoint. Each method builds a POST request
 * to a `Server` URL, puts its arguments in the URL query (passwords go in a form body built by
 * `form`), runs it on the shared `LiteHttpClient` and wraps the reply in a `Result`. `getInstance`
 * must run before any request, because it creates the client. `client.execute` blocks until the
 * reply arrives. Any exception is logged, and the method then returns null. Several methods also
 * return null without sending anything when no user is logged in. Callers must call `checkResult`
 * on a non-null `Result` to learn whether the server accepted the call.
 */
package com.telnenix.yzweike.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.litesuits.http.LiteHttpClient;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.Request;
import com.litesuits.http.request.content.MultipartBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.content.multi.FilePart;
import com.litesuits.http.request.param.HttpMethod;
import com.litesuits.http.response.Response;
import com.telnenix.yzweike.app.WeikeApplication;
import com.telnenix.yzweike.model.SearchParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 接口请求类
 */
public class Api {

	/**
	 * Created on the first `getInstance` call and kept for the life of the process.
	 */
	private static Api instance = null;

	/**
	 * Shared JSON converter. It maps Java field names to lower-case, underscore-separated JSON
	 * keys, and reads and writes dates in the given pattern.
	 */
	public static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * Static and replaced on every `getInstance` call, so it holds the context passed most
	 * recently.
	 */
	private static Context context;

	private String TAG = "Api";

	/**
	 * Null until `getInstance` runs, so calling a request method on a fresh instance before that
	 * would have no client.
	 */
	private LiteHttpClient client = null;

	private Api() {
	}

	/**
	 * 获取实例
	 * 
	 * @param context
	 * @return
	 */
	public static Api getInstance(Context context) {
		// The instance is reused, but the next two lines run on every call, so each call installs
		// the new context and a brand-new HTTP client in place of the previous one.
		if (instance == null)
			instance = new Api();
		Api.context = context;
		instance.client = LiteHttpClient.newApacheHttpClient(context);
		return instance;
	}

	/**
	 * A form body of name, value, name, value...: passwords go in the body, so that they stay out
	 * of the address that servers and proxies log.
	 */
	private static UrlEncodedFormBody form(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Reads arguments in pairs. With an odd count the last name has no value and is dropped.
		// For example, `form("old_pwd","a","new_pwd","b")` gives two pairs, and `form("x")` gives
		// an empty body.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			pairs.add(new NameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return new UrlEncodedFormBody(pairs);
	}

	/**
	 * 登录
	 * 
	 * @return 结果
	 */
	public Result login(String username, String en_password) {
		Result result = null;

		try {
			// The "type" parameter is always "android" here; the server receives the password
			// exactly as the caller passes it, in the body.
			Request req = new Request(Server.URL_LOGIN).setMethod(HttpMethod.Post).addUrlParam("username", username).addUrlParam("type", "android")
					.setHttpBody(form("pwd", en_password));

			// Blocks until the server answers. A thrown exception skips the `Result` and leaves
			// null to be returned.
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 请求短信验证码
	 * 
	 * @return 结果
	 */
	public Result getMsgCode(String dn) {
		Result result = null;
		try {
			// Needs no login or token; the phone number is sent as `dn` together with the fixed
			// type.
			Request req = new Request(Server.URL_MSGCODE).setMethod(HttpMethod.Post).addUrlParam("type", "android").addUrlParam("dn", dn);

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 注册
	 * 
	 * @return 结果
	 */
	public Result register(String username, String password, String dn, String code, String email) {
		Result result = null;
		try {
			// Every field except the password goes in the query; the email is sent under the name
			// `mail` and the password in the body as `pwd`.
			Request req = new Request(Server.URL_REGISTER).setMethod(HttpMethod.Post).addUrlParam("username", username).addUrlParam("type", "android")
					.addUrlParam("dn", dn).addUrlParam("code", code).addUrlParam("mail", email).setHttpBody(form("pwd", password));

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 修改密码
	 * 
	 * @param id
	 * @param old_pwd
	 * @param new_pwd
	 * @return
	 */
	public Result modifyPassword(String id, String old_pwd, String new_pwd) {
		Result result = null;
		try {
			// Expects a logged-in user, since it reads that user's `access_token`. Both the old
			// and new password travel only in the form body.
			Request req = new Request(Server.URL_MODIFY_PWD).setMethod(HttpMethod.Post).addUrlParam("id", id)
					.addUrlParam("access_token", WeikeApplication.user.access_token).setHttpBody(form("old_pwd", old_pwd, "new_pwd", new_pwd));

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 播放视频
	 * 
	 * @param video_id
	 * @param user_id
	 */
	public Result playVideo(String video_id, String user_id, int video_type) {
		Result result = null;
		try {
			// `video_type` is sent as its decimal text. A logged-in user is expected, because the
			// token is read from `WeikeApplication.user`.
			Request req = new Request(Server.URL_PLAYVIDEO).setMethod(HttpMethod.Post).addUrlParam("type", "android").addUrlParam("video_id", video_id).addUrlParam("user_id", user_id)
					.addUrlParam("video_type", String.valueOf(video_type)).addUrlParam("access_token", WeikeApplication.user.access_token);
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 视频详情
	 * 
	 * @param video_id
	 * @param user_id
	 * @return
	 */
	public Result getVideo(long video_id, long user_id) {
		Result result = null;
		try {
			// Both ids are sent as decimal text. No token is added, so this works without a login.
			Request req = new Request(Server.URL_VIDEO_DETAIL).setMethod(HttpMethod.Post).addUrlParam("video_id", String.valueOf(video_id)).addUrlParam("user_id", String.valueOf(user_id));

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取系统信息
	 * 
	 * @return
	 */
	public Result getSysInfo() {
		Result result = null;
		try {
			// Sends no parameters at all; the reply depends only on the server.
			Request req = new Request(Server.URL_SYSINFO).setMethod(HttpMethod.Post);
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取收藏视频列表
	 * 
	 * @param user_id
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result getFavVideoList(long user_id, int page, int limit) {
		Result result = null;

		try {
			// Without a logged-in user nothing is sent and null comes back. The `user_id` argument
			// is sent as given, apart from the logged-in user whose token is attached.
			if (WeikeApplication.user != null) {
				Request req = new Request(Server.URL_FAVVIDEO_LIST).setMethod(HttpMethod.Post).addUrlParam("user_id", String.valueOf(user_id)).addUrlParam("page", String.valueOf(page))
						.addUrlParam("limit", String.valueOf(limit)).addUrlParam("access_token", WeikeApplication.user.access_token);

				Response response = client.execute(req);
				result = new Result(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 删除收藏
	 * 
	 * @param video_ids
	 * @param user_id
	 * @return
	 */
	public Result delFavorite(long video_ids, long user_id) {
		Result result = null;

		try {
			if (WeikeApplication.user != null) {
				// One video id is sent under the name `video_ids`, as its decimal text. Like the
				// list above, this does nothing and returns null when no user is logged in.
				Request req = new Request(Server.URL_DELFAVORITE).setMethod(HttpMethod.Post).addUrlParam("video_ids", String.valueOf(video_ids)).addUrlParam("user_id", String.valueOf(user_id))
						.addUrlParam("access_token", WeikeApplication.user.access_token);

				Response response = client.execute(req);
				result = new Result(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 添加收藏
	 * 
	 * @param video_id
	 * @param user_id
	 * @param video_type
	 * @return
	 */
	public Result addFavorite(long video_id, long user_id, int video_type) {
		Result result = null;
		try {
			// Sends the id, user and type as decimal text plus the fixed platform type. It reads
			// the logged-in user's token, so a user must be set before calling.
			Request req = new Request(Server.URL_ADDFAVORITE).setMethod(HttpMethod.Post).addUrlParam("video_id", String.valueOf(video_id)).addUrlParam("user_id", String.valueOf(user_id))
					.addUrlParam("video_type", String.valueOf(video_type)).addUrlParam("type", "android").addUrlParam("access_token", WeikeApplication.user.access_token);

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 添加点赞
	 * 
	 * @param video_id
	 * @param user_id
	 * @return
	 */
	public Result addPraise(long video_id, long user_id) {
		Result result = null;
		try {
			// Same parameters as `addFavorite` except `video_type`. It also reads the logged-in
			// user's token.
			Request req = new Request(Server.URL_ADDPRAISE).setMethod(HttpMethod.Post).addUrlParam("video_id", String.valueOf(video_id)).addUrlParam("user_id", String.valueOf(user_id))
					.addUrlParam("type", "android").addUrlParam("access_token", WeikeApplication.user.access_token);

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 编辑个人信息
	 * 
	 * @param id
	 * @param dn
	 * @param school
	 * @param grade
	 * @param email
	 * @param head_url
	 * @return
	 */
	public Result editUserInfo(long id, String dn, String school, String grade, String email, String head_url) {
		Result result = null;
		try {
			// With no logged-in user no request is made and null is returned; dn, school, grade,
			// email and head_url are sent as given.
			if (WeikeApplication.user != null) {
				// The numeric id is converted to text, and the email goes out under the name
				// `mail`.
				Request req = new Request(Server.URL_EDITEUSERINFO).setMethod(HttpMethod.Post).addUrlParam("id", String.valueOf(id)).addUrlParam("dn", dn).addUrlParam("school", school).addUrlParam("grade", grade).addUrlParam("mail", email)
						.addUrlParam("head_url", head_url).addUrlParam("access_token", WeikeApplication.user.access_token);

				Response response = client.execute(req);
				result = new Result(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取播放记录列表
	 * 
	 * @param user_id
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result getHistoryVideoList(long user_id, int page, int limit) {
		Result result = null;

		try {
			if (WeikeApplication.user != null) {
				// Same guard and paging parameters as the favourites list, only aimed at the
				// play-history endpoint.
				Request req = new Request(Server.URL_HISTORYVIDEO_LIST).setMethod(HttpMethod.Post).addUrlParam("user_id", String.valueOf(user_id)).addUrlParam("page", String.valueOf(page))
						.addUrlParam("limit", String.valueOf(limit)).addUrlParam("access_token", WeikeApplication.user.access_token);

				Response response = client.execute(req);
				result = new Result(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取推荐视频列表
	 * 
	 * @param user_id
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result getRecommendVideoList(long user_id, int page, int limit) {
		Result result = null;

		try {
			// Sends no token, so recommendations can be fetched without a login. `page` and
			// `limit` are passed through unchanged.
			Request req = new Request(Server.URL_RECOMMENTVIDEO_LIST).setMethod(HttpMethod.Post).addUrlParam("user_id", String.valueOf(user_id)).addUrlParam("page", String.valueOf(page))
					.addUrlParam("limit", String.valueOf(limit));

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取热点视频列表
	 * 
	 * @param limit
	 * @return
	 */
	public Result getTopVideoList(int limit) {
		Result result = null;

		try {
			// Only the row limit is sent; no paging or user is involved.
			Request req = new Request(Server.URL_TOPVIDEO_LIST).setMethod(HttpMethod.Post).addUrlParam("limit", String.valueOf(limit));

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取首页视频
	 * 
	 * @return
	 */
	public Result getHomeVideoList() {
		Result result = null;

		try {
			// The limit is fixed at 10 here rather than taken from the caller.
			Request req = new Request(Server.URL_VIDEO_HOME_LIST).setMethod(HttpMethod.Post).addUrlParam("limit", "10");

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取广告列表
	 * 
	 * @param type
	 * @return
	 */
	public Result getAdvList(String type) {
		Result result = null;

		try {
			// `type` is passed through unchanged, and the limit is fixed at 10.
			Request req = new Request(Server.URL_ADV_LIST).setMethod(HttpMethod.Post).addUrlParam("type", type).addUrlParam("limit", "10");
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 搜索接口视频列表
	 * 
	 * @param params
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result searchVideoList(SearchParams params, int page, int limit) {
		Result result = null;

		try {
			// Each filter tag that is null, "0" or empty is sent as "-1"; any other value is sent
			// unchanged. For example, `level_tag` "0" gives `level=-1`, while "3" gives `level=3`.
			// `name` and `zone` get no such mapping.
			Request req = new Request(Server.URL_SEARCHVIDEOLIST).setMethod(HttpMethod.Post)
					.addUrlParam("name", params.name)
					.addUrlParam("level", (params.level_tag == null || params.level_tag.equals("0") || params.level_tag.equals("")) ? "-1" : params.level_tag)
					.addUrlParam("grade", (params.grade_tag == null || params.grade_tag.equals("0") || params.grade_tag.equals("")) ? "-1" : params.grade_tag)
					.addUrlParam("subject", (params.subject_tag == null || params.subject_tag.equals("0") || params.subject_tag.equals("")) ? "-1" : params.subject_tag)
					.addUrlParam("version", (params.version_tag == null || params.version_tag.equals("0") || params.version_tag.equals("")) ? "-1" : params.version_tag)
					.addUrlParam("category", (params.category_tag == null || params.category_tag.equals("0") || params.category_tag.equals("")) ? "-1" : params.category_tag)
					.addUrlParam("zone", params.zone)
					.addUrlParam("page", String.valueOf(page))
					.addUrlParam("limit", String.valueOf(limit));
			// Writes the request and the raw response to the debug log; no other request method
			// does this.
			Log.d(TAG, req.toString());
			Response response = client.execute(req);
			Log.d(TAG, response.toString());
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取频道列表
	 * 
	 * @return
	 */
	public Result getChannelList() {
		Result result = null;

		try {
			// Sends no parameters; the whole channel list comes back in one reply.
			Request req = new Request(Server.URL_CHANNE_LIST).setMethod(HttpMethod.Post);
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 查询考试成绩
	 * 
	 * @param stu_name
	 * @param test_no
	 * @return
	 */
	public Result getScore(String stu_name, String test_no) {
		Result result = null;
		try {
			if (WeikeApplication.user != null) {
				// Returns null without a request when nobody is logged in. The student name and
				// test number are sent as given.
				Request req = new Request(Server.URL_SCORE).setMethod(HttpMethod.Post).addUrlParam("stu_name", stu_name).addUrlParam("test_no", test_no)
						.addUrlParam("access_token", WeikeApplication.user.access_token);

				Response response = client.execute(req);
				result = new Result(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	public Result findPassword(String mail) {
		Result result = null;

		try {
			// Only the mail address is sent; there is no login check and no token.
			Request req = new Request(Server.URL_FINDPASSWORD).setMethod(HttpMethod.Post).addUrlParam("mail", mail);
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return result;
	}

	/**
	 * 上传头像
	 * 
	 * @param user_id
	 * @param file
	 * @return
	 */
	public Result uploadHeadImg(long user_id, File file) {
		Result result = null;
		try {
			if (WeikeApplication.user != null) {
				Request req = new Request(Server.URL_UPLOADUSERAVATAR).setMethod(HttpMethod.Post).addUrlParam("user_id", String.valueOf(user_id)).addUrlParam("type", "android")
						.addUrlParam("access_token", WeikeApplication.user.access_token);

				// The file is sent as the single multipart part `userAvatarImg` with the type
				// fixed to `image/jpeg`. The user id, platform and token stay in the query.
				MultipartBody body = new MultipartBody();
				body.addPart(new FilePart("userAvatarImg", file, "image/jpeg"));
				req.setHttpBody(body);
				Response response = client.execute(req);
				result = new Result(response);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 频道下视频列表
	 * 
	 * @param channel_id
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result getChannelVideoList(long channel_id, int page, int limit) {
		Result result = null;

		try {
			// The channel id, page and limit are all sent as decimal text; no token is needed.
			Request req = new Request(Server.URL_CHANNELVIDEO_LIST).setMethod(HttpMethod.Post).addUrlParam("channel_id", String.valueOf(channel_id)).addUrlParam("page", String.valueOf(page))
					.addUrlParam("limit", String.valueOf(limit));
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 检测app版本
	 * 
	 * @return
	 */
	public Result checkVersion() {
		Result result = null;

		try {
			// Only the platform type is sent; the server decides what version data to return.
			Request req = new Request(Server.URL_CHECKVERSION).setMethod(HttpMethod.Post).addUrlParam("type", "android");
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取课程章节列表（默认的）
	 * 
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result getDefaultMXZQChapterList(int page, int limit) {
		Result result = null;

		try {
			// Paged like the other lists but with no filters, which makes it the default chapter
			// list.
			Request req = new Request(Server.URL_DEGAULTMXZQCHAPTER_LIST).setMethod(HttpMethod.Post).addUrlParam("page", String.valueOf(page)).addUrlParam("limit", String.valueOf(limit));
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取课程章节列表（搜索所有）
	 * 
	 * @param params
	 * @param page
	 * @param limit
	 * @return
	 */
	public Result getSearchMXZQChapterList(SearchParams params, int page, int limit) {
		Result result = null;

		try {
			// Uses the same null/"0"/empty → "-1" rule as `searchVideoList`, with different
			// parameter names: `subject_tag` goes out as `course`, `category_tag` as `volume`, and
			// `school_tag` is added as `school`. No `name` or `zone` is sent.
			Request req = new Request(Server.URL_SEARCHMXZQCHAPTER_LIST).setMethod(HttpMethod.Post)
					.addUrlParam("page", String.valueOf(page))
					.addUrlParam("limit", String.valueOf(limit))
					.addUrlParam("level", (params.level_tag == null || params.level_tag.equals("0") || params.level_tag.equals("")) ? "-1" : params.level_tag)
					
					.addUrlParam("school", (params.school_tag == null || params.school_tag.equals("0") || params.school_tag.equals("")) ? "-1" : params.school_tag)
					.addUrlParam("grade", (params.grade_tag == null || params.grade_tag.equals("0") || params.grade_tag.equals("")) ? "-1" : params.grade_tag)
					.addUrlParam("course", (params.subject_tag == null || params.subject_tag.equals("0" )||params.subject_tag.equals("")) ? "-1" : params.subject_tag)
					.addUrlParam("version", (params.version_tag == null || params.version_tag.equals("0")|| params.version_tag.equals("")) ? "-1" : params.version_tag)
					.addUrlParam("volume", (params.category_tag == null || params.category_tag.equals("0") || params.category_tag.equals("")) ? "-1" : params.category_tag)
					;
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取章节下的说课人列表
	 * 
	 * @param chapter_id
	 * @return
	 */
	public Result getChapterTalkerList(long chapter_id) {
		Result result = null;

		try {
			// The chapter id is sent as decimal text, and the call needs no login.
			Request req = new Request(Server.URL_CHAPTERTALKER_LIST).setMethod(HttpMethod.Post).addUrlParam("chapter_id", String.valueOf(chapter_id));
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 魅力组群视频详情
	 * 
	 * @param video_id
	 * @param user_id
	 * @return
	 */
	public Result getMXZQVideoDetail(long video_id, long user_id) {
		Result result = null;
		try {
			// Like `getVideo` but aimed at the group endpoint; it too sends no token.
			Request req = new Request(Server.URL_MXZQVIDEODETAIL).setMethod(HttpMethod.Post).addUrlParam("user_id", String.valueOf(user_id)).addUrlParam("video_id", String.valueOf(video_id));
			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * 魅力组群添加点赞
	 * 
	 * @param video_id
	 * @param user_id
	 * @return
	 */
	public Result addMXZQVideoPraise(long video_id, long user_id) {
		Result result = null;
		try {
			// Mirrors `addPraise` for the group endpoint and likewise reads the logged-in user's
			// token.
			Request req = new Request(Server.URL_ADDMXZQVIDEOPRAISE).setMethod(HttpMethod.Post).addUrlParam("video_id", String.valueOf(video_id)).addUrlParam("user_id", String.valueOf(user_id))
					.addUrlParam("type", "android").addUrlParam("access_token", WeikeApplication.user.access_token);

			Response response = client.execute(req);
			result = new Result(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return result;
	}

}
