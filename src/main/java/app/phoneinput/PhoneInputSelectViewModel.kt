package app.phoneinput

import androidx.lifecycle.LiveData
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.Item
import com.eldarel.wallet.datasource.db.cache.entity.PaymentEntity
import com.eldarel.wallet.model.PhoneNumber
import app.cache.dao.PaymentDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.User
import app.dialcode.DialCodeService

/**
 * Adds payment history storage and the dial code user stream on top of LevelViewModel.
 */
abstract class PhoneInputSelectViewModel(item: Item) : LevelViewModel<PhoneNumber>(item) {
    val repository: PaymentDao =
        getKoin().get<CacheDatabase>().paymentDao()
    val dialCodeList: LiveData<User> =
        getKoin().get<DialCodeService>().observeUser()

    fun addInputHistory(history: PaymentEntity) {
        // The insert runs on the IO dispatcher and this returns before the row is written.
        scope.launch(Dispatchers.IO) {
            repository.insertPayment(history)
        }
    }

    /**
     * Suspends on the caller's dispatcher.
     */
    suspend fun loadHistory(): List<PaymentEntity> = repository.getPaymentList()
}
