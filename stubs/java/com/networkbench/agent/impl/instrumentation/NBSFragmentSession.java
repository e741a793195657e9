package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

/**
 * Stand-in for the networkbench APM agent's fragment session; it records nothing.
 */
public class NBSFragmentSession {

    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateViewBegin(String name, String pageName, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String pageName) {
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentSessionResumeBegin(String name, String pageName) {
    }

    public static void fragmentSessionResumeEnd(String name, String pageName) {
    }

    public static void fragmentStartEnd(String name, String pageName) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }

    public void fragmentSessionPause(String name, boolean visible) {
    }

    public void fragmentSessionStarted(String name, String pageName) {
    }
}
