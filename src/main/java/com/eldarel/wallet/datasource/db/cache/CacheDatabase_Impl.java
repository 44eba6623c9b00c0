/*
 * Keeps an on-device SQLite cache through Room. It creates, drops, checks and opens 23 tables, and
 * hands out one lazily built DAO object per accessor. createOpenHelper wraps an anonymous
 * RoomOpenHelper delegate around the configured SQLite helper factory, and every create, migrate
 * and open of the file passes through that delegate. createInvalidationTracker names the same 23
 * tables so that writes can be reported to observers, and clearAllTables empties them all in one
 * transaction before compacting the file. Each DAO accessor keeps its object in a volatile field
 * and fills it under a lock after a second check, so concurrent callers share one instance per
 * database object.
 */
package com.eldarel.wallet.datasource.db.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import attachment.AttachmentDao;
import attachment.AttachmentDaoImpl;
import app.cache.dao.ItemDao;
import dao.ItemDaoImpl;
import app.cache.dao.VoucherDao;
import app.cache.dao.SearchCardRecentDaoImpl;
import app.cache.dao.ShippingAddressDao;
import app.cache.dao.ShippingAddressDaoImpl;
import app.cache.dao.ItemSyncDao;
import app.cache.dao.CountryCodeDao;
import app.cache.dao.StoreDaoImpl;
import app.cache.dao.CountryCodeDaoImpl;
import app.cache.dao.CardDetailDao2;
import app.cache.dao.CardDetailDaoImpl;
import dao.LoyaltyDaoImpl;
import app.cache.dao.WalletDao;
import app.cache.dao.WalletDaoImpl;
import app.cache.dao.LoyaltyDao;
import app.cache.dao.DocumentDao;
import dao.DocumentDaoImpl;
import app.cache.dao.PaymentDao;
import dao.PaymentDaoImpl;
import app.cache.dao.TransactionDao;
import app.cache.dao.OpenedMissionDaoImpl;
import app.cache.dao.CardPagingDao;
import app.cache.dao.NotificationDaoImpl;
import app.cache.dao.StatementDao;
import app.cache.dao.ReferralCountDaoImpl;
import app.cache.dao.CardRecordDao;
import app.cache.dao.CardDao;
import app.cache.dao.CardDetailDao;
import app.cache.dao.CatalogDaoImpl;
import app.history.HistoryDao;

/**
 * Concrete database behind CacheDatabase. Five places repeat the same 23 table names and must stay
 * in step: createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables. A table added to only some of them is left uncreated, undropped, unvalidated,
 * untracked or uncleared. The column lists in createAllTables and onValidateSchema must also
 * describe the same columns, or the schema check fails after a migration.
 */
public final class CacheDatabase_Impl extends CacheDatabase {
  /**
   * Holds the CardDetailDao that bankDao() builds the first time it is called, and stays null
   * until then. The field is volatile so that a thread taking the unlocked fast path in bankDao()
   * and seeing a non-null value also sees the fully constructed object.
   */
  private volatile CardDao openMembershipDao;

  /**
   * Holds the CatalogDaoImpl returned by cardRecordDao(). It is written only inside that
   * accessor's synchronized block, and nothing in this class clears it afterwards.
   */
  private volatile CardRecordDao salesHistoryDao;

  /**
   * Holds the ShippingAddressDaoImpl that cardDao() builds on first use. The accessor and this
   * field share a name, and Java keeps methods and fields in separate namespaces, so inside
   * cardDao() the bare name cardDao always means this field.
   */
  private volatile ShippingAddressDao cardDao;

  /**
   * Holds the CardDetailDaoImpl that historyDao() creates, stored under the CardDetailDao2
   * interface type. It stays null until historyDao() is first called.
   */
  private volatile CardDetailDao2 cityDao;

  /**
   * Holds the LoyaltyDaoImpl created by couponDao(). It is written once under the lock on this
   * database object and is read without locking after that.
   */
  private volatile LoyaltyDao countryDao;

  /**
   * Holds the SearchCardRecentDaoImpl built by evoucherDao(), typed as VoucherDao. As with
   * cardDao, the accessor has the same name as this field, so the bare name inside the accessor
   * refers to the field.
   */
  private volatile VoucherDao evoucherDao;

  /**
   * Stays null until referralCountDao() first runs. It is assigned only under the lock on this
   * database object and is then read on the lock-free fast path, which the volatile modifier makes
   * sound.
   */
  private volatile StatementDao voucherDao;

  /**
   * Holds the CountryCodeDaoImpl handed out by voucherDao(), typed as CountryCodeDao. One instance
   * serves every later call on this database object.
   */
  private volatile CountryCodeDao cardDetailDao;

  /**
   * Holds the NotificationDaoImpl that receiptDao() creates, stored under the CardPagingDao
   * interface type.
   */
  private volatile CardPagingDao shippingAddressDao;

  /**
   * Holds the DocumentDaoImpl that merchantDao() builds on its first call.
   */
  private volatile DocumentDao notificationDao;

  /**
   * Holds the PaymentDaoImpl that paymentDao() builds on its first call.
   */
  private volatile PaymentDao perkDao;

  /**
   * Holds the ItemDaoImpl that notificationDao() creates, typed as ItemDao.
   */
  private volatile ItemDao walletDao;

  /**
   * Filled by missionDao() the first time it is called and reused on every later call, so all
   * callers of missionDao() on one database object get the same instance.
   */
  private volatile TransactionDao searchCardDao;

  /**
   * Holds the StoreDaoImpl built by storeDao(), typed as ItemSyncDao. The accessor shares this
   * field's name.
   */
  private volatile ItemSyncDao storeDao;

  /**
   * Filled by walletDao() on first use. Like the other DAO fields it is volatile, which the
   * unlocked null check in that accessor depends on to see a completely built object.
   */
  private volatile WalletDao countryCodeDao;

  /**
   * Holds the HistoryDaoImpl from the app package, built by openMembershipDao() and typed as
   * HistoryDao.
   */
  private volatile HistoryDao subscriptionDao;

  /**
   * Holds the AttachmentDaoImpl that attachmentDao() builds on first use.
   */
  private volatile AttachmentDao cacheDao;

