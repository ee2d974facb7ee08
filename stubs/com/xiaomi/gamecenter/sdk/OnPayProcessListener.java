// Stand-in for the Xiaomi game-center SDK, which can't be had here: only the members the plug-in calls.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
