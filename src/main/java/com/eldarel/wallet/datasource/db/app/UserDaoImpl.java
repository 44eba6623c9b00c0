/*
 * Stores the app's user record in a Room-managed SQLite table and offers three ways to read it and
 * three ways to change it. The constructor builds two write objects once: an insertion adapter
 * that flattens a User and its optional nested bank account into one row, and a shared delete
 * statement. insertUser and clearUser each run their single statement inside a begin,
 * mark-successful, end transaction on Room's coroutine executor. updateUser hands its work to the
 * interface's default updateData inside withTransaction. The reads are a LiveData that reruns on
 * table changes, a blocking call and a suspending call, and they share only the database field
 * with the writers.
 */
package com.eldarel.wallet.datasource.db.app;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import entity.User;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

/**
 * DAO for the single User table. Each read runs "SELECT * FROM User" and maps at most one row. The
 * write binding in bind() and the three row mappings in observeUser, getUser and fetchUser repeat the
 * same 22 columns. Any schema change has to be made in all four places.
 */
public final class UserDaoImpl implements UserDao {
    /**
     * Every query, transaction, invalidation tracker and pooled statement in this class goes
     * through this one instance. The adapter and the shared statement built in the constructor are
     * tied to it as well, so a DAO must not be reused against a different database.
     */
    private final RoomDatabase database;
    /**
     * Built once and reused for every insertUser call. Each insert binds a fresh User into the
     * same INSERT OR REPLACE statement, so the binding order in bind() is the contract for every
     * write this class makes.
     */
    private final EntityInsertionAdapter<User> insertionAdapter;
    /**
     * Shared across clearUser calls. Each call acquires the statement and must hand it back with
     * release, which clearUser does in its finally, so later calls can acquire it again.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Room reads this list to learn which type converters the DAO needs supplied. It is empty
     * because every column here is bound and read as a plain long, int or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    /**
     * Wires the reusable write objects to the given database. The read queries are not prepared
     * here; each read method acquires its own pooled query when it is called.
     */
    public UserDaoImpl(final RoomDatabase database) {
        this.database = database;
        // The anonymous adapter supplies two things Room needs for every insert: createQuery gives
        // the SQL text, and bind fills its placeholders from one entity. Room calls bind once per
        // inserted User, so bind must set all 22 indexes on every call, including NULL for absent
        // values.
        this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
            @Override
            public String createQuery() {
                // The 22 placeholders are filled by index in bind() below, in exactly this column
                // order. For example, unreadCount is the 15th column and is bound at 15. Adding,
                // removing or reordering a column means renumbering every bind after it. OR
                // REPLACE makes a row that conflicts on a key or unique column overwrite the
                // stored one instead of failing the insert.
                return "INSERT OR REPLACE INTO `User` (`id`,`name`,`email`,`phone`,`birthday`,`occupation`,`city`,`address`,`confirmedAt`,`confirmationToken`,`imageUrl`,`sex`,`passcode`,`countryCode`,`unreadCount`,`language`,`lastBankAccount_bank`,`lastBankAccount_number`,`lastBankAccount_accountName`,`lastBankAccount_phone`,`lastBankAccount_email`,`lastBankAccount_imageUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final User entity) {
                // The id is written with bindLong and has no null test, so it always has a value.
                // Every read brings it back with getInt into an int, so only values in int range
                // read back unchanged.
                statement.bindLong(1, entity.getId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getEmail() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getEmail());
                }
                if (entity.getPhone() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getPhone());
                }
                if (entity.getBirthday() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getBirthday());
                }
                if (entity.getOccupation() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getOccupation());
                }
                if (entity.getCity() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getCity());
                }
                if (entity.getAddress() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getAddress());
                }
                if (entity.getConfirmedAt() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getConfirmedAt());
                }
                if (entity.getConfirmationToken() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getConfirmationToken());
                }
                if (entity.getImageUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getImageUrl());
                }
                if (entity.getSex() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getSex());
                }
                if (entity.getPasscode() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getPasscode());
                }
                if (entity.getCountryCode() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getCountryCode());
                }
                // unreadCount is bound without a null test because it is read and written as a
                // plain number. The reads take it back with getInt and do no isNull check either,
                // so this column is assumed never to hold NULL.
                statement.bindLong(15, entity.getUnreadCount());
                if (entity.getLanguage() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getLanguage());
                }
                // The nested bank account has no table of its own. Its six fields are spread over
                // columns 17 to 22 with the lastBankAccount_ prefix. It is read into a local once
                // so that one getter call decides which of the two branches below runs.
                final User.LastBankAccount _tmpLastBankAccount = entity.getLastBankAccount();
                // When an account is present, each of its six fields still gets its own null test.
                // This means an account with some fields set and others null is stored with a mix
                // of text and NULL in those columns.
                if (_tmpLastBankAccount != null) {
                    if (_tmpLastBankAccount.getBank() == null) {
                        statement.bindNull(17);
                    } else {
                        statement.bindString(17, _tmpLastBankAccount.getBank());
                    }
                    if (_tmpLastBankAccount.getNumber() == null) {
                        statement.bindNull(18);
                    } else {
                        statement.bindString(18, _tmpLastBankAccount.getNumber());
                    }
                    if (_tmpLastBankAccount.getAccountName() == null) {
                        statement.bindNull(19);
                    } else {
                        statement.bindString(19, _tmpLastBankAccount.getAccountName());
                    }
                    if (_tmpLastBankAccount.getPhone() == null) {
                        statement.bindNull(20);
                    } else {
                        statement.bindString(20, _tmpLastBankAccount.getPhone());
                    }
                    if (_tmpLastBankAccount.getEmail() == null) {
                        statement.bindNull(21);
                    } else {
                        statement.bindString(21, _tmpLastBankAccount.getEmail());
                    }
                    if (_tmpLastBankAccount.getImageUrl() == null) {
                        statement.bindNull(22);
                    } else {
                        statement.bindString(22, _tmpLastBankAccount.getImageUrl());
                    }
                } else {
                    // A missing account becomes six NULLs. The reads treat six NULL columns as no
                    // account at all. So a null account reads back as null, and so does an account
                    // whose six fields were all null; that one is not rebuilt as an empty object.
                    statement.bindNull(17);
                    statement.bindNull(18);
                    statement.bindNull(19);
                    statement.bindNull(20);
                    statement.bindNull(21);
                    statement.bindNull(22);
                }
            }
        };
        // Built but never kept
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE User SET unreadCount = ?";
            }
        };
        // The statement has no WHERE clause, so one execution removes every row in User, however
        // many there are. On an empty table it simply deletes nothing.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM User";
                return _query;
            }
        };
    }

    @Override
    public LiveData<User> observeUser() {
        final String _sql = "SELECT * FROM User";
        // The second argument is the number of bind arguments, here zero because the SQL has no
        // placeholders. The query is acquired once and captured by the Callable, so every rerun
        // uses the same object.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table-name array lists what the tracker watches; changes to other tables do not
        // rerun the query. The false flag means each rerun is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[] {"User"}, false, new Callable<User>() {
            @Override
            public User call() throws Exception {
                // The last argument is the cancellation signal. It is null here, so a running
                // LiveData query cannot be cancelled through this call.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are looked up by name, so their position in the SELECT * result does
                    // not matter. getColumnIndexOrThrow throws as soon as a column is missing,
                    // before any row is read. A table lacking lastBankAccount_imageUrl, for
                    // example, fails here even when it has no rows.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
                    final int _cursorIndexOfOccupation = CursorUtil.getColumnIndexOrThrow(_cursor, "occupation");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfConfirmedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAt");
                    final int _cursorIndexOfConfirmationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmationToken");
                    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                    final int _cursorIndexOfPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "passcode");
                    final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfLastBankAccountBank = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_bank");
                    final int _cursorIndexOfLastBankAccountNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_number");
                    final int _cursorIndexOfLastBankAccountAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_accountName");
                    final int _cursorIndexOfLastBankAccountPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_phone");
                    final int _cursorIndexOfLastBankAccountEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_email");
                    final int _cursorIndexOfLastBankAccountImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_imageUrl");
                    final User _result;
                    // moveToFirst returns false on an empty table, which leads to null. When there
                    // are several rows only the first is mapped and the rest are ignored. With no
                    // ORDER BY clause, which row comes first is left to SQLite.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        // Every nullable text column gets an explicit isNull test, so SQL NULL
                        // maps to Java null in the User, mirroring the bindNull calls in bind().
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpEmail;
                        if (_cursor.isNull(_cursorIndexOfEmail)) {
                            _tmpEmail = null;
                        } else {
                            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                        }
                        final String _tmpPhone;
                        if (_cursor.isNull(_cursorIndexOfPhone)) {
                            _tmpPhone = null;
                        } else {
                            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        }
                        final String _tmpBirthday;
                        if (_cursor.isNull(_cursorIndexOfBirthday)) {
                            _tmpBirthday = null;
                        } else {
                            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
                        }
                        final String _tmpOccupation;
                        if (_cursor.isNull(_cursorIndexOfOccupation)) {
                            _tmpOccupation = null;
                        } else {
                            _tmpOccupation = _cursor.getString(_cursorIndexOfOccupation);
                        }
                        final String _tmpCity;
                        if (_cursor.isNull(_cursorIndexOfCity)) {
                            _tmpCity = null;
                        } else {
                            _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final String _tmpConfirmedAt;
                        if (_cursor.isNull(_cursorIndexOfConfirmedAt)) {
                            _tmpConfirmedAt = null;
                        } else {
                            _tmpConfirmedAt = _cursor.getString(_cursorIndexOfConfirmedAt);
                        }
                        final String _tmpConfirmationToken;
                        if (_cursor.isNull(_cursorIndexOfConfirmationToken)) {
                            _tmpConfirmationToken = null;
                        } else {
                            _tmpConfirmationToken = _cursor.getString(_cursorIndexOfConfirmationToken);
                        }
                        final String _tmpImageUrl;
                        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                            _tmpImageUrl = null;
                        } else {
                            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        }
                        final String _tmpSex;
                        if (_cursor.isNull(_cursorIndexOfSex)) {
                            _tmpSex = null;
                        } else {
                            _tmpSex = _cursor.getString(_cursorIndexOfSex);
                        }
                        final String _tmpPasscode;
                        if (_cursor.isNull(_cursorIndexOfPasscode)) {
                            _tmpPasscode = null;
                        } else {
                            _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
                        }
                        final String _tmpCountryCode;
                        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                            _tmpCountryCode = null;
                        } else {
                            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                        }
                        final int _tmpUnreadCount;
                        // Read with no isNull test, matching bind(), where unreadCount is always
                        // written with bindLong.
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final String _tmpLanguage;
                        if (_cursor.isNull(_cursorIndexOfLanguage)) {
                            _tmpLanguage = null;
                        } else {
                            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        }
                        final User.LastBankAccount _tmpLastBankAccount;
                        // An account is built only if at least one of its six columns is non-null.
                        // For example, a row with lastBankAccount_bank set and the other five NULL
                        // gives an account with the bank set and five null fields. Six NULLs give
                        // a null account.
                        if (!(_cursor.isNull(_cursorIndexOfLastBankAccountBank) && _cursor.isNull(_cursorIndexOfLastBankAccountNumber) && _cursor.isNull(_cursorIndexOfLastBankAccountAccountName) && _cursor.isNull(_cursorIndexOfLastBankAccountPhone) && _cursor.isNull(_cursorIndexOfLastBankAccountEmail) && _cursor.isNull(_cursorIndexOfLastBankAccountImageUrl))) {
                            final String _tmpBank;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountBank)) {
                                _tmpBank = null;
                            } else {
                                _tmpBank = _cursor.getString(_cursorIndexOfLastBankAccountBank);
                            }
                            final String _tmpNumber;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountNumber)) {
                                _tmpNumber = null;
                            } else {
                                _tmpNumber = _cursor.getString(_cursorIndexOfLastBankAccountNumber);
                            }
                            final String _tmpAccountName;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountAccountName)) {
                                _tmpAccountName = null;
                            } else {
                                _tmpAccountName = _cursor.getString(_cursorIndexOfLastBankAccountAccountName);
                            }
                            final String _tmpPhone_1;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountPhone)) {
                                _tmpPhone_1 = null;
                            } else {
                                _tmpPhone_1 = _cursor.getString(_cursorIndexOfLastBankAccountPhone);
                            }
                            final String _tmpEmail_1;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountEmail)) {
                                _tmpEmail_1 = null;
                            } else {
                                _tmpEmail_1 = _cursor.getString(_cursorIndexOfLastBankAccountEmail);
                            }
                            final String _tmpImageUrl_1;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountImageUrl)) {
                                _tmpImageUrl_1 = null;
                            } else {
                                _tmpImageUrl_1 = _cursor.getString(_cursorIndexOfLastBankAccountImageUrl);
                            }
                            // Arguments are passed by position, so their order must match the
                            // constructor's parameters: bank, number, accountName, phone, email,
                            // imageUrl. Swapping two strings here would compile and silently mix
                            // up fields.
                            _tmpLastBankAccount = new User.LastBankAccount(_tmpBank,_tmpNumber,_tmpAccountName,_tmpPhone_1,_tmpEmail_1,_tmpImageUrl_1);
                        } else {
                            _tmpLastBankAccount = null;
                        }
                        // Seventeen positional arguments: sixteen column values in table order,
                        // then the rebuilt account. Because phone, email and imageUrl appear both
                        // on User and on the account, the _1 locals keep the account's values
                        // apart from the user's own.
                        _result = new User(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpBirthday,_tmpOccupation,_tmpCity,_tmpAddress,_tmpConfirmedAt,_tmpConfirmationToken,_tmpImageUrl,_tmpSex,_tmpPasscode,_tmpCountryCode,_tmpUnreadCount,_tmpLanguage,_tmpLastBankAccount);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed even when a column lookup throws. The query object is
                    // not released here because later reruns still use it.
                    _cursor.close();
                }
            }

            // _statement.release() runs only here, when this Callable is finalized. getUser and
            // fetchUser instead call it in their finally right after a single use. Every call() of
            // this Callable reuses the same _statement, so moving w() into the finally below would
            // touch it while later calls still need it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public User getUser() {
        final String _sql = "SELECT * FROM User";
        // Acquired before the assert and the query, and returned to Room's pool in the finally
        // below once the cursor is done with.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room's guard against using this blocking read from a coroutine context inherited from a
        // suspending transaction, such as the one updateUser opens, while not on that
        // transaction's thread. It throws IllegalStateException there instead of querying, and it
        // comes before the query so nothing is read first.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
            final int _cursorIndexOfOccupation = CursorUtil.getColumnIndexOrThrow(_cursor, "occupation");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfConfirmedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAt");
            final int _cursorIndexOfConfirmationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmationToken");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "passcode");
            final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfLastBankAccountBank = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_bank");
            final int _cursorIndexOfLastBankAccountNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_number");
            final int _cursorIndexOfLastBankAccountAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_accountName");
            final int _cursorIndexOfLastBankAccountPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_phone");
            final int _cursorIndexOfLastBankAccountEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_email");
            final int _cursorIndexOfLastBankAccountImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_imageUrl");
            final User _result;
            // An empty table gives null and the caller must handle it. With more than one row only
            // the first is returned, as in observeUser.
            if (_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null;
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                final String _tmpPhone;
                if (_cursor.isNull(_cursorIndexOfPhone)) {
                    _tmpPhone = null;
                } else {
                    _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                }
                final String _tmpBirthday;
                if (_cursor.isNull(_cursorIndexOfBirthday)) {
                    _tmpBirthday = null;
                } else {
                    _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
                }
                final String _tmpOccupation;
                if (_cursor.isNull(_cursorIndexOfOccupation)) {
                    _tmpOccupation = null;
                } else {
                    _tmpOccupation = _cursor.getString(_cursorIndexOfOccupation);
                }
                final String _tmpCity;
                if (_cursor.isNull(_cursorIndexOfCity)) {
                    _tmpCity = null;
                } else {
                    _tmpCity = _cursor.getString(_cursorIndexOfCity);
                }
                final String _tmpAddress;
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                    _tmpAddress = null;
                } else {
                    _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                }
                final String _tmpConfirmedAt;
                if (_cursor.isNull(_cursorIndexOfConfirmedAt)) {
                    _tmpConfirmedAt = null;
                } else {
                    _tmpConfirmedAt = _cursor.getString(_cursorIndexOfConfirmedAt);
                }
                final String _tmpConfirmationToken;
                if (_cursor.isNull(_cursorIndexOfConfirmationToken)) {
                    _tmpConfirmationToken = null;
                } else {
                    _tmpConfirmationToken = _cursor.getString(_cursorIndexOfConfirmationToken);
                }
                final String _tmpImageUrl;
                if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                    _tmpImageUrl = null;
                } else {
                    _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                }
                final String _tmpSex;
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _tmpSex = null;
                } else {
                    _tmpSex = _cursor.getString(_cursorIndexOfSex);
                }
                final String _tmpPasscode;
                if (_cursor.isNull(_cursorIndexOfPasscode)) {
                    _tmpPasscode = null;
                } else {
                    _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
                }
                final String _tmpCountryCode;
                if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                    _tmpCountryCode = null;
                } else {
                    _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                }
                final int _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                final String _tmpLanguage;
                if (_cursor.isNull(_cursorIndexOfLanguage)) {
                    _tmpLanguage = null;
                } else {
                    _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                }
                final User.LastBankAccount _tmpLastBankAccount;
                // The same rule as the other reads: the account is null only when all six
                // lastBankAccount_ columns are NULL.
                if (!(_cursor.isNull(_cursorIndexOfLastBankAccountBank) && _cursor.isNull(_cursorIndexOfLastBankAccountNumber) && _cursor.isNull(_cursorIndexOfLastBankAccountAccountName) && _cursor.isNull(_cursorIndexOfLastBankAccountPhone) && _cursor.isNull(_cursorIndexOfLastBankAccountEmail) && _cursor.isNull(_cursorIndexOfLastBankAccountImageUrl))) {
                    final String _tmpBank;
                    if (_cursor.isNull(_cursorIndexOfLastBankAccountBank)) {
                        _tmpBank = null;
                    } else {
                        _tmpBank = _cursor.getString(_cursorIndexOfLastBankAccountBank);
                    }
                    final String _tmpNumber;
                    if (_cursor.isNull(_cursorIndexOfLastBankAccountNumber)) {
                        _tmpNumber = null;
                    } else {
                        _tmpNumber = _cursor.getString(_cursorIndexOfLastBankAccountNumber);
                    }
                    final String _tmpAccountName;
                    if (_cursor.isNull(_cursorIndexOfLastBankAccountAccountName)) {
                        _tmpAccountName = null;
                    } else {
                        _tmpAccountName = _cursor.getString(_cursorIndexOfLastBankAccountAccountName);
                    }
                    final String _tmpPhone_1;
                    if (_cursor.isNull(_cursorIndexOfLastBankAccountPhone)) {
                        _tmpPhone_1 = null;
                    } else {
                        _tmpPhone_1 = _cursor.getString(_cursorIndexOfLastBankAccountPhone);
                    }
                    final String _tmpEmail_1;
                    if (_cursor.isNull(_cursorIndexOfLastBankAccountEmail)) {
                        _tmpEmail_1 = null;
                    } else {
                        _tmpEmail_1 = _cursor.getString(_cursorIndexOfLastBankAccountEmail);
                    }
                    final String _tmpImageUrl_1;
                    if (_cursor.isNull(_cursorIndexOfLastBankAccountImageUrl)) {
                        _tmpImageUrl_1 = null;
                    } else {
                        _tmpImageUrl_1 = _cursor.getString(_cursorIndexOfLastBankAccountImageUrl);
                    }
                    _tmpLastBankAccount = new User.LastBankAccount(_tmpBank,_tmpNumber,_tmpAccountName,_tmpPhone_1,_tmpEmail_1,_tmpImageUrl_1);
                } else {
                    _tmpLastBankAccount = null;
                }
                _result = new User(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpBirthday,_tmpOccupation,_tmpCity,_tmpAddress,_tmpConfirmedAt,_tmpConfirmationToken,_tmpImageUrl,_tmpSex,_tmpPasscode,_tmpCountryCode,_tmpUnreadCount,_tmpLanguage,_tmpLastBankAccount);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both run on normal return and
            // on any exception from the mapping, so a failed read still returns the pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Object clearUser(final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is taken before beginTransaction and returned through
                // deleteAllStatement.release in finally. It goes back even when the delete throws.
                final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
                // The explicit transaction makes the delete commit as one unit. The invalidation
                // tracker sees the change once it ends, which reruns any active observeUser
                // LiveData.
                database.beginTransaction();
                try {
                    // setTransactionSuccessful is reached only if executeUpdateDelete returns normally.
                    // endTransaction in finally runs on both paths, so a thrown delete skips the former but
                    // still reaches it.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The statement is released after endTransaction, so it stays held until the
                    // transaction is fully closed. Releasing it in the finally means the next
                    // clearUser can acquire it even if this one failed.
                    deleteAllStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertUser(final User user,
            final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The adapter's insert acquires its statement, binds the user through bind() and
                // runs it. Wrapping that in a transaction here makes the change visible to
                // observers only when endTransaction commits it.
                database.beginTransaction();
                try {
                    // Same order as clearUser: beginTransaction before the try, setTransactionSuccessful only
                    // after the insert returns, and endTransaction always in finally. An exception from the
                    // insert therefore skips setTransactionSuccessful.
                    insertionAdapter.insert(user);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateUser(final User user,
            final Continuation<? super Unit> continuation) {
        return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(Continuation<? super Unit> __cont) {
                // UserDaoImpl.this is passed instead of this, because inside the anonymous
                // Function1 a bare this would be the function object, not the DAO. The
                // transaction's continuation __cont is passed on so updateData suspends within the
                // transaction rather than on the outer call.
                return UserDao.DefaultImpls.updateData(UserDaoImpl.this, user, __cont);
            }
        }, continuation);
    }

    @Override
    public Object fetchUser(final Continuation<? super User> continuation) {
        final String _sql = "SELECT * FROM User";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The signal is created per call and passed to CoroutinesRoom.execute with this query's Callable, so it
        // belongs to this one fetch only.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false flag means the read is not wrapped in a transaction. The cancellation signal
        // goes to execute, which uses it when the calling coroutine is cancelled.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<User>() {
            @Override
            public User call() throws Exception {
                // The query runs inside the Callable, on whatever executor CoroutinesRoom.execute
                // chose, not on the thread that called fetchUser.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
                    final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
                    final int _cursorIndexOfOccupation = CursorUtil.getColumnIndexOrThrow(_cursor, "occupation");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfConfirmedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAt");
                    final int _cursorIndexOfConfirmationToken = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmationToken");
                    final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
                    final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
                    final int _cursorIndexOfPasscode = CursorUtil.getColumnIndexOrThrow(_cursor, "passcode");
                    final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
                    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfLastBankAccountBank = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_bank");
                    final int _cursorIndexOfLastBankAccountNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_number");
                    final int _cursorIndexOfLastBankAccountAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_accountName");
                    final int _cursorIndexOfLastBankAccountPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_phone");
                    final int _cursorIndexOfLastBankAccountEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_email");
                    final int _cursorIndexOfLastBankAccountImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "lastBankAccount_imageUrl");
                    final User _result;
                    // An empty table resumes the caller with null. With more than one row only the
                    // first is mapped.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpEmail;
                        if (_cursor.isNull(_cursorIndexOfEmail)) {
                            _tmpEmail = null;
                        } else {
                            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                        }
                        final String _tmpPhone;
                        if (_cursor.isNull(_cursorIndexOfPhone)) {
                            _tmpPhone = null;
                        } else {
                            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        }
                        final String _tmpBirthday;
                        if (_cursor.isNull(_cursorIndexOfBirthday)) {
                            _tmpBirthday = null;
                        } else {
                            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
                        }
                        final String _tmpOccupation;
                        if (_cursor.isNull(_cursorIndexOfOccupation)) {
                            _tmpOccupation = null;
                        } else {
                            _tmpOccupation = _cursor.getString(_cursorIndexOfOccupation);
                        }
                        final String _tmpCity;
                        if (_cursor.isNull(_cursorIndexOfCity)) {
                            _tmpCity = null;
                        } else {
                            _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        }
                        final String _tmpAddress;
                        if (_cursor.isNull(_cursorIndexOfAddress)) {
                            _tmpAddress = null;
                        } else {
                            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        }
                        final String _tmpConfirmedAt;
                        if (_cursor.isNull(_cursorIndexOfConfirmedAt)) {
                            _tmpConfirmedAt = null;
                        } else {
                            _tmpConfirmedAt = _cursor.getString(_cursorIndexOfConfirmedAt);
                        }
                        final String _tmpConfirmationToken;
                        if (_cursor.isNull(_cursorIndexOfConfirmationToken)) {
                            _tmpConfirmationToken = null;
                        } else {
                            _tmpConfirmationToken = _cursor.getString(_cursorIndexOfConfirmationToken);
                        }
                        final String _tmpImageUrl;
                        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                            _tmpImageUrl = null;
                        } else {
                            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                        }
                        final String _tmpSex;
                        if (_cursor.isNull(_cursorIndexOfSex)) {
                            _tmpSex = null;
                        } else {
                            _tmpSex = _cursor.getString(_cursorIndexOfSex);
                        }
                        final String _tmpPasscode;
                        if (_cursor.isNull(_cursorIndexOfPasscode)) {
                            _tmpPasscode = null;
                        } else {
                            _tmpPasscode = _cursor.getString(_cursorIndexOfPasscode);
                        }
                        final String _tmpCountryCode;
                        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                            _tmpCountryCode = null;
                        } else {
                            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
                        }
                        final int _tmpUnreadCount;
                        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        final String _tmpLanguage;
                        if (_cursor.isNull(_cursorIndexOfLanguage)) {
                            _tmpLanguage = null;
                        } else {
                            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        }
                        final User.LastBankAccount _tmpLastBankAccount;
                        // All six lastBankAccount_ columns NULL gives a null account; any non-null
                        // one gives an account object.
                        if (!(_cursor.isNull(_cursorIndexOfLastBankAccountBank) && _cursor.isNull(_cursorIndexOfLastBankAccountNumber) && _cursor.isNull(_cursorIndexOfLastBankAccountAccountName) && _cursor.isNull(_cursorIndexOfLastBankAccountPhone) && _cursor.isNull(_cursorIndexOfLastBankAccountEmail) && _cursor.isNull(_cursorIndexOfLastBankAccountImageUrl))) {
                            final String _tmpBank;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountBank)) {
                                _tmpBank = null;
                            } else {
                                _tmpBank = _cursor.getString(_cursorIndexOfLastBankAccountBank);
                            }
                            final String _tmpNumber;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountNumber)) {
                                _tmpNumber = null;
                            } else {
                                _tmpNumber = _cursor.getString(_cursorIndexOfLastBankAccountNumber);
                            }
                            final String _tmpAccountName;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountAccountName)) {
                                _tmpAccountName = null;
                            } else {
                                _tmpAccountName = _cursor.getString(_cursorIndexOfLastBankAccountAccountName);
                            }
                            final String _tmpPhone_1;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountPhone)) {
                                _tmpPhone_1 = null;
                            } else {
                                _tmpPhone_1 = _cursor.getString(_cursorIndexOfLastBankAccountPhone);
                            }
                            final String _tmpEmail_1;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountEmail)) {
                                _tmpEmail_1 = null;
                            } else {
                                _tmpEmail_1 = _cursor.getString(_cursorIndexOfLastBankAccountEmail);
                            }
                            final String _tmpImageUrl_1;
                            if (_cursor.isNull(_cursorIndexOfLastBankAccountImageUrl)) {
                                _tmpImageUrl_1 = null;
                            } else {
                                _tmpImageUrl_1 = _cursor.getString(_cursorIndexOfLastBankAccountImageUrl);
                            }
                            _tmpLastBankAccount = new User.LastBankAccount(_tmpBank,_tmpNumber,_tmpAccountName,_tmpPhone_1,_tmpEmail_1,_tmpImageUrl_1);
                        } else {
                            _tmpLastBankAccount = null;
                        }
                        _result = new User(_tmpId,_tmpName,_tmpEmail,_tmpPhone,_tmpBirthday,_tmpOccupation,_tmpCity,_tmpAddress,_tmpConfirmedAt,_tmpConfirmationToken,_tmpImageUrl,_tmpSex,_tmpPasscode,_tmpCountryCode,_tmpUnreadCount,_tmpLanguage,_tmpLastBankAccount);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released in the Callable's finally because this query serves one fetch only.
                    // The cursor is closed first, and both steps run even if the mapping throws.
                    _statement.release();
                }
            }
        }, continuation);
    }
}
