/*
 * Same index set as FaceLiveLivenessTypeE but a separate type, so values cross between the two
 * only through getIndex and valueOf; the indices skip 4 and 6, so valueOf(7) is DistanceFlash
 * while valueOf(6) is null.
 */
package com.evvemex.lv5.sdk.manager.bean;

/**
 * Liveness types by the index the server and LivenessManager.startLivenessActivity use.
 */
public enum FaceLivenessTypeE {
    Flash(1),
    Active(2),
    Color(3),
    ActionFlash(5),
    DistanceFlash(7);

    private final int index;

    FaceLivenessTypeE(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Null for an index no type has.
     */
    public static FaceLivenessTypeE valueOf(int index) {
        for (FaceLivenessTypeE type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return null;
    }
}
