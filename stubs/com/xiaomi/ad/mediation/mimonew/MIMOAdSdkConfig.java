// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
package com.xiaomi.ad.mediation.mimonew;

public class MIMOAdSdkConfig {
    /**
     * Setters drop flags the real builder keeps.
     */
    public static class Builder {
        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setStaging(boolean staging) {
            return this;
        }

        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig();
        }
    }
}
