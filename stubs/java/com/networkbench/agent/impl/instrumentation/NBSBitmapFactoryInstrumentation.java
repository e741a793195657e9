package com.networkbench.agent.impl.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the networkbench APM agent's BitmapFactory wrapper: it only decodes.
 */
public class NBSBitmapFactoryInstrumentation {

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
