package app.voucher2

/** A group of the card's voucher section: the vouchers of one kind, by its name. */
data class CardVoucherList(val name: String?)
