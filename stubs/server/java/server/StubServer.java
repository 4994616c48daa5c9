// Stand-in for the app's server (which can't be had): a small working replacement, JDK only (com.sun.net.httpserver).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import cheung.aescheck.Check;

/**
 * The app's server, replaced: it answers the paths of the app's route table (see {@link Api}) with
 * the protocol written at the top of the app's HttpUtil, keeps what the app sends in a {@link Store}
 * and answers from it; content the app can't create comes from the seed file stubs/server/seed.json.
 * <ul>
 * <li>/api/app/&lt;path&gt;: form field json (AES with sign, or plain), GET ?json=, or multipart
 * with file parts; the reply envelope {"code","message","data"}, AES encoded where the app decodes
 * it.</li>
 * <li>POST /cos/upload?path=P (part "file"): the COS stand-in's upload; the body of the reply is
 * the file's URL https://app.example/media/P.</li>
 * <li>POST /im/&lt;action&gt; (form field json): the IM stand-in's service, {@link Im}.</li>
 * <li>GET of any other path: a stored (uploaded) file, else a generated placeholder for media
 * names (.png .jpg ... an image of one colour, .mp3 .mp4 ... a short silent WAV, .zip .apk an
 * empty zip), the agreement and news pages, and the register captcha.</li>
 * </ul>
 * Start: {@code java server.StubServer [port [dataDir]]} (port 8089 by default; with a data
 * directory the rows and files are kept there across starts), or start/stop from a test. The
 * seed file is the system property z92.server.seed, else stubs/server/seed.json found from the
 * working directory upwards. SMS and mail codes are printed to standard output.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8089;
    /** The host that media URLs given out by this server use; the app maps it to z92.server. */
    static final String MEDIA_URL = "https://app.example";
    private static final String[] IMAGE = {".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp"};
    private static final String[] SOUND = {".mp3", ".mp4", ".aac", ".m4a", ".wav", ".amr", ".pcm", ".flv", ".mov", ".3gp"};
    private static final Map<String, String> PAGES = Map.of(
            "/agreement/privacy.html", "隐私政策 Privacy policy",
            "/agreement/user.html", "用户协议 User agreement",
            "/agreement/license.html", "许可协议 Licence",
            "/agreement/service.html", "服务条款 Terms of service",
            "/agreement/third_party_share.html", "第三方信息共享清单 Third-party sharing",
            "/pandora/vip-agreement.jsp", "会员服务协议 Membership agreement");

    private static StubServer running;

    private final HttpServer http;
    private final Store store;
    private final Api api;
    final Im im;
    private final Path dataDir;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        store = new Store(Files.readString(seedFile(), StandardCharsets.UTF_8), dataDir);
        api = new Api(this, store);
        im = new Im(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = args.length > 1 ? Paths.get(args[1]) : null;
        start(port, dir);
        System.out.println("stand-in server at http://127.0.0.1:" + port() + " (set -Dz92.server to it)");
    }

    /** Starts the server in memory on port (0 = any free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        return start(port, null);
    }

    public static synchronized int start(int port, Path dataDir) throws IOException {
        if (running != null) throw new IllegalStateException("the stand-in server is already running");
        running = new StubServer(port, dataDir);
        running.http.start();
        return port();
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        running = null;
    }

    public static synchronized int port() {
        return running == null ? -1 : running.http.getAddress().getPort();
    }

    /** The running server's IM, for tests. */
    public static synchronized Im im() {
        return running == null ? null : running.im;
    }

    /** The running server's store, for tests. */
    public static synchronized Store store() {
        return running == null ? null : running.store;
    }

    private static Path seedFile() throws IOException {
        String given = System.getProperty("z92.server.seed");
        if (given != null) return Paths.get(given);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path seed = dir.resolve("stubs/server/seed.json");
            if (Files.exists(seed)) return seed;
        }
        throw new IOException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = new HashMap<>();
            List<Upload> uploads = new ArrayList<>();
            readForm(ex, fields, uploads);
            if (path.startsWith("/api/app/")) {
                api(ex, path.substring("/api/app/".length()), fields, uploads);
            } else if (path.startsWith("/im/")) {
                Map<String, Object> reply;
                synchronized (store) {
                    reply = im.handle(path.substring("/im/".length()), (Map<String, Object>) Json.parse(fields.getOrDefault("json", "{}")));
                    store.save();
                }
                send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/cos/upload") && !uploads.isEmpty()) {
                String name = "/media/" + fields.getOrDefault("path", "upload/" + uploads.get(0).name).replaceAll("^/+", "");
                putFile(name, uploads.get(0).bytes);
                send(ex, 200, "text/plain; charset=utf-8", (MEDIA_URL + name).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/validate/appValidationCode")) {
                send(ex, 200, "image/png", captcha());
            } else if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", page(PAGES.get(path), "本页是服务器替身的占位页面。 This is a placeholder page of the stand-in server."));
            } else if (path.startsWith("/news/detail_wap/")) {
                Map<String, Object> news = store.byKey("news", path.substring("/news/detail_wap/".length()).replace(".html", ""));
                if (news == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html; charset=utf-8", page(String.valueOf(news.get("title")), String.valueOf(news.get("content"))));
            } else {
                byte[] body = file(path);
                send(ex, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private void api(HttpExchange ex, String route, Map<String, String> fields, List<Upload> uploads) throws IOException {
        Api.Route r = api.route(route);
        if (r == null) {
            send(ex, 404, "text/plain", ("no such path: /api/app/" + route).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = fields.get("json");
        String sign = fields.get("sign");
        if (sign != null) json = aesDecode(json);
        Map<String, Object> reply;
        if (sign != null && (json == null || !sign.equalsIgnoreCase(sign(json)))) {
            reply = Api.fail(Api.FAILED, "签名错误");
        } else {
            Object params = json == null || json.isBlank() ? new LinkedHashMap<>() : Json.parse(json);
            synchronized (store) {
                reply = api.call(r, (Map<String, Object>) params, uploads);
                store.save();
            }
        }
        String text = Json.write(reply);
        if (r.enc) text = aesEncode(text);
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- request forms

    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** Query string, then a url-encoded or multipart body, into fields and file parts. */
    private static void readForm(HttpExchange ex, Map<String, String> fields, List<Upload> uploads) throws IOException {
        parseQuery(ex.getRequestURI().getRawQuery(), fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields, uploads);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    private static void parseQuery(String query, Map<String, String> fields) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, List<Upload> uploads) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0 || start > body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) uploads.add(new Upload(fileName, content));
            else if (name != null) fields.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- AES and sign (see the app's AESUtil, MD5Util)

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(Check.getKey().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    static String aesEncode(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when text is not AES of this key. */
    static String aesDecode(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Upper-case hex MD5 of text + "&key=" + the shared key. */
    static String sign(String text) {
        return md5(text + "&key=" + Check.getKey()).toUpperCase();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- files

    /** Keeps an uploaded file (and writes it to the data directory, when there is one). */
    void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        if (dataDir == null) return;
        try {
            Path target = dataDir.resolve("files" + path);
            Files.createDirectories(target.getParent());
            Files.write(target, bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an upload under /media/upload/ and returns its path. */
    String saveUpload(Upload upload) {
        String name = "/media/upload/" + Long.toString(System.nanoTime(), 36) + "-" + upload.name.replaceAll("[^\\w.-]", "_");
        putFile(name, upload.bytes);
        return name;
    }

    private byte[] file(String path) throws IOException {
        byte[] stored = files.get(path);
        if (stored != null) return stored;
        if (dataDir != null && Files.isRegularFile(dataDir.resolve("files" + path))) return Files.readAllBytes(dataDir.resolve("files" + path));
        String name = path.toLowerCase();
        for (String ext : IMAGE) if (name.endsWith(ext)) return png(name.hashCode() | 0xff000000, null);
        for (String ext : SOUND) if (name.endsWith(ext)) return silence();
        if (name.endsWith(".zip") || name.endsWith(".apk")) return new byte[]{0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        return null;
    }

    /** A 96x96 PNG of one colour; with digits, the digits drawn in white on it. */
    private static byte[] png(int argb, String digits) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) image.setRGB(x, y, argb);
        for (int d = 0; digits != null && d < digits.length(); d++) {
            String glyph = DIGITS[digits.charAt(d) - '0'];
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) != '#') continue;
                for (int y = 0; y < 6; y++) for (int x = 0; x < 6; x++) image.setRGB(6 + d * 22 + i % 3 * 6 + x, 33 + i / 3 * 6 + y, 0xffffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** 3x5 glyphs of 0-9. */
    private static final String[] DIGITS = {"####.##.##.####", ".#.##..#..#.###", "###..#####..###", "###..####..####", "#.##.####..#..#",
            "####..###..####", "####..####.####", "###..#..#..#..#", "####.#####.####", "####.####..####"};

    /** Half a second of silence, 8 kHz mono 16-bit WAV. */
    private static byte[] silence() {
        int data = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data);
        return b.array();
    }

    /** A new four-digit captcha, remembered in the store, as an image. */
    private byte[] captcha() throws IOException {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (store) {
            store.insert("captchas", new LinkedHashMap<>(Map.of("code", code)), null);
        }
        return png(0xff3a5a8c, code);
    }

    String randomDigits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
