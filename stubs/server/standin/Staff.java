package standin;

import com.google.gson.*;
import java.math.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import static standin.StandInServer.Json.*;
import static standin.StandInServer.GSON;

/** Club directory (GetClubs, GetBackofficeVersions, GetCompanySetting) and the StaffApp API (POST form field jsonString). */
final class Staff {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd HHmm");
    static final String[] FLAGS = {"hasTables", "hasSeats", "defaultCovers", "assignMemberBySeat", "covers", "allowZeroCovers",
            "allowCashChits", "memberCharge", "creditCard", "cash", "extraGratuity"};
    static final String[] PAYMENT_NAMES = {"", "Member charge", "Credit card", "Cash", "Extra gratuity"};

    static final class Session {
        final String userID, deviceID;
        final long issued = System.currentTimeMillis();
        Session(String userID, String deviceID) { this.userID = userID; this.deviceID = deviceID; }
    }
    static final class Chit {
        String id = "", number = "", owner = "", mn = "", workstation = "", salesArea = "", userID = "", openedAt = "";
        int table, covers, seats;
        boolean closed;
        BigDecimal extraGratuity = BigDecimal.ZERO.setScale(2);
        List<Seat> seatsList = new ArrayList<>();
        List<Pay> payments = new ArrayList<>();
    }
    static final class Seat { int sn; String mn = ""; List<Line> items = new ArrayList<>(); Seat(int sn) { this.sn = sn; } }
    static final class Line {
        String id, desc, accessCode, price, priceMember, note, orderDateTime;
        int qty;
        List<Group> preps = new ArrayList<>();
        Line(JsonObject item, JsonObject sent, String now) {
            id = s(item, "id"); desc = s(item, "desc"); accessCode = s(item, "accessCode");
            price = s(item, "priceRetail"); priceMember = s(item, "priceMember");
            qty = i(sent, "qty"); note = s(sent, "note");
            orderDateTime = s(sent, "orderDateTime").isEmpty() ? now : s(sent, "orderDateTime");
        }
    }
    static final class Group {
        String id, desc, min, max;
        List<Prep> preps = new ArrayList<>();
        Group(JsonObject g) { id = s(g, "id"); desc = s(g, "desc"); min = s(g, "min"); max = s(g, "max"); }
    }
    static final class Prep {
        String id, desc, price, priceMember;
        List<Group> groups = new ArrayList<>();
        Prep(JsonObject p) { id = s(p, "id"); desc = s(p, "desc"); price = s(p, "priceRetail"); priceMember = s(p, "priceMember"); }
    }
    static final class Pay { int type; String amount, tendered, orderDateTime; }
    static final class Totals { BigDecimal subtotal, taxes, gratuity, total, paid, balance; }

    // ------------------------------------------------------------------ club directory

    static Resp getClubs(State st, Req r) {
        if (!r.method.equals("POST")) return Resp.badMethod(r);
        if (!st.apiKey.equals(r.param("key"))) return Resp.json(401, obj("message", "Invalid API key"));
        String module = r.param("module").isEmpty() ? "member" : r.param("module");
        JsonArray out = new JsonArray();
        for (JsonObject c : st.clubs) {
            boolean listed = false;
            for (JsonElement m : a(c, "modules")) listed |= m.getAsString().equalsIgnoreCase(module);
            if (listed) out.add(obj("id", i(c, "id"), "domain", s(c, "domain"), "name", s(c, "name"), "country", s(c, "country"),
                    "state", s(c, "state"), "clubMgmtSystem", i(c, "clubMgmtSystem")));
        }
        return Resp.json(200, out);
    }

    static Resp backofficeVersions(State st, Req r) {
        if (!r.method.equals("GET")) return Resp.badMethod(r);
        JsonElement v = st.backOfficeVersions == null ? null : st.backOfficeVersions.get(r.param("BackofficeType"));
        return Resp.json(200, v != null && v.isJsonArray() ? v : new JsonArray());
    }

    static Resp companySetting(State st, Req r) {
        if (!r.method.equals("GET")) return Resp.badMethod(r);
        return Resp.json(200, st.company);
    }

    // ------------------------------------------------------------------ StaffApp API

