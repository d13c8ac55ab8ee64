/*
 * Exposes a native decoder that turns encoded safety-policy data and its signature into a
 * SafeConfigBean, along with a public static loaded flag.
 */
package com.evvemex.lv5.sdk.safe;

/**
 *
 * @description: 安全策略数据本地校验工具类
 **/
public class NativeSafeDataUtil {
    /**
     * Nothing in this class sets the flag.
     */
    public static boolean loaded;
    public static boolean getLoaded(){
        return loaded;
    }

    /****
    * @description: 解码安全策略数据
    */
    public static native SafeConfigBean decodeNative(String encodeData, String sign, boolean preInit);
}
