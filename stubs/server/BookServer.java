// Stand-in for the app's book server: every host in stubs/hosts, on 127.0.0.1 ports 80 (http) and 443 (https).
// One program with one in-memory state, seeded from stubs/server/books.txt. Run from the project root:
//   java stubs/server/BookServer.java          make the TLS key stores if missing, then serve
//   java stubs/server/BookServer.java --keys   only make target/stubs-server.jks and target/stubs-truststore.jks
// It stops when the process that started it ends, or on GET /shutdown. Ports: -Dstub.http=80 -Dstub.https=443;
// -Dstub.log=true prints each request.
// Routes answer by path whatever the host; parameters come from the query (also one that starts at the first "&")
// and from POST bodies (form or multipart). JSON is sent as ASCII (other characters escaped), so it reads the same
// in UTF-8, GBK and GB2312; Content-Type names the charset each caller decodes.
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

public class BookServer {
	static final String MARK = "#nan#wu#ou#ni#tou#fo###", PASS = "stubpass", CDN = "http://appcdn.example/img/";
	static final String KEYS = "target/stubs-server.jks", TRUST = "target/stubs-truststore.jks";
	static final String[] SALTS = { "YOUR_AUTH_SALT" };
	static final String SECRET = Long.toHexString(new SecureRandom().nextLong()); // made once per start: a session token cannot be derived from the uid
	static final Charset UTF8 = StandardCharsets.UTF_8, GBK = Charset.forName("GBK"), LATIN = StandardCharsets.ISO_8859_1;
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final Object LOCK = new Object();
	static final Map<String, Route> ROUTES = new HashMap<>();
	static final Set<String> GB = new HashSet<>();
	static final boolean LOG = Boolean.getBoolean("stub.log");

	// state
	static final Map<String, String> conf = new HashMap<>();
	static final Map<String, Book> books = new LinkedHashMap<>();
	static final Map<String, Chap> chaps = new HashMap<>();
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<Integer, Cmt> cmts = new LinkedHashMap<>();
	static final Map<String, Post> posts = new LinkedHashMap<>();
	static final Map<String, Floor> floors = new HashMap<>();
	static final List<Msg> msgs = new ArrayList<>();
	static final List<Note> notes = new ArrayList<>();
	static final Map<String, String[]> orders = new HashMap<>();
	static final Map<String, Out> imgs = new HashMap<>();
	static final Set<String> reports = new HashSet<>();
	static final List<Map<String, String>> pings = new ArrayList<>();
	static int nextUid = 10001, nextId = 1000, nextPid = 1;

	interface Route { Object call(Req r) throws Exception; }
	record Out(int status, String type, byte[] body) {}

	static class Book {
		String id, title, authorId, sort, cover, desc;
		int finish, views, tips;
		List<Chap> ch = new ArrayList<>();
		String author() { return users.containsKey(authorId) ? users.get(authorId).nick : ""; }
		long last() { return ch.isEmpty() ? 0 : ch.get(ch.size() - 1).time; }
		int words() { int n = 0; for (Chap c : ch) n += c.words; return n; }
	}
	static class Chap { String id, title, text = ""; Book b; int order, price, words; boolean vip; long time; }
	static class User {
		String uid, username, pass = "", nick, tel = "", email = "", imei = "", qq = "", sex = "1", sign = "", mark = "", star = "", age = "", by = "", bm = "", bd = "", logo = "", bg = "";
		int coins, tickets;
		Set<String> bought = new LinkedHashSet<>(), shelf = new LinkedHashSet<>(), blocked = new HashSet<>();
		List<String[]> ledger = new ArrayList<>(); // {"+"|"-", text, seconds}
		Map<String, Integer> flags = new HashMap<>(); // daily share counts, auto-subscribe per book
	}
	static class Cmt { int tid, pid, shares; String aid, uid, msg; long time; List<Cmt> re = new ArrayList<>(); Set<String> ups = new HashSet<>(); }
	static class Post { String id, uid, title, text, img = ""; long time; List<String> pics = new ArrayList<>(); List<Floor> fl = new ArrayList<>(); Map<String, Long> likes = new LinkedHashMap<>(); Set<String> lovers = new LinkedHashSet<>(); }
	static class Floor { String id, uid, text, img = "", touid = ""; Post post; int order; long time; Set<String> likes = new HashSet<>(); List<Floor> sons = new ArrayList<>(); }
	static class Msg { String from, to, text; long time; boolean read; Set<String> hidden = new HashSet<>(); }
	static class Note { String id, to, from, type, bookid = "", postid = ""; boolean read; }
	static class Fail extends RuntimeException { final Object body; Fail(Object b) { super(null, null, false, false); body = b; } }

	static class Req {
		String path, method;
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		Map<String, String> fileNames = new HashMap<>();
		String g(String k) { String v = p.get(k); return v == null ? "" : v; }
		int n(String k, int d) { try { return Integer.parseInt(g(k).trim()); } catch (Exception e) { return d; } }

		Req(HttpExchange x) throws IOException {
			method = x.getRequestMethod();
			URI u = x.getRequestURI();
			String raw = u.getRawPath().substring(1) + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
			int i = 0;
			while (i < raw.length() && raw.charAt(i) != '?' && raw.charAt(i) != '&') i++;
			path = raw.substring(0, i);
			if (i < raw.length()) form(raw.substring(i + 1));
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
			if (ct.startsWith("multipart/") && m.find()) multipart(body, m.group(1));
			else if (body.length > 0) form(new String(body, LATIN));
		}

		void form(String s) {
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (!kv.isEmpty()) p.putIfAbsent(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
			}
		}

		void multipart(byte[] b, String boundary) {
			byte[] d = ("--" + boundary).getBytes(LATIN);
			for (int pos = find(b, d, 0); pos >= 0;) {
				int start = pos + d.length + 2, next = find(b, d, start), he = find(b, "\r\n\r\n".getBytes(LATIN), start);
				if (next < 0 || he < 0 || he > next) break;
				String head = new String(b, start, he - start, UTF8);
				String name = attr(head, "name"), fn = attr(head, "filename");
				byte[] v = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
				if (name != null && fn != null) { files.put(name, v); fileNames.put(name, fn); }
				else if (name != null) p.putIfAbsent(name, text(v));
				pos = next;
			}
		}
	}

	static String attr(String head, String a) {
		Matcher m = Pattern.compile("(?i)[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int find(byte[] b, byte[] w, int from) {
		outer: for (int i = Math.max(0, from); i <= b.length - w.length; i++) {
			for (int j = 0; j < w.length; j++) if (b[i + j] != w[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Percent-decodes to bytes, then reads them as UTF-8, or as GBK (the gb2312 callers) when they are not UTF-8. */
	static String dec(String s) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) { o.write(Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
			else if (c == '+') o.write(' ');
			else if (c < 0x100) o.write(c);
			else o.writeBytes(String.valueOf(c).getBytes(UTF8));
		}
		return text(o.toByteArray());
	}

	static String text(byte[] b) {
		try { return UTF8.newDecoder().decode(ByteBuffer.wrap(b)).toString(); }
		catch (CharacterCodingException e) { return new String(b, GBK); }
	}

	// ---------------------------------------------------------------- JSON and helpers

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static void js(StringBuilder b, Object v) {
		if (v == null) b.append("null");
		else if (v instanceof Number || v instanceof Boolean) b.append(v);
		else if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { b.append(sep); js(b, String.valueOf(e.getKey())); b.append(':'); js(b, e.getValue()); sep = ","; }
			b.append('}');
		} else if (v instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object e : (Collection<?>) v) { b.append(sep); js(b, e); sep = ","; }
			b.append(']');
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	static String md5(String s) {
		try { return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)))); }
		catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
	}

