/*
 * Sends a key taken from the first parameter to the "cdkey/verify" endpoint of the base host and
 * returns the reply as a JSON object. buildRequest attaches a header whose value comes from
 * RequestParams.buildRequestBody. parseResponse shifts the string body by -15 before parsing it.
 * No cache is read, and a missing, empty or unparsable body yields null.
 */
package app.remote;

import net.HttpResponse;
import net.RequestBuilder;
import net.StringParser;

import cache.CacheEntry;
import codec.Base64Util;
import codec.ShiftCipher;
import json.JsonObject;
import request.BaseRequest;
import request.RequestFactory;
import request.ServerConfig;

import android.content.Context;
import android.text.TextUtils;

public class CdKeyVerify extends BaseRequest {

    public CdKeyVerify(Context context) {
        super(context, "cdkey/verify");
    }

    @Override
    protected HttpResponse buildRequest(String url, String timestring, String... params) {
        String address = ServerConfig.getAddress();

        RequestBuilder builder = RequestFactory.newHostRequest(context, address, ServerConfig.HostType.BASE_IF);
        builder.setParser(new StringParser());
        builder.addHeader(Base64Util.decode("WC1Qb3dlci1CeQ==", "utf8"), RequestParams.buildRequestBody(context));
        // params[0] must exist: a call with no parameters throws ArrayIndexOutOfBoundsException
        // here, and nothing in this method catches it.
        return builder.tag(timestring).param("cdkey", params[0]).execute();
    }

    @Override
    protected JsonObject loadCache(CacheEntry assetsFile, String timeString, String... params) {
        // Always null, so this request has no stored result to fall back on.
        return null;
    }

    @Override
    protected JsonObject parseResponse(HttpResponse response, String timeString, String... params) {
        // A failed cast and a JSON parse error both land in the empty catch and end at the null
        // below.
        try {

            if (response != null && response.getBody() != null) {
                String responseData = (String) response.getBody();
                if (!TextUtils.isEmpty(responseData)) {
                    responseData = ShiftCipher.shift(responseData, -15);
                    return new JsonObject(responseData);
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

}
