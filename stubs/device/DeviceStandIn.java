// Stand-in for the network fax/print device, used by the tests and the start command (not the product).
// It keeps users, spoolers, memories and logs in memory, seeded from seed.properties, and answers the
// calls the app makes (/servlet/Ws..., /files/...) over HTTP and HTTPS on loopback. Pages are not
// rendered: a JPEG document is its own page, anything else shows a plain white page.
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class DeviceStandIn {
    public static final int PRINT_SPOOLER = 1, FAX_SPOOLER = 2, SENT_MEMORY = 3, SENT_LOG = 4,
            RECEIVED_MEMORY = 5, RECEIVED_LOG = 6;

    /** One row of a list. items() hands out copies. */
    public static final class Item implements Cloneable {
        public int id, list, pages = 1, state, type, retry, duration;
        public String document = "", owner = "", recipient = "", result = "";
        public LocalDateTime date = LocalDateTime.now().withSecond(0).withNano(0);
        public String recipients = "", endpaperObject = "", endpaperComment = ""; // fax request
        public boolean endpaper, viewed;
        public String documentName;   // uploaded file name (fax.pdf, print.jpg); null when none
        public byte[] documentBytes;  // uploaded bytes; null when none
        public int printer, format, copies = 1;  // print job

        public Item copy() {
            try {
                Item c = (Item) clone();
                if (documentBytes != null) c.documentBytes = documentBytes.clone();
                return c;
            } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
        }
    }

    private record User(String password, boolean fax, boolean print, boolean admin) {}
    private record Req(Map<String, String> p, String fileName, byte[] file) {
        String get(String k) { return p.getOrDefault(k, ""); }
    }
    private record Reply(String type, byte[] body) {}
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code) { super("HTTP " + code, null, false, false); this.code = code; }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static byte[] whitePage;
    private static SSLContext tls;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<String> formats = new ArrayList<>();
    private final Map<Integer, String> printers = new TreeMap<>();
    private final List<String[]> contacts = new ArrayList<>();
    private final Map<Integer, List<Item>> lists = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();  // session id -> login
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private DeviceStandIn() {
        for (int l = PRINT_SPOOLER; l <= RECEIVED_LOG; l++) lists.put(l, new ArrayList<>());
    }

    // ---------------------------------------------------------------- start, stop, addresses

    /** Starts with the seed found by seedPath(); 0 picks a free port. */
    public static DeviceStandIn start(int httpPort, int httpsPort) throws IOException {
        return start(httpPort, httpsPort, seedPath());
    }

    public static DeviceStandIn start(int httpPort, int httpsPort, Path seed) throws IOException {
        DeviceStandIn d = new DeviceStandIn();
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(seed)) { p.load(new InputStreamReader(in, UTF_8)); }
        d.load(p);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        d.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "device-stand-in"); t.setDaemon(true); return t; });
        d.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        d.https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        d.https.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        for (HttpServer s : List.of(d.http, d.https)) {
            s.createContext("/", d::handle);
            s.setExecutor(d.pool);
            s.start();
        }
        return d;
    }

    /** System property device.seed, else stubs/device/seed.properties under the working directory. */
    public static Path seedPath() {
        String prop = System.getProperty("device.seed");
        return Path.of(prop != null ? prop : "stubs/device/seed.properties");
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int httpsPort() { return https.getAddress().getPort(); }
    public String address() { return "127.0.0.1:" + httpPort(); }
    public String httpsAddress() { return "127.0.0.1:" + httpsPort(); }

    // ---------------------------------------------------------------- hooks for tests

    /** The outside world sends a fax to owner: an unread item in memory-in (5) and a row in the log-in (6). Returns the memory item's id. */
    public synchronized int receiveFax(String owner, String sender, int pages) {
        Item log = add(RECEIVED_LOG, owner, 6, sender, pages);
        log.result = "OK";
        log.document = "Fax " + log.id;
        Item mem = add(RECEIVED_MEMORY, owner, 4, sender, pages);
        mem.document = "Fax " + mem.id;
        return mem.id;
    }

    /** Copies of the list's items, in the order the device answers them. */
    public synchronized List<Item> items(int list) {
        List<Item> out = new ArrayList<>();
        for (Item it : list(list)) out.add(it.copy());
        return out;
    }

    /** Adds count plain items (no document) owned by owner, e.g. to test paging. */
    public synchronized void addItems(int list, String owner, int count) {
        for (int i = 0; i < count; i++) {
            Item it = add(list, owner, list == PRINT_SPOOLER ? 1 : list == FAX_SPOOLER ? 0 : list % 2 == 1 ? 4 : 6,
                    String.format("01400%05d", i), 1);
            it.document = "doc" + it.id + ".pdf";
            if (list == SENT_LOG || list == RECEIVED_LOG) it.result = "OK";
        }
    }

    /** Sets an item's State (e.g. a fax spooler item to Faxing 1 or Rejected 3); false when unknown. */
    public synchronized boolean setState(int id, int state) {
        Item it = find(id);
        if (it != null) it.state = state;
        return it != null;
    }

    /** Sets an item's DateTime (e.g. the hour after midnight); false when unknown. */
    public synchronized boolean setDate(int id, LocalDateTime date) {
        Item it = find(id);
        if (it != null) it.date = date;
        return it != null;
    }

    /** Logins of the open sessions, one per session. */
    public synchronized List<String> sessionUsers() { return new ArrayList<>(sessions.values()); }

    // ---------------------------------------------------------------- seed

    private void load(Properties p) {
        for (String k : keys(p, "user.")) {
            String[] f = fields(p.getProperty(k));
            String rights = f.length > 1 ? " " + f[1] + " " : "";
            users.put(k.substring(5), new User(f[0], rights.contains(" fax "), rights.contains(" print "), rights.contains(" admin ")));
        }
        for (String f : p.getProperty("formats", "").trim().split("[\\s,]+")) if (!f.isEmpty()) formats.add(f.toLowerCase());
        for (String k : keys(p, "printer.")) printers.put(Integer.parseInt(k.substring(8)), p.getProperty(k).trim());
        for (String k : keys(p, "contact.")) contacts.add(fields(p.getProperty(k)));
        for (String k : keys(p, "received.")) {
            String[] f = fields(p.getProperty(k));
            receiveFax(f[0], f[1], Integer.parseInt(f[2]));
        }
        for (String k : keys(p, "sent.")) {
            String[] f = fields(p.getProperty(k));
            add(SENT_LOG, f[0], 6, f[1], Integer.parseInt(f[2])).result = "OK";
            add(SENT_MEMORY, f[0], 4, f[1], Integer.parseInt(f[2])).document = "fax.pdf";
        }
    }

    private static List<String> keys(Properties p, String prefix) {
        List<String> k = new ArrayList<>();
        for (String s : p.stringPropertyNames()) if (s.startsWith(prefix)) k.add(s);
        k.sort(Comparator.comparing((String s) -> s.length()).thenComparing(s -> s));
        return k;
    }

    private static String[] fields(String v) {
        return Arrays.stream(v.split("\\|")).map(String::trim).toArray(String[]::new);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply reply;
            int code = 200;
            try {
                Req req = request(ex);
                synchronized (this) { reply = route(ex.getRequestURI().getPath(), req); }
            } catch (Fail f) {
                code = f.code;
                reply = null;
            } catch (RuntimeException e) {
                code = 700;
                reply = null;
            }
            if (code != 200) {
                ex.sendResponseHeaders(code, -1);
                return;
            }
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(200, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        }
    }

    private static Req request(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            p.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        if (!"POST".equals(ex.getRequestMethod())) return new Req(p, null, null);
        // multipart/form-data, as Apache httpmime writes it
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("(?i)^multipart/form-data.*;\\s*boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!b.find()) throw new Fail(702);
        byte[] all = ex.getRequestBody().readAllBytes();
        String s = new String(all, ISO_8859_1), delim = "--" + b.group(1);
        String fileName = null;
        byte[] file = null;
        for (int pos = s.indexOf(delim); pos >= 0 && !s.startsWith("--", pos + delim.length()); ) {
            int start = pos + delim.length(), next = s.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            int sep = s.indexOf("\r\n\r\n", start);
            if (sep >= 0 && sep < next) {
                String headers = s.substring(start, sep);
                byte[] data = Arrays.copyOfRange(all, sep + 4, next);
                String name = attribute(headers, "name"), fn = attribute(headers, "filename");
                if (fn != null && "document".equals(name)) { fileName = fn; file = data; }
                else if (name != null) p.put(name, new String(data, UTF_8));
            }
            pos = next + 2;
        }
        return new Req(p, fileName, file);
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("(?i);\\s*" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), UTF_8); }
        catch (IllegalArgumentException e) { throw new Fail(702); }
    }

    private Reply route(String path, Req r) {
        if (path.startsWith("/files/")) return file(path);
        switch (path) {
            case "/servlet/WsLogin": return login(r.get("user"), r.get("password"));
            case "/servlet/WsGetActivityReport": return report(r.get("user"));
            case "/servlet/WsLogout": user(r); sessions.remove(r.get("session")); return new Reply(null, new byte[0]);
            case "/servlet/WsGetItemList": return itemList(r);
            case "/servlet/WsSubmitFaxRequest": return submitFax(r);
            case "/servlet/WsSubmitPrintRequest": return submitPrint(r);
            case "/servlet/WsPrintItem": return printItem(r);
            case "/servlet/WsDeleteItem": return deleteItem(r);
            case "/servlet/WsGetPrinterList": return printerList(r);
            case "/servlet/WsGetRemotePhoneBook": return phoneBook(r);
            case "/servlet/WsViewItem": return view(r);
            case "/servlet/WsDownloadItem": return download(r);
            default: throw new Fail(404);
        }
    }

    // ---------------------------------------------------------------- calls

    private Reply login(String name, String password) {
        User u = users.get(name);
        if (u == null || !u.password.equals(password)) throw new Fail(704);
        String id = HexFormat.of().formatHex(bytes(12));
        sessions.put(id, name);
        StringBuilder x = new StringBuilder("<Login><Session>").append(id).append("</Session>")
                .append("<Fax>").append(u.fax ? 1 : 0).append("</Fax><Print>").append(u.print ? 1 : 0)
                .append("</Print><Admin>").append(u.admin ? 1 : 0).append("</Admin><Formats>");
        for (String f : formats) x.append("<item>").append(esc(f)).append("</item>");
        return xml(x.append("</Formats></Login>"));
    }

    private Reply report(String name) {
        if (!users.containsKey(name)) throw new Fail(704);
        return xml(new StringBuilder("<Report><Fax>")
                .append(counters(FAX_SPOOLER, s -> s == 0 || s == 2, s -> s == 1, s -> s == 3))
                .append("</Fax><Print>")
                .append(counters(PRINT_SPOOLER, s -> s == 1, s -> s >= 2 && s <= 5, s -> s == 6))
                .append("</Print><User><FaxReceivedNotRead>")
                .append(list(RECEIVED_MEMORY).stream().filter(i -> i.owner.equals(name) && !i.viewed).count())
                .append("</FaxReceivedNotRead></User></Report>"));
    }

    private String counters(int list, Predicate<Integer> waiting, Predicate<Integer> processing, Predicate<Integer> rejected) {
        return "<Waiting>" + count(list, waiting) + "</Waiting><Processing>" + count(list, processing)
                + "</Processing><Rejected>" + count(list, rejected) + "</Rejected>";
    }

    private long count(int list, Predicate<Integer> state) {
        return list(list).stream().filter(i -> state.test(i.state)).count();
    }

    private Reply itemList(Req r) {
        user(r);
        List<Item> l = list(listParam(r));
        int asked = number(r.get("size"), l.size());  // below 1: the whole list
        int size = asked < 1 ? l.size() : Math.min(l.size(), asked);
        StringBuilder x = new StringBuilder("<ResultSet Length=\"").append(l.size()).append("\">");
        for (Item i : l.subList(0, size))
            x.append("<Item><Id>").append(i.id).append("</Id><Document>").append(esc(i.document))
             .append("</Document><User>").append(esc(i.owner)).append("</User><PageNumber>").append(i.pages)
             .append("</PageNumber><State>").append(i.state).append("</State><Type>").append(i.type)
             .append("</Type><Recipient>").append(esc(i.recipient)).append("</Recipient><DateTime>")
             .append(DATE.format(i.date)).append("</DateTime><Result>").append(esc(i.result))
             .append("</Result><Retry>").append(i.retry).append("</Retry><Duration>").append(i.duration)
             .append("</Duration></Item>");
        return xml(x.append("</ResultSet>"));
    }

    private Reply submitFax(Req r) {
        String owner = user(r);
        if (!users.get(owner).fax) throw new Fail(704);
        boolean cover = "1".equals(r.get("endpaper").trim());
        if (r.file == null && !cover) throw new Fail(702);
        if (r.file != null && !formats.contains(extension(r.fileName))) throw new Fail(702);
        List<String> shown = new ArrayList<>();
        for (String rc : r.get("recipients").split(";")) {
            if (rc.isBlank()) continue;
            String[] nn = rc.split("<>", 2);
            String name = nn[0].trim(), number = nn.length > 1 ? nn[1].trim() : "";
            shown.add(name.isEmpty() ? number : number.isEmpty() ? name : name + " " + number);
        }
        if (shown.isEmpty()) throw new Fail(702);
        Item it = add(FAX_SPOOLER, owner, 0, String.join(", ", shown), pages(r.fileName, r.file) + (cover ? 1 : 0));
        it.type = shown.size() > 1 ? 1 : 0;
        it.recipients = r.get("recipients");
        it.endpaper = cover;
        it.endpaperObject = r.get("endpaperObject");
        it.endpaperComment = r.get("endpaperComment");
        it.documentName = r.fileName;
        it.documentBytes = r.file;
        it.document = r.file != null ? r.fileName : "cover page";
        return new Reply(null, new byte[0]);
    }

    private Reply submitPrint(Req r) {
        String owner = user(r);
        if (!users.get(owner).print) throw new Fail(704);
        int printer = printerParam(r);
        if (r.file == null) throw new Fail(702);
        Item it = add(PRINT_SPOOLER, owner, 1, printers.get(printer), pages(r.fileName, r.file));
        it.printer = printer;
        it.format = number(r.get("format"), 0);
        it.copies = Math.max(1, number(r.get("copies"), 1));
        it.document = it.documentName = r.fileName;
        it.documentBytes = r.file;
        return new Reply(null, new byte[0]);
    }

    private Reply printItem(Req r) {
        String owner = user(r);
        if (!users.get(owner).print) throw new Fail(704);
        int list = listParam(r), printer = printerParam(r);
        Item src = r.get("item").isEmpty() ? null : find(list, r.get("item"));
        Item job = add(PRINT_SPOOLER, owner, 1, printers.get(printer), 1);
        job.printer = printer;
        if (src == null) {
            job.document = "list " + list;
            job.pages = Math.max(1, (list(list).size() + 19) / 20);
        } else {
            job.document = src.document;
            job.pages = src.pages;
            job.documentName = src.documentName;
            job.documentBytes = src.documentBytes;
        }
        return new Reply(null, new byte[0]);
    }

    private Reply deleteItem(Req r) {
        String name = user(r);
        boolean admin = users.get(name).admin;
        int list = listParam(r);
        if (r.get("item").isEmpty()) {
            if (!admin && list != SENT_LOG && list != RECEIVED_LOG) throw new Fail(704);
            list(list).clear();
        } else {
            Item it = find(list, r.get("item"));
            if (!admin && !it.owner.isEmpty() && !it.owner.equals(name)) throw new Fail(704);
            list(list).remove(it);
        }
        return new Reply(null, new byte[0]);
    }

    private Reply printerList(Req r) {
        user(r);
        StringBuilder x = new StringBuilder("<Printers>");
        printers.forEach((id, n) -> x.append("<Printer><Id>").append(id).append("</Id><Name>").append(esc(n)).append("</Name></Printer>"));
        return xml(x.append("</Printers>"));
    }

    private Reply phoneBook(Req r) {
        user(r);
        StringBuilder x = new StringBuilder("<PhoneBook>");
        for (String[] c : contacts)
            x.append("<Fax><ContactName>").append(esc(c[0])).append("</ContactName><PhoneNumber>")
             .append(esc(c[1])).append("</PhoneNumber></Fax>");
        return xml(x.append("</PhoneBook>"));
    }

    private Reply view(Req r) {
        user(r);
        Item it = find(listParam(r), r.get("item"));
        int page = number(r.get("page"), 1);
        if (page < 1 || page > it.pages) throw new Fail(702);
        it.viewed = true;
        return xml(new StringBuilder("<ViewItem><Uri>/files/").append(it.id).append("/page").append(page)
                .append(".jpg</Uri><Page>").append(page).append("</Page><TotalNumberOfPages>").append(it.pages)
                .append("</TotalNumberOfPages></ViewItem>"));
    }

    private Reply download(Req r) {
        user(r);
        Item it = find(listParam(r), r.get("item"));
        it.viewed = true;
        return xml(new StringBuilder("<DownloadItem><Uri>/files/").append(it.id).append("/fax").append(it.id)
                .append('.').append(fileExtension(it)).append("</Uri><TotalNumberOfPages>").append(it.pages)
                .append("</TotalNumberOfPages><Length>").append(fileBytes(it).length).append("</Length></DownloadItem>"));
    }

    /** /files/<item>/page<n>.jpg and /files/<item>/fax<item>.<ext>; no session, like the app's getFile. */
    private Reply file(String path) {
        Matcher m = Pattern.compile("/files/(\\d+)/(?:page(\\d+)\\.jpg|fax\\1\\.(\\w+))").matcher(path);
        Item it = m.matches() ? find(Integer.parseInt(m.group(1))) : null;
        if (it == null) throw new Fail(404);
        if (m.group(2) != null) {
            int page = Integer.parseInt(m.group(2));
            if (page < 1 || page > it.pages) throw new Fail(404);
            return new Reply("image/jpeg", isJpeg(it.documentBytes) ? it.documentBytes : whitePage());
        }
        String ext = fileExtension(it);
        if (!m.group(3).equals(ext)) throw new Fail(404);
        return new Reply(ext.equals("jpg") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf" : "application/octet-stream", fileBytes(it));
    }

    // ---------------------------------------------------------------- helpers

    private String user(Req r) {
        String name = sessions.get(r.get("session"));
        if (name == null) throw new Fail(701);
        return name;
    }

    private List<Item> list(int list) {
        List<Item> l = lists.get(list);
        if (l == null) throw new IllegalArgumentException("no list " + list);
        return l;
    }

    private int listParam(Req r) {
        int list = number(r.get("list"), 0);
        if (!lists.containsKey(list)) throw new Fail(702);
        return list;
    }

    /** A printer id; 0 (or nothing) means the first printer. */
    private int printerParam(Req r) {
        int id = number(r.get("printer"), 0);
        if (id == 0 && !printers.isEmpty()) id = printers.keySet().iterator().next();
        if (!printers.containsKey(id)) throw new Fail(702);
        return id;
    }

    private static int number(String s, int otherwise) {
        if (s == null || s.isBlank()) return otherwise;
        // ASCII digits only, as the device reads them (parseInt would also take other scripts' digits)
        if (!s.trim().matches("-?[0-9]{1,9}")) throw new Fail(702);
        return Integer.parseInt(s.trim());
    }

    private Item add(int list, String owner, int state, String recipient, int pages) {
        Item it = new Item();
        it.id = nextId++;
        it.list = list;
        it.owner = owner;
        it.state = state;
        it.recipient = recipient;
        it.pages = Math.max(1, pages);
        // spoolers are queues (oldest first), memories and logs show the newest first
        if (list == PRINT_SPOOLER || list == FAX_SPOOLER) list(list).add(it); else list(list).add(0, it);
        return it;
    }

    private Item find(int list, String id) {
        for (Item it : list(list)) if (String.valueOf(it.id).equals(id.trim())) return it;
        throw new Fail(404);
    }

    private Item find(int id) {
        for (List<Item> l : lists.values()) for (Item it : l) if (it.id == id) return it;
        return null;
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    private static String fileExtension(Item it) {
        String ext = it.documentBytes == null ? "" : extension(it.documentName);
        return ext.isEmpty() ? "jpg" : ext;
    }

    private static byte[] fileBytes(Item it) { return it.documentBytes != null ? it.documentBytes : whitePage(); }

    /** Pages of an uploaded document: PDF page objects are counted, anything else is one page. */
    private static int pages(String fileName, byte[] data) {
        if (data == null) return 0;
        if (!extension(fileName).equals("pdf")) return 1;
        Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(data, ISO_8859_1));
        int n = 0;
        while (m.find()) n++;
        return Math.max(1, n);
    }

    private static boolean isJpeg(byte[] b) {
        return b != null && b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
    }

    private static synchronized byte[] whitePage() {
        if (whitePage == null) {
            BufferedImage img = new BufferedImage(300, 420, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 300, 420);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "jpg", out); } catch (IOException e) { throw new IllegalStateException(e); }
            whitePage = out.toByteArray();
        }
        return whitePage;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static Reply xml(CharSequence x) {
        return new Reply("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x).getBytes(UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A self-signed certificate for CN=localhost, made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext selfSigned() throws IOException {
        if (tls != null) return tls;
        Path dir = Files.createTempDirectory("device-stand-in"), ks = dir.resolve("key.p12");
        String pw = "stand-in";
        try {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "365", "-storetype", "PKCS12",
                    "-keystore", ks.toString(), "-storepass", pw, "-keypass", pw)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(ks)) { store.load(in, pw.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return tls = ctx;
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException("cannot make the self-signed certificate", e);
        } finally {
            Files.deleteIfExists(ks);
            Files.deleteIfExists(dir);
        }
    }

    // ---------------------------------------------------------------- start command

    /** Arguments: [httpPort [httpsPort [seed file]]], 0 = a free port. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        DeviceStandIn d = start(httpPort, httpsPort, args.length > 2 ? Path.of(args[2]) : seedPath());
        Runtime.getRuntime().addShutdownHook(new Thread(d::stop));
        System.out.println("Device stand-in (for tests, not the product)");
        System.out.println("http  " + d.address());
        System.out.println("https " + d.httpsAddress());
        d.users.forEach((n, u) -> System.out.println("user " + n + " / " + u.password + " :"
                + (u.fax ? " fax" : "") + (u.print ? " print" : "") + (u.admin ? " admin" : "")));
        System.out.flush();
        Thread.currentThread().join();
    }
}
