package com.app.yitong.data.repository

import com.app.yitong.data.repository.datasource.RemoteDataSource

/**
 * getUserToken、getUserInfo 同登录
 */
class SelectEduProjectRepository(remoteDataSource: RemoteDataSource) : LoginRepository(remoteDataSource)
