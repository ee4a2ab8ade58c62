/*
 * Stand-in for the school API (api.school.example and each college's apiDomain host), which is not
 * reachable here. Serves every path of the app's ApiService over HTTPS from data.json and keeps SMS
 * codes, tokens and study progress in memory. SMS codes are printed to stdout (the SMS gateway).
 * Passwords arrive RSA-encrypted under the app's public key (Constants.key, "passwordKey" in the
 * data file); nobody here holds its private key, so the server only checks that the field is one
 * RSA block of that key and cannot check the password itself.
 * Usage: SchoolServer <loopback address>:<port> <keystore.p12> <storepass> <data.json>
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    record Code(String code, long expires) {}
    record Session(JsonObject account, JsonObject enroll, JsonObject major) {}
    /** in: the query parameters or the JSON body; host without port; token: Authorization. */
    record Req(JsonObject in, String host, String token) {}
    interface Route { JsonElement run(Req r); }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final long CODE_LIFE_MS = 5 * 60 * 1000;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Code> CODES = new HashMap<>();      // "account:<account>" or "phone:<phone>"
    static final Map<String, Session> TOKENS = new HashMap<>();
    static final Map<String, long[]> VIDEOS = new HashMap<>();   // "<studentChooseId>/<actId>" -> {furthest s, length s}
    static final Set<String> READS = new HashSet<>();            // "<studentChooseId>/<actId>"
    static JsonObject db;
    static BigInteger modulus;

    static final String S = "/student_api/yt/student/", Y = "/yt/student/";
    static final Map<String, Route> ROUTES = Map.ofEntries(
            Map.entry("POST " + S + "api/sendSmsCodeByPhone", r -> issue("phone:" + need(r, "phone"))),
            Map.entry("POST " + S + "api/resetPassword", SchoolServer::resetPassword),
            Map.entry("POST " + S + "api/appLogin", SchoolServer::login),
            Map.entry("GET " + S + "api/getAppVersionInfo", SchoolServer::version),
            Map.entry("GET " + S + "api/getUserNoSmsCode", r -> issue("account:" + account(need(r, "userNo")).get("account").getAsString())),
            Map.entry("GET " + S + "api/getAccountSmsCode", r -> issue("account:" + account(need(r, "account")).get("account").getAsString())),
            Map.entry("POST " + S + "login/bindUserInfo", SchoolServer::bindUserInfo),
            Map.entry("GET " + Y + "myStudentInfo/getUrlInfo", r -> obj("h5Url", session(r).major.get("h5Url"))),
            Map.entry("GET " + Y + "userInfo", SchoolServer::userInfo),
            Map.entry("GET " + Y + "act/getChapterActList", SchoolServer::chapters),
            Map.entry("GET " + Y + "act/getActReadInfo", SchoolServer::readInfo),
            Map.entry("GET " + Y + "video/queryById", SchoolServer::videoInfo),
            Map.entry("POST " + Y + "api/chooseMajor", SchoolServer::chooseMajor),
            Map.entry("POST " + Y + "video/save", SchoolServer::saveVideo),
            Map.entry("POST " + Y + "act/saveStudyRead", SchoolServer::saveStudyRead));

    public static void main(String[] args) throws Exception {
        db = JsonParser.parseString(Files.readString(Path.of(args[3]))).getAsJsonObject();
        modulus = ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                Base64.getDecoder().decode(db.get("passwordKey").getAsString())))).getModulus();
        char[] pass = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { keys.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String[] at = args[0].split(":");
        int port = Integer.parseInt(at[1]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(at[0]), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SchoolServer::handle);
        server.start();
        System.out.println("SchoolServer listening on " + port);
    }

    /** Answers {code, msg, data} with HTTP 200; failures carry their code (401: no valid token). */
    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Route route = ROUTES.get(x.getRequestMethod() + " " + path);
        String host = x.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        if (path.startsWith("/download/")) {
            download(x, "https://" + host + path);
            return;
        }
        if (route == null) {
            x.sendResponseHeaders(ROUTES.keySet().stream().anyMatch(k -> k.endsWith(" " + path)) ? 405 : 404, -1);
            x.close();
            return;
        }
        JsonObject out = new JsonObject();
        try {
            String text = new String(x.getRequestBody().readAllBytes(), UTF_8);
            JsonObject in = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) in.addProperty(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
            JsonElement data = route.run(new Req(in, host, x.getRequestHeaders().getFirst("Authorization")));
            out.addProperty("code", 200);
            out.addProperty("msg", "操作成功");
            out.add("data", data);
        } catch (Fail f) {
            out.addProperty("code", f.code);
            out.addProperty("msg", f.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            out.addProperty("code", 400);
            out.addProperty("msg", "请求格式错误");
        }
        byte[] bytes = GSON.toJson(out).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    static String need(Req r, String key) {
        JsonElement e = r.in.get(key);
        if (e == null || e.isJsonNull() || e.getAsString().isEmpty()) throw new Fail(400, "缺少参数 " + key);
        return e.getAsString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject find(JsonArray list, String field, String value, String missing) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        throw new Fail(400, missing);
    }

    static JsonObject account(String account) {
        return find(db.getAsJsonArray("accounts"), "account", account, "账号不存在");
    }

    static JsonObject college(JsonObject enroll) {
        return db.getAsJsonObject("colleges").getAsJsonObject(enroll.get("orgId").getAsString());
    }

    static String host(JsonObject enroll) {
        return URI.create(college(enroll).get("apiDomain").getAsString()).getHost();
    }

    static void checkRsaBlock(String password) {
        byte[] b;
        try { b = Base64.getMimeDecoder().decode(password); } catch (IllegalArgumentException e) { b = new byte[0]; }
        if (b.length != (modulus.bitLength() + 7) / 8 || new BigInteger(1, b).compareTo(modulus) >= 0)
            throw new Fail(400, "密码须为公钥加密的一个 RSA 块");
    }

    static JsonElement issue(String key) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(key, new Code(code, System.currentTimeMillis() + CODE_LIFE_MS));
        System.out.println("SMS code for " + key + ": " + code);
        return null;
    }

    static void take(String key, String code) {
        Code c = CODES.get(key);
        if (c == null || !c.code.equals(code) || c.expires < System.currentTimeMillis())
            throw new Fail(400, "验证码错误或已失效");
        CODES.remove(key);
    }

    /** Password login, or SMS login when smsCode is sent (that login then counts as verified). */
    static JsonElement login(Req r) {
        JsonObject a = account(need(r, "username"));
        checkRsaBlock(need(r, "password"));
        String state = a.get("state").getAsString();
        if (r.in.has("smsCode")) {
            take("account:" + a.get("account").getAsString(), need(r, "smsCode"));
            state = "0";
        }
        JsonArray colleges = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("enrolls")) {
            JsonObject en = e.getAsJsonObject(), c = college(en);
            JsonArray majors = new JsonArray();
            for (JsonElement m : en.getAsJsonArray("majors")) {
                JsonObject major = m.getAsJsonObject().deepCopy();
                major.remove("courses");
                major.addProperty("isCheck", false);
                majors.add(major);
            }
            colleges.add(obj("orgName", c.get("orgName"), "orgId", en.get("orgId"), "apiDomain", c.get("apiDomain"),
                    "userId", en.get("userId"), "majorList", majors));
        }
        return obj("userId", a.get("userId"), "state", state, "appType", a.get("appType"), "collegeList", colleges);
    }

    static JsonElement resetPassword(Req r) {
        JsonObject a = account(need(r, "username"));
        checkRsaBlock(need(r, "password"));
        if (!need(r, "phone").equals(a.get("phone").getAsString())) throw new Fail(400, "手机号与账号不符");
        take("account:" + a.get("account").getAsString(), need(r, "smsCode"));
        return null;
    }

    /**
     * The app sends the phone to sendSmsCodeByPhone encrypted under a key not held here, but sends it
     * plain to this call, so the code is looked up by its value among the phone codes.
     */
    static JsonElement bindUserInfo(Req r) {
        JsonObject a = find(db.getAsJsonArray("accounts"), "userId", need(r, "userId"), "账号不存在");
        String phone = need(r, "phone"), code = need(r, "smsCode");
        need(r, "password");
        take(CODES.entrySet().stream().filter(e -> e.getKey().startsWith("phone:") && e.getValue().code.equals(code))
                .map(Map.Entry::getKey).findFirst().orElse("phone:" + phone), code);
        a.addProperty("phone", phone);
        a.addProperty("state", "0");
        return null;
    }

    /** A file listed under "files" (its address and size): zeros, in ranges when asked (the downloader asks for its length so). */
    static void download(HttpExchange x, String address) throws IOException {
        JsonElement size = db.getAsJsonObject("files").get(address);
        if (size == null) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] file = new byte[size.getAsInt()];
        String range = x.getRequestHeaders().getFirst("Range");
        int from = 0, to = file.length - 1;
        if (range != null) {
            String[] r = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        x.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        x.getResponseBody().write(file, from, to - from + 1);
        x.close();
    }

    static JsonElement version(Req r) {
        for (JsonElement e : db.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("appCode").getAsString().equals(need(r, "appCode"))
                    && v.get("appType").getAsString().equals(need(r, "appType"))) return v;
        }
        throw new Fail(400, "没有该应用的版本信息");
    }

    /** Issues a token for the college user and major; only on that college's apiDomain host. */
    static JsonElement chooseMajor(Req r) {
        String userId = need(r, "userId"), enrollId = need(r, "studentEnrollId");
        for (JsonElement a : db.getAsJsonArray("accounts"))
            for (JsonElement e : a.getAsJsonObject().getAsJsonArray("enrolls")) {
                JsonObject en = e.getAsJsonObject();
                if (!en.get("userId").getAsString().equals(userId) || !host(en).equals(r.host)) continue;
                JsonObject major = find(en.getAsJsonArray("majors"), "studentEnrollId", enrollId, "专业不存在");
                String token = UUID.randomUUID().toString().replace("-", "");
                TOKENS.put(token, new Session(a.getAsJsonObject(), en, major));
                return obj("appType", a.getAsJsonObject().get("appType").getAsInt(), "state", 0, "token", token);
            }
        throw new Fail(400, "该学院没有此学生");
    }

    static Session session(Req r) {
        Session s = r.token == null ? null : TOKENS.get(r.token);
        if (s == null || !host(s.enroll).equals(r.host)) throw new Fail(401, "登录已过期，请重新登录");
        return s;
    }

    static JsonElement userInfo(Req r) {
        Session s = session(r);
        JsonObject en = s.enroll;
        return obj("userId", s.account.get("userId"), "studentId", en.get("studentId"), "studentName", en.get("studentName"), "headImage", en.get("headImage"));
    }

    /** The term course the session's major chose under studentChooseId. */
    static String termCourse(Session s, String studentChooseId) {
        return find(s.major.getAsJsonArray("courses"), "studentChooseId", studentChooseId, "选课不存在")
                .get("termCourseId").getAsString();
    }

    static JsonArray chaptersOf(String termCourseId) {
        return db.getAsJsonObject("courses").getAsJsonArray(termCourseId);
    }

    /** The act of the session's course under actId, of the given type (0: any type). */
    static JsonObject act(Req r, int type) {
        String id = need(r, "actId");
        for (JsonElement c : chaptersOf(termCourse(session(r), need(r, "studentChooseId"))))
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("acts")) {
                JsonObject act = e.getAsJsonObject();
                if (act.get("actId").getAsString().equals(id) && (type == 0 || act.get("actType").getAsInt() == type)) return act;
            }
        throw new Fail(400, "活动不存在");
    }

    /** Percent as text, "100" when done; null when nothing is stored yet. */
    static String progress(String studentChooseId, JsonObject act) {
        String key = studentChooseId + "/" + act.get("actId").getAsString();
        long[] v = VIDEOS.get(key);
        return switch (act.get("actType").getAsInt()) {
            case 1 -> v == null ? null : String.valueOf(Math.min(100, v[0] * 100 / v[1]));
            case 2 -> READS.contains(key) ? "100" : null;
            default -> null;
        };
    }

    static String score(JsonObject act, String progress) {
        return "100".equals(progress) ? act.get("actPoint").getAsString() : "0";
    }

    static JsonElement chapters(Req r) {
        String sc = need(r, "studentChooseId"), tc = termCourse(session(r), sc);
        if (!tc.equals(need(r, "termCourseId"))) throw new Fail(400, "选课与课程不符");
        JsonArray out = new JsonArray();
        for (JsonElement c : chaptersOf(tc)) {
            JsonArray acts = new JsonArray();
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("acts")) {
                JsonObject act = e.getAsJsonObject();
                String p = progress(sc, act);
                acts.add(obj("actId", act.get("actId"), "actName", act.get("actName"), "actType", act.get("actType"),
                        "actPoint", act.get("actPoint"), "progress", p, "score", score(act, p),
                        "actState", p == null ? 1 : p.equals("100") ? 3 : 2, "isLearning", false));
            }
            out.add(obj("chapterId", c.getAsJsonObject().get("chapterId"), "chapterName", c.getAsJsonObject().get("chapterName"),
                    "actList", acts));
        }
        return out;
    }

    static JsonElement videoInfo(Req r) {
        JsonObject act = act(r, 1);
        String sc = need(r, "studentChooseId"), p = progress(sc, act);
        long[] v = VIDEOS.get(sc + "/" + act.get("actId").getAsString());
        return obj("videoUrl", act.get("videoUrl"), "mustTime", act.get("mustTime"), "videoTime", v == null ? 0 : v[0],
                "actPoint", act.get("actPoint"), "progress", p, "score", score(act, p), "videoTitleUrl", act.get("videoTitleUrl"));
    }

    /** Keeps the furthest position reached (seconds) and the video's length; any act may be sent, only a video keeps it. */
    static JsonElement saveVideo(Req r) {
        JsonObject act = act(r, 0);
        long time = Long.parseLong(need(r, "videoTime")), all = Long.parseLong(need(r, "videoAllTime"));
        if (time < 0 || all <= 0) throw new Fail(400, "播放时间无效");
        if (act.get("actType").getAsInt() == 1) VIDEOS.merge(need(r, "studentChooseId") + "/" + act.get("actId").getAsString(), new long[]{Math.min(time, all), all},
                (o, n) -> new long[]{Math.max(o[0], n[0]), n[1]});
        return null;
    }

    static JsonElement readInfo(Req r) {
        JsonObject act = act(r, 2);
        return obj("actPoint", act.get("actPoint").getAsDouble(), "readContent", act.get("readContent"),
                "readUrl", act.get("readUrl"), "readType", act.has("readUrl") ? 2 : 1);
    }

    static JsonElement saveStudyRead(Req r) {
        READS.add(need(r, "studentChooseId") + "/" + act(r, 2).get("actId").getAsString());
        return null;
    }
}
