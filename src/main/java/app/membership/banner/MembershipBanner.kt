package app.membership.banner

import androidx.annotation.StringRes

/** The banner that heads a category's open-membership listing; this build knows no category banners. */
enum class MembershipBanner(val categoryId: Int, @StringRes val title: Int) {
    ;

    companion object {
        fun fromCategoryId(categoryId: Int): MembershipBanner? = values().firstOrNull { it.categoryId == categoryId }
    }
}
