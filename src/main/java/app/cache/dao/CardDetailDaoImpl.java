/*
 * Caches card data in a Room database. Vouchers are written to the Evoucher table through an
 * insertion adapter inside an explicit transaction. Card details are read from the CardDetail
 * table, either as LiveData that re-queries when that table changes or through a coroutine lookup
 * of a single column. Nested parts of a card detail are flattened into prefixed columns (card_,
 * conditions_, cardSubscription_, referral_ and others), and lists and composite objects are
 * turned into strings by the shared JsonConverter or by per-type converters. Writes bind each
 * value to a numbered placeholder in the order of the column list; reads look each column up by
 * name and rebuild a nested object only when at least one of its tested columns is non-null.
 */
package app.cache.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldarel.common.model.app.Referral;
import com.eldarel.common.model.network.response.CardDetailResponse;
import com.eldarel.common.model.network.response.PerkResponse;
import com.eldarel.common.model.network.response.StoreDetailResponse;
import com.eldarel.wallet.datasource.db.cache.entity.CachedVoucher;
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail;
import com.eldarel.wallet.datasource.model.BalanceModel;
import com.eldarel.wallet.datasource.model.Loyalty;
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import converter.JsonConverter;
import kotlin.coroutines.Continuation;

/**
 * Implements CardDetailDao2 over one RoomDatabase supplied by the caller. Apart from the prepared
 * voucher adapter and the two converters, the class keeps no state between calls, and each query
 * method acquires its own RoomSQLiteQuery.
 */
public final class CardDetailDaoImpl implements CardDetailDao2 {
    /**
     * Shared converter used in both directions: from... methods turn an object or list into the
     * stored string when binding, and to... methods turn the string back when reading. Each
     * from/to pair must round-trip, or a cached card will read back differently from how it was
     * written.
     */
    private final JsonConverter typeConverters = new JsonConverter();
    /**
     * Converts the DeliveryOrder url type to and from the string kept in delivery_deliveryUrl,
     * which is bind position 79 and is read back in getCardDetail.
     */
    private final CardDetail.DeliveryOrder.UrlTypeConverter deliveryOrderConverter = new CardDetail.DeliveryOrder.UrlTypeConverter();
    /**
     * Database that every statement and query runs against. Its invalidation tracker is also what
     * re-runs the LiveData query in getCardDetail.
     */
    private final RoomDatabase database;
    /**
     * Prepared writer for Evoucher rows. EntityInsertionAdapter reuses one compiled statement
     * across calls, and insert is the method that drives it.
     */
    private final EntityInsertionAdapter<CachedVoucher> voucherInsertionAdapter;

