/*
 * Process-wide counters updated under the instance's lock. The mean cost is totalCost /
 * frameCount: costs 5, 12 and 7 give 24 / 3 = 8, with maxCost 12.
 */
package com.megvii.lv5;

/**
 * Running totals of the detector's per-frame cost.
 */
public class PerformanceStats {
    public static final PerformanceStats instance = new PerformanceStats();

    public long frameCount;
    public long totalCost;
    public long maxCost;

    public synchronized void addDetectCost(long cost) {
        frameCount++;
        totalCost += cost;
        // maxCost starts at 0, so only positive costs ever raise it.
        if (cost > maxCost) {
            maxCost = cost;
        }
    }
}
