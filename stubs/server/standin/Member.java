package standin;

import com.google.gson.*;
import java.nio.charset.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import static standin.StandInServer.Json.*;

/** Member side: web API (Authenticate, Get311MappingList, GetDomainList), web services, remote beacon REST API, web pages and files. */
final class Member {
    static final String COOKIE = ".ASPXFORMSAUTH";
    static final DateTimeFormatter ICS = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");

    /** The logged-in member of this request (from the .ASPXFORMSAUTH cookie), or null. */
    static JsonObject session(State st, Req r) {
        String t = r.cookies.get(COOKIE);
        return t == null ? null : st.memberSessions.get(t);
    }

    static String login(State st, JsonObject m) {
        String t = st.newToken();
        st.memberSessions.put(t, m);
        return t;
    }

    static String cookie(String token) { return COOKIE + "=" + token + "; path=/; HttpOnly"; }

    static JsonObject checkLogin(State st, String user, String password) {
        JsonObject m = st.webMembers.get(user.trim().toLowerCase());
        return m != null && s(m, "password").equals(password) ? m : null;
    }

    static Resp denied() { return Resp.json(401, obj("message", "Authorization has been denied for this request.")); }

    // ------------------------------------------------------------------ web API

    static Resp authenticate(State st, Req r) {
        if (!r.method.equals("POST")) return Resp.badMethod(r);
        if (!st.apiKey.equals(r.param("key"))) return Resp.json(401, obj("message", "Invalid API key"));
        JsonObject m = checkLogin(st, r.param("user"), r.param("password"));
        if (m == null) return Resp.json(401, obj("authenticated", false, "message", "Incorrect username or password"));
        String token = login(st, m);
        return Resp.json(200, obj("authenticated", true, "userID", i(m, "userID"), "memberNumber", s(m, "memberNumber"), "name", s(m, "name"),
                "username", s(m, "username"), "email", s(m, "email"), "token", token)).header("Set-Cookie", cookie(token));
    }

    static Resp mapping311(State st, Req r) {
        if (!r.method.equals("GET")) return Resp.badMethod(r);
        String t = r.param("ASPXFORMSAUTH");
        JsonObject m = t.isEmpty() ? session(st, r) : st.memberSessions.get(t);
        return m == null ? denied() : Resp.json(200, st.mapping311);
    }

    static Resp domainList(State st, Req r) {
        if (!r.method.equals("GET")) return Resp.badMethod(r);
        Set<String> out = new LinkedHashSet<>(st.domains);
        for (JsonObject c : st.clubs) out.add(s(c, "domain").replaceAll(":\\d+$", ""));
        return Resp.json(200, out);
    }

    static Resp mobileMenu(State st, Req r) {
        JsonObject m = session(st, r);
        String current = r.param("currentUrl");
        JsonArray out = new JsonArray();
        for (JsonElement e : st.mobileMenu) {
            JsonObject it = e.getAsJsonObject();
            if (b(it, "membersOnly") && m == null) continue;
            String url = s(it, "url").startsWith("/") ? r.base() + s(it, "url") : s(it, "url");
            out.add(obj("icon", s(it, "icon"), "text", s(it, "text"), "url", url, "action", s(it, "action"),
                    "isSelected", !url.isEmpty() && url.equals(current)));
        }
        return Resp.json(200, out);
    }

    static Resp push(State st, Req r, boolean register) {
        if (!r.method.equals("POST")) return Resp.badMethod(r);
        String key = "";
        for (String k : new String[]{"DeviceToken", "deviceToken", "FirebaseToken", "token", "DeviceID", "deviceID"})
            if (key.isEmpty()) key = r.param(k);
        if (key.isEmpty()) return Resp.json(400, obj("success", false, "message", "A device token is required"));
        boolean changed;
        if (register) {
            JsonObject rec = obj("key", key, "fields", r.form, "member", s(session(st, r), "username"), "at", Instant.now().toString());
            changed = st.pushRegistrations.put(key, rec) == null;
        } else {
            changed = st.pushRegistrations.remove(key) != null;
        }
        return Resp.json(200, obj("success", true, "changed", changed, "registered", st.pushRegistrations.size()));
    }

