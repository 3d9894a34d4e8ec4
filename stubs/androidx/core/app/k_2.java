// Stand-in for AndroidX's notification compat builder, under the short names NotificationHelper calls: e_2 hands
// each value on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class k_2 {
    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Ticker text. */
        public e_2 w(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Title. */
        public e_2 j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public e_2 i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Channel id (API 26+). */
        public e_2 f(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** Auto-cancel. */
        public e_2 e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Small icon. */
        public e_2 t(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public e_2 n(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Content intent. */
        public e_2 h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Delete intent. */
        public e_2 l(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** Defaults (sound, vibration, lights). */
        public e_2 k(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Builds the notification. */
        public Notification b() {
            return builder.build();
        }
    }
}
