package app.phoneinput

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.common.ui.newTextWatcher
import com.eldarel.catalog.CatalogViewModel
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment

/**
 * Base of the digital items' input screens (a phone or meter number, then a variant) in the
 * catalog: the phone-input layout, whose typed number goes to the screen's view model.
 */
abstract class BaseInputFragment<T> : BaseFragment(R.layout.fragment_phone_input) {

    private val catalogViewModel by activityViewModels<CatalogViewModel>()

    abstract fun redemptionViewModel(): LevelViewModel<T>

    fun catalogViewModel(): CatalogViewModel = catalogViewModel

    /** The activity whose keyboard the number field raises. */
    fun inputView(): Activity? = activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!
        view.findViewById<TextView>(R.id.etInputText).addTextChangedListener(newTextWatcher { redemptionViewModel().setInput(it.toString()) })
        return view
    }
}
