/*
 * Holds a cache file's data text; readAs builds the requested result type through its no-argument
 * constructor and hands it that text via setData.
 */
package cache;

import net.HttpResult;

/** One cached result's text. */
public class CacheEntry {

    private final String data;

    CacheEntry(String data) {
        this.data = data;
    }

    public <T extends HttpResult> T readAs(Class<T> type) {
        try {
            T result = type.getDeclaredConstructor().newInstance();
            result.setData(data);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
