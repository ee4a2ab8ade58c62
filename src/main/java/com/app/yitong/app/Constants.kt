/*
 * Process-wide holder for two mutable flags, string keys, local storage paths and H5 page
 * addresses used across the app.
 */
package com.app.yitong.app

import com.blankj.utilcode.util.SDCardUtils

object Constants {

    /**
     * Mutable and shared by the whole process. It stays true until some caller assigns it.
     */
    var needToken = true

    /**
     * Null until a caller assigns it.
     */
    var clickAct: String? = null

    //RSA公钥
    const val key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHevCAoK2/To3YIVzWUhvr9W2O62DIy6kUf5bqyrsJqmrw63MqLj6lxABcz5X0DZMrX9DWBQ+1ozU43QdaQW5TFfzLE0ttcuSDtjQ1wvwkkbvXiQ0KDma5FKAr9BtWV6h3U2moU6XpwdTq8J9GZhnRIesovZ6uz8j/tKEe+xhc8QIDAQAB"


    /**
     * Each key string below equals its own name, so two keys can only clash if their names do.
     */
    const val act_click = "act_click"
    //App根目录
    val appRootPath = SDCardUtils.getSDCardPathByEnvironment() + "/YiTongApp"
    /**
     * This value is computed once, when the Constants object is first accessed, and is then fixed
     * for the process. For example, a storage root of "/storage/emulated/0" gives
     * "/storage/emulated/0/YiTongApp/download".
     */
    val downLoadPath = appRootPath + "/download"


    const val refresh_act = "refresh_act"

    const val refresh_main = "refresh_main"

    const val protocol_refresh = "protocol_refresh"

    const val video_replay = "video_replay"

    const val video_next = "video_next"

    const val edu_select = "edu_select"
    const val refresh_catalogue = "refresh_catalogue"

    const val login_timeout = "login_timeout"

    const val update_video = "update_video"

    const val update_video_bar = "update_video_bar"


    /****************************H5页面链接****************************/

    const val Home_Page_Url = "http://h5.app.example/#/pages/tabs/home/index"

    /**
     * Unlike the full addresses around it, this is only a path that ends in "token=". A caller
     * must put a host in front and a token value after it.
     */
    const val Home_Exam_Url = "/#/app-exam-list?token="

    const val Home_Live_Url = "http://h5.app.example/#/pages/tabs/live/index"

    const val Home_Learn_Url = "http://h5.app.example/#/pages/tabs/learn/index"

    const val Home_Me_Url = "http://h5.app.example/#/pages/tabs/user/index"

    const val Home_Work_Url = "http://h5.app.example/#/pages/learn/hometask/index"

    const val Course_Note_Url = "http://h5.app.example/#/pages/learn/note/index"

    const val Course_Comment_Url = "http://h5.app.example/#/pages/learn/comment/index"



}