    static Resp api(State st, Req r) {
        if (!r.method.equals("POST")) return Resp.badMethod(r);
        JsonObject q = StandInServer.Json.parseObject(r.form.getOrDefault("jsonString", ""));
        JsonObject reply = q == null ? err("Malformed request: form field jsonString is missing or not a JSON object") : dispatch(st, q);
        if (!st.replyVersion.isEmpty()) reply.addProperty("version", st.replyVersion);
        return Resp.json(200, reply);
    }

    static JsonObject err(String message) { return obj("errorMessage", message); }

    static JsonObject dispatch(State st, JsonObject q) {
        String fn = s(q, "function"), device = s(q, "deviceID");
        if (!st.registeredDevices.isEmpty() && !st.registeredDevices.contains(device))
            return err("This device has not been registered to use the Staff App");
        if (fn.equals("AuthenticateUser")) return authenticateUser(st, q);
        if (!s(q, "company").equalsIgnoreCase(s(st.company, "companyCode"))) return err("Invalid company code");
        String token = s(q, "token");
        Session ses = st.staffSessions.get(token);
        if (ses == null || !ses.userID.equalsIgnoreCase(s(q, "userID").trim())) return err("Invalid token");
        if (!ses.deviceID.equals(device)) return err("Invalid device");
        if (System.currentTimeMillis() - ses.issued > st.tokenHours * 3_600_000) {
            st.staffSessions.remove(token);
            return err("Token has expired");
        }
        if (fn.equals("GetWorkstations")) {
            JsonArray out = new JsonArray();
            if (s(q, "moduleName").equalsIgnoreCase("POS")) for (JsonObject w : st.workstations.values())
                out.add(obj("id", s(w, "id"), "name", s(w, "name"), "areaName", s(st.salesAreas.get(s(w, "salesArea")), "desc")));
            return obj("workstations", out);
        }
        JsonObject ws = st.workstations.get(s(q, "workstation").trim());
        if (ws == null) return fn.matches("GetSalesAreaConfiguration|GetMembersByWorkstation|GetMenus|GetChits|CreateNewChit")
                ? err("Invalid Workstation") : err("Unknown function: " + fn);
        JsonObject area = st.salesAreas.get(s(ws, "salesArea"));
        if (q.has("SalesAreaId") && st.salesAreas.containsKey(s(q, "SalesAreaId"))) area = st.salesAreas.get(s(q, "SalesAreaId"));
        switch (fn) {
            case "GetSalesAreaConfiguration": {
                JsonObject sa = obj("id", s(area, "id"), "desc", s(area, "desc"));
                for (String f : FLAGS) sa.addProperty(f, b(area, f));
                sa.add("tables", a(area, "tables").deepCopy());
                return obj("salesArea", sa);
            }
            case "GetMembersByWorkstation": {
                JsonArray out = new JsonArray();
                for (JsonElement mn : a(area, "members")) {
                    JsonObject m = st.members.get(mn.getAsString());
                    if (m != null) out.add(obj("mn", s(m, "mn"), "title", s(m, "title"), "fName", s(m, "fName"), "lName", s(m, "lName"),
                            "sffx", s(m, "sffx"), "email", s(m, "email"), "hasSigning", b(m, "hasSigning")));
                }
                return obj("members", out, "cacheExpiryDateTime", expiry(st));
            }
            case "GetMenus": {
                JsonArray out = new JsonArray();
                for (JsonElement c : a(area, "menu")) {
                    JsonObject cat = st.categories.get(c.getAsString());
                    if (cat != null) out.add(obj("desc", s(cat, "desc"), "items", a(cat, "items").deepCopy()));
                }
                return obj("menus", out, "cacheExpiryDateTime", expiry(st));
            }
            case "GetChits": {
                String ref = s(q, "chitID").trim();
                JsonArray out = new JsonArray();
                if (ref.isEmpty()) {
                    for (Chit c : st.chits.values()) if (!c.closed && c.workstation.equals(s(ws, "id"))) out.add(chitJson(st, c));
                } else {
                    Chit c = find(st, ref);
                    if (c == null) return err("No chits found");
                    out.add(chitJson(st, c));
                }
                return obj("chits", out);
            }
            case "CreateNewChit":
                return applyChit(st, q, ses.userID);
            default:
                return err("Unknown function: " + fn);
        }
    }

