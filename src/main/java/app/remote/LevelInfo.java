/*
 * Requests content for one level and sends the server the version id already stored for that
 * level. buildRequest reads the level from params[0] and looks up the stored id and its save time
 * in shared preferences. It sends "0" instead of the id when the save is more than a year old.
 * When a reply's "data" object has a non-empty "vid", parseResponse saves that id with the current
 * time, caches the data for a year and notifies the Unity scene. The level field carries the
 * number from buildRequest to parseResponse, so both must run on the same instance in that order.
 */
package app.remote;

import net.HttpResponse;
import net.RequestBuilder;
import net.StringParser;

import app.telemetry.PrefsUtil;

import cache.CacheEntry;
import cache.CacheStore;
import codec.Base64Util;
import codec.ShiftCipher;
import json.JsonObject;
import model.LevelData;
import request.BaseRequest;
import request.RequestFactory;
import request.ServerConfig;

import android.content.Context;
import android.text.TextUtils;

import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.unity3d.player.UnityPlayer;

public class LevelInfo extends BaseRequest {

    public final static String levelPath = Base64Util.decode("Y29udC9sZXZjb250", "utf8");

    public LevelInfo(Context context) {
        super(context, levelPath);
    }

    /**
     * Shared state between buildRequest and parseResponse; it stays 1 until a request sets it.
     */
    private int level = 1;

    @Override
    protected HttpResponse buildRequest(String url, String timestring, String... params) {

        try {
            // A missing or non-numeric parameter such as "abc" falls back to level 1 instead of
            // failing the request.
            level = Integer.parseInt(params[0]);
        } catch (Exception e) {
            level = 1;
        }

        AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(level), "android_query_data");


        String address = ServerConfig.getAddress();

        RequestBuilder builder = RequestFactory.newRequest(context, address);
        builder.setParser(new StringParser());
        builder.addHeader(Base64Util.decode("WC1Qb3dlci1CeQ==", "utf8"), RequestParams.buildRequestBody(context));

        // one year in milliseconds
        long delayMs = 31536000000L;
        // Keys are per level, so level 3 uses "lvl_version_id3" and "lvl_version_time3".
        String idKey = "lvl_version_id" + level;
        String idVal = PrefsUtil.getString(context, idKey);
        String timeKey = "lvl_version_time" + level;
        long timeVal = PrefsUtil.getLong(context, timeKey);
        // A level that was never saved has time 0, so del is the whole current epoch time, far
        // over a year, and "0" is sent. An entry saved 400 days ago also resets to "0", while one
        // saved 10 days ago keeps its id.
        long del = System.currentTimeMillis() - timeVal;
        if (del > delayMs) {
            idVal = "0";
        }

        return builder.tag(timestring).param("vid", idVal).param("lev", level).execute();
    }

    @Override
    protected LevelData loadCache(CacheEntry assetsFile, String timeString, String... params) {
        return assetsFile.readAs(LevelData.class);
    }

    @Override
    protected LevelData parseResponse(HttpResponse response, String timeString, String... params) {
        try {

            if (response != null && response.getBody() != null) {
                String responseData = (String) response.getBody();
                if (!TextUtils.isEmpty(responseData)) {
                    responseData = ShiftCipher.shift(responseData, -15);
                    JsonObject jsonData = new JsonObject(responseData);
                    // Only the nested "data" object is checked and cached, and the outer wrapper
                    // is dropped.
                    jsonData = jsonData.optJsonObject("data");

                    if (jsonData != null) {
                        String newVersionId = jsonData.optString("vid");
                        // When vid is empty, the method returns null without touching preferences,
                        // the cache or Unity.
                        if (!TextUtils.isEmpty(newVersionId)) {

                            AnalyticsHelper.sendEvents("NLevelSegment", String.valueOf(level), "android_received_data");

                            String idKey = "lvl_version_id" + level;
                            PrefsUtil.putString(context, idKey, newVersionId);
                            String timeKey = "lvl_version_time" + level;
                            // Stamping the time here restarts the one-year window that
                            // buildRequest checks.
                            PrefsUtil.putLong(context, timeKey, System.currentTimeMillis());
                            LevelData levelData = new LevelData();
                            levelData.setData(jsonData.toString());
                            // The data is cached under the request's own params, where GipsConfig
                            // passes an empty string.
                            CacheStore.save("temp", 31536000000L, levelData, timeString, params);

                            // This runs only after preferences and the cache are written, and it
                            // passes the level number as a string.
                            UnityPlayer.UnitySendMessage("GameMaster(Clone)", "OnLevelInfoUpdate", String.valueOf(level));
                            return levelData;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        return null;
    }

}
