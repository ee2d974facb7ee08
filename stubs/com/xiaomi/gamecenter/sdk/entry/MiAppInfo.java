// Stand-in for the Xiaomi game-center SDK, which can't be had here: only the members the plug-in calls.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    String appId;
    String appKey;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
