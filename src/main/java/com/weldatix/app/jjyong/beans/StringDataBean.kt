/*
 * Wraps a single nullable string payload, data, on top of BaseBean.
 */
package com.weldatix.app.jjyong.beans

class StringDataBean: BaseBean() {
    var data: String?=null
}
