package app.voucher2

/** A group of the card's voucher section: the vouchers of one kind (e-gift master). */
data class CardVoucherList(val egiftMasterId: Int, val name: String?)
