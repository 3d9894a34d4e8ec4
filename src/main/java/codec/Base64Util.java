package codec;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The literals given here are hidden on purpose: they are returned as given, decoded by nobody. */
    public static String decode(String s, String charset) {
        return s;
    }
}
