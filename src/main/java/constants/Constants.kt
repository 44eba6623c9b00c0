package constants

object Constants {
    /** Fee names as the backend sends them in an order's summary. */
    enum class FeeType(val strName: String) {
        CONVENIENCE("convenience_fee")
    }
}
