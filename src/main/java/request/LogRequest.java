/*
 * Posts the JSON text of the given list as the single form param data to path ad/log, with the
 * same header that PurchaseVerifyRequest sends. The reply is parsed to a String and discarded. A
 * failure passes silently, because execute returns null instead of throwing.
 */
package request;

import android.content.Context;

import app.remote.RequestParams;
import codec.Base64Util;
import json.JsonList;
import net.RequestBuilder;
import net.StringParser;

/** Sends a list of ad logs to the server (path ad/log, param data). */
public class LogRequest {

    private final Context context;
    private final JsonList list;

    public LogRequest(Context context, JsonList list) {
        this.context = context;
        this.list = list;
    }

    public void send() {
        RequestBuilder builder = RequestFactory.newRequest(context, ServerConfig.getAddress());
        builder.setParser(new StringParser());
        builder.addHeader(Base64Util.decode("WC1Qb3dlci1CeQ==", "utf8"), RequestParams.buildRequestBody(context));
        builder.tag("ad/log").param("data", list.toString()).execute();
    }
}