  /**
   * Room calls this while the database is being built to get the helper that opens the file. It
   * wraps a RoomOpenHelper around an anonymous delegate that holds all the schema logic, then asks
   * the factory from Room's configuration for a helper that uses that callback. Every create,
   * upgrade, downgrade and open of the file therefore goes through the delegate methods below.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The number passed to the Delegate constructor is the schema version that RoomOpenHelper
    // compares with the file's own version to decide whether to create or migrate. The two hash
    // strings passed after the delegate are checked against the value stored in room_master_table;
    // if the stored value matches neither, RoomOpenHelper refuses to open the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(89) {
      // Runs when the file is new, and again right after dropAllTables during a destructive
      // migration. Every statement uses IF NOT EXISTS, so tables that already exist are left as
      // they are. The columns, types, NOT NULL markers, keys and indices written here are exactly
      // what onValidateSchema later expects, column for column.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // OpenMembership is keyed on id alone, so a second row with the same id conflicts. Among
        // its text columns only categoryName is NOT NULL; the integer flags isLocked and
        // isSubscription and the index column are NOT NULL as well. The column named index must
        // stay in backticks because INDEX is an SQL keyword.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OpenMembership` (`id` INTEGER NOT NULL, `countryCode` TEXT, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `iconUrl` TEXT, `isLocked` INTEGER NOT NULL, `isSubscription` INTEGER NOT NULL, `merchantName` TEXT, `programId` TEXT, `programName` TEXT, `subscriptionPriceTag` TEXT, `updatedAt` TEXT, `createdAt` TEXT, `registered` INTEGER, `index` INTEGER NOT NULL, `customerBenefit` TEXT, `distance` REAL, PRIMARY KEY(`id`))");
        // SalesHistory is keyed on id. Apart from the key, only ambassadorProgramId and
        // requestStatus are NOT NULL, so SQLite rejects a row that lacks either of them. Every
        // other column, including quantity, amount and price, may be stored as NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SalesHistory` (`id` INTEGER NOT NULL, `ambassadorProgramId` INTEGER NOT NULL, `status` TEXT, `quantity` INTEGER, `amount` REAL, `customer_name` TEXT, `date` TEXT, `ambassador_reward` TEXT, `price` REAL, `image` TEXT, `name` TEXT, `requestStatus` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // id is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite picks a new id when NULL is
        // inserted, and AUTOINCREMENT stops it from reusing ids that belonged to deleted rows. The
        // prefixed columns repeat the same fields at several nesting levels, for example
        // subDistrict_district_city_province_country_name. All of them are nullable; only id and
        // cityId are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShippingAddress` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT, `addressType` TEXT, `city` TEXT, `cityId` INTEGER NOT NULL, `areaId` INTEGER, `suburbId` INTEGER, `provinceId` INTEGER, `countryId` INTEGER, `createdAt` TEXT, `defaultAddress` INTEGER, `isSelected` INTEGER, `phone` TEXT, `recipientName` TEXT, `userId` INTEGER, `zipcode` TEXT, `email` TEXT, `latitude` REAL, `longitude` REAL, `country_id` INTEGER, `country_name` TEXT, `country_code` TEXT, `country_isActive` INTEGER, `province_id` INTEGER, `province_name` TEXT, `province_country_id` INTEGER, `province_country_name` TEXT, `province_country_code` TEXT, `province_country_isActive` INTEGER, `city_id` INTEGER, `city_name` TEXT, `city_price` REAL, `city_pointProgram` INTEGER, `city_estDeliveryDays` TEXT, `city_province_id` INTEGER, `city_province_name` TEXT, `city_province_country_id` INTEGER, `city_province_country_name` TEXT, `city_province_country_code` TEXT, `city_province_country_isActive` INTEGER, `city_country_id` INTEGER, `city_country_name` TEXT, `city_country_code` TEXT, `city_country_isActive` INTEGER, `district_id` INTEGER, `district_name` TEXT, `district_isActive` INTEGER, `district_city_id` INTEGER, `district_city_name` TEXT, `district_city_price` REAL, `district_city_pointProgram` INTEGER, `district_city_estDeliveryDays` TEXT, `district_city_province_id` INTEGER, `district_city_province_name` TEXT, `district_city_province_country_id` INTEGER, `district_city_province_country_name` TEXT, `district_city_province_country_code` TEXT, `district_city_province_country_isActive` INTEGER, `district_city_country_id` INTEGER, `district_city_country_name` TEXT, `district_city_country_code` TEXT, `district_city_country_isActive` INTEGER, `subDistrict_id` INTEGER, `subDistrict_name` TEXT, `subDistrict_isActive` INTEGER, `subDistrict_postCode` TEXT, `subDistrict_district_id` INTEGER, `subDistrict_district_name` TEXT, `subDistrict_district_isActive` INTEGER, `subDistrict_district_city_id` INTEGER, `subDistrict_district_city_name` TEXT, `subDistrict_district_city_price` REAL, `subDistrict_district_city_pointProgram` INTEGER, `subDistrict_district_city_estDeliveryDays` TEXT, `subDistrict_district_city_province_id` INTEGER, `subDistrict_district_city_province_name` TEXT, `subDistrict_district_city_province_country_id` INTEGER, `subDistrict_district_city_province_country_name` TEXT, `subDistrict_district_city_province_country_code` TEXT, `subDistrict_district_city_province_country_isActive` INTEGER, `subDistrict_district_city_country_id` INTEGER, `subDistrict_district_city_country_name` TEXT, `subDistrict_district_city_country_code` TEXT, `subDistrict_district_city_country_isActive` INTEGER)");
        // City is keyed on id, and every other column may be null, including the province_ and
        // country_ groups. The nullable flags checked for this table in onValidateSchema match
        // this.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `City` (`id` INTEGER NOT NULL, `name` TEXT, `price` REAL, `pointProgram` INTEGER, `estDeliveryDays` TEXT, `province_id` INTEGER, `province_name` TEXT, `province_country_id` INTEGER, `province_country_name` TEXT, `province_country_code` TEXT, `province_country_isActive` INTEGER, `country_id` INTEGER, `country_name` TEXT, `country_code` TEXT, `country_isActive` INTEGER, PRIMARY KEY(`id`))");
        // Country has four columns and all of them are NOT NULL, so a row must carry a name, a
        // code and an isActive value as well as its id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Country` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `code` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Evoucher has a composite key (number, mId), so the same voucher number may appear once
        // for each mId. For example, ('A1','m1') and ('A1','m2') can both be stored, but a second
        // ('A1','m1') conflicts. id is NOT NULL but is not part of the key, and walletId may be
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Evoucher` (`number` TEXT NOT NULL, `cardNumber` TEXT NOT NULL, `mId` TEXT NOT NULL, `brand` TEXT, `name` TEXT, `programName` TEXT, `overview` TEXT, `termCondition` TEXT, `approval_code` TEXT, `image` TEXT, `isExpired` INTEGER NOT NULL, `status` TEXT, `isProgramActive` INTEGER NOT NULL, `isMerchantActive` INTEGER NOT NULL, `evoucherSourceType` TEXT, `extraSales` INTEGER NOT NULL, `subscriptionId` INTEGER, `subscriptionDirectRewardId` INTEGER, `id` INTEGER NOT NULL, `egiftMasterId` INTEGER NOT NULL, `egiftList` TEXT, `expiredDate` TEXT, `isReachLimitDailyUsage` INTEGER NOT NULL, `usedAt` TEXT, `walletId` INTEGER, PRIMARY KEY(`number`, `mId`))");
        // Voucher is keyed on walletId rather than id, so it holds at most one row per wallet. id,
        // index, number, mId and archived are NOT NULL. The amount columns are nullable REALs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Voucher` (`index` INTEGER NOT NULL, `id` INTEGER NOT NULL, `walletId` INTEGER NOT NULL, `number` TEXT NOT NULL, `mId` TEXT NOT NULL, `expiredAt` TEXT, `usedAt` TEXT, `status` TEXT, `name` TEXT, `type` TEXT, `amount` REAL, `imageUrl` TEXT, `maxDiscount` REAL, `minTransaction` REAL, `merchantName` TEXT, `totalEgift` INTEGER, `archived` INTEGER NOT NULL, `egiftList` TEXT, PRIMARY KEY(`walletId`))");
        // Card uses the same keying as Voucher: walletId is the primary key, so a second row with
        // an existing walletId conflicts no matter what its id is. balance is a NOT NULL TEXT
        // column here, unlike Wallet's nullable REAL balance.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Card` (`index` INTEGER NOT NULL, `id` INTEGER NOT NULL, `walletId` INTEGER NOT NULL, `number` TEXT NOT NULL, `archived` INTEGER NOT NULL, `programType` TEXT, `isRegister` INTEGER NOT NULL, `isProgramActive` INTEGER NOT NULL, `isMerchantActive` INTEGER NOT NULL, `expiredAt` TEXT, `status` TEXT, `hasExpiry` INTEGER NOT NULL, `programName` TEXT, `balance` TEXT NOT NULL, `isBalanceHide` INTEGER NOT NULL, `balanceName` TEXT, `cardIcon` TEXT, `image` TEXT, `brand` TEXT, `primaryColor` TEXT, `secondaryColor` TEXT, PRIMARY KEY(`walletId`))");
        // CardDetail is keyed on id and carries many prefixed groups: card_, conditions_,
        // cardSubscription_, referral_, alias_, buyback_, delivery_, foodOrder_ and customField_.
        // Every conditions_ flag and delivery_isActive is NOT NULL, while foodOrder_isActive and
        // customField_isActive may be null, so a row must always supply the former group.
        // balances, ambassador and program are also NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CardDetail` (`id` INTEGER NOT NULL, `walletId` INTEGER NOT NULL, `number` TEXT NOT NULL, `displayNumber` TEXT NOT NULL, `image` TEXT, `expiredAt` TEXT, `iconUrl` TEXT, `balances` TEXT NOT NULL, `loyalty` TEXT, `ambassador` TEXT NOT NULL, `programId` TEXT, `program` TEXT NOT NULL, `subscriptions` TEXT, `merchant` TEXT, `banner` TEXT, `garmeVio` TEXT, `cardAcceptance` TEXT, `missionCycle` TEXT, `leadGeneration` TEXT, `menus` TEXT, `orderHistoryUrl` TEXT, `card_id` INTEGER NOT NULL, `card_no` TEXT, `card_maskedId` TEXT, `card_distributionId` TEXT, `card_group` TEXT, `card_pin` TEXT, `card_hasExpiry` INTEGER, `conditions_isSuspended` INTEGER NOT NULL, `conditions_isChatAllowed` INTEGER NOT NULL, `conditions_isActive` INTEGER NOT NULL, `conditions_isRedeemAllowed` INTEGER NOT NULL, `conditions_isTransactionAllowed` INTEGER NOT NULL, `conditions_isPayAllowed` INTEGER NOT NULL, `conditions_isScanToEarnAllowed` INTEGER NOT NULL, `conditions_isAvalableForOnlineRedemption` INTEGER NOT NULL, `conditions_isPointProgram` INTEGER NOT NULL, `conditions_isStamps` INTEGER NOT NULL, `conditions_requireRegister` INTEGER NOT NULL, `conditions_isShopAllowed` INTEGER NOT NULL, `conditions_isFixedAddress` INTEGER NOT NULL, `conditions_isExtTransactionAllowed` INTEGER NOT NULL, `conditions_allowMixPayment` INTEGER NOT NULL, `conditions_enableChannelIncentive` INTEGER NOT NULL, `conditions_showActivityMission` INTEGER NOT NULL, `cardSubscription_subscriptionNo` TEXT, `cardSubscription_startAt` TEXT, `cardSubscription_endAt` TEXT, `cardSubscription_status` TEXT, `cardSubscription_source` TEXT, `cardSubscription_isDailyReward` INTEGER, `cardSubscription_payment` TEXT, `cardSubscription_subscriptionProgram` TEXT, `cardSubscription_dailyRewards` TEXT, `referral_user_perk_id` INTEGER, `referral_sms` TEXT, `referral_link` TEXT, `referral_card_no` TEXT, `referral_programId` TEXT, `referral_cardProgramId` INTEGER, `referral_expiredDate` TEXT, `referral_referralLink` TEXT, `referral_referralCaption` TEXT, `referral_brand` TEXT, `referral_description` TEXT, `referral_image` TEXT, `referral_surveyQuestion` TEXT, `referral_perkType` TEXT, `referral_programName` TEXT, `referral_rewardName` TEXT, `referral_cardInventoryId` INTEGER, `alias_originalNumber` TEXT, `buyback_buybackAbsorbBy` TEXT, `buyback_chargeRate` REAL, `buyback_feePct` REAL, `buyback_categoryName` TEXT, `delivery_isActive` INTEGER NOT NULL, `delivery_deliveryCode` TEXT, `delivery_deliveryUrl` TEXT, `foodOrder_isActive` INTEGER, `foodOrder_url` TEXT, `customField_isActive` INTEGER, `customField_field` TEXT, `cardName` TEXT, `card_status` TEXT, `conditions_isExpired` INTEGER NOT NULL, `conditions_isBalanceEnabled` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // programId must be unique across CardDetail rows. SQLite treats NULLs as distinct in a
        // unique index, so many rows may leave programId null, while two rows that share a
        // non-null programId conflict.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CardDetail_programId` ON `CardDetail` (`programId`)");
        // number must also be unique, so two detail rows with different ids but the same number
        // conflict on insert even though their primary keys differ.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CardDetail_number` ON `CardDetail` (`number`)");
        // A unique index on id, which is also the primary key. onValidateSchema expects all three
        // indices under these exact names, so the name and column here must stay as they are for
        // validation to pass.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_CardDetail_id` ON `CardDetail` (`id`)");
        // Wallet is keyed on id. number, mId, pageKey, position, egiftQuantity and the text column
        // balance2 are NOT NULL, while balance is a nullable REAL. The flag columns convertReward,
        // hasExpiry, archived and the is-prefixed ones are all NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Wallet` (`id` INTEGER NOT NULL, `balance` REAL, `balanceName` TEXT, `balanceType` TEXT, `brand` TEXT, `convertReward` INTEGER NOT NULL, `expiredDate` TEXT, `groupName` TEXT, `hasExpiry` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `image` TEXT, `isBalance` INTEGER NOT NULL, `isBalanceHide` INTEGER NOT NULL, `isMerchantActive` INTEGER NOT NULL, `isProgramActive` INTEGER NOT NULL, `isRegister` INTEGER NOT NULL, `mId` TEXT NOT NULL, `notes` TEXT, `number` TEXT NOT NULL, `pin` TEXT, `pointRate` REAL, `productType` TEXT, `programId` TEXT, `programName` TEXT, `status` TEXT, `pageKey` INTEGER NOT NULL, `egiftMasterId` INTEGER, `egiftQuantity` INTEGER NOT NULL, `egiftList` TEXT, `cardIcon` TEXT, `position` INTEGER NOT NULL, `balance2` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Notification uses a TEXT id as its key, unlike most tables here. userId, isRead and page
        // are NOT NULL integers, while title, body and the URL columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Notification` (`id` TEXT NOT NULL, `title` TEXT, `body` TEXT, `iconUrl` TEXT, `brand` TEXT, `fallbackUrl` TEXT, `contentUrl` TEXT, `userId` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `updatedAt` TEXT, `createdAt` TEXT, `page` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Perk is keyed on perkId. cardId, referralRewardedCardProgramId, verification, index and
        // the text column level are NOT NULL. All the other columns, including priorityNo and
        // userPerkId, may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Perk` (`perkId` INTEGER NOT NULL, `brand` TEXT, `cardId` INTEGER NOT NULL, `cardNo` TEXT, `expiredDate` TEXT, `gCIUserPerkCreatedAt` TEXT, `image` TEXT, `perkCreatedAt` TEXT, `perkType` TEXT, `priorityNo` INTEGER, `programId` TEXT, `programName` TEXT, `rewardType` TEXT, `surveyType` TEXT, `surveySubject` TEXT, `userPerkId` INTEGER, `referralRewardedCardProgramId` INTEGER NOT NULL, `referralLink` TEXT, `referralCaption` TEXT, `description` TEXT, `surveyQuestion` TEXT, `surveyAnswer` TEXT, `surveyAnswers` TEXT, `rewardDetail` TEXT, `displayType` TEXT, `displayLimitType` TEXT, `verification` INTEGER NOT NULL, `status` TEXT, `reason` TEXT, `index` INTEGER NOT NULL, `categoryId` INTEGER, `level` TEXT NOT NULL, PRIMARY KEY(`perkId`))");
        // Category has a composite key (programId, id), so the same category id can exist once
        // under each program. catalogType and type are NOT NULL text, but they are not part of the
        // key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Category` (`programId` TEXT NOT NULL, `id` INTEGER NOT NULL, `label` TEXT, `name` TEXT, `position` INTEGER NOT NULL, `catalogType` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`programId`, `id`))");
        // Item has a three-part key (programId, id, catalogType). For example, item 5 of program
        // 'p' can be stored once for each catalogType value. mId is nullable and outside the key,
        // and conversionRate is a NOT NULL REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Item` (`mId` TEXT, `programId` TEXT NOT NULL, `id` INTEGER NOT NULL, `catalogType` TEXT NOT NULL, `merchant` TEXT, `name` TEXT, `position` INTEGER NOT NULL, `imageUrls` TEXT NOT NULL, `prefix` TEXT, `variant` TEXT, `type` TEXT, `descriptions` TEXT, `isLimited` INTEGER NOT NULL, `limitQty` INTEGER NOT NULL, `isOutOfStock` INTEGER NOT NULL, `weight` REAL, `isDigital` INTEGER, `shippingMethod` TEXT NOT NULL, `catalogCategoryId` INTEGER NOT NULL, `disableStoreId` TEXT, `catalogId` INTEGER NOT NULL, `integrationProcess` TEXT, `conversionRate` REAL NOT NULL, `gosendVendor` TEXT, `sicepatVendor` TEXT, `category_id` INTEGER NOT NULL, `category_type` TEXT NOT NULL, `category_name` TEXT, `vendor_name` TEXT, PRIMARY KEY(`programId`, `id`, `catalogType`))");
        // ReferralCount keeps one row per (programId, cardProgramId) pair. All four counters are
        // NOT NULL integers, so a row must carry every count, even when it is zero.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReferralCount` (`programId` TEXT NOT NULL, `cardProgramId` INTEGER NOT NULL, `failed` INTEGER NOT NULL, `pending` INTEGER NOT NULL, `purchase` INTEGER NOT NULL, `register` INTEGER NOT NULL, PRIMARY KEY(`programId`, `cardProgramId`))");
        // Store is keyed on id, and sId is a required text column. latitude and longitude are
        // stored as TEXT here, while distance is a REAL; ShippingAddress stores its coordinates as
        // REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Store` (`id` INTEGER NOT NULL, `sId` TEXT NOT NULL, `active` INTEGER, `address` TEXT, `coordinate` TEXT, `distance` REAL, `latitude` TEXT, `location` TEXT, `longitude` TEXT, `brand` TEXT, PRIMARY KEY(`id`))");
        // SearchCardRecent repeats most of Wallet's columns but has no egiftQuantity, cardIcon,
        // position or balance2, so the two tables do not share an identical column set. It is
        // keyed on id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchCardRecent` (`id` INTEGER NOT NULL, `balance` REAL, `balanceName` TEXT, `balanceType` TEXT, `brand` TEXT, `convertReward` INTEGER NOT NULL, `expiredDate` TEXT, `groupName` TEXT, `hasExpiry` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `image` TEXT, `isBalance` INTEGER NOT NULL, `isBalanceHide` INTEGER NOT NULL, `isMerchantActive` INTEGER NOT NULL, `isProgramActive` INTEGER NOT NULL, `isRegister` INTEGER NOT NULL, `mId` TEXT NOT NULL, `notes` TEXT, `number` TEXT NOT NULL, `pin` TEXT, `pointRate` REAL, `productType` TEXT, `programId` TEXT, `programName` TEXT, `status` TEXT, `pageKey` INTEGER NOT NULL, `egiftMasterId` INTEGER, `egiftList` TEXT, PRIMARY KEY(`id`))");
        // CountryCode is keyed on the code text. name and dial_code are also NOT NULL, so a row
        // needs all three values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CountryCode` (`code` TEXT NOT NULL, `name` TEXT NOT NULL, `dial_code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        // The key is all three phone_ columns, so entering the same number again maps to the
        // existing row, and updatedAt is the only column outside the key. updatedAt is an INTEGER
        // here, while several other tables store their timestamps as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PhoneInputHistory` (`updatedAt` INTEGER NOT NULL, `phone_dialCode` INTEGER NOT NULL, `phone_nationalNumber` INTEGER NOT NULL, `phone_countryCode` TEXT NOT NULL, PRIMARY KEY(`phone_dialCode`, `phone_nationalNumber`, `phone_countryCode`))");
        // PlnInputHistory is keyed on the input text itself, so each distinct input has at most
        // one row, together with its INTEGER updatedAt.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlnInputHistory` (`input` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`input`))");
        // ExpiredSubscription has a single column, which is also its key, so whether a number is
        // present is the only thing a row records.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ExpiredSubscription` (`number` TEXT NOT NULL, PRIMARY KEY(`number`))");
        // SearchAddress uses a TEXT id as its key. placeName and address are required, and
        // createdAt is a nullable INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchAddress` (`id` TEXT NOT NULL, `placeName` TEXT NOT NULL, `address` TEXT NOT NULL, `createdAt` INTEGER, PRIMARY KEY(`id`))");
        // OpenedMissionAct keeps one row per (cardNumber, missionId) pair. updatedAt is a required
        // INTEGER outside the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OpenedMissionAct` (`cardNumber` TEXT NOT NULL, `missionId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`cardNumber`, `missionId`))");
        // Room's bookkeeping table is created together with the user tables. It is not dropped by
        // dropAllTables, not registered with the invalidation tracker and not emptied by
        // clearAllTables, so the stored hash survives all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so running creation again
        // overwrites the stored hash instead of adding a second row. The string written is the
        // same literal passed as the first hash to RoomOpenHelper, which is the value that later
        // opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd09c3deb67719f0a108c16e23a362b2f')");
      }

      // Used for destructive migration. It drops the 23 user tables with IF EXISTS, so a partly
      // built file does not make it fail, and leaves room_master_table in place. It then tells
      // every registered callback that the data was discarded. RoomOpenHelper follows this call
      // with createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `OpenMembership`");
        _db.execSQL("DROP TABLE IF EXISTS `SalesHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `ShippingAddress`");
        _db.execSQL("DROP TABLE IF EXISTS `City`");
        _db.execSQL("DROP TABLE IF EXISTS `Country`");
        _db.execSQL("DROP TABLE IF EXISTS `Evoucher`");
        _db.execSQL("DROP TABLE IF EXISTS `Voucher`");
        _db.execSQL("DROP TABLE IF EXISTS `Card`");
        _db.execSQL("DROP TABLE IF EXISTS `CardDetail`");
        _db.execSQL("DROP TABLE IF EXISTS `Wallet`");
        _db.execSQL("DROP TABLE IF EXISTS `Notification`");
        _db.execSQL("DROP TABLE IF EXISTS `Perk`");
        _db.execSQL("DROP TABLE IF EXISTS `Category`");
        _db.execSQL("DROP TABLE IF EXISTS `Item`");
        _db.execSQL("DROP TABLE IF EXISTS `ReferralCount`");
        _db.execSQL("DROP TABLE IF EXISTS `Store`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchCardRecent`");
        _db.execSQL("DROP TABLE IF EXISTS `CountryCode`");
        _db.execSQL("DROP TABLE IF EXISTS `PhoneInputHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `PlnInputHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `ExpiredSubscription`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchAddress`");
        _db.execSQL("DROP TABLE IF EXISTS `OpenedMissionAct`");
        // mCallbacks belongs to the RoomDatabase base class; the null check skips notification
        // when no callback list has been set.
        if (mCallbacks != null) {
          // The list size is read once before the loop, and callbacks are called in list order on
          // the current thread, each receiving the database handle that was just emptied.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards to the callbacks, so they
      // see the finished, empty schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The same null-guarded, in-order loop as in dropAllTables, calling onCreate instead of
        // onDestructiveMigration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished and the identity hash has
      // been checked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle in the base class's mDatabase field before anything else here, so
        // from this point the database object refers to this connection.
        mDatabase = _db;
        // Sets up the invalidation tracker on this connection, so that writes to the tables named
        // in createInvalidationTracker can later be reported to observers. It runs before the open
        // callbacks are notified.
        internalInitInvalidationTracker(_db);
        // Callbacks learn of the open last, after the handle is stored and tracking is set up.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migration statements run. It removes Room's full-text sync triggers from the
      // file. createInvalidationTracker declares no shadow tables, so only such triggers already
      // present in the file would be affected.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Does nothing after a migration. With no shadow tables declared, there are no sync triggers
      // to rebuild.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // RoomOpenHelper calls this after migrations, and when the file has no room_master_table, to
      // confirm that the file matches what the entities expect. For each table in turn it builds
      // the expected TableInfo, reads the actual one from the file, and returns a failed result
      // that holds both descriptions at the first difference. RoomOpenHelper turns a failed result
      // into an exception, which stops the open.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected OpenMembership columns. Each TableInfo.Column takes the name, SQL type,
        // not-null flag, primary-key position (0 for none, otherwise 1-based), default value and
        // origin. The map is sized to the 17 columns.
        final HashMap<String, TableInfo.Column> _columnsOpenMembership = new HashMap<String, TableInfo.Column>(17);
        // id is the only key column, so its position is 1; every other column in this table uses
        // 0.
        _columnsOpenMembership.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("isSubscription", new TableInfo.Column("isSubscription", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("merchantName", new TableInfo.Column("merchantName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("programId", new TableInfo.Column("programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("subscriptionPriceTag", new TableInfo.Column("subscriptionPriceTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("registered", new TableInfo.Column("registered", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The column named index is described like any other required INTEGER. The backticks seen
        // in the CREATE statement are not part of the stored name.
        _columnsOpenMembership.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("customerBenefit", new TableInfo.Column("customerBenefit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenMembership.put("distance", new TableInfo.Column("distance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets record that this table declares no foreign keys and no indices of its own.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpenMembership = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpenMembership = new HashSet<TableInfo.Index>(0);
        // Puts the expected name, columns, foreign keys and indices into one TableInfo for
        // comparison.
        final TableInfo _infoOpenMembership = new TableInfo("OpenMembership", _columnsOpenMembership, _foreignKeysOpenMembership, _indicesOpenMembership);
        final TableInfo _existingOpenMembership = TableInfo.read(_db, "OpenMembership");
        // TableInfo.equals compares the table name, the columns (name, type affinity, not-null
        // flag, key position and default) and the foreign keys, and it also compares the indices
        // when both sides report them.
        if (! _infoOpenMembership.equals(_existingOpenMembership)) {
          // Returns at the first mismatch, so the tables after OpenMembership are not checked in
          // this call. The message names the entity class and prints the expected and found shapes
          // side by side, which shows the column that differs.
          return new RoomOpenHelper.ValidationResult(false, "OpenMembership(com.eldarel.wallet.datasource.db.app.entity.OpenMembership).\n"
                  + " Expected:\n" + _infoOpenMembership + "\n"
                  + " Found:\n" + _existingOpenMembership);
        }
        // SalesHistory: 12 columns keyed on id. The not-null flags mirror the CREATE statement;
        // for example, customer_name is false here and nullable there, while requestStatus is true
        // in both.
        final HashMap<String, TableInfo.Column> _columnsSalesHistory = new HashMap<String, TableInfo.Column>(12);
        _columnsSalesHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("ambassadorProgramId", new TableInfo.Column("ambassadorProgramId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("quantity", new TableInfo.Column("quantity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("amount", new TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("customer_name", new TableInfo.Column("customer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("ambassador_reward", new TableInfo.Column("ambassador_reward", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("price", new TableInfo.Column("price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesHistory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // requestStatus is the only required text column in this table. Making it nullable in one
        // place but not the other would fail validation.
        _columnsSalesHistory.put("requestStatus", new TableInfo.Column("requestStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSalesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSalesHistory = new TableInfo("SalesHistory", _columnsSalesHistory, _foreignKeysSalesHistory, _indicesSalesHistory);
        final TableInfo _existingSalesHistory = TableInfo.read(_db, "SalesHistory");
        if (! _infoSalesHistory.equals(_existingSalesHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "SalesHistory(com.eldarel.wallet.datasource.db.cache.entity.SalesHistory).\n"
                  + " Expected:\n" + _infoSalesHistory + "\n"
                  + " Found:\n" + _existingSalesHistory);
        }
        // ShippingAddress: 84 expected columns. id is recorded as a not-null INTEGER at key
        // position 1. TableInfo does not describe AUTOINCREMENT, so that part of the CREATE
        // statement is not compared.
        final HashMap<String, TableInfo.Column> _columnsShippingAddress = new HashMap<String, TableInfo.Column>(84);
        _columnsShippingAddress.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("addressType", new TableInfo.Column("addressType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // cityId is the only required column besides id. The plain provinceId and countryId sit
        // next to the prefixed groups and are nullable, like everything else in this table.
        _columnsShippingAddress.put("cityId", new TableInfo.Column("cityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("areaId", new TableInfo.Column("areaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("suburbId", new TableInfo.Column("suburbId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("provinceId", new TableInfo.Column("provinceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("countryId", new TableInfo.Column("countryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("defaultAddress", new TableInfo.Column("defaultAddress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("recipientName", new TableInfo.Column("recipientName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("zipcode", new TableInfo.Column("zipcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From here the prefixed groups begin: country_, province_, city_, district_ and
        // subDistrict_. All of them are described as nullable, matching the CREATE statement.
        _columnsShippingAddress.put("country_id", new TableInfo.Column("country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("country_name", new TableInfo.Column("country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("country_isActive", new TableInfo.Column("country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("province_id", new TableInfo.Column("province_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("province_name", new TableInfo.Column("province_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("province_country_id", new TableInfo.Column("province_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("province_country_name", new TableInfo.Column("province_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("province_country_code", new TableInfo.Column("province_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("province_country_isActive", new TableInfo.Column("province_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_id", new TableInfo.Column("city_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_price", new TableInfo.Column("city_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_pointProgram", new TableInfo.Column("city_pointProgram", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_estDeliveryDays", new TableInfo.Column("city_estDeliveryDays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_province_id", new TableInfo.Column("city_province_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_province_name", new TableInfo.Column("city_province_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_province_country_id", new TableInfo.Column("city_province_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_province_country_name", new TableInfo.Column("city_province_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_province_country_code", new TableInfo.Column("city_province_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_province_country_isActive", new TableInfo.Column("city_province_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_country_id", new TableInfo.Column("city_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_country_name", new TableInfo.Column("city_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_country_code", new TableInfo.Column("city_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("city_country_isActive", new TableInfo.Column("city_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_id", new TableInfo.Column("district_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_name", new TableInfo.Column("district_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_isActive", new TableInfo.Column("district_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_id", new TableInfo.Column("district_city_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_name", new TableInfo.Column("district_city_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_price", new TableInfo.Column("district_city_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_pointProgram", new TableInfo.Column("district_city_pointProgram", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_estDeliveryDays", new TableInfo.Column("district_city_estDeliveryDays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_province_id", new TableInfo.Column("district_city_province_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_province_name", new TableInfo.Column("district_city_province_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_province_country_id", new TableInfo.Column("district_city_province_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_province_country_name", new TableInfo.Column("district_city_province_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_province_country_code", new TableInfo.Column("district_city_province_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_province_country_isActive", new TableInfo.Column("district_city_province_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_country_id", new TableInfo.Column("district_city_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_country_name", new TableInfo.Column("district_city_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_country_code", new TableInfo.Column("district_city_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("district_city_country_isActive", new TableInfo.Column("district_city_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // subDistrict_ is the deepest group. Its names chain district, city, province and country,
        // and postCode appears only at this level.
        _columnsShippingAddress.put("subDistrict_id", new TableInfo.Column("subDistrict_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_name", new TableInfo.Column("subDistrict_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_isActive", new TableInfo.Column("subDistrict_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_postCode", new TableInfo.Column("subDistrict_postCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_id", new TableInfo.Column("subDistrict_district_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_name", new TableInfo.Column("subDistrict_district_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_isActive", new TableInfo.Column("subDistrict_district_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_id", new TableInfo.Column("subDistrict_district_city_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_name", new TableInfo.Column("subDistrict_district_city_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_price", new TableInfo.Column("subDistrict_district_city_price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_pointProgram", new TableInfo.Column("subDistrict_district_city_pointProgram", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_estDeliveryDays", new TableInfo.Column("subDistrict_district_city_estDeliveryDays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_province_id", new TableInfo.Column("subDistrict_district_city_province_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_province_name", new TableInfo.Column("subDistrict_district_city_province_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_province_country_id", new TableInfo.Column("subDistrict_district_city_province_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_province_country_name", new TableInfo.Column("subDistrict_district_city_province_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_province_country_code", new TableInfo.Column("subDistrict_district_city_province_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_province_country_isActive", new TableInfo.Column("subDistrict_district_city_province_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_country_id", new TableInfo.Column("subDistrict_district_city_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_country_name", new TableInfo.Column("subDistrict_district_city_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_country_code", new TableInfo.Column("subDistrict_district_city_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShippingAddress.put("subDistrict_district_city_country_isActive", new TableInfo.Column("subDistrict_district_city_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShippingAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShippingAddress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShippingAddress = new TableInfo("ShippingAddress", _columnsShippingAddress, _foreignKeysShippingAddress, _indicesShippingAddress);
        final TableInfo _existingShippingAddress = TableInfo.read(_db, "ShippingAddress");
        if (! _infoShippingAddress.equals(_existingShippingAddress)) {
          return new RoomOpenHelper.ValidationResult(false, "ShippingAddress(com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress).\n"
                  + " Expected:\n" + _infoShippingAddress + "\n"
                  + " Found:\n" + _existingShippingAddress);
        }
        // City: 15 columns. Only id is required; it is at key position 1, and every other flag is
        // false.
        final HashMap<String, TableInfo.Column> _columnsCity = new HashMap<String, TableInfo.Column>(15);
        _columnsCity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("price", new TableInfo.Column("price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("pointProgram", new TableInfo.Column("pointProgram", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("estDeliveryDays", new TableInfo.Column("estDeliveryDays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("province_id", new TableInfo.Column("province_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("province_name", new TableInfo.Column("province_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("province_country_id", new TableInfo.Column("province_country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("province_country_name", new TableInfo.Column("province_country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("province_country_code", new TableInfo.Column("province_country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("province_country_isActive", new TableInfo.Column("province_country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("country_id", new TableInfo.Column("country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("country_name", new TableInfo.Column("country_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCity.put("country_isActive", new TableInfo.Column("country_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCity = new TableInfo("City", _columnsCity, _foreignKeysCity, _indicesCity);
        final TableInfo _existingCity = TableInfo.read(_db, "City");
        if (! _infoCity.equals(_existingCity)) {
          return new RoomOpenHelper.ValidationResult(false, "City(com.eldarel.wallet.datasource.db.cache.entity.City).\n"
                  + " Expected:\n" + _infoCity + "\n"
                  + " Found:\n" + _existingCity);
        }
        // Country: 4 columns, all required. id is the only key column.
        final HashMap<String, TableInfo.Column> _columnsCountry = new HashMap<String, TableInfo.Column>(4);
        _columnsCountry.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountry.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountry = new TableInfo("Country", _columnsCountry, _foreignKeysCountry, _indicesCountry);
        final TableInfo _existingCountry = TableInfo.read(_db, "Country");
        if (! _infoCountry.equals(_existingCountry)) {
          return new RoomOpenHelper.ValidationResult(false, "Country(com.eldarel.wallet.datasource.db.cache.entity.Country).\n"
                  + " Expected:\n" + _infoCountry + "\n"
                  + " Found:\n" + _existingCountry);
        }
        // Evoucher: 25 columns with a two-part key.
        final HashMap<String, TableInfo.Column> _columnsEvoucher = new HashMap<String, TableInfo.Column>(25);
        // number has key position 1 and mId, two entries later, has position 2. The positions
        // follow the order in PRIMARY KEY(number, mId), not the order of the columns, so swapping
        // them would fail against the created table.
        _columnsEvoucher.put("number", new TableInfo.Column("number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("cardNumber", new TableInfo.Column("cardNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("mId", new TableInfo.Column("mId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("overview", new TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("termCondition", new TableInfo.Column("termCondition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("approval_code", new TableInfo.Column("approval_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("isExpired", new TableInfo.Column("isExpired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("isProgramActive", new TableInfo.Column("isProgramActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("isMerchantActive", new TableInfo.Column("isMerchantActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("evoucherSourceType", new TableInfo.Column("evoucherSourceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("extraSales", new TableInfo.Column("extraSales", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("subscriptionId", new TableInfo.Column("subscriptionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("subscriptionDirectRewardId", new TableInfo.Column("subscriptionDirectRewardId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is required but has position 0 here, because it is not part of this table's key.
        _columnsEvoucher.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("egiftMasterId", new TableInfo.Column("egiftMasterId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("egiftList", new TableInfo.Column("egiftList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("expiredDate", new TableInfo.Column("expiredDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("isReachLimitDailyUsage", new TableInfo.Column("isReachLimitDailyUsage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("usedAt", new TableInfo.Column("usedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvoucher.put("walletId", new TableInfo.Column("walletId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvoucher = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvoucher = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvoucher = new TableInfo("Evoucher", _columnsEvoucher, _foreignKeysEvoucher, _indicesEvoucher);
        final TableInfo _existingEvoucher = TableInfo.read(_db, "Evoucher");
        if (! _infoEvoucher.equals(_existingEvoucher)) {
          return new RoomOpenHelper.ValidationResult(false, "Evoucher(com.eldarel.wallet.datasource.db.cache.entity.Evoucher).\n"
                  + " Expected:\n" + _infoEvoucher + "\n"
                  + " Found:\n" + _existingEvoucher);
        }
        // Voucher: 18 columns keyed on walletId.
        final HashMap<String, TableInfo.Column> _columnsVoucher = new HashMap<String, TableInfo.Column>(18);
        _columnsVoucher.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // walletId has key position 1 while id has 0, matching PRIMARY KEY(walletId). The same
        // layout is expected for Card below.
        _columnsVoucher.put("walletId", new TableInfo.Column("walletId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("mId", new TableInfo.Column("mId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("expiredAt", new TableInfo.Column("expiredAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("usedAt", new TableInfo.Column("usedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("amount", new TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("maxDiscount", new TableInfo.Column("maxDiscount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("minTransaction", new TableInfo.Column("minTransaction", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("merchantName", new TableInfo.Column("merchantName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("totalEgift", new TableInfo.Column("totalEgift", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoucher.put("egiftList", new TableInfo.Column("egiftList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoucher = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoucher = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoucher = new TableInfo("Voucher", _columnsVoucher, _foreignKeysVoucher, _indicesVoucher);
        final TableInfo _existingVoucher = TableInfo.read(_db, "Voucher");
        if (! _infoVoucher.equals(_existingVoucher)) {
          return new RoomOpenHelper.ValidationResult(false, "Voucher(com.eldarel.wallet.datasource.db.cache.entity.wallet.Voucher).\n"
                  + " Expected:\n" + _infoVoucher + "\n"
                  + " Found:\n" + _existingVoucher);
        }
        // Card: 21 columns keyed on walletId, in the same layout as Voucher.
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(21);
        _columnsCard.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("walletId", new TableInfo.Column("walletId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("programType", new TableInfo.Column("programType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("isRegister", new TableInfo.Column("isRegister", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("isProgramActive", new TableInfo.Column("isProgramActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("isMerchantActive", new TableInfo.Column("isMerchantActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("expiredAt", new TableInfo.Column("expiredAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("hasExpiry", new TableInfo.Column("hasExpiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // balance is recorded as a required TEXT column. Wallet's column with the same name is a
        // nullable REAL, so the two must not be copied into each other's descriptions.
        _columnsCard.put("balance", new TableInfo.Column("balance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("isBalanceHide", new TableInfo.Column("isBalanceHide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("balanceName", new TableInfo.Column("balanceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cardIcon", new TableInfo.Column("cardIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("primaryColor", new TableInfo.Column("primaryColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("secondaryColor", new TableInfo.Column("secondaryColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCard = new TableInfo("Card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "Card");
        if (! _infoCard.equals(_existingCard)) {
          return new RoomOpenHelper.ValidationResult(false, "Card(com.eldarel.wallet.datasource.db.cache.entity.wallet.Card).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // CardDetail: 87 columns and three unique indices, which makes it the widest check in this
        // method.
        final HashMap<String, TableInfo.Column> _columnsCardDetail = new HashMap<String, TableInfo.Column>(87);
        _columnsCardDetail.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("walletId", new TableInfo.Column("walletId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("displayNumber", new TableInfo.Column("displayNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("expiredAt", new TableInfo.Column("expiredAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("balances", new TableInfo.Column("balances", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("loyalty", new TableInfo.Column("loyalty", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("ambassador", new TableInfo.Column("ambassador", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("programId", new TableInfo.Column("programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // program, like balances and ambassador above, is a required TEXT column. loyalty and
        // programId between them are nullable.
        _columnsCardDetail.put("program", new TableInfo.Column("program", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("subscriptions", new TableInfo.Column("subscriptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("banner", new TableInfo.Column("banner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("garmeVio", new TableInfo.Column("garmeVio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardAcceptance", new TableInfo.Column("cardAcceptance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("missionCycle", new TableInfo.Column("missionCycle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("leadGeneration", new TableInfo.Column("leadGeneration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("menus", new TableInfo.Column("menus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("orderHistoryUrl", new TableInfo.Column("orderHistoryUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // card_id is the only required column in the card_ group; card_hasExpiry is a nullable
        // INTEGER.
        _columnsCardDetail.put("card_id", new TableInfo.Column("card_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_no", new TableInfo.Column("card_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_maskedId", new TableInfo.Column("card_maskedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_distributionId", new TableInfo.Column("card_distributionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_group", new TableInfo.Column("card_group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_pin", new TableInfo.Column("card_pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_hasExpiry", new TableInfo.Column("card_hasExpiry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Every conditions_ flag from here to conditions_showActivityMission is required, as are
        // conditions_isExpired and conditions_isBalanceEnabled at the end of the list.
        _columnsCardDetail.put("conditions_isSuspended", new TableInfo.Column("conditions_isSuspended", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isChatAllowed", new TableInfo.Column("conditions_isChatAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isActive", new TableInfo.Column("conditions_isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isRedeemAllowed", new TableInfo.Column("conditions_isRedeemAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isTransactionAllowed", new TableInfo.Column("conditions_isTransactionAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isPayAllowed", new TableInfo.Column("conditions_isPayAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isScanToEarnAllowed", new TableInfo.Column("conditions_isScanToEarnAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isAvalableForOnlineRedemption", new TableInfo.Column("conditions_isAvalableForOnlineRedemption", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isPointProgram", new TableInfo.Column("conditions_isPointProgram", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isStamps", new TableInfo.Column("conditions_isStamps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_requireRegister", new TableInfo.Column("conditions_requireRegister", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isShopAllowed", new TableInfo.Column("conditions_isShopAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isFixedAddress", new TableInfo.Column("conditions_isFixedAddress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isExtTransactionAllowed", new TableInfo.Column("conditions_isExtTransactionAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_allowMixPayment", new TableInfo.Column("conditions_allowMixPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_enableChannelIncentive", new TableInfo.Column("conditions_enableChannelIncentive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_showActivityMission", new TableInfo.Column("conditions_showActivityMission", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_subscriptionNo", new TableInfo.Column("cardSubscription_subscriptionNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_startAt", new TableInfo.Column("cardSubscription_startAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_endAt", new TableInfo.Column("cardSubscription_endAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_status", new TableInfo.Column("cardSubscription_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_source", new TableInfo.Column("cardSubscription_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_isDailyReward", new TableInfo.Column("cardSubscription_isDailyReward", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_payment", new TableInfo.Column("cardSubscription_payment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_subscriptionProgram", new TableInfo.Column("cardSubscription_subscriptionProgram", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardSubscription_dailyRewards", new TableInfo.Column("cardSubscription_dailyRewards", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_user_perk_id", new TableInfo.Column("referral_user_perk_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_sms", new TableInfo.Column("referral_sms", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_link", new TableInfo.Column("referral_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_card_no", new TableInfo.Column("referral_card_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_programId", new TableInfo.Column("referral_programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_cardProgramId", new TableInfo.Column("referral_cardProgramId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_expiredDate", new TableInfo.Column("referral_expiredDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_referralLink", new TableInfo.Column("referral_referralLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_referralCaption", new TableInfo.Column("referral_referralCaption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_brand", new TableInfo.Column("referral_brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_description", new TableInfo.Column("referral_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_image", new TableInfo.Column("referral_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_surveyQuestion", new TableInfo.Column("referral_surveyQuestion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_perkType", new TableInfo.Column("referral_perkType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_programName", new TableInfo.Column("referral_programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_rewardName", new TableInfo.Column("referral_rewardName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("referral_cardInventoryId", new TableInfo.Column("referral_cardInventoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("alias_originalNumber", new TableInfo.Column("alias_originalNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("buyback_buybackAbsorbBy", new TableInfo.Column("buyback_buybackAbsorbBy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("buyback_chargeRate", new TableInfo.Column("buyback_chargeRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("buyback_feePct", new TableInfo.Column("buyback_feePct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("buyback_categoryName", new TableInfo.Column("buyback_categoryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // delivery_isActive is required, while foodOrder_isActive and customField_isActive below
        // are nullable, matching the CREATE statement.
        _columnsCardDetail.put("delivery_isActive", new TableInfo.Column("delivery_isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("delivery_deliveryCode", new TableInfo.Column("delivery_deliveryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("delivery_deliveryUrl", new TableInfo.Column("delivery_deliveryUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("foodOrder_isActive", new TableInfo.Column("foodOrder_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("foodOrder_url", new TableInfo.Column("foodOrder_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("customField_isActive", new TableInfo.Column("customField_isActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("customField_field", new TableInfo.Column("customField_field", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("cardName", new TableInfo.Column("cardName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("card_status", new TableInfo.Column("card_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isExpired", new TableInfo.Column("conditions_isExpired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDetail.put("conditions_isBalanceEnabled", new TableInfo.Column("conditions_isBalanceEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardDetail = new HashSet<TableInfo.ForeignKey>(0);
        // Three unique indices are expected, each over one column. Their names must equal those
        // used in the CREATE UNIQUE INDEX statements for the sets to compare equal.
        final HashSet<TableInfo.Index> _indicesCardDetail = new HashSet<TableInfo.Index>(3);
        // The second argument, true, marks the index as unique; a non-unique index with the same
        // name and column would not match.
        _indicesCardDetail.add(new TableInfo.Index("index_CardDetail_programId", true, Arrays.asList("programId")));
        _indicesCardDetail.add(new TableInfo.Index("index_CardDetail_number", true, Arrays.asList("number")));
        _indicesCardDetail.add(new TableInfo.Index("index_CardDetail_id", true, Arrays.asList("id")));
        final TableInfo _infoCardDetail = new TableInfo("CardDetail", _columnsCardDetail, _foreignKeysCardDetail, _indicesCardDetail);
        final TableInfo _existingCardDetail = TableInfo.read(_db, "CardDetail");
        if (! _infoCardDetail.equals(_existingCardDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "CardDetail(com.eldarel.wallet.datasource.db.cache.entity.CardDetail).\n"
                  + " Expected:\n" + _infoCardDetail + "\n"
                  + " Found:\n" + _existingCardDetail);
        }
        // Wallet: 32 columns keyed on id.
        final HashMap<String, TableInfo.Column> _columnsWallet = new HashMap<String, TableInfo.Column>(32);
        _columnsWallet.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("balance", new TableInfo.Column("balance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("balanceName", new TableInfo.Column("balanceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("balanceType", new TableInfo.Column("balanceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("convertReward", new TableInfo.Column("convertReward", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("expiredDate", new TableInfo.Column("expiredDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("hasExpiry", new TableInfo.Column("hasExpiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("isBalance", new TableInfo.Column("isBalance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("isBalanceHide", new TableInfo.Column("isBalanceHide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("isMerchantActive", new TableInfo.Column("isMerchantActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("isProgramActive", new TableInfo.Column("isProgramActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("isRegister", new TableInfo.Column("isRegister", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("mId", new TableInfo.Column("mId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("pointRate", new TableInfo.Column("pointRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("productType", new TableInfo.Column("productType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("programId", new TableInfo.Column("programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // pageKey and position are required integers. egiftMasterId between them is nullable,
        // while egiftQuantity is required.
        _columnsWallet.put("pageKey", new TableInfo.Column("pageKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("egiftMasterId", new TableInfo.Column("egiftMasterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("egiftQuantity", new TableInfo.Column("egiftQuantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("egiftList", new TableInfo.Column("egiftList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("cardIcon", new TableInfo.Column("cardIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWallet.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // balance2 is a required TEXT column stored next to the nullable REAL balance.
        _columnsWallet.put("balance2", new TableInfo.Column("balance2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWallet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWallet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWallet = new TableInfo("Wallet", _columnsWallet, _foreignKeysWallet, _indicesWallet);
        final TableInfo _existingWallet = TableInfo.read(_db, "Wallet");
        if (! _infoWallet.equals(_existingWallet)) {
          return new RoomOpenHelper.ValidationResult(false, "Wallet(com.eldarel.wallet.datasource.db.cache.entity.Wallet).\n"
                  + " Expected:\n" + _infoWallet + "\n"
                  + " Found:\n" + _existingWallet);
        }
        // Notification: 12 columns keyed on a TEXT id.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(12);
        // The key column's type is TEXT. A file whose id column had INTEGER affinity would not
        // match.
        _columnsNotification.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("fallbackUrl", new TableInfo.Column("fallbackUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("contentUrl", new TableInfo.Column("contentUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // page is a required integer, like userId and isRead.
        _columnsNotification.put("page", new TableInfo.Column("page", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("Notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(_db, "Notification");
        if (! _infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "Notification(com.eldarel.wallet.datasource.db.cache.entity.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Perk: 32 columns keyed on perkId.
        final HashMap<String, TableInfo.Column> _columnsPerk = new HashMap<String, TableInfo.Column>(32);
        _columnsPerk.put("perkId", new TableInfo.Column("perkId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("cardId", new TableInfo.Column("cardId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("cardNo", new TableInfo.Column("cardNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("expiredDate", new TableInfo.Column("expiredDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("gCIUserPerkCreatedAt", new TableInfo.Column("gCIUserPerkCreatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("perkCreatedAt", new TableInfo.Column("perkCreatedAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("perkType", new TableInfo.Column("perkType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("priorityNo", new TableInfo.Column("priorityNo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("programId", new TableInfo.Column("programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("rewardType", new TableInfo.Column("rewardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("surveyType", new TableInfo.Column("surveyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("surveySubject", new TableInfo.Column("surveySubject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("userPerkId", new TableInfo.Column("userPerkId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("referralRewardedCardProgramId", new TableInfo.Column("referralRewardedCardProgramId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("referralLink", new TableInfo.Column("referralLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("referralCaption", new TableInfo.Column("referralCaption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("surveyQuestion", new TableInfo.Column("surveyQuestion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("surveyAnswer", new TableInfo.Column("surveyAnswer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("surveyAnswers", new TableInfo.Column("surveyAnswers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("rewardDetail", new TableInfo.Column("rewardDetail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("displayType", new TableInfo.Column("displayType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("displayLimitType", new TableInfo.Column("displayLimitType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("verification", new TableInfo.Column("verification", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // index is required here, as in OpenMembership; categoryId just below is nullable.
        _columnsPerk.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerk.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // level is the last column and a required TEXT, so a row without it fails the NOT NULL
        // constraint.
        _columnsPerk.put("level", new TableInfo.Column("level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerk = new TableInfo("Perk", _columnsPerk, _foreignKeysPerk, _indicesPerk);
        final TableInfo _existingPerk = TableInfo.read(_db, "Perk");
        if (! _infoPerk.equals(_existingPerk)) {
          return new RoomOpenHelper.ValidationResult(false, "Perk(com.eldarel.wallet.datasource.db.cache.entity.Perk).\n"
                  + " Expected:\n" + _infoPerk + "\n"
                  + " Found:\n" + _existingPerk);
        }
        // Category: 7 columns with a two-part key.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(7);
        // programId has position 1 and id has position 2, in the order of PRIMARY KEY(programId,
        // id).
        _columnsCategory.put("programId", new TableInfo.Column("programId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("catalogType", new TableInfo.Column("catalogType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "Category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "Category(com.eldarel.wallet.datasource.db.cache.entity.Category).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Item: 29 columns with a three-part key.
        final HashMap<String, TableInfo.Column> _columnsItem = new HashMap<String, TableInfo.Column>(29);
        // mId comes first in the column list but has key position 0; programId, id and catalogType
        // carry positions 1, 2 and 3.
        _columnsItem.put("mId", new TableInfo.Column("mId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("programId", new TableInfo.Column("programId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("id", new TableInfo.Column("id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("catalogType", new TableInfo.Column("catalogType", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("imageUrls", new TableInfo.Column("imageUrls", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("prefix", new TableInfo.Column("prefix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("variant", new TableInfo.Column("variant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("descriptions", new TableInfo.Column("descriptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("isLimited", new TableInfo.Column("isLimited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("limitQty", new TableInfo.Column("limitQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("isOutOfStock", new TableInfo.Column("isOutOfStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("weight", new TableInfo.Column("weight", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("isDigital", new TableInfo.Column("isDigital", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("shippingMethod", new TableInfo.Column("shippingMethod", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("catalogCategoryId", new TableInfo.Column("catalogCategoryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("disableStoreId", new TableInfo.Column("disableStoreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("catalogId", new TableInfo.Column("catalogId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("integrationProcess", new TableInfo.Column("integrationProcess", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // conversionRate is a required REAL, unlike the nullable weight above.
        _columnsItem.put("conversionRate", new TableInfo.Column("conversionRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("gosendVendor", new TableInfo.Column("gosendVendor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("sicepatVendor", new TableInfo.Column("sicepatVendor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("category_type", new TableInfo.Column("category_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("vendor_name", new TableInfo.Column("vendor_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItem = new TableInfo("Item", _columnsItem, _foreignKeysItem, _indicesItem);
        final TableInfo _existingItem = TableInfo.read(_db, "Item");
        if (! _infoItem.equals(_existingItem)) {
          return new RoomOpenHelper.ValidationResult(false, "Item(com.eldarel.wallet.datasource.db.cache.entity.Item).\n"
                  + " Expected:\n" + _infoItem + "\n"
                  + " Found:\n" + _existingItem);
        }
        // ReferralCount: 6 columns. programId and cardProgramId carry key positions 1 and 2, and
        // all four counters are required.
        final HashMap<String, TableInfo.Column> _columnsReferralCount = new HashMap<String, TableInfo.Column>(6);
        _columnsReferralCount.put("programId", new TableInfo.Column("programId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCount.put("cardProgramId", new TableInfo.Column("cardProgramId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCount.put("failed", new TableInfo.Column("failed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCount.put("pending", new TableInfo.Column("pending", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCount.put("purchase", new TableInfo.Column("purchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferralCount.put("register", new TableInfo.Column("register", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReferralCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReferralCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReferralCount = new TableInfo("ReferralCount", _columnsReferralCount, _foreignKeysReferralCount, _indicesReferralCount);
        final TableInfo _existingReferralCount = TableInfo.read(_db, "ReferralCount");
        if (! _infoReferralCount.equals(_existingReferralCount)) {
          return new RoomOpenHelper.ValidationResult(false, "ReferralCount(com.eldarel.wallet.datasource.db.cache.entity.ReferralCount).\n"
                  + " Expected:\n" + _infoReferralCount + "\n"
                  + " Found:\n" + _existingReferralCount);
        }
        // Store: 10 columns keyed on id.
        final HashMap<String, TableInfo.Column> _columnsStore = new HashMap<String, TableInfo.Column>(10);
        _columnsStore.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // sId is the only required column apart from the key.
        _columnsStore.put("sId", new TableInfo.Column("sId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("active", new TableInfo.Column("active", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("coordinate", new TableInfo.Column("coordinate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("distance", new TableInfo.Column("distance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStore.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStore = new TableInfo("Store", _columnsStore, _foreignKeysStore, _indicesStore);
        final TableInfo _existingStore = TableInfo.read(_db, "Store");
        if (! _infoStore.equals(_existingStore)) {
          return new RoomOpenHelper.ValidationResult(false, "Store(com.eldarel.wallet.datasource.db.cache.entity.Store).\n"
                  + " Expected:\n" + _infoStore + "\n"
                  + " Found:\n" + _existingStore);
        }
        // SearchCardRecent: 28 columns keyed on id.
        final HashMap<String, TableInfo.Column> _columnsSearchCardRecent = new HashMap<String, TableInfo.Column>(28);
        _columnsSearchCardRecent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("balance", new TableInfo.Column("balance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("balanceName", new TableInfo.Column("balanceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("balanceType", new TableInfo.Column("balanceType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("convertReward", new TableInfo.Column("convertReward", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("expiredDate", new TableInfo.Column("expiredDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("hasExpiry", new TableInfo.Column("hasExpiry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("isBalance", new TableInfo.Column("isBalance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("isBalanceHide", new TableInfo.Column("isBalanceHide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("isMerchantActive", new TableInfo.Column("isMerchantActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("isProgramActive", new TableInfo.Column("isProgramActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("isRegister", new TableInfo.Column("isRegister", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("mId", new TableInfo.Column("mId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("number", new TableInfo.Column("number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("pointRate", new TableInfo.Column("pointRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("productType", new TableInfo.Column("productType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("programId", new TableInfo.Column("programId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("programName", new TableInfo.Column("programName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // pageKey is required here as in Wallet. This table has no egiftQuantity, cardIcon,
        // position or balance2 entries.
        _columnsSearchCardRecent.put("pageKey", new TableInfo.Column("pageKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("egiftMasterId", new TableInfo.Column("egiftMasterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchCardRecent.put("egiftList", new TableInfo.Column("egiftList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchCardRecent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchCardRecent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchCardRecent = new TableInfo("SearchCardRecent", _columnsSearchCardRecent, _foreignKeysSearchCardRecent, _indicesSearchCardRecent);
        final TableInfo _existingSearchCardRecent = TableInfo.read(_db, "SearchCardRecent");
        if (! _infoSearchCardRecent.equals(_existingSearchCardRecent)) {
          return new RoomOpenHelper.ValidationResult(false, "SearchCardRecent(com.eldarel.wallet.datasource.db.cache.entity.SearchCardRecent).\n"
                  + " Expected:\n" + _infoSearchCardRecent + "\n"
                  + " Found:\n" + _existingSearchCardRecent);
        }
        // CountryCode: 3 required columns keyed on code.
        final HashMap<String, TableInfo.Column> _columnsCountryCode = new HashMap<String, TableInfo.Column>(3);
        _columnsCountryCode.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCode.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountryCode.put("dial_code", new TableInfo.Column("dial_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountryCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountryCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountryCode = new TableInfo("CountryCode", _columnsCountryCode, _foreignKeysCountryCode, _indicesCountryCode);
        final TableInfo _existingCountryCode = TableInfo.read(_db, "CountryCode");
        if (! _infoCountryCode.equals(_existingCountryCode)) {
          return new RoomOpenHelper.ValidationResult(false, "CountryCode(com.eldarel.wallet.datasource.db.cache.entity.CountryCode).\n"
                  + " Expected:\n" + _infoCountryCode + "\n"
                  + " Found:\n" + _existingCountryCode);
        }
        // PhoneInputHistory: 4 columns with a three-part key.
        final HashMap<String, TableInfo.Column> _columnsPhoneInputHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsPhoneInputHistory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // updatedAt was listed first with position 0. The three phone_ columns carry positions 1
        // to 3 in the order of PRIMARY KEY(phone_dialCode, phone_nationalNumber,
        // phone_countryCode).
        _columnsPhoneInputHistory.put("phone_dialCode", new TableInfo.Column("phone_dialCode", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneInputHistory.put("phone_nationalNumber", new TableInfo.Column("phone_nationalNumber", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoneInputHistory.put("phone_countryCode", new TableInfo.Column("phone_countryCode", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoneInputHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoneInputHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhoneInputHistory = new TableInfo("PhoneInputHistory", _columnsPhoneInputHistory, _foreignKeysPhoneInputHistory, _indicesPhoneInputHistory);
        final TableInfo _existingPhoneInputHistory = TableInfo.read(_db, "PhoneInputHistory");
        if (! _infoPhoneInputHistory.equals(_existingPhoneInputHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "PhoneInputHistory(com.eldarel.wallet.datasource.db.cache.entity.PhoneInputHistory).\n"
                  + " Expected:\n" + _infoPhoneInputHistory + "\n"
                  + " Found:\n" + _existingPhoneInputHistory);
        }
        // PlnInputHistory: 2 columns keyed on input.
        final HashMap<String, TableInfo.Column> _columnsPlnInputHistory = new HashMap<String, TableInfo.Column>(2);
        // input is the key at position 1, and updatedAt is a required INTEGER outside the key.
        _columnsPlnInputHistory.put("input", new TableInfo.Column("input", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlnInputHistory.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlnInputHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlnInputHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlnInputHistory = new TableInfo("PlnInputHistory", _columnsPlnInputHistory, _foreignKeysPlnInputHistory, _indicesPlnInputHistory);
        final TableInfo _existingPlnInputHistory = TableInfo.read(_db, "PlnInputHistory");
        if (! _infoPlnInputHistory.equals(_existingPlnInputHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "PlnInputHistory(com.eldarel.wallet.datasource.db.cache.entity.PlnInputHistory).\n"
                  + " Expected:\n" + _infoPlnInputHistory + "\n"
                  + " Found:\n" + _existingPlnInputHistory);
        }
        // ExpiredSubscription: one column, which is both required and the whole key.
        final HashMap<String, TableInfo.Column> _columnsExpiredSubscription = new HashMap<String, TableInfo.Column>(1);
        _columnsExpiredSubscription.put("number", new TableInfo.Column("number", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpiredSubscription = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpiredSubscription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpiredSubscription = new TableInfo("ExpiredSubscription", _columnsExpiredSubscription, _foreignKeysExpiredSubscription, _indicesExpiredSubscription);
        final TableInfo _existingExpiredSubscription = TableInfo.read(_db, "ExpiredSubscription");
        if (! _infoExpiredSubscription.equals(_existingExpiredSubscription)) {
          return new RoomOpenHelper.ValidationResult(false, "ExpiredSubscription(com.eldarel.wallet.datasource.db.cache.entity.ExpiredSubscription).\n"
                  + " Expected:\n" + _infoExpiredSubscription + "\n"
                  + " Found:\n" + _existingExpiredSubscription);
        }
        // SearchAddress: 4 columns keyed on a TEXT id.
        final HashMap<String, TableInfo.Column> _columnsSearchAddress = new HashMap<String, TableInfo.Column>(4);
        _columnsSearchAddress.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchAddress.put("placeName", new TableInfo.Column("placeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchAddress.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // createdAt is the only nullable column in this table.
        _columnsSearchAddress.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchAddress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchAddress = new TableInfo("SearchAddress", _columnsSearchAddress, _foreignKeysSearchAddress, _indicesSearchAddress);
        final TableInfo _existingSearchAddress = TableInfo.read(_db, "SearchAddress");
        if (! _infoSearchAddress.equals(_existingSearchAddress)) {
          return new RoomOpenHelper.ValidationResult(false, "SearchAddress(com.eldarel.wallet.datasource.db.cache.entity.SearchAddress).\n"
                  + " Expected:\n" + _infoSearchAddress + "\n"
                  + " Found:\n" + _existingSearchAddress);
        }
        // OpenedMissionAct: 3 columns. cardNumber and missionId carry key positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsOpenedMissionAct = new HashMap<String, TableInfo.Column>(3);
        _columnsOpenedMissionAct.put("cardNumber", new TableInfo.Column("cardNumber", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenedMissionAct.put("missionId", new TableInfo.Column("missionId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenedMissionAct.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpenedMissionAct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpenedMissionAct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOpenedMissionAct = new TableInfo("OpenedMissionAct", _columnsOpenedMissionAct, _foreignKeysOpenedMissionAct, _indicesOpenedMissionAct);
        final TableInfo _existingOpenedMissionAct = TableInfo.read(_db, "OpenedMissionAct");
        if (! _infoOpenedMissionAct.equals(_existingOpenedMissionAct)) {
          return new RoomOpenHelper.ValidationResult(false, "OpenedMissionAct(com.eldarel.wallet.datasource.db.cache.entity.OpenedMissionAct).\n"
                  + " Expected:\n" + _infoOpenedMissionAct + "\n"
                  + " Found:\n" + _existingOpenedMissionAct);
        }
        // Reached only when all 23 tables matched. A valid result with no message lets
        // RoomOpenHelper finish the migration and record the identity hash.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d09c3deb67719f0a108c16e23a362b2f", "560c8c1c1e96d32b8ac79bdcdbe728d4");
    // The helper configuration carries the context and database name from Room's configuration,
    // plus the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from Room's configuration, so whoever builds the database chooses the
    // actual SQLite helper. This method only supplies the name and callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the tracker that records which tables a write touched, so that observers of those
   * tables can be told. Room calls this once while setting up the database.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables. These would map full-text tables to their content tables, and none are
    // declared here.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views are declared, so no view is mapped to the tables beneath it.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names listed must match the created tables exactly. A table left out here could still be
    // written, but observers of it would never be notified.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "OpenMembership","SalesHistory","ShippingAddress","City","Country","Evoucher","Voucher","Card","CardDetail","Wallet","Notification","Perk","Category","Item","ReferralCount","Store","SearchCardRecent","CountryCode","PhoneInputHistory","PlnInputHistory","ExpiredSubscription","SearchAddress","OpenedMissionAct");
  }

  /**
   * Deletes every row from the 23 user tables, keeps the schema and room_master_table, then
   * checkpoints and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below can
    // block for a long time.
    super.assertNotMainThread();
    // getWritableDatabase can trigger the create, migrate and validate path above if the file has
    // not been opened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All the deletes share one transaction, so readers never see some tables emptied and others
      // not. Starting it through the RoomDatabase methods rather than directly on the handle means
      // the invalidation tracker learns of the writes when the transaction ends.
      super.beginTransaction();
      // DELETE without a WHERE clause clears the rows but does not reset the counter behind
      // ShippingAddress's AUTOINCREMENT key. For example, if ids 1 to 7 were ever used, the next
      // address saved after a clear gets id 8.
      _db.execSQL("DELETE FROM `OpenMembership`");
      _db.execSQL("DELETE FROM `SalesHistory`");
      _db.execSQL("DELETE FROM `ShippingAddress`");
      _db.execSQL("DELETE FROM `City`");
      _db.execSQL("DELETE FROM `Country`");
      _db.execSQL("DELETE FROM `Evoucher`");
      _db.execSQL("DELETE FROM `Voucher`");
      _db.execSQL("DELETE FROM `Card`");
      _db.execSQL("DELETE FROM `CardDetail`");
      _db.execSQL("DELETE FROM `Wallet`");
      _db.execSQL("DELETE FROM `Notification`");
      _db.execSQL("DELETE FROM `Perk`");
      _db.execSQL("DELETE FROM `Category`");
      _db.execSQL("DELETE FROM `Item`");
      _db.execSQL("DELETE FROM `ReferralCount`");
      _db.execSQL("DELETE FROM `Store`");
      _db.execSQL("DELETE FROM `SearchCardRecent`");
      _db.execSQL("DELETE FROM `CountryCode`");
      _db.execSQL("DELETE FROM `PhoneInputHistory`");
      _db.execSQL("DELETE FROM `PlnInputHistory`");
      _db.execSQL("DELETE FROM `ExpiredSubscription`");
      _db.execSQL("DELETE FROM `SearchAddress`");
      _db.execSQL("DELETE FROM `OpenedMissionAct`");
      // Marked successful only after all 23 deletes. If any DELETE throws, this line is skipped
      // and endTransaction rolls back every table.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally so a failure never leaves it open. It commits or rolls
      // back depending on whether setTransactionSuccessful ran.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so that the deletions reach the main file. The
      // returned cursor is closed at once because only the side effect is wanted. This step also
      // runs after a failed, rolled-back attempt, and it has no effect when the database is not in
      // WAL mode.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller held an outer transaction,
      // endTransaction above closed only the nested one, so this check skips VACUUM.
      if (!_db.inTransaction()) {
        // Rebuilds the database file so that the space freed by the deletes is released.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Tells Room which converter classes each DAO implementation needs, keyed by DAO interface. Room
   * reads this map during setup and, for every class listed, looks for a matching converter
   * instance among those supplied in its configuration.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are the interface types that the accessors below return, not the implementation
    // classes.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Every entry pairs an interface with the class that its accessor instantiates. For example,
    // CardPagingDao is paired with NotificationDaoImpl, which is what receiptDao() builds.
    _typeConvertersMap.put(AttachmentDao.class, AttachmentDaoImpl.getRequiredConverters());
    // CardDao's list comes from CardDetailDao.requiredConverters(), the class that bankDao()
    // creates for that interface. This method name differs from the getRequiredConverters used by
    // the other entries.
    _typeConvertersMap.put(CardDao.class, CardDetailDao.requiredConverters());
    _typeConvertersMap.put(CardDetailDao2.class, CardDetailDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CardPagingDao.class, NotificationDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(StatementDao.class, ReferralCountDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LoyaltyDao.class, LoyaltyDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ItemSyncDao.class, StoreDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CardRecordDao.class, CatalogDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CountryCodeDao.class, CountryCodeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ShippingAddressDao.class, ShippingAddressDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HistoryDao.class, com.eldarel.wallet.datasource.db.app.HistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(WalletDao.class, WalletDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(VoucherDao.class, SearchCardRecentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PaymentDao.class, PaymentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DocumentDao.class, DocumentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ItemDao.class, ItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TransactionDao.class, OpenedMissionDaoImpl.getRequiredConverters());
    // The map has 17 entries, one for each DAO accessor in this class.
    return _typeConvertersMap;
  }

  /**
   * Returns the shared CardDao, creating a CardDetailDao on first use. All 17 accessors follow the
   * same double-checked pattern. The unlocked read returns at once once the field is set;
   * otherwise the method locks, rechecks and creates. Without the second check, two threads could
   * each create an instance, and one caller would get an object that later calls never return.
   */
  @Override
  public CardDao bankDao() {
    // This fast path takes no lock; the field being volatile is what makes reading it without the
    // lock reliable.
    if (openMembershipDao != null) {
      return openMembershipDao;
    } else {
      // Locks on the database object itself, which every accessor shares, so two different DAOs
      // being created at the same moment wait for each other.
      synchronized(this) {
        // Rechecks under the lock, because another thread may have filled the field while this one
        // waited.
        if(openMembershipDao == null) {
          openMembershipDao = new CardDetailDao(this);
        }
        // Returns from inside the lock, so the value returned is the one just checked or just
        // written.
        return openMembershipDao;
      }
    }
  }

