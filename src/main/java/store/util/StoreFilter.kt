package store.util

import com.eldarel.common.model.network.response.StoreByShopResponse

// Keeps only the stores whose three required fields are all filled in.
fun List<StoreByShopResponse>.filterCompleteStores(): List<StoreByShopResponse> {
    return filter {
        // Blank strings such as whitespace count as missing, just like null.
        !it.address.isNullOrBlank() && !it.latitude.isNullOrBlank() && !it.longitude.isNullOrBlank()
    }
}
