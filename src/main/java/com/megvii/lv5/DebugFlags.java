/*
 * Static switches shared by the whole process. Each starts false and is read and set directly,
 * without locking.
 */
package com.megvii.lv5;

/**
 * Process-wide switches. enabled selects the debug request form and layout, useApiKey the
 * api-key mode of the private entry, longTips the long tips mode, defaultPrompt the built-in top
 * prompt text.
 */
public class DebugFlags {
    public static boolean enabled = false;
    public static boolean useApiKey = false;
    public static boolean longTips = false;
    public static boolean defaultPrompt = false;
}
