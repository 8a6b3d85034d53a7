// Server stand-in: the account endpoints (login, SMS codes, passwords, profile, logout).
package server;

import com.google.gson.JsonObject;

class Account {
    static void register(StubServer s) {
        s.route(r -> login(r, r.get("mobile"), r.get("password"), null), "/app/basic/login");
        s.route(r -> login(r, r.get("mobile"), null, r.get("code")), "/app/basic/codeLogin");
        s.route(r -> {
            String mobile = r.get("mobile");
            if (mobile.length() != 11) throw new StubServer.Fail(-1, "手机号格式不正确");
            String code = String.valueOf(1000 + s.random.nextInt(9000));
            s.outbox.add(new String[]{mobile, code});
            // No text message is sent. The code is only queued in outbox, where checkCode finds
            // it, and printed to standard output.
            System.out.println("[server] SMS to " + mobile + ": " + code);
            return null;
        }, "/app/basic/sendSms");
        s.route(r -> {
            JsonObject u = s.find("users", "mobile", r.get("mobile"));
            checkCode(r, r.get("mobile"), r.get("code"));
            if (u == null) throw new StubServer.Fail(-1, "该手机号未注册");
            if (r.get("password").length() < 4) throw new StubServer.Fail(-1, "密码长度不能少于4位");
            u.addProperty("password", r.get("password"));
            return null;
        }, "/app/basic/change_password");
        s.route(r -> {
            JsonObject u = r.user();
            if (r.params.containsKey("PassWord")) u.addProperty("password", r.get("PassWord"));
            if (r.params.containsKey("nickname")) u.addProperty("nickname", r.get("nickname"));
            if (r.params.containsKey("head_img_url")) u.addProperty("head_img_url", r.get("head_img_url"));
            // pic: a new avatar as Base64 JPEG, kept and answered as a URL on this server
            if (!r.get("pic").isEmpty()) {
                String path = "/static/avatar" + s.newId() + ".jpg";
                s.uploads.put(path, java.util.Base64.getDecoder().decode(r.get("pic")));
                u.addProperty("head_img_url", path);
            }
            JsonObject out = new JsonObject();
            out.addProperty("head_img_url", r.url(Quiz.str(u, "head_img_url")));
            return out;
        }, "/Ftk_app/User/modify_personal_data");
        s.route(r -> {
            r.user();
            s.sessions.remove(r.get("app_random_id"));
            return null;
        }, "/app/basic/logout");
    }

    /** The newest code sent to the phone must match; it is used up. */
    static void checkCode(StubServer.Req r, String mobile, String code) {
        synchronized (r.server.outbox) {
            for (int i = r.server.outbox.size() - 1; i >= 0; i--) {
                String[] sent = r.server.outbox.get(i);
                if (sent[0].equals(mobile)) {
                    if (!sent[1].equals(code)) break;
                    r.server.outbox.remove(i);
                    return;
                }
            }
        }
        throw new StubServer.Fail(-1, "验证码错误");
    }

    private static JsonObject login(StubServer.Req r, String mobile, String password, String code) {
        StubServer s = r.server;
        JsonObject u = s.find("users", "mobile", mobile);
        if (code != null) {
            checkCode(r, mobile, code);
            if (u == null) {
                // a first login by code registers the phone, with no password yet
                u = new JsonObject();
                u.addProperty("uid", s.newId());
                u.addProperty("mobile", mobile);
                u.addProperty("username", mobile);
                u.addProperty("nickname", "用户" + mobile.substring(7));
                u.addProperty("password", "");
                s.table("users").add(u);
            }
        } else if (u == null || password.isEmpty() || !password.equals(u.get("password").getAsString())) {
            throw new StubServer.Fail(-1, "手机号或密码错误");
        }
        int n = u.has("loginNum") ? u.get("loginNum").getAsInt() + 1 : 1;
        u.addProperty("loginNum", n);
        String token = s.newToken();
        s.sessions.put(token, u);
        JsonObject out = u.deepCopy();
        out.remove("password");
        out.addProperty("head_img_url", r.url(Quiz.str(u, "head_img_url")));
        out.addProperty("app_random_id", token);
        return out;
    }
}
