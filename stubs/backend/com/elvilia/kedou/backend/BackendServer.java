// Stand-in for the app's backend server (not available): answers every ApiConfig URL from in-memory state,
// on the JDK's built-in HttpServer. Sign-in never accepts JVerification tokens; orders stay unpaid unless a test
// calls markPaid. Run: java com.elvilia.kedou.backend.BackendServer [port]; tests: new BackendServer().start().
package com.elvilia.kedou.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String MER_NO = "6888800000001", MER_KEY = "MK00000000000001", SIGN_KEY = "SK00000000000001";
    private static final byte[] AVATAR_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static class User { int id, loginNum, memberType = 1; String mobile, name, avatar, tourist = "0", memberTime; }
    static class Level { final int id, days; final String money, original; int userNum;
        Level(int id, String money, String original, int days) { this.id = id; this.money = money; this.original = original; this.days = days; } }
    static class Order { String id, merchant; User user; Level level; boolean paid; }
    static class Rec { int id, createTime, status, release; long time; String title, size; User user; byte[] data; }
    record Part(String name, String filename, byte[] data) {}

    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> outbox = new HashMap<>();   // mobile -> {code, msg_id}
    private final Map<String, User> byMobile = new HashMap<>(), byToken = new HashMap<>();
    private final List<Level> levels = List.of(new Level(10, "30.00", "60.00", 30),
            new Level(11, "40.00", "80.00", 90), new Level(12, "50.00", "100.00", 365));
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Rec> recs = new LinkedHashMap<>();
    private int chStatus = 1, chNum = 3, orderSeq, recSeq;
    private String payStatus = "alipay";

    /** Test server on 127.0.0.1 and a free port. */
    public BackendServer() throws IOException { this(new InetSocketAddress("127.0.0.1", 0)); }

    private BackendServer(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        System.out.println("后台服务 " + s.start());
        Thread.currentThread().join();
    }

    /** Starts serving; returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    public String start() { server.start(); return base; }
    public String baseUrl() { return base; }
    public void stop() { server.stop(0); }

    /** The last SMS code sent to this mobile (null if none pending). */
    public synchronized String lastCode(String mobile) { String[] c = outbox.get(mobile); return c == null ? null : c[0]; }

    /** requestChannel settings; payStatus null makes it answer {"data":null}. */
    public synchronized void channel(int status, int statusNum, String payStatus) { chStatus = status; chNum = statusNum; this.payStatus = payStatus; }

    /** Created orders as "id merchant_type level_id paid|unpaid". */
    public synchronized List<String> orders() {
        return orders.values().stream().map(o -> o.id + " " + o.merchant + " " + o.level.id + " " + (o.paid ? "paid" : "unpaid")).collect(Collectors.toList());
    }

    /** Payment confirmation (only for tests): the order's user becomes a member for the level's days. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.paid) return;
        o.paid = true;
        o.user.memberType = 2;
        o.user.memberTime = String.valueOf(System.currentTimeMillis() / 1000 + o.level.days * 86400L);
        o.level.userNum++;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Object answer;
            synchronized (this) {
                if (path.equals("/files/avatar.png")) answer = AVATAR_PNG;
                else if (path.matches("/files/\\d+\\.mp4")) {
                    Rec r = recs.get(Integer.parseInt(path.substring(7, path.length() - 4)));
                    answer = r == null ? null : r.data;
                } else if (path.startsWith("/api/")) answer = api(path.substring(5), ex, body);
                else answer = null;
            }
            if (answer == null) { code = 404; out = GSON.toJson(map("msg", "not found")).getBytes(StandardCharsets.UTF_8); }
            else if (answer instanceof byte[]) { out = (byte[]) answer; type = path.endsWith(".png") ? "image/png" : "video/mp4"; }
            else out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = GSON.toJson(map("msg", e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object api(String name, HttpExchange ex, byte[] body) throws Exception {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject q = new JsonObject();
        if (name.equals("requestUploadVideo") && contentType.startsWith("multipart/form-data")) {
            return upload(multipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1")));
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            String[] p = kv.split("=", 2);
            q.addProperty(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        JsonElement json = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (json != null && json.isJsonObject()) json.getAsJsonObject().entrySet().forEach(e -> q.add(e.getKey(), e.getValue()));
        User u = byToken.get(s(q, "token"));
        switch (name) {
            case "requestValidation": return validation(s(q, "mobile"));
            case "requestLoginValidation": return login(q);
            case "requestUserDetail": case "requestUser": return map("data", u == null ? null : userJson(u));
            case "requestUserEdit":
                if (u == null) return map("status", 0);
                if (s(q, "name") != null && !s(q, "name").isEmpty()) u.name = s(q, "name");
                if (s(q, "avatar") != null) u.avatar = s(q, "avatar");
                return map("status", 1);
            case "requestTourist":
                if (u == null) return map("status", 0);
                u.tourist = s(q, "is_tourist") == null ? "1" : s(q, "is_tourist");
                return map("status", 1);
            case "requestChannel":
                return map("data", payStatus == null ? null : List.of(map("status", chStatus, "statusNum", chNum, "pay_status", payStatus)));
            case "requestService": return map("data", List.of(map("email", "service@mail.example")));
            case "requestVipList":
                return map("data", levels.stream().map(l -> map("id", l.id, "money", l.money, "originalMoney", l.original,
                        "day_time", l.days, "user_num", l.userNum)).collect(Collectors.toList()));
            case "requestVipSet":
                return map("data", map("data", map("is_head", 1, "visit_id", 1, "visit", map("content", "残忍离开"),
                        "material_id", 0, "material", null, "is_typeset", 0, "head_id", 1, "head", map("content", "开通VIP会员"),
                        "remark_id", 1, "remark", map("content", List.of("1.开通会员后可无限时长录屏、去除水印。",
                                "2.会员到期后不自动续费，可随时再次开通。", "3.如有疑问请联系客服邮箱 service@mail.example。")))));
            case "requestConfig":
                return map("mer_app_id", "MA0000000000001", "openid", "", "buyer_id", "", "wx_app_id", "wx0000000000000000",
                        "gh_ori_id", "gh_000000000000", "path_url", "pages/zf/index?", "miniProgramType", "0", "accsplit_flag", "NO",
                        "jump_scheme", "sandcash://scpay", "activity_no", "", "benefit_amount", "", "signKey", SIGN_KEY);
            case "requestPayType":
                return map("data", List.of(map("code", "alipay"), map("code", "sxy"), map("code", "sand"), map("code", "reapal")));
            case "requestOrder": {
                Order o = order(u, q, "alipay");
                if (o == null) return map("data", null);
                String biz = GSON.toJson(map("out_trade_no", o.id, "total_amount", o.level.money, "subject", goods(o.level)));
                Map<String, Object> p = map("app_id", "2021000000000000", "biz_content", biz, "charset", "utf-8",
                        "method", "alipay.trade.app.pay", "notify_url", base + "pay/notify", "timestamp",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "version", "1.0");
                return map("data", p.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode((String) e.getValue(), StandardCharsets.UTF_8))
                        .collect(Collectors.joining("&")));
            }
            case "requestPayItem": {
                Order o = order(u, q, s(q, "merchant_type"));
                if (o == null) return map("data", null);
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
                long now = System.currentTimeMillis();
                Map<String, Object> d = new TreeMap<>(map("version", "10", "mer_no", MER_NO, "mer_key", MER_KEY, "mer_order_no", o.id,
                        "create_time", f.format(new Date(now)), "expire_time", f.format(new Date(now + 30 * 60_000L)),
                        "order_amt", o.level.money, "notify_url", base + "pay/notify", "return_url", base + "pay/return",
                        "create_ip", s(q, "ip"), "goods_name", goods(o.level), "store_id", "000000",
                        "product_code", "1".equals(s(q, "pay_type")) ? "02010005" : "02020004", "clear_cycle", "0", "pay_extra", "{}"));
                d.put("sign", md5(d.entrySet().stream().filter(e -> e.getValue() != null && !"".equals(e.getValue())).map(e -> e.getKey() + "=" + e.getValue() + "&").collect(Collectors.joining()) + "key=" + SIGN_KEY));
                d.put("redirectUrl", base + "pay/" + o.id);
                d.put("code_url", base + "pay/" + o.id);
                return map("data", d);
            }
            case "requestUploadVideo": return map("result", "上传失败");
            case "requestVideoListByToken": return map("data", u == null ? List.of() : videoList(u, String.valueOf(s(q, "type"))));
            case "requestPublishVideo": case "requestRename": case "requestDeleteVideo": case "requestDeleteComplete":
                if (u == null) return map("status", 0);
                for (Rec r : files(u, q)) {
                    if (name.equals("requestPublishVideo")) r.release = "1".equals(s(q, "release")) ? 1 : 0;
                    else if (name.equals("requestRename")) r.title = s(q, "title");
                    else if (name.equals("requestDeleteVideo")) r.status = "-1".equals(s(q, "status")) ? -1 : "1".equals(s(q, "status")) ? 0 : r.status;
                    else if (r.status == -1) recs.remove(r.id);
                    else r.status = -1;
                }
                return map("status", 1);
            case "requestPublicVideo":
                return map("data", sorted(recs.values().stream().filter(r -> r.release == 1 && r.status == 0))
                        .map(r -> map("long_link", link(r), "image_long_link", null, "avatar", avatar(r.user))).collect(Collectors.toList()));
            default: return null;
        }
    }

    private Object validation(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return map("msg", "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1_000_000)), msgId = token().substring(0, 16);
        outbox.put(mobile, new String[]{code, msgId});
        System.out.println("短信验证码 " + mobile + ": " + code);
        return map("msg_id", msgId);
    }

    private Object login(JsonObject q) {
        String mobile = s(q, "mobile"), code = s(q, "code"), msgId = s(q, "msg_id");
        String[] sent = mobile == null ? null : outbox.get(mobile);  // one-click login (no mobile) is never accepted
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(msgId)) return map("status", 0, "msg", "验证码错误");
        outbox.remove(mobile);
        User u = byMobile.computeIfAbsent(mobile, m -> {
            User n = new User();
            n.id = 10001 + byMobile.size();
            n.mobile = m;
            n.name = "用户" + m.substring(7);
            return n;
        });
        u.loginNum++;
        String token = token();
        byToken.put(token, u);
        return map("status", 1, "token", token);
    }

    private Map<String, Object> userJson(User u) {
        return map("id", u.id, "mobile", u.mobile, "name", u.name, "avatar", avatar(u), "login_num", u.loginNum,
                "is_tourist", u.tourist, "member_type", u.memberType, "member_time", u.memberTime);
    }

    private Order order(User u, JsonObject q, String merchant) {
        Level l = levels.stream().filter(x -> String.valueOf(x.id).equals(s(q, "level_id"))).findFirst().orElse(null);
        if (u == null || l == null) return null;
        Order o = new Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.user = u;
        o.level = l;
        o.merchant = merchant;
        orders.put(o.id, o);
        return o;
    }

    private Object upload(List<Part> parts) {
        User u = parts.stream().filter(p -> p.name().equals("token")).findFirst()
                .map(p -> byToken.get(new String(p.data(), StandardCharsets.UTF_8))).orElse(null);
        Part file = parts.stream().filter(p -> p.name().equals("file") && p.filename() != null).findFirst().orElse(null);
        if (u == null || file == null) return map("result", "上传失败");
        Rec r = new Rec();
        r.id = ++recSeq;
        r.user = u;
        r.title = file.filename().replaceAll("\\.[^.]*$", "");
        r.data = file.data();
        r.size = String.format(Locale.US, "%.1f", r.data.length / 1048576.0);
        r.time = mp4Seconds(r.data);
        r.createTime = (int) (System.currentTimeMillis() / 1000);
        recs.put(r.id, r);
        return map("result", "上传成功");
    }

    private List<Object> videoList(User u, String type) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, List<Object>> days = new LinkedHashMap<>();
        sorted(recs.values().stream().filter(r -> r.user == u && switch (type) {
            case "-1" -> r.status == -1;
            case "2" -> r.status == 0 && r.release == 1;
            case "1" -> false;
            default -> r.status == 0;
        })).forEach(r -> days.computeIfAbsent(day.format(new Date(r.createTime * 1000L)), k -> new ArrayList<>())
                .add(map("id", r.id, "title", r.title, "long_link", link(r), "image_long_link", null,
                        "create_time", r.createTime, "time", r.time, "size", r.size)));
        return days.entrySet().stream().map(e -> (Object) map("time", e.getKey(), "list", e.getValue())).collect(Collectors.toList());
    }

    private List<Rec> files(User u, JsonObject q) {
        List<Rec> list = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(q.get("file_id")));
        while (m.find()) { Rec r = recs.get(Integer.parseInt(m.group())); if (r != null && r.user == u) list.add(r); }
        return list;
    }

    private static java.util.stream.Stream<Rec> sorted(java.util.stream.Stream<Rec> s) {
        return s.sorted(Comparator.comparingInt((Rec r) -> r.createTime).thenComparingInt(r -> r.id).reversed());
    }

    private String link(Rec r) { return base + "files/" + r.id + ".mp4"; }
    private String avatar(User u) { return u.avatar != null ? u.avatar : base + "files/avatar.png"; }
    private static String goods(Level l) { return "VIP会员" + l.days + "天"; }
    private String token() { byte[] b = new byte[16]; random.nextBytes(b); return HexFormat.of().formatHex(b); }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String md5(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Duration from the MP4 "mvhd" box, 0 if there is none. */
    private static long mp4Seconds(byte[] b) {
        for (int i = 4; i + 32 < b.length; i++) {
            if (b[i] != 'm' || b[i + 1] != 'v' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
            boolean v1 = b[i + 4] == 1;
            long scale = num(b, i + (v1 ? 24 : 16), 4), duration = num(b, i + (v1 ? 28 : 20), v1 ? 8 : 4);
            return scale == 0 ? 0 : duration / scale;
        }
        return 0;
    }

    private static long num(byte[] b, int at, int len) { long n = 0; for (int i = 0; i < len; i++) n = n << 8 | (b[at + i] & 0xff); return n; }

    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] b = new byte[body.length + 2];
        b[0] = '\r'; b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        for (int at = indexOf(b, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length, headEnd = indexOf(b, blank, start);
            if (start + 1 >= b.length || b[start] == '-' && b[start + 1] == '-' || headEnd < 0) break;
            next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            parts.add(new Part(param(head, "name"), param(head, "filename"), Arrays.copyOfRange(b, headEnd + 4, next)));
        }
        return parts;
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
