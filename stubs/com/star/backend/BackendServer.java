/*
 * Stands in for the app's backend (the server behind MyHttpConnection.server_url):
 * a small in-memory HTTP server on the loopback interface. Uploaded files are kept in storeDir.
 * Confirm codes are printed to stdout (there is no SMS here). Push payloads wait in a queue per push client id
 * until the push stand-in fetches them with POST clientAPI/pushPoll.
 */
package com.star.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
	static final int PAGE_SIZE = 10;
	/* UserItem keys: text ones and numeric ones (livingCityID/livingDoID are read by TalkList) */
	static final List<String> STR_KEYS = Arrays.asList("background", "birthName", "cardNo", "clientID", "graduated",
			"livingName", "nickName", "otherLivingName", "phone", "photo", "profession", "realName", "unit", "weibo");
	static final List<String> NUM_KEYS = Arrays.asList("age", "birthCityID", "birthDoID", "birthday", "blood", "car",
			"child", "ddy", "education", "family", "familyNo", "favorite", "height", "house", "latitude", "longitude",
			"marriage", "nationality", "otherAge", "otherChild", "otherEducation", "otherHeight", "otherMarriageHistory",
			"otherMoney", "religion", "sex", "starPlace", "weight", "isVIP", "otherLivingArea", "livingCityID", "livingDoID");
	static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "m4a", "aac", "3gp", "ogg");

	static class User {
		int id;
		String pwd = "";
		String token = "";
		Map<String, String> fields = new HashMap<String, String>();
		List<String> contacts = new ArrayList<String>();
		LinkedHashMap<Integer, Long> favors = new LinkedHashMap<Integer, Long>(); // whom this user favours → when
		int favorCount, zanCount;
	}

	static class Talk {
		int id, userID, bigo;
		String content, imagePath, voicePath;
		long time;
		Set<Integer> zans = new HashSet<Integer>();
	}

	static class Msg {
		int id, from, to, fileType, bigo;
		String content;
		long time;
		boolean received, read;
	}

	static class Part {
		String name, filename;
		byte[] data;
	}

	private final int port;
	private final File storeDir;
	private HttpServer server;
	private ExecutorService pool;
	private final Random random = new Random();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<Integer, Talk> talks = new LinkedHashMap<Integer, Talk>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, List<JSONObject>> pushes = new HashMap<String, List<JSONObject>>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private int nextUser = 1, nextTalk = 1, nextMsg = 1, nextFile = 1, nextPush = 1;
	private String relVersion, relContent, relPath;
	private byte[] relFile;
	private int relIdx = 0;

	public BackendServer(int port, File storeDir) {
		this.port = port;
		this.storeDir = storeDir;
		setRelease("1.0.0", "", "placeholder release".getBytes(StandardCharsets.UTF_8));
	}

	public void start() throws IOException {
		storeDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File store = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("love-store").toFile();
		BackendServer s = new BackendServer(port, store);
		if (args.length > 1 && args[1].length() > 0)
			s.loadSeed(new File(args[1]));
		s.start();
		System.out.println("backend stand-in at " + s.baseUrl() + " (files in " + store + ")");
		Thread.currentThread().join();
	}

	/* ---------------- seeding and inspection ---------------- */

	public synchronized void loadSeed(File json) {
		JSONObject seed;
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; us != null && i < us.size(); i++) {
			JSONObject o = us.getJSONObject(i);
			int id = addUser(o.getString("phone"), o.getString("pwd"), o.getString("nickName"), o.getIntValue("sex"));
			for (String k : o.keySet()) {
				if (k.equals("contacts")) {
					JSONArray cs = o.getJSONArray(k);
					for (int c = 0; c < cs.size(); c++)
						addContact(id, cs.getString(c));
				} else if (!k.equals("phone") && !k.equals("pwd") && !k.equals("nickName") && !k.equals("sex")) {
					setUserField(id, k, o.getString(k));
				}
			}
		}
		JSONArray ts = seed.getJSONArray("talks");
		for (int i = 0; ts != null && i < ts.size(); i++) {
			JSONObject o = ts.getJSONObject(i);
			User u = byPhone(o.getString("phone"));
			if (u != null)
				addTalk(u.id, o.getString("content"), o.getString("imagePath"), o.getString("voicePath"), o.getIntValue("bigo"));
		}
	}

	public synchronized int addUser(String phone, String pwd, String nickName, int sex) {
		User u = new User();
		u.id = nextUser++;
		u.pwd = pwd == null ? "" : pwd;
		u.fields.put("phone", phone);
		u.fields.put("nickName", nickName == null ? "" : nickName);
		u.fields.put("sex", String.valueOf(sex));
		users.put(u.id, u);
		return u.id;
	}

	public synchronized void setUserField(int userID, String field, String value) {
		User u = users.get(userID);
		if (field.equals("pwd"))
			u.pwd = value;
		else
			setField(u, field, value);
	}

	public synchronized void addContact(int userID, String phone) {
		users.get(userID).contacts.add(phone);
	}

	public synchronized int addTalk(int userID, String content, String imagePath, String voicePath, int bigo) {
		Talk t = new Talk();
		t.id = nextTalk++;
		t.userID = userID;
		t.content = content == null ? "" : content;
		t.imagePath = imagePath == null ? "" : imagePath;
		t.voicePath = voicePath == null ? "" : voicePath;
		t.bigo = bigo;
		t.time = System.currentTimeMillis();
		talks.put(t.id, t);
		return t.id;
	}

	/* a message as sendMessage stores it (content = stored path for 2 and 3), pushed to the receiver as type 3 */
	public synchronized int addMessage(int from, int to, int fileType, String content, int bigo) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.from = from;
		m.to = to;
		m.fileType = fileType;
		m.content = content;
		m.bigo = bigo;
		m.time = System.currentTimeMillis();
		msgs.add(m);
		push(users.get(to), 3, from, 0, m.id);
		return m.id;
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized String userField(int userID, String field) {
		User u = users.get(userID);
		if (u == null)
			return null;
		if (field.equals("pwd"))
			return u.pwd;
		return userJson(u, true).getString(field);
	}

	public synchronized String talkField(int talkID, String field) {
		Talk t = talks.get(talkID);
		return t == null ? null : talkJson(t, null).getString(field);
	}

	/* whether the user favours (锁) the other */
	public synchronized boolean favours(int userID, int coupleID) {
		return users.get(userID).favors.containsKey(coupleID);
	}

	/* one field of a stored message as its receiver gets it, null when there is no such message */
	public synchronized String msgField(int msgID, String field) {
		for (Msg m : msgs)
			if (m.id == msgID)
				return msgJson(m, users.get(m.from)).getString(field);
		return null;
	}

	/* one field (coupleID, content) of the newest report the user sent, null when none */
	public synchronized String reportField(int userID, String field) {
		for (int i = reports.size() - 1; i >= 0; i--)
			if (reports.get(i).getIntValue("userID") == userID)
				return reports.get(i).getString(field);
		return null;
	}

	/* calls an endpoint as the holder of the token would (form fields as name, value pairs); returns the JSON answer */
	public String call(String token, String name, String... fields) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", token);
		for (int i = 0; i + 1 < fields.length; i += 2)
			p.put(fields[i], fields[i + 1]);
		JSONObject ans = api(name, p, new ArrayList<Part>());
		return ans == null ? null : ans.toJSONString();
	}

	public synchronized void setRelease(String version, String content, byte[] file) {
		relIdx++;
		relVersion = version;
		relContent = content;
		relPath = "release/zhenzhen_" + version + ".apk";
		relFile = file;
	}

	/* ---------------- HTTP ---------------- */

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> form = new HashMap<String, String>();
			List<Part> files = new ArrayList<Part>();
			parseQuery(ex.getRequestURI().getRawQuery(), form);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.startsWith("multipart/") && bm.find())
				parseMultipart(body, bm.group(1), form, files);
			else if (body.length > 0)
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), form);

			if (path.startsWith("/clientAPI/")) {
				String name = path.substring("/clientAPI/".length());
				if (name.equals("getCropImage")) {
					cropImage(ex, form);
					return;
				}
				JSONObject ans = api(name, form, files);
				if (ans == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					send(ex, 200, "application/json;charset=UTF-8", ans.toJSONString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = storedBytes(path.substring(1));
				if (data == null)
					send(ex, 404, "text/plain", new byte[0]);
				else
					send(ex, 200, contentType(path), data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private static String contentType(String path) {
		String t = URLConnection.guessContentTypeFromName(path);
		return t == null ? "application/octet-stream" : t;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> form) throws IOException {
		if (q == null || q.length() == 0)
			return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			form.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/* multipart/form-data: text parts into form, parts with a filename into files */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, List<Part> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			boolean cut = next < 0;
			if (cut) { // loopj 1.4.4 counts each file part 2 bytes short, so the body may end inside the closing delimiter
				byte[] end = "\r\n--".getBytes(StandardCharsets.ISO_8859_1);
				for (int i = indexOf(body, end, start); i >= 0; i = indexOf(body, end, i + 1))
					next = i + 2;
			}
			int hdrEnd = indexOf(body, blank, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next)
				break;
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.name = attr(headers, "name");
			p.filename = attr(headers, "filename");
			p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			if (p.filename == null)
				form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
			else
				files.add(p);
			pos = cut ? -1 : next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/* ---------------- files ---------------- */

	private synchronized String save(Part p) throws IOException {
		String name = p.filename;
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 || dot == name.length() - 1 ? "bin" : name.substring(dot + 1).toLowerCase();
		String rel = "upload/" + (nextFile++) + "." + ext;
		File f = new File(storeDir, rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), p.data);
		return rel;
	}

	private synchronized byte[] storedBytes(String rel) throws IOException {
		if (rel.equals(relPath))
			return relFile;
		File f = new File(storeDir, rel);
		if (!f.isFile() || !f.getCanonicalPath().startsWith(storeDir.getCanonicalPath() + File.separator))
			return null;
		return Files.readAllBytes(f.toPath());
	}

	/* scales the named stored image to cover w×h and crops the middle */
	private void cropImage(HttpExchange ex, Map<String, String> q) throws IOException {
		String url = q.containsKey("url") ? q.get("url") : "";
		String rel = url;
		if (url.startsWith(baseUrl()))
			rel = url.substring(baseUrl().length());
		else if (url.contains("://"))
			rel = url.substring(url.indexOf('/', url.indexOf("://") + 3) + 1);
		while (rel.startsWith("/"))
			rel = rel.substring(1);
		byte[] data = storedBytes(rel);
		BufferedImage src = data == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(data));
		if (src == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		int w = (int) dbl(q.get("w")), h = (int) dbl(q.get("h"));
		if (w <= 0 || h <= 0) {
			w = src.getWidth();
			h = src.getHeight();
		}
		double s = Math.max(w / (double) src.getWidth(), h / (double) src.getHeight());
		int sw = (int) Math.ceil(src.getWidth() * s), sh = (int) Math.ceil(src.getHeight() * s);
		boolean png = rel.toLowerCase().endsWith(".png");
		BufferedImage out = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, png ? "png" : "jpg", bos);
		send(ex, 200, png ? "image/png" : "image/jpeg", bos.toByteArray());
	}

	/* ---------------- the endpoints ---------------- */

	private synchronized JSONObject api(String name, Map<String, String> p, List<Part> files) throws IOException {
		String phone = str(p.get("phone"));
		switch (name) {
			case "GetConfirmCode": {
				String code = String.valueOf(100000 + random.nextInt(900000));
				codes.put(phone, code);
				System.out.println("GetConfirmCode " + phone + " " + code);
				return status("1");
			}
			case "registerPhone": {
				if (!str(p.get("code")).equals(codes.get(phone)))
					return status("-3");
				if (phone.length() == 0 || byPhone(phone) != null)
					return status("-2");
				User u = users.get(addUser(phone, str(p.get("pwd")), "", 0));
				return login(u, p);
			}
			case "PhoneLogin": {
				User u = byPhone(phone);
				if (u == null || !u.pwd.equals(str(p.get("pwd"))))
					return status("-2");
				return login(u, p);
			}
			case "verifySerial": {
				if (byPhone(phone) == null)
					return status("-4");
				if (!str(p.get("code")).equals(codes.get(phone)))
					return status("-3");
				verified.add(phone);
				return status("1");
			}
			case "setNewPwd": {
				User u = byPhone(phone);
				if (u == null || !verified.remove(phone))
					return status("-2");
				u.pwd = str(p.get("pwd"));
				return status("1");
			}
			case "pushPoll": {
				List<JSONObject> q = pushes.remove(str(p.get("clientId")));
				JSONObject ans = status("1");
				ans.put("pushList", q == null ? new ArrayList<JSONObject>() : q);
				return ans;
			}
		}

		User me = tokens.get(str(p.get("token")));
		if (me == null)
			return status("-7");
		if (str(p.get("clientId")).length() > 0)
			setField(me, "clientID", p.get("clientId"));
		User other = users.get((int) num(p.get("coupleID")));
		int page = Math.max(0, (int) num(p.get("page")));

		switch (name) {
			case "userLogout":
				tokens.remove(me.token);
				me.token = "";
				me.fields.remove("clientID");
				return status("1");
			case "setSex":
				me.fields.put("sex", str(p.get("sex")));
				return status("1");
			case "updateUserInfo": {
				String fld = str(p.get("fldName"));
				if (fld.equals("living") || fld.equals("hometown")
						|| (STR_KEYS.contains(fld) || NUM_KEYS.contains(fld)) && !fld.equals("phone") && !fld.equals("clientID")) {
					setField(me, fld, str(p.get("value")));
					return status("1");
				}
				return status("-2");
			}
			case "getNewVersion": {
				JSONObject ans = status("1");
				ans.put("version", relVersion);
				ans.put("content", relContent);
				ans.put("path", relPath);
				ans.put("idx", relIdx);
				return ans;
			}
			case "getBadgeCountList": {
				JSONObject ans = status("1");
				ans.put("favorCount", me.favorCount);
				ans.put("msgCount", unread(me, null));
				ans.put("zanCount", me.zanCount);
				return ans;
			}
			case "getTalkList":
			case "getTalkListWithUserID": {
				boolean mine = name.equals("getTalkListWithUserID");
				if (mine && other == me)
					me.zanCount = 0;
				List<JSONObject> list = new ArrayList<JSONObject>();
				List<Talk> all = new ArrayList<Talk>(talks.values());
				Collections.reverse(all);
				for (Talk t : all) {
					User a = users.get(t.userID);
					if (mine ? t.userID == (other == null ? -1 : other.id) : otherSex(a, p.get("userSex")))
						list.add(talkJson(t, me));
				}
				return list("talkList", list, page);
			}
			case "insertTalk": {
				List<String> images = new ArrayList<String>();
				String voice = "";
				Collections.sort(files, new java.util.Comparator<Part>() { // image0, image1, … in their numbers' order
					@Override
					public int compare(Part a, Part b) {
						return Long.compare(num(a.name.replaceAll("\\D", "")), num(b.name.replaceAll("\\D", "")));
					}
				});
				for (Part f : files) {
					if (f.data.length == 0)
						continue;
					String fn = f.filename.toLowerCase();
					if (f.name.toLowerCase().contains("voice") || AUDIO.contains(fn.substring(fn.lastIndexOf('.') + 1)))
						voice = save(f);
					else
						images.add(save(f));
				}
				addTalk(me.id, str(p.get("content")), String.join(",", images), voice, (int) num(p.get("bigo")));
				return status("1");
			}
			case "zanTalk": {
				Talk t = talks.get((int) num(p.get("talkID")));
				if (t == null)
					return status("-2");
				if (str(p.get("isZan")).equals("1")) {
					if (t.zans.add(me.id) && t.userID != me.id) {
						users.get(t.userID).zanCount++;
						push(users.get(t.userID), 2, me.id, t.id, 0);
					}
				} else {
					t.zans.remove(me.id);
				}
				return status("1");
			}
			case "delTalk": {
				Talk t = talks.get((int) num(p.get("talkID")));
				if (t == null || t.userID != me.id)
					return status("-2");
				talks.remove(t.id);
				return status("1");
			}
			case "getRandomCoupleList":
			case "getPreciseCoupleList": {
				List<User> cands = new ArrayList<User>();
				for (User u : users.values())
					if (u != me && otherSex(u, p.get("userSex")) && (name.equals("getRandomCoupleList") || suits(me, u)))
						cands.add(u);
				Collections.shuffle(cands, new Random(me.id));
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (User u : cands)
					list.add(coupleJson(u, me));
				return list("coupleList", list, page);
			}
			case "favoriteCouple": {
				if (other == null || other == me)
					return status("-2");
				if (str(p.get("isFavor")).equals("1")) {
					if (!me.favors.containsKey(other.id)) {
						me.favors.put(other.id, System.currentTimeMillis());
						other.favorCount++;
						push(other, 1, me.id, 0, 0);
					}
				} else {
					me.favors.remove(other.id);
				}
				return status("1");
			}
			case "getFavorList": {
				me.favorCount = 0;
				final Map<User, Long> when = new HashMap<User, Long>();
				for (User u : users.values()) {
					if (str(p.get("flag")).equals("1") && u.favors.containsKey(me.id))
						when.put(u, u.favors.get(me.id));
					else if (!str(p.get("flag")).equals("1") && me.favors.containsKey(u.id))
						when.put(u, me.favors.get(u.id));
				}
				List<User> us = new ArrayList<User>(when.keySet());
				Collections.sort(us, new java.util.Comparator<User>() {
					@Override
					public int compare(User a, User b) {
						return Long.compare(when.get(b), when.get(a));
					}
				});
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (User u : us) {
					JSONObject o = new JSONObject();
					o.put("coupleID", u.id);
					o.put("nickName", str(u.fields.get("nickName")));
					o.put("photo", str(u.fields.get("photo")));
					o.put("phone", str(u.fields.get("phone")));
					o.put("isVIP", num(u.fields.get("isVIP")));
					o.put("isFavor", me.favors.containsKey(u.id) ? 1 : 0);
					o.put("friendCount", common(me, u).size());
					list.add(o);
				}
				return list("favorList", list, page);
			}
			case "getCoupleIntroPage": {
				if (other == null)
					return status("-2");
				List<String> images = new ArrayList<String>();
				List<Talk> all = new ArrayList<Talk>(talks.values());
				Collections.reverse(all);
				for (Talk t : all)
					if (t.userID == other.id && t.imagePath.length() > 0)
						images.add(t.imagePath);
				JSONObject ans = status("1");
				ans.put("nickName", str(other.fields.get("nickName")));
				ans.put("photo", str(other.fields.get("photo")));
				ans.put("background", str(other.fields.get("background")));
				ans.put("isVIP", num(other.fields.get("isVIP")));
				ans.put("isFavor", me.favors.containsKey(other.id) ? 1 : 0);
				ans.put("isOnline", other.token.length() > 0 ? 1 : 0);
				ans.put("friendCount", common(me, other).size());
				ans.put("imageList", String.join(",", images));
				ans.put("distance", distance(me, other));
				return ans;
			}
			case "getCoupleInfo": {
				if (other == null)
					return status("-2");
				JSONObject ans = userJson(other, false);
				ans.put("status", "1");
				return ans;
			}
			case "getCommonFriendList": {
				List<JSONObject> list = new ArrayList<JSONObject>();
				if (other != null) {
					for (String ph : common(me, other)) {
						User u = byPhone(ph);
						JSONObject o = new JSONObject();
						o.put("friendName", u == null || str(u.fields.get("nickName")).length() == 0 ? ph : u.fields.get("nickName"));
						o.put("friendPhone", ph);
						list.add(o);
					}
				}
				return list("friendList", list, page);
			}
			case "getFriendByFriend": {
				List<JSONObject> list = new ArrayList<JSONObject>();
				Set<User> seen = new HashSet<User>();
				for (String ph : me.contacts) {
					User friend = byPhone(ph);
					if (friend == null || friend == me)
						continue;
					for (String ph2 : friend.contacts) {
						User u = byPhone(ph2);
						if (u != null && u != me && seen.add(u) && otherSex(u, p.get("sex")))
							list.add(coupleJson(u, me));
					}
				}
				return list("friendList", list, page);
			}
			case "verifyIDCard": {
				String no = str(p.get("cardNo")).trim();
				if (str(p.get("realName")).trim().length() == 0 || !validIdCard(no))
					return status("-2");
				me.fields.put("realName", p.get("realName").trim());
				me.fields.put("cardNo", no.toUpperCase());
				return status("1");
			}
			case "sendFeedback":
			case "jubaoCouple": {
				JSONObject o = new JSONObject();
				o.put("userID", me.id);
				o.put("coupleID", str(p.get("coupleID")));
				o.put("content", str(p.get("content")));
				o.put("time", System.currentTimeMillis());
				(name.equals("sendFeedback") ? feedbacks : reports).add(o);
				return status("1");
			}
			case "getLastMessageList": {
				LinkedHashMap<Integer, Msg> last = new LinkedHashMap<Integer, Msg>();
				for (int i = msgs.size() - 1; i >= 0; i--) {
					Msg m = msgs.get(i);
					int partner = m.from == me.id ? m.to : m.to == me.id ? m.from : -1;
					if (partner >= 0 && !last.containsKey(partner))
						last.put(partner, m);
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Map.Entry<Integer, Msg> e : last.entrySet()) {
					User u = users.get(e.getKey());
					if (u == null || !str(u.fields.get("nickName")).contains(str(p.get("searchKey"))))
						continue;
					JSONObject o = msgJson(e.getValue(), u);
					o.put("noReadCount", unread(me, u));
					list.add(o);
				}
				return list("msgList", list, page);
			}
			case "getNoReceivedMsgList": {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Msg m : msgs) {
					if (other != null && m.from == other.id && m.to == me.id) {
						if (!m.received)
							list.add(msgJson(m, other));
						m.received = m.read = true;
					}
				}
				JSONObject ans = status("1");
				ans.put("msgList", list);
				return ans;
			}
			case "getMsgFromID": {
				for (Msg m : msgs) {
					if (m.id == num(p.get("msgID")) && (m.to == me.id || m.from == me.id) && users.containsKey(m.from)) {
						JSONObject ans = msgJson(m, users.get(m.from));
						ans.put("status", "1");
						m.received |= m.to == me.id;
						return ans;
					}
				}
				return status("-2");
			}
			case "deleteChattingHistory": {
				Iterator<Msg> it = msgs.iterator();
				while (it.hasNext()) {
					Msg m = it.next();
					boolean mineMsg = m.from == me.id || m.to == me.id;
					if (mineMsg && (str(p.get("coupleID")).length() == 0
							|| other != null && (m.from == other.id || m.to == other.id)))
						it.remove();
				}
				return status("1");
			}
			case "sendMessage": {
				if (other == null)
					return status("-2");
				int fileType = (int) num(p.get("fileType"));
				String filePath = "";
				if (fileType == 2 || fileType == 3) {
					Part f = part(files, "file");
					if (f == null)
						return status("-2");
					filePath = save(f);
				}
				JSONObject ans = status("1");
				ans.put("msgID", addMessage(me.id, other.id, fileType, filePath.length() > 0 ? filePath : str(p.get("content")),
						(int) num(p.get("bigo"))));
				ans.put("filePath", filePath);
				return ans;
			}
			case "changeUserPhoto":
			case "changeBackground": {
				Part f = part(files, "file");
				if (f == null)
					return status("-2");
				String path = save(f);
				me.fields.put(name.equals("changeUserPhoto") ? "photo" : "background", path);
				JSONObject ans = status("1");
				ans.put("file", path);
				return ans;
			}
		}
		return null;
	}

	private JSONObject login(User u, Map<String, String> p) {
		tokens.remove(u.token);
		u.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.token, u);
		if (str(p.get("clientId")).length() > 0)
			setField(u, "clientID", p.get("clientId"));
		JSONObject ans = userJson(u, true);
		ans.put("status", "1");
		return ans;
	}

	/* ---------------- helpers ---------------- */

	private void setField(User u, String name, String value) {
		value = str(value);
		if (name.equals("living") || name.equals("hometown")) {
			boolean living = name.equals("living");
			int b = value.lastIndexOf(','), a = b < 0 ? -1 : value.lastIndexOf(',', b - 1);
			u.fields.put(living ? "livingName" : "birthName", a < 0 ? value : value.substring(0, a));
			u.fields.put(living ? "livingCityID" : "birthCityID", a < 0 ? "0" : value.substring(a + 1, b));
			u.fields.put(living ? "livingDoID" : "birthDoID", a < 0 ? "0" : value.substring(b + 1));
		} else if (name.equals("birthday") && value.indexOf('-') > 0) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				fmt.setLenient(false);
				u.fields.put(name, String.valueOf(fmt.parse(value).getTime()));
			} catch (ParseException e) {
				u.fields.put(name, "0");
			}
		} else if (name.equals("clientID")) {
			for (User o : users.values())
				if (value.equals(o.fields.get("clientID")))
					o.fields.remove("clientID");
			u.fields.put(name, value);
		} else {
			u.fields.put(name, value);
		}
	}

	private JSONObject userJson(User u, boolean withToken) {
		JSONObject o = new JSONObject();
		for (String k : STR_KEYS)
			o.put(k, str(u.fields.get(k)));
		for (String k : NUM_KEYS) {
			if (k.equals("otherMoney"))
				o.put(k, dbl(u.fields.get(k)));
			else
				o.put(k, num(u.fields.get(k)));
		}
		o.put("userID", u.id);
		o.put("Id", u.id);
		o.put("token", withToken ? u.token : "");
		if (!withToken)
			o.put("clientID", "");
		return o;
	}

	private JSONObject coupleJson(User u, User me) {
		JSONObject o = new JSONObject();
		o.put("userID", u.id);
		o.put("nickName", str(u.fields.get("nickName")));
		o.put("photo", str(u.fields.get("photo")));
		o.put("age", num(u.fields.get("age")));
		o.put("isVIP", num(u.fields.get("isVIP")));
		o.put("isFavor", me.favors.containsKey(u.id) ? 1 : 0);
		return o;
	}

	private JSONObject talkJson(Talk t, User me) {
		User a = users.get(t.userID);
		JSONObject o = new JSONObject();
		o.put("talkID", t.id);
		o.put("userID", t.userID);
		o.put("content", t.content);
		o.put("imagePath", t.imagePath);
		o.put("voicePath", t.voicePath);
		o.put("bigo", t.bigo);
		o.put("talkTime", t.time);
		o.put("zanCount", t.zans.size());
		o.put("isZan", me != null && t.zans.contains(me.id) ? 1 : 0);
		o.put("delState", 0);
		o.put("isFavor", me != null && me.favors.containsKey(t.userID) ? 1 : 0);
		o.put("friendCount", me == null || a == null ? 0 : common(me, a).size());
		o.put("distance", me == null || a == null ? "未定" : distance(me, a));
		if (a != null) {
			for (String k : new String[] { "nickName", "photo", "graduated", "livingName" })
				o.put(k, str(a.fields.get(k)));
			for (String k : new String[] { "age", "education", "height", "favorite", "livingCityID", "livingDoID", "isVIP" })
				o.put(k, num(a.fields.get(k)));
			o.put("userSex", num(a.fields.get("sex")));
			o.put("userState", a.token.length() > 0 ? 1 : 0);
		}
		return o;
	}

	/* a message as seen with its partner u (coupleID, nickName, photo are u's) */
	private JSONObject msgJson(Msg m, User u) {
		JSONObject o = new JSONObject();
		o.put("msgID", m.id);
		o.put("coupleID", u.id);
		o.put("content", m.content);
		o.put("fileType", m.fileType);
		o.put("bigo", m.bigo);
		o.put("msgTime", m.time);
		o.put("nickName", str(u.fields.get("nickName")));
		o.put("photo", str(u.fields.get("photo")));
		o.put("isVIP", num(u.fields.get("isVIP")));
		return o;
	}

	private static JSONObject status(String s) {
		JSONObject o = new JSONObject();
		o.put("status", s);
		return o;
	}

	private static JSONObject list(String key, List<JSONObject> all, int page) {
		int from = Math.min(all.size(), page * PAGE_SIZE);
		JSONObject ans = status("1");
		ans.put(key, new ArrayList<JSONObject>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
		return ans;
	}

	private void push(User to, int type, int actor, int talkID, int msgID) {
		String cid = str(to.fields.get("clientID"));
		if (cid.length() == 0)
			return;
		JSONObject payload = new JSONObject();
		payload.put("type", type);
		payload.put("userID", actor);
		payload.put("talkID", talkID);
		payload.put("msgID", msgID);
		JSONObject e = new JSONObject();
		int n = nextPush++;
		e.put("taskid", "task" + n);
		e.put("messageid", "msg" + n);
		e.put("payload", payload.toJSONString());
		if (!pushes.containsKey(cid))
			pushes.put(cid, new ArrayList<JSONObject>());
		pushes.get(cid).add(e);
	}

	private int unread(User me, User from) {
		int n = 0;
		for (Msg m : msgs)
			if (m.to == me.id && !m.read && (from == null || m.from == from.id))
				n++;
		return n;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.fields.get("phone").equals(phone))
				return u;
		return null;
	}

	private static Part part(List<Part> files, String name) {
		for (Part f : files)
			if (f.name.equals(name) && f.data.length > 0)
				return f;
		return null;
	}

	/* contacts both users have */
	private static List<String> common(User a, User b) {
		List<String> list = new ArrayList<String>();
		for (String ph : a.contacts)
			if (b.contacts.contains(ph) && !list.contains(ph))
				list.add(ph);
		return list;
	}

	/* other sex than userSex, when userSex is set */
	private static boolean otherSex(User u, String userSex) {
		long s = num(userSex), us = num(u.fields.get("sex"));
		return s <= 0 || us != 0 && us != s;
	}

	/* the asking user's partner conditions (as PersonInfoActivity offers them), where set */
	private static boolean suits(User me, User u) {
		long age = num(u.fields.get("age")), height = num(u.fields.get("height")), edu = num(u.fields.get("education"));
		long c = num(me.fields.get("otherAge"));
		if (c > 0 && (age <= 0 || age > 20 + 5 * c))
			return false;
		c = num(me.fields.get("otherHeight"));
		if (c > 0 && (height <= 0 || height < 145 + 5 * c))
			return false;
		c = num(me.fields.get("otherEducation"));
		if (c > 0 && edu < c)
			return false;
		if (num(me.fields.get("otherMarriageHistory")) == 1 && num(u.fields.get("marriage")) != 1)
			return false;
		if (num(me.fields.get("otherChild")) == 1 && num(u.fields.get("child")) != 2)
			return false;
		if (num(me.fields.get("otherLivingArea")) == 1 && num(u.fields.get("livingCityID")) != num(me.fields.get("livingCityID")))
			return false;
		return true;
	}

	/* km between the two users' positions (degrees × 1e6), "未定" when one is missing */
	private static String distance(User a, User b) {
		double lat1 = num(a.fields.get("latitude")) / 1e6, lng1 = num(a.fields.get("longitude")) / 1e6;
		double lat2 = num(b.fields.get("latitude")) / 1e6, lng2 = num(b.fields.get("longitude")) / 1e6;
		if (lat1 == 0 && lng1 == 0 || lat2 == 0 && lng2 == 0)
			return "未定";
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return String.format("%.2f", 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
	}

	/* 18-digit resident ID: check digit and a real birth date */
	private static boolean validIdCard(String no) {
		if (!no.matches("\\d{17}[\\dXx]"))
			return false;
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (no.charAt(i) - '0') * w[i];
		if (Character.toUpperCase(no.charAt(17)) != "10X98765432".charAt(sum % 11))
			return false;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
			fmt.setLenient(false);
			long birth = fmt.parse(no.substring(6, 14)).getTime();
			return no.substring(6, 10).compareTo("1900") >= 0 && birth <= System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(str(s).trim());
		} catch (NumberFormatException e) {
			return (long) dbl(s);
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(str(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
