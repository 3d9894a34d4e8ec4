/*
 * Sends a verify request for one purchase and turns the reply into a JsonObject. BaseRequest.load
 * drives buildRequest and then parseResponse. get never yields a result here, because loadCache
 * returns null even on a cache hit.
 */
package iap;

import android.content.Context;
import android.text.TextUtils;

import app.remote.RequestParams;
import cache.CacheEntry;
import codec.Base64Util;
import codec.ShiftCipher;
import json.JsonObject;
import net.HttpResponse;
import net.RequestBuilder;
import net.StringParser;
import request.BaseRequest;
import request.RequestFactory;
import request.ServerConfig;

/** Asks the server to check a purchase: params type, pid (product id), token. */
public class PurchaseVerifyRequest extends BaseRequest {

    public PurchaseVerifyRequest(Context context) {
        super(context, "iap/verify");
    }

    /**
     * Ignores the url argument; the tag that load passes is the path, so the URL becomes the
     * server address + iap/verify. params must hold at least three values in the order type, pid,
     * token, or indexing throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected HttpResponse buildRequest(String url, String tag, String... params) {
        RequestBuilder builder = RequestFactory.newHostRequest(context, ServerConfig.getAddress(),
                ServerConfig.HostType.BASE_IF);
        builder.setParser(new StringParser());
        // The header name is Base64-decoded at run time, and its value is the body built by
        // RequestParams; LogRequest sends the same header.
        builder.addHeader(Base64Util.decode("WC1Qb3dlci1CeQ==", "utf8"), RequestParams.buildRequestBody(context));
        return builder.tag(tag).param("type", params[0]).param("pid", params[1]).param("token", params[2]).execute();
    }

    @Override
    protected JsonObject loadCache(CacheEntry entry, String tag, String... params) {
        return null;
    }

    @Override
    protected JsonObject parseResponse(HttpResponse response, String tag, String... params) {
        // Returns null for a missing or empty reply and for any exception, including a
        // JsonException when the shifted text is not a JSON object. Callers therefore cannot tell
        // these cases apart.
        try {
            if (response != null && response.getBody() != null) {
                String responseData = (String) response.getBody();
                if (!TextUtils.isEmpty(responseData)) {
                    return new JsonObject(ShiftCipher.shift(responseData, -15));
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
