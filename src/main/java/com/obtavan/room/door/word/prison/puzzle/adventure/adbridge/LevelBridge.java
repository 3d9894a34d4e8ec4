/*
 * Static helpers that read cached level data through LevelInfo, start background level loads, flag
 * test builds from a stored preference, and decide level replacement from the JSON config string
 * held by the player activity. Every context comes from MyApplication.instance, so the application
 * object must exist before any call.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.adbridge;

import model.LevelData;

import app.remote.LevelInfo;

import app.telemetry.PrefsUtil;

import common.BackgroundTask;

import android.content.Context;
import android.text.TextUtils;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.UnityPlayerActivity;

import org.json.JSONObject;

public class LevelBridge {


    private static Context getContext() {
        return MyApplication.instance.getApplicationContext();
    }

    /**
     * 获取关卡数据
     */
    public static String getLevelData(int level) {
        LevelInfo levelInfo = new LevelInfo(getContext());
        // Returns "" when nothing is stored for the level, so callers cannot tell missing data
        // from empty data.
        LevelData levelData = (LevelData) levelInfo.get(String.valueOf(level));
        if(levelData != null){
            return levelData.getData();
        } else{
            return "";
        }
    }

    static Context getAppContext() {
        return getContext();
    }

    public static void reqLevelCf() {

    }

    public static boolean isTestLevel() {
        String lvlVersionId = PrefsUtil.getString(getContext(), "lvl_version_id");
        if(TextUtils.isEmpty(lvlVersionId)){
            return false;
        }
        // Any 't' or 'T' anywhere in the stored id marks a test level, and a missing or empty id
        // counts as not a test level.
        return lvlVersionId.toLowerCase().contains("t");
    }

    public static void requestLevelData(final int levelId) {
        // No completion handler is overridden, so callers get no result back; the method only
        // triggers the load.
        BackgroundTask<Void, Void, LevelData> task = new BackgroundTask<Void, Void, LevelData>() {
            @Override
            protected LevelData doInBackground(Void... params) {
                LevelInfo levelInfo = new LevelInfo(getAppContext());
                return (LevelData) levelInfo.load(String.valueOf(levelId));
            }
        };
        task.execute(new Void[0]);
    }

    public static boolean isReplaceLevel(int level) {
        try {
            JSONObject configJson = new JSONObject(UnityPlayerActivity.sPlayerActivity.mConfigString);
            JSONObject levelReplaceJson = configJson.optJSONObject("level_replace");
            if (levelReplaceJson == null) {
                return false;
            }
            int enable = levelReplaceJson.optInt("enable");
            int startLevel = levelReplaceJson.optInt("start_level",0);
            int interval = levelReplaceJson.optInt("interval",0);
            int remainder = levelReplaceJson.optInt("remainder",0);
            // The interval > 0 check runs before the modulo, so a zero interval never divides.
            // Example: start_level 10, interval 5, remainder 0 gives true for level 15, false for
            // 12, and false for 5 because it is below the start. A missing enable reads as 0, so
            // the result is false.
            if(enable > 0 && interval > 0 && level >= startLevel && level%interval == remainder) {
                return true;
            }else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLevelInfo(int key, int from, int to) {
        return "";
    }


}
