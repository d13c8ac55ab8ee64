// Stand-in for GsonFactory: hands out one shared Gson instance.
package com.hjq.gson.factory;

import com.google.gson.Gson;

public final class GsonFactory {

    private static volatile Gson singletonGson;

    private GsonFactory() {
    }

    public static Gson getSingletonGson() {
        if (singletonGson == null) {
            synchronized (GsonFactory.class) {
                if (singletonGson == null) {
                    // A plain Gson, unlike GsonFactory's, which registers lenient type adapters so
                    // that a JSON value of the wrong type is skipped instead of failing the parse.
                    singletonGson = new Gson();
                }
            }
        }
        return singletonGson;
    }
}