    /** The remote REST API: POST token, GET {tenant}/encore/sysadmin/devices, POST {tenant}/encore/activitytracking/checkin. */
    static Resp remote(State st, Req r, String rest) {
        if (rest.equalsIgnoreCase("token")) {
            if (!r.method.equals("POST")) return Resp.badMethod(r);
            if (!r.param("grant_type").equals("password") || !r.param("username").equals(s(st.remote, "username"))
                    || !r.param("password").equals(s(st.remote, "password")))
                return Resp.json(400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
            String t = st.newToken();
            st.remoteTokens.put(t, System.currentTimeMillis() + 3_600_000L);
            return Resp.json(200, obj("access_token", t, "token_type", "bearer", "expires_in", 3600));
        }
        String[] p = rest.split("/");
        String call = p.length == 4 && p[1].equalsIgnoreCase("encore") ? (p[2] + "/" + p[3]).toLowerCase() : "";
        if (!call.equals("sysadmin/devices") && !call.equals("activitytracking/checkin"))
            return Resp.json(404, obj("message", "No resource at /rest/" + rest));
        String auth = r.header("Authorization") == null ? "" : r.header("Authorization");
        Long expires = st.remoteTokens.get(auth.replaceFirst("(?i)^bearer\\s+", ""));
        if (expires == null || expires < System.currentTimeMillis()) return denied();
        JsonObject tenants = st.remote.has("tenants") ? st.remote.getAsJsonObject("tenants") : new JsonObject();
        if (!tenants.has(p[0])) return Resp.json(404, obj("message", "Unknown tenant " + p[0]));
        JsonArray devices = a(tenants, p[0]);
        if (call.equals("sysadmin/devices")) {
            if (!r.method.equals("GET")) return Resp.badMethod(r);
            String type = r.param("deviceType");
            JsonArray out = new JsonArray();
            for (JsonElement d : devices) if (type.isEmpty() || s(d.getAsJsonObject(), "deviceType").equalsIgnoreCase(type)) out.add(d.deepCopy());
            return Resp.json(200, out);
        }
        if (!r.method.equals("POST")) return Resp.badMethod(r);
        JsonObject params = new JsonObject();
        for (Map<String, String> src : List.of(r.query, r.form)) for (Map.Entry<String, String> e : src.entrySet()) params.addProperty(e.getKey(), e.getValue());
        String device = s(params, "deviceId").isEmpty() ? s(params, "DeviceId") : s(params, "deviceId");
        if (!device.isEmpty() && StandInServer.Json.byField(devices, "deviceId", device) == null)
            return Resp.json(400, obj("message", "Unknown device " + device));
        st.checkins.add(obj("tenant", p[0], "params", params, "at", Instant.now().toString()));
        return Resp.json(200, obj("success", true, "checkinId", st.checkins.size()));
    }

    // ------------------------------------------------------------------ web pages and files

    static Resp web(State st, Req r, String path) {
        JsonObject m = session(st, r);
        String p = path.toLowerCase();
        switch (p) {
            case "/":
                return m == null ? Resp.redirect(r.base() + "/login") : Resp.html(200, home(st, r, m));
            case "/login":
                if (r.method.equals("POST")) {
                    JsonObject u = checkLogin(st, r.param("username"), r.param("password"));
                    if (u == null) return Resp.html(401, loginPage("Incorrect username or password"));
                    return Resp.redirect(r.base() + "/").header("Set-Cookie", cookie(login(st, u)));
                }
                return m != null ? Resp.redirect(r.base() + "/") : Resp.html(200, loginPage(""));
            case "/logout":
                if (r.cookies.containsKey(COOKIE)) st.memberSessions.remove(r.cookies.get(COOKIE));
                return Resp.redirect(r.base() + "/login").header("Set-Cookie", COOKIE + "=; path=/; Max-Age=0");
            case "/member/profile":
                if (m == null) return Resp.redirect(r.base() + "/login");
                return Resp.html(200, page("My Profile", "<h1 id=\"name\">" + esc(s(m, "name")) + "</h1><p>Member number: <span id=\"memberNumber\">"
                        + esc(s(m, "memberNumber")) + "</span></p><p>Email: " + esc(s(m, "email")) + "</p><p><a href=\"/\">Home</a></p>"));
            case "/upload": {
                if (!r.method.equals("POST")) return Resp.badMethod(r);
                if (m == null) return Resp.html(401, page("Not signed in", "<p>Please sign in.</p>"));
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(r.body, StandardCharsets.ISO_8859_1));
                String name = f.find() ? f.group(1) : "(unnamed)";
                st.uploads.add(obj("member", s(m, "username"), "file", name, "bytes", r.body.length, "contentType", String.valueOf(r.header("Content-Type")),
                        "at", Instant.now().toString()));
                return Resp.html(200, page("Photo received", "<p id=\"result\">Received " + esc(name) + " (" + r.body.length + " bytes)</p><p><a href=\"/\">Home</a></p>"));
            }
            case "/calendarsync/calendarfiledownload.aspx":
            case "/pageusercontrols/ical.ashx": {
                if (m == null) return Resp.text(401, "Not signed in");
                JsonObject ev = st.events.get(r.param("eventId"));
                if (ev == null) return Resp.text(404, "No event " + r.param("eventId"));
                return Resp.of(200, "text/calendar; charset=utf-8", ics(r, ev, m).getBytes(StandardCharsets.UTF_8))
                        .header("Content-Disposition", "attachment; filename=\"event-" + s(ev, "id") + ".ics\"");
            }
            case "/pos": {
                String id = r.param("ID");
                if (id.isEmpty()) return Resp.html(400, page("POS", "<p>No terminal ID given.</p>"));
                return Resp.html(200, page("POS terminal " + id, "<h1>POS terminal <span id=\"terminal\">" + esc(id) + "</span></h1>"));
            }
            default:
        }
        if (p.startsWith("/files/") && p.endsWith(".pdf")) {
            if (m == null) return Resp.text(401, "Not signed in");
            String name = path.substring(7, path.length() - 4);
            JsonObject doc = st.documents.get(name);
            if (doc == null) return Resp.text(404, "No document " + name);
            StringBuilder lines = new StringBuilder();
            for (JsonElement e : a(doc, "lines")) lines.append(e.getAsString()).append('\n');
            lines.append("Prepared for ").append(s(m, "name")).append(" (member ").append(s(m, "memberNumber")).append(")");
            return Resp.of(200, "application/pdf", pdf(s(doc, "title"), lines.toString().split("\n")))
                    .header("Content-Disposition", "attachment; filename=\"" + name + ".pdf\"");
        }
        return Resp.html(404, page("Not found", "<p>No page at " + esc(path) + "</p>"));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    static String loginPage(String error) {
        return page("Sign in", "<h1>Sign in</h1>" + (error.isEmpty() ? "" : "<p id=\"error\">" + esc(error) + "</p>")
                + "<form method=\"post\" action=\"/login\"><input name=\"username\" placeholder=\"Username\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Sign in</button></form>");
    }

    static String home(State st, Req r, JsonObject m) {
        StringBuilder b = new StringBuilder("<h1>Welcome, <span id=\"name\">").append(esc(s(m, "name")))
                .append("</span></h1><p>Member number: <span id=\"memberNumber\">").append(esc(s(m, "memberNumber"))).append("</span></p><ul>")
                .append("<li><a href=\"/member/profile\">My profile</a></li>");
        for (JsonObject d : st.documents.values())
            b.append("<li><a href=\"").append(r.base()).append("/files/").append(esc(s(d, "name"))).append(".pdf?e3pdf\">").append(esc(s(d, "title"))).append(" (PDF)</a></li>");
        for (JsonObject e : st.events.values()) {
            b.append("<li>").append(esc(s(e, "title"))).append(": <a href=\"/calendarsync/calendarfiledownload.aspx?eventId=").append(s(e, "id"))
                    .append("\">add to calendar</a> | <a href=\"").append(r.base()).append("/pageusercontrols/ical.ashx?eventId=").append(s(e, "id"))
                    .append("\">iCal</a></li>");
        }
        b.append("<li><a href=\"https://www.example.org/\" target=\"_blank\">Partner site</a></li><li><a href=\"/logout\">Sign out</a></li></ul>")
                .append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"photo\" accept=\"image/*\">")
                .append("<button type=\"submit\">Upload photo</button></form>");
        return page("Home", b.toString());
    }

