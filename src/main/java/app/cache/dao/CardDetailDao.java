/*
 * Caches card details in a SQLite table named CardDetail through Room, mapping each CardDetail
 * object onto one flat row. Plain fields are bound directly. List and object fields become strings
 * through converter instances. Each nested object (card, conditions, subscription, referral,
 * alias, buyback, delivery, food order, custom checkout field) spreads over its own group of
 * columns, all bound NULL when that object is null. Inserts and deletes by number are suspending
 * calls run through CoroutinesRoom, while the garmeVio lookup and the delete by card id block the
 * calling thread.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldarel.common.model.app.Referral;
import com.eldarel.common.model.network.response.CardDetailResponse;
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail;
import com.eldarel.wallet.ui.home.detail.teltaFen.model.Cycle;

import converter.JsonConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements CardDao against the RoomDatabase given to the constructor. The insert adapter and the
 * two delete statements are built once there and kept for the object's lifetime, so every call
 * reuses them.
 */
public final class CardDetailDao implements CardDao {

    /**
     * Used for transactions, for the suspending-transaction check in the blocking methods, and for
     * running the lookup query.
     */
    private final RoomDatabase db;

    /**
     * Turns the list- and object-valued fields (balances, loyalty, program, subscription payment,
     * referral perks and so on) into the strings bound at insert time, and turns garmeVio back
     * into an entity in getGarmeVio.
     */
    private final JsonConverter converter = new JsonConverter();
    /**
     * Used only for the delivery URL. The other nested converters are reached through static
     * INSTANCE objects, not fields of this class.
     */
    private final CardDetail.DeliveryOrder.UrlTypeConverter deliveryOrderConverter = new CardDetail.DeliveryOrder.UrlTypeConverter();

    /**
     * Owns the INSERT OR REPLACE statement and binds one CardDetail per insert. insertCard is the
     * only caller of it in this class.
     */
    private final EntityInsertionAdapter<CardDetail> insertionAdapter;

    /**
     * Deletes every row whose number equals the bound value. A null binding compares with SQL '=
     * NULL', which matches no row, so a null number deletes nothing.
     */
    private final SharedSQLiteStatement deleteByNumberStatement;

    /**
     * Matches on the card_id column, which insert fills from card.getId(). A row inserted with a
     * null card has NULL there and can never be matched by this statement.
     */
    private final SharedSQLiteStatement deleteByCardIdStatement;