  /**
   * Returns a CatalogDaoImpl typed as CardRecordDao, using the same lazy pattern as bankDao().
   */
  @Override
  public CardRecordDao cardRecordDao() {
    if (salesHistoryDao != null) {
      return salesHistoryDao;
    } else {
      synchronized(this) {
        if(salesHistoryDao == null) {
          salesHistoryDao = new CatalogDaoImpl(this);
        }
        return salesHistoryDao;
      }
    }
  }

  /**
   * Returns a CountryCodeDaoImpl, typed as CountryCodeDao, that is kept in the cardDetailDao
   * field.
   */
  @Override
  public CountryCodeDao voucherDao() {
    if (cardDetailDao != null) {
      return cardDetailDao;
    } else {
      synchronized(this) {
        if(cardDetailDao == null) {
          cardDetailDao = new CountryCodeDaoImpl(this);
        }
        return cardDetailDao;
      }
    }
  }

  /**
   * Returns a CardDetailDaoImpl typed as CardDetailDao2, kept in the cityDao field.
   */
  @Override
  public CardDetailDao2 historyDao() {
    if (cityDao != null) {
      return cityDao;
    } else {
      synchronized(this) {
        if(cityDao == null) {
          cityDao = new CardDetailDaoImpl(this);
        }
        return cityDao;
      }
    }
  }

