/*
 * Stateless helpers that share one unseeded Random for action shuffling.
 */
package com.megvii.lv5;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evvemex.lv5.sdk.safe.NativeSafeDataUtil;

import java.util.Random;

/**
 * Small checks around a detection: the audio permission of the screen recording, the release of
 * the native safety data and the order of the actions.
 */
public class SecurityHelper {
    public static final Random random = new Random();

    public static boolean hasAudioPermission(Context context) {
        // Covers both the caller and this process, so the check passes if either holds the
        // permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The native safety data is used once per detection: after this, NativeSafeDataUtil.loaded
     * is false until it is decoded again.
     */
    public static void releaseSafeData(Context context) {
        NativeSafeDataUtil.loaded = false;
    }

    /**
     * Shuffles the actions in place (Fisher-Yates). With keepFirst, the first action stays first.
     * A null or single-action array is left as it is.
     */
    public static void shuffleActions(int[] actions, boolean keepFirst) {
        if (actions == null || actions.length < 2) {
            return;
        }
        // keepFirst excludes index 0 from both the loop and the picks. For [a,b,c,d], i runs 3
        // then 2 and j is drawn from 1..i, so a stays first.
        int start = keepFirst ? 1 : 0;
        for (int i = actions.length - 1; i > start; i--) {
            // Draws j uniformly from start..i, which makes every order of the shuffled part
            // equally likely. With keepFirst and two actions the loop never runs.
            int j = start + random.nextInt(i - start + 1);
            int swap = actions[i];
            actions[i] = actions[j];
            actions[j] = swap;
        }
    }
}
