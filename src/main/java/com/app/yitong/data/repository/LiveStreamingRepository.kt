/*
 * Takes an ApiService constructor parameter but stores it in no property.
 */
package com.app.yitong.data.repository

import com.app.yitong.data.api.ApiService

class LiveStreamingRepository(
    api: ApiService
) {

}