  /**
   * Returns a LoyaltyDaoImpl kept in the countryDao field. It is created at most once per database
   * object.
   */
  @Override
  public LoyaltyDao couponDao() {
    if (countryDao != null) {
      return countryDao;
    } else {
      synchronized(this) {
        if(countryDao == null) {
          countryDao = new LoyaltyDaoImpl(this);
        }
        return countryDao;
      }
    }
  }

  /**
   * Returns a DocumentDaoImpl kept in the notificationDao field.
   */
  @Override
  public DocumentDao merchantDao() {
    if (notificationDao != null) {
      return notificationDao;
    } else {
      synchronized(this) {
        if(notificationDao == null) {
          notificationDao = new DocumentDaoImpl(this);
        }
        return notificationDao;
      }
    }
  }

  /**
   * Returns a PaymentDaoImpl kept in the perkDao field.
   */
  @Override
  public PaymentDao paymentDao() {
    if (perkDao != null) {
      return perkDao;
    } else {
      synchronized(this) {
        if(perkDao == null) {
          perkDao = new PaymentDaoImpl(this);
        }
        return perkDao;
      }
    }
  }

  /**
   * Returns the DAO typed as TransactionDao, with the same lock and recheck as the other
   * accessors.
   */
  @Override
  public TransactionDao missionDao() {
    // The OpenedMissionDaoImpl returned by missionDao() is kept in searchCardDao.
    if (searchCardDao != null) {
      return searchCardDao;
    } else {
      synchronized(this) {
        if(searchCardDao == null) {
          searchCardDao = new OpenedMissionDaoImpl(this);
        }
        return searchCardDao;
      }
    }
  }

