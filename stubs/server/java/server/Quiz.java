// Server stand-in: questions, answers and their statistics, practice records, chapters, papers,
// burning, wrong and high-frequency-wrong questions, assessments and free papers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer.Fail;
import server.StubServer.Req;

class Quiz {
    static void register(StubServer s) {
        s.route(r -> chapterTree(r, r.get("subject_id")), "/app/ModuleExercise/moduleList");
        s.route(r -> {
            r.user();
            JsonObject ch = s.find("chapters", "id", r.get("id"));
            if (!"1".equals(str(ch, "is_free"))) mustOwn(r, str(ch, "subject_id"));
            // a record id continues (or, finished, shows) that record; without one a new record starts
            JsonObject rec = s.find("records", "id", r.get("record_id"));
            if (rec == null || !str(rec, "uid").equals(r.uid())) rec = newRecord(r, "lianxi", ch.get("id").getAsString(), str(ch, "title"), str(ch, "subject_id"));
            return parent(r, rec, questionsOfChapter(s, ch.get("id").getAsString()));
        }, "/app/ModuleExercise/moduleItems");
        s.route(r -> submit(r, s.find("records", "id", r.get("record_id"))), "/app/ModuleExercise/submitModuleRecord");
        s.route(r -> {
            JsonObject rec = s.find("records", "id", r.get("id"));
            if (rec == null || !rec.get("uid").getAsString().equals(r.uid())) throw new Fail(-1, "记录不存在");
            s.table("records").remove(rec);
            return null;
        }, "/app/ModuleExercise/removeMyItemRecords");
        // papers
        s.route(r -> papers(r, "subject_id", r.get("id"), "3", "", 1), "/app_api/Discover/allInPapers");
        s.route(r -> papers(r, "product_id", r.get("id"), r.get("type"), r.get("subject_id"), r.getInt("pageIndex", 1)), "/app_api/Discover/paperList");
        s.route(r -> paper(r, s.find("papers", "id", r.get("id"))), "/Ftk_app/Discover/paperIntroduce");
        s.route(r -> {
            JsonObject p = s.find("papers", "id", r.get("id"));
            if (p == null) throw new Fail(-1, "试卷不存在");
            if (!"1".equals(str(p, "is_free"))) mustOwn(r, str(p, "subject_id"));
            JsonObject rec = newRecord(r, "paper", str(p, "id"), str(p, "name"), str(p, "subject_id"));
            return parent(r, rec, items(s, p));
        }, "/Ftk_app/Discover/paperDetails");
        s.route(r -> {
            JsonObject rec = s.find("records", "id", r.get("id"));
            return topics(r, items(s, s.find("papers", "id", str(rec, "ref_id"))), rec);
        }, "/app_api/Discover/recordItems");
        s.route(r -> {
            JsonObject rec = null;
            for (JsonObject o : s.where("records", "ref_id", r.get("id")))
                if (str(o, "kind").equals("paper") && str(o, "uid").equals(r.uid()) && !"1".equals(str(o, "status"))) rec = o;
            JsonObject p = s.find("papers", "id", r.get("id"));
            if (rec == null) rec = newRecord(r, "paper", r.get("id"), str(p, "name"), str(p, "subject_id"));
            return submit(r, rec);
        }, "/app_api/Discover/submitPaperRecord");
        // burning
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : Shop.boughtProducts(r))
                if (str(p, "exam_id").equals(r.get("exam_id"))) {
                    JsonObject b = new JsonObject();
                    b.addProperty("id", str(p, "id"));
                    b.addProperty("name", str(p, "name"));
                    JsonArray subs = new JsonArray();
                    for (JsonObject sub : s.where("subjects", "product_id", str(p, "id"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("subjectid", str(sub, "id"));
                        o.addProperty("subjectname", str(sub, "name"));
                        o.addProperty("item_count", unburned(r, str(sub, "id")).size());
                        subs.add(o);
                    }
                    b.add("subject", subs);
                    out.add(b);
                }
            return out;
        }, "/app/Burn/getUserBurn");
        s.route(r -> topics(r, unburned(mustOwn(r, r.get("subject_id")), r.get("subject_id")), null), "/app/Burn/startBurn");
        s.route(r -> {
            for (JsonObject a : answers(r)) {
                JsonObject b = new JsonObject();
                b.addProperty("uid", r.uid());
                b.addProperty("item_id", str(a, "item_id"));
                s.table("burned").add(b);
            }
            return null;
        }, "/app/Burn/submitBurn");
        s.route(r -> {
            List<JsonObject> burned = new ArrayList<>();
            for (JsonObject q : questionsOfSubject(s, r.get("subject_id")))
                if (isBurned(r, str(q, "id"))) burned.add(q);
            int page = r.getInt("page", 1), limit = r.getInt("limit", 10);
            return topics(r, burned.subList(Math.min(burned.size(), (page - 1) * limit), Math.min(burned.size(), page * limit)), null);
        }, "/app/Burn/getBurnItem");
        s.route(r -> {
            answers(r);
            return null;
        }, "/app/Burn/submitMyWrong", "/app/ErrorProne/submit");
        // high-frequency wrong questions: those any user has answered wrong
        s.route(r -> chapters(r, r.get("id"), "0"), "/app/ErrorProne/index");
        s.route(r -> {
            JsonObject ch = s.find("chapters", "id", r.get("id"));
            if (!"1".equals(str(ch, "is_free"))) mustOwn(r, str(ch, "subject_id"));
            List<JsonObject> l = new ArrayList<>();
            Map<String, Integer> wrong = new HashMap<>();
            for (JsonObject q : questionsOfChapter(s, r.get("id"))) {
                int n = wrongCount(s, str(q, "id"));
                if (n > 0) {
                    l.add(q);
                    wrong.put(str(q, "id"), n);
                }
            }
            l.sort((a, b) -> wrong.get(str(b, "id")) - wrong.get(str(a, "id")));
            return topics(r, l, null);
        }, "/app/ErrorProne/items");
        // assessment and free papers
        s.route(r -> {
            JsonObject sub = s.find("subjects", "id", mustOwn(r, r.get("id")).get("id"));
            JsonObject rec = newRecord(r, "assess", str(sub, "id"), str(sub, "name") + "阶段测评", str(sub, "id"));
            return parent(r, rec, questionsOfSubject(s, str(sub, "id")));
        }, "/app/Assess/getStageAccessPaper");
        s.route(r -> submit(r, s.find("records", "id", r.get("record_id"))), "/app/Assess/submitStageAccessPaper", "/app/FreePaper/submitFreePaper");
        s.route(r -> {
            JsonObject sub = s.find("subjects", "id", mustOwn(r, r.get("subject_id")).get("subject_id"));
            List<String> types = Arrays.asList(r.get("type").split(","));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject q : questionsOfSubject(s, str(sub, "id"))) if (types.contains(str(q, "type"))) l.add(q);
            JsonObject rec = newRecord(r, "free", str(sub, "id"), str(sub, "name") + "自由组卷", str(sub, "id"));
            JsonArray out = topics(r, l, rec);
            for (JsonElement e : out) e.getAsJsonObject().addProperty("record_id", str(rec, "id"));
            return out;
        }, "/app/FreePaper/getFreePaperItem");
        s.route(r -> topic(r, s.find("questions", "id", r.get("id")), null), "/app/Item/view");
    }

    static String str(JsonObject o, String f) {
        return o == null || !o.has(f) || o.get(f).isJsonNull() ? "" : o.get(f).getAsString();
    }

    /** Refuses a user who has not bought the subject's bank. */
    static Req mustOwn(Req r, String subjectId) {
        r.user();
        if (!Shop.bought(r, productOfSubject(r.server, subjectId))) throw new Fail(-1, "请先购买题库！");
        return r;
    }

    static String productOfSubject(StubServer s, String subjectId) {
        return str(s.find("subjects", "id", subjectId), "product_id");
    }

    static List<JsonObject> questionsOfChapter(StubServer s, String chapterId) {
        List<JsonObject> l = new ArrayList<>(s.where("questions", "chapter_id", chapterId));
        for (JsonObject c : s.where("chapters", "pid", chapterId)) l.addAll(questionsOfChapter(s, str(c, "id")));
        return l;
    }

    static List<JsonObject> questionsOfProduct(StubServer s, String productId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sub : s.where("subjects", "product_id", productId)) l.addAll(questionsOfSubject(s, str(sub, "id")));
        return l;
    }

    static List<JsonObject> questionsOfSubject(StubServer s, String subjectId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : s.where("chapters", "subject_id", subjectId)) l.addAll(s.where("questions", "chapter_id", str(c, "id")));
        return l;
    }

    /** The question as the app's TopicBean, with the user's answer and everybody's statistics. */
    static JsonObject topic(Req r, JsonObject q, JsonObject rec) {
        StubServer s = r.server;
        JsonObject t = q.deepCopy();
        JsonObject ch = s.find("chapters", "id", str(q, "chapter_id"));
        t.addProperty("subject_Id", str(ch, "subject_id"));
        t.addProperty("know_id", str(ch, "id"));
        t.addProperty("know_name", str(ch, "title"));
        if (t.has("audio_address")) t.addProperty("audio_address", r.url(str(q, "audio_address")));
        if (rec != null) t.addProperty("u_answer", str(rec.getAsJsonObject("answers"), str(q, "id")));
        String uid = r.optUid();
        for (JsonObject f : s.where("favorites", "item_id", str(q, "id")))
            if (str(f, "uid").equals(uid)) t.addProperty("favorites", 1);
        int done = 0, right = 0;
        Map<String, Integer> wrongPicks = new HashMap<>();
        for (JsonObject a : s.where("answers", "item_id", str(q, "id"))) {
            done++;
            if (a.get("right").getAsBoolean()) right++;
            else for (String id : str(a, "answer").split(",")) if (!id.isEmpty()) wrongPicks.merge(id, 1, Integer::sum);
        }
        t.addProperty("done_count", done);
        t.addProperty("right_count", right);
        t.addProperty("right_rate", (done == 0 ? 0 : Math.round(right * 100f / done)) + "%");
        JsonArray fallible = new JsonArray();
        int max = wrongPicks.values().stream().max(Integer::compare).orElse(0);
        if (!"5".equals(str(q, "type")))
            for (Map.Entry<String, Integer> e : wrongPicks.entrySet()) if (e.getValue() == max) fallible.add(e.getKey());
        t.add("fallible", fallible);
        t.remove("chapter_id");
        return t;
    }

    static JsonArray topics(Req r, List<JsonObject> qs, JsonObject rec) {
        JsonArray a = new JsonArray();
        for (JsonObject q : qs) a.add(topic(r, q, rec));
        return a;
    }

    /** TopicParentBean: the record the answers go to, and the questions. */
    static JsonObject parent(Req r, JsonObject rec, List<JsonObject> qs) {
        JsonObject p = new JsonObject();
        JsonObject info = new JsonObject();
        double max = 0;
        for (JsonObject q : qs) max += Double.parseDouble(str(q, "score"));
        info.addProperty("record_id", str(rec, "id"));
        info.addProperty("id", str(rec, "ref_id"));
        info.addProperty("name", str(rec, "name"));
        info.addProperty("time", "assess".equals(str(rec, "kind")) ? 30 : 0);
        info.addProperty("max_score", max);
        rec.addProperty("item_num", qs.size());
        p.add("record", info);
        p.add("list", topics(r, qs, rec));
        p.addProperty("today", "");
        return p;
    }

    static JsonObject newRecord(Req r, String kind, String refId, String name, String subjectId) {
        JsonObject rec = new JsonObject();
        rec.addProperty("id", r.server.newId());
        rec.addProperty("uid", r.uid());
        rec.addProperty("kind", kind);
        rec.addProperty("ref_id", refId);
        rec.addProperty("name", name);
        rec.addProperty("subject_id", subjectId);
        rec.addProperty("product_id", productOfSubject(r.server, subjectId));
        rec.addProperty("status", "0");
        rec.addProperty("use_time", 0);
        rec.addProperty("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        rec.add("answers", new JsonObject());
        rec.add("scores", new JsonObject());
        r.server.table("records").add(rec);
        return rec;
    }

    /** Records the submitted answers into the record and returns its totals. */
    static JsonObject submit(Req r, JsonObject rec) {
        if (rec == null || !str(rec, "uid").equals(r.uid())) throw new Fail(-1, "记录不存在");
        for (JsonObject a : answers(r)) {
            rec.getAsJsonObject("answers").addProperty(str(a, "item_id"), str(a, "answer"));
            rec.getAsJsonObject("scores").addProperty(str(a, "item_id"), a.get("got").getAsDouble());
        }
        int right = 0;
        double score = 0;
        for (Map.Entry<String, JsonElement> e : rec.getAsJsonObject("scores").entrySet()) {
            score += e.getValue().getAsDouble();
            if (e.getValue().getAsDouble() > 0) right++;
        }
        rec.addProperty("num", rec.getAsJsonObject("answers").size());
        rec.addProperty("right_num", right);
        rec.addProperty("score", score);
        rec.addProperty("use_time", rec.get("use_time").getAsInt() + r.getInt("use_time", 0));
        if (!r.get("status").isEmpty()) rec.addProperty("status", r.get("status"));
        return rec;
    }

    /**
     * Reads the submitted "list", grades each answer (choices against the key, essays by the
     * score the user gave), stores it for the statistics and returns it with "got" = its score.
     */
    static List<JsonObject> answers(Req r) {
        StubServer s = r.server;
        List<JsonObject> out = new ArrayList<>();
        if (r.get("list").isEmpty()) return out;
        for (JsonElement e : new JsonParser().parse(r.get("list")).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = s.find("questions", "id", str(a, "item_id"));
            if (q == null || str(a, "answer").isEmpty()) continue;
            boolean right;
            double got;
            if ("5".equals(str(q, "type"))) {
                got = a.has("score") ? Double.parseDouble(str(a, "score")) : 0;
                right = got > 0 || "1".equals(str(a, "correct")) || "1".equals(str(a, "is_right")) || "1".equals(str(a, "status"));
                got = Math.min(got, Double.parseDouble(str(q, "score")));
            } else {
                right = set(str(a, "answer")).equals(set(str(q, "answer")));
                got = right ? Double.parseDouble(str(q, "score")) : 0;
            }
            JsonObject row = new JsonObject();
            row.addProperty("uid", r.uid());
            row.addProperty("item_id", str(q, "id"));
            row.addProperty("answer", str(a, "answer"));
            row.addProperty("right", right);
            s.table("answers").add(row);
            a.addProperty("got", got);
            out.add(a);
        }
        return out;
    }

    static Set<String> set(String ids) {
        Set<String> set = new HashSet<>(Arrays.asList(ids.split(",")));
        set.remove("");
        return set;
    }

    static int wrongCount(StubServer s, String itemId) {
        int n = 0;
        for (JsonObject a : s.where("answers", "item_id", itemId)) if (!a.get("right").getAsBoolean()) n++;
        return n;
    }

    /** The user's wrong questions: those whose latest answer by the user is wrong. */
    static List<JsonObject> wrongOf(Req r, List<JsonObject> qs) {
        return lastAnswerIs(r, qs, false);
    }

    /** The questions whose latest answer by the user is right, or wrong; unanswered ones are neither. */
    static List<JsonObject> lastAnswerIs(Req r, List<JsonObject> qs, boolean right) {
        Map<String, Boolean> last = new HashMap<>();
        for (JsonObject a : r.server.where("answers", "uid", r.uid())) last.put(str(a, "item_id"), a.get("right").getAsBoolean());
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : qs) if (Boolean.valueOf(right).equals(last.get(str(q, "id")))) l.add(q);
        return l;
    }

    static boolean isBurned(Req r, String itemId) {
        for (JsonObject b : r.server.where("burned", "item_id", itemId)) if (str(b, "uid").equals(r.uid())) return true;
        return false;
    }

    static List<JsonObject> unburned(Req r, String subjectId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : questionsOfSubject(r.server, subjectId)) if (!isBurned(r, str(q, "id"))) l.add(q);
        return l;
    }

    /** ChapterPracticeBean: the tree with the user's progress, and the last record. */
    static JsonObject chapterTree(Req r, String subjectId) {
        StubServer s = r.server;
        JsonObject out = new JsonObject();
        JsonObject last = null;
        for (JsonObject rec : s.where("records", "uid", r.uid()))
            if (str(rec, "kind").equals("lianxi") && str(rec, "subject_id").equals(subjectId)) last = rec;
        out.add("list", chapters(r, subjectId, "0"));
        if (last != null) {
            JsonObject l = new JsonObject();
            l.addProperty("id", str(last, "id"));
            l.addProperty("know_id", str(last, "ref_id"));
            l.addProperty("lx_name", str(last, "name"));
            l.addProperty("status", str(last, "status"));
            out.add("last", l);
        }
        return out;
    }

    static JsonArray chapters(Req r, String subjectId, String pid) {
        StubServer s = r.server;
        JsonArray a = new JsonArray();
        for (JsonObject c : s.where("chapters", "pid", pid)) {
            if (!str(c, "subject_id").equals(subjectId)) continue;
            String id = str(c, "id");
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("pid", pid);
            o.addProperty("title", str(c, "title"));
            o.addProperty("is_free", str(c, "is_free"));
            List<JsonObject> qs = questionsOfChapter(s, id);
            o.addProperty("item_num", String.valueOf(qs.size()));
            JsonObject rec = null;
            for (JsonObject x : s.where("records", "ref_id", id)) if (str(x, "uid").equals(r.uid())) rec = x;
            o.addProperty("record_id", rec == null ? 0 : Integer.parseInt(str(rec, "id")));
            o.addProperty("status", rec == null ? 1 : Integer.parseInt(str(rec, "status")));
            o.addProperty("count", rec == null ? 0 : rec.getAsJsonObject("answers").size());
            int prone = 0;
            for (JsonObject q : qs) if (wrongCount(s, str(q, "id")) > 0) prone++;
            o.addProperty("error_prone", prone);
            JsonArray child = chapters(r, subjectId, id);
            o.addProperty("childnum", String.valueOf(child.size()));
            o.add("child", child);
            a.add(o);
        }
        return a;
    }

    static List<JsonObject> items(StubServer s, JsonObject paper) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : paper.getAsJsonArray("items")) l.add(s.find("questions", "id", id.getAsString()));
        return l;
    }

    /** PaperBean: the paper with its total score, how many took it, and its parts by type. */
    static JsonObject paper(Req r, JsonObject p) {
        StubServer s = r.server;
        if (p == null) throw new Fail(-1, "试卷不存在");
        JsonObject o = p.deepCopy();
        o.remove("items");
        double score = 0;
        Map<String, int[]> parts = new java.util.LinkedHashMap<>();
        for (JsonObject q : items(s, p)) {
            score += Double.parseDouble(str(q, "score"));
            int[] c = parts.computeIfAbsent(str(q, "type"), k -> new int[2]);
            c[0]++;
            c[1] += (int) Double.parseDouble(str(q, "score"));
        }
        o.addProperty("score", String.valueOf((int) score));
        Set<String> users = new HashSet<>();
        for (JsonObject rec : s.where("records", "ref_id", str(p, "id"))) users.add(str(rec, "uid"));
        o.addProperty("user_num", String.valueOf(Integer.parseInt(str(p, "user_num")) + users.size()));
        JsonArray children = new JsonArray();
        for (Map.Entry<String, int[]> e : parts.entrySet()) {
            JsonObject c = new JsonObject();
            c.addProperty("itemType", str(s.find("types", "type_id", e.getKey()), "type_name"));
            c.addProperty("itemIntroduce", "共" + e.getValue()[0] + "题，共" + e.getValue()[1] + "分");
            c.addProperty("total", String.valueOf(e.getValue()[0]));
            children.add(c);
        }
        o.add("children", children);
        return o;
    }

    static List<JsonObject> papers(Req r, String field, String value, String type, String subjectId, int page) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : r.server.where("papers", field, value))
            if ((type.isEmpty() || type.equals(str(p, "type"))) && (subjectId.isEmpty() || subjectId.equals(str(p, "subject_id")))) l.add(paper(r, p));
        return l.subList(Math.min(l.size(), (page - 1) * 10), Math.min(l.size(), page * 10));
    }
}
