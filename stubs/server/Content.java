// Part of the local stand-in for the app's web server: the content endpoints, computed over data.json.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Media, categories, bulletins, radio, TV, emphasis phrases, loans and the gold price, read once
 * from the data file; every answer filters, orders and pages that data by the request.
 */
final class Content {
    /** Items per page of Get_media.php ("start" is the page number, 0 first). */
    static final int PAGE = 6;
    /** Items per section of Get_Media_Category.php. */
    static final int SECTION = 10;

    final Map<String, Object> app;
    final List<Map<String, Object>> categories, media, bulletins, radio, tv, emphasis, loans;
    final Map<String, Object> gold;
    /** Content file paths (as the app asks for them) to the shipped file that backs each. */
    final Map<String, Path> files = new LinkedHashMap<>();
    /** Get_media_download.php calls per media file name. */
    final Map<String, Integer> downloads = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Content(Path dataFile, Path filesDir) throws IOException {
        Map<String, Object> d = (Map<String, Object>) Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8));
        app = (Map<String, Object>) d.get("app");
        categories = list(d, "categories");
        media = list(d, "media");
        bulletins = list(d, "bulletins");
        radio = list(d, "radio");
        tv = list(d, "tv");
        emphasis = list(d, "emphasis");
        loans = list(d, "loans");
        gold = (Map<String, Object>) d.get("gold");
        for (Map<String, Object> f : list(d, "files")) {
            Path from = filesDir.resolve(str(f, "from"));
            if (!Files.isRegularFile(from)) throw new IOException("data.json names a missing file: " + from);
            for (Object name : (List<Object>) f.get("names")) files.put(str(f, "dir") + name, from);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> d, String key) {
        List<Map<String, Object>> l = (List<Map<String, Object>>) d.get(key);
        return l == null ? new ArrayList<>() : l;
    }

    /** A field as the app reads it: a string, whole numbers without a decimal point, "" if absent. */
    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    private static int rowid(Map<String, Object> m) {
        return Integer.parseInt(str(m, "rowid"));
    }

    /** The rowids of a bookmark list as the app sends it ("0|12|40"). */
    private static Set<String> idList(String raw) {
        Set<String> s = new HashSet<>(Arrays.asList(raw.split("\\|")));
        s.remove("");
        return s;
    }

    private static boolean contains(String text, String key) {
        return text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
        List<Map<String, Object>> r = new ArrayList<>(l);
        r.sort(Comparator.comparingInt(Content::rowid).reversed());
        return r;
    }

    private static Map<String, Object> post(List<?> rows) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("post", Json.listField(rows));
        return out;
    }

    String version() {
        return str(app, "version");
    }

    String price(int n) {
        List<?> prices = (List<?>) app.get("prices");
        return n <= prices.size() ? String.valueOf(prices.get(n - 1)) : "0";
    }

    int lastRowid(List<Map<String, Object>> l) {
        int max = 0;
        for (Map<String, Object> m : l) max = Math.max(max, rowid(m));
        return max;
    }

    // ---- media -------------------------------------------------------------------------------

    private boolean isAd(Map<String, Object> m) {
        return Boolean.TRUE.equals(m.get("ad"));
    }

    private List<String> categoryIds(Map<String, Object> m) {
        List<String> ids = new ArrayList<>();
        Object l = m.get("categories");
        if (l instanceof List) for (Object o : (List<?>) l) ids.add(String.valueOf(o instanceof Number ? ((Number) o).longValue() : o));
        return ids;
    }

    private String categoryTitle(String rowid) {
        for (Map<String, Object> c : categories) if (str(c, "rowid").equals(rowid)) return str(c, "title");
        return "";
    }

    private Map<String, Object> mediaRow(Map<String, Object> m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rowid", str(m, "rowid"));
        r.put("media", str(m, "media"));
        r.put("typemedia", str(m, "typemedia"));
        r.put("covervideo", str(m, "covervideo"));
        r.put("categorytitle", categoryTitle(str(m, "category")));
        r.put("category", str(m, "category"));
        r.put("tag", str(m, "tag"));
        r.put("lentime", str(m, "lentime"));
        StringBuilder cats = new StringBuilder();
        for (String id : categoryIds(m)) cats.append(':').append(id).append(':');
        r.put("categories", cats.toString());
        r.put("is_ad", isAd(m));
        return r;
    }

    /**
     * Get_media.php: type -1 all, 0 images, 1 videos, 2 the wish collection, 3 the bookmarked
     * rowids, 4 sounds, 5 search over all; then category (a category rowid, "0" or "" for all),
     * key (tag or category title), newest first, page "start" of PAGE rows. Ads join the -1, 0
     * and 1 lists when no key or category narrows them.
     */
    Object getMedia(Req r) {
        String type = r.get("type", "-1").trim();
        String key = r.get("key").trim();
        String category = r.get("category").trim();
        boolean narrowed = !key.isEmpty() || !(category.isEmpty() || category.equals("0"));
        Set<String> bookmarks = idList(r.get("bookmark"));
        Predicate<Map<String, Object>> byType;
        switch (type) {
            case "0": case "1":
                byType = m -> isAd(m) ? !narrowed : str(m, "typemedia").equals(type);
                break;
            case "2": byType = m -> !isAd(m) && Boolean.TRUE.equals(m.get("wish")); break;
            case "3": byType = m -> !isAd(m) && bookmarks.contains(str(m, "rowid")); break;
            case "4": byType = m -> !isAd(m) && str(m, "typemedia").equals("2"); break;
            case "5": byType = m -> !isAd(m); break;
            default: byType = m -> !isAd(m) || !narrowed;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(media)) {
            if (!byType.test(m)) continue;
            if (!(category.isEmpty() || category.equals("0")) && !categoryIds(m).contains(category)) continue;
            if (!key.isEmpty() && !contains(str(m, "tag"), key) && !contains(categoryTitle(str(m, "category")), key)) continue;
            rows.add(mediaRow(m));
        }
        int from = Math.max(0, r.getInt("start", 0)) * PAGE;
        return post(from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** Get_Media_Category.php: the home page's sections, each a JSON-array string or "". */
    Object getMediaCategory(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String group : new String[]{"cat", "mobile"}) {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : categories) {
                if (!str(c, "group").equals(group)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("rowid", str(c, "rowid"));
                row.put("typemedia", str(c, "title"));
                row.put("media", str(c, "cover"));
                rows.add(row);
            }
            out.put(group, Json.listField(rows));
        }
        out.put("wish", section(m -> Boolean.TRUE.equals(m.get("wish"))));
        out.put("sound", section(m -> str(m, "typemedia").equals("2")));
        out.put("video", section(m -> str(m, "typemedia").equals("1")));
        return out;
    }

    private String section(Predicate<Map<String, Object>> p) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(media)) {
            if (!isAd(m) && p.test(m) && rows.size() < SECTION) rows.add(mediaRow(m));
        }
        return Json.listField(rows);
    }

    /** Get_media_download.php: counts a download of the media file named by key. */
    Object mediaDownload(Req r) {
        String key = r.get("key");
        boolean known = false;
        for (Map<String, Object> m : media) known |= str(m, "media").equals(key);
        Map<String, Object> out = new LinkedHashMap<>();
        if (known) downloads.merge(key, 1, Integer::sum);
        out.put("success", known ? 1 : 0);
        out.put("count", downloads.getOrDefault(key, 0));
        return out;
    }

    // ---- bulletins, radio, TV, emphasis -----------------------------------------------------

    /** Get_bulletin.php: every bulletin, newest first. */
    Object getBulletin(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : newestFirst(bulletins)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"rowid", "title", "subtitle", "description", "img", "action", "dateentry", "link", "button"}) row.put(k, str(b, k));
            rows.add(row);
        }
        return post(rows);
    }

    /** Get_radio.php and Get_tv.php: type 0 all or one category, key in the title, optional bookmark list. */
    Object programmes(Req r, List<Map<String, Object>> items, String... keys) {
        String type = r.get("type", "0").trim();
        String key = r.get("key").trim();
        Set<String> bookmarks = r.has("bookmark") ? idList(r.get("bookmark")) : null;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> m : newestFirst(items)) {
            if (!(type.isEmpty() || type.equals("0")) && !str(m, "category").equals(type)) continue;
            if (!key.isEmpty() && !contains(str(m, "title"), key)) continue;
            if (bookmarks != null && !bookmarks.contains(str(m, "rowid"))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : keys) row.put(k, str(m, k));
            rows.add(row);
        }
        return post(rows);
    }

    Object getRadio(Req r) {
        return programmes(r, radio, "rowid", "title", "smallimage", "datecreate", "category", "lentime", "linkaudio", "filesize");
    }

    Object getTv(Req r) {
        return programmes(r, tv, "rowid", "title", "description", "dateentry", "smallimage", "largimage", "category", "link", "typelink", "lentime");
    }

    /** Get_emphasis.php: every phrase in rowid order. */
    Object getEmphasis(Req r) {
        List<Map<String, Object>> sorted = new ArrayList<>(emphasis);
        sorted.sort(Comparator.comparingInt(Content::rowid));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> e : sorted) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("phrase", str(e, "phrase"));
            row.put("rowid", str(e, "rowid"));
            rows.add(row);
        }
        return post(rows);
    }

    // ---- loans and gold ----------------------------------------------------------------------

    private static final String[] LOAN_INFO = {"title", "img", "namefa", "date", "category", "maxamount", "installment_num",
            "sod", "amount", "sodkol", "installment_amount", "blocked", "opportunity_cost", "sepordeh_need", "sepordeh_type",
            "break", "guarantee_type", "rules", "ancillary_costs"};

    private Map<String, Object> loan(String rowid) {
        for (Map<String, Object> l : loans) if (str(l, "rowid").equals(rowid.trim())) return l;
        return null;
    }

    private static long num(Map<String, Object> l, String key) {
        try {
            return Long.parseLong(str(l, key).replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double rate(Map<String, Object> l) {
        try {
            return Double.parseDouble(str(l, "sod").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The monthly installment of an annuity loan of maxamount over installment_num months at sod percent a year. */
    private static long installment(Map<String, Object> l) {
        long n = Math.max(1, num(l, "installment_num"));
        double p = num(l, "maxamount"), r = rate(l) / 1200.0;
        if (r == 0) return Math.round(p / n);
        double f = Math.pow(1 + r, n);
        return Math.round(p * r * f / (f - 1));
    }

    private String loanField(Map<String, Object> l, String key) {
        if (key.equals("installment_amount")) return String.valueOf(installment(l));
        if (key.equals("sodkol")) return String.valueOf(Math.max(0, installment(l) * Math.max(1, num(l, "installment_num")) - num(l, "maxamount")));
        return str(l, key);
    }

    /**
     * Get_Loan.php: optional bookmark list, key in title, bank or category, ordered by order
     * (2 bank, 3 amount, 4 category, 5 installments, 6 deposit needed, 7 rate, 8 blocked, else
     * rowid) ascending, or descending when order_type is 1.
     */
    Object getLoan(Req r) {
        String key = r.get("key").trim();
        Set<String> bookmarks = r.has("bookmark") ? idList(r.get("bookmark")) : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : loans) {
            if (bookmarks != null && !bookmarks.contains(str(l, "rowid"))) continue;
            if (!key.isEmpty() && !contains(str(l, "title"), key) && !contains(str(l, "namefa"), key) && !contains(str(l, "category"), key)) continue;
            rows.add(l);
        }
        Comparator<Map<String, Object>> c;
        switch (r.get("order").trim()) {
            case "2": c = Comparator.comparing(l -> str(l, "namefa")); break;
            case "3": c = Comparator.comparingLong(l -> num(l, "maxamount")); break;
            case "4": c = Comparator.comparing(l -> str(l, "category")); break;
            case "5": c = Comparator.comparingLong(l -> num(l, "installment_num")); break;
            case "6": c = Comparator.comparingLong(l -> num(l, "sepordeh_need")); break;
            case "7": c = Comparator.comparingDouble(Content::rate); break;
            case "8": c = Comparator.comparingLong(l -> num(l, "blocked")); break;
            default: c = Comparator.comparingInt(Content::rowid);
        }
        c = c.thenComparingInt(Content::rowid);
        rows.sort(r.get("order_type").trim().equals("1") ? c.reversed() : c);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> l : rows) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"rowid", "img", "maxamount", "category", "installment_num", "sepordeh_need", "sod", "blocked"}) row.put(k, str(l, k));
            out.add(row);
        }
        // Unlike the other lists, an empty loan list is "[]": the loan list shows its "no loan
        // found" text only for an empty array.
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("post", Json.write(out));
        return answer;
    }

    /** Get_Loan_info.php: one loan's fields by rowid, or {} for an unknown one. */
    Object getLoanInfo(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> l = loan(r.get("rowid"));
        if (l != null) for (String k : LOAN_INFO) out.put(k, loanField(l, k));
        return out;
    }

    /** Get_Loan_compare.php: rowid01's fields plus rowid02's with a "1" suffix ("" when unknown). */
    Object getLoanCompare(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> first = loan(r.get("rowid01")), second = loan(r.get("rowid02"));
        if (first == null) return out;
        for (String k : LOAN_INFO) out.put(k, loanField(first, k));
        for (String k : LOAN_INFO) out.put(k + "1", second == null ? "" : loanField(second, k));
        return out;
    }

    /** Get_Gold.php: the current prices as a JSON string under "current". */
    Object getGold(Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("current", gold == null ? "" : Json.write(gold));
        return out;
    }
}
