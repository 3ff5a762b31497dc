/*
 * STAND-IN (test scope, not shipped): a small local replacement for the publisher's content
 * server and search server, which can't be had here. It speaks the URL scheme of
 * com.sellanix.LiveURLFormatter and computes every answer from the data folder (stubs/data):
 *
 *   data/publication.properties      the publication, its users, issue ids and attachments
 *   data/attachments/                attachment files (banners, banner settings)
 *   data/issues/<id>/issue.properties an issue: fields, documents (with searchable text), tablet
 *                                    actions, products
 *   data/issues/<id>/...             the issue's files
 *
 * File lookup: the exact name, else the same name with any extension, else (issue files) the
 * name without "@2x" and without the orientation part of "d<doc>-s<seg>-<P|L>...", shortened one
 * "-part" at a time: "d4-s1-L-Thumbnail.jpg" is served by d4-s1-Thumbnail.*, d4-s1.* or d4.*.
 * "<name>.zip" is zipped on the fly from the folder <name> when there is no such file.
 * An issue with "republished_from=N" is listed at version N (its documents no newer) until a
 * download of it has been notified, and at its "version" after that (the store's update badge).
 * canDownloadIssue answers "1" for a free issue (no store_id) and "0" for a paid one: no purchase
 * can be made here.
 *
 * Start: new ContentServer(new File("stubs/data")).start(0) returns the base URL (0 = a free
 * port), stop() ends it; or  java stubs.ContentServer [port] [dataFolder]  prints the URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	static final String TICKET_EXPIRED = "@@~~~~";

	private final File data;
	private HttpServer server;
	private final Map<String, String> tickets = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<String> notifications = Collections.synchronizedList(new ArrayList<String>());

	public ContentServer(File dataFolder) {
		this.data = dataFolder;
	}

	/** Starts on the loopback interface; port 0 takes a free port. Returns the base URL. */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", ("^-1^" + e + "^^").getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
		server.start();
		return getURL();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized String getURL() {
		return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Every notifyDownloadState received, as "pub/issue/state" (state downloaded or deleted). */
	public List<String> getNotifications() {
		synchronized (notifications) {
			return new ArrayList<String>(notifications);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File folder = new File(args.length > 1 ? args[1] : "stubs/data");
		System.out.println(new ContentServer(folder).start(port));
	}

	// ---- requests

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/GMSearchText/")) {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (path.equals("/GMSearchText/search")) {
				sendText(ex, search(body));
			} else {
				sendFile(ex, thumbnail(body));
			}
			return;
		}
		String cmd = path.substring(1);
		switch (cmd) {
			case "logon":
				sendText(ex, logon(q.get("user"), q.get("password")));
				return;
			case "document":
				sendFile(ex, issueFile(q.get("path"), q.get("file")));
				return;
			case "content":
				if ("5".equals(q.get("mode"))) {
					sendFile(ex, attachmentFile(num(q.get("id")), q.get("file")));
				} else {
					sendFile(ex, issueFile("issues/" + num(q.get("id")), q.get("file")));
				}
				return;
			case "productcontent":
				sendFile(ex, issueFile("issues/" + num(q.get("issue")), "products/" + q.get("file")));
				return;
			default:
				break;
		}
		// The remaining calls act for a logged-on user.
		String user = tickets.get(q.get("ticket"));
		if (user == null) {
			sendText(ex, TICKET_EXPIRED);
			return;
		}
		int pub = num(q.get("pub"));
		int issue = q.containsKey("issue") ? num(q.get("issue")) : -1;
		Properties p = publication();
		if (pub != num(p.getProperty("id"))) {
			sendText(ex, "^-1^Unknown publication " + pub + "^^");
			return;
		}
		if (issue != -1 && !ids(p.getProperty("issues")).contains(String.valueOf(issue))) {
			sendText(ex, "-1^Unknown issue " + issue + "^^");
			return;
		}
		switch (cmd) {
			case "issues":
				sendText(ex, publicationText(p, issue, q.containsKey("doc_id") ? q.get("doc_id") : null));
				return;
			case "products":
				sendText(ex, products(issue));
				return;
			case "productpictures":
				sendText(ex, productPictures(issue));
				return;
			case "basket":
				sendText(ex, basket(issue, user));
				return;
			case "candownload":
				sendText(ex, issueProperties(issue).getProperty("store_id", "").isEmpty() ? "1" : "0");
				return;
			case "notify":
				notifications.add(pub + "/" + issue + "/" + q.get("state"));
				sendText(ex, "1");
				return;
			default:
				send(ex, 404, "text/plain", new byte[0]);
		}
	}

	String logon(String user, String password) throws IOException {
		String users = publication().getProperty("users", "");
		for (String pair : users.split(",")) {
			String[] up = pair.split(":", -1);
			if (up.length == 2 && up[0].trim().equals(nz(user)) && up[1].trim().equals(nz(password))) {
				String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, nz(user));
				return ticket;
			}
		}
		return "^-1^Unknown user or wrong password^^";
	}

	// ---- the publication list

	String publicationText(Properties p, int onlyIssue, String onlyDoc) throws IOException {
		StringBuilder sb = new StringBuilder("<pub>");
		tag(sb, "name", p.getProperty("name"));
		tag(sb, "id", p.getProperty("id"));
		tag(sb, "settings", "{\"searchEnabled\":" + p.getProperty("searchEnabled", "false") + "}");
		for (String id : ids(p.getProperty("issues"))) {
			if (onlyIssue == -1 || onlyIssue == num(id)) {
				issueText(sb, num(id), onlyDoc);
			}
		}
		sb.append("<attachments>");
		for (String id : ids(p.getProperty("attachments"))) {
			sb.append("<attachment>");
			tag(sb, "attachment_id", id);
			tag(sb, "version", p.getProperty("attachment." + id + ".version", "1"));
			tag(sb, "filename", p.getProperty("attachment." + id + ".file"));
			tag(sb, "expirable", p.getProperty("attachment." + id + ".expirable", "0"));
			sb.append("</attachment>");
		}
		sb.append("</attachments></pub>");
		return sb.toString();
	}

	void issueText(StringBuilder sb, int id, String onlyDoc) throws IOException {
		Properties p = issueProperties(id);
		String version = p.getProperty("version", "1");
		if (p.containsKey("republished_from") && !notifications.contains(publication().getProperty("id") + "/" + id + "/downloaded")) {
			version = p.getProperty("republished_from");
		}
		String path = "issues/" + id;
		sb.append("<issue>");
		tag(sb, "issue_name", p.getProperty("name"));
		tag(sb, "issue_id", String.valueOf(id));
		tag(sb, "status_id", p.getProperty("status", "1"));
		tag(sb, "issue_number", p.getProperty("number"));
		tag(sb, "issue_volume", p.getProperty("volume"));
		tag(sb, "ua_number", p.getProperty("ua_number", ""));
		tag(sb, "date", p.getProperty("date"));
		tag(sb, "path", path);
		tag(sb, "store_id", p.getProperty("store_id", ""));
		tag(sb, "owned", "0");
		tag(sb, "version", version);
		tag(sb, "reader_version", p.getProperty("reader_version", "1"));
		tag(sb, "size_in_bytes", String.valueOf(folderSize(new File(data, path))));
		tag(sb, "orientation", p.getProperty("orientation", "-1"));
		tag(sb, "expired", "0");
		tag(sb, "metadata", "<![CDATA[" + p.getProperty("metadata", "{}") + "]]>");
		List<String> docs = ids(p.getProperty("documents"));
		for (int i = 0; i < docs.size(); i++) {
			String d = docs.get(i);
			if (onlyDoc != null && !onlyDoc.equals(d)) {
				continue;
			}
			String k = "doc." + d + ".";
			sb.append("<document>");
			tag(sb, "doc_id", d);
			tag(sb, "doc_name", p.getProperty(k + "name"));
			tag(sb, "path", path);
			tag(sb, "num_segments", p.getProperty(k + "segments", "1"));
			tag(sb, "page_number", String.valueOf(i + 1));
			String[] section = p.getProperty(k + "section", "").split(",");
			tag(sb, "section_id", section.length == 5 ? section[0] : "-1");
			tag(sb, "doc_type", p.getProperty(k + "type", "1"));
			// a document is never newer than the issue version listed
			tag(sb, "version", String.valueOf(Math.min(num(p.getProperty(k + "version", "1")), num(version))));
			if (section.length == 5) {
				sb.append("<section>");
				tag(sb, "name", section[1]);
				tag(sb, "r", section[2]);
				tag(sb, "g", section[3]);
				tag(sb, "b", section[4]);
				sb.append("</section>");
			}
			for (String a : ids(p.getProperty(k + "actions"))) {
				actionText(sb, p, a);
			}
			sb.append("</document>");
		}
		sb.append("</issue>");
	}

	void actionText(StringBuilder sb, Properties p, String id) {
		String k = "action." + id + ".";
		sb.append("<tablet_action>");
		tag(sb, "tablet_action_id", id);
		tag(sb, "action_type", p.getProperty(k + "type"));
		tag(sb, "guid", "ta-" + id);
		tag(sb, "name", p.getProperty(k + "name", ""));
		tag(sb, "description", p.getProperty(k + "description", ""));
		tag(sb, "metadata", p.getProperty(k + "metadata", ""));
		tag(sb, "jmetadata", p.getProperty(k + "jmetadata", ""));
		tag(sb, "media_list", p.getProperty(k + "media", ""));
		tag(sb, "analytics_metadata", p.getProperty(k + "analytics", ""));
		// placement.N = segment,P|L,x,y,width,height[,layer name[,metadata]]
		for (int n = 1; p.containsKey(k + "placement." + n); n++) {
			String[] f = p.getProperty(k + "placement." + n).split(",");
			sb.append("<tablet_action_placement>");
			tag(sb, "segment", f[0]);
			tag(sb, "is_landscape", f[1].equals("L") ? "1" : "0");
			tag(sb, "x", f[2]);
			tag(sb, "y", f[3]);
			tag(sb, "width", f[4]);
			tag(sb, "height", f[5]);
			tag(sb, "layer_name", f.length > 6 ? f[6] : "");
			tag(sb, "metadata", f.length > 7 ? f[7] : "");
			sb.append("</tablet_action_placement>");
		}
		sb.append("</tablet_action>");
	}

	// ---- products and basket: "@@" record sets, records split by "|", fields by "^"

	String products(int issue) throws IOException {
		Properties p = issueProperties(issue);
		StringBuilder sb = new StringBuilder("@@");
		for (String id : ids(p.getProperty("products"))) {
			String k = "product." + id + ".";
			if (sb.length() > 2) {
				sb.append('|');
			}
			// record no, product id, parent, picture library, price, needs quantity, tax %, sku,
			// shipping, active, (2 unused), name, description
			sb.append(String.join("^", id, id, "0", id, p.getProperty(k + "price"), p.getProperty(k + "quantity", "1"),
					p.getProperty(k + "tax", "0"), p.getProperty(k + "sku"), p.getProperty(k + "shipping", "0"), "1",
					"0", "0", p.getProperty(k + "name"), p.getProperty(k + "description")));
		}
		return sb.toString();
	}

	String productPictures(int issue) throws IOException {
		Properties p = issueProperties(issue);
		StringBuilder sb = new StringBuilder("@@");
		for (String id : ids(p.getProperty("products"))) {
			String k = "product." + id + ".";
			if (sb.length() > 2) {
				sb.append('|');
			}
			// record no, picture id, library, product id, thumbnail, images split by "?"
			sb.append(String.join("^", id, id, id, id, p.getProperty(k + "thumbnail"), p.getProperty(k + "images", " ")));
		}
		return sb.toString();
	}

	String basket(int issue, String user) throws IOException {
		String customer = "{\"customerID\":\"" + json(user) + "\",\"issueID\":" + issue + ",\"itemList\":[]}";
		String products = "[" + String.join(",", ids(issueProperties(issue).getProperty("products"))) + "]";
		return "@@" + String.join("^", "1", issue + "-" + user.hashCode(), customer, products);
	}

	// ---- search

	String search(String body) throws IOException {
		String word = jsonString(body, "search");
		int onlyIssue = jsonInt(body, "issueID", -1);
		int clip = jsonInt(body, "textClipSize", 100);
		boolean html = body.matches("(?s).*\"htmlText\"\\s*:\\s*true.*");
		Properties pub = publication();
		StringBuilder sb = new StringBuilder("[");
		if (word.trim().length() > 0 && jsonInt(body, "pubID", -1) == num(pub.getProperty("id"))) {
			String needle = word.toLowerCase(Locale.ROOT);
			for (String id : ids(pub.getProperty("issues"))) {
				if (onlyIssue > 0 && onlyIssue != num(id)) {
					continue;
				}
				Properties p = issueProperties(num(id));
				for (String d : ids(p.getProperty("documents"))) {
					String k = "doc." + d + ".";
					String text = p.getProperty(k + "text", "");
					String title = p.getProperty(k + "name", "");
					String keywords = p.getProperty(k + "keywords", "");
					int hits = count(text.toLowerCase(Locale.ROOT), needle);
					boolean inTitle = title.toLowerCase(Locale.ROOT).contains(needle);
					boolean inKeywords = keywords.toLowerCase(Locale.ROOT).contains(needle);
					String description = p.getProperty("name") + ", page " + (ids(p.getProperty("documents")).indexOf(d) + 1);
					if (hits == 0 && !inTitle && !inKeywords) {
						continue;
					}
					int[] size = pngSize(issueFile("issues/" + id, "d" + d + "-s1-P.png"));
					if (sb.length() > 1) {
						sb.append(',');
					}
					sb.append('{');
					field(sb, "ID", id + "-" + d, true);
					field(sb, "issueName", p.getProperty("name"), true);
					field(sb, "issueID", id, true);
					field(sb, "pubID", pub.getProperty("id"), true);
					field(sb, "companyID", String.valueOf(jsonInt(body, "companyID", -1)), true);
					field(sb, "docID", d, true);
					field(sb, "title", title, true);
					field(sb, "description", description, true);
					field(sb, "keywords", keywords, true);
					field(sb, "search", word, true);
					field(sb, "text", clip(text, needle, clip, html), true);
					field(sb, "layer", "", true);
					field(sb, "isLandscape", "2", false);
					field(sb, "segment", "1", false);
					field(sb, "width", String.valueOf(size[0]), false);
					field(sb, "height", String.valueOf(size[1]), false);
					field(sb, "x", "0", false);
					field(sb, "y", "0", false);
					field(sb, "inTitle", String.valueOf(inTitle), false);
					field(sb, "inDescription", String.valueOf(description.toLowerCase(Locale.ROOT).contains(needle)), false);
					field(sb, "inKeywords", String.valueOf(inKeywords), false);
					field(sb, "numTexts", String.valueOf(hits), false);
					field(sb, "rank", String.valueOf(hits + (inTitle ? 10 : 0) + (inKeywords ? 5 : 0)), false);
					sb.setLength(sb.length() - 1);
					sb.append('}');
				}
			}
		}
		return sb.append(']').toString();
	}

	/** The page image the search hit points at (issueID, docID, segment, isLandscape). */
	File thumbnail(String body) {
		String orientation = jsonInt(body, "isLandscape", 0) == 1 ? "L" : "P";
		return issueFile("issues/" + jsonInt(body, "issueID", -1),
				"d" + jsonInt(body, "docID", -1) + "-s" + jsonInt(body, "segment", 1) + "-" + orientation + ".jpg");
	}

	static String clip(String text, String needle, int size, boolean html) {
		int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
		if (at < 0) {
			return text.length() <= size ? text : text.substring(0, size);
		}
		int start = Math.max(0, at - Math.max(0, (size - needle.length()) / 2));
		int end = Math.min(text.length(), Math.max(start + size, at + needle.length()));
		String found = text.substring(at, at + needle.length());
		return text.substring(start, at) + (html ? "<b>" + found + "</b>" : found) + text.substring(at + needle.length(), end);
	}

	// ---- files

	File issueFile(String path, String name) {
		if (path == null || name == null || !path.matches("issues/\\d+")) {
			return null;
		}
		File dir = new File(data, path);
		String rel = name.startsWith("/") ? name.substring(1) : name;
		if (rel.contains("..")) {
			return null;
		}
		File found = lookup(dir, rel);
		if (found != null) {
			return found;
		}
		int slash = rel.lastIndexOf('/');
		String folder = rel.substring(0, slash + 1);
		String stem = stem(rel.substring(slash + 1)).replace("@2x", "");
		Matcher m = Pattern.compile("(d\\d+-s\\d+)-[PL](-.*)?").matcher(stem);
		if (m.matches()) {
			stem = m.group(1) + (m.group(2) == null ? "" : m.group(2));
		}
		while (true) {
			found = lookup(dir, folder + stem);
			if (found != null || stem.lastIndexOf('-') < 0) {
				return found;
			}
			stem = stem.substring(0, stem.lastIndexOf('-'));
		}
	}

	File attachmentFile(int id, String name) throws IOException {
		String file = publication().getProperty("attachment." + id + ".file");
		return file != null && file.equals(name) ? lookup(new File(data, "attachments"), name) : null;
	}

	/** The file itself, a file of the same stem with any extension, or a folder to zip. */
	static File lookup(File dir, String rel) {
		File exact = new File(dir, rel);
		if (exact.isFile() || (exact.isDirectory() && rel.endsWith(".zip"))) {
			return exact;
		}
		if (rel.endsWith(".zip") && new File(dir, stem(rel)).isDirectory()) {
			return new File(dir, stem(rel));
		}
		File parent = exact.getParentFile();
		String stem = stem(exact.getName());
		File[] files = parent.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && stem(f.getName()).equals(stem)) {
					return f;
				}
			}
		}
		return null;
	}

	void sendFile(HttpExchange ex, File f) throws IOException {
		if (f == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else if (f.isDirectory()) {
			send(ex, 200, "application/zip", zip(f));
		} else {
			String type = Files.probeContentType(f.toPath());
			send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
		}
	}

	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			addToZip(zip, folder, "");
		}
		return out.toByteArray();
	}

	static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	// ---- helpers

	Properties publication() throws IOException {
		return load(new File(data, "publication.properties"));
	}

	Properties issueProperties(int id) throws IOException {
		return load(new File(data, "issues/" + id + "/issue.properties"));
	}

	static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	static long folderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? folderSize(f) : f.length();
			}
		}
		return size;
	}

	static int[] pngSize(File f) {
		try (InputStream in = new FileInputStream(f)) {
			byte[] head = new byte[24];
			if (in.read(head) == 24) {
				return new int[] {readInt(head, 16), readInt(head, 20)};
			}
		} catch (Exception e) {
			// not a readable PNG: no size
		}
		return new int[] {0, 0};
	}

	static int readInt(byte[] b, int at) {
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	static List<String> ids(String list) {
		List<String> out = new ArrayList<String>();
		if (list != null) {
			for (String s : list.split(",")) {
				if (s.trim().length() > 0) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}

	static String stem(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	static int count(String text, String needle) {
		int n = 0;
		for (int at = text.indexOf(needle); at >= 0; at = text.indexOf(needle, at + needle.length())) {
			n++;
		}
		return n;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(nz(value)).append("</").append(name).append('>');
	}

	static void field(StringBuilder sb, String name, String value, boolean quoted) {
		sb.append('"').append(name).append("\":");
		sb.append(quoted ? "\"" + json(value) + "\"" : value).append(',');
	}

	static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : nz(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A string member of a flat JSON object (the requests StoreSearch and SearchEntryItem send). */
	static String jsonString(String body, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
		return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
	}

	/** A number member, written bare or as a string. */
	static int jsonInt(String body, String key, int fallback) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?(-?\\d+)").matcher(body);
		return m.find() ? Integer.parseInt(m.group(1)) : fallback;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void sendText(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
