/*
 * Holds the stats configuration strings that AnalyticsSetup reads. Each field is passed through
 * decode once, when the class is first loaded, and keeps that value for the life of the process.
 */
package app.telemetry;

import codec.Base64Util;

public abstract class AnalyticsKeys {

    /**
     * Decodes the Base64 input as UTF-8 text through Base64Util.
     */
    public static String decode(String encoded) {
        return Base64Util.decode(encoded, "utf8");
    }

    public static final String projectId = decode("");

    public static final String appId = decode("");

    public static final String apiKey = decode("");

    public static final String configPath = decode("");

    public static final String spareValue = decode("");

    public static final String host = decode("");

    public static final String backupHost = decode("");

    public static final String reportPath = decode("");

    public static final String extraValue = decode("");

    public static final String channel = decode("");

    public static final String backupValue = decode("");

    public static final String extraKey = decode("");

    public static final String fallbackValue = decode("");

    public static final String accountKey = decode("");

}
