package com.megvii.lv5;

/**
 * Marker of the holder through which the private entry's config request travels.
 */
public interface ConfigRequester {
}
