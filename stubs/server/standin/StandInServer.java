/*
 * Stand-in for the organization directory and the organization servers, used by the tests and
 * the start. One JDK HttpServer on a free loopback port answers for every host the app names:
 * the JVM's http.proxyHost/http.proxyPort point at it, so each request arrives with its absolute
 * URL and is routed on host and path. The directory answers over HTTPS only (see startTls).
 * State lives in Store, read from stubs/server/data.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static standin.Store.map;

/** Entry point: start() once per class loader, reset() to the JSON data, lastCaptcha() for tests. */
public final class StandInServer implements HttpHandler {

    /** The directory host that Login.initValues calls. */
    public static final String DIRECTORY_HOST = "directory.vendorsuite.example";
    private static final String DIRECTORY_PATH = "/misserver.asmx/getactiveofficeautomationcustomers";
    private static final String[] OUT_PERSON_URLS = {"/api/cartable/sendletter/outperson/add",
            "/api/cartable/sendletter/outperson/edit", "/api/cartable/sendletter/outperson/delete"};
    /** The values each route takes from its path, in order after /api/area/op/. */
    private static final Map<String, String[]> PATH_PARAMS = new HashMap<String, String[]>();
    static {
        for (String op : new String[]{"getreceivedalarmletters", "getworkflowletters", "getstarredmessages",
                "getdraftletters", "getsentletters", "getoutdoorletters"})
            PATH_PARAMS.put(op, new String[]{"pageNumber"});
        PATH_PARAMS.put("getreceivedletters", new String[]{"pageNumber", "isViewed"});
        for (String op : new String[]{"getletterinfo", "getlettercontents", "setletterisread"})
            PATH_PARAMS.put(op, new String[]{"letterReceiverId"});
        for (String op : new String[]{"getoutdoorlettercontents", "getoutdoorletterinfo"})
            PATH_PARAMS.put(op, new String[]{"letterId"});
        PATH_PARAMS.put("getletterreceivers", new String[]{"query"});
        PATH_PARAMS.put("getletterattach", new String[]{"attachmentId"});
        PATH_PARAMS.put("searchletters", new String[]{"mode", "query", "count"});
        PATH_PARAMS.put("searchsentletters", new String[]{"query", "count"});
        PATH_PARAMS.put("searchoutdoorletters", new String[]{"query", "count"});
        PATH_PARAMS.put("getcontactsbygroupid", new String[]{"groupId"});
        PATH_PARAMS.put("getwebviewurl", new String[]{"type"});
        PATH_PARAMS.put("checkversion", new String[]{"currentVersion"});
    }
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static int port;
    private static int tlsPort;
    private static final char[] KEY_PASSWORD = "standin-pass".toCharArray();
    private static Store store;
    private static final Map<String, String[]> captchas = new HashMap<String, String[]>();
    private static final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private static volatile String lastCaptcha;

    private StandInServer() {
    }

