// A local stand-in for the app's web server (its *.php API and its files), on the JDK's HTTP server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1 and routes by path alone: a path whose last segment is X.php goes to
 * endpoint X wherever it sits (…/application/X.php, …/application/core/v1/X.php, …); any other
 * path is a file, looked up in the data folder (uploads) and then in the shipped content
 * (stubs/server/files and the "files" list of stubs/server/data.json), first at the whole path,
 * then with leading segments dropped (so /application/upload/… finds upload/…). Requests may
 * be GET with a query, form-encoded POST or multipart uploads.
 *
 * <p>Start: {@code mvn -q compile exec:java -Dexec.mainClass=server.LocalServer [-Dlocalserver.port=N]}
 * or, after a build, {@code java -cp target/classes server.LocalServer [port]} (0 or none: a free
 * port); the home folder (data.json and files/) is -Dlocalserver.home, default stubs/server under the
 * working directory. It prints its port, its home and its data folder (a new temporary folder).
 *
 * <p>In tests:
 * <pre>
 *   LocalServer s = LocalServer.start(0);       // in-process, on a free port
 *   s.port(); s.url();                          // 12345, "http://127.0.0.1:12345/"
 *   s.lastOtp("09120000000");                   // the OTP login.php step 1 made for that phone
 *   s.addWalletEntry(userId, 50000, 1, "…");    // typeop 1 credit, else debit
 *   s.replyTicket(ticketRowid, "…");            // a support reply the user has not had yet
 *   s.addCode(uuidOrUserId, "ABC1", type, status, app);  // a row for GetCodeUser/GetGiftUser
 *   s.stop();
 * </pre>
 * State (accounts, tickets, wallet, codes) lives in memory; uploads in the data folder, which
 * stop() deletes when start(port) made it.
 */
public final class LocalServer {
    interface Endpoint {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path home, dataDir;
    private final Content content;
    private final Accounts accounts;
    private final Tickets tickets;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** True when start(port) made the data folder; stop() then deletes it. */
    private boolean temporaryDataDir;

