// A plain stand-in for the community server on port 8091, which can't be had here: one in-memory HTTP server
// answering the paths the app requests (PATHS and /account/login) on any host name (the JVM's http proxy setting points the app at it).
package com.game.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CommunityServer {
	private static final String		IMG		= "http://www.community.example:8091/img/";
	// the fixed game catalogue: gid, name, download; the first entry stands for unknown gids
	private static final String[][]	GAMES	= { { "", "其他游戏", "http://www.community.example:8091/download/game.apk" },
			{ "YOUR_GAME_ID", "本游戏", "http://www.community.example:8091/download/YOUR_GAME_ID.apk" } };
	private static final Set<String>	PATHS	= Set.of("/account/userinfo", "/account/games", "/account/update_avatar",
			"/account/usercount", "/account/follow", "/account/followers", "/post/list", "/post/query", "/post/commentlist",
			"/post/post_repostlist", "/post/postLikes", "/post/like", "/post/fav", "/post/comment", "/post/repost", "/post/send",
			"/post/postList", "/post/favList", "/post/likeList", "/post/photoList", "/post/pmsglist", "/post/pmsgDialogue",
			"/post/sendmsg", "/post/msgCount", "/integral/upload", "/integral/list", "/ginfo/recommend");

	private static class User {
		String		uid, nickname, pwd, device, avatar = "";
		boolean		visitor;
		long		active;
		Set<String>	gids	= new LinkedHashSet<>();
	}

	private static class Post {
		String	tid, gid, title, content, img = "", simg = "";
		User	user;
		Post	of;
		long	time	= System.currentTimeMillis();
	}

	// a comment, like, fav, follow (user -> to) or private message (user -> to)
	private static class Act {
		String	id, text;
		User	user, to;
		Post	post;
		boolean	read;
		long	time	= System.currentTimeMillis();
	}

	private final HttpServer					http;
	private final Gson							gson		= new Gson();
	private final Map<String, byte[]>			images		= new HashMap<>();
	private final Map<String, User>				sessions	= new HashMap<>();
	private final List<User>					users		= new ArrayList<>();
	private final List<Post>					posts		= new ArrayList<>();
	private final List<Act>						comments	= new ArrayList<>(), likes = new ArrayList<>(), favs = new ArrayList<>(),
			follows = new ArrayList<>(), msgs = new ArrayList<>();
	private final Map<String, Map<User, int[]>>	scores		= new HashMap<>();
	private int									seq			= 10000;
	private long								clock;

	private CommunityServer() throws IOException {
		for (int i = 0; i < GAMES.length; i++) {
			images.put("game" + i + ".png", icon(new Color(0x3070c0 + i * 0x402000)));
		}
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static CommunityServer start() throws IOException {
		return new CommunityServer();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public CommunityServer useAsProxy() {
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	// the default executor runs every exchange on the one dispatcher thread, so the store needs no locks
	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		boolean img = path.startsWith("/img/");
		int code = 200;
		byte[] out;
		try {
			Map<String, String> p = new HashMap<>();
			byte[] file = parse(ex, p);
			out = img ? images.get(path.substring(5)) : gson.toJson(answer(path, p, file)).getBytes(UTF_8);
			if (out == null) {
				code = 404;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			out = null;
		}
		if (out == null) {
			img = false;
			out = gson.toJson(res("FAIL")).getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", img ? "image/png" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// puts the query and form (or multipart text) params into p, the first value winning; returns the first file part
	private static byte[] parse(HttpExchange ex, Map<String, String> p) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] raw = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/")) {
			form(new String(raw, UTF_8), p);
			return null;
		}
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		byte[] file = null;
		for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h), data = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			if (head.contains("filename=") || head.matches("(?is).*content-type:\\s*(image|application)/.*")) {
				file = file == null ? data.getBytes(ISO_8859_1) : file;
			} else {
				p.putIfAbsent(head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return file;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private Object answer(String path, Map<String, String> p, byte[] file) {
		if (path.equals("/account/login")) {
			return login(p);
		}
		if (!PATHS.contains(path)) {
			return res("FAIL");
		}
		User me = sessions.get(p.get("sid"));
		if (me == null) {
			return res("INVALID");
		}
		me.active = ++clock;
		String uid = p.get("uid"), gid = p.getOrDefault("gid", ""), text;
		User who = uid == null || uid.isEmpty() ? me : user(uid);
		Post t = post(p.get("tid"));
		if (who == null || p.containsKey("tid") && t == null) {
			return res("FAIL");
		}
		switch (path) {
		case "/account/userinfo":
			return userJson(who, me);
		case "/account/games":
			return ok("games", who.gids.stream().map(CommunityServer::game).distinct()
					.map(g -> map("name", g[1], "icon", icon(g), "download", g[2])).collect(toList()));
		case "/account/update_avatar":
			if (file == null) {
				return res("FAIL");
			}
			me.avatar = store(file);
			return res("SUCCESS");
		case "/account/usercount":
			return ok("userCount", users.size());
		case "/account/follow":
			User to = uid != null ? who : user(p.get("destid"));
			if (to == null || to == me) {
				return res("FAIL");
			}
			Act f = follow(me, to);
			if (uid != null && f == null) {
				add(follows, me, to, null, null);
			} else if (uid == null) {
				follows.remove(f);
			}
			return ok("relation", uid != null ? 1 : 0);
		case "/account/followers":
			List<Act> mine = find(follows, me, null);
			List<User> others = new ArrayList<>(users);
			others.removeIf(u -> u == me || follow(me, u) != null);
			others.sort(Comparator.comparingLong(u -> -u.active));
			Function<User, Object> friend = u -> map("id", u.uid, "nickname", u.nickname, "avatar", u.avatar);
			return ok("data", rows(page(mine, p), a -> friend.apply(a.to)),
					"recommend", rows(others.subList(0, Math.min(others.size(), num(p, "pageSize", 10))), friend));
		case "/post/list":
			long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			List<Post> all = newest(posts, x -> true);
			return ok("total", all.stream().filter(x -> x.time >= today).count(), "pageCount", pages(all.size(), p),
					"data", rows(page(all, p), this::postJson));
		case "/post/query":
			Map<String, Object> q = postJson(t);
			q.put("result", "SUCCESS");
			return q;
		case "/post/commentlist":
			return ok("data", rows(page(find(comments, null, t), p), a -> map("uid", a.user.uid, "nickname", a.user.nickname,
					"avatar", a.user.avatar, "updated", a.time, "comment", a.text)));
		case "/post/post_repostlist":
			return ok("data", rows(page(newest(posts, x -> x.of == t), p), x -> map("uid", x.user.uid, "nickname",
					x.user.nickname, "avatar", x.user.avatar, "updated", x.time, "comment", x.content)));
		case "/post/postLikes":
			return ok("data", rows(page(find(likes, null, t), p), a -> map("uid", a.user.uid, "nickname", a.user.nickname,
					"avatar", a.user.avatar)));
		case "/post/like":
		case "/post/fav":
			List<Act> acts = path.equals("/post/like") ? likes : favs;
			if (!find(acts, me, t).isEmpty()) {
				return res("FAIL");
			}
			add(acts, me, null, t, null);
			return res("SUCCESS");
		case "/post/comment":
			add(comments, me, null, t, p.getOrDefault("comment", ""));
			return res("SUCCESS");
		case "/post/repost":
			addPost(me, gid, "", p.getOrDefault("status", ""), t.of != null ? t.of : t);
			return res("SUCCESS");
		case "/post/send":
			Post n = addPost(me, gid, p.getOrDefault("title", ""), p.getOrDefault("content", ""), null);
			if (file != null) {
				n.img = store(file);
				n.simg = store(file);
			}
			return res("SUCCESS");
		case "/post/postList":
			List<Act> said = find(comments, who, null);
			return ok("total", said.size(), "nickname", who.nickname, "avatar", who.avatar,
					"data", rows(page(said, p), a -> map("updated", a.time, "comment", a.text, "post", postJson(a.post))));
		case "/post/favList":
		case "/post/likeList":
			List<Act> marks = find(path.equals("/post/favList") ? favs : likes, who, null);
			return ok("total", marks.size(), "data", rows(page(marks, p), a -> postJson(a.post)));
		case "/post/photoList":
			List<Post> photos = photos(who);
			return ok("total", photos.size(), "data", rows(page(photos, p), x -> map("tid", x.tid, "img", x.img, "simg", x.simg)));
		case "/post/pmsglist":
			Map<User, Act> last = new LinkedHashMap<>();
			for (Act m : find(msgs, null, null)) {
				if (m.user == me || m.to == me) {
					last.putIfAbsent(m.user == me ? m.to : m.user, m);
				}
			}
			return ok("total", last.size(), "data", rows(page(new ArrayList<>(last.entrySet()), p), e -> map("id", e.getKey().uid,
					"nickname", e.getKey().nickname, "avatar", e.getKey().avatar, "time", e.getValue().time, "msg",
					e.getValue().text, "direction", e.getValue().to == me ? 1 : 0)));
		case "/post/pmsgDialogue":
			List<Act> talk = new ArrayList<>();
			for (Act m : msgs) {
				if (m.user == me && m.to == who || m.user == who && m.to == me) {
					talk.add(m);
					m.read |= m.to == me;
				}
			}
			int size = num(p, "pageSize", 10), end = Math.max(0, talk.size() - (num(p, "pageNum", 1) - 1) * size);
			return ok("pageCount", pages(talk.size(), p), "userInfo", map("nickname", me.nickname, "avatar", me.avatar),
					"contactInfo", map("nickname", who.nickname, "avatar", who.avatar), "data", rows(talk.subList(Math.max(0,
							end - size), end), m -> map("id", m.id, "sender", m.user.uid, "direction", m.user == me ? 0 : 1, "msg",
									m.text, "time", m.time)));
		case "/post/sendmsg":
			text = p.getOrDefault("text", "");
			if (uid == null || text.isEmpty()) {
				return res("FAIL");
			}
			add(msgs, me, who, null, text);
			return res("SUCCESS");
		case "/post/msgCount":
			return ok("count", msgs.stream().filter(m -> m.to == me && !m.read).count());
		case "/integral/upload":
			int[] s = scores.computeIfAbsent(gid, k -> new LinkedHashMap<>()).computeIfAbsent(me, k -> new int[2]);
			s[0] = Math.max(s[0], num(p, "integral", 0));
			s[1] = Math.max(s[1], num(p, "wave", 0));
			me.gids.add(gid);
			return res("SUCCESS");
		case "/integral/list":
			int type = num(p, "type", 0) == 1 ? 1 : 0;
			Map<User, int[]> sc = scores.getOrDefault(gid, Map.of());
			List<User> ranked = new ArrayList<>(sc.keySet());
			ranked.sort(Comparator.comparingInt(u -> -sc.get(u)[type]));
			int[] my = sc.getOrDefault(me, new int[2]);
			String[] g = game(gid);
			return ok("info", map("name", g[1], "icon", icon(g), "avatar", me.avatar, "rank", ranked.indexOf(me) + 1, "count",
					ranked.size(), "integral", my[0], "wave", my[1]), "data", rows(page(ranked, p), u -> map("uid", u.uid,
							"nickname", u.nickname, "avatar", u.avatar, "integral", sc.get(u)[0], "wave", sc.get(u)[1])));
		default: // "/ginfo/recommend"
			List<Post> ads = newest(posts, x -> !x.img.isEmpty());
			ads.sort(Comparator.comparingInt(x -> -find(likes, null, x).size()));
			List<Post> recent = newest(posts, x -> true);
			return ok("ads", rows(ads.subList(0, Math.min(5, ads.size())), this::postJson),
					"contents", rows(recent.subList(0, Math.min(num(p, "pageSize", 50), recent.size())), this::postJson));
		}
	}

	private Object login(Map<String, String> p) {
		String name = p.get("nickname"), device = p.getOrDefault("imei", "") + "|" + p.getOrDefault("mac", "");
		User u = null;
		for (User x : users) {
			if (name == null ? x.visitor && x.device.equals(device) && !device.equals("|") : !x.visitor && x.nickname.equals(name)) {
				u = x;
			}
		}
		if (name != null && "0".equals(p.get("is_login"))) {
			if (u != null) {
				return res("USER_NAME_ERROR");
			}
			u = addUser(name, p.get("pwd"), false, device);
		} else if (name != null && u == null) {
			return res("USER_NAME_ERROR");
		} else if (name != null && !u.pwd.equals(p.get("pwd"))) {
			return res("PWD_ERROR");
		} else if (u == null) {
			u = addUser(null, null, true, device);
		}
		u.gids.add(p.getOrDefault("gid", ""));
		u.active = ++clock;
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u);
		Map<String, Object> r = userJson(u, u);
		r.put("sid", sid);
		return r;
	}

	private User addUser(String name, String pwd, boolean visitor, String device) {
		User u = new User();
		u.uid = String.valueOf(++seq);
		u.nickname = name != null ? name : "游客" + u.uid;
		u.pwd = pwd;
		u.visitor = visitor;
		u.device = device;
		users.add(u);
		return u;
	}

	private Post addPost(User u, String gid, String title, String content, Post of) {
		Post t = new Post();
		t.tid = String.valueOf(++seq);
		t.user = u;
		t.gid = gid;
		t.title = title;
		t.content = content;
		t.of = of;
		posts.add(t);
		return t;
	}

	private void add(List<Act> list, User u, User to, Post t, String text) {
		Act a = new Act();
		a.id = String.valueOf(++seq);
		a.user = u;
		a.to = to;
		a.post = t;
		a.text = text;
		list.add(a);
	}

	private String store(byte[] png) {
		String name = UUID.randomUUID().toString().replace("-", "") + ".png";
		images.put(name, png);
		return IMG + name;
	}

	private User user(String uid) {
		return users.stream().filter(u -> u.uid.equals(uid)).findFirst().orElse(null);
	}

	private Post post(String tid) {
		return posts.stream().filter(t -> t.tid.equals(tid)).findFirst().orElse(null);
	}

	private Act follow(User from, User to) {
		return follows.stream().filter(a -> a.user == from && a.to == to).findFirst().orElse(null);
	}

	// newest first, filtered by user and post where given
	private static List<Act> find(List<Act> list, User u, Post t) {
		List<Act> r = new ArrayList<>();
		for (Act a : list) {
			if ((u == null || a.user == u) && (t == null || a.post == t)) {
				r.add(0, a);
			}
		}
		return r;
	}

	private static List<Post> newest(List<Post> list, Predicate<Post> keep) {
		List<Post> r = new ArrayList<>();
		for (Post t : list) {
			if (keep.test(t)) {
				r.add(0, t);
			}
		}
		return r;
	}

	private List<Post> photos(User u) {
		return newest(posts, x -> x.user == u && !x.img.isEmpty());
	}

	private Map<String, Object> userJson(User u, User viewer) {
		return ok("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "photoCount", photos(u).size(), "favoriteCount",
				find(favs, u, null).size(), "commentCount", find(comments, u, null).size(), "likeCount", find(likes, u, null).size(),
				"relation", follow(viewer, u) != null ? 1 : 0);
	}

	private Map<String, Object> postJson(Post t) {
		return t == null ? null : map("tid", t.tid, "uid", t.user.uid, "nickname", t.user.nickname, "avatar", t.user.avatar,
				"updated", t.time, "title", t.title, "content", t.content, "img", t.img, "simg", t.simg, "likeCount",
				find(likes, null, t).size(), "commentCount", find(comments, null, t).size(), "repostCount",
				newest(posts, x -> x.of == t).size(), "post", postJson(t.of));
	}

	private static String[] game(String gid) {
		for (String[] g : GAMES) {
			if (g[0].equals(gid)) {
				return g;
			}
		}
		return GAMES[0];
	}

	private static String icon(String[] game) {
		return IMG + "game" + Arrays.asList(GAMES).indexOf(game) + ".png";
	}

	private static byte[] icon(Color color) throws IOException {
		BufferedImage im = new BufferedImage(72, 72, BufferedImage.TYPE_INT_RGB);
		Graphics gr = im.getGraphics();
		gr.setColor(color);
		gr.fillRect(0, 0, 72, 72);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int size = num(p, "pageSize", 10), from = Math.min(all.size(), Math.max(0, (num(p, "pageNum", 1) - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int pages(int n, Map<String, String> p) {
		int size = num(p, "pageSize", 10);
		return (n + size - 1) / size;
	}

	private static <T> List<Object> rows(List<T> list, Function<T, Object> row) {
		return list.stream().map(row).collect(toList());
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> res(String result) {
		return map("result", result);
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = res("SUCCESS");
		m.putAll(map(kv));
		return m;
	}
}
