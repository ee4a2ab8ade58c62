/*
 * Named factories for the ListModel states: loading, success with data, end without data, and
 * error with or without a code. The Nothing-typed results fit any ListModel<T> through its out
 * variance.
 */
package com.app.yitong.data.repository

import com.app.yitong.util.ListModel

object ListModelBuilder {

    fun dataLoadingListModel(): ListModel<Nothing> = ListModel(showLoading = true)

    fun <T> dataToFirstValueListModel(data: T): ListModel<T> = ListModel(showSuccess = data)

    fun successListModel(): ListModel<Nothing> = ListModel(showEnd = true)

    fun errorMessageListModel(message: String, code: Int): ListModel<Nothing> =
        ListModel(showError = message, errorCode = code)

    fun errorServerListModel(message: String): ListModel<Nothing> = ListModel(showError = message)
}
