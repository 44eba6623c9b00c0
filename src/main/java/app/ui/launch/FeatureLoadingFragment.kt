/*
 * Shows a loading screen for a feature, then swaps in that feature's own fragment. newInstance
 * stores the FeatureFlags and an optional bundle in the arguments. onCreateView observes the
 * feature's state from BalanceRepository, and on Loaded, loadFeature builds the feature fragment
 * by reflection, hides the loading views and adds the fragment as a child under the feature's tag.
 * Any other state leaves the loading views showing.
 */
package app.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.common.ui.hide
import app.repository.BalanceRepository
import app.repository.FeatureFlags
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseCardDetailFragment
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentLoadingBinding
import org.koin.android.ext.android.inject
import kotlin.reflect.KClass

class FeatureLoadingFragment : BaseFragment(R.layout.fragment_loading) {
    /**
     * Injected through Koin; its getFeatureState supplies the state observed in onCreateView.
     */
    private val viewModel: BalanceRepository by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentLoadingBinding.inflate(inflater)
        // The fragment must be built through newInstance, which always puts the feature under
        // "arg-feature".
        val feature = arguments?.getParcelable<FeatureFlags>("arg-feature")!!
        // Observing with viewLifecycleOwner ties the observer to this view, so a recreated view
        // subscribes again with its own binding.
        viewModel.getFeatureState(feature).observe(viewLifecycleOwner) { state ->
            when (state) {
                BalanceRepository.FeatureState.Loaded -> loadFeature(binding, feature)
                else -> println("TODO state ${state::class.simpleName}")
            }
        }
        return binding.root
    }

    private fun loadFeature(binding: FragmentLoadingBinding, feature: FeatureFlags) {
        val tag = feature.tag
        val fragmentClass = feature.fragmentClass
        // A null bundle from newInstance becomes an empty Bundle, so the feature fragment always
        // gets non-null arguments.
        val argument = requireArguments().getBundle("arg-feature_arg") ?: Bundle()
        val fragment = fragmentClass.createFeatureFragment(argument)
        binding.tvLoadModule.hide()
        binding.progressBar.hide()
        // If Loaded arrives again, or the child fragment was restored after recreation, a fragment
        // already holds the tag; the instance built above is then discarded, so only one copy is
        // ever added.
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        // commitAllowingStateLoss lets the add go through even if the state callback fires after
        // state is saved, at the cost of losing the transaction if the fragment is recreated then.
        childFragmentManager.beginTransaction()
            .setCustomAnimations(R.animator.anim_for_child, 0, 0, 0)
            .add(binding.container.id, fragment, tag)
            .commitAllowingStateLoss()
    }

    companion object {
        fun newInstance(feature: FeatureFlags, bundle: Bundle?): FeatureLoadingFragment {
            return FeatureLoadingFragment().apply {
                // The bundle may be null here; loadFeature replaces a missing one with an empty
                // Bundle.
                arguments = bundleOf(
                    "arg-feature" to feature,
                    "arg-feature_arg" to bundle
                )
            }
        }

        /**
         * Takes whichever constructor Kotlin reflection lists first and calls it with no
         * arguments, so that constructor must take no parameters or call throws; the given bundle
         * becomes the fragment's arguments.
         */
        fun <T : BaseCardDetailFragment<*>> KClass<T>.createFeatureFragment(arg: Bundle): T {
            val constructor = constructors.first()
            val instance = constructor.call()
            instance.arguments = arg
            return instance
        }
    }
}
