/*
 * Sets Glide's app-wide default request options once, from the device's memory class. Low-RAM
 * devices decode to RGB_565 and all others to ARGB_8888, and hardware bitmaps are disabled in both
 * cases. Manifest module scanning is turned off.
 */
package com.app.yitong.app

import android.app.ActivityManager
import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class MyGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val defaultRequestOptions = RequestOptions()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. A 1000x1000 image therefore
        // takes about 2 MB instead of 4 MB.
        if (activityManager.isLowRamDevice) {
            defaultRequestOptions.applyAsDefault(DecodeFormat.PREFER_RGB_565, builder)
        } else {
            defaultRequestOptions.applyAsDefault(DecodeFormat.PREFER_ARGB_8888, builder)
        }
    }

    /**
     * Declared inside the class, so only this module can call it. It depends on format and
     * disallowHardwareConfig changing the receiver in place, because their return values are
     * dropped.
     */
    fun RequestOptions.applyAsDefault(decodeFormat: DecodeFormat, builder: GlideBuilder) {
        format(decodeFormat)
        // This keeps decoded bitmaps in software configs, so their pixels stay readable by code
        // that draws or inspects them.
        disallowHardwareConfig()
        builder.setDefaultRequestOptions(this)
    }

    /**
     * Returning false stops Glide from searching the manifest for extra module entries, so only
     * this annotated module applies.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
