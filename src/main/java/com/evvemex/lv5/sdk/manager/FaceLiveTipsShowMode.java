/*
 * Ordinals follow declared order: MODE_SHORT is 0 and MODE_LONG is 1.
 */
package com.evvemex.lv5.sdk.manager;

/**
 * How the detection screens show their prompts: one short line, or the long mode with up to
 * three lines above the frame.
 */
public enum FaceLiveTipsShowMode {
    MODE_SHORT,
    MODE_LONG
}
