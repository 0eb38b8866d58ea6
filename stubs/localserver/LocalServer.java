// Stand-in for the app's four outside servers (card prices, currency rates, update bundles, card images); see the class comment.
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valnedor.labs.util.LanguageCodes;
import com.valnedor.labs.util.download.DownloadBundle;
import com.valnedor.labs.util.download.DownloadFileInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's four outside servers: the TCGplayer price service
 * (http://partner.tcgplayer.com), the currency rates (https://rates.example), the update bundles
 * (https://bundles.example) and the card images (https://googledrive.com/host/...). Every answer is
 * computed from the data files next to this class (prices.txt, rates.txt, newcard.txt), the app's
 * sample card base in src/main/assets and Debian's tessdata. Run it from the project directory:
 * it listens on 127.0.0.1 ports 80 and 443 and writes, if missing, target/localserver/hosts and
 * the key and trust stores that the app's JVM is pointed at (see FLAGS).
 */
public class LocalServer {

	public static final File DIR = new File("target/localserver");
	private static final String DATA = "stubs/localserver/";
	private static final String ASSETS = "src/main/assets/";
	private static final String PASS = "localserver";
	private static final String[] HOSTS = { "partner.tcgplayer.com", "rates.example", "bundles.example", "googledrive.com" };
	/** The sample base is installed as version 46 (LibsCore.installDatabase); the update is newer. */
	public static final int DB_VERSION = 47;
	/** JVM flags that point an app at this server. */
	public static final String FLAGS = "-Djdk.net.hosts.file=" + new File(DIR, "hosts").getAbsolutePath()
			+ " -Djavax.net.ssl.trustStore=" + new File(DIR, "truststore.p12").getAbsolutePath()
			+ " -Djavax.net.ssl.trustStorePassword=" + PASS;

	private static HttpServer http;
	private static HttpsServer https;
	/** URL path on bundles.example → the file served there. */
	private static final Map<String, File> files = new TreeMap<String, File>();
	private static final Map<String, List<DownloadBundle>> bundles = new HashMap<String, List<DownloadBundle>>();
	private static final Set<String> multiverseIds = new HashSet<String>();

	public static void main(String[] args) throws Exception {
		if (args.length > 0 && args[0].equals("keys")) {
			// the build makes the hosts file and the key and trust stores before any test JVM starts
			DIR.mkdirs();
			writeHosts();
			sslContext();
			return;
		}
		start();
		System.out.println("Local server on 127.0.0.1:80 and :443. Start the app's JVM with:\n" + FLAGS);
	}

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		DIR.mkdirs();
		writeHosts();
		SSLContext ssl = sslContext();
		buildDatabase();
		buildLanguages();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", LocalServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		String type = "text/xml; charset=utf-8";
		byte[] body = null;
		try {
			if (host.equals("partner.tcgplayer.com") && path.equals("/x3/phl.asmx/p")) {
				body = prices(exchange.getRequestURI().getRawQuery());
			} else if (host.equals("rates.example") && path.equals("/currency")) {
				body = rates();
			} else if (host.equals("bundles.example") && path.startsWith("/files/bundles/")) {
				List<DownloadBundle> list = bundles.get(path.substring("/files/bundles/".length()));
				body = list == null ? null : new Gson().toJson(list).getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (host.equals("bundles.example") && files.containsKey(path)) {
				body = Files.readAllBytes(files.get(path).toPath());
				type = "application/octet-stream";
			} else if (host.equals("googledrive.com") && path.matches("/host/[^/]+/EN/\\d+\\.jpg")
					&& multiverseIds.contains(path.replaceAll(".*/(\\d+)\\.jpg", "$1"))) {
				body = image(Integer.parseInt(path.replaceAll(".*/(\\d+)\\.jpg", "$1")));
				type = "image/jpeg";
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** Price XML (PriceXmlParser) for p=card name and s=set name; an empty set matches any set. */
	private static byte[] prices(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : String.valueOf(query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String card = params.getOrDefault("p", ""), set = params.getOrDefault("s", "");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<products>\n");
		List<String> rows = Files.readAllLines(new File(DATA + "prices.txt").toPath(), StandardCharsets.UTF_8);
		for (int i = 0; i < rows.size(); i++) {
			// name|set|low|avg|hi|foil
			String[] f = rows.get(i).split("\\|");
			if (f.length == 6 && f[0].equalsIgnoreCase(card) && (set.isEmpty() || f[1].equalsIgnoreCase(set))) {
				xml.append("<product><id>").append(i + 1).append("</id><lowprice>").append(f[2])
						.append("</lowprice><avgprice>").append(f[3]).append("</avgprice><hiprice>").append(f[4])
						.append("</hiprice><foilavgprice>").append(f[5]).append("</foilavgprice><link>")
						.append(escape("http://store.tcgplayer.com/magic/" + slug(f[1]) + "/" + slug(f[0])))
						.append("</link><productname>").append(escape(f[0])).append("</productname></product>\n");
				break;
			}
		}
		return xml.append("</products>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Currency XML (CurrencyXmlParser): one rate USD<code> per line code=rate of rates.txt. */
	private static byte[] rates() throws IOException {
		Properties rates = new Properties();
		try (FileInputStream in = new FileInputStream(DATA + "rates.txt")) {
			rates.load(in);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query count=\"")
				.append(rates.size()).append("\"><results>\n");
		for (String code : new TreeMap<Object, Object>(rates).keySet().toArray(new String[0])) {
			xml.append("<rate id=\"USD").append(code).append("\"><Name>USD/").append(code).append("</Name><Rate>")
					.append(Double.parseDouble(rates.getProperty(code))).append("</Rate></rate>\n");
		}
		return xml.append("</results></query>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A small solid JPEG, its colour taken from the multiverse id. */
	private static byte[] image(int multiverseId) throws IOException {
		BufferedImage img = new BufferedImage(63, 88, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((multiverseId % 12) / 12f, 0.6f, 0.8f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * The database update: the sample card base plus the line of newcard.txt, its index written by
	 * the sample's own generator (CardIndexWriter) and the four xml files,
	 * zipped so that FileDownloadTask unzips them into the app's files dir.
	 */
	private static void buildDatabase() throws Exception {
		File tmp = Files.createTempDirectory("localserver").toFile();
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(ASSETS + "cards.db").toPath(), StandardCharsets.UTF_8));
		lines.addAll(Files.readAllLines(new File(DATA + "newcard.txt").toPath(), StandardCharsets.UTF_8));
		lines.set(0, String.valueOf(lines.size() - 1));
		for (String line : lines.subList(1, lines.size())) {
			multiverseIds.add(line.split("\\|")[0]);
		}
		File db = new File(tmp, "cards.db");
		Files.write(db.toPath(), lines, StandardCharsets.UTF_8);
		File index = new File(tmp, "index");
		CardIndexWriter.main(new String[] { db.getPath(), index.getPath() });
		File zip = new File(tmp, "database.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "cards.db", "whitelist.xml", "sets.xml", "setcodes.xml", "setdates.xml" }) {
				out.putNextEntry(new ZipEntry(name));
				Files.copy(new File(name.equals("cards.db") ? tmp.getPath() : ASSETS, name).toPath(), out);
			}
			out.putNextEntry(new ZipEntry("index/"));
			for (File f : index.listFiles()) {
				out.putNextEntry(new ZipEntry("index/" + f.getName()));
				Files.copy(f.toPath(), out);
			}
		}
		bundles.put("database.bundle", Collections.singletonList(bundle("database", DB_VERSION, zip, "database", "")));
	}

	/** One language pack for each scan language whose traineddata Debian's tesseract packages installed. */
	private static void buildLanguages() throws Exception {
		List<DownloadBundle> list = new ArrayList<DownloadBundle>();
		File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
		for (String name : LanguageCodes.languageNames) {
			for (File version : versions == null ? new File[0] : versions) {
				File data = new File(version, "tessdata/" + LanguageCodes.nameToIso3.get(name) + ".traineddata");
				if (data.isFile()) {
					list.add(bundle(name, 1, data, "tessdata", "tessdata"));
					break;
				}
			}
		}
		bundles.put("languages.bundle", list);
	}

	private static DownloadBundle bundle(String name, int version, File file, String sourcePath, String destinationPath)
			throws Exception {
		DownloadFileInfo info = new DownloadFileInfo();
		info.fileName = file.getName();
		info.md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		info.size = file.length();
		info.urlRoot = "https://bundles.example/files/";
		info.sourcePath = sourcePath;
		info.destinationPath = destinationPath;
		files.put("/files/" + sourcePath + "/" + info.fileName, file);
		DownloadBundle bundle = new DownloadBundle();
		bundle.name = name;
		bundle.minAppVersion = 0;
		bundle.maxAppVersion = Integer.MAX_VALUE;
		bundle.version = version;
		bundle.files = Collections.singletonList(info);
		return bundle;
	}

	/** The hosts file for -Djdk.net.hosts.file: the four server names (and localhost) → 127.0.0.1. */
	private static void writeHosts() throws IOException {
		File hosts = new File(DIR, "hosts");
		if (!hosts.exists()) {
			Files.write(hosts.toPath(), ("127.0.0.1 localhost " + String.join(" ", HOSTS) + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Makes, if missing, the server's key (keytool, with the HTTPS host names as SAN) and a trust
	 * store holding its certificate, and returns the server's SSL context.
	 */
	private static SSLContext sslContext() throws Exception {
		File keys = new File(DIR, "server.p12");
		File trust = new File(DIR, "truststore.p12");
		if (!keys.exists() || !trust.exists()) {
			keys.delete();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "localserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localserver", "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
					"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			ks.load(in, PASS.toCharArray());
		}
		if (!trust.exists()) {
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("localserver", ks.getCertificate("localserver"));
			try (OutputStream out = new FileOutputStream(trust)) {
				ts.store(out, PASS.toCharArray());
			}
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		// The first provider's TLS: in a Robolectric JVM that is Conscrypt, as SunJSSE fails behind it.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static String slug(String s) {
		return s.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
