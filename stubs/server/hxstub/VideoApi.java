/*
 * Part of the stand-in API server (see StubServer): videos: zuopin.php, zuopinshow.php, zuopin_pinglun.php, zuopin_role.php, cloud_signature.php, zuopinadd.php and the upload.
 * The cloud upload is a stand-in too: vod_upload.php takes the file bytes with a signature from
 * cloud_signature.php, stores the file and answers its id and URL, which zuopinadd.php registers.
 * Tables: zuopin (the videos, userid = owner), zuopin_pinglun (comments, zid = video),
 * zuopin_dianzan (likes), vod (uploaded files), vod_sign (signatures given out).
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VideoApi implements Api {
    static final int PAGE = 10;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/zuopin.php", this::zuopin);
        routes.put("/json/open/zuopinshow.php", this::zuopinshow);
        routes.put("/json/open/zuopin_pinglun.php", this::pinglun);
        routes.put("/json/open/zuopin_role.php", this::role);
        routes.put("/json/open/cloud_signature.php", this::signature);
        routes.put("/json/open/vod_upload.php", this::upload);
        routes.put("/json/open/zuopinadd.php", this::add);
    }

    /** A space's videos, newest first, a page at a time. */
    Object zuopin(Req req) {
        List<JsonObject> all = newestFirst(req.db.where("zuopin", "userid", req.p("spaceid")));
        JsonArray page = new JsonArray();
        for (JsonObject v : page(all, req.p("page"))) {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "userid", "title", "desc", "videothumb", "videourl"})
                o.addProperty(f, Db.s(v, f));
            page.add(o);
        }
        JsonObject out = Api.ok("");
        out.addProperty("zuopin_msg", all.isEmpty() ? "还没有作品~" : "");
        out.add("zuopin", page);
        out.addProperty("zuopin_num", all.size());
        return out;
    }

    /** One video, with whether the caller likes it and owns it. */
    Object zuopinshow(Req req) {
        JsonObject v = req.db.find("zuopin", "id", req.p("id"));
        if (v == null)
            return Api.fail("1", "视频不存在或已删除");
        JsonObject user = req.user();
        String me = user == null ? "" : Db.s(user, "userid");
        JsonObject out = v.deepCopy();
        out.remove("videoid");
        out.addProperty("status", "0");
        out.addProperty("msg", "");
        out.addProperty("xingming", name(req.db.find("users", "userid", Db.s(v, "userid"))));
        out.addProperty("dianzan", like(req.db, Db.s(v, "id"), me) != null ? "yes" : "no");
        out.addProperty("self", me.equals(Db.s(v, "userid")) ? "Y" : "N");
        return out;
    }

    /** A video's comments, newest first, a page at a time. */
    Object pinglun(Req req) {
        List<JsonObject> all = newestFirst(req.db.where("zuopin_pinglun", "zid", req.p("id")));
        int page = Math.max(1, toInt(req.p("page")));
        JsonArray list = new JsonArray();
        for (JsonObject c : page(all, req.p("page")))
            list.add(c);
        JsonObject out = new JsonObject();
        out.addProperty("sum", String.valueOf(all.size()));
        out.addProperty("url", "");
        out.addProperty("num", list.size());
        out.addProperty("page", page);
        out.add("list", list);
        return out;
    }

    /** save, del, pinglun, delpl, dianzan on a video (or, for delpl, a comment). */
    Object role(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return Api.fail("1", "登录状态失效，请重新登录");
        String me = Db.s(user, "userid");
        String type = req.p("type");
        if (type.equals("delpl")) {
            JsonObject c = req.db.find("zuopin_pinglun", "id", req.p("id"));
            if (c == null)
                return Api.fail("1", "评论不存在或已删除");
            if (!me.equals(Db.s(c, "spaceid")))
                return Api.fail("1", "只有空间主人可以删除评论");
            req.db.table("zuopin_pinglun").remove(c);
            return Api.ok("删除成功");
        }
        JsonObject v = req.db.find("zuopin", "id", req.p("id"));
        if (v == null)
            return Api.fail("1", "视频不存在或已删除");
        String zid = Db.s(v, "id");
        switch (type) {
            case "save":
            case "del":
                if (!me.equals(Db.s(v, "userid")))
                    return Api.fail("1", "只能修改自己的作品");
                if (type.equals("del")) {
                    req.db.table("zuopin").remove(v);
                    req.db.table("zuopin_pinglun").asList().removeIf(e -> Db.s(e.getAsJsonObject(), "zid").equals(zid));
                    req.db.table("zuopin_dianzan").asList().removeIf(e -> Db.s(e.getAsJsonObject(), "zid").equals(zid));
                    return Api.ok("删除成功");
                }
                if (req.p("title").trim().isEmpty())
                    return Api.fail("1", "标题不能为空");
                v.addProperty("title", req.p("title"));
                v.addProperty("desc", req.p("desc"));
                return Api.ok("修改成功");
            case "pinglun":
                if (req.p("title").trim().isEmpty())
                    return Api.fail("1", "评论内容不能为空");
                JsonObject c = new JsonObject();
                c.addProperty("zid", zid);
                c.addProperty("spaceid", Db.s(v, "userid"));
                c.addProperty("userid", me);
                c.addProperty("xingming", name(user));
                c.addProperty("thumb", Db.s(user, "thumb"));
                c.addProperty("inputtime", now());
                c.addProperty("title", req.p("title"));
                c.addProperty("ather", req.p("ather"));
                c.addProperty("ather_id", req.p("ather_id"));
                req.db.insert("zuopin_pinglun", "id", c);
                return Api.ok("评论成功");
            case "dianzan":
                JsonObject like = like(req.db, zid, me);
                if (req.p("leixing").equals("yes") && like == null) {
                    like = new JsonObject();
                    like.addProperty("zid", zid);
                    like.addProperty("userid", me);
                    req.db.table("zuopin_dianzan").add(like);
                } else if (req.p("leixing").equals("no") && like != null) {
                    req.db.table("zuopin_dianzan").remove(like);
                }
                return Api.ok(req.p("leixing").equals("yes") ? "点赞成功" : "已取消点赞");
            default:
                return Api.fail("1", "未知操作");
        }
    }

    /** An upload signature for the logged-in user. */
    Object signature(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return Api.fail("1", "登录状态失效，请重新登录");
        JsonObject row = new JsonObject();
        row.addProperty("signature", UUID.randomUUID().toString().replace("-", ""));
        row.addProperty("userid", Db.s(user, "userid"));
        req.db.table("vod_sign").add(row);
        JsonObject out = Api.ok("");
        out.addProperty("signature", Db.s(row, "signature"));
        return out;
    }

    /** The cloud upload: the body is the file, signature and filename come in the query. */
    Object upload(Req req) {
        JsonObject sign = req.db.find("vod_sign", "signature", req.p("signature"));
        if (sign == null || req.p("signature").isEmpty())
            return Api.fail("1", "签名无效");
        if (req.body.length == 0)
            return Api.fail("1", "文件为空");
        String name = req.p("filename");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "mp4";
        String type = URLConnection.guessContentTypeFromName("f." + ext);
        String url = "http://api.example" + req.db.store(req.body, type == null ? "video/" + ext : type, ext);
        JsonObject row = new JsonObject();
        row.addProperty("userid", Db.s(sign, "userid"));
        row.addProperty("videourl", url);
        req.db.insert("vod", "videoid", row);
        JsonObject out = Api.ok("上传成功");
        out.addProperty("videoId", Db.s(row, "videoid"));
        out.addProperty("videoURL", url);
        return out;
    }

    /** Registers an uploaded file as the user's video. */
    Object add(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return Api.fail("1", "登录状态失效，请重新登录");
        JsonObject file = req.db.find("vod", "videoid", req.p("videoid"));
        if (file == null || !Db.s(file, "userid").equals(Db.s(user, "userid")))
            return Api.fail("1", "视频文件不存在");
        if (req.db.find("zuopin", "videoid", req.p("videoid")) != null)
            return Api.fail("1", "该视频已发布");
        if (req.p("title").trim().isEmpty())
            return Api.fail("1", "标题不能为空");
        JsonObject v = new JsonObject();
        v.addProperty("userid", Db.s(user, "userid"));
        v.addProperty("videoid", req.p("videoid"));
        v.addProperty("videourl", Db.s(file, "videourl"));
        v.addProperty("videothumb", "");
        v.addProperty("title", req.p("title"));
        v.addProperty("desc", req.p("desc"));
        v.addProperty("inputtime", now());
        req.db.insert("zuopin", "id", v);
        return Api.ok("作品发布成功");
    }

    static JsonObject like(Db db, String zid, String userid) {
        for (JsonObject l : db.where("zuopin_dianzan", "zid", zid))
            if (Db.s(l, "userid").equals(userid))
                return l;
        return null;
    }

    static String name(JsonObject user) {
        if (user == null)
            return "";
        String x = Db.s(user, "xingming");
        return x.isEmpty() ? Db.s(user, "username") : x;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((a, b) -> toInt(Db.s(b, "id")) - toInt(Db.s(a, "id")));
        return rows;
    }

    /** The rows of a 1-based page (a missing or bad page is the first). */
    static List<JsonObject> page(List<JsonObject> rows, String page) {
        int from = (Math.max(1, toInt(page)) - 1) * PAGE;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size()));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
