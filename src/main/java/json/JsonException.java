/*
 * Checked wrapper through which JsonObject rethrows org.json's JSONException.
 */
package json;

public class JsonException extends Exception {

    public JsonException(Throwable cause) {
        super(cause);
    }
}
