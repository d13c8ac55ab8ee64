/*
 * MyApi is a singleton that holds two base addresses and the relative paths of the backend
 * endpoints, grouped by feature under the original Chinese headings. Each path begins with a slash
 * and a service segment (user-server, outapi-server or risk-server). It can therefore be joined to
 * a base address that has no trailing slash, such as HOST or UAT. Every member except URL is a
 * compile-time constant. The object has no logic that builds or picks a full address.
 */
package com.weldatix.app.jjyong

object MyApi {


    /**
     * Unlike the const values below, URL can be reassigned at runtime. Nothing in these files
     * assigns it, so its value depends on whatever code sets it before use.
     */
    var URL: String = ""

    //生产环境
    const val HOST = "https://assist.backend.example/api"

    //subject dev
    const val UAT = "https://uat.backend.example/api"


    /**
    登录
     */
    //验证码登录
    const val VERIFICATION_CODE_LOGIN = "/user-server/app-api/app/login"

    //获取登录信息
    const val OBTAIN_USER_INFORMATION = "/user-server/app-api/app/getLoginUserInfo"

    // 获取验证码
    const val SEND_VERIFICATION_CODE = "/user-server/app-api/app/send/verify/code"

    // 验证验证码
    const val VERIFY_THE_VERIFICATION_CODE = "/user-server/app-api/sms/verify"

    // 获取验证码
    const val BUSINESS_GET_VERIFICATION_CODE = "/user-server/app-api/sms/send/code"

    // 注销登录
    const val SIGN_OUT = "/user-server/app-api/app/logout"

    // 获取一键获取手机号
    const val ONE_CLICK_LOGIN = "/user-server/app-api/app/oneClickLogin"

    /**
     * 账户
     */
    // 注销
    const val CANCEL_ACCOUNT = "/user-server/app-api/app/cancel"

    // 查询注销协议
    const val CHECK_CANCEL_AGREEMENT = "/user-server/app-api/app/checkCancelAgreement"

    // 判断用户是否可以注销
    const val DETERMINE_WHETHER_USER_CAN_LOG_OUT = "/user-server/app-api/app/checkCancel"


    /**
     * 我的卡片
     */

    // 我的卡包列表
    const val MY_CARD_LIST = "/user-server/app-api/bankcard/queryMyBanks"

    // 删除卡片
    const val DELETE_THE_CARD = "/user-server/app-api/bankcard/delete"

    /**
     * 信息补充
     */
    // 信息补充检查
    const val PERSONAL_INFORMATION_IS_COMPLETE = "/user-server/app-api/user/info/check"

    // 信息补充查询
    const val QUERY_SUPPLEMENTAL_INFO = "/user-server/app-api/user/info/dynamicData/query"


    /**
     * 修改手机号
     */
    // 获取手机号是否可更换
    const val CHECK_IF_PHONE_NUMBER_CAN_BE_CHANGED = "/user-server/app-api/user/info/checkPhoneIsExist"

    // 校验用户是否可修改手机号
    const val CAN_CHANGE_PHONE_NUMBER = "/user-server/app-api/user/info/checkUpdatePhoneTimes"

    // 修改手机号
    const val MODIFY_THE_MOBILE_PHONE_NUMBER = "/user-server/app-api/user/info/updatePhone"


    /**
     * 身份证信息
     */

    // 保存身份证信息
    const val SAVE_ID_CARD = "/user-server/app-api/user/info/idCard/save"

    // 查询身份证信息
    const val QUERY_ID_CARD_INFORMATION = "/user-server/app-api/user/info/idCard/detail"


    /**
     * 基础信息
     */

    // 查询基础信息
    const val QUERY_BASIC_INFORMATION = "/user-server/app-api/user/info/base/detail"


    /**
    消息中心
     **/
    // 消息中心列表
    const val MESSAGE_CENTER = "/user-server/app-api/msg/queryPage"
    // 一键已读
    const val ONE_CLICK_READING = "/user-server/app-api/msg/oneKeyRead"
    // 查看消息
    const val VIEW_THE_MESSAGE = "/user-server/app-api/msg/queryMsgById"

    /**
     * 协议列表
     */
    // 根据场景获取协议列表
    const val QUERY_PROTOCOLS_BASED_ON_SCENARIOS = "/user-server/app-api/agreement/getAgreementByShowPage"
    // 根据产品Id获取协议列表
    const val QUERY_PROTOCOL_ACCORDING_TO_PRODUCT_ID = "/user-server/app-api/agreement/getThirdAgreement"
    // 查询协议
    const val QUERY_THE_PROTOCOL = "/user-server/app-api/app/getAgreement"
    /**
     * 常见问题
     */
    // 常见问题
    const val FREQUENTLY_ASKED_QUESTIONS = "/user-server/app-api/user/info/faq"

    /**
     * 结清证明
     */

    // 查询结清证明
    const val PROOF_OF_SETTLEMENT = "/user-server/app-api/certificate/settledOrderList"

    /**
     * 客服
     */

    // 客服信息
    const val CUSTOMER_SERVICE_INFORMATION = "/outapi-server/app-api/wechat/getCustomerServiceConfig"


    /**
     * 埋点
     */
    // 埋点上报
    const val DATA_REPORTING = "/risk-server/app-api/burialpoint/report/xyz"
    /**
     * This path is the same as DATA_REPORTING without the last segment. This object holds no logic
     * that chooses between the two.
     */
    const val DATA_REPORTING_LOGGED ="/risk-server/app-api/burialpoint/report"

    /**
     * 用户详情
     */
    // 导出用户个人信息
    const val EXPORT_OF_PERSONAL_INFORMATION = "/user-server/app-api/user/info/downloadUserInfoToPdf"

    /**
     * 消息推送设置
     */
    // 获取消息推送设置
    const val GET_THE_MESSAGE_PUSH_SETTINGS = "/user-server/app-api/msg/getMsgSetting"
    // 修改消息推送设置
    const val MODIFY_THE_MESSAGE_SETTINGS = "/user-server/app-api/msg/editMsgSetting"

    /**
     * 文件接口
     */
    // 上传文件
    const val UPLOAD_THE_FILE = "/outapi-server/app-api/file/uploadOss"

    // 获取文件访问链接
    const val GET_THE_FILE_ACCESS_LINK = "/outapi-server/app-api/file/getOssUrl"

    /**
     * 版本升级检测
     */

    const val VERSION_UPDATE_DETECTION = "/user-server/app-api/version/updating/check"

}
