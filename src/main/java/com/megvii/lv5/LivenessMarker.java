/*
 * Empty marker interface with no members for classes to implement.
 */
package com.megvii.lv5;

public interface LivenessMarker {
}
