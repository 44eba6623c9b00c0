package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.eldarel.wallet.datasource.db.cache.entity.Wallet
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher

@Dao
interface WalletDao : BaseDao<Wallet> {

    /*
     * Cards
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCards(cards: List<Card>)

    @Query("DELETE FROM wallet_card WHERE number=:number")
    fun deleteCardByNumber(number: String)

    /**
     * An empty ids list deletes nothing.
     */
    @Query("DELETE FROM wallet_card WHERE id in (:ids)")
    suspend fun deleteCardsByIds(ids: List<Long>)

    @Query("SELECT * FROM wallet_card WHERE number=:number")
    suspend fun getCardByNumber(number: String): Card?

    @Query("SELECT * FROM wallet_card WHERE isManuallyDeleted = :status order by id desc")
    fun getCardPaging(status: Boolean): DataSource.Factory<Int, Card>

    /**
     * The isHidden value lands in isManuallyDeleted; the paging and count queries filter on that
     * same flag.
     */
    @Query("Update wallet_card SET isManuallyDeleted = :isHidden WHERE number = :number")
    fun updateCardStatus(number: String, isHidden: Boolean)

    @Query("SELECT count(id) FROM wallet_card WHERE isManuallyDeleted = :status")
    fun getCardCount(status: Boolean): LiveData<Int>

    /**
     * No WHERE clause, so every card's flag changes.
     */
    @Query("UPDATE wallet_card SET isManuallyDeleted = :status")
    suspend fun setAllCardsHidden(status: Boolean)

    /*
     * Vouchers
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVouchers(vouchers: List<Voucher>)

    /**
     * Removes every voucher whose giftCardNo no longer exists in wallet_card.
     */
    @Query("DELETE FROM wallet_voucher WHERE giftCardNo NOT IN (SELECT number from wallet_card)")
    suspend fun removeVouchersByIds(ids: List<Long>)

    @Query("SELECT * FROM wallet_voucher WHERE isManuallyDeleted = :status order by id desc")
    fun getVoucherPaging(status: Boolean): DataSource.Factory<Int, Voucher>

    @Query("UPDATE wallet_voucher SET isManuallyDeleted = :status WHERE id IN (:ids)")
    fun setVoucherVisibility(ids: List<Long>, status: Boolean)

    @Query("UPDATE wallet_voucher SET isManuallyDeleted = :status WHERE id IN (:ids)")
    fun setCardsVisible(ids: List<Long>, status: Boolean)

    /**
     * No WHERE clause, so every voucher's flag changes.
     */
    @Query("UPDATE wallet_voucher SET isManuallyDeleted = :status")
    suspend fun setAllVouchersHidden(status: Boolean)

    /**
     * Cards go first so the voucher delete sees them removed; the transaction commits both or
     * neither.
     */
    @Transaction
    suspend fun deleteWalletByIds(ids: List<Long>) {
        deleteCardsByIds(ids)
        removeVouchersByIds(ids)
    }

    /**
     * Both updates commit together or not at all.
     */
    @Transaction
    suspend fun hideWallet(ids: List<Long>, isDeleted: Boolean) {
        setVoucherVisibility(ids, isDeleted)
        setCardsVisible(ids, isDeleted)
    }
}
