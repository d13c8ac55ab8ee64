package com.evvemex.lv5.sdk.detect.color;

import com.evvemex.lv5.sdk.detect.distance.DistanceFlashFaceLivenessDetectActivity;

/**
 * The flash screens (types 1 and 3): the distance screen's frame, mirror and flash steps; the
 * detector picks the steps of the type.
 */
public class FlashLivenessActivity extends DistanceFlashFaceLivenessDetectActivity {
}
