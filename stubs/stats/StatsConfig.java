// Stand-in for the stats SDK's configuration: keeps each value it is given, in order, to be logged by StatsClient.
package stats;

import java.util.LinkedHashMap;
import java.util.Map;

import callbacks.EventListener;
import callbacks.StatsCallback;

public class StatsConfig {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private StatsConfig put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public StatsConfig setProjectId(String projectId) {
        return put("projectId", projectId);
    }

    public StatsConfig setAppId(String appId) {
        return put("appId", appId);
    }

    public StatsConfig setApiKey(String apiKey) {
        return put("apiKey", apiKey);
    }

    public StatsConfig setCacheSize(long cacheSize) {
        return put("cacheSize", cacheSize);
    }

    public StatsConfig setChannel(String channel) {
        return put("channel", channel);
    }

    public StatsConfig setHost(String host) {
        return put("host", host);
    }

    public StatsConfig setBackupHost(String backupHost) {
        return put("backupHost", backupHost);
    }

    public StatsConfig setReportPath(String reportPath) {
        return put("reportPath", reportPath);
    }

    public StatsConfig setConfigPath(String configPath) {
        return put("configPath", configPath);
    }

    public StatsConfig putExtra(String key, String value) {
        return put("extra." + key, value);
    }

    public StatsConfig setPrimaryAccount(String appId, String key) {
        return put("primaryAccount", appId + "/" + key);
    }

    public StatsConfig setSecondaryAccount(String appId, String key) {
        return put("secondaryAccount", appId + "/" + key);
    }

    public StatsConfig setSdkVersion(String sdkVersion) {
        return put("sdkVersion", sdkVersion);
    }

    public StatsConfig setCallback(StatsCallback callback) {
        return put("callback", callback != null);
    }

    public StatsConfig setEventListener(EventListener listener) {
        return put("eventListener", listener != null);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
