/*
 * Creates RequestBuilders for a server address. The context and host type arguments are accepted
 * but not read by these methods.
 */
package request;

import android.content.Context;

import net.RequestBuilder;

import java.util.Map;

public final class RequestFactory {

    private RequestFactory() {
    }

    public static RequestBuilder newRequest(Context context, String address) {
        return new RequestBuilder(address);
    }

    public static RequestBuilder newHostRequest(Context context, String address, ServerConfig.HostType type) {
        return new RequestBuilder(address);
    }

    /** A request to the server address carrying args as its params. */
    public static RequestBuilder newParamRequest(Context context, Map args) {
        RequestBuilder builder = new RequestBuilder(ServerConfig.getAddress());
        // Each key becomes a param name through String.valueOf, in the map's own iteration order.
        for (Object key : args.keySet()) {
            builder.param(String.valueOf(key), args.get(key));
        }
        return builder;
    }
}