    private LocalServer(int port, Path home, Path dataDir) throws IOException {
        this.home = home.toAbsolutePath().normalize();
        this.dataDir = dataDir.toAbsolutePath().normalize();
        content = new Content(this.home.resolve("data.json"), this.home.resolve("files"));
        accounts = new Accounts(this.dataDir, content);
        tickets = new Tickets(accounts);
        accounts.tickets = tickets;

        endpoints.put("login", accounts::login);
        endpoints.put("check_user_new", accounts::checkUser);
        endpoints.put("FcmUser", accounts::fcmUser);
        endpoints.put("Edit_profile", accounts::editProfile);
        endpoints.put("Profile_upload_avatar", accounts::uploadAvatar);
        endpoints.put("get_wallet", accounts::getWallet);
        endpoints.put("Report_wallet", accounts::reportWallet);
        endpoints.put("Get_Wallet_Request", accounts::walletRequests);
        endpoints.put("Add_deposit_request", accounts::addDepositRequest);
        endpoints.put("GetGiftUser", accounts::userCodes);
        endpoints.put("GetCodeUser", accounts::userCodes);
        for (String refused : new String[]{"BazarActive", "WalletActive", "WalletActiveAccounting", "WalletActiveLoan",
                "FreeActive", "FreeActiveAccounting"}) {
            endpoints.put(refused, accounts::refuseActivation);
        }
        endpoints.put("UseCode", accounts::refuseCode);
        endpoints.put("CheckGift", accounts::refuseCode);
        // Both payment endpoints ignore the request and return a fixed HTML page, so no gateway is
        // ever contacted and a payment made against this server never succeeds.
        endpoints.put("payment", r -> page("پرداخت انجام نشد", "درگاه پرداختی در این سرور نیست؛ مبلغی پرداخت نشد."));
        endpoints.put("verify", r -> page("پرداخت تایید نشد", "پرداختی انجام نشده است."));

        endpoints.put("Get_media", content::getMedia);
        endpoints.put("Get_Media_Category", content::getMediaCategory);
        endpoints.put("Get_media_download", content::mediaDownload);
        endpoints.put("Get_bulletin", content::getBulletin);
        endpoints.put("Get_radio", content::getRadio);
        endpoints.put("Get_tv", content::getTv);
        endpoints.put("Get_emphasis", content::getEmphasis);
        endpoints.put("Get_Loan", content::getLoan);
        endpoints.put("Get_Loan_info", content::getLoanInfo);
        endpoints.put("Get_Loan_compare", content::getLoanCompare);
        endpoints.put("Get_Gold", content::getGold);

        endpoints.put("Get_Ticket_User", tickets::userTickets);
        endpoints.put("Add_New_ticket", tickets::newTicket);
        endpoints.put("Get_Ticket", tickets::messages);
        endpoints.put("Add_Ticket", tickets::addMessage);
        endpoints.put("Ticket_upload", tickets::upload);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts on port (0: a free one) with the home folder of -Dlocalserver.home or stubs/server, and a new data folder. */
    public static LocalServer start(int port) throws IOException {
        Path home = Paths.get(System.getProperty("localserver.home", "stubs/server"));
        if (!Files.isRegularFile(home.resolve("data.json"))) {
            throw new IOException("no data.json in " + home.toAbsolutePath() + ": run from the project's root or set -Dlocalserver.home");
        }
        LocalServer s = start(port, home, Files.createTempDirectory("localserver"));
        s.temporaryDataDir = true;
        return s;
    }

    public static LocalServer start(int port, Path home, Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        return new LocalServer(port, home, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Path dataDir() {
        return dataDir;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (temporaryDataDir) {
            try (java.util.stream.Stream<Path> all = Files.walk(dataDir)) {
                all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException ignored) {
                // a leftover temporary folder does no harm
            }
        }
    }

    // ---- for tests ---------------------------------------------------------------------------

    /** The OTP login.php step 1 last made for phone (also after step 2 used it), or null. */
    public synchronized String lastOtp(String phone) {
        return accounts.lastOtps.get(phone);
    }

    /** Adds a wallet entry (typeop 1 a credit, any other a debit) to a user's wallet; returns its rowid. */
    public synchronized int addWalletEntry(int userId, long price, int typeop, String description) {
        return accounts.addWalletEntry(userId, price, typeop, description).rowid;
    }

    /** Adds a support reply to a ticket; false when there is no such ticket. */
    public synchronized boolean replyTicket(int ticketRowid, String text) {
        return tickets.reply(ticketRowid, text);
    }

    /** Adds a code owned by owner (a device UUID or a user id, as the list requests send it); returns its id. */
    public synchronized int addCode(String owner, String code, int type, int status, int app) {
        return accounts.addCode(owner, code, type, status, app).rowid;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            if (last.toLowerCase(Locale.ROOT).endsWith(".php")) {
                Endpoint e = endpoints.get(last.substring(0, last.length() - 4));
                if (e == null) {
                    send(ex, 404, "application/json; charset=utf-8", Json.write(Accounts.reply(0, "unknown endpoint " + last)));
                    return;
                }
                Req r = Req.read(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
                Object out;
                synchronized (this) {
                    out = e.handle(r);
                }
                if (out instanceof Page) send(ex, 200, "text/html; charset=utf-8", ((Page) out).html);
                else send(ex, 200, "application/json; charset=utf-8", Json.write(out));
            } else {
                ex.getRequestBody().readAllBytes();
                Path f = file(path);
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
                else send(ex, 200, type(f), Files.readAllBytes(f));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The file a path names: uploads first, then the shipped files, each at the path or a shorter tail of it. */
    private Path file(String path) {
        String[] segs = path.split("/");
        for (String s : segs) if (s.equals("..")) return null;
        Path files = home.resolve("files");
        for (int k = 0; k < segs.length; k++) {
            String tail = String.join("/", java.util.Arrays.copyOfRange(segs, k, segs.length)).replaceAll("^/+", "");
            if (tail.isEmpty()) continue;
            for (Path root : new Path[]{dataDir, files}) {
                Path p = root.resolve(tail).normalize();
                if (!p.startsWith(root)) continue;
                if (Files.isRegularFile(p)) return p;
                if (Files.isRegularFile(p.resolve("index.html"))) return p.resolve("index.html");
            }
            Path listed = content.files.get(tail);
            if (listed != null) return listed;
        }
        return null;
    }

    private static String type(Path f) {
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An HTML answer (the payment pages). */
    static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    private static Page page(String title, String text) {
        return new Page("<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    /** A Gregorian date as the app shows dates: Jalali yyyy/MM/dd. */
    static String jalali(LocalDate d) {
        int gy = d.getYear(), gm = d.getMonthValue(), gd = d.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format("%04d/%02d/%02d", jy, jm, jd);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("localserver.port", "0"));
        LocalServer s = start(port);
        System.out.println("[localserver] listening on " + s.url() + " (port " + s.port() + ")");
        System.out.println("[localserver] home (data.json, files/): " + s.home);
        System.out.println("[localserver] data folder (uploads): " + s.dataDir);
        Thread.currentThread().join();
    }
}
