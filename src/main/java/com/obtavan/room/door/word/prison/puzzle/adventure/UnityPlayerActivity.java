/*
 * Hosts the Unity player inside an Android activity and exposes static entry points for the Unity
 * side, which reach the live instance through the static sPlayerActivity that onCreate sets and
 * onDestroy clears. Lifecycle, input and memory events are forwarded to the Unity player. Results
 * go back through UnityPlayer.UnitySendMessage to named Unity objects. Config, home content, gift
 * codes and purchase checks load in BackgroundTask subclasses, and loading flags stop duplicate
 * requests. Billing runs from BillingManager readiness to product-detail queries into a shared
 * map, then to launching a purchase and verifying it with a 5000 ms timeout. A splash with
 * randomised progress shows at start and hides when Unity asks, or after 20 seconds.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.obtavan.room.door.word.prison.puzzle.adventure.adbridge.LevelBridge;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.FirebaseAnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.config.RemoteConfigHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.notification.UserNotificationManager;
import com.obtavan.room.door.word.prison.puzzle.adventure.util.Utility;
import com.obtavan.room.door.word.prison.puzzle.adventure.view.FaqView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.unity3d.player.IUnityPermissionRequestSupport;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.IUnityPlayerSupport;
import com.unity3d.player.PermissionRequest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerForActivityOrService;

import app.remote.CdKeyVerify;
import app.remote.ContentUnlock;
import app.remote.GipsConfig;
import billing.BillingController;
import billing.BillingManager;
import bus.EventBusProvider;
import common.BackgroundTask;
import device.DeviceInfo;
import common.LaunchInfo;
import events.KeywordEvent;
import events.LevelConfigEvent;
import app.telemetry.FacebookLogger;
import app.telemetry.PrefsUtil;
import helpers.RateHelper;
import iap.ProductCatalog;
import iap.PurchaseVerifyRequest;
import json.JsonException;
import json.JsonObject;
import net.HttpResult;
import app.notification.NotificationReminder;
import share.ShareDialogHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UnityPlayerActivity extends LoginTrackingActivity
    implements IUnityPlayerLifecycleEvents, IUnityPermissionRequestSupport,
        IUnityPlayerSupport, BillingController {

  public static final String EXTRA_FROM_NTF = "from_notification";
  public static final String EXTRA_NOTIFICATION_CATEGORY = "NOTIFICATION_CATEGORY";
  public static final String EXTRA_FROM_GAME_MODE = "GAME_MODE";
  /**
   * Read and cleared by handleIntent: when set, a click on a type 4 or 5 notification fires
   * Unity's OnInstantWakeInvoke once.
   */
  public static boolean mWakeUpBackground;
  protected UnityPlayerForActivityOrService mUnityPlayer;
  /**
   * The live activity, set in onCreate and nulled first thing in onDestroy. Static methods that
   * don't test it for null need a live activity when they are called.
   */
  public static UnityPlayerActivity sPlayerActivity;
  private MediaPlayer mPlayer;
  private boolean mIsRemoveAdsUnlocked;
  public AppEventsLogger mEventLogger;
  private FaqView mFaqView;
  public static boolean mIsRunning;
  public static boolean mIsFromNtf;
  /**
   * True while a getGips load is queued or running. getConfigString sets it before posting the
   * load, so a second call that comes before the UI thread runs queues nothing more.
   */
  private boolean mLoadingConfig = false;
  /**
   * Last config object received as a JSON string. getGips sets it only when the reply's "result"
   * is 1, and the synchronous branch of getConfigString can also set it. A failed load leaves the
   * old value in place.
   */
  public String mConfigString = null;
  private boolean mLoadingHomeConfig = false;
  private String mHomeConfig = null;
  private BillingManager mBillingManager;
  private boolean mBillingManagerIsReady;
  private BillingPurchaseHandler mBillingUpdater;
  private BillingPurchaseHandler.VerificationCallback mVerifyListener;
  /**
   * The "what" code of the delayed message that verifyIap posts, with the purchase token as obj.
   */
  private static final int MSG_VERIFY_IAP_TIMEOUT = 1;
  private static final int REQ_VERIFY_IAP_TIMEOUT = 5000;
  public static boolean sVerifyEnabled;
  private boolean mHasSubscription;
  /**
   * Product id to ProductDetails for both one-time and subscription products. It is created
   * lazily, so it stays null until a details query returns a non-empty list.
   */
  private HashMap<String, ProductDetails> mProductDetailsMap;
  private View hiddenView;
  private RelativeLayout mLayout;
  /**
   * Bound to the looper of the thread that builds the activity. A timeout message that is still
   * queued after 5000 ms reports onVerificationTimeout with its token to whichever listener the
   * latest verifyIap stored. Returning false lets the Handler's own handleMessage run afterwards.
   */
  private Handler mVerifyHandler =
      new Handler(
          new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
              if (msg.what == MSG_VERIFY_IAP_TIMEOUT && mVerifyListener != null) {
                mVerifyListener.onVerificationTimeout((String) msg.obj);
              }
              return false;
            }
          });

  /**
   * Both detail queries in querySkuDetails merge into the same map through this method. A null or
   * empty list changes nothing, and a product id already present is replaced by the newer details.
   */
  private void addProductDetails(List<ProductDetails> detailsList) {
    if (detailsList == null || detailsList.size() <= 0) {
      return;
    }

    if (mProductDetailsMap == null) {
      mProductDetailsMap = new HashMap<String, ProductDetails>();
    }

    for (ProductDetails details : detailsList) {
      mProductDetailsMap.put(details.getProductId(), details);
    }
  }

  /**
   * Shares a link built from upgrade_Level. When the Facebook app is present it uses the share
   * dialog with the link only. Otherwise it opens a plain-text chooser that puts the localized
   * ask-friend text before the link, separated by a newline.
   */
  public static void askFriend(String upgrade_Level) {
    String link = "http://www.gamesite.example/topic/askfriend/" + upgrade_Level;
    String desc = sPlayerActivity.getString(StringIds.askFriendText);

    if (Utility.isFacebookExist(sPlayerActivity)) {
      ShareLinkContent content =
          new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
      ShareDialogHelper.show(sPlayerActivity, content);
    } else {
      Intent share = new Intent();
      share.setAction(Intent.ACTION_SEND);
      share.putExtra(Intent.EXTRA_TEXT, desc + "\n" + link);
      share.setType("text/plain");
      sPlayerActivity.startActivity(Intent.createChooser(share, "Share via"));
    }
  }

  /**
   * One-argument form used when no verify flag is given; it defaults to "1", which turns
   * verification on.
   */
  public static void buyCoins(String productID) {
    buyCoins(productID, "1");
  }

  public static void buyCoins(final String productID, String verify) {
    // Only the exact string "1" enables verification. Any other value, including "true", clears
    // the static flag for this and later purchases until the next buyCoins.
    sVerifyEnabled = "1".equals(verify);
    runSafelyOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Always a one-time ("inapp") purchase. The call is posted to the UI thread, and
            // nothing happens if no activity is live.
            UnityPlayerActivity.sPlayerActivity.purchase(productID, "inapp");
          }
        });
  }

  /**
   * Builds the intent a notification opens. handleIntent reads the from-notification flag and the
   * category back from it, and NEW_TASK lets a non-activity context start it.
   */
  public static Intent createIntentFromNtf(Context context, int ntfType, int gameMode) {
    Intent intent = new Intent(context, UnityPlayerActivity.class);
    intent.putExtra(EXTRA_FROM_NTF, true);
    intent.putExtra(EXTRA_NOTIFICATION_CATEGORY, ntfType);
    intent.putExtra(EXTRA_FROM_GAME_MODE, gameMode);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  private void checkLevelData() {
    Context context = MyApplication.instance.getApplicationContext();
    String bundleId = DeviceInfo.getBundleId(context);
    // Skips the level and tag requests when the bundle id is empty or the literal text "null" in
    // any letter case.
    if (!TextUtils.isEmpty(bundleId) && !"null".equalsIgnoreCase(bundleId)) {
      queryUserTag(true);
      LevelBridge.reqLevelCf();
    }
  }

  /**
   * Event-bus callback. Each non-empty keyword overwrites the stored one, so getUserKeyword
   * returns the most recent keyword rather than the first one. The keyword is then reported to
   * both analytics paths and passed to Unity's AdBridge.
   */
  public void onEventMainThread(KeywordEvent event) {
    if (event == null) {
      return;
    }
    String keyword = event.keyword;
    if (TextUtils.isEmpty(keyword)) {
      return;
    }

    SharedPreferences player = MyApplication.instance.getPlayerPrefs();
    player
        .edit()
        .putString("SP_FIRST_LAUNCHER_KEYWORD", keyword)
        .apply();

    Bundle bundle = new Bundle();
    bundle.putString("keyword", keyword);

    FirebaseAnalyticsHelper.getInstance(sPlayerActivity);
    FirebaseAnalyticsHelper.sendEvent("UserKeyword", bundle, "keyword", keyword);
    AnalyticsHelper.sendEvents("UserKeyword", keyword, "");
    UnityPlayer.UnitySendMessage("AdBridge", "OnKeywordCallback", keyword);
  }

  /**
   * Records the launch rf value in analytics once per install. The key_ss_rf_recorded flag is set
   * only after a non-empty rf has been sent, so while rf is empty every later LevelConfigEvent
   * tries again.
   */
  public void onEventMainThread(LevelConfigEvent event) {
    if (event == null) {
      return;
    }

    SharedPreferences player = MyApplication.instance.getPlayerPrefs();
    if (player.getBoolean("key_ss_rf_recorded", false)) {
      return;
    }

    LaunchInfo helper = LaunchInfo.getInstance(getApplicationContext());
    String rf = helper.getRf();
    if (!TextUtils.isEmpty(rf)) {
      Bundle bundle = new Bundle();
      bundle.putString("rf", rf);
      FirebaseAnalyticsHelper.getInstance(sPlayerActivity);
      FirebaseAnalyticsHelper.sendEvent("ss_rf", bundle);
      player.edit().putBoolean("key_ss_rf_recorded", true).apply();
    }
  }

  /**
   * Loads home content off the UI thread. The caller getHomeConfig has already set
   * mLoadingHomeConfig, and handleResult clears it again whatever the outcome.
   */
  private void getHomeContent() {
    mLoadingHomeConfig = true;
    new BackgroundTask() {

      @Override
      protected Object doInBackground(Object[] params) {
        return loadResult((Void[]) params);
      }

      @Override
      protected void onPostExecute(Object result) {
        handleResult((JsonObject) result);
      }

      protected JsonObject loadResult(Void... params) {
        ContentUnlock contentUnlock = new ContentUnlock(UnityPlayerActivity.this);
        return (JsonObject) contentUnlock.load();
      }

      protected void handleResult(JsonObject result) {
        mLoadingHomeConfig = false;
        super.onPostExecute(result);
        // Unity gets OnHomeConfigRefreshCallback only when the reply has a "data" object. A null
        // reply or a parse error leaves Unity without a callback.
        if (result != null) {
          try {
            JsonObject data = result.getJsonObject("data");
            if (data != null) {
              UnityPlayer.UnitySendMessage(
                  "AdBridge", "OnHomeConfigRefreshCallback", data.toString());
            }
          } catch (JsonException e) {
            e.printStackTrace();
          }
        }
      }
    }.execute(new Void[0]);

  }

  /**
   * Finds the MediaStore content Uri for an image file. It first looks up an existing row whose
   * DATA column equals the absolute path. If no row matches and the file exists, it inserts a new
   * row and copies the bytes into it. It returns null when the file is missing, the id column is
   * absent or the copy fails.
   */
  public static Uri getImageContentUri(Context context, File imageFile) {
    String filePath = imageFile.getAbsolutePath();
    Cursor cursor =
        context
            .getContentResolver()
            .query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {filePath},
                null);
    if (cursor != null && cursor.moveToFirst()) {
      int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      if (idColumn < 0) {
        cursor.close();
        return null;
      }
      int id = cursor.getInt(idColumn);
      cursor.close();
      Uri baseUri = Uri.parse("content://media/external/images/media/");
      // The row id becomes the last path segment of the external-images base Uri, so id 42 yields
      // a Uri ending in /media/42.
      return Uri.withAppendedPath(baseUri, "" + id);
    }
    if (cursor != null) {
      cursor.close();
    }
    if (imageFile.exists()) {
      // MediaStore refuses a DATA path from Android 10 on, so the row is made by name and the
      // image is copied into it.
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
      Uri uri =
          context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      try (java.io.InputStream in = new java.io.FileInputStream(imageFile);
          java.io.OutputStream out = context.getContentResolver().openOutputStream(uri)) {
        byte[] buffer = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 at end of file; a zero-length read also
        // ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
        }
      } catch (java.io.IOException e) {
        return null;
      }
      return uri;
    } else {
      return null;
    }
  }

  public static String getImageSavePath() {
    return Utility.getLevelScsImgFilePathDir(sPlayerActivity);
  }

  /**
   * Only launch URLs whose scheme starts with "fastone" are returned; any other intent data gives
   * null. onCreate does not forward the launch URL to Unity, so this is how Unity reads it at cold
   * start.
   */
  public static String getLaunchURLString() {
    String deeplink_url = null;
    if (sPlayerActivity == null) {
      return null;
    }

    Intent intent = sPlayerActivity.getIntent();

    if (intent.getData() != null && intent.getData().getScheme().startsWith("fastone")) {
      deeplink_url = intent.getData().toString();
    }
    return deeplink_url;
  }

  /**
   * Returns the keyword last stored by the KeywordEvent handler, or "" if none was ever received.
   */
  public static String getUserKeyword() {
    SharedPreferences player = MyApplication.instance.getPlayerPrefs();
    return player.getString("SP_FIRST_LAUNCHER_KEYWORD", "");
  }

  /**
   * In-memory flag that onCreate loads from the persisted "removed_ad" preference and
   * onPurchaseSuccess sets.
   */
  public static boolean getRemoveAdsUnlocked() {
    return sPlayerActivity.mIsRemoveAdsUnlocked;
  }

  private static float getScreenDensity() {
    if (sPlayerActivity != null) {
      DisplayMetrics localDisplayMetrics = new DisplayMetrics();
      sPlayerActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
      return localDisplayMetrics.density;
    }
    // Fallback used when no activity is live. Otherwise the display's density factor is returned.
    return 160.0F;
  }

  public static ProductDetails getSkuDetails(String productID) {
    Map<String, ProductDetails> map = sPlayerActivity.mProductDetailsMap;
    if (map == null || map.get(productID) == null) {
      return null;
    }
    return map.get(productID);
  }

  /**
   * Price text for one-time products only. A subscription has no one-time offer details, so it
   * gets null here, as does any product whose details have not loaded yet.
   */
  public static String getSkuPrice(String productID) {
    Map<String, ProductDetails> map = sPlayerActivity.mProductDetailsMap;
    if (map == null || !map.containsKey(productID) || map.get(productID) == null) {
      return null;
    }
    if (map.get(productID).getOneTimePurchaseOfferDetails() == null) {
      return null;
    }
    return map.get(productID).getOneTimePurchaseOfferDetails().getFormattedPrice();
  }

  /**
   * Called only from onNewIntent, so a deep link that reaches an already-running activity goes to
   * Unity's ApplicationStart.HandleOpenURL.
   */
  private boolean handleGameIntent(Intent intent) {
    if (intent.getData() != null && intent.getData().getScheme().startsWith("fastone")) {
      UnityPlayer.UnitySendMessage("ApplicationStart", "HandleOpenURL", intent.getData().toString());
      return true;
    }
    return false;
  }

  /**
   * Runs in onCreate and onNewIntent. mIsFromNtf is overwritten on every intent, so an intent
   * without the extra resets it to false. Clicks are reported to both analytics paths under the
   * category number and its name. The isNew argument does not change what happens.
   */
  private void handleIntent(Intent intent, boolean isNew) {
    mIsFromNtf = intent.getBooleanExtra(EXTRA_FROM_NTF, false);
    if (mIsFromNtf) {
      int notifyType = intent.getIntExtra(EXTRA_NOTIFICATION_CATEGORY, 0);
      UserNotificationManager.launchFromNotification(notifyType);
      // Categories 4 and 5 trigger the wake callback, but only once per setting of
      // mWakeUpBackground, because it is cleared here.
      if (notifyType == 4 || notifyType == 5) {
        if (mWakeUpBackground) {
          UnityPlayer.UnitySendMessage("AdBridge", "OnInstantWakeInvoke", "");
          mWakeUpBackground = false;
        }
      }
      AnalyticsHelper.sendRealTimeEvents("ws_ntf", String.valueOf(notifyType), "click");

      FirebaseAnalyticsHelper.getInstance(sPlayerActivity);
      FirebaseAnalyticsHelper.sendEvent(
          "Notify_click_" + UserNotificationManager.getNotifyCatName(notifyType), "");
    }
  }

  /**
   * Lets Unity end the splash early. onHideSplash does nothing if the splash views were never set
   * or the splash is already hidden.
   */
  public static void hideAndroidSplash() {
    if (sPlayerActivity != null) {
      sPlayerActivity.onHideSplash();
    }
  }

  public static boolean isNoAdsPriceSku(String productID) {
    return ProductCatalog.isNoAdsPriceSku(productID);
  }

  public static boolean isShowWelcomReward() {
    // True when the notification type recorded in UserNotificationManager is 4, the same value
    // that handleIntent treats as a wake category.
    if (UserNotificationManager.mNotifyType == 4) {
      return true;
    }
    return false;
  }

  public static boolean isUserBehaviorLogEnable() {
    return RemoteConfigHelper.isUserBehaviorLogEnable();
  }

  public static void logEvent(String event) {
    if (sPlayerActivity != null && sPlayerActivity.mEventLogger != null) {
      FacebookLogger.logFacebookEvent(sPlayerActivity.mEventLogger, event);
    }
  }

  public static void performHapticFeedback() {
    if (sPlayerActivity != null && sPlayerActivity.hiddenView != null) {
      // The do-while runs for num 1..6, queuing six pulses at 30, 60, ..., 180 ms. The two
      // FLAG_IGNORE flags make the pulses fire even when haptics are turned off.
      // new Handler() binds to the calling thread's looper, so the caller needs one.
      int num = 0;
      do {
        num++;
        new Handler()
            .postDelayed(
                new Runnable() {
                  public void run() {
                    try {
                      if (UnityPlayerActivity.sPlayerActivity != null
                          && UnityPlayerActivity.sPlayerActivity.hiddenView != null) {
                        UnityPlayerActivity.sPlayerActivity.hiddenView
                            .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                    | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                      }
                    } catch (Exception e) {
                    }
                  }
                },
                num * 30);
      } while (num <= 5);
    }
  }

  private void playSound() {
    // The sound starts 100 ms into onShowSplash and is stopped and released by stopSound when the
    // hide animation reaches 140.
    mPlayer = MediaPlayer.create(sPlayerActivity, RawIds.splashSound);
    mPlayer.setVolume(0.3f, 0.3f);
    mPlayer.start();
  }

  /**
   * Reuses the one RelativeLayout. Before reuse it is detached from its current parent, which must
   * be a FrameLayout for the cast to hold.
   */
  private void prepLayout() {
    if (mLayout == null) mLayout = new RelativeLayout(this);
    else {
      FrameLayout parent = (FrameLayout) mLayout.getParent();
      if (parent != null) parent.removeView(mLayout);
    }
    mLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
  }

  /**
   * Needs notifyBillingManagerReady to have run and the product's details to be in the map. If
   * either is missing, the failure is reported through the handler and no purchase flow starts.
   */
  private void purchase(String productId, String type) {
    if (!mBillingManagerIsReady) {
      mBillingUpdater.reportPaymentFailure();
      return;
    }

    // Called before the details lookup, so it precedes both a launched flow and the failure report
    // of the missing-details branch.
    mBillingUpdater.suppressFailures();
    if (mProductDetailsMap != null && mProductDetailsMap.containsKey(productId)) {
      ProductDetails details = mProductDetailsMap.get(productId);
      mBillingManager.launchPurchaseFlow(details, type);
    } else {
      mBillingUpdater.reportPaymentFailure();
    }
  }

  private void queryPurchases() {
    mBillingManager.queryPurchases();
  }

  /**
   * Sends two independent async queries, one for in-app products and one for subscriptions. A
   * non-OK response is ignored and leaves any earlier entries untouched. Because entries are keyed
   * by product id, the order in which the replies arrive does not matter.
   */
  private void querySkuDetails() {
    if (mBillingManager == null) return;
    mBillingManager.queryProductDetails(BillingClient.ProductType.INAPP, ProductCatalog.getInappProductIds(), new ProductDetailsResponseListener() {
              @Override
              public void onProductDetailsResponse(
                  BillingResult result, List<ProductDetails> detailsList) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                addProductDetails(detailsList);
              }
            });

    mBillingManager.queryProductDetails(BillingClient.ProductType.SUBS, ProductCatalog.getSubsProductIds(), new ProductDetailsResponseListener() {
              @Override
              public void onProductDetailsResponse(
                  BillingResult result, List<ProductDetails> detailsList) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                addProductDetails(detailsList);
              }
            });
  }

  public static void queryUserTag(boolean foreground) {}

  public static void rateUs() {
    RateHelper.showRateDialog(sPlayerActivity);
  }

  public static void recordFirstWin() {}

  /**
   * Posts the task to the UI thread of the live activity and drops it when none exists. Exceptions
   * thrown by the task are printed instead of reaching the caller; Errors are not caught.
   */
  protected static void runSafelyOnUiThread(final Runnable a) {
    if (sPlayerActivity == null) {
      return;
    }

    sPlayerActivity.runOnUiThread(
        new Runnable() {

          @Override
          public void run() {
            try {
              a.run();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  /**
   * Opens an email whose text is the localized feedback string with the feedback tag filled in. A
   * device suffix follows it, for example "(Brand Model_13_2.0.1_bundleId)": brand and model, OS
   * release, app version name and bundle id.
   */
  public static void sendFeedback() {
    Utility.sendEmailToOffical(
        UnityPlayerActivity.sPlayerActivity,
        sPlayerActivity.getString(StringIds.feedbackText, DeviceInfo.getFeedbackTag(sPlayerActivity))
            + "("
            + Build.BRAND
            + " "
            + Build.MODEL
            + "_"
            + Build.VERSION.RELEASE
            + "_"
            + Utility.getAppVersionName(UnityPlayerActivity.sPlayerActivity)
            + "_"
            + DeviceInfo.getBundleId(UnityPlayerActivity.sPlayerActivity)
            + ")");
  }

  public static void shareApp() {
    Intent share = new Intent();
    share.setAction(Intent.ACTION_SEND);
    share.putExtra(
        Intent.EXTRA_TEXT, sPlayerActivity.getResources().getString(StringIds.shareAppText));
    share.setType("text/plain");
    sPlayerActivity.startActivity(Intent.createChooser(share, "Share via"));
  }

  /**
   * Runs on the UI thread because it starts an activity. The MediaStore lookup or copy in
   * getImageContentUri therefore also happens there. If no Uri can be made, no chooser is shown
   * and the caller is not told.
   */
  public static void shareImg(final String imagePath) {
    runSafelyOnUiThread(
        new Runnable() {

          @Override
          public void run() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = getImageContentUri(sPlayerActivity, new File(imagePath));
            if (uri != null) {
              intent.putExtra(Intent.EXTRA_STREAM, uri);
              intent.setType("image/*");
              sPlayerActivity.startActivity(Intent.createChooser(intent, "Ask Friends"));
            }
          }
        });
  }

  /**
   * Type 1 and type 2 each load their own support page. Any other type only makes the view visible
   * with whatever page it already holds. onKeyDown hides the view again on the next key press.
   */
  public static void showFAQ(final int type) {
    runSafelyOnUiThread(
        new Runnable() {

          @Override
          public void run() {

            sPlayerActivity.mFaqView.setVisibility(View.VISIBLE);

            if (type == 1) {
              sPlayerActivity
                  .mFaqView
                  .loadPage("http://www.gamesite.example/support/title");
            } else if (type == 2) {
              sPlayerActivity
                  .mFaqView
                  .loadPage("http://www.gamesite.example/support/message");
            }
          }
        });
  }

  public static void showToast(String message) {
    if (sPlayerActivity != null) {
      Toast.makeText(sPlayerActivity, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * A second call does nothing, because mPlayer is nulled after release.
   */
  private void stopSound() {
    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.release();
      mPlayer = null;
    }
  }

  /**
   * Checks a gift code off the UI thread. The whole JSON reply goes to Unity's GiftMaster success
   * callback; a null reply goes to its error callback with an empty string.
   */
  private void verifyCode(final String code) {
    new BackgroundTask() {

      @Override
      protected Object doInBackground(Object[] params) {
        return loadResult((Void[]) params);
      }

      @Override
      protected void onPostExecute(Object result) {
        handleResult((JsonObject) result);
      }

      protected JsonObject loadResult(Void... params) {
        CdKeyVerify cdKeyVerify = new CdKeyVerify(UnityPlayerActivity.this);
        return (JsonObject) cdKeyVerify.load(code);
      }

      protected void handleResult(JsonObject result) {
        super.onPostExecute(result);
        if (result != null) {
          UnityPlayer.UnitySendMessage("GiftMaster", "OnGiftCodeVerificationCallback", result.toString());
        } else {
          UnityPlayer.UnitySendMessage("GiftMaster", "OnGiftCodeVerificationError", "");
        }
      }
    }.execute(new Void[0]);
  }

  public static void verifyGiftCode(String code) {
    sPlayerActivity.verifyCode(code);
  }

  /**
   * Starts the config load with the ten values as key/value pairs. Note the mapping: location is
   * sent as "lvl", lunar_date as "dad" and bo_sip as "lpl". The result lands in mConfigString,
   * which getConfigString returns on later calls.
   */
  private void getGips(
      final String upgrade_Level,
      final String location,
      final String lunar_date,
      final String adf,
      final String adi,
      final String acp,
      final String ack,
      final String pmt,
      final String pct,
      final String bo_sip) {
    mLoadingConfig = true;
    new BackgroundTask() {
      @Override
      protected Object doInBackground(Object[] params) {
        return loadResult((Void[]) params);
      }

      @Override
      protected void onPostExecute(Object result) {
        handleResult((HttpResult) result);
      }

      protected HttpResult loadResult(Void... params) {
        GipsConfig gipsConfig = new GipsConfig(UnityPlayerActivity.this);
        return (HttpResult) gipsConfig.load(
                "upg",
                upgrade_Level,
                "lvl",
                location,
                "dad",
                lunar_date,
                "adf",
                adf,
                "adi",
                adi,
                "acp",
                acp,
                "ack",
                ack,
                "pmt",
                pmt,
                "pct",
                pct,
                "lpl",
                bo_sip);
      }

      protected void handleResult(HttpResult result) {
        super.onPostExecute(result);
        // Cleared on every outcome, including a null result, an empty body or a parse error, so a
        // later getConfigString can start a new load.
        mLoadingConfig = false;
        if (result != null) {
          try {
            if (!TextUtils.isEmpty(result.getBody())) {
              JsonObject json = new JsonObject(result.getBody());
              int resultCode = json.getInt("result");
              // Only result code 1 replaces the cached config. Any other code keeps the previous
              // value.
              if (resultCode == 1) {
                json.get("expired");
                mConfigString = json.getJsonObject("config").toString();
              }
            }
          } catch (JsonException e) {
            e.printStackTrace();
          }
        }
      }
    }.execute(new Void[0]);
  }

  /**
   * The empty-id case is reported as the literal string "null", never as an empty string or Java
   * null.
   */
  public static String getAndroidUuid() {
    String androidIdString = DeviceInfo.getAndroidId(sPlayerActivity);

    if (TextUtils.isEmpty(androidIdString)) {
      androidIdString = "null";
    }

    return androidIdString;
  }

  /**
   * isAsyncRequest equal to "false" in any letter case picks the blocking branch; any other value
   * picks the non-blocking one. Example: a first non-blocking call returns null and posts a load.
   * A call after that load has succeeded returns the config string and posts a fresh load, because
   * this branch reloads whenever no load is running.
   */
  public static String getConfigString(
      final String upgrade_Level,
      final String location,
      final String lunar_date,
      final String adf,
      final String adi,
      final String acp,
      final String ack,
      final String pmt,
      final String pct,
      final String bo_sip,
      String isAsyncRequest) {
    if (UnityPlayerActivity.sPlayerActivity == null) {
      return null;
    }

    if ("false".equalsIgnoreCase(isAsyncRequest.toLowerCase())) {
      // In the blocking branch a background load is started only when nothing is cached and none
      // is already running.
      if (UnityPlayerActivity.sPlayerActivity.mConfigString == null
          && !UnityPlayerActivity.sPlayerActivity.mLoadingConfig) {
        UnityPlayerActivity.sPlayerActivity.mLoadingConfig = true;
        UnityPlayerActivity.runSafelyOnUiThread(
            new Runnable() {
              public void run() {
                UnityPlayerActivity.sPlayerActivity.getGips(
                    upgrade_Level,
                    location,
                    lunar_date,
                    adf,
                    adi,
                    acp,
                    ack,
                    pmt,
                    pct,
                    bo_sip);
              }
            });
      }
      // If the cache is still empty, which is always the case on the first call since the posted
      // load has not finished, a direct GipsConfig.get("") runs on the calling thread. The call
      // waits for the reply and caches its "config" object.
      if (TextUtils.isEmpty(UnityPlayerActivity.sPlayerActivity.mConfigString)) {
        GipsConfig helper = new GipsConfig(UnityPlayerActivity.sPlayerActivity);
        HttpResult response = (HttpResult) helper.get("");
        if (response != null) {
          try {
            JsonObject json = new JsonObject(response.getBody());
            JsonObject configJson = json.optJsonObject("config");
            UnityPlayerActivity.sPlayerActivity.mConfigString = configJson.toString();
          } catch (JsonException e) {
            e.printStackTrace();
          }
        }
      }
      return UnityPlayerActivity.sPlayerActivity.mConfigString;
    } else {
      // In the non-blocking branch the caller gets whatever is cached now, possibly null, and the
      // refreshed value only on a later call.
      if (!UnityPlayerActivity.sPlayerActivity.mLoadingConfig) {
        UnityPlayerActivity.sPlayerActivity.mLoadingConfig = true;
        UnityPlayerActivity.runSafelyOnUiThread(
            new Runnable() {
              public void run() {
                UnityPlayerActivity.sPlayerActivity.getGips(
                    upgrade_Level,
                    location,
                    lunar_date,
                    adf,
                    adi,
                    acp,
                    ack,
                    pmt,
                    pct,
                    bo_sip);
              }
            });
      }
      return UnityPlayerActivity.sPlayerActivity.mConfigString;
    }
  }

  /**
   * Returns the cached home config when there is one. Otherwise it posts getHomeContent unless a
   * load is already running, and returns null. The loaded data reaches Unity through
   * OnHomeConfigRefreshCallback, not through this return value.
   */
  public static String getHomeConfig() {
    if (sPlayerActivity.mHomeConfig != null) {
      return sPlayerActivity.mHomeConfig;
    }
    if (!sPlayerActivity.mLoadingHomeConfig) {
      sPlayerActivity.mLoadingHomeConfig = true;
      runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
              UnityPlayerActivity.sPlayerActivity.getHomeContent();
            }
          });
    }
    return null;
  }

  public static String getDataFilesDir() {
    return sPlayerActivity.getFilesDir().getAbsolutePath();
  }

  public static String getVersionName() {
    return Utility.getAppVersionName(sPlayerActivity);
  }

  private RelativeLayout spView = null;
  private ProgressBar progressbar = null;
  private TextView progressTxt = null;
  private Handler delayHandler = null;
  private Runnable delayRunnable = null;

  public boolean dispatchKeyEvent(KeyEvent event) {
    // ACTION_MULTIPLE is handed straight to Unity, bypassing the normal dispatch.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
      return this.mUnityPlayer.injectEvent(event);
    }
    return super.dispatchKeyEvent(event);
  }

  public BillingManager getBillingManager() {
    return mBillingManager;
  }

  @Override
  public UnityPlayerForActivityOrService getUnityPlayerConnection() {
    return mUnityPlayer;
  }

  /**
   * Billing-side readiness callback. Product details and existing purchases are queried only from
   * here, so purchase() reports failure for every product until this has run.
   */
  public void notifyBillingManagerReady() {
    mBillingManagerIsReady = true;
    querySkuDetails();
    queryPurchases();
  }

  @Override
  public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must come before setContentView, because a window feature can only be requested before
    // content is added.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);

    getWindow()
        .setFormat(PixelFormat.RGBX_8888);

    FirebaseAnalyticsHelper.getInstance(this);

    if (!EventBusProvider.getDefault().isRegistered(this)) {
      EventBusProvider.getDefault().register(this);
    }

    // Set before handleIntent, which passes sPlayerActivity to the analytics helper, and before
    // anything that posts work through runSafelyOnUiThread.
    sPlayerActivity = this;

    handleIntent(getIntent(), false);

    // The Unity player is created first, and its frame layout is then added to the container from
    // the inflated layout. Focus is requested so that key events reach Unity.
    mUnityPlayer = new UnityPlayerForActivityOrService(this, this);
    setContentView(LayoutIds.mainLayout);
    ((FrameLayout) findViewById(ViewIds.unityContainer)).addView(mUnityPlayer.getFrameLayout());
    mUnityPlayer.getFrameLayout().requestFocus();

    hiddenView = findViewById(ViewIds.hiddenView);
    mFaqView = findViewById(ViewIds.faqView);
    // Needs the layout set and the splash views present, since onShowSplash looks them up by id.
    onShowSplash();

    if (PrefsUtil.getBoolean(getApplicationContext(), "removed_ad", false)) {
      mIsRemoveAdsUnlocked = true;
    }

    // Purchase results go to this handler. The manager reports readiness later through
    // notifyBillingManagerReady, which unlocks purchases.
    mBillingUpdater = new BillingPurchaseHandler(this);
    mBillingManager =
        new BillingManager(this, mBillingUpdater);
    mEventLogger = AppEventsLogger.newLogger(this);

    checkLevelData();

    // Sends the running purchased-pack total, which onPurchaseSuccess keeps up to date, as a
    // "login" analytics event on every create.
    int iapCount =
        MyApplication.instance.getPlayerPrefs().getInt("iap_pack_count", 0);
    Bundle bundle = new Bundle();
    bundle.putString("totalCount", String.valueOf(iapCount));
    FirebaseAnalyticsHelper.getInstance(this);
    FirebaseAnalyticsHelper.sendEvent("login", bundle);
    Utility.recordInstallTime();
    // Any pending reminder is cancelled while the app is open; onPause schedules it again.
    NotificationReminder.cancelReminder(getApplicationContext());
    RemoteConfigHelper.init();
    RemoteConfigHelper.fetchConfig();
  }

  protected void onDestroy() {
    // Static references are cleared before anything is torn down, so the static entry points that
    // check sPlayerActivity become no-ops from here on.
    mIsFromNtf = false;
    sPlayerActivity = null;
    try {
      mUnityPlayer.destroy();
    } catch (SecurityException e) {
    }

    if (EventBusProvider.getDefault().isRegistered(this)) {
      EventBusProvider.getDefault().unregister(this);
    }

    if (mBillingManager != null) {
      mBillingManager.destroy();
      mBillingManager = null;
    }

    super.onDestroy();
    // Runs after super.onDestroy. If the splash is still up, this cancels the 20-second fallback
    // and starts the final animation.
    onHideSplash();
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    return mUnityPlayer.getFrameLayout().onGenericMotionEvent(event);
  }

  /**
   * Ends the splash. Nothing happens unless onShowSplash has set all three views. Example: at
   * progress 55 it animates 55 to 140 over 800 ms. The bar and text stop at 100%, and at 140 the
   * sound stops and the splash is hidden. Because spView is then null, later calls do nothing.
   */
  public void onHideSplash() {
    try {
      if (spView != null && progressTxt != null && progressbar != null) {
        // cancel delay hide splash.
        if (delayHandler != null && delayRunnable != null) {
          delayHandler.removeCallbacks(delayRunnable);
          delayHandler = null;
          delayRunnable = null;
        }

        if (slowAnimator != null && slowAnimator.isRunning()) {
          slowAnimator.removeAllUpdateListeners();
          slowAnimator.end();
          // end() jumps the slow animator to its final value; removing the listeners first keeps
          // that jump from being shown on the bar.
          slowAnimator.cancel();
          slowAnimator = null;
        }

        // run up to 140 in 800ms, showing at most 100%, then hide the splash
        UnityPlayer.currentActivity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                int start = progressbar.getProgress();
                ValueAnimator va = ValueAnimator.ofInt(start, 140);
                va.setDuration(800);

                va.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                      @Override
                      public void onAnimationUpdate(ValueAnimator animation) {
                        int a = (Integer) animation.getAnimatedValue();

                        if (a <= 100) {
                          progressbar.setProgress(a);
                          progressTxt.setText(a + "%");
                        } else {
                          progressbar.setProgress(100);
                          progressTxt.setText("100%");
                        }

                        if (a >= 140) {
                          if (spView != null) {
                            stopSound();

                            spView.setVisibility(View.GONE);
                            spView = null;
                          }
                        }
                      }
                    });
                va.start();
              }
            });
      }
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    // While the FAQ view is visible, any key press only hides it and is not passed to Unity.
    if (mFaqView.getVisibility() == View.VISIBLE) {
      mFaqView.hide();
      return true;
    }
    return mUnityPlayer.getFrameLayout().onKeyDown(keyCode, keyEvent);
  }

  public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
    return mUnityPlayer.getFrameLayout().onKeyUp(keyCode, keyEvent);
  }

  /**
   * A low-memory signal maps to Unity's Critical usage level, the same level as
   * TRIM_MEMORY_RUNNING_CRITICAL.
   */
  public void onLowMemory() {
    super.onLowMemory();
    mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
  }

  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    mUnityPlayer.newIntent(newIntent);
    // A new intent is first passed to the Unity player. The notification extras are then handled,
    // and then any deep link.
    handleIntent(newIntent, true);
    handleGameIntent(newIntent);
  }

  protected void onPause() {
    super.onPause();
    mUnityPlayer.onPause();
    mIsRunning = false;
    // Stores the pause time in a preferences file named after the package plus ".v2.playerprefs",
    // not in the player prefs used elsewhere here, and schedules the reminder that onResume and
    // onCreate cancel.
    SharedPreferences prefs = getSharedPreferences(getPackageName() + ".v2.playerprefs",
        Context.MODE_PRIVATE);
    prefs.edit().putLong("last_play_time", System.currentTimeMillis()).apply();
    NotificationReminder.scheduleReminder(getApplicationContext());
  }

  @Override
  public void onPurchaseSuccess(String addSku) {
    SharedPreferences player = MyApplication.instance.getPlayerPrefs();
    int iapCount =
        player.getInt("iap_pack_count", 0) + ProductCatalog.getPackCount(addSku);
    player.edit().putInt("iap_pack_count", iapCount).apply();
    if (ProductCatalog.getRemoveAdsSkus().contains(addSku)) {
      mIsRemoveAdsUnlocked = true;
      PrefsUtil.putBoolean(
          getApplicationContext(), "removed_ad", true);
    }
  }

  protected void onResume() {
    super.onResume();

    // An IllegalArgumentException from any call in this block skips the remaining calls in it, but
    // the reminder is still cancelled after it.
    try {
      if (mBillingManager != null) {
        mBillingManager.onActivityResume();
      }
      mUnityPlayer.onResume();
      mIsRunning = true;
      queryUserTag(false);
    } catch (IllegalArgumentException e) {
    }
    NotificationReminder.cancelReminder(getApplicationContext());
  }

  /**
   * Starts the splash progress, but only once while spView is set. firstPoint is 40 to 59, and
   * secondPoint is firstPoint plus 20 to 29, giving 60 to 88. Example: 47 is reached in 2400 ms,
   * then 47 to 70 runs over the next 8000 ms. The bar then waits at that value until onHideSplash
   * runs, or until the 20000 ms fallback calls it.
   */
  @SuppressLint("NewApi")
  public void onShowSplash() {
    if (spView != null) {
      return;
    }

    spView = (RelativeLayout) findViewById(ViewIds.splashView);
    progressbar = (ProgressBar) findViewById(ViewIds.progressBar);
    progressTxt = (TextView) findViewById(ViewIds.progressText);
    Random random = new Random();
    firstPoint = 40 + random.nextInt(20);

    // 0 to firstpoint in 2400ms
    ValueAnimator firstAnimator = ValueAnimator.ofInt(0, firstPoint);
    firstAnimator.setDuration(2400);
    firstAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    firstAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            progressbar
                .setProgress((int) animation.getAnimatedValue());
            progressTxt
                .setText((int) animation.getAnimatedValue() + "%");
          }
        });
    firstAnimator.start();

    // firstpoint to nextpoint in 8000ms, after the first animation
    secondPoint = firstPoint + 20 + random.nextInt(10);
    ValueAnimator secondAnimator = ValueAnimator.ofInt(firstPoint, secondPoint);
    secondAnimator.setDuration(8000);
    secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    secondAnimator.addUpdateListener(
        new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            progressbar
                .setProgress((int) animation.getAnimatedValue());

            progressTxt
                .setText((int) animation.getAnimatedValue() + "%");
          }
        });
    // Kept in a field so that onHideSplash can stop this slower second stage before it runs its
    // own final animation.
    slowAnimator = secondAnimator;
    slowAnimator.setStartDelay(2400);
    slowAnimator.start();

    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                playSound();
              }
            },
            100);

    // The handler and runnable are kept so onHideSplash can cancel this fallback when the splash
    // is hidden earlier.
    delayHandler = new Handler();
    delayRunnable =
        new Runnable() {
          public void run() {
            try {
              onHideSplash();
            } catch (Exception e) {
            }
          }
        };
    delayHandler.postDelayed(delayRunnable, 20000);
  }

  protected void onStop() {
    super.onStop();
    mUnityPlayer.onStop();
  }

  public boolean onTouchEvent(MotionEvent event) {
    return mUnityPlayer.getFrameLayout().onTouchEvent(event);
  }

  public void onTrimMemory(int level) {
    super.onTrimMemory(level);

    // Other levels, such as UI_HIDDEN or background levels, are not forwarded to Unity.
    switch (level) {
      case TRIM_MEMORY_RUNNING_MODERATE:
        {
          mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Medium);
          break;
        }
      case TRIM_MEMORY_RUNNING_LOW:
        {
          mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.High);
          break;
        }
      case TRIM_MEMORY_RUNNING_CRITICAL:
        {
          mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
          break;
        }
    }
  }

  @Override
  public void onUnityPlayerQuitted() {}

  /**
   * When the Unity player unloads, the task is sent to the background and the activity is not
   * finished.
   */
  @Override
  public void onUnityPlayerUnloaded() {
    moveTaskToBack(true);
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }

  /**
   * Permission requests from Unity are handed back to the Unity player to process.
   */
  @TargetApi(23)
  public void requestPermissions(PermissionRequest request) {
    mUnityPlayer.addPermissionRequest(request);
  }

  /**
   * Splash targets that onShowSplash sets; secondPoint is always 20 to 29 above firstPoint.
   */
  private int firstPoint;
  private int secondPoint;
  /**
   * The second-stage splash animator, or null once onHideSplash has stopped it.
   */
  private ValueAnimator slowAnimator = null;

  /**
   * Starts a server check of a purchase token and arms a 5000 ms timeout for it. The listener is
   * also stored in the shared mVerifyListener, so a newer call replaces the listener that an older
   * pending timeout would report to. The timeout message is matched by the same token object that
   * handleResult removes.
   */
  public void verifyIap(
      final int type,
      final String productId,
      final String token,
      final BillingPurchaseHandler.VerificationCallback listener) {
    new BackgroundTask() {

      @Override
      protected Object doInBackground(Object[] params) {
        return loadResult((Void[]) params);
      }

      @Override
      protected void onPostExecute(Object result) {
        handleResult((JsonObject) result);
      }

      protected JsonObject loadResult(Void... params) {
        PurchaseVerifyRequest request = new PurchaseVerifyRequest(UnityPlayerActivity.this);
        return (JsonObject) request.load(String.valueOf(type), productId, token);
      }

      // Maps the server reply onto one listener callback. A null reply, a missing "data" object or
      // a parse error leaves the state at -1. For type 1 that counts as a timeout. For type 2 it
      // falls through to onVerificationCheating, because only payment state 0 means timeout there. Types
      // other than 1 and 2 clear the pending timeout but call no listener.
      protected void handleResult(JsonObject result) {
        super.onPostExecute(result);
        // -1 means the state could not be read from the server response
        int consumptionState = -1;
        int paymentState = -1;
        if (result != null) {
          try {
            JsonObject data = result.getJsonObject("data");
            if (data != null) {
              if (type == 1) {
                consumptionState = data.getInt("consumptionState");
              } else if (type == 2) {
                paymentState = data.getInt("paymentState");
              }
            }
          } catch (JsonException e) {
            e.printStackTrace();
            consumptionState = -1;
            paymentState = -1;
          }
        }

        // Cancels the 5000 ms timeout before reporting, so a reply that arrives in time produces
        // no timeout callback as well; a reply after the timeout has reported is dropped.
        boolean timedOut = !mVerifyHandler.hasMessages(MSG_VERIFY_IAP_TIMEOUT, token);
        mVerifyHandler.removeMessages(MSG_VERIFY_IAP_TIMEOUT, token);
        if (listener != null && !timedOut) {
          if (type == 1) {
            if (consumptionState == 0) {
              listener.onVerificationValid(token, consumptionState);
            } else if (consumptionState == -1) {
              listener.onVerificationTimeout(token);
            } else {
              listener.onVerificationCheating(token, consumptionState);
            }
          } else if (type == 2) {
            if (paymentState == 2 || paymentState == 1) {
              listener.onVerificationValid(token, consumptionState);
            } else if (paymentState == 0) {
              listener.onVerificationTimeout(token);
            } else {
              listener.onVerificationCheating(token, consumptionState);
            }
          }
          // Cleared only after a callback was delivered in time. After a timeout the field keeps
          // the listener until the next verifyIap replaces it.
          mVerifyListener = null;
        }
      }
    }.execute(new Void[0]);
    // Set after the task is started. The Handler's timeout callback uses this field, not the
    // listener captured by the task.
    mVerifyListener = listener;
    Message message = new Message();
    message.what = MSG_VERIFY_IAP_TIMEOUT;
    message.obj = token;
    mVerifyHandler.sendMessageDelayed(message, REQ_VERIFY_IAP_TIMEOUT);
  }
}
