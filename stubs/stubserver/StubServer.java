// Stand-in for the app's server (the one api/Server.java addresses), for tests and for starting the app here.
// A small in-memory HTTP server on 127.0.0.1 that answers the client calls ("/micro_video/client/<name>.do")
// from the seed stubserver/seed.json, plus placeholder pictures, downloads, videos and share pages.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnenix.yzweike.utils.DES;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.zip.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.*;

public class StubServer {

	private static final String ROOT = "/micro_video/";
	// 16x16 grey PNG, answered for every pic/* that no upload stored
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QyJgGNUwqmH4agAAWfdkH0+lDlAAAAAASUVORK5CYII=");
	// keys whose relative addresses are answered absolute
	private static final Set<String> URL_KEYS = Set.of("video_pic", "video_url", "play_url", "share_h5_url", "attachment_url",
			"thumbnail", "pic_url", "visit_url", "channel_pic", "head_url", "downloadurl", "userAvatarPath");
	private static final String[] CLASS_KEYS = { "book_level", "grade", "course", "version", "volume", "school" };
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final SecureRandom rnd = new SecureRandom();
	private final Map<Long, JsonObject> dict = new HashMap<>();
	private final List<JsonObject> users, videos, mvideos, chapters, ads, channels, scores, sysinfo;
	private final JsonObject version;
	private final Map<Long, LinkedList<long[]>> favs = new HashMap<>(), history = new HashMap<>(); // {video_type, id}, newest first
	private final Set<String> praises = new HashSet<>(); // "user:type:id"
	private final Map<String, String> codes = new HashMap<>(); // phone -> SMS code
	private final Map<String, byte[]> uploads = new HashMap<>(); // relative path -> bytes
	private long nextUserId;

