package com.obtavan.room.door.word.prison.puzzle.adventure;

/**
 * The remote-config defaults resource, read by RemoteConfigHelper and RemoteConfigManager.
 */
public abstract class ConfigDefaults {
    public static int remoteConfigDefaults;

    static {
        remoteConfigDefaults = R.xml.remote_config_defaults;
    }
}
