// Stand-in for JCore's collection switch (see cn.jiguang.verifysdk.api.JVerificationInterface): it only
// keeps the setting, since the stand-in wakes nothing up.
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {

    private static boolean autoWakeup = true;

    private JCollectionAuth() {
    }

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }
}