	private StubServer(int port) throws IOException {
		JsonObject seed;
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(in, "no /stubserver/seed.json"), UTF_8)).getAsJsonObject();
		}
		users = rows(seed, "users");
		sysinfo = rows(seed, "sysinfo");
		channels = rows(seed, "channels");
		videos = rows(seed, "videos");
		ads = rows(seed, "ads");
		chapters = rows(seed, "chapters");
		mvideos = rows(seed, "mxzq_videos");
		scores = rows(seed, "scores");
		version = seed.getAsJsonObject("version");
		for (JsonObject d : sysinfo) {
			dict.put(lng(d, "id"), d);
			def(d, "prop", "");
		}
		for (JsonObject u : users)
			nextUserId = Math.max(nextUserId, lng(u, "id") + 1);
		for (JsonObject v : videos) {
			long id = lng(v, "id");
			v.addProperty("video_type", 1);
			def(v, "video_url", "video/v" + id + ".mp4");
			def(v, "play_url", s(v, "video_url"));
			def(v, "share_h5_url", "share/v" + id + ".html");
			names(v, "level", "grade", "course", "version", "category", "school");
			for (String k : new String[] { "level", "grade", "course" }) // VideoModel keeps these as text
				v.addProperty(k, s(v, k));
		}
		for (JsonObject c : chapters) {
			names(c, CLASS_KEYS);
			c.addProperty("vnum", where(mvideos, m -> lng(m, "chapter_id") == lng(c, "id")).size());
		}
		for (JsonObject m : mvideos) { // a lecturer's video takes its chapter's classification
			JsonObject c = find(chapters, lng(m, "chapter_id"));
			for (String k : CLASS_KEYS)
				if (!m.has(k) && c != null)
					m.add(k, c.get(k));
			names(m, CLASS_KEYS);
			long id = lng(m, "id");
			m.addProperty("video_type", "2");
			m.addProperty("video_id", id);
			def(m, "play_url", "video/m" + id + ".mp4");
			def(m, "share_h5_url", "share/m" + id + ".html");
			def(m, "attachment_name", "");
			def(m, "attachment_url", "");
		}
		for (JsonObject f : rows(seed, "favorites"))
			list(favs, lng(f, "user_id")).add(new long[] { lng(f, "video_type"), lng(f, "video_id") });
		for (JsonObject f : rows(seed, "history"))
			list(history, lng(f, "user_id")).add(new long[] { lng(f, "video_type"), lng(f, "video_id") });
		for (JsonObject f : rows(seed, "praises"))
			praises.add(lng(f, "user_id") + ":" + lng(f, "video_type") + ":" + lng(f, "video_id"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0: a free one) with fresh data from the seed. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT/micro_video/" */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + ROOT;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** For tests: the version checkVersion answers (force "1" forces the update). */
	public synchronized void setVersion(String versioncode, String force) {
		version.addProperty("versioncode", versioncode);
		version.addProperty("version", versioncode + ".0");
		version.addProperty("force", force);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String rel = path.startsWith(ROOT) ? path.substring(ROOT.length()) : "";
			byte[] b;
			if (rel.startsWith("client/") && rel.endsWith(".do")) {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				params(ex, p, files);
				JsonObject res;
				synchronized (this) {
					res = api(rel.substring(7, rel.length() - 3), p, files);
				}
				if (res == null)
					send(ex, 404, "text/plain", "no such call".getBytes(UTF_8));
				else
					send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(absolute(res)).getBytes(UTF_8));
			} else if (rel.startsWith("pic/")) {
				synchronized (this) {
					b = uploads.get(rel);
				}
				send(ex, 200, b != null ? "image/jpeg" : "image/png", b != null ? b : PNG);
			} else if (rel.startsWith("download/")) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream(); // a small zip as the "APK"
				try (ZipOutputStream z = new ZipOutputStream(bo)) {
					z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
					z.write("<manifest package=\"com.telnenix.yzweike\"/>".getBytes(UTF_8));
				}
				send(ex, 200, "application/vnd.android.package-archive", bo.toByteArray());
			} else if (rel.startsWith("video/")) {
				send(ex, 200, "video/mp4", new byte[1024]);
			} else if (rel.startsWith("share/")) {
				send(ex, 200, "text/html;charset=UTF-8", ("<html><body>" + rel + "</body></html>").getBytes(UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Parameters from the query string and a urlencoded or multipart/form-data body (file parts go to files). */
	private static void params(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("multipart/form-data.*boundary=\"?([^\";]+)").matcher(type);
		if (!m.find()) {
			form(new String(body, UTF_8), p);
			return;
		}
		byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (int pos = indexOf(body, delim, 0), head, next; pos >= 0; pos = next) {
			head = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
			next = head < 0 ? -1 : indexOf(body, delim, head + 4);
			if (next < 0)
				break;
			String headers = new String(body, pos, head - pos, UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher n = name.matcher(headers);
			if (n.find() && headers.contains("filename="))
				files.put(n.group(1), content);
			else if (n.find(0))
				p.put(n.group(1), new String(content, UTF_8));
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- calls

	private JsonObject api(String name, Map<String, String> p, Map<String, byte[]> files) {
		String tok = p.get("access_token");
		if (tok != null) { // a token must be the one of the user named by user_id (or id); without those, of any user
			String id = p.containsKey("user_id") ? p.get("user_id") : p.get("id");
			if (where(users, u -> tok.equals(s(u, "access_token")) && (id == null || lng(u, "id") == num(id, -1))).isEmpty())
				return fail("登录已失效，请重新登录");
		}
		long uid = num(p.get("user_id"), 0);
		JsonObject u = find(users, uid), me = find(users, num(p.get("id"), -1)), v;
		switch (name) {
		case "getMsgCode": {
			String phone = des(p.get("dn"));
			if (phone == null || !phone.matches("1\\d{10}"))
				return fail("手机号码不正确");
			String code = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("SMS code for " + phone + ": " + code); // the SMS gateway
			return ok("验证码已发送", null);
		}
		case "register": {
			String user = str(p.get("username")).trim(), pwd = des(p.get("pwd")), phone = des(p.get("dn")), mail = des(p.get("mail"));
			if (user.isEmpty() || pwd == null || phone == null || mail == null)
				return fail("注册信息不完整");
			if (p.get("code") == null || !p.get("code").equals(codes.get(phone)))
				return fail("验证码错误");
			if (!where(users, x -> s(x, "user_name").equals(user)).isEmpty())
				return fail("用户名已存在");
			codes.remove(phone);
			users.add(u = GSON.toJsonTree(Map.of("id", nextUserId++, "user_name", user, "pwd", pwd, "dn", phone, "mail", mail, "head_url", "")).getAsJsonObject());
			return ok("注册成功", user(u, true));
		}
		case "login": {
			String pwd = des(p.get("pwd"));
			for (JsonObject x : users)
				if (s(x, "user_name").equals(p.get("username")) && s(x, "pwd").equals(pwd))
					return ok("登录成功", user(x, true));
			return fail("用户名或密码错误");
		}
		case "editPassword": {
			String old = des(p.get("old_pwd")), neu = des(p.get("new_pwd"));
			if (me == null || old == null || !old.equals(s(me, "pwd")))
				return fail("原密码错误");
			if (neu == null || neu.isEmpty())
				return fail("新密码不正确");
			me.addProperty("pwd", neu);
			return ok("密码修改成功", null);
		}
		case "findPassword":
			return where(users, x -> s(x, "mail").equalsIgnoreCase(str(p.get("mail")).trim())).isEmpty() ? fail("该邮箱未注册")
					: ok("密码已发送到您的邮箱，请查收", null);
		case "editUserInfo":
			if (me == null)
				return fail("用户不存在");
			for (String k : new String[] { "dn", "school", "grade", "mail", "head_url" })
				if (p.get(k) != null && !p.get(k).equals("null")) // a missing (or null) value leaves the field
					me.addProperty(k, p.get(k));
			return ok("修改成功", user(me, false));
		case "uploadUserAvatar": {
			byte[] img = files.get("userAvatarImg");
			if (u == null || img == null || img.length == 0)
				return fail("没有收到头像图片");
			String rel = "pic/avatar/u" + uid + "_" + (uploads.size() + 1) + ".jpg";
			uploads.put(rel, img);
			u.addProperty("head_url", rel);
			JsonObject d = new JsonObject();
			d.addProperty("userAvatarPath", rel);
			return ok("头像上传成功", d);
		}
		case "getSysInfo": return ok("成功", arr(sysinfo, x -> x));
		case "getChannelList": return ok("成功", arr(channels, x -> x));
		case "getAdvList": {
			List<JsonObject> r = where(ads, a -> match(p, "type", a, "type"));
			return r.isEmpty() ? fail("暂无广告") : ok("成功", arr(r.subList(0, Math.min(r.size(), limit(p))), x -> x));
		}
		case "getHomeVideoList": // newest first
			return top(Comparator.comparing((JsonObject x) -> s(x, "upload_time")).reversed(), p, uid);
		case "getTopVideoList": // most played first
			return top(Comparator.comparingLong((JsonObject x) -> lng(x, "play_count")).reversed(), p, uid);
		case "getRecommendVideoList": return paged(where(videos, x -> lng(x, "recommend") == 1), p, x -> flags(x, uid));
		case "getChannelVideoList": {
			long ch = num(p.get("channel_id"), -1); // 99: the recommended list
			return paged(where(videos, x -> ch == 99 ? lng(x, "recommend") == 1 : lng(x, "channel_id") == ch), p, x -> flags(x, uid));
		}
		case "getVideo":
			v = find(videos, num(p.get("video_id"), -1));
			return v == null ? fail("视频不存在") : ok("成功", flags(v, uid));
		case "searchVideoList": {
			String title = str(p.get("name")).trim(); // zone is not matched
			List<JsonObject> r = where(videos, x -> s(x, "video_title").contains(title) && match(p, "level", x, "level") && match(p, "grade", x, "grade")
					&& match(p, "subject", x, "course") && match(p, "version", x, "version") && match(p, "category", x, "category"));
			return r.isEmpty() ? fail("没有匹配的数据") : ok("成功", arr(slice(r, p), x -> flags(x, uid))); // past the last page: []
		}
		case "playVideo":
			if ((v = any(p)) == null)
				return fail("视频不存在");
			v.addProperty("play_count", lng(v, "play_count") + 1);
			if (u != null)
				mark(history, uid, v);
			return ok("成功", null);
		case "getHistoryVideoList": return paged(mine(history, uid), p, x -> asVideo(x, uid));
		case "getFavVideoList": return paged(mine(favs, uid), p, x -> asVideo(x, uid));
		case "addFavorite":
			if ((v = any(p)) == null || u == null)
				return fail("视频或用户不存在");
			if (faved(uid, v))
				return fail("已收藏过该视频");
			mark(favs, uid, v);
			return ok("收藏成功", null);
		case "delFavorite": {
			Set<Long> ids = new HashSet<>();
			for (String s : str(p.get("video_ids")).split(","))
				ids.add(num(s, -1));
			return list(favs, uid).removeIf(e -> ids.contains(e[1])) ? ok("取消收藏成功", null) : fail("未收藏该视频");
		}
		case "addPraise":
		case "addMXZQVideoPraise":
			if ((v = find(name.equals("addPraise") ? videos : mvideos, num(p.get("video_id"), -1))) == null || u == null)
				return fail("视频或用户不存在");
			if (!praises.add(uid + ":" + type(v) + ":" + lng(v, "id")))
				return fail("您已经赞过了");
			v.addProperty("good_count", lng(v, "good_count") + 1);
			return ok("点赞成功", null);
		case "getDefaultMXZQChapterList": return paged(chapters, p, c -> c);
		case "getSearchMXZQChapterList":
			return paged(where(chapters, c -> match(p, "level", c, "book_level") && match(p, "school", c, "school") && match(p, "grade", c, "grade")
					&& match(p, "course", c, "course") && match(p, "version", c, "version") && match(p, "volume", c, "volume")), p, c -> c);
		case "getChapterTalkerList": {
			List<JsonObject> r = where(mvideos, m -> lng(m, "chapter_id") == num(p.get("chapter_id"), -1));
			return r.isEmpty() ? fail("该章节暂无主讲老师") : ok("成功", arr(r, m -> flags(m, uid)));
		}
		case "getMXZQVideoDetail":
			v = find(mvideos, num(p.get("video_id"), -1));
			return v == null ? fail("视频不存在") : ok("成功", flags(v, uid));
		case "getScore":
			for (JsonObject sc : scores) {
				JsonObject info = sc.getAsJsonObject("info");
				if (s(info, "name").equals(str(p.get("stu_name")).trim()) && s(info, "test_no").equals(str(p.get("test_no")).trim()))
					return ok("成功", sc);
			}
			return fail("没有查询到成绩");
		case "checkVersion": return ok("成功", version);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject ok(String desc, JsonElement data) {
		JsonObject o = fail(desc);
		o.addProperty("code", 0);
		o.add("data", data == null ? new JsonObject() : data.deepCopy());
		return o;
	}

	private static JsonObject fail(String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("code", -1);
		o.addProperty("desc", desc);
		return o;
	}

	private JsonObject top(Comparator<JsonObject> order, Map<String, String> p, long uid) {
		List<JsonObject> r = new ArrayList<>(videos);
		r.sort(order);
		return ok("成功", arr(r.subList(0, Math.min(r.size(), limit(p))), x -> flags(x, uid)));
	}

	/** A page (page 1-based, limit) of a list; an empty page is refused. */
	private static JsonObject paged(List<JsonObject> all, Map<String, String> p, Function<JsonObject, JsonObject> f) {
		List<JsonObject> r = slice(all, p);
		return r.isEmpty() ? fail("没有更多数据了") : ok("成功", arr(r, f));
	}

	private static List<JsonObject> slice(List<JsonObject> all, Map<String, String> p) {
		long from = (Math.max(1, num(p.get("page"), 1)) - 1) * limit(p);
		return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + limit(p)));
	}

	private static int limit(Map<String, String> p) {
		long l = num(p.get("limit"), 10);
		return (int) (l > 0 ? Math.min(l, 1000) : 10);
	}

	private static JsonArray arr(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			a.add(f.apply(o));
		return a;
	}

	private static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> f) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : l)
			if (f.test(o))
				r.add(o);
		return r;
	}

	/** The user's favorites or history as video rows, newest first. */
	private List<JsonObject> mine(Map<Long, LinkedList<long[]>> m, long uid) {
		List<JsonObject> r = new ArrayList<>();
		for (long[] e : list(m, uid))
			Optional.ofNullable(find(e[0] == 2 ? mvideos : videos, e[1])).ifPresent(r::add);
		return r;
	}

	private static void mark(Map<Long, LinkedList<long[]>> m, long uid, JsonObject v) {
		list(m, uid).removeIf(e -> e[1] == lng(v, "id"));
		list(m, uid).addFirst(new long[] { type(v), lng(v, "id") });
	}

	private boolean faved(long uid, JsonObject v) {
		return list(favs, uid).stream().anyMatch(e -> e[0] == type(v) && e[1] == lng(v, "id"));
	}

	private static LinkedList<long[]> list(Map<Long, LinkedList<long[]>> m, long uid) {
		return m.computeIfAbsent(uid, k -> new LinkedList<>());
	}

	/** 1 for a normal video, 2 for a name-school area (lecturer's) video. */
	private static int type(JsonObject v) {
		return v.has("chapter_id") ? 2 : 1;
	}

	/** The video_id of the video_type given (2 name-school area, else normal), else of the other kind (ids don't overlap). */
	private JsonObject any(Map<String, String> p) {
		long id = num(p.get("video_id"), -1);
		boolean m = num(p.get("video_type"), 1) == 2;
		return Optional.ofNullable(find(m ? mvideos : videos, id)).orElse(find(m ? videos : mvideos, id));
	}

	/** A copy with the asking user's is_collection and is_good. */
	private JsonObject flags(JsonObject v, long uid) {
		JsonObject o = v.deepCopy();
		o.addProperty("is_collection", faved(uid, v) ? 1 : 0);
		o.addProperty("is_good", praises.contains(uid + ":" + type(v) + ":" + lng(v, "id")) ? 1 : 0);
		return o;
	}

	/** Either kind of video in VideoModel's keys (favorites and history mix both). */
	private JsonObject asVideo(JsonObject v, long uid) {
		JsonObject o = flags(v, uid), c = find(chapters, lng(v, "chapter_id"));
		if (c != null) {
			o.addProperty("video_type", 2);
			o.addProperty("video_url", s(v, "play_url"));
			o.addProperty("video_intro", s(v, "introduce"));
			o.addProperty("main_teacher", s(v, "author_name"));
			o.addProperty("teacher_intro", s(v, "author_introduce"));
			o.addProperty("level", s(v, "book_level"));
			o.addProperty("grade", s(v, "grade"));
			o.addProperty("course", s(v, "course"));
			o.addProperty("upload_time", s(c, "create_time"));
		}
		return o;
	}

	/** A filter param matches unless missing, empty or -1. */
	private static boolean match(Map<String, String> p, String key, JsonObject o, String okey) {
		String want = p.get(key);
		return want == null || want.isEmpty() || want.equals("-1") || want.equals(s(o, okey));
	}

	/** Adds the dictionary's names for the id keys (book_level gives level_name, category volume_name). */
	private void names(JsonObject o, String... keys) {
		for (String k : keys) {
			JsonObject d = dict.get(lng(o, k));
			o.addProperty(k.equals("book_level") ? "level_name" : k.equals("category") ? "volume_name" : k + "_name", d == null ? "" : s(d, "value"));
		}
	}

	private JsonObject user(JsonObject u, boolean freshToken) {
		if (freshToken)
			u.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
		JsonObject o = new JsonObject();
		for (String k : new String[] { "id", "user_name", "dn", "school", "grade", "mail", "head_url", "access_token" })
			o.add(k, u.get(k));
		return o;
	}

	/** Makes relative addresses under URL_KEYS absolute with the base URL, in place. */
	private JsonElement absolute(JsonElement e) {
		if (e.isJsonArray())
			e.getAsJsonArray().forEach(this::absolute);
		else if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				String s = en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : "";
				if (!URL_KEYS.contains(en.getKey()))
					absolute(en.getValue());
				else if (!s.isEmpty() && !s.contains("://") && !s.startsWith("/"))
					en.setValue(new JsonPrimitive(baseUrl() + s));
			}
		return e;
	}

	/** Decrypts the app's DES text (DES/ECB/PKCS5Padding, key DES.key, standard Base64); null if it isn't one. */
	static String des(String text) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES.key.getBytes(UTF_8), "DES"));
			// a '+' sent unescaped arrives as a space
			return new String(c.doFinal(Base64.getDecoder().decode(text.trim().replace(' ', '+'))), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static void def(JsonObject o, String k, String v) {
		if (!o.has(k))
			o.addProperty(k, v);
	}

	private static List<JsonObject> rows(JsonObject seed, String key) {
		List<JsonObject> l = new ArrayList<>();
		if (seed.has(key))
			seed.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	private static JsonObject find(List<JsonObject> l, long id) {
		for (JsonObject o : l)
			if (lng(o, "id") == id)
				return o;
		return null;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static long lng(JsonObject o, String k) {
		return num(s(o, k), 0);
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
