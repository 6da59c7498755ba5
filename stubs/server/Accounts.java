// Part of the local stand-in for the app's web server: accounts, profiles, wallet, codes and licences.
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users (made by login.php from a phone number and an OTP, or as guests by a ticket), their
 * profiles and avatars, devices, wallet entries and cash-out requests, and codes. The licence,
 * purchase, trial and payment endpoints refuse: no plan is ever active, no code is accepted,
 * nothing is paid.
 */
final class Accounts {
    /** The profile fields login.php step 2 and check_user_new.php return, "" until set. */
    static final String[] PROFILE = {"namefamily", "bio", "avatar",
            "movafaghiat_avatar", "movafaghiat_name", "movafaghiat_bio",
            "hesabdari_avatar", "hesabdari_name", "hesabdari_bio",
            "link_avatar", "link_name", "link_bio",
            "media_username", "media_avatar", "media_cover", "media_name", "media_bio", "media_site",
            "market_avatar", "market_name", "market_bio", "market_phone",
            "card_name", "cardnum"};
    static final String AVATARS = "upload/users/avatar/thumbnail/", COVERS = "upload/users/cover/original/",
            MARKET_AVATARS = "market/media/user/";
    static final String REFUSED = "فعال سازی انجام نشد.";

    static final class User {
        final int id;
        String phone, uuid;
        boolean verified;
        final Map<String, String> profile = new LinkedHashMap<>();

        User(int id) {
            this.id = id;
            for (String k : PROFILE) profile.put(k, "");
        }
    }

    static final class WalletEntry {
        int rowid, userId, typeop;
        long price;
        String description;
        LocalDateTime date;
    }

    static final class WalletRequest {
        int rowid, userId, state;
        long price;
        String description = "", bankHesab, bankName;
        LocalDateTime date;
    }

    static final class Code {
        int rowid, type, status, app;
        String owner, code, datereg;
    }

    private final Path dataDir;
    private final Content content;
    private final SecureRandom random = new SecureRandom();
    final List<User> users = new ArrayList<>();
    final Map<String, String> otps = new LinkedHashMap<>(), lastOtps = new LinkedHashMap<>();
    final Map<String, String> fcm = new LinkedHashMap<>();
    final Map<String, LocalDate> devicesSeen = new LinkedHashMap<>();
    final List<WalletEntry> wallet = new ArrayList<>();
    final List<WalletRequest> requests = new ArrayList<>();
    final List<Code> codes = new ArrayList<>();
    private int nextUserId = 1001, nextRowid = 1;
    Tickets tickets;

    Accounts(Path dataDir, Content content) {
        this.dataDir = dataDir;
        this.content = content;
    }

    static Map<String, Object> reply(int success, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", success);
        out.put("message", message);
        return out;
    }

