// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
package com.xiaomi.ad.mediation;

public class MMAdError {
    public final String errorMessage;

    public MMAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
