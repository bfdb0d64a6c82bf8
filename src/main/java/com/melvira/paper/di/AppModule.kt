/*
 * Registers the app's view models and repositories with Koin so screens can obtain them by type.
 * Each view model factory asks the container for its repository through get(), and the matching
 * single definition in repositoryModule supplies it. Both modules must therefore be loaded into
 * the same container, as appModule bundles them. Repositories are shared by every view model that
 * needs them, while view models are built per owner.
 */
package com.melvira.paper.di

import com.melvira.paper.ui.checklist.CheckListRepository
import com.melvira.paper.ui.checklist.CheckListViewModel
import com.melvira.paper.ui.document.DocumentPreviewRepository
import com.melvira.paper.ui.document.DocumentPreviewViewModel
import com.melvira.paper.ui.feedback.FeedbackRepository
import com.melvira.paper.ui.feedback.FeedbackViewModel
import com.melvira.paper.ui.filelist.FileListViewModel
import com.melvira.paper.ui.home.HomeRepository
import com.melvira.paper.ui.home.HomeViewModel
import com.melvira.paper.ui.login.LoginViewModel
import com.melvira.paper.ui.login.phone.PhoneLoginViewModel
import com.melvira.paper.ui.modifylist.ModifyListRepository
import com.melvira.paper.ui.modifylist.ModifyListViewModel
import com.melvira.paper.ui.orderhistory.OrderHistoryRepository
import com.melvira.paper.ui.orderhistory.OrderHistoryViewModel
import com.melvira.paper.ui.paper.PaperUploadRepository
import com.melvira.paper.ui.paper.PaperUploadViewModel
import com.melvira.paper.ui.pay.PayRepository
import com.melvira.paper.ui.pay.PayViewModel
import com.melvira.paper.ui.reduce.ReduceRepository
import com.melvira.paper.ui.reduce.ReduceViewModel
import com.melvira.paper.ui.setting.SettingsRepository
import com.melvira.paper.ui.setting.SettingsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin 模块配置
 */
val viewModelModule = module {
    // PaperUpload
    viewModel {
        // The viewModel definition builds a new instance for each owner that requests one, and
        // get() looks up a PaperUploadRepository by type. If no definition for that type is
        // loaded, resolution throws when the view model is created, not at startup.
        PaperUploadViewModel(
            repository = get()
        )
    }
    
    // Login
    viewModel {
        // Takes no constructor arguments, so it has no link to repositoryModule. The same holds
        // for PhoneLoginViewModel and FileListViewModel.
        LoginViewModel()
    }
    
    // PhoneLogin
    viewModel {
        PhoneLoginViewModel()
    }
    
    // Pay
    viewModel {
        PayViewModel(repository = get())
    }
    
    // OrderHistory
    viewModel {
        OrderHistoryViewModel(repository = get())
    }
    
    // Settings
    viewModel {
        SettingsViewModel(repository = get())
    }
    
    // Feedback
    viewModel {
        FeedbackViewModel(repository = get())
    }
    
    // Home
    viewModel {
        HomeViewModel(repository = get())
    }
    
    // CheckList
    viewModel {
        CheckListViewModel(repository = get())
    }
    
    // ModifyList
    viewModel {
        ModifyListViewModel(repository = get())
    }

    // Reduce
    viewModel {
        ReduceViewModel(repository = get())
    }
    
    // FileList
    viewModel {
        FileListViewModel()
    }
    
    // DocumentPreview
    viewModel {
        DocumentPreviewViewModel(repository = get())
    }
}

/**
 * Each single is created once per Koin container, on first request unless eager creation is asked
 * for. All view models that receive the same repository type therefore share one instance and any
 * state it keeps.
 */
val repositoryModule = module {
    // PaperUpload
    single {
        PaperUploadRepository()
    }
    
    // OrderHistory
    single {
        OrderHistoryRepository()
    }
    
    // Settings
    single {
        SettingsRepository()
    }
    
    // Feedback
    single {
        FeedbackRepository()
    }
    
    // Home
    single {
        HomeRepository()
    }
    
    // CheckList
    single {
        CheckListRepository()
    }
    
    // ModifyList
    single {
        ModifyListRepository()
    }
    
    // Pay
    single {
        PayRepository()
    }
    
    // Reduce
    single {
        ReduceRepository()
    }
    
    // DocumentPreview
    single {
        DocumentPreviewRepository()
    }
}

/**
 * 所有模块
 */
val appModule = listOf(
    viewModelModule,
    repositoryModule
)
