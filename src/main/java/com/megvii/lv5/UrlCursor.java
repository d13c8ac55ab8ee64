/*
 * Walks a URL list forward, skipping null entries and those not starting with "http". An index of
 * -1 means no entry is selected yet.
 */
package com.megvii.lv5;

import java.util.List;

public class UrlCursor {
    public List<String> urls;
    public int index = -1;

    public UrlCursor(List<String> urls) {
        this.urls = urls;
    }

    public String getCurrentUrl() {
        if (index >= 0 && index < urls.size()) {
            return urls.get(index);
        }
        return null;
    }

    /**
     * Once the list is exhausted, the index is at or past size, so getCurrentUrl returns null.
     */
    public boolean seekNextUrl() {
        while (++index < urls.size()) {
            String next = urls.get(index);
            if (next != null && next.startsWith("http")) {
                return true;
            }
        }
        return false;
    }
}
