/*
 * Part of the stand-in API server (see StubServer): the home tab (index.php, switchcity.php) and the version check (android/version.php).
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class IndexApi implements Api {

    @Override
    public void register(Map<String, Endpoint> routes) {
        routes.put("/json/open/index.php", this::index);
        routes.put("/json/open/switchcity.php", this::switchcity);
        routes.put("/json/open/android/version.php", this::version);
    }

    /**
     * The home page: banners, icons, and the teachers of the place asked for. With no place
     * asked, a known user's own place from the profile is used; the place used comes back as pos_*.
     */
    Object index(Req req) {
        String[] pos = {req.p("province"), req.p("city"), req.p("area")};
        JsonObject user = req.user();
        if (pos[0].isEmpty() && pos[1].isEmpty() && pos[2].isEmpty() && user != null)
            pos = new String[]{Db.s(user, "province"), Db.s(user, "city"), Db.s(user, "area")};
        JsonObject out = Api.ok("");
        out.add("lunbotu", req.db.table("banners").deepCopy());
        out.add("icon", req.db.table("icons").deepCopy());
        out.add("laoshi", teachers(req.db, pos));
        out.addProperty("help_url", "http://api.example/json/open/html/help.html");
        out.addProperty("pos_province", pos[0]);
        out.addProperty("pos_city", pos[1]);
        out.addProperty("pos_area", pos[2]);
        return out;
    }

    /** The teachers of a newly picked place; all three levels are needed. */
    Object switchcity(Req req) {
        String[] pos = {req.p("province"), req.p("city"), req.p("area")};
        if (pos[0].isEmpty() || pos[1].isEmpty() || pos[2].isEmpty())
            return Api.fail("1", "请选择完整的省市区");
        JsonObject out = Api.ok("");
        out.add("laoshi", teachers(req.db, pos));
        return out;
    }

    /**
     * Each teacher row joined with its user's profile, kept when the profile's place matches every
     * level given (an empty level matches all).
     */
    static JsonArray teachers(Db db, String[] pos) {
        String[] fields = {"province", "city", "area"};
        JsonArray list = new JsonArray();
        for (JsonElement e : db.table("teachers")) {
            JsonObject user = db.find("users", "userid", Db.s(e.getAsJsonObject(), "userid"));
            if (user == null)
                continue;
            boolean match = true;
            for (int i = 0; i < 3; i++)
                match &= pos[i].isEmpty() || pos[i].equals(Db.s(user, fields[i]));
            if (!match)
                continue;
            JsonObject t = e.getAsJsonObject().deepCopy();
            for (String f : new String[]{"xingming", "thumb", "sex", "province", "city", "area", "address",
                    "qimenglaoshi", "kaishixizheng", "shicong", "biyeyuanxiao"})
                t.addProperty(f, Db.s(user, f));
            for (String f : new String[]{"minprice", "maxprice"})
                if (Db.s(t, f).isEmpty())
                    t.addProperty(f, "0");
            list.add(t);
        }
        return list;
    }

    /** The newest release: the last row of the versions table. */
    Object version(Req req) {
        JsonArray versions = req.db.table("versions");
        if (versions.size() == 0)
            return Api.fail("1", "暂无版本信息");
        JsonObject out = versions.get(versions.size() - 1).getAsJsonObject().deepCopy();
        out.addProperty("status", "0");
        return out;
    }
}
