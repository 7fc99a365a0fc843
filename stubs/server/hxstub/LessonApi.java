/*
 * Part of the stand-in API server (see StubServer): lessons: baoming.php, kecheng.php, kecheng_manage.php, kecheng_setting.php, kecheng_save.php.
 * A teacher's lessons are rows of the table "lessons" (one per typeid, keyed by userid), in the
 * fields kecheng.php returns; typeid "0" is the group lesson every teacher keeps open.
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class LessonApi implements Api {

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/baoming.php", this::baoming);
        routes.put("/json/open/kecheng.php", this::kecheng);
        routes.put("/json/open/kecheng_manage.php", this::manage);
        routes.put("/json/open/kecheng_setting.php", this::setting);
        routes.put("/json/open/kecheng_save.php", this::save);
    }

    static final JsonObject EXPIRED = Api.fail("1", "登录过期，请重新登录");

    /** A teacher's lessons: typeid "0" first, then the others by typeid. */
    static List<JsonObject> lessons(Db db, String userid) {
        List<JsonObject> rows = db.where("lessons", "userid", userid);
        rows.sort((a, b) -> Integer.compare(Integer.parseInt(Db.s(a, "typeid")), Integer.parseInt(Db.s(b, "typeid"))));
        return rows;
    }

    static void setPrice(JsonObject lesson, String price) {
        lesson.addProperty("price", price);
        lesson.addProperty("danyuan", price + (Db.s(lesson, "typeid").equals("0") ? "元/人/4节" : "元/节"));
    }

    /** The enrolment form: the student, the teacher, the lesson and the choices of level and hours. */
    Object baoming(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return EXPIRED;
        JsonObject teacher = req.db.find("users", "userid", req.p("spaceid"));
        JsonObject lesson = req.db.find("lessons", "id", req.p("id"));
        if (teacher == null || lesson == null || !Db.s(lesson, "userid").equals(Db.s(teacher, "userid")))
            return Api.fail("1", "课程不存在");
        if (!Db.s(lesson, "status").equals("on"))
            return Api.fail("1", "该课程暂未开放报名");
        JsonObject out = Api.ok("");
        out.add("xuesheng", pick(user, "xingming", "sex", "province", "city", "age", "mobile"));
        out.add("laoshi", pick(teacher, "xingming", "sex", "province", "city", "jiaoxuelinian", "shicong"));
        out.add("kecheng", pick(lesson, "title", "price", "desc"));
        out.add("level", req.db.table("lesson_levels"));
        out.add("shichang", req.db.table("lesson_keshi"));
        return out;
    }

    static JsonObject pick(JsonObject row, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields)
            o.addProperty(f, Db.s(row, f));
        return o;
    }

    Object kecheng(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return EXPIRED;
        JsonArray list = new JsonArray();
        for (JsonObject row : lessons(req.db, Db.s(user, "userid")))
            list.add(row.deepCopy());
        JsonObject out = Api.ok("");
        out.add("list", list);
        return out;
    }

    /** Sets the one-to-one price (price1) and the durations of the lessons of typeid 1, 2 and 6. */
    Object manage(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return EXPIRED;
        List<JsonObject> rows = lessons(req.db, Db.s(user, "userid"));
        if (rows.isEmpty())
            return Api.fail("1", "您还没有开设课程");
        String price = req.p("price1");
        if (!price.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(price) <= 0)
            return Api.fail("1", "请填写正确的一对一课程价格");
        for (JsonObject row : rows) {
            String typeid = Db.s(row, "typeid");
            if (typeid.equals("1"))
                setPrice(row, price);
            String shichang = req.p("shichang" + typeid);
            if (!typeid.equals("0") && !shichang.isEmpty())
                row.addProperty("shichang", shichang);
        }
        return Api.ok("课程修改成功");
    }

    /** Ends the setup; prices, durations and switches are already kept as they were sent. */
    Object setting(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return EXPIRED;
        if (lessons(req.db, Db.s(user, "userid")).isEmpty())
            return Api.fail("1", "您还没有开设课程");
        return Api.ok("保存配置成功");
    }

    /** Switches one of the teacher's lessons on or off; the group lesson stays on. */
    Object save(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return EXPIRED;
        String status = req.p("status");
        if (!status.equals("on") && !status.equals("off"))
            return Api.fail("1", "课程状态错误");
        for (JsonObject row : lessons(req.db, Db.s(user, "userid"))) {
            if (!Db.s(row, "typeid").equals(req.p("typeid")))
                continue;
            if (Db.s(row, "typeid").equals("0"))
                return Api.fail("1", "该课程不能关闭");
            row.addProperty("status", status);
            return Api.ok(status.equals("on") ? "课程已开放" : "课程已关闭");
        }
        return Api.fail("1", "课程不存在");
    }
}
