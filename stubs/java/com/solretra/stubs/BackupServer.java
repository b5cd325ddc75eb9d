/*
 * Stand-in for the app's backup and account server (../shared/server.md), for local runs and tests:
 * activation, accounts, sessions, phone keys, backups per user and type, deletions, statistics,
 * feedback and the update, message and app-list replies, all kept in memory. A raw ServerSocket
 * HTTP/1.1 loop on 127.0.0.1, one thread per connection, so that response header names keep the
 * case the client reads (Return-Code, Data-Count). Every API reply is HTTP 200 with a numeric
 * Return-Code. Run alone: java com.solretra.stubs.BackupServer [port] (0 = a free port).
 */
package com.solretra.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackupServer {

	/** The number the client texts "CB:<username>" to for phone verification. */
	public static final String SMS_NUMBER = "10690000";
	/** Key requests a user may make before a verification succeeds; more get 411. */
	public static final int KEY_LIMIT = 5;
	private static final String BOUNDARY_END = "\r\n-----------7d4a6d158c9--";
	// Index i is one backup type: its name, upload path, restore path, record marker and the
	// count key of the login and userinfo replies.
	private static final String[] TYPES = {"contact", "sms", "calls", "calendar", "bookmark"};
	private static final String[] BAK = {"/bakcardsp.php", "/bakmsg.php", "/bakcall.php", "/bakcal.php", "/bakcoll.php"};
	private static final String[] SYNC = {"/synccard.php", "/syncmsg.php", "/synccall.php", "/synccal.php", "/synccoll.php"};
	private static final String[] MARKS = {"VCARD", "VMSG", "VCALL", "VEVENT", "VBKM"};
	private static final String[] COUNT_KEYS = {"contact", "sms", "call", "calendar", "collect"};

	public static class User {
		public String name, password, mobile, email = "";
		public int estate, mstate;
	}

	public record Deletion(String user, String yyType, byte[] data) {}

	public record StatUpload(String devid, String lines) {}

	private final int port;
	private ServerSocket socket;
	private Thread acceptor;
	private final SecureRandom random = new SecureRandom();
	private int nextDevid = 100001;
	private final Map<String, Map<String, Object>> devices = new HashMap<>();
	private final Map<String, List<String>> softlists = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> keys = new HashMap<>();
	private final Map<String, Integer> keyRequests = new HashMap<>();
	private final List<String[]> reminders = new ArrayList<>();
	private final Map<String, byte[]> backups = new HashMap<>();
	private final List<Deletion> deletions = new ArrayList<>();
	private final List<Map<String, String>> statQueries = new ArrayList<>();
	private final List<StatUpload> statUploads = new ArrayList<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private String updateReply, softlistReply, popularizeReply;

	public BackupServer(int port) {
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		BackupServer server = new BackupServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		server.start();
		System.out.println(server.getPort());
		server.acceptor.join();
	}

	public void start() throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					Thread t = new Thread(() -> serve(s));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "BackupServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		socket.close();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	// ---- state for tests ----

	public synchronized User user(String name) {
		return users.get(name);
	}

	/** Creates a user as registration does: username = mobile, phone bound (mstate 1), no mail. */
	public synchronized User addUser(String mobile, String password) {
		User u = new User();
		u.name = u.mobile = mobile;
		u.password = password;
		u.mstate = 1;
		users.put(mobile, u);
		return u;
	}

	/** The activation fields a device sent, or null for an unknown devid. */
	public synchronized Map<String, Object> device(String devid) {
		return devices.get(devid);
	}

	public synchronized List<String> softlist(String devid) {
		return softlists.get(devid);
	}

	/** The pending key sent for a new mobile, or null. */
	public synchronized String key(String mobile) {
		for (Map.Entry<String, String> e : keys.entrySet())
			if (e.getKey().endsWith("\n" + mobile))
				return e.getValue();
		return null;
	}

	/** Password reminders sent, each {mode, email or mobile}. */
	public synchronized List<String[]> reminders() {
		return new ArrayList<>(reminders);
	}

	/** The stored backup of a type (contact, sms, calls, calendar, bookmark), or null. */
	public synchronized byte[] backup(String user, String type) {
		return backups.get(user + "/" + type);
	}

	/** Stores a backup as an upload of that type does. */
	public synchronized void putBackup(String user, String type, byte[] data) {
		backups.put(user + "/" + type, data);
	}

	public synchronized int count(String user, String type) {
		int i = Arrays.asList(TYPES).indexOf(type);
		return count(backup(user, type), MARKS[i]);
	}

	public synchronized List<Deletion> deletions() {
		return new ArrayList<>(deletions);
	}

	public synchronized List<Map<String, String>> statQueries() {
		return new ArrayList<>(statQueries);
	}

	public synchronized List<StatUpload> statUploads() {
		return new ArrayList<>(statUploads);
	}

	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The update JSON answered with 1, or null for 201 (no update). */
	public synchronized void setUpdate(String json) {
		updateReply = json;
	}

	/** The recommended-apps JSON answered with 1, or null for 201. */
	public synchronized void setSoftlist(String json) {
		softlistReply = json;
	}

	/** The promotional message JSON answered with 1, or null for 201. */
	public synchronized void setPopularize(String json) {
		popularizeReply = json;
	}

	/** Serves data at http://127.0.0.1:PORT/files/NAME. */
	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	// ---- HTTP ----

	private record Reply(String code, String count, byte[] body) {}

	private void serve(Socket s) {
		try (s) {
			s.setSoTimeout(120000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int b, n = 0; n < 4; head.write(b)) {
				if ((b = in.read()) < 0)
					return;
				n = (b == '\r' || b == '\n') ? n + 1 : 0;
			}
			String[] lines = head.toString(ISO_8859_1).split("\r\n");
			String[] request = lines[0].split(" ");
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0)
					headers.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
			String target = request[1];
			int q = target.indexOf('?');
			Reply r = handle(request[0], q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1), headers, body);
			byte[] out = r == null ? new byte[0] : r.body;
			StringBuilder h = new StringBuilder(r == null ? "HTTP/1.1 404 Not Found\r\n" : "HTTP/1.1 200 OK\r\n");
			if (r != null)
				h.append("Return-Code: ").append(r.code).append("\r\n");
			if (r != null && r.count != null)
				h.append("Data-Count: ").append(r.count).append("\r\n");
			h.append("Content-Type: application/octet-stream\r\nContent-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
			OutputStream os = s.getOutputStream();
			os.write(h.toString().getBytes(ISO_8859_1));
			os.write(out);
			os.flush();
		} catch (IOException | RuntimeException e) {
			// a broken request or connection ends only that connection
		}
	}

	private synchronized Reply handle(String method, String path, String query, Map<String, String> headers, byte[] body) {
		if (path.startsWith("/files/")) {
			byte[] f = files.get(path.substring(7));
			return f == null ? null : new Reply("0", null, f);
		}
		String session = headers.get("session-id");
		int t = Arrays.asList(BAK).indexOf(path);
		if (t >= 0) {
			byte[] data = filePart(body);
			if (!sessions.containsKey(session))
				return reply("100");
			if (data == null)
				return reply("102");
			putBackup(sessions.get(session), TYPES[t], data);
			return new Reply("0", String.valueOf(count(data, MARKS[t])), new byte[0]);
		}
		t = Arrays.asList(SYNC).indexOf(path);
		if (t >= 0) {
			if (!sessions.containsKey(session))
				return reply("100");
			byte[] data = backup(sessions.get(session), TYPES[t]);
			return data == null ? reply("201") : new Reply("2", String.valueOf(count(data, MARKS[t])), data);
		}
		if (path.equals("/syncdel.php"))
			return syncdel(sessions.get(session), headers.get("yy_type"), filePart(body));
		if (path.equals("/userbehavior.php")) {
			if (method.equals("GET")) {
				Map<String, String> m = new LinkedHashMap<>();
				for (String pair : query.split("&")) {
					int e = pair.indexOf('=');
					if (e > 0)
						m.put(pair.substring(0, e), URLDecoder.decode(pair.substring(e + 1), UTF_8));
				}
				statQueries.add(m);
				return reply("0");
			}
			byte[] data = filePart(body);
			if (data == null)
				return reply("102");
			statUploads.add(new StatUpload(headers.get("DEVID"), new String(data, UTF_8)));
			return reply("0");
		}
		Map<String, Object> c;
		try {
			c = command(body);
		} catch (RuntimeException e) {
			c = null;
		}
		if (c == null)
			return reply("102");
		User u = users.get(sessions.get(str(c, "session")));
		switch (path) {
		case "/useractivates.php":
			String devid = String.valueOf(nextDevid++);
			devices.put(devid, c);
			return reply("1", "devid", devid);
		case "/login.php":
			if (!devices.containsKey(str(c, "devid")))
				return reply("414");
			u = find(str(c, "user"));
			if (u == null)
				return reply("405");
			if (!u.password.equals(password(str(c, "pwd"))))
				return reply("406");
			return account(u, true);
		case "/regist_mobile.php":
			String mobile = str(c, "mobile"), pwd = password(str(c, "pwd"));
			if (mobile == null || mobile.isEmpty() || pwd == null)
				return reply("102");
			if (!devices.containsKey(str(c, "devid")))
				return reply("404");
			if (users.containsKey(mobile))
				return reply("402");
			if (find(mobile) != null)
				return reply("410");
			return account(addUser(mobile, pwd), true);
		case "/userinfo.php":
			return u == null ? reply("100") : account(u, false);
		case "/repasswd.php":
			if (u == null)
				return reply("400");
			if (!u.password.equals(password(str(c, "oldpwd"))))
				return reply("406");
			String newpwd = password(str(c, "newpwd"));
			if (newpwd == null)
				return reply("102");
			u.password = newpwd;
			return reply("0");
		case "/getpasswd.php":
			boolean byMail = "0".equals(str(c, "mode"));
			String to = str(c, byMail ? "email" : "mobile");
			for (User v : users.values())
				if (to != null && !to.isEmpty() && to.equalsIgnoreCase(byMail ? v.email : v.mobile)) {
					reminders.add(new String[] {byMail ? "0" : "1", to});
					return reply("0");
				}
			return reply(byMail ? "407" : "408");
		case "/bindmail.php":
			if (u == null)
				return reply("100");
			String email = str(c, "email");
			if (email == null || email.isEmpty())
				return reply("400");
			User owner = find(email);
			if (owner != null && owner != u)
				return reply("409");
			u.email = email;
			u.estate = 1;
			return reply("0");
		case "/mobile_replace.php":
			if (u == null)
				return reply("100");
			String newmobile = str(c, "newmobile");
			if (newmobile == null || newmobile.isEmpty())
				return reply("102");
			User other = find(newmobile);
			if (other != null && other != u)
				return reply("410");
			int n = keyRequests.merge(u.name, 1, Integer::sum);
			if (n > KEY_LIMIT)
				return reply("411");
			keys.put(u.name + "\n" + newmobile, String.format("%04d", random.nextInt(10000)));
			return reply("0");
		case "/mobile_replace_verify.php":
			if (u == null)
				return reply("100");
			String k = keys.get(u.name + "\n" + str(c, "newmobile"));
			if (k == null || !k.equalsIgnoreCase(String.valueOf(str(c, "number")).trim()))
				return reply("412");
			keys.remove(u.name + "\n" + str(c, "newmobile"));
			keyRequests.remove(u.name);
			u.mobile = str(c, "newmobile");
			u.mstate = 2;
			return reply("0");
		case "/update.php":
			return config(updateReply);
		case "/msg.php":
			return config(popularizeReply);
		case "/softlist.php":
			return config(softlistReply);
		case "/suggest.php":
			if (u == null && str(c, "session") != null && !str(c, "session").isEmpty())
				return reply("100");
			Map<String, String> f = new LinkedHashMap<>();
			f.put("user", u == null ? null : u.name);
			for (String key : new String[] {"type", "msg", "mobile", "email", "devid"})
				f.put(key, str(c, key));
			if (f.get("msg") != null)
				f.put("msg", URLDecoder.decode(f.get("msg"), UTF_8));
			feedback.add(f);
			return reply("0");
		case "/upsoftlist.php":
			List<String> apps = new ArrayList<>();
			if (c.get("softlist") instanceof List<?> list)
				for (Object app : list)
					apps.add((String) app);
			softlists.put(str(c, "devid"), apps);
			return reply("0");
		default:
			return null;
		}
	}

	/** Records a deletion and drops the matching records from the stored blob of its type. */
	private Reply syncdel(String user, String yyType, byte[] data) {
		if (user == null)
			return reply("100");
		if (data == null)
			return reply("102");
		deletions.add(new Deletion(user, yyType, data));
		int t = "1".equals(yyType) ? 0 : "2".equals(yyType) ? 4 : "3".equals(yyType) ? 3 : -1;
		byte[] blob = t < 0 ? null : backup(user, TYPES[t]);
		if (blob != null) {
			String s = new String(blob, ISO_8859_1);
			for (String del : records(new String(data, ISO_8859_1), MARKS[t]))
				for (String rec : records(s, MARKS[t]))
					if (norm(rec).equals(norm(del)))
						s = s.replace(rec, "");
			putBackup(user, TYPES[t], s.getBytes(ISO_8859_1));
		}
		return reply("0");
	}

	/** Login, register and userinfo reply: the account and the record counts held for it. */
	private Reply account(User u, boolean newSession) {
		List<String> kv = new ArrayList<>(Arrays.asList("user", u.name, "mobile", u.mobile, "email", u.email,
				"estate", String.valueOf(u.estate), "mstate", String.valueOf(u.mstate), "mobilesend", SMS_NUMBER));
		if (newSession) {
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, u.name);
			kv.addAll(Arrays.asList("session", token, "server", "http://127.0.0.1:" + getPort()));
		}
		for (int i = 0; i < TYPES.length; i++)
			kv.addAll(Arrays.asList(COUNT_KEYS[i], String.valueOf(count(backup(u.name, TYPES[i]), MARKS[i]))));
		return reply("1", kv.toArray(new String[0]));
	}

	private Reply config(String json) {
		return json == null ? reply("201") : new Reply("1", null, json.getBytes(UTF_8));
	}

	/** A user by username, mobile or email. */
	private User find(String name) {
		if (name == null || name.isEmpty())
			return null;
		if (users.containsKey(name))
			return users.get(name);
		for (User u : users.values())
			if (name.equals(u.mobile) || name.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	/** Decodes pwd, oldpwd and newpwd: Base64 of the UTF-8 password. Null when absent or broken. */
	private static String password(String base64) {
		try {
			return base64 == null ? null : new String(Base64.getMimeDecoder().decode(base64), UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** Payload = bytes after the first CRLFCRLF that follows name="yy_file", up to the last closing delimiter. */
	private static byte[] filePart(byte[] body) {
		String s = new String(body, ISO_8859_1);
		// the opening delimiter line is followed by the part's header lines, not by another delimiter
		if (s.startsWith("--", s.indexOf("\r\n") + 2))
			return null;
		int n = s.indexOf("name=\"yy_file\"");
		int a = n < 0 ? -1 : s.indexOf("\r\n\r\n", n);
		int b = s.lastIndexOf(BOUNDARY_END);
		return a < 0 || b < a + 4 ? null : Arrays.copyOfRange(body, a + 4, b);
	}

	private static int count(byte[] data, String mark) {
		return data == null ? 0 : records(new String(data, ISO_8859_1), mark).size();
	}

	/** Each BEGIN:mark ... END:mark block with its line ends. */
	private static List<String> records(String s, String mark) {
		List<String> out = new ArrayList<>();
		for (int i = s.indexOf("BEGIN:" + mark); i >= 0; i = s.indexOf("BEGIN:" + mark, i + 1)) {
			int e = s.indexOf("END:" + mark, i);
			e = e < 0 ? s.length() : e + 4 + mark.length();
			while (e < s.length() && (s.charAt(e) == '\r' || s.charAt(e) == '\n'))
				e++;
			out.add(s.substring(i, e));
		}
		return out;
	}

	private static String norm(String record) {
		return record.replace("\r", "").trim();
	}

	private static String str(Map<String, Object> c, String key) {
		Object v = c.get(key);
		return v instanceof String ? (String) v : null;
	}

	/** The JSON object in the form field command (application/x-www-form-urlencoded, ISO-8859-1). */
	private static Map<String, Object> command(byte[] body) {
		for (String pair : new String(body, ISO_8859_1).split("&"))
			if (pair.startsWith("command="))
				return new Json(URLDecoder.decode(pair.substring(8), ISO_8859_1)).object();
		return null;
	}

	/** A reply with a flat JSON object of strings built from key, value pairs (none: empty body). */
	private static Reply reply(String code, String... kv) {
		if (kv.length == 0)
			return new Reply(code, null, new byte[0]);
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : ",");
			quote(b, kv[i]).append(':');
			if (kv[i + 1] == null)
				b.append("null");
			else
				quote(b, kv[i + 1]);
		}
		return new Reply(code, null, b.append('}').toString().getBytes(UTF_8));
	}

	private static StringBuilder quote(StringBuilder b, String s) {
		b.append('"');
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				b.append('\\').append(ch);
			else if (ch < 0x20)
				b.append(String.format("\\u%04x", (int) ch));
			else
				b.append(ch);
		}
		return b.append('"');
	}

	/** Reads the client's command objects: flat, with string, null, number or boolean values and string arrays. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Map<String, Object> object() {
			Map<String, Object> m = new LinkedHashMap<>();
			expect('{');
			if (peek() == '}')
				return m;
			do {
				String key = string();
				expect(':');
				m.put(key, value());
			} while (more());
			expect('}');
			return m;
		}

		private Object value() {
			char c = peek();
			if (c == '"')
				return string();
			if (c == '[') {
				List<String> list = new ArrayList<>();
				i++;
				if (peek() != ']') {
					do {
						list.add(string());
					} while (more());
				}
				expect(']');
				return list;
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
				i++;
			String word = s.substring(start, i);
			return word.equals("null") ? null : word;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					c = switch (c) {
					case 'b' -> '\b';
					case 'f' -> '\f';
					case 'n' -> '\n';
					case 'r' -> '\r';
					case 't' -> '\t';
					case 'u' -> {
						i += 4;
						yield (char) Integer.parseInt(s.substring(i - 4, i), 16);
					}
					default -> c;
					};
				}
				b.append(c);
			}
			return b.toString();
		}

		private char peek() {
			while (Character.isWhitespace(s.charAt(i)))
				i++;
			return s.charAt(i);
		}

		private boolean more() {
			if (peek() != ',')
				return false;
			i++;
			return true;
		}

		private void expect(char c) {
			if (peek() != c)
				throw new IllegalArgumentException("expected " + c + " at " + i);
			i++;
		}
	}
}
