/*
 * On process start, hands the application to XMCordova's plugin initialisation, before any
 * activity is created.
 */
package com.example.xmapp;

import android.app.Application;

import lantanix.plugins.xiaomi.XMCordova;

public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XMCordova.pluginApplicationInitialize(this);
    }
}
