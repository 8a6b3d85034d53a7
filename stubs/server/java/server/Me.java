// Server stand-in: the user's messages, notes and likes, collections, records, wrong questions,
// corrections, feedback, the help centre and the newest version.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StubServer.Fail;
import server.StubServer.Req;

import static server.Quiz.str;

class Me {
    static void register(StubServer s) {
        s.route(r -> {
            List<JsonObject> mine = s.where("messages", "uid", r.uid());
            JsonObject out = new JsonObject();
            int unread = 0;
            JsonArray list = new JsonArray();
            for (JsonObject m : mine) {
                if ("0".equals(str(m, "is_read"))) unread++;
                if (r.get("is_read").isEmpty() || r.get("is_read").equals(str(m, "is_read"))) list.add(m);
            }
            out.addProperty("count", String.valueOf(unread));
            if (!"1".equals(r.get("isCount"))) out.add("list", list);
            return out;
        }, "/app/Notice/myMessage");
        s.route(r -> {
            for (String id : r.get("ids").replaceAll("[\\[\\]\" ]", "").split(",")) {
                JsonObject m = s.find("messages", "id", id);
                if (m != null && str(m, "uid").equals(r.uid())) s.table("messages").remove(m);
            }
            return null;
        }, "/app/Notice/logicDel");
        s.route(r -> {
            JsonObject m = s.find("messages", "id", r.get("id"));
            if (m == null || !str(m, "uid").equals(r.uid())) throw new Fail(-1, "消息不存在");
            m.addProperty("is_read", "1");
            return null;
        }, "/app/Notice/readNotice");
        // notes
        s.route(r -> {
            for (JsonObject n : s.where("notes", "item_id", r.get("item_id")))
                if (str(n, "uid").equals(r.uid())) return note(r, n);
            return null;
        }, "/Quiz_app/User/view_note");
        s.route(r -> {
            if (r.get("content").trim().isEmpty()) throw new Fail(-1, "内容不能为空");
            JsonObject n = null;
            for (JsonObject o : s.where("notes", "item_id", r.get("item_id"))) if (str(o, "uid").equals(r.uid())) n = o;
            if (n == null) {
                n = new JsonObject();
                n.addProperty("id", s.newId());
                n.addProperty("uid", r.uid());
                n.addProperty("item_id", r.get("item_id"));
                n.add("praisers", new JsonArray());
                s.table("notes").add(n);
            }
            n.addProperty("content", r.get("content"));
            n.addProperty("source_type", r.get("source_type"));
            n.addProperty("source_id", r.get("source_id"));
            return null;
        }, "/Quiz_app/User/add_note");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            String uid = r.optUid();
            for (JsonObject n : s.where("notes", "item_id", r.get("item_id"))) if (!str(n, "uid").equals(uid)) out.add(note(r, n));
            return out;
        }, "/Quiz_app/User/note_list");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : s.where("notes", "uid", r.uid())) out.add(note(r, n));
            return out;
        }, "/Quiz_app/User/my_notes");
        s.route(r -> praise(r, true), "/app/User/praise", "/Ftk_app/User/praise");
        s.route(r -> praise(r, false), "/app/User/cancel_praise", "/Ftk_app/User/cancel_praise");
        // collections
        s.route(r -> {
            if (s.find("questions", "id", r.get("item_id")) == null) throw new Fail(-1, "题目不存在");
            if (favorite(r, r.get("item_id")) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("uid", r.uid());
                f.addProperty("item_id", r.get("item_id"));
                s.table("favorites").add(f);
            }
            return null;
        }, "/app/Item/collect");
        s.route(r -> {
            s.table("favorites").remove(favorite(r, r.get("item_id")));
            return null;
        }, "/app/Item/cancelCollect");
        s.route(r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JsonObject q : favorites(r)) counts.merge(str(q, "type"), 1, Integer::sum);
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("type", e.getKey());
                o.addProperty("name", str(s.find("types", "type_id", e.getKey()), "type_name"));
                o.addProperty("count", e.getValue());
                out.add(o);
            }
            return out;
        }, "/app/Item/collectTypes");
        s.route(r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject q : favorites(r)) if (r.get("type").isEmpty() || r.get("type").equals(str(q, "type"))) l.add(q);
            return Quiz.topics(r, l, null);
        }, "/app/Item/collectList");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rec : s.where("records", "uid", r.uid())) {
                if (!r.get("type").isEmpty() && !r.get("type").equals(str(rec, "kind"))) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "name", "score", "right_num", "num", "item_num", "status", "use_time", "product_id", "time"})
                    o.addProperty(f, str(rec, f));
                o.addProperty(str(rec, "kind").equals("paper") ? "paper_id" : "know_id", str(rec, "ref_id"));
                out.add(0, o);
            }
            return out;
        }, "/app/ModuleExercise/myRecords");
        s.route(r -> {
            List<JsonObject> qs = new ArrayList<>();
            for (JsonObject rec : s.where("records", "uid", r.uid()))
                if ((r.get("subject_id").isEmpty() || r.get("subject_id").equals(str(rec, "subject_id")))
                        && (r.get("source").isEmpty() || r.get("source").equals(str(rec, "kind"))))
                    for (Map.Entry<String, JsonElement> e : rec.getAsJsonObject("answers").entrySet()) {
                        JsonObject q = s.find("questions", "id", e.getKey());
                        if (!qs.contains(q)) qs.add(q);
                    }
            return Quiz.topics(r, Quiz.wrongOf(r, qs), null);
        }, "/app/ErrorProne/myWrong");
        s.route(r -> {
            if (r.get("content").trim().isEmpty()) throw new Fail(-1, "内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("uid", r.uid());
            c.addProperty("item_id", r.get("item_id"));
            c.addProperty("content", r.get("content"));
            s.table("corrections").add(c);
            return null;
        }, "/app/Item/correction");
        s.route(r -> {
            if (r.get("content").trim().isEmpty()) throw new Fail(-1, "内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("uid", r.optUid());
            c.addProperty("content", r.get("content"));
            c.addProperty("pic", r.get("pic"));
            s.table("feedback").add(c);
            return null;
        }, "/app/basic/feedback");
        s.route(r -> s.where("faqs", "type_id", r.get("type_id")), "/app/basic/questionAnswer");
        s.route(r -> {
            JsonObject v = s.db.getAsJsonObject("version").deepCopy();
            v.addProperty("url", r.url(str(v, "url")));
            return v;
        }, "/app/basic/newVersion");
    }

    static JsonObject note(Req r, JsonObject n) {
        StubServer s = r.server;
        JsonObject o = n.deepCopy();
        JsonObject u = s.find("users", "uid", str(n, "uid"));
        o.addProperty("username", str(u, "nickname"));
        o.addProperty("head_img_url", r.url(str(u, "head_img_url")));
        JsonArray praisers = n.getAsJsonArray("praisers");
        String uid = r.optUid();
        o.addProperty("praise_count", praisers.size());
        o.addProperty("is_praise", praisers.contains(new com.google.gson.JsonPrimitive(uid)) ? 1 : 0);
        JsonObject q = s.find("questions", "id", str(n, "item_id"));
        o.addProperty("source", q == null ? "" : str(s.find("chapters", "id", str(q, "chapter_id")), "title"));
        o.remove("praisers");
        return o;
    }

    static Object praise(Req r, boolean on) {
        JsonObject n = r.server.find("notes", "id", r.get("note_id"));
        if (n == null) throw new Fail(-1, "笔记不存在");
        com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(r.uid());
        JsonArray p = n.getAsJsonArray("praisers");
        if (on == p.contains(me)) throw new Fail(-1, on ? "已经点过赞了" : "还没有点赞");
        if (on) p.add(me);
        else p.remove(me);
        return null;
    }

    static JsonObject favorite(Req r, String itemId) {
        for (JsonObject f : r.server.where("favorites", "item_id", itemId)) if (str(f, "uid").equals(r.uid())) return f;
        return null;
    }

    static List<JsonObject> favorites(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject f : r.server.where("favorites", "uid", r.uid())) l.add(r.server.find("questions", "id", str(f, "item_id")));
        return l;
    }
}
