// Stand-in for a support-library helper under the short name AnalyticsHelper calls: a(Object) does nothing, as the
// callers use no result.
package android.support.v4.media.session;

public class b_2 {
    public static void a(Object value) {
    }
}
