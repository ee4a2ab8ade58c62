/*
 * Turns suspend network calls into ResultData and can mirror each outcome to a LiveData of
 * ListModel. safeHandle reads the response body, treating code 200 as success and anything else as
 * ErrorMessage; safeApiCall wraps it and turns thrown exceptions into Error with a mapped message,
 * using convertStatusCode for HTTP failures.
 */
package com.app.yitong.util

import android.net.ParseException
import androidx.lifecycle.MutableLiveData
import com.app.yitong.data.bean.base.ResultData
import com.app.yitong.data.bean.base.YiTongResponse
import com.google.gson.JsonParseException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import org.json.JSONException
import retrofit2.HttpException

const val HttpSucCode = 200

suspend fun <T> safeHandle(
    response: suspend () -> YiTongResponse<T>,
    dataModel: MutableLiveData<ListModel<T?>>? = null,
    callBack: ((data: T) -> T?)? = { null },
): ResultData<T> {
    return safeApiCall(dataModel) {
        val yiTongResponse = response() as? YiTongResponse<T>
        // A non-200 code, such as 401, yields ErrorMessage with that code and msg; code 1 and a
        // default message are used only when no response is present.
        if (yiTongResponse == null || yiTongResponse.code != HttpSucCode) {
            dataModel?.postValue(ListModel(showError = yiTongResponse?.msg))
            ResultData.ErrorMessage(yiTongResponse?.code ?: 1, yiTongResponse?.msg ?: "未知错误")
        } else {
            // The callback result only feeds the LiveData; Success still carries the unchanged
            // data, and the default callback returns null, so pData falls back to the data.
            val pData = callBack?.invoke(yiTongResponse.data) ?: yiTongResponse.data
            dataModel?.postValue(ListModel(showSuccess = pData))
            ResultData.Success(yiTongResponse.data)
        }
    }
}

suspend fun <T> safeApiCall(
    model: MutableLiveData<ListModel<T?>>? = null,
    call: suspend () -> ResultData<T>,
): ResultData<T> {
    return try {
        call()
    } catch (e: Exception) {
        // Cancellation is no request error: it goes on to the caller.
        if (e is CancellationException) throw e
        val errorMsg = when (e) {
            is UnknownHostException -> "未知请求异常"
            is SocketTimeoutException -> "请求网络超时"
            is HttpException -> {
                convertStatusCode(e)
            }
            is JsonParseException, is ParseException, is JSONException -> "数据解析错误"
            else -> "未知错误"
        }
        // Other exceptions from call, including those thrown inside safeHandle's block, end here
        // and report the mapped message to model.
        model?.postValue(ListModel(showError = errorMsg))
        ResultData.Error(e, errorMsg)
    }
}

/**
 * Keeps the exception's own message except for the four listed codes, so a 401, for example,
 * returns e.message().
 */
fun convertStatusCode(e: HttpException): String {
    var errorMsg = e.message()
    when (e.code()) {
        500 -> errorMsg = "服务器好像出了点问题，请稍后再试"
        404 -> errorMsg = "请求地址不存在"
        403 -> errorMsg = "请求被服务器拒绝"
        307 -> errorMsg = "请求被重定向到其它页面"
    }
    return errorMsg
}
