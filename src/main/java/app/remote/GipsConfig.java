/*
 * Fetches a config document from the path held in configPath, building the query from the call's
 * parameters read as key/value pairs. parseResponse shifts the body back, accepts it only if it
 * parses as JSON, and wraps the string in an HttpResult. It then saves that result through
 * CacheStore under "temp" with a one-year lifetime, keyed by the time string. loadCache reads the
 * same type back from a cache entry. Any failure gives null.
 */
package app.remote;

import net.HttpResponse;
import net.RequestBuilder;
import net.StringParser;

import cache.CacheEntry;
import cache.CacheStore;
import codec.Base64Util;
import codec.ShiftCipher;
import json.JsonObject;
import net.HttpResult;
import request.BaseRequest;
import request.RequestFactory;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GipsConfig extends BaseRequest {

    public static final String configPath = Base64Util.decode("Y29uZmlnL2dpcHM=", "utf8");

    public GipsConfig(Context context) {
        super(context, configPath);
    }

    @Override
    protected HttpResponse buildRequest(String url, String timestring, String... params) {
        // Pairs are (0,1), (2,3) and so on. With an odd count the last key has no value and is
        // dropped, so {"a","1","b"} gives {a=1}. A repeated key keeps its later value.
        Map args = new HashMap<>();
        for (int i = 0; (i + 1) < params.length; i += 2) {
            args.put(params[i], params[i + 1]);
        }

        RequestBuilder builder = RequestFactory.newParamRequest(context, args);
        builder.setParser(new StringParser());
        builder.addHeader(Base64Util.decode("WC1Qb3dlci1CeQ==", "utf8"), RequestParams.buildRequestBody(context));
        return builder.tag(timestring).execute();
    }

    @Override
    protected HttpResult loadCache(CacheEntry assetsFile, String timeString, String... params) {
        // Reads back the same type that parseResponse saves.
        return assetsFile.readAs(HttpResult.class);
    }

    @Override
    protected HttpResult parseResponse(HttpResponse response, String timeString, String... params) {
        try {

            if (response != null && response.getBody() != null) {
                String responseData = (String) response.getBody();
                if (!TextUtils.isEmpty(responseData)) {
                    responseData = ShiftCipher.shift(responseData, -15);
                    // throws on malformed data, which rejects the response
                    new JsonObject(responseData);
                    HttpResult config = new HttpResult();
                    config.setData(responseData);
                    // 31536000000 ms is 365 × 24 × 3600 × 1000, one year. The save happens before
                    // the return, so the cache holds the body whatever the caller then does with
                    // it.
                    CacheStore.save("temp", 31536000000L, config, timeString, "");
                    return config;
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

}
