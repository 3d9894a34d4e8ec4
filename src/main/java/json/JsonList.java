/*
 * Collects JsonObjects into one org.json array and serializes it; LogRequest sends that text.
 */
package json;

import org.json.JSONArray;

/** A JSON array of JsonObjects. */
public class JsonList {

    private final JSONArray array = new JSONArray();

    public void add(JsonObject item) {
        array.put(item.json);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
