/*
 * Wires the app's dependencies for Koin in three groups. apiModule builds one ApiService from
 * RetrofitClient. repositoryModule registers a RemoteDataSource and the repositories as
 * singletons. viewModelModule builds each view model from its repository through get(). appModule
 * turns the view model lambda into a Module and returns all three modules as a list, ready to be
 * loaded together.
 */
package com.app.yitong.app

import com.app.yitong.data.api.ApiService
import com.app.yitong.data.api.RetrofitClient
import com.app.yitong.data.repository.AboutUsRepository
import com.app.yitong.data.repository.BindPhoneRepository
import com.app.yitong.data.repository.CheckUpdateRepository
import com.app.yitong.data.repository.CourseCatalogueRepository
import com.app.yitong.data.repository.CourseDetailRepository
import com.app.yitong.data.repository.ForgetPassWordRepository
import com.app.yitong.data.repository.HomeExamRepository
import com.app.yitong.data.repository.HomeMeRepository
import com.app.yitong.data.repository.LearnDownLoadRepository
import com.app.yitong.data.repository.LiveStreamingRepository
import com.app.yitong.data.repository.LoginRepository
import com.app.yitong.data.repository.MainRepository
import com.app.yitong.data.repository.PhoneSecurityRepository
import com.app.yitong.data.repository.ReadingRepository
import com.app.yitong.data.repository.SelectEduProjectRepository
import com.app.yitong.data.repository.WelcomeRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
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
import org.koin.dsl.module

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

/**
 * single makes Koin create RetrofitClient once, on the first request for ApiService, and return
 * that same service every time after that.
 */
val apiModule = module {
    single<ApiService> { RetrofitClient().service }
}

/**
 * The first thirteen bindings pass prebuilt definition values and give the type explicitly, so
 * each is looked up by the named type. The last four build their repository inline, each filling
 * its constructor argument through get().
 */
val repositoryModule = module {
    // With the explicit type argument, a lookup by RemoteDataSource matches this binding even if
    // the definition returns a subtype.
    single<RemoteDataSource>(definition = RemoteDataSourceDefinition)
    single<WelcomeRepository>(definition = WelcomeRepositoryDefinition)
    single<LiveStreamingRepository>(definition = LiveStreamingRepositoryDefinition)
    single<MainRepository>(definition = MainRepositoryDefinition)
    single <SelectEduProjectRepository>(definition = SelectEduProjectRepositoryDefinition)
    single<CheckUpdateRepository>(definition = CheckUpdateRepositoryDefinition)
    single<CourseDetailRepository>(definition = CourseDetailRepositoryDefinition)
    single<ReadingRepository>(definition = ReadingRepositoryDefinition)
    single<CourseCatalogueRepository>(definition = CourseCatalogueRepositoryDefinition)
    single<AboutUsRepository>(definition = AboutUsRepositoryDefinition)
    single<HomeExamRepository>(definition = HomeExamRepositoryDefinition)
    single<BindPhoneRepository>(definition = BindPhoneRepositoryDefinition)
    single<PhoneSecurityRepository>(definition = PhoneSecurityRepositoryDefinition)
    // No type argument is given here, so the binding is registered under the concrete class that
    // the constructor returns.
    single { LoginRepository(get()) }
    single { ForgetPassWordRepository(get()) }
    single { HomeMeRepository(get()) }
    single { LearnDownLoadRepository(get()) }
}

/**
 * get() inside a definition only runs when an instance is first requested. Because of that, the
 * view model module can come before the repositories it needs in this list.
 */
val appModule = listOf(apiModule, module(moduleDeclaration = viewModelModule), repositoryModule)
