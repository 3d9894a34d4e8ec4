/*
 * Sends ad log records by two routes. onImpression fills an AdLogBean and hands it to sendLog,
 * which on a new thread builds a one-element JSON list and posts it with LogRequest.
 * sendImpressionLog instead reports an "imp" event straight through EventReporter on the caller's
 * thread.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.ads;

import json.JsonException;
import json.JsonList;
import json.JsonObject;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;

import adlog.AdLogBean;

import core.SourceProvider;

import report.EventReporter;

import request.LogRequest;

public class AdLogUtils {

    public static void onImpression(String key, int group, int number) {
        AdLogBean logBean = new AdLogBean();
        logBean.placement = key;
        logBean.group = group;
        logBean.number = number;
        sendLog(MyApplication.instance, logBean);
    }

    public static void sendImpressionLog(String placement, String source, int adType) {
        Log.d("imp", placement +","+source+","+adType);
        EventReporter.report(MyApplication.instance, placement, "imp", source, adType, "");
    }

    public static void sendLog(final Context context, final AdLogBean logBean) {
        new Thread() {
            @Override
            public void run() {
                // The source lookup runs on the worker thread, not the caller's thread.
                String source = SourceProvider.getInstance(context).getSource();
                JsonList request = new JsonList();
                try {
                    JsonObject params = new JsonObject();
                    params.putInt("logType", 1);
                    params.putString("placement", logBean.placement);
                    params.putString("source", source);
                    params.putInt("adType", logBean.adType);
                    params.putInt("count", 1);
                    params.putString("callToAction", logBean.callToAction);
                    // cache_usage is left out entirely when it is null or empty.
                    if (!TextUtils.isEmpty(logBean.cacheUsage)) {
                        params.putString("cache_usage", logBean.cacheUsage);
                    }
                    // Example: group 2, number 5, slotIndex 1 gives "2-5-1", while a negative
                    // slotIndex gives "2-5".
                    String slotId = logBean.group + "-" + logBean.number;
                    if (logBean.slotIndex >= 0) {
                        slotId = slotId + "-" + logBean.slotIndex;
                    }
                    params.putString("slotId", slotId);
                    request.add(params);
                } catch (JsonException e) {
                    e.printStackTrace();
                }
                new LogRequest(context, request).send();
            }
        }
                .start();
    }
}
