package io

import location.CardRepository

/** A checkout view model's tie to the open card: the card's state holder. */
interface CheckoutContract {
    fun getStateHolder(): CardRepository
}
