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
 * block. Each view model takes its repository, so repositoryModule must be loaded with it.
 */
val viewModelModule: Module.() -> Unit = {
    viewModel { MainViewModel(get()) }
    viewModel { AboutUsViewModel(get()) }
    viewModel { CheckUpdateViewModel(get()) }
    viewModel { CourseDetailViewModel(get()) }
    viewModel { ForgetPassWordViewModel(get()) }
    viewModel { HomeMeViewModel(get()) }
    viewModel { LearnDownLoadViewModel(get()) }
    viewModel { LoginViewModel(get()) }
    viewModel { ReadingViewModel(get()) }
    viewModel { SelectEduProjectViewModel(get()) }
    viewModel { CourseCatalogueViewModel(get()) }
    viewModel { WelcomeViewModel(get()) }
    viewModel { LiveStreamingViewModel(get()) }
    viewModel { HomeExamViewModel(get()) }
    viewModel { BindPhoneViewModel(get()) }
    viewModel { PhoneSecurityViewModel(get()) }
}
