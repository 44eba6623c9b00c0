/*
 * Stores wallet cards and vouchers in a Room-managed SQLite database and reads them back as paged
 * lists, a live count or a single suspended lookup. Writes go from entity objects through
 * insertion adapters that bind each field to a numbered placeholder, while bulk updates and
 * deletes either build IN lists of walletId values or reuse shared prepared statements. Every
 * write method wraps its statement in a database transaction, and the suspend methods run through
 * Room's coroutine helpers. Booleans travel as 1/0 integers and the currency and egift list fields
 * travel as strings through the converter fields, so each read must mirror the bind order and
 * conversions of the matching write.
 */
package app.cache.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldarel.common.model.network.response.VoucherListResponse;
import com.eldarel.wallet.datasource.db.cache.entity.Wallet;
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Card;
import com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher;
import com.eldarel.wallet.model.TadaCurrency;

import converter.JsonConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Each shared statement field below caches one compiled statement. SharedSQLiteStatement hands
 * back that cached statement when it is free and compiles a fresh one when another caller holds
 * it, so every acquire must be paired with a release, as the methods below do in their finally
 * blocks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WalletDaoImpl implements WalletDao {
  // The single database that every adapter, statement and query in this class is bound to; it also
  // supplies the transactions and the invalidation tracker that the paging and LiveData reads rely
  // on.
  private final RoomDatabase __db;

  // Writes Card rows; it is built once in the constructor and reused by insertCards for every item
  // of every list it is given.
  private final EntityInsertionAdapter<Card> __insertionAdapterOfCard;

  // Writes Voucher rows; it is built once and reused by insertVouchers for every item of every
  // list.
  private final EntityInsertionAdapter<Voucher> __insertionAdapterOfVoucher;

  private final JsonConverter walletConverter = new JsonConverter();

  // Turns a currency value into the string kept in the Card balance column and turns that string
  // back into a currency value when Card rows are read; one instance serves both directions.
  private final TadaCurrency.CurrencyConverter currencyConverter = new TadaCurrency.CurrencyConverter();

  // Turns a Voucher's egift list into the string kept in its egiftList column and back again when
  // vouchers are paged in.
  private final Voucher.EgiftListConverter egiftListConverter = new Voucher.EgiftListConverter();

  // Holds UPDATE Wallet SET archived = ? WHERE number = ?; updateCardStatus acquires it, so that
  // method changes Wallet rows.
  private final SharedSQLiteStatement __preparedStmtOfWalletArchive;

  // Holds DELETE FROM Wallet WHERE number = ?; deleteCardByNumber acquires it, so that method
  // removes Wallet rows, not Card rows.
  private final SharedSQLiteStatement __preparedStmtOfWalletDelete;

  // Backs setAllVouchersHidden; its UPDATE has no WHERE clause, so one execution rewrites the
  // archived flag of every Voucher row.
  private final SharedSQLiteStatement __preparedStmtOfVoucherArchive;

  // Backs setAllCardsHidden; like the Voucher statement it has no WHERE clause and touches every
  // Card row.
  private final SharedSQLiteStatement __preparedStmtOfCardArchive;

  // Only builds adapters and statements; no SQL runs here, because each createQuery string is
  // compiled the first time its adapter or statement is acquired.
  public WalletDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    new EntityInsertionAdapter<Wallet>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Wallet` (`id`,`balance`,`balanceName`,`balanceType`,`brand`,`convertReward`,`expiredDate`,`groupName`,`hasExpiry`,`archived`,`image`,`isBalance`,`isBalanceHide`,`isMerchantActive`,`isProgramActive`,`isRegister`,`mId`,`notes`,`number`,`pin`,`pointRate`,`productType`,`programId`,`programName`,`status`,`pageKey`,`egiftMasterId`,`egiftQuantity`,`egiftList`,`cardIcon`,`position`,`balance2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wallet value) {
        stmt.bindLong(1, value.getId());
        if (value.getBalance() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getBalance());
        }
        if (value.getBalanceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBalanceName());
        }
        if (value.getBalanceType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBalanceType());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBrand());
        }
        final int _tmp;
        _tmp = value.getConvertReward() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getExpiredDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpiredDate());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupName());
        }
        final int _tmp_1;
        _tmp_1 = value.getHasExpiry() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getArchived() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage());
        }
        final int _tmp_3;
        _tmp_3 = value.isBalance() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isBalanceHide() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isMerchantActive() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isProgramActive() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRegister() ? 1 : 0;
        stmt.bindLong(16, _tmp_7);
        if (value.getMId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMId());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getNotes());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNumber());
        }
        if (value.getPin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPin());
        }
        if (value.getPointRate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getPointRate());
        }
        if (value.getProductType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getProductType());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getProgramId());
        }
        if (value.getProgramName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getProgramName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStatus());
        }
        stmt.bindLong(26, value.getPageKey());
        if (value.getEgiftMasterId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getEgiftMasterId());
        }
        stmt.bindLong(28, value.getEgiftQuantity());
        final String _tmp_8 = walletConverter.fromEgiftList(value.getEgiftList());
        if (_tmp_8 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_8);
        }
        if (value.getCardIcon() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCardIcon());
        }
        stmt.bindLong(31, value.getPosition());
        final String _tmp_9 = currencyConverter.fromCurrency(value.getBalance2());
        if (_tmp_9 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_9);
        }
      }
    };
    // Binds a Card to the 21 placeholders of its INSERT. Placeholder n must line up with the n-th
    // column named in createQuery, so adding or moving a column means editing both the column list
    // and the bind sequence together.
    this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a Card that clashes with a stored row on a key or unique constraint
        // delete that row and take its place instead of failing, so a refresh can resend the whole
        // list.
        return "INSERT OR REPLACE INTO `Card` (`index`,`id`,`walletId`,`number`,`archived`,`programType`,`isRegister`,`isProgramActive`,`isMerchantActive`,`expiredAt`,`status`,`hasExpiry`,`programName`,`balance`,`isBalanceHide`,`balanceName`,`cardIcon`,`image`,`brand`,`primaryColor`,`secondaryColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        // index, id and walletId are bound directly with no NULL branch; walletId is the column
        // that the bulk delete and visibility methods of this class filter on.
        stmt.bindLong(1, value.getIndex());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getWalletId());
        // Every nullable text field follows this shape: a null getter result binds SQL NULL, any
        // other value binds the string, which lets the reads restore null through isNull.
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        // Booleans are stored as 1 or 0 because SQLite has no boolean type; the reads turn any
        // non-zero stored value back into true.
        final int _tmp;
        _tmp = value.getArchived() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getProgramType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProgramType());
        }
        final int _tmp_1;
        _tmp_1 = value.isRegister() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isProgramActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isMerchantActive() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        if (value.getExpiredAt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExpiredAt());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getStatus());
        }
        final int _tmp_4;
        _tmp_4 = value.getHasExpiry() ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        if (value.getProgramName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProgramName());
        }
        // The balance is stored as the converter's string form; if the converter yields null,
        // column 14 gets SQL NULL.
        final String _tmp_5 = currencyConverter.fromCurrency(value.getBalance());
        if (_tmp_5 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_5);
        }
        final int _tmp_6;
        _tmp_6 = value.isBalanceHide() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        if (value.getBalanceName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBalanceName());
        }
        if (value.getCardIcon() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCardIcon());
        }
        if (value.getImage() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getImage());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getBrand());
        }
        if (value.getPrimaryColor() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPrimaryColor());
        }
        if (value.getSecondaryColor() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSecondaryColor());
        }
      }
    };
    // Binds a Voucher to the 18 placeholders of its INSERT, in the same column order as
    // createQuery.
    this.__insertionAdapterOfVoucher = new EntityInsertionAdapter<Voucher>(__db) {
      @Override
      public String createQuery() {
        // Same OR REPLACE rule as for Card: an incoming voucher that collides with a stored row on
        // a key or unique constraint replaces that row.
        return "INSERT OR REPLACE INTO `Voucher` (`index`,`id`,`walletId`,`number`,`mId`,`expiredAt`,`usedAt`,`status`,`name`,`type`,`amount`,`imageUrl`,`maxDiscount`,`minTransaction`,`merchantName`,`totalEgift`,`archived`,`egiftList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voucher value) {
        // index, id and walletId are bound directly with no NULL branch, the same three leading
        // columns as Card.
        stmt.bindLong(1, value.getIndex());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getWalletId());
        if (value.getNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNumber());
        }
        if (value.getMId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMId());
        }
        if (value.getExpiredAt() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExpiredAt());
        }
        if (value.getUsedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUsedAt());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        // amount, maxDiscount and minTransaction are nullable Double values bound as REAL; null
        // keeps the column NULL rather than 0.
        if (value.getAmount() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getAmount());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageUrl());
        }
        if (value.getMaxDiscount() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.getMaxDiscount());
        }
        if (value.getMinTransaction() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getMinTransaction());
        }
        if (value.getMerchantName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMerchantName());
        }
        // totalEgift is nullable; bindLong widens the integer, and null leaves the column NULL,
        // which getVoucherPaging reads back as a null Integer.
        if (value.getTotalEgift() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getTotalEgift());
        }
        final int _tmp;
        _tmp = value.getArchived() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        // The egift list is serialized by egiftListConverter; a null result binds NULL, and
        // getVoucherPaging passes that null straight back to toEgiftList.
        final String _tmp_1 = egiftListConverter.fromEgiftList(value.getEgiftList());
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Wallet>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Wallet` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wallet value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<Wallet>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Wallet` SET `id` = ?,`balance` = ?,`balanceName` = ?,`balanceType` = ?,`brand` = ?,`convertReward` = ?,`expiredDate` = ?,`groupName` = ?,`hasExpiry` = ?,`archived` = ?,`image` = ?,`isBalance` = ?,`isBalanceHide` = ?,`isMerchantActive` = ?,`isProgramActive` = ?,`isRegister` = ?,`mId` = ?,`notes` = ?,`number` = ?,`pin` = ?,`pointRate` = ?,`productType` = ?,`programId` = ?,`programName` = ?,`status` = ?,`pageKey` = ?,`egiftMasterId` = ?,`egiftQuantity` = ?,`egiftList` = ?,`cardIcon` = ?,`position` = ?,`balance2` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wallet value) {
        stmt.bindLong(1, value.getId());
        if (value.getBalance() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getBalance());
        }
        if (value.getBalanceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBalanceName());
        }
        if (value.getBalanceType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBalanceType());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBrand());
        }
        final int _tmp;
        _tmp = value.getConvertReward() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getExpiredDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExpiredDate());
        }
        if (value.getGroupName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGroupName());
        }
        final int _tmp_1;
        _tmp_1 = value.getHasExpiry() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getArchived() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImage());
        }
        final int _tmp_3;
        _tmp_3 = value.isBalance() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isBalanceHide() ? 1 : 0;
        stmt.bindLong(13, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isMerchantActive() ? 1 : 0;
        stmt.bindLong(14, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isProgramActive() ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.isRegister() ? 1 : 0;
        stmt.bindLong(16, _tmp_7);
        if (value.getMId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMId());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getNotes());
        }
        if (value.getNumber() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getNumber());
        }
        if (value.getPin() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPin());
        }
        if (value.getPointRate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getPointRate());
        }
        if (value.getProductType() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getProductType());
        }
        if (value.getProgramId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getProgramId());
        }
        if (value.getProgramName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getProgramName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getStatus());
        }
        stmt.bindLong(26, value.getPageKey());
        if (value.getEgiftMasterId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getEgiftMasterId());
        }
        stmt.bindLong(28, value.getEgiftQuantity());
        final String _tmp_8 = walletConverter.fromEgiftList(value.getEgiftList());
        if (_tmp_8 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_8);
        }
        if (value.getCardIcon() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCardIcon());
        }
        stmt.bindLong(31, value.getPosition());
        final String _tmp_9 = currencyConverter.fromCurrency(value.getBalance2());
        if (_tmp_9 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, _tmp_9);
        }
        stmt.bindLong(33, value.getId());
      }
    };
    // Changes the archived flag of every Wallet row whose number equals the bound value; several
    // rows sharing one number are all updated.
    this.__preparedStmtOfWalletArchive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Wallet SET archived = ? WHERE number = ?";
        return _query;
      }
    };
    // Removes every Wallet row sharing the bound number, not only the first.
    this.__preparedStmtOfWalletDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Wallet WHERE number = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Wallet WHERE id IN (?)";
        return _query;
      }
    };
    this.__preparedStmtOfVoucherArchive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Voucher SET archived = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCardArchive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Card SET archived = ?";
        return _query;
      }
    };
  }

  // Returns no converter classes, so the database is not asked to provide converter instances; the
  // converters this class uses are built directly as fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Writes all given cards in one transaction, so a failure on any card rolls back the ones
  // already written; an empty list writes nothing and still commits.
  @Override
  public void insertCards(final List<Card> cards) {
    // Room's check against blocking database access from a coroutine context that inherited a
    // suspending transaction while running on another thread; it throws instead of letting the
    // call block.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its shared statement once, binds and executes it for each card, then
      // releases it.
      __insertionAdapterOfCard.insert(cards);
      // Without this call endTransaction rolls back. It is skipped when insert throws, so the
      // finally block undoes a partial batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // ids are walletId values to keep: every Card row whose walletId is not in the list is removed.
  @Override
  public void deleteCardsExcept(final List<Long> ids) {
    deleteExcept("DELETE FROM Card WHERE walletId NOT IN (", ids);
  }

  // Voucher counterpart of deleteCardsExcept: Voucher rows whose walletId is not in ids are
  // removed.
  @Override
  public void deleteVouchersExcept(final List<Long> ids) {
    deleteExcept("DELETE FROM Voucher WHERE walletId NOT IN (", ids);
  }

  // The ids bind from index 1; an empty list yields "NOT IN ()", which matches every row.
  private void deleteExcept(final String sqlStart, final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(sqlStart);
    // appendPlaceholders writes one question mark per id, comma-separated. Example: ids [3, 8]
    // builds DELETE FROM Card WHERE walletId NOT IN (?,?), then 3 is bound at index 1 and 8 at
    // index 2.
    StringUtil.appendPlaceholders(_stringBuilder, ids.size());
    _stringBuilder.append(")");
    // Compiled on every call because the placeholder count follows the list size; a list longer
    // than SQLite's host-parameter limit makes compilation throw.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    // Each item is unboxed straight into bindLong, so the list must not contain null entries.
    for (Long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The statement is bound before the transaction opens; only the execution itself runs inside
    // it, and it commits only after setTransactionSuccessful.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same all-or-nothing batch as insertCards, using the Voucher adapter; OR REPLACE lets vouchers
  // already stored be overwritten.
  @Override
  public void insertVouchers(final List<Voucher> vouchers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVoucher.insert(vouchers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the shared DELETE FROM Wallet WHERE number = ?. A null number binds NULL, and number =
  // NULL is never true in SQL, so nothing is deleted in that case.
  @Override
  public void deleteCardByNumber(final String number) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfWalletDelete.acquire();
    int _argIndex = 1;
    if (number == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, number);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned in finally so the cached statement becomes free again even when the delete
      // throws; without the release, every later call would have to compile a fresh statement.
      __preparedStmtOfWalletDelete.release(_stmt);
    }
  }

  // Writes the archived flag on Wallet rows matched by number; placeholder 1 takes the flag and
  // placeholder 2 the number, following their order in the SQL text.
  @Override
  public void updateCardStatus(final String number, final boolean archived) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfWalletArchive.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = archived ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null number binds NULL, which matches no row, so the update changes nothing.
    if (number == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, number);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally for the same reason as in deleteCardByNumber: the cached statement
      // must be free for the next call.
      __preparedStmtOfWalletArchive.release(_stmt);
    }
  }

  // Sets the archived flag to 1 for hidden true and 0 for false on every Voucher row whose
  // walletId is in ids.
  @Override
  public void setVoucherVisibility(final List<Long> ids, final boolean hidden) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Voucher SET archived = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE walletId IN (");
    final int _inputSize = ids.size();
    // Example: ids [4, 9] with hidden true builds UPDATE Voucher SET archived = ? WHERE walletId
    // IN (?,?), then binds 1 at index 1, 4 at index 2 and 9 at index 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp;
    _tmp = hidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // The ids start at index 2 because index 1 already holds the flag.
    _argIndex = 2;
    for (Long _item : ids) {
      // A null id binds NULL, and walletId IN (NULL) is never true, so that entry updates nothing.
      // An empty list gives IN (), which SQLite treats as false, so no row changes.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same shape as setVoucherVisibility but on the Card table. The flag is written as given:
  // passing true stores archived = 1, false stores 0.
  @Override
  public void setCardsVisible(final List<Long> ids, final boolean hidden) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Card SET archived = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE walletId IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp;
    _tmp = hidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // Ids bind from index 2 onward, after the flag; a null entry binds NULL and matches no row.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns a factory whose data sources page through Voucher rows with the given archived flag,
  // ordered by index so page boundaries stay stable. The query is acquired and bound once here and
  // shared by every data source the factory creates, so each recreation after invalidation reruns
  // the same bound query.
  @Override
  public DataSource.Factory<Integer, Voucher> getVoucherPaging(final boolean archived) {
    final String _sql = "SELECT * FROM Voucher WHERE archived = ? ORDER BY `index` ASC";
    // Takes a pooled query object sized for one argument; the archived flag is its only binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = archived ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return new DataSource.Factory<Integer, Voucher>() {
      @Override
      public LimitOffsetDataSource<Voucher> create() {
        // No wrapping transaction for page loads, and an observer on the Voucher table, so any
        // write to that table invalidates this source and the pager builds a new one from the
        // factory. LimitOffsetDataSource runs the bound query as a count plus LIMIT/OFFSET page
        // queries.
        return new LimitOffsetDataSource<Voucher>(__db, _statement, false, true, "Voucher") {
          @Override
          @SuppressWarnings({"unchecked", "deprecation"})
          protected List<Voucher> convertRows(final Cursor cursor) {
            // Column positions are looked up once per page; a column missing from the cursor
            // throws here, before any row is mapped.
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(cursor, "index");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfWalletId = CursorUtil.getColumnIndexOrThrow(cursor, "walletId");
            final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mId");
            final int _cursorIndexOfExpiredAt = CursorUtil.getColumnIndexOrThrow(cursor, "expiredAt");
            final int _cursorIndexOfUsedAt = CursorUtil.getColumnIndexOrThrow(cursor, "usedAt");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(cursor, "amount");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "imageUrl");
            final int _cursorIndexOfMaxDiscount = CursorUtil.getColumnIndexOrThrow(cursor, "maxDiscount");
            final int _cursorIndexOfMinTransaction = CursorUtil.getColumnIndexOrThrow(cursor, "minTransaction");
            final int _cursorIndexOfMerchantName = CursorUtil.getColumnIndexOrThrow(cursor, "merchantName");
            final int _cursorIndexOfTotalEgift = CursorUtil.getColumnIndexOrThrow(cursor, "totalEgift");
            final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(cursor, "archived");
            final int _cursorIndexOfEgiftList = CursorUtil.getColumnIndexOrThrow(cursor, "egiftList");
            // Pre-sized to the number of rows in this page's cursor.
            final List<Voucher> _result = new ArrayList<Voucher>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Voucher _item;
              final int _tmpIndex;
              // index, id and walletId are read as primitives with no NULL check, so a NULL stored
              // there would come back as 0.
              _tmpIndex = cursor.getInt(_cursorIndexOfIndex);
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final long _tmpWalletId;
              _tmpWalletId = cursor.getLong(_cursorIndexOfWalletId);
              final String _tmpNumber;
              // Nullable text columns are checked with isNull first, so SQL NULL becomes Java null
              // instead of being read as a string.
              if (cursor.isNull(_cursorIndexOfNumber)) {
                _tmpNumber = null;
              } else {
                _tmpNumber = cursor.getString(_cursorIndexOfNumber);
              }
              final String _tmpMId;
              if (cursor.isNull(_cursorIndexOfMId)) {
                _tmpMId = null;
              } else {
                _tmpMId = cursor.getString(_cursorIndexOfMId);
              }
              final String _tmpExpiredAt;
              if (cursor.isNull(_cursorIndexOfExpiredAt)) {
                _tmpExpiredAt = null;
              } else {
                _tmpExpiredAt = cursor.getString(_cursorIndexOfExpiredAt);
              }
              final String _tmpUsedAt;
              if (cursor.isNull(_cursorIndexOfUsedAt)) {
                _tmpUsedAt = null;
              } else {
                _tmpUsedAt = cursor.getString(_cursorIndexOfUsedAt);
              }
              final String _tmpStatus;
              if (cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = cursor.getString(_cursorIndexOfStatus);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final String _tmpType;
              if (cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = cursor.getString(_cursorIndexOfType);
              }
              final Double _tmpAmount;
              // Nullable numeric columns use the boxed type, so NULL stays null instead of turning
              // into 0.0.
              if (cursor.isNull(_cursorIndexOfAmount)) {
                _tmpAmount = null;
              } else {
                _tmpAmount = cursor.getDouble(_cursorIndexOfAmount);
              }
              final String _tmpImageUrl;
              if (cursor.isNull(_cursorIndexOfImageUrl)) {
                _tmpImageUrl = null;
              } else {
                _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
              }
              final Double _tmpMaxDiscount;
              if (cursor.isNull(_cursorIndexOfMaxDiscount)) {
                _tmpMaxDiscount = null;
              } else {
                _tmpMaxDiscount = cursor.getDouble(_cursorIndexOfMaxDiscount);
              }
              final Double _tmpMinTransaction;
              if (cursor.isNull(_cursorIndexOfMinTransaction)) {
                _tmpMinTransaction = null;
              } else {
                _tmpMinTransaction = cursor.getDouble(_cursorIndexOfMinTransaction);
              }
              final String _tmpMerchantName;
              if (cursor.isNull(_cursorIndexOfMerchantName)) {
                _tmpMerchantName = null;
              } else {
                _tmpMerchantName = cursor.getString(_cursorIndexOfMerchantName);
              }
              final Integer _tmpTotalEgift;
              if (cursor.isNull(_cursorIndexOfTotalEgift)) {
                _tmpTotalEgift = null;
              } else {
                _tmpTotalEgift = cursor.getInt(_cursorIndexOfTotalEgift);
              }
              final boolean _tmpArchived;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfArchived);
              // Any non-zero stored value reads as true, matching the 1/0 written by the adapter
              // and by the archive statements.
              _tmpArchived = _tmp_1 != 0;
              final String _tmp_2;
              if (cursor.isNull(_cursorIndexOfEgiftList)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = cursor.getString(_cursorIndexOfEgiftList);
              }
              final List<VoucherListResponse.Egift> _tmpEgiftList;
              // The raw string, which may be null, is handed to the converter to rebuild the egift
              // list.
              _tmpEgiftList = egiftListConverter.toEgiftList(_tmp_2);
              // Arguments must follow the Voucher constructor's parameter order; swapping two
              // arguments of the same type would still compile but put data in the wrong field.
              _item = new Voucher(_tmpIndex, _tmpId, _tmpWalletId, _tmpNumber, _tmpMId, _tmpExpiredAt, _tmpUsedAt, _tmpStatus, _tmpName, _tmpType, _tmpAmount, _tmpImageUrl, _tmpMaxDiscount, _tmpMinTransaction, _tmpMerchantName, _tmpTotalEgift, _tmpArchived, _tmpEgiftList);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Card counterpart of getVoucherPaging: one bound query shared by every data source, an observer
  // on the Card table, and pages ordered by index.
  @Override
  public DataSource.Factory<Integer, Card> getCardPaging(final boolean archived) {
    final String _sql = "SELECT * FROM Card WHERE archived = ? ORDER BY `index` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = archived ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return new DataSource.Factory<Integer, Card>() {
      @Override
      public LimitOffsetDataSource<Card> create() {
        // Same arguments as the Voucher source: no transaction for page loads and invalidation
        // whenever the Card table is written.
        return new LimitOffsetDataSource<Card>(__db, _statement, false, true, "Card") {
          @Override
          @SuppressWarnings({"unchecked", "deprecation"})
          protected List<Card> convertRows(final Cursor cursor) {
            // Looked up once per page; a column missing from the cursor throws before any Card is
            // built.
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(cursor, "index");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfWalletId = CursorUtil.getColumnIndexOrThrow(cursor, "walletId");
            final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
            final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(cursor, "archived");
            final int _cursorIndexOfProgramType = CursorUtil.getColumnIndexOrThrow(cursor, "programType");
            final int _cursorIndexOfIsRegister = CursorUtil.getColumnIndexOrThrow(cursor, "isRegister");
            final int _cursorIndexOfIsProgramActive = CursorUtil.getColumnIndexOrThrow(cursor, "isProgramActive");
            final int _cursorIndexOfIsMerchantActive = CursorUtil.getColumnIndexOrThrow(cursor, "isMerchantActive");
            final int _cursorIndexOfExpiredAt = CursorUtil.getColumnIndexOrThrow(cursor, "expiredAt");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfHasExpiry = CursorUtil.getColumnIndexOrThrow(cursor, "hasExpiry");
            final int _cursorIndexOfProgramName = CursorUtil.getColumnIndexOrThrow(cursor, "programName");
            final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(cursor, "balance");
            final int _cursorIndexOfIsBalanceHide = CursorUtil.getColumnIndexOrThrow(cursor, "isBalanceHide");
            final int _cursorIndexOfBalanceName = CursorUtil.getColumnIndexOrThrow(cursor, "balanceName");
            final int _cursorIndexOfCardIcon = CursorUtil.getColumnIndexOrThrow(cursor, "cardIcon");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(cursor, "brand");
            final int _cursorIndexOfPrimaryColor = CursorUtil.getColumnIndexOrThrow(cursor, "primaryColor");
            final int _cursorIndexOfSecondaryColor = CursorUtil.getColumnIndexOrThrow(cursor, "secondaryColor");
            final List<Card> _result = new ArrayList<Card>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Card _item;
              final int _tmpIndex;
              _tmpIndex = cursor.getInt(_cursorIndexOfIndex);
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final long _tmpWalletId;
              _tmpWalletId = cursor.getLong(_cursorIndexOfWalletId);
              final String _tmpNumber;
              if (cursor.isNull(_cursorIndexOfNumber)) {
                _tmpNumber = null;
              } else {
                _tmpNumber = cursor.getString(_cursorIndexOfNumber);
              }
              final boolean _tmpArchived;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfArchived);
              // Each boolean column follows this pattern: the stored integer is read and any
              // non-zero value becomes true.
              _tmpArchived = _tmp_1 != 0;
              final String _tmpProgramType;
              if (cursor.isNull(_cursorIndexOfProgramType)) {
                _tmpProgramType = null;
              } else {
                _tmpProgramType = cursor.getString(_cursorIndexOfProgramType);
              }
              final boolean _tmpIsRegister;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfIsRegister);
              _tmpIsRegister = _tmp_2 != 0;
              final boolean _tmpIsProgramActive;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfIsProgramActive);
              _tmpIsProgramActive = _tmp_3 != 0;
              final boolean _tmpIsMerchantActive;
              final int _tmp_4;
              _tmp_4 = cursor.getInt(_cursorIndexOfIsMerchantActive);
              _tmpIsMerchantActive = _tmp_4 != 0;
              final String _tmpExpiredAt;
              if (cursor.isNull(_cursorIndexOfExpiredAt)) {
                _tmpExpiredAt = null;
              } else {
                _tmpExpiredAt = cursor.getString(_cursorIndexOfExpiredAt);
              }
              final String _tmpStatus;
              if (cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = cursor.getString(_cursorIndexOfStatus);
              }
              final boolean _tmpHasExpiry;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfHasExpiry);
              _tmpHasExpiry = _tmp_5 != 0;
              final String _tmpProgramName;
              if (cursor.isNull(_cursorIndexOfProgramName)) {
                _tmpProgramName = null;
              } else {
                _tmpProgramName = cursor.getString(_cursorIndexOfProgramName);
              }
              final String _tmp_6;
              if (cursor.isNull(_cursorIndexOfBalance)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = cursor.getString(_cursorIndexOfBalance);
              }
              final TadaCurrency _tmpBalance;
              // The balance comes back as the converter's string and is rebuilt into a currency
              // value; when the column is NULL the converter receives null.
              _tmpBalance = currencyConverter.toCurrency(_tmp_6);
              final boolean _tmpIsBalanceHide;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfIsBalanceHide);
              _tmpIsBalanceHide = _tmp_7 != 0;
              final String _tmpBalanceName;
              if (cursor.isNull(_cursorIndexOfBalanceName)) {
                _tmpBalanceName = null;
              } else {
                _tmpBalanceName = cursor.getString(_cursorIndexOfBalanceName);
              }
              final String _tmpCardIcon;
              if (cursor.isNull(_cursorIndexOfCardIcon)) {
                _tmpCardIcon = null;
              } else {
                _tmpCardIcon = cursor.getString(_cursorIndexOfCardIcon);
              }
              final String _tmpImage;
              if (cursor.isNull(_cursorIndexOfImage)) {
                _tmpImage = null;
              } else {
                _tmpImage = cursor.getString(_cursorIndexOfImage);
              }
              final String _tmpBrand;
              if (cursor.isNull(_cursorIndexOfBrand)) {
                _tmpBrand = null;
              } else {
                _tmpBrand = cursor.getString(_cursorIndexOfBrand);
              }
              final String _tmpPrimaryColor;
              if (cursor.isNull(_cursorIndexOfPrimaryColor)) {
                _tmpPrimaryColor = null;
              } else {
                _tmpPrimaryColor = cursor.getString(_cursorIndexOfPrimaryColor);
              }
              final String _tmpSecondaryColor;
              if (cursor.isNull(_cursorIndexOfSecondaryColor)) {
                _tmpSecondaryColor = null;
              } else {
                _tmpSecondaryColor = cursor.getString(_cursorIndexOfSecondaryColor);
              }
              // Arguments follow the Card constructor's parameter order, which here also matches
              // the column order of the INSERT.
              _item = new Card(_tmpIndex, _tmpId, _tmpWalletId, _tmpNumber, _tmpArchived, _tmpProgramType, _tmpIsRegister, _tmpIsProgramActive, _tmpIsMerchantActive, _tmpExpiredAt, _tmpStatus, _tmpHasExpiry, _tmpProgramName, _tmpBalance, _tmpIsBalanceHide, _tmpBalanceName, _tmpCardIcon, _tmpImage, _tmpBrand, _tmpPrimaryColor, _tmpSecondaryColor);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Suspends until the first Card row whose number matches is mapped, or resolves to null when no
  // row matches. The query has no ORDER BY, so with several matches SQLite decides which row comes
  // first.
  @Override
  public Object getCardByNumber(final String number, final Continuation<? super Card> p1) {
    final String _sql = "SELECT * FROM Card WHERE number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null number binds NULL, which no row equals, so the lookup resolves to null.
    if (number == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, number);
    }
    // The signal is handed to CoroutinesRoom.execute, which ties it to the calling coroutine's
    // cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the callable without a transaction; p1 is the caller's continuation, through
    // which the Card or null is delivered.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Card>() {
      @Override
      public Card call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved before moving the cursor; a column missing from the
          // result throws here.
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfWalletId = CursorUtil.getColumnIndexOrThrow(_cursor, "walletId");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfProgramType = CursorUtil.getColumnIndexOrThrow(_cursor, "programType");
          final int _cursorIndexOfIsRegister = CursorUtil.getColumnIndexOrThrow(_cursor, "isRegister");
          final int _cursorIndexOfIsProgramActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isProgramActive");
          final int _cursorIndexOfIsMerchantActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isMerchantActive");
          final int _cursorIndexOfExpiredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredAt");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHasExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "hasExpiry");
          final int _cursorIndexOfProgramName = CursorUtil.getColumnIndexOrThrow(_cursor, "programName");
          final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
          final int _cursorIndexOfIsBalanceHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isBalanceHide");
          final int _cursorIndexOfBalanceName = CursorUtil.getColumnIndexOrThrow(_cursor, "balanceName");
          final int _cursorIndexOfCardIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "cardIcon");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
          final int _cursorIndexOfPrimaryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryColor");
          final int _cursorIndexOfSecondaryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "secondaryColor");
          final Card _result;
          // Only the first row is mapped; any later rows are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpWalletId;
            _tmpWalletId = _cursor.getLong(_cursorIndexOfWalletId);
            final String _tmpNumber;
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _tmpNumber = null;
            } else {
              _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            }
            final boolean _tmpArchived;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp != 0;
            final String _tmpProgramType;
            if (_cursor.isNull(_cursorIndexOfProgramType)) {
              _tmpProgramType = null;
            } else {
              _tmpProgramType = _cursor.getString(_cursorIndexOfProgramType);
            }
            final boolean _tmpIsRegister;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRegister);
            _tmpIsRegister = _tmp_1 != 0;
            final boolean _tmpIsProgramActive;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsProgramActive);
            _tmpIsProgramActive = _tmp_2 != 0;
            final boolean _tmpIsMerchantActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMerchantActive);
            _tmpIsMerchantActive = _tmp_3 != 0;
            final String _tmpExpiredAt;
            if (_cursor.isNull(_cursorIndexOfExpiredAt)) {
              _tmpExpiredAt = null;
            } else {
              _tmpExpiredAt = _cursor.getString(_cursorIndexOfExpiredAt);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final boolean _tmpHasExpiry;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfHasExpiry);
            _tmpHasExpiry = _tmp_4 != 0;
            final String _tmpProgramName;
            if (_cursor.isNull(_cursorIndexOfProgramName)) {
              _tmpProgramName = null;
            } else {
              _tmpProgramName = _cursor.getString(_cursorIndexOfProgramName);
            }
            final String _tmp_5;
            if (_cursor.isNull(_cursorIndexOfBalance)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getString(_cursorIndexOfBalance);
            }
            final TadaCurrency _tmpBalance;
            _tmpBalance = currencyConverter.toCurrency(_tmp_5);
            final boolean _tmpIsBalanceHide;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsBalanceHide);
            _tmpIsBalanceHide = _tmp_6 != 0;
            final String _tmpBalanceName;
            if (_cursor.isNull(_cursorIndexOfBalanceName)) {
              _tmpBalanceName = null;
            } else {
              _tmpBalanceName = _cursor.getString(_cursorIndexOfBalanceName);
            }
            final String _tmpCardIcon;
            if (_cursor.isNull(_cursorIndexOfCardIcon)) {
              _tmpCardIcon = null;
            } else {
              _tmpCardIcon = _cursor.getString(_cursorIndexOfCardIcon);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpBrand;
            if (_cursor.isNull(_cursorIndexOfBrand)) {
              _tmpBrand = null;
            } else {
              _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
            }
            final String _tmpPrimaryColor;
            if (_cursor.isNull(_cursorIndexOfPrimaryColor)) {
              _tmpPrimaryColor = null;
            } else {
              _tmpPrimaryColor = _cursor.getString(_cursorIndexOfPrimaryColor);
            }
            final String _tmpSecondaryColor;
            if (_cursor.isNull(_cursorIndexOfSecondaryColor)) {
              _tmpSecondaryColor = null;
            } else {
              _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
            }
            _result = new Card(_tmpIndex, _tmpId, _tmpWalletId, _tmpNumber, _tmpArchived, _tmpProgramType, _tmpIsRegister, _tmpIsProgramActive, _tmpIsMerchantActive, _tmpExpiredAt, _tmpStatus, _tmpHasExpiry, _tmpProgramName, _tmpBalance, _tmpIsBalanceHide, _tmpBalanceName, _tmpCardIcon, _tmpImage, _tmpBrand, _tmpPrimaryColor, _tmpSecondaryColor);
          } else {
            // No matching row leaves the result null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          // Cursor closed and query released in finally, so both are freed on success, on the
          // no-row path and on any exception; the query is released after one use because every
          // call acquires its own.
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Counts Card rows whose archived flag equals hidden, exposed as LiveData that reruns the count
  // whenever the Card table changes while it is observed.
  @Override
  public LiveData<Integer> getCardCount(final boolean hidden) {
    final String _sql = "SELECT COUNT(*) FROM Card WHERE archived = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = hidden ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The String array names the tables whose writes trigger a recount; false means the recount
    // does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Card"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields exactly one non-null row, so the emitted value is the count, 0
          // when no row matches.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query is reused for every recount, so it is released only when the callable
      // itself is finalized, not after each call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Runs the interface's default deleteVouchersByIds body inside one suspending transaction, so
  // every statement it issues commits or rolls back together.
  @Override
  public Object deleteVouchersByIds(final List<Long> ids, final Continuation<? super Unit> p1) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        return WalletDao.DefaultImpls.deleteVouchersByIds(WalletDaoImpl.this, ids, __cont);
      }
    }, p1);
  }

  // Deletes Card rows whose walletId is in ids; true runs the callable in a transaction through
  // Room's coroutine executor. Null entries match nothing and an empty list deletes nothing.
  @Override
  public Object deleteCardsByIds(final List<Long> ids, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Card WHERE walletId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled inside the callable, so the SQL is built on the executor thread; the
        // placeholder count equals ids.size().
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Returning inside try still runs finally, which ends the transaction as committed
          // because setTransactionSuccessful has already run.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Wraps the interface's default hideCards body in one suspending transaction, so its writes all
  // land together or none do.
  @Override
  public Object hideCards(final List<Long> ids, final boolean hidden,
      final Continuation<? super Unit> p2) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        return WalletDao.DefaultImpls.hideCards(WalletDaoImpl.this, ids, hidden, __cont);
      }
    }, p2);
  }

  // Voucher counterpart of deleteCardsByIds: rows are matched on walletId, not on their own id,
  // and null entries or an empty list remove nothing.
  @Override
  public Object removeVouchersByIds(final List<Long> ids, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM Voucher WHERE walletId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  // Sets archived to 1 for hidden true and 0 for false on every Card row, with no filter, running
  // the callable in a transaction.
  @Override
  public Object setAllCardsHidden(final boolean hidden, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCardArchive.acquire();
        int _argIndex = 1;
        final int _tmp;
        _tmp = hidden ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally so the cached Card archive statement is free again even when the
          // update throws.
          __preparedStmtOfCardArchive.release(_stmt);
        }
      }
    }, p1);
  }

  // Voucher counterpart of setAllCardsHidden, reusing the shared Voucher archive statement and
  // changing every Voucher row.
  @Override
  public Object setAllVouchersHidden(final boolean hidden, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfVoucherArchive.acquire();
        int _argIndex = 1;
        final int _tmp;
        _tmp = hidden ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally so the next call can reuse the cached statement instead of
          // compiling another.
          __preparedStmtOfVoucherArchive.release(_stmt);
        }
      }
    }, p1);
  }
}