    static String ics(Req r, JsonObject ev, JsonObject m) {
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//standin//club events//EN\r\nBEGIN:VEVENT\r\n"
                + "UID:event-" + s(ev, "id") + "@" + r.host.replaceAll(":\\d+$", "") + "\r\n"
                + "DTSTAMP:" + LocalDateTime.now().format(ICS) + "\r\n"
                + "DTSTART:" + LocalDateTime.parse(s(ev, "start")).format(ICS) + "\r\n"
                + "DTEND:" + LocalDateTime.parse(s(ev, "end")).format(ICS) + "\r\n"
                + "SUMMARY:" + s(ev, "title") + "\r\nLOCATION:" + s(ev, "location") + "\r\n"
                + "DESCRIPTION:Registered for " + s(m, "name") + " (member " + s(m, "memberNumber") + ")\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    /** A one-page PDF with a title and lines of text (Helvetica), with a correct cross-reference table. */
    static byte[] pdf(String title, String[] lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 740 Td 22 TL (").append(pdfEsc(title)).append(") Tj /F1 12 Tf");
        for (String l : lines) text.append(" T* (").append(pdfEsc(l)).append(") Tj");
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int k = 0; k < objs.length; k++) {
            offsets[k] = pdf.length();
            pdf.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfEsc(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
