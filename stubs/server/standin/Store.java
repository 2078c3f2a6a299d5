/*
 * Stand-in for the organization directory and the organization servers, used by the tests and
 * the start. This file holds the in-memory state (read from stubs/server/data.json) and computes
 * every answer from it: cartable lists, letters, sending, the phone book.
 */
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The organization servers' state. Not thread-safe: StandInServer calls it under one lock. */
final class Store {

    static final class Item { int Id; String Name; }
    static final class Org { String Uni_id, Name, BaseUrl, PublishBaseUrl, SubsystemId; }
    static final class Version { int current; String fileName; }
    static final class Person {
        int code; String user, password, name, family, color; boolean attach;
        List<Item> positions = new ArrayList<Item>(); List<String> urls = new ArrayList<String>();
        String fullName() { return name + " " + family; }
    }
    static final class Group { int GroupId, owner; String Name; List<Integer> members = new ArrayList<Integer>(); }
    static final class Attachment { int id; String name, png, text; }
    static final class Receipt { int id, code, type = 1; boolean read, star, alarm; String viewed; }
    static final class Letter {
        int id, from, pos, pri = 1, sec = 1, oldLetter; boolean draft;
        String subject, number, date, html, desc, workflow;
        List<Integer> att = new ArrayList<Integer>(); List<Receipt> to = new ArrayList<Receipt>();
    }
    static final class Outdoor { int id, letterId, to; String subject, name, number, date, html; }
    static final class Corp { int Id, DossierCode, LastLetterNumber; String Name, Description, ProductionItems, ConsumeItems; }
    static final class OutPerson {
        String Id, FirstName, LastName, PreTel, Tel, Mobile, Email, Fax, Address, JobTitle, Description,
                PostBox, PostalCode, Recommender, VisitPlace, DossierCode;
        int CorporationID;
    }
    /** The shape of data.json. */
    static final class Data {
        List<Org> organizations; Version version; long maxFileSize; String numberPrefix;
        List<Item> priorities, secretClasses; List<Person> persons; List<Group> groups;
        List<Attachment> attachments; List<Letter> letters; List<Outdoor> outdoor;
        List<Corp> corporations; List<OutPerson> outPersons;
    }

    static final int PAGE = 10;
    static final Gson GSON = new Gson();
    final Data d;
    /** One counter for new letters and receipts, so their ids never collide. */
    private int nextId;
    private int nextNumber = 101;
    private int nextOutPerson;

    private Store(Data d) {
        this.d = d;
        for (Letter l : d.letters) {
            nextId = Math.max(nextId, l.id);
            for (Receipt r : l.to) nextId = Math.max(nextId, r.id);
            if (l.number == null) l.number = l.draft ? "" : d.numberPrefix + (nextNumber++);
        }
        for (Outdoor o : d.outdoor) nextId = Math.max(nextId, Math.max(o.id, o.letterId));
        nextId++;
        for (OutPerson p : d.outPersons) nextOutPerson = Math.max(nextOutPerson, Integer.parseInt(p.Id));
        nextOutPerson++;
    }

    /** Reads stubs/server/data.json, relative to the project root where Maven runs. */
    static Store load() {
        String path = "stubs/server/data.json";
        try (Reader r = new InputStreamReader(new FileInputStream(new File(path)), "UTF-8")) {
            return new Store(GSON.fromJson(r, Data.class));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data not readable at " + new File(path).getAbsolutePath(), e);
        }
    }

    // ---- look-ups

    Person person(int code) {
        for (Person p : d.persons) if (p.code == code) return p;
        return null;
    }

    Person byUser(String user) {
        for (Person p : d.persons) if (user != null && p.user.equalsIgnoreCase(user.trim())) return p;
        return null;
    }

    /** The organization whose BaseUrl or PublishBaseUrl names the host; null if none. */
    Org org(String host) {
        for (Org o : d.organizations)
            if (host.equals(hostOf(o.BaseUrl)) || host.equals(hostOf(o.PublishBaseUrl))) return o;
        return null;
    }

