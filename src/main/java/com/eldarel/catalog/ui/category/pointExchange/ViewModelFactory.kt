/*
 * Builds a PointExchangeViewModel from the given item and optional member for any requested class,
 * casting unchecked, so it fits only that view model type.
 */
package com.eldarel.catalog.ui.category.pointExchange

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.eldarel.wallet.datasource.db.cache.entity.Item
import member.DetailEntity
import viewmodel.PointExchangeViewModel

class ViewModelFactory(
    private val item: Item,
    private val member: DetailEntity?
): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(aClass: Class<T>): T {
        val vm = PointExchangeViewModel(item, member)
        return vm as T
    }
}
