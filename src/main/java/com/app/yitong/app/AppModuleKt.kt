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
import org.koin.dsl.module

/**
 * Only ApiService is bound here. LiveStreamingRepositoryDefinition is the one definition that
 * resolves it directly, so this module must be loaded alongside repositoryModule.
 */
val apiModule = module {
    // A single ApiService instance is built when it is first requested, so RetrofitClient setup
    // runs once per Koin container.
    single<ApiService> { RetrofitClient().service }
}

/**
 * Each repository is a single instance, so all view models share one repository and one
 * RemoteDataSource.
 */
val repositoryModule = module {
    // Every repository except LiveStreaming asks the scope for this binding. Without it, they fail
    // when resolved, not at startup.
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
    single { LoginRepository(get()) }
    single { ForgetPassWordRepository(get()) }
    single { HomeMeRepository(get()) }
    single { LearnDownLoadRepository(get()) }
}

/**
 * These modules look each other up at resolution time, so all three must be loaded together.
 */
val appModule = listOf(apiModule, module(moduleDeclaration = viewModelModule), repositoryModule)
