/*
 * Part of the stand-in API server (see StubServer): a group of endpoints, still empty.
 */
package hxstub;

import java.util.Map;

public class LessonApi implements Api {

    @Override
    public void register(Map<String, Endpoint> routes) {
    }
}
