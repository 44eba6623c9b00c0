package di

import com.eldarel.mgl.MGLViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The lead-generation host's view model, shared by its screens. */
val mglModule = module {
    viewModel { MGLViewModel() }
}
