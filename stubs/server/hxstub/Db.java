/*
 * Part of the stand-in API server (see StubServer): its state, as named tables of JSON rows,
 * loaded at start from every .json file of the seed folder (a table named in several files gets
 * all their rows) and kept in memory.
 */
package hxstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {
    final JsonObject tables;
    /** Files stored by uploads, by path. */
    final Map<String, Api.Content> files = new HashMap<>();
    /** Files under the seed folder's static/ are served at the same path. */
    final File staticDir;

    Db(File seedDir) throws IOException {
        staticDir = new File(seedDir, "static");
        tables = new JsonObject();
        File[] files = seedDir.listFiles((d, n) -> n.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File f : files) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String name : o.keySet())
                table(name).addAll(o.getAsJsonArray(name));
        }
    }

    /** A table's rows; an absent table starts empty. */
    public JsonArray table(String name) {
        if (!tables.has(name))
            tables.add(name, new JsonArray());
        return tables.getAsJsonArray(name);
    }

    /** Rows whose field equals the value. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table))
            if (s(e.getAsJsonObject(), field).equals(value))
                rows.add(e.getAsJsonObject());
        return rows;
    }

    public JsonObject find(String table, String field, String value) {
        List<JsonObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it the next number in its id field. */
    public JsonObject insert(String table, String idField, JsonObject row) {
        int max = 0;
        for (JsonElement e : table(table))
            max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), idField)));
        row.addProperty(idField, String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    /** Stores an uploaded file; it is served at the path returned. */
    public String store(byte[] bytes, String type, String ext) {
        String path = "/files/" + (files.size() + 1) + "." + ext;
        files.put(path, new Api.Content(bytes, type));
        return path;
    }

    /** A stored or static file at the path, or null. */
    Api.Content file(String path) throws IOException {
        if (files.containsKey(path))
            return files.get(path);
        File f = new File(staticDir, path);
        if (path.contains("..") || !f.isFile())
            return null;
        String type = Files.probeContentType(f.toPath());
        return new Api.Content(Files.readAllBytes(f.toPath()), type == null ? "application/octet-stream" : type);
    }

    /** A field as a string; "" when absent. */
    public static String s(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
