/*
 * Part of the stand-in API server (see StubServer): a user's space: space.php, space_icon.php, qiandao.php, liuyan.php, liuyan_post.php, photo.php, imgupload.php, img_manage.php.
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SpaceApi implements Api {
    /** Where stored and static files are served. */
    static final String HOST = "http://api.example";
    static final int PAGE_SIZE = 10;
    static final int SIGN_POINTS = 5;
    /** Profile fields of the users row that a space shows. */
    static final String[] PROFILE = {"xingming", "thumb", "cover", "shenfen", "detail", "jiaoxuelinian", "shicong",
            "qimenglaoshi", "kaishixizheng", "biyeyuanxiao", "mobile", "weixinhao", "province", "city", "area", "address"};

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/space.php", this::space);
        routes.put("/json/open/space_icon.php", this::spaceIcon);
        routes.put("/json/open/qiandao.php", this::qiandao);
        routes.put("/json/open/liuyan.php", this::liuyan);
        routes.put("/json/open/liuyan_post.php", this::liuyanPost);
        routes.put("/json/open/photo.php", this::photo);
        routes.put("/json/open/imgupload.php", this::imgupload);
        routes.put("/json/open/img_manage.php", this::imgManage);
    }

    static JsonObject noUser() {
        return Api.fail("1", "登录已过期，请重新登录");
    }

    /** A field as the app sends it: its literal "null" stands for nothing. */
    static String v(Req req, String name) {
        String s = req.p(name).trim();
        return s.equals("null") ? "" : s;
    }

    static boolean signedToday(Db db, String userid) {
        for (JsonObject row : db.where("qiandao", "userid", userid))
            if (Db.s(row, "date").equals(LocalDate.now().toString()))
                return true;
        return false;
    }

    /** A VIP until the last day that PayApi keeps in "vips". */
    static boolean isVip(Db db, JsonObject user) {
        JsonObject row = db.find("vips", "userid", Db.s(user, "userid"));
        return row != null && !LocalDate.parse(Db.s(row, "enddate")).isBefore(LocalDate.now());
    }

    /** A column of PayApi's as a class icon, which opens the column. */
    static JsonObject icon(JsonObject column) {
        JsonObject i = new JsonObject();
        i.addProperty("image", Db.s(column, "cover"));
        i.addProperty("title", Db.s(column, "catname"));
        i.addProperty("catname", Db.s(column, "catname"));
        i.addProperty("catid", Db.s(column, "catid"));
        i.addProperty("type", "list");
        return i;
    }

    /** Rows of a table owned by a user, newest (highest id) first. */
    static List<JsonObject> newest(Db db, String table, String field, String value) {
        List<JsonObject> rows = db.where(table, field, value);
        rows.sort((a, b) -> Integer.compare(num(Db.s(b, "id")), num(Db.s(a, "id"))));
        return rows;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows)
            a.add(r.deepCopy());
        return a;
    }

    /** A user's space: profile, tags, lessons, students, videos, photos and classes. */
    Object space(Req req) {
        String spaceid = req.p("spaceid");
        JsonObject owner = req.db.find("users", "userid", spaceid);
        if (owner == null)
            return Api.fail("1", "空间不存在");
        JsonObject viewer = req.user();
        boolean self = viewer != null && Db.s(viewer, "userid").equals(spaceid);
        JsonObject out = Api.ok("");
        out.addProperty("userid", spaceid);
        out.addProperty("self", self ? "Y" : "N");
        for (String f : PROFILE)
            out.addProperty(f, Db.s(owner, f));
        if (Db.s(owner, "xingming").isEmpty())
            out.addProperty("xingming", Db.s(owner, "username"));
        boolean teacher = Db.s(owner, "shenfen").equals("老师");
        boolean student = viewer != null && req.db.where("xuesheng", "teacherid", spaceid).stream()
                .anyMatch(r -> Db.s(r, "userid").equals(Db.s(viewer, "userid")));
        out.addProperty("vip", isVip(req.db, owner) ? 1 : 0);
        JsonObject tags = new JsonObject();
        tags.addProperty("sex", Db.s(owner, "sex"));
        tags.addProperty("showvip", isVip(req.db, owner) ? "VIP" : "");
        tags.addProperty("hehuoren", Db.s(owner, "hehuoren"));
        tags.addProperty("hongxian", Db.s(owner, "hongxian"));
        out.add("biaoqian", tags);
        out.addProperty("address_show", self ? "Y" : "N");
        out.addProperty("mobile_show", self || student ? "Y" : "N");
        out.addProperty("baoming_show", !self && teacher ? "Y" : "N");
        out.addProperty("is_qd", signedToday(req.db, spaceid) ? 1 : 0);
        out.addProperty("share_title", out.get("xingming").getAsString() + "的主页");
        out.addProperty("share_img", Db.s(owner, "thumb"));
        out.addProperty("share_url", HOST + "/json/open/space.php?webid=12356&port=android&spaceid=" + spaceid);
        out.addProperty("class_dingyue_url", HOST + "/space/dingyue.html");

        List<JsonObject> photos = newest(req.db, "space_photos", "userid", spaceid);
        out.addProperty("photo_num", photos.size());
        out.add("photo", array(photos));

        List<JsonObject> videos = newest(req.db, "zuopin", "userid", spaceid);
        out.addProperty("zuopin_num", videos.size());
        out.add("zuopin", array(videos));

        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject l : req.db.where("lessons", "userid", spaceid))
            if (Db.s(l, "status").equals("on"))
                lessons.add(l);
        out.addProperty("kecheng_num", teacher ? lessons.size() : 0);
        out.add("kecheng", array(teacher ? lessons : Collections.emptyList()));

        JsonArray students = new JsonArray();
        for (JsonObject r : req.db.where("xuesheng", "teacherid", spaceid)) {
            JsonObject u = req.db.find("users", "userid", Db.s(r, "userid"));
            if (u == null)
                continue;
            JsonObject s = new JsonObject();
            s.addProperty("userid", Db.s(u, "userid"));
            s.addProperty("thumb", Db.s(u, "thumb"));
            s.addProperty("xingming", Db.s(u, "xingming"));
            students.add(s);
        }
        out.addProperty("xuesheng_num", students.size());
        out.add("xuesheng", students);

        JsonArray subscribed = new JsonArray(), more = new JsonArray();
        for (JsonElement e : req.db.table("columns")) {
            JsonObject column = e.getAsJsonObject();
            boolean in = req.db.where("dingyue", "userid", spaceid).stream()
                    .anyMatch(d -> Db.s(d, "catid").equals(Db.s(column, "catid")));
            (in ? subscribed : more).add(icon(column));
        }
        out.addProperty("class_dingyue_num", subscribed.size());
        out.add("class_dingyue", subscribed);
        out.addProperty("class_more_num", more.size());
        out.add("class_more", more);
        return out;
    }

    /** The owner's action bar; signing in and VIP turn their tiles off. */
    Object spaceIcon(Req req) {
        JsonArray out = new JsonArray();
        JsonObject user = req.user();
        if (user == null)
            return out;
        for (JsonElement e : req.db.table("space_icon")) {
            JsonObject icon = e.getAsJsonObject().deepCopy();
            String type = Db.s(icon, "type");
            boolean off = type.equals("qiandao") && signedToday(req.db, Db.s(user, "userid"))
                    || type.equals("huiyuan") && isVip(req.db, user);
            icon.addProperty("is_enable", off ? "N" : "Y");
            out.add(icon);
        }
        return out;
    }

    /** Signs in once a day, adding points. */
    Object qiandao(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        String id = Db.s(user, "userid");
        if (signedToday(req.db, id))
            return Api.fail("1", "今天已经签到过了，明天再来~");
        JsonObject row = new JsonObject();
        row.addProperty("userid", id);
        row.addProperty("date", LocalDate.now().toString());
        req.db.table("qiandao").add(row);
        JsonObject points = req.db.find("jifen", "userid", id);
        if (points == null) {
            points = new JsonObject();
            points.addProperty("userid", id);
            points.addProperty("jifen", "0");
            req.db.table("jifen").add(points);
        }
        points.addProperty("jifen", String.valueOf(num(Db.s(points, "jifen")) + SIGN_POINTS));
        return Api.ok("签到成功，积分+" + SIGN_POINTS);
    }

    /** A space's guestbook, newest first, page by page. */
    Object liuyan(Req req) {
        List<JsonObject> rows = newest(req.db, "liuyan", "spaceid", req.p("spaceid"));
        int page = Math.max(1, num(req.p("page")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject m = rows.get(i).deepCopy();
            JsonObject poster = req.db.find("users", "userid", Db.s(m, "userid"));
            if (poster != null) {
                m.addProperty("xingming", Db.s(poster, Db.s(poster, "xingming").isEmpty() ? "username" : "xingming"));
                m.addProperty("thumb", Db.s(poster, "thumb"));
            }
            list.add(m);
        }
        JsonObject out = Api.ok("");
        out.addProperty("sum", String.valueOf(rows.size()));
        out.addProperty("num", PAGE_SIZE);
        out.addProperty("page", page);
        out.addProperty("url", "");
        out.add("list", list);
        return out;
    }

    /** Adds, replies to or (the space's owner) deletes a guestbook message. */
    Object liuyanPost(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        String spaceid = v(req, "spaceid");
        switch (req.p("leixing")) {
            case "add":
            case "reply": {
                String title = v(req, "title");
                if (title.isEmpty())
                    return Api.fail("1", "留言内容不能为空");
                if (req.db.find("users", "userid", spaceid) == null)
                    return Api.fail("1", "空间不存在");
                JsonObject m = new JsonObject();
                m.addProperty("spaceid", spaceid);
                m.addProperty("userid", Db.s(user, "userid"));
                m.addProperty("title", title);
                m.addProperty("ather", req.p("leixing").equals("reply") ? v(req, "ather") : "");
                m.addProperty("ather_id", req.p("leixing").equals("reply") ? v(req, "ather_id") : "");
                m.addProperty("inputtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                req.db.insert("liuyan", "id", m);
                return Api.ok("留言成功");
            }
            case "del": {
                JsonObject m = req.db.find("liuyan", "id", v(req, "id"));
                if (m == null)
                    return Api.fail("1", "留言不存在");
                if (!Db.s(m, "spaceid").equals(Db.s(user, "userid")))
                    return Api.fail("1", "只有空间主人可以删除留言");
                req.db.table("liuyan").remove(m);
                return Api.ok("删除成功");
            }
            default:
                return Api.fail("1", "操作类型错误");
        }
    }

    /** The user's own photos, for the manager. */
    Object photo(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        List<JsonObject> photos = newest(req.db, "space_photos", "userid", Db.s(user, "userid"));
        JsonObject out = Api.ok("");
        out.addProperty("num", String.valueOf(photos.size()));
        out.add("list", array(photos));
        return out;
    }

    /** Stores a base64 image as the avatar (thumb), the cover or a new photo. */
    Object imgupload(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        String type = req.p("type");
        if (!type.equals("thumb") && !type.equals("cover") && !type.equals("photo"))
            return Api.fail("1", "图片类型错误");
        String content = req.p("content").replaceFirst("^data:[^,]*,", "").replaceAll("\\s", "")
                .replace('-', '+').replace('_', '/');
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(content);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0)
            return Api.fail("1", "图片数据为空");
        boolean png = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
        String url = HOST + req.db.store(bytes, png ? "image/png" : "image/jpeg", png ? "png" : "jpg");
        if (type.equals("photo")) {
            JsonObject p = new JsonObject();
            p.addProperty("userid", Db.s(user, "userid"));
            p.addProperty("imgurl", url);
            p.addProperty("big_imgurl", url);
            req.db.insert("space_photos", "id", p);
        } else {
            user.addProperty(type, url);
        }
        return Api.ok("上传成功");
    }

    /** Deletes one of the user's photos. */
    Object imgManage(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject p = req.db.find("space_photos", "id", req.p("pid"));
        if (!req.p("type").equals("space") || p == null || !Db.s(p, "userid").equals(Db.s(user, "userid")))
            return Api.fail("1", "照片不存在");
        req.db.table("space_photos").remove(p);
        return Api.ok("删除成功");
    }
}