    User user(String id) {
        int n = id(id);
        for (User u : users) if (u.id == n) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** The user whose id the caller sent, else the guest user of its device, made on first use. */
    User userOrGuest(String id, String uuid) {
        User u = user(id);
        if (u != null) return u;
        for (User g : users) if (g.phone == null && !uuid.isEmpty() && uuid.equals(g.uuid)) return g;
        u = new User(nextUserId++);
        u.uuid = uuid;
        users.add(u);
        return u;
    }

    private void seen(String uuid) {
        if (!uuid.isEmpty()) devicesSeen.putIfAbsent(uuid, LocalDate.now());
    }

    private static int id(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    long balance(int userId) {
        long b = 0;
        for (WalletEntry e : wallet) if (e.userId == userId) b += e.typeop == 1 ? e.price : -e.price;
        return b;
    }

    // ---- login and profile -------------------------------------------------------------------

    /**
     * login.php. Step 1 (telnumber): makes a 4-digit OTP for the phone, prints it, and answers
     * success 2 with isexist and the account's id. Step 2 (telnumber, otp, id): checks the OTP and
     * answers success 1 with the account. Step 3 (namefamily, id, telnumber): names a new account.
     * Step 4 (namefamily, telnumber, bio, id): edits name and bio.
     */
    Object login(Req r) {
        String phone = r.get("telnumber").trim();
        String uuid = r.get("UUID");
        seen(uuid);
        switch (r.get("step").trim()) {
            case "1": {
                if (!phone.matches("09\\d{9}")) return step1Reply(3, "شماره موبایل صحیح نیست.", null);
                User u = byPhone(phone);
                if (u == null) {
                    u = new User(nextUserId++);
                    u.phone = phone;
                    users.add(u);
                }
                String otp = String.format("%04d", random.nextInt(10000));
                otps.put(phone, otp);
                lastOtps.put(phone, otp);
                System.out.println("[localserver] OTP for " + phone + ": " + otp);
                return step1Reply(2, "", u);
            }
            case "2": {
                User u = byPhone(phone);
                String otp = otps.get(phone);
                if (u == null || otp == null || !otp.equals(r.get("otp").trim()) || !String.valueOf(u.id).equals(r.get("id").trim())) {
                    return reply(0, "کد وارد شده صحیح نمی باشد.");
                }
                otps.remove(phone);
                u.verified = true;
                u.uuid = uuid;
                Map<String, Object> out = account(u);
                out.put("success", 1);
                return out;
            }
            case "3": {
                User u = user(r.get("id"));
                if (u == null || !u.verified || !phone.equals(u.phone)) return reply(3, "حساب کاربری یافت نشد.");
                if (r.get("namefamily").trim().isEmpty()) return reply(3, "نام را وارد نمایید.");
                u.profile.put("namefamily", r.get("namefamily").trim());
                return reply(1, "");
            }
            case "4": {
                User u = user(r.get("id"));
                if (u == null || !u.verified) return reply(3, "حساب کاربری یافت نشد.");
                if (r.get("namefamily").trim().isEmpty()) return reply(3, "نام را وارد نمایید.");
                u.profile.put("namefamily", r.get("namefamily").trim());
                u.profile.put("bio", r.get("bio").trim());
                return reply(1, "");
            }
            default:
                return reply(0, "مرحله نامعتبر");
        }
    }

    private Map<String, Object> step1Reply(int success, String message, User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        boolean exists = u != null && u.verified && !u.profile.get("namefamily").isEmpty();
        out.put("isexist", exists ? 1 : 0);
        out.put("success", success);
        out.put("id", u == null ? 0 : u.id);
        out.put("namefamily", exists ? u.profile.get("namefamily") : "");
        out.put("bio", exists ? u.profile.get("bio") : "");
        out.put("avatar", exists ? u.profile.get("avatar") : "");
        out.put("message", message);
        return out;
    }

    /** The account as login.php step 2 returns it; no plan is active (this is no licence server). */
    private Map<String, Object> account(User u) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        for (String p : new String[]{"", "1"}) {
            out.put("isVIP" + p, 0);
            out.put("ex_vip" + p, "");
            out.put("start_vip" + p, "");
        }
        out.put("id", u.id);
        out.put("wallet", balance(u.id));
        out.putAll(u.profile);
        return out;
    }

    /**
     * check_user_new.php. Without id (the update check): success 1 and the current version. With
     * id: the account (success 1) or, for an unknown id, success 0 with the same keys; transfer
     * is 1 when the account has since logged in on another device.
     */
    Object checkUser(Req r) {
        String uuid = r.get("UUID");
        seen(uuid);
        Map<String, Object> out = new LinkedHashMap<>();
        if (!r.has("id")) {
            out.put("success", 1);
            out.put("version", content.version());
            return out;
        }
        User u = user(r.get("id"));
        boolean known = u != null && u.verified;
        out.putAll(account(known ? u : new User(0)));
        out.put("success", known ? 1 : 0);
        out.put("isvam", 0);
        out.put("ex_vam", "");
        out.put("start_vam", "");
        out.put("version", content.version());
        for (int n = 1; n <= 6; n++) out.put("price" + n, content.price(n));
        LocalDate first = devicesSeen.getOrDefault(uuid, LocalDate.now());
        out.put("dateinstall", LocalServer.jalali(first));
        out.put("dateactive", LocalServer.jalali(LocalDate.now()));
        out.put("transfer", known && u.uuid != null && !u.uuid.equals(uuid) ? 1 : 0);
        out.put("radio_last_id", content.lastRowid(content.radio));
        out.put("tv_last_id", content.lastRowid(content.tv));
        out.put("is_ticket", known ? tickets.unreadTickets(u.id) : 0);
        return out;
    }

    /** FcmUser.php: keeps the device's push token. */
    Object fcmUser(Req r) {
        seen(r.get("UUID"));
        fcm.put(r.get("UUID"), r.get("fcm"));
        return reply(1, "");
    }

    /**
     * Edit_profile.php: type 1 profile (namefamily, cardnum, card_name), 2 market (namefamily,
     * phone), 3 motivation and 4 accounting (namefamily, bio), 5 media and 6 link (namefamily).
     */
    Object editProfile(Req r) {
        User u = user(r.get("id"));
        if (u == null || !u.verified || !r.get("mobile").trim().equals(u.phone)) return reply(0, "ابتدا وارد حساب کاربری شوید.");
        String name = r.get("namefamily").trim();
        if (name.isEmpty()) return reply(0, "نام را وارد نمایید.");
        Map<String, String> p = u.profile;
        switch (r.get("type").trim()) {
            case "1":
                p.put("namefamily", name);
                p.put("cardnum", r.get("cardnum").trim());
                p.put("card_name", r.get("card_name").trim());
                break;
            case "2":
                p.put("market_name", name);
                p.put("market_phone", r.get("phone").trim());
                break;
            case "3":
                p.put("movafaghiat_name", name);
                p.put("movafaghiat_bio", r.get("bio").trim());
                break;
            case "4":
                p.put("hesabdari_name", name);
                p.put("hesabdari_bio", r.get("bio").trim());
                break;
            case "5":
                p.put("media_name", name);
                break;
            case "6":
                p.put("link_name", name);
                break;
            default:
                return reply(0, "نوع نامعتبر");
        }
        return reply(1, "اطلاعات ذخیره شد.");
    }

    /**
     * Profile_upload_avatar.php (multipart: file, file1, u, type): stores the image under the path
     * the app downloads it from and records its name in the profile (type 1 or none the account
     * avatar, 2 market, 3 motivation, 4 accounting, 5 media with file1 its cover, 6 link).
     */
    Object uploadAvatar(Req r) throws IOException {
        User u = user(r.get("u"));
        if (u == null || !u.verified) return reply(0, "حساب کاربری یافت نشد.");
        String type = r.get("type", "1").trim();
        String field, dir;
        switch (type) {
            case "2": field = "market_avatar"; dir = MARKET_AVATARS; break;
            case "3": field = "movafaghiat_avatar"; dir = AVATARS; break;
            case "4": field = "hesabdari_avatar"; dir = AVATARS; break;
            case "5": field = "media_avatar"; dir = AVATARS; break;
            case "6": field = "link_avatar"; dir = AVATARS; break;
            default: field = "avatar"; dir = AVATARS;
        }
        Map<String, Object> out = reply(0, "فایلی ارسال نشد.");
        if (r.files.containsKey("file")) {
            u.profile.put(field, store(dir, u.id + "_" + field, r.files.get("file")));
            out = reply(1, "");
            out.put(field, u.profile.get(field));
        }
        if (type.equals("5") && r.files.containsKey("file1")) {
            u.profile.put("media_cover", store(COVERS, u.id + "_media_cover", r.files.get("file1")));
            out.put("success", 1);
            out.put("media_cover", u.profile.get("media_cover"));
        }
        return out;
    }

    /** Writes an upload into the data folder under dir and returns its new file name. */
    String store(String dir, String stem, Req.Part part) throws IOException {
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        return write(dir, stem + "_" + (nextRowid++) + ext, part);
    }

    /** Writes an upload into the data folder under dir by its own file name, name_n.ext when that is taken. */
    String storeAsSent(String dir, Req.Part part) throws IOException {
        String own = part.fileName.replaceAll(".*[/\\\\]", "");
        if (own.isEmpty() || own.startsWith(".")) return store(dir, "upload", part);
        int dot = own.lastIndexOf('.') > 0 ? own.lastIndexOf('.') : own.length();
        String name = own;
        while (Files.exists(dataDir.resolve(dir + name))) name = own.substring(0, dot) + "_" + (nextRowid++) + own.substring(dot);
        return write(dir, name, part);
    }

    private String write(String dir, String name, Req.Part part) throws IOException {
        Path target = dataDir.resolve(dir + name);
        Files.createDirectories(target.getParent());
        Files.write(target, part.data);
        return name;
    }

    // ---- wallet ------------------------------------------------------------------------------

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** get_wallet.php: the balance of the user's wallet entries. */
    Object getWallet(Req r) {
        Map<String, Object> out = reply(1, "");
        out.put("wallet", balance(id(r.get("id"))));
        return out;
    }

    /** Report_wallet.php (a JSON array): type 0 every entry, 1 credits, -1 debits; newest first. */
    Object reportWallet(Req r) {
        int userId = id(r.get("id"));
        String type = r.get("type", "0").trim();
        List<Object> rows = new ArrayList<>();
        for (int i = wallet.size() - 1; i >= 0; i--) {
            WalletEntry e = wallet.get(i);
            if (e.userId != userId) continue;
            if (type.equals("1") && e.typeop != 1 || type.equals("-1") && e.typeop == 1) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rowid", String.valueOf(e.rowid));
            row.put("price", String.valueOf(e.price));
            row.put("dateentry", STAMP.format(e.date));
            row.put("typeop", String.valueOf(e.typeop));
            row.put("description", e.description);
            rows.add(row);
        }
        return rows;
    }

    /** Get_Wallet_Request.php (a JSON array): the user's cash-out requests in state type, or all for -10. */
    Object walletRequests(Req r) {
        int userId = id(r.get("id"));
        String type = r.get("type", "-10").trim();
        List<Object> rows = new ArrayList<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            WalletRequest q = requests.get(i);
            if (q.userId != userId) continue;
            if (!type.equals("-10") && !type.equals(String.valueOf(q.state))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rowid", String.valueOf(q.rowid));
            row.put("price", String.valueOf(q.price));
            row.put("date_request", STAMP.format(q.date));
            row.put("state", String.valueOf(q.state));
            row.put("description", q.description);
            row.put("bank_hesab", q.bankHesab);
            row.put("bank_name", q.bankName);
            rows.add(row);
        }
        return rows;
    }

    /** Add_deposit_request.php: stores a cash-out request in state 0 when the balance covers it. */
    Object addDepositRequest(Req r) {
        User u = user(r.get("id"));
        if (u == null || !u.verified) return reply(0, "ابتدا وارد حساب کاربری شوید.");
        long price;
        try {
            price = Long.parseLong(r.get("price").trim());
        } catch (NumberFormatException e) {
            return reply(0, "مبلغ نامعتبر است.");
        }
        long pending = 0;
        for (WalletRequest q : requests) if (q.userId == u.id && q.state == 0) pending += q.price;
        if (price <= 0 || price > balance(u.id) - pending) return reply(0, "مبلغ بیشتر از موجودی کیف پول می باشد");
        WalletRequest q = new WalletRequest();
        q.rowid = nextRowid++;
        q.userId = u.id;
        q.price = price;
        q.state = 0;
        q.bankName = r.get("namefamily");
        q.bankHesab = r.get("numsheba");
        q.date = LocalDateTime.now();
        requests.add(q);
        Map<String, Object> out = reply(1, "");
        out.put("rowid", q.rowid);
        return out;
    }

    WalletEntry addWalletEntry(int userId, long price, int typeop, String description) {
        WalletEntry e = new WalletEntry();
        e.rowid = nextRowid++;
        e.userId = userId;
        e.price = price;
        e.typeop = typeop;
        e.description = description;
        e.date = LocalDateTime.now();
        wallet.add(e);
        return e;
    }

    // ---- codes and licences ------------------------------------------------------------------

    /**
     * GetGiftUser.php and GetCodeUser.php (a JSON array): the codes whose owner is the UUID sent
     * (a device id or a user id), of the app sent (when sent) and of the type sent (0 or none: all).
     */
    Object userCodes(Req r) {
        String owner = r.get("UUID");
        String type = r.get("type", "0").trim();
        List<Object> rows = new ArrayList<>();
        for (Code c : codes) {
            if (!c.owner.equals(owner)) continue;
            if (r.has("app") && !r.get("app").trim().equals(String.valueOf(c.app))) continue;
            if (!type.equals("0") && !type.equals(String.valueOf(c.type))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("code", c.code);
            row.put("UUID", c.owner);
            row.put("id", c.rowid);
            row.put("status", c.status);
            row.put("type", c.type);
            row.put("datereg", c.datereg);
            rows.add(row);
        }
        return rows;
    }

    Code addCode(String owner, String code, int type, int status, int app) {
        Code c = new Code();
        c.rowid = nextRowid++;
        c.owner = owner;
        c.code = code;
        c.type = type;
        c.status = status;
        c.app = app;
        c.datereg = LocalServer.jalali(LocalDate.now());
        codes.add(c);
        return c;
    }

    /**
     * BazarActive, WalletActive, WalletActiveAccounting, WalletActiveLoan, FreeActive,
     * FreeActiveAccounting: a licence server that refuses. No plan becomes active.
     */
    Object refuseActivation(Req r) {
        Map<String, Object> out = reply(0, REFUSED);
        out.put("isVIP", 0);
        out.put("ex_vip", "");
        out.put("start_vip", "");
        return out;
    }

    /** UseCode.php and CheckGift.php: no code is ever accepted. */
    Object refuseCode(Req r) {
        Map<String, Object> out = reply(0, "کد وارد شده معتبر نمی باشد.");
        out.put("type", 0);
        return out;
    }
}
