/*
 * Holds key names for values stored in MMKV, plus a few route and permission strings, and a helper
 * that deletes the stored user entries.
 */
package com.weldatix.app.jjyong.utils

import com.tencent.mmkv.MMKV

object Constants {

    const val REGISTER_TIME="REGISTER_TIME";
    const val OAID="OAID";
    const val USER_CHANNEL="USER_CHANNEL";

    const val SALT="YOUR_SALT_HERE";
    const val USER_ID="USER_ID";
    const val TOKEN_KEY="TOKEN_KEY";
    const val TOKEN_VALUE="TOKEN_VALUE";
    const val USER_MOBILE_TEXT="USER_MOBILE_TEXT";
    const val USER_MOBILE="USER_MOBILE";

    const val FLUTTER_HOME="/home";

    const val READ_MEDIA_IMAGES="READ_MEDIA_IMAGES"
    const val CAMERA="CAMERA"

    /**
     * Removes the token, user id, mobile, channel and registration-time entries; OAID is not in
     * this list, so it stays in storage.
     */
    fun clearUserInfo(kv:MMKV){
        kv.removeValueForKey(TOKEN_KEY)
        kv.removeValueForKey(TOKEN_VALUE)
        kv.removeValueForKey(USER_ID)
        kv.removeValueForKey(USER_MOBILE_TEXT)
        kv.removeValueForKey(USER_MOBILE)
        kv.removeValueForKey(USER_CHANNEL)
        kv.removeValueForKey(REGISTER_TIME)
    }

}
