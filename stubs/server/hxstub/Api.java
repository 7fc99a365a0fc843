/*
 * Part of the stand-in API server (see StubServer): a group of endpoints and the shapes that
 * answers take.
 */
package hxstub;

import com.google.gson.JsonObject;

import java.util.Map;

public interface Api {

    /** Adds this group's endpoints to the routes, keyed by path (e.g. /json/open/userlogin.php). */
    void register(Map<String, Endpoint> routes);

    interface Endpoint {
        /** @return a JsonElement, or Content for anything that is not JSON */
        Object handle(Req req) throws Exception;
    }

    /** A body that is not JSON: a page, an image, a video. */
    class Content {
        final byte[] bytes;
        final String type;

        public Content(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static JsonObject ok(String msg) {
        return fail("0", msg);
    }

    static JsonObject fail(String status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }
}
