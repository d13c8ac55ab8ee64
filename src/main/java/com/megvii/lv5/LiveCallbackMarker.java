package com.megvii.lv5;

/**
 * Marker interface with no methods; LiveDetectFacade implements it.
 */
public interface LiveCallbackMarker {
}
