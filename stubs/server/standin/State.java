package standin;

import com.google.gson.*;
import java.io.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import static standin.StandInServer.Json.*;

/** Everything the stand-in knows, in memory; seeded from the data file (see data.json). */
final class State {
    final int port;
    String apiKey, replyVersion = "";
    JsonObject company, backOfficeVersions;
    int cacheMinutes = 240;
    double tokenHours = 12;
    final List<String> registeredDevices = new ArrayList<>();
    final List<JsonObject> clubs = new ArrayList<>();
    final List<String> domains = new ArrayList<>();
    final Map<String, JsonObject> staffUsers = new LinkedHashMap<>(), workstations = new LinkedHashMap<>(),
            salesAreas = new LinkedHashMap<>(), members = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            items = new LinkedHashMap<>();
    final Map<String, Staff.Chit> chits = new LinkedHashMap<>();
    long nextChitId, nextChitNumber;
    final Map<String, Staff.Session> staffSessions = new HashMap<>();
    // member side
    final Map<String, JsonObject> webMembers = new LinkedHashMap<>(), memberSessions = new HashMap<>(),
            pushRegistrations = new LinkedHashMap<>(), documents = new LinkedHashMap<>(), events = new LinkedHashMap<>();
    JsonArray mapping311, mobileMenu;
    JsonObject remote;
    final Map<String, Long> remoteTokens = new HashMap<>();
    final List<JsonObject> uploads = new ArrayList<>(), checkins = new ArrayList<>();
    // kit side
    final Map<String, JsonObject> kits = new LinkedHashMap<>();
    final List<JsonObject> analytics = new ArrayList<>(), statusPosts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    static State load(Path p, int port) throws IOException {
        return new State(JsonParser.parseString(Files.readString(p)).getAsJsonObject(), port);
    }

    private State(JsonObject d, int port) {
        this.port = port;
        apiKey = s(d, "apiKey");
        company = d.getAsJsonObject("company");
        configure(d);
        for (JsonElement e : a(d, "clubs")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            // The data file names port 18443; a server started on another port hands out its own.
            if (port != 18443) c.addProperty("domain", s(c, "domain").replace(":18443", ":" + port));
            clubs.add(c);
        }
        for (JsonElement e : a(d, "domains")) domains.add(e.getAsString());
        index(d, "staffUsers", "userID", staffUsers, true);
        index(d, "workstations", "id", workstations, false);
        index(d, "salesAreas", "id", salesAreas, false);
        index(d, "members", "mn", members, false);
        index(d, "menu", "desc", categories, false);
        for (JsonObject cat : categories.values()) for (JsonElement e : a(cat, "items")) {
            normalize(e.getAsJsonObject());
            items.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        nextChitId = d.has("firstChitId") ? d.get("firstChitId").getAsLong() : 900001;
        nextChitNumber = d.has("firstChitNumber") ? d.get("firstChitNumber").getAsLong() : 5001;
        for (JsonElement e : a(d, "chits")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject reply = Staff.applyChit(this, q, s(q, "userID"));
            if (reply.has("errorMessage")) throw new IllegalStateException("seed chit refused: " + s(reply, "errorMessage"));
        }
        index(d, "webMembers", "username", webMembers, true);
        index(d, "documents", "name", documents, false);
        index(d, "events", "id", events, false);
        mapping311 = a(d, "mapping311");
        mobileMenu = a(d, "mobileMenu");
        remote = d.has("remote") ? d.getAsJsonObject("remote") : new JsonObject();
        index(d, "kits", "id", kits, false);
    }

    private static void index(JsonObject d, String list, String key, Map<String, JsonObject> into, boolean lowerCase) {
        for (JsonElement e : a(d, list)) {
            String k = s(e.getAsJsonObject(), key);
            into.put(lowerCase ? k.toLowerCase() : k, e.getAsJsonObject());
        }
    }

    /** Puts a menu item or prep in the wire shape: prices with 2 decimals, prepGroups always an array, min/max strings. */
    private static void normalize(JsonObject it) {
        String retail = Staff.money(s(it, "priceRetail").isEmpty() ? s(it, "price") : s(it, "priceRetail")).toPlainString();
        it.remove("price");
        it.addProperty("priceRetail", retail);
        it.addProperty("priceMember", s(it, "priceMember").isEmpty() ? retail : Staff.money(s(it, "priceMember")).toPlainString());
        if (!it.has("desc")) it.addProperty("desc", "");
        JsonArray groups = a(it, "prepGroups");
        it.add("prepGroups", groups);
        for (JsonElement g : groups) {
            JsonObject go = g.getAsJsonObject();
            go.addProperty("min", s(go, "min"));
            go.addProperty("max", s(go, "max"));
            JsonArray preps = a(go, "preps");
            go.add("preps", preps);
            for (JsonElement p : preps) normalize(p.getAsJsonObject());
        }
    }

    void configure(JsonObject c) {
        if (c.has("replyVersion")) replyVersion = s(c, "replyVersion");
        if (c.has("backOfficeVersions")) backOfficeVersions = c.getAsJsonObject("backOfficeVersions");
        if (c.has("cacheMinutes")) cacheMinutes = c.get("cacheMinutes").getAsInt();
        if (c.has("tokenHours")) tokenHours = c.get("tokenHours").getAsDouble();
        if (c.has("registeredDevices")) {
            registeredDevices.clear();
            for (JsonElement e : a(c, "registeredDevices")) registeredDevices.add(e.getAsString());
        }
    }

    JsonObject config() {
        return StandInServer.Json.obj("replyVersion", replyVersion, "backOfficeVersions", backOfficeVersions,
                "cacheMinutes", cacheMinutes, "tokenHours", tokenHours, "registeredDevices", registeredDevices);
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** What GET /__state returns: every chit (open and closed) in the GetChits shape plus its state, and the records kept. */
    JsonObject snapshot() {
        JsonArray cs = new JsonArray();
        for (Staff.Chit c : chits.values()) {
            JsonObject o = Staff.chitJson(this, c);
            o.addProperty("closed", c.closed);
            o.addProperty("workstation", c.workstation);
            o.addProperty("userID", c.userID);
            o.addProperty("openedAt", c.openedAt);
            cs.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("chits", cs);
        o.addProperty("staffSessions", staffSessions.size());
        o.addProperty("memberSessions", memberSessions.size());
        o.add("pushRegistrations", StandInServer.GSON.toJsonTree(pushRegistrations.values()));
        o.add("uploads", StandInServer.GSON.toJsonTree(uploads));
        o.add("checkins", StandInServer.GSON.toJsonTree(checkins));
        o.add("analytics", StandInServer.GSON.toJsonTree(analytics));
        o.add("statusPosts", StandInServer.GSON.toJsonTree(statusPosts));
        o.add("config", config());
        return o;
    }
}
