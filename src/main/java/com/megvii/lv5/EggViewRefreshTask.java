/*
 * Runnable that calls the EggView's refreshCallback.onRefresh() on whatever thread runs it.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.view.EggView;

public class EggViewRefreshTask implements Runnable {
    public final EggView view;

    public EggViewRefreshTask(EggView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.refreshCallback.onRefresh();
    }
}
