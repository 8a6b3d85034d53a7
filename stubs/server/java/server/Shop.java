// Server stand-in: exams, question banks (products), banners, the user's banks, search, orders
// and payment data. Nothing here pays: only a test's own call (StubServer.markPaid) does.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.StubServer.Fail;
import server.StubServer.Req;

import static server.Quiz.str;

class Shop {
    static void register(StubServer s) {
        s.route(r -> {
            JsonArray out = new JsonArray();
            if (!r.optUid().isEmpty()) {
                JsonObject mine = new JsonObject();
                mine.addProperty("name", "已购买题库");
                JsonArray exams = new JsonArray();
                for (JsonObject p : boughtProducts(r)) {
                    JsonObject e = exam(s, str(p, "exam_id"));
                    if (!exams.contains(e)) exams.add(e);
                }
                mine.add("exam", exams);
                out.add(mine);
            }
            for (JsonElement c : s.table("categories")) out.add(withUrl(r, c.getAsJsonObject(), "icon"));
            return out;
        }, "/app/basic/get_exam");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : s.where("products", "exam_id", r.get("exam_id"))) out.add(product(r, p));
            return out;
        }, "/app/basic/userProductList");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : s.where("banners", "exam_id", r.get("exam_id"))) out.add(withUrl(r, b, "savepath"));
            return out;
        }, "/app/Basic/shoppingCentreBanners");
        s.route(r -> examSubjects(r, true, false), "/app/Assess/examSubjects");
        s.route(r -> examSubjects(r, true, true), "/app/FreePaper/getFreePaperIndex");
        s.route(r -> examSubjects(r, false, false), "/Ftk_app/Assess/examSubjects");
        s.route(r -> subjects(r, s.find("products", "id", r.get("id"))), "/Ftk_app/ModuleExercise/subjectList");
        s.route(r -> {
            JsonObject info = new JsonObject();
            JsonArray list = new JsonArray();
            int total = 0, correct = 0;
            for (JsonObject p : boughtProducts(r)) {
                JsonObject o = new JsonObject();
                List<JsonObject> qs = Quiz.questionsOfProduct(s, str(p, "id"));
                int right = Quiz.lastAnswerIs(r, qs, true).size();
                o.addProperty("id", str(p, "id"));
                o.addProperty("name", str(p, "name"));
                o.addProperty("exam_id", str(p, "exam_id"));
                o.addProperty("item_num", qs.size());
                o.addProperty("correct_num", right);
                o.addProperty("validity", str(purchase(r, str(p, "id")), "validity"));
                total += qs.size();
                correct += right;
                list.add(o);
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("total_item_num", total);
            totals.addProperty("total_correct_num", correct);
            info.add("info", totals);
            info.add("list", list);
            return info;
        }, "/app/basic/myQuestionBank");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement c : s.table("categories"))
                for (JsonElement e : c.getAsJsonObject().getAsJsonArray("exam")) {
                    JsonArray hits = new JsonArray();
                    for (JsonObject p : s.where("products", "exam_id", str(e.getAsJsonObject(), "id")))
                        if (!r.get("keyword").isEmpty() && str(p, "name").contains(r.get("keyword"))) hits.add(product(r, p));
                    if (hits.size() == 0) continue;
                    JsonObject b = new JsonObject();
                    b.addProperty("name", str(e.getAsJsonObject(), "name"));
                    b.add("list", hits);
                    out.add(b);
                }
            return out;
        }, "/app/basic/search");
        // orders
        s.route(r -> {
            JsonObject p = s.find("products", "id", r.get("product_id"));
            if (p == null) throw new Fail(-1, "题库不存在");
            if (bought(r, str(p, "id"))) throw new Fail(-1, "您已购买该题库");
            JsonObject o = new JsonObject();
            o.addProperty("orderid", "D" + System.currentTimeMillis() % 100000000 + s.newId());
            o.addProperty("uid", r.uid());
            o.addProperty("state", "0");
            o.addProperty("actual_price", str(p, "price"));
            o.addProperty("create_time", java.time.LocalDate.now().toString());
            JsonArray pro = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("product_id", str(p, "id"));
            item.addProperty("proname", str(p, "name"));
            item.addProperty("price", str(p, "price"));
            pro.add(item);
            o.add("pro", pro);
            s.table("orders").add(o);
            return o;
        }, "/app/Order/createOrder");
        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : s.where("orders", "uid", r.uid()))
                if (r.get("state").isEmpty() || r.get("state").equals(str(o, "state"))) out.add(o);
            return out;
        }, "/app/Order/orderList");
        s.route(r -> {
            for (String id : r.get("order_id").split(",")) {
                JsonObject o = order(r, id);
                if (!"0".equals(str(o, "state"))) throw new Fail(-1, "已支付的订单不能删除");
                s.table("orders").remove(o);
            }
            return true;
        }, "/app/Order/delOrder");
        s.route(r -> {
            JsonObject o = order(r, r.get("order_id"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("pro")) {
                JsonObject d = new JsonObject();
                JsonObject pr = s.find("products", "id", str(e.getAsJsonObject(), "product_id"));
                List<JsonObject> qs = Quiz.questionsOfProduct(s, str(pr, "id"));
                d.addProperty("proname", str(pr, "name"));
                d.addProperty("itemtotal", String.valueOf(qs.size()));
                d.addProperty("price", str(pr, "price"));
                d.addProperty("state", "1".equals(str(o, "state")) ? "2" : "1");
                d.addProperty("enddate", str(purchase(r, str(pr, "id")), "validity"));
                out.add(d);
            }
            return out;
        }, "/app/Order/orderDetail");
        s.route(r -> {
            JsonObject o = order(r, r.get("order_id"));
            JsonObject w = new JsonObject();
            w.addProperty("appid", "wx_stand_in");
            w.addProperty("partnerid", "1900000000");
            w.addProperty("prepayid", "wx" + str(o, "orderid"));
            w.addProperty("packageValue", "Sign=WXPay");
            w.addProperty("noncestr", s.newToken());
            w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            w.addProperty("sign", StubServer.sign(java.util.Collections.singletonMap("prepayid", str(w, "prepayid"))));
            return w;
        }, "/app/Order/wxPay");
        s.route(r -> "http://" + r.host + "/static/pay.html?order_id=" + order(r, r.get("order_id")).get("orderid").getAsString(), "/app/Order/h5Pay");
    }

    static JsonObject order(Req r, String id) {
        JsonObject o = r.server.find("orders", "orderid", id);
        if (o == null || !str(o, "uid").equals(r.uid())) throw new Fail(-1, "订单不存在");
        return o;
    }

    static JsonObject exam(StubServer s, String id) {
        for (JsonElement c : s.table("categories"))
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("exam"))
                if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A copy of the row whose file path is answered as a URL on this server (Req.url). */
    static JsonObject withUrl(Req r, JsonObject o, String field) {
        JsonObject c = o.deepCopy();
        if (o.has(field)) c.addProperty(field, r.url(str(o, field)));
        return c;
    }

    /** QuestionBankResult: the product with its question count and whether the user has it. */
    static JsonObject product(Req r, JsonObject p) {
        JsonObject o = p.deepCopy();
        int n = 0;
        JsonArray subs = new JsonArray();
        for (JsonObject sub : r.server.where("subjects", "product_id", str(p, "id"))) {
            n += Quiz.questionsOfSubject(r.server, str(sub, "id")).size();
            subs.add(str(sub, "name"));
        }
        o.addProperty("itemtotal", String.valueOf(n));
        o.addProperty("papertotal", String.valueOf(r.server.where("papers", "product_id", str(p, "id")).size()));
        o.addProperty("hasProduct", bought(r, str(p, "id")) ? "1" : "0");
        o.add("subjects", subs);
        return o;
    }

    static JsonArray subjects(Req r, JsonObject product) {
        JsonArray a = new JsonArray();
        boolean bought = bought(r, str(product, "id"));
        for (JsonObject sub : r.server.where("subjects", "product_id", str(product, "id"))) {
            JsonObject o = sub.deepCopy();
            o.addProperty("exam_id", str(product, "exam_id"));
            o.addProperty("purchased", bought ? "1" : "0");
            JsonArray sources = new JsonArray();
            for (String[] k : new String[][]{{"lianxi", "章节练习"}, {"paper", "模拟试卷"}}) {
                JsonObject src = new JsonObject();
                src.addProperty("id", k[0]);
                src.addProperty("name", k[1]);
                sources.add(src);
            }
            o.add("source_type", sources);
            a.add(o);
        }
        return a;
    }

    /** Exams with their subjects (only the bought ones when boughtOnly), with the question types. */
    static List<JsonObject> examSubjects(Req r, boolean boughtOnly, boolean withTypes) {
        StubServer s = r.server;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : s.table("categories"))
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("exam")) {
                JsonObject exam = e.getAsJsonObject();
                JsonArray subs = new JsonArray();
                for (JsonObject p : s.where("products", "exam_id", str(exam, "id"))) {
                    if (boughtOnly && !bought(r, str(p, "id"))) continue;
                    for (JsonElement sub : subjects(r, p)) {
                        if (withTypes) {
                            JsonArray types = new JsonArray();
                            List<JsonObject> qs = Quiz.questionsOfSubject(s, str(sub.getAsJsonObject(), "id"));
                            for (JsonElement t : s.table("types"))
                                for (JsonObject q : qs)
                                    if (str(q, "type").equals(str(t.getAsJsonObject(), "type_id")) && !types.contains(t)) types.add(t);
                            sub.getAsJsonObject().add("type", types);
                        }
                        subs.add(sub);
                    }
                }
                if (subs.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", str(exam, "id"));
                o.addProperty("name", str(exam, "name"));
                o.add("subjects", subs);
                out.add(o);
            }
        return out;
    }

    static JsonObject purchase(Req r, String productId) {
        String uid = r.optUid();
        if (uid.isEmpty()) return null;
        for (JsonObject p : r.server.where("purchases", "uid", uid))
            if (str(p, "product_id").equals(productId)) return p;
        return null;
    }

    static boolean bought(Req r, String productId) {
        JsonObject p = purchase(r, productId);
        return p != null && str(p, "validity").compareTo(java.time.LocalDate.now().toString()) > 0;
    }

    static List<JsonObject> boughtProducts(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement p : r.server.table("products"))
            if (bought(r, str(p.getAsJsonObject(), "id"))) l.add(p.getAsJsonObject());
        return l;
    }
}