    static JsonObject authenticateUser(State st, JsonObject q) {
        String uid = s(q, "userID").trim(), device = s(q, "deviceID"), ws = s(q, "workstation").trim();
        JsonObject out = obj("authenticated", false, "userID", uid, "userName", "", "token", "", "userMessage", "", "debugMessage", "");
        JsonObject u = st.staffUsers.get(uid.toLowerCase());
        if (!s(q, "company").equalsIgnoreCase(s(st.company, "companyCode"))) {
            out.addProperty("userMessage", "Invalid company code");
        } else if (u == null || !s(u, "password").equals(s(q, "password"))) {
            out.addProperty("userMessage", "Invalid user ID or password");
            out.addProperty("debugMessage", u == null ? "unknown user " + uid : "wrong password for " + uid);
        } else {
            String id = s(u, "userID");
            st.staffSessions.values().removeIf(x -> x.userID.equalsIgnoreCase(id) && x.deviceID.equals(device));
            String token = st.newToken();
            st.staffSessions.put(token, new Session(id, device));
            out = obj("authenticated", true, "userID", id, "userName", s(u, "name"), "token", token, "userMessage", "", "debugMessage", "");
            if (!ws.isEmpty() && !st.workstations.containsKey(ws)) out.addProperty("userMessage", "Invalid Workstation");
        }
        return out;
    }

    // ------------------------------------------------------------------ chits

    static Chit find(State st, String ref) {
        Chit c = st.chits.get(ref);
        if (c == null) for (Chit x : st.chits.values()) if (x.number.equals(ref)) c = x;
        return c;
    }

    static JsonObject memberOf(State st, JsonObject area, String mn) {
        for (JsonElement e : a(area, "members")) if (e.getAsString().equals(mn)) return st.members.get(mn);
        return null;
    }

    static JsonObject onMenu(State st, JsonObject area, String itemId) {
        for (JsonElement c : a(area, "menu")) {
            JsonObject it = byField(a(st.categories.get(c.getAsString()), "items"), "id", itemId);
            if (it != null) return it;
        }
        return null;
    }

    static String fullName(JsonObject m) {
        if (m == null) return "";
        return String.join(" ", s(m, "fName"), s(m, "lName"), s(m, "sffx")).trim().replaceAll(" +", " ");
    }