	static long now() { return System.currentTimeMillis() / 1000; }
	static String date(long s, String f) { return DateTimeFormatter.ofPattern(f).format(Instant.ofEpochSecond(s).atZone(ZONE)); }
	static String today() { return date(now(), "yyyyMMdd"); }
	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static Out html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		return new Out(200, "text/html; charset=utf-8", s.getBytes(UTF8));
	}

	/** A page in the reader's day or night colours (night=1). */
	static Out page(Req r, String title, String body) { return html(title, ("1".equals(r.g("night")) ? "<style>body{background:#1e1e1e;color:#8a8a8a}</style>" : "") + body); }

	static <T> Map<String, Object> paged(List<T> l, Req r, String sizeKey, Function<T, Object> f) {
		int size = Math.max(1, r.n(sizeKey, 10)), page = Math.max(1, r.n("page", 1)), pages = Math.max(1, (l.size() + size - 1) / size);
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) out.add(f.apply(l.get(i)));
		return o("code", "1", "page", "" + page, "page_count", "" + pages, "list", out);
	}

	// ---------------------------------------------------------------- users and tokens

	/** The session token the server hands out (md5 of the uid and SECRET, first 10); tokOk takes only that. */
	static String token(String uid) { return md5(uid + SECRET).substring(0, 10); }

	static boolean tokOk(String uid, String t) {
		return uid != null && t != null && !t.isEmpty() && t.equals(token(uid));
	}

	/** The device-signed calls (device login user-info, install ping, bind check) also take md5(uid + salt), whole or first 10, with a salt in SALTS. */
	static boolean devOk(String uid, String t) {
		if (tokOk(uid, t)) return true;
		for (String s : SALTS) { String m = md5(uid + s); if (uid != null && (m.equals(t) || m.substring(0, 10).equals(t))) return true; }
		return false;
	}

	static Fail expired() { return new Fail(o("code", "4000", "msg", "登录状态已过期，请重新登录", "info", "登录状态已过期，请重新登录", "list", List.of())); }

	static User auth(Req r, String uidKey) {
		User u = users.get(r.g(uidKey));
		if (u == null || !tokOk(u.uid, r.g("token"))) throw expired();
		return u;
	}

	static User byToken(String t) {
		for (User u : users.values()) if (tokOk(u.uid, t)) return u;
		return null;
	}

	/** The logged-in reader of a request when it names one (uid or userid with its token, or a token alone), else null. */
	static User viewer(Req r) {
		for (String k : new String[] { "uid", "userid" }) { User u = users.get(r.g(k)); if (u != null && tokOk(u.uid, r.g("token"))) return u; }
		return byToken(r.g("token"));
	}

	static User newUser(String name, String passHash, String nick) {
		User u = new User();
		u.uid = "" + nextUid++;
		u.username = name != null ? name : "u" + u.uid;
		u.pass = passHash != null ? passHash : "";
		u.nick = nick != null && !nick.isEmpty() ? nick : "书友" + u.uid;
		users.put(u.uid, u);
		return u;
	}

	static User find(String name) {
		for (User u : users.values()) if (u.username.equals(name) || (!u.tel.isEmpty() && u.tel.equals(name))) return u;
		return null;
	}

	static boolean nickTaken(String nick, User self) {
		for (User u : users.values()) if (u != self && u.nick.equals(nick)) return true;
		return false;
	}

	static String logo(User u) { return u == null ? "" : !u.logo.isEmpty() ? u.logo : CDN + "logo/" + u.uid + ".png"; }
	static boolean full(User u) { return !u.nick.isEmpty() && !u.by.isEmpty(); }

	static Map<String, Object> userJson(User u) {
		return o("code", "1", "uid", u.uid, "token", token(u.uid), "msg", "", "expireTime", "", "username", u.username, "nickname", u.nick, "email", u.email,
				"logo", logo(u), "remain", "" + u.coins, "tel", u.tel, "vip_level", "0", "is_baoyue", baoyue(u) ? "1" : "0", "mobile", u.tel);
	}

	static Map<String, Object> centre(User u) {
		return o("code", "1", "yuedubi_count", "" + u.coins, "shuquan_count", "" + u.tickets, "show_assignment", "0", "yuepiao_count", "0", "tuijianpiao", "0",
				"mobile", u.tel, "logo", logo(u), "is_offers_show", "0", "sex", u.sex, "nickname", u.nick, "username", u.username, "mark", u.mark, "sign", u.sign,
				"email", u.email, "star", u.star, "age", u.age, "birth_year", u.by, "birth_month", u.bm, "birth_day", u.bd, "bg_icon", u.bg, "v", mark(u));
	}

	static void ledger(User u, String sign, String text) { u.ledger.add(new String[] { sign, text, "" + now() }); }

	// ---------------------------------------------------------------- books

	static Book book(String aid) {
		Book b = books.get(aid);
		if (b == null) throw new Fail(o("code", "2", "msg", "书籍不存在"));
		return b;
	}

	static Chap chap(String id) {
		Chap c = chaps.get(id);
		if (c == null) throw new Fail(o("code", "2", "msg", "章节不存在"));
		return c;
	}

	static boolean readable(User u, Chap c) { return !c.vip || (u != null && (u.bought.contains(c.id) || baoyue(u))); }
	static boolean baoyue(User u) { return u.flags.getOrDefault("baoyue", 0) >= Integer.parseInt(today()); }

	static int firstVip(Book b) {
		for (Chap c : b.ch) if (c.vip) return c.order;
		return b.ch.size() + 1;
	}

	static Object near(Chap c, int d) {
		int i = c.b.ch.indexOf(c) + d;
		if (i < 0 || i >= c.b.ch.size()) return "";
		Chap x = c.b.ch.get(i);
		return o("id", x.id, "is_vip", x.vip ? 1 : 0);
	}

	static Map<String, Object> lastInfo(Book b) {
		Chap c = b.ch.get(b.ch.size() - 1);
		return o("textid", c.id, "is_vip", c.vip ? 1 : 0, "order", "" + c.order, "chapter_title", c.title, "update_time", c.time, "datestr", date(c.time, "yyyy-MM-dd"));
	}

	static Map<String, Object> brief(Book b) {
		boolean vip = false;
		for (Chap c : b.ch) vip |= c.vip;
		return o("articleid", b.id, "title", b.title, "author", b.author(), "authorid", b.authorId, "sortname", b.sort, "sort_title", b.sort, "imagefname", b.cover,
				"coverimg", b.cover, "description", b.desc, "finishflag", "" + b.finish, "is_vip", vip ? "1" : "0", "totalviews", "" + b.views, "wordtotal", "" + b.words(),
				"last_text_time", "" + b.last(), "source", "", "is_fence", 0, "is_zongce", 0);
	}

	static List<Object> briefs(Collection<String> ids) {
		List<Object> l = new ArrayList<>();
		for (String id : ids) if (books.containsKey(id)) l.add(brief(books.get(id)));
		return l;
	}

	static int favors(Book b) {
		int n = 0;
		for (User u : users.values()) if (u.shelf.contains(b.id)) n++;
		return n;
	}

	static Object oneBook(Book b, User v) {
		b.views++;
		Chap first = b.ch.get(0);
		boolean all = true;
		int free = 0;
		for (Chap c : b.ch) { all &= readable(v, c); if (!c.vip) free++; }
		return o("code", "1", "source", "", "is_zongce", 0, "is_fence", 0, "is_ykj", "0", "month_status", v != null && baoyue(v) ? 1 : 0, "authorid", b.authorId, "author", b.author(), "sortname", b.sort,
				"wordtotal", b.words(), "receiveTotal", b.tips, "totalfavor", favors(b), "totalviews", b.views, "hasfavor", v != null && v.shelf.contains(b.id) ? 1 : 0,
				"hasrecommend", 0, "finishflag", b.finish, "book_logo", b.cover, "title", b.title, "voters", 0, "description", b.desc, "textcount", b.ch.size(),
				"free_textcount", free, "first_vip_chapter_displayorder", firstVip(b), "first_chapter_is_vip", first.vip ? 1 : 0, "first_chapter_id", first.id,
				"articleid", b.id, "fence_price", "0", "zongce_articleid", "", "is_buy", all ? 1 : 0, "other_fence_info", List.of(), "lastUpdateInfo", lastInfo(b));
	}

	/** A chapter as JsonToRDBook reads it: with "code" and its text when the reader may read it, else the price to subscribe (no "code"). */
	static Map<String, Object> text(Chap c, User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		boolean ok = readable(u, c);
		if (ok) m.put("code", "1");
		else m.putAll(o("remain", u == null ? "0" : "" + u.coins, "cal_price", "" + c.price, "price", "" + c.price, "vip_text_for_sub", c.text.split("\n")[0], "time", now(), "expireTime", 0));
		m.putAll(o("is_discount_book", 0, "totalprice", (double) c.price, "is_vip", c.vip ? 1 : 0, "displayorder", c.order, "text_id", c.id, "text_title", c.title,
				"word_count", c.words, "article_id", c.b.id, "finishflag", c.b.finish));
		if (ok) m.putAll(o("text", c.text, "pre", near(c, -1), "next", near(c, 1)));
		return m;
	}

	static List<Chap> ids(Req r) {
		List<Chap> l = new ArrayList<>();
		for (String s : (r.g("textids") + "," + r.g("chapterids") + "," + r.g("textid")).split("[^0-9A-Za-z]+")) { Chap c = chaps.get(s); if (c != null && !l.contains(c)) l.add(c); }
		if (l.isEmpty() && books.containsKey(r.g("articleid"))) l.addAll(books.get(r.g("articleid")).ch);
		return l;
	}

	static Object subscribe(User u, Chap c) {
		if (readable(u, c)) return o("code", "1", "info", "已订阅", "remain", "" + u.coins);
		if (u.coins < c.price) return o("code", "2", "info", "余额不足，请先充值", "remain", "" + u.coins, "price", "" + c.price);
		u.coins -= c.price;
		u.bought.add(c.id);
		ledger(u, "-", "订阅《" + c.b.title + "》" + c.title + "，花费" + c.price + "点券");
		return o("code", "1", "info", "订阅成功", "remain", "" + u.coins, "price", "" + c.price);
	}

	// ---------------------------------------------------------------- comments, posts, messages

	static Cmt comment(String aid, String uid, String msg, Cmt thread) {
		Cmt c = new Cmt();
		c.pid = nextPid++;
		c.tid = thread == null ? c.pid : thread.tid;
		c.aid = aid;
		c.uid = uid;
		c.msg = msg;
		c.time = now();
		cmts.put(c.pid, c);
		if (thread != null) thread.re.add(c);
		return c;
	}

	static Map<String, Object> shuping(List<Cmt> l, Req r) {
		int size = Math.max(1, r.n("size", 10)), page = Math.max(1, r.n("page", 1)), pages = Math.max(1, (l.size() + size - 1) / size);
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(l.size(), page * size); i++) {
			Cmt c = l.get(i);
			User u = users.get(c.uid);
			Cmt last = c.re.isEmpty() ? c : c.re.get(c.re.size() - 1);
			boolean authorReplied = false;
			for (Cmt x : c.re) authorReplied |= x.uid.equals(books.get(c.aid).authorId);
			out.add(o("tid", c.tid, "pid", c.pid, "author", u.nick, "authorid", Integer.parseInt(u.uid), "userid", u.uid, "subject", "《" + books.get(c.aid).title + "》",
					"message", c.msg, "dateline", c.time, "lastpost", last.time, "lastposter", users.get(last.uid).nick, "lastposterid", last.uid, "views", 0,
					"replies", c.re.size(), "digest", 0, "displayorder", 0, "author_replied", authorReplied ? 1 : 0, "up", c.ups.size(), "logo", logo(u), "vip_level", "0", "v", mark(u)));
		}
		return o("code", "1", "meta_info", o("total_number", l.size(), "total_page_number", pages, "cur_page_number", page), "main_info", out);
	}

	static Object review(Cmt c) {
		User u = users.get(c.uid);
		Book b = books.get(c.aid);
		return o("tid", "" + c.tid, "pid", "" + c.pid, "articleid", b.id, "book_title", b.title, "author", b.author(), "authorid", b.authorId, "message", c.msg,
				"up", "" + c.ups.size(), "logo", logo(u), "sex", u.sex, "share_count", "" + c.shares, "comment_count", "" + c.re.size(), "dateline", "" + c.time,
				"nickname", u.nick, "userid", u.uid, "coverimg", b.cover, "imagefname", b.cover, "v", mark(u));
	}

	static Object reviews(Req r, String key, boolean allWhenUnknown) {
		String who = r.g(key);
		List<Cmt> l = new ArrayList<>();
		for (Cmt c : cmts.values()) if (c.tid == c.pid && (c.uid.equals(who) || (allWhenUnknown && !users.containsKey(who)))) l.add(c);
		l.sort((a, b) -> a.ups.size() != b.ups.size() ? b.ups.size() - a.ups.size() : a.time != b.time ? Long.compare(b.time, a.time) : b.pid - a.pid); // latest first also within one second
		return paged(l, r, "pageSize", c -> review(c));
	}

	static Post post(String uid, String title, String text) {
		Post p = new Post();
		p.id = "" + nextId++;
		p.uid = uid;
		p.title = title;
		p.text = text;
		p.time = now();
		posts.put(p.id, p);
		return p;
	}

	static Post post(String id) {
		Post p = posts.get(id);
		if (p == null) throw new Fail(o("code", "2", "msg", "帖子不存在", "list", List.of(), "page_count", "0"));
		return p;
	}

	static Floor floor(User u, String text, Post p) {
		Floor f = new Floor();
		f.id = "" + nextId++;
		f.uid = u.uid;
		f.text = text;
		f.post = p;
		f.time = now();
		floors.put(f.id, f);
		return f;
	}

	static Map<String, Object> postJson(Post p, User v) {
		User u = users.get(p.uid);
		Map<String, Object> m = o("id", p.id, "postsId", p.id, "userid", p.uid, "nickname", u.nick, "logo", logo(u), "sex", u.sex, "v", mark(u), "title", p.title,
				"text", p.text, "time", "" + p.time, "zancount", "" + p.likes.size(), "islovecount", "" + p.lovers.size(), "hostmax", "" + p.fl.size(),
				"big_image", p.img, "islove", v != null && p.lovers.contains(v.uid) ? "1" : "0");
		List<String> pics = !p.pics.isEmpty() ? p.pics : p.img.isEmpty() ? List.of() : List.of(p.img);
		if (!pics.isEmpty()) { m.put("image", pics); m.put("small_image", pics); }
		return m;
	}

	static Map<String, Object> floorJson(Floor f) {
		User u = users.get(f.uid);
		return o("id", f.id, "postsId", f.post.id, "userid", f.uid, "nickname", u.nick, "logo", logo(u), "sex", u.sex, "v", mark(u), "title", f.post.title, "text", f.text,
				"time", "" + f.time, "zanCount", "" + f.likes.size(), "image", f.img, "small_image", f.img, "orderNum", "" + f.order, "repCount", "" + f.sons.size(),
				"host", f.uid.equals(f.post.uid) ? "1" : "0");
	}

	/** Keeps an uploaded image in memory and returns its URL; "_<w>_<h>" in the name gives its size, as the app reads it. */
	static String upload(Req r, String key) {
		byte[] d = r.files.get(key);
		if (d == null || d.length == 0) return "";
		String fn = r.fileNames.get(key).toLowerCase(), ext = fn.endsWith(".png") ? "png" : fn.endsWith(".gif") ? "gif" : "jpg";
		String name = "up/" + nextId++ + "_" + r.n("width", 0) + "_" + r.n("height", 0) + "." + ext;
		imgs.put("img/" + name, new Out(200, "image/" + (ext.equals("jpg") ? "jpeg" : ext), d));
		return CDN + name;
	}

	static Out image(String path) throws IOException {
		Out im = imgs.get(path);
		if (im != null) return im;
		// Covers, logos, backgrounds, splash screens and pictures are drawn, not stored. The
		// colour hue comes from the name's hash, so the same name always gives the same picture,
		// unlike a CDN, which returns the uploaded image.
		Matcher m = Pattern.compile("(?:img|images)/(cover|logo|bg|splash|android_tj|pic)/(\\w+)\\.png").matcher(path);
		if (!m.matches()) return new Out(404, "text/plain", "no such image".getBytes(UTF8));
		boolean cover = !m.group(1).equals("logo");
		int w = cover ? 120 : 96, h = cover ? 160 : 96;
		if (m.group(1).equals("splash")) { w = 360; h = 640; }
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		Color c = Color.getHSBColor((m.group(2).hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.darker());
		if (cover) { g.fillRect(0, 0, 12, h); g.fillRect(28, 44, 72, 8); g.fillRect(28, 60, 48, 6); }
		else { g.fillOval(30, 14, 36, 36); g.fillOval(14, 56, 68, 64); }
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", o);
		imgs.put(path, im = new Out(200, "image/png", o.toByteArray()));
		return im;
	}

	/** Counts the user's shares of a kind today; only the first of the day gives the 书券. Returns the count. */
	static int shareReward(User u, String key, int tickets) {
		int n = u.flags.merge(key + today(), 1, Integer::sum);
		if (n == 1) { u.tickets += tickets; ledger(u, "+", "分享获得" + tickets + "书券"); }
		return n;
	}

	/** The mark shown beside a user: "2" for a book's author, else "0". */
	static String mark(User u) {
		for (Book b : books.values()) if (b.authorId.equals(u.uid)) return "2";
		return "0";
	}

	/** A notice to `to` about what `from` did (none to oneself). */
	static void note(String to, User from, String type, String bookid, String postid) {
		if (to == null || to.equals(from.uid) || !users.containsKey(to)) return;
		Note n = new Note();
		n.id = "" + nextId++; n.to = to; n.from = from.uid; n.type = type; n.bookid = bookid; n.postid = postid;
		notes.add(n);
	}

	static boolean sees(Msg m, String uid) { return (m.to.equals(uid) || m.from.equals(uid)) && !m.hidden.contains(uid); }

	static int unread(User u, String from) {
		int n = 0;
		for (Msg m : msgs) if (m.to.equals(u.uid) && !m.read && sees(m, u.uid) && (from == null || m.from.equals(from))) n++;
		return n;
	}

	static Object chatJson(Msg m) {
		User f = users.get(m.from);
		return o("time", "" + m.time, "logo", logo(f), "text", m.text, "nickname", f.nick, "fromUser", m.from, "toUser", m.to);
	}

	/** Users by the likes they got (ties in order of first activity), from place `from` on, a page of `size`. */
	static Map<String, Object> rank(Map<String, Integer> zan, int from, int page, int size) {
		List<String> ids = new ArrayList<>(zan.keySet());
		ids.sort((a, b) -> zan.get(b) - zan.get(a));
		ids = ids.subList(Math.min(from, ids.size()), ids.size());
		size = Math.max(1, size);
		page = Math.max(1, page);
		List<Object> l = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
			User u = users.get(ids.get(i));
			l.add(o("userid", u.uid, "nickname", u.nick, "logo", logo(u), "sex", u.sex, "v", mark(u), "zan", "" + zan.get(u.uid)));
		}
		return o("code", "1", "page_count", Math.max(1, (ids.size() + size - 1) / size), "list", l);
	}

	/** A JS call to the app's bridge (window.obdelia.subResult) with a purchase result. */
	static String bridge(String code, String info) {
		StringBuilder b = new StringBuilder("<script>if (window.obdelia) obdelia.subResult(");
		js(b, code);
		b.append(',');
		js(b, info);
		return b.append(");</script>").toString();
	}

	static String order(User u, String channel, String amount) {
		String id = "" + nextId++;
		orders.put(id, new String[] { u.uid, channel, amount });
		return id;
	}

	// ---------------------------------------------------------------- routes

	static void on(String names, Route r) { for (String n : names.split(" ")) ROUTES.put(n, r); }
	static void gb(String names, Route r) { on(names, r); GB.addAll(Arrays.asList(names.split(" "))); }

	static void routes() {
		// --- test and control paths
		on("ping", r -> {
			Map<String, Integer> n = new TreeMap<>();
			for (Map<String, String> m : pings) n.merge(m.get("path"), 1, Integer::sum);
			return o("code", "1", "msg", "ok", "pings", n);
		});
		on("shutdown", r -> { new Thread(() -> { try { Thread.sleep(200); } catch (InterruptedException e) {} System.exit(0); }).start(); return o("code", "1"); });
		on("test-credit", r -> {
			User u = users.get(r.g("uid"));
			int n = r.n("amount", 0);
			if (u == null || n <= 0) return o("code", "2", "msg", "uid or amount wrong");
			u.coins += n;
			u.flags.merge("recharged" + today(), n, Integer::sum);
			ledger(u, "+", "充值" + n + "点券");
			return o("code", "1", "uid", u.uid, "remain", "" + u.coins);
		});
		on("test-orders", r -> { // the payment orders and confirmation requests a user's token made, oldest first: "channel amount"
			List<Integer> ids = new ArrayList<>();
			for (Map.Entry<String, String[]> e : orders.entrySet()) if (e.getValue()[0].equals(r.g("uid"))) ids.add(Integer.parseInt(e.getKey()));
			Collections.sort(ids);
			List<Object> l = new ArrayList<>();
			for (int id : ids) l.add(orders.get("" + id)[1] + " " + orders.get("" + id)[2]);
			return o("code", "1", "list", l);
		});

		// --- books and chapters
		on("book-one_book", r -> oneBook(book(r.g("articleid")), viewer(r)));
		on("book-index_info_all", r -> {
			Book b = book(r.g("articleid"));
			List<Object> l = new ArrayList<>();
			for (Chap c : b.ch) l.add(o("id", c.id, "subhead", c.title, "is_vip", c.vip ? 1 : 0, "word_count", c.words, "create_time", "" + c.time, "update_time", "" + c.time, "status", 1, "displayorder", c.order));
			return o("code", "1", "article_info", o("title", b.title, "author", b.author(), "finishflag", b.finish, "last_text_time", b.last(), "first_vip_chapter_displayorder", firstVip(b)),
					"current_page_number", 1, "total_page_number", 1, "chapter_info", l);
		});
		on("book-text", r -> text(chap(r.g("textid")), viewer(r)));
		on("book-vip_text", r -> text(chap(r.g("textid")), auth(r, "uid")));
		on("book-prepare_vip_text", r -> {
			if (!md5(r.g("textid") + "YOUR_AUTH_SALT").substring(0, 10).equals(r.g("token"))) return o("code", "3", "msg", "校验失败");
			return text(chap(r.g("textid")), viewer(r));
		});
		on("book-vip_texts", r -> {
			User u = auth(r, "uid");
			List<Object> l = new ArrayList<>();
			for (Chap c : ids(r)) if (readable(u, c)) l.add(text(c, u));
			return o("code", "1", "info", l);
		});
		on("book-sub_text", r -> {
			User u = auth(r, "uid");
			Chap c = chaps.get(r.g("textid"));
			return c == null ? o("code", "3", "info", "章节不存在") : subscribe(u, c);
		});
		on("book-sub_all_info book-sub_all", r -> {
			User u = auth(r, "uid");
			Book b = book(r.g("articleid"));
			List<Chap> need = new ArrayList<>();
			int price = 0, words = 0;
			boolean from = !chaps.containsKey(r.g("textid"));
			for (Chap c : b.ch) {
				from |= c.id.equals(r.g("textid"));
				if (from && !readable(u, c)) { need.add(c); price += c.price; words += c.words; }
			}
			if (r.path.equals("book-sub_all_info")) {
				List<String> ids = new ArrayList<>();
				for (Chap c : need) ids.add(c.id);
				return o("code", "1", "remain", "" + u.coins, "price", "" + price, "chapter_info", o("total_price", "" + price, "total_vip_word", "" + words,
						"total_chapter", "" + need.size(), "need_sub_chapter_id_list", ids), "time", now(), "expireTime", 0);
			}
			if (need.isEmpty()) return o("code", "1", "msg", "本书章节已全部订阅", "remain", "" + u.coins);
			if (u.coins < price) return o("code", "2", "msg", "余额不足，需" + price + "点券，当前余额" + u.coins + "点券", "remain", "" + u.coins);
			u.coins -= price;
			for (Chap c : need) u.bought.add(c.id);
			ledger(u, "-", "订阅《" + b.title + "》" + need.size() + "章，花费" + price + "点券");
			return o("code", "1", "msg", "订阅成功", "remain", "" + u.coins);
		});
		on("book-get_auto_sub book-set_auto_sub", r -> {
			User u = auth(r, "uid");
			book(r.g("articleid"));
			if (r.path.equals("book-set_auto_sub")) u.flags.put("auto" + r.g("articleid"), "1".equals(r.g("auto")) ? 1 : 0);
			return o("code", "1", "auto", "" + u.flags.getOrDefault("auto" + r.g("articleid"), 0));
		});
		on("book-referer", r -> { book(r.g("articleid")).views++; return o("code", "1"); });
		on("book-get_subed_chapters_info", r -> {
			User u = users.get(r.g("uid"));
			boolean ok = u != null && tokOk(u.uid, r.g("token"));
			List<String> l = new ArrayList<>();
			if (ok && books.containsKey(r.g("articleid"))) for (Chap c : books.get(r.g("articleid")).ch) if (u.bought.contains(c.id) || c.vip && baoyue(u)) l.add(c.id);
			return o("code", ok ? "1" : "4000", "info", ok ? "ok" : "登录状态已过期，请重新登录", "subed_textid_list", l, "subed_last_textid", l.isEmpty() ? "" : l.get(l.size() - 1));
		});
		on("book-download", r -> {
			Book b = book(r.g("articleid"));
			User u = viewer(r);
			StringBuilder s = new StringBuilder();
			for (Chap c : b.ch) {
				if (!readable(u, c)) break;
				s.append(MARK).append(c.title).append('\n').append(c.text).append('\n');
			}
			return new Out(200, "text/plain; charset=utf-8", s.toString().getBytes(UTF8));
		});
		on("book-up_info", r -> {
			List<Object> l = new ArrayList<>();
			for (String e : r.g("booklist").split("[,;|]")) {
				String[] kv = e.trim().split("[:_=-]");
				Book b = books.get(kv[0]);
				if (b == null) continue;
				long since = 0;
				try { since = Long.parseLong(kv[kv.length - 1]); } catch (NumberFormatException x) {}
				if (since > 100000000000L) since /= 1000;
				int n = 0;
				for (Chap c : b.ch) if (c.time > since) n++;
				l.add(o("articleid", b.id, "title", b.title, "count", n, "last_text_time", b.last(), "textcount", b.ch.size(), "lastUpdateInfo", lastInfo(b)));
			}
			return o("code", "1", "root", l);
		});
		on("book-article_rec", r -> {
			Book b = books.get(r.g("articleid"));
			List<Book> l = new ArrayList<>(books.values());
			l.remove(b);
			l.sort((x, y) -> b != null && x.sort.equals(b.sort) != y.sort.equals(b.sort) ? (x.sort.equals(b.sort) ? -1 : 1) : y.views - x.views);
			List<Object> out = new ArrayList<>();
			for (Book x : l.subList(0, Math.min(l.size(), Math.max(1, r.n("size", 6))))) out.add(brief(x));
			return o("code", "1", "info", out);
		});
		on("book-user_article", r -> {
			List<String> l = new ArrayList<>();
			for (Book b : books.values()) if (b.authorId.equals(r.g("authorid")) && !b.id.equals(r.g("articleid"))) l.add(b.id);
			Map<String, Object> m = paged(l, r, "size", id -> brief(books.get(id)));
			return o("code", "1", "page", m.get("page"), "max_page", m.get("page_count"), "total", "" + l.size(), "info", m.get("list"));
		});
		on("Search-index", r -> {
			String w = r.g("word").trim().toLowerCase();
			List<Book> l = new ArrayList<>();
			for (Book b : books.values()) if ((b.title + b.author() + b.sort + b.desc).toLowerCase().contains(w)) l.add(b);
			Map<String, Object> m = paged(l, r, "size", b -> brief(b));
			return o("code", "1", "list", m.get("list"), "pages", o("count", l.size(), "page", r.n("page", 1), "page_count", Integer.parseInt((String) m.get("page_count"))));
		});
		on("book-article_last_recommend", r -> {
			Book b = book(r.g("articleid"));
			User a = users.get(b.authorId);
			List<Object> l = new ArrayList<>();
			for (Book x : books.values()) if (x != b && x.authorId.equals(b.authorId)) l.add(o("articleid", x.id, "imagefname", x.cover, "title", x.title));
			for (Book x : books.values()) if (x != b && l.size() < 3 && !x.authorId.equals(b.authorId)) l.add(o("articleid", x.id, "imagefname", x.cover, "title", x.title));
			return o("code", "1", "user", o("logo", logo(a), "userid", b.authorId, "author", b.author(), "sex", a == null ? "1" : a.sex), "list", l);
		});
		on("book-show_bookcity", r -> o("code", "1", "visible", books.isEmpty() ? "0" : "1"));
		on("book-dashang", r -> { // a tip: the reader's 点券 go down, the book's tip total (receiveTotal) goes up
			User u = auth(r, "uid");
			Book b = book(r.g("articleid"));
			int n = r.n("money", 0);
			if (!Set.of(50, 100, 500, 1000).contains(n)) return o("code", "3", "msg", "打赏金额不正确");
			if (u.coins < n) return o("code", "2", "msg", "点券不足，请充值", "remain", "" + u.coins);
			u.coins -= n;
			b.tips += n;
			ledger(u, "-", "打赏《" + b.title + "》" + n + "点券");
			return o("code", "1", "msg", "打赏成功，感谢您对作者的支持！", "remain", "" + u.coins);
		});
		on("book-red_package", r -> o("code", "1", "is_show", conf.getOrDefault("red_package", "1"), "show_time", conf.getOrDefault("red_package_show", "10"),
				"dismiss_time", conf.getOrDefault("red_package_dismiss", "0")));
		gb("book-reader_rank user-reader_rank", r -> { // likes got on book comments (site-wide also on posts and floors); book: type 1 top three, 2 from 4th on
			Map<String, Integer> zan = new LinkedHashMap<>();
			boolean site = r.path.equals("user-reader_rank");
			for (Cmt c : cmts.values()) if (site || c.aid.equals(r.g("articleid"))) zan.merge(c.uid, c.ups.size(), Integer::sum);
			if (site) for (Post p : posts.values()) {
				zan.merge(p.uid, p.likes.size(), Integer::sum);
				for (Floor f : p.fl) { zan.merge(f.uid, f.likes.size(), Integer::sum); for (Floor x : f.sons) zan.merge(x.uid, 0, Integer::sum); }
			}
			if (site) return rank(zan, 0, r.n("page", 1), r.n("size", 20));
			return "1".equals(r.g("type")) ? rank(zan, 0, 1, 3) : rank(zan, 3, r.n("page", 1), r.n("size", 20));
		});

		// --- shelf
		on("book-myfavor", r -> o("code", "1", "root", briefs(auth(r, "uid").shelf)));
		on("book-synchro_myfavor", r -> {
			User u = auth(r, "uid");
			for (String id : r.g("add_ids").split("[^0-9A-Za-z]+")) if (books.containsKey(id)) u.shelf.add(id);
			for (String id : r.g("del_ids").split("[^0-9A-Za-z]+")) u.shelf.remove(id);
			return o("code", "1", "msg", "同步成功", "total", u.shelf.size());
		});
		on("book-myvip", r -> {
			User u = auth(r, "uid");
			Set<String> ids = new LinkedHashSet<>();
			for (String t : u.bought) ids.add(chaps.get(t).b.id);
			return o("code", "1", "root", briefs(ids));
		});

		// --- book comments
		on("book-shuping", r -> {
			List<Cmt> l = new ArrayList<>();
			for (Cmt c : cmts.values()) if (c.tid == c.pid && c.aid.equals(r.g("articleid"))) l.add(c);
			l.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.pid - a.pid);
			List<Cmt> top = new ArrayList<>(l); // the top comments: the three most liked (with a like); the plain listing leaves them out
			top.removeIf(c -> c.ups.isEmpty());
			top.sort((a, b) -> b.ups.size() - a.ups.size());
			top = new ArrayList<>(top.subList(0, Math.min(3, top.size())));
			l.removeAll(top);
			return shuping("1".equals(r.g("is_top")) ? top : l, r);
		});
		on("book-shuping_reply", r -> { Cmt t = cmts.get(r.n("tid", -1)); return shuping(t == null ? List.of() : t.re, r); });
		on("book-add_shuping book-add_shuping_reply", r -> {
			User u = auth(r, "uid");
			Book b = book(r.g("articleid"));
			Cmt t = r.path.equals("book-add_shuping") ? null : cmts.get(r.n("tid", -1));
			if (!full(u)) return o("code", "21", "msg", "请先完善个人资料");
			if (r.g("message").isBlank()) return o("code", "3", "msg", "内容不能为空");
			if (r.path.equals("book-add_shuping_reply") && (t == null || !t.aid.equals(b.id))) return o("code", "2", "msg", "书评不存在");
			Cmt c = comment(b.id, u.uid, r.g("message").trim(), t == null ? null : cmts.get(t.tid));
			if (t != null) note(cmts.get(t.tid).uid, u, "3", "" + t.tid, "");
			return o("code", "1", "msg", "发表成功", "tid", c.tid, "pid", c.pid);
		});
		gb("book-shuping_support", r -> {
			User u = auth(r, "uid");
			Cmt c = cmts.get(r.n("pid", -1));
			if (c == null) return o("code", "2", "msg", "书评不存在");
			if (!c.ups.add(u.uid)) return o("code", "3", "msg", "已经赞过了", "up", c.ups.size());
			note(c.uid, u, "8", "" + c.tid, "");
			return o("code", "1", "up", c.ups.size());
		});
		gb("store-goods_shuping store-book_commend_one", r -> reviews(r, "userid", true));
		gb("store-my_shuping", r -> reviews(r, "authorid", false));
		gb("store-book_commend_pid", r -> { Cmt c = cmts.get(r.n("pid", -1)); return o("code", "1", "list", c == null ? List.of() : List.of(review(c))); });

		// --- users
		on("user-reg", r -> {
			String n = r.g("username").trim(), nick = r.g("nickname").trim();
			if (n.isEmpty() || r.g("passwdhash").isEmpty()) return o("code", "4", "msg", "用户名和密码不能为空");
			if (find(n) != null) return o("code", "2", "msg", "用户名已存在");
			for (User x : users.values()) if (!r.g("tel").isEmpty() && x.tel.equals(r.g("tel"))) return o("code", "3", "msg", "该手机号已被注册");
			if (!nick.isEmpty() && nickTaken(nick, null)) return o("code", "4", "msg", "昵称已被使用");
			User u = newUser(n, r.g("passwdhash"), nick);
			u.tel = r.g("tel");
			return userJson(u);
		});
		on("user-quick_reg", r -> {
			String pw = String.format("%06d", new SecureRandom().nextInt(1000000));
			User u = newUser(null, md5(pw), null);
			u.imei = r.g("imei");
			Map<String, Object> m = userJson(u);
			m.put("password", pw);
			return m;
		});
		on("user-physical_login", r -> {
			String imei = r.g("imei");
			for (User u : users.values()) if (!imei.isEmpty() && imei.equals(u.imei)) return userJson(u);
			User u = newUser(null, null, null);
			u.imei = imei;
			return userJson(u);
		});
		on("user-login", r -> {
			User u = find(r.g("username").trim());
			if (r.g("username").isBlank() || r.g("passwdhash").isEmpty()) return o("code", "4", "msg", "请输入用户名和密码");
			if (u == null) return o("code", "2", "msg", "用户不存在");
			if (u.pass.isEmpty() || !u.pass.equalsIgnoreCase(r.g("passwdhash"))) return o("code", "3", "msg", "密码错误");
			return userJson(u);
		});
		on("login-qq", r -> {
			String qq = r.g("qqid");
			if (qq.isEmpty() || !md5(qq + "YOUR_SIGN_SALT").equals(r.g("sign"))) return o("code", "2", "msg", "QQ登录校验失败", "userid", "", "token", "", "username", "");
			User u = null;
			for (User x : users.values()) if (qq.equals(x.qq)) u = x;
			if (u == null) {
				u = newUser("qq" + qq.substring(0, Math.min(8, qq.length())) + nextUid, null, nickTaken(r.g("nickname"), null) ? null : r.g("nickname"));
				u.qq = qq;
				u.sex = "1".equals(r.g("gender")) ? "2" : "1";
				u.logo = r.g("profileImage");
			}
			return o("code", "1", "userid", u.uid, "token", token(u.uid), "username", u.username, "nickname", u.nick, "sex", u.sex, "logo", logo(u), "expireTime", "");
		});
		GB.add("login-qq");
		on("user-info", r -> {
			User u = users.get(r.g("uid"));
			if (u == null || !devOk(u.uid, r.g("token"))) throw expired();
			return userJson(u);
		});
		on("user-user_index", r -> centre(auth(r, r.p.containsKey("userid") ? "userid" : "uid")));
		on("user-user_pay_info", r -> {
			User u = auth(r, "userid");
			List<Object> l = new ArrayList<>();
			for (int i = u.ledger.size() - 1; i >= 0; i--) l.add(o("record_content", u.ledger.get(i)[1], "time", date(Long.parseLong(u.ledger.get(i)[2]), "yyyy-MM-dd HH:mm")));
			return o("code", "1", "yuedubi_count", "" + u.coins, "zengbi_count", "" + u.tickets, "youxiaoqi", "", "record", l);
		});
		on("user-ch_passwd", r -> {
			User u = auth(r, "uid");
			if (u.pass.isEmpty() || !u.pass.equalsIgnoreCase(r.g("oldpasswdhash"))) return o("code", "2", "msg", "原密码错误");
			if (r.g("newpass").isEmpty()) return o("code", "3", "msg", "新密码不能为空");
			u.pass = r.g("newpass");
			return o("code", "1", "msg", "密码修改成功");
		});
		on("user-update_user_info", r -> {
			User u = auth(r, "uid");
			if (!r.g("tel").isEmpty()) u.tel = r.g("tel");
			if (!r.g("email").isEmpty()) u.email = r.g("email");
			return o("code", "1", "msg", "修改成功");
		});
		on("user-update_info", r -> {
			User u = auth(r, "userid");
			String nick = r.g("nickname").trim();
			if (!nick.isEmpty() && nickTaken(nick, u)) return o("code", "3", "msg", "昵称已被使用");
			if (!nick.isEmpty()) u.nick = nick;
			if (r.p.containsKey("sex")) u.sex = r.g("sex");
			for (String k : new String[] { "sign", "mark", "age", "star", "birth_year", "birth_month", "birth_day" }) {
				if (!r.p.containsKey(k)) continue;
				String v = r.g(k);
				switch (k) {
				case "sign": u.sign = v; break;
				case "mark": u.mark = v; break;
				case "age": u.age = v; break;
				case "star": u.star = v; break;
				case "birth_year": u.by = v; break;
				case "birth_month": u.bm = v; break;
				default: u.bd = v;
				}
			}
			for (String k : r.files.keySet()) u.logo = upload(r, k);
			return o("code", "1", "msg", "修改成功", "logo", logo(u));
		});
		on("user-upload_bg_icon", r -> {
			User u = auth(r, "userid");
			String url = upload(r, "uploadfile");
			if (url.isEmpty()) return o("code", "2", "msg", "没有收到图片");
			u.bg = u.logo = url;
			return o("code", "1", "msg", "上传成功", "bg_icon", url);
		});
		gb("user-is_full_user", r -> {
			User u = users.get(r.g("userid"));
			boolean ok = u != null && tokOk(u.uid, r.g("token"));
			return o("code", ok ? "1" : "4000", "is_full", ok && full(u) ? "1" : "0");
		});
		on("user-verify", r -> {
			User u = users.get(r.g("userid"));
			if (u == null) return o("code", "2", "msg", "请先登录");
			return full(u) ? o("code", "1") : o("code", "21", "msg", "请先完善个人资料");
		});
		on("user-is_bind_user", r -> { // signed with k = md5(uid + salt)[0,10] instead of a token
			User u = users.get(r.g("uid"));
			if (u == null || !devOk(u.uid, r.p.containsKey("k") ? r.g("k") : r.g("token"))) throw expired();
			return o("code", u.tel.isEmpty() ? "0" : "1", "is_bind", u.tel.isEmpty() ? "0" : "1", "mobile", u.tel);
		});
		gb("user-other_main_page_info", r -> { // open to guests; a token, when sent, is the viewer's
			User u = users.get(r.g("touserid"));
			if (u == null || (!r.g("token").isEmpty() && byToken(r.g("token")) == null)) throw expired();
			int zan = 0; // the likes the site-wide ranking counts: on book comments, posts and floors
			for (Cmt c : cmts.values()) if (c.uid.equals(u.uid)) zan += c.ups.size();
			for (Post p : posts.values()) {
				if (p.uid.equals(u.uid)) zan += p.likes.size();
				for (Floor f : p.fl) if (f.uid.equals(u.uid)) zan += f.likes.size();
			}
			List<Object> l = new ArrayList<>();
			for (String id : u.shelf) if (l.size() < 3) l.add(o("articleid", id, "coverimg", books.get(id).cover, "title", books.get(id).title));
			return o("code", "1", "zan_num", "" + zan, "user_info_list", o("age", u.age, "mark", u.mark, "logo", logo(u), "sex", u.sex, "sign", u.sign, "star", u.star,
					"nickname", u.nick, "bg_icon", u.bg, "v", mark(u)), "list", l);
		});
		gb("user-shuping_share", r -> {
			User u = auth(r, "userid");
			Cmt c = cmts.get(r.n("commentid", -1));
			if (c != null) { c.shares++; note(c.uid, u, "2", "" + c.tid, ""); }
			int n = shareReward(u, "shuping", 10); // once a day 10 书券; count = shares before this one today (the app shows 10 - count)
			return o("code", "1", "count", "" + (n - 1), "is_send", n == 1 ? "1" : "0", "msg", n == 1 ? "获得10书券" : "今天已经领过分享奖励了");
		});
		gb("user-book_share", r -> {
			User u = auth(r, "userid");
			book(r.g("articleid"));
			return shareReward(u, "book", 5) == 1 ? o("code", "1", "msg", "获得5书券") : o("code", "2", "msg", "今天已经领过分享奖励了");
		});
		on("user-start user-installed user-feedback", r -> {
			if (users.containsKey(r.g("uid")) && !(r.path.equals("user-installed") ? devOk(r.g("uid"), r.g("token")) : tokOk(r.g("uid"), r.g("token")))) throw expired();
			Map<String, String> m = new TreeMap<>(r.p);
			m.put("path", r.path);
			m.put("time", "" + now());
			pings.add(m);
			return o("code", "1");
		});

		// --- money: balances move only by subscriptions and test-credit; carrier payments are never confirmed here
		String[][] channels = { { "38", "支付宝", "http://app.bookapi.example/alipay-alipay_pay" }, { "72", "短信充值", "http://app.novelshop.example/pay-ext_recharge" },
				{ "74", "移动话费", "https://app.bookpay.example/pay-cmcc_sms_pay_start" }, { "58", "联通话费", "https://app.bookpay.example/pay-unicom_app_start" },
				{ "56", "移动MM", "https://app.bookstore.example/pay-mmarket_query" } };
		on("user-recharge_channel_list", r -> { // api_url carries the channel code as its type parameter
			List<Object> l = new ArrayList<>();
			for (String[] c : channels) l.add(o("title", c[1], "api_url", c[2] + "?type=" + c[0]));
			return l;
		});
		on("pay-close_channel_list", r -> { // settings key closed_channels: channel codes, comma separated
			List<String> closed = Arrays.asList(conf.getOrDefault("closed_channels", "").split(","));
			Map<String, Object> m = new TreeMap<>();
			for (String c : new String[] { "38", "56", "58", "59", "60", "61", "72", "74" }) m.put(c, closed.contains(c) ? "1" : "0");
			return o("code", "1", "closeList", m);
		});
		// Alipay here only records an order and echoes the fee; it returns no signed payment
		// string. No alipay-notify route is registered in this stub. Real Alipay confirms a
		// payment by calling notify_url asynchronously, so an Alipay top-up never raises the
		// balance here.
		on("alipay-alipay_pay", r -> {
			User u = users.get(r.g("uid"));
			if (u == null) return o("code", "2", "msg", "用户不存在");
			String fee = r.g("total_fee");
			return o("code", "1", "msg", "", "out_trade_no", order(u, "alipay", fee), "subject", "点券充值", "body", "充值" + fee + "元", "total_fee", fee,
					"notify_url", "http://app.bookapi.example/alipay-notify");
		});
		on("pay-money_status", r -> { // settings key closed_money_<type>: amounts closed on that channel, comma separated
			List<String> closed = Arrays.asList(conf.getOrDefault("closed_money_" + r.g("type"), "").split(","));
			Map<String, Object> m = new LinkedHashMap<>();
			for (String a : new String[] { "2", "6", "10", "16", "20" }) m.put(a, closed.contains(a) ? "0" : "1");
			return o("code", "1", "moneyList", m);
		});
		on("pay-ext_recharge_check", r -> { // per-user daily limit (settings key daily_recharge_limit, yuan) on what was credited today, 100 点券 a yuan
			User u = auth(r, "userid");
			if (!Set.of("2", "6", "10", "16", "20").contains(r.g("money"))) return o("code", "2", "msg", "不支持的充值金额");
			int left = Integer.parseInt(conf.getOrDefault("daily_recharge_limit", "30")) - u.flags.getOrDefault("recharged" + today(), 0) / 100;
			return r.n("money", 0) <= left ? o("code", "1") : o("code", "2", "msg", "已超出今日充值限额，今日还可充值" + Math.max(0, left) + "元");
		});
		// In this stub, pay-ext_recharge records the order and then always answers code 2 (no
		// payment found), whatever was paid. A working recharge endpoint credits the 点券 once the
		// payment is confirmed.
		on("pay-ext_recharge", r -> { order(auth(r, "userid"), "yijie", r.g("money")); return o("code", "2", "msg", "未查询到支付结果，点券未到账"); });
		on("pay-cmcc_sms_pay_start", r -> {
			User u = auth(r, "userid");
			if (!r.g("phone").matches("1\\d{10}")) return o("code", "2", "msg", "手机号码不正确");
			return o("code", "1", "cmcc_sms_pay_id", order(u, "cmcc", r.g("money")));
		});
		// Any existing order gets code 2 (wrong verification code) whatever code is sent, so a
		// carrier SMS payment can never complete in this stub. A working payment service accepts
		// the right code.
		on("pay-cmcc_sms_pay_check", r -> {
			auth(r, "userid");
			return orders.containsKey(r.g("cmcc_sms_pay_id")) ? o("code", "2", "msg", "验证码错误") : o("code", "3", "msg", "订单不存在");
		});
		// Only the order id is handed out. In this stub no later call confirms a Unicom order, so
		// it never credits the user.
		on("pay-unicom_app_start", r -> o("code", "1", "orderid", order(auth(r, "userid"), "unicom", r.g("amount"))));
		// The MM query records the pay code as an order and always reports it unpaid, so an MM
		// purchase is never credited here.
		on("pay-mmarket_query", r -> { order(auth(r, "userid"), "mmarket", r.g("Paycode")); return o("code", "2", "msg", "订单未支付"); });

		// --- app settings and notices
		on("client-help_info", r -> o("code", "1", "tel", Arrays.asList(conf.getOrDefault("help_tel", "").split(",")), "qq", Arrays.asList(conf.getOrDefault("help_qq", "").split(","))));
		on("ver-single_book_get_newest_version ver-get_newest_version", r -> {
			int mine = r.n("versioncode", r.n("v", 0)), last = Integer.parseInt(conf.getOrDefault("version_code", "1"));
			String url = conf.getOrDefault("app_url", "");
			if (mine >= last) return o("is_exist_newversion", "0", "version", conf.get("version_name"), "versionCode", last, "isforce", false);
			return o("is_exist_newversion", "1", "url", url, "version", conf.get("version_name"), "versionCode", last, "update_time", date(now(), "yyyy-MM-dd"), "appurl", url,
					"new_features", Arrays.asList(conf.getOrDefault("features", "").split("\\|")), "isforce", false);
		});
		on("ver-android", r -> o("version", conf.get("version_code"), "subver", conf.get("version_name"), "appname", conf.get("app_name"), "appurl", conf.get("app_url")));
		on("client-loading_image", r -> o("code", "1", "image_url", CDN + "splash/" + conf.getOrDefault("version_code", "1") + ".png"));
		on("ver-integral_wall", r -> o("code", "1", "is_show", "0"));
		on("store-client_notice", r -> {
			Book n = null;
			for (Book b : books.values()) if (n == null || b.last() > n.last()) n = b;
			if (n == null) return o("code", "2");
			return o("code", "1", "articleid", n.id, "title", "《" + n.title + "》更新了：" + n.ch.get(n.ch.size() - 1).title, "url", "http://share.example/book-share_page?articleid=" + n.id,
					"sign", "" + n.last(), "is_sign", "0");
		});

		// --- discover: posts, floors, likes, collections, reports
		gb("posts-hot_top posts-top posts-my_posts posts-my_islove_posts", r -> {
			List<Post> l = new ArrayList<>(posts.values());
			User v = r.path.equals("posts-my_islove_posts") ? users.get(r.g("from")) : viewer(r);
			if (r.path.equals("posts-my_posts")) l.removeIf(p -> !p.uid.equals(r.g("user")));
			if (r.path.equals("posts-my_islove_posts")) l.removeIf(p -> !p.lovers.contains(r.g("from")));
			Collections.reverse(l); // latest first also within one second
			l.sort((a, b) -> Long.compare(b.time, a.time));
			if (r.path.equals("posts-hot_top")) l.sort((a, b) -> (b.likes.size() + b.fl.size() + b.lovers.size()) - (a.likes.size() + a.fl.size() + a.lovers.size()));
			return paged(l, r, "pageSize", p -> postJson(p, v));
		});
		gb("posts-get", r -> {
			Map<String, Object> m = postJson(post(r.g("id")), viewer(r));
			m.put("image", posts.get(r.g("id")).img);
			return o("code", "1", "list", List.of(m));
		});
		gb("posts-get_posts_list posts-only_post", r -> {
			List<Floor> l = new ArrayList<>(post(r.g("id")).fl);
			if (r.path.equals("posts-only_post")) l.removeIf(f -> !f.uid.equals(r.g("user")));
			if ("1".equals(r.g("back"))) Collections.reverse(l);
			return paged(l, r, "pageSize", f -> floorJson(f));
		});
		gb("event-get_assist_list", r -> {
			Post p = post(r.g("to"));
			List<Map.Entry<String, Long>> l = new ArrayList<>(p.likes.entrySet());
			Collections.reverse(l);
			Map<String, Object> m = paged(l, r, "pageSize", e -> { User u = users.get(e.getKey()); return o("userid", u.uid, "nickname", u.nick, "logo", logo(u), "sex", u.sex, "time", "" + e.getValue()); });
			m.put("count", "" + l.size());
			m.put("text", p.text);
			return m;
		});
		on("posts-add", r -> {
			User u = auth(r, "userid");
			if (!full(u)) return o("code", "21", "msg", "请先完善个人资料");
			if (r.g("title").isBlank() || r.g("text").isBlank()) return o("code", "2", "msg", "标题和内容不能为空");
			Post p = post(u.uid, r.g("title"), r.g("text"));
			p.img = upload(r, "file");
			return o("code", "1", "msg", "发布成功", "id", p.id);
		});
		on("posts-add_posts", r -> {
			User u = auth(r, "userid");
			Post p = post(r.g("id"));
			if (!full(u)) return o("code", "21", "msg", "请先完善个人资料");
			if (r.g("text").isBlank() && r.files.isEmpty()) return o("code", "2", "msg", "内容不能为空");
			Floor f = floor(u, r.g("text"), p);
			f.img = upload(r, "file");
			f.touid = r.g("touserid");
			f.order = p.fl.size() + 1;
			p.fl.add(f);
			note(p.uid, u, "5", "", f.id);
			if (!f.touid.equals(p.uid)) note(f.touid, u, "6", "", f.id);
			return o("code", "1", "msg", "回复成功", "id", f.id, "orderNum", "" + f.order);
		});
		on("posts-add_replay_posts", r -> {
			User u = byToken(r.g("token"));
			if (u == null) throw expired();
			Floor t = floors.containsKey(r.g("id")) ? floors.get(r.g("id")) : floors.get(r.g("userid"));
			if (t == null) return o("code", "2", "msg", "楼层不存在");
			if (!full(u)) return o("code", "21", "msg", "请先完善个人资料");
			if (r.g("text").isBlank()) return o("code", "3", "msg", "内容不能为空");
			Floor s = floor(u, r.g("text"), t.post);
			s.touid = r.g("touserid");
			t.sons.add(s);
			note(users.containsKey(s.touid) ? s.touid : t.uid, u, "6", "", t.id);
			return o("code", "1", "msg", "回复成功", "id", s.id);
		});
		gb("event-add", r -> {
			User u = auth(r, "from");
			Floor f = floors.get(r.g("to"));
			Post p = posts.get(r.g("to"));
			if ("4".equals(r.g("type")) || f == null) {
				if (p == null) return o("code", "2", "msg", "内容不存在");
				if (p.likes.containsKey(u.uid)) return o("code", "3", "msg", "已经赞过了");
				p.likes.put(u.uid, now());
				note(p.uid, u, "4", "", p.id);
				return o("code", "1", "count", "" + p.likes.size());
			}
			if (!f.likes.add(u.uid)) return o("code", "3", "msg", "已经赞过了");
			note(f.uid, u, "7", "", f.id);
			return o("code", "1", "count", "" + f.likes.size());
		});
		gb("event-add_report", r -> {
			User u = auth(r, "from");
			String to = r.g("to");
			if ("3".equals(r.g("appid"))) {
				Post p = posts.get(to);
				if (p == null) return o("code", "2", "msg", "帖子不存在");
				return p.lovers.add(u.uid) ? o("code", "1", "msg", "收藏成功") : o("code", "3", "msg", "已经收藏过了");
			}
			if (!posts.containsKey(to) && !floors.containsKey(to)) return o("code", "2", "msg", "内容不存在");
			return reports.add(u.uid + "/" + to) ? o("code", "1", "msg", "举报成功") : o("code", "3", "msg", "已经举报过了");
		});
		gb("event-stop_report", r -> {
			User u = auth(r, "from");
			Post p = posts.get(r.g("to"));
			return p != null && p.lovers.remove(u.uid) ? o("code", "1", "msg", "已取消收藏") : o("code", "2", "msg", "没有收藏这个帖子");
		});

		gb("posts-theme_list", r -> { // a theme per poster (id = user id, title = name), latest poster first
			List<Post> l = new ArrayList<>(posts.values());
			l.sort((x, y) -> Long.compare(y.time, x.time));
			Map<String, Object> m = new LinkedHashMap<>();
			for (Post p : l) m.putIfAbsent(p.uid, o("id", p.uid, "title", users.get(p.uid).nick));
			return o("code", "1", "list", new ArrayList<>(m.values()));
		});
		gb("posts-floor_detail", r -> {
			Floor f = floors.get(r.g("id"));
			if (f == null || f.order == 0) return o("code", "2", "msg", "该楼层已删除", "list", List.of());
			Map<String, Object> m = floorJson(f);
			m.put("orderNum", "" + (f.order - 1)); // the floor screen shows orderNum + 1
			return o("code", "1", "list", List.of(m));
		});
		gb("posts-son_reply_list", r -> {
			Floor f = floors.get(r.g("id"));
			if (f == null) return o("code", "2", "msg", "该楼层已删除", "page_count", "0", "list", List.of());
			return paged(f.sons, r, "pageSize", s -> { User u = users.get(s.uid); return o("id", s.id, "userid", s.uid, "nickname", u.nick, "text", s.text, "time", "" + s.time); });
		});

		// --- messages and notices: what one user sends, likes or replies reaches the other
		gb("msg-add_message", r -> {
			User u = auth(r, "fromUser");
			User to = users.get(r.g("toUser"));
			if (to == null) return o("code", "2", "msg", "用户不存在");
			if (r.g("message").isBlank()) return o("code", "3", "msg", "内容不能为空");
			if (to.blocked.contains(u.uid)) return o("code", "0", "msg", "对方已屏蔽你的消息");
			Msg m = new Msg();
			m.from = u.uid;
			m.to = to.uid;
			m.text = r.g("message");
			m.time = now();
			msgs.add(m);
			return o("code", "1", "msg", "发送成功");
		});
		gb("msg-chat msg-chat_list", r -> { // chat_list: the whole conversation, oldest first; chat: only what is unread from the other
			User u = auth(r, "toUser");
			String other = r.g("fromUser");
			boolean all = r.path.equals("msg-chat_list");
			List<Object> l = new ArrayList<>();
			for (Msg m : msgs) {
				boolean in = m.from.equals(other) && m.to.equals(u.uid);
				if (!sees(m, u.uid) || !(in ? all || !m.read : all && m.to.equals(other))) continue;
				l.add(chatJson(m));
				if (in) m.read = true;
			}
			return o("code", "1", "interval", "1", "list", l);
		});
		gb("msg-message_list msg-information_list", r -> { // information_list: one 小纸条 row for all conversations
			User u = auth(r, "toUser");
			Map<String, Msg> last = new LinkedHashMap<>();
			for (Msg m : msgs) if (sees(m, u.uid)) { String other = m.to.equals(u.uid) ? m.from : m.to; last.remove(other); last.put(other, m); }
			List<Object> l = new ArrayList<>();
			List<String> ids = new ArrayList<>(last.keySet());
			Collections.reverse(ids);
			if (r.path.equals("msg-information_list")) {
				if (!ids.isEmpty()) l.add(o("appid", "2", "userid", "", "nickname", "小纸条", "logo", "", "sex", "", "message", last.get(ids.get(0)).text, "count", "" + unread(u, null), "v", "0"));
				return o("code", "1", "list", l);
			}
			for (String id : ids) {
				User f = users.get(id);
				l.add(o("count", "" + unread(u, id), "logo", logo(f), "nickname", f.nick, "sex", f.sex, "userid", id, "message", last.get(id).text, "v", mark(f)));
			}
			return o("code", "1", "list", l);
		});
		gb("msg-delete_information", r -> { // hides the conversation with fromUser (all when empty) for this user only
			User u = auth(r, "toUser");
			String other = r.g("fromUser");
			for (Msg m : msgs) if (sees(m, u.uid) && (other.isEmpty() || m.from.equals(other) || m.to.equals(other))) { m.hidden.add(u.uid); if (m.to.equals(u.uid)) m.read = true; }
			return o("code", "1", "msg", "删除成功");
		});
		gb("msg-shield_user", r -> {
			User u = auth(r, "toUser");
			if (!users.containsKey(r.g("fromUser")) || r.g("fromUser").equals(u.uid)) return o("code", "2", "msg", "用户不存在");
			u.blocked.add(r.g("fromUser"));
			return o("code", "1", "msg", "已屏蔽");
		});
		gb("msg-is_have_sms", r -> {
			User u = auth(r, "toUser");
			int n = 0;
			for (Note x : notes) if (x.to.equals(u.uid) && !x.read) n++;
			return o("code", "1", "count", "" + unread(u, null), "notice_count", "" + n);
		});
		gb("msg-notify_list", r -> { // newest first; listing marks them read
			User u = auth(r, "toUser");
			List<Note> l = new ArrayList<>();
			for (Note x : notes) if (x.to.equals(u.uid)) { l.add(0, x); x.read = true; }
			return paged(l, r, "pageSize", x -> { User f = users.get(x.from); return o("id", x.id, "app_id", "238".contains(x.type) ? "1" : "2", "type", x.type,
					"userid", f.uid, "name", f.nick, "logo", logo(f), "v", mark(f), "bookid", x.bookid, "postid", x.postid); });
		});
		gb("msg-delete_notify", r -> {
			User u = auth(r, "toUser");
			return notes.removeIf(x -> x.to.equals(u.uid) && x.id.equals(r.g("id"))) ? o("code", "1") : o("code", "2", "msg", "通知不存在");
		});

		// --- web pages (WebView)
		on("book-android_sub_book", r -> {
			User u = users.get(r.g("uid"));
			Chap c = chaps.get(r.g("textid"));
			if (u == null || !tokOk(u.uid, r.g("token"))) return page(r, "订阅章节", "<p>登录状态已过期，请重新登录</p>" + bridge("4000", "登录状态已过期，请重新登录"));
			if (c == null) return page(r, "订阅章节", "<p>章节不存在</p>" + bridge("3", "章节不存在"));
			// the page's own confirm link: subscribe first, so the page shows the balance after it, then report the result to the app
			Map<?, ?> m = "1".equals(r.g("confirm")) && !readable(u, c) ? (Map<?, ?>) subscribe(u, c) : null;
			String s = "<p>《" + esc(c.b.title) + "》" + esc(c.title) + "</p><p>价格：" + c.price + "点券，余额：" + u.coins + "点券</p>";
			if (m != null) return page(r, "订阅章节", s + "<p>" + esc("" + m.get("info")) + "</p>" + bridge("" + m.get("code"), "" + m.get("info")));
			if (readable(u, c)) return page(r, "订阅章节", s + "<p>已订阅，可以直接阅读</p>" + bridge("1", "已订阅"));
			if (u.coins < c.price) return page(r, "订阅章节", s + "<p>余额不足，<a id=\"recharge\" href=\"javascript:obdelia.recharge()\">去充值</a></p>");
			return page(r, "订阅章节", s + "<p><a id=\"sub\" href=\"?uid=" + u.uid + "&amp;textid=" + c.id + "&amp;token=" + esc(r.g("token")) + "&amp;night=" + esc(r.g("night"))
					+ "&amp;confirm=1\">确认订阅</a></p>");
		});
		on("store-index", r -> { // the book city; type picks a category when it names one; links call the app's bridge window.obdelia
			List<Book> l = new ArrayList<>(books.values());
			if (l.stream().anyMatch(b -> b.sort.equals(r.g("type")))) l.removeIf(b -> !b.sort.equals(r.g("type")));
			l.sort((a, b) -> b.views - a.views);
			StringBuilder s = new StringBuilder("<ul>");
			for (Book b : l) {
				StringBuilder open = new StringBuilder("obdelia.openBook("), read = new StringBuilder("obdelia.readBook(");
				js(open, b.id); open.append(','); js(open, b.cover); js(read, b.id); read.append(",\"\","); js(read, b.title);
				s.append("<li><img src=\"").append(esc(b.cover)).append("\"><a class=\"book\" href=\"#\" onclick=\"").append(esc(open + ");return false;")).append("\">《")
						.append(esc(b.title)).append("》</a> ").append(esc(b.author())).append(" · ").append(esc(b.sort)).append("<p>").append(esc(b.desc))
						.append("</p><a class=\"read\" href=\"#\" onclick=\"").append(esc(read + ");return false;")).append("\">开始阅读</a></li>");
			}
			return page(r, "书城", s.append("</ul><p><a id=\"recharge\" href=\"#\" onclick=\"obdelia.recharge();return false;\">充值</a></p>").toString());
		});
		on("user-sign_in", r -> { // daily sign-in: once a day, 1 书券
			User u = users.get(r.g("userid"));
			if (u == null || !tokOk(u.uid, r.g("token"))) return page(r, "每日签到", "<p>登录状态已过期，请重新登录</p>");
			String msg = "";
			if ("1".equals(r.g("sign")) && u.flags.putIfAbsent("sign" + today(), 1) == null) {
				u.flags.merge("signdays", 1, Integer::sum);
				u.tickets++;
				ledger(u, "+", "签到获得1书券");
				msg = "<p>签到成功，获得1书券</p>";
			}
			String link = "<p><a id=\"sign\" href=\"?userid=" + u.uid + "&amp;token=" + esc(r.g("token")) + "&amp;night=" + esc(r.g("night")) + "&amp;sign=1\">签到</a></p>";
			return page(r, "每日签到", msg + (u.flags.containsKey("sign" + today()) ? "<p>今天已签到</p>" : link) + "<p>累计签到" + u.flags.getOrDefault("signdays", 0)
					+ "天，书券" + u.tickets + "</p>");
		});
		on("user-baoyue", r -> { // monthly plan: 30 days of every VIP chapter for baoyue_price 点券; reports 1 opened, 3 renewed, 2 failed, 4 balance too low
			User u = users.get(r.g("userid"));
			if (u == null || !tokOk(u.uid, r.g("token"))) return page(r, "包月", "<p>登录状态已过期，请重新登录</p>" + bridge("2", "登录状态已过期，请重新登录"));
			int price = Integer.parseInt(conf.getOrDefault("baoyue_price", "500"));
			boolean on = baoyue(u);
			if ("1".equals(r.g("buy"))) {
				if (u.coins < price) return page(r, "包月", "<p>余额不足，需" + price + "点券，当前余额" + u.coins + "点券</p>" + bridge("4", "余额不足"));
				LocalDate from = on ? LocalDate.parse("" + u.flags.get("baoyue"), DateTimeFormatter.BASIC_ISO_DATE) : LocalDate.now(ZONE);
				u.flags.put("baoyue", Integer.parseInt(from.plusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE)));
				u.coins -= price;
				ledger(u, "-", (on ? "续订" : "开通") + "包月，花费" + price + "点券");
				return page(r, "包月", "<p>" + (on ? "续订" : "开通") + "包月成功</p>" + bridge(on ? "3" : "1", on ? "续订包月成功" : "开通包月成功"));
			}
			String end = on ? "<p>包月有效期至" + LocalDate.parse("" + u.flags.get("baoyue"), DateTimeFormatter.BASIC_ISO_DATE) + "</p>" : "<p>未开通包月</p>";
			return page(r, "包月", end + "<p>包月" + price + "点券/30天，余额" + u.coins + "点券</p><p><a id=\"buy\" href=\"?userid=" + u.uid + "&amp;token="
					+ esc(r.g("token")) + "&amp;night=" + esc(r.g("night")) + "&amp;buy=1\">" + (on ? "续订包月" : "开通包月") + "</a></p>");
		});
		on("channel/getUrl", r -> html("360手机助手", "<p><a href=\"" + esc(conf.getOrDefault("app_url", "")) + "\">下载" + esc(conf.getOrDefault("app_name", "")) + "</a></p>"));
		on("user-user_recharge_detail user-user_expend_detail", r -> {
			User u = byToken(r.g("token"));
			boolean in = r.path.equals("user-user_recharge_detail");
			if (u == null) return html(in ? "充值记录" : "消费记录", "<p>请先登录</p>");
			StringBuilder s = new StringBuilder("<ul>");
			for (String[] e : u.ledger) if (e[0].equals(in ? "+" : "-")) s.append("<li>").append(date(Long.parseLong(e[2]), "yyyy-MM-dd HH:mm")).append(" ").append(esc(e[1])).append("</li>");
			return html(in ? "充值记录" : "消费记录", s.append("</ul><p>余额：").append(u.coins).append("点券</p>").toString());
		});
		on("user-bookcase", r -> {
			User u = byToken(r.g("token"));
			if (u == null) return html("我的订阅", "<p>请先登录</p>");
			StringBuilder s = new StringBuilder("<ul>");
			for (String t : u.bought) s.append("<li>《").append(esc(chaps.get(t).b.title)).append("》").append(esc(chaps.get(t).title)).append("</li>");
			return html("我的订阅", s.append("</ul>").toString());
		});
		on("store-sort_fire_xbox huodong-index", r -> {
			List<Book> l = new ArrayList<>(books.values());
			l.sort((a, b) -> b.views - a.views);
			StringBuilder s = new StringBuilder("<ol>");
			for (Book b : l) s.append("<li><a href=\"http://share.example/book-share_page?articleid=").append(b.id).append("\">《").append(esc(b.title)).append("》</a> ").append(esc(b.author())).append("</li>");
			return html(r.path.equals("huodong-index") ? "热门活动" : "热门排行", s.append("</ol>").toString());
		});
		on("huodong-duihuan", r -> {
			User u = r.g("token").isEmpty() ? users.get(r.g("userid")) : byToken(r.g("token"));
			return html("活动兑换", u == null ? "<p>请先登录</p>" : "<p>" + esc(u.nick) + "，你有" + u.tickets + "书券，" + u.coins + "点券</p>");
		});
		on("book-share_page", r -> {
			Book b = book(r.g("articleid"));
			return html(b.title, "<p><img src=\"" + esc(b.cover) + "\"></p><p>" + esc(b.author()) + " · " + esc(b.sort) + "</p><p>" + esc(b.desc) + "</p>");
		});
		on("posts-user_posts_share", r -> {
			Post p = post(r.g("id"));
			return html(p.title, "<p>" + esc(users.get(p.uid).nick) + "</p><p>" + esc(p.text) + "</p>" + (p.img.isEmpty() ? "" : "<img src=\"" + esc(p.img) + "\">"));
		});
	}

	// ---------------------------------------------------------------- serving

	static void handle(HttpExchange x) {
		try {
			Out out;
			try {
				Req r = new Req(x);
				synchronized (LOCK) { out = dispatch(r); }
				if (LOG) System.out.println("BookServer: " + r.method + " " + x.getRequestHeaders().getFirst("Host") + " /" + r.path + " " + r.p + " -> " + out.status());
			} catch (Exception e) {
				e.printStackTrace();
				out = new Out(500, "application/json; charset=UTF-8", ("{\"code\":\"500\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(UTF8));
			}
			x.getResponseHeaders().set("Content-Type", out.type());
			boolean head = x.getRequestMethod().equals("HEAD");
			x.sendResponseHeaders(out.status(), head || out.body().length == 0 ? -1 : out.body().length);
			if (!head && out.body().length > 0) x.getResponseBody().write(out.body());
		} catch (IOException e) {
			System.err.println("BookServer: " + e);
		} finally {
			x.close();
		}
	}

	static Out dispatch(Req r) throws Exception {
		// Every img/ and images/ path is answered by this process rather than by a CDN. Uploaded
		// files are served from memory, and any other known kind is drawn as a flat coloured
		// picture.
		if (r.path.startsWith("img/") || r.path.startsWith("images/")) return image(r.path);
		Route route = ROUTES.get(r.path);
		Object res;
		if (route == null) return new Out(404, "application/json; charset=UTF-8", ("{\"code\":\"404\",\"msg\":\"unknown path\"}").getBytes(UTF8));
		try { res = route.call(r); } catch (Fail f) { res = f.body; }
		if (res instanceof Out) return (Out) res;
		StringBuilder b = new StringBuilder();
		js(b, res);
		return new Out(200, "application/json; charset=" + (GB.contains(r.path) ? "GBK" : "UTF-8"), b.toString().getBytes(LATIN));
	}

	static void load(Path f) throws IOException {
		Book b = null;
		Chap c = null;
		Post lastPost = null;
		long t0 = 1704067200L; // chapters are dated from 2024-01-01, a week apart per book, a day apart per chapter
		int hour = 0;
		for (String line : Files.readAllLines(f, UTF8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String t = line.substring(0, Math.min(2, line.length()));
			String[] x = line.split("\\|", t.equals("K|") ? 3 : t.equals("R|") || t.equals("P|") ? 4 : -1);
			if (!t.equals("C|") && t.endsWith("|")) c = null;
			switch (t) {
			case "K|": conf.put(x[1], x[2]); break;
			case "U|": {
				User u = new User();
				u.uid = x[1]; u.username = x[2]; u.nick = x[3]; u.sex = x[4]; u.sign = x[5];
				users.put(u.uid, u);
				break;
			}
			case "B|":
				b = new Book();
				b.id = x[1]; b.title = x[2]; b.authorId = x[3]; b.sort = x[4]; b.finish = Integer.parseInt(x[5]); b.cover = x[6]; b.desc = x[7];
				books.put(b.id, b);
				break;
			case "C|":
				c = new Chap();
				c.id = x[1]; c.title = x[2]; c.vip = x[3].equals("1"); c.price = Integer.parseInt(x[4]); c.b = b;
				c.order = b.ch.size() + 1;
				c.time = t0 + (books.size() * 7 + c.order) * 86400L;
				b.ch.add(c);
				chaps.put(c.id, c);
				break;
			case "R|": comment(x[1], x[2], x[3], null).time = now() - 3600L * ++hour; break;
			case "P|": (lastPost = post(x[1], x[2], x[3])).time = now() - 3600L * ++hour; break;
			case "I|": for (String n : x[1].split(",")) lastPost.pics.add(CDN + "pic/" + n + ".png"); break;
			default:
				if (c == null) throw new IOException(f + ": text outside a chapter: " + line);
				c.text += (c.text.isEmpty() ? "" : "\n") + "\u3000\u3000" + line.trim();
				c.words = c.text.replaceAll("[\\s\u3000]", "").length();
			}
		}
	}

	/** Makes the server key (SAN: every host in stubs/hosts) and a trust store holding its certificate, when missing. */
	static void keys() throws Exception {
		if (Files.exists(Paths.get(KEYS)) && Files.exists(Paths.get(TRUST))) return;
		Files.createDirectories(Paths.get("target"));
		Files.deleteIfExists(Paths.get(KEYS));
		Files.deleteIfExists(Paths.get(TRUST));
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < f.length; i++) san.append(",dns:").append(f[i]);
		}
		String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), cer = "target/stubs-server.cer";
		run(kt, "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=app.bookapi.example, O=stand-in",
				"-ext", san.toString(), "-keystore", KEYS, "-storepass", PASS, "-keypass", PASS);
		run(kt, "-exportcert", "-rfc", "-alias", "stubs", "-keystore", KEYS, "-storepass", PASS, "-file", cer);
		run(kt, "-importcert", "-noprompt", "-alias", "stubs", "-file", cer, "-keystore", TRUST, "-storepass", PASS);
	}

	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) throw new IOException(cmd[1] + " failed: " + out);
	}

	static HttpServer listen(int port, boolean tls) {
		try {
			InetSocketAddress a = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
			return tls ? HttpsServer.create(a, 64) : HttpServer.create(a, 64);
		} catch (IOException e) {
			System.err.println("BookServer: cannot listen on 127.0.0.1:" + port + " (" + e.getMessage() + ")");
			System.exit(2);
			return null;
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		try { keys(); } catch (Exception e) { System.err.println("BookServer: cannot make the TLS key stores: " + e.getMessage()); System.exit(3); }
		if (args.length > 0 && args[0].equals("--keys")) return;
		load(Paths.get(args.length > 0 ? args[0] : "stubs/server/books.txt"));
		routes();
		int hp = Integer.getInteger("stub.http", 80), sp = Integer.getInteger("stub.https", 443);
		HttpServer http = listen(hp, false);
		HttpsServer https = (HttpsServer) listen(sp, true);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(KEYS), PASS.toCharArray()), PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", BookServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> { System.out.println("BookServer: parent process ended, stopping"); System.exit(0); }));
		System.out.println("BookServer: http://127.0.0.1:" + hp + " and https://127.0.0.1:" + sp + ", " + books.size() + " books, " + chaps.size() + " chapters");
	}
}
