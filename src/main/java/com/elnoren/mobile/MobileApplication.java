package com.elnoren.mobile;

import android.app.Application;

import app.base.runtime.AppRuntime;
import app.web.AppWebHandler;
import app.web.handler.WebHandlerRegistry;

/**
 * The app's Application: sets up what the screens share.
 */
public class MobileApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppRuntime.getInstance().init(this);
        WebHandlerRegistry.init(this, new AppWebHandler());
    }
}