    /**
     * CreateNewChit: a new chit (chitID "") or an existing open one; adds the sent items to their seats, takes the
     * payments, closes the chit when asked and its balance is 0. Works on a copy and stores it only when all is valid.
     */
    static JsonObject applyChit(State st, JsonObject q, String userID) {
        JsonObject ws = st.workstations.get(s(q, "workstation").trim());
        if (ws == null) return err("Invalid Workstation");
        String now = now(), ref = s(q, "chitID").trim();
        Chit c;
        if (ref.isEmpty()) {
            c = new Chit();
            c.workstation = s(ws, "id"); c.salesArea = s(ws, "salesArea"); c.userID = userID; c.openedAt = now;
        } else {
            Chit old = find(st, ref);
            if (old == null) return err("Chit " + ref + " was not found");
            if (old.closed) return err("Chit " + old.number + " is already closed");
            c = GSON.fromJson(GSON.toJson(old), Chit.class);
        }
        JsonObject area = st.salesAreas.get(c.salesArea);
        String areaName = s(area, "desc");

        String mn = s(q, "mn").trim();
        if (!mn.isEmpty()) {
            JsonObject m = memberOf(st, area, mn);
            if (m == null) return err("Member " + mn + " is not valid in " + areaName);
            c.mn = mn; c.owner = fullName(m);
        } else {
            if (ref.isEmpty() && !b(area, "allowCashChits")) return err("Cash chits are not allowed in " + areaName);
            c.mn = ""; c.owner = s(q, "chitOwner").trim().isEmpty() ? "Guest" : s(q, "chitOwner").trim();
        }
        c.table = Math.max(0, i(q, "tableNumber")); c.covers = Math.max(0, i(q, "covers")); c.seats = Math.max(0, i(q, "seats"));
        if (b(area, "covers") && !b(area, "allowZeroCovers") && c.covers == 0) return err("Covers are required in " + areaName);

        int added = 0;
        for (JsonElement se : a(q, "seatsList")) {
            JsonObject so = se.getAsJsonObject();
            int sn = i(so, "sn");
            if (sn <= 0) return err("Invalid seat number " + s(so, "sn"));
            Seat seat = null;
            for (Seat x : c.seatsList) if (x.sn == sn) seat = x;
            if (seat == null) c.seatsList.add(seat = new Seat(sn));
            String smn = s(so, "mn").trim();
            if (!smn.isEmpty() && memberOf(st, area, smn) == null) return err("Member " + smn + " is not valid in " + areaName);
            seat.mn = smn;
            for (JsonElement ie : a(so, "items")) {
                JsonObject io = ie.getAsJsonObject();
                JsonObject item = onMenu(st, area, s(io, "id"));
                if (item == null) return err("Item " + s(io, "id") + " is not on the " + areaName + " menu");
                if (i(io, "qty") <= 0) continue;
                Line l = new Line(item, io, now);
                String bad = readGroups(a(io, "prepGroupsOrder"), a(item, "prepGroups"), l.preps);
                if (bad != null) return err(l.desc + ": " + bad);
                seat.items.add(l);
                added++;
            }
        }
        for (Seat x : c.seatsList) c.seats = Math.max(c.seats, x.sn);
        if (ref.isEmpty() && added == 0) return err("A new chit needs at least one item");
        c.seatsList.sort(Comparator.comparingInt(x -> x.sn));

        JsonObject extra = new JsonObject();
        for (JsonElement pe : a(q, "payments")) {
            JsonObject po = pe.getAsJsonObject();
            int type = i(po, "paymentType");
            BigDecimal balance = totals(st, c).balance, amount;
            String text = s(po, "paymentAmount").trim();
            try { amount = text.isEmpty() ? null : money(text); } catch (NumberFormatException e) { return err("Invalid payment amount " + text); }
            if (amount != null && amount.signum() < 0) return err("Invalid payment amount " + text);
            Pay p = new Pay();
            p.type = type; p.orderDateTime = s(po, "orderDateTime").isEmpty() ? now : s(po, "orderDateTime");
            switch (type) {
                case 1:
                case 2: {
                    JsonObject owner = c.mn.isEmpty() ? null : st.members.get(c.mn);
                    if (type == 1 && !b(area, "memberCharge")) return err("Member charge is not allowed in " + areaName);
                    if (type == 1 && owner == null) return err("Member charge needs a member as chit owner");
                    if (type == 1 && !b(owner, "hasSigning")) return err("Member " + c.mn + " does not have signing privileges");
                    if (type == 2 && !b(area, "creditCard")) return err("Credit card payments are not allowed in " + areaName);
                    if (amount == null) amount = balance;
                    if (amount.compareTo(balance) > 0) return err("Payment of " + amount + " is more than the balance of " + balance);
                    break;
                }
                case 3:
                    if (!b(area, "cash")) return err("Cash payments are not allowed in " + areaName);
                    if (amount == null || amount.signum() == 0) return err("Enter the cash amount received");
                    p.tendered = amount.toPlainString();
                    extra.addProperty("change", amount.subtract(amount.min(balance)).toPlainString());
                    amount = amount.min(balance);
                    break;
                case 4:
                    if (!b(area, "extraGratuity")) return err("Extra gratuity is not allowed in " + areaName);
                    if (amount == null || amount.signum() == 0) return err("Enter the gratuity amount");
                    c.extraGratuity = c.extraGratuity.add(amount);
                    break;
                default:
                    return err("Unknown payment type " + type);
            }
            p.amount = amount.toPlainString();
            c.payments.add(p);
        }

        Totals t = totals(st, c);
        if (i(q, "closeChit") == 1 && t.balance.signum() == 0) c.closed = true;
        if (ref.isEmpty()) {
            c.id = String.valueOf(st.nextChitId++); c.number = String.valueOf(st.nextChitNumber++);
        }
        st.chits.put(c.id, c);
        JsonObject out = obj("chit", c.id, "chitNumber", c.number, "total", t.total.toPlainString(),
                "balance", t.balance.toPlainString(), "closed", c.closed, "chitImage", i(q, "printChit") == 1 ? receipt(st, c) : "");
        for (String k : extra.keySet()) out.add(k, extra.get(k));
        return out;
    }