  /**
   * Returns a NotificationDaoImpl typed as CardPagingDao, kept in the shippingAddressDao field.
   */
  @Override
  public CardPagingDao receiptDao() {
    if (shippingAddressDao != null) {
      return shippingAddressDao;
    } else {
      synchronized(this) {
        if(shippingAddressDao == null) {
          shippingAddressDao = new NotificationDaoImpl(this);
        }
        return shippingAddressDao;
      }
    }
  }

  /**
   * Returns the app package's HistoryDaoImpl typed as HistoryDao, kept in the subscriptionDao
   * field. The fully qualified name picks that class directly.
   */
  @Override
  public HistoryDao openMembershipDao() {
    if (subscriptionDao != null) {
      return subscriptionDao;
    } else {
      synchronized(this) {
        if(subscriptionDao == null) {
          subscriptionDao = new com.eldarel.wallet.datasource.db.app.HistoryDaoImpl(this);
        }
        return subscriptionDao;
      }
    }
  }

  /**
   * Returns an AttachmentDaoImpl kept in the cacheDao field.
   */
  @Override
  public AttachmentDao attachmentDao() {
    if (cacheDao != null) {
      return cacheDao;
    } else {
      synchronized(this) {
        if(cacheDao == null) {
          cacheDao = new AttachmentDaoImpl(this);
        }
        return cacheDao;
      }
    }
  }

