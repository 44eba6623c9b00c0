package shared

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldarel.common.model.network.response.FeesResponse
import model.CartItem
import promo.VoucherPromo

/** The checkout handed on to its payment: the lines, the voucher used, the order's fees and the checkout's answers. */
class CheckoutSharedViewModel : ViewModel() {
    val selectedItems = MutableLiveData<List<CartItem>>(emptyList())
    private var vouchers: List<VoucherPromo> = emptyList()
    private var fees: List<FeesResponse> = emptyList()
    private var data = Bundle()

    fun start(items: List<CartItem>, vouchers: List<VoucherPromo>, fees: List<FeesResponse>, data: Bundle) {
        selectedItems.value = items
        this.vouchers = vouchers
        this.fees = fees
        this.data = data
    }

    fun checkoutItems(): List<CartItem> = selectedItems.value.orEmpty()

    fun checkoutVouchers() = vouchers

    fun checkoutFees() = fees

    fun checkoutData() = data
}
