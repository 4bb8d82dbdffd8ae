/*
 * Stand-in for the app's news server and ad server (shared spec api.md, sections A and B): a small
 * loopback HTTP server on the JDK's com.sun.net.httpserver. Every answer is computed from the
 * files in the data folder (system property zytzb.server.data, default stubs/server/data) and the
 * request. "$BASE" in served text becomes "http://" + the request's Host.
 * Run alone: javac -d /tmp/ls stubs/server/src/localserver/LocalServer.java && java -cp /tmp/ls localserver.LocalServer 8080
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
	/** Like counts by articleId, filled from news/likes.json on first use, then kept in memory. */
	static Map<String, Integer> likes;
	/** Ad log counts: "view:{publish}" and "click:{publish}". */
	public static final Map<String, Integer> adLog = new ConcurrentHashMap<String, Integer>();

	static final Pattern COLUMN = Pattern.compile("/newsdata/(?:column|archive)/([^/]+?)(?:/(\\d+))?\\.shtml");
	static final Pattern ARTICLE = Pattern.compile("/newsdata/articles/(.+)/([^/]+)\\.shtml");
	static final Pattern MEDIA = Pattern.compile("/newsdata/media/(.+)/([^/]+)/([^/]+)");
	static final Pattern SHARE = Pattern.compile("/newsdata/share/([^/]+)\\.html");
	static final Pattern SPECIAL = Pattern.compile("/newsdata/special/([^/]+)_hd\\.jpg");
	static final Pattern APP_ICON = Pattern.compile("/newsdata/apps/([^/]+)\\.png");
	static final Pattern CREATIVE = Pattern.compile("/WaiterDistributer/creative/([\\w.-]+)");
	static final Pattern AD_LOG = Pattern.compile("/WaiterDistributer/(\\w+)");

	/**
	 * Starts the server on 127.0.0.1 (port 0 = a free port) on daemon threads.
	 * @return the bound port
	 */
	public static int start(int port) {
		final HttpServer[] server = new HttpServer[1];
		try {
			server[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server[0].createContext("/", LocalServer::handle);
		server[0].setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-server");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = new Thread(() -> server[0].start());
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server[0].getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(port);
		Thread.currentThread().join();
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void route(HttpExchange ex) throws IOException {
		String p = ex.getRequestURI().getPath();
		String raw = ex.getRequestURI().getRawQuery();
		// Query and form body together: the like is the only POST.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = form((raw == null ? "" : raw) + "&" + body);
		Map<String, Object> articles = obj(read("news/articles.json"));
		Map<String, Object> columns = obj(obj(read("news/source.json")).get("columns"));
		String page = p.equals("/newsdata/article.shtml") ? "article-" + q.get("id") + ".html"
				: p.equals("/wishbox/index.html") ? "wishbox.html" : p.startsWith("/pages/") ? p.substring(7) : "";
		Matcher m;
		if (p.equals("/newsdata/source.shtml")) {
			json(ex, write(obj(read("news/source.json"))));
		} else if (p.equals("/newsdata/recommend.shtml")) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : obj(obj(read("news/recommend.json")).get("recommends")).entrySet()) {
				Map<String, Object> r = new LinkedHashMap<String, Object>(obj(e.getValue()));
				Map<String, Object> a = obj(articles.get(r.get("articleId")));
				for (String k : new String[] { "title", "titleB", "source", "specialId", "description", "contentMode",
						"relatedArticles", "recommendTemplate" })
					r.putIfAbsent(k, a.get(k));
				r.put("article", a);
				out.put(e.getKey(), r);
			}
			json(ex, "{\"recommends\":" + write(out) + "}");
		} else if ((m = COLUMN.matcher(p)).matches() && columns.containsKey(m.group(1))) {
			json(ex, page(articles, obj(columns.get(m.group(1))), m.group(2) == null ? 0 : Integer.parseInt(m.group(2))));
		} else if ((m = ARTICLE.matcher(p)).matches() && article(articles, m.group(1), m.group(2)) != null) {
			json(ex, write(articles.get(m.group(2))));
		} else if (p.equals("/newsdata/search.shtml")) {
			json(ex, write(search(articles, q.getOrDefault("keyword", ""))));
		} else if (p.equals("/newsdata/great.shtml") && ex.getRequestMethod().equals("POST")
				&& "up".equals(q.get("act")) && articles.containsKey(q.get("articleId"))) {
			likes().merge(q.get("articleId"), 1, Integer::sum);
			json(ex, "{\"result\":1}");
		} else if (p.equals("/newsdata/greatcount.shtml")) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (String id : q.getOrDefault("articleIds", "").split(","))
				if (!id.isEmpty())
					out.put(id, likes().getOrDefault(id, 0));
			json(ex, write(out));
		} else if ((m = MEDIA.matcher(p)).matches() && article(articles, m.group(1), m.group(2)) != null) {
			file(ex, m.group(3).endsWith(".mp4") ? new File(data(), "news/clip.mp4") : placeholder(m.group(2) + "/" + m.group(3)));
		} else if ((m = SHARE.matcher(p)).matches() && articles.containsKey(m.group(1))) {
			Map<String, Object> a = obj(articles.get(m.group(1)));
			html(ex, "<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h1>"
					+ a.get("title") + "</h1>" + a.get("content") + "</body></html>");
		} else if ((m = SPECIAL.matcher(p)).matches() && columns.containsKey(m.group(1))) {
			file(ex, placeholder("special/" + m.group(1)));
		} else if ((m = APP_ICON.matcher(p)).matches()
				&& obj(obj(read("news/promotions.json")).get("promotions")).containsKey(m.group(1))) {
			file(ex, placeholder("app/" + m.group(1)));
		} else if (p.equals("/newsdata/app.shtml")) {
			json(ex, write(obj(read("news/promotions.json"))));
		} else if (page.matches("[\\w-]+\\.html") && new File(data(), "pages/" + page).isFile()) {
			file(ex, new File(data(), "pages/" + page));
		} else if (p.equals("/WaiterDistributer/adwaiter1")) {
			// The plan is plain ASCII, sent in one write with Content-Length.
			String plan = new File(data(), "ad/plan.txt").isFile() ? base(ex, read("ad/plan.txt")) : "NULL\n";
			send(ex, 200, "text/plain", plan.getBytes(StandardCharsets.US_ASCII));
		} else if ((m = CREATIVE.matcher(p)).matches() && new File(data(), "ad/creative/" + m.group(1)).isFile()) {
			file(ex, new File(data(), "ad/creative/" + m.group(1)));
		} else if ((m = AD_LOG.matcher(p)).matches() && ("1".equals(q.get("action")) || "2".equals(q.get("action")))) {
			boolean click = "2".equals(q.get("action"));
			adLog.merge((click ? "click:" : "view:") + q.get("publish"), 1, Integer::sum);
			// A click redirects to its target, sent unencoded as the last parameter.
			if (click)
				ex.getResponseHeaders().set("Location", raw.substring(raw.indexOf("click=") + 6));
			send(ex, click ? 302 : 200, "text/plain", (click ? "" : "OK").getBytes(StandardCharsets.US_ASCII));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * One page of a column: its articles (those with this columnId, or, for a topic, this specialId),
	 * newest first, articleCount per page; page 0 is the first screen. Adds the column's categories.
	 */
	static String page(Map<String, Object> articles, Map<String, Object> col, int page) {
		String c = String.valueOf(col.get("columnId"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object o : articles.values())
			if (c.equals(obj(o).get("columnId")) || c.equals(obj(o).get("specialId")))
				list.add(obj(o));
		list.sort(NEWEST);
		int n = col.get("articleCount") == null ? 20 : ((Number) col.get("articleCount")).intValue();
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (int i = page * n; i < Math.min(list.size(), (page + 1) * n); i++) {
			Map<String, Object> a = new LinkedHashMap<String, Object>(list.get(i));
			a.put("position", i);
			out.put((String) a.get("articleId"), a);
		}
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		doc.put("articles", out);
		if (col.get("categories") != null)
			doc.put("categories", col.get("categories"));
		return write(doc);
	}

	/** Articles whose title or text holds the keyword (case ignored), newest first, as Save objects. */
	static Map<String, Object> search(Map<String, Object> articles, String keyword) {
		String k = keyword.trim().toLowerCase();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object o : articles.values()) {
			Map<String, Object> a = obj(o);
			String text = a.get("title") + " " + a.get("titleB") + " " + a.get("content") + " " + a.get("contentB");
			if (!k.isEmpty() && text.replaceAll("<[^>]*>", " ").toLowerCase().contains(k))
				list.add(a);
		}
		list.sort(NEWEST);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map<String, Object> a : list) {
			Map<String, Object> s = new LinkedHashMap<String, Object>(a);
			s.put("isSpecial", a.get("specialId") == null ? 0 : 1);
			s.put("position", out.size());
			out.put((String) a.get("articleId"), s);
		}
		return out;
	}

	static final Comparator<Map<String, Object>> NEWEST = Comparator
			.comparing((Map<String, Object> a) -> Long.parseLong(String.valueOf(a.get("publishTime")))).reversed()
			.thenComparing(a -> String.valueOf(a.get("articleId")));

	/** The article with this id, or null when there is none or it is stored under another path. */
	static Map<String, Object> article(Map<String, Object> articles, String path, String id) {
		Map<String, Object> a = obj(articles.get(id));
		return a != null && path.equals(a.get("path")) ? a : null;
	}

	/** One of the solid-colour images in img/, the same one for the same name. */
	static File placeholder(String name) {
		File[] files = new File(data(), "img").listFiles();
		Arrays.sort(files);
		return files[Math.floorMod(name.hashCode(), files.length)];
	}

	static synchronized Map<String, Integer> likes() throws IOException {
		if (likes == null) {
			likes = new ConcurrentHashMap<String, Integer>();
			for (Map.Entry<String, Object> e : obj(read("news/likes.json")).entrySet())
				likes.put(e.getKey(), ((Number) e.getValue()).intValue());
		}
		return likes;
	}

	static File data() {
		return new File(System.getProperty("zytzb.server.data", "stubs/server/data"));
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Form or query parameters, decoded. */
	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s.split("&"))
			if (!kv.isEmpty()) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static String base(HttpExchange ex, String s) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return s.replace("$BASE", "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()));
	}

	static void json(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", base(ex, s).getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", base(ex, s).getBytes(StandardCharsets.UTF_8));
	}

	/** A data file, typed by its name; pages get $BASE replaced, videos answer Range requests. */
	static void file(HttpExchange ex, File f) throws IOException {
		String n = f.getName();
		if (n.endsWith(".html")) {
			html(ex, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			return;
		}
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
		byte[] b = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			int s = se[0].isEmpty() ? b.length - Integer.parseInt(se[1]) : Integer.parseInt(se[0]);
			int e = se[0].isEmpty() || se[1].isEmpty() ? b.length - 1 : Math.min(Integer.parseInt(se[1]), b.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
			send(ex, 206, type, Arrays.copyOfRange(b, s, e + 1));
		} else {
			send(ex, 200, type, b);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return o instanceof String ? (Map<String, Object>) new Json((String) o).value() : (Map<String, Object>) o;
	}

	/** Compact JSON text of maps, lists, strings, numbers, booleans and null. */
	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				write(b.append(b.charAt(b.length() - 1) == '{' ? "" : ","), e.getKey());
				write(b.append(':'), e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object v : (List<?>) o)
				write(b.append(b.charAt(b.length() - 1) == '[' ? "" : ","), v);
			b.append(']');
		} else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray())
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			b.append('"');
		} else {
			b.append(o);
		}
	}

	/** Minimal JSON reader: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				i++;
				ws();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				if (s.charAt(i) == (c == '{' ? '}' : ']'))
					i++;
				else
					do
						if (c == '{')
							m.put((String) value(), next() == ':' ? value() : null);
						else
							l.add(value());
					while (next() == ',');
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if ("bfnrt".indexOf(c) >= 0) {
							c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
						}
					}
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String t = s.substring(st, i);
			if (t.equals("null") || t.equals("true") || t.equals("false"))
				return t.equals("null") ? null : Boolean.valueOf(t);
			return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}

		/** The next character that is not white space, consumed. */
		char next() {
			ws();
			return s.charAt(i++);
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
