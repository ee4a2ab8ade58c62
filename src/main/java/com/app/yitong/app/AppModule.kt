package com.app.yitong.app

import com.app.yitong.vm.AboutUsViewModel
import com.app.yitong.vm.BindPhoneViewModel
import com.app.yitong.vm.CheckUpdateViewModel
import com.app.yitong.vm.CourseCatalogueViewModel
import com.app.yitong.vm.CourseDetailViewModel
import com.app.yitong.vm.ForgetPassWordViewModel
import com.app.yitong.vm.HomeExamViewModel
import com.app.yitong.vm.HomeMeViewModel
import com.app.yitong.vm.LearnDownLoadViewModel
import com.app.yitong.vm.LiveStreamingViewModel
import com.app.yitong.vm.LoginViewModel
import com.app.yitong.vm.MainViewModel
import com.app.yitong.vm.PhoneSecurityViewModel
import com.app.yitong.vm.ReadingViewModel
import com.app.yitong.vm.SelectEduProjectViewModel
import com.app.yitong.vm.WelcomeViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Kept as a receiver lambda, not a built module, so a caller can apply it inside a module { }
 * block. None of these constructors take arguments, so no other definitions are needed for them to
 * resolve.
 */
val viewModelModule: Module.() -> Unit = {
    viewModel { MainViewModel() }
    viewModel { AboutUsViewModel() }
    viewModel { CheckUpdateViewModel() }
    viewModel { CourseDetailViewModel() }
    viewModel { ForgetPassWordViewModel() }
    viewModel { HomeMeViewModel() }
    viewModel { LearnDownLoadViewModel() }
    viewModel { LoginViewModel() }
    viewModel { ReadingViewModel() }
    viewModel { SelectEduProjectViewModel() }
    viewModel { CourseCatalogueViewModel() }
    viewModel { WelcomeViewModel() }
    viewModel { LiveStreamingViewModel() }
    viewModel { HomeExamViewModel() }
    viewModel { BindPhoneViewModel() }
    viewModel { PhoneSecurityViewModel() }
}
