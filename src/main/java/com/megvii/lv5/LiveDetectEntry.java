package com.megvii.lv5;

/**
 * Marker interface of the public entry; LiveDetectFacade implements it.
 */
public interface LiveDetectEntry {
}
