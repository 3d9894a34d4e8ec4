package com.obtavan.room.door.word.prison.puzzle.adventure;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.GameServer;

/** The Android host's part for the tests: a fresh bus, the launcher start, Unity's messages, the game server. */
public final class GameHost {

    private GameHost() {
    }

    /**
     * Call first in @Before: Java statics outlive Robolectric's per-test application, so the default bus is made anew
     * with only this test's MyApplication on it.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.getDefault().register(MyApplication.instance);
        ShadowLog.clear();
    }

    /** Launches UnityPlayerActivity from the launcher intent, as the home screen does. */
    public static ActivityController<UnityPlayerActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + RawIds.splashSound), new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there); 10 s at most. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Every message sent to Unity so far, as "object method argument" lines of the Unity stand-in's log. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static String message(String object, String method, String argument) {
        return "UnitySendMessage(" + object + ", " + method + ", " + argument + ")";
    }

    /** Log lines of one stand-in (its tag is its class's simple name). */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Starts the stand-in game server on a free port with the given path/reply pairs and points the app at it. */
    public static GameServer server(TemporaryFolder folder, String... pathsAndReplies) throws IOException {
        File dir = folder.newFolder();
        for (int i = 0; i + 1 < pathsAndReplies.length; i += 2) {
            File file = new File(dir, pathsAndReplies[i] + ".json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndReplies[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        GameServer server = GameServer.start(0, dir);
        System.setProperty("game.server.address", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }
}
