// Backend stand-in for the Paper app (com.melvira.paper): a replacement for its server, which can't be had here.
// Routes by path only (the app rewrites every host to this server); all state is in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public final class PaperServer {
  static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  static final SecureRandom RND = new SecureRandom();
  static final int PAGE = 10;
  static final long DAY = 86400000L;
  /** Must equal the app's R.string.paper_publish_type (OrderNoPayAdapter compares the order-history type with it). */
  static final String CHECK_LABEL = "论文检测";
  /** Endpoints whose data is a string: errors then carry "data":"" instead of {}. */
  static final Set<String> STRING_DATA = new HashSet<>(Arrays.asList("/user/sendcode", "/user/feedback",
      "/user/exchange", "/order/cancel", "/user/off", "/fileConverter/fileToHtml"));
  static final String[][] REFERENCES = {
      {"参考文献：人工智能发展综述", "人工智能是研究和开发用于模拟延伸和扩展人的智能的理论方法技术及应用系统的一门新的技术科学。"
          + "深度学习通过构建多层神经网络从大量数据中自动学习特征表示，在图像识别语音识别和自然语言处理等领域取得了显著成果。"
          + "随着计算能力的提高和数据规模的扩大，人工智能技术正在深刻改变人们的生产和生活方式。"},
      {"参考文献：教育信息化研究", "教育信息化是指在教育领域全面深入地运用现代信息技术来促进教育改革与发展的过程。"
          + "在线教育平台打破了时间和空间的限制，使优质教育资源得以共享。"
          + "信息技术与课程的深度融合是提高教学质量的重要途径，教师的信息素养直接影响信息化教学的效果。"}};

  /** Delay before a paid order's job runs (ms). */
  public volatile long jobDelayMs = Long.getLong("stubserver.jobDelayMs", 500L);
  /** Versions for /version/upgrade: below latest = needUpdate, below min = forceUpdate. */
  public volatile String latestVersion = "1.0.6", minVersion = "1.0.0";
  /** Mobiles of members (user "number" 1, the app's VIP theme); no app job makes one, so only tests add them. */
  public final Set<String> vipMobiles = ConcurrentHashMap.newKeySet();

  static final class User { long id; int authType; String key, name, phone; long reg, last; }
  static final class Upload { final long uid; final String name; final byte[] bytes; final Docs.Doc doc; Upload(long u, String n, byte[] b, Docs.Doc d) { uid = u; name = n; bytes = b; doc = d; } }
  static final class Paper { final String id, title, author, text; final long uid; Paper(String i, long u, String t, String a, String x) { id = i; uid = u; title = t; author = a; text = x; } }
  static final class Order {
    String id, idStr, createTime, payAmount, costAmount, couponDesc = "", similarity = "", file;
    long uid;
    Paper paper;
    boolean reduce, paid, cancelled;
    int job = -1; // 0 queued, 1 running, 2 done, 3 failed
  }
  static final class Payment { final String id, orderId, amount; int state; Payment(String i, String o, String a) { id = i; orderId = o; amount = a; } }
  static final class Coupon { final String id; final long uid, expires; final int type; boolean used; Coupon(String i, long u, int t) { id = i; uid = u; type = t; expires = now() + 30 * DAY; } }
  static final class Blob { final byte[] b; final String type; Blob(byte[] b, String t) { this.b = b; type = t; } }
  static final class Fail extends Exception { private static final long serialVersionUID = 1; final int code; Fail(int c, String m) { super(m); code = c; } }
  static final class Req {
    String path, msg = "success";
    Map<String, String> p = new HashMap<>();
    Headers h;
    byte[] file;
    String fileName;
    boolean last = true;
    String p(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
  }

  private HttpServer http;
  private ExecutorService pool;
  private final ScheduledExecutorService jobs = Executors.newSingleThreadScheduledExecutor(daemon());
  private String base;
  private final Map<Long, User> users = new HashMap<>();
  private final Map<String, Long> keys = new HashMap<>(), sessions = new HashMap<>();
  private final Map<String, String[]> sms = new HashMap<>();
  private final Map<String, String> smsLog = new ConcurrentHashMap<>();
  private final Map<String, Upload> uploads = new HashMap<>();
  private final Map<String, Paper> papers = new HashMap<>();
  private final Map<String, Order> orders = new LinkedHashMap<>();
  private final Map<String, Payment> pays = new HashMap<>();
  private final List<Coupon> coupons = new ArrayList<>();
  private final Map<String, Integer> cards = new LinkedHashMap<>();
  private final Map<String, Blob> blobs = new ConcurrentHashMap<>();
  private final List<String[]> feedback = new ArrayList<>();
  private long userSeq = 10000, fileSeq = 500, paperSeq = 300, orderSeq = 1000, paySeq, couponSeq;

  public static PaperServer start(int port) {
    PaperServer s = new PaperServer();
    try {
      s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    s.pool = Executors.newCachedThreadPool(daemon());
    s.http.setExecutor(s.pool);
    s.http.createContext("/", s::handle);
    s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
    s.seed();
    s.http.start();
    return s;
  }

  public String url() { return base; }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
    jobs.shutdownNow();
  }

  /** The last code the stand-in SMS gateway sent to this mobile (null if none). */
  public String lastSmsCode(String mobile) { return smsLog.get(mobile); }

  /** Card codes not yet exchanged. */
  public synchronized List<String> cardCodes() { return new ArrayList<>(cards.keySet()); }

  public static void main(String[] args) {
    System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
  }

  static ThreadFactory daemon() {
    return r -> { Thread t = new Thread(r, "paper-server"); t.setDaemon(true); return t; };
  }

  private void seed() {
    for (int i = 0; i < 5; i++) {
      int type = i < 3 ? 1 : 2;
      String code = (type == 1 ? "PAPER-CHECK-" : "PAPER-REDUCE-") + token().substring(0, 6).toUpperCase(Locale.ROOT);
      cards.put(code, type);
      log("[CARD] " + code + " " + couponName(type));
    }
    byte[] apk = Docs.zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nVersion: " + latestVersion + "\n");
    blobs.put("/static/paper.apk", new Blob(apk, "application/vnd.android.package-archive"));
    String[][] pages = {{"service", "用户协议"}, {"privacy", "隐私政策"}, {"faq", "常见问题"}};
    for (String[] p : pages) blobs.put("/" + p[0] + ".html", html(Docs.html(p[1], p[1] + "（测试服务器页面）")));
  }

  static void log(String s) { System.out.println(s); }

  static String token() {
    String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < 32; i++) b.append(a.charAt(RND.nextInt(a.length())));
    return b.toString();
  }

  static long now() { return System.currentTimeMillis(); }

  static String fmt(String f, long t) { return new SimpleDateFormat(f).format(new Date(t)); }

  static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

  static String enc(String s) {
    try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
  }

  static String hex(String alg, String s) { return hex(alg, s.getBytes(StandardCharsets.UTF_8)); }

  static String hex(String alg, byte[] in) {
    try {
      StringBuilder b = new StringBuilder();
      for (byte x : MessageDigest.getInstance(alg).digest(in)) b.append(String.format("%02x", x));
      return b.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Blob html(String s) { return new Blob(s.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8"); }

  // ---------- HTTP ----------

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (ex.getRequestMethod().equals("GET")) {
        Blob b = blob(path);
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, b.type, b.b);
        return;
      }
      Req r = parse(ex, path);
      Object data;
      try {
        if (path.equals("/fileConverter/fileToHtml")) data = convert(r); // unlocked: it may fetch over HTTP
        else synchronized (this) { data = route(r); }
        if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        json(ex, 10000, r.msg, data);
      } catch (Fail f) {
        json(ex, f.code, f.getMessage(), STRING_DATA.contains(path) ? "" : new HashMap<String, Object>());
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private void json(HttpExchange ex, int code, String msg, Object data) throws IOException {
    byte[] b = GSON.toJson(m("code", code, "msg", msg, "data", data, "success", code == 10000)).getBytes(StandardCharsets.UTF_8);
    send(ex, 200, "application/json;charset=utf-8", b);
  }

  private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    ex.getResponseBody().write(b);
    ex.close();
  }

  private Req parse(HttpExchange ex, String path) throws IOException {
    Req r = new Req();
    r.path = path;
    r.h = ex.getRequestHeaders();
    form(ex.getRequestURI().getRawQuery(), r.p);
    byte[] body = Docs.readAll(ex.getRequestBody());
    String ct = r.h.getFirst("Content-Type") == null ? "" : r.h.getFirst("Content-Type");
    Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
    if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/") && bm.find()) multipart(new String(body, Docs.L1), "--" + bm.group(1), r);
    else if (ct.toLowerCase(Locale.ROOT).contains("json")) {
      try {
        Map<?, ?> j = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        if (j != null) for (Map.Entry<?, ?> e : j.entrySet()) r.p.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
      } catch (RuntimeException ignored) {
      }
    } else form(new String(body, StandardCharsets.UTF_8), r.p);
    return r;
  }

  static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
    if (s == null || s.isEmpty()) return;
    for (String kv : s.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
    }
  }

  static void multipart(String body, String delim, Req r) throws UnsupportedEncodingException {
    for (String part : body.split(Pattern.quote(delim))) {
      int i = part.indexOf("\r\n\r\n");
      if (i < 0) continue;
      String head = new String(part.substring(0, i).getBytes(Docs.L1), StandardCharsets.UTF_8), content = part.substring(i + 4);
      if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
      Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head), n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
      String name = n.find() ? n.group(1) : "";
      if (f.find() && (r.file == null || name.equals("fileData"))) {
        r.fileName = f.group(1).matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(f.group(1), "UTF-8") : f.group(1);
        r.file = content.getBytes(Docs.L1);
      } else if (!name.isEmpty()) r.p.put(name, new String(content.getBytes(Docs.L1), StandardCharsets.UTF_8));
    }
  }

  private Blob blob(String path) {
    Blob b = blobs.get(path);
    if (b == null && path.matches("/(static|app/img)/[^/]+\\.png")) blobs.put(path, b = new Blob(Docs.png(path), "image/png"));
    Matcher m = Pattern.compile("/h5/report/(\\d+)\\.html").matcher(path);
    if (b == null && m.matches()) synchronized (this) {
      Order o = orders.get(m.group(1));
      if (o == null) return null;
      String t = "检测报告：" + o.paper.title + "\n作者：" + o.paper.author + "\n订单号：" + o.idStr + "\n"
          + (o.job == 2 ? "总相似度：" + o.similarity : o.job == 3 ? "检测出错" : "检测中");
      return html(Docs.html(o.paper.title, t));
    }
    return b;
  }

  // ---------- endpoints ----------

  private Object route(Req r) throws Fail {
    switch (r.path) {
      case "/user/sendcode": return sendCode(r);
      case "/user/login": return login(r);
      case "/home": return home(r);
      case "/cover": return m("isbanner", 0, "iscover", 0);
      case "/mine/home": return mineHome(r);
      case "/version/upgrade": return upgrade(r);
      case "/paper/upload": return upload(r);
      case "/paper/submitTask": return orderInfo(submit(r, false));
      case "/reduce/submitReduce": return reduceInfo(submit(r, true));
      case "/reduce/getInfo": return getInfo(r);
      case "/pay/order": return payOrder(r);
      case "/pay/notify": return payNotify(r);
      case "/order/history": return history(r);
      case "/order/cancel": return cancel(r);
      case "/paper/checkList": return paperList(r, false);
      case "/paper/modifyList": return paperList(r, true);
      case "/paper/tempReport": return tempReport(r);
      case "/user/feedback": return feedback(r);
      case "/user/exchange": return exchange(r);
      case "/user/coupon/list": return couponList(r);
      case "/user/off": return off(r);
      default: return null;
    }
  }

  /** The caller by PPU (query or form field, header, cookie); null when unknown. */
  private User user(Req r) {
    String t = r.p("PPU");
    if (t.isEmpty() && r.h.getFirst("PPU") != null) t = r.h.getFirst("PPU").trim();
    if (t.isEmpty() && r.h.getFirst("Cookie") != null) {
      Matcher m = Pattern.compile("(?:^|;)\\s*PPU=([^;]*)").matcher(r.h.getFirst("Cookie"));
      if (m.find()) t = m.group(1).trim();
    }
    Long id = sessions.get(t);
    return id == null ? null : users.get(id);
  }

  private User need(Req r) throws Fail {
    User u = user(r);
    if (u == null) throw new Fail(-2, "请重新登录");
    return u;
  }

  private Object sendCode(Req r) throws Fail {
    String mobile = r.p("mobile");
    if (!mobile.matches("1[3-9]\\d{9}")) throw new Fail(10001, "手机号格式不正确");
    String code = String.format("%06d", RND.nextInt(1000000));
    sms.put(mobile, new String[]{code, String.valueOf(now() + 300000)});
    smsLog.put(mobile, code);
    log("[SMS] to " + mobile + ": 验证码 " + code + " (5分钟内有效)");
    return "";
  }

  private Object login(Req r) throws Fail {
    String type = r.p("type").toUpperCase(Locale.ROOT), key, openid = null, phone = "";
    int auth;
    if (type.equals("MOBILE")) {
      String[] s = sms.get(r.p("mobile"));
      if (s == null || !s[0].equals(r.p("code")) || now() > Long.parseLong(s[1])) throw new Fail(10001, "验证码错误或已过期");
      sms.remove(r.p("mobile"));
      phone = r.p("mobile");
      key = "m:" + phone;
      auth = 3;
    } else if (type.equals("QQCLIENT")) {
      openid = r.p("openid");
      if (openid.isEmpty()) throw new Fail(10001, "QQ授权信息无效");
      key = "qq:" + openid;
      auth = 2;
    } else if (type.equals("WECHATCLIENT")) {
      if (r.p("code").isEmpty()) throw new Fail(10001, "微信授权码无效");
      key = "wx_" + hex("SHA-1", r.p("code")).substring(0, 16);
      auth = 1;
    } else throw new Fail(10001, "不支持的登录方式");
    Long id = keys.get(key);
    User u = id == null ? new User() : users.get(id);
    if (id == null) {
      u.id = ++userSeq;
      u.key = key;
      u.authType = auth;
      u.phone = phone;
      u.name = auth == 3 ? null : (auth == 1 ? "微信用户" : "QQ用户") + u.id;
      u.reg = now();
      users.put(u.id, u);
      keys.put(key, u.id);
    }
    u.last = now();
    String tok = token();
    sessions.put(tok, u.id);
    return m("newborn", id == null, "ppu", tok, "openid", openid, "unionid", null, "user", userInfo(u));
  }

  private Map<String, Object> userInfo(User u) {
    return m("id", u.id, "name", u.name, "avatar", base + "/static/avatar.png", "phonenumber", u.phone, "gender", 0,
        "count", coupons(u, 1).size(), "reduce", coupons(u, 2).size(), "number", vipMobiles.contains(u.phone) ? 1 : 0, "authType", u.authType,
        "registrationtime", u.reg, "lastlogintime", u.last, "status", true);
  }

  /** Unused, unexpired coupons of a type (0 = any), oldest first. */
  private List<Coupon> coupons(User u, int type) {
    List<Coupon> l = new ArrayList<>();
    for (Coupon c : coupons) if (c.uid == u.id && !c.used && c.expires > now() && (type == 0 || c.type == type)) l.add(c);
    return l;
  }

  static String couponName(int type) { return type == 1 ? "查重券" : "降重券"; }

  /** The caller's orders (not cancelled), newest first. kind: 0 check, 1 reduce, -1 both; paid: -1 any. */
  private List<Order> orders(User u, int kind, int paid) {
    List<Order> l = new ArrayList<>();
    for (Order o : orders.values())
      if (o.uid == u.id && !o.cancelled && (kind < 0 || o.reduce == (kind == 1)) && (paid < 0 || o.paid == (paid == 1))) l.add(0, o);
    return l;
  }

  private <T> List<T> page(Req r, List<T> all) {
    int pn = Math.max(1, parseInt(r.p("pageNum"), 1));
    int from = Math.min(all.size(), (pn - 1) * PAGE), to = Math.min(all.size(), from + PAGE);
    r.last = to >= all.size();
    return new ArrayList<>(all.subList(from, to));
  }

  private String link(Order o) {
    return "paper://jump/document?orderId=" + o.id + "&login=1" + (o.reduce ? "" : "&url=" + enc(base + "/h5/report/" + o.id + ".html"));
  }

  private Object home(Req r) {
    User u = user(r);
    List<Object> list = new ArrayList<>();
    if (parseInt(r.p("pageNum"), 1) <= 1) {
      list.add(m("type", "main_check", "data", m("jump", "paper://jump/check")));
      list.add(m("type", "main_declare", "data", m("imageUrl", base + "/static/declare.png", "jump", "paper://jump/textcheck")));
      list.add(m("type", "main_ad", "data", m("imageUrl", base + "/static/ad1.png", "jump", "paper://jump/h5?title=" + enc("常见问题") + "&url=" + enc(base + "/faq.html"))));
      list.add(m("type", "main_title", "data", m("title", "我的检测报告", "jump", "paper://jump/checklist?login=1")));
    }
    if (u != null) for (Order o : page(r, orders(u, 0, 1)))
      list.add(m("type", "main_order", "data", m("type", "0", "status", String.valueOf(o.job), "orderId", o.id, "orderIdStr", o.idStr,
          "title", o.paper.title, "author", o.paper.author, "createTime", o.createTime, "jump", link(o), "similarity", o.similarity, "imageUrl", "")));
    return m("topData", banners(), "listData", list, "lastPage", u == null || r.last);
  }

  static int parseInt(String s, int dflt) {
    try { return Integer.parseInt(s); } catch (NumberFormatException e) { return dflt; }
  }

  private List<Object> banners() {
    return Arrays.<Object>asList(m("imageUrl", base + "/static/banner1.png", "jump", "paper://jump/check"),
        m("imageUrl", base + "/static/banner2.png", "jump", "paper://jump/textcheck"));
  }

  private Object mineHome(Req r) {
    User u = user(r);
    int unpaid = u == null ? 0 : orders(u, -1, 0).size();
    List<Object> svc = new ArrayList<>(), rows = new ArrayList<>();
    String[][] s = {{"论文查重", "check", "paper://jump/check"}, {"论文降重", "reduce", "paper://jump/textcheck"},
        {"我的订单", "order", "paper://jump/orderlist?login=1"}};
    for (String[] x : s) svc.add(m("title", x[0], "titleColor", "333333", "icon", base + "/static/svc_" + x[1] + ".png", "jump", x[2],
        "redPoint", x[1].equals("order") && unpaid > 0 ? 1 : 0));
    String[][] l = {{"检测报告", "paper://jump/checklist?login=1"}, {"降重记录", "paper://jump/reducelist?login=1"},
        {"联系客服", "paper://jump/lianxikefu?isvip=false"}, {"意见反馈", "paper://jump/feedback"}, {"退出登录", ""}};
    for (int i = 0; i < l.length - (u == null ? 1 : 0); i++)
      rows.add(m("title", l[i][0], "titleColor", "414254", "image", base + "/static/row" + i + ".png", "jump", l[i][1]));
    return m("userInfo", u == null ? null : userInfo(u), "serviceData", svc, "listData", rows);
  }

  static int cmpVersion(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? parseInt(x[i].replaceAll("\\D.*", ""), 0) : 0, q = i < y.length ? parseInt(y[i].replaceAll("\\D.*", ""), 0) : 0;
      if (p != q) return p < q ? -1 : 1;
    }
    return 0;
  }

  private Object upgrade(Req r) {
    String v = r.p("appv").isEmpty() && r.h.getFirst("appv") != null ? r.h.getFirst("appv").trim() : r.p("appv");
    if (v.isEmpty()) v = latestVersion;
    Blob apk = blobs.get("/static/paper.apk");
    return m("needUpdate", cmpVersion(v, latestVersion) < 0, "forceUpdate", cmpVersion(v, minVersion) < 0 ? 1 : 0, "updateInLocal", false,
        "updateTitle", "发现新版本 " + latestVersion, "updateDesc", "修复已知问题，提升稳定性", "newVersion", latestVersion,
        "apkUrl", base + "/static/paper.apk", "apkMD5", hex("MD5", apk.b));
  }

  private Object upload(Req r) throws Fail {
    User u = need(r);
    if (r.file == null) throw new Fail(10001, "未收到文件");
    String name = r.fileName == null || r.fileName.isEmpty() ? "您的论文.doc" : r.fileName;
    Docs.Doc d = Docs.read(name, r.file);
    if (d.text.isEmpty()) throw new Fail(10004, "无法读取文件内容");
    uploads.put(String.valueOf(++fileSeq), new Upload(u.id, name, r.file, d));
    return m("fileId", String.valueOf(fileSeq), "fileIdStr", String.format("F%07d", fileSeq), "title", d.title, "author", d.author);
  }

  private Order submit(Req r, boolean reduce) throws Fail {
    User u = need(r);
    String fid = r.p("fileId"), text = r.p("content");
    if (r.p("title").isEmpty() || r.p("author").isEmpty()) throw new Fail(10001, "标题和作者不能为空");
    if (!fid.isEmpty() && !fid.equals("0")) {
      Upload up = uploads.get(fid);
      if (up == null || up.uid != u.id) throw new Fail(10002, "文件不存在");
      text = up.doc.text;
    }
    if (text.isEmpty()) throw new Fail(10001, "论文内容不能为空");
    Paper p = new Paper(String.valueOf(++paperSeq), u.id, r.p("title"), r.p("author"), text);
    papers.put(p.id, p);
    Order o = newOrder(u, p, reduce);
    List<Coupon> c = coupons(u, reduce ? 2 : 1);
    if (!c.isEmpty()) {
      c.get(0).used = true;
      o.payAmount = "0.00";
      o.couponDesc = "已使用" + couponName(c.get(0).type);
      paid(o);
    }
    return o;
  }

  static int wordCount(String s) { return s.replaceAll("\\s", "").length(); }

  private Order newOrder(User u, Paper p, boolean reduce) {
    Order o = new Order();
    o.id = String.valueOf(++orderSeq);
    o.uid = u.id;
    o.paper = p;
    o.reduce = reduce;
    long t = now();
    o.createTime = fmt("yyyy-MM-dd HH:mm:ss", t);
    o.idStr = (reduce ? "R" : "C") + fmt("yyyyMMddHHmmss", t) + o.id;
    o.costAmount = reduce ? money(10.0 * Math.max(1, (wordCount(p.text) + 999) / 1000)) : "39.00";
    o.payAmount = reduce ? o.costAmount : "29.90";
    orders.put(o.id, o);
    return o;
  }

  private Map<String, Object> orderInfo(Order o) {
    String name = o.reduce ? "论文降重" : "论文查重";
    return m("orderId", o.id, "orderIdStr", o.idStr, "orderDesc", name + "：" + o.paper.title, "title", o.paper.title,
        "author", o.paper.author, "payed", o.paid, "payAmount", o.payAmount, "costAmount", o.costAmount, "realPay", o.payAmount,
        "unit", o.reduce ? "千字" : "篇", "type", o.reduce ? 1 : 0, "productId", o.reduce ? "reduce" : "check", "productName", name,
        "productDesc", o.reduce ? "智能改写，降低重复率" : "全文比对，生成检测报告", "couponDesc", o.couponDesc, "createTime", o.createTime);
  }

  private Map<String, Object> reduceInfo(Order o) {
    return m("orderId", o.id, "paperId", o.paper.id, "title", o.paper.title, "author", o.paper.author,
        "wordCount", wordCount(o.paper.text), "price", o.costAmount, "orderInfo", orderInfo(o));
  }

  private Order own(User u, String id) throws Fail {
    Order o = orders.get(id);
    if (o == null || o.uid != u.id || o.cancelled) throw new Fail(10002, "订单不存在");
    return o;
  }

  private Object getInfo(Req r) throws Fail {
    User u = need(r);
    Order o = own(u, r.p("orderId"));
    if (!o.reduce) {
      Order found = null;
      for (Order x : orders.values()) if (x.reduce && !x.cancelled && x.paper == o.paper) found = x;
      o = found != null ? found : newOrder(u, o.paper, true);
    }
    return reduceInfo(o);
  }

  private Object payOrder(Req r) throws Fail {
    User u = need(r);
    Order o = own(u, r.p("orderId"));
    if (o.paid) throw new Fail(10003, "订单已支付");
    String ch = r.p("channel");
    if (!ch.equals("1") && !ch.equals("2")) throw new Fail(10001, "请选择支付方式");
    Payment p = new Payment(String.format("P%06d", ++paySeq), o.id, o.payAmount);
    pays.put(p.id, p);
    String ts = String.valueOf(now() / 1000), prod = o.reduce ? "reduce" : "check";
    if (ch.equals("1")) {
      String nonce = token(), prepay = "wx" + token().substring(0, 28);
      String sign = hex("MD5", "appid=wxstubappid&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + prepay
          + "&timestamp=" + ts + "&key=stubsecret").toUpperCase(Locale.ROOT);
      return m("channel", "1", "payOrderid", p.id, "appid", "wxstubappid", "parterId", "1900000109", "prePayId", prepay,
          "wxPackage", "Sign=WXPay", "nonceStr", nonce, "timeStamp", ts, "signType", "MD5", "paySign", sign, "productid", prod);
    }
    String biz = GSON.toJson(m("out_trade_no", p.id, "total_amount", p.amount, "subject", orderInfo(o).get("orderDesc")));
    String q = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=HMAC-SHA256&timestamp="
        + enc(fmt("yyyy-MM-dd HH:mm:ss", now())) + "&version=1.0";
    return m("channel", "2", "payOrderid", p.id, "payInfoStr", q + "&sign=" + hex("SHA-256", q + "stubsecret"), "productid", prod, "timeStamp", ts);
  }

  /** Test-only payment gateway notice: payOrderid (or orderId) paid → order paid, job queued. */
  private Object payNotify(Req r) throws Fail {
    Payment p = pays.get(r.p("payOrderid"));
    Order o = orders.get(p != null ? p.orderId : r.p("orderId"));
    if (o == null || o.cancelled) throw new Fail(10002, "订单不存在");
    for (Payment x : pays.values()) if (x.orderId.equals(o.id) && (p == null || x == p)) { x.state = 1; p = x; }
    if (!o.paid) {
      paid(o);
      log("[PAY] order " + o.id + " paid" + (p == null ? "" : " by " + p.id));
    }
    return m("orderId", o.id, "payOrderid", p == null ? "" : p.id, "state", "1");
  }

  private Object history(Req r) throws Fail {
    User u = need(r);
    List<Object> items = new ArrayList<>();
    for (Order o : page(r, orders(u, -1, r.p("status").equals("1") ? 1 : 0)))
      items.add(m("orderId", o.id, "orderIdStr", o.idStr, "title", o.paper.title, "author", o.paper.author, "createTime", o.createTime,
          "type", o.reduce ? "论文降重" : CHECK_LABEL, "typeColor", o.reduce ? "#2196F3" : "#FF9800", "status", o.paid ? 1 : 0,
          "price", o.costAmount, "realpay", o.payAmount, "jump", o.paid ? link(o) : "",
          o.reduce ? "reduceOrder" : "checkOrder", o.reduce ? reduceInfo(o) : orderInfo(o)));
    return m("listData", items, "lastPage", r.last);
  }

  private Object cancel(Req r) throws Fail {
    Order o = own(need(r), r.p("orderId"));
    if (o.paid) throw new Fail(10003, "订单已支付，不能取消");
    o.cancelled = true;
    return "";
  }

  private Object paperList(Req r, boolean reduce) throws Fail {
    User u = need(r);
    List<Object> items = new ArrayList<>();
    for (Order o : page(r, orders(u, reduce ? 1 : 0, 1)))
      items.add(m("orderId", o.id, "orderIdStr", o.idStr, "title", o.paper.title, "author", o.paper.author, "createTime", o.createTime,
          "status", o.job, "type", reduce ? 1 : 0, "realpay", o.payAmount, "similarity", o.similarity, "imageUrl", "", "jump", link(o)));
    return m("listData", items, "lastPage", r.last);
  }

  private Object tempReport(Req r) throws Fail {
    Order o = own(need(r), r.p("orderId"));
    return m("state", o.job == 2 ? 1 : o.job == 3 ? 2 : 0, "title", o.paper.title.replace("/", ""), "url", o.job == 2 ? base + o.file : "");
  }

  private Object feedback(Req r) throws Fail {
    if (r.p("content").isEmpty()) throw new Fail(10001, "反馈内容不能为空");
    User u = user(r);
    feedback.add(new String[]{fmt("yyyy-MM-dd HH:mm:ss", now()), u == null ? null : String.valueOf(u.id), r.p("content"), r.p("contact")});
    log("[FEEDBACK] user=" + (u == null ? "-" : u.id) + " contact=" + r.p("contact") + " content=" + r.p("content"));
    return "";
  }

  private Object exchange(Req r) throws Fail {
    User u = need(r);
    Integer type = cards.remove(r.p("card").toUpperCase(Locale.ROOT));
    if (type == null) throw new Fail(10001, "兑换码无效");
    coupons.add(new Coupon(String.valueOf(++couponSeq), u.id, type));
    r.msg = "兑换成功，获得1张" + couponName(type);
    return "";
  }

  private Object couponList(Req r) throws Fail {
    List<Coupon> all = coupons(need(r), 0);
    Collections.reverse(all);
    List<Object> items = new ArrayList<>();
    for (Coupon c : page(r, all))
      items.add(m("id", c.id, "couponName", couponName(c.type), "couponDesc", c.type == 1 ? "可免费检测一篇论文" : "可免费降重一篇论文",
          "coupon", "1", "unit", "张", "expirationTime", fmt("yyyy-MM-dd", c.expires), "couponType", c.type));
    return m("listData", items, "lastPage", r.last);
  }

  private Object off(Req r) throws Fail {
    final User u = need(r);
    users.remove(u.id);
    keys.remove(u.key);
    sessions.values().removeAll(Collections.singleton(u.id));
    uploads.values().removeIf(x -> x.uid == u.id);
    papers.values().removeIf(x -> x.uid == u.id);
    for (Order o : orders.values()) if (o.uid == u.id && o.file != null) blobs.remove(o.file);
    orders.values().removeIf(x -> x.uid == u.id);
    pays.values().removeIf(x -> !orders.containsKey(x.orderId));
    coupons.removeIf(x -> x.uid == u.id);
    log("[USER] " + u.id + " deleted");
    return "";
  }

  /** .docx at a URL → an HTML page served at /fileConverter/html/<outFileName>.html; own /files URLs come from the store. */
  private Object convert(Req r) throws Fail {
    String fu = r.p("fileUrl"), out = r.p("outFileName").replaceAll("[^A-Za-z0-9_-]", "");
    if (fu.isEmpty() || out.isEmpty()) throw new Fail(10001, "参数错误");
    byte[] b = null;
    if (fu.startsWith(base + "/")) {
      Blob x = blobs.get(fu.substring(base.length()).replaceAll("[?#].*", ""));
      if (x != null) b = x.b;
    } else {
      try {
        HttpURLConnection c = (HttpURLConnection) new URL(fu).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (c.getResponseCode() == 200) b = Docs.readAll(c.getInputStream());
      } catch (IOException | RuntimeException ignored) {
      }
    }
    Docs.Doc d = b == null ? null : Docs.read(out, b);
    if (d == null || d.text.isEmpty()) throw new Fail(10004, "文件无法读取");
    String path = "/fileConverter/html/" + out + ".html";
    blobs.put(path, html(Docs.html(d.title, d.text)));
    return base + path;
  }

  // ---------- jobs ----------

  private void paid(final Order o) {
    o.paid = true;
    o.job = 0;
    jobs.schedule(() -> runJob(o), jobDelayMs, TimeUnit.MILLISECONDS);
  }

  private void runJob(Order o) {
    List<String[]> corpus = new ArrayList<>(Arrays.asList(REFERENCES));
    synchronized (this) {
      if (!orders.containsKey(o.id)) return;
      o.job = 1;
      for (Paper p : papers.values()) if (p.uid != o.uid) corpus.add(new String[]{"《" + p.title + "》", p.text});
    }
    Paper p = o.paper;
    try {
      Docs.Sim s = Docs.similarity(p.text, corpus);
      byte[] file;
      String name, sim;
      if (!o.reduce) {
        sim = Docs.pct(s.pct);
        List<String> lines = new ArrayList<>(Arrays.asList("论文检测报告", "", "题目：" + p.title, "作者：" + p.author, "订单号：" + o.idStr,
            "检测日期：" + fmt("yyyy-MM-dd HH:mm", now()), "总相似度：" + sim, "疑似相似片段：" + s.hits.size() + "处", ""));
        for (String[] h : s.hits) { lines.add("【" + (lines.size() - 7) / 2 + "】" + h[0]); lines.add("  来源：" + h[1] + "  重合度：" + h[2]); }
        lines.add("");
        lines.add("全文：");
        lines.addAll(Arrays.asList(p.text.split("\n")));
        file = Docs.pdf(lines);
        name = "check_" + o.id + ".pdf";
      } else {
        String text = Docs.rewrite(p.text);
        sim = Docs.pct(Docs.similarity(text, corpus).pct);
        List<String> paras = new ArrayList<>(Arrays.asList(p.title, "作者：" + p.author, "原文相似度：" + Docs.pct(s.pct) + "，改写后相似度：" + sim, ""));
        paras.addAll(Arrays.asList(text.split("\n")));
        file = Docs.docx(p.title, p.author, paras);
        name = "reduce_" + o.id + ".docx";
      }
      synchronized (this) {
        if (!orders.containsKey(o.id)) return;
        o.file = "/files/" + token() + "/" + name;
        blobs.put(o.file, new Blob(file, o.reduce ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/pdf"));
        o.similarity = sim;
        o.job = 2;
      }
      log("[JOB] order " + o.id + " done, similarity " + sim);
    } catch (RuntimeException e) {
      synchronized (this) { o.job = 3; }
      log("[JOB] order " + o.id + " failed: " + e);
    }
  }
}
