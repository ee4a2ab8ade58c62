/*
 * Keeps a LearnDownLoadRepository but exposes no LiveData or methods of its own.
 */
package com.app.yitong.vm

import com.app.yitong.data.repository.LearnDownLoadRepository
import com.app.yitong.vm.base.BaseViewModel

class LearnDownLoadViewModel(private val repository: LearnDownLoadRepository) : BaseViewModel() {

}
