package com.megvii.lv5;

/**
 * Marker of the private entry's holder.
 */
public interface PrivateDetectEntry {
}
