package mapper

import com.eldarel.common.model.network.response.OpenMembershipListResponse
import com.eldarel.wallet.datasource.db.app.entity.OpenMembership

object CashierMapper {

    /** A listed open membership as its cached row; index keeps the server's order. */
    fun toEntity(row: OpenMembershipListResponse.Row, index: Int, countryCode: String?) = OpenMembership(
        id = row.id,
        countryCode = countryCode,
        categoryId = row.categoryId,
        categoryName = row.categoryName,
        iconUrl = row.iconUrl,
        isLocked = row.isLocked,
        isSubscription = row.isSubscription,
        merchantName = row.merchantName,
        programId = row.programId,
        programName = row.programName,
        subscriptionPriceTag = row.subscriptionPriceTag,
        updatedAt = row.updatedAt,
        createdAt = row.createdAt,
        registered = row.registered,
        index = index,
        customerBenefit = row.customerBenefit,
        distance = row.distance
    )
}
