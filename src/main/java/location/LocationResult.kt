package location

import app.wallet.api.Resource
import com.eldarel.common.model.network.response.StoreDetailResponse

/** A store list asked for near the device: whether location could be used, and the stores' state. */
sealed class LocationResult {
    class Success(
        val hasLocationPermission: Boolean,
        val resource: Resource<List<StoreDetailResponse>>,
    ) : LocationResult()
}
