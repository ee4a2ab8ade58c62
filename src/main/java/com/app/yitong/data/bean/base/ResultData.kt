package com.app.yitong.data.bean.base

/**
 * Result 用于表示仓库中数据加载的成功或失败情况。
 */
sealed class ResultData<out T> {
    /**
     * Success 数据加载成功.
     *
     * @param data 成功加载时返回的数据
     *
     */
    data class Success<out T>(val data: T) : ResultData<T>()
    /**
     * Error 数据加载失败.
     *
     * @param exception 数据加载期间发生的错误信息
     * @param message 数据加载异常信息
     *
     */
    data class Error(val exception: Exception, val message: String) : ResultData<Nothing>()
    /**
     * ErrorMessage 数据加载正常, 接口报错.
     *
     * @param code 错误code
     * @param message 数据加载异常信息
     *
     */
    data class ErrorMessage(val code: Int, val message: String) : ResultData<Nothing>()

    /**
     * 重写 [Any.toString]打印方法.
     *
     * @return 结果的字符串表示
     */
    override fun toString(): String {
        /**
         * The when needs no else because the class is sealed, so a new subclass must add a branch.
         * ErrorMessage prints only its message, and Error prints no message.
         */
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }

}
