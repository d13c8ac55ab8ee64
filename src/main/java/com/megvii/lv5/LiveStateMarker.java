package com.megvii.lv5;

/**
 * Marker interface declaring no methods.
 */
public interface LiveStateMarker {
}
