package com.app.yitong

import com.app.yitong.ui.WelcomeActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun firstStartShowsAgreement() {
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertNotNull(ShadowDialog.getLatestDialog())
    }
}
