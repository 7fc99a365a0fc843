/*
 * Part of the stand-in API server (see StubServer): columns, coins, VIP, tips and the pay server: list.php, show.php, dingyue.php, indent.php, coinuse/*, zanshang.php, vipuser.php, android/coin.php, wxpay/*, alipay/*.
 * The pay server only makes orders: they stay unpaid, as no payment provider is reached here.
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayApi implements Api {
    static final String HOST = "http://api.example";
    static final int PAGE_SIZE = 3;

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/list.php", this::list);
        routes.put("/json/open/show.php", this::show);
        routes.put("/json/open/dingyue.php", this::dingyue);
        routes.put("/json/open/indent.php", this::indent);
        routes.put("/json/open/coinuse/class.php", this::buyClass);
        routes.put("/json/open/zanshang.php", this::zanshang);
        routes.put("/json/open/vipuser.php", this::vipuser);
        routes.put("/json/open/coinuse/huiyuan.php", this::huiyuan);
        routes.put("/json/open/android/coin.php", this::coin);
        routes.put("/json/open/wxpay/pay/apptrade.php", r -> order(r, "wxpay", false));
        routes.put("/json/open/wxpay/pay/coin.php", r -> order(r, "wxpay", true));
        routes.put("/json/open/alipay/apptrade.php", r -> order(r, "alipay", false));
        routes.put("/json/open/alipay/coin.php", r -> order(r, "alipay", true));
        for (String page : new String[]{"daodu", "zuozhe", "lesson", "coin", "orders"})
            routes.put("/json/open/html/" + page + ".php", this::page);
    }

    // ---- state ----

    static int coins(Db db, String userid) {
        JsonObject row = db.find("coins", "userid", userid);
        return row == null ? 0 : Integer.parseInt(Db.s(row, "coin"));
    }

    static void setCoins(Db db, String userid, int coin) {
        JsonObject row = db.find("coins", "userid", userid);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userid", userid);
            db.table("coins").add(row);
        }
        row.addProperty("coin", String.valueOf(coin));
    }

    static boolean subscribed(Db db, JsonObject user, String catid) {
        if (user == null)
            return false;
        for (JsonObject row : db.where("dingyue", "userid", Db.s(user, "userid")))
            if (Db.s(row, "catid").equals(catid))
                return true;
        return false;
    }

    static void subscribe(Db db, JsonObject user, String catid) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", Db.s(user, "userid"));
        row.addProperty("catid", catid);
        row.addProperty("inputtime", LocalDate.now().toString());
        db.table("dingyue").add(row);
    }

    /** The last day of the user's VIP, or "" when never a member. */
    static String vipEnd(Db db, JsonObject user) {
        JsonObject row = user == null ? null : db.find("vips", "userid", Db.s(user, "userid"));
        return row == null ? "" : Db.s(row, "enddate");
    }

    static JsonObject author(Db db, JsonObject column) {
        JsonObject u = db.find("users", "userid", Db.s(column, "zuozhe"));
        JsonObject a = new JsonObject();
        a.addProperty("zuozhe_xingming", u == null ? "" : Db.s(u, "xingming"));
        a.addProperty("zuozhe_thumb", u == null ? "" : Db.s(u, "thumb"));
        a.addProperty("zuozhe_desc", Db.s(column, "zuozhe_desc"));
        return a;
    }

    static JsonObject columnBean(Db db, JsonObject column, JsonObject user) {
        String catid = Db.s(column, "catid");
        JsonObject c = new JsonObject();
        for (String f : new String[]{"catid", "catname", "cover", "vip", "price", "desc", "views"})
            c.addProperty(f, Db.s(column, f));
        c.addProperty("items", String.valueOf(db.where("classes", "catid", catid).size()));
        c.addProperty("daodu", HOST + "/json/open/html/daodu.php?catid=" + catid);
        c.addProperty("dingyue", subscribed(db, user, catid) ? "99" : "0");
        String end = vipEnd(db, user);
        c.addProperty("user_enddate", end);
        c.addProperty("user_vip", !end.isEmpty() && !LocalDate.parse(end).isBefore(LocalDate.now()) ? "Y" : "N");
        c.addProperty("share_url", HOST + "/json/open/html/daodu.php?catid=" + catid);
        c.addProperty("share_img", Db.s(column, "cover"));
        c.addProperty("share_title", Db.s(column, "catname"));
        c.addProperty("share_desc", Db.s(column, "desc"));
        return c;
    }

    /** A lesson of the column, or null. */
    static JsonObject lesson(Db db, String catid, String id) {
        JsonObject l = db.find("classes", "id", id);
        return l != null && Db.s(l, "catid").equals(catid) ? l : null;
    }

    static JsonObject column(Db db, String catid) {
        return db.find("columns", "catid", catid);
    }

    static JsonObject noUser() {
        return Api.fail("1", "登录状态失效，请重新登录！");
    }

    // ---- columns and lessons ----

    /** A column, its author, its trial lessons and one page of the others. */
    Object list(Req req) {
        JsonObject column = column(req.db, req.p("catid"));
        if (column == null)
            return Api.fail("1", "学习班不存在");
        JsonObject user = req.user();
        int page = Math.max(1, req.p("page").isEmpty() ? 1 : Integer.parseInt(req.p("page")));
        if (page == 1)
            column.addProperty("views", String.valueOf(Integer.parseInt("0" + Db.s(column, "views")) + 1));
        JsonObject out = new JsonObject();
        out.add("column", columnBean(req.db, column, user));
        JsonObject zuozhe = author(req.db, column);
        zuozhe.addProperty("zuozhe_url", HOST + "/json/open/html/zuozhe.php?catid=" + req.p("catid"));
        List<JsonObject> lessons = req.db.where("classes", "catid", req.p("catid"));
        zuozhe.addProperty("zuozhe_gengxin", lessons.isEmpty() ? "" : Db.s(lessons.get(lessons.size() - 1), "inputtime"));
        out.add("zuozhe", zuozhe);
        JsonArray tries = new JsonArray();
        JsonArray others = new JsonArray();
        int px = 0, n = 0;
        for (JsonObject l : lessons) {
            JsonObject item = new JsonObject();
            for (String f : new String[]{"id", "catid", "title", "inputtime", "thumb"})
                item.addProperty(f, Db.s(l, f));
            item.addProperty("px", ++px);
            item.addProperty("vip", Db.s(column, "vip"));
            item.addProperty("url", HOST + "/json/open/html/lesson.php?catid=" + Db.s(l, "catid") + "&id=" + Db.s(l, "id"));
            boolean read = false;
            for (JsonObject r : req.db.where("yuedu", "id", Db.s(l, "id")))
                read |= user != null && Db.s(r, "userid").equals(Db.s(user, "userid"));
            item.addProperty("yuedu", read ? "Y" : "N");
            if ("Y".equals(Db.s(l, "try")))
                tries.add(item);
            else if (n++ / PAGE_SIZE == page - 1)
                others.add(item);
        }
        out.add("list_try", tries);
        out.add("list_other", others);
        out.addProperty("status", "0");
        out.addProperty("msg", "");
        return out;
    }

    /** One lesson; a paid column's lessons are for subscribers, other lessons for users, trials for all. */
    Object show(Req req) {
        JsonObject l = lesson(req.db, req.p("catid"), req.p("id"));
        JsonObject column = column(req.db, req.p("catid"));
        JsonObject out;
        if (l == null || column == null) {
            out = Api.fail("1", "课程不存在");
            out.addProperty("action", "back");
            return out;
        }
        JsonObject user = req.user();
        if (!"Y".equals(Db.s(l, "try"))) {
            if (user == null) {
                out = Api.fail("1", "请先登录后再学习~");
                out.addProperty("action", "login");
                return out;
            }
            if (!"0".equals(Db.s(column, "vip")) && !subscribed(req.db, user, req.p("catid"))) {
                out = Api.fail("1", "该课程需订阅后学习~");
                out.addProperty("action", "buy");
                return out;
            }
        }
        if (user != null && !read(req.db, user, l)) {
            JsonObject row = new JsonObject();
            row.addProperty("userid", Db.s(user, "userid"));
            row.addProperty("id", Db.s(l, "id"));
            req.db.table("yuedu").add(row);
        }
        JsonObject content = author(req.db, column);
        String url = HOST + "/json/open/html/lesson.php?catid=" + req.p("catid") + "&id=" + req.p("id");
        content.addProperty("title", Db.s(l, "title"));
        content.addProperty("video", Db.s(l, "video"));
        content.addProperty("weburl", url);
        content.addProperty("share_url", url);
        content.addProperty("share_img", Db.s(column, "cover"));
        content.addProperty("share_title", Db.s(l, "title"));
        content.addProperty("share_desc", Db.s(column, "catname"));
        out = Api.ok("");
        out.addProperty("action", "");
        out.add("list", content);
        out.add("column", columnBean(req.db, column, user));
        return out;
    }

    static boolean read(Db db, JsonObject user, JsonObject lesson) {
        for (JsonObject r : db.where("yuedu", "id", Db.s(lesson, "id")))
            if (Db.s(r, "userid").equals(Db.s(user, "userid")))
                return true;
        return false;
    }

    /** Subscribes to a free column. */
    Object dingyue(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject column = column(req.db, req.p("catid"));
        if (column == null)
            return Api.fail("1", "学习班不存在");
        if (!"0".equals(Db.s(column, "vip")))
            return Api.fail("1", "该学习班需付费订阅");
        if (subscribed(req.db, user, req.p("catid")))
            return Api.fail("1", "您已订阅该学习班");
        subscribe(req.db, user, req.p("catid"));
        return Api.ok("订阅成功");
    }

    /** What buying a paid column costs. */
    Object indent(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject column = column(req.db, req.p("catid"));
        JsonObject error = buyable(req.db, user, column);
        if (error != null)
            return error;
        JsonObject out = author(req.db, column);
        for (String f : new String[]{"catname", "price", "vip", "desc"})
            out.addProperty(f, Db.s(column, f));
        out.addProperty("status", "0");
        out.addProperty("msg", "");
        return out;
    }

    static JsonObject buyable(Db db, JsonObject user, JsonObject column) {
        if (column == null)
            return Api.fail("1", "学习班不存在");
        if ("0".equals(Db.s(column, "vip")))
            return Api.fail("1", "该学习班可免费订阅");
        if (subscribed(db, user, Db.s(column, "catid")))
            return Api.fail("1", "您已订阅该学习班");
        return null;
    }

    /** Buys a paid column with coins; "2" when the balance is short. */
    Object buyClass(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject column = column(req.db, req.p("catid"));
        JsonObject error = buyable(req.db, user, column);
        if (error != null)
            return error;
        return spend(req.db, user, Integer.parseInt(Db.s(column, "price")), "2", () -> subscribe(req.db, user, req.p("catid")), "购买成功");
    }

    static JsonObject spend(Db db, JsonObject user, int price, String shortStatus, Runnable then, String msg) {
        String userid = Db.s(user, "userid");
        int coin = coins(db, userid);
        JsonObject out;
        if (coin < price) {
            out = Api.fail(shortStatus, "筝币余额不足，请先充值~");
        } else {
            coin -= price;
            setCoins(db, userid, coin);
            then.run();
            out = Api.ok(msg + "，剩余" + coin + "筝币");
        }
        out.addProperty("leave_coin", String.valueOf(coin));
        return out;
    }

    /** The tip amounts for a lesson. */
    Object zanshang(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject l = lesson(req.db, req.p("catid"), req.p("id"));
        if (l == null)
            return Api.fail("1", "课程不存在");
        JsonObject out = Api.ok("");
        out.addProperty("title", Db.s(l, "title"));
        out.add("level", req.db.table("zanshang_levels").deepCopy());
        return out;
    }

    // ---- VIP and coins ----

    Object vipuser(Req req) {
        if (req.user() == null)
            return noUser();
        JsonObject out = Api.ok("");
        out.add("fuli", req.db.table("vip_fuli").deepCopy());
        JsonArray jiage = new JsonArray();
        for (com.google.gson.JsonElement row : req.db.table("vip_jiage")) {
            JsonObject j = new JsonObject();
            j.addProperty("title", Db.s(row.getAsJsonObject(), "title"));
            j.addProperty("price", Db.s(row.getAsJsonObject(), "price"));
            jiage.add(j);
        }
        out.add("jiage", jiage);
        return out;
    }

    /** Buys VIP time with coins; "4" when the balance is short. */
    Object huiyuan(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject offer = req.db.find("vip_jiage", "price", req.p("price"));
        if (offer == null)
            return Api.fail("1", "会员时长异常，请重新选择");
        String end = vipEnd(req.db, user);
        LocalDate from = end.isEmpty() || LocalDate.parse(end).isBefore(LocalDate.now()) ? LocalDate.now() : LocalDate.parse(end);
        String until = from.plusDays(Integer.parseInt(Db.s(offer, "days"))).toString();
        return spend(req.db, user, Integer.parseInt(req.p("price")), "4", () -> {
            JsonObject row = req.db.find("vips", "userid", Db.s(user, "userid"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("userid", Db.s(user, "userid"));
                req.db.table("vips").add(row);
            }
            row.addProperty("enddate", until);
        }, "开通会员成功，有效期至" + until);
    }

    /** The balance, the store and the recharge page. */
    Object coin(Req req) {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        JsonObject out = Api.ok("");
        out.addProperty("coin", String.valueOf(coins(req.db, Db.s(user, "userid"))));
        out.add("store", req.db.table("coin_store").deepCopy());
        out.addProperty("ad_thumb", HOST + "/img/pay/ad.png");
        JsonObject paid = req.db.find("columns", "vip", "1");
        out.addProperty("ad_url", paid == null ? "" : HOST + "/json/open/html/daodu.php?catid=" + Db.s(paid, "catid"));
        out.addProperty("web_url", HOST + "/json/open/html/coin.php?" + auth(user));
        return out;
    }

    static String auth(JsonObject user) {
        return "userid=" + Db.s(user, "userid") + "&authid=" + Db.s(user, "authid");
    }

    // ---- the pay server ----

    /**
     * Makes an order for a coin recharge or (apptrade) an enrolment or tip, and returns what the
     * channel's app needs to pay it: WeChat's fields as an object, Alipay's order as a string.
     */
    Object order(Req req, String channel, boolean coin) throws Exception {
        JsonObject user = req.user();
        if (user == null)
            return noUser();
        BigDecimal price;
        try {
            price = new BigDecimal(req.p("price"));
        } catch (NumberFormatException e) {
            return Api.fail("1", "待支付的金额异常！");
        }
        if (price.signum() <= 0 || price.scale() > 2)
            return Api.fail("1", "待支付的金额异常！");
        String type = coin ? "coin" : req.p("type");
        String subject;
        if (coin) {
            subject = "充值" + price.stripTrailingZeros().toPlainString() + "筝币";
        } else if (type.equals("zanshang")) {
            JsonObject l = lesson(req.db, req.p("catid"), req.p("show_id"));
            if (l == null)
                return Api.fail("1", "赞赏的课程不存在");
            subject = "赞赏：" + Db.s(l, "title");
        } else if (type.equals("baoming")) {
            boolean open = false;
            for (JsonObject k : req.db.where("lessons", "userid", req.p("spaceid")))
                open |= Db.s(k, "title").equals(req.p("typeid")) && "on".equals(Db.s(k, "status"));
            if (!open)
                return Api.fail("1", "报名的课程不存在或未开放");
            subject = "报名" + req.p("typeid");
        } else {
            return Api.fail("1", "订单类型异常");
        }
        JsonObject order = new JsonObject();
        order.addProperty("userid", Db.s(user, "userid"));
        order.addProperty("channel", channel);
        order.addProperty("type", type);
        order.addProperty("subject", subject);
        order.addProperty("price", price.toPlainString());
        if (!coin)
            for (String f : new String[]{"catid", "spaceid", "typeid", "keshinum", "level", "show_id"})
                order.addProperty(f, req.p(f));
        order.addProperty("status", "unpaid");
        order.addProperty("inputtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        req.db.insert("orders", "orderid", order);
        String tradeNo = "HX" + LocalDate.now().toString().replace("-", "") + Db.s(order, "orderid");
        order.addProperty("trade_no", tradeNo);

        JsonObject out = Api.ok("订单已生成");
        TreeMap<String, String> f = new TreeMap<>();
        if (channel.equals("wxpay")) {
            f.put("appid", "YOUR_WX_APP_ID");
            f.put("partnerid", "stubpartner");
            // The prepay id is made here from the trade number. Real WeChat Pay prepay ids are
            // issued by WeChat's unified-order API, so the WeChat SDK cannot complete a payment
            // with these fields.
            f.put("prepayid", "wx" + tradeNo);
            f.put("noncestr", Long.toHexString(UserApi.RANDOM.nextLong()));
            f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            f.put("package", "Sign=WXPay");
            f.put("sign", sign(f));
            JsonObject o = new JsonObject();
            f.forEach(o::addProperty);
            out.add("orderString", o);
        } else {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", tradeNo);
            biz.addProperty("total_amount", price.toPlainString());
            biz.addProperty("subject", subject);
            f.put("app_id", "stubapp");
            f.put("method", "alipay.trade.app.pay");
            f.put("charset", "utf-8");
            f.put("biz_content", biz.toString());
            // In this stub, the Alipay order string is signed with the same keyed MD5 as the
            // WeChat fields, and it has no sign_type, timestamp or version. Real Alipay app-pay
            // order strings carry those fields and are signed with the app's RSA private key.
            f.put("sign", sign(f));
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : f.entrySet())
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            out.addProperty("orderString", s.toString());
        }
        return out;
    }

    /** The server's signature of the fields: md5 of "k=v&..." in key order with its key. */
    static String sign(TreeMap<String, String> fields) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet())
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        s.append("key=stubpaykey");
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02X", b));
        return hex.toString();
    }

    // ---- pages the answers name ----

    Object page(Req req) {
        String name = req.path.replaceAll(".*/(\\w+)\\.php$", "$1");
        StringBuilder b = new StringBuilder();
        JsonObject column = column(req.db, req.p("catid"));
        if (name.equals("daodu") && column != null) {
            b.append("<h3>").append(esc(Db.s(column, "catname"))).append("</h3><p>").append(esc(Db.s(column, "desc"))).append("</p>");
        } else if (name.equals("zuozhe") && column != null) {
            JsonObject a = author(req.db, column);
            b.append("<h3>").append(esc(Db.s(a, "zuozhe_xingming"))).append("</h3><p>").append(esc(Db.s(a, "zuozhe_desc")))
                    .append("</p><a href=\"javascript:vip.space('").append(Db.s(column, "zuozhe")).append("')\">名师主页</a>");
        } else if (name.equals("lesson") && lesson(req.db, req.p("catid"), req.p("id")) != null) {
            JsonObject l = lesson(req.db, req.p("catid"), req.p("id"));
            String zuozhe = Db.s(column, "zuozhe");
            b.append("<h3>").append(esc(Db.s(l, "title"))).append("</h3><p>").append(esc(Db.s(l, "content"))).append("</p>")
                    .append("<a href=\"javascript:vip.zanshang('").append(req.p("catid")).append("','").append(req.p("id")).append("','")
                    .append(esc(Db.s(l, "title"))).append("')\">赞赏</a> <a href=\"javascript:vip.space('").append(zuozhe).append("')\">名师主页</a>");
            for (JsonObject k : req.db.where("lessons", "userid", zuozhe))
                if ("on".equals(Db.s(k, "status")))
                    b.append(" <a href=\"javascript:vip.baoming('").append(zuozhe).append("','").append(Db.s(k, "id")).append("')\">报名")
                            .append(esc(Db.s(k, "title"))).append("</a>");
        } else if ((name.equals("coin") || name.equals("orders")) && req.user() != null) {
            JsonObject user = req.user();
            List<JsonObject> orders = req.db.where("orders", "userid", Db.s(user, "userid"));
            if (name.equals("coin")) {
                b.append("<p>1元可充值1筝币，筝币可用于订阅学习班和开通会员。您共有").append(orders.size()).append("笔订单。</p><a href=\"javascript:vip.coin('")
                        .append(HOST).append("/json/open/html/orders.php?").append(auth(user)).append("')\">我的订单</a>");
            } else {
                for (JsonObject o : orders)
                    b.append("<p>").append(esc(Db.s(o, "inputtime") + " " + Db.s(o, "subject") + " " + Db.s(o, "price") + "元 "
                            + ("paid".equals(Db.s(o, "status")) ? "已支付" : "未支付"))).append("</p>");
                if (orders.isEmpty())
                    b.append("<p>暂无订单</p>");
            }
        } else {
            return Api.fail("1", "页面不存在");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + b + "</body></html>";
        return new Api.Content(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