    /**
     * Returns an empty list because the converters this class needs are created by its own field
     * initialisers, so the database has no converter type to provide for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Only builds statement objects here; no SQL runs in the constructor, because
     * SharedSQLiteStatement compiles its query lazily when first acquired. The database reference
     * must be set before the adapters are built, since each adapter captures it.
     */
    public CardDetailDaoImpl(RoomDatabase database) {
        this.database = database;
        // The CardDetail insertion adapter and the delete statement are built here but not kept;
        // the Evoucher one backs insert.
        new EntityInsertionAdapter<CardDetail>(database) {
            // The column list below names 87 columns, and the VALUES clause has 87 placeholders.
            // The bind method fills positions 1 to 87 in exactly this order, so adding or moving a
            // column means renumbering every bind after it. INSERT OR REPLACE replaces a row that
            // clashes on a primary or unique key instead of failing.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CardDetail` (`id`,`walletId`,`number`,`displayNumber`,`image`,`expiredAt`,`iconUrl`,`balances`,`loyalty`,`ambassador`,`programId`,`program`,`subscriptions`,`merchant`,`banner`,`garmeVio`,`cardAcceptance`,`missionCycle`,`leadGeneration`,`menus`,`orderHistoryUrl`,`card_id`,`card_no`,`card_maskedId`,`card_distributionId`,`card_group`,`card_pin`,`card_hasExpiry`,`conditions_isSuspended`,`conditions_isChatAllowed`,`conditions_isActive`,`conditions_isRedeemAllowed`,`conditions_isTransactionAllowed`,`conditions_isPayAllowed`,`conditions_isScanToEarnAllowed`,`conditions_isAvalableForOnlineRedemption`,`conditions_isPointProgram`,`conditions_isStamps`,`conditions_requireRegister`,`conditions_isShopAllowed`,`conditions_isFixedAddress`,`conditions_isExtTransactionAllowed`,`conditions_allowMixPayment`,`conditions_enableChannelIncentive`,`conditions_showActivityMission`,`cardSubscription_subscriptionNo`,`cardSubscription_startAt`,`cardSubscription_endAt`,`cardSubscription_status`,`cardSubscription_source`,`cardSubscription_isDailyReward`,`cardSubscription_payment`,`cardSubscription_subscriptionProgram`,`cardSubscription_dailyRewards`,`referral_user_perk_id`,`referral_sms`,`referral_link`,`referral_card_no`,`referral_programId`,`referral_cardProgramId`,`referral_expiredDate`,`referral_referralLink`,`referral_referralCaption`,`referral_brand`,`referral_description`,`referral_image`,`referral_surveyQuestion`,`referral_perkType`,`referral_programName`,`referral_rewardName`,`referral_cardInventoryId`,`alias_originalNumber`,`buyback_buybackAbsorbBy`,`buyback_chargeRate`,`buyback_feePct`,`buyback_categoryName`,`delivery_isActive`,`delivery_deliveryCode`,`delivery_deliveryUrl`,`foodOrder_isActive`,`foodOrder_url`,`customField_isActive`,`customField_field`,`cardName`,`card_status`,`conditions_isExpired`,`conditions_isBalanceEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds one CardDetail in column order. Plain strings follow one pattern: bindNull
            // when the getter returns null, otherwise bindString. Nested objects bind their whole
            // column block as NULL when the object itself is absent.
            @Override
            public void bind(SupportSQLiteStatement statement, CardDetail detail) {
                // id and walletId are bound as longs with no null check, so a row written here
                // never has NULL in either column.
                statement.bindLong(1, detail.getId());
                statement.bindLong(2, detail.getWalletId());
                if (detail.getNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, detail.getNumber());
                }
                if (detail.getDisplayNumber() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, detail.getDisplayNumber());
                }
                if (detail.getImage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, detail.getImage());
                }
                if (detail.getExpiredAt() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, detail.getExpiredAt());
                }
                if (detail.getIconUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, detail.getIconUrl());
                }
                // Converted columns call the converter first and bind NULL only when it returns
                // null. Whether an empty list becomes an empty string, a bracket pair or null
                // depends on JsonConverter, not on this code.
                String balancesJson = CardDetailDaoImpl.this.typeConverters.fromBalanceList(detail.getBalances());
                if (balancesJson == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, balancesJson);
                }
                String loyaltyJson = CardDetailDaoImpl.this.typeConverters.fromLoyalty(detail.getLoyalty());
                if (loyaltyJson == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, loyaltyJson);
                }
                String ambassadorJson = CardDetailDaoImpl.this.typeConverters.fromAmbassadorList(detail.getAmbassador());
                if (ambassadorJson == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, ambassadorJson);
                }
                // programId is stored as a plain string, while the program object at position 12
                // goes through fromProgram. The two are independent columns, so they can disagree.
                if (detail.getProgramId() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, detail.getProgramId());
                }
                String programJson = CardDetailDaoImpl.this.typeConverters.fromProgram(detail.getProgram());
                if (programJson == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, programJson);
                }
                String subscriptionsJson = CardDetailDaoImpl.this.typeConverters.fromSubscriptionList(detail.getSubscriptions());
                if (subscriptionsJson == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, subscriptionsJson);
                }
                String merchantJson = CardDetailDaoImpl.this.typeConverters.fromMerchant(detail.getMerchant());
                if (merchantJson == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, merchantJson);
                }
                String bannerJson = CardDetailDaoImpl.this.typeConverters.fromBannerList(detail.getBanner());
                if (bannerJson == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, bannerJson);
                }
                String garmeVioJson = CardDetailDaoImpl.this.typeConverters.fromGarmeVio(detail.getGarmeVio());
                if (garmeVioJson == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, garmeVioJson);
                }
                // cardAcceptance holds a list of store responses serialised by fromStoreList;
                // getCardDetail reads it back with toStoreList.
                String cardAcceptanceJson = CardDetailDaoImpl.this.typeConverters.fromStoreList(detail.getCardAcceptance());
                if (cardAcceptanceJson == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, cardAcceptanceJson);
                }
                // missionCycle, leadGeneration and menus use per-type singleton converters instead
                // of the shared JsonConverter. The read side must use the matching toList of the
                // same converter, or the strings will not parse back.
                String missionCycleJson = Cycle.Converter.INSTANCE.fromList(detail.getMissionCycle());
                if (missionCycleJson == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, missionCycleJson);
                }
                String leadGenerationJson = CardDetail.LeadGeneration.Converter.INSTANCE.fromList(detail.getLeadGeneration());
                if (leadGenerationJson == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, leadGenerationJson);
                }
                String menusJson = CardDetail.Menu.Converter.INSTANCE.fromList(detail.getMenus());
                if (menusJson == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, menusJson);
                }
                if (detail.getOrderHistoryUrl() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, detail.getOrderHistoryUrl());
                }
                // Card is flattened into the card_ columns at positions 22 to 28. When the whole
                // Card is null, all seven are bound NULL, which getCardDetail reads back as a null
                // Card. The card status is not in this block; it is bound separately at position
                // 85.
                CardDetail.Card card = detail.getCard();
                if (card != null) {
                    // The card id is a primitive bound without a null check, so a present Card
                    // always leaves card_id non-null. On read, that column alone is enough to
                    // rebuild the Card.
                    statement.bindLong(22, card.getId());
                    if (card.getNo() == null) {
                        statement.bindNull(23);
                    } else {
                        statement.bindString(23, card.getNo());
                    }
                    if (card.getMaskedId() == null) {
                        statement.bindNull(24);
                    } else {
                        statement.bindString(24, card.getMaskedId());
                    }
                    if (card.getDistributionId() == null) {
                        statement.bindNull(25);
                    } else {
                        statement.bindString(25, card.getDistributionId());
                    }
                    if (card.getGroup() == null) {
                        statement.bindNull(26);
                    } else {
                        statement.bindString(26, card.getGroup());
                    }
                    if (card.getPin() == null) {
                        statement.bindNull(27);
                    } else {
                        statement.bindString(27, card.getPin());
                    }
                    // The nullable Boolean is mapped to 1, 0 or NULL before binding. For example,
                    // Boolean.TRUE gives 1, FALSE gives 0 and null gives NULL, so all three states
                    // survive a round trip; getCardDetail reverses this with getInt != 0.
                    Integer hasExpiry;
                    if (card.getHasExpiry() == null) {
                        hasExpiry = null;
                    } else {
                        hasExpiry = Integer.valueOf(card.getHasExpiry().booleanValue() ? 1 : 0);
                    }
                    if (hasExpiry == null) {
                        statement.bindNull(28);
                    } else {
                        statement.bindLong(28, hasExpiry.intValue());
                    }
                } else {
                    statement.bindNull(22);
                    statement.bindNull(23);
                    statement.bindNull(24);
                    statement.bindNull(25);
                    statement.bindNull(26);
                    statement.bindNull(27);
                    statement.bindNull(28);
                }
                // A present Condition fills positions 29 to 45 with 0 or 1 and never leaves them
                // all NULL, which is what makes getCardDetail rebuild it. The isExpired and
                // isBalanceEnabled flags of the same object are bound later, at 86 and 87.
                CardDetail.Condition conditions = detail.getConditions();
                if (conditions != null) {
                    statement.bindLong(29, conditions.isSuspended() ? 1L : 0L);
                    statement.bindLong(30, conditions.isChatAllowed() ? 1L : 0L);
                    statement.bindLong(31, conditions.isActive() ? 1L : 0L);
                    statement.bindLong(32, conditions.isRedeemAllowed() ? 1L : 0L);
                    statement.bindLong(33, conditions.isTransactionAllowed() ? 1L : 0L);
                    statement.bindLong(34, conditions.isPayAllowed() ? 1L : 0L);
                    statement.bindLong(35, conditions.isScanToEarnAllowed() ? 1L : 0L);
                    statement.bindLong(36, conditions.isAvalableForOnlineRedemption() ? 1L : 0L);
                    statement.bindLong(37, conditions.isPointProgram() ? 1L : 0L);
                    statement.bindLong(38, conditions.isStamps() ? 1L : 0L);
                    statement.bindLong(39, conditions.getRequireRegister() ? 1L : 0L);
                    statement.bindLong(40, conditions.isShopAllowed() ? 1L : 0L);
                    statement.bindLong(41, conditions.isFixedAddress() ? 1L : 0L);
                    statement.bindLong(42, conditions.isExtTransactionAllowed() ? 1L : 0L);
                    statement.bindLong(43, conditions.getAllowMixPayment() ? 1L : 0L);
                    statement.bindLong(44, conditions.getEnableChannelIncentive() ? 1L : 0L);
                    statement.bindLong(45, conditions.getShowActivityMission() ? 1L : 0L);
                } else {
                    statement.bindNull(29);
                    statement.bindNull(30);
                    statement.bindNull(31);
                    statement.bindNull(32);
                    statement.bindNull(33);
                    statement.bindNull(34);
                    statement.bindNull(35);
                    statement.bindNull(36);
                    statement.bindNull(37);
                    statement.bindNull(38);
                    statement.bindNull(39);
                    statement.bindNull(40);
                    statement.bindNull(41);
                    statement.bindNull(42);
                    statement.bindNull(43);
                    statement.bindNull(44);
                    statement.bindNull(45);
                }
                // Subscription columns run from 46 to 54. Strings follow the null-or-string
                // pattern, and payment, subscriptionProgram and dailyRewards are serialised by the
                // shared converter.
                CardDetailResponse.CardSubscription cardSubscription = detail.getCardSubscription();
                if (cardSubscription != null) {
                    if (cardSubscription.getSubscriptionNo() == null) {
                        statement.bindNull(46);
                    } else {
                        statement.bindString(46, cardSubscription.getSubscriptionNo());
                    }
                    if (cardSubscription.getStartAt() == null) {
                        statement.bindNull(47);
                    } else {
                        statement.bindString(47, cardSubscription.getStartAt());
                    }
                    if (cardSubscription.getEndAt() == null) {
                        statement.bindNull(48);
                    } else {
                        statement.bindString(48, cardSubscription.getEndAt());
                    }
                    if (cardSubscription.getStatus() == null) {
                        statement.bindNull(49);
                    } else {
                        statement.bindString(49, cardSubscription.getStatus());
                    }
                    if (cardSubscription.getSource() == null) {
                        statement.bindNull(50);
                    } else {
                        statement.bindString(50, cardSubscription.getSource());
                    }
                    // isDailyReward is always 0 or 1 for a present subscription. So even a
                    // subscription whose strings and converted fields are all null leaves one
                    // non-null column and reads back as present.
                    statement.bindLong(51, cardSubscription.isDailyReward() ? 1L : 0L);
                    String paymentJson = CardDetailDaoImpl.this.typeConverters.fromPayment(cardSubscription.getPayment());
                    if (paymentJson == null) {
                        statement.bindNull(52);
                    } else {
                        statement.bindString(52, paymentJson);
                    }
                    String subscriptionProgramJson = CardDetailDaoImpl.this.typeConverters.fromSubscriptionProgram(cardSubscription.getSubscriptionProgram());
                    if (subscriptionProgramJson == null) {
                        statement.bindNull(53);
                    } else {
                        statement.bindString(53, subscriptionProgramJson);
                    }
                    String dailyRewardsJson = CardDetailDaoImpl.this.typeConverters.fromDailyRewardList(cardSubscription.getDailyRewards());
                    if (dailyRewardsJson == null) {
                        statement.bindNull(54);
                    } else {
                        statement.bindString(54, dailyRewardsJson);
                    }
                } else {
                    statement.bindNull(46);
                    statement.bindNull(47);
                    statement.bindNull(48);
                    statement.bindNull(49);
                    statement.bindNull(50);
                    statement.bindNull(51);
                    statement.bindNull(52);
                    statement.bindNull(53);
                    statement.bindNull(54);
                }
                // Referral takes positions 55 to 71. userPerkId at 55 and cardProgramId at 60 are
                // bound as plain numbers, so a present Referral never leaves all its columns NULL.
                Referral referral = detail.getReferral();
                if (referral != null) {
                    statement.bindLong(55, referral.getUserPerkId());
                    // sms and link are both perk types run through the same fromPerkType
                    // converter, each into its own column (56 and 57). On read, each is decoded
                    // with toPerkType.
                    String smsJson = CardDetailDaoImpl.this.typeConverters.fromPerkType(referral.getSms());
                    if (smsJson == null) {
                        statement.bindNull(56);
                    } else {
                        statement.bindString(56, smsJson);
                    }
                    String linkJson = CardDetailDaoImpl.this.typeConverters.fromPerkType(referral.getLink());
                    if (linkJson == null) {
                        statement.bindNull(57);
                    } else {
                        statement.bindString(57, linkJson);
                    }
                    if (referral.getCardNo() == null) {
                        statement.bindNull(58);
                    } else {
                        statement.bindString(58, referral.getCardNo());
                    }
                    if (referral.getProgramId() == null) {
                        statement.bindNull(59);
                    } else {
                        statement.bindString(59, referral.getProgramId());
                    }
                    // cardProgramId is bound with no null check; only cardInventoryId at 71 among
                    // the referral numbers can be NULL.
                    statement.bindLong(60, referral.getCardProgramId());
                    if (referral.getExpiredDate() == null) {
                        statement.bindNull(61);
                    } else {
                        statement.bindString(61, referral.getExpiredDate());
                    }
                    if (referral.getReferralLink() == null) {
                        statement.bindNull(62);
                    } else {
                        statement.bindString(62, referral.getReferralLink());
                    }
                    if (referral.getReferralCaption() == null) {
                        statement.bindNull(63);
                    } else {
                        statement.bindString(63, referral.getReferralCaption());
                    }
                    if (referral.getBrand() == null) {
                        statement.bindNull(64);
                    } else {
                        statement.bindString(64, referral.getBrand());
                    }
                    if (referral.getDescription() == null) {
                        statement.bindNull(65);
                    } else {
                        statement.bindString(65, referral.getDescription());
                    }
                    if (referral.getImage() == null) {
                        statement.bindNull(66);
                    } else {
                        statement.bindString(66, referral.getImage());
                    }
                    String surveyQuestionJson = CardDetailDaoImpl.this.typeConverters.fromSurveyQuestionList(referral.getSurveyQuestion());
                    if (surveyQuestionJson == null) {
                        statement.bindNull(67);
                    } else {
                        statement.bindString(67, surveyQuestionJson);
                    }
                    if (referral.getPerkType() == null) {
                        statement.bindNull(68);
                    } else {
                        statement.bindString(68, referral.getPerkType());
                    }
                    if (referral.getProgramName() == null) {
                        statement.bindNull(69);
                    } else {
                        statement.bindString(69, referral.getProgramName());
                    }
                    if (referral.getRewardName() == null) {
                        statement.bindNull(70);
                    } else {
                        statement.bindString(70, referral.getRewardName());
                    }
                    // cardInventoryId is a nullable Integer: null becomes NULL, otherwise its int
                    // value is widened to long, e.g. 42 binds as 42L.
                    if (referral.getCardInventoryId() == null) {
                        statement.bindNull(71);
                    } else {
                        statement.bindLong(71, referral.getCardInventoryId().intValue());
                    }
                } else {
                    statement.bindNull(55);
                    statement.bindNull(56);
                    statement.bindNull(57);
                    statement.bindNull(58);
                    statement.bindNull(59);
                    statement.bindNull(60);
                    statement.bindNull(61);
                    statement.bindNull(62);
                    statement.bindNull(63);
                    statement.bindNull(64);
                    statement.bindNull(65);
                    statement.bindNull(66);
                    statement.bindNull(67);
                    statement.bindNull(68);
                    statement.bindNull(69);
                    statement.bindNull(70);
                    statement.bindNull(71);
                }
                // Alias has a single column. An alias whose originalNumber is null binds NULL
                // exactly like a missing alias, so both cases read back as a null alias.
                CardDetailResponse.CardAlias alias = detail.getAlias();
                if (alias != null) {
                    if (alias.getOriginalNumber() == null) {
                        statement.bindNull(72);
                    } else {
                        statement.bindString(72, alias.getOriginalNumber());
                    }
                } else {
                    statement.bindNull(72);
                }
                // Buyback takes positions 73 to 76. chargeRate and feePct are bound as doubles
                // without null checks, so a present Buyback always leaves 74 and 75 non-null and
                // is rebuilt on read.
                CardDetail.Buyback buyback = detail.getBuyback();
                if (buyback != null) {
                    if (buyback.getBuybackAbsorbBy() == null) {
                        statement.bindNull(73);
                    } else {
                        statement.bindString(73, buyback.getBuybackAbsorbBy());
                    }
                    statement.bindDouble(74, buyback.getChargeRate());
                    statement.bindDouble(75, buyback.getFeePct());
                    if (buyback.getCategoryName() == null) {
                        statement.bindNull(76);
                    } else {
                        statement.bindString(76, buyback.getCategoryName());
                    }
                } else {
                    statement.bindNull(73);
                    statement.bindNull(74);
                    statement.bindNull(75);
                    statement.bindNull(76);
                }
                // DeliveryOrder takes positions 77 to 79. The active flag is bound as 0 or 1, so a
                // present order is never stored as all NULL.
                CardDetail.DeliveryOrder deliveryOrder = detail.getDeliveryOrder();
                if (deliveryOrder != null) {
                    statement.bindLong(77, deliveryOrder.isActive() ? 1L : 0L);
                    if (deliveryOrder.getDeliveryCode() == null) {
                        statement.bindNull(78);
                    } else {
                        statement.bindString(78, deliveryOrder.getDeliveryCode());
                    }
                    // The url type is stored through the dedicated deliveryOrderConverter, not
                    // JsonConverter; getCardDetail uses toUrlType on the same converter to read it
                    // back.
                    String deliveryUrl = CardDetailDaoImpl.this.deliveryOrderConverter.fromUrlType(deliveryOrder.getDeliveryUrl());
                    if (deliveryUrl == null) {
                        statement.bindNull(79);
                    } else {
                        statement.bindString(79, deliveryUrl);
                    }
                } else {
                    statement.bindNull(77);
                    statement.bindNull(78);
                    statement.bindNull(79);
                }
                // FoodOrder takes positions 80 and 81. Its flag is stored as 0 or 1, and its url
                // follows the null-or-string pattern.
                CardDetail.FoodOrder foodOrder = detail.getFoodOrder();
                if (foodOrder != null) {
                    statement.bindLong(80, foodOrder.isActive() ? 1L : 0L);
                    if (foodOrder.getUrl() == null) {
                        statement.bindNull(81);
                    } else {
                        statement.bindString(81, foodOrder.getUrl());
                    }
                } else {
                    statement.bindNull(80);
                    statement.bindNull(81);
                }
                // CustomCheckoutField takes positions 82 and 83. Its field list of strings is
                // serialised with fromStringList and decoded with toStringList on read.
                CardDetail.CustomCheckoutField customCheckoutField = detail.getCustomCheckoutField();
                if (customCheckoutField != null) {
                    statement.bindLong(82, customCheckoutField.isActive() ? 1L : 0L);
                    String fieldJson = CardDetailDaoImpl.this.typeConverters.fromStringList(customCheckoutField.getField());
                    if (fieldJson == null) {
                        statement.bindNull(83);
                    } else {
                        statement.bindString(83, fieldJson);
                    }
                } else {
                    statement.bindNull(82);
                    statement.bindNull(83);
                }
                // cardName, card_status, conditions_isExpired and conditions_isBalanceEnabled sit
                // at the end of the column list (positions 84 to 87), apart from the other columns
                // of their groups. Their positions therefore do not follow the group numbering
                // above.
                if (detail.getCardName() == null) {
                    statement.bindNull(84);
                } else {
                    statement.bindString(84, detail.getCardName());
                }
                // Reads the card again through detail.getCard() rather than the local card
                // variable. The combined check binds NULL both when the Card is absent and when
                // its status is null.
                if (detail.getCard() == null || detail.getCard().getStatus() == null) {
                    statement.bindNull(85);
                } else {
                    statement.bindString(85, detail.getCard().getStatus());
                }
                // The two Condition flags kept at the end follow the block rule above: 0 or 1 when
                // conditions exist, NULL for both when they do not.
                if (detail.getConditions() != null) {
                    statement.bindLong(86, detail.getConditions().isExpired() ? 1L : 0L);
                    statement.bindLong(87, detail.getConditions().isBalanceEnabled() ? 1L : 0L);
                } else {
                    statement.bindNull(86);
                    statement.bindNull(87);
                }
            }
        };
        // Kept as a field and driven by insert. Its statement names 25 Evoucher columns, and bind
        // fills positions 1 to 25 in the same order.
        this.voucherInsertionAdapter = new EntityInsertionAdapter<CachedVoucher>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Evoucher` (`number`,`cardNumber`,`mId`,`brand`,`name`,`programName`,`overview`,`termCondition`,`approval_code`,`image`,`isExpired`,`status`,`isProgramActive`,`isMerchantActive`,`evoucherSourceType`,`extraSales`,`subscriptionId`,`subscriptionDirectRewardId`,`id`,`egiftMasterId`,`egiftList`,`expiredDate`,`isReachLimitDailyUsage`,`usedAt`,`walletId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds one CachedVoucher. isExpired, isProgramActive, isMerchantActive, extraSales
            // and isReachLimitDailyUsage are stored as 0 or 1; id and egiftMasterId are bound with
            // no null check; every other value becomes NULL when its getter returns null.
            @Override
            public void bind(SupportSQLiteStatement statement, CachedVoucher cachedVoucher) {
                if (cachedVoucher.getNumber() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, cachedVoucher.getNumber());
                }
                if (cachedVoucher.getCardNumber() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, cachedVoucher.getCardNumber());
                }
                if (cachedVoucher.getMId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, cachedVoucher.getMId());
                }
                if (cachedVoucher.getBrand() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, cachedVoucher.getBrand());
                }
                if (cachedVoucher.getName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, cachedVoucher.getName());
                }
                if (cachedVoucher.getProgramName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, cachedVoucher.getProgramName());
                }
                if (cachedVoucher.getOverview() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, cachedVoucher.getOverview());
                }
                if (cachedVoucher.getTermCondition() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, cachedVoucher.getTermCondition());
                }
                if (cachedVoucher.getApprovalCode() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, cachedVoucher.getApprovalCode());
                }
                if (cachedVoucher.getImage() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, cachedVoucher.getImage());
                }
                statement.bindLong(11, cachedVoucher.isExpired() ? 1L : 0L);
                if (cachedVoucher.getStatus() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, cachedVoucher.getStatus());
                }
                statement.bindLong(13, cachedVoucher.isProgramActive() ? 1L : 0L);
                statement.bindLong(14, cachedVoucher.isMerchantActive() ? 1L : 0L);
                if (cachedVoucher.getEvoucherSourceType() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, cachedVoucher.getEvoucherSourceType());
                }
                statement.bindLong(16, cachedVoucher.getExtraSales() ? 1L : 0L);
                if (cachedVoucher.getSubscriptionId() == null) {
                    statement.bindNull(17);
                } else {
                    // subscriptionId and subscriptionDirectRewardId are nullable Integers whose
                    // int values are widened to long. walletId at 25 is a nullable Long bound
                    // through longValue.
                    statement.bindLong(17, cachedVoucher.getSubscriptionId().intValue());
                }
                if (cachedVoucher.getSubscriptionDirectRewardId() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, cachedVoucher.getSubscriptionDirectRewardId().intValue());
                }
                // id at 19 and egiftMasterId at 20 are primitives, so they are never NULL in a
                // written voucher row.
                statement.bindLong(19, cachedVoucher.getId());
                statement.bindLong(20, cachedVoucher.getEgiftMasterId());
                // egiftList is turned into a string by the shared converter; a null result stores
                // NULL rather than an empty value.
                String egiftListJson = CardDetailDaoImpl.this.typeConverters.fromEgiftList(cachedVoucher.getEgiftList());
                if (egiftListJson == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, egiftListJson);
                }
                if (cachedVoucher.getExpiredDate() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, cachedVoucher.getExpiredDate());
                }
                statement.bindLong(23, cachedVoucher.isReachLimitDailyUsage() ? 1L : 0L);
                if (cachedVoucher.getUsedAt() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, cachedVoucher.getUsedAt());
                }
                if (cachedVoucher.getWalletId() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindLong(25, cachedVoucher.getWalletId().longValue());
                }
            }
        };
        // Builds a statement that deletes the CardDetail rows whose number equals the bound value.
        // A NULL argument would match nothing, since number = NULL is never true in SQL.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CardDetail WHERE number = ?";
            }
        };
    }

    /**
     * Writes one voucher in its own transaction. If the adapter throws, setTransactionSuccessful
     * is skipped, and endTransaction in the finally block rolls the write back. When called inside
     * an outer transaction, a failure here also marks that outer transaction as failed, under
     * SQLite's nested transaction rules on Android.
     */
    @Override
    public void insert(final CachedVoucher voucher) {
        // Room's check is made before the transaction opens, so a misuse is reported before any
        // write begins.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            voucherInsertionAdapter.insert(voucher);
            // Must come after the insert and before endTransaction. Moving it earlier would commit
            // even when the insert fails.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns a LiveData that runs the query while observed and again whenever the CardDetail
     * table is invalidated. Each run yields the first row whose number matches, as a CardDetail,
     * or null when there is none.
     */
    @Override
    public LiveData<CardDetail> getCardDetail(final String cardNumber) {
        // The query is acquired once and reused by every re-run of the callable. For that reason
        // it is released only in finalize, not after each run.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CardDetail WHERE number = ?", 1);
        // A null number binds NULL, and number = NULL is never true in SQL, so the LiveData then
        // emits null.
        if (cardNumber == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, cardNumber);
        }
        // The table array is what the invalidation tracker watches, so changes to other tables,
        // such as Evoucher, do not refresh this LiveData. The false flag means the callable runs
        // without a surrounding transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"CardDetail"}, false, new Callable<CardDetail>() {
            @Override
            public CardDetail call() throws Exception {
                // A new cursor is opened on each run and closed in the finally block, even when a
                // converter or a column lookup throws.
                Cursor cursor = DBUtil.query(CardDetailDaoImpl.this.database, query, false, null);
                CardDetail cardDetail;
                try {
                    // Column indexes are looked up by name, not position. getColumnIndexOrThrow
                    // throws if the table lacks a column, so these names must match the ones the
                    // insert statements write.
                    int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexOfWalletId = CursorUtil.getColumnIndexOrThrow(cursor, "walletId");
                    int indexOfNumber = CursorUtil.getColumnIndexOrThrow(cursor, "number");
                    int indexOfDisplayNumber = CursorUtil.getColumnIndexOrThrow(cursor, "displayNumber");
                    int indexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
                    int indexOfExpiredAt = CursorUtil.getColumnIndexOrThrow(cursor, "expiredAt");
                    int indexOfIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "iconUrl");
                    int indexOfBalances = CursorUtil.getColumnIndexOrThrow(cursor, "balances");
                    int indexOfLoyalty = CursorUtil.getColumnIndexOrThrow(cursor, "loyalty");
                    int indexOfAmbassador = CursorUtil.getColumnIndexOrThrow(cursor, "ambassador");
                    int indexOfProgramId = CursorUtil.getColumnIndexOrThrow(cursor, "programId");
                    int indexOfProgram = CursorUtil.getColumnIndexOrThrow(cursor, "program");
                    int indexOfSubscriptions = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptions");
                    int indexOfMerchant = CursorUtil.getColumnIndexOrThrow(cursor, "merchant");
                    int indexOfBanner = CursorUtil.getColumnIndexOrThrow(cursor, "banner");
                    int indexOfGarmeVio = CursorUtil.getColumnIndexOrThrow(cursor, "garmeVio");
                    int indexOfCardAcceptance = CursorUtil.getColumnIndexOrThrow(cursor, "cardAcceptance");
                    int indexOfMissionCycle = CursorUtil.getColumnIndexOrThrow(cursor, "missionCycle");
                    int indexOfLeadGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "leadGeneration");
                    int indexOfMenus = CursorUtil.getColumnIndexOrThrow(cursor, "menus");
                    int indexOfOrderHistoryUrl = CursorUtil.getColumnIndexOrThrow(cursor, "orderHistoryUrl");
                    int indexOfCardId = CursorUtil.getColumnIndexOrThrow(cursor, "card_id");
                    int indexOfCardNo = CursorUtil.getColumnIndexOrThrow(cursor, "card_no");
                    int indexOfCardMaskedId = CursorUtil.getColumnIndexOrThrow(cursor, "card_maskedId");
                    int indexOfCardDistributionId = CursorUtil.getColumnIndexOrThrow(cursor, "card_distributionId");
                    int indexOfCardGroup = CursorUtil.getColumnIndexOrThrow(cursor, "card_group");
                    int indexOfCardPin = CursorUtil.getColumnIndexOrThrow(cursor, "card_pin");
                    int indexOfCardHasExpiry = CursorUtil.getColumnIndexOrThrow(cursor, "card_hasExpiry");
                    int indexOfIsSuspended = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isSuspended");
                    int indexOfIsChatAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isChatAllowed");
                    int indexOfIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isActive");
                    int indexOfIsRedeemAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isRedeemAllowed");
                    int indexOfIsTransactionAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isTransactionAllowed");
                    int indexOfIsPayAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isPayAllowed");
                    int indexOfIsScanToEarnAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isScanToEarnAllowed");
                    int indexOfIsAvalableForOnlineRedemption = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isAvalableForOnlineRedemption");
                    int indexOfIsPointProgram = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isPointProgram");
                    int indexOfIsStamps = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isStamps");
                    int indexOfRequireRegister = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_requireRegister");
                    int indexOfIsShopAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isShopAllowed");
                    int indexOfIsFixedAddress = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isFixedAddress");
                    int indexOfIsExtTransactionAllowed = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isExtTransactionAllowed");
                    int indexOfAllowMixPayment = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_allowMixPayment");
                    int indexOfEnableChannelIncentive = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_enableChannelIncentive");
                    int indexOfShowActivityMission = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_showActivityMission");
                    int indexOfSubscriptionNo = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_subscriptionNo");
                    int indexOfStartAt = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_startAt");
                    int indexOfEndAt = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_endAt");
                    int indexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_status");
                    int indexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_source");
                    int indexOfIsDailyReward = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_isDailyReward");
                    int indexOfPayment = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_payment");
                    int indexOfSubscriptionProgram = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_subscriptionProgram");
                    int indexOfDailyRewards = CursorUtil.getColumnIndexOrThrow(cursor, "cardSubscription_dailyRewards");
                    int indexOfUserPerkId = CursorUtil.getColumnIndexOrThrow(cursor, "referral_user_perk_id");
                    int indexOfSms = CursorUtil.getColumnIndexOrThrow(cursor, "referral_sms");
                    int indexOfLink = CursorUtil.getColumnIndexOrThrow(cursor, "referral_link");
                    int indexOfReferralCardNo = CursorUtil.getColumnIndexOrThrow(cursor, "referral_card_no");
                    int indexOfReferralProgramId = CursorUtil.getColumnIndexOrThrow(cursor, "referral_programId");
                    int indexOfCardProgramId = CursorUtil.getColumnIndexOrThrow(cursor, "referral_cardProgramId");
                    int indexOfReferralExpiredDate = CursorUtil.getColumnIndexOrThrow(cursor, "referral_expiredDate");
                    int indexOfReferralLink = CursorUtil.getColumnIndexOrThrow(cursor, "referral_referralLink");
                    int indexOfReferralCaption = CursorUtil.getColumnIndexOrThrow(cursor, "referral_referralCaption");
                    int indexOfReferralBrand = CursorUtil.getColumnIndexOrThrow(cursor, "referral_brand");
                    int indexOfReferralDescription = CursorUtil.getColumnIndexOrThrow(cursor, "referral_description");
                    int indexOfReferralImage = CursorUtil.getColumnIndexOrThrow(cursor, "referral_image");
                    int indexOfSurveyQuestion = CursorUtil.getColumnIndexOrThrow(cursor, "referral_surveyQuestion");
                    int indexOfPerkType = CursorUtil.getColumnIndexOrThrow(cursor, "referral_perkType");
                    int indexOfProgramName = CursorUtil.getColumnIndexOrThrow(cursor, "referral_programName");
                    int indexOfRewardName = CursorUtil.getColumnIndexOrThrow(cursor, "referral_rewardName");
                    int indexOfCardInventoryId = CursorUtil.getColumnIndexOrThrow(cursor, "referral_cardInventoryId");
                    int indexOfOriginalNumber = CursorUtil.getColumnIndexOrThrow(cursor, "alias_originalNumber");
                    int indexOfBuybackAbsorbBy = CursorUtil.getColumnIndexOrThrow(cursor, "buyback_buybackAbsorbBy");
                    int indexOfChargeRate = CursorUtil.getColumnIndexOrThrow(cursor, "buyback_chargeRate");
                    int indexOfFeePct = CursorUtil.getColumnIndexOrThrow(cursor, "buyback_feePct");
                    int indexOfCategoryName = CursorUtil.getColumnIndexOrThrow(cursor, "buyback_categoryName");
                    int indexOfDeliveryIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_isActive");
                    int indexOfDeliveryCode = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_deliveryCode");
                    int indexOfDeliveryUrl = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_deliveryUrl");
                    int indexOfFoodOrderIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "foodOrder_isActive");
                    int indexOfFoodOrderUrl = CursorUtil.getColumnIndexOrThrow(cursor, "foodOrder_url");
                    int indexOfCustomFieldIsActive = CursorUtil.getColumnIndexOrThrow(cursor, "customField_isActive");
                    int indexOfCustomField = CursorUtil.getColumnIndexOrThrow(cursor, "customField_field");
                    int indexOfCardName = CursorUtil.getColumnIndexOrThrow(cursor, "cardName");
                    int indexOfCardStatus = CursorUtil.getColumnIndexOrThrow(cursor, "card_status");
                    int indexOfIsExpired = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isExpired");
                    int indexOfIsBalanceEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "conditions_isBalanceEnabled");
                    // Only the first row is used, and any further matches are ignored. An empty
                    // result skips all decoding and gives null.
                    if (cursor.moveToFirst()) {
                        int id = cursor.getInt(indexOfId);
                        long walletId = cursor.getLong(indexOfWalletId);
                        String number = cursor.isNull(indexOfNumber) ? null : cursor.getString(indexOfNumber);
                        String displayNumber = cursor.isNull(indexOfDisplayNumber) ? null : cursor.getString(indexOfDisplayNumber);
                        String image = cursor.isNull(indexOfImage) ? null : cursor.getString(indexOfImage);
                        String expiredAt = cursor.isNull(indexOfExpiredAt) ? null : cursor.getString(indexOfExpiredAt);
                        String iconUrl = cursor.isNull(indexOfIconUrl) ? null : cursor.getString(indexOfIconUrl);
                        // Each converted column passes null for SQL NULL, so the to... converter
                        // decides what an absent value becomes, such as null or an empty list.
                        List<BalanceModel> balances = CardDetailDaoImpl.this.typeConverters.toBalanceList(cursor.isNull(indexOfBalances) ? null : cursor.getString(indexOfBalances));
                        Loyalty loyalty = CardDetailDaoImpl.this.typeConverters.toLoyalty(cursor.isNull(indexOfLoyalty) ? null : cursor.getString(indexOfLoyalty));
                        List<CardDetail.Ambassador> ambassadors = CardDetailDaoImpl.this.typeConverters.toAmbassadorList(cursor.isNull(indexOfAmbassador) ? null : cursor.getString(indexOfAmbassador));
                        String programId = cursor.isNull(indexOfProgramId) ? null : cursor.getString(indexOfProgramId);
                        CardDetail.Program program = CardDetailDaoImpl.this.typeConverters.toProgram(cursor.isNull(indexOfProgram) ? null : cursor.getString(indexOfProgram));
                        List<CardDetail.Subscription> subscriptions = CardDetailDaoImpl.this.typeConverters.toSubscriptionList(cursor.isNull(indexOfSubscriptions) ? null : cursor.getString(indexOfSubscriptions));
                        CardDetail.Merchant merchant = CardDetailDaoImpl.this.typeConverters.toMerchant(cursor.isNull(indexOfMerchant) ? null : cursor.getString(indexOfMerchant));
                        List<CardDetail.Banner> banners = CardDetailDaoImpl.this.typeConverters.toBannerList(cursor.isNull(indexOfBanner) ? null : cursor.getString(indexOfBanner));
                        CardDetail.GarmeVioEntity garmeVio = CardDetailDaoImpl.this.typeConverters.toGarmeVio(cursor.isNull(indexOfGarmeVio) ? null : cursor.getString(indexOfGarmeVio));
                        List<StoreDetailResponse> cardAcceptance = CardDetailDaoImpl.this.typeConverters.toStoreList(cursor.isNull(indexOfCardAcceptance) ? null : cursor.getString(indexOfCardAcceptance));
                        // Decoded with the same per-type singletons used when binding, so the
                        // string formats match.
                        List<Cycle> missionCycle = Cycle.Converter.INSTANCE.toList(cursor.isNull(indexOfMissionCycle) ? null : cursor.getString(indexOfMissionCycle));
                        List<CardDetail.LeadGeneration> leadGeneration = CardDetail.LeadGeneration.Converter.INSTANCE.toList(cursor.isNull(indexOfLeadGeneration) ? null : cursor.getString(indexOfLeadGeneration));
                        List<CardDetail.Menu> menus = CardDetail.Menu.Converter.INSTANCE.toList(cursor.isNull(indexOfMenus) ? null : cursor.getString(indexOfMenus));
                        String orderHistoryUrl = cursor.isNull(indexOfOrderHistoryUrl) ? null : cursor.getString(indexOfOrderHistoryUrl);
                        CardDetail.Card card;
                        // A Card is rebuilt when any of card_id through card_hasExpiry is
                        // non-null. card_status is read inside this branch but is not part of the
                        // test, so a row whose only card value is card_status gives a null Card.
                        if (!cursor.isNull(indexOfCardId) || !cursor.isNull(indexOfCardNo) || !cursor.isNull(indexOfCardMaskedId) || !cursor.isNull(indexOfCardDistributionId) || !cursor.isNull(indexOfCardGroup) || !cursor.isNull(indexOfCardPin) || !cursor.isNull(indexOfCardHasExpiry)) {
                            int cardId = cursor.getInt(indexOfCardId);
                            String cardNo = cursor.isNull(indexOfCardNo) ? null : cursor.getString(indexOfCardNo);
                            String maskedId = cursor.isNull(indexOfCardMaskedId) ? null : cursor.getString(indexOfCardMaskedId);
                            String distributionId = cursor.isNull(indexOfCardDistributionId) ? null : cursor.getString(indexOfCardDistributionId);
                            String group = cursor.isNull(indexOfCardGroup) ? null : cursor.getString(indexOfCardGroup);
                            String pin = cursor.isNull(indexOfCardPin) ? null : cursor.getString(indexOfCardPin);
                            // NULL stays null, and any non-zero value becomes TRUE. For example, 1
                            // gives TRUE and 0 gives FALSE, mirroring the 1/0/NULL mapping used
                            // when binding.
                            Boolean hasExpiry = cursor.isNull(indexOfCardHasExpiry) ? null : Boolean.valueOf(cursor.getInt(indexOfCardHasExpiry) != 0);
                            // The status comes from the separate card_status column at the end of
                            // the table, but it is passed into the Card constructor along with the
                            // block above.
                            String cardStatus = cursor.isNull(indexOfCardStatus) ? null : cursor.getString(indexOfCardStatus);
                            card = new CardDetail.Card(cardId, cardNo, maskedId, distributionId, group, pin, hasExpiry, cardStatus);
                        } else {
                            card = null;
                        }
                        CardDetail.Condition condition;
                        // The Condition is rebuilt when any of its seventeen conditions_ flag
                        // columns is non-null. isExpired and isBalanceEnabled are read along with
                        // them but do not decide whether the object exists.
                        if (!cursor.isNull(indexOfIsSuspended) || !cursor.isNull(indexOfIsChatAllowed) || !cursor.isNull(indexOfIsActive) || !cursor.isNull(indexOfIsRedeemAllowed) || !cursor.isNull(indexOfIsTransactionAllowed) || !cursor.isNull(indexOfIsPayAllowed) || !cursor.isNull(indexOfIsScanToEarnAllowed) || !cursor.isNull(indexOfIsAvalableForOnlineRedemption) || !cursor.isNull(indexOfIsPointProgram) || !cursor.isNull(indexOfIsStamps) || !cursor.isNull(indexOfRequireRegister) || !cursor.isNull(indexOfIsShopAllowed) || !cursor.isNull(indexOfIsFixedAddress) || !cursor.isNull(indexOfIsExtTransactionAllowed) || !cursor.isNull(indexOfAllowMixPayment) || !cursor.isNull(indexOfEnableChannelIncentive) || !cursor.isNull(indexOfShowActivityMission)) {
                            boolean isSuspended = cursor.getInt(indexOfIsSuspended) != 0;
                            boolean isChatAllowed = cursor.getInt(indexOfIsChatAllowed) != 0;
                            boolean isActive = cursor.getInt(indexOfIsActive) != 0;
                            boolean isRedeemAllowed = cursor.getInt(indexOfIsRedeemAllowed) != 0;
                            boolean isTransactionAllowed = cursor.getInt(indexOfIsTransactionAllowed) != 0;
                            boolean isPayAllowed = cursor.getInt(indexOfIsPayAllowed) != 0;
                            boolean isScanToEarnAllowed = cursor.getInt(indexOfIsScanToEarnAllowed) != 0;
                            boolean isAvalableForOnlineRedemption = cursor.getInt(indexOfIsAvalableForOnlineRedemption) != 0;
                            boolean isPointProgram = cursor.getInt(indexOfIsPointProgram) != 0;
                            boolean isStamps = cursor.getInt(indexOfIsStamps) != 0;
                            boolean requireRegister = cursor.getInt(indexOfRequireRegister) != 0;
                            boolean isShopAllowed = cursor.getInt(indexOfIsShopAllowed) != 0;
                            boolean isFixedAddress = cursor.getInt(indexOfIsFixedAddress) != 0;
                            boolean isExtTransactionAllowed = cursor.getInt(indexOfIsExtTransactionAllowed) != 0;
                            boolean allowMixPayment = cursor.getInt(indexOfAllowMixPayment) != 0;
                            boolean enableChannelIncentive = cursor.getInt(indexOfEnableChannelIncentive) != 0;
                            boolean showActivityMission = cursor.getInt(indexOfShowActivityMission) != 0;
                            // The two trailing flags are read with getInt != 0 like the others, so
                            // a stored 1 gives true and 0 gives false.
                            boolean isExpired = cursor.getInt(indexOfIsExpired) != 0;
                            boolean isBalanceEnabled = cursor.getInt(indexOfIsBalanceEnabled) != 0;
                            condition = new CardDetail.Condition(isSuspended, isChatAllowed, isActive, isRedeemAllowed, isTransactionAllowed, isPayAllowed, isScanToEarnAllowed, isAvalableForOnlineRedemption, isPointProgram, isStamps, requireRegister, isShopAllowed, isFixedAddress, isExtTransactionAllowed, allowMixPayment, enableChannelIncentive, showActivityMission, isExpired, isBalanceEnabled);
                        } else {
                            condition = null;
                        }
                        CardDetailResponse.CardSubscription cardSubscription;
                        // The subscription is null only when all nine of its columns are NULL.
                        // Because a written subscription stores isDailyReward as 0 or 1, any
                        // subscription that was bound reads back as present.
                        if (cursor.isNull(indexOfSubscriptionNo) && cursor.isNull(indexOfStartAt) && cursor.isNull(indexOfEndAt) && cursor.isNull(indexOfStatus) && cursor.isNull(indexOfSource) && cursor.isNull(indexOfIsDailyReward) && cursor.isNull(indexOfPayment) && cursor.isNull(indexOfSubscriptionProgram) && cursor.isNull(indexOfDailyRewards)) {
                            cardSubscription = null;
                        } else {
                            String subscriptionNo = cursor.isNull(indexOfSubscriptionNo) ? null : cursor.getString(indexOfSubscriptionNo);
                            String startAt = cursor.isNull(indexOfStartAt) ? null : cursor.getString(indexOfStartAt);
                            String endAt = cursor.isNull(indexOfEndAt) ? null : cursor.getString(indexOfEndAt);
                            String status = cursor.isNull(indexOfStatus) ? null : cursor.getString(indexOfStatus);
                            String source = cursor.isNull(indexOfSource) ? null : cursor.getString(indexOfSource);
                            // A stored 1 gives true and 0 gives false, matching the 1L/0L written
                            // for a present subscription.
                            boolean isDailyReward = cursor.getInt(indexOfIsDailyReward) != 0;
                            CardDetailResponse.CardSubscription.Payment payment = CardDetailDaoImpl.this.typeConverters.toPayment(cursor.isNull(indexOfPayment) ? null : cursor.getString(indexOfPayment));
                            CardDetailResponse.CardSubscription.SubscriptionProgram subscriptionProgram = CardDetailDaoImpl.this.typeConverters.toSubscriptionProgram(cursor.isNull(indexOfSubscriptionProgram) ? null : cursor.getString(indexOfSubscriptionProgram));
                            List<CardDetailResponse.CardSubscription.DailyRewards> dailyRewards = CardDetailDaoImpl.this.typeConverters.toDailyRewardList(cursor.isNull(indexOfDailyRewards) ? null : cursor.getString(indexOfDailyRewards));
                            cardSubscription = new CardDetailResponse.CardSubscription(subscriptionNo, startAt, endAt, status, source, isDailyReward, payment, subscriptionProgram, dailyRewards);
                        }
                        Referral referral;
                        // The referral is null only when all seventeen referral_ columns are NULL.
                        // A present referral writes userPerkId and cardProgramId as numbers, so it
                        // reads back as non-null.
                        if (cursor.isNull(indexOfUserPerkId) && cursor.isNull(indexOfSms) && cursor.isNull(indexOfLink) && cursor.isNull(indexOfReferralCardNo) && cursor.isNull(indexOfReferralProgramId) && cursor.isNull(indexOfCardProgramId) && cursor.isNull(indexOfReferralExpiredDate) && cursor.isNull(indexOfReferralLink) && cursor.isNull(indexOfReferralCaption) && cursor.isNull(indexOfReferralBrand) && cursor.isNull(indexOfReferralDescription) && cursor.isNull(indexOfReferralImage) && cursor.isNull(indexOfSurveyQuestion) && cursor.isNull(indexOfPerkType) && cursor.isNull(indexOfProgramName) && cursor.isNull(indexOfRewardName) && cursor.isNull(indexOfCardInventoryId)) {
                            referral = null;
                        } else {
                            // userPerkId and cardProgramId are read as ints without a NULL check,
                            // matching how they were bound unconditionally.
                            int userPerkId = cursor.getInt(indexOfUserPerkId);
                            Referral.PerkType sms = CardDetailDaoImpl.this.typeConverters.toPerkType(cursor.isNull(indexOfSms) ? null : cursor.getString(indexOfSms));
                            Referral.PerkType link = CardDetailDaoImpl.this.typeConverters.toPerkType(cursor.isNull(indexOfLink) ? null : cursor.getString(indexOfLink));
                            String referralCardNo = cursor.isNull(indexOfReferralCardNo) ? null : cursor.getString(indexOfReferralCardNo);
                            String referralProgramId = cursor.isNull(indexOfReferralProgramId) ? null : cursor.getString(indexOfReferralProgramId);
                            int cardProgramId = cursor.getInt(indexOfCardProgramId);
                            String referralExpiredDate = cursor.isNull(indexOfReferralExpiredDate) ? null : cursor.getString(indexOfReferralExpiredDate);
                            String referralLink = cursor.isNull(indexOfReferralLink) ? null : cursor.getString(indexOfReferralLink);
                            String referralCaption = cursor.isNull(indexOfReferralCaption) ? null : cursor.getString(indexOfReferralCaption);
                            String brand = cursor.isNull(indexOfReferralBrand) ? null : cursor.getString(indexOfReferralBrand);
                            String description = cursor.isNull(indexOfReferralDescription) ? null : cursor.getString(indexOfReferralDescription);
                            String referralImage = cursor.isNull(indexOfReferralImage) ? null : cursor.getString(indexOfReferralImage);
                            List<PerkResponse.SurveyQuestion> surveyQuestions = CardDetailDaoImpl.this.typeConverters.toSurveyQuestionList(cursor.isNull(indexOfSurveyQuestion) ? null : cursor.getString(indexOfSurveyQuestion));
                            String perkType = cursor.isNull(indexOfPerkType) ? null : cursor.getString(indexOfPerkType);
                            String programName = cursor.isNull(indexOfProgramName) ? null : cursor.getString(indexOfProgramName);
                            String rewardName = cursor.isNull(indexOfRewardName) ? null : cursor.getString(indexOfRewardName);
                            // NULL keeps cardInventoryId null rather than turning it into 0,
                            // matching the nullable Integer that was bound.
                            Integer cardInventoryId = cursor.isNull(indexOfCardInventoryId) ? null : Integer.valueOf(cursor.getInt(indexOfCardInventoryId));
                            referral = new Referral(userPerkId, sms, link, referralCardNo, referralProgramId, cardProgramId, referralExpiredDate, referralLink, referralCaption, brand, description, referralImage, surveyQuestions, perkType, programName, rewardName, cardInventoryId);
                        }
                        CardDetailResponse.CardAlias cardAlias;
                        // The alias depends on one column: a non-null originalNumber gives an
                        // alias, and a NULL gives no alias at all.
                        if (!cursor.isNull(indexOfOriginalNumber)) {
                            cardAlias = new CardDetailResponse.CardAlias(cursor.isNull(indexOfOriginalNumber) ? null : cursor.getString(indexOfOriginalNumber));
                        } else {
                            cardAlias = null;
                        }
                        CardDetail.Buyback buyback;
                        // Buyback is null only when all four of its columns are NULL. A written
                        // buyback always stores both doubles, so it comes back as present.
                        if (cursor.isNull(indexOfBuybackAbsorbBy) && cursor.isNull(indexOfChargeRate) && cursor.isNull(indexOfFeePct) && cursor.isNull(indexOfCategoryName)) {
                            buyback = null;
                        } else {
                            buyback = new CardDetail.Buyback(cursor.isNull(indexOfBuybackAbsorbBy) ? null : cursor.getString(indexOfBuybackAbsorbBy), cursor.getDouble(indexOfChargeRate), cursor.getDouble(indexOfFeePct), cursor.isNull(indexOfCategoryName) ? null : cursor.getString(indexOfCategoryName));
                        }
                        CardDetail.DeliveryOrder deliveryOrder;
                        // DeliveryOrder is rebuilt when any of its three columns is non-null. The
                        // stored 0/1 flag becomes deliveryIsActive, and the url string is decoded
                        // by deliveryOrderConverter.
                        if (cursor.isNull(indexOfDeliveryIsActive) && cursor.isNull(indexOfDeliveryCode) && cursor.isNull(indexOfDeliveryUrl)) {
                            deliveryOrder = null;
                        } else {
                            boolean deliveryIsActive = cursor.getInt(indexOfDeliveryIsActive) != 0;
                            String deliveryCode = cursor.isNull(indexOfDeliveryCode) ? null : cursor.getString(indexOfDeliveryCode);
                            CardDetail.DeliveryOrder.UrlType urlType = CardDetailDaoImpl.this.deliveryOrderConverter.toUrlType(cursor.isNull(indexOfDeliveryUrl) ? null : cursor.getString(indexOfDeliveryUrl));
                            deliveryOrder = new CardDetail.DeliveryOrder(deliveryIsActive, deliveryCode, urlType);
                        }
                        CardDetail.FoodOrder foodOrder;
                        // FoodOrder exists when either its flag or its url is non-null. The flag
                        // 0/1 becomes false/true.
                        if (cursor.isNull(indexOfFoodOrderIsActive) && cursor.isNull(indexOfFoodOrderUrl)) {
                            foodOrder = null;
                        } else {
                            foodOrder = new CardDetail.FoodOrder(cursor.getInt(indexOfFoodOrderIsActive) != 0, cursor.isNull(indexOfFoodOrderUrl) ? null : cursor.getString(indexOfFoodOrderUrl));
                        }
                        CardDetail.CustomCheckoutField customCheckoutField;
                        // CustomCheckoutField exists when either its flag or its field list string
                        // is non-null. The list is decoded with toStringList.
                        if (cursor.isNull(indexOfCustomFieldIsActive) && cursor.isNull(indexOfCustomField)) {
                            customCheckoutField = null;
                        } else {
                            customCheckoutField = new CardDetail.CustomCheckoutField(cursor.getInt(indexOfCustomFieldIsActive) != 0, CardDetailDaoImpl.this.typeConverters.toStringList(cursor.isNull(indexOfCustomField) ? null : cursor.getString(indexOfCustomField)));
                        }
                        // The constructor's argument order differs from the column order. For
                        // example, card comes right after iconUrl and condition right after
                        // loyalty, so arguments must match the constructor's parameters, not the
                        // table. cardName is decoded inline as the last argument.
                        cardDetail = new CardDetail(id, walletId, number, displayNumber, image, expiredAt, iconUrl, card, balances, loyalty, condition, ambassadors, programId, program, cardSubscription, subscriptions, referral, merchant, cardAlias, buyback, deliveryOrder, banners, garmeVio, cardAcceptance, foodOrder, customCheckoutField, missionCycle, leadGeneration, menus, orderHistoryUrl, cursor.isNull(indexOfCardName) ? null : cursor.getString(indexOfCardName));
                    } else {
                        cardDetail = null;
                    }
                } finally {
                    // Closed on every run, but the query itself stays acquired for the next
                    // invalidation.
                    cursor.close();
                }
                return cardDetail;
            }

            // Returns the shared query to RoomSQLiteQuery's pool once the callable is
            // garbage-collected. Release is deferred because every invalidation re-runs the same
            // bound query, and releasing it earlier would hand it to other callers while this
            // LiveData still uses it.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * Selects the walletId of the card with the given number. The Continuation parameter and
     * Object return are how a Kotlin suspend function looks from Java, so Kotlin callers get a
     * nullable Long.
     */
    @Override
    public Object getCardRowId(String cardNumber, Continuation<? super Long> continuation) {
        // This query runs only once, so it is released in the callable's finally block right after
        // the cursor closes, unlike the LiveData query above.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT walletId From CardDetail WHERE number = ?", 1);
        if (cardNumber == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, cardNumber);
        }
        // The signal is handed to CoroutinesRoom.execute. That call runs the callable off the
        // caller's thread without a transaction and resumes the continuation with the result.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long walletId;
                Cursor cursor = DBUtil.query(CardDetailDaoImpl.this.database, query, false, null);
                try {
                    // Returns null both when no row matches and when the matching row's walletId
                    // is NULL. Column 0 is the only selected column; a stored walletId of 7 gives
                    // 7L.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        walletId = Long.valueOf(cursor.getLong(0));
                        return walletId;
                    }
                    walletId = null;
                    return walletId;
                } finally {
                    // The cursor is closed before the query is released, and both happen on the
                    // normal return and on an exception.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }
}
