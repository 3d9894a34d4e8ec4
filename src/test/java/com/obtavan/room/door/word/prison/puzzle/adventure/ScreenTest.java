/*
 * Checks the Android side of UnityPlayerActivity that Unity calls into or that forwards to Unity:
 * the splash screen and its progress, lifecycle and input forwarding, the FAQ view, share and
 * feedback choosers, the rate dialog, device values, launch links and keyword events. Effects are
 * read from views, started activity intents, GameHost's UnityPlayer and other log tags, and the
 * messages recorded for Unity. The Choreographer is paused with a 16 ms frame delay so frames and
 * animations advance only as advance() idles the main looper; setUp stores the previous settings
 * and tearDown puts them back.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtavan.room.door.word.prison.puzzle.adventure.view.FaqView;

import de.greenrobot.event.EventBus;
import device.DeviceInfo;
import events.KeywordEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * A back-key press, keycode 4, which shows up as onKeyDown 4 in the UnityPlayer log.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private boolean wasPaused;
    private Duration frameDelay;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() {
        GameHost.reset();
        // Choreographer settings are static and outlive the test, so they are saved here and
        // restored in tearDown.
        wasPaused = ShadowChoreographer.isPaused();
        frameDelay = ShadowChoreographer.getFrameDelay();
        // While paused, frames are posted to the main looper every 16 ms instead of running at
        // once, so looper time drives the splash animation.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        controller = GameHost.launch();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(wasPaused);
        ShadowChoreographer.setFrameDelay(frameDelay);
    }

    private static void advance(long ms) {
        // Steps in 50 ms slices so frames and timers fire in order; a length that is not a
        // multiple of 50 rounds up, so 120 ms runs three slices, 150 ms.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private int progress() {
        ProgressBar bar = activity.findViewById(ViewIds.progressBar);
        TextView text = activity.findViewById(ViewIds.progressText);
        // Every read also checks that the label shows the bar's value with a percent sign, such as
        // 42%.
        assertEquals(bar.getProgress() + "%", text.getText().toString());
        return bar.getProgress();
    }

    private int splash() {
        return activity.findViewById(ViewIds.splashView).getVisibility();
    }

    private Intent chosen() {
        // Each share call starts a chooser; the intent inside it is what the user would send.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    @Test
    public void splashRisesWithItsSoundThenHidesWhenUnityCalls() {
        advance(150);
        // mPlayer is read by reflection to see that the splash sound is playing 150 ms in.
        MediaPlayer sound = ReflectionHelpers.getField(activity, "mPlayer");
        assertTrue(sound.isPlaying());
        advance(850);
        int early = progress();
        advance(3000);
        int later = progress();
        // Progress has moved by 1 s, grown again by 4 s and stays under 100 while Unity has not
        // called.
        assertTrue(early > 0 && later > early && later < 100);

        // Unity's hide call lets the bar finish at 100 within a second and removes the splash.
        UnityPlayerActivity.hideAndroidSplash();
        advance(1000);
        assertEquals(100, progress());
        assertEquals(View.GONE, splash());
    }

    @Test
    public void splashHidesAfter20SecondsWhenUnityNeverCalls() {
        // At 19 s the splash is still up; by 21 s it has finished and hidden, so the limit falls
        // in between.
        advance(19000);
        assertEquals(View.VISIBLE, splash());
        assertTrue(progress() < 100);
        advance(2000);
        assertEquals(100, progress());
        assertEquals(View.GONE, splash());
    }

    @Test
    public void lifecycleAndInputReachUnity() {
        ShadowLog.clear();
        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        activity.getWindow().getDecorView().dispatchKeyEvent(BACK);
        // A down touch is logged as onTouchEvent 0, the ACTION_DOWN value.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Trim levels 5, 10 and 15 map to Medium, High and Critical; level 20 produces no log
        // line.
        for (int level : new int[] {5, 10, 15, 20}) {
            activity.onTrimMemory(level);
        }
        assertEquals(Arrays.asList("onPause", "onResume", "windowFocusChanged true", "onKeyDown 4",
                "onTouchEvent 0", "onTrimMemory Medium", "onTrimMemory High", "onTrimMemory Critical"),
                GameHost.logs("UnityPlayer"));
    }

    @Test
    public void faqLoadsItsPageAndAKeyHidesItWithoutReachingUnity() {
        FaqView faq = activity.findViewById(ViewIds.faqView);
        // Types 1 and 2 each load their own support page; the second call replaces the first URL.
        UnityPlayerActivity.showFAQ(1);
        assertEquals(View.VISIBLE, faq.getVisibility());
        assertEquals("http://www.gamesite.example/support/title", shadowOf(faq).getLastLoadedUrl());
        UnityPlayerActivity.showFAQ(2);
        assertEquals("http://www.gamesite.example/support/message", shadowOf(faq).getLastLoadedUrl());

        advance(50); // one frame lays the window out, so Unity's view holds the focus
        ShadowLog.clear();
        // The key is consumed, the FAQ closes, and the cleared log shows nothing forwarded to
        // UnityPlayer.
        assertTrue(activity.getWindow().getDecorView().dispatchKeyEvent(BACK));
        assertEquals(View.GONE, faq.getVisibility());
        assertTrue(GameHost.logs("UnityPlayer").isEmpty());
    }

    @Test
    public void otherFaqTypesShowTheViewWithoutAPage() {
        FaqView faq = activity.findViewById(ViewIds.faqView);
        UnityPlayerActivity.showFAQ(3);
        assertEquals(View.VISIBLE, faq.getVisibility());
        // Type 3 shows the view but loads no page.
        assertNull(shadowOf(faq).getLastLoadedUrl());
    }

    @Test
    public void shareAskFriendAndFeedbackOpenChoosersWithTheirTexts() {
        UnityPlayerActivity.shareApp();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(StringIds.shareAppText), share.getStringExtra(Intent.EXTRA_TEXT));

        UnityPlayerActivity.askFriend("12");
        Intent ask = chosen();
        assertEquals("text/plain", ask.getType());
        // The ask text is the resource text, a newline, then the topic link ending in the given
        // id, 12.
        assertEquals(activity.getString(StringIds.askFriendText) + "\nhttp://www.gamesite.example/topic/askfriend/12",
                ask.getStringExtra(Intent.EXTRA_TEXT));

        UnityPlayerActivity.sendFeedback();
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // Only the start of the mail body is fixed: the feedback text formatted with the device's
        // feedback tag.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                activity.getString(StringIds.feedbackText, DeviceInfo.getFeedbackTag(activity))));
    }

    @Test
    public void askFriendGoesThroughFacebookWhenItsAppIsInstalled() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once this package is installed, askFriend starts no chooser and instead logs a show of
        // the same link on ShareDialogHelper.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        UnityPlayerActivity.askFriend("12");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("show http://www.gamesite.example/topic/askfriend/12"),
                GameHost.logs("ShareDialogHelper"));
    }

    @Test
    public void shareImgSendsAnExistingImageAndNothingForAMissingFile() throws Exception {
        // A path to a file that does not exist starts nothing.
        UnityPlayerActivity.shareImg(new File(activity.getFilesDir(), "missing.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File image = new File(activity.getFilesDir(), "level.png");
        Files.write(image.toPath(), new byte[] {7, 8, 9});
        UnityPlayerActivity.shareImg(image.getPath());
        Intent send = chosen();
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The shared URI is read back through the content resolver and yields the three bytes
        // written.
        try (InputStream shared = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {7, 8, 9}, shared.readAllBytes());
        }
    }

    @Test
    public void rateUsDialogButtonOpensTheStorePage() {
        UnityPlayerActivity.rateUs();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's posted work gets a looper slice before the started activity is read.
        advance(50);
        // The store page link ends with this app's package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getData().toString());
    }

    @Test
    public void androidUuidIsTheAndroidIdOrNull() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", UnityPlayerActivity.getAndroidUuid());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // A null ANDROID_ID comes back as the four-letter string null, not a null reference.
        assertEquals("null", UnityPlayerActivity.getAndroidUuid());
    }

    @Test
    public void fastoneLinksReachUnityAndOtherLinksDoNot() {
        // Before any link has arrived, the launch URL is null.
        assertNull(UnityPlayerActivity.getLaunchURLString());
        ActivityController<UnityPlayerActivity> linked = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("fastone://level/3"))).setup();
        // A fastone link in the launching intent is stored for Unity to fetch, but not sent as a
        // message.
        assertEquals("fastone://level/3", UnityPlayerActivity.getLaunchURLString());

        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.gamesite.example/x")));
        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fastone://open?gift=1")));
        // Of the later links only the fastone one is passed on, as HandleOpenURL; the https link
        // is dropped.
        assertEquals(Arrays.asList(GameHost.message("ApplicationStart", "HandleOpenURL", "fastone://open?gift=1")),
                GameHost.unityMessages());
    }

    @Test
    public void keywordEventIsStoredAndSentToUnityUnlessEmpty() {
        EventBus.getDefault().post(new KeywordEvent(""));
        // An empty keyword is stored but not sent to Unity.
        assertEquals("", UnityPlayerActivity.getUserKeyword());
        assertTrue(GameHost.unityMessages().isEmpty());

        EventBus.getDefault().post(new KeywordEvent("word puzzle"));
        assertEquals("word puzzle", UnityPlayerActivity.getUserKeyword());
        assertEquals(Arrays.asList(GameHost.message("AdBridge", "OnKeywordCallback", "word puzzle")),
                GameHost.unityMessages());
    }

    @Test
    public void deviceCallsGiveRealPathsTheVersionAToastAndHaptics() {
        File images = new File(UnityPlayerActivity.getImageSavePath());
        assertTrue(images.isDirectory());
        // The image folder exists and sits directly inside the app's files directory.
        assertEquals(activity.getFilesDir(), images.getParentFile());
        assertEquals(activity.getFilesDir().getAbsolutePath(), UnityPlayerActivity.getDataFilesDir());
        assertEquals("1.0", UnityPlayerActivity.getVersionName());

        UnityPlayerActivity.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        List<String> pulses = new ArrayList<>();
        // hiddenView is swapped by reflection for a view that records each haptic call as
        // feedback/flags.
        ReflectionHelpers.setField(activity, "hiddenView", new View(activity) {
            @Override
            public boolean performHapticFeedback(int feedback, int flags) {
                pulses.add(feedback + "/" + flags);
                return true;
            }
        });
        UnityPlayerActivity.performHapticFeedback();
        // Nothing fires synchronously; the pulses come from posted work.
        assertTrue(pulses.isEmpty());
        advance(200);
        // Within 200 ms exactly six pulses run, each VIRTUAL_KEY with flags 3, the two FLAG_IGNORE
        // bits of HapticFeedbackConstants together.
        assertEquals(Collections.nCopies(6, HapticFeedbackConstants.VIRTUAL_KEY + "/3"), pulses);
    }
}
