/*
 * Holds a list payload on top of what BaseBean supplies: data is a nullable ArrayList of
 * ResponseArrayModel records, each a flat set of nullable fields. Every property starts as null,
 * so callers must null-check the list and each field before use.
 */
package com.weldatix.app.jjyong.beans

import java.util.ArrayList

class ResponseArrayBean : BaseBean() {
    var data: ArrayList<ResponseArrayModel>? = null

    class ResponseArrayModel {
        var question: String?=null
        var answer: String?=null
        var productName: String?=null
        var productLogo: String?=null
        var icon: String?=null
        var loanAmt: String?=null
        var backgroundColor: String?=null
        var showPage: String?=null
        var viewLinkType: String?=null
        var viewLink: String?=null
        var createResult: String?=null
        /**
         * readSecond and id are the only Int fields; all others are strings, including loanAmt, so
         * numeric use needs parsing.
         */
        var readSecond: Int?=null
        var finishTime: String?=null
        var bankCardNumber: String?=null
        var bankName: String?=null
        var agreementName: String?=null
        var agreementNumber: String?=null
        var useFundsDic: String?=null
        var pdfUrl: String?=null
        var id: Int?=null
        var agreementVersion: String?=null
    }
}
