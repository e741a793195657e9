package com.elnoren.mobile;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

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
        registerRoutes("app", "arouterapi");
        ARouter.init(this);
    }

    /**
     * ARouter finds the route tables its processor made by scanning the APK's dex files, or
     * through the register(className) calls its Gradle plugin adds to LogisticsCenter; a JVM
     * build has neither, so the tables are handed to that same register method here.
     */
    private static void registerRoutes(String... modules) {
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String module : modules) {
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Root$$" + module);
                register.invoke(null, "com.alibaba.android.arouter.routes.ARouter$$Providers$$" + module);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
