// Part of the local stand-in for the app's web server: support tickets and their messages.
package server;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tickets per user, kept while the server runs. Messages are stored Java-escaped, as the app
 * sends them and shows them (unescaped). Each message remembers whether its ticket's owner has
 * had it: a poll (Get_Ticket.php typeload 1) returns only the rows not had yet.
 */
final class Tickets {
    static final class Ticket {
        int rowid, userId, category, typesite, status;
        String title;
        LocalDateTime date;
        final List<Message> messages = new ArrayList<>();
    }

    static final class Message {
        int rowid, typeMedia;
        String description;
        boolean fromUser, delivered;
        LocalDateTime date;
    }

    private final Accounts accounts;
    final List<Ticket> tickets = new ArrayList<>();
    private int nextTicket = 1, nextMessage = 1;

    Tickets(Accounts accounts) {
        this.accounts = accounts;
    }

    /** What the app's escapeJava makes of plain text: \\uXXXX for all but printable ASCII. */
    static String escapeJava(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '"': b.append("\\\""); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04X", (int) c));
                    else b.append(c);
            }
        }
        return b.toString();
    }

    private Ticket ticket(String rowid, int userId) {
        for (Ticket t : tickets) if (String.valueOf(t.rowid).equals(rowid.trim()) && t.userId == userId) return t;
        return null;
    }

    private Ticket ticket(int rowid) {
        for (Ticket t : tickets) if (t.rowid == rowid) return t;
        return null;
    }

    private Message add(Ticket t, String escaped, int typeMedia, boolean fromUser, boolean delivered) {
        Message m = new Message();
        m.rowid = nextMessage++;
        m.description = escaped;
        m.typeMedia = typeMedia;
        m.fromUser = fromUser;
        m.delivered = delivered;
        m.date = LocalDateTime.now();
        t.messages.add(m);
        return m;
    }

    private static Map<String, Object> row(Message m) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rowid", String.valueOf(m.rowid));
        r.put("description", m.description);
        r.put("dateentry", LocalServer.jalali(m.date.toLocalDate()));
        r.put("timeentry", m.date.format(DateTimeFormatter.ofPattern("HH:mm")));
        r.put("type_media", String.valueOf(m.typeMedia));
        r.put("orin", m.fromUser ? "1" : "0");
        return r;
    }

    private static Map<String, Object> chat(List<Message> rows) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (!rows.isEmpty()) {
            List<Object> l = new ArrayList<>();
            for (Message m : rows) l.add(row(m));
            out.put("chat", Json.write(l));
        }
        return out;
    }

    private static int unread(Ticket t) {
        int n = 0;
        for (Message m : t.messages) if (!m.delivered) n++;
        return n;
    }

    /** For check_user_new.php's is_ticket: how many of the user's tickets have replies not had yet. */
    int unreadTickets(int userId) {
        int n = 0;
        for (Ticket t : tickets) if (t.userId == userId && unread(t) > 0) n++;
        return n;
    }

    /**
     * Get_Ticket_User.php: rowid = the user's id; ispostchi=1 lists only category 6 (messages
     * from support), else all. Newest first; description is the last message, count the unread.
     */
    Object userTickets(Req r) {
        Accounts.User u = accounts.user(r.get("rowid"));
        boolean postchi = r.get("ispostchi").trim().equals("1");
        List<Object> rows = new ArrayList<>();
        for (int i = tickets.size() - 1; i >= 0 && u != null; i--) {
            Ticket t = tickets.get(i);
            if (t.userId != u.id || postchi && t.category != 6) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rowid", String.valueOf(t.rowid));
            row.put("title", t.title);
            row.put("datasend", LocalServer.jalali(t.date.toLocalDate()));
            row.put("timesend", t.date.format(DateTimeFormatter.ofPattern("HH:mm")));
            row.put("status", String.valueOf(t.status));
            row.put("description", t.messages.isEmpty() ? "" : t.messages.get(t.messages.size() - 1).description);
            row.put("category", String.valueOf(t.category));
            row.put("count", String.valueOf(unread(t)));
            row.put("typesite", String.valueOf(t.typesite));
            rows.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("post", Json.listField(rows));
        return out;
    }

    /**
     * Add_New_ticket.php (userrowid, title, decription, category, typesite, UUID, ...): opens a
     * ticket with its first message. id is the caller's user id; a caller without an account gets
     * the guest account of its device.
     */
    Object newTicket(Req r) {
        Accounts.User u = accounts.userOrGuest(r.get("userrowid"), r.get("UUID"));
        String title = r.get("title").trim(), text = r.get("decription").trim();
        Map<String, Object> out;
        if (title.isEmpty() || text.isEmpty()) {
            out = Accounts.reply(0, "عنوان و متن پیام را وارد نمایید.");
            out.put("rowid", "0");
        } else {
            Ticket t = new Ticket();
            t.rowid = nextTicket++;
            t.userId = u.id;
            t.title = title;
            t.category = r.getInt("category", 0);
            t.typesite = r.getInt("typesite", 0);
            t.status = 1;
            t.date = LocalDateTime.now();
            add(t, escapeJava(text), 0, true, true);
            tickets.add(t);
            out = Accounts.reply(1, "درخواست شما ثبت شد.");
            out.put("rowid", String.valueOf(t.rowid));
        }
        out.put("id", u.id);
        return out;
    }

    /**
     * Get_Ticket.php (u, ticket_rowid, typeload): typeload 0 the whole history, 1 only the rows the
     * user has not had yet; both mark what they return as had. No "chat" key when nothing is new.
     */
    Object messages(Req r) {
        Accounts.User u = accounts.user(r.get("u"));
        Ticket t = u == null ? null : ticket(r.get("ticket_rowid"), u.id);
        List<Message> rows = new ArrayList<>();
        if (t != null) {
            boolean all = !r.get("typeload").trim().equals("1");
            for (Message m : t.messages) {
                if (all || !m.delivered) rows.add(m);
                m.delivered = true;
            }
        }
        return chat(rows);
    }

    /** Add_Ticket.php (u, ticket_rowid, message with its backslashes doubled): adds the user's message and returns it. */
    Object addMessage(Req r) {
        Accounts.User u = accounts.user(r.get("u"));
        Ticket t = u == null ? null : ticket(r.get("ticket_rowid"), u.id);
        String text = r.get("message").replace("\\\\", "\\");
        if (t == null || text.trim().isEmpty()) return chat(List.of());
        if (t.status == 3 || t.status == 0) t.status = 2;
        return chat(List.of(add(t, text, 0, true, true)));
    }

    /**
     * Ticket_upload.php (multipart: file, type 1 image or 2 video, u, ticket_rowid): stores the
     * file at media/ticket/image/ or media/ticket/video/ under the name it was sent with (the name
     * the app's row opens; a suffix only when that name is taken) and adds it as the user's
     * message, already had (the app shows its own copy).
     */
    Object upload(Req r) throws IOException {
        Accounts.User u = accounts.user(r.get("u"));
        Ticket t = u == null ? null : ticket(r.get("ticket_rowid"), u.id);
        Req.Part file = r.files.get("file");
        if (t == null || file == null) return Accounts.reply(0, "ارسال فایل انجام نشد.");
        int type = r.get("type").trim().equals("2") ? 2 : 1;
        String name = accounts.storeAsSent(type == 2 ? "media/ticket/video/" : "media/ticket/image/", file);
        if (t.status == 3 || t.status == 0) t.status = 2;
        add(t, name, type, true, true);
        Map<String, Object> out = Accounts.reply(1, "");
        out.put("file", name);
        return out;
    }

    /** A support reply (for tests): the user has not had it yet, and the ticket is answered. */
    boolean reply(int ticketRowid, String text) {
        Ticket t = ticket(ticketRowid);
        if (t == null) return false;
        add(t, escapeJava(text), 0, false, false);
        t.status = 3;
        return true;
    }
}
