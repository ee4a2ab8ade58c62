/*
 * Holds a RemoteDataSource reference and declares no operations.
 */
package com.app.yitong.data.repository

import com.app.yitong.data.repository.datasource.RemoteDataSource

class LearnDownLoadRepository(
    private val remoteDataSource: RemoteDataSource
) {


}
