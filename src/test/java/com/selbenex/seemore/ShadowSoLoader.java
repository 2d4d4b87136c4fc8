package com.selbenex.seemore;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric gives the application no native library folder, which SoLoader reads when Fresco
 * starts. Here SoLoader loads through the JVM's own loader instead, as its test mode does.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
