/*
 * Five types keyed by index 1, 2, 3, 5 and 7; valueOf(int), an overload beside the name-based
 * valueOf(String), scans values() for a match, so valueOf(5) is ActionFlash while 0, 4 or 6 give
 * null.
 */
package com.evvemex.lv5.sdk.manager;

/**
 * The liveness type a private config asks for, by the same index as FaceLivenessTypeE.
 */
public enum FaceLiveLivenessTypeE {
    Flash(1),
    Active(2),
    Color(3),
    ActionFlash(5),
    DistanceFlash(7);

    private final int index;

    FaceLiveLivenessTypeE(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static FaceLiveLivenessTypeE valueOf(int index) {
        for (FaceLiveLivenessTypeE type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return null;
    }
}