    /** Resolves the ordered prep groups against the menu's groups (recursively); returns an error text or null. */
    static String readGroups(JsonArray sent, JsonArray menuGroups, List<Group> into) {
        for (JsonElement ge : sent) {
            JsonObject g = ge.getAsJsonObject();
            JsonObject mg = byField(menuGroups, "id", s(g, "id"));
            if (mg == null) return "unknown prep group " + s(g, "id");
            Group gs = new Group(mg);
            int n = a(g, "preps").size(), min = i(mg, "min"), max = i(mg, "max");
            if (n < min) return gs.desc + " needs at least " + min + " choice(s)";
            if (max > 0 && max != 99 && n > max) return gs.desc + " allows at most " + max + " choice(s)";
            for (JsonElement pe : a(g, "preps")) {
                JsonObject p = pe.getAsJsonObject();
                JsonObject mp = byField(a(mg, "preps"), "id", s(p, "id"));
                if (mp == null) return "unknown prep " + s(p, "id") + " in " + gs.desc;
                Prep ps = new Prep(mp);
                String bad = readGroups(a(p, "prepGroupsOrder"), a(mp, "prepGroups"), ps.groups);
                if (bad != null) return bad;
                gs.preps.add(ps);
            }
            into.add(gs);
        }
        return null;
    }

    static BigDecimal money(String text) {
        String t = text == null ? "" : text.replace(",", "").trim();
        return new BigDecimal(t.isEmpty() ? "0" : t).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal prepSum(List<Group> groups) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (Group g : groups) for (Prep p : g.preps) sum = sum.add(money(p.price)).add(prepSum(p.groups));
        return sum;
    }

    /** Item price x quantity, plus the prep prices once per line (as the app counts them). */
    static BigDecimal lineAmount(Line l) { return money(l.price).multiply(BigDecimal.valueOf(l.qty)).add(prepSum(l.preps)); }

    static Totals totals(State st, Chit c) {
        JsonObject area = st.salesAreas.get(c.salesArea);
        Totals t = new Totals();
        t.subtotal = BigDecimal.ZERO.setScale(2);
        for (Seat s : c.seatsList) for (Line l : s.items) t.subtotal = t.subtotal.add(lineAmount(l));
        t.taxes = t.subtotal.multiply(new BigDecimal(s(area, "taxRate").isEmpty() ? "0" : s(area, "taxRate"))).setScale(2, RoundingMode.HALF_UP);
        t.gratuity = t.subtotal.multiply(new BigDecimal(s(area, "gratuityRate").isEmpty() ? "0" : s(area, "gratuityRate")))
                .setScale(2, RoundingMode.HALF_UP).add(c.extraGratuity);
        t.total = t.subtotal.add(t.taxes).add(t.gratuity);
        t.paid = BigDecimal.ZERO.setScale(2);
        for (Pay p : c.payments) if (p.type >= 1 && p.type <= 3) t.paid = t.paid.add(money(p.amount));
        t.balance = t.total.subtract(t.paid);
        return t;
    }

    /** A chit in the GetChits shape (every scalar the app's deserializer requires, seats with items, payments). */
    static JsonObject chitJson(State st, Chit c) {
        Totals t = totals(st, c);
        JsonObject o = obj("chitID", c.id, "chitNumber", c.number, "chitOwner", c.owner, "mn", c.mn,
                "salesAreaDesc", s(st.salesAreas.get(c.salesArea), "desc"), "tableNumber", c.table, "covers", c.covers, "seats", c.seats,
                "subtotal", t.subtotal.toPlainString(), "taxes", t.taxes.toPlainString(), "total", t.total.toPlainString(),
                "gratuity", t.gratuity.toPlainString(), "balance", t.balance.toPlainString());
        JsonArray seats = new JsonArray();
        for (Seat s : c.seatsList) {
            JsonArray items = new JsonArray();
            for (Line l : s.items) {
                JsonObject menuItem = st.items.get(l.id);
                items.add(obj("id", l.id, "accessCode", l.accessCode, "desc", l.desc, "priceRetail", l.price, "priceMember", l.priceMember,
                        "qty", l.qty, "note", l.note, "orderDateTime", l.orderDateTime,
                        "prepGroups", menuItem == null ? new JsonArray() : a(menuItem, "prepGroups").deepCopy(), "prepGroupsOrder", groupsJson(l.preps)));
            }
            seats.add(obj("sn", s.sn, "mn", s.mn, "mname", s.mn.isEmpty() ? "Guest" : fullName(st.members.get(s.mn)), "items", items));
        }
        o.add("seatsList", seats);
        JsonArray pays = new JsonArray();
        for (Pay p : c.payments) pays.add(obj("orderDateTime", p.orderDateTime, "paymentType", p.type, "paymentAmount", p.amount));
        o.add("payments", pays);
        return o;
    }