    /** Starts the server (idempotent), points the JVM's HTTP proxy at it and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                System.setProperty("java.awt.headless", "true");
                store = Store.load();
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                s.createContext("/", new StandInServer());
                ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "stand-in-server");
                        t.setDaemon(true);
                        return t;
                    }
                });
                s.setExecutor(executor);
                s.start();
                server = s;
                port = s.getAddress().getPort();
                System.out.println("[stand-in] listening on 127.0.0.1:" + port);
                tlsPort = startTls(executor);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tlsPort));
        return port;
    }

    /**
     * The same handler behind TLS, with the certificate in stubs/server/standin.p12 (made with
     * keytool for the directory host), the one certificate HttpsURLConnection is set to trust. A loopback
     * proxy answers each CONNECT by tunnelling to it; its port is returned.
     */
    private static int startTls(final ExecutorService executor) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream("stubs/server/standin.p12");
        try {
            keys.load(in, KEY_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);
        final X509Certificate own = (X509Certificate) keys.getCertificate("standin");
        TrustManager onlyOwn = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("No client certificates are taken.");
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (!chain[0].equals(own))
                    throw new CertificateException("Not the stand-in's certificate.");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{own};
            }
        };
        // The TLS provider Robolectric puts first (Conscrypt), as an Android device would use.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), new TrustManager[]{onlyOwn}, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", new StandInServer());
        s.setExecutor(executor);
        s.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        final int target = s.getAddress().getPort();
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        tunnel(proxy.accept(), target, executor);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return proxy.getLocalPort();
    }

    /** Reads the CONNECT request's head, answers 200 and copies bytes both ways to the TLS port. */
    private static void tunnel(Socket client, int target, ExecutorService executor) throws IOException {
        InputStream in = client.getInputStream();
        for (int seen = 0, c; seen < 4 && (c = in.read()) >= 0; )
            seen = c == "\r\n\r\n".charAt(seen) ? seen + 1 : c == '\r' ? 1 : 0;
        client.getOutputStream().write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
        Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
        pipe(server.getInputStream(), client.getOutputStream(), executor);
        pipe(in, server.getOutputStream(), executor);
    }

    private static void pipe(final InputStream from, final OutputStream to, ExecutorService executor) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    byte[] buf = new byte[4096];
                    for (int n; (n = from.read(buf)) > 0; to.flush()) to.write(buf, 0, n);
                } catch (IOException ignored) {
                } finally {
                    try { to.close(); } catch (IOException ignored) { }
                }
            }
        });
    }

    /**
     * Restores the state of data.json and forgets the captchas issued. Access tokens stay valid,
     * as bearer tokens outlive a server restart; a signed-in app keeps working after a reset.
     */
    public static synchronized void reset() {
        store = Store.load();
        captchas.clear();
        lastCaptcha = null;
    }

    /** The text of the most recent captcha issued, or null if none since start or reset. */
    public static String lastCaptcha() {
        return lastCaptcha;
    }

    // ---- HTTP plumbing

    /** One answer: status, content type, body and extra headers. */
    static final class Reply {
        final int status; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Reply header(String k, String v) { headers.put(k, v); return this; }
    }

    static Reply json(int status, Object o) {
        return new Reply(status, "application/json; charset=utf-8", utf8(GSON.toJson(o)));
    }

    static Reply ok(Object o) {
        return json(200, o);
    }

    static Map<String, Object> message(String text) {
        return map("Message", text);
    }

    static Reply fail(int status, String text) {
        return json(status, message(text));
    }

    static Reply invalid(Map<String, String> modelState) {
        Map<String, Object> m = message("درخواست نامعتبر است.");
        m.put("modelState", modelState);
        return json(400, m);
    }

    static byte[] utf8(String s) {
        try { return s.getBytes("UTF-8"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** Thrown for a missing or malformed parameter; answered as 400. */
    static final class BadRequest extends RuntimeException {
        BadRequest(String m) { super(m); }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceAll(":\\d+$", "");
            }
            host = host.toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            Map<String, String> query = form(uri.getRawQuery());
            byte[] body = read(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase();
            synchronized (StandInServer.class) {
                if (host.equals(DIRECTORY_HOST) && !(ex instanceof HttpsExchange))
                    r = fail(403, "The directory answers over HTTPS only.");
                else if (host.equals(DIRECTORY_HOST))
                    r = path.toLowerCase().equals(DIRECTORY_PATH) ? directory() : fail(404, "Not found");
                else if (store.org(host) != null)
                    r = organization(store.org(host), method, path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
                else
                    r = fail(404, "Unknown host " + host);
            }
        } catch (BadRequest e) {
            r = fail(400, e.getMessage());
        } catch (JsonSyntaxException e) {
            r = fail(400, "Malformed JSON body");
        } catch (Exception e) {
            e.printStackTrace();
            r = fail(500, "An error has occurred.");
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** Query string or form body to a case-insensitive map. */
    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> m = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static int intParam(Map<String, String> q, String name) {
        String v = q.get(name);
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            throw new BadRequest("The parameter '" + name + "' is missing or not a number.");
        }
    }

    static String param(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    // ---- the directory

    private static Reply directory() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
                + "<soap:Body><GetActiveOfficeAutomationCustomersResponse xmlns=\"http://tempuri.org/\">"
                + "<GetActiveOfficeAutomationCustomersResult>\n");
        for (Store.Org o : store.d.organizations)
            x.append("<PhoneCustomer><Uni_id>").append(Store.esc(o.Uni_id)).append("</Uni_id><Name>").append(Store.esc(o.Name))
                    .append("</Name><BaseUrl>").append(Store.esc(o.BaseUrl)).append("</BaseUrl><PublishBaseUrl>")
                    .append(Store.esc(o.PublishBaseUrl)).append("</PublishBaseUrl><SubsystemId>").append(Store.esc(o.SubsystemId))
                    .append("</SubsystemId></PhoneCustomer>\n");
        x.append("</GetActiveOfficeAutomationCustomersResult></GetActiveOfficeAutomationCustomersResponse></soap:Body></soap:Envelope>\n");
        return new Reply(200, "text/xml; charset=utf-8", utf8(x.toString()));
    }

    // ---- an organization server

    private static Reply organization(Store.Org org, String method, String rawPath, Map<String, String> q, byte[] body, String auth)
            throws IOException {
        String[] seg = rawPath.replaceAll("^/+", "").split("/");
        String first = seg[0].toLowerCase();
        if (first.equals("token")) return method.equals("POST") ? token(form(new String(body, "UTF-8"))) : fail(405, "POST only");
        if (first.equals("images") && seg.length == 3 && seg[1].equalsIgnoreCase("personel")) {
            Store.Person p = store.person(parseIntOr(seg[2].replaceAll("\\.png$", ""), -1));
            return p == null ? fail(404, "Not found") : new Reply(200, "image/png", Pictures.avatar(p));
        }
        if (first.equals("download") && seg.length == 2 && seg[1].equals(store.d.version.fileName))
            return apk();
        if (!first.equals("api") || seg.length < 3) return fail(404, "No HTTP resource was found that matches the request URI.");
        String area = seg[1].toLowerCase(), op = seg[2].toLowerCase();
        String[] names = PATH_PARAMS.get(op);
        for (int i = 0; names != null && i < names.length && 3 + i < seg.length; i++)
            q.put(names[i], URLDecoder.decode(seg[3 + i], "UTF-8"));
        if (area.equals("captcha") && op.equals("getcaptcha")) return captcha();
        if (area.equals("version")) return version(op, q);

        Integer code = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        Store.Person u = code == null ? null : store.person(code);
        if (u == null) return fail(401, "Authorization has been denied for this request.");

        if (area.equals("general") && op.equals("checktoken")) return ok(message("OK"));
        if (area.equals("general") && op.equals("getwebviewurl"))
            return ok(map("Url", org.PublishBaseUrl + "home/" + param(q, "type")));
        if (area.equals("accessright") && op.equals("getuserallowedurls")) return ok(map("AllowedUrls", u.urls));
        if (area.equals("cartable")) return cartable(u, method, op, q, body);
        return fail(404, "No HTTP resource was found that matches the request URI.");
    }

    private static int parseIntOr(String s, int fallback) {
        try { return Integer.parseInt(s); } catch (Exception e) { return fallback; }
    }

    private static Reply cartable(Store.Person u, String method, String op, Map<String, String> q, byte[] body)
            throws IOException {
        String text = new String(body, "UTF-8");
        if (op.equals("getreceivedletters")) {
            int viewed = intParam(q, "isViewed");
            return ok(Store.page(store.received(u, viewed == 0 ? Store.UNREAD : viewed == 1 ? Store.READ : Store.ALL, null), intParam(q, "pageNumber")));
        }
        if (op.equals("getreceivedalarmletters")) return ok(Store.page(store.received(u, Store.ALARM, null), intParam(q, "pageNumber")));
        if (op.equals("getworkflowletters")) return ok(Store.page(store.received(u, Store.WORKFLOW, null), intParam(q, "pageNumber")));
        if (op.equals("getstarredmessages")) return ok(Store.page(store.received(u, Store.STARRED, null), intParam(q, "pageNumber")));
        if (op.equals("getdraftletters")) return ok(Store.page(store.drafts(u), intParam(q, "pageNumber")));
        if (op.equals("getsentletters")) return ok(Store.page(store.sent(u, null), intParam(q, "pageNumber")));
        if (op.equals("getoutdoorletters")) return ok(Store.page(store.outdoor(u, null), intParam(q, "pageNumber")));
        if (op.equals("searchletters"))
            return ok(Store.first(store.received(u, Store.searchMode(intParam(q, "mode")), param(q, "query")), intParam(q, "count")));
        if (op.equals("searchsentletters")) return ok(Store.first(store.sent(u, param(q, "query")), intParam(q, "count")));
        if (op.equals("searchoutdoorletters")) return ok(Store.first(store.outdoor(u, param(q, "query")), intParam(q, "count")));
        if (op.equals("getunreadletterscount")) return ok(message(String.valueOf(store.unreadCount(u))));

        if (op.equals("getletterinfo")) return found(store.letterInfo(u, intParam(q, "letterReceiverId")));
        if (op.equals("getlettercontents")) {
            String html = store.letterHtml(u, intParam(q, "letterReceiverId"));
            return html == null ? notFound() : ok(htmlContent(html));
        }
        if (op.equals("setletterisread"))
            return store.markRead(u, intParam(q, "letterReceiverId")) ? ok(message("OK")) : notFound();
        if (op.equals("getletterreplyinfo")) return found(store.replyInfo(u, intParam(q, "receiverID")));
        if (op.equals("getletterforwardinfo")) return found(store.forwardInfo(u, intParam(q, "receiverID")));
        if (op.equals("getoutdoorletterinfo") || op.equals("getoutdoorlettercontents")) {
            Store.Outdoor o = store.outdoorLetter(u, intParam(q, "letterId"));
            if (o == null) return notFound();
            if (op.equals("getoutdoorlettercontents")) return ok(htmlContent(o.html));
            return ok(map("Subject", o.subject, "SenderName", o.name, "RegisterDate", o.date,
                    "LetterNumber", o.number));
        }
        if (op.equals("getletterattach")) {
            Store.Attachment a = store.attachmentFor(u, intParam(q, "attachmentId"));
            if (a == null) return fail(404, "پیوست یافت نشد");
            byte[] bytes = a.png != null ? Base64.getDecoder().decode(a.png) : utf8(a.text == null ? "" : a.text);
            return new Reply(200, a.png != null ? "image/png" : "application/octet-stream", bytes).header("filename", a.name);
        }

        if (op.equals("getsendletterinfo")) return ok(store.sendLetterInfo(u));
        if (op.equals("getlettersettings")) return ok(map("MaxFileSize", store.d.maxFileSize));
        if (op.equals("getletterreceivers")) return ok(store.receivers(param(q, "query")));
        if (op.equals("getgroupsbypersonelcode")) return ok(store.groups(u));
        if (op.equals("getcontactsbygroupid")) return found(store.groupContacts(u, intParam(q, "groupId")));
        if (op.equals("hasattachaccess")) return ok(map("HasAccess", u.attach));
        if (op.equals("hasoutpersonaccess"))
            return holdsAny(u, OUT_PERSON_URLS) ? ok(message("OK")) : fail(403, "دسترسی به دفترچه تلفن ندارید");
        if (op.equals("dosendletter")) {
            if (!method.equals("POST")) return fail(405, "POST only");
            Store.SendModel m = GSON.fromJson(text, Store.SendModel.class);
            if (m == null) throw new BadRequest("The request body is empty.");
            Map<String, String> errors = store.check(u, m);
            if (!errors.isEmpty()) return invalid(errors);
            Store.Letter l = store.send(u, m);
            return ok(map("letterId", String.valueOf(l.id), "letterNumber", l.number,
                    "result", l.draft ? "نامه در پیش‌نویس‌ها ذخیره شد" : "نامه با موفقیت ارسال شد"));
        }
        if (op.equals("getpersonelinfo"))
            return ok(map("PersonelCode", u.code, "Name", u.name, "Family", u.family,
                    "PersonelImageUrl", "images/personel/" + u.code + ".png",
                    "PersonelImage", Base64.getEncoder().encodeToString(Pictures.avatar(u))));
        return phoneBook(u, method, op, q, text);
    }

    private static Reply phoneBook(Store.Person u, String method, String op, Map<String, String> q, String text) {
        if (op.equals("getoutperson")) return ok(Store.page(store.outPersons(param(q, "query")), intParam(q, "pageNumber")));
        if (op.equals("getoutcorporations")) return ok(store.d.corporations);
        if (op.equals("insertoutperson")) {
            if (!method.equals("POST")) return fail(405, "POST only");
            if (!holdsAny(u, OUT_PERSON_URLS[0])) return fail(403, "اجازه افزودن مخاطب ندارید");
            Store.OutPerson p = GSON.fromJson(text, Store.OutPerson.class);
            if (p == null) throw new BadRequest("The request body is empty.");
            Map<String, String> errors = store.checkOutPerson(p);
            if (!errors.isEmpty()) return invalid(errors);
            Map<String, Object> m = message("مخاطب ثبت شد");
            m.put("Id", store.insertOutPerson(p).Id);
            return ok(m);
        }
        if (op.equals("editoutperson")) {
            if (!method.equals("PATCH") && !method.equals("POST")) return fail(405, "PATCH only");
            if (!holdsAny(u, OUT_PERSON_URLS[1])) return fail(403, "اجازه ویرایش مخاطب ندارید");
            Store.OutPerson change = GSON.fromJson(text, Store.OutPerson.class);
            if (change == null) throw new BadRequest("The request body is empty.");
            Store.OutPerson p = store.outPerson(change.Id);
            if (p == null) return fail(404, "مخاطب یافت نشد");
            // Retrofit beta1 writes null fields as null: only the fields sent with a value change.
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = GSON.fromJson(GSON.toJson(p), LinkedHashMap.class);
            @SuppressWarnings("unchecked")
            Map<String, Object> sent = GSON.fromJson(text, LinkedHashMap.class);
            sent.values().removeAll(java.util.Collections.singleton(null));
            fields.putAll(sent);
            fields.put("Id", p.Id);
            Store.OutPerson next = GSON.fromJson(GSON.toJson(fields), Store.OutPerson.class);
            Map<String, String> errors = store.checkOutPerson(next);
            if (!errors.isEmpty()) return invalid(errors);
            store.d.outPersons.set(store.d.outPersons.indexOf(p), next);
            return ok(message("مخاطب ویرایش شد"));
        }
        if (op.equals("deleteoutperson")) {
            if (!method.equals("POST")) return fail(405, "POST only");
            if (!holdsAny(u, OUT_PERSON_URLS[2])) return fail(403, "اجازه حذف مخاطب ندارید");
            Store.OutPerson p = store.outPerson(String.valueOf(intParam(q, "id")));
            if (p == null) return fail(404, "مخاطب یافت نشد");
            store.d.outPersons.remove(p);
            return ok(message("مخاطب حذف شد"));
        }
        return fail(404, "No HTTP resource was found that matches the request URI.");
    }

    private static boolean holdsAny(Store.Person u, String... urls) {
        for (String url : urls) if (u.urls.contains(url)) return true;
        return false;
    }

    private static Reply found(Object o) {
        return o == null ? notFound() : ok(o);
    }

    private static Reply notFound() {
        return fail(404, "نامه یافت نشد");
    }

    private static Map<String, Object> htmlContent(String html) {
        return map("HtmlContent", html);
    }

    // ---- sign-in

    private static Reply captcha() throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) text.append((char) ('0' + RANDOM.nextInt(10)));
        String token = UUID.randomUUID().toString();
        String enc = Base64.getEncoder().encodeToString(sha256(token + ":" + text));
        captchas.put(token, new String[]{text.toString(), enc});
        lastCaptcha = text.toString();
        System.out.println("[stand-in] captcha issued: " + text + " (token " + token + ")");
        return ok(map("EncryptedText", enc,
                "Base64Image", Base64.getEncoder().encodeToString(Pictures.captcha(text.toString(), RANDOM)),
                "CaptchaToken", token));
    }

    /** OAuth-style password grant; each captcha serves one attempt. */
    private static Reply token(Map<String, String> f) {
        String[] c = captchas.remove(param(f, "captchatoken"));
        String typed = Store.fold(param(f, "captchatext").trim());
        if (c == null || !c[0].equals(typed) || !c[1].equals(param(f, "captchaenctext")))
            return json(400, oauthError("invalid_captcha", "کد امنیتی نادرست است")).header("invalidCaptcha", "true");
        if (!"password".equals(f.get("grant_type"))) return json(400, oauthError("unsupported_grant_type", "grant_type"));
        Store.Person p = store.byUser(f.get("username"));
        String expected = p == null || p.password == null ? null : Base64.getEncoder().encodeToString(sha256(p.password));
        if (expected == null || !expected.equals(param(f, "password")))
            return json(400, oauthError("invalid_grant", "نام کاربری یا رمز عبور نادرست است")).header("InvalidLogin", "true");
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, p.code);
        return ok(map("access_token", token, "token_type", "bearer", "expires_in", 86399,
                "userName", p.user));
    }

    private static Map<String, Object> oauthError(String error, String description) {
        return map("error", error, "error_description", description);
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(utf8(s));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- versions

    private static Reply version(String op, Map<String, String> q) throws IOException {
        Store.Version v = store.d.version;
        if (op.equals("checkversion")) {
            int current = intParam(q, "currentVersion");
            return ok(map("ApiCurrentVersion", v.current, "FileName", v.fileName,
                    "NeedUpdate", current < v.current));
        }
        if (op.equals("getapk")) return apk();
        if (op.equals("getappdwonloadurl")) return ok(map("Url", "Download/" + v.fileName));
        return fail(404, "No HTTP resource was found that matches the request URI.");
    }

    /** A small zip standing for the package of the current version. */
    private static Reply apk() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(b);
        z.putNextEntry(new ZipEntry("version.txt"));
        z.write(utf8("versionCode=" + store.d.version.current + "\n"));
        z.closeEntry();
        z.close();
        return new Reply(200, "application/vnd.android.package-archive", b.toByteArray())
                .header("filename", store.d.version.fileName);
    }
}