    static String hostOf(String url) {
        try { return new java.net.URI(url).getHost().toLowerCase(); } catch (Exception e) { return ""; }
    }

    private static String nameOf(List<Item> items, int id) {
        for (Item i : items) if (i.Id == id) return i.Name;
        return "";
    }

    private static boolean hasItem(List<Item> items, Integer id) {
        return id != null && !nameOf(items, id).isEmpty();
    }

    private Letter letter(int id) {
        for (Letter l : d.letters) if (l.id == id) return l;
        return null;
    }

    Attachment attachment(int id) {
        for (Attachment a : d.attachments) if (a.id == id) return a;
        return null;
    }

    /** A receipt of the user's on a delivered letter, as {letter, receipt}; null if none. */
    private Object[] receipt(Person u, int receiptId) {
        for (Letter l : d.letters)
            if (!l.draft) for (Receipt r : l.to) if (r.id == receiptId && r.code == u.code) return new Object[]{l, r};
        return null;
    }

    /** A receipt id of the user's or the id of a letter the user sent: the letter, or null. */
    private Letter visible(Person u, int id) {
        Object[] lr = receipt(u, id);
        if (lr != null) return (Letter) lr[0];
        Letter l = letter(id);
        return l != null && l.from == u.code && !l.draft ? l : null;
    }

    /** The user sent the letter, or received it (a draft only its sender sees). */
    private boolean involved(Person u, Letter l) {
        if (l.from == u.code) return true;
        if (!l.draft) for (Receipt r : l.to) if (r.code == u.code) return true;
        return false;
    }

    private boolean canSeeAttachment(Person u, int attId) {
        for (Letter l : d.letters) if (l.att.contains(attId) && involved(u, l)) return true;
        return false;
    }

    Attachment attachmentFor(Person u, int attId) {
        return canSeeAttachment(u, attId) ? attachment(attId) : null;
    }

    // ---- cartable lists

    interface Filter { boolean keep(Letter l, Receipt r); }

    static final Filter UNREAD = new Filter() { public boolean keep(Letter l, Receipt r) { return !r.read; } };
    static final Filter READ = new Filter() { public boolean keep(Letter l, Receipt r) { return r.read; } };
    static final Filter ALL = new Filter() { public boolean keep(Letter l, Receipt r) { return true; } };
    static final Filter STARRED = new Filter() { public boolean keep(Letter l, Receipt r) { return r.star; } };
    static final Filter ALARM = new Filter() { public boolean keep(Letter l, Receipt r) { return r.alarm; } };
    static final Filter WORKFLOW = new Filter() { public boolean keep(Letter l, Receipt r) { return l.workflow != null; } };

    /** Search modes of SearchLetters (Cons.Search_Mode): 1 unread, 2 read, 3 starred, 4 workflow. */
    static Filter searchMode(int mode) {
        switch (mode) {
            case 1: return UNREAD;
            case 2: return READ;
            case 3: return STARRED;
            case 4: return WORKFLOW;
            default: return ALL;
        }
    }

    private static final Comparator<Letter> NEWEST = new Comparator<Letter>() {
        public int compare(Letter a, Letter b) {
            int c = b.date.compareTo(a.date);
            return c != 0 ? c : b.id - a.id;
        }
    };

    private List<Letter> sortedLetters() {
        List<Letter> all = new ArrayList<Letter>(d.letters);
        Collections.sort(all, NEWEST);
        return all;
    }

