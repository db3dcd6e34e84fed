/*
 * Part of the backend stand-in (see BackendServer): the in-memory state, seeded from the data file,
 * and the JSON API computed from it. Not the real backend. Every answer is built from the current
 * state; posts change it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] TABLES = {"adminNickNames", "categories", "videos", "users", "replies",
            "likes", "recommend", "youtube", "fusion", "communities", "notices"};

    private final String dataPath;
    private JsonObject db;

    Api(String dataPath) throws IOException {
        this.dataPath = dataPath;
        reload();
    }

    /** (Re)seeds the whole state from the data file (UTF-8). */
    synchronized void reload() throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(dataPath), StandardCharsets.UTF_8);
        try {
            db = GSON.fromJson(in, JsonObject.class);
        } finally {
            in.close();
        }
        for (String t : TABLES) if (!(db.get(t) instanceof JsonArray)) db.add(t, new JsonArray());
    }

    // ---- small JSON helpers ----

    private List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : db.getAsJsonArray(table)) if (e.isJsonObject()) list.add(e.getAsJsonObject());
        return list;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(String v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** Case- and whitespace-insensitive: "된장 찌개" finds "된장찌개". */
    private static boolean contains(String text, String word) {
        return text != null && text.replaceAll("\\s+", "").toLowerCase(Locale.ROOT)
                .contains(word.replaceAll("\\s+", "").toLowerCase(Locale.ROOT));
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    /** A copy of the keys of src that are set. */
    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src != null && src.has(k) && !src.get(k).isJsonNull()) o.add(k, src.get(k).deepCopy());
        return o;
    }

    static JsonObject ok(Object data) {
        return obj("code", "200", "data", data == null ? JsonNull.INSTANCE : data);
    }

    static JsonObject err(String code, String message) {
        return obj("code", code, "message", message);
    }

    private static JsonArray page(List<? extends JsonElement> all, int pageNo, int count) {
        JsonArray out = new JsonArray();
        int size = count > 0 ? count : 10;
        for (int i = Math.max(pageNo, 0) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    /** Ids are never reused, even after deletes. */
    private int nextId(String table, String key) {
        int max = n(s(db, "_lastId_" + table), 0);
        for (JsonObject r : rows(table)) max = Math.max(max, n(s(r, key), 0));
        db.addProperty("_lastId_" + table, max + 1);
        return max + 1;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonObject r : rows(table)) if (value != null && value.equals(s(r, key))) return r;
        return null;
    }

    private void remove(String table, JsonObject row) {
        db.getAsJsonArray(table).remove(row);
    }

    // ---- users ----

    private String nick(String userId) {
        JsonObject u = find("users", "USER_ID", userId);
        return u != null && s(u, "NICK_NAME") != null ? s(u, "NICK_NAME") : userId;
    }

    private String photo(String userId) {
        JsonObject u = find("users", "USER_ID", userId);
        return u == null || blank(s(u, "PROFILE_IMAGE")) ? null : s(u, "PROFILE_IMAGE"); // null: left out
    }

    private boolean isAdmin(String userId) {
        JsonObject u = find("users", "USER_ID", userId);
        return u != null && db.getAsJsonArray("adminNickNames").contains(new JsonPrimitive(String.valueOf(s(u, "NICK_NAME"))));
    }

    private JsonObject saveUser(JsonObject body, String logon) {
        String id = s(body, "USER_ID");
        if (blank(id)) return err("400", "USER_ID가 없습니다.");
        JsonObject u = find("users", "USER_ID", id);
        if (u == null) db.getAsJsonArray("users").add(u = obj("USER_ID", id));
        for (String k : body.keySet()) {
            if (!body.get(k).isJsonNull() && !k.equals("USER_ID")) u.add(k, body.get(k).deepCopy());
        }
        if (logon != null) u.addProperty("LOGON", logon);
        return ok(u.deepCopy());
    }

    // ---- videos ----

    private List<JsonObject> videosOf(String category) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject v : rows("videos")) if (category.equals(s(v, "category"))) list.add(v.deepCopy());
        Collections.sort(list, (a, b) -> n(s(a, "order"), 0) - n(s(b, "order"), 0)); // stable: new (order 0) first
        return list;
    }

    private JsonObject replyOut(JsonObject r) {
        String user = s(r, "userId");
        return obj("id", n(s(r, "id"), 0), "type", s(r, "type") == null ? "" : s(r, "type"), "userId", user,
                "name", nick(user), "image", photo(user), "reply", s(r, "reply"));
    }

    private List<JsonObject> likesOf(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject l : rows("likes")) {
            if (userId != null && userId.equals(s(l, "userId")) && find("videos", "vodId", s(l, "vodId")) != null) {
                list.add(l);
            }
        }
        Collections.reverse(list); // newest like first
        return list;
    }

    // ---- community ----

    private JsonObject communityOut(JsonObject c, boolean full) {
        int id = n(s(c, "communityId"), 0);
        JsonArray replies = c.has("replies") ? c.getAsJsonArray("replies") : new JsonArray();
        JsonObject o = pick(c, "title", "createUser", "vodId", "thumbnail", "channelId", "channelTitle");
        put(o, "communityId", id, "likes", n(s(c, "likes"), 0), "view_count", n(s(c, "view_count"), 0), "replyCount",
                replies.size(), "user", obj("nickName", nick(s(c, "createUser")), "profileImage", photo(s(c, "createUser"))));
        if (full) {
            o.add("details", c.has("details") ? c.get("details").deepCopy() : new JsonArray());
            JsonArray out = new JsonArray();
            for (JsonElement e : replies) {
                String user = s(e.getAsJsonObject(), "userId");
                out.add(obj("communityId", id, "userId", user, "nickName", nick(user), "profileImage", photo(user),
                        "reply", s(e.getAsJsonObject(), "reply")));
            }
            o.add("replies", out);
        }
        return o;
    }

    /** The API under /back and /user; seg are the decoded path segments. Null: unknown path. */
    synchronized JsonObject call(List<String> seg, JsonObject body) {
        String area = seg.get(0);
        String op = seg.size() > 1 ? seg.get(1) : "";
        if (area.equals("user")) {
            if (op.equals("login")) {
                return saveUser(body, "Y");
            } else if (op.equals("update")) {
                return saveUser(body, null);
            } else if (op.equals("logout")) {
                JsonObject u = find("users", "USER_ID", s(body, "USER_ID"));
                if (u != null) u.addProperty("LOGON", "N");
                return ok(u == null ? JsonNull.INSTANCE : u.deepCopy());
            }
            return null;
        }
        if (op.equals("categoryList")) {
            return ok(db.getAsJsonArray("categories").deepCopy());
        } else if (op.equals("newCnt")) {
            JsonArray out = new JsonArray();
            for (JsonObject c : rows("categories")) {
                int cnt = 0;
                for (JsonObject v : videosOf(s(c, "category"))) cnt += n(s(v, "order"), 1) == 0 ? 1 : 0;
                if (cnt > 0) out.add(obj("CATEGORY", s(c, "category"), "CNT", cnt));
            }
            return ok(out);
        } else if (op.equals("list") && seg.size() >= 5) {
            if (find("categories", "category", seg.get(2)) == null) return err("404", "없는 카테고리입니다.");
            return ok(page(videosOf(seg.get(2)), n(seg.get(3), 0), n(seg.get(4), 10)));
        } else if (op.equals("vod") && seg.size() == 4) {
            JsonObject v = null;
            for (JsonObject x : videosOf(seg.get(2))) v = seg.get(3).equals(s(x, "vodId")) ? x : v;
            v = v != null ? v : find("videos", "vodId", seg.get(3));
            return v == null ? err("404", "영상을 찾을 수 없습니다.") : ok(v.deepCopy());
        } else if (op.equals("reply") && seg.size() == 2) {
            String vodId = s(body, "vodId");
            if (blank(s(body, "userId")) || blank(s(body, "reply"))) return err("400", "댓글 내용이 없습니다.");
            JsonObject v = find("videos", "vodId", vodId);
            if (v == null) return err("404", "영상을 찾을 수 없습니다.");
            JsonObject r = obj("id", nextId("replies", "id"), "category", s(body, "category") != null ? s(body, "category")
                    : s(v, "category"), "vodId", vodId, "userId", s(body, "userId"), "type", s(body, "type"), "reply", s(body, "reply"));
            db.getAsJsonArray("replies").add(r);
            return ok(replyOut(r));
        } else if (op.equals("reply") && seg.size() == 3 && seg.get(2).equals("list")) {
            JsonArray list = new JsonArray();
            for (JsonObject r : rows("replies")) if (s(r, "vodId") != null && s(r, "vodId").equals(s(body, "vodId"))) list.add(replyOut(r));
            JsonArray newestFirst = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) newestFirst.add(list.get(i));
            return ok(newestFirst);
        } else if (op.equals("deleteReply")) {
            JsonObject r = find("replies", "id", String.valueOf(n(s(body, "reply_id"), -1)));
            if (r == null) return err("404", "삭제할 댓글이 없습니다.");
            String user = s(body, "user_id");
            if (user == null || !(user.equals(s(r, "userId")) || isAdmin(user))) {
                return err("403", "본인이 작성한 댓글만 삭제할 수 있습니다.");
            }
            remove("replies", r);
            return ok(n(s(r, "id"), 0));
        } else if (op.equals("like")) {
            JsonObject v = find("videos", "vodId", s(body, "vodId"));
            if (v == null) return err("404", "영상을 찾을 수 없습니다.");
            String user = s(body, "userId");
            boolean already = false;
            for (JsonObject l : likesOf(user)) already |= s(v, "vodId").equals(s(l, "vodId"));
            if (!already) {
                v.addProperty("likes", n(s(v, "likes"), 0) + 1);
                if (user != null) db.getAsJsonArray("likes").add(obj("userId", user, "vodId", s(v, "vodId")));
            }
            return ok(n(s(v, "likes"), 0));
        } else if (op.equals("likeCnt")) {
            return ok(likesOf(s(body, "userId")).size());
        } else if (op.equals("likelist")) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject l : likesOf(s(body, "userId"))) {
                out.add(pick(find("videos", "vodId", s(l, "vodId")), "vodId", "category", "title", "thumbnail"));
            }
            return ok(page(out, n(s(body, "pageNo"), 0), n(s(body, "count"), 20)));
        } else if (op.equals("disLike")) {
            JsonElement ids = body.get("vodIds");
            if (ids == null || ids.isJsonNull()) return err("400", "삭제할 영상이 없습니다.");
            JsonArray idList = ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray();
            if (!ids.isJsonArray()) idList.add(ids);
            for (JsonElement id : idList) {
                for (JsonObject l : likesOf(s(body, "userId"))) {
                    if (id.getAsString().equals(s(l, "vodId"))) {
                        remove("likes", l);
                        JsonObject v = find("videos", "vodId", s(l, "vodId"));
                        v.addProperty("likes", Math.max(0, n(s(v, "likes"), 0) - 1));
                    }
                }
            }
            return ok(likesOf(s(body, "userId")).size());
        } else if (op.equals("recommend")) {
            JsonArray out = new JsonArray();
            for (JsonElement k : db.getAsJsonArray("recommend")) {
                out.add(obj("KEYWORD", k.isJsonObject() ? s(k.getAsJsonObject(), "KEYWORD") : k.getAsString()));
            }
            return ok(out);
        } else if (op.equals("vodSearch") && seg.size() == 5) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject v : rows("videos")) {
                if (!blank(seg.get(2)) && contains(s(v, "title"), seg.get(2))) out.add(v.deepCopy());
            }
            return ok(page(out, n(seg.get(3), 0), n(seg.get(4), 100)));
        } else if (op.equals("youtubesearch")) {
            JsonArray out = new JsonArray();
            String word = s(body, "search");
            for (JsonObject y : rows("youtube")) {
                if (!blank(word) && contains(s(y, "vod_title"), word)) out.add(y.deepCopy());
            }
            return ok(out);
        } else if (op.equals("communityList") && seg.size() >= 4) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject c : rows("communities")) out.add(communityOut(c, false));
            Collections.sort(out, (a, b) -> n(s(b, "communityId"), 0) - n(s(a, "communityId"), 0)); // newest first
            return ok(page(out, n(seg.get(2), 0), n(seg.get(3), 10)));
        } else if (op.equals("communityDetail") && seg.size() == 3) {
            JsonObject c = find("communities", "communityId", String.valueOf(n(seg.get(2), -1)));
            if (c == null) return err("404", "게시물을 찾을 수 없습니다.");
            c.addProperty("view_count", n(s(c, "view_count"), 0) + 1);
            return ok(communityOut(c, true));
        } else if (op.equals("likeCommunity") || op.equals("communityReply") || op.equals("deleteCommunity")) {
            JsonObject c = find("communities", "communityId", String.valueOf(n(s(body, "community_id"), -1)));
            if (c == null) return err("404", "게시물을 찾을 수 없습니다.");
            if (op.equals("likeCommunity")) {
                String user = s(body, "user_id");
                if (!c.has("likedBy")) c.add("likedBy", new JsonArray());
                if (user == null || !c.getAsJsonArray("likedBy").contains(new JsonPrimitive(user))) {
                    c.addProperty("likes", n(s(c, "likes"), 0) + 1);
                    if (user != null) c.getAsJsonArray("likedBy").add(user);
                }
                return ok(n(s(c, "likes"), 0));
            } else if (op.equals("communityReply")) {
                if (blank(s(body, "userId")) || blank(s(body, "reply"))) return err("400", "댓글 내용이 없습니다.");
                if (!c.has("replies")) c.add("replies", new JsonArray());
                c.getAsJsonArray("replies").add(obj("userId", s(body, "userId"), "reply", s(body, "reply")));
                return ok(c.getAsJsonArray("replies").size());
            }
            String user = s(body, "create_user");
            if (user == null || !(user.equals(s(c, "createUser")) || isAdmin(user))) {
                return err("403", "본인이 작성한 글만 삭제할 수 있습니다.");
            }
            remove("communities", c);
            return ok(n(s(c, "communityId"), 0));
        } else if (op.equals("addCommunity")) {
            if (blank(s(body, "title")) || blank(s(body, "createUser"))) return err("400", "제목 또는 작성자가 없습니다.");
            JsonObject c = pick(body, "title", "createUser", "vodId", "thumbnail", "channelId", "channelTitle");
            JsonArray details = new JsonArray();
            if (body.get("details") instanceof JsonArray) {
                for (JsonElement e : body.getAsJsonArray("details")) if (e.isJsonObject()) details.add(pick(e.getAsJsonObject(), "image", "text"));
            }
            put(c, "communityId", nextId("communities", "communityId"), "likes", 0, "view_count", 0,
                    "likedBy", new JsonArray(), "details", details, "replies", new JsonArray());
            db.getAsJsonArray("communities").add(c);
            return ok(communityOut(c, true));
        }
        return null;
    }

    // ---- Fusion Tables query and HTML pages ----

    /** Answers "... WHERE keywords LIKE '%word%'" from the data's fusion rows; null without sql. */
    synchronized JsonObject fusion(String sql) {
        // Only the LIKE patterns of the statement are read: the table id, the SELECT list and any
        // other condition, ORDER BY or LIMIT are ignored, whereas Fusion Tables evaluates the
        // whole SQL statement.
        if (sql == null) return null;
        // The pattern's leading and trailing percent signs are dropped, so a prefix pattern such
        // as 'word%' is still tested as a substring anywhere in the text, unlike a SQL LIKE.
        List<String> words = new ArrayList<String>();
        // In a literal, a backslash escapes the next character (\' is a quote).
        Matcher m = Pattern.compile("(?i)LIKE\\s+'%?((?:\\\\.|[^'\\\\])*?)%?'").matcher(sql);
        while (m.find()) words.add(m.group(1).replaceAll("\\\\(.)", "$1"));
        JsonObject out = new JsonObject();
        out.addProperty("kind", "fusiontables#sqlresponse");
        JsonArray columns = new JsonArray();
        // The columns are always these four, whatever the query selects, while Fusion Tables
        // returns the columns named in the SELECT list.
        for (String c : new String[] {"thumbnail", "title", "keywords", "link"}) columns.add(c);
        out.add("columns", columns);
        JsonArray rows = new JsonArray();
        for (JsonObject f : rows("fusion")) {
            boolean match = true;
            // Every LIKE word must occur in the keywords field, whichever column the query names
            // for it, so several LIKE conditions always combine as AND.
            for (String w : words) match &= contains(s(f, "keywords"), w);
            if (match) {
                JsonArray row = new JsonArray();
                for (JsonElement c : columns) row.add(s(f, c.getAsString()) == null ? "" : s(f, c.getAsString()));
                rows.add(row);
            }
        }
        if (rows.size() > 0) { // like Fusion Tables, no "rows" key when nothing matched
            out.add("rows", rows);
        }
        return out;
    }

    private static String htmlPage(String title, String body) {
        return "<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + Web.html(title)
                + "</title></head><body><h1>" + Web.html(title) + "</h1>" + body + "</body></html>";
    }

    /** notice, privacy, utilization; null when the data has no such page. */
    synchronized String page(String name) {
        StringBuilder b = new StringBuilder();
        if (name.equals("notice")) {
            for (JsonObject n : rows("notices")) {
                b.append("<h2>").append(Web.html(s(n, "title"))).append("</h2><p><small>").append(Web.html(s(n, "date")))
                        .append("</small></p><p>").append(Web.html(s(n, "body"))).append("</p>");
            }
            return htmlPage("공지사항", b.length() == 0 ? "<p>등록된 공지사항이 없습니다.</p>" : b.toString());
        }
        JsonObject pages = db.getAsJsonObject("pages");
        JsonObject p = pages == null || !(pages.get(name) instanceof JsonObject) ? null : pages.getAsJsonObject(name);
        if (p == null) return null;
        if (p.get("paragraphs") instanceof JsonArray) {
            for (JsonElement e : p.getAsJsonArray("paragraphs")) {
                b.append("<p>").append(Web.html(e.getAsString())).append("</p>");
            }
        }
        return htmlPage(s(p, "title"), b.toString());
    }

    /** The shared-link page for one video (share.example/back.html?category=..&vod=..). */
    synchronized String sharePage(String vodId) {
        JsonObject v = find("videos", "vodId", vodId);
        if (v == null) return null;
        return htmlPage(s(v, "title"), "<p><img src=\"" + Web.html(s(v, "thumbnail")) + "\" alt=\"\"></p>"
                + (s(v, "comments") == null ? "" : s(v, "comments")) + "<p>좋아요 " + n(s(v, "likes"), 0) + "</p>");
    }
}
