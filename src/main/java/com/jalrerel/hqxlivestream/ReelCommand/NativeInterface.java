/*
 * Loads the native "command" library at class initialization and declares native methods returning
 * URL strings and a key string.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

public abstract class NativeInterface {
    static {
        System.loadLibrary("command");
    }

    public native String getUrl(int deviceId, int commandId);

    public native String constructUrl(String urlRoot, String path, int streamId, int commandId, int deviceId, String start, String command);

    public native String sharedKey();
}