  /**
   * Returns the DAO typed as StatementDao, created once under the shared lock.
   */
  @Override
  public StatementDao referralCountDao() {
    // The ReferralCountDaoImpl returned by referralCountDao() is kept in voucherDao.
    if (voucherDao != null) {
      return voucherDao;
    } else {
      synchronized(this) {
        if(voucherDao == null) {
          voucherDao = new ReferralCountDaoImpl(this);
        }
        return voucherDao;
      }
    }
  }

  /**
   * Returns an ItemDaoImpl typed as ItemDao, kept in the walletDao field.
   */
  @Override
  public ItemDao notificationDao() {
    if (walletDao != null) {
      return walletDao;
    } else {
      synchronized(this) {
        if(walletDao == null) {
          walletDao = new ItemDaoImpl(this);
        }
        return walletDao;
      }
    }
  }

  /**
   * Returns a SearchCardRecentDaoImpl typed as VoucherDao. Inside this method, evoucherDao refers
   * to the field of the same name.
   */
  @Override
  public VoucherDao evoucherDao() {
    if (evoucherDao != null) {
      return evoucherDao;
    } else {
      synchronized(this) {
        if(evoucherDao == null) {
          evoucherDao = new SearchCardRecentDaoImpl(this);
        }
        return evoucherDao;
      }
    }
  }

