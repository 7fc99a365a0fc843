/*
 * Part of the stand-in API server (see StubServer): the account: ziliao.php, editziliao.php, yaoqing.php, replacephone.php, more.php, jifen.php.
 * The profile lives on the users rows; points are the rows of the table "jifen" ({userid, jifen}) that sign-ins raise.
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AccountApi implements Api {
    /** The profile fields ziliao.php returns, as stored on the user's row. */
    static final String[] PROFILE = {"thumb", "xingming", "sex", "shenfen", "province", "city", "area", "address", "mobile",
            "biyeyuanxiao", "kaishixizheng", "qimenglaoshi", "shicong", "jiaoxuelinian", "y_code", "quhao", "weixinhao",
            "age", "cover"};
    /** The fields editziliao.php edits as they are sent ("diqu" is split into province, city and area). */
    static final List<String> TEXTS = Arrays.asList("xingming", "address", "biyeyuanxiao", "kaishixizheng", "qimenglaoshi",
            "shicong", "jiaoxuelinian");
    static final List<String> SEXES = Arrays.asList("男", "女");
    static final List<String> IDENTITIES = Arrays.asList("老师", "学生", "商家");
    static final int PAGE = 5;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/ziliao.php", this::ziliao);
        routes.put("/json/open/editziliao.php", this::editziliao);
        routes.put("/json/open/yaoqing.php", this::yaoqing);
        routes.put("/json/open/replacephone.php", this::replacephone);
        routes.put("/json/open/more.php", this::more);
        routes.put("/json/open/jifen.php", this::jifen);
    }

    static JsonObject noUser() {
        return Api.fail("1", "请先登录");
    }

    Object ziliao(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject out = Api.ok("获取成功");
        for (String f : PROFILE)
            out.addProperty(f, Db.s(user, f));
        return out;
    }

    Object editziliao(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        String type = req.p("type");
        String content = req.p("content").trim();
        if (content.isEmpty())
            return Api.fail("1", "内容不能为空");
        if (TEXTS.contains(type) || type.equals("sex") && SEXES.contains(content)
                || type.equals("shenfen") && IDENTITIES.contains(content)) {
            user.addProperty(type, content);
        } else if (type.equals("diqu") && content.split("\\|", -1).length == 3) {
            String[] pca = content.split("\\|", -1);
            user.addProperty("province", pca[0]);
            user.addProperty("city", pca[1]);
            user.addProperty("area", pca[2]);
        } else {
            return Api.fail("1", "资料格式不正确");
        }
        return Api.ok("修改成功");
    }

    /** The invite code is the inviter's mobile; a user fills one in once. */
    Object yaoqing(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        if (!Db.s(user, "y_code").isEmpty())
            return Api.fail("1", "您已填写过邀请码");
        String code = req.p("y_code");
        JsonObject inviter = req.db.find("users", "mobile", code);
        if (!code.matches("\\d{11}") || inviter == null || inviter == user)
            return Api.fail("1", "邀请码无效");
        user.addProperty("y_code", code);
        user.addProperty("macid", req.p("macid"));
        return Api.ok("邀请码填写成功");
    }

    /** Moves the account to a new mobile, checked by the code that appsms.php sent there. */
    Object replacephone(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        String mobile = req.p("mobile");
        if (!mobile.matches("1\\d{10}"))
            return Api.fail("1", "手机号码格式不正确");
        if (req.db.find("users", "mobile", mobile) != null)
            return Api.fail("1", "该手机号已被使用");
        JsonObject error = UserApi.useCode(req, mobile);
        if (error != null)
            return error;
        user.addProperty("mobile", mobile);
        JsonObject out = user.deepCopy();
        out.addProperty("status", "0");
        out.addProperty("msg", "手机号更改成功");
        return out;
    }

    /** The More menu: the seeded actions, then log out. A bare array. */
    Object more(Req req) {
        JsonArray out = new JsonArray();
        if (req.user() == null)
            return out;
        for (JsonElement e : req.db.table("more_actions"))
            out.add(e.deepCopy());
        JsonObject logout = new JsonObject();
        logout.addProperty("title", "退出登录");
        logout.addProperty("type", "logout");
        logout.addProperty("url", "");
        out.add(logout);
        return out;
    }

    Object jifen(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        List<JsonObject> all = ranking(req.db);
        List<JsonObject> local = new ArrayList<>();
        for (JsonObject u : all)
            if (Db.s(u, "province").equals(Db.s(user, "province")) && Db.s(u, "city").equals(Db.s(user, "city")))
                local.add(u);
        String type = req.p("type");
        int page = type.equals("all") ? 1 : Math.max(1, parse(req.p("page")));
        JsonObject out = Api.ok("");
        if (type.equals("all")) {
            out.addProperty("jifen", String.valueOf(points(req.db, Db.s(user, "userid"))));
            out.addProperty("paiming_bendi", String.valueOf(local.indexOf(user) + 1));
            out.addProperty("paiming_quanguo", String.valueOf(all.indexOf(user) + 1));
            out.addProperty("guize", "http://api.example/json/open/html/jifen.html");
        }
        if (type.equals("all") || type.equals("bendi"))
            out.add("bendi", page(req.db, local, page));
        if (type.equals("all") || type.equals("quanguo"))
            out.add("quanguo", page(req.db, all, page));
        return out;
    }

    /** Every user, most points first. */
    static List<JsonObject> ranking(Db db) {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : db.table("users"))
            users.add(e.getAsJsonObject());
        users.sort((a, b) -> {
            int c = Integer.compare(points(db, Db.s(b, "userid")), points(db, Db.s(a, "userid")));
            return c != 0 ? c : Integer.compare(parse(Db.s(a, "userid")), parse(Db.s(b, "userid")));
        });
        return users;
    }

    static int points(Db db, String userid) {
        int sum = 0;
        for (JsonObject row : db.where("jifen", "userid", userid))
            sum += parse(Db.s(row, "jifen"));
        return sum;
    }

    static JsonArray page(Db db, List<JsonObject> users, int page) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(users.size(), page * PAGE); i++) {
            JsonObject u = users.get(i), row = new JsonObject();
            for (String f : new String[]{"userid", "thumb", "xingming", "province", "city"})
                row.addProperty(f, Db.s(u, f));
            row.addProperty("jifen", String.valueOf(points(db, Db.s(u, "userid"))));
            out.add(row);
        }
        return out;
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
