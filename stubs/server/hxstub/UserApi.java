/*
 * Part of the stand-in API server (see StubServer): SMS codes and login. The SMS gateway is a
 * stand-in too: it writes each code to the server's log, where the user reads it.
 */
package hxstub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

public class UserApi implements Api {
    static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/appsms.php", this::appsms);
        routes.put("/json/open/userlogin.php", this::userlogin);
    }

    /** Sends a fresh code to the mobile; the newest code is the one that counts. */
    Object appsms(Req req) {
        String mobile = req.p("mobile");
        if (!mobile.matches("1\\d{10}"))
            return Api.fail("1", "手机号码格式不正确");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject row = req.db.find("smscodes", "mobile", mobile);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("mobile", mobile);
            req.db.table("smscodes").add(row);
        }
        row.addProperty("code", code);
        StubServer.log("SMS to " + mobile + ": 验证码 " + code);
        return Api.ok("验证码已发送");
    }

    /** Logs in with the mobile's code, making the user on first login. */
    Object userlogin(Req req) {
        return login(req, req.p("mobile"));
    }

    /** Checks and uses up the code sent to the mobile; null when it matches. */
    static JsonObject useCode(Req req, String mobile) {
        JsonObject row = req.db.find("smscodes", "mobile", mobile);
        if (row == null || req.p("smscode").isEmpty() || !Db.s(row, "code").equals(req.p("smscode")))
            return Api.fail("1", "验证码错误");
        req.db.table("smscodes").remove(row);
        return null;
    }

    static JsonObject login(Req req, String mobile) {
        JsonObject error = useCode(req, mobile);
        if (error != null)
            return error;
        JsonObject user = req.db.find("users", "mobile", mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("mobile", mobile);
            user.addProperty("username", "用户" + mobile.substring(7));
            user.addProperty("xingming", "");
            user.addProperty("thumb", "");
            req.db.insert("users", "userid", user);
        }
        user.addProperty("authid", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("ssoid", "sso" + Db.s(user, "userid"));
        JsonObject out = user.deepCopy();
        out.addProperty("status", "0");
        out.addProperty("msg", "登录成功");
        return out;
    }
}
