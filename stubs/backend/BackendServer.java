// Stand-in for the app's backend servers (place search, geocode, news, versions and pages, head-unit and www archives, bookmark sync, search history, reservations, device reset, point shop, address coordinates, geofence links) and its licence server, which always refuses: one small HTTP/HTTPS server working on the files in stubs/backend/data.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start: {@code java -cp target/classes backend.BackendServer stubs/backend/data target/backend}
 * (the second folder holds server.p12 and server.pass, made by the build). Listens on 127.0.0.1
 * ports 443 (HTTPS), 80 and 8080 (HTTP) and routes by the Host header. Reads with GET:
 * /app/bookmark/list?mac_addr= and /app/search/history?phone_num= on api.forum-service.example.
 */
public class BackendServer {
	static final String DOWNLOAD = "/authentication/FileDownload/";

	final Properties conf = new Properties();
	/** id, name, category, address, phone, longitude, latitude */
	final List<String[]> places = new ArrayList<>();
	final List<String> areaWords = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<Map<String, String>> bookmarks = new ArrayList<>();
	final List<Map<String, String>> history = new ArrayList<>();
	final Map<String, Map<String, String>> reservations = new LinkedHashMap<>();
	final Map<String, String> pairedMac = new HashMap<>();
	final Map<String, Integer> invocations = new HashMap<>();
	final File data;

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(new File(args[0]));
		server.listen(new File(args[1]));
		System.out.println("backend ready");
	}

	BackendServer(File data) throws IOException {
		this.data = data;
		try (Reader r = Files.newBufferedReader(new File(data, "versions.properties").toPath())) {
			conf.load(r);
		}
		for (String[] p : table("places.tsv")) {
			places.add(p);
			String[] words = p[3].split(" ");
			for (int i = 0; i < words.length - 1; i++) {
				if (!areaWords.contains(words[i])) areaWords.add(words[i]);
			}
		}
		areaWords.sort(Comparator.comparingInt(String::length).reversed());
		int mb = Integer.parseInt(conf.getProperty("archive.mb", "1"));
		for (String key : conf.stringPropertyNames()) {
			if (!key.startsWith("archive.") || key.equals("archive.mb")) continue;
			String[] k = key.split("\\.");
			String ver = conf.getProperty(key);
			byte[] image = new byte[mb * 1024 * 1024];
			new Random((k[1] + k[2] + ver).hashCode()).nextBytes(image);
			Map<String, byte[]> entries = new LinkedHashMap<>();
			entries.put(k[2] + "/version.txt", ver.getBytes(StandardCharsets.UTF_8));
			entries.put(k[2] + "/image.bin", image);
			putArchive(k[1] + "/" + k[2] + "/" + ver + "/" + k[2] + ".zip", entries);
		}
		Map<String, byte[]> www = new LinkedHashMap<>();
		for (File f : new File(data, "www").listFiles()) {
			www.put("www/" + f.getName(), Files.readAllBytes(f.toPath()));
		}
		putArchive("www.zip", www);
	}

	List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(data, name).toPath())) {
			if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
		}
		return rows;
	}

	/** The archive and, beside it, its CRC32 in lower-case hex as UpdateFileStore compares it. */
	void putArchive(String path, Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		CRC32 crc = new CRC32();
		crc.update(bytes.toByteArray());
		files.put(path, bytes.toByteArray());
		files.put(path + ".crc.txt", Long.toHexString(crc.getValue()).getBytes(StandardCharsets.US_ASCII));
	}

	void listen(File keys) throws Exception {
		char[] pass = new String(Files.readAllBytes(new File(keys, "server.pass").toPath()), StandardCharsets.US_ASCII).trim().toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(keys, "server.p12"))) {
			store.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : Arrays.asList(https, HttpServer.create(new InetSocketAddress(loopback, 80), 0),
				HttpServer.create(new InetSocketAddress(loopback, 8080), 0))) {
			s.createContext("/", this::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Map<String, String> body = json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean get = ex.getRequestMethod().equals("GET");
			synchronized (this) {
				route(ex, host, path, q, body, get);
			}
		} catch (IOException e) {
			// the caller hung up early (a size probe reads only the headers)
		} catch (RuntimeException e) {
			// a request the endpoint cannot read (a missing or malformed value)
			send(ex, 400, "{\"Code\":\"400\",\"code\":\"400\",\"Result\":{}}");
		} finally {
			ex.close();
		}
	}

	void route(HttpExchange ex, String host, String path, Map<String, String> q, Map<String, String> b, boolean get) throws IOException {
		switch (host + path) {
		case "lbs.search.example/place_search/search/phone":
			search(ex, q);
			return;
		case "openapi.map.naver.com/api/geocode.php":
			geocode(ex, q.getOrDefault("query", ""));
			return;
		case "auth.forum.example/app/news/list":
			news(ex, q.getOrDefault("category", ""));
			return;
		case "authentication.update-server.example/update/default.aspx":
			line(ex, updateCheck(q.getOrDefault("productInfo", "")));
			return;
		case "update.example/update/searchpage.aspx":
			line(ex, conf.getProperty("searchpage"));
			return;
		case "updates.example/update/version.aspx":
			line(ex, conf.getProperty("app.package") + "/" + conf.getProperty("app.version"));
			return;
		case "authentication.forum-service.example/update/webpage.aspx":
			line(ex, conf.getProperty("webpage"));
			return;
		case "authentication.forum-service.example/update/version_www.aspx":
			// no caller version here: the www content's path, which every app version takes
			line(ex, "www/" + conf.getProperty("www.version"));
			return;
		case "api.forum-service.example/api/update/webpage":
			send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"url\":" + str(conf.getProperty("webpage")) + "}}");
			return;
		case "api.helpdesk.example/api/update/webpage2":
			send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"url\":" + str(conf.getProperty("helppage")) + "}}");
			return;
		case "api.forum-service.example/api/update/phone/ver":
			send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"ver\":" + str(versionPath(b.get("app_ver"), b.get("phone_model"))) + "}}");
			return;
		case "api.forum-service.example/app/bookmark/add":
		case "api.forum-service.example/app/bookmark/modify":
		case "api.forum-service.example/app/bookmark/remove":
			bookmark(ex, path.substring(path.lastIndexOf('/') + 1), b);
			return;
		case "api.forum-service.example/app/bookmark/list":
			send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"list\":" + list(bookmarks, "mac_addr", q.get("mac_addr")) + "}}");
			return;
		case "api.forum-service.example/app/search/history":
			if (get) {
				send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"list\":" + list(history, "phone_num", q.get("phone_num")) + "}}");
			} else {
				history.add(b);
				if (b.get("phone_num") != null && b.get("mac_addr") != null) pairedMac.put(b.get("phone_num"), b.get("mac_addr"));
				send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"count\":" + history.size() + "}}");
			}
			return;
		case "push.mobile-service.example/app_push/reservation":
			reserve(ex, b);
			return;
		case "push.mobile-service.example/app_push/reservation/cancel":
			send(ex, 200, "{\"code\":\"" + (reservations.remove(b.getOrDefault("phone_num", "")) != null ? "200" : "404") + "\"}");
			return;
		case "push.mobile-service.example/app_push/terminate/device":
			terminate(ex, b);
			return;
		case "service.example/push/reservation/get":
			reservationOf(ex, b.getOrDefault("mac_addr", ""));
			return;
		case "api.store.example/point_pay/list":
			shop(ex);
			return;
		case "api.telematics.example/address/coord/get":
			coord(ex, b.getOrDefault("address", ""));
			return;
		case "auth.service.example/authentication/auth.aspx":
		case "auth-server.example/authentication/auth.aspx":
			// licence server: never grants; "err:02" a malformed request, "err:03" no licence
			line(ex, q.getOrDefault("authInfo", "").split("@", -1).length < 2 ? "err:02" : "err:03");
			return;
		case "apis.skplanetx.com/tmap/invokeStatistics":
			// the T map SDK reports each hand-off before it launches T map; counted per category
			invocations.merge(q.get("invokeCate") + "/" + q.get("invokeResult"), 1, Integer::sum);
			send(ex, 200, "text/xml; charset=utf-8", ("<response><result>" + (q.containsKey("invokeCate") ? "success" : "fail")
					+ "</result><count>" + invocations.get(q.get("invokeCate") + "/" + q.get("invokeResult")) + "</count></response>").getBytes(StandardCharsets.UTF_8));
			return;
		case "auth-server.example/authentication/register.aspx":
			// licence server: no CD key is ever registered
			line(ex, "err:404");
			return;
		}
		if (host.equals("update.example") && path.startsWith(DOWNLOAD)) {
			download(ex, path.substring(DOWNLOAD.length()));
		} else if (host.equals("push.mobile-service.example") && path.startsWith("/geo-fence/")) {
			geofence(ex, path.substring("/geo-fence/".length()), q);
		} else if (host.equals("www.helpdesk.example") && get) {
			send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(data, "www/index.html").toPath()));
		} else {
			send(ex, 404, "{\"Code\":\"404\",\"Result\":{}}");
		}
	}

	// ---------------------------------------------------------------- places

	/** Area words (whole address words, or a token's leading area word) narrow the address; the other words must be in the name or category. */
	List<String[]> match(String keyword, boolean byAddress) {
		List<String> area = new ArrayList<>();
		List<String> words = new ArrayList<>();
		for (String token : keyword.trim().split("\\s+")) {
			if (token.isEmpty() || token.equals("전국")) continue;
			String a = null;
			for (String w : areaWords) {
				if (token.startsWith(w)) {
					a = w;
					break;
				}
			}
			if (a != null && !byAddress) {
				area.add(a);
				if (token.length() > a.length()) words.add(token.substring(a.length()));
			} else {
				words.add(token);
			}
		}
		List<String[]> found = new ArrayList<>();
		next:
		for (String[] p : places) {
			List<String> addr = Arrays.asList(p[3].split(" "));
			for (String a : area) if (!addr.contains(a)) continue next;
			for (String w : words) {
				if (byAddress ? !p[3].contains(w) : !(p[1].contains(w) || p[2].contains(w))) continue next;
			}
			found.add(p);
		}
		return found;
	}

	void search(HttpExchange ex, Map<String, String> q) throws IOException {
		List<String[]> found = match(q.getOrDefault("searchKeyword", ""), false);
		if (q.containsKey("centerLon") && q.containsKey("centerLat")) {
			double lon = Double.parseDouble(q.get("centerLon"));
			double lat = Double.parseDouble(q.get("centerLat"));
			found.sort(Comparator.comparingDouble(p -> Math.hypot(Double.parseDouble(p[5]) - lon, Double.parseDouble(p[6]) - lat)));
		}
		int start = Integer.parseInt(q.getOrDefault("start", "1"));
		int count = Integer.parseInt(q.getOrDefault("count", "10"));
		List<String[]> page = found.subList(Math.min(found.size(), Math.max(0, start - 1)), Math.min(found.size(), Math.max(0, start - 1) + count));
		StringBuilder items = new StringBuilder();
		for (String[] p : page) {
			items.append(items.length() == 0 ? "" : ",").append("{\"title\":").append(str(p[1])).append(",\"telephone\":").append(str(p[4]))
					.append(",\"address\":").append(str(p[3])).append(",\"longitude\":").append(str(p[5]))
					.append(",\"latitude\":").append(str(p[6])).append(",\"memo\":").append(str(p[2])).append('}');
		}
		send(ex, 200, "{\"count\":" + page.size() + ",\"items\":[" + items + "]}");
	}

	void geocode(HttpExchange ex, String query) throws IOException {
		Map<String, String[]> byAddress = new LinkedHashMap<>();
		for (String[] p : query.trim().isEmpty() ? new ArrayList<String[]>() : match(query, true)) byAddress.putIfAbsent(p[3], p);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><geocode><userquery>").append(xml(query))
				.append("</userquery><total>").append(byAddress.size()).append("</total>");
		for (String[] p : byAddress.values()) {
			xml.append("<item><point><x>").append(p[5]).append("</x><y>").append(p[6]).append("</y></point><address>")
					.append(xml(p[3])).append("</address></item>");
		}
		send(ex, 200, "text/xml; charset=utf-8", xml.append("</geocode>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The place at the address, or the middle of the places in the named area. */
	void coord(HttpExchange ex, String address) throws IOException {
		String a = address.replace(" ", "");
		for (String[] p : places) {
			String pa = p[3].replace(" ", "");
			if (!a.isEmpty() && (a.contains(pa) || pa.contains(a) && Character.isDigit(a.charAt(a.length() - 1)))) {
				send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"lon\":" + str(p[5]) + ",\"lat\":" + str(p[6]) + "}}");
				return;
			}
		}
		List<String[]> area = new ArrayList<>();
		String words = "";
		for (String w : address.split("\\s+")) if (areaWords.contains(w)) words += w + " ";
		if (!words.isEmpty()) area = match(words, false);
		if (area.isEmpty()) {
			send(ex, 200, "{\"Code\":\"404\",\"Result\":{}}");
			return;
		}
		double lon = 0, lat = 0;
		for (String[] p : area) {
			lon += Double.parseDouble(p[5]) / area.size();
			lat += Double.parseDouble(p[6]) / area.size();
		}
		send(ex, 200, String.format("{\"Code\":\"200\",\"Result\":{\"lon\":\"%.5f\",\"lat\":\"%.5f\"}}", lon, lat));
	}

	/** A geofence alert on a place, in the line SMSGeoMsgReceiver cuts up; the text in the server's control codes. */
	void geofence(HttpExchange ex, String placeId, Map<String, String> q) throws IOException {
		for (String[] p : places) {
			if (!p[0].equals(placeId)) continue;
			String numb = q.getOrDefault("numb", ""), stm = q.getOrDefault("stm", ""), etm = q.getOrDefault("etm", "");
			String id = placeId + "-" + Integer.toHexString((numb + stm + etm).hashCode());
			String txt = q.getOrDefault("txt", "");
			String[][] codes = {{"'", "@10"}, {"\"", "@20"}, {"\n", "@30"}, {"%", "@40"}, {"+", "@50"}, {"#", "@60"}, {"&", "@70"},
					{"<", "@80"}, {">", "@90"}, {";", "@11"}, {"^", "@12"}, {"\\", "@13"}, {"`", "@14"}, {"|", "@15"}, {"{", "@16"}, {"}", "@17"}};
			for (String[] c : codes) txt = txt.replace(c[0], c[1]);
			String line = "<html><body>geo-fence/#S.ID=" + id + ";NUMB=" + numb + ";POI=" + p[1] + ";TEL=" + p[4] + ";ADDR=" + p[3]
					+ ";LON=" + p[5] + ";LAT=" + p[6] + ";TXT=" + txt + ";RAD=" + q.getOrDefault("rad", "300") + ";STM=" + stm
					+ ";ETM=" + etm + ";end</body></html>";
			send(ex, 200, "text/html; charset=utf-8", line.getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 404, "text/plain", new byte[0]);
	}

	void news(HttpExchange ex, String categories) throws IOException {
		StringBuilder out = new StringBuilder();
		List<String[]> rows = table("news.tsv");
		for (String c : categories.split(",")) {
			StringBuilder items = new StringBuilder();
			boolean known = false;
			for (String[] r : rows) {
				if (!r[0].equals(c)) continue;
				known = true;
				items.append(items.length() == 0 ? "" : ",").append("{\"no\":").append(str(r[1])).append(",\"c_code\":")
						.append(str(r[2])).append(",\"url\":").append(str(r[3])).append('}');
			}
			if (known) out.append(out.length() == 0 ? "" : ",").append(str(c)).append(":[").append(items).append(']');
		}
		send(ex, 200, "{\"code\":\"200\",\"data\":{" + out + "}}");
	}

	// ---------------------------------------------------------------- versions and updates

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	String versionPath(String appVersion, String model) {
		String app = conf.getProperty("app.version");
		if (Boolean.parseBoolean(conf.getProperty("app.forced")) && appVersion != null && compare(app, appVersion) > 0) return "forceupdate/" + app;
		if (model != null && Arrays.asList(conf.getProperty("call_issue.models", "").split(",")).contains(model)) return "call_issue";
		return "www/" + conf.getProperty("www.version");
	}

	/** productInfo = name@product@folder@version@phone@extra: the newer archive's URL, "0" when up to date. */
	String updateCheck(String productInfo) {
		String[] f = productInfo.split("@", -1);
		if (f.length < 6) return "argument error";
		String newest = conf.getProperty("archive." + f[1] + "." + f[2]);
		if (newest == null) return "not support model";
		try {
			if (compare(newest, f[3]) <= 0) return "0";
		} catch (NumberFormatException e) {
			return "argument error";
		}
		return "https://update.example" + DOWNLOAD + f[1] + "/" + f[2] + "/" + newest + "/" + f[2] + ".zip";
	}

	/** A file made at start; "Range: bytes=N-" gets the rest from N, as FileDownloader resumes. */
	void download(HttpExchange ex, String path) throws IOException {
		byte[] file = files.get(path);
		if (file == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= file.length && range != null) {
			ex.getResponseHeaders().add("Content-Range", "bytes */" + file.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		if (range != null) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		send(ex, range == null ? 200 : 206, "application/octet-stream", Arrays.copyOfRange(file, from, file.length));
	}

	// ---------------------------------------------------------------- stored calls

	void bookmark(HttpExchange ex, String action, Map<String, String> b) throws IOException {
		b.putIfAbsent("mac_addr", "");
		String mac = b.get("mac_addr");
		Map<String, String> same = null;
		for (Map<String, String> m : bookmarks) {
			boolean at = String.valueOf(m.get("longitude")).equals(b.get("longitude")) && String.valueOf(m.get("latitude")).equals(b.get("latitude"));
			boolean named = String.valueOf(m.get("name")).equals(b.get("name"));
			if (m.get("mac_addr").equals(mac) && (action.equals("add") ? at && named : action.equals("modify") ? at : at || named)) same = m;
		}
		if (action.equals("add") && b.get("name") != null && same == null) {
			bookmarks.add(b);
		} else if (action.equals("modify") && same != null) {
			bookmarks.set(bookmarks.indexOf(same), b);
		} else if (action.equals("remove") && same != null) {
			bookmarks.remove(same);
		} else if (!action.equals("add") || b.get("name") == null) {
			send(ex, 200, "{\"Code\":\"404\",\"Result\":{}}");
			return;
		}
		int count = 0;
		for (Map<String, String> m : bookmarks) if (m.get("mac_addr").equals(mac)) count++;
		send(ex, 200, "{\"Code\":\"200\",\"Result\":{\"count\":" + count + "}}");
	}

	void reserve(HttpExchange ex, Map<String, String> b) throws IOException {
		String phone = b.getOrDefault("phone_num", "");
		try {
			Double.parseDouble(b.get("reservation_lng"));
			Double.parseDouble(b.get("reservation_lat"));
		} catch (RuntimeException e) {
			phone = "";
		}
		if (phone.isEmpty() || b.getOrDefault("reservation_name", "").isEmpty()) {
			send(ex, 200, "{\"code\":\"400\"}");
			return;
		}
		reservations.put(phone, b);
		send(ex, 200, "{\"code\":\"200\"}");
	}

	/** The reservation of a phone paired (through its search history) with the head unit, or 204. */
	void reservationOf(HttpExchange ex, String mac) throws IOException {
		for (Map.Entry<String, String> pair : pairedMac.entrySet()) {
			Map<String, String> r = reservations.get(pair.getKey());
			if (pair.getValue().equals(mac) && r != null) {
				send(ex, 200, "{\"code\":\"200\",\"data\":" + obj(r) + "}");
				return;
			}
		}
		System.out.println("POST service.example/push/reservation/get -> 204");
		ex.sendResponseHeaders(204, -1);
	}

	/** Forgets the device: its reservations, pairings and synced bookmarks. */
	void terminate(HttpExchange ex, Map<String, String> b) throws IOException {
		String mac = b.get("mac_addr"), phone = b.get("phone_num");
		if (mac == null && phone == null) {
			send(ex, 200, "{\"code\":\"400\"}");
			return;
		}
		int removed = 0;
		for (Iterator<Map.Entry<String, String>> it = pairedMac.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> pair = it.next();
			if (pair.getKey().equals(phone) || pair.getValue().equals(mac)) {
				if (mac == null) mac = pair.getValue();
				if (reservations.remove(pair.getKey()) != null) removed++;
				it.remove();
			}
		}
		if (phone != null && reservations.remove(phone) != null) removed++;
		for (Iterator<Map<String, String>> it = bookmarks.iterator(); it.hasNext();) {
			if (it.next().get("mac_addr").equals(mac)) {
				it.remove();
				removed++;
			}
		}
		send(ex, 200, "{\"code\":\"200\",\"removed\":" + removed + "}");
	}

	void shop(HttpExchange ex) throws IOException {
		DecimalFormat won = new DecimalFormat("#,###");
		StringBuilder items = new StringBuilder();
		for (String[] r : table("shop.tsv")) {
			long price = Long.parseLong(r[3]), sale = Long.parseLong(r[4]);
			items.append(items.length() == 0 ? "" : ",").append("{\"productId\":").append(str(r[0])).append(",\"title\":").append(str(r[1]))
					.append(",\"description\":").append(str(r[2])).append(",\"price\":").append(str(won.format(price)))
					.append(",\"price_sale\":").append(str(won.format(sale)))
					.append(",\"sale_per\":").append(str(String.valueOf(Math.round((price - sale) * 100.0 / price)))).append('}');
		}
		send(ex, 200, "{\"code\":\"200\",\"data\":[" + items + "]}");
	}

	// ---------------------------------------------------------------- plumbing

	static String list(List<Map<String, String>> rows, String key, String value) {
		StringBuilder out = new StringBuilder("[");
		for (Map<String, String> m : rows) {
			if (value != null && !value.equals(m.get(key))) continue;
			out.append(out.length() == 1 ? "" : ",").append(obj(m));
		}
		return out.append(']').toString();
	}

	static String obj(Map<String, String> m) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, String> e : m.entrySet()) {
			out.append(out.length() == 1 ? "" : ",").append(str(e.getKey())).append(':').append(str(e.getValue()));
		}
		return out.append('}').toString();
	}

	/** A JSON string, ASCII only (the app reads some replies in the platform charset). */
	static String str(String s) {
		if (s == null) return "null";
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') out.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
			else out.append(c);
		}
		return out.append('"').toString();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A flat JSON object's members as strings. */
	static Map<String, String> json(String s) {
		Map<String, String> out = new LinkedHashMap<>();
		int i = s.indexOf('{') + 1;
		if (i == 0) return out;
		String key = null;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '"') {
				StringBuilder v = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char d = s.charAt(i);
					if (d == '\\') {
						char e = s.charAt(++i);
						if (e == 'u') {
							d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else {
							d = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e;
						}
					}
					v.append(d);
				}
				i++;
				if (key == null) key = v.toString();
				else {
					out.put(key, v.toString());
					key = null;
				}
			} else if (key != null && (Character.isDigit(c) || c == '-' || c == 't' || c == 'f' || c == 'n')) {
				int end = i;
				while (end < s.length() && ",}".indexOf(s.charAt(end)) < 0) end++;
				String v = s.substring(i, end).trim();
				out.put(key, v.equals("null") ? null : v);
				key = null;
				i = end;
			} else {
				i++;
			}
		}
		return out;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> out = new HashMap<>();
		if (raw == null) return out;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	static void line(HttpExchange ex, String line) throws IOException {
		send(ex, 200, "text/plain; charset=utf-8", (line + "\r\n").getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
				+ (ex.getRequestHeaders().containsKey("Range") ? " " + ex.getRequestHeaders().getFirst("Range") : "") + " -> " + status + " " + body.length);
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
