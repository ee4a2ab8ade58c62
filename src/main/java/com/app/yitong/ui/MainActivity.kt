/*
 * Hosts four tab fragments under a bottom navigation bar, switching by hiding the previous tab and
 * then showing the chosen one or adding it the first time, each tagged "fragment" plus its index.
 * The chosen index lives in lastPosition, which is saved in the instance state and reselected on
 * restore. On start it requests phone-state and storage permissions, initialises VodSite for the
 * activity's lifetime and asks the view model for version info, showing an update dialog when the
 * server's version differs. Key presses are consumed unless repeated within two seconds.
 */
package com.app.yitong.ui

import android.Manifest
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.app.yitong.R
import com.app.yitong.app.Constants
import com.app.yitong.data.bean.VersionBean
import com.app.yitong.ui.base.BaseVMActivity
import com.app.yitong.ui.dialog.UpdateDialog
import com.app.yitong.ui.fragment.HomeExamFragment
import com.app.yitong.ui.fragment.HomeLearnFragment
import com.app.yitong.ui.fragment.HomeLiveFragment
import com.app.yitong.ui.fragment.HomeMeFragment
import com.app.yitong.util.ListModel
import com.app.yitong.vm.MainViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.coder.zzq.smartshow.dialog.DialogBtnClickListener
import com.coder.zzq.smartshow.dialog.EnsureDialog
import com.gensee.vod.VodSite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.tencent.mmkv.MMKV
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MainActivity : BaseVMActivity<MainViewModel>() {
    private var currentFragment: Fragment? = null
    /**
     * Fresh instances of the four tabs in menu order. An entry is attached only when no fragment
     * with the matching tag is already held by the fragment manager.
     */
    private val fragments = ArrayList<Fragment>()
    private var hideFragment: Fragment? = null
    private var mPosition = 0
    /**
     * Index of the tab currently shown. It is 0 by default, so the first tab counts as current on
     * a fresh start.
     */
    private var lastPosition = 0
    /**
     * Time of the last consumed key press. Starting at 0 puts the very first press outside the
     * two-second window.
     */
    private var previousTimeMillis: Long = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that onRestoreInstanceState can reselect the same tab after the activity is
        // rebuilt.
        outState.putInt("LastPosition", lastPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("LastPosition")
        }

        // The fragment manager restores tagged fragments with the activity, so with position equal
        // to lastPosition this normally finds the existing fragment and adds nothing.
        setSelectedFragment(lastPosition)
        val bottomNavigationView =
            findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        val item = bottomNavigationView.menu.getItem(lastPosition)
        bottomNavigationView.selectedItemId = item.itemId
    }

    override fun initView(savedInstanceState: Bundle?) {
        authPermission()

        fragments.apply {
            add(HomeLearnFragment())
            add(HomeLiveFragment())
            add(HomeExamFragment())
            add(HomeMeFragment())
        }

        // Skipped on restore because onRestoreInstanceState selects the saved tab instead.
        if (savedInstanceState == null) {
            setSelectedFragment(0)
        }
        val navigationView = findViewById<BottomNavigationView>(R.id.bottom_nav_view)
        navigationView.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            // Maps each menu id to its index in fragments. Returning true marks the tapped item as
            // selected.
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.home_learn -> {
                        setSelectedFragment(0)
                    }
                    R.id.home_live -> {
                        setSelectedFragment(1)
                    }
                    R.id.home_exam -> {
                        setSelectedFragment(2)
                    }
                    R.id.home_me -> {
                        setSelectedFragment(3)
                    }
                }
                return true
            }
        })
        // Paired with VodSite.release in onDestroy.
        initVodSite()
    }

    private fun initVodSite() {
        VodSite.init(this, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        VodSite.release()
    }

    override fun initData() {
        // needToken stays false until the update check returns, with either success or error.
        Constants.needToken = false
        mViewModel.getUpdate()
    }

    override fun initVM(): MainViewModel {
        return getViewModel()
    }

    override fun startObserve() {
        mViewModel.mUpdateModel.observe(this, object : Observer<ListModel<VersionBean>> {
            override fun onChanged(model: ListModel<VersionBean>) {
                model.showSuccess?.apply {
                    Constants.needToken = true
                    // Any difference from the installed version code counts, whether newer or
                    // older. The dialog is skipped when default MMKV holds true under the version
                    // number's string.
                    if (versionNumber != AppUtils.getAppVersionCode()) {
                        if (!MMKV.defaultMMKV().getBoolean(versionNumber.toString(), false)) {
                            UpdateDialog(this).cancelable(false).cancelableOnTouchOutside(false)
                                .showInActivity(this@MainActivity)
                        }

                    }

                }

                model.showError?.apply {
                    Constants.needToken = true
                }
            }
        })
    }

    override fun recreate() {
        // Removes every tab fragment tagged fragment0 to fragment3 in one transaction before
        // recreating. State loss is allowed so the commit does not throw if state was already
        // saved.
        val ft = supportFragmentManager.beginTransaction()
        for (i in 0..3) {
            supportFragmentManager.findFragmentByTag("fragment${i}")
                ?.apply {
                    ft.remove(this@apply)
                }
        }
        ft.commitAllowingStateLoss()
        super.recreate()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // A key pressed within 2000 ms of the last consumed one goes to super.onKeyDown. Otherwise
        // a toast is shown, the time is recorded and the key is consumed. For example, presses at
        // t and t+1500 ms pass the second one on, while presses at t and t+2500 ms show the toast
        // twice.
        return if (currentTimeMillis - previousTimeMillis < 2000) {
            super.onKeyDown(keyCode, event)
        } else {
            showToast("再按一次退出")
            previousTimeMillis = currentTimeMillis
            true
        }
    }

    /**
     * Example with lastPosition 0: selecting 2 hides fragment0 and adds fragments[2] as fragment2.
     * Selecting 0 again hides fragment2 and shows the existing fragment0. Reselecting the current,
     * already-added tab commits an empty transaction.
     */
    private fun setSelectedFragment(position: Int) {
        val menuItem = findViewById<BottomNavigationView>(R.id.bottom_nav_view).menu.getItem(position)
        menuItem.isChecked = true
        val fragmentManager = supportFragmentManager

        val transaction = fragmentManager.beginTransaction()
        currentFragment = fragmentManager.findFragmentByTag("fragment${position}")
        hideFragment = fragmentManager.findFragmentByTag("fragment${lastPosition}")

        // Looking fragments up by tag rather than reading the list is what finds instances the
        // fragment manager restored.
        if (position != lastPosition) {
            hideFragment?.apply {
                transaction.hide(this)
            }
            if (currentFragment == null) {
                currentFragment = fragments.get(position)

                currentFragment?.apply {
                    transaction.add(R.id.fl_container, this, "fragment${position}")
                }

            } else {
                currentFragment?.apply {
                    transaction.show(this)
                }
            }

        }
        // Covers the first display: on a fresh start both indices are 0 and nothing is tagged
        // fragment0 yet, so tab 0 is added without hiding anything.
        if (position == lastPosition && currentFragment == null) {
            currentFragment = fragments.get(position)

            currentFragment?.apply {
                transaction.add(R.id.fl_container, this, "fragment${position}")
            }
        }
        transaction.commit()
        // Recorded after the commit so that the next call hides this tab.
        lastPosition = position
        mPosition = position
    }

    /**
     * app授权
     */
    fun authPermission() {
        // The app's root and download directories are created only when both permissions are
        // granted. A denial opens a dialog that either dismisses itself or restarts this request.
        SoulPermission.getInstance().checkAndRequestPermissions(
            Permissions.build(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), object : CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<out Permission>?) {

                    FileUtils.createOrExistsDir(Constants.appRootPath)
                    FileUtils.createOrExistsDir(Constants.downLoadPath)
                }

                override fun onPermissionDenied(refusedPermissions: Array<out Permission>?) {
                    EnsureDialog().let { dialog ->
                        dialog.title("授权提醒")
                        dialog.message(
                            "请给予APP相应权限，给您带来更好的使用体验"
                        )
                        dialog.cancelBtn("继续使用", object : DialogBtnClickListener<EnsureDialog?> {
                            override fun onBtnClick(
                                target: EnsureDialog?,
                                index: Int,
                                data: Any?
                            ) {
                                dialog.dismiss()
                            }
                        })
                        dialog.confirmBtn("重新授权", object : DialogBtnClickListener<EnsureDialog?> {
                            override fun onBtnClick(
                                target: EnsureDialog?,
                                index: Int,
                                data: Any?
                            ) {
                                dialog.dismiss()
                                // Starts the whole request again, so each further denial brings
                                // the dialog back.
                                authPermission()
                            }
                        })
                        dialog.showInActivity(this@MainActivity)
                    }
                }
            })
    }
}
