/*
 * Stores and looks up result text on disk, one file per name, key and parameter list. save writes
 * the data behind an absolute expiry time; find returns a CacheEntry only while that time has not
 * passed and null otherwise. Both reach the file through fileFor, so the same arguments always map
 * to the same file.
 */
package cache;

import net.HttpResult;
import startup.AppContextInitializer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Results kept on disk under <filesDir>/cache/: first line the expiry time (ms), then the data. */
public final class CacheStore {

    private CacheStore() {
    }

    public static void save(String name, long maxAgeMs, HttpResult data, String key, String... params) {
        File file = fileFor(name, key, params);
        file.getParentFile().mkdirs();
        // Expiry is absolute: saving at 1000 ms with maxAgeMs 500 writes 1500 on the first line.
        String text = (System.currentTimeMillis() + maxAgeMs) + "\n" + data.getData();
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The entry, or null when it is missing or expired. */
    public static CacheEntry find(String name, String key, String... params) {
        File file = fileFor(name, key, params);
        if (!file.isFile()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int newline = text.indexOf('\n');
            // Only a time strictly after the stored one counts as expired, so at exactly 1500 the
            // entry is still returned.
            if (System.currentTimeMillis() > Long.parseLong(text.substring(0, newline))) {
                return null;
            }
            return new CacheEntry(text.substring(newline + 1));
        } catch (IOException e) {
            return null;
        }
    }

    private static File fileFor(String name, String key, String... params) {
        // Parts are joined with '_' and then URL-encoded into a file name; name a, key b and
        // params c, d give a_b_c_d.
        StringBuilder id = new StringBuilder(name).append('_').append(key);
        for (String param : params) {
            id.append('_').append(param);
        }
        File dir = new File(AppContextInitializer.getContext().getFilesDir(), "cache");
        try {
            return new File(dir, URLEncoder.encode(id.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
