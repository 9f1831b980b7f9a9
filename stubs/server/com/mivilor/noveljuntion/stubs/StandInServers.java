// Stand-in for the app's servers, which can't be had here: one HTTP server on port 80 for every host the app
// names (JSON API, shop, web pages, payment page, covers, novel issue pages) and an FTP server on port 21 for the EPUBs.
// State comes from the plain files in stubs/data, lives in memory and is never written back.
package com.mivilor.noveljuntion.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every book's FTP file holds the same EPUB, zipped once from stubs/epub, whatever the book's row
 * says; covers are a solid colour chosen only from a hash of the id in the path; the FTP server
 * has one fixed login whose password is its user name; and both HTTP servers are bound to whatever
 * address the name api.reader-service.example resolves to.
 */
public class StandInServers {
    static final String[] TABLES = {"users", "books", "carts", "library", "subscriptions", "plans", "userplans", "serials", "issues"};
    static final Path STUBS = Paths.get(System.getProperty("basedir", "."), "stubs");
    private static final Map<String, List<Map<String, String>>> STATE = new LinkedHashMap<>();
    private static HttpServer http;

    /** Starts both servers once per JVM (class loader); later calls do nothing. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            reset();
            System.setProperty("java.awt.headless", "true");
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.reader-service.example"), 80), 0);
            server.createContext("/", StandInServers::handle);
            server.start();
            http = server;
            startHttps();
            startFtp();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers could not start (ports 80, 443 and 21, run as root)", e);
        }
    }

    /** The live state: table name -> rows (column -> value). Tests may edit it, e.g. add a "userplans" row. */
    public static Map<String, List<Map<String, String>>> state() {
        return STATE;
    }

    /** Reloads every table from stubs/data, dropping all changes. */
    public static void reset() {
        synchronized (STATE) {
            STATE.clear();
            for (String table : TABLES) STATE.put(table, load(STUBS.resolve("data/" + table + ".txt")));
        }
    }

    static List<Map<String, String>> load(Path file) {
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            String[] columns = lines.get(0).split("\\|");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.isBlank()) continue;
                String[] fields = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) row.put(columns[i], i < fields.length ? fields[i] : "");
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** The same pages over HTTPS on port 443 (the cart's cover URLs are https), with a certificate made here for the
     *  app's host names that HTTPS connections in this JVM are set to trust. */
    static void startHttps() throws Exception {
        Path store = Files.createTempDirectory("standin-tls").resolve("tls.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", store.toString(),
                "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=api.reader-service.example",
                "-ext", "SAN=dns:api.reader-service.example,dns:service.bookshop.example,dns:www.bookportal.example,dns:books.example").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.reader-service.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServers::handle);
        server.start();
        // This replaces the default socket factory for all HttpsURLConnection use in the JVM, so
        // such connections trust only the certificate made here.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    static void startFtp() throws Exception {
        Path home = Files.createTempDirectory("standin-ftp");
        byte[] epub = zipEpub(STUBS.resolve("epub"));
        // Only the BookPhysicalPath column is used, so two rows with the same path write one file,
        // and a row with an empty path gives a file named ".epub".
        for (Map<String, String> book : STATE.get("books")) Files.write(home.resolve(book.get("BookPhysicalPath") + ".epub"), epub);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // the address that the hosts file (-Djdk.net.hosts.file) gives the app's host names
        listener.setServerAddress(InetAddress.getByName("ftp.reader-service.example").getHostAddress());
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts("30021-30029");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser reader = new BaseUser();
        reader.setName("reader");
        reader.setPassword("reader");
        reader.setHomeDirectory(home.toString());
        factory.getUserManager().save(reader);
        factory.createServer().start();
    }

    /** Zips the EPUB source folder, with the uncompressed "mimetype" entry first as EPUB requires. */
    static byte[] zipEpub(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            byte[] mimetype = Files.readAllBytes(folder.resolve("mimetype"));
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                String name = folder.relativize(file).toString().replace('\\', '/');
                if (name.equals("mimetype")) continue;
                zip.putNextEntry(new ZipEntry(name));
                Files.copy(file, zip);
            }
        }
        return bytes.toByteArray();
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            synchronized (STATE) {
                if (path.startsWith("/api/")) {
                    List<Map<String, Object>> reply = StandInApi.call(path.substring(5).toLowerCase(), query);
                    if (reply != null) send(exchange, 200, "application/json; charset=utf-8", StandInApi.json(reply).getBytes(StandardCharsets.UTF_8));
                    else send(exchange, 404, "text/plain", "no such call".getBytes());
                } else if (path.startsWith("/covers/") && path.endsWith(".png")) {
                    send(exchange, 200, "image/png", cover(path.substring(8, path.length() - 4)));
                } else {
                    String page = StandInPages.page(path, query);
                    if (page != null) send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    else send(exchange, 404, "text/plain", "not found".getBytes());
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Values arrive mostly raw (not URL-encoded), so decoding is lenient. */
    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** A plain cover: a solid colour picked from the id. */
    static byte[] cover(String id) throws IOException {
        BufferedImage image = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the id's hash code, so at most 256 colours appear
        // and different ids can share one.
        Color colour = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