  /**
   * Returns a ShippingAddressDaoImpl kept in the field that has the same name as this method.
   */
  @Override
  public ShippingAddressDao cardDao() {
    if (cardDao != null) {
      return cardDao;
    } else {
      synchronized(this) {
        if(cardDao == null) {
          cardDao = new ShippingAddressDaoImpl(this);
        }
        return cardDao;
      }
    }
  }

  /**
   * Returns a StoreDaoImpl typed as ItemSyncDao, kept in the field named storeDao.
   */
  @Override
  public ItemSyncDao storeDao() {
    if (storeDao != null) {
      return storeDao;
    } else {
      synchronized(this) {
        if(storeDao == null) {
          storeDao = new StoreDaoImpl(this);
        }
        return storeDao;
      }
    }
  }

  /**
   * Returns the DAO typed as WalletDao. It is created once under the shared lock, and every later
   * call returns the same instance.
   */
  @Override
  public WalletDao walletDao() {
    // The WalletDaoImpl returned by walletDao() is kept in countryCodeDao.
    if (countryCodeDao != null) {
      return countryCodeDao;
    } else {
      synchronized(this) {
        if(countryCodeDao == null) {
          countryCodeDao = new WalletDaoImpl(this);
        }
        return countryCodeDao;
      }
    }
  }
}
