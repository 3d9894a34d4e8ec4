/*
 * Template for server calls. load gives the subclass's buildRequest the address + path, with the
 * path as tag, and then passes the response to parseResponse. get looks up the "temp" cache by
 * path and params and lets loadCache turn a hit into a result.
 */
package request;

import android.content.Context;

import cache.CacheEntry;
import cache.CacheStore;
import net.HttpResponse;

/** A request to the server address + path; load asks the server, get reads the cache only. */
public abstract class BaseRequest {

    protected final Context context;
    private final String path;

    public BaseRequest(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    protected abstract HttpResponse buildRequest(String url, String tag, String... params);

    protected abstract Object loadCache(CacheEntry entry, String tag, String... params);

    protected abstract Object parseResponse(HttpResponse response, String tag, String... params);

    public Object load(String... params) {
        // The response from buildRequest goes to parseResponse even when it is null, so every
        // parseResponse must handle null.
        return parseResponse(buildRequest(ServerConfig.getAddress() + path, path, params), path, params);
    }

    public Object get(String... params) {
        CacheEntry entry = CacheStore.find("temp", path, params);
        return entry == null ? null : loadCache(entry, path, params);
    }
}