    /**
     * Only stores the database and creates the statement objects. No SQL runs here, because Room
     * asks for each createQuery when that statement is first acquired.
     */
    public CardDetailDao(RoomDatabase database) {
        this.db = database;
        // Insert binding. Placeholder indexes 1 to 87 must follow the column list in createQuery
        // exactly. A new field needs a column there and a bind here at the same position, or
        // values land in the wrong columns.
        this.insertionAdapter = new EntityInsertionAdapter<CardDetail>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, CardDetail value) {
                // id and walletId are bound with bindLong and have no null branch, unlike the
                // string fields that follow.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getWalletId());
                // Every nullable string uses this pattern: a null getter result becomes SQL NULL,
                // and anything else is bound as text, because bindString does not accept null.
                if (value.getNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getNumber());
                }
                if (value.getDisplayNumber() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDisplayNumber());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getImage());
                }
                if (value.getExpiredAt() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getExpiredAt());
                }
                if (value.getIconUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getIconUrl());
                }
                // The null check is made on the converter's output, not on the field. Whether a
                // null or empty balances list ends up as NULL or as text therefore depends on
                // fromBalanceList.
                String balancesValue = CardDetailDao.this.converter.fromBalanceList(value.getBalances());
                if (balancesValue == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, balancesValue);
                }
                String loyaltyValue = CardDetailDao.this.converter.fromLoyalty(value.getLoyalty());
                if (loyaltyValue == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, loyaltyValue);
                }
                String ambassadorValue = CardDetailDao.this.converter.fromAmbassadorList(value.getAmbassador());
                if (ambassadorValue == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, ambassadorValue);
                }
                if (value.getProgramId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getProgramId());
                }
                String programValue = CardDetailDao.this.converter.fromProgram(value.getProgram());
                if (programValue == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, programValue);
                }
                String subscriptionsValue = CardDetailDao.this.converter.fromSubscriptionList(value.getSubscriptions());
                if (subscriptionsValue == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, subscriptionsValue);
                }
                String merchantValue = CardDetailDao.this.converter.fromMerchant(value.getMerchant());
                if (merchantValue == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, merchantValue);
                }
                String bannerValue = CardDetailDao.this.converter.fromBannerList(value.getBanner());
                if (bannerValue == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, bannerValue);
                }
                String garmeVioValue = CardDetailDao.this.converter.fromGarmeVio(value.getGarmeVio());
                if (garmeVioValue == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, garmeVioValue);
                }
                String cardAcceptanceValue = CardDetailDao.this.converter.fromStoreList(value.getCardAcceptance());
                if (cardAcceptanceValue == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, cardAcceptanceValue);
                }
                // These three lists go through converter objects nested in their own model types,
                // not the shared converter field. Their stored string format is decided there.
                String missionCycleValue = Cycle.Converter.INSTANCE.fromList(value.getMissionCycle());
                if (missionCycleValue == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, missionCycleValue);
                }
                String leadGenerationValue = CardDetail.LeadGeneration.Converter.INSTANCE.fromList(value.getLeadGeneration());
                if (leadGenerationValue == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, leadGenerationValue);
                }
                String menusValue = CardDetail.Menu.Converter.INSTANCE.fromList(value.getMenus());
                if (menusValue == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, menusValue);
                }
                if (value.getOrderHistoryUrl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getOrderHistoryUrl());
                }
                // The embedded card fills placeholders 22 to 28. Every placeholder in the range is
                // bound on each call, with NULL when the card is null, because the statement
                // object is reused between inserts and a skipped index could keep an earlier
                // value.
                CardDetail.Card card = value.getCard();
                if (card != null) {
                    // The card id is a primitive long, so it has no null branch. Only a missing
                    // card puts NULL in card_id.
                    stmt.bindLong(22, card.getId());
                    if (card.getNo() == null) {
                        stmt.bindNull(23);
                    } else {
                        stmt.bindString(23, card.getNo());
                    }
                    if (card.getMaskedId() == null) {
                        stmt.bindNull(24);
                    } else {
                        stmt.bindString(24, card.getMaskedId());
                    }
                    if (card.getDistributionId() == null) {
                        stmt.bindNull(25);
                    } else {
                        stmt.bindString(25, card.getDistributionId());
                    }
                    if (card.getGroup() == null) {
                        stmt.bindNull(26);
                    } else {
                        stmt.bindString(26, card.getGroup());
                    }
                    if (card.getPin() == null) {
                        stmt.bindNull(27);
                    } else {
                        stmt.bindString(27, card.getPin());
                    }
                    // hasExpiry keeps three states: null stores NULL, true stores 1, false stores
                    // 0. For example, Boolean.FALSE binds 0, not NULL.
                    Integer hasExpiry = card.getHasExpiry() == null ? null : Integer.valueOf(card.getHasExpiry().booleanValue() ? 1 : 0);
                    if (hasExpiry == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindLong(28, hasExpiry.intValue());
                    }
                } else {
                    stmt.bindNull(22);
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                    stmt.bindNull(25);
                    stmt.bindNull(26);
                    stmt.bindNull(27);
                    stmt.bindNull(28);
                }
                // The 17 condition flags at 29 to 45 are stored as 1 or 0. A null conditions
                // object makes all of them NULL, which a reader must tell apart from false.
                CardDetail.Condition conditions = value.getConditions();
                if (conditions != null) {
                    stmt.bindLong(29, conditions.isSuspended() ? 1L : 0L);
                    stmt.bindLong(30, conditions.isChatAllowed() ? 1L : 0L);
                    stmt.bindLong(31, conditions.isActive() ? 1L : 0L);
                    stmt.bindLong(32, conditions.isRedeemAllowed() ? 1L : 0L);
                    stmt.bindLong(33, conditions.isTransactionAllowed() ? 1L : 0L);
                    stmt.bindLong(34, conditions.isPayAllowed() ? 1L : 0L);
                    stmt.bindLong(35, conditions.isScanToEarnAllowed() ? 1L : 0L);
                    stmt.bindLong(36, conditions.isAvalableForOnlineRedemption() ? 1L : 0L);
                    stmt.bindLong(37, conditions.isPointProgram() ? 1L : 0L);
                    stmt.bindLong(38, conditions.isStamps() ? 1L : 0L);
                    stmt.bindLong(39, conditions.getRequireRegister() ? 1L : 0L);
                    stmt.bindLong(40, conditions.isShopAllowed() ? 1L : 0L);
                    stmt.bindLong(41, conditions.isFixedAddress() ? 1L : 0L);
                    stmt.bindLong(42, conditions.isExtTransactionAllowed() ? 1L : 0L);
                    stmt.bindLong(43, conditions.getAllowMixPayment() ? 1L : 0L);
                    stmt.bindLong(44, conditions.getEnableChannelIncentive() ? 1L : 0L);
                    stmt.bindLong(45, conditions.getShowActivityMission() ? 1L : 0L);
                } else {
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                    stmt.bindNull(31);
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                    stmt.bindNull(41);
                    stmt.bindNull(42);
                    stmt.bindNull(43);
                    stmt.bindNull(44);
                    stmt.bindNull(45);
                }
                // Subscription fills 46 to 54: five strings, the daily-reward flag as 1 or 0, and
                // three converter-made strings for payment, program and daily rewards.
                CardDetailResponse.CardSubscription cardSubscription = value.getCardSubscription();
                if (cardSubscription != null) {
                    if (cardSubscription.getSubscriptionNo() == null) {
                        stmt.bindNull(46);
                    } else {
                        stmt.bindString(46, cardSubscription.getSubscriptionNo());
                    }
                    if (cardSubscription.getStartAt() == null) {
                        stmt.bindNull(47);
                    } else {
                        stmt.bindString(47, cardSubscription.getStartAt());
                    }
                    if (cardSubscription.getEndAt() == null) {
                        stmt.bindNull(48);
                    } else {
                        stmt.bindString(48, cardSubscription.getEndAt());
                    }
                    if (cardSubscription.getStatus() == null) {
                        stmt.bindNull(49);
                    } else {
                        stmt.bindString(49, cardSubscription.getStatus());
                    }
                    if (cardSubscription.getSource() == null) {
                        stmt.bindNull(50);
                    } else {
                        stmt.bindString(50, cardSubscription.getSource());
                    }
                    // isDailyReward is primitive, so it has no NULL case here. Only a null
                    // subscription leaves column 51 NULL.
                    stmt.bindLong(51, cardSubscription.isDailyReward() ? 1L : 0L);
                    String paymentValue = CardDetailDao.this.converter.fromPayment(cardSubscription.getPayment());
                    if (paymentValue == null) {
                        stmt.bindNull(52);
                    } else {
                        stmt.bindString(52, paymentValue);
                    }
                    String subscriptionProgramValue = CardDetailDao.this.converter.fromSubscriptionProgram(cardSubscription.getSubscriptionProgram());
                    if (subscriptionProgramValue == null) {
                        stmt.bindNull(53);
                    } else {
                        stmt.bindString(53, subscriptionProgramValue);
                    }
                    String dailyRewardsValue = CardDetailDao.this.converter.fromDailyRewardList(cardSubscription.getDailyRewards());
                    if (dailyRewardsValue == null) {
                        stmt.bindNull(54);
                    } else {
                        stmt.bindString(54, dailyRewardsValue);
                    }
                } else {
                    stmt.bindNull(46);
                    stmt.bindNull(47);
                    stmt.bindNull(48);
                    stmt.bindNull(49);
                    stmt.bindNull(50);
                    stmt.bindNull(51);
                    stmt.bindNull(52);
                    stmt.bindNull(53);
                    stmt.bindNull(54);
                }
                // Referral fills 55 to 71, the largest group. The user perk id and card program id
                // are bound as numbers with no null branch, while sms and link both pass through
                // fromPerkType.
                Referral referral = value.getReferral();
                if (referral != null) {
                    stmt.bindLong(55, referral.getUserPerkId());
                    String smsValue = CardDetailDao.this.converter.fromPerkType(referral.getSms());
                    if (smsValue == null) {
                        stmt.bindNull(56);
                    } else {
                        stmt.bindString(56, smsValue);
                    }
                    String linkValue = CardDetailDao.this.converter.fromPerkType(referral.getLink());
                    if (linkValue == null) {
                        stmt.bindNull(57);
                    } else {
                        stmt.bindString(57, linkValue);
                    }
                    if (referral.getCardNo() == null) {
                        stmt.bindNull(58);
                    } else {
                        stmt.bindString(58, referral.getCardNo());
                    }
                    if (referral.getProgramId() == null) {
                        stmt.bindNull(59);
                    } else {
                        stmt.bindString(59, referral.getProgramId());
                    }
                    stmt.bindLong(60, referral.getCardProgramId());
                    if (referral.getExpiredDate() == null) {
                        stmt.bindNull(61);
                    } else {
                        stmt.bindString(61, referral.getExpiredDate());
                    }
                    if (referral.getReferralLink() == null) {
                        stmt.bindNull(62);
                    } else {
                        stmt.bindString(62, referral.getReferralLink());
                    }
                    if (referral.getReferralCaption() == null) {
                        stmt.bindNull(63);
                    } else {
                        stmt.bindString(63, referral.getReferralCaption());
                    }
                    if (referral.getBrand() == null) {
                        stmt.bindNull(64);
                    } else {
                        stmt.bindString(64, referral.getBrand());
                    }
                    if (referral.getDescription() == null) {
                        stmt.bindNull(65);
                    } else {
                        stmt.bindString(65, referral.getDescription());
                    }
                    if (referral.getImage() == null) {
                        stmt.bindNull(66);
                    } else {
                        stmt.bindString(66, referral.getImage());
                    }
                    String surveyQuestionValue = CardDetailDao.this.converter.fromSurveyQuestionList(referral.getSurveyQuestion());
                    if (surveyQuestionValue == null) {
                        stmt.bindNull(67);
                    } else {
                        stmt.bindString(67, surveyQuestionValue);
                    }
                    if (referral.getPerkType() == null) {
                        stmt.bindNull(68);
                    } else {
                        stmt.bindString(68, referral.getPerkType());
                    }
                    if (referral.getProgramName() == null) {
                        stmt.bindNull(69);
                    } else {
                        stmt.bindString(69, referral.getProgramName());
                    }
                    if (referral.getRewardName() == null) {
                        stmt.bindNull(70);
                    } else {
                        stmt.bindString(70, referral.getRewardName());
                    }
                    // cardInventoryId is a nullable Integer. Null stores NULL; otherwise its int
                    // value is widened to long, so 42 binds as 42L.
                    if (referral.getCardInventoryId() == null) {
                        stmt.bindNull(71);
                    } else {
                        stmt.bindLong(71, referral.getCardInventoryId().intValue());
                    }
                } else {
                    stmt.bindNull(55);
                    stmt.bindNull(56);
                    stmt.bindNull(57);
                    stmt.bindNull(58);
                    stmt.bindNull(59);
                    stmt.bindNull(60);
                    stmt.bindNull(61);
                    stmt.bindNull(62);
                    stmt.bindNull(63);
                    stmt.bindNull(64);
                    stmt.bindNull(65);
                    stmt.bindNull(66);
                    stmt.bindNull(67);
                    stmt.bindNull(68);
                    stmt.bindNull(69);
                    stmt.bindNull(70);
                    stmt.bindNull(71);
                }
                // Alias adds a single column. A null alias and a null original number both end as
                // NULL at 72, so once stored the two cases look the same.
                CardDetailResponse.CardAlias alias = value.getAlias();
                if (alias != null) {
                    if (alias.getOriginalNumber() == null) {
                        stmt.bindNull(72);
                    } else {
                        stmt.bindString(72, alias.getOriginalNumber());
                    }
                } else {
                    stmt.bindNull(72);
                }
                // chargeRate and feePct are bound as doubles without a null branch. Columns 74 and
                // 75 get NULL only when the whole buyback is null.
                CardDetail.Buyback buyback = value.getBuyback();
                if (buyback != null) {
                    if (buyback.getBuybackAbsorbBy() == null) {
                        stmt.bindNull(73);
                    } else {
                        stmt.bindString(73, buyback.getBuybackAbsorbBy());
                    }
                    stmt.bindDouble(74, buyback.getChargeRate());
                    stmt.bindDouble(75, buyback.getFeePct());
                    if (buyback.getCategoryName() == null) {
                        stmt.bindNull(76);
                    } else {
                        stmt.bindString(76, buyback.getCategoryName());
                    }
                } else {
                    stmt.bindNull(73);
                    stmt.bindNull(74);
                    stmt.bindNull(75);
                    stmt.bindNull(76);
                }
                // Delivery fills 77 to 79. Its URL goes through deliveryOrderConverter, and a null
                // result from that converter stores NULL at 79.
                CardDetail.DeliveryOrder deliveryOrder = value.getDeliveryOrder();
                if (deliveryOrder != null) {
                    stmt.bindLong(77, deliveryOrder.isActive() ? 1L : 0L);
                    if (deliveryOrder.getDeliveryCode() == null) {
                        stmt.bindNull(78);
                    } else {
                        stmt.bindString(78, deliveryOrder.getDeliveryCode());
                    }
                    String deliveryUrlValue = CardDetailDao.this.deliveryOrderConverter.fromUrlType(deliveryOrder.getDeliveryUrl());
                    if (deliveryUrlValue == null) {
                        stmt.bindNull(79);
                    } else {
                        stmt.bindString(79, deliveryUrlValue);
                    }
                } else {
                    stmt.bindNull(77);
                    stmt.bindNull(78);
                    stmt.bindNull(79);
                }
                // Food order fills 80 and 81: the active flag as 1 or 0, and the URL as text or
                // NULL.
                CardDetail.FoodOrder foodOrder = value.getFoodOrder();
                if (foodOrder != null) {
                    stmt.bindLong(80, foodOrder.isActive() ? 1L : 0L);
                    if (foodOrder.getUrl() == null) {
                        stmt.bindNull(81);
                    } else {
                        stmt.bindString(81, foodOrder.getUrl());
                    }
                } else {
                    stmt.bindNull(80);
                    stmt.bindNull(81);
                }
                // The custom checkout field list passes through fromStringList. The active flag is
                // stored only when the object is present.
                CardDetail.CustomCheckoutField customCheckoutField = value.getCustomCheckoutField();
                if (customCheckoutField != null) {
                    stmt.bindLong(82, customCheckoutField.isActive() ? 1L : 0L);
                    String fieldValue = CardDetailDao.this.converter.fromStringList(customCheckoutField.getField());
                    if (fieldValue == null) {
                        stmt.bindNull(83);
                    } else {
                        stmt.bindString(83, fieldValue);
                    }
                } else {
                    stmt.bindNull(82);
                    stmt.bindNull(83);
                }
                // The last four placeholders come after all nested groups and match the final four
                // columns of the query: cardName, card_status, conditions_isExpired and
                // conditions_isBalanceEnabled.
                if (value.getCardName() == null) {
                    stmt.bindNull(84);
                } else {
                    stmt.bindString(84, value.getCardName());
                }
                // Fetches the card again because card_status sits outside the earlier card block.
                // A null card and a null status both store NULL.
                if (value.getCard() == null || value.getCard().getStatus() == null) {
                    stmt.bindNull(85);
                } else {
                    stmt.bindString(85, value.getCard().getStatus());
                }
                // These two condition flags also sit apart from the 29 to 45 group, so the null
                // check on conditions is repeated here.
                if (value.getConditions() != null) {
                    stmt.bindLong(86, value.getConditions().isExpired() ? 1L : 0L);
                    stmt.bindLong(87, value.getConditions().isBalanceEnabled() ? 1L : 0L);
                } else {
                    stmt.bindNull(86);
                    stmt.bindNull(87);
                }
            }

            @Override
            public String createQuery() {
                // Prefixes such as card_, conditions_, delivery_ and customField_ mark the
                // flattened nested objects. With OR REPLACE, an insert that hits a uniqueness
                // conflict removes the conflicting row and writes this one in full.
                return "INSERT OR REPLACE INTO `CardDetail` (`id`,`walletId`,`number`,`displayNumber`,`image`,`expiredAt`,`iconUrl`,`balances`,`loyalty`,`ambassador`,`programId`,`program`,`subscriptions`,`merchant`,`banner`,`garmeVio`,`cardAcceptance`,`missionCycle`,`leadGeneration`,`menus`,`orderHistoryUrl`,`card_id`,`card_no`,`card_maskedId`,`card_distributionId`,`card_group`,`card_pin`,`card_hasExpiry`,`conditions_isSuspended`,`conditions_isChatAllowed`,`conditions_isActive`,`conditions_isRedeemAllowed`,`conditions_isTransactionAllowed`,`conditions_isPayAllowed`,`conditions_isScanToEarnAllowed`,`conditions_isAvalableForOnlineRedemption`,`conditions_isPointProgram`,`conditions_isStamps`,`conditions_requireRegister`,`conditions_isShopAllowed`,`conditions_isFixedAddress`,`conditions_isExtTransactionAllowed`,`conditions_allowMixPayment`,`conditions_enableChannelIncentive`,`conditions_showActivityMission`,`cardSubscription_subscriptionNo`,`cardSubscription_startAt`,`cardSubscription_endAt`,`cardSubscription_status`,`cardSubscription_source`,`cardSubscription_isDailyReward`,`cardSubscription_payment`,`cardSubscription_subscriptionProgram`,`cardSubscription_dailyRewards`,`referral_user_perk_id`,`referral_sms`,`referral_link`,`referral_card_no`,`referral_programId`,`referral_cardProgramId`,`referral_expiredDate`,`referral_referralLink`,`referral_referralCaption`,`referral_brand`,`referral_description`,`referral_image`,`referral_surveyQuestion`,`referral_perkType`,`referral_programName`,`referral_rewardName`,`referral_cardInventoryId`,`alias_originalNumber`,`buyback_buybackAbsorbBy`,`buyback_chargeRate`,`buyback_feePct`,`buyback_categoryName`,`delivery_isActive`,`delivery_deliveryCode`,`delivery_deliveryUrl`,`foodOrder_isActive`,`foodOrder_url`,`customField_isActive`,`customField_field`,`cardName`,`card_status`,`conditions_isExpired`,`conditions_isBalanceEnabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteByNumberStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CardDetail WHERE number = ?";
            }
        };
        this.deleteByCardIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CardDetail WHERE card_id = ?";
            }
        };
    }

    /**
     * Returns an empty list. The converters this class uses are created by its own fields or
     * reached through static instances, not supplied from outside.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Reads only the garmeVio column of a card. Returns null when no row has this number, and
     * always when number is null.
     */
    @Override
    public CardDetail.GarmeVioEntity getGarmeVio(String number) {
        // acquire takes a pooled query sized for one argument. The release in the finally block
        // returns it to the pool on every path, including exceptions from the converter.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT garmeVio FROM CardDetail WHERE number = ?", 1);
        if (number == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, number);
        }
        // Fails fast when called inside a suspending Room transaction, because this method reads
        // on the calling thread.
        this.db.assertNotSuspendingTransaction();
        CardDetail.GarmeVioEntity entity = null;
        String string = null;
        // The copy flag is false and there is no cancellation signal, so the cursor is read
        // directly.
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            // Only the first row is read. If several rows share the number, the others are
            // ignored; with no row at all, entity stays null.
            if (cursor.moveToFirst()) {
                // A NULL column is passed to the converter as null, so the result for a
                // stored-but-empty reward depends on toGarmeVio.
                if (!cursor.isNull(0)) {
                    string = cursor.getString(0);
                }
                entity = this.converter.toGarmeVio(string);
            }
            return entity;
        } finally {
            // Both cleanup steps run even when reading or converting throws, so the cursor and the
            // pooled query are never left open.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteCardById(int cardId) {
        // Blocking delete: it checks for a suspending transaction, binds the card id, and runs the
        // statement inside a transaction of its own.
        this.db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteByCardIdStatement.acquire();
        // The int card id is widened to long for binding. For example, 7 binds as 7L and matches a
        // card_id stored from card.getId().
        statement.bindLong(1, cardId);
        this.db.beginTransaction();
        try {
            // The count of deleted rows is discarded, so deleting an id that has no row completes
            // silently.
            statement.executeUpdateDelete();
            // Marks the transaction as committed. Without this, endTransaction would roll the
            // delete back.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // The statement goes back to its shared slot only after the transaction has ended,
            // whether it succeeded or failed.
            this.deleteByCardIdStatement.release(statement);
        }
    }

    @Override
    public Object deleteCardByNumber(final String number, Continuation<? super Unit> continuation) {
        // With inTransaction set to true, CoroutinesRoom.execute runs the callable on Room's
        // transaction executor. The Object returned is what a suspend function looks like from
        // Java: the Unit result, or a suspension marker.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = CardDetailDao.this.deleteByNumberStatement.acquire();
                String numberValue = number;
                // A null number binds NULL. That matches no row, so the call finishes with nothing
                // deleted.
                if (numberValue == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, numberValue);
                }
                // The statement is bound before the transaction opens. If executing throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back.
                CardDetailDao.this.db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    CardDetailDao.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CardDetailDao.this.db.endTransaction();
                    // Released in the finally block, so the shared statement is returned even when
                    // the delete fails.
                    CardDetailDao.this.deleteByNumberStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object insertCard(final CardDetail cardDetail, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Wraps the single insert in a transaction so that the replace of an existing row
                // and the new write commit together.
                CardDetailDao.this.db.beginTransaction();
                try {
                    // insert acquires the adapter's statement, calls bind for this card, executes
                    // it and releases it. An exception from a converter or a bind leaves the
                    // transaction unmarked, so endTransaction rolls it back.
                    CardDetailDao.this.insertionAdapter.insert(cardDetail);
                    CardDetailDao.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CardDetailDao.this.db.endTransaction();
                }
            }
        }, continuation);
    }
}
