/*
 * Room DAO for the wallet's cards and vouchers, which share walletId keys and an archived flag.
 * Batches are inserted with replace-on-conflict, pruned to a kept id set or removed by id, listed
 * as paged sources split by archived, and hidden or shown. The two @Transaction methods apply one
 * id list to both tables inside a single transaction, so readers see both tables change together.
 */
package app.cache.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher

@Dao
interface WalletDao {

    /*
     * Cards
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCards(cards: List<Card>)

    /**
     * Targets the Wallet table, not Card, matching rows by number.
     */
    @Query("DELETE FROM Wallet WHERE number = :number")
    fun deleteCardByNumber(number: String)

    /**
     * Drops the cards that are not among these wallet ids; an empty list drops them all.
     */
    @Query("DELETE FROM Card WHERE walletId NOT IN (:ids)")
    fun deleteCardsExcept(ids: List<Long>)

    /**
     * An empty id list removes nothing.
     */
    @Query("DELETE FROM Card WHERE walletId IN (:ids)")
    suspend fun deleteCardsByIds(ids: List<Long>)

    /**
     * Returns null when no card has that number.
     */
    @Query("SELECT * FROM Card WHERE number = :number")
    suspend fun getCardByNumber(number: String): Card?

    @Query("SELECT * FROM Card WHERE archived = :archived ORDER BY `index` ASC")
    fun getCardPaging(archived: Boolean): DataSource.Factory<Int, Card>

    /**
     * Updates the Wallet table's archived flag, not the Card table.
     */
    @Query("UPDATE Wallet SET archived = :archived WHERE number = :number")
    fun updateCardStatus(number: String, archived: Boolean)

    /**
     * Counts cards whose archived flag equals the argument. The LiveData re-emits when Card
     * changes.
     */
    @Query("SELECT COUNT(*) FROM Card WHERE archived = :hidden")
    fun getCardCount(hidden: Boolean): LiveData<Int>

    /**
     * Sets archived on every card, with no filter.
     */
    @Query("UPDATE Card SET archived = :hidden")
    suspend fun setAllCardsHidden(hidden: Boolean)

    /*
     * Vouchers
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVouchers(vouchers: List<Voucher>)

    /**
     * Called by deleteVouchersByIds together with the card deletion.
     */
    @Query("DELETE FROM Voucher WHERE walletId IN (:ids)")
    suspend fun removeVouchersByIds(ids: List<Long>)

    /**
     * Works like deleteCardsExcept: an empty list drops every voucher.
     */
    @Query("DELETE FROM Voucher WHERE walletId NOT IN (:ids)")
    fun deleteVouchersExcept(ids: List<Long>)

    /**
     * The index column is backticked because INDEX is an SQL keyword. Rows are paged in ascending
     * index order.
     */
    @Query("SELECT * FROM Voucher WHERE archived = :archived ORDER BY `index` ASC")
    fun getVoucherPaging(archived: Boolean): DataSource.Factory<Int, Voucher>

    /**
     * The hidden argument is written into the archived column.
     */
    @Query("UPDATE Voucher SET archived = :hidden WHERE walletId IN (:ids)")
    fun setVoucherVisibility(ids: List<Long>, hidden: Boolean)

    /**
     * Same as setVoucherVisibility, but for cards.
     */
    @Query("UPDATE Card SET archived = :hidden WHERE walletId IN (:ids)")
    fun setCardsVisible(ids: List<Long>, hidden: Boolean)

    /**
     * Sets archived on every voucher, with no filter.
     */
    @Query("UPDATE Voucher SET archived = :hidden")
    suspend fun setAllVouchersHidden(hidden: Boolean)

    /**
     * Deletes the cards and the vouchers with these wallet ids; the transaction commits both or
     * neither.
     */
    @Transaction
    suspend fun deleteVouchersByIds(ids: List<Long>) {
        // Cards go first, then vouchers. If the second delete throws, the transaction rolls back
        // the first.
        deleteCardsByIds(ids)
        removeVouchersByIds(ids)
    }

    /**
     * Applies one flag to both tables, so a wallet id's card and voucher share one archived state.
     */
    @Transaction
    suspend fun hideCards(ids: List<Long>, hidden: Boolean) {
        // Vouchers are updated before cards. Both statements commit together or not at all.
        setVoucherVisibility(ids, hidden)
        setCardsVisible(ids, hidden)
    }
}
