/*
 * Builds the value of the header that every request in this package attaches. The value is a JSON
 * object of device, install, channel, locale and referrer facts, packed by DeviceStore, shifted by
 * 15 and Base64-encoded. The stored id pair from DeviceStore.readIds decides both the id and the
 * session that are sent. The small accessors wrap InstallInfo for install time, last update time
 * and session. Any exception is printed, and the literal string "null" is returned instead.
 */
package app.remote;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import channel.ChannelInfo;
import codec.Base64Util;
import codec.ShiftCipher;
import device.DeviceInfo;
import device.DeviceStore;
import device.InstallInfo;
import referrer.ReferrerStore;

import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;

import java.util.Locale;

import org.json.JSONObject;

public abstract class RequestParams {

    public static long installTime(Context ctx) {
        return InstallInfo.get(ctx).getInstallTime();
    }

    public static long lastUpdateTime(Context ctx) {
        return InstallInfo.get(ctx).getLastUpdateTime();
    }

    public static String sessionId(Context ctx) {
        return InstallInfo.get(ctx).getSessionId();
    }

    public static String buildRequestBody(Context context) {
        try {
            // lastData[0] is the stored id and lastData[1] its session. Both are read below, so
            // the array needs at least two entries.
            String[] lastData = DeviceStore.readIds(context);
            final String id = TextUtils.isEmpty(lastData[0]) ? DeviceInfo.getFallbackId(context) : lastData[0];

            String userLabel = DeviceInfo.getUserId(context);

            JSONObject params = new JSONObject();

            params.put("sv", Build.VERSION.SDK_INT);
            params.put("de", Build.MODEL);
            params.put("ud", userLabel);
            params.put("cn", ChannelInfo.getChannel(context));
            params.put("cv", DeviceInfo.getClientVersion(context));
            // The advertising id is sent only when the id is still empty after the fallback;
            // otherwise "ad" is "". For example, a stored id of "" with a fallback of "x" gives gd
            // "x" and ad "".
            params.put("ad", TextUtils.isEmpty(id) ? DeviceInfo.getAdvertisingId(context) : "");
            params.put("gd", id);
            params.put("nt", DeviceInfo.getNetworkType(context));
            params.put("it", installTime(context));
            params.put("li", lastUpdateTime(context));
            params.put("hf", DeviceStore.isFlagSet(context) ? 1 : 0);
            params.put("iv", InstallInfo.get(context).getInitialVersion());
            params.put("hl", Locale.getDefault().toString());

            String referrerStr = ReferrerStore.getReferrer(context);
            // "rs" is present in every body, as "" when no referrer is stored.
            if (!TextUtils.isEmpty(referrerStr)) {
                params.put("rs", referrerStr);
            } else {
                params.put("rs", "");
            }

            // the stored session is only used together with the stored id
            String currentSid = TextUtils.isEmpty(lastData[0]) ? sessionId(context) : lastData[1];
            // With no stored id, the session comes from InstallInfo instead of lastData[1]. A null
            // or empty session is sent as "".
            if (!TextUtils.isEmpty(currentSid)) {
                params.put("ss", currentSid);
            } else {
                params.put("ss", "");
            }

            // "tags" is added only when the group JSON has content; otherwise the key is left out.
            if (AnalyticsHelper.mUserGroupJson != null
                    && AnalyticsHelper.mUserGroupJson.length() > 0) {
                params.put("tags", AnalyticsHelper.mUserGroupJson);
            }

            // The order is pack, then shift by 15, then Base64. The responses in this package are
            // shifted by -15 before parsing.
            return Base64Util.encode(ShiftCipher.shift(DeviceStore.pack(params.toString()),
                    15).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers put this four-letter string into the header like any other result.
        return "null";
    }

}
