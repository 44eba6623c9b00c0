package checkout.payment

import com.eldarel.wallet.datasource.model.Payment2

/** The payment list: headers and methods; a method that requires a selection shows once a balance is picked. */
data class PaymentListData(val balanceLimit: Int?, val items: List<PaymentListItem>) {
    sealed class PaymentListItem {
        abstract val id: String
        abstract val requiresSelection: Boolean

        data class Header(val title: String) : PaymentListItem() {
            override val id = "header-$title"
            override val requiresSelection = false
        }

        data class Payment(
            override val id: String,
            val title: String?,
            val payment: Payment2,
            override val requiresSelection: Boolean = false
        ) : PaymentListItem()
    }
}
