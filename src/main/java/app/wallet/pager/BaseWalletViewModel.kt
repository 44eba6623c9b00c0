/*
 * Abstract base that only passes a layout resource id to BaseFragment.
 */
package app.wallet.pager

import androidx.annotation.LayoutRes
import com.eldarel.wallet.base.BaseFragment

@Suppress("PropertyName")
abstract class BaseWalletViewModel(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {
}
