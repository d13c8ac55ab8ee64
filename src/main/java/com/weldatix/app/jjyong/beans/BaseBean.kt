/*
 * Both fields stay null when the reply leaves them out.
 */
package com.weldatix.app.jjyong.beans

/**
 * The envelope every reply shares: code 0 is success, 401 an expired login; msg is the text the
 * screens show for any other code.
 */
open class BaseBean {
    var code: Int?=null
    var msg: String?=null
}
