/*
 * Checks typed meter numbers for an electricity token, and saves and lists them as saved inputs of
 * type "pln".
 */
package plnredemption

import app.phoneinput.LevelViewModel
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PlnNumber

/** An electricity token for a meter number: 11 or 12 digits. */
class PlnRedemptionViewModel(item: Item) : LevelViewModel<String>(item) {
    override val savedType = "pln"

    /**
     * Spaces around the input are dropped first, so " 123456789012 " passes as 12 digits. Ten
     * digits, or any non-digit character, gives null.
     */
    override suspend fun parse(text: String): String? = text.trim().takeIf { it.length in 11..12 && it.all { c -> c.isDigit() } }

    fun saveInput(number: PlnNumber) = saveNumber(number.number())

    suspend fun savedInputs(): List<PlnNumber> = savedNumbers().map(::PlnNumber)
}
