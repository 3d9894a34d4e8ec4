/*
 * Wraps an org.json JSONObject. The get and put methods catch JSONException and rethrow it as the
 * checked JsonException. The opt methods return null or an empty string instead of throwing. The
 * wrapped object is package-visible, so JsonList can place it straight into its array.
 */
package json;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object (org.json underneath) whose failures are JsonException. */
public class JsonObject {

    /**
     * Package-private so that JsonList.add can put the underlying object into its array without a
     * copy.
     */
    final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(String text) throws JsonException {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Wraps the given JSONObject without copying it, so a change made through either one shows in
     * both.
     */
    private JsonObject(JSONObject json) {
        this.json = json;
    }

    /**
     * Throws when the key is missing or its value is not an object.
     */
    public JsonObject getJsonObject(String key) throws JsonException {
        try {
            return new JsonObject(json.getJSONObject(key));
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * A missing key, or a value that org.json cannot read as an int, throws.
     */
    public int getInt(String key) throws JsonException {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public Object get(String key) throws JsonException {
        try {
            return json.get(key);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Returns null instead of throwing when the key is missing or its value is not an object.
     */
    public JsonObject optJsonObject(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JsonObject(value);
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public void putInt(String key, int value) throws JsonException {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    public void putString(String key, String value) throws JsonException {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Iterates the keys of the wrapped object itself, not a snapshot.
     */
    public Iterator<String> keys() {
        return json.keys();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
