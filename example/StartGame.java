import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obtavan.room.door.word.prison.puzzle.adventure.RawIds;
import com.obtavan.room.door.word.prison.puzzle.adventure.UnityPlayerActivity;
import com.obtavan.room.door.word.prison.puzzle.adventure.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: plays the Android host's part for the game. Robolectric creates MyApplication from the manifest; this
 * launches UnityPlayerActivity from the launcher intent, lets the splash run, calls hideAndroidSplash() as Unity would,
 * and prints what the screen shows and every message the game sends to Unity. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // The host's media: the splash sound is a short silent clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + RawIds.splashSound), new ShadowMediaPlayer.MediaInfo(100, 0));
        // Frames every 16 ms of the test clock, so the splash animations take their real time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup().get();
        for (int second = 0; second <= 6; second++) {
            show(activity, "after " + second + " s");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("Unity calls hideAndroidSplash()");
        UnityPlayerActivity.hideAndroidSplash();
        for (int second = 1; second <= 2; second++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(activity, second + " s after hideAndroidSplash");
        }
        System.out.println("Messages the game sent to Unity:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
        if (ShadowLog.getLogsForTag("Unity").isEmpty()) {
            System.out.println("  (none)");
        }
    }

    private static void show(UnityPlayerActivity activity, String when) {
        View splash = activity.findViewById(ViewIds.splashView);
        TextView progress = activity.findViewById(ViewIds.progressText);
        System.out.println("[" + when + "] splash " + (splash.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", progress " + progress.getText());
    }
}