    static JsonArray groupsJson(List<Group> groups) {
        JsonArray out = new JsonArray();
        for (Group g : groups) {
            JsonArray preps = new JsonArray();
            for (Prep p : g.preps) preps.add(obj("id", p.id, "desc", p.desc, "priceRetail", p.price, "priceMember", p.priceMember,
                    "prepGroups", new JsonArray(), "prepGroupsOrder", groupsJson(p.groups)));
            out.add(obj("id", g.id, "desc", g.desc, "min", g.min, "max", g.max, "preps", preps));
        }
        return out;
    }

    /** Receipt text for chitImage: fixed-width lines joined with \n, HTML-escaped (the app prints it through a WebView). */
    static String receipt(State st, Chit c) {
        Totals t = totals(st, c);
        JsonObject user = st.staffUsers.get(c.userID.toLowerCase());
        StringBuilder r = new StringBuilder();
        row(r, s(st.salesAreas.get(c.salesArea), "desc"), s(st.company, "companyCode"));
        row(r, "Chit " + c.number, c.table > 0 ? "Table " + c.table : "");
        row(r, "Server: " + (user == null ? c.userID : s(user, "name")), "Covers " + c.covers);
        row(r, "Owner: " + (c.mn.isEmpty() ? c.owner : c.mn + " - " + c.owner), "");
        r.append("--------------------------------------\n");
        for (Seat s : c.seatsList) {
            if (s.items.isEmpty()) continue;
            row(r, "Seat " + s.sn + " - " + (s.mn.isEmpty() ? "Guest" : s.mn + " " + fullName(st.members.get(s.mn))), "");
            for (Line l : s.items) {
                row(r, "  " + l.qty + " x " + l.desc, money(l.price).multiply(BigDecimal.valueOf(l.qty)).toPlainString());
                prepRows(r, l.preps, "      + ");
                if (!l.note.isEmpty()) row(r, "      Note: " + l.note, "");
            }
        }
        r.append("--------------------------------------\n");
        row(r, "Subtotal", t.subtotal.toPlainString());
        row(r, "Surcharges", t.taxes.toPlainString());
        row(r, "Gratuity", t.gratuity.toPlainString());
        row(r, "Total", t.total.toPlainString());
        for (Pay p : c.payments) if (p.type >= 1 && p.type <= 4)
            row(r, PAYMENT_NAMES[p.type] + (p.tendered != null ? " (tendered " + p.tendered + ")" : ""), (p.type == 4 ? "+" : "-") + p.amount);
        row(r, "Balance", t.balance.toPlainString());
        r.append(c.closed ? "*** CLOSED ***\n" : "*** OPEN ***\n").append("Printed ").append(now()).append('\n');
        return StandInServer.Json.esc(r.toString());
    }

    private static void prepRows(StringBuilder r, List<Group> groups, String indent) {
        for (Group g : groups) for (Prep p : g.preps) {
            row(r, indent + p.desc, money(p.price).signum() == 0 ? "" : p.price);
            prepRows(r, p.groups, "    " + indent);
        }
    }

    private static void row(StringBuilder r, String left, String right) { r.append(String.format("%-28s%10s", left, right)).append('\n'); }

    static String now() { return LocalDateTime.now().format(STAMP); }
    /** Now + cacheMinutes, as "yyyyMMdd HHmm". */
    static String expiry(State st) {
        return LocalDateTime.now().plusMinutes(st.cacheMinutes).format(STAMP);
    }
}
