/*
 * Wraps the SelfAnalytics event recorder in a lazily created singleton and keeps static A/B-test
 * state in three maps. checkRealTime and updateUserGroup derive mRealTimeReport and mUserGroupJson
 * from those maps. Every event sent attaches the current user-group JSON, and an event is marked
 * real-time when either the global flag or the per-call flag is set. The static senders sendEvents
 * and sendRealTimeEvents do nothing until getInstance has created the instance.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.analytics;

import selfanalytics.EventRecorder;
import selfanalytics.SelfAnalytics;

import app.telemetry.AnalyticsKeys;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    /**
     * Maps an A/B test name to its group value, which getTestUserGroup reads and updateUserGroup
     * turns into JSON.
     */
    public static final HashMap<String, Object> GROUP_MAP;
    public static final HashMap<String, Integer> REAL_TIME_MAP;
    /**
     * Maps a test name to a list of ints, and membership of 1620 in a list gates both real-time
     * reporting and group lookup.
     */
    private static final HashMap<String, List<Integer>> AB_TEST_MAP;
    public static boolean mRealTimeReport;
    public static JSONArray mUserGroupJson;
    /**
     * Time of the last reach event in epoch milliseconds, where 0 means never. It lives only in
     * memory, so it resets on each process start.
     */
    public static long send_reach_analytics_lasttime;
    private static AnalyticsHelper sInstance;
    private Context mContext;
    private EventRecorder mRecorder;
    private SelfAnalytics mSelfAnalytics;

    static {
        GROUP_MAP = new HashMap();
        REAL_TIME_MAP = new HashMap();
        AB_TEST_MAP = new HashMap();
        send_reach_analytics_lasttime = 0;
        // The maps were just created empty, so this line always yields false and the next yields
        // null; both must be recomputed after the maps are filled.
        mRealTimeReport = checkRealTime();
        mUserGroupJson = updateUserGroup();
    }

    private AnalyticsHelper(Context context) {
        // A null context fails here, before getInstance can dereference it.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mSelfAnalytics = SelfAnalytics.create(context, "YOUR_PRODUCT_ID", AnalyticsKeys.apiKey, null);
        mRecorder = mSelfAnalytics.getRecorder();
        mSelfAnalytics.setDebugMode(false);
    }

    public static boolean checkRealTime() {
        if (AB_TEST_MAP.size() > 0) {
            for (Map.Entry<String, List<Integer>> entry : AB_TEST_MAP.entrySet()) {
                List<Integer> testGroupList = entry.getValue();
                if (testGroupList != null && testGroupList.size() > 0) {
                    // The 1 may sit under any key of REAL_TIME_MAP, not only the matching test
                    // name. Example: AB_TEST_MAP {"x":[1620]} with REAL_TIME_MAP {"a":1} gives
                    // true.
                    if (testGroupList.contains(1620) && REAL_TIME_MAP.containsValue(1)) {
                        mRealTimeReport = true;
                        return true;
                    }
                }
            }
        }
        mRealTimeReport = false;
        return false;
    }

    public static AnalyticsHelper getInstance(Context context) {
        // Creation is locked on SelfAnalytics.class, so concurrent first calls build one instance,
        // and later contexts are ignored.
        synchronized (SelfAnalytics.class) {
            if (sInstance == null) {
                sInstance = new AnalyticsHelper(context);
                sInstance.mContext = context.getApplicationContext();
            }
            return sInstance;
        }
    }

    public static String getTestUserGroup(String abTestName) {
        if (TextUtils.isEmpty(abTestName)) {
            return null;
        }
        if (AB_TEST_MAP.size() > 0 && AB_TEST_MAP.containsKey(abTestName)) {
            List<Integer> testGroupList = AB_TEST_MAP.get(abTestName);
            // Example: a test list containing 1620 with group 3 returns "3". Without 1620 or a
            // group entry, the result is null.
            if (testGroupList != null && testGroupList.size() > 0 && testGroupList.contains(1620) && GROUP_MAP.containsKey(abTestName)) {
                return String.valueOf(GROUP_MAP.get(abTestName));
            }
        }
        return null;
    }

    /**
     * Compares YEAR and DAY_OF_YEAR in the default time zone.
     */
    public static boolean isSameDay(long time2, long time1) {
        try {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date(time1));
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date(time2));
            if (cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
                return false;
            }
            if (cal1.get(Calendar.DAY_OF_YEAR) != cal2.get(Calendar.DAY_OF_YEAR)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean mustSendActiveAnalytic() {
        boolean mustSend = true;
        long now = System.currentTimeMillis();
        long lastTime = send_reach_analytics_lasttime;
        // Skips only when the last reach was at most 10 minutes ago on the same calendar day. Sent
        // 5 minutes ago gives a skip; 11 minutes ago, or 5 minutes ago but across midnight, gives
        // a send. lastTime 0 always sends.
        if (now - lastTime <= 600000 && isSameDay(now, lastTime)) {
            mustSend = false;
        }
        return mustSend;
    }

    public static void sendEvents(String eventName, String firstLevelContentName, String advanceCallToAction) {
        if (sInstance != null) {
            sInstance.sendEvent(eventName, firstLevelContentName, advanceCallToAction);
        }
    }

    public static void sendNotificationShowAnalytics(Context context, String operateId, String statisticsData) {
        if (context != null) {
            try {
                // Unlike sendEvents, this creates the instance if it is absent. Any failure is
                // swallowed, and the arguments fill the instance method's parameters by position.
                getInstance(context).sendEvent("notification_show", operateId, statisticsData);
            } catch (Exception e) {
            }
        }
    }

    public static void sendRealTimeEvents(String eventName, String firstLevelContentName, String advanceCallToAction) {
        if (sInstance != null) {
            sInstance.sendEvent(eventName, firstLevelContentName, advanceCallToAction, true);
        }
    }

    public static JSONArray updateUserGroup() {
        if (GROUP_MAP.size() > 0) {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, Object> entry : GROUP_MAP.entrySet()) {
                JSONObject jo_sub = new JSONObject();
                try {
                    // Each entry becomes its own single-key object, e.g. {"t":2} yields [{"t":2}],
                    // and an entry that fails to serialize is skipped.
                    jo_sub.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    continue;
                }
                array.put(jo_sub);
            }
            if (array.length() > 0) {
                mUserGroupJson = array;
                return array;
            }
        }
        // When no entry survives, the stored value is cleared, not left at its previous array.
        mUserGroupJson = null;
        return null;
    }

    public void init() {
        if (mSelfAnalytics != null) {
            mSelfAnalytics.start();
        }
    }

    public void sendBasicAnalytics(String reportTypeKey) {
        if (mRecorder != null) {
            mRecorder.sendBasic(reportTypeKey);
        }
    }

    public void sendEvent(String firstLevelContentName, String advanceCallToAction, String secondLevelContentName) {
        sendEvent(firstLevelContentName, advanceCallToAction, secondLevelContentName, false);
    }

    public void sendLoginAnalytics() {
        // The reach event, when due, is sent before the login event in the same call.
        if (mustSendActiveAnalytic()) {
            sendReachAnalytics();
        }
        sendBasicAnalytics("login");
    }

    public void sendReachAnalytics() {
        sendBasicAnalytics("reach");
        // The timestamp is set after the send and without locking, so it only throttles calls made
        // through this helper.
        send_reach_analytics_lasttime = System.currentTimeMillis();
    }

    public void sendView(String viewName) {
        if (mRecorder != null) {
            mRecorder.sendView(viewName);
        }
    }

    private void sendEvent(String firstLevelContentName, String advanceCallToAction, String secondLevelContentName, boolean realTime) {
        if (mRecorder != null) {
            // The user groups are reapplied on every event, so a null mUserGroupJson is passed
            // along as well.
            mSelfAnalytics.setUserGroups(mUserGroupJson);
            mRecorder.sendEvent(firstLevelContentName, advanceCallToAction, secondLevelContentName, mRealTimeReport || realTime);
        }
    }
}
