/*
 * Holds the app's shared constants in a companion object, read as Constant.X. It covers request
 * codes for permission, file picking, login and payment results, intent extra keys and "/jump/..."
 * route paths. Code that writes a key into an intent and code that reads it back must use the same
 * constant.
 */
package com.melvira.paper

class Constant {
    companion object {
        const val REQUEST_CODE_PERMISSION_STORAGE = 43
        const val REQUEST_FILE_CODE = 1001
        const val EXTRA_INTENT_PUSH_LINK = "EXTRA_INTENT_PUSH_LINK"  // 跳转

        /**
         * Each route path is a distinct string under the /jump/ prefix, so a lookup by path picks
         * out one entry.
         */
        const val PATH_LOGIN = "/jump/login"
        const val PATH_LOGIN_PHONE = "/jump/loginphone"
        const val PATH_WEB = "/jump/h5"
        const val PATH_DOCUMENT = "/jump/document"
        const val PATH_TEXT_CHECK = "/jump/textcheck"
        const val PATH_CHECK = "/jump/check"
        const val PATH_CHECKLIST = "/jump/checklist"
        const val PATH_ORDERLIST = "/jump/orderlist"
        const val PATH_GONGZHONGHAO = "/jump/gongzhonghao"
        const val PATH_LIANXIKEFU = "/jump/lianxikefu"
        const val PATH_REDUCELIST = "/jump/reducelist"
        const val PATH_REDUCE = "/jump/smart"
        const val PATH_FEEDBACK = "/jump/feedback"

        /**
         * These two are key names, not routes: their values are looked up as names, unlike the
         * /jump/ strings above.
         */
        const val PATH_ACTIVITY_KEY = "PATH_ACTIVITY_KEY"
        const val PATH_NEED_LOGIN_KEY = "login"

        const val INTENT_PAY_KEY = "INTENT_PAY_KEY"
        const val INTENT_PAY_FREE_KEY = "INTENT_PAY_FREE_KEY"
        const val INTENT_PAY_FROM = "INTENT_PAY_FROM"
        const val INTENT_CHECK_FROM = "INTENT_CHECK_FROM"
        const val INTENT_STATUS = "INTENT_STATUS"

        const val CHECK_FROM_OUTSIDE = "ouside"
        const val EXTRA_IS_VIP = "isvip"
        const val EXTRA_IS_CHECK_MODEL = "EXTRA_IS_CHECK_MODEL"
        const val EXTRA_ORDER_ID = "orderId"  // 订单id
        const val EXTRA_REDUCE_BEAN = "EXTRA_REDUCE_BEAN"

        const val FILE_PATH = "FILE_PATH"


        // 文档相关
        const val DOCUMENT_TYPE_DOC = ".doc"
        /**
         * Each extension keeps its leading dot, so it compares directly with a file name's suffix
         * taken from the last '.' onward.
         */
        const val DOCUMENT_TYPE_DOCX = ".docx"
        const val DOCUMENT_TYPE_PDF = ".pdf"
        const val DOCUMENT_TYPE_TXT = ".txt"

        const val REQ_CODE_WECHAT = 1
        const val REQ_CODE_QQ = 2
        const val REQ_CODE_PHONE = 3
        const val RES_CODE_PHONE = 3

        const val PAY_CODE = 1000
    }

}
