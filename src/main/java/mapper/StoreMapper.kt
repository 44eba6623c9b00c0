package mapper

import com.eldarel.common.model.network.response.StoreResponse
import com.eldarel.wallet.datasource.db.cache.entity.Store

/**
 * A store the server lists, as the store the screens show; its coordinate is "latitude,longitude".
 */
fun StoreResponse.toStore(distributorName: String?) = Store(
    id = id,
    sId = id.toString(),
    active = isActive,
    address = address,
    coordinate = "$latitude,$longitude",
    distance = distance,
    latitude = latitude,
    location = location,
    longitude = longitude,
    brand = null,
    name = name,
    distributorName = distributorName
)