    /** ReceivedLetter rows of the user's receipts that pass the filter and match the query. */
    List<Map<String, Object>> received(Person u, Filter f, String query) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Letter l : sortedLetters()) {
            if (l.draft) continue;
            Person s = person(l.from);
            for (Receipt r : l.to) {
                if (r.code != u.code || !f.keep(l, r) || !matches(query, l.subject, s.fullName(), l.number)) continue;
                rows.add(map("StarId", r.star ? 1 : 0, "ReceiverId", r.id,
                        "FromPersonnelCode", l.from, "Subject", l.subject, "SenderName", s.fullName(),
                        "LetterNumber", l.number, "RegisterDateTime", l.date, "IsReceiverViewLetter", r.read,
                        "HasAttachment", !l.att.isEmpty(), "IsWorkFlow", l.workflow != null));
            }
        }
        return rows;
    }

    /** SentLetter rows: one per letter the user sent; FullName lists its receivers. */
    List<Map<String, Object>> sent(Person u, String query) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Letter l : sortedLetters()) {
            if (l.from != u.code || l.draft) continue;
            StringBuilder names = new StringBuilder();
            boolean allRead = !l.to.isEmpty();
            String lastView = "";
            for (Receipt r : l.to) {
                names.append(names.length() == 0 ? "" : "، ").append(person(r.code).fullName());
                allRead &= r.read;
                if (r.viewed != null && r.viewed.compareTo(lastView) > 0) lastView = r.viewed;
            }
            if (!matches(query, l.subject, names.toString(), l.number)) continue;
            rows.add(map("Id", l.id, "Subject", l.subject, "FullName", names.toString(),
                    "LetterNumber", l.number, "PriorityName", nameOf(d.priorities, l.pri),
                    "ModifyDateTime", lastView, "DeleteModeId", 0,
                    "RegisterDate", Integer.parseInt(l.date.substring(0, 10).replace("/", "")),
                    "IsReceiverViewLetter", allRead));
        }
        return rows;
    }

    List<Map<String, Object>> drafts(Person u) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Letter l : sortedLetters()) {
            if (l.from != u.code || !l.draft) continue;
            rows.add(map("Id", l.id, "Subject", l.subject, "LetterNumber", l.number,
                    "PriorityName", nameOf(d.priorities, l.pri), "ModifyDateTime", l.date));
        }
        return rows;
    }

    List<Map<String, Object>> outdoor(Person u, String query) {
        List<Outdoor> all = new ArrayList<Outdoor>(d.outdoor);
        Collections.sort(all, new Comparator<Outdoor>() {
            public int compare(Outdoor a, Outdoor b) { return b.date.compareTo(a.date); }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Outdoor o : all) {
            if (o.to != u.code || !matches(query, o.subject, o.name, o.number)) continue;
            rows.add(map("Id", o.id, "Subject", o.subject, "Name", o.name, "LetterNumber", o.number,
                    "RegisterDate", o.date, "LetterID", o.letterId));
        }
        return rows;
    }

    Outdoor outdoorLetter(Person u, int letterId) {
        for (Outdoor o : d.outdoor) if (o.letterId == letterId && o.to == u.code) return o;
        return null;
    }

    /** Rows of a 1-based page of 10; a page below 1 counts as 1. */
    static <T> List<T> page(List<T> rows, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    static <T> List<T> first(List<T> rows, int count) {
        return new ArrayList<T>(rows.subList(0, Math.max(0, Math.min(count, rows.size()))));
    }

    int unreadCount(Person u) {
        return received(u, UNREAD, null).size();
    }

    // ---- one letter

    /** LetterInfo for a receipt of the user's or a letter the user sent; null if neither. */
    Map<String, Object> letterInfo(Person u, int id) {
        Letter l = visible(u, id);
        if (l == null) return null;
        Object[] lr = receipt(u, id);
        Receipt mine = lr == null ? null : (Receipt) lr[1];
        Person s = person(l.from);
        Map<String, Object> m = map("LetterDescription", l.desc == null ? "" : l.desc,
                "IsRead", mine == null || mine.read, "Subject", l.subject, "SenderName", s.fullName(),
                "PrivateMessage", "", "RegisterDateTime", l.date, "PositionName", nameOf(s.positions, l.pos),
                "LetterNumber", l.number,
                "LetterType", mine == null ? "صادره" : mine.type == 2 ? "ارجاع" : mine.type == 3 ? "رونوشت" : "اصل",
                "LetterPriorityName", nameOf(d.priorities, l.pri), "SecretClassName", nameOf(d.secretClasses, l.sec),
                "WorkFlowName", l.workflow == null ? "" : l.workflow, "SenderPersonelCode", String.valueOf(s.code),
                "SenderImageUrl", "images/personel/" + s.code + ".png", "SenderUserCode", s.user);
        List<Map<String, Object>> receivers = new ArrayList<Map<String, Object>>();
        for (Receipt r : l.to) {
            Person p = person(r.code);
            receivers.add(map("PersonelCode", p.code, "Name", p.name, "Family", p.family,
                    "PositionName", p.positions.isEmpty() ? "" : p.positions.get(0).Name));
        }
        m.put("Receivers", receivers);
        List<Map<String, Object>> related = new ArrayList<Map<String, Object>>();
        Letter old = letter(l.oldLetter);
        if (old != null) {
            Person os = person(old.from);
            related.add(map("RegisterDate", old.date, "Id", String.valueOf(old.id),
                    "Name", os.fullName(), "Semat", nameOf(os.positions, old.pos), "UCode", os.user,
                    "Content", old.subject, "Pcode", String.valueOf(os.code), "LetterId", String.valueOf(old.id)));
        }
        m.put("RelatedLetters", related);
        List<Map<String, Object>> atts = new ArrayList<Map<String, Object>>();
        for (int a : l.att) {
            Attachment at = attachment(a);
            if (at == null) continue;
            atts.add(map("AttachmentId", at.id, "FileName", at.name,
                    "Extension", at.name.contains(".") ? at.name.substring(at.name.lastIndexOf('.') + 1) : ""));
        }
        m.put("AttachmentInfos", atts);
        return m;
    }

    String letterHtml(Person u, int id) {
        Letter l = visible(u, id);
        return l == null ? null : l.html != null ? l.html : "<p>" + esc(l.subject) + "</p>";
    }

    /** Marks the user's receipt read; a letter the user sent stays as it is. False if neither. */
    boolean markRead(Person u, int id) {
        Object[] lr = receipt(u, id);
        if (lr != null) {
            Receipt r = (Receipt) lr[1];
            if (!r.read) { r.read = true; r.viewed = now(); }
            return true;
        }
        return visible(u, id) != null;
    }

    Map<String, Object> replyInfo(Person u, int id) {
        Letter l = visible(u, id);
        if (l == null) return null;
        Person to = l.from == u.code && !l.to.isEmpty() ? person(l.to.get(0).code) : person(l.from);
        return map("LetterContact", contact(to), "Subject", "پاسخ: " + l.subject,
                "LetterNumber", l.number, "OldLetterId", l.id);
    }

    Map<String, Object> forwardInfo(Person u, int id) {
        Letter l = visible(u, id);
        if (l == null) return null;
        return map("Subject", l.subject, "SenderFullName", person(l.from).fullName(),
                "RegisterDateTime", l.date, "Contents", letterHtml(u, id), "OldLetterId", l.id);
    }

    // ---- sending

    Map<String, Object> sendLetterInfo(Person u) {
        return map("Positions", u.positions, "LetterPriorities", d.priorities,
                "SecretClasses", d.secretClasses, "LetterNumber", now().substring(0, 5) + nextNumber);
    }

    Map<String, Object> contact(Person p) {
        return map("Name", p.name, "Family", p.family, "PersonelCode", String.valueOf(p.code),
                "IsGroup", false, "UCode", p.user, "TypeName", p.positions.isEmpty() ? "" : p.positions.get(0).Name,
                "FullName", p.fullName());
    }

    List<Map<String, Object>> receivers(String query) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Person p : d.persons)
            if (matches(query, p.fullName(), String.valueOf(p.code), p.user)) rows.add(contact(p));
        return rows;
    }

    List<Map<String, Object>> groups(Person u) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Group g : d.groups) {
            if (g.owner != u.code) continue;
            rows.add(map("GroupId", g.GroupId, "Name", g.Name));
        }
        return rows;
    }

    List<Map<String, Object>> groupContacts(Person u, int groupId) {
        for (Group g : d.groups) {
            if (g.GroupId != groupId || g.owner != u.code) continue;
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int c : g.members) if (person(c) != null) rows.add(contact(person(c)));
            return rows;
        }
        return null;
    }

    /** The body of DoSendLetter (the app's SendLetterModel). */
    static final class SendModel {
        int OldLetterId, OldLetterReceiverId, SecretClassId, PriorityId, WFId;
        Integer FromPositionId; boolean Alarm, HasAttachment, IsTemporary;
        String Subject, Contents, Description, SendMode, LetterNumber;
        List<Integer> AttachmentIdsToBeForwarded; List<Rcv> Receivers;
    }
    static final class Rcv { int PersonelCode, ReceiveTypeId; boolean HasAlarm; }

    /** Errors keyed by field, empty when the model may be sent. */
    Map<String, String> check(Person u, SendModel m) {
        Map<String, String> e = new LinkedHashMap<String, String>();
        if (m.Subject == null || m.Subject.trim().isEmpty()) e.put("model.Subject", "موضوع نامه وارد نشده است");
        if (m.Receivers == null || m.Receivers.isEmpty()) e.put("model.Receivers", "هیچ گیرنده‌ای انتخاب نشده است");
        else for (Rcv r : m.Receivers)
            if (person(r.PersonelCode) == null) e.put("model.Receivers", "گیرنده با کد " + r.PersonelCode + " یافت نشد");
        if (!hasItem(u.positions, m.FromPositionId)) e.put("model.FromPositionId", "سمت انتخاب شده از سمت‌های فرستنده نیست");
        if (m.AttachmentIdsToBeForwarded != null) for (int a : m.AttachmentIdsToBeForwarded)
            if (!canSeeAttachment(u, a)) e.put("model.AttachmentIdsToBeForwarded", "پیوست " + a + " در دسترس نیست");
        return e;
    }

    /** Creates the letter (a draft when IsTemporary) and one receipt per distinct receiver. */
    Letter send(Person u, SendModel m) {
        Letter l = new Letter();
        l.id = nextId++;
        l.from = u.code;
        l.pos = m.FromPositionId;
        l.pri = hasItem(d.priorities, m.PriorityId) ? m.PriorityId : d.priorities.get(0).Id;
        l.sec = hasItem(d.secretClasses, m.SecretClassId) ? m.SecretClassId : d.secretClasses.get(0).Id;
        l.subject = m.Subject.trim();
        l.html = toHtml(m.Contents);
        l.desc = m.Description;
        l.date = now();
        l.draft = m.IsTemporary;
        l.number = l.draft ? "" : now().substring(0, 5) + (nextNumber++);
        Letter old = visible(u, m.OldLetterReceiverId) != null ? visible(u, m.OldLetterReceiverId) : letter(m.OldLetterId);
        l.oldLetter = old != null && involved(u, old) ? old.id : 0;
        if (m.AttachmentIdsToBeForwarded != null)
            for (int a : m.AttachmentIdsToBeForwarded) if (!l.att.contains(a)) l.att.add(a);
        List<Integer> seen = new ArrayList<Integer>();
        for (Rcv r : m.Receivers) {
            if (seen.contains(r.PersonelCode)) continue;
            seen.add(r.PersonelCode);
            Receipt rc = new Receipt();
            rc.id = nextId++;
            rc.code = r.PersonelCode;
            rc.type = r.ReceiveTypeId >= 1 && r.ReceiveTypeId <= 3 ? r.ReceiveTypeId : 1;
            rc.alarm = r.HasAlarm || m.Alarm;
            l.to.add(rc);
        }
        d.letters.add(l);
        return l;
    }

    // ---- phone book

    List<Map<String, Object>> outPersons(String query) {
        List<OutPerson> all = new ArrayList<OutPerson>(d.outPersons);
        Collections.sort(all, new Comparator<OutPerson>() {
            public int compare(OutPerson a, OutPerson b) { return Integer.parseInt(b.Id) - Integer.parseInt(a.Id); }
        });
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (OutPerson p : all) {
            Corp c = corp(p.CorporationID);
            String corpName = c == null ? "" : c.Name;
            if (!matches(query, p.FirstName + " " + p.LastName, corpName, p.Tel, p.Mobile, p.Email, p.JobTitle)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> m = GSON.fromJson(GSON.toJson(p), LinkedHashMap.class);
            for (String k : PHONE_BOOK_TEXTS) if (!m.containsKey(k)) m.put(k, "");
            m.put("CorporationID", p.CorporationID);
            m.put("CorporationName", corpName);
            m.put("CDossierCode", c == null ? "" : String.valueOf(c.DossierCode));
            rows.add(m);
        }
        return rows;
    }

    private static final String[] PHONE_BOOK_TEXTS = {"Address", "Description", "DossierCode", "Email", "Fax",
            "FirstName", "JobTitle", "LastName", "Mobile", "PostBox", "PostalCode", "PreTel", "Recommender", "Tel", "VisitPlace"};

    Corp corp(int id) {
        for (Corp c : d.corporations) if (c.Id == id) return c;
        return null;
    }

    OutPerson outPerson(String id) {
        for (OutPerson p : d.outPersons) if (p.Id.equals(id == null ? "" : id.trim())) return p;
        return null;
    }

    /** Errors keyed by field for an out person as it would stand after the change. */
    Map<String, String> checkOutPerson(OutPerson p) {
        Map<String, String> e = new LinkedHashMap<String, String>();
        if (p.FirstName == null || p.FirstName.trim().isEmpty()) e.put("model.FirstName", "نام وارد نشده است");
        if (p.LastName == null || p.LastName.trim().isEmpty()) e.put("model.LastName", "نام خانوادگی وارد نشده است");
        if (p.CorporationID != 0 && corp(p.CorporationID) == null) e.put("model.CorporationID", "شرکت انتخاب شده یافت نشد");
        return e;
    }

    OutPerson insertOutPerson(OutPerson p) {
        p.Id = String.valueOf(nextOutPerson++);
        d.outPersons.add(p);
        return p;
    }

    // ---- helpers

    /** An ordered JSON object from key, value, key, value... */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** True when the query is blank or any of the texts holds it (case, Arabic letters and digits folded). */
    static boolean matches(String query, String... texts) {
        if (query == null || query.trim().isEmpty()) return true;
        String q = fold(query.trim());
        for (String t : texts) if (t != null && fold(t).contains(q)) return true;
        return false;
    }

    static String fold(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toLowerCase().toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            else if (c == '\u064A') c = '\u06CC';
            else if (c == '\u0643') c = '\u06A9';
            b.append(c);
        }
        return b.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The app sends the letter text as plain text: kept escaped, one line per paragraph line. */
    static String toHtml(String text) {
        return text == null ? "" : "<p>" + esc(text).replace("\r\n", "\n").replace("\n", "<br/>") + "</p>";
    }

    /** The current time as the organization writes it: Solar Hijri "yyyy/MM/dd HH:mm". */
    static String now() {
        Calendar c = Calendar.getInstance();
        int[] j = jalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return String.format("%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** Gregorian to Solar Hijri by day count (33-year cycle arithmetic). */
    static int[] jalali(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{jy, jm, jd};
    }
}
