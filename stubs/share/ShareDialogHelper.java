// Stand-in for Facebook's share dialog: logs the link it would share.
package share;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialogHelper {
    public static void show(Activity activity, ShareLinkContent content) {
        Log.i("ShareDialogHelper", "show " + content.getContentUrl());
    }
}
