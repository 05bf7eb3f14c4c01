package standin;

import com.google.gson.*;
import java.nio.charset.*;
import java.security.*;
import java.time.*;
import java.util.*;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import static standin.StandInServer.Json.*;
import static standin.StandInServer.GSON;

/**
 * Proximity kit side: GET /kits/{id} (kit JSON with ETag, 304 on If-None-Match), POST /kits/{id}/analytics and
 * POST /kits/{id}/status (kept in memory), all checked against "Authorization: Token token=...". Licence calls are refused.
 */
final class Kit {
    static Resp handle(State st, Req r, String rest) throws Exception {
        String[] p = rest.split("/");
        JsonObject kit = st.kits.get(p[0]);
        if (kit == null) return Resp.json(404, obj("error", "No kit " + p[0]));
        String auth = r.header("Authorization") == null ? "" : r.header("Authorization").trim();
        boolean kitToken = auth.equals("Token token=" + s(kit, "token"));
        if (p.length == 1) {
            if (!r.method.equals("GET")) return Resp.badMethod(r);
            if (!kitToken) return Resp.json(401, obj("error", "Invalid token"));
            JsonObject body = kitJson(kit, r.base());
            String etag = etag(body);
            if (etag.equals(r.header("If-None-Match"))) return Resp.of(304, null, null).header("ETag", etag);
            return Resp.json(200, body).header("ETag", etag);
        }
        boolean status = p.length == 2 && p[1].equals("status");
        if (p.length != 2 || !(status || p[1].equals("analytics"))) return Resp.json(404, obj("error", "No resource " + rest));
        if (!r.method.equals("POST")) return Resp.badMethod(r);
        if (!kitToken && !(status && auth.equals("Token token=" + s(kit, "statusToken")))) return Resp.json(401, obj("error", "Invalid token"));
        JsonElement body;
        try { body = JsonParser.parseString(r.text()); } catch (Exception e) { body = null; }
        if (body != null && status && body.isJsonArray()) body = obj("items", body);
        if (body == null || !body.isJsonObject()) return Resp.json(400, obj("error", "The body must be a JSON object"));
        JsonObject counts = new JsonObject();
        for (String k : body.getAsJsonObject().keySet())
            if (body.getAsJsonObject().get(k).isJsonArray()) counts.addProperty(k, body.getAsJsonObject().getAsJsonArray(k).size());
        List<JsonObject> into = status ? st.statusPosts : st.analytics;
        into.add(obj("kit", p[0], "receivedAt", Instant.now().toString(), "appId", String.valueOf(r.header("RN-AppID")),
                "deviceModel", String.valueOf(r.header("RN-DeviceModel")), "body", body));
        return Resp.json(200, obj("stored", into.size(), "counts", counts));
    }

    /** The kit as the client reads it: {"kit":{id,name,analytics_url,status_url,status_token,team_id,beacons,map:{overlays}}}. */
    static JsonObject kitJson(JsonObject kit, String base) {
        String id = s(kit, "id");
        JsonObject k = obj("id", id, "name", s(kit, "name"), "analytics_url", base + "/kits/" + id + "/analytics");
        if (!s(kit, "statusToken").isEmpty()) {
            k.addProperty("status_url", base + "/kits/" + id + "/status");
            k.addProperty("status_token", s(kit, "statusToken"));
        }
        if (kit.has("teamId")) k.addProperty("team_id", kit.get("teamId").getAsInt());
        k.add("beacons", a(kit, "beacons").deepCopy());
        JsonArray overlays = a(kit, "overlays");
        if (overlays.size() > 0) k.add("map", obj("overlays", overlays.deepCopy()));
        return obj("kit", k);
    }

    static String etag(JsonObject body) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder("\"");
        for (int n = 0; n < 10; n++) sb.append(String.format("%02x", d[n]));
        return sb.append('"').toString();
    }

    /** No licence is ever granted. */
    static Resp licence(State st, Req r) { return Resp.json(403, obj("valid", false, "error", "License refused")); }
}
