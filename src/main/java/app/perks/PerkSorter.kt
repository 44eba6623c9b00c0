package app.perks

import com.eldarel.wallet.datasource.db.cache.entity.Perk
import com.eldarel.wallet.datasource.model.Loyalty

object PerkSorter {

    private fun compareForLevel(
        userRewardTier: Loyalty.Level?,
        a: Perk,
        b: Perk
    ): Int {
        // Tier categories a perk belongs to, skipped when the perk already holds the tier's own category
        val aMatches =
            userRewardTier?.categories?.filter { it.id in a.categoryIds }?.filter { userRewardTier?.categoryId !in a.categoryIds }
                ?: emptyList()
        val bMatches =
            userRewardTier?.categories?.filter { it.id in b.categoryIds }?.filter { userRewardTier?.categoryId !in b.categoryIds }
                ?: emptyList()

        return when {
            // Both are relevant to current tier - compare by their lowest category threshold
            aMatches.isNotEmpty() && bMatches.isNotEmpty() -> {
                val aTier = aMatches.minByOrNull { it.threshold }?.threshold ?: 0.0
                val bTier = bMatches.minByOrNull { it.threshold }?.threshold ?: 0.0
                aTier.compareTo(bTier)
            }
            // Only a is relevant to current tier
            aMatches.isNotEmpty() -> 1
            // Only b is relevant to current tier
            bMatches.isNotEmpty() -> -1
            // Neither perk is relevant to current tier
            else -> 0
        }
    }

    fun sortPerks(
        perkList: List<Perk>,
        userRewardTier: Loyalty.Level?
    ): List<Perk> {
        // Relevant perks sort after the others; both relevant means ascending lowest threshold. A
        // null tier makes every pair equal, so sortedWith's stable sort keeps the input order.
        return perkList.sortedWith { a, b ->
            compareForLevel(userRewardTier, a, b)
        }
    }
}
