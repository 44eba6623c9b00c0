package selection

import com.eldarel.wallet.datasource.model.Payment2

/**
 * What the payment list has picked: nothing, a balance (alone or with an outside method), or one
 * method that pays the whole order (external only, after which the list's own pick is cleared).
 */
sealed class PaymentSelection {
    object NoSelection : PaymentSelection()

    open class Cleared : PaymentSelection()

    /** One method pays the whole order. */
    class ExternalOnly(val payment: Payment2) : Cleared()

    sealed class PaymentSelected : PaymentSelection() {
        open class Single(val internalPayment: Payment2.Internal) : PaymentSelected()
        open class Both(val internalPayment: Payment2.Internal, val externalPayment: Payment2.External) : PaymentSelected()
    }

    /** A balance that takes part of the bill, with the outside method for the rest once one is picked. */
    object Mixed {
        class InternalOnly(internalPayment: Payment2.Internal) : PaymentSelection.PaymentSelected.Single(internalPayment)
        class PaymentSelected(internalPayment: Payment2.Internal, externalPayment: Payment2.External) :
            PaymentSelection.PaymentSelected.Both(internalPayment, externalPayment)
    }
}
