// Stand-in for the Xiaomi game-center SDK, which can't be had here: only the members the plug-in calls.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void finishInitProcess(List<String> loginMethods, int code);

    void onMiSplashEnd();
}
