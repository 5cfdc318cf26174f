// Stands in for the app's backend hosts (api.service.example, api.imagetool.example,
// api.photo-recovery.example): a small HTTPS server on 127.0.0.1:443 that does the work from the request.
package example.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final String DEFAULT_QQ = "800012345";
    private static final int DEFAULT_PRICE_PER_IMAGE = 2;
    private static final String PAY_TITLE = "照片恢复";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static volatile int pricePerImage = DEFAULT_PRICE_PER_IMAGE;
    private static volatile String qq = DEFAULT_QQ;
    // What the contact request gets in place of its JSON; null for the JSON.
    private static volatile String contactReply;
    // Order number -> paid. Only markPaid (a test call) sets true.
    private static final Map<String, Boolean> orders = new ConcurrentHashMap<String, Boolean>();
    private static final List<String> recoverReports = new CopyOnWriteArrayList<String>();
    private static final AtomicLong orderCounter = new AtomicLong();
    private static HttpsServer server;

    private BackendServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", BackendServer::handle);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            // The dispatcher thread inherits daemon status from the thread that starts the server.
            Thread starter = new Thread(s::start, "backend-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend server could not start", e);
        }
    }

    public static void setPricePerImage(int price) {
        pricePerImage = price;
    }

    public static void markPaid(String payorderno) {
        orders.put(payorderno, Boolean.TRUE);
    }

    public static void setQq(String newQq) {
        qq = newQq == null ? "" : newQq;
    }

    public static void setContactReply(String reply) {
        contactReply = reply;
    }

    /** The AddRecoverList request bodies, in the order they came. */
    public static List<String> recoverReports() {
        return new ArrayList<String>(recoverReports);
    }

    /** Puts the defaults back and forgets reports and orders. */
    public static void reset() {
        pricePerImage = DEFAULT_PRICE_PER_IMAGE;
        qq = DEFAULT_QQ;
        contactReply = null;
        orders.clear();
        recoverReports.clear();
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("backend.storepass", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply;
            if ("GET".equals(method) && "/config/contact.json".equals(path)) {
                reply = contactReply != null ? contactReply : "{\"qq\":" + str(qq) + "}";
            } else if ("GET".equals(method) && "/recover/img/pay_order_info.action".equals(path)) {
                reply = payOrderInfo(query(ex.getRequestURI().getRawQuery(), "payorderno"));
            } else if ("POST".equals(method) && "/Order1".equals(path)) {
                reply = order(body);
            } else if ("POST".equals(method) && "/Pay".equals(path)) {
                reply = pay(body);
            } else if ("POST".equals(method) && "/AddRecoverList".equals(path)) {
                recoverReports.add(body);
                reply = head("0", "成功") + "}";
            } else {
                reply = head("1", "不支持的请求") + "}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static String order(String body) {
        int n = imageCount(body);
        if (n < 1) {
            return head("1", "图片数量无效") + "}";
        }
        return head("0", "成功") + ",\"data\":{"
                + "\"imgcount\":" + str(String.valueOf(n))
                + ",\"payprice\":" + str(price(n))
                + ",\"paytitle\":" + str(PAY_TITLE)
                + ",\"paycontent\":" + str(payContent(n)) + "}}";
    }

    private static String pay(String body) {
        int n = imageCount(body);
        if (n < 1) {
            return head("1", "图片数量无效") + "}";
        }
        String no = "PO" + System.currentTimeMillis() + "-" + orderCounter.incrementAndGet();
        String price = price(n);
        orders.put(no, Boolean.FALSE);
        String platform = field(body, "payplatformno");
        return head("0", "成功") + ",\"data\":{"
                + "\"payorderno\":" + str(no)
                + ",\"payplatformno\":" + str(platform == null ? "" : platform)
                + ",\"payprice\":" + str(price)
                + ",\"paytitle\":" + str(PAY_TITLE)
                + ",\"paycontent\":" + str(payContent(n))
                + ",\"payorder\":" + str("payorderno=" + no + "&price=" + price)
                + ",\"payurl\":" + str("https://api.service.example/webpay?payorderno=" + no) + "}}";
    }

    private static String payOrderInfo(String payorderno) {
        boolean paid = payorderno != null && Boolean.TRUE.equals(orders.get(payorderno));
        return "{\"data\":{\"ispay\":" + paid + ",\"kefuqq\":" + str(qq) + "}}";
    }

    private static String price(int n) {
        return String.valueOf((long) n * pricePerImage);
    }

    private static String payContent(int n) {
        return "恢复" + n + "张照片";
    }

    /** The requested imgcount, or -1 if it is missing or not a number. */
    private static int imageCount(String body) {
        String v = field(body, "imgcount");
        if (v == null) {
            return -1;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Opens a reply with its head; the caller adds data (or nothing) and the closing brace. */
    private static String head(String code, String msg) {
        return "{\"head\":{\"resultCode\":" + str(code) + ",\"resultMsg\":" + str(msg) + "}";
    }

    /** One string field of the request's JSON object; null if absent. */
    private static String field(String json, String name) {
        JsonElement value = GSON.fromJson(json, JsonObject.class).get(name);
        return value == null ? null : value.getAsString();
    }

    /** A JSON string literal. */
    private static String str(String s) {
        return GSON.toJson(s);
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(key, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
