/*
 * Fragment base that requires subclasses to supply their typed view model.
 */
package app.checkout3

import com.eldarel.wallet.base.BaseFragment

abstract class ViewModelFragment<VM : CheckoutFragment>(layoutRes: Int) : BaseFragment(layoutRes) {
    abstract fun getViewModel(): VM
}
