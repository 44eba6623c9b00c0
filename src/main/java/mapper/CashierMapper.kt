package mapper

import com.eldarel.common.model.network.response.QRParseResponse
import com.eldarel.common.model.network.response.TerminalCheckResponse
import com.eldarel.wallet.datasource.model.UseAtCashierModel

/** The card on its way to the cashier, joined with the terminal that a code or QR named. */
object CashierMapper {
    fun fromTerminalCheck(response: TerminalCheckResponse, title: String?, subtitle: String?, qrData: String, uid: String?) =
        UseAtCashierModel(title, subtitle, qrData, uid, response.terminalCode, response.storeId, response.storeName)

    fun fromQrParse(response: QRParseResponse, title: String?, subtitle: String?, qrData: String, uid: String?) =
        UseAtCashierModel(title, subtitle, qrData, uid, response.terminalCode, response.storeId, response.storeName)
}
