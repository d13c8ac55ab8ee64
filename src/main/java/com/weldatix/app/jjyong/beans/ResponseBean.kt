/*
 * Carries one record on top of BaseBean: data holds a single ResponseModel with many nullable
 * fields, and that model's list holds MessageCenter entries. Nothing is set on construction, so
 * every property stays null until something assigns it, and readers have to check data, the model
 * field and list separately.
 */
package com.weldatix.app.jjyong.beans

import java.util.ArrayList

class ResponseBean : BaseBean() {
    var data: ResponseModel?=null

    class ResponseModel {
        var gpsAddress: String?=null
        var userId: String?=null
        var cardBackUrl: String?=null
        var cardFrontUrl: String?=null
        var personalMsg: Int?=null
        var phoneNumber: String?=null
        /**
         * These Booleans have three states: null is distinct from false, so a check like
         * mustUpdate == true treats an unset value as false.
         */
        var mustUpdate: Boolean?=null
        var needUpdate: Boolean?=null
        var newVision: String?=null
        var url: String?=null
        var path: String?=null
        var registerTime: String?=null
        var succeed: Boolean?=null
        var appId: String?=null
        var tokenName: String?=null
        var tokenValue: String?=null
        var hasIntact: Boolean?=null
        var corpId: String?=null
        var formState: String?=null
        var idCardExpireStates: String?=null
        var channelNo: String?=null
        var address: String?=null
        var addressProvince: String?=null
        var addressProvinceName: String?=null
        var addressCity: String?=null
        var addressCityName: String?=null
        var addressDistrict: String?=null
        var addressDistrictName: String?=null
        /**
         * Each plain field and its Dic twin are separate properties, and nothing here keeps the
         * two of them consistent.
         */
        var education: String?=null
        var educationDic: String?=null
        var marriage: String?=null
        var marriageDic: String?=null
        var monthIncome: String?=null
        var monthIncomeDic: String?=null
        var job: String?=null
        var jobDic: String?=null
        var contactTypeOne: String?=null
        var contactTypeOneDic: String?=null
        var contactNameOne: String?=null
        var contactPhoneOne: String?=null
        var contactTypeTwo: String?=null
        var contactTypeTwoDic: String?=null
        var contactNameTwo: String?=null
        var contactPhoneTwo: String?=null
        var companyName: String?=null
        var companyPhone: String?=null
        var companyAddressProvince: String?=null
        var companyAddressProvinceName: String?=null
        var companyAddressCity: String?=null
        var companyAddressCityName: String?=null
        var companyAddressDistrict: String?=null
        var companyAddressDistrictName: String?=null
        var companyAddressDetails: String?=null
        var approachingDay: Int?=null
        /**
         * The only collection in this model, so an absent list (null) and an empty list are
         * different cases.
         */
        var list: ArrayList<MessageCenter>?=null
    }

    class MessageCenter {
        var readFlag: Int?=null
        var createTime: String?=null
        var title: String?=null
        var msgContent: String?=null
        /**
         * This id is a String, while ResponseArrayModel's id is an Int.
         */
        var id: String?=null
    }
}
