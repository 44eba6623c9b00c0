/*
 * Holds only compile-time constants, each equal to the R.id value on its right, with no logic. A
 * view id removed from the layouts makes this object fail to compile. Renaming a constant leaves
 * the view itself unchanged.
 */
package com.eldarel.catalog

import com.eldarel.suntory.R

/** The view ids of the Garuda Miles screens, under the names their code looks them up by. */
object CatalogIds {
    /**
     * This group uses ID_ prefixed names, while the group below keeps the views' own id names;
     * both kinds are plain ints usable wherever a view id is taken.
     */
    const val ID_CHANGE_ACCOUNT_BUTTON = R.id.tvChangeAccount
    const val ID_CONTAINER_BALANCE_FEE = R.id.clBalanceFee
    const val ID_EXCHANGE_BUTTON = R.id.btnExchange
    const val ID_GROUP_COLLECTION = R.id.groupCollection
    const val ID_GROUP_SELECTED_BALANCE = R.id.groupSelectedBalance
    const val ID_IMG_BRAND = R.id.ivBrand
    const val ID_INPUT_AMOUNT = R.id.etAmount
    const val ID_IV_ITEM = R.id.ivItem
    const val ID_PROGRESS_LOADING = R.id.progressLoading
    const val ID_SELECT_BALANCE = R.id.ibSelectBalance
    const val ID_TV_AWARD_MILES = R.id.tvAwardMiles
    const val ID_TV_COLLECTION_MILLAGE = R.id.tvCollectionMillage
    const val ID_TV_COLLECTION_NAME = R.id.tvCollectionName
    const val ID_TV_CONVERTED_COL_FROM = R.id.tvConvertedFrom
    const val ID_TV_CONVERTED_COL_TO = R.id.tvConvertedTo
    const val ID_TV_ERROR = R.id.tvError
    const val ID_TV_FULLNAME = R.id.tvFullName
    const val ID_TV_ID_GA = R.id.tvIdGa
    const val ID_TV_MILLAGE_INFO = R.id.tvMillageInfo
    const val ID_TV_NAME = R.id.tvName
    const val ID_TV_TOTAL_ITEM_MILLAGE = R.id.tvTotalItemMillage

    const val btnBack = R.id.btnBack
    const val group = R.id.group
    const val rvBalance = R.id.rvBalance
    const val tvTitle = R.id.tvTitle
    const val etInput = R.id.etInput
    const val bContinue = R.id.bContinue
    const val tvErrorMsg = R.id.tvErrorMsg
    const val rvMembers = R.id.rvMembers
    const val btnInputMiles = R.id.btnInputMiles
    const val btnClose = R.id.btnClose
    const val ivSelected = R.id.ivSelected
    /**
     * Same id as ID_TV_NAME, so both names find the same view.
     */
    const val tvName = R.id.tvName
    const val tvGaId = R.id.tvGaId
    const val tvInActive = R.id.tvInActive
    const val ivRemove = R.id.ivRemove
    const val ll_head = R.id.ll_head
    const val ivClose = R.id.ivClose
}
